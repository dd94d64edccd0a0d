/*
 * Routes JSON commands from the plugin host: "parse_tv" prepares the playback environment and
 * hands the request to a plugin parser picked from the URL, and "release" frees what the loader
 * holds. parseTv works in a fixed order: load the P2P parser if supported, start the shared local
 * proxy once, stop the loader's running parsers, record the proxy port, then delegate. State
 * shared across calls is the loader, the proxy-started flag and the cached P2P parser, which
 * release() clears so the next parse reloads it.
 */
package com.alvilin.plugincenter.parsers.plugins;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.alvilin.plugincenter.parsers.AbstractParser;
import com.alvilin.plugincenter.parsers.plugins.utils.PluginLoader;

import fi.iki.elonen.LiveProxyServer;

import org.json.JSONObject;

public class TvRootParser extends AbstractParser {

    protected BridgeCallback mBridgeCallback;

    private Context mContext;

    private PluginLoader mLoader;

    private static final int FUNCTION_ENABLE = 0;

    private static final String TAG = "TvRootParser";

    private static final String CUSTOM_PROTOCAL_PREFIX = "p2p://";

    private static final String LUNBO_PREFIX = "lunbo.tvos.com";

    private static final String PROXY_PREFIX = "live.alvilin.com";
    private static final String FORCETV_PROTOCAL_PREFIX = "forcetv://";
    private static final String PPLIVE_PROTOCAL_PREFIX = "pplive://";
    private static final String ALVILIN_P2P_PREFIX = "TOGICP2P://";

    private boolean mIsSupportP2P = true;
    private boolean mProxyStarted =false;
    private AbstractParser mP2pParser;

    public TvRootParser(Context context) {
        super(context);
        mContext = context.getApplicationContext();
        mLoader = new PluginLoader();
        // P2P is enabled only on ARM or x86 and only when the system setting p2p_mode equals 0,
        // which is also its value when the setting is absent.
        mIsSupportP2P = (PluginLoader.isArmPlatform() || PluginLoader.isX86Platform()) && isSupportTvP2PMode(context);
    }

    @Override
    public JSONObject executeTask(JSONObject obj) {
        if (obj != null) {
            try {
                final String command = obj.optString("command");
                if ("parse_tv".equals(command)) {
                    return parseTv(obj);
                } else if ("release".equals(command)) {
                    // Release yields a null reply like any unknown command, so callers get an
                    // answer object only for parse_tv.
                    release();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void setBridgeCallback(BridgeCallback call) {
        mBridgeCallback = call;
        // The loader keeps its own copy of the callback, so both must be updated here for parsers
        // it creates later.
        mLoader.setBridgeCallback(call);
    }

    public void release() {
        mLoader.release();
        // Dropping the cached parser makes the next startAlvilinP2pEngine load a fresh one through
        // the loader.
        mP2pParser = null;
    }

    private JSONObject parseTv(JSONObject result) {
        try {
            if (mIsSupportP2P) {
                startAlvilinP2pEngine();
            }
            startProxy();
            final String originUrl = result.optString("url");
            stopParsers();
            // The port is -1 when the proxy has not started, because startProxy swallows its
            // failure and leaves the flag false, so the next parse retries.
            result.put("proxy_port", getProxyPort());
            if (!TextUtils.isEmpty(originUrl)) {
                result.put("playUrl", originUrl);
                AbstractParser parser = null;
                if (originUrl.startsWith(CUSTOM_PROTOCAL_PREFIX) || originUrl.startsWith(FORCETV_PROTOCAL_PREFIX)) {
                    parser = mLoader.getParser(mContext, "forcetv_parser", true);
                } else if(originUrl.startsWith(PPLIVE_PROTOCAL_PREFIX)) {
                    parser = mLoader.getParser(mContext, "pplive_parser", true);
                }else if (originUrl.contains(ALVILIN_P2P_PREFIX)) {
                    // This may be null when P2P is unsupported or loading failed; then nothing is
                    // delegated and the reply keeps playUrl set to the original URL.
                    parser = mP2pParser;
                } else {
                    if (originUrl.contains(PROXY_PREFIX) || originUrl.contains(LUNBO_PREFIX)) {
                        String[] urlParts = originUrl.split("/");
                        if (urlParts.length >= 5) {
                            parser = mLoader.getParser(mContext, urlParts[4], true);
                        }
                    }
                }
                if (parser != null) {
                    // The plugin's reply replaces the request object, so whatever it returns, null
                    // included, is what executeTask returns.
                    result = parser.executeTask(result);
                }
            } else {
                result.put("playUrl", "error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void stopParsers() {
        try {
            mLoader.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startAlvilinP2pEngine() {
        if (mP2pParser == null) {
            mP2pParser = mLoader.getParser(mContext, "p2p_parser", true);
            // 这里不要直接返回
        }

        if (mP2pParser != null) {
            // The callback is reapplied on every call, so a cached parser picks up one set after
            // it was loaded.
            mP2pParser.setBridgeCallback(mBridgeCallback);
        }
    }

    private void startProxy() {
        try {
            if(!mProxyStarted) {
                LiveProxyServer.getInstance().start();
                mProxyStarted = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private int getProxyPort() {
        return mProxyStarted ? LiveProxyServer.getInstance().getListeningPort() : -1;
    }

    private static boolean isSupportTvP2PMode(Context ctx) {
        // 这里我们就直接读Settings的p2p_mode
        return 0 == Settings.System.getInt(ctx.getContentResolver(),
                "p2p_mode", 0);
    }
}
