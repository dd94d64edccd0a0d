/*
 * Appends report text to a file; failures are logged and never thrown.
 */
package com.tencent.qqlive.mediaplayer.report;

import java.io.FileWriter;
import java.io.IOException;

import pi.Log;

/**
 * 把上报日志追加写到文件里
 */
public class FileLog {
	private static final String FILE_NAME = "FileLog.java";
	private static final String TAG = "FileLog";

	/**
	 * Synchronized, so writes from different threads are never interleaved.
	 */
	public static synchronized void write(String path, String text) {
		FileWriter writer = null;
		try {
			// true opens in append mode, keeping the file's earlier content.
			writer = new FileWriter(path, true);
			writer.write(text);
		} catch (IOException e) {
			Log.printTag(FILE_NAME, 0, 10, TAG, "write " + path + " failed: " + e.toString());
		} finally {
			if (writer != null) {
				try {
					// Errors from close are ignored once the write has been attempted.
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
