package com.velritix.basiccore;

import com.velritix.basiccore.engine.PhysicsSprite;

/**
 * Runnable that calls a handler with a single sprite handle (kind 15) as its only parameter.
 */
final class ChoiceApplySimple implements Runnable {
    @Override
    public final void run() {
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
                // The first parameter must have type 1003.
                if (paramNode != null && paramNode.type == 1003) {
                    stack.setSlot(paramNode.slot,
                            new ObjectHandle(15, target));
                    // A second parameter means the signature does not match, so the handler is
                    // skipped.
                    if (paramNode.next == null) {
                        owner.executeBlock(stack, info.code);
                        // Runs after the handler whether or not it failed.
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
    }

    final Run owner;
    final PhysicsSprite target;
    final Token info;

    ChoiceApplySimple(Run run, PhysicsSprite physicsSprite, Token token) {
        super();
        owner = run;
        target = physicsSprite;
        info = token;
    }
}
