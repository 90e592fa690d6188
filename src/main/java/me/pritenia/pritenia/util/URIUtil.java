package me.pritenia.pritenia.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * Turns a picked image's Uri into a file path that new File(path) can read.
 */
public class URIUtil {

	/**
	 * file: gives its path; a KitKat document Uri of external storage ("primary:...") or of the
	 * media provider ("image:ID") and a plain content: Uri give the file behind them. null when
	 * nothing is found.
	 */
	public static String getImageAbsolutePath(Context context, Uri imageUri) {
		if ("file".equalsIgnoreCase(imageUri.getScheme())) {
			return imageUri.getPath();
		}
		String docId = imageUri.getLastPathSegment();
		if ("com.android.externalstorage.documents".equals(imageUri.getAuthority())) {
			String[] split = docId.split(":", 2);
			return "primary".equalsIgnoreCase(split[0]) && split.length > 1
					? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
		}
		if ("com.android.providers.media.documents".equals(imageUri.getAuthority())) {
			return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.MediaColumns._ID + "=?", new String[]{docId.substring(docId.indexOf(':') + 1)});
		}
		return queryData(context, imageUri, null, null);
	}

	private static String queryData(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
