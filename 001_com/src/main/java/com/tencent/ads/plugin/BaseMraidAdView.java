/*
 * A FrameLayout base for rich-media ad views that keeps a RichMediaAdView host and offers video,
 * landing-page and app-activity hooks whose bodies are empty here; MraidAdViewFactory loads a
 * subclass by name and casts it to this type.
 */
package com.tencent.ads.plugin;

import android.content.Context;
import android.widget.FrameLayout;

public class BaseMraidAdView extends FrameLayout {
	protected RichMediaAdView mRichMediaAdView;

	public static enum ActiveType {
		BACKGROUND,
		SCREEN_LOCK,
		SCREEN_LIGTH,
		LANDING_PAGE
	};
	
	/**
	 * Leaves the host null; setRichMediaAdView can supply it later.
	 */
	public BaseMraidAdView(Context context) {
		this(context, null);
	}

	public BaseMraidAdView(Context context, RichMediaAdView richAdView) {
		super(context);
		this.mRichMediaAdView = richAdView;
	}
	
	public void setRichMediaAdView(RichMediaAdView richAdView) {
		mRichMediaAdView = richAdView;
	}

	public void loadRichAdUrl(String adUrl){
		
	}
	
	public void injectJavaScript(String url) {
		
	}
	
	public void destroy() {

	}

	public void onVideoDurationChanged(int duration) {

	}

	public void onVideoClosed(){

	}
	
	public void onLandingPageClosed() {

	}
	
	public void onApplicationResignActive(Enum<ActiveType> type) {

	}
	
	public void onApplicationBecomeActive(Enum<ActiveType> type) {

	}
}
