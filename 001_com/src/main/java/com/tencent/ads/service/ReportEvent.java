/*
 * Holds one pending report request: its url, retry count, live flag and an optional JSON body,
 * plus data, a fail key and an encryption flag. persistence() flattens the count, url, live flag
 * and JSON into one string joined by a fixed separator token, and recovery() rebuilds an event
 * from that string. Data, failKey and needEncryptData are not written, so they are lost across a
 * round trip.
 */
package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.utility.Utils;

import java.util.Map;

public class ReportEvent {

	private static final String PERSISTENCE_SEP = "tencent_ads_reportevent";

	private String url;
	private int repeatCount;
	private Map<String, String> data;
	private boolean isLivep;
	private boolean isPostDp3;
	private String json;
	private String failKey;
	private boolean needEncryptData;

	public ReportEvent() {
		init();
	}

	private void init() {
		this.repeatCount = 0;
	}

	public String getUrl() {
		return url;
	}
	
	public int getRepeatCount() {
		return repeatCount;
	}
	
	public Map<String, String> getData() {
		return data;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public void setData(Map<String, String> data) {
		this.data = data;
	}

	public String getJson() {
		return json;
	}

	/**
	 * Setting a JSON body also marks the event as a POST report, which makes persistence() append
	 * the body as a fourth field.
	 */
	public void setJson(String json) {
		this.json = json;
		isPostDp3 = true;
	}

	public String getFailKey() {
		return failKey;
	}

	public void setFailKey(String failKey) {
		this.failKey = failKey;
	}

	public boolean isPostDp3() {
		return isPostDp3;
	}
	
	public void addRepeatCount() {
		repeatCount++;
	}

	public boolean isLivep() {
		return isLivep;
	}

	public void setLivep(boolean isLivep) {
		this.isLivep = isLivep;
	}

	/**
	 * Fields go in a fixed order: count, url, live flag, then JSON only when there is a body. For
	 * example, count 2 with no body gives "2" + separator + url + separator + "false", and
	 * recovery() reads the fields back by position.
	 */
	public String persistence() {
		StringBuilder sb = new StringBuilder();
		sb.append(repeatCount)
				.append(PERSISTENCE_SEP)
				.append(url)
				.append(PERSISTENCE_SEP)
				.append(isLivep);
		if (isPostDp3) {
			sb.append(PERSISTENCE_SEP)
					.append(json.toString());
		}
		return sb.toString();
	}

	public static ReportEvent recovery(String str) {
		if (!TextUtils.isEmpty(str)) {
			// Fewer than three fields yields null, and a non-numeric first field leaves the count
			// at 0. Because split drops trailing empty fields, an empty JSON body comes back as an
			// event without a body.
			String[] arr = str.split(PERSISTENCE_SEP);
			if (arr.length >= 3) {
				ReportEvent reportEvent = new ReportEvent();
				if (Utils.isNumeric(arr[0])) {
					reportEvent.repeatCount = Integer.parseInt(arr[0]);
				}
				reportEvent.url = arr[1];
				reportEvent.isLivep = "true".equals(arr[2]);
				if(arr.length > 3) {
					reportEvent.isPostDp3 = true;
					reportEvent.json = arr[3];
				}
				return reportEvent;
			}
		}
		return null;
	}

	public boolean isNeedEncryptData() {
		return needEncryptData;
	}

	public void setNeedEncryptData(boolean needEncryptData) {
		this.needEncryptData = needEncryptData;
	}

}
