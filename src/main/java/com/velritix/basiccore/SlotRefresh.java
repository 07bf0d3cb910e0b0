/*
 * Runnable that calls the subroutine in Run.onPauseHandler in a fresh scope. Afterwards it either
 * shows the error and stops the program, or refreshes the screen.
 */
package com.velritix.basiccore;

final class SlotRefresh implements Runnable {
    @Override
    public final void run() {
        if (Run.onPauseHandler != null && Run.memory != null) {
            if (Run.running) {
                // Only a handler with no parameters is called, because no argument values are
                // supplied here.
                if (Run.onPauseHandler.chars == null) {
                    ExecContext stack;
                    try {
                        // If the scope can't be allocated, the call is skipped.
                        stack = Run.memory.createScope();
                    } catch (OutOfMemoryError dump) {
                        return;
                    }
                    owner.runSubroutine(stack,
                            Run.onPauseHandler.number, 0);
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

    SlotRefresh(Run run) {
        super();
        owner = run;
    }
}
