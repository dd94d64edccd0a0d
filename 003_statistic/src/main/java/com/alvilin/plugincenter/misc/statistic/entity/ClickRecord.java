/*
 * Records a single click-type event as a JSON object holding its type, its time and its remaining
 * fields. Search events also have their jianpin and quanpin strings parsed into JSON arrays. Each
 * record counts as already ended, and it is valid whenever it has a non-empty id.
 */
package com.alvilin.plugincenter.misc.statistic.entity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClickRecord extends RecordEntity {

    /**
     * Has the same value as RecordEntity.SESSION_STARTUP_SET.
     */
    private static final String STARTUP_SET_ID = "startup_set";

    private String mId;
    private JSONObject mResult;

    public ClickRecord() {
        mResult = new JSONObject();
    }

    @Override
    public void onSessionEvent(Map<String, Object> mapInfo) {
        if (mapInfo == null) {
            return;
        }
        try {
            // Type and id are removed from the map, so addFieldToRecord does not copy them in
            // again; the timestamp is stored under date_time, or -1 when it is missing.
            final String type = removeStringFromMap(KEY_SESSION_TYPE, mapInfo);
            mId = removeStringFromMap(KEY_SESSION_ID, mapInfo);

            mResult.put(KEY_TYPE, type);
            mResult.put(KEY_DATE_TIME, removeLongFromMap(KEY_TIME_STAMP, mapInfo));

            // Startup-set events all get this fixed id, so they share one row key instead of each
            // using its own session id.
            if (STARTUP_SET_ID.equals(type)) {
                mId = STARTUP_SET_ID;
            }

            if (SESSION_SEARCH.equals(type)) {
                buildSearchRecord(mapInfo);
            } else {
                addFieldToRecord(mResult, mapInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildSearchRecord(Map<String, Object> mapInfo) {
        if (mapInfo == null) {
            return;
        }
        String value = null;
        try {
            
            value = removeStringFromMap(KEY_JIANPIN, mapInfo);
            
            if (!isEmptyString(value)) {
                // Both parses share one try block. If the jianpin value is not a JSON array, it
                // has already been removed and is lost, quanpin is not parsed, and its raw string
                // is then copied as-is at the end.
                mResult.put(KEY_JIANPIN, new JSONArray(value));
            }
            
            value = removeStringFromMap(KEY_QUANPIN, mapInfo);
            
            if (!isEmptyString(value)) {
                mResult.put(KEY_QUANPIN, new JSONArray(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addFieldToRecord(mResult, mapInfo);
    }

    @Override
    public String record2String() {
        return mResult.toString();
    }

    @Override
    public boolean isValid() {
        // An absent session id is read as an empty string, so such a record is invalid unless its
        // type is startup_set.
        return !isEmptyString(mId);
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public int getState() {
        // A click is a single event, so it is reported as ended right away.
        return STATE_END;
    }

}
