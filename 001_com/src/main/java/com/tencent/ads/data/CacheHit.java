/*
 * Records whether a cached ad matched one vid and definition, storing the flag as "Y" or "N".
 * `toJson` turns it into a JSON object for `VideoCacheStat`.
 */
package com.tencent.ads.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheHit {

	private String vid;
	private String definition;
	private String hit;

	public CacheHit(String vid, String definition, boolean hit) {
		this.vid = vid;
		this.definition = definition;
		if (hit) {
			this.hit = "Y";
		} else {
			this.hit = "N";
		}
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("vid", vid);
			obj.put("definition", definition);
			obj.put("hit", hit);
		} catch (JSONException e) {
			// Only the stack trace is printed; the object is still returned with the keys put
			// before the error.
			e.printStackTrace();
		}
		return obj;
	}
}
