package me.pritenia.pritenia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small private settings store (the login screen's remembered phone and password hash), kept apart
 * from SerializeObjUtil's "OBJ" file.
 */
public class PreferencesUtil {

	private static final String FILE = "pritenia_prefs";

	private PreferencesUtil() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	/** The stored value, or null if none (or no context). */
	public static String getString(Context context, String key) {
		if (context == null || key == null) {
			return null;
		}
		return prefs(context).getString(key, null);
	}

	/** Stores value; the in-memory copy is updated at once, the file shortly after. */
	public static void putString(Context context, String key, String value) {
		if (context == null || key == null) {
			return;
		}
		prefs(context).edit().putString(key, value).apply();
	}
}
