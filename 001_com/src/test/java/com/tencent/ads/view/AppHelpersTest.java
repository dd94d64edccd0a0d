/*
 * Tests two helpers. The first parses the JSON of a download ad's middle page into parallel arrays
 * of types and contents. The second builds the encoded user data string, which is decoded back to
 * check its first byte and some key=value pairs.
 */
package com.tencent.ads.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.tencent.ads.AdTestServer;
import com.tencent.ads.utility.EncryptUtil;
import com.tencent.ads.utility.SystemUtil;
import com.tencent.ads.utility.Utils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {

    // the middle page JSON of a download ad
    @Test
    public void middlePageDataParsesTheJson() {
        MiddlePageData data = MiddlePageData.parseMidPageJson("{\"title\":\"T\",\"head\":\"H\","
                + "\"content\":[{\"type\":\"img\",\"content\":\"http://i\"},{\"type\":\"text\",\"content\":\"x\"}],"
                + "\"client_click_url\":\"http://c\"}");

        assertEquals("T", data.getTitle());
        assertArrayEquals(new String[] {"img", "text"}, data.getTypes());
        assertEquals("x", data.getContents()[1]);
        assertEquals("http://c", data.getClickUrl());
        // A JSON with only a title, lacking the content and the click URL, parses to null.
        assertNull(MiddlePageData.parseMidPageJson("{\"title\":\"T\"}"));
    }

    // the user map as key=value&..., DES-encrypted behind a 0x01 byte, Base64
    @Test
    public void userDataIsTheEncryptedUserMap() throws Exception {
        AdTestServer.setUp();

        // NO_WRAP decodes a string without line breaks; byte 0 is the marker and the rest is the
        // encrypted map.
        byte[] raw = Base64.decode(Utils.getUserData(), Base64.NO_WRAP);
        String plain = new String(EncryptUtil.decode("CHANGEME", "12345678",
                Arrays.copyOfRange(raw, 1, raw.length)), "UTF-8");

        assertEquals(1, raw[0]);
        // Prefixing & lets the key match even at the start of the map, and the trailing & requires
        // that openudid is not the last pair.
        assertTrue(plain, ("&" + plain).contains("&openudid=" + SystemUtil.getOpenUdid() + "&"));
        assertTrue(plain, plain.contains("pf=aphone&"));
    }
}
