/*
 * Supplies playback strategy parameters: fixed platform, sdtfrom, app key and channel values, and
 * the order in which decoders are tried. The order is built fresh on each call.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

/**
 * 播放策略: 平台/渠道参数与硬件加速的解码器尝试顺序
 */
public class PlayerStrategy {
	// 解码器类型: 1 软解, 2/3 native 硬解, 4 MediaCodec
	private static final int DECODER_SOFTWARE = 1;
	private static final int DECODER_MEDIACODEC = 4;

	// 硬件加速策略码: 1 按系统版本选择的策略
	private static final int HA_STRATEGY_BY_OS = 1;

	/**
	 * No setters exist here, so these keep their initial values.
	 */
	private static String mPlatform = "3";
	private static String mSdtfrom = "v3000";
	private static String mAppKey = "";
	private static String mPlayerChannelId = "";

	public static String getPlatform() {
		return mPlatform;
	}

	public static String getSdtfrom() {
		return mSdtfrom;
	}

	public static String getAppKey() {
		return mAppKey;
	}

	public static String getPlayerChannelId() {
		return mPlayerChannelId;
	}

	public static int getHaStrategyCode() {
		return HA_STRATEGY_BY_OS;
	}

	/**
	 * 解码器尝试顺序, 每次返回新的列表(调用方会逐个取出)
	 * Android 4.1 起先试 MediaCodec, 失败再用软解
	 */
	public static ArrayList<Integer> getHarewareAccelerationStrategy(Context context, int format) {
		// The order depends only on the SDK level: API 16 or higher gives [4, 1], lower levels
		// give [1].
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (Build.VERSION.SDK_INT >= 16) {
			list.add(DECODER_MEDIACODEC);
		}
		list.add(DECODER_SOFTWARE);
		return list;
	}
}
