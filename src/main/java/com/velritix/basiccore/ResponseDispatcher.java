/*
 * Runs a program subroutine for a session event. A fresh scope receives the session as an
 * ObjectHandle in the first chained slot and index as a BoolHeader in the second, and then
 * subroutine entry.number runs. Afterwards an error is shown and the program stopped, or the
 * screen is refreshed.
 */
package com.velritix.basiccore;

import com.velritix.basiccore.session.Sprite;

final class ResponseDispatcher implements Runnable {
    final Run owner;
    final Sprite session;
    final ArrayRef entry;
    final int index;

    @Override
    public final void run() {
        // Nothing runs without a display scaler, session, entry and memory, or while the program
        // is stopped.
        if (!owner.hasDisplayScaler() || session == null || entry == null
                || Run.memory == null || !Run.running) return;
        ExecContext ctx;
        try {
            // Running out of memory while creating the scope drops the event without any message.
            ctx = Run.memory.createScope();
        } catch (OutOfMemoryError e) {
            return;
        }
        // both chained slots must carry tag 1003 and the chain must end after the second
        ChainNode tv0 = entry.chars;
        if (tv0 == null || tv0.column != 1003) return;
        ctx.setSlot(tv0.row, new ObjectHandle(18, session));
        ChainNode tv1 = tv0.next;
        if (tv1 == null || tv1.column != 1003) return;
        ctx.setSlot(tv1.row, new BoolHeader(false, index));
        // A third chained slot also drops the event, even though the two slots were already set.
        if (tv1.next != null) return;
        owner.runSubroutine(ctx, entry.number, 0);
        // setAborted is called before the error check, so hasError sees what the subroutine left.
        Run.setAborted();
        if (Run.hasError()) {
            owner.showError(Run.errorCode, Run.errorColumn, Run.errorMessage);
            owner.stopProgram();
        } else {
            Run.refreshScreen();
        }
    }

    ResponseDispatcher(Run owner, Sprite session, ArrayRef entry, int index) {
        this.owner = owner;
        this.session = session;
        this.entry = entry;
        this.index = index;
    }
}
