package com.velritix.basiccore;

/**
 * Reads bigCount units from label argCount into bigTokenD, then requests a redraw.
 */
final class ReadStringTask implements Runnable {
    final Run owner;

    ReadStringTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.bigTokenD.setString(Run.labels[owner.argCount].readChars(owner.bigCount));
        owner.schedulePost();
    }
}
