/*
 * While a program is running, scrolls the output to the bottom unless in full screen, then resumes
 * runLoop.
 */
package com.velritix.basiccore;

import android.view.View;

final class ScrollToEndTask implements Runnable {
	final Run run;

	ScrollToEndTask(Run run) {
		this.run = run;
	}

	@Override
	public final void run() {
		if (Run.running) {
			if (!Run.fullScreen) {
				Run.outputScroll.fullScroll(View.FOCUS_DOWN);
			}

			this.run.runLoop();
		}
	}
}
