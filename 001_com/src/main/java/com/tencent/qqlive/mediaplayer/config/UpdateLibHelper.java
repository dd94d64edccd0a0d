/*
 * Loads native libraries of SDK modules and finds their files. Both methods report failure with a
 * value ("" or false) and do not throw.
 */
package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;

import java.io.File;

import pi.Log;

/**
 * 加载 SDK 的 native 库
 */
public class UpdateLibHelper {
	private static final String FILE_NAME = "UpdateLibHelper.java";
	private static final String TAG = "UpdateLibHelper";

	/**
	 * 加载模块的 so, 加载不了时返回 false, 调用方改用 Java 实现
	 */
	public static boolean LoadLibrary(String module, String soName) {
		try {
			// System.loadLibrary needs the bare name, e.g. "libfoo.so" is loaded as "foo".
			System.loadLibrary(libName(soName));
			return true;
		} catch (Throwable e) {
			Log.printTag(FILE_NAME, 0, 20, TAG, "load " + module + " library " + soName + " failed");
			return false;
		}
	}

	/**
	 * 模块 so 在应用 lib 目录中的路径, 不存在时返回 ""
	 */
	public static String GetLocalFilePath(String module, String soName) {
		Context context = TencentVideo.getContext();
		if (context != null) {
			// Looks only in the app's nativeLibraryDir and needs TencentVideo's context, otherwise
			// it returns "".
			File file = new File(context.getApplicationInfo().nativeLibraryDir, soName);
			if (file.exists()) {
				return file.getAbsolutePath();
			}
		}
		return "";
	}

	// libxxx.so -> xxx
	private static String libName(String soName) {
		// A name without the prefix or suffix passes through unchanged, e.g. "foo" stays "foo".
		String name = soName.startsWith("lib") ? soName.substring(3) : soName;
		return name.endsWith(".so") ? name.substring(0, name.length() - 3) : name;
	}
}
