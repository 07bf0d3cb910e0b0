package com.velritix.basiccore;

/**
 * Removes bigTextB from socket connection socketIndex, then requests a redraw.
 */
final class RemoveArgTask implements Runnable {
    final Run owner;

    RemoveArgTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.socketConnections[owner.socketIndex].writeUtf(owner.bigTextB);
        owner.schedulePost();
    }
}
