/*
 * Holds one ad request. The vid, cid and ad type are fixed by the constructor. Optional fields are
 * set afterwards: format, tpid, aid, user type, live flag, adaptor and whether lview was
 * requested. The response and the monitor are attached to the request while it runs.
 */
package com.tencent.ads.view;

import com.tencent.ads.service.AdMonitor;
import com.tencent.ads.service.AdResponse;

/**
 * 一次广告请求: 正片的 vid/cid, 广告类型(1 前贴, 2 暂停, 3 后贴)及请求过程的状态
 */
public class AdRequest {

	private String vid;
	private String cid;
	private int adType;
	private String fmt;
	private String tpid;
	private String aid;
	private int pu;
	private int live;
	private int adaptor;
	private boolean lviewRequested;

	/**
	 * Stays null until setAdResponse is called.
	 */
	private AdResponse adResponse;
	/**
	 * Created with the request, so getAdMonitor never returns null and each request has its own
	 * monitor.
	 */
	private AdMonitor adMonitor = new AdMonitor();

	public AdRequest(String vid, String cid, int adType) {
		this.vid = vid;
		this.cid = cid;
		this.adType = adType;
	}

	public String getVid() {
		return vid;
	}

	public String getCid() {
		return cid;
	}

	public int getAdType() {
		return adType;
	}

	// 正片清晰度, 广告视频按它取
	public String getFmt() {
		return fmt;
	}

	public void setFmt(String fmt) {
		this.fmt = fmt;
	}

	public String getTpid() {
		return tpid;
	}

	public void setTpid(String tpid) {
		this.tpid = tpid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	// 用户类型, 2 和 6 为 VIP
	public int getPu() {
		return pu;
	}

	public void setPu(int pu) {
		this.pu = pu;
	}

	public int getLive() {
		return live;
	}

	public void setAdaptor(int adaptor) {
		this.adaptor = adaptor;
	}

	public void setLviewRequested(boolean lviewRequested) {
		this.lviewRequested = lviewRequested;
	}

	public void setAdResponse(AdResponse adResponse) {
		this.adResponse = adResponse;
	}

	public AdMonitor getAdMonitor() {
		return adMonitor;
	}
}
