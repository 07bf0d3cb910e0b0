/*
 * Runnable that calls the subroutine in info with one sprite as its only argument, wrapped in an
 * ObjectHandle, and then shows any error or refreshes the screen.
 */
package com.velritix.basiccore;

import com.velritix.basiccore.engine.PhysicsSprite;

final class ChoiceApplySimple implements Runnable {
    @Override
    public final void run() {
        // A missing sprite, subroutine or memory, or no display scaler, skips the call.
        if (owner.hasDisplayScaler() && target != null
                && info != null && Run.memory != null) {
            if (Run.running) {
                ExecContext stack;
                try {
                    stack = Run.memory.createScope();
                } catch (OutOfMemoryError dump) {
                    return;
                }
                ChainNode paramNode = info.chars;
                // The chain must be exactly one node with column 1003, so a handler with zero or
                // two parameters is never called.
                if (paramNode != null && paramNode.column == 1003) {
                    stack.setSlot(paramNode.row,
                            new ObjectHandle(15, target));
                    if (paramNode.next == null) {
                        owner.runSubroutine(stack, info.number, 0);
                        // The error state is read after setAborted, and an error stops the
                        // program.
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
    }

    final Run owner;
    final PhysicsSprite target;
    final ArrayRef info;

    ChoiceApplySimple(Run run, PhysicsSprite physicsSprite, ArrayRef token) {
        super();
        owner = run;
        target = physicsSprite;
        info = token;
    }
}
