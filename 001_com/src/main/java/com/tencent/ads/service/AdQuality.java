/*
 * Holds two durations in milliseconds for one landing page view, the time shown and the
 * middle-page load time, and writes them to a JSON object under keys of the same names.
 */
package com.tencent.ads.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次落地页的展示质量: 展示时长和中间页加载时长(毫秒)
 */
public class AdQuality {

	private long shownDuration;
	private long mpLoadDuration;

	public long getShownDuration() {
		return shownDuration;
	}

	public long getMpLoadDuration() {
		return mpLoadDuration;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject jobj = new JSONObject();
		jobj.put("shownDuration", shownDuration);
		jobj.put("mpLoadDuration", mpLoadDuration);
		return jobj;
	}
}
