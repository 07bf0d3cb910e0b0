/*
 * Runnable that calls the subroutine in Run.onBackHandler in a fresh scope. Afterwards it either
 * shows the error and stops the program, or refreshes the screen.
 */
package com.velritix.basiccore;

final class SlotRefreshThird implements Runnable {
    @Override
    public final void run() {
        if (Run.onBackHandler != null && Run.memory != null) {
            if (Run.running) {
                // A handler that declares parameters is never called here, since no arguments are
                // supplied.
                if (Run.onBackHandler.chars == null) {
                    ExecContext stack;
                    try {
                        // If the scope can't be allocated, the call is dropped.
                        stack = Run.memory.createScope();
                    } catch (OutOfMemoryError dump) {
                        return;
                    }
                    owner.runSubroutine(stack,
                            Run.onBackHandler.number, 0);
                    Run.setAborted();
                    if (Run.hasError()) {
                        owner.showError(Run.errorCode,
                                Run.errorColumn, Run.errorMessage);
                        owner.stopProgram();
                    } else {
                        Run.refreshScreen();
                    }
                }
            }
        }
    }

    final Run owner;

    SlotRefreshThird(Run run) {
        super();
        owner = run;
    }
}
