package com.velritix.basiccore;

/**
 * Sends bigTextB through socket connection socketIndex, then requests a redraw.
 */
final class SendArgTask implements Runnable {
    final Run owner;

    SendArgTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.socketConnections[owner.socketIndex].writeBytes(owner.bigTextB);
        owner.schedulePost();
    }
}
