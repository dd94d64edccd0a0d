/*
 * Keeps one random device id: syncContext loads it from Utils preferences or creates and stores a
 * new one, and until then the getter returns null.
 */
package com.tencent.ads.utility;

import java.util.UUID;

/**
 * 设备的 OpenUDID: 首次生成的随机 id, 保存在 Utils 的 SharedPreferences 中
 */
public class OpenUDID {

	private static final String PREF_KEY = "openudid";

	private static String openUDID = null;

	public static synchronized void syncContext() {
		if (openUDID == null) {
			openUDID = Utils.getPreference(PREF_KEY, null);
			if (openUDID == null) {
				// A UUID without dashes: 32 hex characters.
				openUDID = UUID.randomUUID().toString().replace("-", "");
				Utils.putPreference(PREF_KEY, openUDID);
			}
		}
	}

	public static String getOpenUDIDInContext() {
		return openUDID;
	}
}
