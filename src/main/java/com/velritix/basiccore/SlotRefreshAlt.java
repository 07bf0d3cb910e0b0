package com.velritix.basiccore;

/**
 * Runnable that runs the listenerSlot3 handler, but only when that handler declares no parameters.
 */
final class SlotRefreshAlt implements Runnable {
    @Override
    public final void run() {
        if (Run.listenerSlot3 != null && Run.symbolTable != null) {
            if (Run.running) {
                // A handler with parameters is never run, because nothing here supplies their
                // values.
                if (Run.listenerSlot3.params == null) {
                    ForStack stack;
                    try {
                        stack = Run.symbolTable.getStack();
                    } catch (OutOfMemoryError dump) {
                        return;
                    }
                    owner.executeBlock(stack,
                            Run.listenerSlot3.code);
                    // Runs after the handler whether or not it failed, before error reporting or
                    // screen refresh.
                    Run.setAborted();
                    if (Run.hasError()) {
                        owner.reportErrorWithDetail(Run.errorCode,
                                Run.errorColumn, Run.errorMessage);
                        owner.redraw();
                    } else {
                        Run.refreshScreen();
                    }
                }
            }
        }
    }

    final Run owner;

    SlotRefreshAlt(Run run) {
        super();
        owner = run;
    }
}
