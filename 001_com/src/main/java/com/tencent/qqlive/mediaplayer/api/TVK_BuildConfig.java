package com.tencent.qqlive.mediaplayer.api;

/**
 * SDK 的编译配置
 */
public class TVK_BuildConfig {
	// 发布版: 不把上报日志写到 sdcard
	public static boolean isDebugMode() {
		// Constant false, so debug-only branches never run in this build.
		return false;
	}
}
