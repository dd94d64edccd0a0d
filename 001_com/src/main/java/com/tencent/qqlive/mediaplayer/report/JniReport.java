/*
 * Collects statistics for one play session, covering playback, device, network and timing data,
 * and forwards each value to the native JniStatistic library under a short numeric key. That
 * library can later send the data to a server or save it to disk. A static initializer tries once
 * to load the native library and sets a class-wide enable flag. Every path into native code checks
 * that flag and swallows any Throwable, so if the library is missing or fails, the class only
 * stores values in fields. Most setters store into a field and then push the value through
 * setIntKV, setLongKV or setStringKV. Time setters instead have the native side fill a small
 * array, and buffer samples and behaviour counts stay in Java collections until they are flattened
 * into strings.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.text.TextUtils;

import com.tencent.qqlive.api.JniStatistic;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.config.UpdateLibHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Instances are Serializable, but only instance fields travel with them. The enable flag and the
 * report server strings are static, so a deserialized copy sees whatever values the receiving
 * process already has.
 */
public class JniReport implements Serializable {
    private static final long serialVersionUID = -4230208944569370501L;
    public static final String TAG = "JniReport";

    /**
     * Plain int codes. setHasNetwork forwards any int it receives unchanged and never checks it
     * against these two values.
     */
    public static final int NETWORK_AVAILABLE = 1;
    public static final int NETWORK_UNAVAILABLE = 2;

    // Report Server
    public static final String REPORT_SERVER_DEBUG = "203.0.113.10";
    public static final String REPORT_SERVER_RELESE = "report.media-stats.example";
    public static final String REPORT_SERVER_RELESE_BK = "backup.media-stats.example";
    /**
     * Mutable, static default target read by reportUnSuccedStatistic on every call.
     * setReportServer replaces it for all instances at once.
     */
    public static String REPORT_SERVER = REPORT_SERVER_RELESE;
    public static String REPORT_SERVER_BK = REPORT_SERVER_RELESE_BK;

    /**
     * Host names that the three background ...HostAndIp methods report as given and then resolve
     * to an address.
     */
    public static final String SERVER_VIDEO_LIST = "list.media-host.example";
    public static final String SERVER_VIDEO_DETAIL = "detail.media-host.example";
    public static final String SERVER_TV_STATION = "tvstation.media-host.example";
    
    /**
     * Int codes whose names match setPreLoad and setSkipStartOrEnd. Those setters forward any int
     * without comparing it to these constants.
     */
    public static final int USE_PRELOAD = 1;
    public static final int SKIP_START = 1;
    public static final int SKIP_END = 2;

    // App play mode.
    public static final int MODE_ONLINE = 1;
    /**
     * Codes named for setPlayMode, which stores and forwards any int it is handed without checking
     * its range.
     */
    public static final int MODE_OFFLINE = 2;
    public static final int MODE_LIVE = 3;

    // Max count of record buffer position
    public static final int MAX_BUFFER_NUM = 16;

    // If the timeval struct changes, the code below should also be changed.
    public static final int TIMEVAL_LEN = 2;

    // Use Dlna.
    public static final int PLAY_WITHOUT_DLNA = 0;
    /**
     * Values named for setPlayedUsingDlna. That setter does not restrict its argument to 0 or 1.
     */
    public static final int PLAY_WITH_DLNA = 1;

    // AppStartOrExit
    public static final int APP_START = 1;
    /**
     * Codes named for setAppStartOrExit, which forwards any int under key 8 without checking it.
     */
    public static final int APP_EXIT = 2;
    public static final int APP_ACTIVATE = 3;
    public static final int APP_LAUNCHED_FROM_PUSH = 4;

    /**
     * Groups int ids intended for setBehaveAction counts. It is an inner class holding only
     * compile-time constants, so the ids are read as JniReport.BehaveId.NAME without needing any
     * instance. Counters in mBehaveMap are keyed by the int value alone, so the group a name sits
     * in is not recorded anywhere.
     */
    public class BehaveId {
        // Recommend
        // menu
        public static final int RECOMMEND_TV = 60;
        public static final int RECOMMENT_HOT_MOVIE = 61;
        public static final int RECOMMEND_CARTOON = 62;
        public static final int RECOMMEND_VARIETY = 63;
        public static final int RECOMMEND_DAY_NEWS = 64;
        public static final int RECOMMEND_AMERICAN = 65;
        public static final int RECOMMEND_HOLLYWOOD = 66;
        public static final int RECOMMEND_MICRO_LECTURE = 67;
        public static final int RECOMMEND_DOCUMENTARY = 68;
        public static final int RECOMMEND_ENTERTAINMENT = 69;
        public static final int RECOMMEND_MUSIC = 70;
        public static final int RECOMMEND_SPORTS = 71;
        public static final int RECOMMEND_FINANCE = 72;
        public static final int RECOMMEND_GAME = 73;
        public static final int RECOMMEND_FASHION = 74;
        public static final int RECOMMEND_CAR = 75;
        public static final int RECOMMEND_ENGLISH_TV = 76;
        // navigation bar
        public static final int RECOMMEND_HISTORY = 110;
        public static final int NAVIGATION_RECOMMEND = 111;
        public static final int NAVIGATION_HOT = 112;
        public static final int NAVIGATION_SEARCH = 113;
        public static final int NAVIGATION_PERSONAL = 114;
        // banner
        public static final int RECOMMEND_BANNER_ONE = 51;
        public static final int RECOMMEND_BANNER_TWO = 52;
        public static final int RECOMMEND_BANNER_THREE = 53;
        public static final int RECOMMEND_BANNER_FOUR = 54;
        public static final int RECOMMEND_BANNER_FIVE = 55;
        public static final int RECOMMEND_BANNER_SIX = 56;

        // Setting
        public static final int SETTING_MULTISCREEN = 107;
        public static final int SETTING_SUBSCRIPTION = 108;
        public static final int SETTING_COLLECT = 109;
        public static final int SETTING_UPDATE = 125;
        public static final int SETTING_GO2LOGIN = 120;
        public static final int SETTING_GO2LOGOUT = 121;
        public static final int SETTING_HISTORY = 122;
        public static final int SETTING_DOWNLOAD = 123;
        public static final int SETTING_SHOPPING = 124;
        public static final int SETTING_APP_RECOMMEND = 126;
        public static final int SETTING_CLEAR = 127;
        public static final int SETTING_FEEDBACK = 128;
        public static final int SETTING_APP_USER_HELP = 129;
        public static final int SETTING_HOLLYWOOD = 147;
        // vod_setting
        public static final int SETTING_DLNA_ON2OFF = 130;
        public static final int SETTING_DLNA_OFF2ON = 131;
        public static final int SETTING_AUTO_SKIP_ON2OFF = 132;
        public static final int SETTING_AUTO_SKIP_OFF2ON = 133;
        public static final int SETTING_DOWNLOAD_ON2OFF = 134;
        public static final int SETTING_DOWNLOAD_OFF2ON = 135;
        public static final int SETTING_PUSH_MSG_ON2OFF = 136;
        public static final int SETTING_PUSH_MSG_OFF2ON = 137;
        public static final int SETTING_RESUME_DOWNLOAD_ON2OFF = 138;
        public static final int SETTING_RESUME_DOWNLOAD_OFF2ON = 139;
        public static final int SETTING_APP_ABOUT = 146;
        // update
        public static final int SETTING_UPDATE_SURE = 144;
        public static final int SETTING_UPDATE_CANCEL = 145;

        // Download Fragment
        public static final int DOWNLOAD_FROM_DETAILSPAGE = 140;
        public static final int DOWNLOAD_FROM_PLAYER = 141;

        // WeiBo.
        public static final int WEIBO_SHARE = 142;

        // Push a message.
        public static final int PUSH_MESSAGE = 143;

        // Videoinfo Activity
        public static final int VIDEOINFO_PLAY = 170;
        public static final int VIDEOINFO_WEB_PLAY = 171;
        public static final int VODEOINFO_GO2VIP_PLAYER = 172;
        public static final int VIDEOINFO_DOWNLOAD = 173;
        public static final int VIDEOINFO_SHARE = 174;
        public static final int VIDEOINFO_GO_BACK = 175;
        public static final int VIDEOINFO_EPISODE_TV_GROUP = 176;
        public static final int VIDEOINFO_EPISODE_CARTOON_GROUP = 177;
        public static final int VIDEOINFO_VARIETY_OLD_PAGE_COUNT = 178;
        public static final int VIDEOINFO_DOWN_DEFINITION_MSD = 179;
        public static final int VIDEOINFO_DOWN_DEFINTIION_HD = 180;
        public static final int VIDEOINFO_DOWN_CANCEL = 181;
        public static final int ADD_CACHE_LIST_COUNT = 182;
        public static final int VIDEOINFO_SHARE_TO_BLOG = 183;
        public static final int VIDEOINFO_SHARE_TO_WEIXIN = 184;
        public static final int VIDEOINFO_TAB_EPISODE = 185;
        public static final int VIDEOINFO_TAB_DESC = 186;
        public static final int VIDEOINFO_TAB_COMMENT = 187;
        public static final int VIDEOINFO_TAB_RECOMMEND = 188;
        public static final int VIDEOINFO_SEND_COMMENT = 189;
        public static final int VIDEOINFO_COLLECT = 370;
        public static final int VIDEOINFO_CANCEL_COLLECT = 371;
        public static final int VIDEOINFO_UPDATE_INFORM = 372;
        public static final int VIDEOINFO_CANCEL_UPDATE_INFORM = 373;
        public static final int VIDEOINFO_SHARE_TO_WEIXIN_FRIEND = 374;
        public static final int VIDEOINFO_SHARE_TO_MOBILE_QQ = 375;
        public static final int VIDEOINFO_SHARE_TO_QQZONE = 376;

        // Channel list.
        public static final int CHANNEL_TV = 190;
        public static final int CHANNEL_MOVIE = 191;
        public static final int CHANNEL_CARTON = 192;
        public static final int CHANNEL_VARIETY = 193;
        public static final int CHANNEL_NEWS = 194;
        public static final int CHANNEL_AMERICAN_TV = 195;
        public static final int CHANNEL_HOLLYWOOD = 196;
        public static final int CHANNEL_MICRO_LECTURE = 197;
        public static final int CHANNEL_LIVE = 198;
        public static final int CHANNEL_DOCUMENTARY = 199;
        public static final int CHANNEL_ENTERTAINMENT = 200;
        public static final int CHANNEL_MUSIC = 201;
        public static final int CHANNEL_SPORTS = 202;
        public static final int CHANNEL_FINANCE = 203;
        public static final int CHANNEL_GAME = 204;
        public static final int CHANNEL_FASHION = 205;
        public static final int CHANNEL_CAR = 206;
        public static final int CHANNEL_ENGLISH_TV = 207;
        // channel list page.
        public static final int CHANNEL_LIST_POPULAR = 210;
        public static final int CHANNEL_LIST_UPDTAT = 211;
        public static final int CHANNEL_LIST_RATING = 212;
        public static final int CHANNEL_LIST_SORT_POP_WIDOW = 213;
        public static final int CHANNEL_LIST_PAGE_GET_NUM = 214;

        // Player.
        // player play button click count
        public static final int PLAYER_PLAY = 150;
        public static final int PLAYER_PAUSE = 151;
        public static final int PLAYER_DLNA = 152;
        public static final int PLAYER_VOLUME = 153;

        // definition menu
        public static final int PLAYER_DEFINITION_MENU = 154;
        public static final int PLAYER_DEFINITION_HD = 155;
        public static final int PLAYER_DEFINITION_MSD = 156;

        // more menu
        public static final int PLAYER_MORE_MENU = 157;
        public static final int PLAYER_SHARE_WEIBO = 158;
        public static final int PLAYER_DOWNLOAD = 159;
        public static final int PLAYER_EPISODE_LIST = 160;
        public static final int PLAYER_BACK = 161;
        public static final int PLAYER_DRAG = 162;
        public static final int PLAYER_COLLECT = 163;
        public static final int PLAYER_CANCEL_COLLECT = 165;
        public static final int PLAYER_SHARE_MOBILE_QQ = 167;
        public static final int PLAYER_SHARE_QQZONE = 168;
        public static final int PLAYER_SHARE_WEIXIN = 164;
        public static final int PLAYER_SHARE_WEIXIN_FRIEND = 166;

        // definition menu
        public static final int PLAYER_DEFINITION_180P = 169;
        public static final int PLAYER_DEFINITION_270P = 170;
        public static final int PLAYER_DEFINITION_360P = 171;
        public static final int PLAYER_DEFINITION_720P = 172;
        public static final int PLAYER_DEFINITION_1080P = 173;

        // Topic List
        public static final int TOPIC_SHARE_TO_WEIXIN_FRIEND = 600;
        public static final int TOPIC_SHARE_TO_WEIXIN = 601;
        public static final int TOPIC_SHARE_TO_QQ_BLOG = 602;
        public static final int TOPIC_SHARE_TO_MOBILE_QQ = 603;
        public static final int TOPIC_SHARE_TO_QQZONE = 604;
        
        // Search key words id.
        public static final int SEARCH_BUTTON = 230;
        public static final int SEARCH_KEY_WORDS = 231;
        public static final int SEARCH_SUCCESS = 232;
    }
    
    /**
     * Result of the single library load attempt. It stays false if LoadLibrary throws, because the
     * assignment never completes.
     */
    private static boolean islibsLoadOk = false;

    static {
        // Runs once, when the class loads. A false return or any Throwable, including a link error
        // raised by the native loader, leaves reporting off. Later calls then skip JniStatistic
        // instead of failing in it.
        try {
            islibsLoadOk = UpdateLibHelper.LoadLibrary("statistics", "libsta_jni.so");
            setJniReportEnable(islibsLoadOk);
        } catch (Throwable e) {
            setJniReportEnable(false);
        }
    }

    /**
     * Affects every instance because the field is static. reportUnSuccedStatistic picks up the new
     * value on its next call, but reportWithoutPrint ignores it and uses the server passed as its
     * argument.
     */
    public static void setReportServer(String server) {
        REPORT_SERVER = server;
    }

    // mBufferPositionList记录缓冲进度
    private ArrayList<String> mBufferPositionList = new ArrayList<String>();

    /**
     * Appends one sample as six comma-joined numbers, e.g. (1200, 5400, 300, 800, 9000, -70)
     * becomes "1200,5400,300,800,9000,-70". Only the first MAX_BUFFER_NUM (16) samples are kept.
     * The 17th and later ones are dropped, not rotated in, until clearBufferingList empties the
     * list. Nothing is sent from here; setBufferingList does the forwarding.
     */
    public void addBufferInfo(int position, int duration, int playerCacheSize, int downloadCacheSize,
            int totalMediaSize, int signalStrength) {
        if (mBufferPositionList.size() < MAX_BUFFER_NUM) {
            String value = position + "," + duration + "," + playerCacheSize + "," + downloadCacheSize + "," + totalMediaSize
                    + "," + signalStrength;
            mBufferPositionList.add(value);
        }
    }

    // No initializer: the static block above has already set this flag.
    private static boolean JNI_REPORT_ENABLE;

    /**
     * Overrides the flag set by the static load. Turning it on when the library did not load still
     * routes calls into JniStatistic, where the surrounding try/catch blocks absorb the failures.
     */
    public static void setJniReportEnable(boolean enable) {
        JNI_REPORT_ENABLE = enable;
    }

    public static boolean getJniReportEnable() {
        return JNI_REPORT_ENABLE;
    }

    /**
     * Stored for getCdnId and forwarded by setCdnId. No other method in this class reads it.
     */
    private int cdnId;

    // This is for the player's url
    private String currentPlayUrl;

    public static String fetchHost(String url) {
        if (null != url) {
            if (url.contains("http://127.0.0.1")) {
                try {
                    // Decoding is applied only to the local-proxy form. If it throws, the
                    // undecoded string is kept and the steps below still run on it.
                    url = URLDecoder.decode(url, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    // Ignore
                }

                int preIndex = url.indexOf("play?url=");
                if (preIndex > 0) {
                    url = url.substring("play?url=".length() + preIndex);
                }
            }

            int vkeyIndex = url.indexOf("?vkey=");
            // Fallback for when ?vkey= is absent: the first "vkey" anywhere becomes the cut point.
            // So a.mp4?x=1&vkey=y becomes a.mp4?x=1& and keeps the trailing separator.
            if (-1 == vkeyIndex) {
                vkeyIndex = url.indexOf("vkey");
            }
            // A match at index 0, or no match at all (-1), leaves the URL whole.
            if (vkeyIndex > 0) {
                url = url.substring(0, vkeyIndex);
            }
        }

        return url;
    }

    public synchronized String getCurrentPlayUrl() {
        return currentPlayUrl;
    }

    /**
     * Stores the full URL locally but forwards only the trimmed form from fetchHost, under key
     * 215. It calls JniStatistic directly instead of setStringKV, so no emptiness check happens
     * before the native call. The try block catches any Throwable that call raises.
     */
    public synchronized void setCurrentPlayUrl(String currentPlayUrl) {
        this.currentPlayUrl = currentPlayUrl;
        try {
            if (JNI_REPORT_ENABLE) {
                String playUrl = fetchHost(currentPlayUrl);
                JniStatistic.setStringKV((short) 215, playUrl);
            }
        } catch (Throwable t) {
        }
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    /**
     * The field is updated even when reporting is off, so getDeviceId still returns the value.
     * setStringKV then sends nothing for a null or empty id.
     */
    public synchronized void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        try {
            if (JNI_REPORT_ENABLE) {
                setStringKV((short) 10, deviceId);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * The IMEI is not kept in any field and has no getter. It only reaches the native store, and
     * only when non-empty; an empty or null value makes no call at all.
     */
    public synchronized void setIMEI(String imei) {
        if (JNI_REPORT_ENABLE && !TextUtils.isEmpty(imei)) {
            setStringKV((short) 6, imei);
        }
    }

    /**
     * Same forward-only, non-empty-only pattern as setIMEI, here under key 61.
     */
    public synchronized void setIMSI(String imsi) {
        if (JNI_REPORT_ENABLE && !TextUtils.isEmpty(imsi)) {
            setStringKV((short) 61, imsi);
        }
    }

    /**
     * Same forward-only pattern again, under key 34. The MAC string is passed through as given,
     * with no format check.
     */
    public synchronized void setMAC(String mac) {
        if (JNI_REPORT_ENABLE && !TextUtils.isEmpty(mac)) {
            setStringKV((short) 34, mac);
        }
    }

    public synchronized int getDeviceType() {
        return deviceType;
    }

    /**
     * The usual setter shape in this class: store the field first, then forward if enabled. No try
     * block is needed here because setIntKV catches its own Throwables.
     */
    public synchronized void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 11, deviceType);
        }
    }

    public long getLaunchTime() {
        return launchTime;
    }

    public synchronized long getClickPlayButtonTime() {
        return clickPlayButtonTime;
    }

    /**
     * Returns the field's own array, not a copy. A caller writing into it changes what later
     * getters see, and resetTime zeroes it in place.
     */
    public synchronized long[] getClickPlayButtonTimeVal() {
        return clickPlayButtonTimeVal;
    }

    /**
     * The long argument is kept only in the Java field. The array is filled independently by the
     * native side through getTimeVal, so the two values come from different sources. With
     * reporting off, the array keeps its previous contents, which are zeros after resetTime.
     */
    public synchronized void setClickPlayButtonTime(long clickPlayButtonTime) {
        this.clickPlayButtonTime = clickPlayButtonTime;
        try {
            if (JNI_REPORT_ENABLE) {
                getTimeVal(clickPlayButtonTimeVal);
            }
        } catch (Throwable t) {
        }
    }

    public synchronized long[] getExitPlayerTimeVal() {
        return exitPlayerTimeVal;
    }

    public synchronized long getExitPlayerTime() {
        return exitPlayerTime;
    }

    /**
     * Same split as setClickPlayButtonTime. There is no try block because getTimeVal swallows any
     * native failure itself.
     */
    public synchronized void setExitPlayerTime(long exitPlayerTime) {
        this.exitPlayerTime = exitPlayerTime;
        if (JNI_REPORT_ENABLE) {
            getTimeVal(exitPlayerTimeVal);
        }
    }

    public synchronized long getFirstLoadingDuration() {
        return firstLoadingDuration;
    }

    /**
     * Durations held as long go through setLongKV, so a value above the int range reaches the
     * native side unchanged.
     */
    public synchronized void setFirstLoadingDuration(long firstLoadingDuration) {
        this.firstLoadingDuration = firstLoadingDuration;
        if (JNI_REPORT_ENABLE) {
            setLongKV((short) 15, firstLoadingDuration);
        }
    }

    public synchronized int getCdnId() {
        return cdnId;
    }

    public synchronized void setCdnId(int cdnId) {
        this.cdnId = cdnId;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 16, cdnId);
        }
    }

    public synchronized int getProgramType() {
        return programType;
    }

    public synchronized void setProgramType(int programType) {
        this.programType = programType;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 17, programType);
        }
    }

    public synchronized int getPlaySequence() {
        return playSequence;
    }

    public synchronized void setPlaySequence(int playSequence) {
        this.playSequence = playSequence;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 18, playSequence);
        }
    }

    public synchronized String getPlayerId() {
        return playerId;
    }

    public synchronized void setPlayerId(String playerId) {
        this.playerId = playerId;
        if (JNI_REPORT_ENABLE) {
            setStringKV((short) 19, playerId);
        }
    }

    public synchronized int getVideoFormat() {
        return videoFormat;
    }

    public synchronized void setVideoFormat(int videoFormat) {
        this.videoFormat = videoFormat;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 20, videoFormat);
        }
    }

    public synchronized String getVideoListServerIp() {
        return videoListServerIp;
    }

    /**
     * Also called from the resolver thread in setVideoListServerHostAndIp. Being synchronized, it
     * waits for any other synchronized call on this instance. A failed lookup stores null here,
     * and setStringKV then sends nothing.
     */
    public synchronized void setVideoListServerIp(String videoListServerIp) {
        this.videoListServerIp = videoListServerIp;
        if (JNI_REPORT_ENABLE) {
            setStringKV((short) 50, videoListServerIp);
        }
    }

    public synchronized String getVideoDetailServerIp() {
        return videoDetailServerIp;
    }

    public synchronized void setVideoDetailServerIp(String videoDetailServerIp) {
        this.videoDetailServerIp = videoDetailServerIp;
        if (JNI_REPORT_ENABLE) {
            setStringKV((short) 51, videoDetailServerIp);
        }
    }

    public synchronized String getTvStationServerIp() {
        return tvStationServerIp;
    }

    public synchronized void setTvStationServerIp(String tvStationServerIp) {
        this.tvStationServerIp = tvStationServerIp;
        if (JNI_REPORT_ENABLE) {
            setStringKV((short) 52, tvStationServerIp);
        }
    }

    public synchronized String getVideoListServerHost() {
        return videoListServerHost;
    }

    /**
     * When called from setVideoListServerHostAndIp, it always receives the constant
     * SERVER_VIDEO_LIST, not a looked-up value.
     */
    public synchronized void setVideoListServerHost(String videoListServerHost) {
        this.videoListServerHost = videoListServerHost;
        if (JNI_REPORT_ENABLE) {
            setStringKV((short) 80, videoListServerHost);
        }
    }

    public synchronized String getVideoDetailServerHost() {
        return videoDetailServerHost;
    }

    public synchronized void setVideoDetailServerHost(String videoDetailServerHost) {
        this.videoDetailServerHost = videoDetailServerHost;
        if (JNI_REPORT_ENABLE) {
            setStringKV((short) 81, videoDetailServerHost);
        }
    }

    public synchronized String getTvStationServerHost() {
        return tvStationServerHost;
    }

    public synchronized void setTvStationServerHost(String tvStationServerHost) {
        this.tvStationServerHost = tvStationServerHost;
        if (JNI_REPORT_ENABLE) {
            setStringKV((short) 82, tvStationServerHost);
        }
    }

    public synchronized int getTotalBufferingTimes() {
        return totalBufferingTimes;
    }

    public synchronized void setTotalBufferingTimes(int totalBufferingTimes) {
        this.totalBufferingTimes = totalBufferingTimes;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 200, totalBufferingTimes);
        }
    }

    public synchronized long getTotalBufferingDuration() {
        return totalBufferingDuration;
    }

    public synchronized void setTotalBufferingDuration(long totalBufferingDuration) {
        this.totalBufferingDuration = totalBufferingDuration;
        if (JNI_REPORT_ENABLE) {
            setLongKV((short) 202, totalBufferingDuration);
        }
    }

    /**
     * Live-stream values. Each has a synchronized getter/setter pair below that forwards on every
     * set, using keys 304 to 310 in the order error code, average speed, ad, max speed, connect
     * time, reconnect count, blocking.
     */
    private int liveCnnTime;
    private int liveReCnnCount;
    private int livePlayBlocking;
    private int liveErrCode;
    private int liveAverSpeed;
    private int livePlayAd;
    private int liveMaxSpeed;
    /**
     * Shared by getPlayMode and setPlayMode. The MODE_* constants are not enforced.
     */
    private int playMode;

    /**
     * Per-request module data and exception details. moduleReqDuration is a long, but its setter
     * takes an int and sends it through setIntKV, so it never holds more than an int.
     */
    private int moduleId;
    private long moduleReqDuration;
    private String moduleReqUrl;
    private String moduleReqServerIp;
    private int exceptionErrorNo;
    private int exceptionModuleId;
    private String exceptionUrl;
    private String exceptionDesc;

    // 播放次数
    private int playSequence;

    // 调用播放器的Id
    private String playerId;

    /**
     * 点击播放按钮时间
     */
    private long clickPlayButtonTime;

    /**
     * 点击播放按钮时间
     */
    private long[] clickPlayButtonTimeVal = new long[TIMEVAL_LEN];

    /**
     * 退出播放时间
     */
    private long exitPlayerTime;

    /**
     * Like every ...TimeVal array here, it has TIMEVAL_LEN slots, is created once with the
     * instance, and is refilled in place by getTimeVal and memsetTimeVal. It is never reallocated.
     */
    private long[] exitPlayerTimeVal = new long[TIMEVAL_LEN];

    /**
     * 加载首帧时间点和Url获取时间点的间隔
     */
    private long firstLoadingDuration;

    /**
     * 电影类型
     */
    private int programType;

    /**
     * 视频格式
     */
    private int videoFormat;

    /**
     * 缓冲开始时间
     */
    private long bufferingStartTime;

    private long[] bufferingStartTimeVal = new long[TIMEVAL_LEN];

    /**
     * 缓冲结束时间
     */
    private long bufferingEndTime;

    private long[] bufferingEndTimeVal = new long[TIMEVAL_LEN];

    // 拖动开始时间
    private long dragStartTime;
    private long[] dragStartTimeVal = new long[TIMEVAL_LEN];

    // 拖动结束及缓冲开始时间
    private long dragEndTime;
    private long[] dragEndTimeVal = new long[TIMEVAL_LEN];

    // 松手时间
    private long drageReleaseTime;
    private long[] dragReleaseTimeVal = new long[TIMEVAL_LEN];

    // 数据量
    private long dataQuantity;
    
    // 设备类型
    private int deviceType;
    // 设备ID
    private String deviceId;

    /**
     * hasNetwork holds whatever int the caller gives; setHasNetwork does not convert it from or to
     * a boolean.
     */
    private int networkType;
    private int hasNetwork;

    /**
     * 启动时间戳
     */
    private long launchTime;
    
    // Sta GUID
    private String staGuid;

    /**
     * 手机信号强度
     */
    private int signalStrength;
    private int mcc;
    private int mnc;
    /**
     * 播放上次播放数据的错误码
     */
    private int lastPlayErrorNo;

    /**
     * 请求视频播发相关信息的接口消耗时间
     */
    private long reqDurationOfVideoServer;
    /**
     * Durations for the list, detail and TV-station servers. They are forwarded under keys 110,
     * 111 and 112 respectively, always through setLongKV.
     */
    private long reqDurationOfVideoDetailServer;
    private long reqDurationOfTvStationServer;

    /**
     * Does a blocking lookup with InetAddress.getByName and returns the textual address of the
     * result. A literal IP string comes back as given without a lookup. Any Throwable, such as an
     * unknown host or no network, yields null. The three ...HostAndIp methods call it only from
     * their own background threads.
     */
    public String getIpByName(String urlAdress) {
        String ret = null;
        InetAddress address;
        try {
            address = InetAddress.getByName(urlAdress);
            // Get ip.
            ret = address.getHostAddress();
        } catch (Throwable e) {
            // ip为null
        }
        return ret;
    }

    /**
     * Starts a new thread on every call and returns immediately. The host is reported before the
     * slow lookup, so it arrives even if resolution fails. Nothing waits for the thread, so the IP
     * may be forwarded after a report or clear has already run. With reporting off, no thread is
     * started.
     */
    public void setVideoListServerHostAndIp() {
        if (JNI_REPORT_ENABLE) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Set host name.
                    setVideoListServerHost(SERVER_VIDEO_LIST);
                    // Set ip.
                    setVideoListServerIp(getIpByName(SERVER_VIDEO_LIST));
                }
                
            }).start();
        }
    }

    /**
     * Same background pattern for the detail server: host first, then its resolved address, each
     * through its synchronized setter.
     */
    public void setVideoDetailServerHostAndIp() {
        if (JNI_REPORT_ENABLE) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Set host name.
                    setVideoDetailServerHost(SERVER_VIDEO_DETAIL);
                    // Set ip.
                    setVideoDetailServerIp(getIpByName(SERVER_VIDEO_DETAIL));
                }

            }).start();
        }
    }

    /**
     * Same background pattern for the TV-station server. Calling it twice starts two threads that
     * both write the same fields.
     */
    public void setTvStationServerHostAndIp() {
        if (JNI_REPORT_ENABLE) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Set host name.
                    setTvStationServerHost(SERVER_TV_STATION);
                    // Set ip.
                    setTvStationServerIp(getIpByName(SERVER_TV_STATION));
                }

            }).start();
        }
    }

    // 系统操作版本
    private String osVersion;
    // QQ号码
    private String qq;
    // 视频播放总时长
    private long totalPlayDuration;

    private int totalBufferingTimes;

    private long totalBufferingDuration;

    private int totalDragTimes;

    private long totalBufferingDurationAfterDrag;

    private String videoListServerIp;

    private String videoDetailServerIp;

    private String tvStationServerIp;

    private String videoListServerHost;

    private String videoDetailServerHost;

    private String tvStationServerHost;

    private String appVer;

    private String progId;
    
    /**
     * These are set by setFetchFomatUrlDuration and setFetchPlayUrlDuration, whose names differ
     * from the fields, and are read by getVideoInfoDuration and getPlayUrlDuration.
     */
    private long videoInfoDuration;
    private long playUrlDuration;

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String value) {
        osVersion = value;
        if (JNI_REPORT_ENABLE) {
            setStringKV((short) 219, osVersion);
        }
    }

    public String getQQ() {
        return qq;
    }

    /**
     * An empty or null value becomes "0", so this setter always forwards a non-empty string, where
     * setStringKV would normally skip empties. After any call, getQQ returns "0" rather than null.
     */
    public void setQQ(String value) {
        if (TextUtils.isEmpty(value)) {
            qq = "0";
        } else {
            qq = value;
        }
        if (JNI_REPORT_ENABLE) {
            setStringKV((short) 218, qq);
        }
    }

    public long getDataQuantity() {
        return dataQuantity;
    }

    public void setDataQuantity(long dataQuantity) {
        this.dataQuantity = dataQuantity;
        if (JNI_REPORT_ENABLE) {
            setLongKV((short) 220, this.dataQuantity);
        }
    }

    private int playedUsingDlna;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 140, this.moduleId);
        }
    }

    public long getModuleReqDuration() {
        return moduleReqDuration;
    }

    /**
     * Zero or negative input is ignored entirely: the old value stays and nothing is sent. For
     * example, 350 stores and forwards 350, and a later call with 0 leaves 350 in place. The cast
     * back to int cannot lose data because the field only ever receives an int.
     */
    public void setModuleReqDuration(int moduleReqDuration) {
        if (moduleReqDuration > 0) {
            this.moduleReqDuration = moduleReqDuration;
            if (JNI_REPORT_ENABLE) {
                setIntKV((short) 141, (int) this.moduleReqDuration);
            }
        }
    }

    public int getPlayedUsingDlna() {
        return playedUsingDlna;
    }

    public void setPlayedUsingDlna(int playedUsingDlna) {
        this.playedUsingDlna = playedUsingDlna;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 216, this.playedUsingDlna);
        }
    }

    /**
     * Forwards a raw command code directly to JniStatistic. No field keeps it and there is no
     * getter.
     */
    public void setCommand(short cmd) {
        try {
            if (JNI_REPORT_ENABLE) {
                JniStatistic.setCommand(cmd);
            }
        } catch (Throwable t) {
        }
    }

    public long getBufferingStartTime() {
        return bufferingStartTime;
    }

    public long[] getBufferingStartTimeVal() {
        return bufferingStartTimeVal;
    }

    /**
     * Like the other time setters, the argument goes only into the Java field, and the array
     * receives the native side's own time. resetTime zeroes both.
     */
    public void setBufferingStartTime(long bufferingStartTime) {
        this.bufferingStartTime = bufferingStartTime;
        if (JNI_REPORT_ENABLE) {
            getTimeVal(bufferingStartTimeVal);
        }
    }

    public long getBufferingEndTime() {
        return bufferingEndTime;
    }

    public long[] getBufferingEndTimeVal() {
        return bufferingEndTimeVal;
    }

    public void setBufferingEndTime(long bufferingEndTime) {
        this.bufferingEndTime = bufferingEndTime;
        if (JNI_REPORT_ENABLE) {
            getTimeVal(bufferingEndTimeVal);
        }
    }

    public long getVideoInfoDuration() {
        return videoInfoDuration;
    }

    public void setFetchFomatUrlDuration(long videoInfoDuration) {
        this.videoInfoDuration = videoInfoDuration;
        if (JNI_REPORT_ENABLE) {
            setLongKV((short) 223, this.videoInfoDuration);
        }
    }

    public long getPlayUrlDuration() {
        return playUrlDuration;
    }

    public void setFetchPlayUrlDuration(long playUrlDuration) {
        this.playUrlDuration = playUrlDuration;
        if (JNI_REPORT_ENABLE) {
            setLongKV((short) 224, this.playUrlDuration);
        }
    }
    
    public String getModuleReqServerIp() {
        return moduleReqServerIp;
    }

    public void setModuleReqServerIp(String moduleReqServerIp) {
        this.moduleReqServerIp = moduleReqServerIp;
        if (JNI_REPORT_ENABLE) {
            setStringKV((short) 143, this.moduleReqServerIp);
        }
    }

    public String getModuleReqUrl() {
        return moduleReqUrl;
    }

    public void setModuleReqUrl(String moduleReqUrl) {
        this.moduleReqUrl = moduleReqUrl;
        if (JNI_REPORT_ENABLE) {
            setStringKV((short) 142, this.moduleReqUrl);
        }
    }

    public int getExceptionErrorNo() {
        return exceptionErrorNo;
    }

    public void setExceptionErrorNo(int exceptionErrorNo) {
        this.exceptionErrorNo = exceptionErrorNo;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 299, this.exceptionErrorNo);
        }
    }

    public String getExceptionUrl() {
        return exceptionUrl;
    }

    public void setExceptionUrl(String exceptionUrl) {
        this.exceptionUrl = exceptionUrl;
        if (JNI_REPORT_ENABLE) {
            setStringKV((short) 301, this.exceptionUrl);
        }
    }

    public synchronized String getExceptionDesc() {
        return exceptionDesc;
    }

    public synchronized void setExceptionDesc(String exceptionDesc) {
        this.exceptionDesc = exceptionDesc;
        if (JNI_REPORT_ENABLE) {
            setStringKV((short) 302, this.exceptionDesc);
        }
    }

    /**
     * Forward-only: no field stores the flag, so there is no getter and the value exists only on
     * the native side. setStringKV skips it when it is empty.
     */
    public synchronized void setSwitchDefinitionFlag(String flag) {
        if (JNI_REPORT_ENABLE) {
            setStringKV((short) 228, flag);
        }
    }

    /**
     * Also forward-only; the count is not kept anywhere in Java.
     */
    public synchronized void setSwitchDefinitionNum(int switchCount) {
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 227, switchCount);
        }
    }

    public synchronized void setDownloadedSize(int downloadSize) {
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 229, downloadSize);
        }
    }
    
    private int videoDuration;

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int duration) {
        videoDuration = duration;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 226, videoDuration);
        }
    }

    /**
     * Forward-only. A null or empty model string is dropped by setStringKV.
     */
    public void setDeviceModel(String deviceModel) {
        if (JNI_REPORT_ENABLE) {
            setStringKV((short) 9, deviceModel);
        }
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 21, this.playMode);
        }
    }

    public int getHasNetwork() {
        return hasNetwork;
    }

    public void setHasNetwork(int hasNetwork) {
        this.hasNetwork = hasNetwork;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 23, this.hasNetwork);
        }
    }
    
    /**
     * Asks the native side to write its collected data under dir. With reporting off, or on any
     * Throwable, nothing is written and no error reaches the caller, so callers cannot tell
     * success from failure.
     */
    public void saveOfflinePlayStatistic(String dir) {
        try {
            if (JNI_REPORT_ENABLE) {
                JniStatistic.saveReportData(dir);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Sends earlier unsent data found at path to the current static REPORT_SERVER, with port and
     * timeout taken from getStaPort and getStaTimeout. The third argument is the same false that
     * reportWithoutPrint passes. Failures are swallowed and no status is returned.
     */
    public void reportUnSuccedStatistic(String path) {
        try {
            if (JNI_REPORT_ENABLE) {
                JniStatistic.reportUnSuccedData(REPORT_SERVER, TencentVideo.getStaPort(), false,
                        TencentVideo.getStaTimeout(), path);
            }
        } catch (Throwable t) {
        }
    }

    public void setAppStartOrExit(int startOrExit) {
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 8, startOrExit);
        }
    }

    /**
     * Forward-only. The caller's int is sent under key 199 as given.
     */
    public void setFetchedPlayUrlStatus(int success) {
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 199, success);
        }
    }
    
    public synchronized String getStaGuid() {
        return staGuid;
    }

    /**
     * An empty or null value is ignored and the previous guid is kept, so a later blank value
     * cannot erase it or reach the native side.
     */
    public synchronized void setStaGuid(String value) {
        if (!TextUtils.isEmpty(value)) {
            staGuid = value;
            if (JNI_REPORT_ENABLE) {
                setStringKV((short) 7, staGuid);
            }
        }
    }

    public synchronized void setAppActivateDuration(int value) {
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 24, value);
        }
    }
    
    /**
     * Only positive ids are sent. Zero or negative calls do nothing, and no field records any
     * channel id.
     */
    public synchronized void setAppChannelId(int channelId) {
        if (channelId > 0 && JNI_REPORT_ENABLE) {
            setIntKV((short) 25, channelId);
        }
    }
    
    /**
     * The three request-timing setters here share one rule: only values above zero are forwarded,
     * and none are stored in Java.
     */
    public synchronized void setReqConnectionDuration(int time) {
        if (time > 0 && JNI_REPORT_ENABLE) {
            setIntKV((short) 144, time);
        }
    }
    
    public synchronized void setReqDnsDuration(int time) {
        if (time > 0 && JNI_REPORT_ENABLE) {
            setIntKV((short) 145, time);
        }
    }
    
    public synchronized void setReqFirstPieceDuration(int time) {
        if (time > 0 && JNI_REPORT_ENABLE) {
            setIntKV((short) 146, time);
        }
    }

    /**
     * Public map from behaveId to count, filled by setBehaveAction. Only clearBehaveAction empties
     * it; clear() and resetTime() leave it as it is.
     */
    public Map<Integer, Integer> mBehaveMap = new HashMap<Integer, Integer>();

    /**
     * Counts repeats per id: three calls with 60 give {60=3}, and one more with 111 gives {60=3,
     * 111=1}. Unboxing the stored count is safe because an id only ever enters the map with a
     * non-null value. Nothing is sent natively here.
     */
    public void setBehaveAction(int behaveId) {
        if (mBehaveMap.containsKey(behaveId)) {
            int count = mBehaveMap.get(behaveId);
            count++;
            mBehaveMap.put(behaveId, count);
        } else {
            mBehaveMap.put(behaveId, 1);
        }
    }

    public void clearBehaveAction() {
        mBehaveMap.clear();
    }

    /**
     * True once any id has been counted since the last clearBehaveAction.
     */
    public boolean hasBehaveRecord() {
        return mBehaveMap.size() > 0 ? true : false;
    }

    public synchronized void setSkipStartOrEnd(int value) {
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 230, value);
        }
    }

    public synchronized void setPreLoad(int value) {
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 231, value);
        }
    }
    
     public synchronized long getDragReleaseTime() {
         return drageReleaseTime;
     }
    
     public synchronized long[] getDragReleaseTimeVal() {
         return dragReleaseTimeVal;
     }
    
     /**
      * Setter for the drag-release time read by getDragReleaseTime. The argument goes into the
      * field, and the native time fills dragReleaseTimeVal.
      */
     public synchronized void setDragRelease(long drageReleaseTime) {
         this.drageReleaseTime = drageReleaseTime;
         if (JNI_REPORT_ENABLE) {
             getTimeVal(dragReleaseTimeVal);
         }
     }

    /**
     * Routes key 29 to JniStatistic.setTime instead of through setLongKV, inside its own try
     * block.
     */
    public synchronized void setTimeStamp(long timestamp) {
        try {
            if (JNI_REPORT_ENABLE) {
                JniStatistic.setTime((short) 29);
            }
        } catch (Throwable t) {
        }
    }
    
    /**
     * Maps the boolean to 1 or 0 before forwarding. Nothing is stored in Java.
     */
    public synchronized void setSdcardAaillable(boolean status) {
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 28, status ? 1 : 0);
        }
    }

    /**
     * Zeroes the seven time fields and their arrays, for example before a new play. Durations,
     * counters, the buffer list and the behaviour map are untouched, and nothing is sent to the
     * native side.
     */
    public synchronized void resetTime() {
        // long
        bufferingEndTime = 0;
        bufferingStartTime = 0;
        clickPlayButtonTime = 0;
        dragStartTime = 0;
        dragEndTime = 0;
        drageReleaseTime = 0;
        exitPlayerTime = 0;
        
        // long[]
        memsetTimeVal(bufferingEndTimeVal);
        memsetTimeVal(bufferingStartTimeVal);
        memsetTimeVal(clickPlayButtonTimeVal);
        memsetTimeVal(dragStartTimeVal);
        memsetTimeVal(dragEndTimeVal);
        memsetTimeVal(dragReleaseTimeVal);
        memsetTimeVal(exitPlayerTimeVal);
    }

    /**
     * Static and null-tolerant. It writes 0 into every slot, whatever the array's length.
     */
    public static void memsetTimeVal(long[] timeval) {
        if (timeval != null) {
            Arrays.fill(timeval, 0);
        }
    }
    
    public synchronized void setPayStatus(int value) {
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 30, value);
        }
    }

    /**
     * Wraps each sample in brackets and joins them with commas. Samples "1,2,3,4,5,6" and
     * "7,8,9,10,11,12" become "[1,2,3,4,5,6],[7,8,9,10,11,12]", and an empty list gives "". The
     * list is read but not cleared.
     */
    public String converBufferInfo() {
        StringBuilder dataBfr = new StringBuilder();
        int size = mBufferPositionList.size();

        for (int i = 0; i < size; i++) {
            // The separator goes before every entry except the first, so the string neither starts
            // nor ends with a comma.
            if (dataBfr.length() != 0) {
                dataBfr.append(',');
            }
            String position = mBufferPositionList.get(i);
            dataBfr.append("[").append(position).append("]");
        }

        return dataBfr.toString();
    }

    /**
     * Joins id_count pairs with ':'. For example, {60=2, 111=1} gives "60_2:111_1" or
     * "111_1:60_2", because the order follows HashMap iteration, not call order. An empty map
     * gives "". The result is only returned; this method does not forward it.
     */
    public String convertBehaveList() {
        StringBuilder dataBfr = new StringBuilder();
        Set<Integer> behaveList = mBehaveMap.keySet();
        Iterator<Integer> iterator = behaveList.iterator();
        Integer behaveId = null;
        
        while (iterator.hasNext()) {
            if (dataBfr.length() != 0) {
                dataBfr.append(':');
            }
            behaveId = iterator.next();
            Integer count = mBehaveMap.get(behaveId);
            dataBfr.append(behaveId.toString()).append("_").append(count.toString());
        }

        return dataBfr.toString();
    }

    /**
     * Empties the samples so addBufferInfo accepts up to 16 new ones.
     */
    public void clearBufferingList() {
        if (mBufferPositionList != null) {
            mBufferPositionList.clear();
        }
    }

    /**
     * Flattens the samples through converBufferInfo and forwards them under key 225. The list is
     * not cleared, so a second call resends the same samples plus any newer ones, up to the cap.
     * An empty list sends nothing.
     */
    public synchronized void setBufferingList() {
        if (JNI_REPORT_ENABLE) {
            String strBufferInfo = converBufferInfo();
            if (!TextUtils.isEmpty(strBufferInfo)) {
                setStringKV((short) 225, strBufferInfo);
            }
        }
    }
    
    public synchronized int getTotalDragTimes() {
        return totalDragTimes;
    }

    public synchronized void setTotalDragTimes(int totalDragTimes) {
        this.totalDragTimes = totalDragTimes;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 205, totalDragTimes);
        }
    }

    public synchronized long getTotalBufferingDurationAfterDrag() {
        return totalBufferingDurationAfterDrag;
    }

    public synchronized void setTotalBufferingDurationAfterDrag(long totalBufferingDurationAfterDrag) {
        this.totalBufferingDurationAfterDrag = totalBufferingDurationAfterDrag;
        if (JNI_REPORT_ENABLE) {
            setLongKV((short) 206, totalBufferingDurationAfterDrag);
        }
    }

    public synchronized long getDragStartTime() {
        return dragStartTime;
    }

    public synchronized long[] getDragStartTimeVal() {
        return dragStartTimeVal;
    }

    public synchronized void setDragStartTime(long dragStartTime) {
        this.dragStartTime = dragStartTime;
        if (JNI_REPORT_ENABLE) {
            getTimeVal(dragStartTimeVal);
        }
    }

    public synchronized long getDragEndTime() {
        return dragEndTime;
    }

    public synchronized long[] getDragEndTimeVal() {
        return dragEndTimeVal;
    }

    public synchronized void setDragEndTime(long dragEndTime) {
        this.dragEndTime = dragEndTime;
        if (JNI_REPORT_ENABLE) {
            getTimeVal(dragEndTimeVal);
        }
    }

    public synchronized long getTotalPlayDuration() {
        return totalPlayDuration;
    }

    public synchronized void setTotalPlayDuration(long totalPlayDuration) {
        this.totalPlayDuration = totalPlayDuration;
        if (JNI_REPORT_ENABLE) {
            setLongKV((short) 209, totalPlayDuration);
        }
    }

    public synchronized int getNetworkType() {
        return networkType;
    }

    public synchronized void setNetworkType(int networkType) {
        this.networkType = networkType;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 211, networkType);
        }
    }
    
    /**
     * Forward-only. An empty resolution string is dropped by setStringKV.
     */
    public synchronized void setDeviceResolution(String resolution) {
        if (JNI_REPORT_ENABLE) {
            setStringKV((short) 222, resolution);
        }
    }

    public synchronized int getSignalStrength() {
        return signalStrength;
    }

    public synchronized void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 212, this.signalStrength);
        }
    }

    public int getMcc() {
        return mcc;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 213, mcc);
        }
    }

    public int getMnc() {
        return mnc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 214, mnc);
        }
    }
    

    /**
     * The field name differs from the method name; getLastPlayErrorNumber reads the same value
     * back.
     */
    public synchronized void setLastPlayErrorNumber(int errno) {
        lastPlayErrorNo = errno;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 210, lastPlayErrorNo);
        }
    }

    public synchronized int getLastPlayErrorNumber() {
        return lastPlayErrorNo;
    }

    public long getReqDurationOfVideoServer() {
        return reqDurationOfVideoServer;
    }

    public void setReqDurationOfVideoServer(long reqDurationOfVideoServer) {
        this.reqDurationOfVideoServer = reqDurationOfVideoServer;
        if (JNI_REPORT_ENABLE) {
            setLongKV((short) 110, this.reqDurationOfVideoServer);
        }
    }

    public long getReqDurationOfVideoDetailServer() {
        return reqDurationOfVideoDetailServer;
    }

    public void setReqDurationOfVideoDetailServer(long reqDurationOfVideoDetailServer) {
        this.reqDurationOfVideoDetailServer = reqDurationOfVideoDetailServer;
        if (JNI_REPORT_ENABLE) {
            setLongKV((short) 111, this.reqDurationOfVideoDetailServer);
        }
    }

    public long getReqDurationOfTvStationServer() {
        return reqDurationOfTvStationServer;
    }

    public void setReqDurationOfTvStationServer(long reqDurationOfTvStationServer) {
        this.reqDurationOfTvStationServer = reqDurationOfTvStationServer;
        if (JNI_REPORT_ENABLE) {
            setLongKV((short) 112, this.reqDurationOfTvStationServer);
        }
    }

    public int getExceptionModuleId() {
        return exceptionModuleId;
    }

    public void setExceptionModuleId(int exceptionModuleId) {
        this.exceptionModuleId = exceptionModuleId;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 300, this.exceptionModuleId);
        }
    }

    public synchronized String getAppVer() {
        return appVer;
    }

    public synchronized void setAppVer(String appVer) {
        this.appVer = appVer;
        if (JNI_REPORT_ENABLE) {
            setStringKV((short) 217, appVer);
        }
    }

    public synchronized String getProgId() {
        return progId;
    }

    public synchronized void setProgId(String progId) {
        this.progId = progId;
        if (JNI_REPORT_ENABLE) {
            setStringKV((short) 303, progId);
        }
    }

    public synchronized int getLiveErrCode() {
        return liveErrCode;
    }

    public synchronized void setLiveErrCode(int liveErrCode) {
        this.liveErrCode = liveErrCode;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 304, liveErrCode);
        }
    }

    public synchronized int getLiveAverSpeed() {
        return liveAverSpeed;
    }

    public synchronized void setLiveAverSpeed(int liveAverSpeed) {
        this.liveAverSpeed = liveAverSpeed;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 305, liveAverSpeed);
        }
    }

    public synchronized int getLivePlayAd() {
        return livePlayAd;
    }

    public synchronized void setLivePlayAd(int livePlayAd) {
        this.livePlayAd = livePlayAd;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 306, livePlayAd);
        }
    }

    public synchronized int getLiveMaxSpeed() {
        return liveMaxSpeed;
    }

    public synchronized void setLiveMaxSpeed(int liveMaxSpeed) {
        this.liveMaxSpeed = liveMaxSpeed;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 307, liveMaxSpeed);
        }
    }

    public synchronized int getLiveCnnTime() {
        return liveCnnTime;
    }

    public synchronized void setLiveCnnTime(int liveCnnTime) {
        this.liveCnnTime = liveCnnTime;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 308, liveCnnTime);
        }
    }

    public synchronized int getLiveReCnnCount() {
        return liveReCnnCount;
    }

    public synchronized void setLiveReCnnCount(int liveReCnnCount) {
        this.liveReCnnCount = liveReCnnCount;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 309, liveReCnnCount);
        }
    }

    public synchronized int getLivePlayBlocking() {
        return livePlayBlocking;
    }

    public synchronized void setLivePlayBlocking(int livePlayBlocking) {
        this.livePlayBlocking = livePlayBlocking;
        if (JNI_REPORT_ENABLE) {
            setIntKV((short) 310, livePlayBlocking);
        }
    }

    /**
     * Common funnel for int values. It checks the flag again even though most callers already did,
     * and swallows any Throwable so that a native failure never reaches the caller.
     */
    public void setIntKV(short cmd, int value) {
        try {
            if (JNI_REPORT_ENABLE) {
                JniStatistic.setIntKV(cmd, value);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Long counterpart of setIntKV, with the same flag check and the same silent catch.
     */
    public void setLongKV(short cmd, long value) {
        try {
            if (JNI_REPORT_ENABLE) {
                JniStatistic.setLongKV(cmd, value);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Also drops null and empty strings before the native call. This is why String setters can be
     * handed a failed lookup's null without error.
     */
    public void setStringKV(short cmd, String value) {
        try {
            if (JNI_REPORT_ENABLE) {
                if (!TextUtils.isEmpty(value)) {
                    JniStatistic.setStringKV(cmd, value);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Passes the caller's array for the native side to fill in place. Every ...TimeVal field given
     * here has TIMEVAL_LEN slots. With reporting off, the array is left untouched.
     */
    public void getTimeVal(long[] timeArray) {
        try {
            if (JNI_REPORT_ENABLE) {
                JniStatistic.getTimeVal(timeArray);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Static, so it can be called without an instance. It forwards a seconds/microseconds pair for
     * cmd directly, without storing it.
     */
    public static void setTimeVal(short cmd, long sec, long usec) {
        try {
            if (JNI_REPORT_ENABLE) {
                JniStatistic.setTimeVal(cmd, sec, usec);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Returns the native report result, or -1 when reporting is off or the call throws, so callers
     * cannot tell those cases apart from a native -1. It uses the server passed in, not
     * REPORT_SERVER.
     */
    public int reportWithoutPrint(String server) {
        try {
            if (JNI_REPORT_ENABLE) {
                return JniStatistic.report(server, TencentVideo.getStaPort(), false, TencentVideo.getStaTimeout());
            }
        } catch (Throwable t) {
        }
        return -1;
    }

    /**
     * Clears only the native store. Java fields, the buffer list and the behaviour map keep their
     * values; use resetTime, clearBufferingList and clearBehaveAction to reset those.
     */
    public void clear() {
        try {
            if (JNI_REPORT_ENABLE) {
                JniStatistic.clear();
            }
        } catch (Throwable t) {
        }
    }
    
    /**
     * Static form of the setTime call used by setTimeStamp, taking the key from the caller.
     */
    public static void setTime(short cmd) {
        try {
            if (JNI_REPORT_ENABLE) {
                JniStatistic.setTime(cmd);
            }
        } catch (Throwable t) {
        }
    }
}
