package com.velritix.basiccore;

/**
 * Reads everything from label argCount into bigTokenD, then requests a redraw.
 */
final class ReadAllTask implements Runnable {
    final Run owner;

    ReadAllTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.bigTokenD.setString(Run.labels[owner.argCount].readLine());
        owner.schedulePost();
    }
}
