package com.velritix.basiccore;

/**
 * Opens array variable bigIndex with five pending owner fields, then requests a redraw.
 */
final class WInvokeFiveTask implements Runnable {
    final Run owner;

    @Override
    public final void run() {
        Run.arrayVars[owner.bigIndex].connect(owner.bigTextC, owner.bigLength,
                owner.bigTextD, owner.bigTextE, owner.bigSlot);
        owner.schedulePost();
    }

    WInvokeFiveTask(Run owner) {
        this.owner = owner;
    }
}
