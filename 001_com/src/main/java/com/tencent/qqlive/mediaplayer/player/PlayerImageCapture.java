/*
 * Starts and stops image captures from a media URL through the shared native player, with results
 * reported through the listener. One process-wide instance keeps the ID of the most recent
 * capture. Capturing and stopping both lock on the native player object, so setting up a capture
 * and stopping one cannot interleave. Stopping acts only on that latest ID and then forgets it.
 */
package com.tencent.qqlive.mediaplayer.player;

import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;

import pi.Log;

public class PlayerImageCapture {

	private final static String FILE_NAME = "PlayerImageCapture.java";
	private static final String TAG = "MediaPlayerMgr";

	public interface CaptureMediaImageListener {
		/**
		 * 图片抓取成功<br>
		 * capID:抓取图片的ID值， captime：抓取的时间, width：图片宽, height:图片高,
		 * yuvData:yuv图片数据, yuvLen:yuv数据大小, yuvFormate:yuv格式
		 */
		void onCaptureSucceed(int capID, long captime, int width, int height,
				byte[] yuvData, int yuvLen, int yuvFormate);

		/**
		 * 抓取图片失败 capID:抓取图片的ID值 errorCode: 错误码
		 */
		void onCaptureFailed(int capID, int errorCode);
	};

	private PlayerNative mNativePlayer = null;
	private static PlayerImageCapture gInstance = null;

	/**
	 * ID of the latest capture started by CaptureImageWithPosition, or -1 before any capture and
	 * after stopCaptureImage; stopCaptureImage only acts when it is zero or more.
	 */
	private int capID;

	private PlayerImageCapture() {
		mNativePlayer = PlayerNative.GetPlayerInstance();
		capID = -1;
	}

	/**
	 * Creates the instance on the first call and returns the same object afterwards, so every
	 * caller shares one capID.
	 */
	public static PlayerImageCapture GetImageCaptureInstance() {
		if (gInstance == null) {
			gInstance = new PlayerImageCapture();
		}
		return gInstance;
	}

	/**
	 * 根据指定的位置和宽高进行缩略图的获取，初始化和抓取图片在一起做一步完成
	 * 返回：成功返回申请的CAPID，失败：小于0
	 */
	public int CaptureImageWithPosition(CaptureMediaImageListener listener,
			String strFileURL, int avFormat, long captureTime, int width,
			int height, String destFileName, int searchRange) {
		if (null == mNativePlayer) {
			mNativePlayer = PlayerNative.GetPlayerInstance();
		}
		Log.printTag(
				FILE_NAME,
				0,
				40,
				TAG,
				"CaptureImageWithPosition, position: " + captureTime
						+ ", width: " + width + ", height: " + height);
		// Holding the native player's lock for init plus capture keeps stopCaptureImage from
		// reading capID between these two calls.
		synchronized (mNativePlayer) {
			int id = mNativePlayer.InitImageCapture(listener, strFileURL,
					avFormat);
			// A failed init always yields -100, while a failed capture passes the native code
			// through: init returning -3 gives -100, captureImage returning -3 gives -3.
			if (id < 0) {
				Log.printTag(FILE_NAME, 0, 40, TAG,
						"CaptureImageWithPosition, apply id failed");
				return -100;
			}
			// capID is stored before the capture call, so it keeps this ID even when captureImage
			// fails, and a later stop will target it.
			capID = id;
			int ret = mNativePlayer.captureImage(capID, captureTime, width,
					height, destFileName, searchRange);
			if (ret < 0) {
				Log.printTag(FILE_NAME, 0, 40, TAG,
						"CaptureImageWithPosition, captureImage failed, id: "
								+ capID);
				return ret;
			}
			return capID;
		}
	}

	/**
	 * 停止当前的图片抓取
	 */
	public int stopCaptureImage() {
		if (null == mNativePlayer) {
			return -1;
		}
		int ret;
		synchronized (mNativePlayer) {
			if (capID >= 0) {
				int stoppedID = capID;
				ret = mNativePlayer.stopCaptureImageByID(capID);
				// Cleared before the result is checked, so even a failed native stop leaves no ID
				// to stop again.
				capID = -1;
				if (ret < 0) {
					Log.printTag(FILE_NAME, 0, 40, TAG,
							"stopCaptureImage, stopCaptureImage failed, id: "
									+ stoppedID);
					return -1;
				}
			} else {
				Log.printTag(FILE_NAME, 0, 40, TAG,
						"stopCaptureImage capID invalid");
				return -1;
			}
		}
		// Only reached when the native stop returned zero or more, and that value is returned as
		// is.
		return ret;
	}
};
