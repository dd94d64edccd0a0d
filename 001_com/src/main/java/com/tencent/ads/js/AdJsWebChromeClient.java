/*
 * Routes every JavaScript prompt() from the page to the bridge, which is the channel the injected
 * script uses to call Java.
 */
package com.tencent.ads.js;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.ads.utility.SLog;

/**
 * 用于Webview c2j
 *
 */
public class AdJsWebChromeClient extends WebChromeClient {

    private final String TAG = "MraidAdView";

    private AdJsBridge adJsBridge;

    public AdJsWebChromeClient(AdJsBridge adJsBridge) {
        super();
        this.adJsBridge = adJsBridge;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        SLog.i(TAG, "request:" + message);
        String value = adJsBridge.invokeJavascriptInterface(message);
        SLog.i(TAG, "response:" + value);
        // Confirming with the reply makes prompt() return it to the script, and returning true
        // stops the WebView from showing a dialog.
        result.confirm(value);
        return true;
    }
}
