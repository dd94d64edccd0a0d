/*
 * Stores one click report: its url plus report and click type codes, of which only the url has a
 * getter.
 */
package com.tencent.ads.data;

/**
 * 点击上报
 */
public class ReportClickItem {

	private String url;
	private int reportType;
	private int clickType;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public void setClickType(int clickType) {
		this.clickType = clickType;
	}
}
