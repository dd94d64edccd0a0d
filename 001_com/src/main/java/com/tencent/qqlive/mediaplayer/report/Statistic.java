/*
 * Gathers device and app identity once into a process-wide singleton, then turns String-to-String
 * maps of report fields into key/value calls on a JniReport and sends them to a report server. The
 * public report methods build a map with a numeric cmd plus shared config fields and hand it to
 * postHttpRequestThread. That method queues the map on a background looper thread, or on a one-off
 * thread before the looper exists. postHttpRequest runs reportGeneralStatistic, which writes the
 * common device fields and then the fields of the matching cmd case, sends, retries some commands
 * and clears the JniReport; some failed play reports are kept in ReportLogDB and replayed after
 * the next successful send. getCommonParams separately offers the same device facts as a
 * Properties snapshot.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.api.TVK_BuildConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pi.Log;

/**
 * Singleton holder of device facts and of the report pipeline; instances come only from the two
 * getInstance methods because the constructor is private. Much of its state is static (context,
 * start and activate times, cached Properties, version name), so that state outlives quit() and is
 * shared with whatever instance is created next.
 */
public class Statistic implements Serializable
{
	private static final long		serialVersionUID		= 1L;
	/**
	 * Passed as the file-name argument of the Log.printTag calls in this class that name a file;
	 * some calls pass an empty string there instead.
	 */
	private static final String		FILE_NAME				= "Statistic.java";
	private static final String		CONTENT_TYPE			= "Content-Type";
	private static final String		CONTENT_TYPE_VALUE		= "application/x-www-form-urlencoded";
	private static final String		STAT_HOST				= "http://stats.example/start_report";
	private static final String		STAT_PLAYER				= "http://stats.example/report/play";
	public static final String		STAT_CRASH_REPORT_SERVER= "http://stats.example/crash_report";
	public static final String		STAT_MARKET_REPORT		= "http://info.example/fcgi-bin/info_report";
	/**
	 * Public market id constants. The values run 50 to 72 without gaps, then jump to 77, 80 and
	 * 208, so check the whole list before adding an id to avoid a duplicate.
	 */
	public static final int			MARKET_ANDROID			= 50;
	public static final int			MARKET_DEFAULT			= 51;
	public static final int			MARKET_TENCENT			= 52;
	public static final int			MARKET_JIFENG			= 53;
	public static final int			MARKET_ANZHUO			= 54;
	public static final int			MARKET_ANZHI			= 55;
	public static final int			MARKET_NDUO				= 56;
	public static final int			MARKET_YOUYI			= 57;
	public static final int			MARKET_YINGYONGHUI		= 58;
	public static final int			MARKET_QIXING_MANUFACTUER	= 59;
	public static final int			MARKET_91				= 60;
	public static final int			MARKET_WEIXIN			= 61;
	public static final int			MARKET_MOBILE			= 62;
	public static final int			MARKET_MALATA			= 63;
	public static final int			MARKET_SAMSUNG			= 64;
	public static final int			MARKET_WANDOUJIA		= 65;
	public static final int			MARKET_OPPO				= 66;
	public static final int			MARKET_HUAWEI			= 67;
	public static final int			MARKET_JINLI			= 68;
	public static final int			MARKET_MEIZU			= 69;
	public static final int			MARKET_ZHONGXING		= 70;
	public static final int			MARKET_SAMSUNG_CUSTOMIZE= 71;
	public static final int			MARKET_AMAZON			= 72;
	public static final int			MARKET_BAIDU			= 77;
	public static final int			MARKET_DIANXIN			= 80;
	public static final int			MARKET_TCL_J926T		= 208;

	/**
	 * Log tag used by this class's own printTag calls.
	 */
	private static final String		TAG						= "Statistic";
	public static final String		TAG_STA					= "STEP_STAT";
	private static final int		TRY_TIMES				= 2;
	/**
	 * Keys for the propsMap handed to postHttpRequest. KEY_CMD is the one every report needs:
	 * reportGeneralStatistic parses its value as an int and dispatches on it, so a missing or
	 * non-numeric value makes Integer.parseInt throw before anything is sent.
	 */
	public static final String		KEY_CMD					= "cmd";
	/**
	 * retryTimes is read in cmd 6 through Utils.optInt with a default of 0, so only the
	 * reportDuration overload that takes retryTimes fills it; the other overload leaves it absent.
	 */
	public static final String		KEY_RETRY_TIMES			= "retryTimes";
	public static final String		KEY_START_EXIT			= "startOrExit";
	public static final String		KEY_REQUEST_URL			= "requestUrl";
	public static final String		KEY_REQUEST_IP			= "requestIp";
	public static final String		KEY_LAUNCH_TIME			= "launchTime";
	public static final String		KEY_MODULE_ID			= "moduleId";
	/**
	 * In cmd 6, moduleId and connectionDuration are parsed unconditionally, while readDataDuration
	 * and requestUrl are each sent only when their key is present in the map.
	 */
	public static final String		KEY_READDATA_DURATION	= "readDataDuration";
	public static final String		KEY_CONNECTION_DURATION	= "connectionDuration";
	/**
	 * Keys filled by reportException and read by the cmd 7 case. There, module id and error number
	 * are required ints, and the URL, description and is-last flag are skipped when empty. The key
	 * strings must match exactly on both sides, including the spelling ExcptionErrorno.
	 */
	public static final String		KEY_EXCEPTION_MODULE_ID	= "ExceptionModuleId";
	public static final String		KEY_EXCEPTION_ERROR_NO	= "ExcptionErrorno";
	public static final String		KEY_EXCEPTION_REQUEST_URL = "ExceptionRequestUrl";
	public static final String		KEY_EXCEPTION_DESCRIPTION = "ExceptionDescription";
	public static final String		KEY_EXCEPTION_IS_LAST	= "ExceptionIsLast";
	/**
	 * externApp and totalDuration are optional cmd 6 fields; externApp is sent as a string, while
	 * totalDuration is parsed as an int, so a non-numeric totalDuration throws and drops the
	 * report.
	 */
	public static final String		KEY_EXTERNAL_APP		= "externApp";
	public static final String		KEY_APP_PLATFORM		= "appPlatform";
	public static final String		KEY_APP_ACTIVATE_DURATION = "appDuration";
	public static final String		KEY_TOTAL_DURATION		= "totalDuration";
	public static final String		KEY_APP_DURATION		= "app_duration";
	public static final String		KEY_BEHAVE_ACTION		= "behave_action";
	public static final String		KEY_SEARCH_IS_HOT_KEYWORDS	= "searchIsHostKeyWords";	//这个地方有语法错误（HOT）
	public static final String		KEY_SEARCH_KEYWORDS_NUM	= "searchKeyWordsNum";
	public static final String		KEY_SEARCH_KEY_WORDS	= "searchKeyWords";
	public static final String		KEY_SEARCH_COMPOSITE_NUM= "searchCompositeNum";
	public static final String		KEY_SEARCH_CLICK_INDEX	= "searchClickIndex";
	public static final String		KEY_SEARCH_CLICK_TYPE	= "searchClickType";
	public static final String		KEY_SEARCH_CLASSIC_NUM	= "searchDirectNum";
	public static final String		KEY_MULTISCREEN_CONTROLTASK_ACTION	= "MTSControlTaskAction";
	public static final String		KEY_MULTISCREEN_COSTTIME			= "MTSCostTime";
	public static final String		KEY_MULTISCREEN_DST_DEVICE_GUID		= "MTSDstDeviceGuid";
	public static final String		KEY_MULTISCREEN_EPISODE_NAME		= "MTSEpisodeName";
	public static final String		KEY_MULTISCREEN_EPISODE_URL			= "MTSEpisodeUrl";
	public static final String		KEY_MULTISCREEN_ERRORCODE			= "MTSErrorCode";
	public static final String		KEY_MULTISCREEN_IFDELETEFILE		= "MTSIfDeleteFile";
	public static final String		KEY_MULTISCREEN_REPORT_TYPE			= "MTSReportType";
	public static final String		KEY_MULTISCREEN_SRC_DEVICE_GUID		= "MTSSrcDeviceGuid";
	/**
	 * String command codes. The dispatch in reportGeneralStatistic switches on the small integers
	 * 6, 7, 8, 9, 13, 14 and 32 taken from KEY_CMD, not on these strings.
	 */
	private static final String		STAT_CMD_OPEN_STATISTIC	= "1001";
	private static final String		STAT_CMD_CLOSE_STATISTIC= "1002";
	private static final String		STAT_CMD_START_PLAY		= "1003";
	private static final String		STAT_CMD_PLAY_SUCCESS	= "1004";
	private static final String		STAT_CMD_PLAY_END		= "1005";
	private static final String		STAT_CMD_PLAY_STOP		= "1006";
	private static final String		STAT_CMD_ONLINE			= "1007";
	private static final String		STAT_CMD_SEARCH			= "1008";
	private static final String		STAT_CMD_DOWNLOAD_START = "1009";
	private static final String		STAT_CMD_DOWNLOAD_SUCCESS	= "1010";
	private static final String		STAT_CMD_LOAD_PAGE		= "1011";
	private static final String		STAT_CMD_PALYER_BUFFERED = "1012";
	private static final String		STAT_CMD_VIDEO_PLAY_SERVER_ERR = "1013";
	private static final String		STAT_CMD_APP_SUSPEND	= "1019";
	private static final String		STAT_CMD_APP_ACTIVATE_DURATION = "1020";
	private static final String		STAT_CMD_CLICK_CHANNEL	= "1021";
	private static final String		STAT_CMD_CLICK_VIDEO_ITEM = "1022";
	private static final String		STAT_CMD_BUFFER_TIMES_IN_5MINITUTES = "1023";
	private static final String		STAT_CMD_APP_UPGRADE_SUCCESS = "1024";
	private static final String		STAT_CMD_QQLOGIN_MODE	= "1025";
	private static final String		STAT_CMD_WEIBO_SHARE_SUCCESS = "1026";
	private static final String		STAT_CMD_DLNA_DEVICE_FOUND = "1027";
	private static final String		STAT_CMD_PLAY_IN_DLNA_DEVICE = "1028";
	public static final String		STAT_CMD_CRASH_REPORT	= "1015";
	private static final String		STAT_CMD_VIDEO_GETURL	= "1014";
	private static final String		STAT_CMD_UI_VISIABLE_DURATION			= "1017";
	private static final String		STAT_CMD_RESORT_VIDEO_LIST				= "1029";
	private static final String		STAT_CMD_SERVER_DATA_ERROR				= "1030";
	private static final String		TAG_CMD					= "cmd";
	private static final String		TAG_TYPE				= "type";
	private static final String		TAG_VID					= "vid";
	private static final String		TAG_COVERID				= "cid";
	private static final String		TAG_DESC				= "description";
	private static final String		TAG_RESOLUTION			= "resolution";
	private static final String		TAG_LOADTIME			= "loadtime";
	private static final String		TAG_MODULEID			= "module_id";
	/**
	 * On/off flag strings: init sets mJailBroken from isJailBroken and always sets mDebugEnaled to
	 * the off value.
	 */
	private static final String		STATE_ENABLE			= "1";
	private static final String		STATE_DISABLE			= "0";
	/**
	 * CRLF separator; the report log in reportGeneralStatistic ends every line with the same two
	 * characters written literally.
	 */
	public static final String		LINE					= "\r\n";
	
	public static final String STEP6 = "4";
	public static final String STEP9 = "6";
	public static final String STEP60 = "60";
	public static final String STEP61 = "61";
	public static final String STEP62 = "62";
	public static final String STEP1009 = "1009";
	public static final String STEP1011 = "1011";
	public static final String STEP31 = "31";
	public static final String STEP32 = "32";
	/**
	 * Two independent code sets overlap here. The start-position pair uses 0 and 1 and the
	 * replay-source set uses 1 to 5, so FROM_LAST_POSITION and FROM_PLAYER_ACTIVITY are both 1,
	 * and a bare value does not tell which set it came from.
	 */
	public static final int FROM_START_POSITION = 0; //从起始位置开始
	public static final int FROM_LAST_POSITION = 1; //从上次播放的位置开始
	public static final int FROM_PLAYER_ACTIVITY = 1; // 播放页重播
	public static final int FROM_HOME_ACTIVITY = 2; // 首页重播
	public static final int FROM_EXIT_BUTTON = 3;
	public static final int FROM_VIDEOINFO_ACTIVITY = 4; // 详情页播放
	public static final int FROM_CHANNEL_LIST_ACTIVITY = 5; // 直播频道列表播放

	/**
	 * Play-type codes, listed out of numeric order: VOD 0, LIVE 1, VOD_HLS 2, VOD_WEB 3, OFFLINE
	 * 4.
	 */
	public static final int LIVE = 1; //直播
	public static final int VOD = 0; // 点播
    public static final int VOD_WEB = 3; //网页点播
	public static final int OFFLINE = 4; // 离线
	public static final int VOD_HLS = 2; // 点播HLS
	public static final int CPAY_CHECK_CHARGE = 1; // 认证付费视频
	public static final int MP4_FORMAT = 2; // mp4格式
	public static final int CHARGE_SINGLE = 1; // 单片购买
	public static final int PAYED_MONTH = 2; //包月用户
	public static final int UNPAYED_USER = 0; //非付费用户
	/**
	 * -2 keeps this status apart from NO_VALUE (-1) and from the pay-status codes 0 to 2 above.
	 */
	public static final int INVALID_URSER = -2;
	public static final int SID_LOGIN = 1; // 登陆标记
	public static final int SID_SHARE_BLOG = 2; // 分享微博标记
    /**
     * General not-set marker; -1 is also what stringToInt returns for empty or unparsable text,
     * and the default that reportGeneralStatistic sends for biz_type when parsing fails.
     */
    public static final int NO_VALUE = -1;

    /**
     * Device-type values written to mPlayerPlatform: matchPlatform maps platform 2 to ANDROID_PAD
     * (5) and 3 to ANDROID_PHONE (2), and the field is then sent as devtype and through
     * setDeviceType.
     */
    public static final int ANDROID_PHONE = 2;
    public static final int ANDROID_PAD = 5;

	/**
	 * Results of getNetWorkType: NONE when no network is active, WIFI when the active type name is
	 * wifi in any letter case, and 3G for every other active type, including non-mobile ones.
	 */
	public static final int			NETWORK_NONE					= 0;
	public static final int			NETWORK_WIFI					= 1;
	public static final int			NETWORK_3G						= 2;
    /**
     * Thirty seconds in milliseconds: 30 * 1000 = 30000.
     */
    public static final int         TIME_30S                        = 30 * 1000;
	/**
	 * Push message type codes; the subscribe type 2 is declared after the circle type 3, so source
	 * order is not numeric order.
	 */
	public static final int			PUSH_MSG_TYPE_GENERAL			= 1;
	public static final int			PUSH_MSG_TYPE_CIRCLE			= 3;
	//订阅消息
	public static final int			PUSH_MSG_TYPE_SUBSCRIBE			= 2;

	/**
	 * When a push message is reported: on click (1) or on receipt (2).
	 */
	public static final int			PUSH_MSG_REPORT_TIME_CLICK		= 1;
	public static final int			PUSH_MSG_REPORT_TIME_RECEIVE	= 2;

	public static final String		KEY_PUSH_MSG_ID					= "pushMsgId";
	public static final String		KEY_PUSH_MSG_TYPE				= "pushMsgType";
	public static final String		KEY_PUSH_MSG_COVER_COUNT		= "pushMsgCoverCount";
	public static final String		KEY_PUSH_MSG_LAST_ST			= "pushMsgLastST";
	public static final String		KEY_PUSH_MSG_ACT_TYPE			= "pushMsgActType";
	public static final String		KEY_PUSH_MSG_ACTION_URL			= "msg_action_url";
	public static final String		KEY_PUSH_STYLE					= "pushMsgStyle";
	/**
	 * Where a play URL came from: unknown 0, server 1, default 2, offline 3.
	 */
	public static final int			URL_UNKNOWN						= 0;
	public static final int			URL_FROM_SERVER					= 1;
	public static final int			URL_FROM_DEFAULT				= 2;
	public static final int			URL_FROM_OFFLINE				= 3;
    /**
     * Post mode codes, HTTP 0 and TCP 1; they are plain static ints rather than final constants,
     * so an assignment anywhere changes them for the whole process.
     */
    public  static int POST_HTTP_MODE = 0;
    public  static int POST_TCP_MODE = 1;

	/**
	 * Launch source codes 0 to 2; these are separate from the startOrExit value that cmd 6 reads,
	 * where 1 is logged as a fresh launch.
	 */
	public static final int LAUNCH_NEW_APP = 0; // 新启动应用
	public static final int LAUNCH_FROM_INACTIVATE = 1; //非激活状态启动
	public static final int LAUNCH_FROM_WEIBO = 2; //从用户点击微博链接启动

	/**
	 * Wall-clock milliseconds recorded by reportAppStart and sent as stick by getCommonParams;
	 * static, so it survives quit(), and 0 until reportAppStart runs.
	 */
	private static long		mAppStartTime;
	/**
	 * Wall-clock milliseconds recorded by setAppActivateTimeVal and sent as activate_time; 0 until
	 * that method runs.
	 */
	private static long		mAppActivateTime;
	private static int		mAppId;
	/**
	 * Device identifiers filled once in init and only read afterwards. Any of them stays null when
	 * its system service returns nothing, which is why getCommonParams swaps null or empty values
	 * for empty strings.
	 */
	private String			MAC;
    private String			IMEI;
	private String			IMSI;
	private String			GUID;
	private String			mAndroidVersion;
	private String			mQQLiveVersion;
	/**
	 * Mobile country and network codes copied from the resource Configuration; there, 0 means the
	 * value is undefined, as on a device without a SIM.
	 */
	private int				MCC;
	private int				MNC;
	/**
	 * Screen size as width*height in pixels, taken from the display metrics once at init time.
	 */
	private String			mResolution;
	private String			mModel;
	/**
	 * Static context used by everything here, including the ReportLogDB lookups made from static
	 * methods; each constructor call replaces it.
	 */
	private static Context	mContext;
	/**
	 * Only a cache of the last result: getNetworkType recomputes it on every call.
	 */
	private int				mNetworkType;
	/**
	 * Static platform code passed to the constructor when getInstance creates the singleton;
	 * default 3. init writes the constructor argument back through setOzPlatform, so a value set
	 * before first use carries into the new instance.
	 */
	static int				mOzPlatform			= 3;
	/**
	 * Device type sent with every report, starting at 2 (ANDROID_PHONE); matchPlatform overwrites
	 * it from a platform code.
	 */
	public int				mPlayerPlatform		= 2; //默认手机平台
	/**
	 * Flag strings built from STATE_ENABLE and STATE_DISABLE in init.
	 */
	private String			mJailBroken;
	private String			mDebugEnaled;
    /**
     * Handler bound to the looper of the background thread started by getInstance. It is null
     * until that thread has run, and it is public so that thread can assign it.
     */
    public  Handler         mHandler = null;
    /**
     * Per-instance native report buffer. Every setter in reportGeneralStatistic writes into the
     * singleton's copy, so set, send and clear have to run as one block for each report.
     */
    private JniReport       mJniReport = null;

	/**
	 * The single instance, created lazily under the class lock and cleared by quit().
	 */
	private static Statistic	_instance;

	/**
	 * Native time values for activation and start, filled by JniReport.getTimeVal. Only indexes 0
	 * and 1 are read, so JniReport.TIMEVAL_LEN must be at least 2; both entries stay 0 until
	 * filled, which getCommonParams turns into "0,0".
	 */
	private static long[]               mAppActivateTimeVal         = new long[JniReport.TIMEVAL_LEN];
	private static long[]               mAppStartTimeVal            = new long[JniReport.TIMEVAL_LEN];
	/**
	 * commonFinalPros holds device facts built once; commonPros is rebuilt from it on every
	 * getCommonParams call, so the object returned by one call is replaced, not updated, by the
	 * next.
	 */
	private static Properties commonPros = null;
	private static Properties commonFinalPros = null;
	/**
	 * Version name cached by getAppVersionName; it stays null after a failed lookup, so the lookup
	 * is tried again on the next call.
	 */
	private static String appVersionName = null;
	
	/**
	 * Public per-play fields: init sets playerCmid to the device id and playerVersion to the app
	 * version, and callers write the rest.
	 */
	public int playerIdx;
	public String playerUin;
	public String playerVersion;
	public int playerLevel;
	public int playerTpay;
	public int playerNetwork;
	public int playerDltype;
	public long playerLoadwait;
	public long playerBufferwait;
	public String playerCmid;
	public int playerRnum;
	public long playerBufferSize;
	public int playerIspac;
	public String playerUrl;
	public String playerInfoUrl;
	public String playerExid;
	public String cgiUrl;
	
	/**
	 * Device id read from settings in init; null when that setting is absent.
	 */
	public String getGUID() 
	{
		return GUID;
	}

	public int getMCC() 
	{
		return MCC;
	}

	public int getMNC() 
	{
		return MNC;
	}

	/**
	 * Unlike the other getters, this one queries ConnectivityManager on every call and stores the
	 * result in mNetworkType. It relies on mContext, which the constructor sets.
	 */
	public int getNetworkType() 
	{	
		mNetworkType = getNetWorkType(mContext);
		return mNetworkType;
	}
	
	/**
	 * Static setter, so it affects the next singleton creation as well as the current one; init
	 * calls it with the constructor argument.
	 */
	public static void setOzPlatform(int ozPlatform)
    {
        Statistic.mOzPlatform = ozPlatform;
    }
    
	public String getResolution() 
	{
		return mResolution;
	}

	
	
	public String getIMEI() 
	{
		return IMEI;
	}

	public String getIMSI() 
	{
		return IMSI;
	}

	public String getMAC() 
	{
		return MAC;
	}

	/**
	 * Private; reached only through getInstance, which passes mOzPlatform. The JniReport is
	 * created before init, so the instance is complete once init returns.
	 */
	private Statistic(Context context, int ozplatform)
    {
		// Writes the static context, so the latest construction decides the context seen by static
		// users such as reportCaches.
		mContext = context;
        mJniReport = new JniReport();
		init(ozplatform);
	}
	
	/**
	 * Reads each device fact once from system services and resources. The getters later return
	 * these snapshots; only the network type is read again on demand.
	 */
	private void init(int ozplatform)
	{
		// ANDROID_ID supplies the setting name. The value may be null, and the same value becomes
		// playerCmid below.
		GUID = Settings.System.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		setOzPlatform(ozplatform);
		playerCmid = GUID;
		String info = "DeviceId:" + GUID;
		// getDeviceId and getSubscriberId may return null, for example without a SIM; this null
		// check only guards the service itself.
		TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != telManager)
		{
			IMEI = telManager.getDeviceId();
			IMSI = telManager.getSubscriberId();
		}
		mAndroidVersion = Build.VERSION.RELEASE;
		info += (";Android Version:" + mAndroidVersion);
		WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		// MAC stays null when the Wi-Fi manager returns no connection info.
		if (null != wifiInfo) 
		{
			MAC = wifiInfo.getMacAddress();
		}
		Configuration config = mContext.getResources().getConfiguration();
		if(null != config)
		{
			MCC = config.mcc;
			MNC = config.mnc;
		}
		// isJailBroken returns false in this class, so this branch sets the disabled flag.
		if (isJailBroken())
			mJailBroken = STATE_ENABLE;
		else
			mJailBroken = STATE_DISABLE;
		mDebugEnaled = STATE_DISABLE;
		// Goes through the cached static lookup, so this version name is shared with later
		// getAppVersionName calls.
		mQQLiveVersion = getAppVersionName(mContext);
		info += ";App Version:" + mQQLiveVersion;
		playerVersion = mQQLiveVersion;
		mModel = Build.MODEL;
		info += ";Device Model:" + mModel;
		// Joins the two pixel counts with '*', so a 720 by 1280 display gives 720*1280; the
		// orientation at init time decides which count comes first.
		mResolution = mContext.getResources().getDisplayMetrics().widthPixels + "*"
				+ mContext.getResources().getDisplayMetrics().heightPixels;
		info += ";Device Resolution:" + mResolution;
	}

    /**
     * Exposes this instance's JniReport; reportGeneralStatistic and setAppActivateTimeVal write
     * through it on the singleton.
     */
    public JniReport getJniReport()
    {
        return mJniReport;
    }

    public void reportWithoutPrint() 
    {
    }
    
	/**
	 * Shortcut for a cmd 7 report with error number 0 and is-last flag 1.
	 */
	public void reportCgiException(int moduleId, String reqUrl, String desc) 
	{
		reportException(moduleId, 0, reqUrl, desc, 1);
	}

	/**
	 * Same as the five-argument form, with isLast fixed at 1.
	 */
	public void reportException(int moduleId, int errorNo, String reqUrl, String desc) 
	{
		reportException(moduleId, errorNo, reqUrl, desc, 1);
	}

	/**
	 * Builds a cmd 7 (module exception) map and queues it. Ints are stored as decimal strings
	 * because the map is String to String; the cmd 7 case parses module id and error number back,
	 * so these two always parse. A null reqUrl or desc is stored as null and then skipped by the
	 * isEmpty checks in that case.
	 */
	public void reportException(int moduleId, int errorNo, String reqUrl, String desc, int isLast) 
	{
        HashMap<String, String> propsMap = new HashMap<String, String>();
        propsMap.put(Statistic.KEY_CMD, Integer.toString(7));
        propsMap.put(Statistic.KEY_EXCEPTION_MODULE_ID, Integer.toString(moduleId));
        propsMap.put(Statistic.KEY_EXCEPTION_ERROR_NO, Integer.toString(errorNo));
        propsMap.put(Statistic.KEY_EXCEPTION_REQUEST_URL, reqUrl);
        propsMap.put(Statistic.KEY_EXCEPTION_DESCRIPTION, desc);
        propsMap.put(Statistic.KEY_EXCEPTION_IS_LAST, Integer.toString(isLast));
        // biz_type is added only when the channel id is non-empty; confid and player_confid are
        // always added, so the receiving case always finds them.
        if (!TextUtils.isEmpty(PlayerStrategy.getPlayerChannelId()))
        {
        	propsMap.put("biz_type", PlayerStrategy.getPlayerChannelId());
        }
        propsMap.put("confid", Integer.toString(TencentVideo.getConfid()));
        propsMap.put("player_confid", String.valueOf(TencentVideo.getPlayerConfId()));
        // extraInfo goes in only when non-empty, so the receiving case never sends an empty
        // extra-info string.
        if(!TextUtils.isEmpty(TencentVideo.getExtraInfo()))
        {
        	propsMap.put("extraInfo", TencentVideo.getExtraInfo());
        }
        // Queues the send on the report thread; this method returns before anything is sent.
        postHttpRequestThread(propsMap, JniReport.REPORT_SERVER);
	}

    /**
     * Variant without the is-last key, so the cmd 7 case skips that field; otherwise it fills the
     * same keys as the other exception reports.
     */
    public void reportException(int moduleId, int errorNo, String reqUrl, String serverIp, String desc)
    {
        HashMap<String, String> propsMap = new HashMap<String, String>();
        propsMap.put(Statistic.KEY_CMD, Integer.toString(7));
        propsMap.put(Statistic.KEY_EXCEPTION_MODULE_ID, Integer.toString(moduleId));
        propsMap.put(Statistic.KEY_EXCEPTION_ERROR_NO, Integer.toString(errorNo));
        propsMap.put(Statistic.KEY_EXCEPTION_REQUEST_URL, reqUrl);
        propsMap.put(Statistic.KEY_EXCEPTION_DESCRIPTION, desc);

        if (!TextUtils.isEmpty(PlayerStrategy.getPlayerChannelId()))
        {
            propsMap.put("biz_type", PlayerStrategy.getPlayerChannelId());
        }
        propsMap.put("confid", Integer.toString(TencentVideo.getConfid()));
        propsMap.put("player_confid", String.valueOf(TencentVideo.getPlayerConfId()));
        if(!TextUtils.isEmpty(TencentVideo.getExtraInfo()))
        {
            propsMap.put("extraInfo", TencentVideo.getExtraInfo());
        }

        postHttpRequestThread(propsMap, JniReport.REPORT_SERVER);
    }

    /**
     * Static: records the activation wall-clock time and, when the native report library is
     * enabled, the native time pair. It goes through getInstance, so calling it may create the
     * singleton and its looper thread. Any exception from the native call is swallowed and leaves
     * the previous pair in place.
     */
    public static void setAppActivateTimeVal()
    {
        mAppActivateTime = System.currentTimeMillis();
        Statistic sta = Statistic.getInstance();
        // On devices where the native library is off, the activation pair is never filled and
        // stays 0,0.
        if (JniReport.getJniReportEnable())
        {
            try
            {
                sta.getJniReport().getTimeVal(mAppActivateTimeVal);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Records the start time in both forms; getTimeVal is called directly here, so any exception
     * from it reaches the caller.
     */
    public void reportAppStart()
    {
        mAppStartTime = System.currentTimeMillis();
        mJniReport.getTimeVal(mAppStartTimeVal);
    }

	/**
	 * Builds a cmd 6 (module duration) map without retryTimes, so the cmd 6 case sends 0 for it.
	 * Durations travel as decimal strings: a connectDuration of 120 becomes "120" and is parsed
	 * back to 120 before being sent.
	 */
	public void reportDuration(int moduleId, String reqUrl, int connectDuration, int readDataDuration)
	{
        HashMap<String, String> propsMap = new HashMap<String, String>();
        propsMap.put(Statistic.KEY_CMD, Integer.toString(6));
        propsMap.put(Statistic.KEY_MODULE_ID, Integer.toString(moduleId));
        propsMap.put(Statistic.KEY_CONNECTION_DURATION, Integer.toString(connectDuration));
        propsMap.put(Statistic.KEY_READDATA_DURATION, Integer.toString(readDataDuration));
        propsMap.put(Statistic.KEY_REQUEST_URL, reqUrl);
        if (!TextUtils.isEmpty(PlayerStrategy.getPlayerChannelId()))
        {
        	propsMap.put("biz_type", PlayerStrategy.getPlayerChannelId());
        }
        propsMap.put("confid", Integer.toString(TencentVideo.getConfid()));
        propsMap.put("player_confid", String.valueOf(TencentVideo.getPlayerConfId()));
        if(!TextUtils.isEmpty(TencentVideo.getExtraInfo()))
        {
        	propsMap.put("extraInfo", TencentVideo.getExtraInfo());
        }
        postHttpRequestThread(propsMap, JniReport.REPORT_SERVER);
	}
    
    /**
     * Same cmd 6 map as the other overload plus retryTimes; the parameter order differs, with the
     * URL last.
     */
    public void reportDuration(int moduleId, int connectDuration, int readDataDuration, int retryTimes, String reqUrl) 
	{
        HashMap<String, String> propsMap = new HashMap<String, String>();
        propsMap.put(Statistic.KEY_CMD, Integer.toString(6));
        propsMap.put(Statistic.KEY_RETRY_TIMES, Integer.toString(retryTimes));
        propsMap.put(Statistic.KEY_MODULE_ID, Integer.toString(moduleId));
        propsMap.put(Statistic.KEY_CONNECTION_DURATION, Integer.toString(connectDuration));
        propsMap.put(Statistic.KEY_READDATA_DURATION, Integer.toString(readDataDuration));
        propsMap.put(Statistic.KEY_REQUEST_URL, reqUrl);
        if (!TextUtils.isEmpty(PlayerStrategy.getPlayerChannelId()))
        {
        	propsMap.put("biz_type", PlayerStrategy.getPlayerChannelId());
        }
        propsMap.put("confid", Integer.toString(TencentVideo.getConfid()));
        propsMap.put("player_confid", String.valueOf(TencentVideo.getPlayerConfId()));
        if(!TextUtils.isEmpty(TencentVideo.getExtraInfo()))
        {
        	propsMap.put("extraInfo", TencentVideo.getExtraInfo());
        }
        postHttpRequestThread(propsMap, JniReport.REPORT_SERVER);
	}

	/**
	 * Lazily creates the singleton with the given context, then starts a thread that prepares a
	 * Looper, stores a Handler for it in mHandler and loops until quit(). The method returns at
	 * once, so mHandler can still be null for the first reports; postHttpRequestThread handles
	 * that. Once the singleton exists, later calls ignore their context argument.
	 */
	public static synchronized Statistic getInstance(Context context)
	{
		// Checked under the class lock, so two threads cannot both construct an instance.
		if (_instance == null)
		{
			_instance = new Statistic(context, mOzPlatform);
            // One looper thread per created singleton; after quit() and a new getInstance, a fresh
            // thread is started.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Looper.prepare has to come before new Handler() on this thread, because the
                    // Handler constructor throws on a thread without a looper.
                    Looper.prepare();
                    // Assigned from the new thread, so a caller of getInstance may still see null
                    // here for a short while.
                    _instance.mHandler = new Handler();
                    // Blocks here running posted StatCmd tasks until quit() stops the looper.
                    Looper.loop();
                }
            }).start();
		}
		return _instance;
	}
	
	/**
	 * Maps platform code 2 to ANDROID_PAD and 3 to ANDROID_PHONE; any other code keeps the current
	 * mPlayerPlatform. The result is pushed to the native report in every case.
	 */
	private void matchPlatform(int nPlatform)
	{
        switch(nPlatform){
            case 2:
                mPlayerPlatform = Statistic.ANDROID_PAD;
                break;
            case 3:
                mPlayerPlatform = Statistic.ANDROID_PHONE;                
                break;
        }
        mJniReport.setDeviceType(mPlayerPlatform);
	}
	
	/**
	 * Same as getInstance(Context), but the context comes from the static config getter, so that
	 * context must already be set when this creates the singleton.
	 */
	public static synchronized Statistic getInstance()
	{
		if (_instance == null)
		{
			_instance = new Statistic(TencentVideo.getContext(), mOzPlatform);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    _instance.mHandler = new Handler();
                    Looper.loop();
                }
            }).start();
		}
		return _instance;
	}

    /**
     * Stops the looper thread and drops the singleton, but only when the handler exists; called
     * before the looper thread has set mHandler, it changes nothing. Static times and cached
     * Properties stay as they are.
     */
    public static synchronized void quit()
    {
        if(_instance != null && _instance.mHandler != null){
            // Looper.quit discards messages that have not run yet, so queued reports still waiting
            // are dropped.
            _instance.mHandler.getLooper().quit();
            _instance = null;
        }
    }

	/**
	 * Returns device facts plus per-call values as a Properties. Properties is Hashtable-based and
	 * throws NullPointerException for a null value, which is why each string falls back to an
	 * empty string. The device part, net_type included, is computed on the first call and reused;
	 * guid, the second identity string, the times, event_time and report_sequence are read anew on
	 * each call.
	 */
	public synchronized Properties getCommonParams()
	{
        // Built on the first call only; quit() does not reset it, so it also survives into a new
        // singleton.
        if(commonFinalPros == null)
        {
        	commonFinalPros = new Properties();
        	// Reads through getInstance rather than this; once the singleton exists they are the
        	// same object.
        	Statistic sta = Statistic.getInstance();
        	if (!TextUtils.isEmpty(sta.getIMEI()))
        		commonFinalPros.put("imei", sta.getIMEI());
    		else
        		commonFinalPros.put("imei", "");
        	if (!TextUtils.isEmpty(sta.getIMSI()))
        		commonFinalPros.put("imsi", sta.getIMSI());
    		else
    			commonFinalPros.put("imsi", "");
        	if (!TextUtils.isEmpty(sta.getMAC()))
        		commonFinalPros.put("mac", sta.getMAC());
    		else
    			commonFinalPros.put("mac", "");
    		if (!TextUtils.isEmpty(sta.getGUID()))
    			commonFinalPros.put("devid", sta.getGUID());
    		else
    			commonFinalPros.put("devid", "");
    		// Ints are autoboxed into the Properties, so mcc, mnc, net_type and devtype are
    		// Integer objects, not strings, and getProperty returns null for them.
    		commonFinalPros.put("mcc", sta.getMCC());
    		commonFinalPros.put("mnc", sta.getMNC());
    		// The network type is read once here with the rest of the cached part.
    		commonFinalPros.put("net_type", sta.getNetworkType());
    		if (!TextUtils.isEmpty(sta.getResolution()))
    			commonFinalPros.put("rslt", sta.getResolution());
    		else
    			commonFinalPros.put("rslt", "");
    		if (!TextUtils.isEmpty(Build.MODEL))
    			commonFinalPros.put("dev_model", Build.MODEL);
    		else
    			commonFinalPros.put("dev_model", "");
    		commonFinalPros.put("devtype", sta.mPlayerPlatform);
           	commonFinalPros.put("install_time", TencentVideo.getAppInstallTime());
    		commonFinalPros.put("market_id", TencentVideo.getMarketId());
    		if (!TextUtils.isEmpty(TencentVideo.getAppVersionName()))
    			commonFinalPros.put("app_ver", TencentVideo.getAppVersionName());
    		else
    			commonFinalPros.put("app_ver", "");
    		if (!TextUtils.isEmpty(Build.VERSION.RELEASE))
    			commonFinalPros.put("os_ver", Build.VERSION.RELEASE);
    		else
    			commonFinalPros.put("os_ver", "");
        }
        // A new Properties is made on each call and seeded with the cached device part, so a
        // caller may modify the returned object without touching the cache.
        commonPros = new Properties();
        commonPros.putAll(commonFinalPros);
        // guid is read on every call, so a value set after the first call is still reported.
        if (!TextUtils.isEmpty(TencentVideo.getStaGuid()))
        {
        	commonPros.put("guid", TencentVideo.getStaGuid());
        }
        else
        {
        	commonPros.put("guid", "");
        }
        if (!TextUtils.isEmpty(TencentVideo.getQQ()))
        {
        	commonPros.put("qq", TencentVideo.getQQ());
        }
        else
        {
        	commonPros.put("qq", "");
        }
        //程序启动的相关信息
        commonPros.put("stick", mAppStartTime);
        // Joins index 0 and 1 with a comma: values 12 and 345 give "12,345", and before
        // reportAppStart runs the string is "0,0".
        String strStartTimeJni = String.valueOf(mAppStartTimeVal[0]) + "," + String.valueOf(mAppStartTimeVal[1]);
        if (!TextUtils.isEmpty(strStartTimeJni))
        {
        	commonPros.put("stick_jni", strStartTimeJni);
        }
        else
        {
        	commonPros.put("stick_jni", "");
        }
        // Long values are boxed as well, so stick and activate_time are Long objects in the
        // result.
        commonPros.put("activate_time", mAppActivateTime);
        String strActivateTimeJni = String.valueOf(mAppActivateTimeVal[0]) + "," + String.valueOf(mAppActivateTimeVal[1]);
        if (!TextUtils.isEmpty(strActivateTimeJni))
        {
        	commonPros.put("activate_time_jni", strActivateTimeJni);
        }
        else
        {
        	commonPros.put("activate_time_jni", "");
        }
        // event_time marks when this Properties was built, not when it is sent.
        commonPros.put("event_time", Utils.getLongTimeStr());
        // The sequence value is read from Reporter at the time of this call.
        commonPros.put("report_sequence", Reporter.getReportSeq());
        return commonPros;
	}

	/**
	 * Sends on the singleton's looper thread when mHandler exists, so those reports run one after
	 * another in post order. Before that, it starts a new thread per report, and such reports can
	 * run at the same time as others.
	 */
	public void postHttpRequestThread(final HashMap<String, String> params, final String host)
	{
        // A null handler means the looper thread has not assigned it yet.
        if(mHandler == null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    postHttpRequest(params, host);
                }
            }).start();
        }else{
            // post enqueues the task; queued reports run in the order they were posted.
            mHandler.post(new StatCmd(params, host));
        }
	}
    /**
     * Runnable wrapper for one queued report. It keeps the map it was given, so a caller that
     * changes that map after queuing changes what is sent.
     */
    static class StatCmd implements Runnable{
        public final HashMap<String, String> mParams;
        public final String mHost;
        public StatCmd(final HashMap<String, String> params, final String host){
            mParams = params;
            mHost = host;
        }
        
        /**
         * Runs on the looper thread; the boolean result of postHttpRequest is dropped.
         */
        @Override
        public void run() {
            postHttpRequest(mParams, mHost);
        }
    };


	/**
	 * Reads the stream line by line and appends a newline after each line, so "a\r\nb" becomes
	 * "a\nb\n". A read error stops reading and returns what was read so far; the stream is closed
	 * in every case.
	 */
	public String convertStreamToString(InputStream is)
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try
		{
			// readLine strips \r\n, \r or \n, which is why the joined text uses a bare \n.
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
		}
		catch (IOException e)
		{
		}
		finally
		{
			// Errors while closing are ignored, so the text read so far is still returned.
			try
			{
				is.close();
			}
			catch (IOException e)
			{
			}
		}
		return sb.toString();
	}
	
	/**
	 * Parses decimal text: "42" gives 42, while empty or null text gives -1, and so does text that
	 * fails to parse, such as "4x" (logged). A real value of -1 cannot be told apart from these
	 * failures.
	 */
	public static int stringToInt(String strValue)
	{
        int nValue = -1;
        if(!TextUtils.isEmpty(strValue))
        {
            try
            {
                nValue = Integer.parseInt(strValue);
            }catch (NumberFormatException e) {    
                Log.printTag(FILE_NAME, 895, 40, Statistic.TAG, e.toString());
            }
        }
        return nValue;
	}
	
    /**
     * Core of the pipeline; runs on the report thread. It writes the common device fields, then
     * the fields of the cmd case, sends, and retries some commands. Parse failures on required
     * keys throw out of this method, and postHttpRequest and reportCaches catch them. logbf
     * mirrors every value set and is printed once at the end.
     */
    public static boolean reportGeneralStatistic(HashMap<String, String> propsMap) throws Exception
    {
        boolean ret = false;
        // Without the native library nothing is written or sent and false is returned, so
        // postHttpRequest may still cache a cmd 13 or cmd 8 map.
        if (!JniReport.getJniReportEnable())
        {
            Log.printTag(FILE_NAME, 906, 40, Statistic.TAG, "failed to load jniSta.so");
            ret = false;
        }
        else
        {
            
            // Throws NumberFormatException when cmd is missing or non-numeric; nothing has been
            // written to the JniReport yet at this point.
            int resultCMD = Integer.parseInt(propsMap.get(KEY_CMD));
            // This method is static, so it always uses the singleton's JniReport.
            Statistic sta = Statistic.getInstance();
            StringBuilder logbf = new StringBuilder();
            //程序基础参数
            logbf.append("===============Statistic Report============\r\n");
            logbf.append("IMEI=" + sta.getIMEI() + "\r\n");
            // Every report writes all common fields again, because clear() at the end empties the
            // JniReport after each send.
            sta.getJniReport().setIMEI(sta.getIMEI());
            logbf.append("IMSI=" + sta.getIMSI() + "\r\n");
            sta.getJniReport().setIMSI(sta.getIMSI());
            logbf.append("MAC=" + sta.getMAC() + "\r\n");
            sta.getJniReport().setMAC(sta.getMAC());
            logbf.append("deviceId=" + sta.getGUID() + "\r\n");
            sta.getJniReport().setDeviceId(sta.getGUID());
            logbf.append("MCC=" + sta.getMCC() + "\r\n");
            sta.getJniReport().setMcc(sta.getMCC());
            logbf.append("MNC=" + sta.getMNC() + "\r\n");
            sta.getJniReport().setMnc(sta.getMNC());
            logbf.append("network=" + sta.getNetworkType() + "\r\n");
            sta.getJniReport().setNetworkType(sta.getNetworkType());
            logbf.append("resolution=" + sta.getResolution() + "\r\n");
            sta.getJniReport().setDeviceResolution(sta.getResolution());
            logbf.append("Model=" + Build.MODEL + "\r\n");
            sta.getJniReport().setDeviceModel(Build.MODEL);
            logbf.append("QQ=" + TencentVideo.getQQ() + "\r\n");
            sta.getJniReport().setQQ(TencentVideo.getQQ());
            logbf.append("platform=" + sta.mPlayerPlatform + "\r\n");
            sta.getJniReport().setDeviceType(sta.mPlayerPlatform);
            logbf.append("InstallTime=" + TencentVideo.getAppInstallTime() + "\r\n");
            // Install time is sent as a string through the generic setter, built by concatenating
            // the value onto an empty string.
            sta.getJniReport().setStringKV((short)234, "" + TencentVideo.getAppInstallTime());
            logbf.append("Statistic GUID=" + TencentVideo.getStaGuid() + "\r\n");
            sta.getJniReport().setStaGuid(TencentVideo.getStaGuid());
            logbf.append("MarketId=" + TencentVideo.getMarketId() + "\r\n");
            sta.getJniReport().setAppChannelId(TencentVideo.getMarketId());
            // The SDK version is a fixed string here, separate from the host app version sent
            // next.
            logbf.append("player sdk Version=V2.7.127.0230\r\n");
            sta.getJniReport().setAppVer("V2.7.127.0230");
            logbf.append("th3 app Version=" + TencentVideo.getAppVersionName() + "\r\n");
            sta.getJniReport().setStringKV((short)1050, TencentVideo.getAppVersionName());
            logbf.append("AndroidVersion=" + Build.VERSION.RELEASE + "\r\n");
            sta.getJniReport().setOsVersion(Build.VERSION.RELEASE);
            //程序启动的相关信息
            logbf.append("程序启动时间=" + mAppStartTime + "\r\n");
            // The start and activate pairs are pushed through static calls; they go in as 0,0 if
            // the matching record method has not run.
            JniReport.setTimeVal((short)12, mAppStartTimeVal[0], mAppStartTimeVal[1]);
            logbf.append("程序激活时间（主界面从后台到前台）" + mAppActivateTime + "\r\n");
            JniReport.setTimeVal((short)13, mAppActivateTimeVal[0], mAppActivateTimeVal[1]);
            logbf.append("cmd=" + resultCMD + "\r\n");
            // The cast keeps the low 16 bits, so a cmd of 40000 would become -25536; the handled
            // commands, 6 to 32, fit.
            sta.getJniReport().setCommand((short)resultCMD);
            // Each case reads its own optional keys. For ints, an absent key is skipped, but a
            // present non-numeric value throws unless that key is parsed inside a try/catch in the
            // case.
            switch(resultCMD) {
                case 6: //模块耗时
                {
                    Properties proDuration = new Properties();
                    logbf.append("模块耗时\r\n");
                    // Module id and connection duration are required: parseInt(null) throws
                    // NumberFormatException, which abandons the whole report.
                    int nValue = Integer.parseInt(propsMap.get(KEY_MODULE_ID));
                    logbf.append("moduleId=" + nValue + "\r\n");
                    sta.getJniReport().setIntKV((short)140, nValue);
                    proDuration.put("module_id", nValue);

                    nValue = Integer.parseInt(propsMap.get(KEY_CONNECTION_DURATION));
                    logbf.append("ConnectionDuration=" + nValue + "\r\n");
                    sta.getJniReport().setIntKV((short)144, nValue);
                    proDuration.put("conn_time", nValue);
                    
                    if(propsMap.containsKey(KEY_READDATA_DURATION))
                    {
                        nValue = Integer.parseInt(propsMap.get(KEY_READDATA_DURATION));
                        logbf.append("ReadDataDuration=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)141, nValue);
                        proDuration.put("req_duration", nValue);
                    }
                    // The URL is sent as it is, and a non-empty URL is then resolved to an IP that
                    // goes under key 143.
                    if(propsMap.containsKey(KEY_REQUEST_URL))
                    {
                        String strValue = propsMap.get(KEY_REQUEST_URL);
                        logbf.append("RequestUrl=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)142, strValue);
                        if (TextUtils.isEmpty(strValue))
                        {
                        	strValue = "";
                        }
                        proDuration.put("req_url", strValue);
                        if (!TextUtils.isEmpty(strValue))
                        {
                            // changeDomainToIp does a blocking DNS lookup on the current report
                            // thread. When no host matches or the lookup fails it returns an empty
                            // string, which this case still sends under key 143.
                            strValue = changeDomainToIp(strValue);
                            logbf.append("RequestIp=" + strValue + "\r\n");
                            sta.getJniReport().setStringKV((short)143, strValue);
                            if (TextUtils.isEmpty(strValue))
                        	{
                            	strValue = "";
                        	}
                        	proDuration.put("svr_ip", strValue);
                        }
                    }
                    // startOrExit is parsed as an int: 1 is logged as a fresh launch and any other
                    // value as a return from background to foreground; the number itself is sent
                    // either way.
                    if(propsMap.containsKey(KEY_START_EXIT))
                    {
                        nValue = Integer.parseInt(propsMap.get(KEY_START_EXIT));
                        sta.getJniReport().setIntKV((short)8, nValue);
                        if (1 == nValue)
                        {
                            logbf.append("全新启动\r\n");
                        }
                        else
                        {
                            logbf.append("后台切换到前台\r\n");
                        }
                        proDuration.put("action_type", nValue);
                    }
                    if (propsMap.containsKey(KEY_EXTERNAL_APP))
                    {
                        String strValue = propsMap.get(KEY_EXTERNAL_APP);
                        logbf.append("external APP=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)451, strValue);
                        if (TextUtils.isEmpty(strValue))
                        	strValue = "";
                        proDuration.put("call_type", strValue);
                    }
                    // Because optInt takes a default of 0, an absent retryTimes sends 0 instead of
                    // being skipped like the other optional fields.
                    nValue = Utils.optInt(propsMap.get(KEY_RETRY_TIMES), 0);
                    logbf.append("RetryTimes=" + nValue + "\r\n");
                    sta.getJniReport().setIntKV((short)698, nValue);
                    proDuration.put("video_type", nValue);
                    
                    if(propsMap.containsKey(KEY_TOTAL_DURATION))
                    {
                        nValue = Integer.parseInt(propsMap.get(KEY_TOTAL_DURATION));
                        logbf.append("totalDuration=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)146, nValue);
                        proDuration.put("active_time", nValue);
                    }
                    
                    // A biz_type that fails to parse keeps -1 and is still sent, while confid and
                    // player_confid below fall back to 0. The map builders above always add confid
                    // and player_confid, but biz_type only when a channel id exists.
                    if(propsMap.containsKey("biz_type"))
                    {
                    	nValue = -1;
                        try
                        {
                        	nValue = Integer.parseInt(propsMap.get("biz_type")) ;
                        }
                        catch(Exception exception)
                        {
                            Log.printTag("", 1264, 10, "请求耗时上报", " throws exception in parsing player channel id");
                        }
                        logbf.append("[请求耗时上报][业务类型]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)80, nValue);
                        proDuration.put("biz_type", nValue);
                    }
                    
                    if(propsMap.containsKey("confid"))
                    {
                    	nValue = 0;
                        try
                        {
                        	nValue = Integer.parseInt(propsMap.get("confid")) ;
                        }
                        catch(Exception exception)
                        {
                            Log.printTag("", 1264, 10, "请求耗时上报", " throws exception in parsing player channel id");
                        }
                        logbf.append("[请求耗时上报][getmfomt配置id]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)73, nValue);
                    }
                    
                    if(propsMap.containsKey("player_confid"))
                    {
                    	nValue = 0;
                        try
                        {
                        	nValue = Integer.parseInt(propsMap.get("player_confid")) ;
                        }
                        catch(Exception exception)
                        {
                            Log.printTag("", 1264, 10, "请求耗时上报", " throws exception in parsing KEY_PLAYER_CONF_ID");
                        }
                        logbf.append("[请求耗时上报][播放器配置id]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)75, nValue);
                    }
                    
                    if(propsMap.containsKey("extraInfo"))
                    {
                    	String strValue = propsMap.get("extraInfo");
                        logbf.append("[请求耗时上报][播放器额外信息]=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)76, strValue);
                    }
                    // The mobile network class is read at send time, not taken from the map, so it
                    // reflects the network when the report goes out.
                    int mobile_network_type = VcSystemInfo.getNetworkClass(TencentVideo.getContext());
                    logbf.append("移动网络类型=" + mobile_network_type + "\r\n");
                    sta.getJniReport().setIntKV((short)72, mobile_network_type);
                    proDuration.put("mobile_network_type", mobile_network_type);
                    break;
                    }
                // Module exception: module id and error number are required ints; the URL,
                // description and is-last flag are sent only when non-empty.
                case 7: //模块异常
                {
                    Properties proException = new Properties();
                    logbf.append("模块异常\r\n");
                    int nValue = Integer.parseInt(propsMap.get(KEY_EXCEPTION_MODULE_ID));
                    logbf.append("ExceptionMoudleId=" + nValue + "\r\n");
                    sta.getJniReport().setIntKV((short)300, nValue);
                    proException.put("module_id", nValue);

                    nValue = Integer.parseInt(propsMap.get(KEY_EXCEPTION_ERROR_NO));
                    logbf.append("ExceptionErrorNo=" + nValue + "\r\n");
                    sta.getJniReport().setIntKV((short)299, nValue);
                    proException.put("err_code", nValue);

                    String strValue = propsMap.get(KEY_EXCEPTION_REQUEST_URL);
                    if(!TextUtils.isEmpty(strValue))
                    {
                        logbf.append("ExceptionRequestUrl=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)301, strValue);
                        if (TextUtils.isEmpty(strValue))
                        	strValue = "";
                        proException.put("req_url", strValue);
                        // A non-empty URL is resolved as in cmd 6, but here the IP is sent only
                        // when the lookup returned a non-empty string.
                        strValue = changeDomainToIp(strValue);
                        if (!TextUtils.isEmpty(strValue))
                        {
	                        logbf.append("RequestIp=" + strValue + "\r\n");
	                        sta.getJniReport().setStringKV((short)143, strValue);
	                        if (TextUtils.isEmpty(strValue))
	                        	strValue = "";
	                        proException.put("svr_ip", strValue);
                        }
                    }
                    
                    strValue = propsMap.get(KEY_EXCEPTION_DESCRIPTION);
                    if(!TextUtils.isEmpty(strValue))
                    {
                        logbf.append("ExceptionDesc=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)302, strValue);
                        if (TextUtils.isEmpty(strValue))
                        	strValue = "";
                    	proException.put("exception_desc", strValue);
                    }

                    // The is-last flag is sent as a string without parsing, so any text passes
                    // through.
                    strValue = propsMap.get(KEY_EXCEPTION_IS_LAST);
                    if(!TextUtils.isEmpty(strValue))
                    {
                        logbf.append("ExceptionIsLast=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)4101, strValue);
                    }
                    
                    if(propsMap.containsKey("biz_type"))
                    {
                    	nValue = -1;
                        try
                        {
                        	nValue = Integer.parseInt(propsMap.get("biz_type")) ;
                        }
                        catch(Exception exception)
                        {
                            Log.printTag("", 1264, 10, "请求异常上报", " throws exception in parsing player channel id");
                        }
                        logbf.append("[请求异常上报][业务类型]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)80, nValue);
                        proException.put("biz_type", nValue);
                    }
                    
                    if(propsMap.containsKey("confid"))
                    {
                    	nValue = 0;
                        try
                        {
                        	nValue = Integer.parseInt(propsMap.get("confid")) ;
                        }
                        catch(Exception exception)
                        {
                            Log.printTag("", 1264, 10, "请求异常上报", " throws exception in parsing player channel id");
                        }
                        logbf.append("[请求异常上报][getmfomt配置id]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)73, nValue);
                    }
                    
                    if(propsMap.containsKey("player_confid"))
                    {
                    	nValue = 0;
                        try
                        {
                        	nValue = Integer.parseInt(propsMap.get("player_confid")) ;
                        }
                        catch(Exception exception)
                        {
                            Log.printTag("", 1264, 10, "请求异常上报", " throws exception in parsing KEY_PLAYER_CONF_ID");
                        }
                        logbf.append("[请求异常上报][播放器配置id]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)75, nValue);
                    }
                    
                    if(propsMap.containsKey("extraInfo"))
                    {
                    	strValue = propsMap.get("extraInfo");
                        logbf.append("[请求异常上报][播放器额外信息]=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)76, strValue);
                    }
                    int mobile_network_type = VcSystemInfo.getNetworkClass(TencentVideo.getContext());
                    logbf.append("移动网络类型=" + mobile_network_type + "\r\n");
                    sta.getJniReport().setIntKV((short)72, mobile_network_type);
                    proException.put("mobile_network_type", mobile_network_type);
                    break;
                }
                // Play quality report for on-demand playback. Unlike in cmd 9, most int fields
                // here are parsed without a try/catch, so one bad value throws and the report is
                // dropped. Only biz_type, confid, player_confid, use_omx, use_omx_ret,
                // blocktime_1, HaPlayerErrorCode and averageCpuUsage are guarded.
                case 8:
                {
                	Log.printTag(FILE_NAME, 1404, 40, TAG,"点播播放质量上报");    
                	//播放质量上报
                	logbf.append("点播上报具体值\r\n");
                	// play is optional; when it is absent, key 209 is left unset for this report.
                	if(propsMap.containsKey("play"))
                	{
                		int playintDuration = Integer.parseInt(propsMap.get("play"));
                		// A play value of -1 means the player exited before playing successfully;
                		// the value is sent unchanged either way, and only the log text differs.
                		if(-1 == playintDuration)
                		{
                			Log.printTag(FILE_NAME, 0, 40, TAG,"playintDuration="+ playintDuration);    
                			logbf.append("[播放时长]没有播放成功就退出\r\n");
                			Log.printTag(FILE_NAME, 0, 40, TAG,"播放时长=-1,没有成功播放就退出播放器");
                		}
                		else
                		{
                			Log.printTag(FILE_NAME, 0, 40, TAG,"播放时长="+ playintDuration);   
	                		logbf.append("[播放时长]playDuration=" + playintDuration + "\r\n");
                		}
	                    sta.getJniReport().setIntKV((short)209, playintDuration);
                	}
	                    if(propsMap.containsKey("seek_count"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("seek_count"));
	                        logbf.append("[拖动缓冲次数]totalBuffertingNumAfterDrag=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)205, nValue);
	                    }
	                    
	                    if(propsMap.containsKey("seek_time"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("seek_time"));
	                        logbf.append("[拖动缓冲时长]totalBuffertingDurationAfterDrag=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)206, nValue);
	                    }
	
	                    if(propsMap.containsKey("block_d"))
	                    {
	                        // block_d is sent only when non-empty, unlike most string fields,
	                        // which are sent even when empty or null.
	                        String strValue = propsMap.get("block_d");
	                        if (!TextUtils.isEmpty(strValue))
	                        {
	                        	logbf.append("[缓冲列表信息]bufferintgList=" + strValue + "\r\n");
	                        	sta.getJniReport().setStringKV((short)225, strValue);
	                        }
	                    }
	
	                    if(propsMap.containsKey("play_source"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("play_source"));
	                        logbf.append("[观看模式:在线/离线]playMode=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)21, nValue);
	                    }
	                    
	                    if(propsMap.containsKey("play_url"))
	                    {
	                        String strValue = propsMap.get("play_url");
	                        logbf.append("[播放地址]playUrl=" + strValue + "\r\n");
	                        sta.getJniReport().setStringKV((short)215, strValue);
	                    }
	                    
	                    if(propsMap.containsKey("vid"))
	                    {
	                        String strValue = propsMap.get("vid");
	                        logbf.append("[视频vid]vid=" + strValue + "\r\n");
	                        sta.getJniReport().setStringKV((short)19, strValue);
	                    }
	
	                    if(propsMap.containsKey("block_count"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("block_count"));
	                        logbf.append("[总的缓冲次数，不包含拖动造成的缓冲]totalBufferingNum=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)200, nValue);
	                    }
	
	                    if(propsMap.containsKey("block_time"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("block_time"));
	                        logbf.append("[总的缓冲缓冲时长]totalBufferingDuration=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)202, nValue);
	                    }
	
	                    if(propsMap.containsKey("ptick"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("ptick"));
	                        logbf.append("[首次缓冲时长]firstLoadingDuration=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)15, nValue);
	                    }
	
	                    if(propsMap.containsKey("get_vinfo_t"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("get_vinfo_t"));
	                        logbf.append("[getVInfo耗时]getInfoCgiDuration=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)223, nValue);
	                    }
	
	                    if(propsMap.containsKey("get_vkey_t"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("get_vkey_t"));
	                        logbf.append("[getUrl耗时]getUrlDuration=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)224, nValue);
	                    }
	
	                    if(propsMap.containsKey("vtime"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("vtime"));
	                        logbf.append("[视频总时长]mediaDuration=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)226, nValue);
	                    }
	
	                    if(propsMap.containsKey("vodf"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("vodf"));
	                        logbf.append("[视频格式]VideoFormate=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)20, nValue);
	                    }
	
                    if(propsMap.containsKey("video_type"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("video_type"));
                        logbf.append("[视频格式（区分mp4和hls）]VideoDlType=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)530, nValue);
                    }
	
	                    // Each stored event time is sent only when positive, and then its native
	                    // time pair goes under its own key; a click time of 0 means no click was
	                    // recorded, and key 14 stays unset.
	                    long startTime = 0;
	                    startTime = sta.getJniReport().getClickPlayButtonTime();
	                    if(startTime>0)
	                    {
	                        logbf.append("[点击播放按钮时间]="+startTime+"\r\n");
	                        long tempVal[] = sta.getJniReport().getClickPlayButtonTimeVal();
	                        JniReport.setTimeVal((short)14, tempVal[0], tempVal[1]);
	                    }
	
	                    startTime = sta.getJniReport().getBufferingStartTime();
	                    if(startTime>0)
	                    {
	                        logbf.append("[最后一次卡的开始时间点]="+startTime+"\r\n");
	                        long tempVal[] = sta.getJniReport().getBufferingStartTimeVal();
	                        JniReport.setTimeVal((short)203, tempVal[0], tempVal[1]);
	                    }
	                    startTime = sta.getJniReport().getBufferingEndTime();
	                    if(startTime>0)
	                    {
	                        logbf.append("[最后一次卡的结束时间点]="+startTime+"\r\n");
	                        long tempVal[] = sta.getJniReport().getBufferingEndTimeVal();
	                        JniReport.setTimeVal((short)204, tempVal[0], tempVal[1]);
	                    }
	                    
	                    startTime = sta.getJniReport().getDragStartTime();
	                    if(startTime>0)
	                    {
	                        logbf.append("[最后一次拖动播放进度条的开始时间点]="+startTime+"\r\n");
	                        long tempVal[] = sta.getJniReport().getDragStartTimeVal();
	                        JniReport.setTimeVal((short)207, tempVal[0], tempVal[1]);
	                    }
	                    startTime = sta.getJniReport().getDragReleaseTime();
	                    if(startTime>0)
	                    {
	                        logbf.append("[最后一次拖动播放进度条结束的时间点]="+startTime+"\r\n");
	                        long tempVal[] = sta.getJniReport().getDragReleaseTimeVal();
	                        JniReport.setTimeVal((short)27, tempVal[0], tempVal[1]);
	                    }
	                    startTime = sta.getJniReport().getDragEndTime();
	                    if(startTime>0)
	                    {
	                        logbf.append("[最后一次拖动播放造成卡的缓冲结束时间点]="+startTime+"\r\n");
	                        long tempVal[] = sta.getJniReport().getDragEndTimeVal();
	                        JniReport.setTimeVal((short)208, tempVal[0], tempVal[1]);
	                    }
	                    // Right after this last read, the JniReport times are reset, so the next
	                    // play report starts without this session's times; the reset has to stay
	                    // after all the reads above.
	                    startTime = sta.getJniReport().getExitPlayerTime();
	                    if(startTime>0)
	                    {
	                        logbf.append("[退出播放器的时间点]="+startTime+"\r\n");
	                        long tempVal[] = sta.getJniReport().getExitPlayerTimeVal();
	                        JniReport.setTimeVal((short)232, tempVal[0], tempVal[1]);
	                    }
	                    //将全部的时间值清零
	                    sta.getJniReport().resetTime();
	                    if(propsMap.containsKey("media_size"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("media_size"));
	                        logbf.append("[视频文件大小]mediaSize=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)233, nValue);
	                    }
	
	                    if(propsMap.containsKey("use_dlna"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("use_dlna"));
	                        logbf.append("[是否使用dlna播放]usingDlna=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)216, nValue);
	                    }

	                    if(propsMap.containsKey("cdnid"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("cdnid"));
	                        logbf.append("[cdn标识符]cdnId=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)16, nValue);
	                    }

	                    if(propsMap.containsKey("err_code"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("err_code"));
	                        logbf.append("[播放错误码]playerErrorCode=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)210, nValue);
	                    }

	                    if(propsMap.containsKey("def_switch"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("def_switch"));
	                        logbf.append("[切换清晰度次数]switchDefinitionNum=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)227, nValue);
	                    }

	                    if(propsMap.containsKey("def_switch_seq"))
	                    {
	                        String strValue = propsMap.get("def_switch_seq");
	                        logbf.append("[切换清晰度顺序标记]definitionFlag=" + strValue + "\r\n");
	                        sta.getJniReport().setStringKV((short)228, strValue);
	                    }	                    

                        // Sizes are parsed as int, so any value above 2147483647 throws
                        // NumberFormatException and the report is dropped.
                        if(propsMap.containsKey("d_data_size"))
                        {
                            int nValue = Integer.parseInt(propsMap.get("d_data_size"));
                            logbf.append("[已下载数据量]downloadSize=" + nValue + "\r\n");
                            sta.getJniReport().setIntKV((short)229, nValue);
                        }
	                    
	                    if(propsMap.containsKey("vod_type"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("vod_type"));
	                        logbf.append("[节目类型]programType=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)17, nValue);
	                    }

	                    if(propsMap.containsKey("sd_card"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("sd_card"));
	                        logbf.append("[是否有sd卡]hasSdcard=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)28, nValue);
	                    }

	                    if(propsMap.containsKey("pay_status"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("pay_status"));
	                        logbf.append("[付费类型]pay=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)30, nValue);
	                    }

	                    if(propsMap.containsKey("skip"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("skip"));
	                        logbf.append("[跳过片头片尾]skipStartEnd=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)230, nValue);
	                    }	                    
	                    
	                    if(propsMap.containsKey("pre_load"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("pre_load"));
	                        logbf.append("[是否预下载]usingPreload=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)231, nValue);
	                    }
	
	                    if(propsMap.containsKey("down"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("down"));
	                        logbf.append("[上报时平均速度]averSpeed=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)508, nValue);
	                    }
	
	                    if(propsMap.containsKey("net_ok"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("net_ok"));
	                        logbf.append("[是否有网络]hasNetwork=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)23, nValue);
	                    }
	
	                    if(propsMap.containsKey("playno"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("playno"));
	                        logbf.append("vidNum=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)18, nValue);
	                    }
	
	                    if(propsMap.containsKey("net_strength"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("net_strength"));
	                        logbf.append("WifiSignalStrength=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)212, nValue);
	                    }
	
	                    if(propsMap.containsKey("net_type"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("net_type"));
	                        logbf.append("networkType=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)211, nValue);
	                    }
	
	                    if(propsMap.containsKey("ablum"))
	                    {
	                        String strValue = propsMap.get("ablum");
	                        logbf.append("[当前播放专辑id]coverId=" + strValue + "\r\n");
	                        sta.getJniReport().setStringKV((short)31, strValue);
	                    }
	                    
	                    if(propsMap.containsKey("player_type"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("player_type"));
	                        logbf.append("[播放器类型:系统播放器/自研播放器]playType=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)531, nValue);
	                    }
	                    //获取url状态码
	                    if(propsMap.containsKey("getvinfo_errcode"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("getvinfo_errcode"));
	                        logbf.append("[geturl状态]=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)1304, nValue);
	                    }
	                    //播放状态码
	                    if(propsMap.containsKey("play_status"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("play_status"));
	                        logbf.append("[播放状态]=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)10001, nValue);
	                    }
	                    if(propsMap.containsKey("adcall"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("adcall"));
	                        logbf.append("[是否发起广告请求]=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)10002, nValue);
	                    }
	                    if(propsMap.containsKey("ad_play_step"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("ad_play_step"));
	                        logbf.append("[广告是否播放完成]=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)1303, nValue);
	                    }
	                    if(propsMap.containsKey("ad_time"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("ad_time"));
	                        logbf.append("[广告总时长]=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)10003, nValue);
	                    }
	                    if(propsMap.containsKey("ad_play_time"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("ad_play_time"));
	                        logbf.append("[广告实际播放时长]=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)10004, nValue);
	                    }
	                    if(propsMap.containsKey("skip_ad_flag"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("skip_ad_flag"));
	                        logbf.append("[是否点击跳过]=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)5101, nValue);
	                    }
	                    if(propsMap.containsKey("click_ad_detail_flag"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("click_ad_detail_flag"));
	                        logbf.append("[是否点击广告详情]=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)5102, nValue);
	                    }
	                    if(propsMap.containsKey("player_inner_error"))
	                    {
	                        int nValue = Integer.parseInt(propsMap.get("player_inner_error"));
	                        logbf.append("[播放器内部错误码]=" + nValue + "\r\n");
	                        sta.getJniReport().setIntKV((short)5103, nValue);
	                    }
                        if(propsMap.containsKey("down_last_error"))
                        {
                            int nValue = Integer.parseInt(propsMap.get("down_last_error"));
                            logbf.append("[下载组件错误码]=" + nValue + "\r\n");
                            sta.getJniReport().setIntKV((short)5104, nValue);
                        }
                        if(propsMap.containsKey("proxy_ver"))
                        {
                            String strValue = propsMap.get("proxy_ver");
                            logbf.append("[下载组件版本号]=" + strValue + "\r\n");
                            sta.getJniReport().setStringKV((short)5105, strValue);
                        }
                        if(propsMap.containsKey("use_p2p"))
                        {
                            int nValue = Integer.parseInt(propsMap.get("use_p2p"));
                            logbf.append("[是否使用P2P]=" + nValue + "\r\n");
                            sta.getJniReport().setIntKV((short)5106, nValue);
                        }
                        if(propsMap.containsKey("cpu"))
                        {
                            String strValue = propsMap.get("cpu");
                            logbf.append("[CPU名称]=" + strValue + "\r\n");
                            sta.getJniReport().setStringKV((short)5109, strValue);
                        }
                        if(propsMap.containsKey("battery_start"))
                        {
                            int nValue = Integer.parseInt(propsMap.get("battery_start"));
                            logbf.append("[开始播放时电量]=" + nValue + "\r\n");
                            sta.getJniReport().setIntKV((short)5116, nValue);
                        }
                        if(propsMap.containsKey("battery_stop"))
                        {
                            int nValue = Integer.parseInt(propsMap.get("battery_stop"));
                            logbf.append("[结束播放时电量]=" + nValue + "\r\n");
                            sta.getJniReport().setIntKV((short)5117, nValue);
                        }
                        if(propsMap.containsKey("mma"))
                        {
                            int nValue = Integer.parseInt(propsMap.get("mma"));
                            logbf.append("[是否开启MMA]=" + nValue + "\r\n");
                            sta.getJniReport().setIntKV((short)5118, nValue);
                        }
                        if(propsMap.containsKey("hot_play_flag"))
                        {
                            int nValue = Integer.parseInt(propsMap.get("hot_play_flag"));
                            logbf.append("[是否热点播放]=" + nValue + "\r\n");
                            sta.getJniReport().setIntKV((short)1307, nValue);
                        }
                        if(propsMap.containsKey("source_type"))
                        {
                            int nValue = Integer.parseInt(propsMap.get("source_type"));
                            logbf.append("[上级页面来源]=" + nValue + "\r\n");
                            sta.getJniReport().setIntKV((short)1313, nValue);
                        }
                        if(propsMap.containsKey("ckey_ver"))
                        {
                            int nValue = Integer.parseInt(propsMap.get("ckey_ver"));
                            logbf.append("[ckey版本号]=" + nValue + "\r\n");
                            sta.getJniReport().setIntKV((short)1314, nValue);
                        }
                        // Same business type, config id and package handling as in the other play
                        // cases: a bad biz_type sends -1, and bad config ids send 0.
                        if(propsMap.containsKey("biz_type"))
                        {
                        	int nValue = -1;
                            try
                            {
                            	nValue = Integer.parseInt(propsMap.get("biz_type")) ;
                            }
                            catch(Exception exception)
                            {
                                Log.printTag("", 1264, 10, "点播上报", " throws exception in parsing player channel id");
                            }
                            logbf.append("[点播上报][业务类型]=" + nValue + "\r\n");
                            sta.getJniReport().setIntKV((short)80, nValue);
                        }
                        
                        if(propsMap.containsKey("confid"))
                        {
                        	int nValue = 0;
                            try
                            {
                            	nValue = Integer.parseInt(propsMap.get("confid")) ;
                            }
                            catch(Exception exception)
                            {
                                Log.printTag("", 1264, 10, "点播上报", " throws exception in parsing player channel id");
                            }
                            logbf.append("[点播上报][getmfomt配置id]=" + nValue + "\r\n");
                            sta.getJniReport().setIntKV((short)73, nValue);
                        }
                        
                        if(propsMap.containsKey("player_confid"))
                        {
                        	int nValue = 0;
                            try
                            {
                            	nValue = Integer.parseInt(propsMap.get("player_confid")) ;
                            }
                            catch(Exception exception)
                            {
                                Log.printTag("", 1264, 10, "点播上报", " throws exception in parsing KEY_PLAYER_CONF_ID");
                            }
                            logbf.append("[点播上报][播放器配置id]=" + nValue + "\r\n");
                            sta.getJniReport().setIntKV((short)75, nValue);
                        }
                        
                        if(propsMap.containsKey("sdk_package"))
                        {
                        	String strValue = propsMap.get("sdk_package");
                            logbf.append("[点播上报][app包名]=" + strValue + "\r\n");
                            sta.getJniReport().setStringKV((short)74, strValue);
                        }
                        
                        if(propsMap.containsKey("use_omx"))
                        {
                        	int nValue = 0;
                            try
                            {
                            	nValue = Integer.parseInt(propsMap.get("use_omx")) ;
                            }
                            catch(Exception exception)
                            {
                                Log.printTag("", 1264, 10, "点播上报", " throws exception in parsing KEY_USEOMX");
                            }
                            logbf.append("[点播上报][首次尝试的解码模式]=" + nValue + "\r\n");
                            sta.getJniReport().setIntKV((short)5107, nValue);
                        }
                        
                        if(propsMap.containsKey("use_omx_ret"))
                        {
                        	int nValue = 0;
                            try
                            {
                            	nValue = Integer.parseInt(propsMap.get("use_omx_ret")) ;
                            }
                            catch(Exception exception)
                            {
                                Log.printTag("", 1264, 10, "点播上报", " throws exception in parsing KEY_USEOMXSUCCESS");
                            }
                            logbf.append("[点播上报][最终成功的解码模式]=" + nValue + "\r\n");
                            sta.getJniReport().setIntKV((short)5108, nValue);
                        }
                        if(propsMap.containsKey("blocktime_1"))
                        {
                        	int nValue = 0;
                            try
                            {
                            	nValue = Integer.parseInt(propsMap.get("blocktime_1")) ;
                            }
                            catch(Exception exception)
                            {
                                Log.printTag("", 1264, 10, "点播上报", " throws exception in parsing KEY_PLAYER_CONF_ID");
                            }
                            logbf.append("[点播上报][硬件加速解码模式策略码]=" + nValue + "\r\n");
                            sta.getJniReport().setIntKV((short)201, nValue);
                        }
                        if(propsMap.containsKey("HaPlayerErrorCode"))
                        {
                            int nValue = 0;
                            try
                            {
                                nValue = Integer.parseInt(propsMap.get("HaPlayerErrorCode")) ;
                            }
                            catch(Exception exception)
                            {
                                Log.printTag("", 1264, 10, "点播上报", " throws exception in parsing KEY_PLAYER_HA_ERROR_CODE");
                            }
                            logbf.append("[点播上报][播放器硬件加速错误码]=" + nValue + "\r\n");
                            sta.getJniReport().setIntKV((short)5119, nValue);
                        }
                        // averageCpuUsage is the one field parsed as long and sent with setLongKV;
                        // a bad value falls back to 0.
                        if(propsMap.containsKey("averageCpuUsage"))
                        {
                            long nValue = 0;
                            try
                            {
                                nValue = Long.parseLong(propsMap.get("averageCpuUsage")) ;
                            }
                            catch(Exception exception)
                            {
                                Log.printTag("", 1264, 10, "点播上报", " throws exception in parsing KEY_AVERAGE_CPU_FREQ");
                            }
                            logbf.append("[点播上报][cpu的平均使用率]=" + nValue + "\r\n");
                            sta.getJniReport().setLongKV((short)5120, nValue);
                        }
                        if(propsMap.containsKey("extraInfo"))
                        {
                        	String strValue = propsMap.get("extraInfo");
                            logbf.append("[点播上报][播放器额外信息]=" + strValue +"\r\n");
                            sta.getJniReport().setStringKV((short)76, strValue);
                        }
                        // Each handled case ends by sending the current mobile network class under
                        // key 72.
                        int mobile_network_type = VcSystemInfo.getNetworkClass(TencentVideo.getContext());
                        logbf.append("[点播上报]移动网络类型=" + mobile_network_type + "\r\n");                    
                        sta.getJniReport().setIntKV((short)72, mobile_network_type);
                        break;
                }
                // Live play quality. The play duration, block count, block time and signal
                // strength are parsed inside try/catch and sent as -1 on failure, while the other
                // int fields throw on bad text.
                case 9:
                {
                	Log.printTag(FILE_NAME, 0, 40, TAG,"直播播放质量上报"); 
                    logbf.append("直播上报\r\n");
                    if(propsMap.containsKey("play"))
                    {
                        int playintDuration = -1;
                        // A bad value keeps -1, which is then logged and sent the same way as a
                        // real exited-before-playing value.
                        try 
                        {
                            playintDuration = Integer.parseInt(propsMap.get("play"));
                        } catch (Exception e)
                        {
                            logbf.append("[播放时长]解析播放时长出现异常\r\n");
                            Log.printTag(FILE_NAME, 1820, 40, TAG, "解析播放时长出现异常");
                        }
                        if(-1 == playintDuration) {
                            Log.printTag(FILE_NAME, 1824, 40, TAG,"playintDuration=" + playintDuration);
                            logbf.append("[播放时长]没有播放成功就退出\r\n");
                            Log.printTag(FILE_NAME, 1826, 40, TAG, "播放时长=-1,没有成功播放就退出播放器");
                        }else{
                            Log.printTag(FILE_NAME, 1830, 40, TAG,"播放时长="+ playintDuration);
	                		logbf.append("[播放时长]playDuration=" + playintDuration + "\r\n");
                		}
	                    sta.getJniReport().setIntKV((short)209, playintDuration);
                	}
                	
                    // Only the click-play time is sent for live; the buffering and drag times are
                    // neither read nor reset here, so they stay in the JniReport until the next
                    // cmd 8 report resets them.
                    long startTime = 0;
                    startTime = sta.getJniReport().getClickPlayButtonTime();
                    if(startTime>0)
                    {
                        logbf.append("[点击播放按钮时间]="+startTime+"\r\n");
                        long tempVal[] = sta.getJniReport().getClickPlayButtonTimeVal();
                        JniReport.setTimeVal((short)14, tempVal[0], tempVal[1]);
                    }
                    
                    if(propsMap.containsKey("max"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("max"));
                        logbf.append("[最大下载速度]maxSpeed=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)307, nValue);
                    }
                    
                    if(propsMap.containsKey("down"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("down"));
                        logbf.append("[平均下载速度]averSpeed=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)305, nValue);
                    }
                    
                    if(propsMap.containsKey("ptick"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("ptick"));
                        logbf.append("[首次缓冲耗时]firstLoadingDuration=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)15, nValue);
                    }

                    if(propsMap.containsKey("get_vinfo_t"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("get_vinfo_t"));
                        logbf.append("[连接服务器时间]fetchUrlDuration=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)308, nValue);
                    }
                    
                    if(propsMap.containsKey("prog"))
					{
                        String strValue = propsMap.get("prog");
                        logbf.append("[节目ID]programId=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)303, strValue);
                    }

                    if(propsMap.containsKey("ad"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("ad"));
                        logbf.append("[是否播放广告]isPlayAd=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)306, nValue);
                    }
                    
                    if(propsMap.containsKey("recnn"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("recnn"));
                        logbf.append("[重连次数]liveReconnectTimes=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)309, nValue);
                    }
                    
                    if(propsMap.containsKey("blocking"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("blocking"));
                        logbf.append("[是否一直缓冲]liveBlocking=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)310, nValue);
                    }
                    
                    if(propsMap.containsKey("err_code"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("err_code"));
                        logbf.append("[播放错误码]palyerErrCode=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)304, nValue);
                    }

                    if(propsMap.containsKey("cdnid"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("cdnid"));
                        logbf.append("[cdn标识符]cdnId=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)16, nValue);
                    }
                    
                    if(propsMap.containsKey("getvinfo_errcode"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("getvinfo_errcode"));
                        logbf.append("[geturl状态]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)1304, nValue);
                    }
                    
                    if(propsMap.containsKey("play_status"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("play_status"));
                        logbf.append("[播放状态]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)10001, nValue);
                    }
                    if(propsMap.containsKey("adcall"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("adcall"));
                        logbf.append("[是否发起广告请求]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)10002, nValue);
                    }
                    if(propsMap.containsKey("ad_time"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("ad_time"));
                        logbf.append("[广告总时长]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)10003, nValue);
                    }
                    if(propsMap.containsKey("ad_play_time"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("ad_play_time"));
                        logbf.append("[广告实际播放时长]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)10004, nValue);
                    }
                    if(propsMap.containsKey("skip_ad_flag"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("skip_ad_flag"));
                        logbf.append("[是否点击跳过]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)5101, nValue);
                    }
                    if(propsMap.containsKey("click_ad_detail_flag"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("click_ad_detail_flag"));
                        logbf.append("[是否点击广告详情]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)5102, nValue);
                    }
                    if(propsMap.containsKey("player_inner_error"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("player_inner_error"));
                        logbf.append("[播放器内部错误码]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)5103, nValue);
                    }                               
                    if(propsMap.containsKey("down_last_error"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("down_last_error"));
                        logbf.append("[下载组件错误码]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)5104, nValue);
                    }
                    if(propsMap.containsKey("proxy_ver"))
                    {
                        String strValue = propsMap.get("proxy_ver");
                        logbf.append("[下载组件版本号]=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)5105, strValue);
                    }
                    if(propsMap.containsKey("use_p2p"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("use_p2p"));
                        logbf.append("[是否使用P2P]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)5106, nValue);
                    }
                    if(propsMap.containsKey("cpu"))
                    {
                        String strValue = propsMap.get("cpu");
                        logbf.append("[CPU名称]=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)5109, strValue);
                    }
                    if(propsMap.containsKey("mma"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("mma"));
                        logbf.append("[是否开启MMA]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)5118, nValue);
                    }
                    // A parse failure leaves -1 and still sends it under key 200, so a garbled
                    // count arrives as -1.
                    if(propsMap.containsKey("block_count"))
                    {
                    	int nValue = -1;
                    	try
                    	{
	                        nValue = Integer.parseInt(propsMap.get("block_count"));
	                        logbf.append("[总的缓冲次数，不包含首次缓冲]totalBufferNumForLive=" + nValue + "\r\n");
                    	}catch(Exception e)
                    	{
                            logbf.append("[总的缓冲次数]解析时出现异常\r\n");
                            Log.printTag(FILE_NAME, 1986, 40, TAG, "[总的缓冲次数]解析时出现异常" + e.toString());
                    	}
                        sta.getJniReport().setIntKV((short)200, nValue);
                    }

                    if(propsMap.containsKey("block_time"))
                    {
                    	int nValue = -1;
                    	try
                    	{
	                        nValue = Integer.parseInt(propsMap.get("block_time"));
                        	logbf.append("[总的缓冲缓冲时长]totalBufferDurationForLive=" + nValue + "\r\n");
                    	}catch(Exception e)
                    	{
                            logbf.append("[总的缓冲缓冲时长]解析时出现异常\r\n");
                            Log.printTag(FILE_NAME, 1999, 40, TAG, "[总的缓冲缓冲时长]解析时出现异常" + e.toString());
                    	}
                        sta.getJniReport().setIntKV((short)202, nValue);
                    }
                    
                    if(propsMap.containsKey("net_strength"))
                    {
                    	int nValue = -1;
                    	try
                    	{
	                        nValue = Integer.parseInt(propsMap.get("net_strength"));
	                        logbf.append("WifiSignalStrength=" + nValue + "\r\n");	                         
                    	}catch(Exception e)
                    	{
                            logbf.append("[网络信号强度]解析时出现异常\r\n");
                            Log.printTag(FILE_NAME, 2012, 40, TAG,"[网络信号强度]解析时出现异常" + e.toString());
                    	}
                        sta.getJniReport().setIntKV((short)212, nValue);
                    }
                    
                    if(propsMap.containsKey("net_type"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("net_type"));
                        logbf.append("networkType=" + nValue + "\r\n");                        
                        sta.getJniReport().setIntKV((short)211, nValue);
                    }
                    
                    if(propsMap.containsKey("play_url"))
                    {
                        String strPlayUrl = propsMap.get("play_url");
                        logbf.append("[直播上报]播放地址="+strPlayUrl+ "\r\n");
                        sta.getJniReport().setStringKV((short)215, strPlayUrl);
                    }
                    
                    if(propsMap.containsKey("svr_ip"))
                    {
                    	String strIp = propsMap.get("svr_ip");
                        logbf.append("[直播上报]服务器Ip="+strIp+ "\r\n");
                        sta.getJniReport().setStringKV((short)143, strIp);
                    }
                    
                    if(propsMap.containsKey("report_type"))
					{
						int nValue = -1;
						try 
                        {
                            nValue = Integer.parseInt(propsMap.get("report_type"));
                        } catch (Exception e)
                        {
                            logbf.append("[直播上报]上报类型 解析出现异常\r\n");
                            Log.printTag(FILE_NAME, 1820, 40, TAG, "解析上报类型时出现异常");
                        }
                        // The value is sent only when it parsed to something other than -1, so an
                        // explicit -1 is dropped in the same way as bad text.
                        if (-1 != nValue)
                        {
                            Log.printTag(FILE_NAME, 1830, 40, TAG,"[直播上报]上报类型="+ nValue);
	                		logbf.append("[直播上报]上报类型=" + nValue + "\r\n");
	                		sta.getJniReport().setIntKV((short)143, nValue);
                		}
					}
                    if(propsMap.containsKey("biz_type"))
                    {
                    	int nValue = -1;
                        try
                        {
                        	nValue = Integer.parseInt(propsMap.get("biz_type")) ;
                        }
                        catch(Exception exception)
                        {
                            Log.printTag("", 1264, 10, "直播上报", " throws exception in parsing KEY_BIZ_TYPE");
                        }
                        logbf.append("[直播上报][业务类型]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)80, nValue);
                    }
                    
                    if(propsMap.containsKey("confid"))
                    {
                    	int nValue = 0;
                        try
                        {
                        	nValue = Integer.parseInt(propsMap.get("confid")) ;
                        }
                        catch(Exception exception)
                        {
                            Log.printTag("", 1264, 10, "直播上报", " throws exception in parsing KEY_CONF_ID");
                        }
                        logbf.append("[直播上报][getmfomt配置id]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)73, nValue);
                    }
                    
                    if(propsMap.containsKey("player_confid"))
                    {
                    	int nValue = 0;
                        try
                        {
                        	nValue = Integer.parseInt(propsMap.get("player_confid")) ;
                        }
                        catch(Exception exception)
                        {
                            Log.printTag("", 1264, 10, "直播上报", " throws exception in parsing KEY_PLAYER_CONF_ID");
                        }
                        logbf.append("[直播上报][播放器配置id]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)75, nValue);
                    }
                    
                    if(propsMap.containsKey("sdk_package"))
                    {
                    	String strValue = propsMap.get("sdk_package");
                        logbf.append("[直播上报][app包名]=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)74, strValue);
                    }
                    
                    if(propsMap.containsKey("extraInfo"))
                    {
                    	String strValue = propsMap.get("extraInfo");
                        logbf.append("[直播上报][播放器额外信息]=" + strValue +"\r\n");
                        sta.getJniReport().setStringKV((short)76, strValue);
                    }
                    int mobile_network_type = VcSystemInfo.getNetworkClass(TencentVideo.getContext());
                    logbf.append("[直播上报]移动网络类型=" + mobile_network_type + "\r\n");
                    sta.getJniReport().setIntKV((short)72, mobile_network_type);
                    break;                            
                }
                // Play count report. Every int field here throws on bad text except biz_type. A
                // failed send of this command is retried twice below and then cached for replay by
                // postHttpRequest.
                case 13:
                {
                    Log.printTag("", 0, 40, "播放量上报(P2P)", "开始P2P上报");
                    if(propsMap.containsKey("net_type"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("net_type"));
                        logbf.append("[播放量上报]网络类型="+ nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)211, nValue);
                    }
                    if(propsMap.containsKey("net_ok"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("net_ok"));
                        logbf.append("[播放量上报]是否有网络="+ nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)23, nValue);
                    }
                    if(propsMap.containsKey("play_url"))
                    {
                        String strPlayUrl = propsMap.get("play_url");
                        logbf.append("[播放量上报]播放地址="+strPlayUrl+ "\r\n");
                        sta.getJniReport().setStringKV((short)215, strPlayUrl);
                    }
                    if(propsMap.containsKey("vod_type"))
                    {
						int nValue = Integer.parseInt(propsMap.get("vod_type"));
						logbf.append("[播放量上报]节目类型=" + nValue + "\r\n");
						sta.getJniReport().setIntKV((short)17, nValue);
                    }
                    if(propsMap.containsKey("video_type"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("video_type"));
                        logbf.append("[播放量上报]视频格式（区分mp4和hls）=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)530, nValue);
                    }
                    if(propsMap.containsKey("play_source"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("play_source"));
                        logbf.append("[播放量上报]观看模式:在线/离线="+ nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)21, nValue);
                    }
                    // vodf is sent as a string here, while cmd 8 parses it to an int, under the
                    // same key 20.
                    if(propsMap.containsKey("vodf"))
                    {
                        String strValue = propsMap.get("vodf");
                        logbf.append("[播放量上报]视频格式="+ strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)20, strValue);
                    }
                    if(propsMap.containsKey("ablum"))
                    {
                        String strValue = propsMap.get("ablum");
                        logbf.append("[播放量上报]当前播放专辑id="+ strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)31, strValue);
                    }
                    if(propsMap.containsKey("vid"))
                    {
                        String strValue = propsMap.get("vid");
                        logbf.append("[播放量上报]视频vid="+ strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)19, strValue);
                    }
                    if(propsMap.containsKey("cdnid"))
                    {
                        int cdnId = Integer.parseInt(propsMap.get("cdnid"));
                        logbf.append("[播放量上报]cdnId="+ cdnId + "\r\n");
                        sta.getJniReport().setIntKV((short)16, cdnId);
                    }
                    if(propsMap.containsKey("report_type"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("report_type"));
                        logbf.append("[播放量上报]上报类型="+ nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)1301, nValue);
                    }
                    if(propsMap.containsKey("ad_report_status"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("ad_report_status"));
                        logbf.append("[播放量上报]广告上报状态="+ nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)1306, nValue);
                    }
                    if(propsMap.containsKey("getvinfo_errcode"))
                    {
                        int errCode = Integer.parseInt(propsMap.get("getvinfo_errcode"));
                        logbf.append("[播放量上报]geturl状态码="+ errCode + "\r\n");
                        sta.getJniReport().setIntKV((short)1304, errCode);
                    }
                    if(propsMap.containsKey("play_status"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("play_status"));
                        logbf.append("[播放量上报][播放状态]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)10001, nValue);
                    }	                	    
                    if(propsMap.containsKey("adcall"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("adcall"));
                        logbf.append("[播放量上报][是否发起广告请求]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)10002, nValue);
                    }
                    if(propsMap.containsKey("ad_time"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("ad_time"));
                        logbf.append("[播放量上报][广告总时长]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)10003, nValue);
                    }
                    if(propsMap.containsKey("ad_play_time"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("ad_play_time"));
                        logbf.append("[播放量上报][广告实际播放时长]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)10004, nValue);
                    }
                    if(propsMap.containsKey("skip_ad_flag"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("skip_ad_flag"));
                        logbf.append("[播放量上报][是否点击跳过]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)5101, nValue);
                    }
                    if(propsMap.containsKey("click_ad_detail_flag"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("click_ad_detail_flag"));
                        logbf.append("[播放量上报][是否点击广告详情]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)5102, nValue);
                    }
                    if(propsMap.containsKey("serial_number"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("serial_number"));
                        logbf.append("[播放量上报][上报序列号]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)1308, nValue);
                    }                               
                    if(propsMap.containsKey("hot_play_flag"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("hot_play_flag"));
                        logbf.append("[播放量上报][是否热点播放]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)1307, nValue);
                    }
                    if(propsMap.containsKey("th3_client_id"))
                    {
                        String strValue = propsMap.get("th3_client_id");
                        logbf.append("[播放量上报][第三方渠道ID]=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)1309, strValue);
                    }
                    if(propsMap.containsKey("th3_netid"))
                    {
                        String strValue = propsMap.get("th3_netid");
                        logbf.append("[播放量上报][第三方网络ID]=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)1310, strValue);
                    }
                    if(propsMap.containsKey("th3_devid"))
                    {
                        String strValue = propsMap.get("th3_devid");
                        logbf.append("[播放量上报][第三方设备ID]=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)1311, strValue);
                    }
                    if(propsMap.containsKey("th3_vid"))
                    {
                        String strValue = propsMap.get("th3_vid");
                        logbf.append("[播放量上报][第三方视频ID]=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)1312, strValue);
                    }
                    if(propsMap.containsKey("source_type"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("source_type"));
                        logbf.append("[播放量上报][上级页面来源]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)1313, nValue);
                    }
                    if(propsMap.containsKey("biz_type"))
                    {
                    	int nValue = -1;
                        try
                        {
                        	nValue = Integer.parseInt(propsMap.get("biz_type")) ;
                        }
                        catch(Exception exception)
                        {
                            Log.printTag("", 1264, 10, "播放量上报", " throws exception in parsing player channel id");
                        }
                        logbf.append("[播放量上报][业务类型]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)80, nValue);
                    }
                                
                    if(propsMap.containsKey("sdk_package"))
                    {
                    	String strValue = propsMap.get("sdk_package");
                        logbf.append("[播放量上报][app包名]=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)74, strValue);
                    }
                                
                    if(propsMap.containsKey("ssid"))
                    {
                    	String strValue = propsMap.get("ssid");
                        logbf.append("[播放量上报][ssid]=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)1316, strValue);
                    }
                    if(propsMap.containsKey("bssid"))
                    {
                    	String strValue = propsMap.get("bssid");
                        logbf.append("[播放量上报][bssid]=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)1317, strValue);
                    }
                    if(propsMap.containsKey("requestid"))
                    {
                    	String strValue = propsMap.get("requestid");
                        logbf.append("[播放量上报][requestid]=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)1315, strValue);
                    }
                    if(propsMap.containsKey("extraInfo"))
                    {
                    	String strValue = propsMap.get("extraInfo");
                        logbf.append("[播放量上报][播放器额外信息]=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)76, strValue);
                    }
                    
                    int mobile_network_type = VcSystemInfo.getNetworkClass(TencentVideo.getContext());
                    logbf.append("[播放量上报]移动网络类型=" + mobile_network_type + "\r\n");
                    sta.getJniReport().setIntKV((short)72, mobile_network_type);
                    break;
                }
                // Snapshot quality report: format, width, height, error code, duration, file size
                // and source go under keys 1 to 7.
                case 14:
                {
                    Log.printTag("", 0, 40, "截图质量上报(P2P)", "开始P2P上报");
                    if(propsMap.containsKey("snap_format"))
                    {
                        String strValue = propsMap.get("snap_format");
                        logbf.append("[截图质量上报]截图格式="+ strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)1, strValue);
                    }
                    if(propsMap.containsKey("snap_width"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("snap_width"));
                        logbf.append("[截图质量上报]截图宽度="+ nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)2, nValue);
                    }
                    // The map key is spelled snap_heigth; callers must use exactly that spelling
                    // for the height to be sent.
                    if(propsMap.containsKey("snap_heigth"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("snap_heigth"));
                        logbf.append("[截图质量上报]截图高度="+ nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)3, nValue);
                    }
                    if(propsMap.containsKey("snap_errcode"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("snap_errcode"));
                        logbf.append("[截图质量上报]截图错误码="+ nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)4, nValue);
                    }
                    if(propsMap.containsKey("snap_duration"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("snap_duration"));
                        logbf.append("[截图质量上报]截图耗时="+ nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)5, nValue);
                    }
                    if(propsMap.containsKey("snap_filesize"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("snap_filesize"));
                        logbf.append("[截图质量上报]截图文件大小="+ nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)6, nValue);
                    }
                    if(propsMap.containsKey("snap_source"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("snap_source"));
                        logbf.append("[截图质量上报]截图来源="+ nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)7, nValue);
                    }
                    if(propsMap.containsKey("biz_type"))
                    {
                    	int nValue = -1;
                        try
                        {
                        	nValue = Integer.parseInt(propsMap.get("biz_type")) ;
                        }
                        catch(Exception exception)
                        {
                            Log.printTag("", 1264, 10, "截图质量上报", " throws exception in parsing player channel id");
                        }
                        logbf.append("[[截图质量上报][业务类型]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)80, nValue);
                    }
                    
                    if(propsMap.containsKey("extraInfo"))
                    {
                    	String strValue = propsMap.get("extraInfo");
                        logbf.append("[截图质量上报][播放器额外信息]=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)76, strValue);
                    }
                    int mobile_network_type = VcSystemInfo.getNetworkClass(TencentVideo.getContext());
                    logbf.append("[截图质量上报]移动网络类型=" + mobile_network_type + "\r\n");
                    sta.getJniReport().setIntKV((short)72, mobile_network_type);
                    break;
                }
                // Ad event report. ad_use_p2p and ad_type are also written straight to the log,
                // besides the log buffer.
                case 32://广告事件上报
                {
                    Log.printTag("", 0, 40, "广告事件上报(P2P)", "开始P2P上报");
                    // Without report_type no event id is sent, but the remaining fields still go
                    // out.
                    if(propsMap.containsKey("report_type"))
                    {
                        int id = Integer.parseInt(propsMap.get("report_type"));
                        logbf.append("[广告事件上报]事件ID="+id+ "\r\n");
                        sta.getJniReport().setIntKV((short)3201, id); 
                    }
                    if(propsMap.containsKey("duration"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("duration"));
                        logbf.append("[广告事件上报]耗时="+nValue+ "\r\n");                        
                        sta.getJniReport().setIntKV((short)3202, nValue);
                    }
                    if(propsMap.containsKey("play_source"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("play_source"));
                        logbf.append("[广告事件上报]观看模式:在线/离线="+ nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)21, nValue);
                    }
                    if(propsMap.containsKey("video_type"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("video_type"));
                        logbf.append("[广告事件上报]视频格式:整段1,5分钟5="+ nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)530, nValue);
                    }
                    if(propsMap.containsKey("errcode"))
                    {
                        int errCode = Integer.parseInt(propsMap.get("errcode"));
                        logbf.append("[广告事件上报]错误码="+errCode+ "\r\n");
                        sta.getJniReport().setIntKV((short)3203, errCode);
                    }
                    if(propsMap.containsKey("serial_number"))
                    {
                        int serialNumber = Integer.parseInt(propsMap.get("serial_number"));
                        logbf.append("[广告事件上报]序号="+serialNumber+ "\r\n");
                        sta.getJniReport().setIntKV((short)1308, serialNumber);
                    }
                    if(propsMap.containsKey("play_url"))
                    {
                        String strPlayUrl = propsMap.get("play_url");
                        logbf.append("[广告事件上报]播放地址="+strPlayUrl+ "\r\n");
                        sta.getJniReport().setStringKV((short)215, strPlayUrl);
                    }
                    if(propsMap.containsKey("ad_time"))
                    {
                        int nValue = Integer.parseInt(propsMap.get("ad_time"));
                        logbf.append("[广告事件上报]广告总时长="+nValue+ "\r\n");
                        sta.getJniReport().setIntKV((short)10003, nValue);
                    }
                    if(propsMap.containsKey("ad_play_time"))
                    {
                        int adPlayTime = Integer.parseInt(propsMap.get("ad_play_time"));
                        logbf.append("[广告事件上报]广告实际播放时长="+adPlayTime+ "\r\n");
                        sta.getJniReport().setIntKV((short)10004, adPlayTime);
                    }
                    if(propsMap.containsKey("vid"))
                    {
                        String strValue = propsMap.get("vid");
                        logbf.append("[广告事件上报]视频vid]="+strValue+ "\r\n");
                        sta.getJniReport().setStringKV((short)19, strValue);
                    }
                    if(propsMap.containsKey("ad_use_p2p"))
                    {
                        int useP2p = Integer.parseInt(propsMap.get("ad_use_p2p"));
                        logbf.append("[广告事件上报]使用下载组件]="+useP2p+ "\r\n");
                        Log.printTag("", 0, 40, "[广告事件上报(p2p)]", "是否使用下载组件="+useP2p);
                        sta.getJniReport().setIntKV((short)3204, useP2p);
                    }
                    if(propsMap.containsKey("ad_type"))
                    {
                        int adType = Integer.parseInt(propsMap.get("ad_type"));
                        logbf.append("[广告事件上报]广告类型]="+adType+ "\r\n");
                        Log.printTag("", 0, 40, "[广告事件上报(p2p)]", "广告类型:1  片头广告  2：片末广告="+adType);
                        sta.getJniReport().setIntKV((short)3205, adType);
                    }
                    if(propsMap.containsKey("biz_type"))
                    {
                    	int nValue = -1;
                        try
                        {
                        	nValue = Integer.parseInt(propsMap.get("biz_type")) ;
                        }
                        catch(Exception exception)
                        {
                            Log.printTag("", 1264, 10, "广告事件上报", " throws exception in parsing player channel id");
                        }
                        logbf.append("[广告事件上报][业务类型]=" + nValue + "\r\n");
                        sta.getJniReport().setIntKV((short)80, nValue);
                    }
                                
                    if(propsMap.containsKey("sdk_package"))
                    {
                    	String strValue = propsMap.get("sdk_package");
                        logbf.append("[广告事件上报][app包名]=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)74, strValue);
                    }
                    
                    if(propsMap.containsKey("extraInfo"))
                    {
                    	String strValue = propsMap.get("extraInfo");
                        logbf.append("[广告事件上报][播放器额外信息]=" + strValue + "\r\n");
                        sta.getJniReport().setStringKV((short)76, strValue);
                    }
                    int mobile_network_type = VcSystemInfo.getNetworkClass(TencentVideo.getContext());
                    logbf.append("[广告事件上报]移动网络类型=" + mobile_network_type + "\r\n");
                    sta.getJniReport().setIntKV((short)72, mobile_network_type);
                    break;
                }
                // For any other cmd no case fields are set, so the send below carries only the
                // common fields, the command and any upc pair.
                default:
                    logbf.append("无此上报命令，不上报\r\n");
                    break;
            }
            //免流量上报
            if(propsMap.containsKey("upc"))
            {
                // upc applies to every command. Its value is parsed as an int and throws on bad
                // text; upc_desc is sent as found, even when absent and therefore null.
                int localUPC = Integer.parseInt(propsMap.get("upc"));
                String strValue = propsMap.get("upc_desc");
                logbf.append("免流量标志="+localUPC+ "\r\n");
                logbf.append("免流量伪码值="+strValue+ "\r\n");
                Log.printTag("", 0, 40, "[cmd ="+resultCMD+"]免流量上报", "免流量标志upc ="+ localUPC + ", 免流量伪码值upc_desc = " + strValue);
                sta.getJniReport().setIntKV((short)2001, localUPC);
                sta.getJniReport().setStringKV((short)2002, strValue);
            }
    
            // The report time is set last, just before the send, so it reflects the send moment
            // rather than when the map was built.
            logbf.append("ReportTimeStamp=" + System.currentTimeMillis() + "\r\n");//最后设置上报时间戳
            JniReport.setTime((short)29);
            // 0 means success and any other return is a failure. Trace: cmd 13 fails once, fails
            // again on the primary server, then succeeds on the backup server, so ret ends true;
            // cmd 6 failing once ends false with no retry.
            int nRet = sta.getJniReport().reportWithoutPrint(JniReport.REPORT_SERVER);
            if (0 != nRet)
            {
                // Retries apply to cmd 4, to cmd 13, and to cmd 8 when the retry setting is
                // non-zero; that makes at most three sends in total: primary, primary again, then
                // backup.
                int retryVodReport = TencentVideo.getIfRetryVodReport();
                //上报失败，需要重试
                if(4 == resultCMD
                        || 13 == resultCMD
                        || (8 == resultCMD && 0!=retryVodReport))
				{
                    // Second attempt, to the same primary server.
                    nRet = sta.getJniReport().reportWithoutPrint(JniReport.REPORT_SERVER);
                    if(0!=nRet)
                    {
                        ret = false;
                        logbf.append(TencentVideo.getCurrentDate()+" resultCMD=" + resultCMD +" try again,report again Error,errno="+nRet+ "\r\n");
                        Log.printTag(FILE_NAME, 0, 40, TAG, "p2p last report again Error,errno="+nRet+",使用备份域名重试");
                        // Third attempt, to the backup server, made only after both primary
                        // attempts failed.
                        nRet = sta.getJniReport().reportWithoutPrint(JniReport.REPORT_SERVER_BK);
                        if(0 != nRet)
                        {
                            logbf.append(TencentVideo.getCurrentDate()+" resultCMD=" + resultCMD +" report with backupdomain Error,errno="+nRet+ "\r\n");
                            Log.printTag(FILE_NAME, 0, 40, TAG, "report with backupdomain Error,errno="+nRet+",缓存起来");
                        }
                        else
                        {
                            ret = true;
                            logbf.append(TencentVideo.getCurrentDate()+" resultCMD=" + resultCMD +" p2p last report again succesfully="+nRet+ "\r\n");
                            Log.printTag(FILE_NAME, 0, 40, TAG, "p2p report with backupdomain succesfully。");
                        }
                    }else
                    {
                        ret = true;
                        logbf.append(TencentVideo.getCurrentDate()+" resultCMD=" + resultCMD +" p2p last report again succesfully="+nRet+ "\r\n");
                        Log.printTag(FILE_NAME, 0, 40, TAG, "p2p last report again succesfully");
                    }
                }
                else
                {
	                ret = false;
	                logbf.append(TencentVideo.getCurrentDate()+" resultCMD=" + resultCMD +" p2p last report Error,errno="+nRet+ "\r\n");
	                Log.printTag(FILE_NAME, 0, 40, TAG, "p2p last report Error,errno="+nRet);
                }
            }
            else
            {
                ret = true;
                logbf.append(TencentVideo.getCurrentDate()+" resultCMD=" + resultCMD +" report succesfully"+ "\r\n");
                Log.printTag(FILE_NAME, 0, 40, TAG, "p2p last report succesfully");
            }
            // Clears the JniReport after the send whatever the result; when an exception leaves
            // this method earlier, this is not reached and the values written so far stay in the
            // JniReport.
            sta.getJniReport().clear();
            String title = "P2P report";
            // Only the log title depends on the command here; the send above works the same way
            // for all commands.
            if(resultCMD == 13)
            {
                title = "播放量上报(P2P)";
            }
            // Logs the whole buffer once, tagged with a file name and line number taken from the
            // current thread's stack trace.
            Log.printTag(Thread.currentThread().getStackTrace()[2].getFileName(),
                    Thread.currentThread().getStackTrace()[2].getLineNumber(), 40,
                    title, "%s", logbf.toString());
            // In debug builds the buffer is also written to general.log on external storage
            // through FileLog.
            if(TVK_BuildConfig.isDebugMode()){
                FileLog.write(Environment.getExternalStorageDirectory() + "/general.log", logbf.toString());
            }
        }
        return ret;
    }

	/**
	 * Runs one report and manages the offline cache. A null map returns false and does nothing
	 * else. Failed cmd 13 reports, and failed cmd 8 reports when the retry setting is non-zero,
	 * are stored in ReportLogDB, and any successful report then replays the whole cache. The
	 * return value is the result of the original report only.
	 */
	public static boolean postHttpRequest(HashMap<String, String> propsMap, String strUrl)
	{
		boolean ret = false;
		if(propsMap != null)
		{
		    try
            {
                // Any exception, such as a missing required key, ends as a failed report, which
                // can still be cached below.
                ret = reportGeneralStatistic(propsMap);
            }catch (Exception e)
            {
                ret = false;
                Log.printTag(FILE_NAME, 0, 10, TAG,"failed to report general statistic!");
            }
            if(propsMap != null && propsMap.containsKey(Statistic.KEY_CMD))
            {
                // A map without cmd skips the cache handling; a non-numeric cmd throws here,
                // outside the try above.
                int resultCMD = Integer.parseInt(propsMap.get(Statistic.KEY_CMD));
                int retryVodReport = TencentVideo.getIfRetryVodReport();

                //上报失败，缓存起来稍后重试
                if((!ret && 13 == resultCMD)
                    || (!ret && 8 == resultCMD && 0!=retryVodReport))
                {
                    // Stores the map itself; if storing fails, the report is lost once the failure
                    // is logged.
                    boolean bRet = ReportLogDB.getInstance(mContext).addRecord(propsMap);
                    if(!bRet)
                    {
                        Log.printTag(FILE_NAME, 0, 10, TAG,"failed to cache report data!");
                    }
                }
                //上报成功后重发缓存的上报
                if(ret)
                {
                   // The replay runs after every success, so a cached report is retried at the
                   // next successful send of any command.
                   reportCaches();
                }
            }
		}

		return ret;
	}
	
	/**
	 * Replays every cached record through reportGeneralStatistic directly, not through
	 * postHttpRequest. A replay that fails is therefore not added again, and a successful replay
	 * does not start another replay. Records are removed only on success; failures stay for the
	 * next round.
	 */
	private static void reportCaches()
	{
		// getAllRecord returns the records keyed by id; removal goes through the database, not
		// through this iterator.
		HashMap<Integer, HashMap<String, String>> caches = ReportLogDB.getInstance(mContext).getAllRecord();
		Iterator<Map.Entry<Integer, HashMap<String, String>>> iter = caches.entrySet().iterator();
		while(iter.hasNext())
		{
		  Map.Entry<Integer, HashMap<String, String>> entry = iter.next();
		  int id = entry.getKey();
		  HashMap<String, String> val = entry.getValue();
		  boolean ret = false;
		  try
        {
            Log.printTag(FILE_NAME, 0, 40, TAG,"retry send report,id="+id);
            // Runs on the same thread as the report that triggered the replay, so reports queued
            // behind it wait until every cached record has been tried.
            ret =reportGeneralStatistic(val);
        }catch (Exception e)
        {
            ret=false;
            e.printStackTrace();
        }
		  if(ret)
		  {
			  ReportLogDB.getInstance(mContext).removeRecord(id);
		  }
		}
	}

	/**
	 * Returns false unconditionally, so mJailBroken is always the disabled flag.
	 */
	public boolean isJailBroken()
	{
		return false;
	}

    /**
     * Static, so it works with any context. NETWORK_NONE when no network is active, NETWORK_WIFI
     * when the active type name equals wifi ignoring case, and NETWORK_3G otherwise; a mobile or
     * an ethernet connection both give 2.
     */
    public static int getNetWorkType(Context context)
    {
        int network = NETWORK_NONE;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which leads to
        // NETWORK_NONE.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null)
        {
            network = NETWORK_NONE;
        } else
        {
            String name = info.getTypeName();
            // Type names are compared ignoring case, so WIFI and wifi both count as Wi-Fi.
            if ("wifi".equalsIgnoreCase(name))
            {
                network = NETWORK_WIFI;
            } else
            {
                network = NETWORK_3G;
            }
        }
        return network;

    }

	/**
	 * Synchronized and cached: the first successful lookup stores versionName in the static field,
	 * and later calls return it without touching the context. A failed lookup logs and returns
	 * null, and the next call tries again; so does every call while versionName itself is null or
	 * empty.
	 */
	public static synchronized String getAppVersionName(Context ctx){
		if(TextUtils.isEmpty(appVersionName)){
			try {
				PackageManager pm = ctx.getPackageManager();
				String pkg = ctx.getPackageName();
				PackageInfo packagInfo = pm.getPackageInfo(pkg, 0);
				appVersionName = packagInfo.versionName;
			} catch (Exception e) {
				Log.printTag(FILE_NAME, 0, 10, TAG, e.toString());
			}
		}
		return appVersionName;
	}
	
	/**
	 * Returns the package name of the given context.
	 */
	public static String getAppId(Context ctx)
	{
		return ctx.getPackageName();
	}
	
	/**
	 * Finds a host name in the URL with a regex, resolves it with InetAddress.getByName and
	 * returns the address as text. It returns an empty string for null input, when nothing
	 * matches, or on any exception, including an unknown host. The lookup can block on the
	 * network.
	 */
	private static String changeDomainToIp(String reqUrl) 
	{
		String strIp = "";
		if (reqUrl != null) 
		{
			try 
			{
				Uri uriReqUrl = Uri.parse(reqUrl);
				String regex = "[^//]*?\\.(com|cn|net|org|biz|info|cc|tv)";
				Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
				Matcher matcher = p.matcher(reqUrl);
				// find() takes the first match only, so at most one name is looked up.
				if (matcher.find()) 
				{
					String domain = matcher.group();
					// getByName yields a single address even when the name has several, and that
					// one becomes the result.
					InetAddress host_ip = InetAddress.getByName(domain);
					strIp = host_ip.getHostAddress();
				}
			}
			catch (IllegalStateException e) 
			{
			} 
			catch (UnknownHostException e) 
			{
			}
			catch(Exception e)
			{
			}
		}
		return strIp;
	}
	
}
