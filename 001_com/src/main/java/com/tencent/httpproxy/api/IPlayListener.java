/*
 * Receives online play errors and video info for a play id, and supplies the player's buffer
 * length and position.
 */
package com.tencent.httpproxy.api;

/**
 * 在线播放的监听
 */
public interface IPlayListener {
	void onPlayError(int playId);

	void onPlayInfoError(int playId, int errorCode);

	void onPlayInfoData(int playId, IGetvinfoResult result);

	long getPlayerBufferLength();

	long getCurrentPosition();
}
