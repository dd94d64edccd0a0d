/*
 * Asks the media server for playback details of one or more ad vids and keeps the result. The
 * constructor runs the request at once, on the calling thread, through InternetService.httpGetXml
 * with the login cookie from AdStore. Afterwards the getters return the chosen format id, the bit
 * rate, and one UrlItem for each vid that has at least one url. If no document comes back, all
 * three stay null.
 */
package com.tencent.ads.data;

import com.tencent.ads.network.InternetService;
import com.tencent.ads.service.AdConfig;
import com.tencent.ads.service.AdStore;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.XmlParser;
import com.tencent.ads.view.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 广告视频的播放信息(getvmind): 每个广告 vid 的文件大小和下载地址, 及所选格式
 */
public class VidInfo {

	/**
	 * XmlParser evaluates these paths against the whole response; the per-video paths in parseData
	 * are relative to each node found by VIDEO_XPATH.
	 */
	private static final String FORMAT_ID_XPATH = "/root/fl/fi/id";
	private static final String FORMAT_BR_XPATH = "/root/fl/fi/br";
	private static final String VIDEO_XPATH = "/root/vl/vi[*]";

	private AdRequest req;
	private String vids;
	private String codeFormat;
	private String codeRate;
	private ArrayList<UrlItem> urlItemList;

	/**
	 * @param vids 广告 vid, 多个用 "|" 分隔
	 */
	public VidInfo(AdRequest req, String vids) {
		this.req = req;
		this.vids = vids;
		parseData();
	}

	private void parseData() {
		Map<String, String> data = new HashMap<String, String>();
		data.put(AdParam.VIDS, vids);
		data.put(AdParam.DEFN, req.getFmt());
		data.put(AdParam.OTYPE, AdParam.OTYPE_VALUE);
		data.put(AdParam.PLATFORM, AdParam.PLATFORM_VALUE);
		// No encrypt-data or retry flag is set, so only these four parameters and the cookie go
		// out.
		AdHttpRequest httpReq = new AdHttpRequest(AdConfig.getInstance().getMediaUrl());
		httpReq.setDataMap(data);
		httpReq.setCookie(AdStore.getInstance().getLoginCookie());
		Document doc = InternetService.httpGetXml(httpReq);
		if (doc == null) {
			SLog.d("VidInfo doc is null");
			return;
		}
		codeFormat = XmlParser.getNodeTextValue(doc, FORMAT_ID_XPATH);
		codeRate = XmlParser.getNodeTextValue(doc, FORMAT_BR_XPATH);
		urlItemList = new ArrayList<UrlItem>();
		for (Node node : XmlParser.getNodeList(doc, VIDEO_XPATH)) {
			String vid = XmlParser.getNodeTextValue(node, "vi/vid");
			ArrayList<String> urlList = XmlParser.getNodeTextValueList(node, "vi/ul/ui[*]/url");
			// A video without a vid or without any url is dropped; its fileSize may still be null.
			if (vid != null && !urlList.isEmpty()) {
				urlItemList.add(new UrlItem(vid, XmlParser.getNodeTextValue(node, "vi/fs"), urlList));
			}
		}
	}

	public ArrayList<UrlItem> getUrlItemList() {
		return urlItemList;
	}

	public String getCodeFormat() {
		return codeFormat;
	}

	public String getCodeRate() {
		return codeRate;
	}

	public static class UrlItem {

		private String vid;
		private String fileSize;
		private ArrayList<String> urlList;

		public UrlItem(String vid, String fileSize, ArrayList<String> urlList) {
			this.vid = vid;
			this.fileSize = fileSize;
			this.urlList = urlList;
		}

		public String getVid() {
			return vid;
		}

		public String getFileSize() {
			return fileSize;
		}

		public ArrayList<String> getUrlList() {
			return urlList;
		}
	}
}
