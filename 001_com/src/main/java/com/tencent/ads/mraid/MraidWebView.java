/*
 * Provides a WebView for MRAID ad content: transparent and non-scrolling, with multiple windows
 * and plugins enabled. On API 11 and up, the constructor also installs an inner AdJsWebViewClient.
 * That client records in the loaded flag whether the current page has finished, forwards page
 * events to an optional Handler, and answers every script-import request with the mraid.js asset.
 * Touch handling asks parents not to intercept while a finger is down, so the ad page receives the
 * whole gesture.
 */
package com.tencent.ads.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.ads.js.AdJsBridge;
import com.tencent.ads.js.AdJsWebViewClient;
import com.tencent.ads.view.AdWebView;

import java.io.IOException;
import java.io.InputStream;

public class MraidWebView extends AdWebView {

	/**
	 * Every callback is skipped while no handler is set. For URL loading, no handler means the
	 * client returns false and the WebView loads the URL itself.
	 */
	public interface Handler {

        /**
         * 当WebView开始加载一个页面时的回调方法
         *
         * @param webView 类型{@link MraidWebView}
         */
        public void webViewPageStarted(WebView webView);

        /**
         * 当WebView加载完成一个页面时的回调方法
         *
         * @param webView 类型{@link MraidWebView}
         */
		public void webViewPageFinished(WebView webView);

		/**
		 * 当WebView接收到url加载的错误消息时的回调方法
		 *
		 * @param webView 类型{@link MraidWebView}
		 * @param errorCode 错误码
		 * @param description 错误消息
		 * @param failingUrl 错误的url
		 */
		public void webViewReceivedError(WebView webView, int errorCode, String description, String failingUrl);

		/**
		 * 通知interface开发者当前webview将会跳转，或重定向.
		 * 当WebView收到将加载url的通知时的回调方法
		 *
		 * @param webView 当前webview
		 * @param url 将要加载的url
		 */
		boolean webViewShouldOverrideUrlLoading(WebView webView, String url);
	}

	/**
	 * Null until setHandler is called; every client callback checks it before use.
	 */
	private Handler handler = null;
	/**
	 * Written only by MraidWebViewClient, so it stays false below API 11, where that client is
	 * never installed.
	 */
	private boolean loaded = false; // 页面是否已加载完成

	@SuppressLint("SetJavaScriptEnabled")
    public MraidWebView(Context context, AdJsBridge adJsBridge) {
        super(context, true, adJsBridge);

		this.setScrollContainer(false);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setBackgroundColor(Color.TRANSPARENT);

		this.getSettings().setSupportMultipleWindows(true);

		// 启用插件
		this.getSettings().setPluginState(WebSettings.PluginState.ON);

		// 设置视频直接播放
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		    // The outer branch, including client installation, runs only on API 11 or higher; this
		    // inner check limits software layer rendering to API 11 through 15.
		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                // android 3.0-4.0 使用软件层渲染
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		    }
		    // setMediaPlaybackRequiresUserGesture exists from API 17, so the call is gated at
		    // JELLY_BEAN_MR1.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // 播放媒体无需用户手势
                this.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            this.setWebViewClient(new MraidWebViewClient(adJsBridge));
    	}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// DOWN stops a scrolling parent from taking the gesture; UP or CANCEL releases it, so the
		// parent can intercept the next gesture.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			this.requestDisallowInterceptTouchEvent(true);
		} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			this.requestDisallowInterceptTouchEvent(false);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The HTML is loaded from a string, and relative links in it resolve against baseUrl.
	 */
	public void loadFragment(String baseUrl, String adFragment){
		this.loadDataWithBaseURL(baseUrl, adFragment, "text/html", "UTF-8", null);
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * 获取mraid.js文件
	 *
	 * @return mraid.js输入流
	 */
	private InputStream getMraidJs() {
		// The path is relative to the app's assets; if it cannot be opened, this returns null, and
		// getImportJsStream passes that null on.
		try {
            String mraidBridgePath = "js/mraid.js";
            return getContext().getAssets().open(mraidBridgePath);
        } catch (IOException e) {
            // Silently ignore
        }
		return null;
	}

	private class MraidWebViewClient extends AdJsWebViewClient {

		public MraidWebViewClient(AdJsBridge adJsBridge) {
            super(adJsBridge);
        }

        @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Cleared at every page start, so isLoaded reports false during a reload or
			// navigation.
			loaded = false;
			if (handler != null) {
				handler.webViewPageStarted(view);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Set before the handler runs, so isLoaded already returns true inside
			// webViewPageFinished.
			loaded = true;
			if (handler != null) {
				handler.webViewPageFinished(view);
			}
			view.setFocusableInTouchMode(true);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (handler != null) {
				handler.webViewReceivedError(view, errorCode, description, failingUrl);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Defaults to false, so the WebView loads the URL itself unless a handler claims it.
			boolean res = false;
			if (handler != null) {

				res = handler.webViewShouldOverrideUrlLoading(view, url);
			}
			return res;
		}

		@Override
		public InputStream getImportJsStream(String importJs) {
			return getMraidJs();
		}
	}

}
