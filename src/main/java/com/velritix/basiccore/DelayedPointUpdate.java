package com.velritix.basiccore;

/**
 * Runnable that calls the edit action handler with left, top, scaleX and scaleY bound to its first
 * four parameters.
 */
final class DelayedPointUpdate implements Runnable {
    @Override
    public final void run() {
        int matched = 1;
        if (Run.editAction != null && Run.symbolTable != null) {
            if (Run.running) {
                ForStack stack;
                try {
                    // If stack allocation runs out of memory, the handler is skipped without
                    // error.
                    stack = Run.symbolTable.getStack();
                } catch (OutOfMemoryError dump) {
                    return;
                }
                ParameterList paramNode = Run.editAction.params;
                for (int i = 0; i < 4; i++) {
                    // Every parameter must have type 1003; if fewer than four are present, or any
                    // other type appears, the handler does not run.
                    if (paramNode == null || paramNode.type != 1003) {
                        matched = 0;
                        break;
                    }
                    switch (i) {
                        case 0:
                            stack.setSlot(paramNode.slot, new DoubleValue(
                                    false, (double) this.left));
                            break;
                        case 1:
                            stack.setSlot(paramNode.slot, new DoubleValue(
                                    false, (double) this.top));
                            break;
                        case 2:
                            stack.setSlot(paramNode.slot, new DoubleValue(
                                    false, this.scaleX));
                            break;
                        case 3:
                            stack.setSlot(paramNode.slot, new DoubleValue(
                                    false, this.scaleY));
                            break;
                    }
                    paramNode = paramNode.next;
                }
                // The handler runs only with exactly four parameters; a fifth one leaves paramNode
                // non-null.
                if (matched != 0 && paramNode == null) {
                    owner.executeBlock(stack,
                            Run.editAction.code);
                    // Runs after the handler whether or not it failed, before the error check.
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
