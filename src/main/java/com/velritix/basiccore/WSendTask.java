/*
 * Calls changeDirectory with bigTextF on Run.ftpClients[bigIndex], then calls owner.schedulePost.
 */
package com.velritix.basiccore;

final class WSendTask implements Runnable {
    final Run owner;

    WSendTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.ftpClients[owner.bigIndex].changeDirectory(owner.bigTextF);
        owner.schedulePost();
    }
}
