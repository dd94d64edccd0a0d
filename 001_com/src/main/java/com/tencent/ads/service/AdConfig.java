/*
 * Holds the SDK's remote settings as one shared instance backed by a private SharedPreferences
 * file. getInstance creates that instance once, and init loads every stored value into typed
 * fields through updateSp, using a built-in default for each missing entry. update compares the
 * stored last-update time with expiredtime and, when a fetch is due, requests an XML config on a
 * background thread. updateSharedPreferences writes the returned Document into storage and calls
 * updateSp again, so the fields match what was committed. After that, or at once when no fetch is
 * due, MMA tracking starts if both the caller and the stored config allow it.
 */
package com.tencent.ads.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.tencent.ads.mma.mobile.tracking.api.Countly;
import com.tencent.ads.network.InternetService;
import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.utility.AdVideoCache;
import com.tencent.ads.utility.ImageCache;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.SystemUtil;
import com.tencent.ads.utility.Utils;
import com.tencent.ads.utility.XmlParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Nearly all getters return in-memory fields. Those fields change only through updateSp, the
 * setters and isAllNetworkAd, so storage and fields stay in step only when writes go through these
 * methods.
 */
public class AdConfig {

	/**
	 * Name of the preferences file that holds every key below, including the cookie, version and
	 * last-play time.
	 */
	private static final String AdConfiguration = "ads.service.AdConfiguration";


	private static final String TAG = "AdConfig";
	// params
	private static final String PARAM_TIMESTAMP_URL = "timestamp";
	/**
	 * Each PARAM_ value is both a SharedPreferences key and, for most of them, the last segment of
	 * the XML path it is read from in updateSharedPreferences.
	 */
	private static final String PARAM_MEDIA_URL = "mediahls";
	private static final String PARAM_ADID_URL = "adid";
	private static final String PARAM_OID_URL = "oid";
	private static final String PARAM_FREQ_URL = "freqUrl";
	private static final String PARAM_MONITOR_URL = "log";
	private static final String PARAM_CONFIG_URL = "config";

	// log相关URL
	private static final String PARAM_LVIEW_URL = "lviewUrl";
	private static final String PARAM_MIND_URL = "mindUrl";
	private static final String PARAM_EXPOSURE_URL = "exposureUrl";
	private static final String PARAM_CLICK_URL = "clickUrl";
	private static final String PARAM_PIC_MONITOR_URL = "monitorUrl";

	private static final String PARAM_EXCEPTION_URL = "exceptionurl";
	private static final String PARAM_FEEDBACK = "feedback";
	private static final String PARAM_OPEN_AD = "ad";
	private static final String PARAM_OPEN_CLICK = "click";
	private static final String PARAM_OPEN_CACHE = "cache";
	private static final String PARAM_OPEN_SKIP = "skip";
	private static final String PARAM_REPORT_RATE = "report";
	private static final String PARAM_FREQUENCY = "frequency";
	private static final String PARAM_CLICK_SHOWTIME = "showtime";
	private static final String PARAM_ADAPTOR = "enableLviewAdaptor";
	private static final String PARAM_UPDATEURL = "updateurl";
	private static final String PARAM_FULLSCREEN = "fullsreen";
	private static final String PARAM_TESTUSER = "testuser";
	private static final String PARAM_DURATION = "duration";
	private static final String PARAM_EXPIREDTIME = "expiredtime";
	private static final String PARAM_VERSION = "version";
	private static final String PARAM_COOKIE = "cookie";
	private static final String PARAM_AD_PLAY_TIME = "adplayTime";
	private static final String PARAM_SECCLICK = "secclick";
	private static final String PARAM_PERTIMEOUT = "pertimeout";
	private static final String PARAM_TOTALTIMEOUT = "totaltimeout";
	private static final String PARAM_TEMPLATE = "template";


	private static final String PARAM_MMACONFIG = "mmaconfig";
	private static final String PARAM_USEMMA = "usemma";
	private static final String PARAM_USEDOWNLOADERSDK = "usedownloaderSDK";
	private static final String PARAM_ALL_NETWORK_AD = "allNetworkAd";

	private static final String PARAM_PLATFORM = "platform";
	private static final String PARAM_CLIENTVER = "clientVer";
	private static final String PARAM_ENCRYPTVER = "encryptVer";
	private static final String PARAM_MAGICNUM = "magicNum";

	private static final String PARAM_ENABLE_VIDEO_CACHE = "enableVideoCache";
	private static final String PARAM_VIDEO_CACHE_EXPIRED_TIME = "videoCacheExpiredTime";
	private static final String PARAM_MAX_VIDEO_CACHE_COUNT = "maxVideoCacheCount";

	private static final String PARAM_UPDATE_TIME = "updateTime";

	private static final String PARAM_SPLASH_AD_INTERVAL = "splashAdInterval";
    private static final String PARAM_CHANNEL_AD_INTERVAL = "channelAdInterval";
    private static final String PARAM_CACHE_EXPIRED_TIME = "cacheExpiredTime";
    private static final String PARAM_MONITOR_INTERVAL = "monitorInterval";
	private static final String PARAM_WWAN_TIMEOUT = "wwanRequestTimeout";
	private static final String PARAM_MONITOR_RANGE =  "monitoringRange";
	private static final String PARAM_SPLASH_DEVICE_LEVEL = "splashDeviceLevel";
	private static final String PARAM_SPLASH_DEFN = "splashDefn";
	private static final String PARAM_H5_RESOURCE = "h5_resource";
	private static final String PARAM_HLS = "hls";
	private static final String PARAM_SOID = "";

	// empty string notify not set version
	private static final String DEFAULT_VERSION = "";
	/**
	 * Defaults are strings because they are the fallbacks passed to getString; updateSp parses
	 * them like any stored value.
	 */
	private static final String DEFAULT_OPEN_AD = "true";
	private static final String DEFAULT_OPEN_CLICK = "true";
	private static final String DEFAULT_OPEN_CACHE = "false";
	private static final String DEFAULT_OPEN_SKIP = "true";
	private static final String DEFAULT_CLICK_SHOWTIME = "1";
	private static final String DEFAULT_REPORT_RATE = "100";
	private static final String DEFAULT_FREQUENCY = "0";
	private static final String DEFAULT_DURATION = "180";
	private static final String DEFAULT_EXPIREDTIME = "7200";
	private static final String DEFAULT_MAX_VIDEO_CACHE_COUNT = "30";

	private static final String DEFAULT_FULLSCREEN = "false";
	private static final String DEFAULT_TESTUSER = "false";
	private static final String DEFAULT_PERTIMEOUT = "1.0";
	private static final String DEFAULT_TOTALTIMEOUT = "3";
	private static final String DEFAULT_ENCRYPTVER = "1.0";
	private static final String DEFAULT_CLIENTVER = "1.0";
	private static final String DEFAULT_MAGICNUM = "12345";
	private static final String DEFAULT_PLATFORM = "10303";

	private static final String DEFAULT_ENABLE_VIDEO_CACHE = "true";
	private static final String DEFAULT_VIDEO_CACHE_EXPIRED_TIME = "21";

	private static final String DEFAULT_ALL_NETWORK_AD = "false";

	private static final String DEFAULT_SPLASH_AD_INTERVAL = "600";
    private static final String DEFAULT_CHANNEL_AD_INTERVAL = "600";
    private static final String DEFAULT_CACHE_EXPIRED_TIME = "7";
    private static final String DEFAULT_MONITOR_INTERVAL = "180";
	private static final String DEFAULT_WWAN_TIMEOUT = "30";

	/**
	 * Left non-final so the static block below can swap the suffixes before the URL constants are
	 * built from them.
	 */
	private static String QQ_DOMAIN = ".adsvc.example";
	private static String L_QQ_DOMAIN = ".l.adsvc.example";
	private static String VIDEO_QQ_DOMAIN = ".video.adsvc.example";

	static{
		// Static initializers run in source order, so this block must stay above the *_DOMAIN
		// constants. If it were moved below them, those constants would already have been built
		// from the first suffixes.
		if(AdSetting.CURRENT_APP == AdSetting.APP.TV &&
				AdSetting.CURRENT_TV_LICENSE == AdSetting.TV_LICENSE.YINHE){
			QQ_DOMAIN = ".play.tvpartner.example";
			L_QQ_DOMAIN = ".l.tvpartner.example";
			VIDEO_QQ_DOMAIN = ".play.tvpartner.example";

		}
	}
	/**
	 * These concatenations are computed once, at class initialization and after the static block.
	 * Changing a domain suffix later has no effect on them.
	 */
	private static final String LIVES_DOMAIN = "http://lives"+L_QQ_DOMAIN;
	private static final String LIVEP_DOMAIN = "http://livep"+L_QQ_DOMAIN;
	private static final String T_DOMAIN = "http://t"+L_QQ_DOMAIN;
	private static final String P_DOMAIN = "http://p"+L_QQ_DOMAIN;
	private static final String C_DOMAIN = "http://c"+L_QQ_DOMAIN;
	private static final String NEWS_DOMAIN = "http://news"+L_QQ_DOMAIN;
	private static final String DP3_DOMAIN = "http://dp3"+QQ_DOMAIN;
	private static final String VV_DOMAIN = "http://vv"+VIDEO_QQ_DOMAIN;
	private static final String AID_DOMAIN = "http://aid"+VIDEO_QQ_DOMAIN;

	/**
	 * Fallback endpoints used by updateSp when storage has no value for the matching key.
	 */
	private static final String DEFAULT_EXCEPTION_URL = DP3_DOMAIN+"/exception/";
	private static final String DEFAULT_MONITOR_URL =DP3_DOMAIN+"/qqvideo/?";
	private static final String DEFAULT_CONFIG_URL =DP3_DOMAIN+"/dynamic/?get_type=videosdk&platform=android";
	private static final String DEFAULT_FEEDBACK = DP3_DOMAIN+"/confstat/?setconf=videosdk";
	private static final String DEFAULT_UPDATEURL = DP3_DOMAIN+"/dynamic/?";
	private static final String DEFAULT_MMACONFIG = DP3_DOMAIN+"/dynamic/?get_type=videosdk&platform=android_static_mma";

	private static final String DEFAULT_OID_URL = LIVES_DOMAIN+"/livemsg?";
	private static final String DEFAULT_FREQ_URL = LIVEP_DOMAIN+"/livemsg?o=169";
	private static final String DEFAULT_SECCLICK = T_DOMAIN+"/?t=s";
	private static final String DEFAULT_MEDIA_URL = VV_DOMAIN+"/getvmind?";
	private static final String DEFAULT_ADID_URL = AID_DOMAIN+"/fcgi-bin/aid?";
	private static final String DEFAULT_TEMPLATE = "http://b.adcdn.example/";

	private static final String DEFAULT_EXPOSURE_URL = P_DOMAIN+"/p?";
	private static final String DEFAULT_CLICK_URL = C_DOMAIN+"/lclick?";
	private static final String DEFAULT_MIND_URL = T_DOMAIN+"/ping?t=s";
	private static final String DEFAULT_LVIEW_URL = NEWS_DOMAIN+"/app?";
	private static final String DEFAULT_PIC_MONITOR_URL = DP3_DOMAIN+"/qqnews/?";
	private static final String DEFAULT_SPLASH_DEFN = "shd";

	/**
	 * Initial values matter only for numeric fields whose stored text fails Utils.isNumeric,
	 * because updateSp then leaves the field as it was. On the first load that is this
	 * initializer; later it is the last value parsed.
	 */
	private boolean isOpenAd = true;
	private boolean isOpenClick = true;
	private boolean isOpenCache = false;
	private boolean isOpenSkip = true;
	private int clickShowTime = 1;
	private int reportRate = 100;
	private int frequency = 0;
	/**
	 * Set from a boolean or numeric string in updateSp: "true" gives 1 and "false" gives 0.
	 */
	private int adaptor = 1;

	private String adidUrl = DEFAULT_ADID_URL;
	private String oidUrl = DEFAULT_OID_URL;
	private String mediaUrl = DEFAULT_MEDIA_URL;
	private String monitorUrl = DEFAULT_MONITOR_URL;
	private String configUrl = DEFAULT_CONFIG_URL;
	private String exceptionUrl = DEFAULT_EXCEPTION_URL;
	private String freqUrl = DEFAULT_FREQ_URL;
	private String templateUrl = DEFAULT_TEMPLATE;

	private String mmaConfig = DEFAULT_MMACONFIG;
	private boolean isUseMma = true;
	private boolean isUseDownloaderSDK = false;
	private boolean isAllNetworkAd = false; //是否允许2G网络下播放广告

	private boolean enableVideoCache = true;
	private int videoCacheExpiredTime = 21;
	private int maxVideoCacheCount = 30;

	/**
	 * Milliseconds since the epoch, stamped when a fetched config is committed; 0 when nothing has
	 * been fetched yet, which makes update fetch at once.
	 */
	private long lastUpdateTime;
	/**
	 * Milliseconds since the epoch, written by updateLastAdPlayTime and restored from storage by
	 * updateSp.
	 */
	private long lastAdPlayTime;

	private String feedback = DEFAULT_FEEDBACK;
	private String updateUrl = DEFAULT_UPDATEURL;
	private int duration = 180;
	private boolean fullscreen = false;
	private String secclick = DEFAULT_SECCLICK;
	private boolean testuser = false;
	/**
	 * Seconds; update multiplies it by 1000 before comparing it with elapsed milliseconds.
	 */
	private int expiredtime = 7200;
	private String version = DEFAULT_VERSION;

	private String soid = PARAM_SOID;

	/**
	 * The only fractional setting; parsed with Float.parseFloat, with a fallback to the default on
	 * bad text.
	 */
	private float pertimeout = 1.0f;
	private int totaltimeout = 3;

	private int magicNum = 12345;
	private int platform = 10303;
	private String clientVer = "1.0";
	private String encryptVer = "1.0";

	private int cacheExpiredTime = 7;

	private int splashInterval = 600;

    private int channelInterval = 600;
	private int monitorInterval = 180;
	private int wwanTimeout = 30;


	/**
	 * Rebuilt by every updateSp from the stored JSON. Each channel key maps to the ad types that
	 * the comma-separated value held.
	 */
	private HashMap<String, ArrayList<String>> reportChannelType; //上报channel和广告类型
	/**
	 * Matches the "21" fallback that updateSp uses when the level key is absent.
	 */
	private int deviceLevel = 21;
	private String defn = "shd";

	//日志相关参数
	private String mindUrl = DEFAULT_MIND_URL;
	private String clickUrl = DEFAULT_CLICK_URL;
	private String exposureUrl = DEFAULT_EXPOSURE_URL;
	private String lviewUrl = DEFAULT_LVIEW_URL;
	private String picMonitorUrl = DEFAULT_PIC_MONITOR_URL;
	/**
	 * Maps a regex to a URL. updateSp replaces the whole map only when the stored JSON parses
	 * without error.
	 */
	private HashMap<String, String> h5_resources = new HashMap<String, String>();

	/**
	 * Assigned in init; every read and write of storage needs it, which getInstance guarantees by
	 * running init before it returns the instance.
	 */
	private SharedPreferences mPreferences;
	private static AdConfig mAdConfig = null;

	private AdConfig() {
	}

	/**
	 * Creation is synchronized, so only one instance is made and init runs once. Utils.CONTEXT
	 * must already be set, because init opens the preferences through it.
	 */
	public static synchronized AdConfig getInstance() {
		if (mAdConfig == null) {
			mAdConfig = new AdConfig();
			mAdConfig.init();
		}
		return mAdConfig;
	}

	/**
	 * Loads the fields immediately, so the first caller never sees fields that storage has not yet
	 * populated.
	 */
	private void init() {
		mPreferences = Utils.CONTEXT.getSharedPreferences(AdConfiguration,
				Context.MODE_PRIVATE);
		updateSp();
	}

	/**
	 * Every value is staged in one editor. If a required node is missing, getNodeTextValue throws,
	 * the catch sends feedback code 402 with the current soid, and the method returns without
	 * commit. Storage and fields then keep their old values. A missing optional node yields null,
	 * and putString with null removes that key, so after the commit updateSp falls back to the
	 * default for it.
	 */
	public void updateSharedPreferences(Document doc) {
		SharedPreferences.Editor e = mPreferences.edit();
		try {
			e.putString(PARAM_EXPIREDTIME, getNodeTextValue(doc, "/root/config/expiredtime"));
			String tempUrl = getNodeTextValue(doc, "/root/config/updateurl");
			// Only a valid URL replaces the stored update endpoint, so a missing or malformed node
			// keeps the endpoint used for the next fetch.
			if (URLUtil.isValidUrl(tempUrl)) {
				e.putString(PARAM_UPDATEURL, tempUrl);
			}
			e.putString(PARAM_FEEDBACK, getNodeTextValue(doc, "/root/config/feedback"));
			e.putString(PARAM_MMACONFIG, getNodeTextValue(doc, "/root/config/mmaconfig"));


			e.putString(PARAM_PLATFORM, getNodeTextValue(doc, "/root/ckey/platform"));
			e.putString(PARAM_CLIENTVER, getNodeTextValue(doc, "/root/ckey/clientVer"));
			e.putString(PARAM_ENCRYPTVER, getNodeTextValue(doc, "/root/ckey/encryptVer"));
			e.putString(PARAM_MAGICNUM, getNodeTextValue(doc, "/root/ckey/magicNum"));


			e.putString(PARAM_OPEN_AD, getNodeTextValue(doc, "/root/controller/ad"));
			e.putString(PARAM_OPEN_CLICK, getNodeTextValue(doc, "/root/controller/click"));
			e.putString(PARAM_OPEN_SKIP, getNodeTextValue(doc, "/root/controller/skip"));
			e.putString(PARAM_OPEN_CACHE, getNodeTextValue(doc, "/root/controller/cache" ));
			e.putString(PARAM_REPORT_RATE, getNodeTextValue(doc, "/root/controller/report"));
			e.putString(PARAM_CLICK_SHOWTIME, getNodeTextValue(doc, "/root/controller/showtime" ));
			e.putString(PARAM_FREQUENCY, getNodeTextValue(doc, "/root/controller/frequency"));
			e.putString(PARAM_ADAPTOR, getNodeTextValue(doc, "/root/controller/enableLviewAdaptor" ));
			e.putString(PARAM_FULLSCREEN, getNodeTextValue(doc, "/root/controller/fullsreen" ));
			e.putString(PARAM_TESTUSER, getNodeTextValue(doc, "/root/controller/testuser" ));
			e.putString(PARAM_PERTIMEOUT, getNodeTextValue(doc, "/root/controller/pertimeout" ));
			e.putString(PARAM_TOTALTIMEOUT, getNodeTextValue(doc, "/root/controller/totaltimeout" ));
			e.putString(PARAM_DURATION, getNodeTextValue(doc, "/root/controller/duration" ));
			e.putString(PARAM_USEMMA, getNodeTextValue(doc, "/root/controller/usemma" ));
			e.putString(PARAM_USEDOWNLOADERSDK, getNodeTextValue(doc, "/root/controller/usedownloderSDK" ));
			e.putString(PARAM_ALL_NETWORK_AD, getNodeTextValue(doc, "/root/controller/allNetworkAd" ));

			e.putString(PARAM_TIMESTAMP_URL, getNodeTextValue(doc, "/root/server/timestamp"));
			e.putString(PARAM_MEDIA_URL, getNodeTextValue(doc, "/root/server/mediahls"));
			e.putString(PARAM_ADID_URL, getNodeTextValue(doc, "/root/server/adid"));
			e.putString(PARAM_OID_URL, getNodeTextValue(doc, "/root/server/oid"));
			e.putString(PARAM_EXCEPTION_URL, getNodeTextValue(doc, "/root/server/exceptionurl"));
			e.putString(PARAM_MONITOR_URL, getNodeTextValue(doc, "/root/server/log"));
			e.putString(PARAM_FREQ_URL, getNodeTextValue(doc, "/root/server/frequency"));
			e.putString(PARAM_HLS, getNodeTextValue(doc, "/root/server/hls"));
			e.putString(PARAM_SECCLICK, getNodeTextValue(doc, "/root/server/secclick"));

			e.putString(PARAM_TEMPLATE, getNodeTextValue(doc, "/root/server/template"));
			e.putString(PARAM_ENABLE_VIDEO_CACHE, getNodeTextValue(doc, "/root/controller/enableVideoCache"));
			e.putString(PARAM_VIDEO_CACHE_EXPIRED_TIME, getNodeTextValue(doc, "/root/controller/videoCacheExpiredTime"));
			e.putString(PARAM_MAX_VIDEO_CACHE_COUNT, getNodeTextValue(doc, "/root/controller/maxVideoCacheCount"));
			// Stamped while staging, so it is persisted only if the commit below is reached.
			// update measures elapsed time from this value.
			e.putLong(PARAM_UPDATE_TIME, System.currentTimeMillis());

			//log相关URL
			e.putString(PARAM_EXPOSURE_URL, getNodeTextValue(doc, "/root/server/exposureUrl"));
			e.putString(PARAM_CLICK_URL, getNodeTextValue(doc, "/root/server/clickUrl"));
			e.putString(PARAM_MIND_URL, getNodeTextValue(doc, "/root/server/mindUrl"));
			e.putString(PARAM_LVIEW_URL, getNodeTextValue(doc, "/root/server/lviewUrl"));
			e.putString(PARAM_PIC_MONITOR_URL, getNodeTextValue(doc, "/root/server/monitorUrl"));

			e.putString(PARAM_SPLASH_AD_INTERVAL, getNodeTextValue(doc, "/root/controller/splashAdInterval"));
            e.putString(PARAM_CHANNEL_AD_INTERVAL, getNodeTextValue(doc, "/root/controller/channelAdInterval"));
			e.putString(PARAM_MONITOR_INTERVAL, getNodeTextValue(doc, "/root/controller/monitorInterval"));
			e.putString(PARAM_WWAN_TIMEOUT, getNodeTextValue(doc, "/root/controller/wwanRequestTimeout"));
            e.putString(PARAM_CACHE_EXPIRED_TIME, getNodeTextValue(doc, "/root/controller/cacheExpiredTime"));

			e.putString(PARAM_SPLASH_DEVICE_LEVEL, getNodeTextValue(doc, "/root/controller/deviceLevel"));
			e.putString(PARAM_SPLASH_DEFN, getNodeTextValue(doc, "/root/controller/defn"));

			e.putString(PARAM_H5_RESOURCE, getNodeTextValue(doc, "/root/controller/h5_resource"));

			// Each report node adds a channel-to-adType entry; a report that lacks either part is
			// skipped. A later report with the same channel replaces the earlier one, because
			// JSONObject.put overwrites. If there are no reports, "{}" is stored, which replaces
			// the built-in default range.
			ArrayList<Node> nlist = XmlParser.getNodeList(doc, "/root/controller/monitoringRange/report[*]");
			JSONObject jsonObject = new JSONObject();
			for(Node node: nlist) {
				String channel = XmlParser.getNodeTextValue(node, "report/channel");
				String adTypeStr = XmlParser.getNodeTextValue(node, "report/adType");
				if(channel != null && adTypeStr != null) {
					jsonObject.put(channel, adTypeStr);
				}
			}
			e.putString(PARAM_MONITOR_RANGE, jsonObject.toString());
		} catch (Exception ex) {
			SLog.d(TAG, "updateSharedPreferences throws Exception: " + ex.getMessage());
			AdPing.getInstance().doFeedbackPing(soid, 402);
			return;
		}
		// commit writes synchronously, so updateSp reads the new values right after.
		e.commit();
		updateSp();
	}

	// required nodes: a missing value aborts the whole update
	private String getNodeTextValue(Document doc, String xPath){
		// For any path not listed below, a missing node is returned as null rather than raising an
		// exception.
		String value = XmlParser.getNodeTextValue(doc, xPath);
		if("/root/config/expiredtime".equals(xPath) ||
				"/root/controller/ad".equals(xPath) ||
				"/root/server/config".equals(xPath) ){
			if(value == null){
				throw new NullPointerException(new StringBuilder().append(xPath).append(" is null").toString());
			}
		}
		return value;
	}
	/**
	 * Reads every key with a fallback and converts the text into fields. Only this method turns
	 * stored strings into in-memory values, so a new setting must be read here as well as written
	 * in updateSharedPreferences.
	 */
	private void updateSp() {
		String openAdStr = mPreferences.getString(PARAM_OPEN_AD, DEFAULT_OPEN_AD);
		String openClickStr = mPreferences.getString(PARAM_OPEN_CLICK, DEFAULT_OPEN_CLICK);
		String openCacheStr = mPreferences.getString(PARAM_OPEN_CACHE, DEFAULT_OPEN_CACHE);
		String openSkipStr = mPreferences.getString(PARAM_OPEN_SKIP, DEFAULT_OPEN_SKIP);
		String clickShowTimeStr = mPreferences.getString(PARAM_CLICK_SHOWTIME, DEFAULT_CLICK_SHOWTIME);
		String reportRateStr = mPreferences.getString(PARAM_REPORT_RATE, DEFAULT_REPORT_RATE);
		String frequencyStr = mPreferences.getString(PARAM_FREQUENCY, DEFAULT_FREQUENCY);

		String durationStr = mPreferences.getString(PARAM_DURATION, DEFAULT_DURATION);
		String expiredTimeStr = mPreferences.getString(PARAM_EXPIREDTIME, DEFAULT_EXPIREDTIME);
		String totalTimeoutStr = mPreferences.getString(PARAM_TOTALTIMEOUT, DEFAULT_TOTALTIMEOUT);
		String perTimeoutStr = mPreferences.getString(PARAM_PERTIMEOUT, DEFAULT_PERTIMEOUT);
		String videoCacheExpiredTimeStr = mPreferences.getString(PARAM_VIDEO_CACHE_EXPIRED_TIME, DEFAULT_VIDEO_CACHE_EXPIRED_TIME);
		String maxVideoCacheCountStr = mPreferences.getString(PARAM_MAX_VIDEO_CACHE_COUNT, DEFAULT_MAX_VIDEO_CACHE_COUNT);

		adidUrl = mPreferences.getString(PARAM_ADID_URL, DEFAULT_ADID_URL);
		oidUrl = mPreferences.getString(PARAM_OID_URL, DEFAULT_OID_URL);
		mediaUrl = mPreferences.getString(PARAM_MEDIA_URL, DEFAULT_MEDIA_URL);
		monitorUrl = mPreferences.getString(PARAM_MONITOR_URL, DEFAULT_MONITOR_URL);
		configUrl = mPreferences.getString(PARAM_CONFIG_URL, DEFAULT_CONFIG_URL);
		freqUrl = mPreferences.getString(PARAM_FREQ_URL, DEFAULT_FREQ_URL);
		mmaConfig = mPreferences.getString(PARAM_MMACONFIG, DEFAULT_MMACONFIG);
		exceptionUrl = mPreferences.getString(PARAM_EXCEPTION_URL, DEFAULT_EXCEPTION_URL);

		clientVer = mPreferences.getString(PARAM_CLIENTVER, DEFAULT_CLIENTVER);
		encryptVer = mPreferences.getString(PARAM_ENCRYPTVER, DEFAULT_ENCRYPTVER);
		String platformStr = mPreferences.getString(PARAM_PLATFORM, DEFAULT_PLATFORM);
		String magicNumStr = mPreferences.getString(PARAM_MAGICNUM, DEFAULT_MAGICNUM);

		lastUpdateTime = mPreferences.getLong(PARAM_UPDATE_TIME, 0);
		lastAdPlayTime = mPreferences.getLong(PARAM_AD_PLAY_TIME, 0);

		// Accepts a boolean word in any letter case or a number. Any other text, such as "yes",
		// leaves adaptor unchanged. For example, "2" gives 2.
		String adaptorStr = mPreferences.getString(PARAM_ADAPTOR, "1");
		if ("true".equalsIgnoreCase(adaptorStr))
			adaptor = 1;
		else if ("false".equalsIgnoreCase(adaptorStr))
			adaptor = 0;
		else if (Utils.isNumeric(adaptorStr))
			adaptor = Integer.parseInt(adaptorStr);


		// When the key is absent, the "false" fallback turns MMA off even though the field starts
		// as true. The next two flags use case-sensitive equals, so "TRUE" turns them off.
		isUseMma = "true".equalsIgnoreCase(mPreferences.getString(PARAM_USEMMA, "false"));
		isUseDownloaderSDK = "true".equals(mPreferences.getString(PARAM_USEDOWNLOADERSDK, "false"));
		isAllNetworkAd = "true".equals(mPreferences.getString(PARAM_ALL_NETWORK_AD, "false"));

		enableVideoCache = "true".equalsIgnoreCase(mPreferences.getString(PARAM_ENABLE_VIDEO_CACHE,DEFAULT_ENABLE_VIDEO_CACHE));

		// Each flag is reset to true and disabled only by the exact text "false". Any other stored
		// text, such as "False" or "0", enables it. isOpenCache still comes out false when the key
		// is absent, because its fallback is "false".
		isOpenSkip = true;
		isOpenCache = true;
		isOpenClick = true;
		isOpenAd = true;
		if (openAdStr.equals("false")) {
			isOpenAd = false;
		}
		if (openClickStr.equals("false")) {
			isOpenClick = false;
		}
		if (openCacheStr.equals("false")) {
			isOpenCache = false;
		}
		if (openSkipStr.equals("false")) {
			isOpenSkip = false;
		}
		// Non-numeric text leaves the field at its previous value instead of resetting it to the
		// default.
		if (Utils.isNumeric(clickShowTimeStr)) {
			clickShowTime = Integer.parseInt(clickShowTimeStr);
		}
		if (Utils.isNumeric(reportRateStr)) {
			reportRate = Integer.parseInt(reportRateStr);
		}
		if (Utils.isNumeric(frequencyStr)) {
			frequency = Integer.parseInt(frequencyStr);
		}
		if (Utils.isNumeric(durationStr)) {
			duration = Integer.parseInt(durationStr);
		}
		if (Utils.isNumeric(expiredTimeStr)) {
			expiredtime = Integer.parseInt(expiredTimeStr);
		}
		if (Utils.isNumeric(totalTimeoutStr)) {
			totaltimeout = Integer.parseInt(totalTimeoutStr);
		}
		if (Utils.isNumeric(platformStr)) {
			platform = Integer.parseInt(platformStr);
		}


		if (Utils.isNumeric(magicNumStr)) {
			magicNum = Integer.parseInt(magicNumStr);
		}

		if(Utils.isNumeric(videoCacheExpiredTimeStr)){
			videoCacheExpiredTime = Integer.parseInt(videoCacheExpiredTimeStr);
		}

		if(Utils.isNumeric(maxVideoCacheCountStr)){
			maxVideoCacheCount = Integer.parseInt(maxVideoCacheCountStr);
		}

		// A bad value falls back to 1.0 here rather than keeping the previous value, unlike the
		// integer fields.
		try {
			pertimeout = Float.parseFloat(perTimeoutStr);
		} catch (NumberFormatException e) {
			pertimeout = Float.parseFloat(DEFAULT_PERTIMEOUT);
		}

		// Only the exact text "false" turns fullscreen off; any other stored text turns it on.
		if (mPreferences.getString(PARAM_FULLSCREEN, DEFAULT_FULLSCREEN)
				.equals("false")) {
			fullscreen = false;
		} else {
			fullscreen = true;
		}
		if (mPreferences.getString(PARAM_TESTUSER, DEFAULT_TESTUSER)
				.equals("false")) {
			testuser = false;
		} else {
			testuser = true;
		}

		feedback = mPreferences.getString(PARAM_FEEDBACK, DEFAULT_FEEDBACK);
		updateUrl = mPreferences.getString(PARAM_UPDATEURL, DEFAULT_UPDATEURL);
		secclick = mPreferences.getString(PARAM_SECCLICK, DEFAULT_SECCLICK);
		// Written by setVersion; when it has never been set, the fallback DEFAULT_VERSION is used.
		version = mPreferences.getString(PARAM_VERSION, DEFAULT_VERSION);
		templateUrl = mPreferences.getString(PARAM_TEMPLATE, DEFAULT_TEMPLATE);

		//log 相关URL
		exposureUrl = mPreferences.getString(PARAM_EXPOSURE_URL, DEFAULT_EXPOSURE_URL);
		clickUrl = mPreferences.getString(PARAM_CLICK_URL, DEFAULT_CLICK_URL);
		mindUrl = mPreferences.getString(PARAM_MIND_URL, DEFAULT_MIND_URL);
		lviewUrl = mPreferences.getString(PARAM_LVIEW_URL, DEFAULT_LVIEW_URL);;
		picMonitorUrl = mPreferences.getString(PARAM_PIC_MONITOR_URL, DEFAULT_PIC_MONITOR_URL);

		defn = mPreferences.getString(PARAM_SPLASH_DEFN, DEFAULT_SPLASH_DEFN);

		String splashIntervalStr = mPreferences.getString(PARAM_SPLASH_AD_INTERVAL, DEFAULT_SPLASH_AD_INTERVAL);
        String channelIntervalStr = mPreferences.getString(PARAM_CHANNEL_AD_INTERVAL, DEFAULT_CHANNEL_AD_INTERVAL);
        String monitorIntervalStr = mPreferences.getString(PARAM_MONITOR_INTERVAL, DEFAULT_MONITOR_INTERVAL);
		String wwanTimeoutStr = mPreferences.getString(PARAM_WWAN_TIMEOUT, DEFAULT_WWAN_TIMEOUT);
        String cacheExpiredTimeStr = mPreferences.getString(PARAM_CACHE_EXPIRED_TIME, DEFAULT_CACHE_EXPIRED_TIME);

		String deviceLevelStr = mPreferences.getString(PARAM_SPLASH_DEVICE_LEVEL, "21"); //默认21
		if(Utils.isNumeric(splashIntervalStr)){
			splashInterval = Integer.parseInt(splashIntervalStr);
		}
        if(Utils.isNumeric(channelIntervalStr)){
            channelInterval = Integer.parseInt(channelIntervalStr);
        }

		if(Utils.isNumeric(monitorIntervalStr)){
			monitorInterval = Integer.parseInt(monitorIntervalStr);
		}
		if(Utils.isNumeric(wwanTimeoutStr)){
			wwanTimeout = Integer.parseInt(wwanTimeoutStr);
		}

        if(Utils.isNumeric(cacheExpiredTimeStr)){
            cacheExpiredTime = Integer.parseInt(cacheExpiredTimeStr);
        }
		if(Utils.isNumeric(deviceLevelStr)){
			deviceLevel = Integer.parseInt(deviceLevelStr);
		}

		// Fallback range used only when no range has ever been stored: one channel with one ad
		// type.
		String jsonStr = "{\"100101\":\"focus\"}";
		String monitorChannels = mPreferences.getString(PARAM_MONITOR_RANGE, jsonStr);
		// A new map is assigned before parsing, so a parse error leaves it empty or partly filled
		// rather than holding the previous range.
		reportChannelType = new HashMap<String, ArrayList<String>>();
		HashMap<String, String> h5Map = new HashMap<String, String>();
		try {
			// The stored text is URL-decoded and then parsed as a JSON array of objects that each
			// have "regex" and "url". Entries with either field empty are skipped. An object
			// without one of those keys throws, and the previous map is kept.
			String h5resources = mPreferences.getString(PARAM_H5_RESOURCE, "");
			if (!TextUtils.isEmpty(h5resources)) {
				JSONArray h5array = new JSONArray(URLDecoder.decode(h5resources, "UTF-8"));
				for (int i = 0; i < h5array.length(); i++) {
					JSONObject jsonObj = h5array.getJSONObject(i);
					String regex = jsonObj.getString("regex");
					String url = jsonObj.getString("url");
					if (!TextUtils.isEmpty(regex) && !TextUtils.isEmpty(url)) {
						h5Map.put(regex, url);
					}
				}
			}
			h5_resources = h5Map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			JSONObject jsonObject = new JSONObject(monitorChannels);
			for(Iterator iterator=jsonObject.keys(); iterator.hasNext();) {
				String key = (String) iterator.next();
				String value = jsonObject.getString(key);
				// The adType text is split on commas. For example, "focus,pause" for channel
				// 100101 becomes the list [focus, pause].
				String[] adTypes = value.split(",");
				if(adTypes.length > 0) {
					ArrayList<String> adTypeList = new ArrayList<String>(Arrays.asList(adTypes));
					reportChannelType.put(key, adTypeList);
				}
			}

		}catch(Exception e) {
			e.printStackTrace();
		}

	}

	public boolean isOpenAd() {
		return isOpenAd;
	}

	public boolean isOpenClick() {
		return isOpenClick;
	}

	public boolean isOpenCache() {
		return isOpenCache;
	}

	public boolean isOpenSkip() {
		return isOpenSkip;
	}

	public boolean isFullScreen() {
		return fullscreen;
	}

	public boolean isTestUser() {
		return testuser;
	}

	public int getClickShowTime() {
		return clickShowTime;
	}

	public int getReportRate() {
		return reportRate;
	}


	public int getFrequency() {
		return frequency;
	}

	public int getAdaptor() {
		return adaptor;
	}

	public String getAdidUrl(){
		return adidUrl;
	}

	public String getOidUrl() {
		return oidUrl;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public String getMonitorUrl() {
		return monitorUrl;
	}

	public String getConfigUrl() {
		return configUrl;
	}

	public String getFreqUrl() {
		return freqUrl;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public long getLastAdPlayTime() {
		return lastAdPlayTime;
	}

	public String getFeedBack() {
		return feedback;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public int getDuration() {
		return duration;
	}

	public int getExpiredTime() {
		return expiredtime;
	}

	public String getVersion() {
		return version;
	}

	public String getSecClick() {
		return secclick;
	}

	public float getPerTimeout() {
		return pertimeout;
	}

	public int getTotalTimeout() {
		return totaltimeout;
	}

	public String getTemplateUrl() {
		return templateUrl;
	}

	/**
	 * Updates the field and storage together, so getLastAdPlayTime is correct both now and after a
	 * restart.
	 */
	public void updateLastAdPlayTime() {
		lastAdPlayTime = System.currentTimeMillis();
		SharedPreferences.Editor e = mPreferences.edit();
		e.putLong(PARAM_AD_PLAY_TIME, lastAdPlayTime);
		e.commit();
	}

	/**
	 * Read from storage on every call, so a setCookie result is seen at once; returns an empty
	 * string when no cookie is stored.
	 */
	public String getCookie() {
		return mPreferences.getString(PARAM_COOKIE, "");
	}

	public void setCookie(String livepCookie) {
		SharedPreferences.Editor e = mPreferences.edit();
		e.putString(PARAM_COOKIE, livepCookie);
		e.commit();
	}

	public int getMagicNum() {
		return magicNum;
	}

	public int getPlatform() {
		return platform;
	}

	public String getClientVer() {
		return clientVer;
	}

	public String getEncryptVer() {
		return encryptVer;
	}

	public String getMmaConfig() {
		return mmaConfig;
	}

	public boolean isUseMma() {
		return isUseMma;
	}

	public boolean isUseDownloaderSDK() {
		return isUseDownloaderSDK;
	}

	/**
	 * On the TV build this returns true and also writes true into the field, whatever the stored
	 * config says.
	 */
	public boolean isAllNetworkAd() {
		if (AdSetting.CURRENT_APP == AdSetting.APP.TV) {
			this.isAllNetworkAd = true;
		}
		return isAllNetworkAd;
	}

	/**
	 * Updates the field and storage together, so the next updateSp reloads the same value.
	 */
	public void setVersion(String version) {
		this.version = version;
		updateSingleRecord(PARAM_VERSION, version);
	}

	public String getSoid() {
		return soid;
	}

	/**
	 * The soid kept here is the value sent with the 402 feedback ping when a fetched config is
	 * rejected.
	 */
	public void setSoid(String soid) {
		this.soid = soid;
		updateSingleRecord(PARAM_SOID, soid);
	}

	/**
	 * Uses a synchronous commit, so the value is stored before the caller continues.
	 */
	private void updateSingleRecord(String key, String value) {
		SharedPreferences.Editor e = mPreferences.edit();
		e.putString(key, value);
		e.commit();
	}

    public int getCacheExpiredTime() {
        return  cacheExpiredTime;
    }

    public int getSplashInterval() {
        return splashInterval;
    }

    public int getChannelInterval() {
        return channelInterval;
    }

	public int getMonitorInterval() {
		return monitorInterval;
	}

	public int getWwanTimeout() {
		return wwanTimeout;
	}

	public String getExceptionUrl() {
		return exceptionUrl;
	}

	public String getMindUrl() {
		return mindUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getExposureUrl() {
		return exposureUrl;
	}

	public String getLviewUrl() {
		return lviewUrl;
	}

	public String getPicMonitorUrl() {
		return picMonitorUrl;
	}

	/**
	 * Returns the field's map itself, not a copy. Changes made by a caller stay until the next
	 * updateSp replaces the map.
	 */
	public HashMap<String, ArrayList<String>> getReportChannelType() {
		return reportChannelType;
	}

	public boolean isEnableVideoCache() {
		return enableVideoCache;
	}

	public int getVideoCacheExpiredTime() {
		return videoCacheExpiredTime;
	}

	public int getMaxVideoCacheCount() {
		return maxVideoCacheCount;
	}

	public String getDefn(){
		return defn;
	}

	public HashMap<String, String> getH5Resources(){
		return h5_resources;
	}
	public int getDeviceLevel() {
		return deviceLevel;
	}


	//触发入口1
	public void update(){
		// Fetches only when the config has expired and does not force MMA on.
		update(false);
	}
	//触发入口2
	public void update(boolean runImmediately) {
		// Passes the caller's choice on and leaves MMA to the app-level setting.
		update(runImmediately, false);
	}

	//触发入口3
	public void update(boolean runImmediately, final boolean useMma){
		// The caller or the app-level config can request MMA, but updateMma runs only when the
		// stored usemma flag also allows it.
		final boolean isAppUseMma = useMma || AppAdConfig.getInstance().isUseMma();
		// Elapsed milliseconds are compared with expiredtime in seconds times 1000. With the
		// default of 7200, a fetch is due after 7,200,000 ms, which is two hours. With
		// lastUpdateTime 0, the first call always fetches.
		long elapsed = System.currentTimeMillis() - getLastUpdateTime();
		if (elapsed >= getExpiredTime() * 1000 || runImmediately) {
			// Runs off the caller's thread. A failed fetch is reported but does not stop the MMA
			// start and the cache cleanup that follow.
			Runnable checker = new Runnable() {
				@Override
				public void run() {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("data", Utils.getUserData());
					map.put("openudid", SystemUtil.getOpenUdid());
					map.put("appversion", SystemUtil.getAppVersionCode());
					map.put("pf", SystemUtil.getPf());
					map.put("chid", "100");
					map.put("sdktype", "1");
					map.put("get_type", "sdkconfig");

					try {
						JSONObject json = new JSONObject(map);
						if (json != null) {
							// The request body is the JSON of the map above, sent to the stored
							// updateUrl; a null Document leaves the config as it is.
							Document doc = InternetService.getXmlConfig(updateUrl, json.toString());
							if (doc != null) {
								updateSharedPreferences(doc);
							}
						}
                    }catch (Throwable e) {
						AdPing.doExcptionPing(e, "update config");
					}

					// isUseMma is read after any update above, so a newly fetched usemma value
					// takes effect in the same run.
					updateMma(isAppUseMma && isUseMma);
					ImageCache.updateCacheFiles();
					// The video cache flag and its limits are also the values from after the
					// update.
					if (enableVideoCache) {
						AdVideoCache.updateCacheFiles(maxVideoCacheCount, videoCacheExpiredTime);
					}
                }
			};
			try {
				// Only starting the thread is guarded here; errors inside run are caught within
				// the Runnable.
				new Thread(checker).start();
			} catch (Throwable e) {
				AdPing.doExcptionPing(e, "update mma");
			}
		} else {
			// No fetch is due, so only MMA starts, using the flags already in memory.
			updateMma(isAppUseMma && isUseMma);
		}
	}

	/**
	 * Skips setup when MMA is off or no MMA config URL is stored. Otherwise it starts tracking
	 * with that config and sends the normal queue, then the failed queue. Any failure is reported
	 * as an exception ping.
	 */
	private void updateMma(boolean usemma) {
		if (usemma && !TextUtils.isEmpty(mmaConfig)) {
			try {
				Countly.sharedInstance().init(Utils.CONTEXT, mmaConfig);
				Countly.sharedInstance().sendNormalMessage();
				Countly.sharedInstance().sendFailedMessage();
			} catch (Throwable e) {
				AdPing.doExcptionPing(e, "update mma");
			}
		}
	}
}
