/*
 * A frame that starts with only a QQLiveTextureView attached and keeps a QQLiveVideoViewer
 * detached until AddOtherSurfaceView adds it. Both getters return their view whether it is
 * attached or not.
 */
package com.tencent.qqlive.mediaplayer.view;

import android.content.Context;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * 可滚动列表里用的播放器视图: 默认用 QQLiveTextureView 渲染,
 * 需要 SurfaceView 的播放器再调用 AddOtherSurfaceView() 把 QQLiveVideoViewer 加进来
 */
public class TVK_PlayerVideoView_Scroll extends FrameLayout implements IVideoViewBase {

	private QQLiveVideoViewer mVideoView;
	private QQLiveTextureView mTextureView;

	public TVK_PlayerVideoView_Scroll(Context context) {
		super(context);
		mVideoView = new QQLiveVideoViewer(context);
		mTextureView = new QQLiveTextureView(context);
		addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	/**
	 * 把 SurfaceView 加到视图里(已加入时不重复加)
	 */
	public void AddOtherSurfaceView() {
		// Adding a view that already has a parent throws, so this check makes repeated calls a
		// no-op; because it is added last, the SurfaceView sits above the TextureView.
		if (mVideoView.getParent() == null) {
			addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		}
	}

	@Override
	public SurfaceView getSysPlayerView() {
		return mVideoView;
	}

	@Override
	public TextureView getTextureView() {
		return mTextureView;
	}
}
