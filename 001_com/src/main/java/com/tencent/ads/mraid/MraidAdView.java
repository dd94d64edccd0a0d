/*
 * Hosts an MRAID ad page in a full-size MraidWebView and acts as handler for both the bridge and
 * the web view. Calls from the page arrive through MraidJsBridge.Handler and are mostly passed on
 * to the RichMediaAdView held by the base class. Player and app events go back to the page as
 * bridge events. The state field follows loading, default, expanded, resized and hidden, and every
 * change made through setState is also sent to the page. Expand and resize change this view's
 * layout size; close restores the size saved before the first of them.
 */
package com.tencent.ads.mraid;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.ads.js.AdJsCallback;
import com.tencent.ads.plugin.BaseMraidAdView;
import com.tencent.ads.plugin.RichMediaAdView;
import com.tencent.ads.utility.SLog;

/**
 * 富媒体广告view: MraidWebView 加载广告页, 页面的 mraid 调用经 MraidJsBridge 转给 RichMediaAdView,
 * 播放器的事件经 MraidJsBridge 通知页面 (页面 mraidLoaded 之前的事件丢弃)
 */
public class MraidAdView extends BaseMraidAdView implements MraidJsBridge.Handler, MraidWebView.Handler {

	private static final String TAG = "MraidAdView";
	// 注入名, 页面以 mraid.js 引入
	private static final String INJECTED_NAME = "mraid";

	private final MraidJsBridge jsBridge;
	private final MraidWebView webView;
	private final boolean showImmediately;
	/**
	 * Only setState fires a state-change event; webViewPageStarted resets the value without one.
	 */
	private String state = "loading";
	/**
	 * Width and height (pixels or MATCH_PARENT) saved by the first setSize after a close.
	 * mraidClose restores and clears them, so expand followed by resize still returns to the
	 * original size.
	 */
	private int[] defaultSize; // 展开前的宽高

	public MraidAdView(Context context, RichMediaAdView richAdView, boolean showImmediately) {
		super(context, richAdView);
		this.showImmediately = showImmediately;
		// The bridge is created first because the MraidWebView constructor takes it.
		jsBridge = new MraidJsBridge(INJECTED_NAME, this);
		webView = new MraidWebView(context, jsBridge);
		webView.setHandler(this);
		// 不立即显示时, 等页面 mraidLoaded 再显示
		webView.setVisibility(showImmediately ? VISIBLE : INVISIBLE);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void loadRichAdUrl(String adUrl) {
		SLog.d(TAG, "loadRichAdUrl: " + adUrl);
		webView.loadUrl(adUrl);
	}

	@Override
	public void injectJavaScript(String js) {
		jsBridge.injectJavaScript(js);
	}

	@Override
	public void destroy() {
		removeView(webView);
		webView.destroy();
	}

	@Override
	public void onVideoDurationChanged(int duration) {
		jsBridge.fireVideoDurationChange(duration);
	}

	@Override
	public void onVideoClosed() {
		// The end of the video reaches the page only as the hidden state; this method does not
		// remove the view.
		setState("hidden");
	}

	@Override
	public void onLandingPageClosed() {
		jsBridge.fireLandingPageDismiss();
	}

	@Override
	public void onApplicationResignActive(Enum<ActiveType> type) {
		jsBridge.fireApplicationResignActive();
	}

	@Override
	public void onApplicationBecomeActive(Enum<ActiveType> type) {
		jsBridge.fireApplicationBecomeActive();
	}

	private void setState(String newState) {
		state = newState;
		jsBridge.fireStateChange(newState);
	}

	// 以dp为单位设置广告大小, 没有给出的边占满; 记下原来的宽高
	private void setSize(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		// Without layout params, a MATCH_PARENT pair is used, and that pair is also what gets
		// saved as the default size.
		if (params == null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		if (defaultSize == null) {
			defaultSize = new int[] {params.width, params.height};
		}
		float density = getResources().getDisplayMetrics().density;
		// A side of 0 or less fills the parent. For example, mraidResize(320, 0) gives a width
		// converted from 320 dp by the display density and a MATCH_PARENT height.
		params.width = width > 0 ? MraidUtils.dpToPixel(width, density) : LayoutParams.MATCH_PARENT;
		params.height = height > 0 ? MraidUtils.dpToPixel(height, density) : LayoutParams.MATCH_PARENT;
		setLayoutParams(params);
		// The page is told the requested dp values, not the pixel values.
		jsBridge.fireSizeChange(width, height);
	}

	// ---- MraidJsBridge.Handler ----

	@Override
	public void shareToWXFriend(String title, String subtitle, String articleUrl, String imgUrl, AdJsCallback callback) {
		mRichMediaAdView.shareToWXFriend(title, subtitle, articleUrl, imgUrl, callback);
	}

	@Override
	public void shareToWXTimeLine(String title, String subtitle, String articleUrl, String imgUrl, AdJsCallback callback) {
		mRichMediaAdView.shareToWXTimeLine(title, subtitle, articleUrl, imgUrl, callback);
	}

	@Override
	public void showSharePanel(String title, String subtitle, String articleUrl, String imgUrl, boolean isSimple,
			AdJsCallback callback) {
		mRichMediaAdView.showSharePanel(title, subtitle, articleUrl, imgUrl, isSimple, callback);
	}

	@Override
	public String getUserKey() {
		return mRichMediaAdView.getUserKey();
	}

	/**
	 * 展开状态回到默认状态并继续播放, 否则移除广告
	 */
	@Override
	public void mraidClose() {
		// Closing an expanded or resized ad restores the saved size. From any other state,
		// including default and loading, the ad is hidden and removed.
		if ("expanded".equals(state) || "resized".equals(state)) {
			ViewGroup.LayoutParams params = getLayoutParams();
			params.width = defaultSize[0];
			params.height = defaultSize[1];
			setLayoutParams(params);
			defaultSize = null;
			// Only expand pauses the video, so only a close from expanded resumes it.
			if ("expanded".equals(state)) {
				mRichMediaAdView.resume();
			}
			setState("default");
		} else {
			setState("hidden");
			mRichMediaAdView.removeRichAd();
		}
	}

	@Override
	public void mraidOpen(String url) {
		mRichMediaAdView.viewMore(url);
	}

	@Override
	public void mraidUseCustomClose(Boolean shouldUseCustomClose) {
		// 关闭按钮由页面自己画
	}

	/**
	 * 展开时暂停视频
	 */
	@Override
	public void mraidExpand(int width, int height, boolean useCustomClose, boolean isModal, String url) {
		// The size change comes before the pause and the state event, so the page sees the new
		// size first.
		setSize(width, height);
		mRichMediaAdView.pause();
		setState("expanded");
	}

	@Override
	public void mraidResize(int width, int height, int offsetX, int offsetY, String customClosePosition,
			boolean allowOffscreen) {
		setSize(width, height);
		setState("resized");
	}

	@Override
	public void mraidSetOrientationProperties(boolean allowOrientationChange, String forceOrientation) {
		// 方向由播放器决定
	}

	@Override
	public void mraidStorePicture(String url) {
		// Unsupported MRAID features answer the page with an error that names the call.
		jsBridge.sendErrorMessage("not supported", "storePicture");
	}

	@Override
	public void mraidPlayVideo(String url) {
		jsBridge.sendErrorMessage("not supported", "playVideo");
	}

	@Override
	public void mraidCreateCalendarEvent(String description, String summary, String location, String start, String end) {
		jsBridge.sendErrorMessage("not supported", "createCalendarEvent");
	}

	@Override
	public void mraidLoaded() {
		// When the view was created invisible, mraidLoaded is what makes it visible.
		if (!showImmediately) {
			webView.setVisibility(VISIBLE);
		}
		setState("default");
		// The order is: state default, then the ready event, then the host is told the page has
		// loaded.
		jsBridge.fireReadyEvent();
		mRichMediaAdView.onRichMediaPageLoaded();
	}

	// 参数以 property 事件 {params:'..'} 回给页面
	@Override
	public void adGetParams(String fidListStr) {
		jsBridge.firePropertyEvent("params", mRichMediaAdView.getParams());
	}

	@Override
	public float adGetProgress() {
		return mRichMediaAdView.getVideoPlayedProgress();
	}

	@Override
	public void adPauseVideo() {
		mRichMediaAdView.pause();
	}

	@Override
	public void adResumeVideo() {
		mRichMediaAdView.resume();
	}

	@Override
	public void adViewMore(String url) {
		mRichMediaAdView.viewMore(url);
	}

	@Override
	public void adRemoveRichAd() {
		mRichMediaAdView.removeRichAd();
	}

	@Override
	public void adSetObjectViewable(int uiNumber, boolean isViewable) {
		mRichMediaAdView.setObjectViewable(uiNumber, isViewable);
	}

	@Override
	public void adGetUrlsForVids(String[] vidListStr, String cbFuncName) {
		mRichMediaAdView.getUrlsForVids(vidListStr, cbFuncName);
	}

	@Override
	public int mraidGetAndroidVersion() {
		// Device API level from android.os.Build.
		return Build.VERSION.SDK_INT;
	}

	@Override
	public void stageReady() {
		mRichMediaAdView.onH5StageReady();
	}

	// ---- MraidWebView.Handler ----

	@Override
	public void webViewPageStarted(WebView view) {
		// A new page load puts the state back to loading without notifying the page; mraidLoaded
		// later moves it to default.
		state = "loading";
	}

	@Override
	public void webViewPageFinished(WebView view) {
	}

	@Override
	public void webViewReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		SLog.e(TAG, "load error " + errorCode + ": " + description + " " + failingUrl);
	}

	@Override
	public boolean webViewShouldOverrideUrlLoading(WebView view, String url) {
		// Returns false for every url, so this handler never claims a navigation.
		return false;
	}
}
