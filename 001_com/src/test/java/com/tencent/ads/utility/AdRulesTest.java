/*
 * Covers three rules of the ads utilities. The first is how XmlParser reports absent nodes and
 * indexes repeated ones. The second is how long, and for which requests, a preloaded ad may be
 * reused. The third is which cached video definition is picked and which files are removed.
 */
package com.tencent.ads.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.ads.AdTestServer;
import com.tencent.ads.data.LoadAdItem;
import com.tencent.ads.view.AdRequest;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    @Before
    public void setUp() throws Exception {
        AdTestServer.setUp();
    }

    // missing nodes give null / an empty list; [n] picks the n-th, names ignore case
    @Test
    public void xmlParserOnMissingNodes() throws Exception {
        Document doc = AdTestServer.xml("<root><a><B>1</B><b>2</b></a><c/></root>");

        assertNull(XmlParser.getNodeTextValue(doc, "/root/x/b"));
        // An element that exists but holds no text also yields null.
        assertNull(XmlParser.getNodeTextValue(doc, "/root/c"));
        assertTrue(XmlParser.getNodeList(doc, "/root/x/b[*]").isEmpty());
        // <B> and <b> both match b, so b[2] is the second one, whose text is 2, and b[*] finds
        // both.
        assertEquals("2", XmlParser.getNodeTextValue(doc, "/root/a/b[2]"));
        assertEquals(2, XmlParser.getNodeList(doc, "/root/a/b[*]").size());
    }

    // a preloaded ad is reused for the same type, vid, cid and pu within 10 minutes
    @Test
    public void loadAdItemReuseWindow() {
        LoadAdItem loaded = new LoadAdItem();
        loaded.setAdRequest(new AdRequest("v", "c", 1));
        // Nine minutes old is inside the ten-minute window, and the eleven-minute case below falls
        // outside it.
        loaded.setRequestTime(System.currentTimeMillis() - 9 * 60 * 1000);

        assertTrue(loaded.isValidAd(new AdRequest("v", "c", 1)));
        assertFalse(loaded.isValidAd(new AdRequest("v", "c", 2)));
        AdRequest vip = new AdRequest("v", "c", 1);
        vip.setPu(2);
        // A request with the same vid, cid and type but with a pu of 2 set is not reused.
        assertFalse(loaded.isValidAd(vip));
        loaded.setRequestTime(System.currentTimeMillis() - 11 * 60 * 1000);
        assertFalse(loaded.isValidAd(new AdRequest("v", "c", 1)));
    }

    // a cached video of the asked definition or better is used, lower ones beside it are deleted
    @Test
    public void adVideoCacheChoosesTheDefinition() throws Exception {
        File shd = touch("d1", "shd");
        File sd = touch("d1", "sd");

        // Together these cases order the names as msd < sd < hd < shd < fhd. Nothing at or above
        // fhd exists, shd serves a request for hd, and the lower sd beside it is deleted.
        assertNull(AdVideoCache.getCacheFileName("d1", "fhd"));
        assertEquals(shd.getPath(), AdVideoCache.getCacheFileName("d1", "hd"));
        assertFalse(sd.exists());
        File msd = touch("d2", "msd");
        // Nothing at or above sd exists for d2, and with no match the lower msd file is kept.
        assertNull(AdVideoCache.getCacheFileName("d2", "sd"));
        assertTrue(msd.exists());
        shd.delete();
        msd.delete();
    }

    /**
     * Creates an empty file at the cache path for the vid and definition, making the parent
     * directories first.
     */
    private static File touch(String vid, String defn) throws Exception {
        File f = new File(AdVideoCache.getVideoFileName(vid, defn));
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }
}
