/*
 * A TextureView that sizes itself from the video size and display mode, using
 * QQLiveVideoViewer.measureVideo so that both render targets lay out the same way.
 */
package com.tencent.qqlive.mediaplayer.view;

import android.content.Context;
import android.view.TextureView;

/**
 * 播放用的 TextureView: 大小规则同 QQLiveVideoViewer
 */
public class QQLiveTextureView extends TextureView {

	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private int mXYaxis = QQLiveVideoViewer.XYAXIS_ORIGINAL;

	public QQLiveTextureView(Context context) {
		super(context);
	}

	/**
	 * Only stores the size; the new value takes effect at the next measure pass.
	 */
	public void setVideoWidthAndHeight(int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
	}

	public void setXYaxis(int xyAxis) {
		mXYaxis = xyAxis;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] size = QQLiveVideoViewer.measureVideo(widthMeasureSpec, heightMeasureSpec, mVideoWidth, mVideoHeight,
				mXYaxis);
		setMeasuredDimension(size[0], size[1]);
	}
}
