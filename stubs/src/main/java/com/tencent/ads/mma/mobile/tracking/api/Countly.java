// 替身(stand-in): MMA 广告监测 SDK (com.tencent.ads.mma.mobile.tracking.api.Countly), 这里拿不到.
// 项目从不交给它监测消息, 所以 init 无需记下配置, send* 没有可发的内容.
package com.tencent.ads.mma.mobile.tracking.api;

import android.content.Context;

public class Countly {

	private static Countly instance = null;

	public static synchronized Countly sharedInstance() {
		if (instance == null) {
			instance = new Countly();
		}
		return instance;
	}

	public void init(Context context, String configUrl) {
	}

	// 发送排队中的监测消息: 替身里没有排队的消息
	public void sendNormalMessage() {
	}

	// 重发失败的监测消息: 替身里没有失败的消息
	public void sendFailedMessage() {
	}
}
