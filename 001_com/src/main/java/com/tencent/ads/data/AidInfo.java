/*
 * Fetches the ad-id information for a video before its ads are requested. The constructor reads
 * the endpoint from `AdConfig`, then `parseData` calls `requestInfo`, which sends an HTTP GET with
 * the login cookie and gets back an XML document. Fields are then read from that document by fixed
 * XPaths. All work happens inside the constructor, so the getters only return stored results, and
 * every field stays null when no document comes back.
 */
package com.tencent.ads.data;

import com.tencent.ads.network.InternetService;
import com.tencent.ads.service.AdConfig;
import com.tencent.ads.service.AdStore;
import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.XmlParser;
import com.tencent.ads.view.AdRequest;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * 播放视频前获取的AID信息
 */
public class AidInfo {

	/**
	 * Each path reads one child node of the root element in the XML reply.
	 */
	private static final String AID_XPATH = "/root/aid";
	private static final String OAID_XPATH = "/root/oaid";
	private static final String DURATION_XPATH = "/root/duration";
	private static final String ISVIP_XPATH = "/root/isvip";
	private static final String ADFLAG_XPATH = "/root/adFlag";
	private static final String TPID_XPATH = "/root/tpid";

	private String aid;

	private String oaid;

	/**
	 * 视频时长
	 */
	private String videoDuration;

	/**
	 * 是否为VIP
	 */
	private String isVip;

	/**
	 * 是否请求广告
	 */
	private String adFlag;

	private String tpid;

	private Document doc;

	private String aidInfoURL;

	private AdRequest req;

	public AidInfo(AdRequest req) {
		this.req = req;
		this.aidInfoURL = AdConfig.getInstance().getAdidUrl();
		// Must follow the URL assignment, because `requestInfo` reads `aidInfoURL`.
		parseData();
	}

	private void parseData() {

		doc = requestInfo();

		if (doc != null) {

			aid = XmlParser.getNodeTextValue(doc, AID_XPATH);
			oaid = XmlParser.getNodeTextValue(doc, OAID_XPATH);
			videoDuration = XmlParser.getNodeTextValue(doc, DURATION_XPATH);
			isVip = XmlParser.getNodeTextValue(doc, ISVIP_XPATH);
			adFlag = XmlParser.getNodeTextValue(doc, ADFLAG_XPATH);
			tpid = XmlParser.getNodeTextValue(doc, TPID_XPATH);
		} else {
			// In this branch all parsed fields stay null, and `getDocument` returns null.
			SLog.d("AidInfo doc is null");
		}
	}

	// 发起AID信息请求
	private Document requestInfo() {

		String vid = req.getVid();
		String cid = req.getCid();
		int adType = req.getAdType();

		Map<String, String> data = new HashMap<String, String>();
		data.put(AdParam.VID, vid);
		data.put(AdParam.CID, cid);

		// Type 1 sends "0", type 2 sends "1", and any other value, including 3, sends "3".
		if (adType == 1) {
			data.put(AdParam.ADTYPE, AdParam.ADTYPE_VALUE);
		} else if (adType == 2) {
			data.put(AdParam.ADTYPE, AdParam.ADTYPE_PAUSE_VALUE);
		} else {
			data.put(AdParam.ADTYPE, AdParam.ADTYPE_POSTROLL_VALUE);
		}

		data.put(AdParam.FROM, AdParam.FROM_VALUE);
		data.put(AdParam.LIVE, String.valueOf(req.getLive()));
		// The music app sends a fixed `pt`=6 instead of the request's `pu` value.
		if (AdSetting.CURRENT_APP == AdSetting.APP.MUSIC) {
			data.put("pt", "6");
		} else {
			data.put(AdParam.PU, String.valueOf(req.getPu()));
		}
		AdHttpRequest httpReq = new AdHttpRequest(aidInfoURL);
		httpReq.setDataMap(data);
		httpReq.setCookie(AdStore.getInstance().getLoginCookie());
		return InternetService.httpGetXml(httpReq);
	}

	public String getAid() {
		return aid;
	}

	public String getOaid() {
		return oaid;
	}

	public String getVideoDuration() {
		return videoDuration;
	}

	public String getIsVip() {
		return isVip;
	}

	public String getAdFlag() {
		return adFlag;
	}

	public String getTpid() {
		return tpid;
	}

	/**
	 * Gives callers the whole reply, for nodes beyond the six read here.
	 */
	public Document getDocument() {
		return doc;
	}

}
