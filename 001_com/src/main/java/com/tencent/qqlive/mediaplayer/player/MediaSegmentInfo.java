/*
 * Stores one segment of joint playback and exposes it through string keys. Duration and start
 * offset are read with getLong, the URL with getString, and the demuxer is replaced with
 * setObject. Only the demuxer changes after construction, and reset releases it when playback
 * stops.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.media.MediaExtractor;
import android.text.TextUtils;

import pi.Log;

/**
 * 拼接播放中的一个分段: 地址, 时长, 在整片中的起点, 以及打开它的解复用器
 */
public class MediaSegmentInfo {
	private static final String FILE_NAME = "MediaSegmentInfo.java";
	private static final String TAG = "SysJointPlayer";

	private static final String KEY_URL = "media-url";
	private static final String KEY_DURATION = "duration-in-us";
	/**
	 * Key spellings have to match the callers exactly, including "positon".
	 */
	private static final String KEY_START_OFFSET = "start-positon-offset-in-us";
	private static final String KEY_DEMUXER = "file-demuxer";

	private String mUrl;
	private long mDurationUs;
	private long mStartOffsetUs;
	private Object mDemuxer;

	public MediaSegmentInfo(String url, long durationUs, long startOffsetUs, Object demuxer, int flag) {
		mUrl = url;
		mDurationUs = durationUs;
		mStartOffsetUs = startOffsetUs;
		mDemuxer = demuxer;
	}

	/**
	 * Returns microseconds for the two known keys; any other key is logged and gives -1.
	 */
	public long getLong(String name) {
		if (TextUtils.equals(KEY_DURATION, name)) {
			return mDurationUs;
		} else if (TextUtils.equals(KEY_START_OFFSET, name)) {
			return mStartOffsetUs;
		}
		Log.printTag(FILE_NAME, 0, 20, TAG, "getLong# Unknown name=" + name);
		return -1;
	}

	public String getString(String name) {
		if (TextUtils.equals(KEY_URL, name)) {
			return mUrl;
		}
		// Any key other than the URL key gives null.
		Log.printTag(FILE_NAME, 0, 20, TAG, "getString# Unknown name=" + name);
		return null;
	}

	/**
	 * Only the demuxer is settable; url, duration and offset stay as constructed.
	 */
	public void setObject(String name, Object value) {
		if (TextUtils.equals(KEY_DEMUXER, name)) {
			mDemuxer = value;
		} else {
			Log.printTag(FILE_NAME, 0, 20, TAG, "setObject# Unknown name=" + name);
		}
	}

	/**
	 * 停止播放时调用: 释放这个分段打开过的解复用器
	 */
	public void reset() {
		// Only a MediaExtractor is released; a demuxer of any other type is just dropped.
		if (mDemuxer instanceof MediaExtractor) {
			((MediaExtractor) mDemuxer).release();
		}
		mDemuxer = null;
	}
}
