package me.pritenia.pritenia.util;

import android.content.Context;

/** dp to px. */
public class DensityUtils {

	private DensityUtils() {
	}

	/**
	 * Rounds to the nearest pixel, so 0.5 dp is still 1 px on mdpi (truncating would give 0 and
	 * make the thin divider lines vanish).
	 */
	public static int dp2px(Context context, float dpVal) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dpVal * density + 0.5f);
	}
}
