/*
 * Gathers cache-hit statistics for video ads into one JSON report. Callers add `CacheHit` entries
 * and set the cache size and oldest timestamp, and `toJson` serializes them.
 */
package com.tencent.ads.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于命中缓存广告的数据统计类
 */
public class VideoCacheStat {

	private int totalNumber;
	private long oldestCacheTimestamp;
	private ArrayList<CacheHit> cacheHitList;

	public VideoCacheStat() {
		cacheHitList = new ArrayList<CacheHit>();
	}

	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}

	public void setOldestCacheTimestamp(long timestamp) {
		this.oldestCacheTimestamp = timestamp;
	}

	public void addCacheHit(CacheHit hit) {
		cacheHitList.add(hit);
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (CacheHit hit : cacheHitList) {
				array.put(hit.toJson());
			}
			// The `cacheHits` key is left out entirely when no hits were added.
			if (array.length() > 0) {
				obj.put("cacheHits", array);
			}

			JSONObject curCacheInfo = new JSONObject();
			// Numbers are written as strings, and `currentCacheInfo` is always present; it shows
			// "0" for any setter that was never called.
			curCacheInfo.put("totoalNumber", String.valueOf(totalNumber));
			curCacheInfo.put("oldestCacheTimestamp",
					String.valueOf(oldestCacheTimestamp));
			obj.put("currentCacheInfo", curCacheInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
