/*
 * Keeps one advertisement session: the start event stores the start time and copies the remaining
 * event fields into a JSON result, and the end event adds the elapsed duration and marks the
 * session ended. Only an ended session counts as valid.
 */
package com.alvilin.plugincenter.misc.statistic.entity;

import com.alvilin.plugincenter.misc.statistic.LogUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 专为广告设计的Entity
 * 
 */
public class AdRecord extends RecordEntity {

    private String mId;
    private long mStartTime;

    private int mStateCode = STATE_LIVE;
    private JSONObject mRecordResult = new JSONObject();

    public AdRecord() {
    }

    @Override
    public void onSessionEvent(Map<String, Object> mapInfo) {
        try {
            // The session type is removed so it stays out of the JSON, while the session id is
            // only read, so it stays in the map and is copied into the result on the start event.
            mapInfo.remove(KEY_SESSION_TYPE);
            this.mId = optStringFromMap(KEY_SESSION_ID, mapInfo);
            final String event = removeStringFromMap(KEY_EVENT_TYPE, mapInfo);

            LogUtil.i(TAG, event + " event:" + mapInfo);
            if (EVENT_SESSION_START.equalsIgnoreCase(event)) {
                // The timestamp is removed before copying, so it is not in the JSON; if it is
                // missing, the start time becomes -1.
                this.mStartTime = removeLongFromMap(KEY_TIME_STAMP, mapInfo);
                // TODO time_stamp是否能去掉?
                this.addFieldToRecord(mRecordResult, mapInfo);

            } else if (EVENT_SESSION_END.equalsIgnoreCase(event)) {
                long timeStamp = optLongFromMap(KEY_TIME_STAMP, mapInfo);
                // Duration is written only when the end is later than the start; for example, a
                // start of 1000 and an end of 4000 records 3000. With no earlier start event,
                // mStartTime is 0 and the full timestamp is recorded. The end event's other fields
                // are not copied.
                if (timeStamp > this.mStartTime) {
                    mRecordResult.put(KEY_DURATION, timeStamp - this.mStartTime);
                }

                // The session is marked ended whether or not a duration was written.
                this.mStateCode = STATE_END;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String record2String() {
        return mRecordResult.toString();
    }

    @Override
    public boolean isValid() {
        return mStateCode == RecordEntity.STATE_END;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public int getState() {
        return mStateCode;
    }

}
