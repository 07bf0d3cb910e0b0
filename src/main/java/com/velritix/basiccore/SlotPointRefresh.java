/*
 * Runnable that calls the subroutine in Run.onKeyHandler with two numbers, index then count, and
 * then shows any error or refreshes the screen. The handler must declare exactly two parameters,
 * each a node with column 1003.
 */
package com.velritix.basiccore;

final class SlotPointRefresh implements Runnable {
    @Override
    public final void run() {
        if (Run.onKeyHandler != null && Run.memory != null) {
            if (Run.running) {
                ExecContext stack;
                try {
                    // If the scope can't be allocated, the event is dropped.
                    stack = Run.memory.createScope();
                } catch (OutOfMemoryError dump) {
                    return;
                }
                ChainNode paramNode = Run.onKeyHandler.chars;
                if (paramNode != null && paramNode.column == 1003) {
                    // Both ints are stored as doubles in BoolHeader values, in declaration order.
                    stack.setSlot(paramNode.row, new BoolHeader(
                            false, (double) this.index));
                    paramNode = paramNode.next;
                    if (paramNode != null
                            && paramNode.column == 1003) {
                        stack.setSlot(paramNode.row,
                                new BoolHeader(false, (double) this.count));
                        // A third parameter makes the signature mismatch, so the call is skipped
                        // after the slots were already filled.
                        if (paramNode.next == null) {
                            owner.runSubroutine(stack,
                                    Run.onKeyHandler.number, 0);
                            Run.setAborted();
                            // On error the program stops; otherwise the screen is redrawn.
                            if (Run.hasError()) {
                                owner.showError(Run.errorCode,
                                        Run.errorColumn,
                                        Run.errorMessage);
                                owner.stopProgram();
                            } else {
                                Run.refreshScreen();
                            }
                        }
                    }
                }
            }
        }
    }

    final Run owner;
    final int index;
    final int count;

    SlotPointRefresh(Run run, int index, int count) {
        super();
        owner = run;
        this.index = index;
        this.count = count;
    }
}
