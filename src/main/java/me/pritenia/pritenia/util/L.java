package me.pritenia.pritenia.util;

import android.util.Log;

/**
 * Log shorthand with one tag and an on/off switch. Messages go through String.valueOf, so any
 * object, and null, can be logged. Stateless, so safe from any thread.
 */
public class L {

	public static final String TAG = "pritenia";

	/** Set to false to silence the app's own logging. */
	public static volatile boolean isDebug = true;

	private L() {
	}

	public static void i(Object msg) {
		if (isDebug) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void d(Object msg) {
		if (isDebug) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void e(Object msg) {
		if (isDebug) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
