/*
 * Robolectric tests that feed a StatisticAgent session events built by StatHost.ev, then check
 * what the host reports: rows stored per table through host.rows, and POST bodies received per
 * path through host.bodies and host.got. Each test follows the same order: optionally write upload
 * settings with host.params, get an agent from host.start, send events, call flush or exit,
 * advance the clock with host.run, then assert. A fresh StatHost per test, created in setUp and
 * closed in tearDown, keeps stored rows and received bodies from leaking between tests. Every
 * event is stamped from the fixed time T, so durations and end times in the expected rows are
 * exact sums of the offsets used.
 */
package com.alvilin.plugincenter.misc.statistic.plugin;

import static com.alvilin.plugincenter.misc.statistic.plugin.StatHost.ev;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticAgentTest {

    /**
     * Every table the agent is expected to write: the seven upload tables filled by feedAll, plus
     * tempdata, where an open tv_recommend_play session waits. assertNoRows walks all eight.
     */
    private static final String[] TABLES = { "videoparsedata", "tvplaydata", "tvrealtimedata", "videorealtimedata",
            "videoplaydata", "videostuckdata", "clickdata", "tempdata" };
    /**
     * Fixed base time for every event, so expected values are exact sums: a session ended at T +
     * 60000 must show "end":1700000060000.
     */
    private static final long T = 1_700_000_000_000L;

    private StatHost host;

    @Before
    public void setUp() throws Exception {
        host = new StatHost();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the host is closed in every case.
        host.close();
    }

    /**
     * Opens a tv_play session and marks it prepared 900 ms after T, but never ends it. Callers
     * send the end themselves, which lets later tests act on a session that is still open.
     */
    private static void tvPlay(StatisticAgent a, String id, String url) {
        a.onSessionEvent(ev("tv_play", "event_session_start", id, T, "program_id", "cctv1", "program_url", url));
        a.onSessionEvent(ev("tv_play", "prepared", id, T + 900));
    }

    /** One finished session of each uploaded kind: a row in each of the seven upload tables. */
    private static void feedAll(StatisticAgent a) {
        // The parse session's parser_end_parse names the same parser as parser_start_parse.
        // invalidSessionsLeaveNoRecord shows that a mismatch leaves no row.
        a.onSessionEvent(ev("video_url_parse", "event_session_start", "p1", T, "video_url", "http://v.example/1"));
        a.onSessionEvent(ev("video_url_parse", "parser_start_parse", "p1", T + 10, "parser_name", "yk", "parser_mode", "local"));
        a.onSessionEvent(ev("video_url_parse", "parser_end_parse", "p1", T + 500, "parser_name", "yk", "parser_mode", "local"));
        a.onSessionEvent(ev("video_url_parse", "event_session_end", "p1", T + 600));
        tvPlay(a, "tv1", "http://127.0.0.1/tv1.m3u8");
        // Ended at T + 60000 after being prepared at T + 900, so the tvplaydata row must carry
        // playback_duration 60000 - 900 = 59100.
        a.onSessionEvent(ev("tv_play", "event_session_end", "tv1", T + 60000));
        String u = "http://v.example/1.mp4";
        a.onSessionEvent(ev("video_play", "event_session_start", "v1", T, "video_id", "m1"));
        a.onSessionEvent(ev("video_play", "prepared", "v1", T + 800, "program_url", u, "definition", 2));
        // stuck_start at T + 5000 followed by continue at T + 8000 gives the stuck duration of
        // 3000 that is checked in videostuckdata.
        a.onSessionEvent(ev("video_play", "stuck_start", "v1", T + 5000, "program_url", u, "definition", 2));
        a.onSessionEvent(ev("video_play", "continue", "v1", T + 8000, "program_url", u, "definition", 2));
        a.onSessionEvent(ev("video_play", "event_session_end", "v1", T + 20000));
        // search has an empty event name and no start/end pair, yet it is still expected to leave
        // one clickdata row.
        a.onSessionEvent(ev("search", "", "s1", T, "keyword", "cctv"));
    }

    /**
     * Checks the count first, then that each row contains part. With part "" only the count
     * matters, because every string contains the empty string.
     */
    private void assertRows(String table, int n, String part) {
        assertEquals(table, n, host.rows(table).size());
        for (String row : host.rows(table)) {
            assertTrue(table + " " + row, row.contains(part));
        }
    }

    private void assertNoRows() {
        for (String table : TABLES) {
            assertRows(table, 0, "");
        }
    }

    @Test
    public void sessionsOfEachTypeEndUpAsRowsInTheirTables() throws Exception {
        StatisticAgent a = host.start();
        feedAll(a);
        // Started but not ended, so the session waits as one tempdata row. After its end event,
        // tempdata must be empty and the session must appear in clickdata.
        a.onSessionEvent(ev("tv_recommend_play", "event_session_start", "r1", T, "device_id", "d1"));
        host.run(Duration.ZERO);
        assertRows("tempdata", 1, "\"type\":\"tv_recommend_play\"");
        a.onSessionEvent(ev("tv_recommend_play", "event_session_end", "r1", T + 9000));
        host.run(Duration.ZERO);

        assertRows("videoparsedata", 1, "\"parser_name\":\"yk\"");
        assertRows("tvplaydata", 1, "\"playback_duration\":59100");
        assertRows("tvrealtimedata", 1, "\"end\":" + (T + 60000));
        assertRows("videorealtimedata", 1, "\"video_id\":\"m1\"");
        assertRows("videoplaydata", 1, "\"playback_start\"");
        assertRows("videostuckdata", 1, "\"duration\":3000");
        // search, the tv_recommend_play session and the module_click it sends
        assertRows("clickdata", 3, "\"type\":");
        assertRows("tempdata", 0, "");
        // 9000 is the end at T + 9000 minus the start at T, with no pause in between.
        assertTrue(host.rows("clickdata").toString().contains("\"duration\":9000"));
    }

    @Test
    public void recommendSessionEndedWhilePausedLeavesThePauseOut() throws Exception {
        StatisticAgent a = host.start();
        a.onSessionEvent(ev("tv_recommend_play", "event_session_start", "r3", T, "device_id", "d1"));
        a.onSessionEvent(ev("tv_recommend_play", "pause", "r3", T + 2000));
        a.onSessionEvent(ev("tv_recommend_play", "event_session_end", "r3", T + 9000));
        host.run(Duration.ZERO);
        // Paused at T + 2000 and ended at T + 9000 while still paused, so only 2000 ms counts; the
        // 7000 ms after the pause is left out.
        assertTrue(host.rows("clickdata").toString(), host.rows("clickdata").toString().contains("\"duration\":2000"));
    }

    @Test
    public void unfinishedRecommendSessionIsMovedToClickDataOnceOnRestart() throws Exception {
        host.params();
        StatisticAgent a = host.start();
        // Left open on purpose: exit() with the row still in tempdata stands for the app stopping
        // mid-session.
        a.onSessionEvent(ev("tv_recommend_play", "event_session_start", "r2", T, "device_id", "d1"));
        host.run(Duration.ZERO);
        assertRows("tempdata", 1, "\"type\":\"tv_recommend_play\"");
        a.exit();

        // After this start, tempdata must be empty and clickdata must hold two rows made from the
        // session that was left open.
        a = host.start(); // the app starts again
        assertRows("tempdata", 0, "");
        assertEquals(2, host.rows("clickdata").size());
        a.flush();
        host.run(Duration.ofMinutes(4));
        // flush plus four minutes of clock must give exactly one POST to /n/videoSomeBgData for
        // those rows.
        assertEquals(1, host.bodies("/n/videoSomeBgData").size());
        a.exit();

        // A third start must find clickdata empty: the uploaded rows are gone and the old session
        // is not turned into clicks a second time.
        host.start(); // and once more: nothing to add again
        assertRows("clickdata", 0, "");
    }

    @Test
    public void flushPostsEachTableAsJsonArrayAndDeletesItsRows() throws Exception {
        // upload_video_real_time_record = 1 makes video realtime rows get sent.
        // schedulesUploadAtTheIntervalsFromParams leaves it unset and sees them dropped.
        host.params(new JSONObject().put("upload_url", host.base + "/n").put("realtime_upload_url", host.base + "/rt")
                .put("upload_video_real_time_record", 1));
        StatisticAgent a = host.start();
        feedAll(a);
        a.flush();
        host.run(Duration.ofMinutes(4));

        // One path per upload table, each expected to get exactly one body holding a one-element
        // array. Only tvRealTimeData goes under the /rt prefix set as realtime_upload_url.
        String[] paths = { "/n/urlParse", "/n/saveStuckOfLiveTv", "/rt/tvRealTimeData", "/n/videoRealTimeData",
                "/n/videoPlay", "/n/saveStuckOfLiveVideo", "/n/videoSomeBgData" };
        for (String path : paths) {
            assertEquals(path, 1, host.bodies(path).size());
            assertEquals(path, 1, new JSONArray(host.bodies(path).get(0)).length());
        }
        // No POST beyond these seven is allowed, and afterwards every table must be empty.
        assertEquals(host.got.toString(), paths.length, host.got.size());
        assertNoRows();
    }

    @Test
    public void failedUploadKeepsRowsForTheNextFlush() throws Exception {
        host.params();
        StatisticAgent a = host.start();
        feedAll(a);
        // With the server answering 500, at least one POST must be tried, yet the tvplaydata and
        // clickdata rows must still be there afterwards.
        host.status = 500;
        a.flush();
        host.run(Duration.ofMinutes(4));
        assertTrue(host.bodies("/n/saveStuckOfLiveTv").size() > 0);
        assertRows("tvplaydata", 1, "cctv1");
        assertRows("clickdata", 1, "cctv");

        host.status = 200;
        // Clearing got means the counts below see only the retry made after the server returns
        // 200.
        host.got.clear();
        a.flush();
        host.run(Duration.ofMinutes(4));
        assertEquals(1, host.bodies("/n/saveStuckOfLiveTv").size());
        assertEquals(1, host.bodies("/n/videoSomeBgData").size());
        assertRows("tvplaydata", 0, "");
        assertRows("clickdata", 0, "");
    }

    @Test
    public void schedulesUploadAtTheIntervalsFromParams() throws Exception {
        host.params(new JSONObject().put("upload_url", host.base + "/n").put("realtime_upload_url", host.base + "/rt")
                .put("upload_interval", 60000).put("real_time_upload_interval", 60000));
        StatisticAgent a = host.start();
        // Nothing is stored yet, so flush plus four minutes of clock must post nothing.
        a.flush();
        host.run(Duration.ofMinutes(4));
        assertEquals(0, host.got.size());

        feedAll(a);
        // Even after several 60000 ms intervals, each path is expected to get just one body, and
        // all rows must be gone afterwards.
        host.run(Duration.ofMinutes(6)); // the default 30 min would not come in these 10
        for (String path : new String[] { "/n/urlParse", "/n/saveStuckOfLiveTv", "/rt/tvRealTimeData",
                "/n/videoPlay", "/n/saveStuckOfLiveVideo", "/n/videoSomeBgData" }) {
            assertEquals(path, 1, host.bodies(path).size());
        }
        // upload_video_real_time_record is not 1: video realtime rows are dropped, not sent
        assertEquals(0, host.bodies("/n/videoRealTimeData").size());
        assertNoRows();
    }

    @Test
    public void adCountSessionIsPostedAndRetriedAfterAFailure() throws Exception {
        host.params();
        StatisticAgent a = host.start();
        a.flush();
        host.status = 500;
        a.onSessionEvent(ev("ad_count", "event_session_start", "ad1", T, "ad_id", "boot"));
        a.onSessionEvent(ev("ad_count", "event_session_end", "ad1", T + 5000));
        // run(Duration.ZERO) alone must already show one POST to /n/adsClick, made while the
        // server answers 500.
        host.run(Duration.ZERO);
        assertEquals(1, host.bodies("/n/adsClick").size());

        host.status = 200;
        host.run(Duration.ofSeconds(3));
        // Three seconds later a second POST must succeed. Its first object must carry ad_id boot
        // and duration 5000, which is the end at T + 5000 minus the start at T.
        assertEquals(2, host.bodies("/n/adsClick").size());
        JSONObject ad = new JSONArray(host.bodies("/n/adsClick").get(1)).getJSONObject(0);
        assertEquals("boot", ad.getString("ad_id"));
        assertEquals(5000, ad.getLong("duration"));

        host.run(Duration.ofMinutes(4)); // sent once on success: flush's pass finds nothing left
        // Four more minutes, including flush's pass, must add no third POST.
        assertEquals(2, host.bodies("/n/adsClick").size());
    }

    @Test
    public void onlineParamsAreReadFromParamtersXml() throws Exception {
        host.params();
        StatisticAgent a = host.start();
        a.flush();
        // online_params_type must read as the int 1 from paramters.xml.
        assertEquals(1, a.getAlvilinConfigParams("online_params_type", 0));
        JSONObject data = new JSONObject(a.getAlvilinConfigParams("data_statistics", ""));
        assertEquals(host.base + "/rt", data.getString("realtime_upload_url"));
        // data_statistics exists but holds a JSON string, so asking for it with an int default
        // gives back 7. A missing key gives back its default the same way.
        assertEquals(7, a.getAlvilinConfigParams("data_statistics", 7));
        assertEquals("d", a.getAlvilinConfigParams("absent", "d"));
    }

    @Test
    public void invalidSessionsLeaveNoRecord() throws Exception {
        StatisticAgent a = host.start();
        // parser end that does not match the started parser
        a.onSessionEvent(ev("video_url_parse", "event_session_start", "p2", T));
        a.onSessionEvent(ev("video_url_parse", "parser_start_parse", "p2", T + 10, "parser_name", "yk"));
        a.onSessionEvent(ev("video_url_parse", "parser_end_parse", "p2", T + 500, "parser_name", "other"));
        a.onSessionEvent(ev("video_url_parse", "event_session_end", "p2", T + 600));
        // play sessions closed before they were prepared
        a.onSessionEvent(ev("tv_play", "event_session_start", "tv2", T, "program_id", "cctv2"));
        a.onSessionEvent(ev("tv_play", "event_session_end", "tv2", T + 3000));
        a.onSessionEvent(ev("video_play", "event_session_start", "v2", T));
        a.onSessionEvent(ev("video_play", "event_session_end", "v2", T + 3000));
        // "unlike" is not counted
        a.onSessionEvent(ev("music", "", "m1", T, "event", "like", "state", 0));
        host.run(Duration.ZERO);
        assertNoRows();
    }

    @Test
    public void eventOfAnotherSessionIdIsIgnored() throws Exception {
        StatisticAgent a = host.start();
        tvPlay(a, "tv3", "http://127.0.0.1/tv3.m3u8");
        // An end event carrying session id old must not close session tv3, so no tvplaydata row
        // appears yet.
        a.onSessionEvent(ev("tv_play", "event_session_end", "old", T + 5000));
        host.run(Duration.ZERO);
        assertRows("tvplaydata", 0, "");
        a.onSessionEvent(ev("tv_play", "event_session_end", "tv3", T + 6000));
        host.run(Duration.ZERO);
        // The row's end is the time of the matching end event, T + 6000.
        assertRows("tvplaydata", 1, "\"end\":" + (T + 6000));
    }

    @Test
    public void uploadsAreCutIntoBatchesUnder10K() throws Exception {
        host.params();
        StatisticAgent a = host.start();
        // Each keyword is 500 characters, so 30 records exceed 15000 characters and cannot fit one
        // body under 10 * 1024 = 10240. Exactly two bodies are expected, holding all 30 between
        // them.
        char[] pad = new char[500];
        java.util.Arrays.fill(pad, 'x');
        for (int i = 0; i < 30; i++) {
            a.onSessionEvent(ev("search", "", "s" + i, T, "keyword", new String(pad)));
        }
        a.flush();
        host.run(Duration.ofMinutes(4));
        int sent = 0;
        for (String body : host.bodies("/n/videoSomeBgData")) {
            assertTrue(body.length() < 10 * 1024);
            sent += new JSONArray(body).length();
        }
        assertEquals(2, host.bodies("/n/videoSomeBgData").size());
        assertEquals(30, sent);
        assertRows("clickdata", 0, "");
    }

    @Test
    public void firstRecordOver10KIsSentAloneAndTheRestFollow() throws Exception {
        host.params();
        StatisticAgent a = host.start();
        // 11 * 1024 = 11264 characters, so this single record is over the limit. It must still go
        // out alone in the first body, with the small record following in a second body.
        char[] pad = new char[11 * 1024];
        java.util.Arrays.fill(pad, 'x');
        a.onSessionEvent(ev("search", "", "big", T, "keyword", new String(pad)));
        a.onSessionEvent(ev("search", "", "small", T, "keyword", "cctv"));
        a.flush();
        host.run(Duration.ofMinutes(4));
        assertEquals(2, host.bodies("/n/videoSomeBgData").size());
        assertTrue(host.bodies("/n/videoSomeBgData").get(0).contains(new String(pad)));
        assertEquals(1, new JSONArray(host.bodies("/n/videoSomeBgData").get(0)).length());
        assertRows("clickdata", 0, "");
    }

    @Test
    public void p2pChannelErrorIsPostedWhereGetpropCannotRun() throws Exception {
        host.params();
        StatisticAgent a = host.start();
        // This tv_play session uses a TOGICP2P program_url. Its play_error at T + 4000 must reach
        // /n/p2p within 20 seconds of clock, with error_code still 7.
        tvPlay(a, "tv4", "TOGICP2P://[ISP=4600300svr=203.0.113.1port=6013][ISP=4600158svr=203.0.113.2port=6213]"
                + "httpurl=http://live.example/test13/Cache.m3u8");
        a.onSessionEvent(ev("tv_play", "play_error", "tv4", T + 4000, "error_code", 7));
        a.flush();
        host.run(Duration.ofSeconds(20));
        assertEquals(1, host.bodies("/n/p2p").size());
        assertEquals(7, new JSONArray(host.bodies("/n/p2p").get(0)).getJSONObject(0).getInt("error_code"));
    }
}
