package com.tencent.ads.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ads.AdTestServer;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.ErrorCode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdPingTest {

    @Before
    public void setUp() throws Exception {
        AdTestServer.setUp();
    }

    private static JSONObject posted(String path) throws Exception {
        String r = AdTestServer.hits(path).get(0);
        return new JSONObject(r.substring(r.indexOf(' ') + 1));
    }

    // A8: the AdMonitor JSON with its media item stats is POSTed to the monitor URL
    @Test
    public void monitorReportReachesTheServer() throws Exception {
        AdMonitor monitor = new AdRequest("m", "c", 1).getAdMonitor();
        monitor.setAid("100");
        monitor.setErrorCode(new ErrorCode(202, "x"));
        AdMediaItemStat stat = new AdMediaItemStat("v1", 7);
        stat.setVideott(15000);
        stat.addItem(new AdQuality());
        monitor.setAdQualityArray(new AdMediaItemStat[] {stat});

        AdPing.getInstance().doMonitorPing(monitor);

        JSONObject json = posted("/monitor");
        JSONObject adStat = json.getJSONObject("adStat");
        assertEquals("100", adStat.getString("adid"));
        assertEquals("202", adStat.getString("errorcode"));
        assertEquals("15000", adStat.getString("videott"));
        assertEquals(7, json.getJSONArray("mediaItemsStat").getJSONObject(0).getLong("oid"));
        assertTrue(json.getString("data").length() > 0);
    }

    // A8: AdExceptionMonitor's JSON is POSTed to the exception URL
    @Test
    public void exceptionReportReachesTheServer() throws Exception {
        AdPing.doExcptionPing(new IllegalStateException("boom"), "in test");

        JSONObject json = posted("/exception");
        assertEquals("java.lang.IllegalStateException", json.getString("ex_name"));
        assertEquals("boom in test", json.getString("ex_msg"));
        assertTrue(json.getJSONArray("ex_callStackSymbols").length() > 0);
    }
}
