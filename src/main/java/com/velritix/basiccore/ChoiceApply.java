package com.velritix.basiccore;

import com.velritix.basiccore.engine.PhysicsSprite;

/**
 * Runnable that calls a handler with a sprite handle (kind 15) and a numeric code as its two
 * parameters.
 */
final class ChoiceApply implements Runnable {
    @Override
    public final void run() {
        // Does nothing without a display scaler, a sprite, a handler token and a symbol table.
        if (owner.hasDisplayScaler() && target != null
                && info != null && Run.symbolTable != null) {
            if (Run.running) {
                ForStack stack;
                try {
                    stack = Run.symbolTable.getStack();
                } catch (OutOfMemoryError dump) {
                    return;
                }
                ParameterList paramNode = info.params;
                if (paramNode != null && paramNode.type == 1003) {
                    stack.setSlot(paramNode.slot,
                            new ObjectHandle(15, target));
                    paramNode = paramNode.next;
                    if (paramNode != null
                            && paramNode.type == 1003) {
                        stack.setSlot(paramNode.slot,
                                new DoubleValue(false, (double) code));
                        // The handler runs only when it declares exactly two parameters, both of
                        // type 1003.
                        if (paramNode.next == null) {
                            owner.executeBlock(stack, info.code);
                            // Runs after the handler in both the error and success paths.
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

    ChoiceApply(Run run, PhysicsSprite physicsSprite, Token token, int code) {
        super();
        owner = run;
        target = physicsSprite;
        info = token;
        this.code = code;
    }

    final int code;
    final Token info;
    final PhysicsSprite target;
    final Run owner;
}
