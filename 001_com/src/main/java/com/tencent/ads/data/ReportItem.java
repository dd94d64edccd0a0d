/*
 * Immutable pair set only in the constructor; doEmptyPing in AdPing reads only its url.
 */
package com.tencent.ads.data;

/**
 * 曝光上报: 播放到 time 秒时上报 url
 */
public class ReportItem {

	private String url;
	private int time;

	public ReportItem(String url, int time) {
		this.url = url;
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public int getTime() {
		return time;
	}
}
