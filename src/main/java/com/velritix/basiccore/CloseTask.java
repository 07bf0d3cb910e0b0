package com.velritix.basiccore;

/**
 * Closes socket connection socketIndex, then requests a redraw.
 */
final class CloseTask implements Runnable {
    final Run owner;

    CloseTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.socketConnections[owner.socketIndex].close();
        owner.schedulePost();
    }
}
