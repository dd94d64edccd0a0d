package com.tencent.qqlive.mediaplayer.player;

/**
 * 自研播放器(native 引擎 + 一种解码方式)的接口, SelfMediaPlayerAdapter 通过它控制播放
 */
public interface ISelfMediaPlayer {

	/**
	 * 播放器事件回调, 事件号同 native 引擎(0 准备好, 1 播放结束, 2 seek 完成, 5x 出错...)
	 */
	interface ISelfMediaPlayerCallBack {
		/**
		 * Same signature as IPlayerNativeCallBack.onEvent, so native events can be passed on
		 * unchanged.
		 */
		void onEvent(int eventType, byte[] data, long param1, long param2);
	}

	/**
	 * 初始化解码器, 返回 >=0 成功(解码器类型), -2 不支持, 其他负数失败
	 */
	int initDecoder();

	/**
	 * Control methods throw checked Exception, as in IPlayerBase.
	 */
	void Start() throws Exception;

	void Stop() throws Exception;

	void Pause() throws Exception;

	void Resume() throws Exception;

	void SeekTo(int msec, int type) throws Exception;

	long GetDuration();

	long GetCurrentPostion();

	long getPlayerBufferLen();

	int getPlayingSliceNO();

	String getCurrentSubText();

	int getLastErrNO();

	int getVideoWidth();

	int getVideoHeight();

	boolean isPlaying();

	boolean isPauseing();

	int getViewID();

	void setScaleParam(int x, int y, float scale);
}
