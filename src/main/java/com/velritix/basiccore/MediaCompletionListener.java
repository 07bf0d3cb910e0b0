/*
 * When a media player completes playback, switches Run back to its text screen through
 * showTextScreen.
 */
package com.velritix.basiccore;

import android.media.MediaPlayer;

final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
	final Run run;

	MediaCompletionListener(Run run) {
		this.run = run;
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		this.run.showTextScreen();
	}
}
