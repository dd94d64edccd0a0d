/*
 * Holds the outcome of a preload: the request sent, the time it was sent, and either the response
 * or an error code. `isValidAd` decides whether that outcome can serve a later request, so the
 * caller must set both the request and the request time first.
 */
package com.tencent.ads.data;

import com.tencent.ads.service.AdResponse;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.ErrorCode;

public class LoadAdItem {

	/**
	 * 600,000 ms, which is ten minutes.
	 */
	private static final long EXPIRED_TIME = 60 * 1000 * 10; // 预加载缓存10分钟

	private AdResponse adResponse;

	private ErrorCode errorCode;

	private AdRequest adRequest;

	private long requestTime;

	public AdResponse getAdResponse() {
		return adResponse;
	}

	public void setAdResponse(AdResponse adResponse) {
		this.adResponse = adResponse;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public AdRequest getAdRequest() {
		return adRequest;
	}

	public void setAdRequest(AdRequest adRequest) {
		this.adRequest = adRequest;
	}

	public long getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}

	/**
	 * 判断预加载广告是否可用 1. 广告类型要一致，前贴，暂停，后贴 2. vid、cid和pu都要一致 3. 缓存时间没有过期
	 */
	public boolean isValidAd(AdRequest targetAdRequest) {

		// A missing stored or target request is treated as not reusable.
		if (adRequest != null && targetAdRequest != null) {
			int adType = adRequest.getAdType();
			int targetAdType = targetAdRequest.getAdType();

			if (adType == targetAdType) {
				String vid = adRequest.getVid();
				String cid = adRequest.getCid();
				int pu = adRequest.getPu();
				long currentTime = System.currentTimeMillis();
				// vid and cid must be non-null on the stored request. If requestTime was never set
				// it is 0, so the age check fails. Example: a request sent at 1,000 ms and checked
				// at 601,000 ms gives an age of 600,000, which is not below the limit, so it is
				// rejected.
				return vid != null && vid.equals(targetAdRequest.getVid())
						&& cid != null && cid.equals(targetAdRequest.getCid())
						&& (currentTime - requestTime < EXPIRED_TIME)
						&& (pu == targetAdRequest.getPu());
			}
		}

		return false;
	}
}
