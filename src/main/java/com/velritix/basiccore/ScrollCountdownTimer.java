/*
 * Timer that ticks every 100 ms and stores the time left in Run.pauseMillis; when it ends it
 * scrolls the output down and finishes the scroll step.
 */
package com.velritix.basiccore;

import android.os.CountDownTimer;
import android.view.View;

final class ScrollCountdownTimer extends CountDownTimer {
	final Run run;

	ScrollCountdownTimer(Run run, long millis) {
		super(millis, 100L);
		this.run = run;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		Run.pauseMillis = millisUntilFinished;
	}

	@Override
	public final void onFinish() {
		if (!Run.fullScreen) {
			Run.outputScroll.fullScroll(View.FOCUS_DOWN);
		}

		Run.finishScrollStep();
		// Only a positive leftover pause resets the scroll state and resumes runLoop.
		if (Run.pauseMillis > 0L) {
			Run.pauseMillis = 0L;
			Run.clearScrollCounters();
			Run.refreshScrollView();
			Run.resetScrollState();
			this.run.runLoop();
		}

	}
}
