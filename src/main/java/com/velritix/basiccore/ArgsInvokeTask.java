package com.velritix.basiccore;

/**
 * Opens label argCount with the owner's five pending arguments, then requests a redraw.
 */
final class ArgsInvokeTask implements Runnable {
    final Run owner;

    ArgsInvokeTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.labels[owner.argCount].connect(owner.argText, owner.argOffset,
                owner.bigSign, owner.bigScale, owner.bigOffset);
        owner.schedulePost();
    }
}
