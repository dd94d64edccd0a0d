/*
 * A WebView for ad pages that can run JavaScript through an AdJsBridge and lets callers push
 * script into the loaded page.
 */
package com.tencent.ads.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.tencent.ads.js.AdJsBridge;
import com.tencent.ads.js.AdJsWebChromeClient;

public class AdWebView extends WebView
{
	public AdWebView(Context context, boolean needJsSuport, AdJsBridge jsBridge)
	{
		super(context);

		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);
		// Script and the chrome client are enabled only when the flag is set and a bridge is
		// given; the bridge then keeps a reference to this view.
		if (needJsSuport && jsBridge != null)
		{
			getSettings().setJavaScriptEnabled(true);
			setWebChromeClient(new AdJsWebChromeClient(jsBridge));
			jsBridge.setWebView(this);
		}
		// removeJavascriptInterface exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			removeJavascriptInterface("searchBoxJavaBridge_");
		}
	}

	public void injectJavaScript(String javascript)
	{
		final String url = "javascript:" + javascript;

		Context context = getContext();
		// Script runs only through an Activity's UI thread; with any other context the call does
		// nothing, and load failures are swallowed.
		if (context instanceof Activity)
		{
			Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						AdWebView.this.loadUrl(url);
					}
					catch (Throwable e)
					{
						// ignore
					}
				}
			});
		}
	}
}
