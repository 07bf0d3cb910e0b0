/*
 * Runnable that calls a program subroutine with a sprite and an integer code as its two arguments,
 * then reports how the call ended. The subroutine's parameter chain, info.chars, must hold exactly
 * two nodes whose column is 1003. The first slot gets the sprite wrapped in an ObjectHandle, and
 * the second gets the code as a number in a BoolHeader.
 */
package com.velritix.basiccore;

import com.velritix.basiccore.engine.PhysicsSprite;

final class ChoiceApply implements Runnable {
    @Override
    public final void run() {
        // If any piece is missing, or the program is not running, the event does nothing.
        if (owner.hasDisplayScaler() && target != null
                && info != null && Run.memory != null) {
            if (Run.running) {
                ExecContext stack;
                try {
                    // If the new scope can't be allocated, the event is dropped rather than
                    // letting the OutOfMemoryError escape.
                    stack = Run.memory.createScope();
                } catch (OutOfMemoryError dump) {
                    return;
                }
                ChainNode paramNode = info.chars;
                if (paramNode != null && paramNode.column == 1003) {
                    stack.setSlot(paramNode.row,
                            new ObjectHandle(15, target));
                    paramNode = paramNode.next;
                    if (paramNode != null
                            && paramNode.column == 1003) {
                        stack.setSlot(paramNode.row,
                                new BoolHeader(false, (double) code));
                        // A third parameter means the call is skipped, so a handler declared with
                        // the wrong arity never runs.
                        if (paramNode.next == null) {
                            owner.runSubroutine(stack, info.number, 0);
                            // setAborted runs before the error check. An error is shown and stops
                            // the program; otherwise the screen is refreshed.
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

    ChoiceApply(Run run, PhysicsSprite physicsSprite, ArrayRef token, int code) {
        super();
        owner = run;
        target = physicsSprite;
        info = token;
        this.code = code;
    }

    final int code;
    final ArrayRef info;
    final PhysicsSprite target;
    final Run owner;
}
