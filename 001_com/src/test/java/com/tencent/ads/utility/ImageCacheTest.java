/*
 * Checks ImageCache downloading from the test server. setUp makes a fresh 4x3 PNG and its hex MD5
 * and serves the PNG at /a.png. loadImage is then expected to verify the MD5, cache the file and
 * serve later calls from it.
 */
package com.tencent.ads.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.tencent.ads.AdTestServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    private byte[] png;
    private String md5;

    @Before
    public void setUp() throws Exception {
        AdTestServer.setUp();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
        // The empty separator gives a plain run of hex digits, the same form that is passed to
        // loadImage.
        md5 = ImageCache.toHexString(MessageDigest.getInstance("MD5").digest(png), "");
        AdTestServer.answer("/a.png", 200, png);
    }

    // downloaded once, then served from the cache file
    @Test
    public void loadImageDownloadsOnceThenUsesTheFile() {
        String url = AdTestServer.url("/a.png");

        assertEquals(4, ImageCache.loadImage(url, md5).getWidth());
        assertEquals(3, ImageCache.loadImage(url, md5).getHeight());

        // One hit across two loads shows that the second load came from the cache file.
        assertEquals(1, AdTestServer.hits("/a.png").size());
    }

    // a download whose md5 doesn't match is dropped
    @Test
    public void wrongMd5GivesNoImageAndNoFile() {
        // The ?other query makes a URL distinct from the first test's, so a cache file of its own
        // is checked.
        String url = AdTestServer.url("/a.png") + "?other";

        assertNull(ImageCache.loadImage(url, "0123"));

        assertFalse(new File(ImageCache.getImageFileName(url)).exists());
    }
}
