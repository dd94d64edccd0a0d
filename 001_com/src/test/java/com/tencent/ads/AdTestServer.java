/*
 * Test helper that runs one loopback HTTP server per JVM, answers each path with a preset status
 * and body, and logs every request for later checks. setUp must run first in each test: it starts
 * the server once, clears the answers and the log, and pushes a config whose URLs all point back
 * at the server. answer sets replies, hits and requests read the log, and waitFor polls for work
 * done on other threads.
 */
package com.tencent.ads;

import com.sun.net.httpserver.HttpServer;
import com.tencent.ads.service.AdConfig;
import com.tencent.ads.utility.Utils;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

/** The ad server on 127.0.0.1 for the ads tests: answers per path, records each request ("path?query body"). */
public class AdTestServer {
    /**
     * Null until the first setUp; it also marks that the server is already running.
     */
    private static String base;
    private static final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    /** App start: context, server, and AdConfig's URLs pointed at the server (adaptor 1). */
    public static synchronized void setUp() throws Exception {
        // Set on every call, because each Robolectric test gets its own application.
        Utils.CONTEXT = RuntimeEnvironment.getApplication();
        if (base == null) {
            // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath();
                String query = ex.getRequestURI().getRawQuery();
                requests.add(path + "?" + (query == null ? "" : query) + " "
                        + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // Paths with no answer get 404 and an empty body.
                Object[] a = answers.getOrDefault(path, new Object[] {404, new byte[0]});
                byte[] body = (byte[]) a[1];
                // A length of -1 tells HttpServer there is no body, whereas 0 would mean chunked.
                ex.sendResponseHeaders((Integer) a[0], body.length == 0 ? -1 : body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        // The server is reused, but the answers and the log start empty for each test.
        answers.clear();
        requests.clear();
        config("1", "");
    }

    public static String url(String path) {
        return base + path;
    }

    public static void answer(String path, int status, Object body) {
        // A byte[] is sent as is; anything else goes out as its UTF-8 string, e.g. 42 as the text
        // 42 and null as the text null.
        answers.put(path, new Object[] {status,
                body instanceof byte[] ? body : String.valueOf(body).getBytes(StandardCharsets.UTF_8)});
    }

    /** Requests made to a path, in order. */
    public static List<String> hits(String path) {
        List<String> out = new CopyOnWriteArrayList<>();
        for (String r : requests) {
            // Matching on the path plus ? keeps /aid from also matching /aid2.
            if (r.startsWith(path + "?")) {
                out.add(r);
            }
        }
        return out;
    }

    /** The update answer: all server URLs here, the given adaptor, extra controller nodes. */
    public static String configXml(String adaptor, String controller) {
        // controller is inserted raw inside the controller element, so it must be well-formed XML.
        return "<root><config><expiredtime>7200</expiredtime><updateurl>" + url("/update")
                + "</updateurl><feedback>" + url("/feedback") + "</feedback></config>"
                + "<controller><ad>true</ad><enableLviewAdaptor>" + adaptor + "</enableLviewAdaptor>"
                + controller + "</controller><server><mediahls>" + url("/getvmind") + "</mediahls><adid>"
                + url("/aid") + "</adid><oid>" + url("/lview") + "</oid><exceptionurl>" + url("/exception")
                + "</exceptionurl></server></root>";
    }

    public static void config(String adaptor, String controller) throws Exception {
        AdConfig.getInstance().updateSharedPreferences(xml(configXml(adaptor, controller)));
    }

    public static Document xml(String s) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
    }

    /** Waits up to 30 s (a slow, busy machine) for a condition set by another thread. */
    public static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 600 rounds of 50 ms make 30 s; the final check still counts a condition that becomes
        // true at the last moment.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }
}
