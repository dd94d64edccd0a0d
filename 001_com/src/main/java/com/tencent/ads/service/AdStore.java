/*
 * Lazily created singleton holding the host's login cookie, device values and current request id.
 * VidInfo reads the cookie for its media request. Fields are null or zero by default.
 */
package com.tencent.ads.service;

/**
 * 宿主的登录及设备信息
 */
public class AdStore {

	private String loginCookie;
	private String mid;
	private String uin;
	private String currentReqId;
	private int device;

	private static AdStore mAdStore = null;

	private AdStore() {
	}

	public static synchronized AdStore getInstance() {
		if (mAdStore == null) {
			mAdStore = new AdStore();
		}
		return mAdStore;
	}

	public String getLoginCookie() {
		return loginCookie;
	}

	public String getMid() {
		return mid;
	}

	public String getUin() {
		return uin;
	}

	public String getCurrentReqId() {
		return currentReqId;
	}

	public int getDevice() {
		return device;
	}
}
