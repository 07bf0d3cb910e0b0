/*
 * Connects Run.ftpClients[bigIndex] with bigTextC, ftpPort, bigTextD, bigTextE and ftpTimeout,
 * then calls owner.schedulePost.
 */
package com.velritix.basiccore;

final class WInvokeFiveTask implements Runnable {
    final Run owner;

    @Override
    public final void run() {
        Run.ftpClients[owner.bigIndex].connect(owner.bigTextC, owner.ftpPort,
                owner.bigTextD, owner.bigTextE, owner.ftpTimeout);
        owner.schedulePost();
    }

    WInvokeFiveTask(Run owner) {
        this.owner = owner;
    }
}
