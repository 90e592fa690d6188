package me.pritenia.pritenia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.pritenia.pritenia.MyApplication;

/**
 * Local text copy of the error reports that engines also send to the server: each call appends a
 * timestamped entry to files/error_log.txt. Never throws; safe from several threads.
 */
public class LogTxtUtil {

	/** Own instance: AppConstant's shared formats are not thread-safe. Guarded by the class lock. */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static synchronized void print(String info) {
		try {
			File file = new File(MyApplication.getApplication().getFilesDir(), "error_log.txt");
			Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			writer.write(FORMAT.format(new Date()) + "\n" + info + "\n\n");
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
