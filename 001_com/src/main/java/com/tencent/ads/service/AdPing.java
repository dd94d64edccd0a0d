/*
 * Sends fire-and-forget reports for exceptions, config feedback and empty orders, and builds the
 * parameter map for an ad request. Each report becomes a ReportEvent that doPing hands to
 * InternetService.ping; a failed report is only logged. The lview helpers share one base map and
 * add either known ad ids or an adaptor value.
 */
package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.AdParam;
import com.tencent.ads.data.ReportItem;
import com.tencent.ads.network.InternetService;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.SystemUtil;
import com.tencent.ads.view.AdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告上报: 空单、配置反馈和异常数据发往 AdConfig 中的地址
 */
public class AdPing {

	private static final String TAG = "AdPing";

	private static AdPing mAdPing = null;

	private AdPing() {
	}

	/**
	 * Created lazily under the class lock; the instance holds no state of its own, so all callers
	 * share it.
	 */
	public static synchronized AdPing getInstance() {
		if (mAdPing == null) {
			mAdPing = new AdPing();
		}
		return mAdPing;
	}

	/**
	 * 异常上报: AdExceptionMonitor 的 json POST 到异常地址
	 */
	public static void doExcptionPing(Throwable e, String extra) {
		// Every Throwable is caught, so reporting an exception never throws to the caller.
		try {
			String json = AdExceptionMonitor.toJsonObject(e, extra);
			// A null json from AdExceptionMonitor means nothing is sent.
			if (json != null) {
				ReportEvent event = new ReportEvent();
				event.setUrl(AdConfig.getInstance().getExceptionUrl());
				event.setJson(json);
				getInstance().doPing(event);
			}
		} catch (Throwable t) {
			SLog.e(TAG, "doExcptionPing failed", t);
		}
	}

	/**
	 * 配置反馈上报
	 */
	public void doFeedbackPing(String soid, int code) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("soid", soid);
		data.put("errorcode", String.valueOf(code));
		data.put(AdParam.PF, SystemUtil.getPf());
		ReportEvent event = new ReportEvent();
		event.setUrl(AdConfig.getInstance().getFeedBack());
		event.setData(data);
		doPing(event);
	}

	/**
	 * 空单上报: 请求到的是空单(oid 为 1)时上报它的曝光地址
	 */
	public void doEmptyPing(AdResponse resp, AdItem item) {
		ReportItem reportItem = item.getReportItem();
		// Nothing is sent when the order has no exposure report or its url is empty.
		if (reportItem == null || TextUtils.isEmpty(reportItem.getUrl())) {
			return;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put(AdParam.VID, resp.getVid());
		data.put(AdParam.COVERID, resp.getCid());
		ReportEvent event = new ReportEvent();
		event.setUrl(reportItem.getUrl());
		event.setData(data);
		doPing(event);
	}

	private void doPing(ReportEvent event) {
		// The json body is passed only when the event says isPostDp3; otherwise ping sends a GET
		// with the data map, even if json was set.
		if (!InternetService.ping(event.getUrl(), event.getData(), event.isPostDp3() ? event.getJson() : null)) {
			SLog.d(TAG, "ping failed: " + event.getUrl());
		}
	}

	/**
	 * 广告请求(lview)的参数, 已知 aid/oaid 时
	 */
	public static Map<String, String> getLViewMap(AdRequest req, String aid, String oaid, String duration) {
		// Starts from the shared base map, so these keys are added on top of the base entries or
		// replace them.
		Map<String, String> map = getLViewMap(req);
		map.put("adid", aid);
		map.put(AdParam.OADID, oaid);
		map.put(AdParam.DURA, duration);
		return map;
	}

	/**
	 * 广告请求(lview)的参数, 由服务器从 vid 转换 aid
	 */
	public static Map<String, String> getLViewMap(AdRequest req, int adaptor) {
		Map<String, String> map = getLViewMap(req);
		map.put(AdParam.ADAPTOR, String.valueOf(adaptor));
		return map;
	}

	/**
	 * Holds the entries shared by both request variants: video and cover ids from the request, pf
	 * and app version from SystemUtil, and fixed values for channel, otype, platform and sdk type.
	 */
	private static Map<String, String> getLViewMap(AdRequest req) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(AdParam.VID, req.getVid());
		map.put(AdParam.COVERID, req.getCid());
		map.put(AdParam.AD_TYPE, AdDownloader.getAdType(req.getAdType()));
		map.put(AdParam.LIVE, String.valueOf(req.getLive()));
		map.put(AdParam.PU, String.valueOf(req.getPu()));
		map.put(AdParam.TPID, req.getTpid());
		map.put(AdParam.DEFN, req.getFmt());
		map.put(AdParam.PF, SystemUtil.getPf());
		map.put(AdParam.CHID, "100");
		map.put(AdParam.OTYPE, AdParam.OTYPE_VALUE);
		map.put(AdParam.PLATFORM, AdParam.PLATFORM_VALUE);
		map.put(AdParam.SDK_TYPE, AdParam.SDK_TYPE_VIDEO);
		map.put(AdParam.APPVERSION, SystemUtil.getAppVersionCode());
		return map;
	}
}
