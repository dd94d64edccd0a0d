/*
 * A SurfaceView that measures itself from the stored video size and display mode; measureVideo
 * holds the sizing rule and is shared with QQLiveTextureView.
 */
package com.tencent.qqlive.mediaplayer.view;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

/**
 * 播放用的 SurfaceView: 按视频宽高和显示方式(xyAxis)决定自己的大小
 */
public class QQLiveVideoViewer extends SurfaceView {

	// 显示方式: 0 保持比例完整显示, 1 拉伸铺满, 2 保持比例铺满(裁剪)
	static final int XYAXIS_ORIGINAL = 0;
	static final int XYAXIS_STRETCH = 1;
	static final int XYAXIS_CROP = 2;

	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private int mXYaxis = XYAXIS_ORIGINAL;

	public QQLiveVideoViewer(Context context) {
		super(context);
	}

	public void setVideoWidthAndHeight(int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
	}

	public void setXYaxis(int xyAxis) {
		mXYaxis = xyAxis;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] size = measureVideo(widthMeasureSpec, heightMeasureSpec, mVideoWidth, mVideoHeight, mXYaxis);
		setMeasuredDimension(size[0], size[1]);
	}

	/**
	 * 视频视图的大小 {宽, 高}: 不知道视频宽高或拉伸时占满给的空间, 否则按比例缩放
	 */
	static int[] measureVideo(int widthMeasureSpec, int heightMeasureSpec, int videoWidth, int videoHeight,
			int xyAxis) {
		// getDefaultSize takes the spec size for EXACTLY or AT_MOST and falls back to the video
		// size when the spec is UNSPECIFIED.
		int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
		int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0 && xyAxis != XYAXIS_STRETCH) {
			// Compares the two aspect ratios by cross-multiplying in long, so large sizes cannot
			// overflow int.
			boolean videoIsWider = (long) videoWidth * height > (long) width * videoHeight;
			// Fit mode shrinks the long side to fit; any other mode (crop, or any value other than
			// 0 and 1) grows the short side to fill. E.g. space 1080x1080 and video 1920x1080: fit
			// gives height 1080*1080/1920 = 607, and crop gives width 1080*1920/1080 = 1920.
			if (videoIsWider == (xyAxis == XYAXIS_ORIGINAL)) {
				height = (int) ((long) width * videoHeight / videoWidth);
			} else {
				width = (int) ((long) height * videoWidth / videoHeight);
			}
		}
		return new int[] { width, height };
	}
}
