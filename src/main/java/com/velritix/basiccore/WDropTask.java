/*
 * Calls removeDirectory with bigTextF on Run.ftpClients[bigIndex], then calls owner.schedulePost.
 */
package com.velritix.basiccore;

final class WDropTask implements Runnable {
    final Run owner;

    WDropTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.ftpClients[owner.bigIndex].removeDirectory(owner.bigTextF);
        owner.schedulePost();
    }
}
