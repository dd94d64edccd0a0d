package com.alvilin.plugincenter.parsers.plugins;

import android.app.Application;

import fi.iki.elonen.LiveProxyServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 示例: 做插件中心(宿主)那部分 — 放好下载的解析插件并写下 plugin_info, 用 app 的 Context 建 TvRootParser,
 * 发 parse_tv (live.alvilin.com 的 url, 第 5 段是 tag), 打印回来的 JSON, 再 release.
 *   mvn -q -pl 002_com -am test -Dtest=TvRootParserExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class TvRootParserExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 插件中心把 cctv_tag 的插件下载到 app_http/<md5>/, plugin_info 里记下文件名, md5, 版本和类名
        byte[] jar = PluginJars.jar();
        String md5 = PluginJars.md5(jar);
        PluginJars.write(new File(app.getDir("http", 0), md5 + "/cctv_tag.jar"), jar);
        PluginJars.putInfo(app, "cctv_tag", "cctv_tag.jar", md5, 1, 1);

        TvRootParser parser = new TvRootParser(app);
        parser.setBridgeCallback(map -> System.out.println("message: " + map));
        JSONObject request = new JSONObject().put("command", "parse_tv")
                .put("url", "http://live.alvilin.com/live/cctv_tag/cctv1.m3u8");
        System.out.println("parse_tv -> " + parser.executeTask(request));
        parser.executeTask(new JSONObject().put("command", "release"));
        // CALLS lists each command the plug-in received, in order.
        System.out.println("release -> the plug-in got " + PluginJars.CALLS);
        // The proxy is a singleton that outlives the parser; stop it so port 19928 is free again.
        LiveProxyServer.getInstance().stop();
    }
}
