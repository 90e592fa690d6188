package me.pritenia.pritenia.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. A null context (a fragment callback arriving after detach) is ignored and a null
 * message shows as empty text.
 */
public class T {

	public static void show(Context context, String message) {
		if (context != null) {
			Toast.makeText(context, message == null ? "" : message, Toast.LENGTH_SHORT).show();
		}
	}
}
