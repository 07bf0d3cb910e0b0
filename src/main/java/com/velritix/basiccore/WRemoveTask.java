/*
 * Calls deleteFile with bigTextG on Run.ftpClients[bigIndex], then calls owner.schedulePost.
 */
package com.velritix.basiccore;

final class WRemoveTask implements Runnable {
    final Run owner;

    WRemoveTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.ftpClients[owner.bigIndex].deleteFile(owner.bigTextG);
        owner.schedulePost();
    }
}
