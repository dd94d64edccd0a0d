/*
 * Describes the video file of one ad. Vid and format are fixed at construction; size, duration,
 * codec values, download urls and the local save path are set afterwards.
 */
package com.tencent.ads.data;

import java.util.ArrayList;

/**
 * 广告视频文件: 播放地址, 缓存路径, 是否已缓存
 */
public class AdVideoItem {

	private String vid;
	private String fmt;
	private int duration;
	private long fileSize;
	/**
	 * Local file the video is saved to; isCache tells whether that file already holds the video.
	 */
	private String savePath;
	private ArrayList<String> urlList;
	private int codeFormat;
	private int codeRate;
	/**
	 * Both flags start as false, so a new item counts as neither cached nor streaming until a
	 * setter runs.
	 */
	private boolean isCache;
	private boolean isStreaming;

	public AdVideoItem(String vid, String fmt) {
		this.vid = vid;
		this.fmt = fmt;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public ArrayList<String> getUrlList() {
		return urlList;
	}

	public void setUrlList(ArrayList<String> urlList) {
		this.urlList = urlList;
	}

	public int getCodeFormat() {
		return codeFormat;
	}

	public void setCodeFormat(int codeFormat) {
		this.codeFormat = codeFormat;
	}

	public int getCodeRate() {
		return codeRate;
	}

	public void setCodeRate(int codeRate) {
		this.codeRate = codeRate;
	}

	public boolean isCache() {
		return isCache;
	}

	public void setIsCache(boolean isCache) {
		this.isCache = isCache;
	}

	public void setIsStreaming(boolean isStreaming) {
		this.isStreaming = isStreaming;
	}
}
