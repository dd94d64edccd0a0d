/*
 * Abstract base for statistic records: it holds the shared key, event and session name constants
 * and static helpers that read typed values from an event map. It also defines the contract that
 * subclasses fill in. Events are passed to onSessionEvent as maps; subclasses take out the fields
 * they use and usually copy the rest into JSON with addFieldToRecord. StatisticIO stores getId as
 * the row id and record2String as the row content.
 */
package com.alvilin.plugincenter.misc.statistic.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class RecordEntity {

    /**
     * AdRecord removes this key before copying fields, so the event type does not appear in its
     * JSON.
     */
    public static final String KEY_EVENT_TYPE = "event_type";

    // Session ID
    public static final String KEY_SESSION_ID = "session_id";

    // Session Type
    public static final String KEY_SESSION_TYPE = "session_type";

    // session开始事件
    public static final String EVENT_SESSION_START = "event_session_start";

    // session结束事件
    protected static final String EVENT_SESSION_END = "event_session_end";

    // session存活事件
    public static final String EVENT_SESSION_LIVE = "session_live";

    public static final String SESSION_WELCOME = "welcome";

    public static final String SESSION_RECOMMEND = "recommend"; // 首页推荐

    public static final String SESSION_SEARCH = "search"; // 搜索

    /**
     * Same value as ClickRecord's private id constant; a click of this type gets this fixed id.
     */
    public static final String SESSION_STARTUP_SET = "startup_set";// 开机设置

    public static final String SESSION_MESSAGE = "message";

    public static final String SESSION_MUSIC = "music";

    public static final String SESSION_AD_COUNT = "ad_count";

    public static final String SESSION_PREVUE = "prevue";

    public static final String SESSION_VIDEO_UPDATE = "video_update";

    public static final String SESSION_TV_PLAY = "tv_play";

    public static final String SESSION_VIDEO_URL_PARSE = "video_url_parse";

    public static final String SESSION_VIDEO_PLAY = "video_play";

    public static final String SESSION_TV_RECOMMEND_PLAY = "tv_recommend_play";

    public static final String KEY_TYPE = "type";

    public static final String KEY_DATE_TIME = "date_time";

    public static final String KEY_ISP = "isp";

    public static final String KEY_REGION = "region";

    protected static final String KEY_AREA = "area";

    public static final String KEY_DEVICEID = "device_id";

    public static final String KEY_MODEL = "model";

    public static final String KEY_STATE = "state";

    public static final String KEY_URL_INFO = "url_info";

    // 节目ID
    public static final String KEY_PROGRAM_ID = "program_id";

    // 节目URL
    public static final String KEY_PROGRAM_URL = "program_url";

    // 播放起始的offset
    public static final String KEY_LOAD_START = "load_start";

    // 节目播放时长
    public static final String KEY_PROGRAM_DURATION = "program_duration";

    // 实时更新当前时间
    public static final String KEY_LAST_UPDATE = "last_update";

    // 播放出错信息
    public static final String KEY_ERROR_CODE = "error_code";

    public static final String KEY_DEFINITION = "definition";

    public static final String KEY_REAL_PLAY_URL = "real_play_url";

    public static final String KEY_EVENT = "event";

    public static final String KEY_TIME_STAMP = "time_stamp";

    /**
     * STATE_LIVE and STATE_END are the only two values getState returns in the subclasses shown.
     */
    public static final int STATE_LIVE = 1;

    public static final int STATE_END = 2;

    // 切换解码器
    public static final String EVENT_CHANGE_DECODER = "decoder_change";

    // 切换片源
    public static final String EVENT_CHANGE_SOURCE = "source_change";

    // 播放停顿
    public static final String EVENT_PAUSE = "pause";

    // 从停顿或seek状态恢复播放
    public static final String EVENT_CONTINUE = "continue";

    // 出现卡顿
    public static final String EVENT_STUCK_START = "stuck_start";

    public static final String EVENT_MUSIC_FAV_CLICK = "like";

    public static final String EVENT_PLAY_ERROR = "play_error";

    public static final String EVENT_SET_PLAY_URL = "set_play_url";

    public static final String EVENT_PREPARED = "prepared";

    protected static final String EVENT_PARSE_START = "parse_start";

    protected static final String EVENT_PARSE_END = "parse_end";

    protected static final String EVENT_PARSER_START_PARSE = "parser_start_parse";

    protected static final String EVENT_PARSER_END_PARSE = "parser_end_parse";

    protected static final String EVENT_LOAD_START = "load_start";

    protected static final String EVENT_LOAD_END = "load_end";

    protected static final String TAG = "RecordEntity";

    // 卡顿判断时长(ms)
    protected static final int STUCK_VALID_DURATION = 1500;

    public static final int RESULT_CODE_ERROR = 501;

    // 正常，无错误
    public static final int ERROR_CODE_NORMAL = 0;

    // 结束
    public static final String KEY_END = "end";

    protected static final String KEY_LOAD_DURATION = "load_duration";

    protected static final String KEY_LOAD_RESULT = "load_result";

    /**
     * Has the same value as KEY_STUCK_DURATION, so both write the same JSON key.
     */
    protected static final String KEY_DURATION = "duration";

    protected static final String KEY_LOCAL_PROVINCE = "province";

    protected static final String KEY_LOCAL_CITY = "city";

    public static final String KEY_JIANPIN = "jianpin";

    public static final String KEY_QUANPIN = "quanpin";

    public static final String KEY_PARSE_START = "parse_start";

    protected static final String KEY_PLAYBACK_START = "playback_start";

    public static final String KEY_PLAYBACK_END = "playback_end";

    protected static final String KEY_PLAYBACK_DURATION = "playback_duration";

    protected static final String KEY_PARSER_LIST = "parser_list";

    protected static final String KEY_PARSER_MODE = "parser_mode";

    protected static final String KEY_PARSER_NAME = "parser_name";

    protected static final String KEY_PARSE_DURATION = "parse_duration";

    protected static final String KEY_PARSE_RESULT = "parse_result";

    protected static final String KEY_STUCK_INFO = "stuck_info";

    protected static final String KEY_DECODER = "decoder";

    protected static final String KEY_STUCK_START = "start";

    protected static final String KEY_STUCK_DURATION = "duration";

    public static final String KEY_PLAY_START = "play_start";
    
    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Identical references are equal, null and the empty string count as equal to each other, and
     * any other pair is compared without regard to case. For example, ("", null) is true and
     * ("ABC", "abc") is true.
     */
    public static boolean isEqualsString(String str1, String str2) {
        if (str1 == str2) {
            return true;
        }

        return isEmptyString(str1) ? isEmptyString(str2) : str1.equalsIgnoreCase(str2);
    }

    /**
     * A new formatter is built on each call, so no formatter instance is shared between threads;
     * it uses the device's default time zone and locale.
     */
    public static String formatDate(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(time));
    }

    /**
     * Leaves the entry in the map and returns an empty string when the key is missing, the map is
     * null, or the value is not a String.
     */
    public static String optStringFromMap(String key, Map<String, Object> map) {
        String result = "";

        if (!isEmptyString(key) && map != null && map.containsKey(key)) {

            Object value = map.get(key);
            if (value instanceof String) {
                result = (String)value;
            }
        }

        return result;
    }

    /**
     * Removes the entry even when the value is not a String, so a value of the wrong type is
     * dropped and not copied later by addFieldToRecord.
     */
    public static String removeStringFromMap(String key, Map<String, Object> map) {
        String result = "";
        if (!isEmptyString(key) && map != null && map.containsKey(key)) {

            Object value = map.remove(key);
            if (value instanceof String) {
                result = (String)value;
            }
        }

        return result;
    }

    /**
     * The value must be exactly a Long; an Integer 5 stored under the key gives -1. The boxed
     * result is never null.
     */
    public static Long optLongFromMap(String key, Map<String, Object> map) {
        long result = -1;
        if (!isEmptyString(key) && map != null && map.containsKey(key)) {

            Object value = map.get(key);
            if (value instanceof Long) {
                result = (Long)value;
            }
        }

        return result;
    }

    /**
     * Same rules as optLongFromMap, but the entry is removed even when its type does not match.
     */
    public static Long removeLongFromMap(String key, Map<String, Object> map) {
        long result = -1;
        if (!isEmptyString(key) && map != null && map.containsKey(key)) {

            Object value = map.remove(key);
            if (value instanceof Long) {
                result = (Long)value;
            }
        }

        return result;
    }

    /**
     * Accepts only an Integer value; anything else, or a missing key, gives -1.
     */
    public static Integer optIntegerFromMap(String key, Map<String, Object> map) {
        int result = -1;
        if (!isEmptyString(key) && map != null && map.containsKey(key)) {

            Object value = map.get(key);
            if (value instanceof Integer) {
                result = (Integer)value;
            }
        }

        return result;
    }

    /**
     * Removes the entry and returns its Integer value, or -1 when it is missing or of another
     * type.
     */
    public static Integer removeIntegerFromMap(String key, Map<String, Object> map) {
        int result = -1;
        if (!isEmptyString(key) && map != null && map.containsKey(key)) {

            Object value = map.remove(key);
            if (value instanceof Integer) {
                result = (Integer)value;
            }
        }

        return result;
    }

    /**
     * AdRecord is valid only after its end event, while ClickRecord is valid whenever it has an
     * id.
     */
    public abstract boolean isValid();

    public abstract void onSessionEvent(Map<String, Object> mapInfo);

    /**
     * Used by StatisticIO as the row's primary key.
     */
    public abstract String getId();

    public abstract int getState();

    /**
     * The serialized string that StatisticIO writes to the content column.
     */
    public abstract String record2String();

    /**
     * Joins the values with a pipe between them, for example [1, 3, 2] gives "1|3|2"; an empty
     * list gives an empty string, and a null list throws.
     */
    protected String decoderList2String(List<Integer> decoderList) {
        StringBuilder builder = new StringBuilder();
        if (!decoderList.isEmpty()) {
            final int size = decoderList.size();
            final int last = size - 1;

            for (int i = 0; i < size; i++) {
                if (i != last) {
                    builder.append(decoderList.get(i)).append("|");
                } else {
                    builder.append(decoderList.get(i));
                }
            }
        }

        return builder.toString();
    }

    /**
     * Copies every entry that is still in the map into record, replacing existing keys with the
     * same name. A failure stops the copy partway, but keys already written are kept, and a null
     * map is caught and printed.
     */
    protected void addFieldToRecord(JSONObject record, Map<String, Object> mapInfo) {
        try {
            for (String key : mapInfo.keySet()) {
                record.put(key, mapInfo.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
