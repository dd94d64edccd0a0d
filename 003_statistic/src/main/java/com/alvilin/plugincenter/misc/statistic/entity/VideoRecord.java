/*
 * Fixed holder of a session or segment JSON built elsewhere; it ignores events and always reports
 * STATE_END.
 */
package com.alvilin.plugincenter.misc.statistic.entity;

import java.util.Map;

import org.json.JSONObject;

public class VideoRecord extends RecordEntity{

    private String mId;

    private JSONObject mRecordObject;

    public VideoRecord(String id, JSONObject recordObject){
        mId = id;
        mRecordObject = recordObject;
    }

    @Override
    public void onSessionEvent(Map<String, Object> args) {
        // ignored
    }

    @Override
    public String record2String() {
        // A null object prints as an empty string.
        return null == mRecordObject ? "" : mRecordObject.toString();
    }

    @Override
    public boolean isValid() {
        // Requires playback_start, which a segment gets on creation and a session copy gets only
        // after a prepared event.
        return null != mRecordObject && mRecordObject.has("playback_start") && !isEmptyString(mId);
    }

    @Override
    public String getId(){
        return mId;
    }

    @Override
    public int getState(){
        return STATE_END;
    }

}
