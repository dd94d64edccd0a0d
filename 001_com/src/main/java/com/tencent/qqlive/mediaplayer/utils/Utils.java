/*
 * Small shared helpers: logs an exception's stack trace, keeps two config strings in the app's
 * private shared preferences file, formats the current time and parses integers with a fallback.
 * Both config pairs go through getString and putString on the same preferences file, so a getter
 * returns what its setter last stored, and an unset key reads as an empty string.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pi.Log;

public class Utils {
	private static final String FILE_NAME = "Utils.java";
	private static final String PREF_NAME = "qqlive_mediaplayer_config";
	private static final String KEY_DOWN_PROXY_CONFIG = "down_proxy_config";
	private static final String KEY_DOWNLOAD_CONFIG = "download_config";

	/**
	 * 打印异常
	 */
	public static void e(String tag, Throwable e) {
		Log.printTag(FILE_NAME, 0, 10, tag, "%s", android.util.Log.getStackTraceString(e));
	}

	/**
	 * 服务器下发的下载代理配置(httpproxy_config)
	 */
	public static String getDownProxyConfig(Context context) {
		return getString(context, KEY_DOWN_PROXY_CONFIG);
	}

	public static void setDownProxyConfig(Context context, String config) {
		putString(context, KEY_DOWN_PROXY_CONFIG, config);
	}

	/**
	 * 下载属性配置(force_none_p2p, use_new_p2p)
	 */
	public static String getDownloadConfig(Context context) {
		return getString(context, KEY_DOWNLOAD_CONFIG);
	}

	public static void setDownloadConfig(Context context, String config) {
		putString(context, KEY_DOWNLOAD_CONFIG, config);
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getLongTimeStr() {
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// threads; Locale.US keeps the digits ASCII whatever the device locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static int optInt(String value, int defaultValue) {
		try {
			// Any parse failure returns the default, including null, empty or out-of-range text:
			// optInt("12", 0) is 12, optInt("", 5) is 5.
			return Integer.parseInt(value);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	// 没有配置时返回 ""
	private static String getString(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	private static void putString(Context context, String key, String value) {
		// commit() writes synchronously on the calling thread before returning.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
