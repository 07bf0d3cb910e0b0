/*
 * Frees the slot in Run.mediaPlayers that holds the finished player: the player is released, with
 * any release error ignored, and the slot is set to null.
 */
package com.velritix.basiccore;

import android.media.MediaPlayer;

final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
	final Run run;

	SoundCompletionListener(Run run) {
		this.run = run;
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		for (int i = 0; i < 10; ++i) {
			if (Run.mediaPlayers[i] != null && Run.mediaPlayers[i] == player) {
				try {
					Run.mediaPlayers[i].release();
				} catch (Exception e) {
				}

				Run.mediaPlayers[i] = null;
			}
		}

	}
}
