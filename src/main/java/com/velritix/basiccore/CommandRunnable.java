/*
 * Runs a program subroutine as a sprite event handler. It checks that the host and interpreter are
 * ready, opens a fresh scope, binds the sprite to the handler's only parameter and calls the
 * subroutine. Afterwards it either reports the error and stops the program, or refreshes the
 * screen.
 */
package com.velritix.basiccore;

import com.velritix.basiccore.engine.PhysicsSprite;

final class CommandRunnable implements Runnable {
	
	 CommandRunnable( final Run parent, final PhysicsSprite p, final ArrayRef req) {
		    this.host = parent;
		    this.command = p;
		    this.request = req;
		  }
	 final Run host;
	 final PhysicsSprite command;
	 final ArrayRef request;
	@Override
	  public final void run()
	  {
	    if (!host.hasDisplayScaler() || command == null
	        || request == null || Run.memory == null || !Run.running)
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

	      // only parameter: the sprite
	      ChainNode n = request.chars;
	      // The handler must declare exactly one parameter, and that parameter's column must be
	      // 1003. Any other shape drops the event silently, without calling anything.
	      if (n == null || n.column != 1003)
	      {
	        return;
	      }

	      sym.setSlot(n.row, new ObjectHandle(15, command));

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
