package com.tencent.qqlive.mediaplayer.view;

import android.view.SurfaceView;
import android.view.TextureView;

/**
 * 播放器视图: 播放器从这里取出渲染用的 SurfaceView / TextureView
 */
public interface IVideoViewBase {

	/**
	 * Both views here return a SurfaceView, even when it is not yet in the layout.
	 */
	SurfaceView getSysPlayerView();

	/**
	 * 没有 TextureView 时返回 null
	 */
	TextureView getTextureView();
}
