/*
 * Builds one JSON log record for a video link parse session from event maps passed to
 * onSessionEvent, dispatched by event_type. Session, parse-end and load events merge their
 * remaining fields into the flat record, and start/end pairs become duration fields. Each matched
 * parser start/end pair is appended to a parser_list array. Start times and a pending parser start
 * are kept in fields between calls, so end events depend on their start having arrived first. The
 * record counts as valid once it has a session id and at least one parser_list entry.
 */
package com.alvilin.plugincenter.misc.statistic.entity;

import com.alvilin.plugincenter.misc.statistic.LogUtil;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 该类为视频链接解析日志对象.<br>
 */
public class VideoUrlParseRecord extends RecordEntity {

    private static final String TAG = "RecordEntity";

    /**
     * Overwritten from session_id on every event; isValid needs it to be non-empty.
     */
    private String mId;

    private int mState = STATE_LIVE;

    /**
     * Set only when an entry is added to parser_list.
     */
    private boolean mIsValid = false;

    /**
     * Pending parser_start_parse event map, held until a parser_end_parse or session end uses it;
     * null when no parser start is pending.
     */
    private Map<String, Object> mParserEvent;

    /**
     * Accumulated record; an event carrying a key that is already present replaces its value,
     * since JSONObject.put overwrites.
     */
    private JSONObject mRecordObject = new JSONObject();

    private long mStartParseTime;

    private long mStartLoadTime;

    @Override
    public void onSessionEvent(Map<String, Object> event) {

        // Any exception ends handling of the current event and is only printed, so fields put
        // before the failure remain in the record.
        try {
            event.remove("session_type");
            String eventType = removeStringFromMap("event_type", event);
            mId = removeStringFromMap("session_id", event);

            LogUtil.i(TAG, eventType + " event:" + event);

            if ("event_session_start".equalsIgnoreCase(eventType)) {
                // Removed so the start timestamp is not merged into the record along with the
                // other session fields.
                event.remove("time_stamp");
                addFieldToRecord(event);
            } else if ("parse_start".equalsIgnoreCase(eventType)) {
                // Kept as the start mark for parse_end, while the record stores the formatted
                // date; a start of 1000 followed by an end of 1350 gives parse_duration 350.
                mStartParseTime = optLongFromMap("time_stamp", event);
                mRecordObject.put("parse_start", formatDate(mStartParseTime));
            } else if ("parse_end".equalsIgnoreCase(eventType)) {
                mRecordObject.put("parse_duration", removeLongFromMap("time_stamp", event) - mStartParseTime);
                addFieldToRecord(event);
            } else if ("load_start".equalsIgnoreCase(eventType)) {
                mStartLoadTime = removeLongFromMap("time_stamp", event);
                addFieldToRecord(event);
            } else if ("load_end".equalsIgnoreCase(eventType)) {
                mRecordObject.put("load_duration", removeLongFromMap("time_stamp", event) - mStartLoadTime);
                addFieldToRecord(event);
            } else if ("parser_start_parse".equalsIgnoreCase(eventType)) {
                // Stores the map itself; a second start before any end replaces the first without
                // recording it.
                mParserEvent = event;
            } else if ("parser_end_parse".equalsIgnoreCase(eventType)) {
                onEventParserEndParse(event);
            } else if ("event_session_end".equalsIgnoreCase(eventType)) {
                if (null != mParserEvent) {
                    // a parser was started but never reported its end; record it up to the session end.
                    long timeDiff = removeLongFromMap("time_stamp", event) - removeLongFromMap("time_stamp", mParserEvent);
                    // A zero or negative span records nothing and leaves mIsValid unchanged.
                    if (timeDiff > 0) {
                        JSONObject parserEvent = new JSONObject();
                        parserEvent.put("parse_duration", timeDiff);
                        // Removed so the type key is not copied into the entry; the other start
                        // fields, such as parser_name and parser_mode, are copied as they are.
                        mParserEvent.remove("event_type");
                        Set<String> keys = mParserEvent.keySet();
                        for (String s : keys) {
                            parserEvent.put(s, mParserEvent.get(s));
                        }
                        // trigger by session_end, so we should mark it is error event.
                        parserEvent.put("parse_result", RESULT_CODE_ERROR);
                        addParserInfoToRecord(parserEvent);
                    }
                }
                mState = STATE_END;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addParserInfoToRecord(JSONObject parserEvent) {
        try {
            JSONArray jsonArray = null;
            // The first entry creates the parser_list array; later ones append in arrival order.
            jsonArray = mRecordObject.optJSONArray("parser_list");
            if (null != jsonArray) {
                jsonArray.put(parserEvent);
            } else {
                jsonArray = new JSONArray();
                jsonArray.put(parserEvent);
                mRecordObject.put("parser_list", jsonArray);
            }
            mIsValid = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String record2String() {
        return mRecordObject.toString();
    }

    @Override
    public boolean isValid() {
        return !isEmptyString(mId) && mIsValid;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public int getState() {
        return mState;
    }

    private void onEventParserEndParse(Map<String, Object> event) {
        try {
            if (null != mParserEvent) {
                String parserName = optStringFromMap("parser_name", mParserEvent);
                String parserMode = optStringFromMap("parser_mode", mParserEvent);
                String endParserName = optStringFromMap("parser_name", event);
                String endParserMode = optStringFromMap("parser_mode", event);
                // An end counts only when both parser_name and parser_mode equal those of the
                // pending start.
                if (isEqualsString(parserName, endParserName) && isEqualsString(parserMode, endParserMode)) {
                    long timeDiff = removeLongFromMap("time_stamp", event) - removeLongFromMap("time_stamp", mParserEvent);
                    if (timeDiff > 0) {
                        JSONObject parserEvent = new JSONObject();
                        parserEvent.put("parse_duration", timeDiff);
                        // The entry's fields come from the end event, not the start event.
                        Set<String> keys = event.keySet();
                        for (String s : keys) {
                            parserEvent.put(s, event.get(s));
                        }
                        addParserInfoToRecord(parserEvent);
                    }
                }
            }
            // Cleared whether or not the end matched, so a mismatched end discards the pending
            // start.
            mParserEvent = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addFieldToRecord(Map<String, Object> event) {
        try {
            Set<String> keys = event.keySet();
            for (String s : keys) {
                mRecordObject.put(s, event.get(s));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
