package com.velritix.basiccore;

/**
 * Removes bigTextB from label argCount, then requests a redraw.
 */
final class RemoveArgTask implements Runnable {
    final Run owner;

    RemoveArgTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.labels[owner.argCount].writeUtf(owner.bigTextB);
        owner.schedulePost();
    }
}
