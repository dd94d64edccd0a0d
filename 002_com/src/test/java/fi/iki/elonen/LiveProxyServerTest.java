/*
 * Tests LiveProxyServer over real HTTP. A JDK HttpServer on a free local port plays the upstream,
 * serving a playlist, redirects, a redirect loop, a signed segment, a header-checking segment and
 * a gzip body. The proxy singleton starts once for the class on port 19928 after the upstream, and
 * stops before it. proxy() sends one GET with a query string and returns status, body and
 * Content-Length. The tests cover playlist rewriting (types m3u8 and m3u8v2), local files, binary
 * pass-through with custom headers, gzip unpacking and errors.
 */
package fi.iki.elonen;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** 本机上游服务器 (playlist, 分片, gzip, 跳转) 后面的 LiveProxyServer, 端口 19928 */
public class LiveProxyServerTest {

    /**
     * Line one is relative and line two is absolute through %d, the upstream port, so only the
     * first should be rewritten.
     */
    private static final String PLAYLIST = "#EXTM3U\n#EXTINF:10,\nseg1.ts\n#EXTINF:10,\nhttp://127.0.0.1:%d/other/seg2.ts";
    /**
     * 300 KiB filled from a fixed seed in start(), so every run compares the same bytes.
     */
    private static final byte[] SEGMENT = new byte[300 * 1024];
    /**
     * Base64 of a JSON object of request headers; the upstream records X-Token so the test can see
     * the proxy sent it.
     */
    private static final String HEADERS = Base64.getEncoder().encodeToString("{\"X-Token\":\"~~>\"}".getBytes());
    private static HttpServer upstream;
    private static String base;
    /**
     * Written on the upstream server's thread and read by the test thread, hence volatile.
     */
    private static volatile String token;

    @BeforeClass
    public static void start() throws Exception {
        new Random(7).nextBytes(SEGMENT);
        upstream = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + upstream.getAddress().getPort();
        upstream.createContext("/live/index.m3u8", ex -> send(ex, String.format(PLAYLIST, upstream.getAddress().getPort()).getBytes()));
        upstream.createContext("/moved.m3u8", ex -> {
            ex.getResponseHeaders().add("Location", base + "/live/index.m3u8");
            // -1 sends no body; the proxy must follow Location to the playlist under /live/.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        upstream.createContext("/loop.m3u8", ex -> {
            // Points back at itself, so following it never ends; the proxy has to give up with
            // 500.
            ex.getResponseHeaders().add("Location", base + "/loop.m3u8");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        // 分片带签名参数 (%2B) 和站点根下的路径
        upstream.createContext("/tok/index.m3u8", ex -> send(ex, "#EXTM3U\n#EXTINF:10,\nseg1.ts?t=a%2Bb\n#EXTINF:10,\n/live/seg1.ts".getBytes()));
        upstream.createContext("/tok/seg1.ts", ex -> {
            // Only the raw, still-escaped query is accepted; a proxy that decoded %2B to + or a
            // space gets 404.
            if ("t=a%2Bb".equals(ex.getRequestURI().getRawQuery())) {
                send(ex, SEGMENT);
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
            }
        });
        upstream.createContext("/live/seg1.ts", ex -> {
            // Keeps the header the proxy forwarded, for
            // binaryPassesTheWholeBodyWithItsLengthAndHeaders.
            token = ex.getRequestHeaders().getFirst("X-Token");
            send(ex, SEGMENT);
        });
        upstream.createContext("/gz", ex -> {
            ByteArrayOutputStream gz = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
                out.write(SEGMENT);
            }
            // Marked as gzip so the proxy has to unpack it before answering.
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
            send(ex, gz.toByteArray());
        });
        upstream.start();
        LiveProxyServer.getInstance().start();
    }

    @AfterClass
    public static void stop() {
        LiveProxyServer.getInstance().stop();
        upstream.stop(0);
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** 代理的回答: [0] 状态码, [1] body, [2] Content-Length */
    private static Object[] proxy(String query) throws Exception {
        // The query carries type, url and headers as each test needs them.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:19928/?" + query).openConnection();
        int status = c.getResponseCode();
        // HttpURLConnection throws from getInputStream on 4xx and 5xx, so those bodies come from
        // the error stream.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Object[] {status, in.readAllBytes(), c.getHeaderField("Content-Length")};
        }
    }

    private static String[] m3u8v2Lines(String path) throws Exception {
        // Lines of the rewritten playlist: [2] is the first segment and [4] the second, with
        // #EXTM3U and #EXTINF at 0, 1 and 3.
        return new String((byte[]) proxy("type=m3u8v2&headers=" + enc(HEADERS) + "&url=" + enc(base + path))[1]).split("\n");
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "utf-8");
    }

    @Test
    public void m3u8MakesRelativeLinesAbsolute() throws Exception {
        Object[] r = proxy("type=m3u8&url=" + enc(base + "/live/index.m3u8"));
        assertEquals(200, r[0]);
        // seg1.ts resolves against the playlist's directory, base/live/, and the absolute seg2
        // line stays as it is.
        assertEquals(String.format(PLAYLIST, upstream.getAddress().getPort()).replace("seg1.ts", base + "/live/seg1.ts"),
                new String((byte[]) r[1]));
    }

    @Test
    public void m3u8FollowsRedirectsAndResolvesAgainstTheNewPlace() throws Exception {
        for (int i = 0; i < 3; i++) { // 直播 playlist 会被反复拉取
            String body = new String((byte[]) proxy("type=m3u8&url=" + enc(base + "/moved.m3u8"))[1]);
            // Resolving against /moved.m3u8 would give base/seg1.ts; base/live/seg1.ts shows the
            // redirect target is used, on every fetch.
            assertTrue(body, body.contains("\n" + base + "/live/seg1.ts\n"));
        }
    }

    @Test
    public void m3u8v2SendsSegmentsBackThroughTheProxyWithTheirHeaders() throws Exception {
        String[] lines = m3u8v2Lines("/live/index.m3u8");
        // Segment lines point back at the proxy with the encoded absolute url and the headers as
        // given.
        assertEquals("http://127.0.0.1:19928?url=" + enc(base + "/live/seg1.ts") + "&headers=" + HEADERS, lines[2]);
    }

    @Test
    public void m3u8v2SegmentLinesPlayThroughTheProxy() throws Exception {
        String[] lines = m3u8v2Lines("/tok/index.m3u8");
        for (int i : new int[] {2, 4}) {
            assertArrayEquals(lines[i], SEGMENT, (byte[]) proxy(lines[i].substring(lines[i].indexOf('?') + 1))[1]);
        }
    }

    @Test
    public void m3u8v2KeepsItsHeadersThroughARedirectAndALoopAnswers500() throws Exception {
        String[] lines = m3u8v2Lines("/moved.m3u8");
        // After the redirect the headers are still added to segment lines.
        assertEquals("http://127.0.0.1:19928?url=" + enc(base + "/live/seg1.ts") + "&headers=" + HEADERS, lines[2]);
        assertEquals(500, proxy("type=m3u8&url=" + enc(base + "/loop.m3u8"))[0]);
    }

    @Test
    public void proxyIsReachedOnlyThrough127001() throws Exception {
        // 代理只给本机播放器用 (分片改写成 127.0.0.1): 别的地址上连不上
        try (Socket s = new Socket("127.0.0.2", 19928)) {
            fail("connected from " + s.getLocalAddress());
        } catch (IOException expected) {
        }
    }

    @Test
    public void localServesThePlaylistFile() throws Exception {
        File file = File.createTempFile("local", ".m3u8");
        Files.writeString(file.toPath(), "#EXTM3U\nlocal.ts");
        // type=local takes url as a file path and returns the file's text.
        assertEquals("#EXTM3U\nlocal.ts", new String((byte[]) proxy("type=local&url=" + enc(file.getPath()))[1]));
    }

    @Test
    public void binaryPassesTheWholeBodyWithItsLengthAndHeaders() throws Exception {
        // headers 如 m3u8v2 改写的分片地址里那样不经 url 编码: base64 里的 '+' 成了空格, 代理把它换回
        Object[] r = proxy("type=ts&headers=" + HEADERS + "&url=" + enc(base + "/live/seg1.ts"));
        assertEquals(200, r[0]);
        // Content-Length is the full 307200 bytes, and the upstream saw the token from the base64
        // headers.
        assertEquals(String.valueOf(SEGMENT.length), r[2]);
        assertArrayEquals(SEGMENT, (byte[]) r[1]);
        assertEquals("~~>", token);
    }

    @Test
    public void gzipBodyIsUnpacked() throws Exception {
        Object[] r = proxy("url=" + enc(base + "/gz"));
        // No type is given; the gzip-encoded upstream body still comes back as the original
        // segment.
        assertArrayEquals(SEGMENT, (byte[]) r[1]);
    }

    @Test
    public void upstreamFailureAnswers500() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            // Binding a free port and closing it leaves a target that very likely refuses
            // connections.
            closed = s.getLocalPort();
        }
        Object[] r = proxy("type=ts&url=" + enc("http://127.0.0.1:" + closed + "/x.ts"));
        assertEquals(500, r[0]);
        // An upstream failure gives status 500 with the body error!.
        assertEquals("error!", new String((byte[]) r[1]));
    }
}
