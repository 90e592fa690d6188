package me.pritenia.pritenia;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.constant.AppState;

/**
 * The application: holds the process-wide instance and the shared background pool, and sets up
 * the image loader, the packaged location database and the saved app state at start.
 */
public class MyApplication extends Application {

	/** Assigned first thing in onCreate; read from pool threads, hence volatile. */
	private static volatile MyApplication instance;

	/** Shared background pool; cached, so the sleeping runnables of delayedExecute hold up nothing. */
	public static ExecutorService executorService = Executors.newCachedThreadPool();

	public static MyApplication getApplication() {
		return instance;
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
		File cacheDir = AppConstant.getSd_img_sys();
		if (!cacheDir.isDirectory() || !cacheDir.canWrite()) {
			cacheDir = getCacheDir();
		}
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.defaultDisplayImageOptions(AppConstant.options)
				.build());
		copyLocationDb();
		// AppState.getInstance() is lazy and unsynchronized: restore it here, on the main thread.
		AppState.getInstance();
	}

	/** LocationDao reads a prebuilt location.db in getFilesDir(): copy the packaged one on first start. */
	private void copyLocationDb() {
		File target = new File(getFilesDir(), "location.db");
		if (target.exists()) {
			return;
		}
		try {
			InputStream in = getAssets().open("location.db");
			OutputStream out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			target.delete();
		}
	}
}
