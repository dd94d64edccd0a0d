/*
 * Holds the parameter names and fixed values used to build ad requests, mostly as query keys
 * paired with `*_VALUE` constants. A few values are non-final statics chosen once in the static
 * initializer from `AdSetting.CURRENT_APP`, so TV builds send different from, platform and ad-type
 * codes than the default set. Callers such as `AidInfo` read these fields directly when they fill
 * a request's data map.
 */
package com.tencent.ads.data;

import com.tencent.ads.utility.AdSetting;

public class AdParam {

	/**
	 * Constants without a `_VALUE` suffix are parameter names; the `_VALUE` constants are the
	 * values sent with the matching name.
	 */
	public static final String CID = "cid";
	public static final String VID = "vid";
	public static final String COVERID = "coverid";
	public static final String ANDROIDID = "androidid";
	public static final String OADID = "oadid";
	public static final String RESOLUTION = "resolution";
	public static final String BRANDS = "brands";
	public static final String SIMOPERATOR = "mobileNetworkCode";
	public static final String NETSTATUS = "netstatus";
	public static final String IMEI = "imei";
	public static final String HWMACHINE = "hwmachine";
	public static final String HWMODEL = "hwmodel";
	public static final String DTYPE = "dtype";
	public static final String CHID = "chid";
	public static final String DURA = "dura";
	public static final String STEP = "step";
	public static final String TIMESTAMP = "timestamp";
	public static final String L = "l";
	public static final String LCOUNT = "lcount";
	public static final String MACADDRESS = "macaddress";
	public static final String OSVERSION = "osversion";
	public static final String OTYPE = "otype";// 返回报文类型
	/**
	 * Value paired with `OTYPE`, asking for an XML reply.
	 */
	public static final String OTYPE_VALUE = "xml";
	public static final String APPNAME = "appname";
	public static final String APPVER = "appVer";
	public static final String APPVER_VALUE = "1.0";
	public static final String CKEY = "cKey";
	public static final String ENCRYPTVER = "encryptVer";
	public static final String ENCRYPTVER_VALUE = "1.0";
	public static final String REQUEST_ID = "requestid";
	public static final String ROUTERMACADDRESS = "routerMacAddress";
	public static final String WIFINAME = "wifiName";
	public static final String SCREENSIZE = "screenSize";
	public static final String APPVERSION = "appversion";
	public static final String SDKVERSION = "sdkversion";
	public static final String PLATFORM = "platform";
	/**
	 * Not final: the static initializer sets it to "10303", or to "10603" when the current app is
	 * TV.
	 */
	public static String PLATFORM_VALUE;
	public static final String TY = "ty";
	public static final String TY_VALUE = "web";
	public static final String ADTYPE = "adtype";
	/**
	 * `AidInfo` maps request ad type 1 to "0", 2 to "1", and any other type to "3".
	 */
	public static final String ADTYPE_VALUE = "0";
	public static final String ADTYPE_PAUSE_VALUE = "1";
	public static final String ADTYPE_POSTROLL_VALUE = "3";
	public static final String OPENUDID = "openudid";
	public static final String CLIP = "clip";
	public static final String CLIP_VALUE = "1";
	public static final String MID = "mid";
	public static final String PRELOAD = "preload";// 是否为预加载
	public static final String PRELOAD_VALUE = "1";
	public static final String T = "t";
	public static final String V = "v";
	public static final String QQ = "qq";
	public static final String PU = "pu";
	public static final String PF = "pf";
	public static final String FROM = "from";

	/**
	 * Not final: "5" by default and "7" for TV, both set in the static initializer.
	 */
	public static String FROM_VALUE;

	public static final String ACTID = "actid";
	public static final String ACTID_TYPE_DOWNLOAD_YYB = "10183"; // 点击下载-应用宝
	public static final String ACTID_TYPE_DOWNLOAD_TOAST = "10184"; // 点击下载提示框
	public static final String ACTID_TYPE_DOWNLOAD_NORMAL = "10185"; // 点击下载按钮
	public static final String ACTID_TYPE_PAGE = "16001"; // 获取落地页URL

	public static final String TARGET = "target";

	// 视频广告请求的参数，上方是通用参数
	public static final String DEVICE = "device";
	public static final String LIVE = "live";
	public static final String AD_TYPE = "ad_type";
	/**
	 * These three codes start as the non-TV set and are overwritten with T-prefixed codes in the
	 * static initializer for TV.
	 */
	public static String Ad_TYPE_PAUSE_VALUE = "WZ";
	public static String AD_TYPE_POSTROLL_VALUE = "WH";
	public static String AD_TYPE_LOADING_VALUE = "WL";
	public static final String TPID = "tpid";
	public static final String DEFN = "defn";
	public static final String VIDS = "vids";

	public static final String SPEED = "speed";

	// SDK 类型，展现区分视频和非视频请求
	public static final String SDK_TYPE = "sdktype";
	/**
	 * Values for `SDK_TYPE`, marking a request as video ("1") or non-video ("2").
	 */
	public static final String SDK_TYPE_VIDEO = "1";
	public static final String SDK_TYPE_NON_VIDEO = "2";

	public static final String ADAPTOR = "adaptor";

	static {
		FROM_VALUE = "5";
		PLATFORM_VALUE = "10303";
		// Sets the loading code to its declared value before the TV check, so non-TV builds keep
		// "WL".
		AD_TYPE_LOADING_VALUE = "WL";

		// TV版参数
		if (AdSetting.CURRENT_APP == AdSetting.APP.TV) {
			FROM_VALUE = "7";
			PLATFORM_VALUE = "10603";
			AD_TYPE_LOADING_VALUE = "TL";
			Ad_TYPE_PAUSE_VALUE = "TZ";
			AD_TYPE_POSTROLL_VALUE = "TH";
		}
	}

}
