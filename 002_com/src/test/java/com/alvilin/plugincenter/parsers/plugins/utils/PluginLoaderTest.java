/*
 * Tests PluginLoader.getParser for each place a plugin can come from: a downloaded jar checked
 * against its plugin_info md5, the host apk's default, a backup file, external storage, and a gzip
 * in a download directory. Every message the loader sends to the host lands in messages, so tests
 * can assert which reports were made. JUnit builds a fresh test instance, and with it a fresh
 * loader, for each test.
 */
package com.alvilin.plugincenter.parsers.plugins.utils;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.alvilin.plugincenter.parsers.AbstractParser;
import com.alvilin.plugincenter.parsers.plugins.PluginJars;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
    private final PluginLoader loader = new PluginLoader();

    {
        // Runs after the field initializers above it, so loader already exists.
        loader.setBridgeCallback(messages::add);
    }

    private File parsers(String name) {
        return new File(app.getDir("parsers", 0), name);
    }

    @Test
    public void serverPluginIsLoadedFromItsMd5CheckedJar() throws Exception {
        PluginJars.install(app, "demo", 1, 1);
        AbstractParser parser = loader.getParser(app, "demo", true);
        assertEquals(PluginJars.CLASS, parser.getClass().getName());
        // A good server plugin loads without any message.
        assertTrue(messages.isEmpty());
    }

    @Test
    public void withoutServerConfigTheDefaultComesFromAssetListAndRawResource() throws Exception {
        PluginJars.installDefault(app, "demo");
        AbstractParser parser = loader.getParser(app, "demo", true);
        assertEquals(PluginJars.CLASS, parser.getClass().getName());
        // With no plugin_info entry, the tag is reported as a load error before the default is
        // used.
        assertEquals("plugin_load_error", messages.get(0).get("message_type"));
        assertEquals("demo", messages.get(0).get("plugin_tag"));
        // The raw resource is copied byte for byte into the parsers directory.
        assertArrayEquals(PluginJars.jar(), Files.readAllBytes(parsers("demo_default.jar").toPath()));
        // 非电视频道: 取请求 tag 里包含的默认 tag; 电视频道要整名相同
        assertNotNull(new PluginLoader().getParser(app, "xx_demo_yy", false));
        assertNull(new PluginLoader().getParser(app, "xx_demo_yy", true));
    }

    @Test
    public void md5MismatchDropsTheJarAndFallsBackToTheDefault() throws Exception {
        PluginJars.installDefault(app, "demo");
        PluginJars.write(parsers("demo.jar"), PluginJars.jar());
        // A digest that doesn't match the jar's bytes.
        PluginJars.putInfo(app, "demo", "demo.jar", "00000000000000000000000000000000", 1, 1);
        assertNotNull(loader.getParser(app, "demo", true));
        // The mismatched jar is deleted and the default copy is made.
        assertFalse(parsers("demo.jar").exists());
        assertTrue(parsers("demo_default.jar").exists());
    }

    @Test
    public void pluginThatFailsToLoadIsReportedAndItsEntryRemoved() throws Exception {
        byte[] notAJar = "not a jar".getBytes();
        PluginJars.write(parsers("demo.jar"), notAJar);
        PluginJars.putInfo(app, "demo", "demo.jar", PluginJars.md5(notAJar), 1, 1);
        // The md5 matches, so the failure lies in loading: null comes back, the error is reported,
        // and the tag's plugin_info entry is removed.
        assertNull(loader.getParser(app, "demo", true));
        assertEquals("plugin_load_error", messages.get(0).get("message_type"));
        assertFalse(app.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS).contains("demo"));
    }

    @Test
    public void newerVersionReplacesThePluginOnlyWhenItMayUpdateDirectly() throws Exception {
        PluginJars.install(app, "demo", 1, 1);
        AbstractParser first = loader.getParser(app, "demo", true);
        PluginJars.install(app, "demo", 2, 0);
        // Version 2 may not replace the plugin directly: the loaded instance is kept and one
        // need_kill_process message is sent.
        assertSame(first, loader.getParser(app, "demo", true));
        assertEquals(1, messages.size());
        assertEquals("need_kill_process", messages.get(0).get("message_type"));
        PluginJars.install(app, "demo", 3, 1);
        AbstractParser third = loader.getParser(app, "demo", true);
        // Version 3 may update directly, so a new instance replaces the old one and is then cached
        // in turn, with no further message.
        assertNotSame(first, third);
        assertSame(third, loader.getParser(app, "demo", true));
        assertEquals(1, messages.size());
    }

    @Test
    public void missingJarIsTakenFromItsBackupOrADownloadDir() throws Exception {
        byte[] jar = PluginJars.jar();
        String md5 = PluginJars.md5(jar);
        // a exists only as a.jar.back in the parsers directory, b only under external storage's
        // http/<md5>/, and c only gzipped under app_bt/<md5>/.
        PluginJars.write(parsers("a.jar.back"), jar);
        PluginJars.putInfo(app, "a", "a.jar", md5, 1, 1);
        PluginJars.write(new File(Environment.getExternalStorageDirectory(), "http/" + md5 + "/b.jar"), jar);
        PluginJars.putInfo(app, "b", "b.jar", md5, 1, 1);
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(jar);
        }
        PluginJars.write(new File(app.getDir("bt", 0), md5 + "/c.jar.gz"), gz.toByteArray());
        PluginJars.putInfo(app, "c", "c.jar.gz", md5, 1, 1);
        for (String tag : new String[] {"a", "b", "c"}) {
            assertEquals(tag, PluginJars.CLASS, loader.getParser(app, tag, true).getClass().getName());
        }
        // The backup no longer exists under its name after a is loaded.
        assertFalse(parsers("a.jar.back").exists());
        // c's jar is stored unpacked in the parsers directory, keeping the .gz name from
        // plugin_info.
        assertArrayEquals(jar, Files.readAllBytes(parsers("c.jar.gz").toPath()));
    }
}
