package com.velritix.basiccore;

import com.velritix.basiccore.engine.PhysicsSprite;

/**
 * Runnable that calls a handler with two sprite handles (kind 15), in the order target then
 * secondTarget.
 */
final class ChoiceApplyDouble implements Runnable {
    @Override
    public final void run() {
        // Both sprites, a display scaler, the token and the symbol table must exist, or nothing
        // runs.
        if (owner.hasDisplayScaler() && target != null && secondTarget != null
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
                                new ObjectHandle(15, secondTarget));
                        // The handler runs only with exactly two parameters, both of type 1003.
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

    ChoiceApplyDouble(Run run, PhysicsSprite physicsSprite,
            PhysicsSprite physicsSprite1, Token token) {
        super();
        owner = run;
        target = physicsSprite;
        secondTarget = physicsSprite1;
        info = token;
    }

    final Token info;
    final PhysicsSprite secondTarget;
    final PhysicsSprite target;
    final Run owner;
}
