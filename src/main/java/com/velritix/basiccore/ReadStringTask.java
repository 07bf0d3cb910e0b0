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
        owner.bigTokenD.setValue(Run.labels[owner.argCount].read(owner.bigCount));
        owner.requestRedraw();
    }
}
