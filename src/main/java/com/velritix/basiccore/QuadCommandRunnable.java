/*
 * Delivers a sprite event with two integers and two doubles to the subroutine that the sprite
 * itself references. Once the host, the handler reference, memory and running flag are confirmed,
 * a new scope is created. The parameter chain is then walked one node at a time, and each node
 * must have column 1003. The nodes receive, in order: the sprite, first, second, third and fourth.
 * Exactly five parameters are required before the call. If the subroutine leaves an error, it is
 * displayed and the program stops; otherwise the screen is refreshed.
 */
package com.velritix.basiccore;

import com.velritix.basiccore.engine.PhysicsSprite;

// passes the sprite, two integers and two doubles to the sprite's event procedure
final class QuadCommandRunnable implements Runnable
{
    final int first;

    final int second;

    final double third;

    final double fourth;

    QuadCommandRunnable(
        final Run parent,
        final PhysicsSprite p,
        final int first,
        final int second,
        final double third,
        final double fourth)
    {
        this.host = parent;
        this.command = p;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    final Run host;
    final PhysicsSprite command;

    @Override
    public final void run()
    {
        // The handler comes from the sprite's spareEvents reference rather than from a constructor
        // argument, so a sprite without one skips the event.
        if (!host.hasDisplayScaler() || command == null || command.spareEvents == null ||
            Run.memory == null || !Run.running)
        {
            return;
        }

        {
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
            ChainNode n = command.spareEvents.chars;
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

            sym.setSlot(n.row, new BoolHeader(false, first));

            n = n.next;
            if (n == null || n.column != 1003)
            {
                return;
            }

            sym.setSlot(n.row, new BoolHeader(false, second));

            n = n.next;
            if (n == null || n.column != 1003)
            {
                return;
            }

            // The two doubles are stored through the same BoolHeader form as the integers, in the
            // third and fourth value slots.
            sym.setSlot(n.row, new BoolHeader(false, third));

            n = n.next;
            if (n == null || n.column != 1003)
            {
                return;
            }

            sym.setSlot(n.row, new BoolHeader(false, fourth));

            // Example: a handler with four parameters reaches a null node at the fourth-value
            // check and returns there. A handler with six parameters returns here. Only five leads
            // to the call.
            n = n.next;
            if (n != null)
            {
                return;
            }

            // call
            host.runSubroutine(sym, command.spareEvents.number, 0);
            // The error check runs only after the subroutine has returned and setAborted has been
            // called.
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
