/*
 * Runnable that passes four numbers, left, top, scaleX and scaleY, to the subroutine stored in
 * Run.onTouchHandler, then shows any error or refreshes the screen. The handler's parameter chain
 * must be exactly four nodes with column 1003, and they are filled in that order.
 */
package com.velritix.basiccore;

final class DelayedPointUpdate implements Runnable {
    @Override
    public final void run() {
        // matched drops to 0 when the chain ends early or a node has another column, and that
        // blocks the call.
        int matched = 1;
        if (Run.onTouchHandler != null && Run.memory != null) {
            if (Run.running) {
                ExecContext stack;
                try {
                    // If the scope can't be allocated, the event is dropped.
                    stack = Run.memory.createScope();
                } catch (OutOfMemoryError dump) {
                    return;
                }
                ChainNode paramNode = Run.onTouchHandler.chars;
                // Each pass fills one slot and advances. For example, a three-parameter handler
                // leaves paramNode null at i = 3, so matched becomes 0.
                for (int i = 0; i < 4; i++) {
                    if (paramNode == null || paramNode.column != 1003) {
                        matched = 0;
                        break;
                    }
                    switch (i) {
                        case 0:
                            // The int coordinates are widened to double, so all four arguments are
                            // stored the same way, as BoolHeader numbers.
                            stack.setSlot(paramNode.row, new BoolHeader(
                                    false, (double) this.left));
                            break;
                        case 1:
                            stack.setSlot(paramNode.row, new BoolHeader(
                                    false, (double) this.top));
                            break;
                        case 2:
                            stack.setSlot(paramNode.row, new BoolHeader(
                                    false, this.scaleX));
                            break;
                        case 3:
                            stack.setSlot(paramNode.row, new BoolHeader(
                                    false, this.scaleY));
                            break;
                    }
                    paramNode = paramNode.next;
                }
                // paramNode must be null here. A handler with five or more parameters is therefore
                // skipped too, even though its first four slots were filled.
                if (matched != 0 && paramNode == null) {
                    owner.runSubroutine(stack,
                            Run.onTouchHandler.number, 0);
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
    final int left;
    final int top;
    final double scaleX;
    final double scaleY;

    DelayedPointUpdate(Run run, int left, int top, double scaleX, double scaleY) {
        super();
        owner = run;
        this.left = left;
        this.top = top;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
