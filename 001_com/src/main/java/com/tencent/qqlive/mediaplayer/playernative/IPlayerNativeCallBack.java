/*
 * Carries everything the native engine sends back to Java: events, decoded YUV and audio frames,
 * compressed video packets for Java-side decoding, subtitles and user data.
 */
package com.tencent.qqlive.mediaplayer.playernative;

/**
 * native 播放引擎回调到 Java 的接口: 事件与解码出来的数据
 */
public interface IPlayerNativeCallBack {

	void onEvent(int eventType, byte[] data, long param1, long param2);

	/**
	 * Planes come separately; each width is given with its stride, which can be larger than the
	 * width.
	 */
	void onVideoData(byte[] yData, byte[] uData, byte[] vData, int yWidth, int yStride, int uvWidth, int uvStride);

	void onExtraVideoData(byte[] yData, byte[] uData, byte[] vData, int yWidth, int yStride, int uvWidth,
			int uvStride);

	void onAudioData(byte[] audioData);

	/**
	 * 交给 Java 层解码的视频包(MediaCodec), 返回 0 成功, -1 出错
	 */
	int onVideoStreamData(byte[] videoStreamData, int offset, int size, long pts, long dts, int flags);

	/**
	 * subLen gives how many bytes of subData are valid.
	 */
	void onSubtitleData(byte[] subData, int subLen);

	void onUserData(int dataType, byte[] userData, int length);
}
