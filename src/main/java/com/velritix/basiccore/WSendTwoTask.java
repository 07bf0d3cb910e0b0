/*
 * Calls rename with bigTextG and bigTextH on Run.ftpClients[bigIndex], then calls
 * owner.schedulePost.
 */
package com.velritix.basiccore;

final class WSendTwoTask implements Runnable {
    final Run owner;

    WSendTwoTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.ftpClients[owner.bigIndex].rename(owner.bigTextG, owner.bigTextH);
        owner.schedulePost();
    }
}
