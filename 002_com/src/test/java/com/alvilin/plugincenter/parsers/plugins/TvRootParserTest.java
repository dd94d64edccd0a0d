/*
 * Drives TvRootParser through parse_tv and release under Robolectric, checking which tag plugin
 * each URL reaches and what the reply holds. setUp pins PluginLoader's platform flag by
 * reflection, clears the shared CALLS list and registers a callback that collects the plugin_tag
 * of every host message. Each test stops the LiveProxyServer singleton afterwards.
 */
package com.alvilin.plugincenter.parsers.plugins;

import static org.junit.Assert.*;

import android.app.Application;

import com.alvilin.plugincenter.parsers.plugins.utils.PluginLoader;

import fi.iki.elonen.LiveProxyServer;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TvRootParserTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> loadErrors = new ArrayList<String>();
    private TvRootParser root;

    @Before
    public void setUp() throws Exception {
        // p2p 支持取决于机器 (getprop / cpuinfo): 固定为支持, 结果在 Arm 和 x86 上一样
        Field arm = PluginLoader.class.getDeclaredField("sArmPlatform");
        arm.setAccessible(true);
        arm.set(null, Boolean.TRUE);
        // CALLS is static and outlives each test, so it starts empty here.
        PluginJars.CALLS.clear();
        root = new TvRootParser(app);
        root.setBridgeCallback(map -> loadErrors.add((String) map.get("plugin_tag")));
    }

    @After
    public void stopProxy() {
        LiveProxyServer.getInstance().stop();
    }

    private JSONObject parseTv(String url) throws Exception {
        return root.executeTask(new JSONObject().put("command", "parse_tv").put("url", url));
    }

    @Test
    public void parseTvStartsTheProxyAndHandsALiveUrlToItsTagPlugin() throws Exception {
        PluginJars.install(app, "cctv_tag", 1, 1);
        String url = "http://live.alvilin.com/live/cctv_tag/cctv1.m3u8";
        JSONObject result = parseTv(url);
        // The live URL comes back unchanged as playUrl, and parser names the installed plugin's
        // class.
        assertEquals(url, result.getString("playUrl"));
        assertEquals(PluginJars.CLASS, result.getString("parser"));
        // Connecting proves the proxy is listening on the reported port.
        new Socket("127.0.0.1", result.getInt("proxy_port")).close();
        root.executeTask(new JSONObject().put("command", "release"));
        // Both commands reached the plugin, in order.
        assertEquals(Arrays.asList("parse_tv", "release"), PluginJars.CALLS);
    }

    @Test
    public void urlPrefixesPickTheirParsersAndAnEmptyUrlIsAnError() throws Exception {
        // Each row is a URL followed by the tags expected after p2p_parser; the fifth
        // slash-separated piece is the tag, as .../lb/lb_tag/1 yields lb_tag, while rows with only
        // a URL expect no tag plugin.
        String[][] routes = {{"p2p://ch1", "forcetv_parser"}, {"forcetv://ch1", "forcetv_parser"},
                {"pplive://ch1", "pplive_parser"}, {"http://lunbo.tvos.com/lb/lb_tag/1", "lb_tag"},
                {"http://live.alvilin.com/ch1"}, {"http://other.com/live/other_tag/1"}};
        for (String[] route : routes) {
            loadErrors.clear();
            parseTv(route[0]);
            // 每次先试 p2p 引擎, 再试按 url 选的插件; 都没装, plugin_load_error 带出各自的 tag
            List<String> expected = new ArrayList<String>(Arrays.asList(route));
            expected.set(0, "p2p_parser");
            assertEquals(route[0], expected, loadErrors);
        }
        PluginJars.install(app, "p2p_parser", 1, 1);
        // With the p2p plugin installed, an uppercase prefix still routes to it.
        assertEquals(PluginJars.CLASS, parseTv("TOGICP2P://ch1").getString("parser"));
        JSONObject empty = parseTv("");
        assertEquals("error", empty.getString("playUrl"));
        // An empty URL yields error as playUrl and the proxy's fixed port.
        assertEquals(19928, empty.getInt("proxy_port"));
    }
}
