/*
 * Keeps SDK-wide static state, namely the application Context and the report port, and derives
 * report parameters from it. setApplicationContext has to run before getters that need the
 * Context; until then they return "" or 0 instead of throwing. The stats guid is generated once
 * and saved in private SharedPreferences, so later calls return the same value. Several getters
 * return fixed values.
 */
package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.util.UUID;

/**
 * SDK 的全局信息: 应用 Context 与上报用的公共参数
 */
public class TencentVideo {
	private static final String PREF_NAME = "qqlive_mediaplayer_config";
	private static final String KEY_STA_GUID = "sta_guid";

	/**
	 * Null until setApplicationContext is called with a non-null context.
	 */
	private static Context mContext = null;
	private static int mStaPort = 80;

	/**
	 * SDK 启动时由应用传入 Application Context
	 */
	public static void setApplicationContext(Context context) {
		// Keeps the application context rather than the caller's, so an Activity passed in is not
		// retained.
		mContext = (context == null) ? null : context.getApplicationContext();
	}

	/**
	 * 上报服务器端口
	 */
	public static void setStaPort(int port) {
		mStaPort = port;
	}

	public static Context getContext() {
		return mContext;
	}

	public static String getPackageName() {
		return mContext == null ? "" : mContext.getPackageName();
	}

	public static int getStaPort() {
		return mStaPort;
	}

	// 上报超时(秒)
	public static int getStaTimeout() {
		return 10;
	}

	public static int getConfid() {
		return 0;
	}

	public static int getPlayerConfId() {
		return 0;
	}

	public static String getExtraInfo() {
		return "";
	}

	public static long getAppInstallTime() {
		PackageInfo info = getPackageInfo();
		// firstInstallTime is in milliseconds; dividing by 1000 gives seconds, e.g. 1500000000123
		// becomes 1500000000.
		return info == null ? 0 : info.firstInstallTime / 1000;
	}

	public static int getMarketId() {
		return 0;
	}

	public static String getAppVersionName() {
		return mContext == null ? "" : VcSystemInfo.getAppVersionName(mContext);
	}

	/**
	 * 统计用的设备 guid, 第一次生成后保存
	 */
	public static synchronized String getStaGuid() {
		if (mContext == null) {
			return "";
		}
		SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// An empty stored value counts as missing, so a new guid is generated.
		String guid = sp.getString(KEY_STA_GUID, "");
		if (guid.length() == 0) {
			// Random UUID text with its four hyphens removed, leaving 32 hex characters.
			guid = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, and the method's lock keeps two threads from generating
			// different guids.
			sp.edit().putString(KEY_STA_GUID, guid).commit();
		}
		return guid;
	}

	public static String getQQ() {
		return "";
	}

	// 点播上报(cmd 8)失败后是否重试, 0 不重试
	public static int getIfRetryVodReport() {
		return 0;
	}

	public static String getCurrentDate() {
		return Utils.getLongTimeStr();
	}

	private static PackageInfo getPackageInfo() {
		try {
			// Any Throwable is caught, including the one thrown when no context is set, so
			// getAppInstallTime then returns 0.
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (Throwable e) {
			return null;
		}
	}
}
