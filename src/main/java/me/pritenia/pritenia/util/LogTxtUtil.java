package me.pritenia.pritenia.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.pritenia.pritenia.MyApplication;

/**
 * Local text copy of the error reports that engines also send to the server: each call appends a
 * timestamped entry to files/log/error_log.txt. When the file passes MAX_BYTES it is moved to
 * error_log.old.txt and a new one begun. Never throws; safe from several threads.
 */
public class LogTxtUtil {

	static final String DIR = "log";
	static final String FILE = "error_log.txt";
	static final String OLD_FILE = "error_log.old.txt";
	static final long MAX_BYTES = 512 * 1024;

	/** Own instance: AppConstant's shared formats are not thread-safe. Guarded by the class lock. */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
			Locale.US);

	private LogTxtUtil() {
	}

	/** The log file, or null when there is no application yet. */
	public static File getLogFile() {
		Context context = MyApplication.getApplication();
		if (context == null) {
			return null;
		}
		return new File(new File(context.getFilesDir(), DIR), FILE);
	}

	public static synchronized void print(String info) {
		Writer writer = null;
		try {
			File file = getLogFile();
			if (file == null) {
				return;
			}
			File dir = file.getParentFile();
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return;
			}
			if (file.length() > MAX_BYTES) {
				File old = new File(dir, OLD_FILE);
				old.delete();
				file.renameTo(old);
			}
			writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			writer.write(FORMAT.format(new Date()));
			writer.write('\n');
			writer.write(String.valueOf(info));
			writer.write("\n\n");
			writer.flush();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
