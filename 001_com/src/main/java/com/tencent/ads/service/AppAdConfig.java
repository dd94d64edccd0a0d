/*
 * Lazily created singleton with host ad settings, read through getters: a minimum main-video
 * duration, where -99 turns the check off, and a flag that is false by default.
 */
package com.tencent.ads.service;

/**
 * 宿主应用对广告的配置
 */
public class AppAdConfig {

	// -99 表示不检查正片时长
	private int minVideoDurationForAd = -99;
	private boolean useMma = false;

	private static AppAdConfig mAppAdConfig = null;

	private AppAdConfig() {
	}

	public static synchronized AppAdConfig getInstance() {
		if (mAppAdConfig == null) {
			mAppAdConfig = new AppAdConfig();
		}
		return mAppAdConfig;
	}

	public int getMinVideoDurationForAd() {
		return minVideoDurationForAd;
	}

	public boolean isUseMma() {
		return useMma;
	}
}
