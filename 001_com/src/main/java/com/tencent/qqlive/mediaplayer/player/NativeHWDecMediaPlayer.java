/*
 * Plays through the native engine with native hardware decoding, reusing the software player for
 * everything except decoder setup and two getters. initDecoder makes the system SurfaceView
 * visible and hands its Surface to the native engine together with the decoder type. The scroll
 * view is first given an extra SurfaceView and its TextureView is hidden. Callers treat -2 from
 * initDecoder as unsupported and move on to the next decoder.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.tencent.qqlive.mediaplayer.player.ISelfMediaPlayer.ISelfMediaPlayerCallBack;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_Scroll;

import pi.Log;

/**
 * native 硬解播放器: 解码器类型 2(OMX) / 3(StageFright), 由 native 引擎直接解码并渲染到 SurfaceView.
 * 事件处理与软解相同.
 */
public class NativeHWDecMediaPlayer extends SoftWareDecMediaPlayer {

	private static final String FILE_NAME = "NativeHWDecMediaPlayer.java";
	private static final String TAG = "MediaPlayerMgr";

	// setDecoderMode 的解码方式: native 硬解
	private static final int DECODER_MODE_NATIVE_HW = 1;

	/**
	 * Kept here because initDecoder needs its concrete view type and surfaces.
	 */
	private IVideoViewBase mViewBase = null;
	private int mDecoderType;

	public NativeHWDecMediaPlayer(int playerID, IVideoViewBase view, ISelfMediaPlayerCallBack cb, int width,
			int height, int decoderType) {
		super(playerID, view, cb, width, height);
		mViewBase = view;
		mDecoderType = decoderType;
	}

	/**
	 * 返回解码器类型, 设备不支持这种硬解时返回 -2
	 */
	@Override
	public int initDecoder() {
		Log.printTag(FILE_NAME, 0, 40, TAG, "initDecoder, decoder type: " + mDecoderType);

		// Only the scroll view needs an extra SurfaceView; its TextureView is hidden because
		// native decoding renders to the SurfaceView.
		if (mViewBase instanceof TVK_PlayerVideoView_Scroll) {
			((TVK_PlayerVideoView_Scroll) mViewBase).AddOtherSurfaceView();
			TextureView textureView = mViewBase.getTextureView();
			if (textureView != null) {
				textureView.setVisibility(View.GONE);
			}
		}
		SurfaceView surfaceView = mViewBase.getSysPlayerView();
		// Dereferenced without a check, so the view has to provide a system player view.
		surfaceView.setVisibility(View.VISIBLE);

		// Slot 0 is the decoding mode and slot 1 the decoder type; slots 2 and 3 stay 0.
		int[] arrayDecoderMode = new int[4];
		arrayDecoderMode[0] = DECODER_MODE_NATIVE_HW;
		arrayDecoderMode[1] = mDecoderType;
		// The surface width and height are passed twice, followed by 0 and the integer OS version.
		int ret = mNativePlayer.setDecoderMode(mPlayerID, surfaceView.getHolder().getSurface(), arrayDecoderMode,
				surfaceView.getWidth(), surfaceView.getHeight(), surfaceView.getWidth(), surfaceView.getHeight(), 0,
				VcSystemInfo.getOsVerInt());
		// Only -1 becomes -2; any other return value, negative ones included, is treated as
		// success.
		if (-1 == ret) {
			Log.printTag(FILE_NAME, 0, 20, TAG, "native hardware decoder not supported: " + mDecoderType);
			return -2;
		}
		return mDecoderType;
	}

	@Override
	public int getViewID() {
		// Fixed view id 1 for this player.
		return 1;
	}

	@Override
	public int getDecType() {
		return mDecoderType;
	}
}
