/*
 * Holds the parameters for sending a user to download an advertised app: package name, required
 * version code, channel, via tag and the auto-download and auto-install flags. It mirrors them
 * into two query maps, one for the H5 link and one for the APK link, and, while the static SDK
 * flag is on, into a Bundle. The maps exist only after init(Context), and getJumpUrl reads them,
 * so init must come first. checkAppAndDownloaderStatus asks PackageManager about the app and the
 * downloader package, and DownloadViaSDK passes a bundle to TMAssistantBase on a new thread.
 */
package com.tencent.ads.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.ads.data.AdParam;
import com.tencent.ads.data.DownloadItem;
import com.tencent.ads.utility.SLog;

import java.util.HashMap;
import java.util.Map;

public class AdDownloader {
	private static final String TAG = "AdDownloader";
	
	public enum DownloadWith{
		H5,
		APK
	}
	
	public enum AppAndDownloaderStatus{
		AppReady,
		AppNotReady,
		AppNotReadyDownloaderNotReady,
		AppNotReadyDownloaderReady
	}
	
	/**
	 * When true, the eight-argument constructor stores fixed values instead of the given package
	 * name, version code, channel and both flags; rootvia, id and via still come from the
	 * arguments.
	 */
	private static boolean testAdDownloader = false;
	// 是否采用TmastSDK方式分发
	private static boolean isUseDownloaderSDK = false;
	
	private static final String QQDOWNLOADER = "com.tencent.android.qqdownloader";
	/**
	 * Lowest downloader versionCode that checkAppAndDownloaderStatus accepts as
	 * AppNotReadyDownloaderReady.
	 */
	private static final int QQDOWNLOADER_VERSION = 1060000;

	/**
	 * The five-argument constructor passes this as both rootvia and via, and getNonNullString
	 * turns it into an empty string, so setVia builds via from nothing.
	 */
	private static final String VALUE_VIA = null;

	/**
	 * Prefixes for getJumpUrl: this one starts the H5 link, the next one starts the APK link.
	 */
	private static final String headQQDownloader_H5 = "http://app.qq.com/";
	private static final String headQQDownloader_APK = "tmast://appdetails?";
	
	private static final String rootvia_NameH5 = "rootvia";
	private static final String autodownload_NameH5 = "autodownload";

	// H5方式后台变量
	private String id_ValueH5;
	private String rootvia_ValueH5;
	
	private static final String hostpname_NameAPK = "hostpname";
	private static final String pname_NameAPK = "pname";
	private static final String via_NameAPK = "via";
	private static final String channelid_NameAPK = "channelid";
	private static final String versioncode_NameAPK = "versioncode";
	private static final String hostversioncode_NameAPK = "hostversioncode";
	private static final String oplist_NameAPK = "oplist";
	
	// APK方式后台变量
	private String hostpname_ValueAPK;
	private int hostversioncode_ValueAPK;
	
	private int curversioncode = -2;
	/**
	 * Cleared only when checkAppAndDownloaderStatus finds the downloader at QQDOWNLOADER_VERSION
	 * or newer; nothing sets it back to true.
	 */
	private boolean needNewDownloaderVersion = true;
	
    // 广告相关信息，需要外部传入
	private String pname;//packageName
	private int versioncode;//versionCode
	private String channelid;
	private String via;
	private boolean autoDownload;
	private boolean autoInstall;
	
	// Tmast 的Bundle变量
	private Bundle mbundle;
	private String taskAppID;
	private String sngAppID;

	// 通用的Map，参数变动时需更新值
	private HashMap<String, Object> h5Map;
	/**
	 * Both maps stay null until init runs, and every setter skips a null map; values set before
	 * init still reach the maps because initMap reads the fields.
	 */
	private HashMap<String, Object> apkMap;
	
	public AdDownloader(){
		this("",-1,"",false,false);
	}
	
	public AdDownloader(DownloadItem item){
		this(item.getPname(),item.getVersionCode(),item.getChannelId(),item.isAutoDownload(),item.isAutoInstall());
	}
	
	public AdDownloader(String pname, int versioncode, String channelid, boolean autoDownload, boolean autoInstall){
		this(VALUE_VIA,"detail",pname,versioncode,channelid,VALUE_VIA,autoDownload,autoInstall);
	}
	
	public AdDownloader(String rootvia_H5, String id_H5, String pname, int versioncode, String channelid, String via, boolean autoDownload, boolean autoInstall){
		if (!testAdDownloader) {
			this.rootvia_ValueH5 = getNonNullString(rootvia_H5);
			this.id_ValueH5 = getNonNullString(id_H5);
			this.pname = getNonNullString(pname);
			this.versioncode = versioncode;
			this.channelid = getNonNullString(channelid);
			this.via = getNonNullString(via);
			this.autoDownload = autoDownload;
			this.autoInstall = autoInstall;
		}else{
			this.rootvia_ValueH5 = getNonNullString(rootvia_H5);
			this.id_ValueH5 = getNonNullString(id_H5);
			this.pname = "com.tencent.weishi";
			this.versioncode = 50;
			this.channelid = "";
			this.via = getNonNullString(via);
			this.autoDownload = false;
			this.autoInstall = false;
		}
		this.taskAppID = "";
    	this.sngAppID = "";
    	// The bundle is built here only if the static flag is already on; otherwise getBundle
    	// returns null until a setter runs while the flag is on.
    	if (this.isUseDownloaderSDK) {
			updateBundle();
		}
	}
		
	/**
	 * Writes every field into the bundle under keys from TMAssistantBase.getConstValue, creating
	 * the bundle once and overwriting entries later; setters call it to fill a missing bundle
	 * before writing their own key.
	 */
	private void updateBundle() {
		if (mbundle == null) {
			mbundle = new Bundle();
		}
		mbundle.putString(TMAssistantBase.getInstance().getConstValue(TMAssistantBase.PackageName), this.pname);

    	if(this.versioncode < 0){
    		mbundle.putInt(TMAssistantBase.getInstance().getConstValue(TMAssistantBase.VersionCode), 0);
    	}else{
    		mbundle.putInt(TMAssistantBase.getInstance().getConstValue(TMAssistantBase.VersionCode), this.versioncode);
    	}
    	
    	mbundle.putString(TMAssistantBase.getInstance().getConstValue(TMAssistantBase.ChannelID), this.channelid);

    	mbundle.putString(TMAssistantBase.getInstance().getConstValue(TMAssistantBase.Via), this.via);
		mbundle.putBoolean(TMAssistantBase.getInstance().getConstValue(TMAssistantBase.AutoDownload), this.autoDownload);
		mbundle.putBoolean(TMAssistantBase.getInstance().getConstValue(TMAssistantBase.AutoInstall), this.autoInstall);
		mbundle.putString(TMAssistantBase.getInstance().getConstValue(TMAssistantBase.TaskAppID), this.taskAppID);
		mbundle.putString(TMAssistantBase.getInstance().getConstValue(TMAssistantBase.SNGAppID), this.sngAppID);
	}
    
	// 初始化宿主信息及H5Map、apkMap
	public void init(Context context){
		
		// initCurrentInfo goes first because initMap copies the host name and version it sets;
		// calling init again rebuilds both maps from the current fields.
		initCurrentInfo(context);
		initMap();
	}
	
	// 初始化Map
	private void initMap(){
		
		//H5
		h5Map = new HashMap<String, Object>();
		// h5Map carries only rootvia and autodownload; getJumpUrl puts the H5 id and package name
		// into the path instead.
		h5Map.put(rootvia_NameH5, rootvia_ValueH5);
				
		//APK
		apkMap = new HashMap<String, Object>();
		apkMap.put(hostpname_NameAPK, hostpname_ValueAPK);
		apkMap.put(hostversioncode_NameAPK, hostversioncode_ValueAPK);
		apkMap.put(pname_NameAPK, this.pname);
		if(this.versioncode < 0){
			apkMap.put(versioncode_NameAPK, 0);
		}else{
			apkMap.put(versioncode_NameAPK, this.versioncode);
		}
		
		// 根据下载参数初始化apkMap中的oplist、H5中的变量autodownload
		if(!this.autoDownload){
			apkMap.put(oplist_NameAPK, "");
			h5Map.put(autodownload_NameH5, "0");
		}else{
			h5Map.put(autodownload_NameH5, "1");
			if(!this.autoInstall){
				apkMap.put(oplist_NameAPK, "1");
			}else{
				apkMap.put(oplist_NameAPK, "1;2");
			}
		}
		
		apkMap.put(via_NameAPK, this.via);
		apkMap.put(channelid_NameAPK, this.channelid);
	}

	// 宿主包名及版本号使用默认空值
	private void initCurrentInfo(Context context) {
		try {
			hostpname_ValueAPK = "";
			// Unlike versioncode, this -1 reaches apkMap unchanged.
			hostversioncode_ValueAPK = -1;

		} catch (Exception e) {
			SLog.v(TAG, ""+e);
		}
	}
	
	/**
	 * Static, so it affects every instance; an instance built while it was off gets a bundle only
	 * when a setter runs after it is turned on.
	 */
	public static void setUseDownloaderSDK(boolean isUseDownloaderSDK){
		AdDownloader.isUseDownloaderSDK = isUseDownloaderSDK;
	}

	public static boolean getUserDownloaderSDK() {
		return AdDownloader.isUseDownloaderSDK;
	}

	public String getPname() {
		return this.pname;
	}

	public void setPname(String pname) {
		this.pname = getNonNullString(pname);
		if (this.apkMap != null) {
			this.apkMap.put(this.pname_NameAPK, this.pname);
		}
		if (this.isUseDownloaderSDK) {
			// updateBundle already writes the new package name, so the put after it only repeats
			// that key.
			if (this.mbundle == null) {
				updateBundle();
			}
			this.mbundle.putString(TMAssistantBase.getInstance().getConstValue(TMAssistantBase.PackageName), this.pname);
		}
	}

	public int getVersionCode() {
		return this.versioncode;
	}

	public void setVersionCode(int versioncode) {
		// The field keeps the raw value, negatives included, since checkAppAndDownloaderStatus
		// compares against it; the map and bundle get the clamped one, so -1 is sent as 0.
		this.versioncode = versioncode;
		int vercode;
		if (this.versioncode < 0) {
			vercode = 0;
		} else {
			vercode = this.versioncode;
		}
		if (this.apkMap != null) {
			this.apkMap.put(this.versioncode_NameAPK, vercode);
		}
		if (this.isUseDownloaderSDK) {
			if (this.mbundle == null) {
				updateBundle();
			}
			this.mbundle.putInt(TMAssistantBase.getInstance().getConstValue(TMAssistantBase.VersionCode), vercode);
		}
	}

	public String getChannelId() {
		return this.channelid;
	}

	public void setChannelId(String channelid) {
		this.channelid = getNonNullString(channelid);
		if (this.apkMap != null) {
			this.apkMap.put(this.channelid_NameAPK, this.channelid);
		}
		if (this.isUseDownloaderSDK) {
			if (this.mbundle == null) {
				updateBundle();
			}
			// An empty channel id is not written, so an earlier one stays in the bundle unless
			// updateBundle has just built it.
			if (!TextUtils.isEmpty(this.channelid)) {
				this.mbundle.putString(TMAssistantBase.getInstance().getConstValue(TMAssistantBase.ChannelID), this.channelid);
			}
		}
	}

	public boolean isAutoDownload() {
		return this.autoDownload;
	}

	public void setAutoDownload(boolean autoDownload) {
		this.autoDownload = autoDownload;
		if (this.h5Map != null) {
			if (!this.autoDownload) {
				this.h5Map.put(this.autodownload_NameH5, "0");
			} else {
				this.h5Map.put(this.autodownload_NameH5, "1");
			}
		}
		// oplist depends on both flags, so it is recomputed with the current autoInstall, using
		// initMap's mapping.
		if (this.apkMap != null) {
			// autoDownload = false
			if (!this.autoDownload) {
				this.apkMap.put(this.oplist_NameAPK, "");
			} else if (!this.autoInstall) {
				this.apkMap.put(this.oplist_NameAPK, "1");
			} else {
				this.apkMap.put(this.oplist_NameAPK, "1;2");
			}
		}
		if (this.isUseDownloaderSDK) {
			if (this.mbundle == null) {
				updateBundle();
			}
			this.mbundle.putBoolean(TMAssistantBase.getInstance().getConstValue(TMAssistantBase.AutoDownload), this.autoDownload);
		}
	}

	public boolean isAutoInstall() {
		return this.autoInstall;
	}

	public void setAutoInstall(boolean autoInstall) {
		this.autoInstall = autoInstall;
		if (this.apkMap != null) {
			// 仅在自动下载时更新oplist
			if (this.autoDownload) {
				if (!this.autoInstall) {
					this.apkMap.put(this.oplist_NameAPK, "1");
				} else {
					this.apkMap.put(this.oplist_NameAPK, "1;2");
				}
			}
		}
		if (this.isUseDownloaderSDK) {
			if (this.mbundle == null) {
				updateBundle();
			}
			this.mbundle.putBoolean(TMAssistantBase.getInstance().getConstValue(TMAssistantBase.AutoInstall), this.autoInstall);
		}
	}
	
	public String getTaskAppID() {
		return taskAppID;
	}

	public void setAppID(String appID) {
		this.taskAppID = getNonNullString(appID);
		if (this.isUseDownloaderSDK) {
			if (this.mbundle == null) {
				updateBundle();
			}
			this.mbundle.putString(TMAssistantBase.getInstance().getConstValue(TMAssistantBase.TaskAppID), this.taskAppID);
		}
	}

	public String getSngAppID() {
		return sngAppID;
	}

	public void setSngAppID(String sngAppID) {
		this.sngAppID = sngAppID;
		if (this.isUseDownloaderSDK) {
			if (this.mbundle == null) {
				updateBundle();
			}
			this.mbundle.putString(TMAssistantBase.getInstance().getConstValue(TMAssistantBase.SNGAppID), this.sngAppID);
		}
	}

	public String getVia() {
		return via;
	}

	// 根据广告类型及url中的参数拼接via
	public void setVia(int adType, String url){
		
		String adurl = getNonNullString(url);
		// Appends to the current via, so repeated calls extend the previous result. Example: via
		// empty, adType 1, url "a?oid=7_1&loc=2" gives the loading type value, then oid-7#1,
		// loc-2, soid- and target- joined by dots, the four key parts in HashMap order.
		String via = this.via;
		via += getAdType(adType)+".";
		
		// Never null here, since both separators are non-empty and adurl is non-null; a key absent
		// from the url still adds "key-".
		HashMap<String,String> resultMap = parseValueFromUrl(adurl,"=","&","oid","soid","target","loc");
		if(resultMap!=null){
			for(Map.Entry<String,String> entry: resultMap.entrySet()){
				via += entry.getKey()+"-"+entry.getValue()+".";
			}
		}

		// 移除最后的"."
		this.via = removeLastCharInString(via);
		
		// 更新H5的时候
		this.rootvia_ValueH5 = this.via;
		if(h5Map!=null){
			h5Map.put(this.rootvia_NameH5,this.rootvia_ValueH5);
		}
		
		// 更新APK的时候
		if(apkMap!=null)
			apkMap.put(this.via_NameAPK,this.via);
		
		// 更新Bundle的时候
		if (this.isUseDownloaderSDK) {
			if (this.mbundle == null) {
				updateBundle();
			}
			this.mbundle.putString(TMAssistantBase.getInstance().getConstValue(TMAssistantBase.Via), this.via);
		}
	}
	
	public Bundle getBundle() {
		return this.mbundle;
	}
	
	// 初始值为-2
	// 若没有当前APP，返回-1
	// 若有当前APP，返回当前版本号
	public int getCurVersionCode(){
		return curversioncode;
	}
	
	public boolean isNeedNewDownloaderVersion(){
		return needNewDownloaderVersion;
	}

	// 拼接字符串，同时使用H5或APK变量
	public String getJumpUrl(DownloadWith downloadVia){
		// Needs init first; with a null map the entry loop throws NullPointerException. H5 form:
		// H5 prefix, H5 id, "/", package name, "?", then the h5Map pairs; APK form: APK prefix,
		// then the apkMap pairs. Pairs come in HashMap order, and removeLastCharInString drops the
		// trailing "&".
		String jumpUrl = "";
		if(downloadVia.equals(DownloadWith.H5)){
			// 拼接头
			jumpUrl += headQQDownloader_H5;
			// 拼接部分参数
			jumpUrl += id_ValueH5+"/";
			jumpUrl += pname+"?";
			// 拼接H5变量
			for(Map.Entry<String,Object> entry: h5Map.entrySet()){
				jumpUrl += entry.getKey()+"="+entry.getValue()+"&";
			}
			// 移除最后的&
			jumpUrl = removeLastCharInString(jumpUrl);
		}else if(downloadVia.equals(DownloadWith.APK)){
			// 拼接头
			jumpUrl += headQQDownloader_APK;
			// 拼接APK变量
			for(Map.Entry<String,Object> entry: apkMap.entrySet()){
				jumpUrl += entry.getKey()+"="+entry.getValue()+"&";
			}
			// 移除最后的&
			jumpUrl = removeLastCharInString(jumpUrl);
		}
		return jumpUrl;
	}
	
	// 通过PackageManager获取APK版本信息
	// 有下载器的话，还要记录versionCode以判断是否为新版下载器
	public AppAndDownloaderStatus checkAppAndDownloaderStatus(Context echoContext){
		// 判断有没有当前APP
		boolean gotAppStatus = false;
		try {
            PackageInfo pinfo = echoContext.getPackageManager().getPackageInfo(pname, 0);
            SLog.v(TAG,"packageName: " + pinfo.packageName + ", versionCode: " + pinfo.versionCode);
            gotAppStatus = true;
			curversioncode = pinfo.versionCode;

		}
		catch (PackageManager.NameNotFoundException e) 
		{
			SLog.v(TAG, ""+e);
		}
		
		if(gotAppStatus){
			// A required code of 0 never counts as ready, so an installed app falls through to the
			// downloader check. Example: installed 12 with 10 required gives AppReady; installed 8
			// falls through with curversioncode 8.
			if(versioncode!=0&&curversioncode>=versioncode){
				return AppAndDownloaderStatus.AppReady;
			}
		}else{
			// Only a missing app sets -1; an older installed app keeps its own code.
			curversioncode = -1;
		}
		
		// With the SDK flag on, the downloader is not queried and needNewDownloaderVersion keeps
		// its value.
		if(isUseDownloaderSDK){
			return AppAndDownloaderStatus.AppNotReady;
		}else{
			/* 检查下载器情况 */
			// 判断有没有下载器
			gotAppStatus = false;
			int downloaderVersionCode = -1;
			try {

				PackageInfo pinfo = echoContext.getPackageManager().getPackageInfo(QQDOWNLOADER, 0);
				SLog.v(TAG,"packageName: " + pinfo.packageName + ", versionCode: " + pinfo.versionCode);
				gotAppStatus = true;

				downloaderVersionCode = pinfo.versionCode;
			}
			catch (PackageManager.NameNotFoundException e) 
			{
				SLog.v(TAG, ""+e);
			}
			
			// 下载器存在且版本号满足要求
			if(gotAppStatus && downloaderVersionCode >= QQDOWNLOADER_VERSION){
				needNewDownloaderVersion = false;
				return AppAndDownloaderStatus.AppNotReadyDownloaderReady;
			}
			return AppAndDownloaderStatus.AppNotReadyDownloaderNotReady;
		}
	}
	
	public static String getNonNullString(String toCheck){
		if(toCheck == null){
			return "";
		}
		return toCheck;
	}
	
	/**
	 * Drops the last character whatever it is, e.g. "a=1&" becomes "a=1"; null or empty gives "".
	 */
	public static String removeLastCharInString(String toCheck){
		if(toCheck == null || toCheck.equals("")){
			return "";
		}
		return (String) toCheck.subSequence(0, toCheck.length()-1);
	}
	
	/**
	 * Codes 1 to 3 map to AdParam's loading, pause and postroll values; any other code gives "",
	 * so setVia adds only ".".
	 */
	public static String getAdType(int adtype){
		String adType = "";
		switch(adtype){
		case 1:adType = AdParam.AD_TYPE_LOADING_VALUE;break;
		case 2:adType = AdParam.Ad_TYPE_PAUSE_VALUE;break;
		case 3:adType = AdParam.AD_TYPE_POSTROLL_VALUE;break;
		}
		return adType;
	}

	/**
	 * Returns null only when the connector or separator is null or empty or the url is null;
	 * otherwise each non-empty key gets an entry, "" when the url is empty or lacks the key
	 * followed by the connector.
	 */
	public static HashMap<String,String> parseValueFromUrl(String urlOrigin, String connector, String separator, String... keyOrigin) {
		String con = getNonNullString(connector);
		String sep = getNonNullString(separator);
		HashMap<String,String> parseMap = null;
		if(con.equals("")||sep.equals("")||urlOrigin==null){
			return parseMap;
		}else{
			String url = getNonNullString(urlOrigin);
			parseMap = new HashMap<String,String>();
			for (String keyItem : keyOrigin) {
				String key = getNonNullString(keyItem);
				if (!key.equals("")) {
					if (!url.equals("")) {

						// Example with "soid=7&oid=3" and key oid: the hit at index 1 follows 's',
						// so the search moves on and stops at index 7, after '&', giving "3"; a
						// hit at index 0 is accepted as it is.
						int startIndexS = url.indexOf(key + con);
						// 只认参数开头的key, 如oid不匹配soid
						while (startIndexS > 0 && url.charAt(startIndexS - 1) != '?'
								&& !url.startsWith(sep, startIndexS - sep.length())) {
							startIndexS = url.indexOf(key + con, startIndexS + 1);
						}
						if (startIndexS != -1) {
							// The value runs from after the connector to the next separator or the
							// end of the url.
							String value = url.substring(startIndexS + key.length() + con.length());
							int endIndexS = value.indexOf(sep);
							if (endIndexS != -1) {
								value = value.substring(0, endIndexS);
							}

							// 将值中的'_'替换为'#'
							value = value.replace('_','#');
							parseMap.put(key, value);
						} else {
							parseMap.put(key, "");
						}
					} else {
						parseMap.put(key, "");
					}
				}
			}
		}
		return parseMap;
	}
	
	/**
	 * Each call starts a fresh thread, so the request runs off the caller's thread.
	 */
	public static void DownloadViaSDK(Bundle mBundle,Context mContext){
		// 启动下载
        DownloadAppRunnable itemDownloadRunnable = new DownloadAppRunnable(mBundle,mContext);
        Thread itemDownloadThread = new Thread(itemDownloadRunnable);
        itemDownloadThread.start();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AdDownloader object[packageName=");
		sb.append(pname);
		sb.append(",versionCode=");
		sb.append(versioncode);
		sb.append(",channelId=");
		sb.append(channelid);
		sb.append(",rootvia=");
		sb.append(rootvia_ValueH5);
		sb.append(",via=");
		sb.append(via);
		sb.append(",autoDownload=");
		sb.append(autoDownload);
		sb.append(",autoInstall=");
		sb.append(autoInstall);
		sb.append(",currentVersionCode=");
		sb.append(curversioncode);
		sb.append(",taskAppID=");
		sb.append(taskAppID);
		sb.append(",sngAppID=");
		sb.append(sngAppID);
		sb.append("]");
		return sb.toString();
	}
	
	public static class DownloadAppRunnable implements Runnable {
    	Bundle mBundle;
    	Context mContext;
    	
    	public DownloadAppRunnable(Bundle mbundle,Context mcontext) {
			mBundle = mbundle;
			mContext = mcontext;
		}
		@Override
	    public void run() {
	        // Android needs a Looper on a thread before a Handler can be made there; prepare
	        // throws if the thread already has one, and DownloadViaSDK runs this on a fresh
	        // thread.
	        Looper.prepare();

	        TMAssistantBase.getInstance().init(mContext);

	        boolean callResult = TMAssistantBase.getInstance().start(mBundle);
	        
			if(callResult){
	        	SLog.v(TAG,"call qqdownloader detail page");
	        }else{
	        	SLog.v(TAG,"call qqdownloader h5 page");
	        }
	    }
	}
	
	
}
