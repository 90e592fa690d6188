package me.pritenia.pritenia.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.pritenia.pritenia.constant.AppConstant;

/**
 * Turns a picked image's Uri into a file path that new File(path) can read.
 */
public class URIUtil {

	private static final String EXTERNAL_STORAGE_DOCS = "com.android.externalstorage.documents";
	private static final String DOWNLOADS_DOCS = "com.android.providers.downloads.documents";
	private static final String MEDIA_DOCS = "com.android.providers.media.documents";

	private URIUtil() {
	}

	/**
	 * file: gives its path; content: (including KitKat document Uris) gives the MediaStore _data
	 * path when there is a readable one, otherwise the content is copied into the app's image
	 * directory and that copy's path is returned. null when nothing works.
	 */
	public static String getImageAbsolutePath(Context context, Uri imageUri) {
		if (context == null || imageUri == null) {
			return null;
		}
		String path = null;
		try {
			path = resolvePath(context, imageUri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (path != null && new File(path).canRead()) {
			return path;
		}
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(imageUri.getScheme())) {
			return copyToAppDir(context, imageUri);
		}
		return path;
	}

	@SuppressLint("NewApi")
	private static String resolvePath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
			return null;
		}
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if (EXTERNAL_STORAGE_DOCS.equals(authority)) {
				String[] split = docId.split(":", 2);
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				return null;
			}
			if (DOWNLOADS_DOCS.equals(authority)) {
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				try {
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return queryData(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			if (MEDIA_DOCS.equals(authority)) {
				String[] split = docId.split(":", 2);
				if (split.length < 2) {
					return null;
				}
				Uri contentUri;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					return null;
				}
				return queryData(context, contentUri, MediaStore.MediaColumns._ID + "=?",
						new String[]{split[1]});
			}
			return null;
		}
		// Google Photos' old provider carries the real content Uri as its last segment.
		if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
			String last = uri.getLastPathSegment();
			if (last != null && last.startsWith("content://")) {
				return queryData(context, Uri.parse(last), null, null);
			}
		}
		return queryData(context, uri, null, null);
	}

	private static String queryData(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0) {
					String data = cursor.getString(index);
					return TextUtils.isEmpty(data) ? null : data;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** Copies the Uri's bytes into a new file beside the camera shots; null on failure. */
	private static String copyToAppDir(Context context, Uri uri) {
		File dir = null;
		try {
			dir = AppConstant.getSd_img();
		} catch (Exception ignored) {
		}
		if (dir == null || !dir.isDirectory() || !dir.canWrite()) {
			dir = new File(context.getFilesDir(), "image");
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return null;
			}
		}
		File out = new File(dir, "PICK_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream os = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			os = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			os.flush();
			return out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			out.delete();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ignored) {
			}
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException ignored) {
			}
		}
	}
}
