/*
 * Checks the ad config singleton against a local test server: a fetched XML config feeds the
 * getters and clears old cached images, while a config missing a required node is refused and
 * reported. Each test starts from AdTestServer.setUp(), so answers and recorded hits do not carry
 * over between tests.
 */
package com.tencent.ads.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.ads.AdTestServer;
import com.tencent.ads.utility.ImageCache;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    @Before
    public void setUp() throws Exception {
        AdTestServer.setUp();
    }

    // update() POSTs the user data to the update URL, stores the XML answer, the getters read it,
    // and the image cache drops week-old files.
    @Test
    public void updateStoresTheServerConfig() throws Exception {
        AdTestServer.answer("/update", 200, AdTestServer.configXml("1",
                "<skip>false</skip><duration>45</duration><deviceLevel>9</deviceLevel>"));
        File stale = new File(ImageCache.getImageFileName("http://old/pic"));
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());
        // Eight days is 691,200,000 ms before now, one day past the week after which the cache
        // drops a file.
        stale.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);

        AdConfig.getInstance().update(true);

        AdConfig config = AdConfig.getInstance();
        // Both effects are awaited by polling instead of being asserted at once, so they may land
        // after update returns.
        assertTrue(AdTestServer.waitFor(() -> config.getDeviceLevel() == 9 && !stale.exists()));
        String post = AdTestServer.hits("/update").get(0);
        assertTrue(post, post.contains("\"get_type\":\"sdkconfig\"") && post.contains("\"data\":\""));
        assertFalse(config.isOpenSkip());
        assertEquals(45, config.getDuration());
        // The expected oid URL is the test server's /lview path, the same path AdLoadTest answers
        // for its load requests.
        assertEquals(AdTestServer.url("/lview"), config.getOidUrl());
    }

    // a config without a required node is refused: feedback ping 402, the old values stay
    @Test
    public void configWithoutRequiredNodeIsRefused() throws Exception {
        AdConfig.getInstance().updateSharedPreferences(AdTestServer.xml(
                "<root><controller><ad>false</ad></controller></root>"));

        // The refused config's <ad>false</ad> would have turned ads off, so true here shows the
        // old value was kept.
        assertTrue(AdConfig.getInstance().isOpenAd());
        assertTrue(AdTestServer.hits("/feedback").get(0).contains("errorcode=402"));
    }
}
