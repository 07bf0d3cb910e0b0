/*
 * Calls download on Run.ftpClients[bigIndex] with bigTextG and bigTextH, then calls
 * owner.schedulePost.
 */
package com.velritix.basiccore;

final class WAddTwoTask implements Runnable {
    final Run owner;

    WAddTwoTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.ftpClients[owner.bigIndex].download(owner.bigTextG, owner.bigTextH);
        owner.schedulePost();
    }
}
