/*
 * Runnable that calls a program subroutine with two sprites as its arguments, then shows any error
 * or refreshes the screen. The parameter chain in info.chars must be exactly two nodes with column
 * 1003. target fills the first slot and secondTarget the second, each wrapped in an ObjectHandle.
 */
package com.velritix.basiccore;

import com.velritix.basiccore.engine.PhysicsSprite;

final class ChoiceApplyDouble implements Runnable {
    @Override
    public final void run() {
        // Both sprites must be present; if either is null, the subroutine is not called at all.
        if (owner.hasDisplayScaler() && target != null && secondTarget != null
                && info != null && Run.memory != null) {
            if (Run.running) {
                ExecContext stack;
                try {
                    // If the scope can't be allocated, the event is dropped silently.
                    stack = Run.memory.createScope();
                } catch (OutOfMemoryError dump) {
                    return;
                }
                ChainNode paramNode = info.chars;
                if (paramNode != null && paramNode.column == 1003) {
                    stack.setSlot(paramNode.row,
                            new ObjectHandle(15, target));
                    paramNode = paramNode.next;
                    // Order matters here: swapping target and secondTarget would swap which sprite
                    // the subroutine sees as its first parameter.
                    if (paramNode != null
                            && paramNode.column == 1003) {
                        stack.setSlot(paramNode.row,
                                new ObjectHandle(15, secondTarget));
                        // More than two parameters means no call. Fewer parameters are caught by
                        // the null checks above.
                        if (paramNode.next == null) {
                            owner.runSubroutine(stack, info.number, 0);
                            // On error the message is shown and the program is stopped; otherwise
                            // the screen is redrawn.
                            Run.setAborted();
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

    ChoiceApplyDouble(Run run, PhysicsSprite physicsSprite,
            PhysicsSprite physicsSprite1, ArrayRef token) {
        super();
        owner = run;
        target = physicsSprite;
        secondTarget = physicsSprite1;
        info = token;
    }

    final ArrayRef info;
    final PhysicsSprite secondTarget;
    final PhysicsSprite target;
    final Run owner;
}
