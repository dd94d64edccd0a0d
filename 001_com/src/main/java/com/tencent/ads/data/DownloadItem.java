/*
 * Holds the app details of a download ad: pname, version code, channel id, and two flags for
 * automatic download and automatic install, both false by default. Values are only stored here;
 * nothing is checked or derived.
 */
package com.tencent.ads.data;

/**
 * 下载类广告的应用信息
 */
public class DownloadItem {

	private String pname;
	private int versionCode;
	private String channelId;
	private boolean autoDownload;
	private boolean autoInstall;

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public boolean isAutoDownload() {
		return autoDownload;
	}

	public void setAutoDownload(boolean autoDownload) {
		this.autoDownload = autoDownload;
	}

	public boolean isAutoInstall() {
		return autoInstall;
	}

	public void setAutoInstall(boolean autoInstall) {
		this.autoInstall = autoInstall;
	}
}
