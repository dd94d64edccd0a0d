/*
 * Turns app session events into persisted statistic records and uploads them as JSON arrays over
 * HTTP POST. An event goes through getRecordEntity, which creates a record or finds the one
 * already tracked for its session, and then through handleSaveRecordMessage. A worker thread then
 * runs writeRecord, which routes the record into StatisticIO tables. flush reloads the config and
 * starts an all-tables pass. That pass uploads one table batch per message, retries every 10–30 s
 * until each table is marked done, then starts separate periodic normal and real-time passes.
 * Ad-count sessions stay in a static map and are posted directly. A second thread posts the P2P
 * error list every half hour.
 */
package com.alvilin.plugincenter.misc.statistic.plugin;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.alvilin.plugincenter.misc.statistic.AbsStatisticAgent;
import com.alvilin.plugincenter.misc.statistic.LogUtil;
import com.alvilin.plugincenter.misc.statistic.database.Record;
import com.alvilin.plugincenter.misc.statistic.database.StatisticIO;
import com.alvilin.plugincenter.misc.statistic.entity.AdRecord;
import com.alvilin.plugincenter.misc.statistic.entity.ClickRecord;
import com.alvilin.plugincenter.misc.statistic.entity.RecordEntity;
import com.alvilin.plugincenter.misc.statistic.entity.TvPlayRecord;
import com.alvilin.plugincenter.misc.statistic.entity.TvRecommendPlayRecord;
import com.alvilin.plugincenter.misc.statistic.entity.VideoRealTimePlayRecord;
import com.alvilin.plugincenter.misc.statistic.entity.VideoUrlParseRecord;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticAgent extends AbsStatisticAgent {

    private static final String TAG = "RecordAgent";

    public static final String UMENG_CHANNEL = "distributor";
    /**
     * Default base URLs; initParams replaces them with non-empty config values, and getFullUrl
     * appends an API path to one of them.
     */
    private static final String DATA_UPLOAD_URL = "http://report.stat.example";
    private static final String REALTIME_RECORD_UPLOAD_URL = "http://live-sort.example";
    /**
     * Compared for exact equality with running process names in tvOrMainProcessRunning.
     */
    private static final String MAIN_PROCESS_NAME = "com.alvilin.livevideo";
    private static final String LIVE_TV_PROCESS_NAME = "live.tv";
    /**
     * Keys looked up inside the JSON object stored under UMENG_KEY; see initParams.
     */
    private static final String UPLOAD_URL_KEY = "upload_url";
    private static final String UPLOAD_INTERVAL_KEY = "upload_interval";
    private static final String REALTIME_UPLOAD_URL_KEY = "realtime_upload_url";
    private static final String UPLOAD_REALTIME_INTEVERVAL_KEY = "real_time_upload_interval";
    /**
     * Character budget for one upload batch: 10 * 1024 = 10240 characters of JSON text, measured
     * as String length rather than bytes.
     */
    private static final int SIZE_10_K = 10 * 1024;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the wait after a normal pass finishes, unless the config
     * gives a positive upload_interval.
     */
    private static final int UPLOAD_INTERVAL = 30 * 60 * 1000;
    /**
     * 5 * 60 * 1000 = 300,000 ms, the wait after a real-time pass finishes, unless the config
     * gives a positive real_time_upload_interval.
     */
    private static final int REALTIME_UPLOAD_INTERVAL = 5 * 60 * 1000;
    /**
     * Endpoint paths appended to a base URL; API_MAP in the static block links each table name to
     * one of these, and the ad and P2P paths are used directly.
     */
    private static final String API_TV_NORMAL = "/saveStuckOfLiveTv";
    private static final String API_VIDEO_STUCK = "/saveStuckOfLiveVideo";
    private static final String API_URL_PARSE = "/urlParse";
    private static final String API_VIDEO_PLAY = "/videoPlay";
    private static final String API_TV_REALTIME = "/tvRealTimeData";
    private static final String API_VIDEO_REALTIME = "/videoRealTimeData";
    private static final String API_AD_CLICK = "/adsClick";
    private static final String API_VIDEO_CLICK = "/videoSomeBgData";
    private static final String API_P2P_ERROR = "/p2p";
    /**
     * Config key whose value is a JSON object holding the upload URLs, the intervals and the video
     * real-time switch.
     */
    private static final String UMENG_KEY = "data_statistics";
    /**
     * Only when the config value under this key equals 1 are videorealtimedata rows uploaded; any
     * other value, including a missing key, makes both passes delete that table.
     */
    private static final String UPLOAD_VIDEO_REALTIME_RECORD_INDEX_KEY = "upload_video_real_time_record";
    private static final int UPLOAD_VIDEO_REAL_TIME_RECORD = 1;

    /**
     * Codes for the worker handler built in getHandler; the 28 * 1024 base keeps them apart from
     * the error handler's code, which uses 32 * 1024 + 1.
     */
    private static final int MSG_SAVE_RECORD_TO_TABLE = 28 * 1024 + 1;
    private static final int MSG_UPLOAD_RECORD_TO_SERVER = 28 * 1024 + 2;
    private static final int MSG_UPLOAD_REAL_TIME_RECORD_TO_SERVER = 28 * 1024 + 3;
    private static final int MSG_UPLOAD_ALL_RECORD_TO_SERVER = 28 * 1024 + 4;
    private static final int MSG_UPLOAD_AD_COUNT_RECORD_TO_SERVER = 28 * 1024 + 5;

    private static final int MSG_UPLOAD_ALVILIN_ERROR_RECORD = 32 * 1024 + 1;

    /**
     * Possible values of the "online_params_type" setting: 1 takes the config from the cached
     * local file, and anything else (default 0) takes it from the Umeng online parameters.
     */
    private static final int ALVILIN_PARAMS = 1;
    private static final int UMENG_PARAMS = 0;

    /**
     * Static and overwritten by every constructor call, so the most recently created agent's
     * context is the one held.
     */
    public static Context mContext;

    /**
     * Both handlers are created lazily on their own HandlerThread, and exit sets them back to null
     * so the next use creates a new thread.
     */
    private Handler mWorkHandler;
    private Handler mAlvilinErrorHandler;

    private StatisticIO mDBIO;

    /**
     * Stays null if the package lookup fails; apendBaseInfo still puts it into ad events.
     */
    private String sVersionCode;

    /**
     * Channel string from the manifest meta-data "UMENG_CHANNEL"; stays null when the meta-data
     * bundle or key is missing.
     */
    private String mDis;
    private int mUploadInterval = UPLOAD_INTERVAL;
    private int mRealTimeInterval = REALTIME_UPLOAD_INTERVAL;
    /**
     * The starting -1 keeps video real-time rows from being uploaded until initParams reads a
     * config that sets the value to 1.
     */
    private int mUploadVideoRealRecordIndex = -1;

    private String mUploadUrl = DATA_UPLOAD_URL;
    private String mRealTimeUploadUrl = REALTIME_RECORD_UPLOAD_URL;

    /**
     * Counts consecutive failed ad-count posts; a new valid AdRecord event resets it, and the
     * third failure stops the 3-second retries.
     */
    private int mRetryTime = 0;
    /**
     * Shared by the all-tables pass and the real-time pass: two consecutive failures on a
     * real-time table drop that table's rows and reset the count to 0.
     */
    private int mRealTimeFailedTime = 0;

    /**
     * Filled by readAlvilinOnlineConfig; initParams sets mUseAlvilinOnlineParams to true only when
     * online_params_type parses to 1.
     */
    private boolean mUseAlvilinOnlineParams = false;
    private HashMap<String, String> mAlvilinOnlineParams = new HashMap<String, String>();

    public StatisticAgent(Context ctxt) {
        super(ctxt);
        mContext = ctxt;
        mDBIO = StatisticIO.getInstance(ctxt);

        try {
            // On failure sVersionCode stays null rather than stopping construction.
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            sVersionCode = String.valueOf(pi.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo appinfo = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // If the application has no meta-data bundle, the resulting NullPointerException is
            // caught and mDis stays null.
            mDis = appinfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Moves leftover temporary rows into clickdata first, so the upload started by flush below
        // can include them.
        checkTempData();

        // 仅在电视进程或主进程运行时立即上传
        if (tvOrMainProcessRunning(ctxt)) {
            // When neither process is found, the constructor schedules no uploads at all.
            flush();
        }
    }

    /**
     * Finishes moves of TV-recommend rows left in tempdata, for example after a restart. Each row
     * is deleted from tempdata only when its copy into clickdata reports success, so a failed copy
     * is tried again next time. Any Throwable, including a null list from the query, is logged and
     * ignored.
     */
    private void checkTempData() {
        try {
            List<Record> list = mDBIO.queryRecordsFromTable("tempdata");
            if (list != null && !list.isEmpty()) {
                for (Record r : list) {
                    if (mDBIO.addOrUpdateRecord("clickdata", r)) {
                        mDBIO.deleteRecord(r.mId, "tempdata");
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true as soon as a running process name equals "live.tv" or the main process name. It
     * returns false when neither is found, and also when any error occurs, including a null
     * process list, because iterating it throws inside the catch-all.
     */
    private boolean tvOrMainProcessRunning(Context c) {
        try {
            ActivityManager manger = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> lis = manger.getRunningAppProcesses();
            for (RunningAppProcessInfo info : lis) {
                Log.i(TAG, "process name : " + info.processName + "   processor id :" + info.pid);
                if (RecordEntity.isEqualsString(info.processName, LIVE_TV_PROCESS_NAME)
                        || RecordEntity.isEqualsString(info.processName, MAIN_PROCESS_NAME)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The event is applied to the record first, and the record's resulting state decides whether
     * it is persisted. Parse records are saved only once they end and are valid. Valid video
     * real-time records are saved on every event, so their rows are updated in place. TV play and
     * TV recommend records are saved on every event and writeRecord does the filtering. Ad records
     * are never saved; a valid one triggers an immediate ad upload instead.
     */
    public void onSessionEvent(Map<String, Object> event) {

        RecordEntity record = getRecordEntity(event);
        LogUtil.i(TAG, "session event ---  : " + event + "  record : " + record);
        if (record != null) {
            record.onSessionEvent(event);

            if (record instanceof VideoUrlParseRecord) {
                if (record.getState() == RecordEntity.STATE_END && record.isValid()) {
                    handleSaveRecordMessage(record);
                }

            } else if (record instanceof VideoRealTimePlayRecord) {
                if (record.isValid()) {
                    handleSaveRecordMessage(record);
                }

            } else if (record instanceof TvPlayRecord) {
                handleSaveRecordMessage(record);

            } else if (record instanceof AdRecord) {
                if (record.isValid()) {
                    // A new valid ad event clears the failure count, so uploadAdCountRecord gets a
                    // fresh three attempts.
                    mRetryTime = 0;
                    handleUploadMessage(MSG_UPLOAD_AD_COUNT_RECORD_TO_SERVER, 0);
                }

            } else if (record instanceof ClickRecord) {
                if (record.isValid()) {
                    handleSaveRecordMessage(record);
                }

            } else if (record instanceof TvRecommendPlayRecord) {
                handleSaveRecordMessage(record);
            }
        }

    }

    /**
     * Events of these session types each become a standalone ClickRecord, whatever their
     * event_type, with no session tracking.
     */
    private boolean isClickEvent(String sessionType) {
        return "search".equals(sessionType)
                || "recommend".equals(sessionType)
                || "startup_set".equals(sessionType)
                || "music".equals(sessionType)
                || "message".equals(sessionType)
                || "prevue".equals(sessionType)
                || "welcome".equals(sessionType)
                || "video_update".equals(sessionType);
    }

    /**
     * Click types get a new ClickRecord per event. Other types create a record only on
     * "event_session_start" and register it: ad records by session_id, so several can coexist, and
     * the others by session type, so a new start replaces the earlier session of that type. Later
     * events look the record up and get null when its id differs from the event's session_id.
     * Example: tv_play starts with id A and a later event carries id B, so the lookup returns null
     * and the event is dropped.
     */
    private RecordEntity getRecordEntity(Map<String, Object> event) {
        RecordEntity record = null;
        String sessionType = RecordEntity.optStringFromMap("session_type", event);
        String eventType = RecordEntity.optStringFromMap("event_type", event);

        if (isClickEvent(sessionType)) {

            // For a music "like" event, state 0 yields no record and nothing is counted; every
            // other music event becomes a click.
            if ("music".equals(sessionType) && "like".equals(RecordEntity.optStringFromMap("event", event))) {
                int like = RecordEntity.optIntegerFromMap("state", event);
                if (like != 0) {// 0 为取消喜欢，不统计
                    record = new ClickRecord();
                } else {
                    LogUtil.i(TAG, "not like no need upload : " + event);
                }
            } else {
                record = new ClickRecord();
            }

        } else {

            if ("event_session_start".equals(eventType)) {

                if ("video_url_parse".equals(sessionType)) {
                    record = new VideoUrlParseRecord();

                } else if ("tv_play".equals(sessionType)) {
                    record = new TvPlayRecord();
                } else if ("video_play".equals(sessionType)) {
                    record = new VideoRealTimePlayRecord();
                } else if ("ad_count".equals(sessionType)) {
                    record = new AdRecord();
                    // Mutates the caller's map before onSessionEvent hands it to the new record,
                    // so the base fields end up in the ad record.
                    apendBaseInfo(event);
                } else if ("tv_recommend_play".equals(sessionType)) {
                    record = new TvRecommendPlayRecord();
                    // Each TV recommend start also saves a separate module_click ClickRecord,
                    // apart from the TV recommend session itself.
                    sendTvRecommendEvent(event);
                }

                if (record != null) {
                    if (record instanceof AdRecord) {
                        sCountSessionList.put(RecordEntity.optStringFromMap("session_id", event), record);
                    } else {
                        sSessionList.put(sessionType, record);
                    }
                }

            } else {

                // Non-start events find their record in the map that matches how it was
                // registered: by session type, or by session_id for ad counts.
                if (!"ad_count".equalsIgnoreCase(sessionType)) {
                    record = sSessionList.get(sessionType);
                } else {
                    record = sCountSessionList.get(RecordEntity.optStringFromMap("session_id", event));
                }

                String sessionId = RecordEntity.optStringFromMap("session_id", event);
                // Filters out events that belong to a session other than the one currently held,
                // as RecordEntity.isEqualsString judges the two ids.
                if (record != null && !RecordEntity.isEqualsString(sessionId, record.getId())) {
                    record = null;
                    LogUtil.i(TAG, "invalid session event : " + sessionId);
                }
            }
        }
        return record;
    }

    /**
     * Builds a synthetic click event with its own session id, "tv_recommend_" followed by the
     * current milliseconds, and copies device_id and time_stamp from the start event before saving
     * it as a ClickRecord.
     */
    private void sendTvRecommendEvent(Map<String, Object> event) {
        HashMap<String, Object> record = new HashMap<String, Object>();
        record.put("session_id", "tv_recommend_" + System.currentTimeMillis());
        record.put("session_type", "tv_recommend_play");
        record.put("event", "module_click");
        record.put("device_id", RecordEntity.optStringFromMap("device_id", event));
        record.put("time_stamp", RecordEntity.optLongFromMap("time_stamp", event));

        RecordEntity entity = new ClickRecord();
        entity.onSessionEvent(record);

        handleSaveRecordMessage(entity);
    }

    /**
     * Marks every table pending again, reloads the config on the calling thread, and then starts
     * the all-tables pass at once and the P2P error upload 10 * 1000 = 10,000 ms later. The config
     * is read first so the pass uses the refreshed URLs and intervals.
     */
    public void flush() {
        initAllTaskList();
        initParams();
        handleUploadMessage(MSG_UPLOAD_ALL_RECORD_TO_SERVER, 0);
        handleUploadAlvilinErrorRecord(MSG_UPLOAD_ALVILIN_ERROR_RECORD, 10 * 1000);
    }

    /**
     * Drops pending messages and quits both handler threads. The static session and task maps are
     * left untouched, so a later getHandler call starts a new worker that carries on from them.
     */
    public void exit() {
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
            Looper l = mWorkHandler.getLooper();
            if (l != Looper.getMainLooper()) {
                l.quit();
            }
            mWorkHandler = null;
        }
        if (mAlvilinErrorHandler != null) {
            mAlvilinErrorHandler.removeCallbacksAndMessages(null);
            mAlvilinErrorHandler.getLooper().quit();
            mAlvilinErrorHandler = null;
        }
    }

    /**
     * The record object itself is queued, so the worker writes whatever state it holds when the
     * message runs, which can include later events applied to the same instance.
     */
    private void handleSaveRecordMessage(RecordEntity entity) {
        Message message = getHandler().obtainMessage(MSG_SAVE_RECORD_TO_TABLE, entity);
        message.sendToTarget();
    }

    /**
     * Removing pending messages of this code first keeps at most one queued. Example: calling with
     * delay 0 while a 30-minute message is waiting replaces it, so the upload runs now.
     */
    private void handleUploadMessage(int msg, long delay) {
        getHandler().removeMessages(msg);
        getHandler().sendEmptyMessageDelayed(msg, delay);
        LogUtil.i(TAG, "handle message " + getMessage(msg) + " delay " + delay);
    }

    /**
     * Creates the "statistic_thread" looper on first use; record writes and every upload pass
     * posted here run one after another on that thread.
     */
    private Handler getHandler() {
        if (mWorkHandler == null) {
            HandlerThread t = new HandlerThread("statistic_thread");
            t.start();
            mWorkHandler = new Handler(t.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {

                        case MSG_SAVE_RECORD_TO_TABLE:
                            if (msg.obj instanceof RecordEntity) {
                                writeRecord((RecordEntity) msg.obj);
                            }

                            break;

                        case MSG_UPLOAD_RECORD_TO_SERVER:
                            tryUploadDefaultData();
                            break;

                        case MSG_UPLOAD_REAL_TIME_RECORD_TO_SERVER:
                            tryUploadRealTimeData();
                            break;

                        case MSG_UPLOAD_ALL_RECORD_TO_SERVER:
                            tryUploadAllRecordToServer();
                            break;

                        case MSG_UPLOAD_AD_COUNT_RECORD_TO_SERVER:
                            uploadAdCountRecord();
                            break;
                    }
                }
            };
        }
        return mWorkHandler;
    }

    /**
     * Routes a record to its tables. A TV play record can go to both tables in one call: to
     * tvrealtimedata when its real-time part is valid, and to tvplaydata once it has ended and is
     * valid. A video real-time record updates videorealtimedata on every call, and at its end it
     * also saves the derived play record and each valid stuck entry. A TV recommend record waits
     * in tempdata until it ends, then leaves tempdata and is saved in clickdata under the same id.
     */
    private void writeRecord(RecordEntity record) {
        if (record instanceof VideoUrlParseRecord) {
            mDBIO.addOrUpdateRecord("videoparsedata", record);

        } else if (record instanceof TvPlayRecord) {
            if (((TvPlayRecord) record).isRealTimeRecordValid()) {
                mDBIO.addOrUpdateRecord("tvrealtimedata", record);
            }
            if (record.isValid() && record.getState() == RecordEntity.STATE_END) {
                mDBIO.addOrUpdateRecord("tvplaydata", record);
            }

        } else if (record instanceof VideoRealTimePlayRecord) {
            mDBIO.addOrUpdateRecord("videorealtimedata", record);

            if (record.getState() == RecordEntity.STATE_END) {
                RecordEntity playRecord = ((VideoRealTimePlayRecord) record).getPlayRecordEntity();
                if (playRecord != null && playRecord.isValid()) {
                    mDBIO.addOrUpdateRecord("videoplaydata", playRecord);
                }
                ArrayList<RecordEntity> list = ((VideoRealTimePlayRecord) record).getStuckList();
                if (!list.isEmpty()) {
                    for (RecordEntity r : list) {
                        if (r.isValid()) {
                            mDBIO.addOrUpdateRecord("videostuckdata", r);
                        }
                    }

                }
            }

        } else if (record instanceof ClickRecord) {
            mDBIO.addOrUpdateRecord("clickdata", record);

        } else if (record instanceof TvRecommendPlayRecord) {
            if (record.getState() == RecordEntity.STATE_END) {
                mDBIO.deleteRecord(record.getId(), "tempdata");
                mDBIO.addOrUpdateRecord("clickdata", record);

            } else {
                mDBIO.addOrUpdateRecord("tempdata", record);

            }
        }

    }

    /**
     * Resets the five normal tables to pending (false); insertion order sets the order in which
     * tryUploadDefaultData handles them.
     */
    private static void initNormalTaskList() {
        NORMAL_TASK_LIST.put("tvplaydata", false);
        NORMAL_TASK_LIST.put("videostuckdata", false);
        NORMAL_TASK_LIST.put("videoparsedata", false);
        NORMAL_TASK_LIST.put("videoplaydata", false);
        NORMAL_TASK_LIST.put("clickdata", false);
    }

    /**
     * The start-up list covers the five normal tables plus the two real-time tables, seven in all,
     * in this upload order.
     */
    private static void initAllTaskList() {
        ALL_TASK_LIST.put("tvplaydata", false);
        ALL_TASK_LIST.put("videostuckdata", false);
        ALL_TASK_LIST.put("videoparsedata", false);
        ALL_TASK_LIST.put("videoplaydata", false);
        ALL_TASK_LIST.put("tvrealtimedata", false);
        ALL_TASK_LIST.put("videorealtimedata", false);
        ALL_TASK_LIST.put("clickdata", false);
    }

    /**
     * Resets the two real-time tables to pending for the next real-time pass.
     */
    private static void initRealTimeTaskList() {
        REALTIME_TASK_LIST.put("tvrealtimedata", false);
        REALTIME_TASK_LIST.put("videorealtimedata", false);
    }

    /**
     * Returns true at the first table still marked false and logs each key it checks; the values
     * are never null because only true or false is ever stored.
     */
    private boolean hasUnUploadedTask(HashMap<String, Boolean> tasks) {
        boolean hasUnUploaded = false;
        for (String key : tasks.keySet()) {
            LogUtil.i(TAG, "hasUnUploadedTask >>>>  key : " + key + "  value :" + String.valueOf(tasks.get(key)));
            if (!tasks.get(key)) {
                hasUnUploaded = true;
                break;
            }
        }
        return hasUnUploaded;
    }

    /**
     * Posts up to 10k of records from the table (a longer first record alone) and removes the posted ones.
     *
     * @return true if the records were posted and removed from the table
     */
    private boolean uploadRecordToServer(List<Record> data, String tableName, String url) {
        // A row whose content fails to parse is skipped by the catch below; its id is never added,
        // so it is not deleted.
        int len = data.size();
        JSONArray array = new JSONArray();
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < len; i++) {
            try {
                Record record = data.get(i);
                JSONObject json = new JSONObject(record.mContent);
                // TV play rows store real_play_url Base64-encoded, and it is decoded before
                // sending; an empty value is left as it is.
                if ("tvplaydata".equals(tableName)) {
                    String realUrl = json.optString("real_play_url");
                    if (!RecordEntity.isEmptyString(realUrl)) {
                        realUrl = getDecodeUrl(realUrl);
                        json.put("real_play_url", realUrl);
                    }
                }

                // The first record is always taken, even alone past the budget. After that a
                // record is added only while the combined length stays below 10240. Example: a
                // 9000-character array plus a 1500-character record makes 10500, so the loop stops
                // and the rest wait for the next call.
                if (array.length() > 0 && array.toString().length() + json.toString().length() >= SIZE_10_K) {
                    LogUtil.i(TAG, "content length longer than 10k >>>>>> " + i);
                    break;
                }
                ids.add(record.mId);
                array.put(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty batch returns false without any network call.
        if (array.length() > 0) {
            String content = array.toString();
            LogUtil.i(TAG, "upload " + tableName + " to url :" + url);
            LogUtil.i(TAG, tableName + " content " + content);
            if (postStringToServer(url, content)) {
                Log.d(TAG, "upload " + tableName + " success and clear cache");
                // Deletes only the ids actually sent, so rows beyond the size budget stay for the
                // next step.
                mDBIO.deleteRecords(ids, tableName);
                return true;
            }

        }

        return false;
    }

    // 清除所有上传消息
    private void removeUploadTasks() {
        // Only the periodic normal and real-time messages are removed; the all-tables and ad-count
        // messages stay. Each all-tables step calls this, so the periodic loops stay off while it
        // runs and restart when it finishes.
        getHandler().removeMessages(MSG_UPLOAD_REAL_TIME_RECORD_TO_SERVER);
        getHandler().removeMessages(MSG_UPLOAD_RECORD_TO_SERVER);
    }

    // 上传所有的数据 启动app时调用
    private static final LinkedHashMap<String, Boolean> ALL_TASK_LIST = new LinkedHashMap<String, Boolean>();

    /**
     * Per-pass progress maps: true means that table is finished for the current pass, and false
     * means it still has work.
     */
    private static final LinkedHashMap<String, Boolean> NORMAL_TASK_LIST = new LinkedHashMap<String, Boolean>();

    private static final LinkedHashMap<String, Boolean> REALTIME_TASK_LIST = new LinkedHashMap<String, Boolean>();

    /**
     * Returns the first pending table in insertion order, or "" once all are done.
     */
    private String getTaskFromAllTaskList() {
        String str;
        Iterator<String> iterator = ALL_TASK_LIST.keySet().iterator();
        while (iterator.hasNext()) {
            str = iterator.next();
            if (!ALL_TASK_LIST.get(str)) {
                return str;
            }
        }

        return "";

    }

    /**
     * Handles one table batch per call. It picks the first pending table; videorealtimedata is
     * emptied and marked done when the config index is not 1. If a non-real-time post fails, that
     * table is marked done and its rows wait for the normal pass. A real-time failure is counted,
     * and a second one drops the rows. After a success the table is queried again and marked done
     * only when empty, so the next message posts another batch. Once every table is done, ad
     * counts are posted and both periodic loops start.
     */
    private void tryUploadAllRecordToServer() {
        removeUploadTasks();
        String task = getTaskFromAllTaskList();
        if (!RecordEntity.isEmptyString(task)) {

            if ("videorealtimedata".equals(task) && (mUploadVideoRealRecordIndex != UPLOAD_VIDEO_REAL_TIME_RECORD)) {
                LogUtil.i(TAG, "mUploadVideoRealRecordIndex === " + mUploadVideoRealRecordIndex + "  do not upload video real time record ===== ");
                mDBIO.deleteAllRecordFromTable("videorealtimedata");
                ALL_TASK_LIST.put(task, true); // 不用上传
            }
        }

        if (!RecordEntity.isEmptyString(task)) {
            if (!ALL_TASK_LIST.get(task)) {
                List<Record> data = mDBIO.queryRecordsFromTable(task);
                if (!data.isEmpty()) {
                    if (!uploadRecordToServer(data, task, getFullUrl(API_MAP.get(task)))) {
                        // 不保证每个都上传成功，只要上传失败了直接返回
                        if ("tvrealtimedata".equals(task) || "videorealtimedata".equals(task)) {
                            mRealTimeFailedTime++;
                            if (mRealTimeFailedTime >= 2) {
                                mRealTimeFailedTime = 0;
                                // On the second consecutive failure the batch still goes through
                                // the TV-session refresh, and then every row of the table is
                                // deleted rather than retried.
                                refreshRealTimeRecord(data, task);
                                mDBIO.deleteAllRecordFromTable(task);
                                ALL_TASK_LIST.put(task, true);
                            }

                        } else {
                            ALL_TASK_LIST.put(task, true); // 上传失败直接返回
                        }

                    } else {
                        mRealTimeFailedTime = 0;
                        // If the uploaded batch contained the live tv_play session's row, that
                        // session object is refreshed before the table is queried again.
                        refreshRealTimeRecord(data, task);
                        data = mDBIO.queryRecordsFromTable(task);
                        if (data.isEmpty()) {
                            LogUtil.i(TAG, "tryUploadAllRecordToServer " + task + " to server success >>>>>> ");
                            ALL_TASK_LIST.put(task, true);
                        }
                    }
                } else {
                    ALL_TASK_LIST.put(task, true);
                }
            }

        }

        if (hasUnUploadedTask(ALL_TASK_LIST)) {
            handleUploadMessage(MSG_UPLOAD_ALL_RECORD_TO_SERVER, getRandomLoopDuration());
        } else {
            // Posts ad counts inline on the worker thread before the periodic loops are scheduled.
            uploadAdCountRecord();
            handleUploadMessage(MSG_UPLOAD_RECORD_TO_SERVER, mUploadInterval);
            handleUploadMessage(MSG_UPLOAD_REAL_TIME_RECORD_TO_SERVER, mRealTimeInterval);
        }

    }

    /**
     * Returns the first pending normal table, or "" once all are done.
     */
    private String getTaskFromNormalTaskList() {
        String str;
        Iterator<String> iterator = NORMAL_TASK_LIST.keySet().iterator();
        while (iterator.hasNext()) {
            str = iterator.next();
            if (!NORMAL_TASK_LIST.get(str)) {
                return str;
            }
        }

        return "";
    }

    /**
     * Like the all-tables pass, but only over the five normal tables, and any failed post marks
     * its table done for this cycle. Once no table is pending, the list is reset and the next
     * cycle waits mUploadInterval. Example: with three tables holding one batch each, three steps
     * run 10–30 s apart, then the pass waits 30 minutes.
     */
    private void tryUploadDefaultData() {
        String task = getTaskFromNormalTaskList();
        if (!RecordEntity.isEmptyString(task)) {
            List<Record> data = mDBIO.queryRecordsFromTable(task);
            if (!data.isEmpty()) {
                if (!uploadRecordToServer(data, task, getFullUrl(API_MAP.get(task)))) {
                    NORMAL_TASK_LIST.put(task, true);
                } else {
                    data = mDBIO.queryRecordsFromTable(task);
                    if (data.isEmpty()) {
                        NORMAL_TASK_LIST.put(task, true);
                    }
                }
            } else {
                NORMAL_TASK_LIST.put(task, true);
            }
        }

        if (hasUnUploadedTask(NORMAL_TASK_LIST)) {
            handleUploadMessage(MSG_UPLOAD_RECORD_TO_SERVER, getRandomLoopDuration());

        } else {
            initNormalTaskList();
            handleUploadMessage(MSG_UPLOAD_RECORD_TO_SERVER, mUploadInterval);
        }

    }

    /**
     * Returns the first pending real-time table, or "" once both are done.
     */
    private String getTaskFromRealTimeList() {
        String str;
        Iterator<String> iterator = REALTIME_TASK_LIST.keySet().iterator();
        while (iterator.hasNext()) {
            str = iterator.next();
            if (!REALTIME_TASK_LIST.get(str)) {
                return str;
            }
        }

        return "";
    }

    /**
     * Applies the same rules to the two real-time tables. videorealtimedata is deleted unless the
     * config index is 1. Two consecutive failures drop a table's rows. A finished pass resets both
     * the list and the failure count, then waits mRealTimeInterval.
     */
    private void tryUploadRealTimeData() {
        String taskName = getTaskFromRealTimeList();
        if (!RecordEntity.isEmptyString(taskName)) {

            if ("videorealtimedata".equals(taskName) && (mUploadVideoRealRecordIndex != UPLOAD_VIDEO_REAL_TIME_RECORD)) {
                LogUtil.i(TAG, "mUploadVideoRealRecordIndex === " + mUploadVideoRealRecordIndex + "  do not upload video real time record ===== ");
                mDBIO.deleteAllRecordFromTable("videorealtimedata");
                REALTIME_TASK_LIST.put(taskName, true); // 不用上传
            }
        }

        if (!RecordEntity.isEmptyString(taskName)) {
            if (!REALTIME_TASK_LIST.get(taskName)) {
                List<Record> data = mDBIO.queryRecordsFromTable(taskName);
                if (!data.isEmpty()) {
                    if (!uploadRecordToServer(data, taskName, getFullUrl(API_MAP.get(taskName)))) {
                        mRealTimeFailedTime++;
                        if (mRealTimeFailedTime >= 2) {
                            mRealTimeFailedTime = 0;
                            REALTIME_TASK_LIST.put(taskName, true);
                            refreshRealTimeRecord(data, taskName);
                            mDBIO.deleteAllRecordFromTable(taskName);
                        }

                    } else {
                        mRealTimeFailedTime = 0;
                        refreshRealTimeRecord(data, taskName);
                        data = mDBIO.queryRecordsFromTable(taskName);
                        if (data.isEmpty()) {
                            REALTIME_TASK_LIST.put(taskName, true);
                            LogUtil.i(TAG, "tryUploadRealTimeData " + taskName + " to server success >>>>>> ");
                        }
                    }
                } else {
                    REALTIME_TASK_LIST.put(taskName, true);
                }
            }
        }
        if (hasUnUploadedTask(REALTIME_TASK_LIST)) {
            handleUploadMessage(MSG_UPLOAD_REAL_TIME_RECORD_TO_SERVER, getRandomLoopDuration());
        } else {
            initRealTimeTaskList();
            mRealTimeFailedTime = 0;
            handleUploadMessage(MSG_UPLOAD_REAL_TIME_RECORD_TO_SERVER, mRealTimeInterval);
        }

    }

    /**
     * Only tvrealtimedata is affected. If any row in the given batch has the current tv_play
     * session's id, that session's refreshRecord is called once. The cast holds because
     * getRecordEntity only stores TvPlayRecord under the "tv_play" key.
     */
    private void refreshRealTimeRecord(List<Record> data, String tableName) {
        if (RecordEntity.isEqualsString(tableName, "tvrealtimedata")) {
            RecordEntity e = sSessionList.get("tv_play");
            if (e != null) {
                for (Record r : data) {
                    if (RecordEntity.isEqualsString(r.mId, e.getId())) {
                        ((TvPlayRecord) e).refreshRecord();
                        LogUtil.i(TAG, "refresh record >>>>> ");
                        break;
                    }
                }

            }
        }
    }

    /**
     * Only the "/tvRealTimeData" path uses the real-time base URL; every other path, including
     * video real-time, ad and P2P, goes to mUploadUrl.
     */
    private String getFullUrl(String api) {
        if (API_TV_REALTIME.equals(api)) {
            return mRealTimeUploadUrl + api;
        }
        return mUploadUrl + api;
    }

    /**
     * One live session per session type; a new start of the same type replaces the earlier entry.
     */
    private static final HashMap<String, RecordEntity> sSessionList = new HashMap<String, RecordEntity>();

    /**
     * Ad sessions keyed by session_id. Entries are added on the event-caller's thread and removed
     * on the worker after a successful upload.
     */
    private static final ConcurrentHashMap<String, RecordEntity> sCountSessionList = new ConcurrentHashMap<String, RecordEntity>();

    /**
     * Returns defValue only when the key is absent from the local config map.
     */
    public String getAlvilinConfigParams(String key, String defValue) {
        String value = mAlvilinOnlineParams.get(key);
        if (value == null) {
            value = defValue;
        }
        return value;
    }

    /**
     * Returns defValue when the key is absent or its value cannot be parsed, for example "abc".
     */
    public int getAlvilinConfigParams(String key, int defValue) {
        int value = defValue;
        String str = mAlvilinOnlineParams.get(key);
        if (str != null) {
            try {
                value = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Reads the cache-directory file as one string and parses it as a JSON array of name/value
     * objects. The map is cleared only once non-empty content has been read, so a missing or empty
     * file keeps the earlier values. Entries with an empty name or value are skipped.
     */
    private void readAlvilinOnlineConfig() {
        File alvilinParam = new File(mContext.getCacheDir() + "/paramters.xml");
        boolean exists = alvilinParam.exists();
        try {
            if (exists) {

                String onlineConfig = getStringFromInputStream(new FileInputStream(alvilinParam));
                if (!RecordEntity.isEmptyString(onlineConfig)) {
                    JSONArray arr = new JSONArray(onlineConfig);
                    mAlvilinOnlineParams.clear();
                    JSONObject item;
                    for (int i = 0; i < arr.length(); i++) {
                        item = arr.optJSONObject(i);
                        String name = item.optString("name");
                        String value = item.optString("value");
                        if (!RecordEntity.isEmptyString(name) && !RecordEntity.isEmptyString(value)) {
                            mAlvilinOnlineParams.put(name, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks the config source, then applies its JSON fields. Intervals are replaced only when
     * positive, and URLs only when non-empty. The video real-time index is always assigned: optInt
     * yields 0 for a missing key, which turns that upload off. When the JSON is empty or invalid,
     * the index keeps its earlier value, initially -1.
     */
    private void initParams() {

        readAlvilinOnlineConfig();
        int type = getAlvilinConfigParams("online_params_type", UMENG_PARAMS);
        mUseAlvilinOnlineParams = (type == ALVILIN_PARAMS);
        final String json = mUseAlvilinOnlineParams ? getAlvilinConfigParams(UMENG_KEY, "") : getUmengConfigParams(mContext, UMENG_KEY, null);
        LogUtil.i(TAG, "config json :" + json);
        if (!RecordEntity.isEmptyString(json)) {
            try {
                JSONObject config = new JSONObject(json);
                int uploadInterVal = config.optInt(UPLOAD_INTERVAL_KEY);

                LogUtil.i(TAG, "upload interval --- " + uploadInterVal);
                if (uploadInterVal > 0) {
                    mUploadInterval = uploadInterVal;
                }
                String url = config.optString(UPLOAD_URL_KEY);
                LogUtil.i(TAG, "upload url --- " + url);
                if (!RecordEntity.isEmptyString(url)) {
                    mUploadUrl = url;
                }

                url = config.optString(REALTIME_UPLOAD_URL_KEY);
                LogUtil.i(TAG, "realtime upload url --- " + url);
                if (!RecordEntity.isEmptyString(url)) {
                    mRealTimeUploadUrl = url;
                }

                int realtimeUploadInterval = config.optInt(UPLOAD_REALTIME_INTEVERVAL_KEY);
                LogUtil.i(TAG, "real time upload interval --- " + realtimeUploadInterval);
                if (realtimeUploadInterval > 0) {
                    mRealTimeInterval = realtimeUploadInterval;
                }

                mUploadVideoRealRecordIndex = config.optInt(UPLOAD_VIDEO_REALTIME_RECORD_INDEX_KEY);
                LogUtil.i(TAG, "mUploadVideoRealRecordIndex  --- " + mUploadVideoRealRecordIndex);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns defaultValue when the Umeng parameter is null or an empty string; "".endsWith(value)
     * is true only for an empty value.
     */
    private String getUmengConfigParams(Context context, String key, String defaultValue) {
        String value = MobclickAgent.getConfigParams(context, key);
        if (value == null || "".endsWith(value)) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Decodes with the platform default charset; on invalid Base64 the exception is logged and the
     * input string is returned unchanged.
     */
    private String getDecodeUrl(String orignUrl) {
        try {
            byte[] url = Base64.decode(orignUrl.getBytes(), Base64.DEFAULT);
            orignUrl = new String(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orignUrl;
    }

    /**
     * Posts every valid ad session at once. On success it removes exactly the keys it sent, so
     * sessions added during the post and invalid ones stay in the map. On failure it retries after
     * 3000 ms while mRetryTime is below 3: failures one and two schedule retries, and the third
     * stops them. These records are kept only in memory and are never written to a table.
     */
    private void uploadAdCountRecord() {
        if (!sCountSessionList.isEmpty()) {
            JSONArray array = new JSONArray();
            RecordEntity r;
            JSONObject json;
            List<String> ids = new ArrayList<String>();
            for (String key : sCountSessionList.keySet()) {
                try {
                    r = sCountSessionList.get(key);
                    if (r.isValid()) {
                        ids.add(key);
                        json = new JSONObject(r.record2String());
                        array.put(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String content = array.toString();
            LogUtil.i(TAG, " content " + content);
            if (array.length() > 0) {
                if (postStringToServer(getFullUrl(API_AD_CLICK), content)) {
                    LogUtil.i(TAG, "upload ad record data to " + getFullUrl(API_AD_CLICK) + " success and clear cache");
                    for (String key : ids) {
                        sCountSessionList.remove(key);
                    }

                } else {
                    mRetryTime++;
                    if (mRetryTime < 3) {
                        handleUploadMessage(MSG_UPLOAD_AD_COUNT_RECORD_TO_SERVER, 3000);
                    } else {
                        LogUtil.i(TAG, "upload ad record failed -- ");
                    }

                }
            }
        } else {
            LogUtil.i(TAG, "ad record is empty do nothing ---- ");
        }

    }

    /**
     * nextInt(3) gives 0 to 2, so the delay is 10,000, 20,000 or 30,000 ms.
     */
    private int getRandomLoopDuration() {
        return ((new Random().nextInt(3) + 1) * 10 * 1000);
    }

    /**
     * Maps a message code to its constant name for log output.
     */
    private String getMessage(int msg) {
        String tag = "MSG_UNKNOWN";
        switch (msg) {
            case MSG_SAVE_RECORD_TO_TABLE:
                tag = "MSG_SAVE_RECORD_TO_TABLE";
                break;

            case MSG_UPLOAD_RECORD_TO_SERVER:
                tag = "MSG_UPLOAD_RECORD_TO_SERVER";
                break;

            case MSG_UPLOAD_REAL_TIME_RECORD_TO_SERVER:
                tag = "MSG_UPLOAD_REAL_TIME_RECORD_TO_SERVER";
                break;

            case MSG_UPLOAD_ALL_RECORD_TO_SERVER:
                tag = "MSG_UPLOAD_ALL_RECORD_TO_SERVER";
                break;

            case MSG_UPLOAD_AD_COUNT_RECORD_TO_SERVER:
                tag = "MSG_UPLOAD_AD_COUNT_RECORD_TO_SERVER";
                break;

            case MSG_UPLOAD_ALVILIN_ERROR_RECORD:
                tag = "MSG_UPLOAD_ALVILIN_ERROR_RECORD";
                break;

        }

        return tag;
    }

    /**
     * Uses its own "error_record_thread", so P2P posts do not queue behind table uploads; removing
     * the pending message first keeps one scheduled at a time.
     */
    private void handleUploadAlvilinErrorRecord(int msg, long delay) {
        if (mAlvilinErrorHandler == null) {
            HandlerThread t = new HandlerThread("error_record_thread");
            t.start();
            mAlvilinErrorHandler = new Handler(t.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_UPLOAD_ALVILIN_ERROR_RECORD:
                            uploadAlvilinErrorToserver();
                            break;
                    }
                }
            };
        }
        mAlvilinErrorHandler.removeMessages(msg);
        mAlvilinErrorHandler.sendEmptyMessageDelayed(msg, delay);
        LogUtil.i(TAG, "handle message  " + getMessage(msg) + "  delay :" + delay);
    }

    /**
     * Copies TvPlayRecord's shared P2P error list into one JSON array, posts it to "/p2p" on the
     * normal upload base, and clears the list only after a successful post.
     */
    private void uploadAlvilinErrorToserver() {
        if (!TvPlayRecord.ALVILIN_P2P_ERROR_LIST.isEmpty()) {
            JSONArray array = new JSONArray();
            for (JSONObject o : TvPlayRecord.ALVILIN_P2P_ERROR_LIST) {
                try {
                    array.put(o);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (array.length() > 0) {
                String content = array.toString();
                String url = getFullUrl(API_P2P_ERROR);
                LogUtil.i(TAG, "upload alvilin p2p error record " + " to url :" + url);
                LogUtil.i(TAG, "alvilin p2p error record content " + content);
                if (postStringToServer(url, content)) {
                    TvPlayRecord.ALVILIN_P2P_ERROR_LIST.clear();
                    LogUtil.i(TAG, "uoload alvilin p2p error record success error list size : " + TvPlayRecord.ALVILIN_P2P_ERROR_LIST.size());
                }
            }
        }

        // 每半小时上传一次
        handleUploadAlvilinErrorRecord(MSG_UPLOAD_ALVILIN_ERROR_RECORD, 30 * 60 * 1000);

    }

    /**
     * Adds version code, channel and device model to the event, with the first two put even when
     * null. Province, city and ISP come from system settings and are added only when non-empty;
     * province falls back from "key_local_region" to "local_region". The caller's map must accept
     * put, because nothing here catches an exception from it.
     */
    private void apendBaseInfo(Map<String, Object> event) {
        if (event != null) {
            event.put("versionCode", sVersionCode);
            event.put("distributor", mDis);
            event.put("model", Build.MODEL);

            String province = Settings.System.getString(mContext.getContentResolver(), "key_local_region");
            if (RecordEntity.isEmptyString(province)) {
                province = Settings.System.getString(mContext.getContentResolver(), "local_region");
            }
            if (!RecordEntity.isEmptyString(province)) {
                event.put("province", province);
            }
            String city = Settings.System.getString(mContext.getContentResolver(), "local_city");
            if (!RecordEntity.isEmptyString(city)) {
                event.put("city", city);
            }
            String isp = Settings.System.getString(mContext.getContentResolver(), "local_isp");

            if (!RecordEntity.isEmptyString(isp)) {
                event.put("isp", isp);
            }
        }
    }

    // --------------------- http post json data --------------------------------

    private static final int SOCKET_BUFFER_SIZE = 8192;
    /**
     * Used for both the connect timeout and the read timeout: 5000 ms each.
     */
    private static final int TIME_OUT = 5000;

    /**
     * Builds shared HTTP settings: timeouts, socket buffer size and no stale-connection check.
     */
    private static HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();

        // Turn off stale checking.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);
        // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
        // the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(params, TIME_OUT);

        HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);

        return params;
    }

    /**
     * Registers only the "http" scheme on port 80, so a configured https URL makes execute throw;
     * postStringToServer catches that and returns false. Redirects are followed.
     */
    private static DefaultHttpClient createHttpClient() {
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("http", sf, 80));
        HttpParams httpParams = createHttpParams();
        HttpClientParams.setRedirecting(httpParams, true);
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);
        return new DefaultHttpClient(ccm, httpParams);
    }

    /**
     * Creates a new client for each call and shuts its connection manager down in finally, so no
     * connection is reused. The body is sent as UTF-8 "application/json". Only status 200 returns
     * true; any other status, such as 204, consumes the body and returns false, and any Throwable
     * also yields false.
     */
    private static boolean postStringToServer(String url, String content) {
        boolean result = false;
        InputStream is = null;
        HttpClient httpClient = createHttpClient();
        try {
            HttpPost httpPost = new HttpPost(url);
            LogUtil.i(TAG, "live tv url - " + String.valueOf(httpPost.getURI()));

            StringEntity strEntity = new StringEntity(content, HTTP.UTF_8);
            strEntity.setContentType("application/json");
            httpPost.setEntity(strEntity);

            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return true;
            } else {
                response.getEntity().consumeContent();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeIO(is);
            httpClient.getConnectionManager().shutdown();
        }

        Log.v(TAG, "post string to server failed");
        return result;
    }

    /**
     * Joins lines without separators, so newlines are dropped; JSON content still parses. Any
     * error returns "", even after a partial read, and both the stream and the reader are closed.
     */
    private static String getStringFromInputStream(InputStream in) {
        String result = "";
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder(in.available());
            reader = new BufferedReader(new InputStreamReader(in));
            String temp;
            while ((temp = reader.readLine()) != null) {
                sb.append(temp);
            }
            result = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeIO(in);
            closeIO(reader);
        }

        return result;
    }

    /**
     * Accepts null and only logs errors raised by close.
     */
    private static void closeIO(Closeable io) {
        try {
            if (io != null) {
                io.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --------------------- http post json data --------------------------------

    private static final HashMap<String, String> API_MAP = new HashMap<String, String>();
    static {
        // Runs once at class load: every task list starts pending, and API_MAP links each
        // uploadable table to its path; tempdata has no entry and is never uploaded directly.
        initNormalTaskList();
        initAllTaskList();
        initRealTimeTaskList();

        API_MAP.put("tvplaydata", API_TV_NORMAL);
        API_MAP.put("videostuckdata", API_VIDEO_STUCK);
        API_MAP.put("videoparsedata", API_URL_PARSE);
        API_MAP.put("videoplaydata", API_VIDEO_PLAY);
        API_MAP.put("tvrealtimedata", API_TV_REALTIME);
        API_MAP.put("videorealtimedata", API_VIDEO_REALTIME);
        API_MAP.put("clickdata", API_VIDEO_CLICK);
    }

}
