package com.velritix.basiccore;

/**
 * Closes label argCount, then requests a redraw.
 */
final class CloseTask implements Runnable {
    final Run owner;

    CloseTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.labels[owner.argCount].close();
        owner.schedulePost();
    }
}
