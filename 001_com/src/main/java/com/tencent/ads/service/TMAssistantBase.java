/*
 * Supplies a lazily created shared helper whose base methods do nothing: init ignores its context,
 * start returns false and getConstValue returns an empty string. When the downloader SDK flag is
 * on, getInstance loads a subclass by name instead of the base class.
 */
package com.tencent.ads.service;

import android.content.Context;
import android.os.Bundle;

public class TMAssistantBase {
	public static final int PackageName = 1;
	public static final int VersionCode = 2;
	public static final int ChannelID = 3;
	public static final int Via = 4;
	public static final int AutoDownload = 5;
	public static final int AutoInstall = 6;
	public static final int TaskAppID = 7;
	public static final int SNGAppID = 8;
	
	private final static String className = "com.tencent.ads.download.TMAssistantService";
	
	private static TMAssistantBase mTMAssistantBase = null;
	
	public synchronized static TMAssistantBase getInstance() {
		if (mTMAssistantBase == null) {
			if (AdDownloader.getUserDownloaderSDK()) {
				try {
					Class<?> assistantClass = Class.forName(className);
					// If the class cannot be loaded or created, the field stays null and null is
					// returned, so the next call tries again.
					mTMAssistantBase = (TMAssistantBase) assistantClass.newInstance();
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {
				mTMAssistantBase = new TMAssistantBase();
			}
		}
		return mTMAssistantBase;
	}
	
	/**
	 * The field is static, so one context is shared by every instance, base or subclass.
	 */
	private static Context mContext = null;
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public void init(Context context) {
		//do nothing
	}
	
	public boolean start(Bundle bundle) {
		return false;
	}
	
	public String getConstValue(int constName) {
		return "";
	}
	
}
