package com.alvilin.plugincenter.misc.statistic.plugin;

import static com.alvilin.plugincenter.misc.statistic.plugin.StatHost.ev;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part: paramters.xml points uploads at a local server, the agent gets a tv_play and an ad_count
 * session, flush() uploads them, and what the server received is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticAgentExample {

    @Test
    public void run() throws Exception {
        try (StatHost host = new StatHost()) {
            host.params(); // <cacheDir>/paramters.xml: upload_url = server/n, realtime_upload_url = server/rt
            // The work looper is paused, so the events below are only queued until host.run.
            StatisticAgent agent = host.start();
            // Real time is used here; the session spans 60 s and prepared comes 900 ms after
            // start.
            long t = System.currentTimeMillis();
            agent.onSessionEvent(ev("tv_play", "event_session_start", "tv-1", t, "program_id", "cctv1", "program_url", "http://127.0.0.1/cctv1.m3u8"));
            agent.onSessionEvent(ev("tv_play", "load_start", "tv-1", t + 100));
            agent.onSessionEvent(ev("tv_play", "prepared", "tv-1", t + 900));
            agent.onSessionEvent(ev("tv_play", "event_session_end", "tv-1", t + 60000));
            agent.onSessionEvent(ev("ad_count", "event_session_start", "ad-1", t, "ad_id", "boot_ad"));
            agent.onSessionEvent(ev("ad_count", "event_session_end", "ad-1", t + 5000));
            // flush only schedules the uploads; nothing reaches the server until the clock moves.
            agent.flush();
            host.run(Duration.ofMinutes(4)); // the agent's delayed uploads, on Robolectric's clock
            System.out.println("upload server " + host.base + " received:");
            for (String s : host.got) {
                System.out.println("  POST " + s);
            }
        }
    }
}
