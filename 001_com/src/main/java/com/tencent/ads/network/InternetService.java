/*
 * Sends HTTP requests to the ad servers with HttpURLConnection and turns XML replies into DOM
 * documents. httpGetXml builds the query from an AdHttpRequest and retries failed connections.
 * getXmlConfig posts JSON to get a config document, and ping sends a report by GET or POST and
 * tells only whether the answer was 200. Timeouts come from AdConfig: the per-attempt value for
 * GETs and the total value for POSTs. All three return null or false instead of throwing.
 */
package com.tencent.ads.network;

import android.text.TextUtils;

import com.tencent.ads.data.AdHttpRequest;
import com.tencent.ads.service.AdConfig;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 与广告服务器的 HTTP 通信
 */
public class InternetService {

	private static final String TAG = "InternetService";

	private static final String PARAM_DATA = "data";
	private static final String PARAM_RETRY = "retry";

	/**
	 * GET 请求, 返回 XML 文档; 连接失败时在 AdConfig 的总超时内重试, 失败返回 null
	 */
	public static Document httpGetXml(AdHttpRequest request) {
		// Works on a copy, so the added data and retry entries never reach the caller's map.
		Map<String, String> data = new HashMap<String, String>();
		if (request.getDataMap() != null) {
			data.putAll(request.getDataMap());
		}
		if (request.isNeedEncryptData()) {
			data.put(PARAM_DATA, Utils.getUserData());
		}
		AdConfig config = AdConfig.getInstance();
		int timeout = (int) (config.getPerTimeout() * 1000);
		// Attempts must fit into the total timeout. A 6 s total with 2 s per attempt gives 3
		// attempts of 2000 ms each; a per-attempt value larger than the total still gives one
		// attempt.
		int times = Math.max(1, (int) (config.getTotalTimeout() / config.getPerTimeout()));
		for (int retry = 0; retry < times; retry++) {
			// The first attempt carries no retry parameter; later ones send retry=1, retry=2 and
			// so on.
			if (retry > 0 && request.isNeedRetryParam()) {
				data.put(PARAM_RETRY, String.valueOf(retry));
			}
			try {
				HttpURLConnection conn = open(appendParams(request.getUrl(), data), request.getCookie(), timeout);
				// Any HTTP answer ends the loop: 200 is parsed, and any other code returns null at
				// once. Only an exception during connect, read or parse leads to another attempt.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return parseXml(conn.getInputStream());
				}
				conn.disconnect();
				return null;
			} catch (Exception e) {
				SLog.e(TAG, "httpGetXml failed: " + request.getUrl(), e);
			}
		}
		return null;
	}

	/**
	 * POST json 到配置地址, 返回 XML 配置文档; 失败返回 null
	 */
	public static Document getXmlConfig(String url, String jsonBody) {
		try {
			HttpURLConnection conn = post(url, jsonBody);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return parseXml(conn.getInputStream());
			}
			conn.disconnect();
		} catch (Exception e) {
			SLog.e(TAG, "getXmlConfig failed: " + url, e);
		}
		return null;
	}

	/**
	 * 上报: json 不为空时 POST json, 否则 GET url 附带 data
	 *
	 * @return 服务器是否返回 200
	 */
	public static boolean ping(String url, Map<String, String> data, String json) {
		try {
			// An empty or null json means a GET with the per-attempt timeout and no cookie;
			// otherwise the data is sent as a POST with the total timeout.
			HttpURLConnection conn = TextUtils.isEmpty(json)
					? open(appendParams(url, data), null, (int) (AdConfig.getInstance().getPerTimeout() * 1000))
					: post(url, json);
			int code = conn.getResponseCode();
			conn.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			SLog.e(TAG, "ping failed: " + url, e);
		}
		return false;
	}

	private static HttpURLConnection post(String url, String body) throws Exception {
		HttpURLConnection conn = open(url, null, AdConfig.getInstance().getTotalTimeout() * 1000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		return conn;
	}

	private static HttpURLConnection open(String url, String cookie, int timeout) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		if (!TextUtils.isEmpty(cookie)) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	private static Document parseXml(InputStream in) throws Exception {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			// The stream is closed even when parsing throws.
			in.close();
		}
	}

	private static String appendParams(String url, Map<String, String> data) throws Exception {
		StringBuilder sb = new StringBuilder(url);
		if (data != null) {
			for (Map.Entry<String, String> entry : data.entrySet()) {
				// Null values are left out instead of being sent as "null".
				if (entry.getValue() == null) {
					continue;
				}
				char last = sb.charAt(sb.length() - 1);
				if (sb.indexOf("?") < 0) {
					sb.append('?');
				} else if (last != '?' && last != '&') {
					sb.append('&');
				}
				sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
