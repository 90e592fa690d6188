package me.pritenia.pritenia.util.weixin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** WeChat SDK helper. */
public class Util {

	private Util() {
	}

	/**
	 * bmp as PNG bytes (the share thumbnail), recycling bmp afterwards when needRecycle. Never
	 * returns null: a null or recycled bitmap gives an empty array.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		if (bmp == null || bmp.isRecycled()) {
			return new byte[0];
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
