/*
 * Reads device and app facts for the player: the app version from the package manager, the
 * connection kind and mobile generation from the connectivity service, the Wi-Fi MAC, a coarse
 * level from the CPU core count, and the SDK level. Each lookup that can throw is wrapped, so a
 * failure becomes a neutral value (empty string, 0 or null) instead of an exception.
 * getNetWorkType and getNetworkClass both start from the same active-network lookup.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 系统信息: 应用版本, 网络类型, 设备信息
 */
public class VcSystemInfo {

	// getNetWorkType 的返回值
	private static final int NETWORK_NONE = 0;
	private static final int NETWORK_WIFI = 1;
	private static final int NETWORK_MOBILE = 2;
	private static final int NETWORK_ETHERNET = 3;

	// getNetworkClass 的返回值
	private static final int NETWORK_CLASS_UNKNOWN = 0;
	/**
	 * The values equal the generation number, so a 3G link returns 3.
	 */
	private static final int NETWORK_CLASS_2G = 2;
	private static final int NETWORK_CLASS_3G = 3;
	private static final int NETWORK_CLASS_4G = 4;

	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context, context.getPackageName());
		// Empty string when the package lookup fails or the version name is unset.
		return (info == null || info.versionName == null) ? "" : info.versionName;
	}

	public static int getAppVersionCode(Context context, String packageName) {
		PackageInfo info = getPackageInfo(context, packageName);
		// 0 when the package is not installed or the lookup fails.
		return info == null ? 0 : info.versionCode;
	}

	public static int getNetWorkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that exists but is not connected counts as none.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NETWORK_WIFI;
		case ConnectivityManager.TYPE_ETHERNET:
			return NETWORK_ETHERNET;
		// Every type other than Wi-Fi and Ethernet, such as mobile or Bluetooth, is reported as
		// mobile.
		default:
			return NETWORK_MOBILE;
		}
	}

	/**
	 * 移动网络的代数: 2G/3G/4G, 不是移动网络时为 0
	 */
	public static int getNetworkClass(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Unlike getNetWorkType, this does not check isConnected; only the type has to be mobile.
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return NETWORK_CLASS_UNKNOWN;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NETWORK_CLASS_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NETWORK_CLASS_4G;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return NETWORK_CLASS_UNKNOWN;
		// Any other subtype, such as UMTS or HSPA, is reported as 3G.
		default:
			return NETWORK_CLASS_3G;
		}
	}

	public static String getDeviceMacAddr(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Throwable e) {
		}
		// Reached when there is no connection info or no MAC, or when any Throwable is raised,
		// such as a missing permission or an absent Wi-Fi service.
		return "";
	}

	/**
	 * 播放能力等级: 按 CPU 核数粗分 1(低)..3(高)
	 */
	public static int getPlayerLevel() {
		// For example, 8 cores give 3, 2 or 3 cores give 2, and 1 core gives 1.
		int cores = Runtime.getRuntime().availableProcessors();
		if (cores >= 4) {
			return 3;
		}
		return cores >= 2 ? 2 : 1;
	}

	public static int getOsVerInt() {
		return Build.VERSION.SDK_INT;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// null when the service is missing or the call throws; both callers treat null as no
			// network.
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Throwable e) {
			return null;
		}
	}

	private static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			// Flags 0 asks for the basic package fields only; any failure, such as an unknown
			// package name, returns null.
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Throwable e) {
			return null;
		}
	}
}
