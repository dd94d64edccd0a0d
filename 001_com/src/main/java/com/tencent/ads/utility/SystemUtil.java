/*
 * Collects device, network and app facts for ad requests from Utils.CONTEXT and Android system
 * services. Most getters cache their first result in a static field, so values such as IMEI, brand
 * or SIM operator are read once per process, while isWifiConnected, is3G and getNetStatus query
 * the system on every call. getUserMap gathers all of them, plus identifiers from AdStore, into
 * one map. Many getters fall back to an empty string or a default on failure, but getAndroidId,
 * getOpenUdid and getScreenSize can return null.
 */
package com.tencent.ads.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.ads.service.AdStore;

import java.text.DecimalFormat;
import java.util.HashMap;

public class SystemUtil {

	/**
	 * @return 当前是否连接wifi网络
	 */
	public static boolean isWifiConnected() {
		// Only the Wi-Fi interface's own state is checked; any exception from the system service
		// yields false.
		boolean result = false;
		Context context = Utils.CONTEXT;
		if (context == null) {
			return false;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (networkInfo != null) {
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
						result = true;
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static boolean is4G() {
		// True only when getNetStatus reports "4g", which requires Wi-Fi to be disconnected,
		// because that check returns "wifi" first.
		boolean isNetConnected = false;

		Context context = Utils.CONTEXT;
		if (context != null) {
			String stnet = SystemUtil.getNetStatus(context);
			isNetConnected = "4g".equals(stnet);
		}

		return isNetConnected;
	}

	/**
	 * @return 当前是否连接移动网络
	 */
	public static boolean is3G() {
		// True for any active mobile connection, whatever its generation, including 2G and LTE;
		// false when the active network is Wi-Fi or when there is none.
		boolean result = false;
		Context context = Utils.CONTEXT;
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		}
		if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			result = true;
		}
		return result;
	}

	/**
	 * @return 当前是否连接网络
	 */
	public static boolean isNetworkAvailable() {
		// True if any interface returned by getAllNetworkInfo is connected, regardless of its
		// type.
		boolean result = false;
		Context context = Utils.CONTEXT;
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo[] info = cm.getAllNetworkInfo();
		if (info == null) {
			return false;
		}
		for (int i = 0; i < info.length; i++) {
			if (info[i].getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return result;
	}

	/**
	 * Store the last MAC address query value
	 */
	private static String macAddress = null;

	/**
	 * Store the last WIFI Name value
	 */
	private static String wifiName = null;

	private static String routerMacAddress = null;

	private static String imei = null;

	private static String simOperator = null;

	private static String platform = null;

	/**
	 * Store the last phone model
	 */
	private static String hwmodel = null;
	/**
	 * Cache the last system version strings
	 */
	private static String osversion = null;
	/**
	 * Cache the last brand value
	 */
	private static String brand = null;

	/**
	 * Cache device model value
	 */
	private static String hwmachine = null;

	/**
	 * Cache screen resolution
	 */
	private static String resolution = null;

	/**
	 * Cache screen screen size
	 */
	private static String screenSize = null;

	private static String androidId = null;

	private static String openUdid = null;
	/**
	 * 当前版本
	 */
	private static String sdkversion = "QTandroid_TaijieV3.1";

	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.0");

	/**
	 *
	 * @return 获取MAC地址
	 */
	public static String getMac() {
		// Looks in the in-memory field, then the stored preference, then WifiManager. A non-empty
		// value is upper-cased and persisted so later processes reuse it. Any throwable caches "",
		// which is then returned on every later call without retrying.
		String result = "";
		if (macAddress != null) {
			result = macAddress;
		} else {
			try {
				macAddress = Utils.getPreference("macAddress", null);
				if (macAddress != null) {
					return macAddress;
				}
				WifiManager wifi = (WifiManager) Utils.CONTEXT.getSystemService(Context.WIFI_SERVICE);
				if (wifi != null) {
					WifiInfo info = wifi.getConnectionInfo();
					if (info != null) {
						macAddress = info.getMacAddress();
					}
				}
				if (!TextUtils.isEmpty(macAddress)) {
					macAddress = macAddress.toUpperCase();
					Utils.putPreference("macAddress", macAddress);
				}
			} catch (Throwable e) {
				macAddress = "";
			}
			result = macAddress;
		}
		return result;
	}

	public static synchronized String getWifiName() {
		// updateNetworkStatus fills both wifiName and routerMacAddress. Once either is set, even
		// to "", it is not refreshed unless updateNetworkStatus is called directly.
		if (wifiName == null) {
			updateNetworkStatus();
		}
		if (wifiName == null) {
			wifiName = "";
		}
		return wifiName;
	}

	public static synchronized String getRouterMacAddress() {
		if (routerMacAddress == null) {
			updateNetworkStatus();
		}
		if (routerMacAddress == null) {
			routerMacAddress = "";
		}
		return routerMacAddress;
	}

	/**
	 * The double quotes Android puts around an SSID are stripped, so the SSID "Home" in quotes
	 * becomes Home, and the BSSID is upper-cased. Both fields stay unchanged when the service or
	 * the connection info is unavailable.
	 */
	public static synchronized void updateNetworkStatus() {
		Context context = Utils.CONTEXT;
		if (context == null) {
			return;
		}
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null) {
					wifiName = info.getSSID();
					if (wifiName.startsWith("\"") && wifiName.endsWith("\"")) {
						wifiName = wifiName.substring(1, wifiName.length() - 1);
					}
					routerMacAddress = info.getBSSID();
					if (!TextUtils.isEmpty(routerMacAddress)) {
						routerMacAddress = routerMacAddress.toUpperCase();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @return 获取时间戳
	 */
	public static String getSystemTimestamp() {
		// Whole seconds since the epoch as a decimal string; integer division truncates, e.g.
		// 12,345 ms gives "12".
		long currentMilliSeconds = System.currentTimeMillis();
		long currentSeconds = currentMilliSeconds / 1000;
		return String.valueOf(currentSeconds);
	}

	public static String getPf() {
		// Recomputed on every call and stored in the field without being read back from it.
		platform = "aphone";
		if (AdSetting.CURRENT_APP == AdSetting.APP.TV) {
			platform = "atv";
		}
		return platform;
	}

	/**
	 *
	 * @return 获取手机型号
	 */
	public static String getHwModel() {
		if (hwmodel == null) {
			hwmodel = android.os.Build.DEVICE;
		}
		return hwmodel;
	}

	/**
	 *
	 * @return 获取系统版本号
	 */
	public static String getOsVersion() {
		if (osversion == null) {
			osversion = "Android " + android.os.Build.VERSION.RELEASE;
		}
		return osversion;
	}

	/**
	 *
	 * @return 获取品牌名称
	 */
	public static String getBrand() {
		if (brand == null) {
			brand = android.os.Build.BRAND;
		}
		return brand;
	}

	public static String getModel() {
		return android.os.Build.MODEL;
	}

	public static String getPlatform() {
		// Returns the device model, not the pf value that getPf produces.
		return getModel();
	}

	/**
	 *
	 * @return 获取设备型号
	 */
	public static String getHwMachine() {
		if (hwmachine == null) {
			// Caches Build.MODEL, while getHwModel caches Build.DEVICE; the user map carries both
			// under separate keys.
			hwmachine = android.os.Build.MODEL;
		}
		return hwmachine;
	}

	public static String getNetStatus() {
		return getNetStatus(Utils.CONTEXT);
	}

	/**
	 * Wi-Fi takes precedence. Otherwise the mobile subtype is mapped: unknown gives "wwan", the
	 * listed types give "2g" or "3g", LTE gives "4g", and any unlisted subtype gives "3g". No
	 * context, no connection or an exception gives "unavailable".
	 */
	public static String getNetStatus(Context context) {
		String stnet = "";
		if (context != null) {
			try {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm != null) {
					NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
						stnet = "wifi";
						return stnet;
					}
					NetworkInfo mobNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (mobNet != null) {
						// isConnectedOrConnecting already covers isConnected, so a mobile link
						// that is still connecting is classified too.
						if (mobNet.isConnected() || mobNet.isConnectedOrConnecting()) {
							switch (mobNet.getSubtype()) {
								case TelephonyManager.NETWORK_TYPE_UNKNOWN: {
									stnet = "wwan";
									break;
								}
								case TelephonyManager.NETWORK_TYPE_1xRTT:
								case TelephonyManager.NETWORK_TYPE_CDMA:
								case TelephonyManager.NETWORK_TYPE_EDGE:
								case TelephonyManager.NETWORK_TYPE_GPRS:
								case TelephonyManager.NETWORK_TYPE_IDEN: {
									stnet = "2g";
									break;
								}
								case TelephonyManager.NETWORK_TYPE_UMTS:
								case TelephonyManager.NETWORK_TYPE_EVDO_0:
								case TelephonyManager.NETWORK_TYPE_EVDO_A:
								case TelephonyManager.NETWORK_TYPE_HSDPA:
								case TelephonyManager.NETWORK_TYPE_HSPA:
								case TelephonyManager.NETWORK_TYPE_HSUPA: {
									stnet = "3g";
									break;
								}
								case TelephonyManager.NETWORK_TYPE_LTE: {
									stnet = "4g";
									break;
								}
								default:
									stnet = "3g";
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return stnet.equals("") ? "unavailable" : stnet;
	}

	/**
	 * Joins the app label and version name with a space; getApkName joins the package name and
	 * version name with "_".
	 */
	public static String getAppName() {
		return getAppNameLabel() + " " + getAppVersionName();
	}

	public static String getApkName() {
		return getPackageName() + "_" + getAppVersionName();
	}

	/**
	 *
	 * @return 当前app的名称
	 */
	public static String getAppNameLabel() {
		// This fixed default label is returned when the context is null or the lookup throws,
		// since both failures are caught.
		String result = "腾讯视频";
		try {
			Context context = Utils.CONTEXT;
			String pkname = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(pkname, 0);
			result = pm.getApplicationLabel(ai).toString();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 当前app的包名
	 */
	private static String packageName;

	public static String getPackageName() {
		// Once it is set, even to the "" fallback, the value is never looked up again.
		if (packageName == null) {
			try {
				Context context = Utils.CONTEXT;
				if (context != null) {
					packageName = context.getPackageName();
				}
			} catch (Throwable e) {
			}
		}
		if (packageName == null) {
			packageName = "";
		}
		return packageName;
	}

	/**
	 * 当前app的版本名称
	 */
	public static String getAppVersionName() {
		// Not cached; returns "" on any failure, including a null context.
		String version = "";
		try {
			Context context = Utils.CONTEXT;
			PackageManager pm = context.getPackageManager();
			String pkname = context.getPackageName();
			PackageInfo pi = pm.getPackageInfo(pkname, 0);
			version = pi.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * 当前app的版本号
	 */
	public static String getAppVersionCode() {
		// A fixed constant, independent of the installed package's own version code.
		return "150611";
	}

	public static synchronized String getImei() {
		try {
			// The first result is cached; a null device ID or any throwable stores "", which later
			// calls return without retrying.
			if (imei == null) {
				TelephonyManager tm = (TelephonyManager) Utils.CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
				String imeiStr = null;
				if (tm != null) {
					imeiStr = tm.getDeviceId();
				}
				if (imeiStr != null) {
					imei = imeiStr;
				} else {
					imei = "";
				}
			}
		} catch (Throwable e) {
			imei = "";
		}
		return imei;
	}

	public static final String getDevice() {
		return String.valueOf(AdStore.getInstance().getDevice());
	}

	/**
	 *
	 * @return 获取网络运营商代码
	 */
	public static synchronized String getSimOperator() {
		// The operator is read only when airplane mode is off and the SIM is ready; otherwise ""
		// is cached for the rest of the process.
		if (simOperator == null) {
			try {
				Context context = Utils.CONTEXT;
				if (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 1) {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
						simOperator = tm.getSimOperator();
					}
				}
			} catch (Exception e) {
			}
			if (simOperator == null) {
				simOperator = "";
			}
		}
		return simOperator;
	}

	/**
	 *
	 * @return 屏幕的分辨率
	 */
	public static String getResolution() {
		if (resolution == null) {
			// Whatever Utils.sWidth and Utils.sHeight hold at the first call stays cached.
			resolution = Utils.sWidth + "x" + Utils.sHeight;
		}
		return resolution;
	}

	/**
	 *
	 * @return 屏幕的尺寸
	 */
	public static String getScreenSize() {
		// Diagonal in inches by Pythagoras: 1080 px at 420 dpi ≈ 2.571 in and 1920 px at 420 dpi ≈
		// 4.571 in give √(6.61 + 20.90) ≈ 5.245, formatted as "5.2". Stays null while Utils.sDpi
		// is 0.
		if (screenSize == null && Utils.sDpi != 0) {
			float widthInch = Utils.sWidth / Utils.sXDpi;
			float heightInch = Utils.sHeight / Utils.syDpi;
			double result = Math.sqrt(widthInch * widthInch + heightInch * heightInch);
			screenSize = DECIMAL_FORMAT.format(result);
		}
		return screenSize;
	}

	/**
	 *
	 * @return 获取当前版本号
	 */
	public static String getSdkVersion() {
		return sdkversion;
	}

	public static String getAndroidId() {
		if (androidId == null) {
			try {
				String aid = Settings.Secure.getString(Utils.CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);
				// A rejected or missing ID leaves the field null, so the lookup is repeated on the
				// next call.
				if (aid != null && aid.length() > 14 && !aid.equals("9774d56d682e549c")) { // known non-unique android_id
					androidId = aid;
				}
			} catch (Exception e) {
			}
		}
		return androidId;
	}

	/**
	 *
	 * @return OPENUDID
	 */
	public static String getOpenUdid() {
		try {
			// syncContext runs before the value is read; on any throwable the field stays null and
			// the next call tries again.
			if (openUdid == null) {
				OpenUDID.syncContext();
				openUdid = OpenUDID.getOpenUDIDInContext();
			}
		} catch (Throwable e) {
		}
		return openUdid;
	}

	/**
	 * @return 用户及设备信息
	 */
	public static HashMap<String, String> getUserMap() {
		// Some values can be null (openudid, androidid, screenSize), which HashMap accepts.
		// requestid is added only when AdStore holds a non-empty one.
		HashMap<String, String> user = new HashMap<String, String>();
		user.put("openudid", getOpenUdid());
		user.put("macaddress", getMac());
		user.put("wifiName", getWifiName());
		user.put("routerMacAddress", getRouterMacAddress());
		user.put("hwmodel", getHwModel());
		user.put("hwmachine", getHwMachine());
		user.put("timestamp", getSystemTimestamp());
		user.put("osversion", getOsVersion());
		user.put("netstatus", getNetStatus());
		user.put("appname", getAppName());
		user.put("imei", getImei());
		user.put("mobileNetworkCode", getSimOperator());
		user.put("brands", getBrand());
		user.put("resolution", getResolution());
		user.put("screenSize", getScreenSize());
		user.put("sdkversion", getSdkVersion());
		user.put("androidid", getAndroidId());
		user.put("mid", AdStore.getInstance().getMid());
		user.put("qq", AdStore.getInstance().getUin());
		user.put("chid", "100");
		user.put("appversion", getAppVersionCode());
		user.put("pf", getPf());
		String id = AdStore.getInstance().getCurrentReqId();
		if(!TextUtils.isEmpty(id)){
			user.put("requestid", id);
		}
		return user;
	}

}
