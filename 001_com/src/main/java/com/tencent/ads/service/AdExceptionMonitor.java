/*
 * Serialises a Throwable into a JSON string: class name, message and cause text, each joined with
 * the optional extra text, plus user data, app name, a fixed platform tag and one string per stack
 * frame.
 */
package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.utility.SystemUtil;
import com.tencent.ads.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdExceptionMonitor {

	/**
	 * 将异常封装成json对象并返回其字符串表示形式
	 * @param e 异常
	 * @param extra 附加信息
	 * @return	json格式异常信息，e为null时返回null
	 */
	public static String toJsonObject(Throwable e, String extra) throws JSONException {
		if (e == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		String ex = null;
		
		if(e.getClass() != null){
			json.put("ex_name", e.getClass().getName());
		}
		
		if ((e.getCause() != null)) {
			ex = e.getCause().toString();
		}
		
		if (!TextUtils.isEmpty(extra)) {
			// Example: message "boom", no cause, extra "x" gives ex_msg "boom x" and ex_reason
			// "x".
			ex = ex == null ? extra : ex + " "+extra;
		}
		
		String msg = e.getMessage();
		if (!TextUtils.isEmpty(msg)) {
			if (!TextUtils.isEmpty(extra)) {
				msg = msg + " "+ extra;
			}
		} else {
			msg = extra;
		}

		if (!TextUtils.isEmpty(msg)) {
			json.put("ex_msg", msg);
		}
		
		// org.json's put with a null value leaves the key out, so ex_reason is absent when there
		// is neither a cause nor extra text.
		json.put("ex_reason", ex);
		json.put("data", Utils.getUserData());
		json.put("appname", SystemUtil.getApkName());
		json.put("pf", "aphone");
		
		StackTraceElement[] elements = e.getStackTrace();
		if (elements != null && elements.length > 0) {
			JSONArray array = new JSONArray();
			int i = 0;
			for (StackTraceElement element : elements) {
				if (element == null) {
					continue;
				}
				String frame = element.toString();
				// The index counts only non-null frames, so the array has no gaps.
				array.put(i++, frame);
			}
			json.put("ex_callStackSymbols", array);
		}
		return json.toString();
	}
	
}
