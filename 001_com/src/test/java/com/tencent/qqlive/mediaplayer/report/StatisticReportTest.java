package com.tencent.qqlive.mediaplayer.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticReportTest {
    private Application app;
    private HttpServer server;
    private int port;
    // 服务器收到的每个上报: 表单的 key/value, 加上请求的 Host
    private final BlockingQueue<Map<String, String>> received = new LinkedBlockingQueue<>();
    // Host 以它开头的请求答 503
    private volatile String failHost = "none";

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TencentVideo.setApplicationContext(app);
        // Port 0 lets the system pick a free port. It is kept so startServer(port) can reopen on
        // the same port that Statistic was given.
        startServer(0);
        port = server.getAddress().getPort();
        TencentVideo.setStaPort(port);
        JniReport.setReportServer("127.0.0.1");
        JniReport.REPORT_SERVER_BK = "127.0.0.1";
        JniReport.setJniReportEnable(true);
        ReportLogDB db = ReportLogDB.getInstance(app);
        for (int id : db.getAllRecord().keySet()) {
            db.removeRecord(id);
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
        Statistic.quit();
    }

    private void startServer(int p) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
        server.createContext("/", ex -> {
            Map<String, String> kv = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);
                // The split limit of 2 keeps any '=' inside a value. Keys and values are
                // URL-decoded the way a form body is.
                kv.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            kv.put("Host", host);
            received.add(kv);
            // A length of -1 sends no response body. startsWith matches a Host such as
            // "localhost:" followed by the port.
            ex.sendResponseHeaders(host.startsWith(failHost) ? 503 : 200, -1);
            ex.close();
        });
        server.start();
    }

    // 像应用一样: SDK 启动时取实例, 它的上报线程起来后才上报
    private Statistic statistic() throws InterruptedException {
        Statistic sta = Statistic.getInstance(app);
        // The loop waits up to 2000 × 10 ms = 20 s for mHandler, which is only non-null once the
        // reporting thread is running.
        for (int i = 0; i < 2000 && sta.mHandler == null; i++) {
            Thread.sleep(10);
        }
        return sta;
    }

    private Map<String, String> next() throws InterruptedException {
        Map<String, String> kv = received.poll(20, TimeUnit.SECONDS);
        assertNotNull("no report reached the server", kv);
        return kv;
    }

    private static HashMap<String, String> playCount(String vid) {
        HashMap<String, String> map = new HashMap<>();
        map.put(Statistic.KEY_CMD, "13");
        map.put("vid", vid);
        // play_url already contains %2F and %3D, which must reach key 215 unchanged after form
        // decoding.
        map.put("play_url", "http://127.0.0.1/" + vid + ".mp4?path=a%2Fb&c=%3D");
        return map;
    }

    private int waitForCachedCount(int count) throws InterruptedException {
        int n = -1;
        // The loop polls the record count every 50 ms, up to 200 times (10 s). It returns the last
        // count read, so a mismatch shows in the assertion.
        for (int i = 0; i < 200 && n != count; i++) {
            Thread.sleep(50);
            n = ReportLogDB.getInstance(app).getAllRecord().size();
        }
        return n;
    }

    @Test
    public void reportsReachServerAndFailedPlayCountIsResentAfterNextSuccess() throws Exception {
        Statistic sta = statistic();
        sta.reportDuration(3, "http://127.0.0.1/getvinfo", 120, 340);
        Map<String, String> kv = next();
        assertEquals("6", kv.get("cmd"));
        // reportDuration(3, url, 120, 340) arrives as cmd 6 with 140=3, 144=120, 141=340 and
        // 142=url.
        assertEquals("3", kv.get("140"));
        assertEquals("120", kv.get("144"));
        assertEquals("340", kv.get("141"));
        assertEquals("http://127.0.0.1/getvinfo", kv.get("142"));

        sta.reportException(4, 1001, "http://127.0.0.1/getkey", "timeout");
        kv = next();
        assertEquals("7", kv.get("cmd"));
        assertEquals("4", kv.get("300"));
        assertEquals("1001", kv.get("299"));
        assertEquals("http://127.0.0.1/getkey", kv.get("301"));
        assertEquals("timeout", kv.get("302"));
        // 上一个命令的 key/value 已清掉
        assertNull(kv.get("140"));

        // 服务器停了: 播放量上报缓存到 ReportLogDB
        server.stop(0);
        sta.postHttpRequestThread(playCount("v1"), JniReport.REPORT_SERVER);
        assertEquals(1, waitForCachedCount(1));
        // The cached record equals the map that was posted.
        assertEquals(playCount("v1"), ReportLogDB.getInstance(app).getAllRecord().values().iterator().next());

        // 服务器回来: 下一次成功的上报之后重发缓存的那条
        startServer(port);
        sta.reportDuration(3, "http://127.0.0.1/getvinfo", 10, 20);
        // The new report arrives first, then the cached cmd 13 with its vid in 19 and its URL in
        // 215. Afterwards the cache is empty.
        assertEquals("6", next().get("cmd"));
        kv = next();
        assertEquals("13", kv.get("cmd"));
        assertEquals("v1", kv.get("19"));
        assertEquals("http://127.0.0.1/v1.mp4?path=a%2Fb&c=%3D", kv.get("215"));
        assertEquals(0, waitForCachedCount(0));
    }

    @Test
    public void onlyPlayCountIsRetriedThenSentToBackupServer() throws Exception {
        // 主服务器 localhost 答 503, 备份服务器是 127.0.0.1
        failHost = "localhost";
        JniReport.setReportServer("localhost");
        Statistic sta = statistic();
        sta.reportDuration(3, "http://127.0.0.1/getvinfo", 1, 2);
        sta.postHttpRequestThread(playCount("v2"), JniReport.REPORT_SERVER);
        sta.reportException(4, 1001, "http://127.0.0.1/getkey", "timeout");
        // cmd 6 and cmd 7 each reach localhost once and are not retried. The play count is tried
        // twice on localhost and then sent to 127.0.0.1. The port is stripped from Host before
        // comparing.
        for (String expected : new String[] { "6 localhost", "13 localhost", "13 localhost", "13 127.0.0.1", "7 localhost" }) {
            Map<String, String> kv = next();
            assertEquals(expected, kv.get("cmd") + " " + kv.get("Host").replace(":" + port, ""));
        }
        // 备份服务器收到了, 不缓存
        assertTrue(ReportLogDB.getInstance(app).getAllRecord().isEmpty());
    }
}
