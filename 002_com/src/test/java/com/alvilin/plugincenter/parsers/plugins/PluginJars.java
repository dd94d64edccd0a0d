/*
 * Produces a real parser plugin for host-side tests. jar() compiles a one-class AbstractParser
 * subclass with the system javac and caches the jar bytes. install() or putInfo() put that jar
 * where the loader expects a downloaded plugin and write its plugin_info entry, with the md5 taken
 * from the same bytes so the check passes. installDefault() instead packs the jar into a small apk
 * with an asset list and a hand-built resource table, then adds it to the app's assets. The
 * compiled plugin appends every command it sees to CALLS and tags its reply with its class name,
 * which is how tests tell it ran.
 */
package com.alvilin.plugincenter.parsers.plugins;

import android.app.Application;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

/**
 * 测试和示例里做插件中心(宿主)的那部分: 现场编译一个小解析插件并打成 jar, 写 plugin_info,
 * 或者把它作为宿主 apk 里的默认插件 (asset plugin_list.json + raw 资源) 装进 app 的资源.
 */
public final class PluginJars {

    /**
     * Fully qualified name of the class in SOURCE; written as class_name and as the default's
     * class, and compared against getClass().getName() in tests.
     */
    public static final String CLASS = "demo.DemoParser";

    /** 插件收到的 command (插件类从 jar 加载, 这个类从宿主加载, 两边共用这一份) */
    public static final List<String> CALLS = new ArrayList<String>();

    private static final String SOURCE = "package demo;\n"
            + "public class DemoParser extends com.alvilin.plugincenter.parsers.AbstractParser {\n"
            + "  public DemoParser(android.content.Context c) { super(c); }\n"
            + "  public org.json.JSONObject executeTask(org.json.JSONObject o) {\n"
            + "    com.alvilin.plugincenter.parsers.plugins.PluginJars.CALLS.add(o.optString(\"command\"));\n"
            + "    try { o.put(\"parser\", getClass().getName()); } catch (org.json.JSONException e) {}\n"
            + "    return o;\n  }\n}\n";

    /**
     * Jar bytes after the first jar() call; null until then.
     */
    private static byte[] sJar;

    /** jar 的内容: 只有 demo/DemoParser.class 一个条目 (父加载器里没有这个类) */
    public static synchronized byte[] jar() throws Exception {
        // The method is synchronized, so the first caller compiles and every later caller gets the
        // same cached array.
        if (sJar == null) {
            Path dir = Files.createTempDirectory("plugin");
            Path src = Files.writeString(dir.resolve("DemoParser.java"), SOURCE);
            // Compiles against this JVM's class path so AbstractParser, JSONObject and PluginJars
            // resolve; a non-zero javac exit means there is no class file to pack.
            if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(),
                    "-cp", System.getProperty("java.class.path"), src.toString()) != 0) {
                throw new IllegalStateException("javac failed");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (JarOutputStream jar = new JarOutputStream(out)) {
                jar.putNextEntry(new JarEntry("demo/DemoParser.class"));
                jar.write(Files.readAllBytes(dir.resolve("demo/DemoParser.class")));
            }
            sJar = out.toByteArray();
        }
        return sJar;
    }

    public static String md5(byte[] data) throws Exception {
        // Lowercase hex, 32 characters for MD5's 16 bytes, the form stored in plugin_info and used
        // as download directory names.
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
    }

    public static File write(File file, byte[] data) throws Exception {
        // Creates missing parent directories first; an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    /** 插件中心为 tag 写下的 plugin_info 条目: 插件文件 file, 其 md5 */
    public static void putInfo(Context ctx, String tag, String file, String md5, int version, int updateDirectly) {
        // Values are spliced in unescaped, so tag and file must hold no quotes; tag demo, file
        // demo.jar, version 1 gives
        // {"name":"demo","properties":{"version":1,...,"plugin_file_name":"demo.jar","class_name":"demo.DemoParser"},"file_list":[...]}
        // with one entry for all CPUs.
        String info = "{\"name\":\"" + tag + "\",\"properties\":{\"version\":" + version
                + ",\"update_directly\":" + updateDirectly + ",\"plugin_file_name\":\"" + file
                + "\",\"class_name\":\"" + CLASS + "\"},\"file_list\":[{\"name\":\"" + file
                + "\",\"md5\":\"" + md5 + "\",\"cpu\":\"all\"}]}";
        // commit() writes synchronously, so a loader reading plugin_info right after sees the
        // entry; a later call for the same tag replaces it.
        ctx.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS).edit().putString(tag, info).commit();
    }

    /** 插件中心装好 tag 的插件: app_parsers/<tag>.jar 加上它的 plugin_info 条目 */
    public static void install(Context ctx, String tag, int version, int updateDirectly) throws Exception {
        // jar() is cached, so the written bytes and the md5 below come from one array.
        write(new File(ctx.getDir("parsers", 0), tag + ".jar"), jar());
        putInfo(ctx, tag, tag + ".jar", md5(jar()), version, updateDirectly);
    }

    /**
     * 宿主 apk 的默认插件: assets/plugin_list.json 列出 tag, 插件 jar 是 raw 资源 res/raw/<tag>_res.jar (拷成 <tag>_default.jar);
     * apk 带一个只含这个 raw 资源的 resources.arsc, 加进 app 的 AssetManager.
     */
    public static void installDefault(Application app, String tag) throws Exception {
        // For tag demo: res is demo_res, path is res/raw/demo_res.jar, and the list names
        // demo_default.jar as the copy and demo_res as the raw resource.
        String res = tag + "_res";
        String path = "res/raw/" + res + ".jar";
        String list = "[{\"name\":\"" + tag + "\",\"default\":{\"class\":\"" + CLASS + "\",\"name\":\""
                + tag + "_default.jar\",\"file\":\"" + res + "\"}}]";
        File apk = new File(app.getCacheDir(), "host.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The resource table gives raw resource <tag>_res the value path, and the jar is
            // stored under that very path in the same apk.
            put(zip, "resources.arsc", arsc(app.getPackageName(), res, path));
            put(zip, "assets/plugin_list.json", list.getBytes());
            put(zip, path, jar());
        }
        // Adding the apk to the app's AssetManager makes both the asset list and the raw resource
        // visible to the loader.
        app.getAssets().addAssetPath(apk.getPath());
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** 资源表: 包 0x7f <pkg>, 类型 raw, 一个条目 <key> = 字符串 <file> (id 0x7f010000) */
    private static byte[] arsc(String pkg, String key, String file) {
        byte[] values = pool(file), types = pool("raw"), keys = pool(key);
        // Package chunk size: its 288-byte header (8 chunk header, 4 id, 256 name, 20 for the five
        // ints below) plus both pools plus a 20-byte type spec and a 104-byte type chunk.
        int pkgSize = 288 + types.length + keys.length + 20 + 104;
        // Total: the 12-byte table header, the values pool holding the file path, then the
        // package.
        ByteBuffer b = ByteBuffer.allocate(12 + values.length + pkgSize).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0x0002).putShort((short) 12).putInt(b.capacity()).putInt(1);
        b.put(values);
        b.putShort((short) 0x0200).putShort((short) 288).putInt(pkgSize).putInt(0x7f);
        int name = b.position();
        for (char c : pkg.toCharArray()) {
            b.putChar(c);
        }
        // The name field is a fixed 256 bytes, 128 UTF-16 chars; the zero-filled buffer pads
        // shorter names.
        b.position(name + 256);
        // The first and third ints, 288 and 288 + types.length, are offsets from the package start
        // to the types pool and keys pool written next.
        b.putInt(288).putInt(0).putInt(288 + types.length).putInt(0).putInt(0);
        b.put(types).put(keys);
        b.putShort((short) 0x0202).putShort((short) 16).putInt(20).putInt(1).putInt(1).putInt(0);
        // The 64 written last opens a 64-byte block that the 60-byte skip completes at byte 84,
        // the header size; the entry offsets then start at 88.
        b.putShort((short) 0x0201).putShort((short) 84).putInt(104).putInt(1).putInt(1).putInt(88).putInt(64);
        b.position(b.position() + 60);
        // One entry offset 0, then the 8-byte entry and the 8-byte value, bringing the chunk to
        // 104 bytes.
        b.putInt(0).putShort((short) 8).putShort((short) 0).putInt(0);
        // The value's data 0 indexes the only string in the values pool, the file path.
        b.putShort((short) 8).put((byte) 0).put((byte) 0x03).putInt(0);
        return b.array();
    }

    /** 只有一个 UTF-8 字符串的字符串池 */
    private static byte[] pool(String s) {
        byte[] utf8 = s.getBytes();
        // Header 28, one 4-byte offset, two length bytes, the text and a zero terminator, rounded
        // up to a multiple of 4: "raw" gives 28+4+2+3+1 = 38, rounded to 40.
        int size = (28 + 4 + 2 + utf8.length + 1 + 3) & ~3;
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        // The 32 is where string data starts: the 28-byte header plus the single offset.
        b.putShort((short) 0x0001).putShort((short) 28).putInt(size).putInt(1).putInt(0).putInt(0x100).putInt(32).putInt(0);
        // Offset 0 for the one string, then its length as a single byte twice, then the bytes; the
        // terminator and padding come from the buffer's zero fill.
        b.putInt(0).put((byte) utf8.length).put((byte) utf8.length).put(utf8);
        return b.array();
    }
}
