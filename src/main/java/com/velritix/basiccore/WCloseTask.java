/*
 * Disconnects Run.ftpClients[bigIndex], then calls owner.schedulePost.
 */
package com.velritix.basiccore;

final class WCloseTask implements Runnable {
    final Run owner;

    WCloseTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.ftpClients[owner.bigIndex].disconnect();
        owner.schedulePost();
    }
}
