/*
 * Calls upload with bigTextG and bigTextH on Run.ftpClients[bigIndex], then calls
 * owner.schedulePost.
 */
package com.velritix.basiccore;

final class WPutTwoTask implements Runnable {
    final Run owner;

    WPutTwoTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.ftpClients[owner.bigIndex].upload(owner.bigTextG, owner.bigTextH);
        owner.schedulePost();
    }
}
