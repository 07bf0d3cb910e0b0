package com.velritix.basiccore;

/**
 * Sends bigTextB through label argCount, then requests a redraw.
 */
final class SendArgTask implements Runnable {
    final Run owner;

    SendArgTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.labels[owner.argCount].writeBytes(owner.bigTextB);
        owner.schedulePost();
    }
}
