/*
 * Logging helpers for the engine, all under the tag GameEngine.
 */
package com.velritix.basiccore.engine;

import android.util.Log;

/** Report engine events to the Android logging system. */
public final class GameLog {
	private static long startTime = 0, lastTime = 0;

	public static void logVerbose(String message) {
		Log.v("GameEngine", message);
	}

	public static void logWarning(String message) {
		// Warnings use error level and also print the stack trace of a new exception, which shows
		// where the warning came from.
		Log.e("GameEngine", "GAME ENGINE WARNING: " + message);
		(new Exception("GAME ENGINE WARNING: " + message)).printStackTrace();
	}
}
