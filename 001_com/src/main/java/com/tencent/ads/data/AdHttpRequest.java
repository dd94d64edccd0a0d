/*
 * Describes one GET that InternetService.httpGetXml sends: the base url, query parameters, an
 * optional Cookie header, and two flags. One flag adds an encrypted data parameter; the other adds
 * a retry counter from the second attempt on.
 */
package com.tencent.ads.data;

import java.util.Map;

/**
 * 发给广告服务器的一个 GET 请求
 */
public class AdHttpRequest {

	private String url;
	/**
	 * May be null. httpGetXml copies it before adding parameters, so this map itself is never
	 * changed by a request.
	 */
	private Map<String, String> dataMap;
	private String cookie;
	// 是否附带加密的用户数据(data 参数)
	private boolean needEncryptData;
	// 重试时是否附带重试次数参数
	private boolean needRetryParam;

	public AdHttpRequest(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<String, String> dataMap) {
		this.dataMap = dataMap;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public boolean isNeedEncryptData() {
		return needEncryptData;
	}

	public void setNeedEncryptData(boolean needEncryptData) {
		this.needEncryptData = needEncryptData;
	}

	public boolean isNeedRetryParam() {
		return needRetryParam;
	}

	public void setNeedRetryParam(boolean needRetryParam) {
		this.needRetryParam = needRetryParam;
	}
}
