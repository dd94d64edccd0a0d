/*
 * Receives share status reports from the host; AdJsBridge implements it to run page callbacks.
 */
package com.tencent.ads.js;

import com.tencent.ads.view.AdServiceListener;

public interface AdJsCallback {

    void callbackShareStatus(AdServiceListener.ShareAction shareAction, AdServiceListener.ShareItem shareItem);

}
