/*
 * Holds the result of one ad request: the request, the video, cover and ad ids, a type code, a few
 * server flags and the returned orders. The ids and the type are fixed in the constructor; the
 * rest arrive through setters.
 */
package com.tencent.ads.service;

import com.tencent.ads.data.AdItem;
import com.tencent.ads.view.AdRequest;

/**
 * 广告请求的结果
 */
public class AdResponse {

	private AdRequest adRequest;
	private String vid;
	private String cid;
	private String aid;
	private String oaid;
	private int type;
	private String tpid;
	private String isVip;
	private String adFlag;
	private int videoDuration;
	/**
	 * Orders as returned; null until setAdItemArray is called.
	 */
	private AdItem[] adItemArray;

	public AdResponse(AdRequest adRequest, String vid, String cid, String aid, String oaid, int type) {
		this.adRequest = adRequest;
		this.vid = vid;
		this.cid = cid;
		this.aid = aid;
		this.oaid = oaid;
		this.type = type;
	}

	public String getVid() {
		return vid;
	}

	public String getCid() {
		return cid;
	}

	public void setTpid(String tpid) {
		this.tpid = tpid;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	public void setAdFlag(String adFlag) {
		this.adFlag = adFlag;
	}

	public void setVideoDuration(int videoDuration) {
		this.videoDuration = videoDuration;
	}

	public AdItem[] getAdItemArray() {
		return adItemArray;
	}

	public void setAdItemArray(AdItem[] adItemArray) {
		this.adItemArray = adItemArray;
	}
}
