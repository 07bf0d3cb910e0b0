package com.velritix.basiccore;

/**
 * Adds bigTextB to socket connection socketIndex, then requests a redraw.
 */
final class AddArgTask implements Runnable {
    final Run owner;

    AddArgTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.socketConnections[owner.socketIndex].writeLine(owner.bigTextB);
        owner.schedulePost();
    }
}
