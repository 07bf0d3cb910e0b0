package com.velritix.basiccore;

/**
 * Runnable that calls the irq1 handler with index and count as its two parameters.
 */
final class SlotPointRefresh implements Runnable {
    @Override
    public final void run() {
        if (Run.irq1Handler != null && Run.symbolTable != null) {
            if (Run.running) {
                ForStack stack;
                try {
                    stack = Run.symbolTable.getStack();
                } catch (OutOfMemoryError dump) {
                    return;
                }
                ParameterList paramNode = Run.irq1Handler.params;
                // Both parameters must have type 1003; the handler runs only when it declares
                // exactly two.
                if (paramNode != null && paramNode.type == 1003) {
                    stack.setSlot(paramNode.slot, new DoubleValue(
                            false, (double) this.index));
                    paramNode = paramNode.next;
                    if (paramNode != null
                            && paramNode.type == 1003) {
                        stack.setSlot(paramNode.slot,
                                new DoubleValue(false, (double) this.count));
                        // A third parameter means the signature does not match, so the handler is
                        // skipped.
                        if (paramNode.next == null) {
                            owner.executeBlock(stack,
                                    Run.irq1Handler.code);
                            // Called after the handler in both the error and success paths.
                            Run.setAborted();
                            if (Run.hasError()) {
                                owner.reportErrorWithDetail(Run.errorCode,
                                        Run.errorColumn,
                                        Run.errorMessage);
                                owner.redraw();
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
