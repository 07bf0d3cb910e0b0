/*
 * Routes BACK and MENU presses for Run: without executableExtras both open dialog 4; with them,
 * BACK confirms exit while a program is running, or else stops the program and finishes.
 */
package com.velritix.basiccore;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener3 implements View.OnKeyListener {
	final Run run;

	BackKeyListener3(Run run) {
		this.run = run;
	}

	// key code 4 is BACK, 82 is MENU
	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == 4) {
			if (Run.executableExtras == null) {
				this.run.showDialog(4);
			} else if (Run.running) {
				this.run.confirmExit();
			} else {
				this.run.stopProgram();
				this.run.finish();
			}
		} else if (keyCode == 82 && Run.executableExtras == null) {
			this.run.showDialog(4);
		} else {
			// Unhandled keys return false so the view processes them normally.
			handled = false;
		}

		return handled;
	}
}
