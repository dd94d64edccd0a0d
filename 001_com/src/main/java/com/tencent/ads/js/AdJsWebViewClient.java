/*
 * Intercepts WebView resource loads to serve configured scripts and stylesheets from local files,
 * plus the bridge's import script. Each request URL is tested against the regex keys of the
 * configured resource map. On a match, the file named from that entry's value is served from the
 * cache directory, or downloaded and stored first. A URL ending with the bridge import key is
 * answered by the subclass's getImportJsStream, and anything else gets the default handling. All
 * cache paths live under a lazily resolved static directory in the app's files area.
 */
package com.tencent.ads.js;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.ads.service.AdConfig;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 对webviewClient 对 webresource 进行拦截
 * 
 */
public abstract class AdJsWebViewClient extends WebViewClient {

    /**
     * Empty when no bridge is given, which turns off the import-script branch.
     */
    private String importKey;
    /**
     * Maps a URL regex to the resource address whose MD5 names the cache file.
     */
    private HashMap<String, String> h5_resources;
    private static final String TAG = "MraidAdView";
    // 缓存文件名称
    private static final String JS_FILE_NAME = ".js";
    private static final String CHARACTER_DIVIDER = File.separator;
    // js文件缓存,mime缓存
    public static final String JS_FILE = "js";
    public static final String CSS_FILE = "css";
    private static final String CACHE_JS_DIR = "js_cache" + CHARACTER_DIVIDER;
    private static final String CACHE_JS_SUFFIX = ".js";
    public static final String JS_MIME_TYPE = "application/x-javascript";
    private static final String CSS_FILE_NAME = ".css";
    // css 文件缓存 mime缓存
    private static final String CACHE_CSS_SUFFIX = ".css";
    private static final String CACHE_CSS_DIR = "css_cache" + CHARACTER_DIVIDER;
    public static final String CSS_MIME_TYPE = "text/css";
    /**
     * Maps the type chosen in shouldInterceptRequest to a MIME type; a null type looks up null.
     */
    private static Map<String, String> cacheFileMime = new HashMap<String, String>();
    private static String cacheDir = null;

    static {
        cacheFileMime.put(JS_FILE, JS_MIME_TYPE);
        cacheFileMime.put(CSS_FILE, CSS_MIME_TYPE);
    }

    public AdJsWebViewClient(AdJsBridge adJsBridge) {
        this.importKey = adJsBridge != null ? adJsBridge.getImportKey() : "";
        this.h5_resources = AdConfig.getInstance().getH5Resources();
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = null;
        Iterator<Map.Entry<String, String>> iter = h5_resources.entrySet().iterator();
        String type = null;
        // Substring test: a URL containing both ".js" and ".css" counts as js, and one containing
        // neither leaves type null and thus a null MIME type.
        if (url.indexOf(JS_FILE_NAME) > -1)
            type = JS_FILE;
        else if (url.indexOf(CSS_FILE_NAME) > -1)
            type = CSS_FILE;
        // js 拦截待修改 --- 需要验证md5
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            // find() matches anywhere in the URL; the first matching entry whose file can be
            // opened or fetched wins, and a failure moves on to later matching entries.
            if (!Pattern.compile(entry.getKey()).matcher(url).find())
                continue;
            // The cache path comes from the entry's value while a download on a miss uses the
            // request URL, so every URL matching the pattern shares one file.
            String cacheName = getCacheJsFileName(entry.getValue());
            File cacheFile = new File(cacheName);
            InputStream inputStream = null;
            if (cacheFile.exists()) {
                try {
                    inputStream = new FileInputStream(cacheFile);
                    response = new WebResourceResponse(cacheFileMime.get(type), "utf-8", inputStream);
                } catch (Exception e) {
                    SLog.e(TAG, "Read cache exception", e);
                }
            } else {
                // On a miss the resource is fetched synchronously, written to the cache, then
                // reopened from disk.
                inputStream = doJsRequest(url, cacheName, true);
                if (inputStream != null)
                    response = new WebResourceResponse(cacheFileMime.get(type), "utf-8",inputStream);
            }
            if (response != null) {
                return response;
            }
        }

        // web4 页面的info信息
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(importKey) && url.endsWith(importKey)) {
            response = new WebResourceResponse("text/javascript", "UTF-8", getImportJsStream(importKey));
        } else {
            response = super.shouldInterceptRequest(view, url);
        }
        return response;
    }

    /**
     * Subclasses return the script body served for the import key.
     */
    public abstract InputStream getImportJsStream(String importKey);

    /**
     * 获取文件的缓存路径
     * 
     * @param url
     *            js 的连接
     * @return 本地缓存文件的路径
     */
    public static String getCacheJsFileName(String url) {
        // Example path: <files dir>/ad/h5/js_cache/<md5 of url>.js.
        String md5 = Utils.toMd5(url);
        return getCacheDir() + CACHE_JS_DIR + md5 + CACHE_JS_SUFFIX;
    }

    /**
     * 获取css 文件的缓存路径
     * 
     * @param url
     * @return
     */
    public static String getCacheCssFileName(String url) {
        // Same scheme as the js cache, under css_cache with a .css suffix.
        String md5 = Utils.toMd5(url);
        return getCacheDir() + CACHE_CSS_DIR + md5 + CACHE_CSS_SUFFIX;
    }

    /**
     * 获取缓存文件目录（返回根目录）
     * 
     * @return
     */
    public static String getCacheDir() {
        // Resolved once and kept in a static field, creating the directory if needed; while no
        // context is set it returns null and tries again on the next call.
        if (cacheDir == null && Utils.CONTEXT != null) {
            File filesDir = Utils.CONTEXT.getFilesDir();
            if (filesDir != null) {
                cacheDir = filesDir.getAbsoluteFile() + CHARACTER_DIVIDER + "ad"
                        + CHARACTER_DIVIDER + "h5" + CHARACTER_DIVIDER;
                File dir = new File(cacheDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        }
        return cacheDir;
    }

    /**
     * js 资源请求
     * 
     * @param url
     *            request url
     * @param cachePath
     *            local cache path
     * @param hasReturnValue
     *            是否读取数据
     * @return inputStream java
     */
    public static InputStream doJsRequest(String url, String cachePath, boolean hasReturnValue) {
        // A null url returns null without any file work.
        if (url != null) {
            InputStream in = Utils.fetchUrl(url);
            File file = new File(cachePath);
            try {
                if (!file.exists()) {
                    // Creates the cache directory on first use.
                    if (!file.getParentFile().exists())
                        file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                Utils.inputStream2File(in, cachePath);
                // With hasReturnValue false the method returns null even when the download
                // succeeds.
                if (hasReturnValue)
                    return new FileInputStream(cachePath);
            } catch (Exception e) {
                e.printStackTrace();
                // Removes a partly written file so a broken download is not served from the cache
                // later.
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        return null;
    }
}
