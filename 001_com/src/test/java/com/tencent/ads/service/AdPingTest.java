/*
 * Checks the reporting side. AdLoad fills the AdMonitor inside an AdRequest with ids and timings,
 * and an exception report is posted as JSON to the test server. The load test reuses AdLoadTest's
 * XML builders, so the expected ids (aid 100 and duration 600) come from there.
 */
package com.tencent.ads.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ads.AdTestServer;
import com.tencent.ads.view.AdRequest;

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

    /**
     * Drops everything up to the first space of the first recorded hit and parses the rest as the
     * posted JSON object.
     */
    private static JSONObject posted(String path) throws Exception {
        String r = AdTestServer.hits(path).get(0);
        return new JSONObject(r.substring(r.indexOf(' ') + 1));
    }

    // AdLoad fills the caller's AdMonitor; its JSON holds what the load measured and set
    @Test
    public void loadFillsTheMonitorTheCallerSends() throws Exception {
        AdTestServer.answer("/lview", 200, AdLoadTest.lview("100", AdLoadTest.item("11", "v1", "")));
        AdTestServer.answer("/getvmind", 200, "<root><vl><vi><vid>v1</vid><fs>1024</fs><ul><ui><url>http://cdn/v1.mp4"
                + "</url></ui></ul></vi></vl></root>");
        AdRequest req = new AdRequest("m5", "c1", 1);
        req.setFmt("shd");

        new AdLoad(req).doRequest();

        JSONObject json = req.getAdMonitor().toJsonObject();
        JSONObject adStat = json.getJSONObject("adStat");
        assertEquals("100", adStat.getString("adid"));
        assertEquals("m5", adStat.getString("mvid"));
        assertEquals("600", adStat.getString("videoDuration"));
        assertTrue(Long.parseLong(adStat.getString("aid2oid")) >= 0); // measured, not the error time -1
        assertTrue(Long.parseLong(adStat.getString("oid2url")) >= 0);
        // The single item with its one video gives one cache-hit entry.
        assertEquals(1, json.getJSONObject("videoCache").getJSONArray("cacheHits").length());
        assertTrue(json.getString("data").length() > 0);
    }

    // AdExceptionMonitor's JSON is POSTed to the exception URL
    @Test
    public void exceptionReportReachesTheServer() throws Exception {
        AdPing.doExcptionPing(new IllegalStateException("boom"), "in test");

        JSONObject json = posted("/exception");
        assertEquals("java.lang.IllegalStateException", json.getString("ex_name"));
        // The message is the exception's own message and the extra text joined by a space: boom
        // plus in test.
        assertEquals("boom in test", json.getString("ex_msg"));
        assertTrue(json.getJSONArray("ex_callStackSymbols").length() > 0);
    }
}
