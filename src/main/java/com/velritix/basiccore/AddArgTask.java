package com.velritix.basiccore;

/**
 * Adds bigTextB to label argCount, then requests a redraw.
 */
final class AddArgTask implements Runnable {
    final Run owner;

    AddArgTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.labels[owner.argCount].writeLine(owner.bigTextB);
        owner.schedulePost();
    }
}
