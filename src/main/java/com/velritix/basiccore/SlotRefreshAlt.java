/*
 * Runnable that calls Run.onResumeHandler in a new scope from Run.memory, then either shows the
 * error and stops the program or refreshes the screen. Nothing happens when the handler or memory
 * is missing, or when the program is not running.
 */
package com.velritix.basiccore;

/**
 * Runnable that runs the onResumeHandler handler, but only when that handler declares no parameters.
 */
final class SlotRefreshAlt implements Runnable {
    @Override
    public final void run() {
        if (Run.onResumeHandler != null && Run.memory != null) {
            if (Run.running) {
                if (Run.onResumeHandler.chars == null) {
                    ExecContext stack;
                    try {
                        // If the scope can't be allocated, the resume call is dropped.
                        stack = Run.memory.createScope();
                    } catch (OutOfMemoryError dump) {
                        return;
                    }
                    owner.runSubroutine(stack,
                            Run.onResumeHandler.number, 0);
                    // setAborted comes before the error check, as in the other handler runners.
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

    SlotRefreshAlt(Run run) {
        super();
        owner = run;
    }
}
