package com.alvilin.plugincenter.misc.statistic.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;

import com.alvilin.plugincenter.misc.statistic.database.Record;
import com.alvilin.plugincenter.misc.statistic.database.StatisticDBHelpler;
import com.alvilin.plugincenter.misc.statistic.database.StatisticIO;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The host's part for tests and the example: a local upload server, paramters.xml, the agent and its looper. */
class StatHost implements AutoCloseable {

    /**
     * Robolectric's application; its cache dir holds paramters.xml.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /** "path body" of each POST the server got, in order. */
    final List<String> got = new CopyOnWriteArrayList<String>();
    /** the status the server answers with. */
    volatile int status = 200;
    final HttpServer server;
    final String base;
    StatisticAgent agent;

    StatHost() throws Exception {
        // Port 0 picks a free loopback port; base is read only after the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Runs on the server's thread while tests read got, hence the copy-on-write list.
            got.add(ex.getRequestURI().getPath() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Answers with a status only; -1 means no body.
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Writes <cacheDir>/paramters.xml: online_params_type=1 and data_statistics = the given JSON. */
    StatHost params(JSONObject dataStatistics) throws Exception {
        // Though named .xml, the file holds a JSON array of name/value pairs whose values are
        // strings, data_statistics included.
        JSONArray arr = new JSONArray()
                .put(new JSONObject().put("name", "online_params_type").put("value", "1"))
                .put(new JSONObject().put("name", "data_statistics").put("value", dataStatistics.toString()));
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "paramters.xml"))) {
            out.write(arr.toString().getBytes(StandardCharsets.UTF_8));
        }
        return this;
    }

    /** Uploads to base + "/n", realtime uploads to base + "/rt". */
    StatHost params() throws Exception {
        return params(new JSONObject().put("upload_url", base + "/n").put("realtime_upload_url", base + "/rt"));
    }

    /** A fresh statistic.db, the agent, and its work looper paused so that only run() executes its messages. */
    StatisticAgent start() throws Exception {
        // Clearing both singletons makes the next getInstance build new ones, as a new process
        // would; the database file stays, and the restart test relies on that.
        for (Class<?> c : new Class<?>[] { StatisticIO.class, StatisticDBHelpler.class }) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        agent = new StatisticAgent(app);
        Method m = StatisticAgent.class.getDeclaredMethod("getHandler");
        m.setAccessible(true);
        // With this looper paused, posted work waits for run().
        shadowOf(((Handler) m.invoke(agent)).getLooper()).pause();
        return agent;
    }

    /** Runs the agent's loopers through the given span of (Robolectric) time. */
    void run(Duration d) throws Exception {
        // idleFor moves the clock forward and runs each message that falls due within that span.
        shadowOf(handler("mWorkHandler").getLooper()).idleFor(d);
        Handler error = handler("mAlvilinErrorHandler");
        // The error handler may not exist yet; when it does, only the messages already due are
        // run.
        if (error != null) {
            shadowOf(error.getLooper()).idle();
        }
    }

    private Handler handler(String name) throws Exception {
        Field f = StatisticAgent.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Handler) f.get(agent);
    }

    List<String> rows(String table) {
        List<String> out = new ArrayList<String>();
        for (Record r : StatisticIO.getInstance(app).queryRecordsFromTable(table)) {
            out.add(r.mContent);
        }
        return out;
    }

    /** Bodies the server got for a path. */
    List<String> bodies(String path) {
        List<String> out = new ArrayList<String>();
        for (String s : got) {
            // Matching the path plus a space keeps "/n" from matching "/n/urlParse".
            if (s.startsWith(path + " ")) {
                out.add(s.substring(path.length() + 1));
            }
        }
        return out;
    }

    /** A session event: type, event, id, time stamp, then key/value pairs. */
    static Map<String, Object> ev(String type, String event, String id, long time, Object... kv) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("session_type", type);
        m.put("event_type", event);
        m.put("session_id", id);
        m.put("time_stamp", time);
        // kv alternates key and value; an odd count throws.
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Override
    public void close() {
        // agent is null if start() was never called.
        if (agent != null) {
            agent.exit();
        }
        server.stop(0);
    }
}
