package com.velritix.basiccore;

/**
 * Same open as ArgsInvokeTask, but no redraw is requested afterwards.
 */
final class InvokeTask implements Runnable {
    final Run owner;

    InvokeTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.labels[owner.argCount].connect(owner.argText, owner.argOffset,
                owner.bigSign, owner.bigScale, owner.bigOffset);
    }
}
