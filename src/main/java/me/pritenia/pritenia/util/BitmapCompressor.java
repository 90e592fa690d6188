package me.pritenia.pritenia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import me.pritenia.pritenia.MyApplication;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.net.CallBack;

/**
 * Shrinks pictures: a bitmap to fit a box (share thumbnails), a picture file to a new JPEG file.
 */
public class BitmapCompressor {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * A new bitmap that fits within width x height px with the aspect ratio kept; src stays as it
	 * is. A null src throws, so callers relying on an exception for their fallback get one.
	 */
	public static Bitmap compressBitmapToSize(Bitmap src, int width, int height) {
		float scale = Math.min(1f, Math.min((float) width / src.getWidth(), (float) height / src.getHeight()));
		Bitmap result = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
				Math.max(1, Math.round(src.getHeight() * scale)), true);
		// createScaledBitmap hands back src itself when the size is unchanged.
		return result == src ? src.copy(Bitmap.Config.ARGB_8888, false) : result;
	}

	/**
	 * Decodes src shrunk to at most maxWidth x maxHeight, writes it as JPEG to a new file in the
	 * app's image directory and hands that file to callBack.onSuccess on the main thread; a missing
	 * or undecodable file gives onError. src itself is never changed.
	 */
	public static void tryCompressBitmap(final File src, final int maxWidth, final int maxHeight,
			final CallBack<File> callBack) {
		MyApplication.executorService.execute(new Runnable() {
			@Override
			public void run() {
				File out = null;
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					decode(src, options);
					options.inJustDecodeBounds = false;
					options.inSampleSize = 1;
					while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
							|| options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
						options.inSampleSize *= 2;
					}
					Bitmap bitmap = compressBitmapToSize(decode(src, options), maxWidth, maxHeight);
					out = new File(AppConstant.getSd_img(), "c" + System.currentTimeMillis() + ".jpg");
					OutputStream os = new FileOutputStream(out);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
					os.close();
					bitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
					out = null;
				}
				final File result = out;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							callBack.onSuccess(result);
						} else {
							callBack.onError(1, "图片处理失败");
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(File file, BitmapFactory.Options options) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
