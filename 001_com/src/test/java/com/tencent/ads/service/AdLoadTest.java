/*
 * Drives AdLoad end to end against the local test server. An lview answer lists ad items, a
 * getvmind answer supplies video URLs for items whose video is not cached, and the result is
 * checked field by field. The static helpers build lview XML and run one request, and AdPingTest
 * reuses item() and lview(). Failure paths are checked through the AdException error code that
 * each case raises.
 */
package com.tencent.ads.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.ads.AdTestServer;
import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.utility.AdVideoCache;
import com.tencent.ads.utility.ImageCache;
import com.tencent.ads.view.AdRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLoadTest {

    @Before
    public void setUp() throws Exception {
        AdTestServer.setUp();
    }

    /**
     * Builds one <item> with a fixed duration of 15 and a ReportTime of 5, and its report URL on
     * the test server is tagged with the order id. The extra argument is placed inside <image>,
     * for example the url and md5 of a pause image.
     */
    static String item(String oid, String vid, String extra) {
        return "<item><order_id>" + oid + "</order_id><duration>15</duration><image><vid>" + vid + "</vid>"
                + extra + "</image><reportUrl>" + AdTestServer.url("/p?oid=" + oid) + "</reportUrl>"
                + "<ReportTime>5</ReportTime></item>";
    }

    /**
     * Wraps the items in an answer whose adLoc carries the given aid and a duration of 600, the
     * value AdPingTest later expects as videoDuration.
     */
    static String lview(String aid, String... items) {
        return "<root><adLoc><aid>" + aid + "</aid><duration>600</duration></adLoc><adList>"
                + String.join("", items) + "</adList></root>";
    }

    static AdResponse load(String vid, int type) {
        AdRequest req = new AdRequest(vid, "c1", type);
        req.setFmt("shd");
        return new AdLoad(req).doRequest();
    }

    /**
     * Returns the code of the AdException that the load throws, and a load that succeeds fails the
     * test. The trailing return only satisfies Java's rule that the method must return a value.
     */
    static int errorOf(String vid, int type) {
        try {
            load(vid, type);
        } catch (AdException e) {
            return e.getErrorCode().getCode();
        }
        fail("no AdException");
        return 0;
    }

    // a pre-roll through lview and getvmind; a cached ad video is played from its file
    @Test
    public void preRollBringsItemsWithUrlsReportsAndDownloadInfo() throws Exception {
        String rich = "{\"plugins\":{\"isdownload\":\"1\",\"pname\":\"com.example.game\",\"versioncode\":\"3\"}}";
        // The richdata JSON is URL-encoded inside <params>, and its plugins block becomes the
        // item's DownloadItem, whose pname and versioncode are checked below.
        String params = "<params>richdata=" + URLEncoder.encode(rich, "UTF-8")
                + "</params>";
        AdTestServer.answer("/lview", 200, lview("100",
                item("11", "v1", "").replace("</item>", params
                        + "<reportUrlOther><reportitem><url>http://r/o</url><reporttime>3</reporttime></reportitem>"
                        + "</reportUrlOther></item>"),
                item("12", "v2", "")));
        AdTestServer.answer("/getvmind", 200, "<root><fl><fi><id>2</id><br>350</br></fi></fl><vl><vi>"
                + "<vid>v1</vid><fs>1024</fs><ul><ui><url>http://cdn/a/v1.mp4</url></ui>"
                + "<ui><url>http://cdn/b/v1.mp4</url></ui></ul></vi></vl></root>");
        // Only v2 has a cached file, and it is at fhd, above the shd that was asked for. As in
        // AdRulesTest, a better definition counts, so v2 is served from the file and left out of
        // the getvmind request.
        File cached = new File(AdVideoCache.getVideoFileName("v2", "fhd"));
        cached.getParentFile().mkdirs();
        cached.createNewFile();

        AdItem[] items = load("m1", 1).getAdItemArray();

        assertEquals(2, items.length);
        AdVideoItem video = items[0].getAdVideoItem();
        assertEquals(Arrays.asList("http://cdn/a/v1.mp4", "http://cdn/b/v1.mp4"), video.getUrlList());
        assertEquals(1024, video.getFileSize());
        assertEquals(2, video.getCodeFormat());
        assertEquals(AdVideoCache.getVideoFileName("v1", "shd"), video.getSavePath());
        assertFalse(video.isCache());
        assertEquals(AdTestServer.url("/p?oid=11"), items[0].getReportItem().getUrl());
        assertEquals(5, items[0].getReportItem().getTime());
        assertEquals("http://r/o", items[0].getReportUrlOther()[0].getUrl());
        assertEquals("com.example.game", items[0].getDownloadItem().getPname());
        assertEquals(3, items[0].getDownloadItem().getVersionCode());
        assertTrue(items[1].getAdVideoItem().isCache());
        assertEquals(Collections.singletonList(cached.getPath()), items[1].getAdVideoItem().getUrlList());
        String lviewReq = AdTestServer.hits("/lview").get(0);
        assertTrue(lviewReq, lviewReq.contains("vid=m1") && lviewReq.contains("ad_type=WL")
                && lviewReq.contains("data="));
        // The pattern needs vids=v1 as a whole parameter ended by & or a space, so a request that
        // also named v2 in that parameter would not match.
        assertTrue(AdTestServer.hits("/getvmind").get(0).matches(".*[?&]vids=v1[ &].*"));
        cached.delete();
    }

    // a pause ad brings its image
    @Test
    public void pauseAdBringsItsImage() throws Exception {
        // Builds a 3x2 image of type 1 (TYPE_INT_RGB) and encodes it as PNG; its hex MD5 goes into
        // the item so the download can be checked against it.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(3, 2, 1);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        String url = AdTestServer.url("/pause.png");
        AdTestServer.answer("/pause.png", 200, png.toByteArray());
        String md5 = ImageCache.toHexString(MessageDigest.getInstance("MD5").digest(png.toByteArray()), "");
        AdTestServer.answer("/lview", 200, lview("100", item("21", "", "<url>" + url + "</url><md5>" + md5 + "</md5>")));

        // Type 2 is requested with an empty vid, and the width read back is the 3 the PNG was
        // drawn with.
        AdItem item = load("m2", 2).getAdItemArray()[0];

        assertEquals(3, item.getPauseAdImage().getWidth());
    }

    // adaptor 0: AidInfo turns the vid into aid first; AdLoad keeps it (getAidInfo)
    @Test
    public void adaptorZeroAsksAidFirst() throws Exception {
        // Switches the test server's config to adaptor 0, which makes the load ask /aid before
        // /lview.
        AdTestServer.config("0", "");
        AdTestServer.answer("/aid", 200, "<root><aid>300</aid><oaid>301</oaid><duration>600</duration></root>");
        // lview gets an empty aid and only order 1, so the load itself fails with 101, the same
        // case failuresGiveTheirErrorCodes checks. The aid info has to survive that failure.
        AdTestServer.answer("/lview", 200, lview("", item("1", "", "")));
        AdRequest req = new AdRequest("m3", "c1", 2);
        AdLoad load = new AdLoad(req);
        try {
            load.doRequest();
            fail();
        } catch (AdException e) {
            assertEquals(101, e.getErrorCode().getCode());
        }
        assertEquals("300", load.getAidInfo().getAid());
        // The aid 300 that came back from /aid is what lview receives as adid.
        assertTrue(AdTestServer.hits("/lview").get(0).contains("adid=300"));
    }

    // error codes: server error 202, empty answer 201, no ad video url 203, empty order 101 with its ping
    @Test
    public void failuresGiveTheirErrorCodes() throws Exception {
        // Each answer below replaces the previous one for its path, so the four cases run in
        // sequence within one test.
        AdTestServer.answer("/lview", 500, "");
        assertEquals(202, errorOf("m4", 1));

        AdTestServer.answer("/lview", 200, "<root/>");
        assertEquals(201, errorOf("m4", 1));

        AdTestServer.answer("/lview", 200, lview("100", item("11", "v9", "")));
        // An empty video list leaves item 11 without a URL for v9.
        AdTestServer.answer("/getvmind", 200, "<root><vl/></root>");
        assertEquals(203, errorOf("m4", 1));

        AdTestServer.answer("/lview", 200, lview("100", item("1", "", "")));
        assertEquals(101, errorOf("m4", 2));
        // The ping sent for the empty order carries the requested vid.
        assertTrue(AdTestServer.hits("/p").get(0).contains("vid=m4"));
    }
}
