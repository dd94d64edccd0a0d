/*
 * Thin wrapper over android.util.Log. Debug, verbose and info output appear only while enableLog
 * is true, errors are always written, and the one-argument d, v and e forms use the shared default
 * tag.
 */
package com.tencent.ads.utility;

import android.util.Log;

/**
 * 广告SDK日志, d/v/i 只在 enableLog 打开时输出
 */
public class SLog {

	private static final String TAG = "TENCENT_AD";

	public static boolean enableLog = false;

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (enableLog) {
			// String.valueOf lets a null message print as "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		if (enableLog) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (enableLog) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		e(tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
