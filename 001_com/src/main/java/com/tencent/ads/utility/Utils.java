/*
 * Static helpers for the SDK: MD5 hashing, plain URL fetching, stream-to-file copying, bitmap
 * decoding, string preferences, encrypted user data and query value lookup. The host fills CONTEXT
 * and the screen fields. The preference methods, and so OpenUDID, need CONTEXT to be set first.
 */
package com.tencent.ads.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;

public class Utils {

	private static final String TAG = "Utils";
	private static final String PREFERENCE_NAME = "ads.utility.Preferences";

	// 宿主的 Context, 使用 SDK 前由宿主设置
	public static Context CONTEXT;

	// 屏幕参数
	public static int sWidth;
	public static int sHeight;
	public static int sDpi;
	public static float sXDpi;
	public static float syDpi;
	public static float sDensity;

	public static boolean isNumeric(String str) {
		// Null or empty gives false. "123" gives true, while "-1" and "1.5" give false because
		// only digits count.
		return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
	}

	public static String toMd5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Any failure, including a null input, is logged and gives null.
			return ImageCache.toHexString(digest.digest(str.getBytes("UTF-8")), "");
		} catch (Exception e) {
			SLog.e(TAG, "toMd5 failed", e);
		}
		return null;
	}

	/**
	 * @return url 的内容, 请求失败时返回 null
	 */
	public static InputStream fetchUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// On 200 the open stream goes to the caller, who must close it; other codes and
				// errors give null.
				return conn.getInputStream();
			}
		} catch (Exception e) {
			SLog.e(TAG, "fetchUrl failed: " + url, e);
		}
		return null;
	}

	public static void inputStream2File(InputStream in, String filename) throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filename);
			byte[] buffer = new byte[16 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			if (out != null) {
				out.close();
			}
			// Both streams are closed even if the copy fails, so the caller's input stream is
			// consumed and closed.
			in.close();
		}
	}

	public static Bitmap fromFileToBitmap(String filename) {
		try {
			// Throwable is caught, so an OutOfMemoryError while decoding also ends in null.
			return BitmapFactory.decodeFile(filename);
		} catch (Throwable e) {
			SLog.e(TAG, "decode bitmap failed: " + filename, e);
		}
		return null;
	}

	private static SharedPreferences getPreferences() {
		return CONTEXT.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static String getPreference(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void putPreference(String key, String value) {
		// commit writes synchronously, so the value is stored when this returns.
		getPreferences().edit().putString(key, value).commit();
	}

	/**
	 * @return 用户及设备信息(key=value&...), DES 加密后 Base64
	 */
	public static String getUserData() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : SystemUtil.getUserMap().entrySet()) {
			// Null values are skipped, and the result keeps a trailing '&', e.g. "a=1&b=x+y&",
			// before it is encrypted.
			if (entry.getValue() == null) {
				continue;
			}
			try {
				sb.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
			} catch (Exception e) {
				SLog.e(TAG, "encode user data failed", e);
			}
		}
		return EncryptUtil.encryptUserData(sb.toString());
	}

	/**
	 * @return link 中 key=value 的 value, 没有时返回 null
	 */
	public static String getValueFromLink(String link, String key) {
		if (TextUtils.isEmpty(link) || TextUtils.isEmpty(key)) {
			return null;
		}
		for (String param : link.split("[?&]")) {
			// Matching on the key plus '=' keeps a short key from matching a longer one: for
			// "p?ab=2&a=1", key "a" gives "1". The value is returned undecoded, and the first
			// match wins.
			if (param.startsWith(key + "=")) {
				return param.substring(key.length() + 1);
			}
		}
		return null;
	}

	public static boolean isEmpty(ArrayList<?> list) {
		return list == null || list.isEmpty();
	}
}
