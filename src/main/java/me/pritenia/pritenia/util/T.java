package me.pritenia.pritenia.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts. A null context (a fragment callback arriving after detach) is ignored and a null
 * message shows as empty text. Calls from a background thread are moved to the main thread.
 */
public class T {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private T() {
	}

	public static void show(final Context context, final CharSequence message) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					show(context, message);
				}
			});
			return;
		}
		Toast.makeText(context, message == null ? "" : message, Toast.LENGTH_SHORT).show();
	}
}
