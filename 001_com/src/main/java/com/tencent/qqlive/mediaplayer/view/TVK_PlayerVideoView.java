/*
 * A frame that holds one QQLiveVideoViewer and offers only that SurfaceView to the player;
 * getTextureView always returns null.
 */
package com.tencent.qqlive.mediaplayer.view;

import android.content.Context;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * 播放器视图: 居中放一个 QQLiveVideoViewer
 */
public class TVK_PlayerVideoView extends FrameLayout implements IVideoViewBase {

	private QQLiveVideoViewer mVideoView;

	public TVK_PlayerVideoView(Context context) {
		super(context);
		mVideoView = new QQLiveVideoViewer(context);
		// The child gets the frame's full measure spec, then shrinks or grows to the video ratio,
		// and Gravity.CENTER centers it.
		addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	@Override
	public SurfaceView getSysPlayerView() {
		return mVideoView;
	}

	@Override
	public TextureView getTextureView() {
		return null;
	}
}
