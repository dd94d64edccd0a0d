package com.tencent.qqlive.api;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 替身: 上报的 native 库 (libsta_jni.so) 的替代品.
 * 收集当前命令的 key/value, report() 把它们按表单 (application/x-www-form-urlencoded, 命令的键是 "cmd",
 * 其余的键是数字编号) POST 到 http://host:port/ , 服务器答 200 时返回 0, 否则返回 HTTP 状态码, 连不上返回 -1.
 * saveReportData 把当前的 key/value 存成目录里的一个文件, reportUnSuccedData 重发这些文件, 发出去的删掉.
 */
public class JniStatistic {

    private static final Map<String, String> mKV = new LinkedHashMap<String, String>();
    private static int mSaveSeq = 0;

    public static synchronized void setCommand(short cmd) {
        mKV.put("cmd", String.valueOf(cmd));
    }

    public static synchronized void setIntKV(short key, int value) {
        mKV.put(String.valueOf(key), String.valueOf(value));
    }

    public static synchronized void setLongKV(short key, long value) {
        mKV.put(String.valueOf(key), String.valueOf(value));
    }

    public static synchronized void setStringKV(short key, String value) {
        mKV.put(String.valueOf(key), value);
    }

    // timeval: {秒, 微秒}
    public static void getTimeVal(long[] timeVal) {
        long ms = System.currentTimeMillis();
        timeVal[0] = ms / 1000;
        timeVal[1] = ms % 1000 * 1000;
    }

    public static synchronized void setTimeVal(short key, long sec, long usec) {
        mKV.put(String.valueOf(key), sec + "," + usec);
    }

    public static void setTime(short key) {
        long[] timeVal = new long[2];
        getTimeVal(timeVal);
        setTimeVal(key, timeVal[0], timeVal[1]);
    }

    public static synchronized void clear() {
        mKV.clear();
    }

    public static int report(String host, int port, boolean print, int timeout) {
        String body = encode();
        if (print) {
            System.out.println("JniStatistic report to " + host + ":" + port + " " + body);
        }
        return send(host, port, body, timeout);
    }

    public static int saveReportData(String dir) {
        try {
            File file;
            synchronized (JniStatistic.class) {
                file = new File(dir, System.currentTimeMillis() + "_" + (mSaveSeq++) + ".sta");
            }
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), encode().getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    // path 是 saveReportData 的目录 (或其中一个文件)
    public static int reportUnSuccedData(String host, int port, boolean print, int timeout, String path) {
        File f = new File(path);
        File[] files = f.isDirectory() ? f.listFiles() : new File[] { f };
        int ret = 0;
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                String body = new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8);
                int r = send(host, port, body, timeout);
                if (0 == r) {
                    files[i].delete();
                } else {
                    ret = r;
                }
            } catch (IOException e) {
                ret = -1;
            }
        }
        return ret;
    }

    private static synchronized String encode() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> kv : mKV.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(kv.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(kv.getValue()), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    // timeout 单位是秒
    private static int send(String host, int port, String body, int timeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http", host, port, "/").openConnection();
            conn.setConnectTimeout(timeout * 1000);
            conn.setReadTimeout(timeout * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes(StandardCharsets.UTF_8));
            os.close();
            int code = conn.getResponseCode();
            return 200 == code ? 0 : code;
        } catch (IOException e) {
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
