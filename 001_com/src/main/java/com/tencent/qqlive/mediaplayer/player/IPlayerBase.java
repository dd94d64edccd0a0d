/*
 * Declares the control surface shared by the players. It covers opening a URL with start position,
 * end skip and ckey, then start, pause, resume, stop and seek. It also covers queries for
 * duration, position, size, buffering, subtitle text and errors, display and scaling settings, and
 * the decoders tried.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.view.SurfaceHolder;

/**
 * 播放器接口: SystemMediaPlayer, SystemJointPlayer, SelfMediaPlayerAdapter 都实现它.
 * 播放器把事件作为 Message 发给调用方的 Handler, 出错消息的 arg2 是 PlayerState.ordinal().
 */
public interface IPlayerBase {

	/**
	 * 播放器状态, ordinal() 会放进消息的 arg2, 顺序不能改
	 */
	enum PlayerState {
		/**
		 * Ordinals run from IDLE 0 to STOPPED 8; e.g. an error while PAUSED carries arg2 = 5.
		 */
		IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STARTED_SEEKING, PAUSED_SEEKING, STOPPED
	}

	/**
	 * Positions are in milliseconds; avFormat and playerType choose how the URL is played, and
	 * isOnlyAudio requests audio only.
	 */
	void OpenPlayerByURL(String url, int playerType, int avFormat, long startPostionMilsec, long skipEndMilsec,
			String ckey, boolean isOnlyAudio) throws Exception;

	void Start() throws Exception;

	void Pause() throws Exception;

	void Resume() throws Exception;

	void Stop() throws Exception;

	void SeekTo(int value, int mode) throws Exception;

	long GetDuration();

	long GetCurrentPostion();

	int GetPlayedTime();

	int getVideoWidth();

	int getVideoHeight();

	int getBufferPercent();

	boolean isPlaying();

	boolean isPauseing();

	int getViewID();

	int getPlayerDescriptionId();

	void setDisplay(SurfaceHolder holder);

	void DealDisplaySurfaceView();

	void setScaleParam(int offsetX, int offsetY, float scale);

	void setXYaxis(int xyAxis);

	void setExtraDownloadInfo(int getvInfoTime, int getKeyTime, int asyncTime, int getFirstTsTime, int getm3u8Time,
			int extra);

	long getPlayerBufferLen();

	int getPlayingSliceNO();

	String getCurrentSubText();

	void setTcpTimeOut(int timeout, int retryTimes);

	int getLastErrNO();

	void setAdConfig(int timeoutMilliSec, int isMaxSpeed, int isVip, int bakDomainRetry);

	/**
	 * The first and last decoder modes tried, matching the order given by the hardware
	 * acceleration strategy.
	 */
	int getFirstTryDecoderMode();

	int getLastTryDecoderMode();

	int getStrategyReturnCode();

	int getPlayerErrorCode();

	boolean isSwitchingView();

	/**
	 * Lets the caller force hardware acceleration off.
	 */
	void isForcedToShutdownHardwareAcceleration(boolean isForciblyClose);
}
