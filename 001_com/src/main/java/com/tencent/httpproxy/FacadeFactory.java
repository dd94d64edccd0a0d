/*
 * Chooses which download facade handles a request and holds the global selection state that the
 * managers read. A static initialiser tries to load the native P2P and non-P2P proxy libraries and
 * records which ones succeeded; later choices check those flags. setServerConfig turns the server
 * JSON and the locally stored JSON into several flags and lists. These are the prefer-P2P and
 * offline-use-P2P flags, the ckey version, and the P2P cid and vid lists, and it writes a merged
 * config back to storage. selectType then records the chosen type, which pushEvent and
 * getCurrentVersion read back.
 */
package com.tencent.httpproxy;

import android.content.Context;

import com.tencent.httpproxy.api.IGetvinfoCGI;
import com.tencent.httpproxy.api.IRecordSwitchHelper;
import com.tencent.nonp2pproxy.DownloadRecord;
import com.tencent.nonp2pproxy.GetvinfoCGI;
import com.tencent.nonp2pproxy.RecordSwitchHelper;
import com.tencent.p2pproxy.DownloadFacade;
import com.tencent.p2pproxy.RecordSwitchHelperWrapper;
import com.tencent.qqlive.mediaplayer.config.UpdateLibHelper;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.vodcgi.DownloadFacadeOnlyGetUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pi.Log;

@SuppressWarnings("deprecation")
public class FacadeFactory {

	private static final String TAG = "FacadeFactory.java";

	public static final int P2P = 1;
	public static final int NONP2P = 2;
	public static final int JAVA_DW_LIB = 3;
	public static final int DRM_PROXY = 4;
	public static final int ALL = 5;

	public static final int DEFAULT = NONP2P;

	private static IDownloadFacade mAutoFacade = null;
	private static int mCurrentSelectType = DEFAULT;

	private static int mPreferP2P = 0;
	private static int mOfflineUseP2P = 0;
	private static int forceNoneP2P = 0;
	private static int useNewP2P = 0;
	private static int ckeyVer = 0;
	/**
	 * Filled only by setServerConfig from p2p_videos and p2p_cids; selectType sends a request to
	 * P2P when its cid or vid matches an entry.
	 */
	private static ArrayList<String> mP2PVideos = new ArrayList<String>();
	private static ArrayList<String> mP2PCids = new ArrayList<String>();

	private static boolean mbP2PProxyExist = false;
	private static boolean mbNonP2PProxyExist = false;

	private static int mCurrentBatteryLevel;
	
	static {
		try {
			mbP2PProxyExist = UpdateLibHelper.LoadLibrary("p2p",
					"libp2pproxy.so");
		} catch (Throwable e) {
			mbP2PProxyExist = false;
		}
		
		// Takes the text after the last dot of the version literal, here "0230", which parses to
		// 230. That is not below 211, so the non-P2P library is not loaded and mbNonP2PProxyExist
		// stays false.
		String mSDKVerString = "V2.7.127.0230".substring(
				"V2.7.127.0230".lastIndexOf(".") + 1,
				"V2.7.127.0230".length());

		if (Integer.parseInt(mSDKVerString) < 211) {
			try {
				mbNonP2PProxyExist = UpdateLibHelper.LoadLibrary("nonp2p",
						"libnonp2pproxy.so");
			} catch (Throwable e) {
				mbNonP2PProxyExist = false;
			}
		}
	}

	public static boolean isP2PExist() {
		return mbP2PProxyExist;
	}

	public static boolean isNonP2PExist() {
		return mbNonP2PProxyExist;
	}

	public synchronized static void setServerConfig(String server_config, String down_config, Context context) {
		if (down_config == null) {
			Log.print(TAG, 54, 30, "QQLiveDownloader getInstance------m下发配置");
		}else{
			Log.print(TAG, 57, 30, "QQLiveDownloader getInstance------本体存储");
		}
		Log.print(TAG, 61, 30, "QQLiveDownloader getInstance------serverConfig"
				+ server_config);
		// A null server config changes nothing. Otherwise the prefer and offline flags and both
		// lists are reset before parsing. ckeyVer, forceNoneP2P and useNewP2P keep their earlier
		// values unless httpproxy_config is present.
		if (server_config == null) {
			return;
		}

		mPreferP2P = 0;
		mOfflineUseP2P = 0;
		mP2PVideos.clear();
		mP2PCids.clear();

		try {
			JSONObject jo = new JSONObject(server_config);
			JSONObject httpconfig = jo.optJSONObject("httpproxy_config");
			JSONObject downconfig = null;
			if (down_config != null) {
				downconfig = new JSONObject(down_config);
			}
			if (httpconfig != null) {
				// optInt yields 0 for an absent key, so a missing entry reads as off.
				ckeyVer = httpconfig.optInt("ckey_version");
				mPreferP2P = httpconfig.optInt("prefer_p2p");
				mOfflineUseP2P = httpconfig.optInt("offline_use_p2p");
				// When a down_config string is given, its force_none_p2p and use_new_p2p are used
				// instead of the server's values.
				if (down_config != null) {
					forceNoneP2P = downconfig.optInt("force_none_p2p");
					useNewP2P = downconfig.optInt("use_new_p2p");
					
					Log.print(TAG, 102, 30, "无法服务器下发配置，获取本地配置：forceNoneP2P="+forceNoneP2P +",useNewP2P="+useNewP2P);
				}else{
					forceNoneP2P = httpconfig.optInt("force_none_p2p");
					useNewP2P = httpconfig.optInt("use_new_p2p");
					
					Log.print(TAG, 107, 30, "获取服务器下发配置：forceNoneP2P="+forceNoneP2P +",useNewP2P="+useNewP2P);
				}
				// Compares the stored local flags (force, useNew) with forceNoneP2P and useNewP2P.
				// A local force of 1 always turns offline P2P off. forceNoneP2P 1 with useNew 0 or
				// 1 turns it off and writes force_none_p2p 1 to the stored config. useNew 0 with
				// forceNoneP2P 0 and useNewP2P 1 turns it on and writes use_new_p2p 1. Any
				// combination not matched leaves it off.
				if(context != null){
					jo = new JSONObject(Utils.getDownloadConfig(
							context));
					int force = jo.optInt("force_none_p2p");
					int useNew = jo.optInt("use_new_p2p");
					
					Log.print(TAG, 116, 30, "获取本地配置进行比较：force="+force +",useNew="+useNew);
					if(force == 1){
						mOfflineUseP2P  = 0;
					}else if(useNew == 1 && forceNoneP2P == 0
							&& useNewP2P == 0){
						mOfflineUseP2P = 1;
					}else if(useNew == 1 && forceNoneP2P == 0
							&& useNewP2P == 1){
						mOfflineUseP2P = 1;
					}else if(useNew == 1 && forceNoneP2P == 1){
						mOfflineUseP2P = 0;
						jo.remove("force_none_p2p");
						jo.put("force_none_p2p", 1);
					}else if(useNew == 0 && forceNoneP2P == 1){
						mOfflineUseP2P = 0;
						jo.remove("force_none_p2p");
						jo.put("force_none_p2p", 1);
					}else if(useNew == 0 && forceNoneP2P == 0
							&& useNewP2P == 1){
						mOfflineUseP2P = 1;
						jo.remove("use_new_p2p");
						jo.put("use_new_p2p", 1);
					}else{
						mOfflineUseP2P = 0;
					}
					
					Log.print(TAG, 151, 30, "变更后的配置信息："+jo.toString());
					// The stored config is rewritten on every call that has a context and an
					// httpproxy_config, even when no flag changed.
					Utils.setDownloadConfig(context, jo.toString());
				}

				JSONArray array_vids = httpconfig.optJSONArray("p2p_videos");
				if (array_vids != null) {
					for (int i = 0; i < array_vids.length(); i++) {
						String vid = array_vids.optString(i);
						mP2PVideos.add(vid);
					}
				}
				JSONArray array_cids = httpconfig.optJSONArray("p2p_cids");
				if (array_cids != null) {
					for (int i = 0; i < array_cids.length(); i++) {
						String cid = array_cids.optString(i);
						mP2PCids.add(cid);
					}
				}
			}
		} catch (JSONException e) {
			Log.printTag(null, 0, 10, TAG, e.getMessage());
		}
	}

	/**
	 * P2P and NONP2P return their provider singleton only when the matching library loaded,
	 * otherwise null. JAVA_DW_LIB and every other code, including DRM_PROXY and ALL, get the
	 * URL-only facade.
	 */
	public synchronized static IDownloadFacade getFacade(int providerType) {
		IDownloadFacade facade = null;
		switch (providerType) {
		case P2P:
			if (mbP2PProxyExist) {
				facade = DownloadFacade.instance();
			}
			break;
		case NONP2P:
			if (mbNonP2PProxyExist) {
				facade = com.tencent.nonp2pproxy.DownloadFacade.instance();
			}
			break;
		case JAVA_DW_LIB:
			facade = DownloadFacadeOnlyGetUrl.instance();
			break;

		default:
			facade = DownloadFacadeOnlyGetUrl.instance();
			break;
		}

		return facade;
	}

	/**
	 * Builds a new CGI object on each call. NONP2P falls through to P2P when its library is
	 * absent. The result is null when no applicable library loaded, or for any other type.
	 */
	public static IGetvinfoCGI getvinfo(int providerType) {
		IGetvinfoCGI cgi = null;
		switch (providerType) {
		case NONP2P:
			if (mbNonP2PProxyExist) {
				cgi = new GetvinfoCGI();
				break;
			}
			// falls back to P2P when the non-P2P proxy is missing
		case P2P:
			if (mbP2PProxyExist) {
				cgi = new com.tencent.p2pproxy.GetvinfoCGI();
				break;
			}
		default:
			cgi = null;
			break;
		}
		return cgi;
	}

	public static IRecordSwitchHelper createRecordSwitchHelper(int providerType) {
		IRecordSwitchHelper record_switch_helper = null;

		switch (providerType) {
		case NONP2P:
			if (mbNonP2PProxyExist) {
				record_switch_helper = new RecordSwitchHelper();
				break;
			}
			// falls back to P2P when the non-P2P proxy is missing
		case P2P:
			if (mbP2PProxyExist) {
				record_switch_helper = new RecordSwitchHelperWrapper();
				break;
			}
		default:
			record_switch_helper = null;
			break;
		}

		return record_switch_helper;
	}

	public static String makeDownloadRecordId(int providerType, String vid,
			String format) {
		String id = null;

		switch (providerType) {
		case NONP2P:
			if (mbNonP2PProxyExist) {
				id = DownloadRecord.makeId(vid, format);
				break;
			}
			// falls back to P2P when the non-P2P proxy is missing
		case P2P:
			if (mbP2PProxyExist) {
				id = com.tencent.p2pproxy.DownloadRecord.makeId(vid, format);
				break;
			}
		default:
			id = null;
			break;
		}
		return id;
	}

	public static synchronized void setPreferP2P(boolean aIsPreferP2p) {
		if (aIsPreferP2p == true) {
			mPreferP2P = 1;
			getAutoFacade().pushEvent(17);
		} else {
			mPreferP2P = 0;
			getAutoFacade().pushEvent(18);
		}
	}
	
	/**
	 * Reports whether the last selected type is P2P; it does not read mPreferP2P, which
	 * setPreferP2P changes.
	 */
	public static synchronized boolean getMPreferP2P() {
		return mCurrentSelectType == P2P;
	}

	public static synchronized void setCurrentSelectType(int aCurrentSelectType) {
		mCurrentSelectType = aCurrentSelectType;
	}

	public static synchronized int getCurrentSelectType() {
		return mCurrentSelectType;
	}
	
	public static synchronized String getCurrentVersion() {
		return getFacade(mCurrentSelectType) != null ? getFacade(
				mCurrentSelectType).getVersion() : "";
	}
	
	public synchronized static String getCurrentP2PProxyVersion(){
		return getFacade(FacadeFactory.P2P) != null ? getFacade(FacadeFactory.P2P).getVersion() : "";
	}
	
	/**
	 * Tries P2P first, but only if setServerConfig turned offline P2P on and the library loaded.
	 * Next come non-P2P, then P2P anyway, then the URL-only facade. With mOfflineUseP2P 0 and only
	 * P2P loaded, the third step picks P2P. Unlike selectType, it leaves mCurrentSelectType
	 * unchanged.
	 */
	public synchronized static IDownloadFacade selectOfflineType() {
		if (mOfflineUseP2P == 1 && mbP2PProxyExist) {
			return getFacade(P2P);
		}

		if (mbNonP2PProxyExist) {
			return getFacade(NONP2P);
		}

		if (mbP2PProxyExist) {
			return getFacade(P2P);
		}

		return getFacade(JAVA_DW_LIB);

	}

	public static synchronized IDownloadFacade selectType(String cid,
			String vid, String upc) {
		IDownloadFacade facade = null;

		// A non-empty upc selects P2P at once when that library loaded; otherwise the checks below
		// continue.
		if (upc != null && upc.length() != 0) {
			if (mbP2PProxyExist) {
				facade = getFacade(P2P);
				mCurrentSelectType = P2P;
				return facade;
			}
		}

		// A null vid, or an empty vid while the non-P2P library exists, goes straight to NONP2P at
		// the bottom. That branch yields null when the non-P2P library is absent.
		if (vid != null && (vid.length() != 0 || (!mbNonP2PProxyExist))) {
			// Without a P2P preference, or without the P2P library, the configured cids are
			// checked first and then the vids. For example, cid "c1" listed in mP2PCids selects
			// P2P when it loaded. Failing a match, the order is non-P2P, then P2P, then URL-only.
			// With the preference set and P2P loaded, P2P is chosen directly.
			if (mPreferP2P == 0 || !mbP2PProxyExist) {
				for (String pid : mP2PCids) {
					if (pid.equals(cid) && mbP2PProxyExist) {
						mCurrentSelectType = P2P;
						return getFacade(P2P);
					}
				}
				for (String pid : mP2PVideos) {
					if (pid.equals(vid) && mbP2PProxyExist) {
						mCurrentSelectType = P2P;
						return getFacade(P2P);
					}
				}

				if (mbNonP2PProxyExist) {
					mCurrentSelectType = NONP2P;
					facade = getFacade(NONP2P);
				} else if (mbP2PProxyExist) {
					mCurrentSelectType = P2P;
					facade = getFacade(P2P);
				} else {
					mCurrentSelectType = JAVA_DW_LIB;
					facade = getFacade(JAVA_DW_LIB);
				}
			} else {
				facade = getFacade(P2P);
				mCurrentSelectType = P2P;
			}
		} else {
			mCurrentSelectType = NONP2P;
			facade = getFacade(NONP2P);
		}

		return facade;
	}

	/**
	 * Creates the single shared AutoFacade lazily under the class lock, so concurrent first calls
	 * still yield the one instance that every manager holds.
	 */
	public synchronized static IDownloadFacade getAutoFacade() {
		if (mAutoFacade == null) {
			mAutoFacade = new AutoFacade();
		}

		return mAutoFacade;
	}

	
	public static int getCurrentBatteryLevel() {
		return mCurrentBatteryLevel;
	}

	
	public static void setCurrentBatteryLevel(int mCurrentBatteryLevel) {
		FacadeFactory.mCurrentBatteryLevel = mCurrentBatteryLevel;
	}

	public static int getCkeyVer() {
		return ckeyVer;
	}
}
