/*
 * Robolectric tests for the MRAID ad view. They drive the view the way a page would, through the
 * WebView chrome client's prompt handler and its web view client. They check what the fake App
 * records, which JSON answer goes back, and which JavaScript the view loaded last. Each test calls
 * create to build a fresh view; the h5 test starts AdTestServer first, so the config the view
 * reads names the local server.
 */
package com.tencent.ads.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceResponse;

import com.tencent.ads.AdTestServer;
import com.tencent.ads.js.AdJsCallback;
import com.tencent.ads.js.AdJsWebViewClient;
import com.tencent.ads.plugin.MraidAdViewFactory;
import com.tencent.ads.plugin.RichMediaAdView;
import com.tencent.ads.utility.Utils;
import com.tencent.ads.view.AdServiceListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MraidAdViewTest {

    /** The player app's side: records what reaches it. */
    static class App implements RichMediaAdView {
        /**
         * Method names and key arguments in arrival order; the tests compare the whole list.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * The callback from the last showSharePanel, so a test can answer the share the way the
         * app would.
         */
        AdJsCallback share;

        public void removeRichAd() { calls.add("removeRichAd"); }
        public void pause() { calls.add("pause"); }
        public void resume() { calls.add("resume"); }
        public void showSharePanel(String t, String c, String v, String i, boolean q, AdJsCallback cb) {
            calls.add("showSharePanel " + t + " " + i + " " + q);
            share = cb;
        }
        public void shareToWXFriend(String t, String c, String v, String i, AdJsCallback cb) { calls.add("wxFriend " + t); }
        public void shareToWXTimeLine(String t, String c, String v, String i, AdJsCallback cb) { calls.add("wxTimeLine"); }
        /**
         * The quote checks that the bridge escapes string results in its JSON answer.
         */
        public String getUserKey() { return "uk\"1"; }
        /**
         * Comes back through the page's getProgress call as 0.5.
         */
        public float getVideoPlayedProgress() { return 0.5f; }
        public void setObjectViewable(int type, boolean viewable) { calls.add("viewable " + type + " " + viewable); }
        public void getUrlsForVids(String[] vids, String cb) { calls.add("vids " + Arrays.toString(vids) + " " + cb); }
        public void viewMore(String url) { calls.add("viewMore " + url); }
        public void onH5StageReady() { calls.add("stageReady"); }
        public void onRichMediaPageLoaded() { calls.add("loaded"); }
        public String getParams() { return "p"; }
    }

    final App app = new App();
    MraidAdView view;
    MraidWebView web;

    /**
     * With showImmediately false, the web view stays invisible until the page reports mraidLoaded,
     * as richAdRunsThroughMraid checks.
     */
    void create(boolean showImmediately) throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the app's packaged assets: Robolectric reads assets only from an apk, so src/main/assets goes into one
        File apk = new File(activity.getCacheDir(), "assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/js/mraid.js"));
            // The path is relative, so it resolves against the module folder as the working
            // directory.
            zip.write(Files.readAllBytes(Paths.get("src/main/assets/js/mraid.js")));
        }
        activity.getAssets().addAssetPath(apk.getPath());
        // Ad code reads its context from this static field.
        Utils.CONTEXT = activity.getApplicationContext();
        view = (MraidAdView) MraidAdViewFactory.createMraidAdView(activity, app, showImmediately);
        // The view's first child is taken as its MraidWebView.
        web = (MraidWebView) view.getChildAt(0);
    }

    /** What the page's prompt(JSON) gets back, as mraid.js sends it. */
    String prompt(String method, String types, String args) {
        // The receiver does nothing, and the answer is read from the result afterwards. E.g.
        // prompt("getUserKey", "", "") sends {"method":"getUserKey","types":[],"args":[]}.
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "http://127.0.0.1/ad.html",
                "{\"method\":\"" + method + "\",\"types\":[" + types + "],\"args\":[" + args + "]}", "", result);
        return result.getStringResult();
    }

    String lastJs() {
        // The last URL given to loadUrl, which also carries javascript: calls; null when nothing
        // has been loaded.
        return shadowOf(web).getLastLoadedUrl();
    }

    // share / user key calls of the page reach the app; the share callback comes back to the page
    @Test
    public void pageShareAndUserKeyReachTheApp() throws Exception {
        create(true);

        // A known method with matching string types answers code 200 and a null result.
        assertEquals("{\"code\": 200, \"result\": null}", prompt("shareToWXFriend",
                "\"string\",\"string\",\"string\",\"string\",\"string\"", "\"F\",\"S\",\"u\",\"i\",\"cb\""));
        assertEquals("{\"code\": 200, \"result\": null}", prompt("showSharePanel",
                "\"string\",\"string\",\"string\",\"string\",\"string\"", "\"T\",\"S\",\"u\",\"i.png\",\"onShared\""));
        // The quote in the key comes back escaped inside the JSON string.
        assertEquals("{\"code\": 200, \"result\": \"uk\\\"1\"}", prompt("getUserKey", "", ""));
        // getUserKey is not recorded, so only the two share calls appear, in order.
        assertEquals(Arrays.asList("wxFriend F", "showSharePanel T i.png false"), app.calls);

        // A launched status makes the view call the page's onShared callback with true.
        app.share.callbackShareStatus(AdServiceListener.ShareAction.launched, null);
        assertEquals("javascript:onShared(true)", lastJs());

        // App has no shareToQQ, so the bridge answers code 500.
        assertTrue(prompt("shareToQQ", "\"string\"", "\"T\"").startsWith("{\"code\": 500, "));
    }

    // the rich-media ad loads its page, serves mraid.js, takes MRAID commands and fires events
    @Test
    public void richAdRunsThroughMraid() throws Exception {
        create(false);
        // The page URL is loaded straight into the web view.
        view.loadRichAdUrl("http://127.0.0.1/rich/ad.html");
        assertEquals("http://127.0.0.1/rich/ad.html", lastJs());
        assertEquals(View.INVISIBLE, web.getVisibility());

        // The request is answered with the packaged mraid.js, whose text holds the bridge's prompt
        // call.
        WebResourceResponse js = shadowOf(web).getWebViewClient()
                .shouldInterceptRequest(web, "http://127.0.0.1/rich/mraid.js");
        String script = new String(js.getData().readAllBytes(), "UTF-8");
        assertTrue(script.contains("window.mraid = {"));
        assertTrue(script.contains("prompt(JSON.stringify({method: method, types: types, args: args}))"));

        // mraidLoaded makes the view visible and fires ready to the page.
        prompt("mraidLoaded", "", "");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("javascript:window.mraidview.fireEvent('ready');", lastJs());
        // The first string is the expand properties as JSON; the second argument is null.
        prompt("expand", "\"string\",\"string\"", "\"{\\\"width\\\":-1,\\\"height\\\":-1,"
                + "\\\"useCustomClose\\\":false,\\\"isModal\\\":true}\",null");
        assertEquals("javascript:window.mraidview.fireEvent('stateChange', 'expanded');", lastJs());
        prompt("close", "", "");
        prompt("open", "\"string\"", "\"http://127.0.0.1/land\"");
        prompt("viewMore", "\"string\"", "\"http://127.0.0.1/more\"");
        prompt("close", "", "");
        // Answers the SDK level the test runs under, asserted here as 35.
        assertEquals("{\"code\": 200, \"result\": 35}", prompt("getAndroidVersion", "", ""));
        // open reaches the app as viewMore, the same as viewMore itself, and the whole call order
        // from load through the second close is checked at once.
        assertEquals(Arrays.asList("loaded", "pause", "resume", "viewMore http://127.0.0.1/land",
                "viewMore http://127.0.0.1/more", "removeRichAd"), app.calls);

        // After mraidLoaded, view events reach the page as fireEvent calls.
        view.onVideoDurationChanged(30);
        assertEquals("javascript:window.mraidview.fireEvent('durationChange', 30);", lastJs());
        view.onLandingPageClosed();
        assertEquals("javascript:window.mraidview.fireEvent('landingPageDismiss');", lastJs());
        view.onApplicationResignActive(MraidAdView.ActiveType.BACKGROUND);
        assertEquals("javascript:window.mraidview.fireEvent('applicationResignActive');", lastJs());
    }

    // a script the h5 config names is fetched once and kept in the app's own files
    @Test
    public void h5ScriptIsCachedInAppFiles() throws Exception {
        // Starts the local server, so both the config and the script come from it.
        AdTestServer.setUp();
        String url = AdTestServer.url("/lib/h5.js");
        AdTestServer.answer("/lib/h5.js", 200, "var h5 = 1;");
        // The h5_resource entry maps requests matching /lib/h5 to the script URL.
        AdTestServer.config("1", "<h5_resource>[{\"regex\":\"/lib/h5\",\"url\":\"" + url + "\"}]</h5_resource>");
        create(true);

        // Intercepting the script URL returns the body the server was told to send.
        WebResourceResponse js = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url);
        assertEquals("var h5 = 1;", new String(js.getData().readAllBytes(), "UTF-8"));
        String cached = AdJsWebViewClient.getCacheJsFileName(url);
        // The cache file exists and sits under the app's files folder.
        assertTrue(cached, new File(cached).exists() && cached.startsWith(web.getContext().getFilesDir().getPath()));
    }

    // storePicture's file: the URL's extension, none when its last part has no dot
    @Test
    public void pictureFileTakesOnlyTheExtension() {
        // The name is picture-, then digits, then the URL's extension; pic has no dot, so it gets
        // no extension.
        assertTrue(MraidUtils.generateImageFilePath("http://127.0.0.1/a.png").getName().matches("picture-\\d+\\.png"));
        assertTrue(MraidUtils.generateImageFilePath("http://127.0.0.1/pic").getName().matches("picture-\\d+"));
    }

    // Bridge rules: the JS types pick the Java method (numbers, booleans, string arrays), a wrong
    // signature or unknown method answers 500, and events before mraidLoaded are dropped
    @Test
    public void bridgeRules() throws Exception {
        create(true);

        // Before mraidLoaded, these events and the injected script are dropped, so nothing has
        // been loaded.
        view.onVideoDurationChanged(30);
        view.onLandingPageClosed();
        view.injectJavaScript("alert(1)");
        assertNull(lastJs());

        // number maps to int and boolean to boolean, reaching setObjectViewable(2, true).
        prompt("setObjectViewable", "\"number\",\"boolean\"", "2,true");
        // A JS array of strings arrives as a String[].
        prompt("getUrlsForVids", "\"array\",\"string\"", "[\"v1\",\"v2\"],\"cb\"");
        assertEquals("{\"code\": 200, \"result\": 0.5}", prompt("getProgress", "", ""));
        assertEquals(Arrays.asList("viewable 2 true", "vids [v1, v2] cb"), app.calls);
        // No method matches, so the error names the lookup key, which adds one letter per argument
        // type: S for string and B for boolean.
        assertEquals("{\"code\": 500, \"result\": \"not found method(setObjectViewable_S_B) with valid parameters\"}",
                prompt("setObjectViewable", "\"string\",\"boolean\"", "\"2\",true"));
        // close takes no arguments, so a close with one string finds no match.
        assertEquals("{\"code\": 500, \"result\": \"not found method(close_S) with valid parameters\"}",
                prompt("close", "\"string\"", "\"x\""));
    }
}
