package com.tencent.ads.utility;

/**
 * 宿主应用类型, 在 AdConfig/AdParam 加载前由宿主设置
 */
public class AdSetting {

	public enum APP {
		PHONE,
		TV,
		MUSIC
	}

	public enum TV_LICENSE {
		YINHE
	}

	/**
	 * A plain static field, not volatile. Set it once at startup, before other threads read it.
	 */
	public static APP CURRENT_APP = APP.PHONE;

	// TV 版的牌照方, 非 TV 版为 null
	public static TV_LICENSE CURRENT_TV_LICENSE = null;
}
