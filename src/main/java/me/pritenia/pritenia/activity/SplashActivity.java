package me.pritenia.pritenia.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import me.pritenia.pritenia.R;

/**
 * Full-screen splash shown over the main screen at start. MainActivity starts it after building
 * its tabs; it only closes itself after SPLASH_MILLIS (or earlier on Back) and never starts
 * MainActivity, which is already underneath.
 */
public class SplashActivity extends BaseActivity {

	/** How long the splash stays up. */
	public static final long SPLASH_MILLIS = 2000;

	private final Runnable closeRunnable = new Runnable() {
		@Override
		public void run() {
			close();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		handler.postDelayed(closeRunnable, SPLASH_MILLIS);
	}

	/** Back just ends the splash early; the main screen below stays. */
	@Override
	public void onBackPressed() {
		close();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(closeRunnable);
		super.onDestroy();
	}

	/** Finishes once, whichever of the timer, Back or the back broadcast comes first. */
	private void close() {
		handler.removeCallbacks(closeRunnable);
		if (!isFinishing()) {
			finish();
		}
	}
}
