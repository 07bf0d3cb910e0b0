/*
 * Calls makeDirectory with bigTextF on Run.ftpClients[bigIndex], then calls owner.schedulePost.
 */
package com.velritix.basiccore;

final class WPutTask implements Runnable {
    final Run owner;

    WPutTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.ftpClients[owner.bigIndex].makeDirectory(owner.bigTextF);
        owner.schedulePost();
    }
}
