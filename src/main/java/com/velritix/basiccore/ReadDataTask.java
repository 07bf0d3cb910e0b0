package com.velritix.basiccore;

/**
 * Reads data from label argCount into bigTokenD, then requests a redraw.
 */
final class ReadDataTask implements Runnable {
    final Run owner;

    ReadDataTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.bigTokenD.setString(Run.labels[owner.argCount].readUtf());
        owner.schedulePost();
    }
}
