/*
 * Invokes a program subroutine for a sprite event that carries an integer. Once the host, sprite,
 * request, memory and running flag pass their checks, a new scope is created. The handler's
 * parameter chain is then filled in order: the sprite, then index. The subroutine runs only when
 * the chain holds exactly these two entries. Afterwards a pending error is shown and stops the
 * program; otherwise the screen is refreshed.
 */
package com.velritix.basiccore;

import com.velritix.basiccore.engine.PhysicsSprite;

// integer version
final class IntCommandRunnable implements Runnable
{
    final int index;

    IntCommandRunnable(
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
        if (!host.hasDisplayScaler() || command == null ||
            request == null || Run.memory == null || !Run.running)
        {
            return;
        }

        ExecContext sym;
        try
        {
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
        // The integer goes into the second parameter's slot, which must also have column 1003.
        sym.setSlot(n.row, new BoolHeader(false, index));

        // A third declared parameter means the handler's signature does not match, so nothing
        // runs.
        if (n.next != null)
        {
            return;
        }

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
