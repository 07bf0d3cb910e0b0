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
        owner.bigTokenD.setValue(Run.labels[owner.argCount].readAll());
        owner.requestRedraw();
    }
}
