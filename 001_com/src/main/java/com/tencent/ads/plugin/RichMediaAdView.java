/*
 * Operations the host side of a rich-media ad provides: removing the ad, pausing and resuming,
 * share panels that report back through an AdJsCallback, video progress, viewability, URLs for
 * video ids and page-ready notices; the factory hands one to the view's constructor.
 */
package com.tencent.ads.plugin;

import com.tencent.ads.js.AdJsCallback;

public interface RichMediaAdView {
	public void removeRichAd();
	public void pause();
	public void resume();
	public void showSharePanel(String title, String content, String vid, String cover, boolean shareToQzone, AdJsCallback callback);
	public void shareToWXFriend(String title, String content, String vid, String cover, AdJsCallback callback);
	public void shareToWXTimeLine(String title, String content, String vid, String cover, AdJsCallback callback);
	public String getUserKey();
	public float getVideoPlayedProgress();
	public void setObjectViewable(int mraidMediaType, boolean viewable);
	public void getUrlsForVids(String[] vids, String callbackName);
	public void viewMore(String url);
	public void onH5StageReady();
	public void onRichMediaPageLoaded();
	public String getParams();
}
