/*
 * Dispatches a sprite event with an integer argument to a program subroutine. The sprite fills the
 * handler's first parameter slot and index fills the second, and each slot must have column 1003.
 * The call happens only when the chain ends right after these two. After the subroutine returns,
 * an error shows its message and stops the program, and success refreshes the screen.
 */
package com.velritix.basiccore;

import com.velritix.basiccore.engine.PhysicsSprite;

// integer version
final class IntCommandRunnable2 implements Runnable
{
    final int index;

    IntCommandRunnable2(
        final Run parent,
        final PhysicsSprite p,
        final ArrayRef req,
        final int index)
    {
        this.host = parent;
        this.command = p;
        this.request = req;
        this.index = index;
    }

    final Run host;
    final PhysicsSprite command;
    final ArrayRef request;

    @Override
    public final void run()
    {
        if (!host.hasDisplayScaler() || command == null || request == null || Run.memory == null || !Run.running)
        {
            return;
        }

        ExecContext sym;
        try
        {
            // If no scope can be allocated, the event is skipped instead of letting the error
            // propagate.
            sym = Run.memory.createScope();
        }
        catch (final OutOfMemoryError ex)
        {
            return;
        }

        // first parameter: the sprite
        ChainNode n = request.chars;
        if (n == null || n.column != 1003)
        {
            return;
        }

        sym.setSlot(n.row, new ObjectHandle(15, command));

        n = n.next;
        if (n == null || n.column != 1003)
        {
            return;
        }
        sym.setSlot(n.row, new BoolHeader(false, index));
        // Moving past the second parameter and calling only when nothing remains means a longer
        // chain returns quietly without running the handler.
        n=n.next;
        if (n == null) 
        {
        	// call
        	host.runSubroutine(sym, request.number, 0);
        	Run.setAborted();
            if (Run.hasError())
            {
                host.showError(Run.errorCode, Run.errorColumn, Run.errorMessage);
                host.stopProgram();
            }
            else
            {
                Run.refreshScreen();
            }
        }
    }
}
