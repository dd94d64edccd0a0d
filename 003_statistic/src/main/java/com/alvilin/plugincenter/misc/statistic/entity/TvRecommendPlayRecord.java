/*
 * Builds one JSON record for a recommendation playback session from tracking events passed to
 * onSessionEvent as maps. A start event sets date_time, type and the remaining start fields. Pause
 * and continue events bracket pauses, whose lengths add up in mPauseDuration. Session_live and end
 * events recompute duration as elapsed time minus pause time. The end event first closes any open
 * pause and then marks the entity ended, after which every further event is ignored.
 */
package com.alvilin.plugincenter.misc.statistic.entity;

import com.alvilin.plugincenter.misc.statistic.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TvRecommendPlayRecord extends RecordEntity{
    private int mStateCode = STATE_LIVE;

    private long mStartTime;
    private String mId;

    /**
     * Sum of completed pause spans, in the same units as time_stamp.
     */
    private long mPauseDuration = 0;

    private JSONObject mRecordResult = new JSONObject();

    /**
     * The pending pause event, kept until a continue or end event closes it; only onEventPause
     * sets it, so it is either null or a pause.
     */
    private Map<String, Object> mIndexEvent;

    @Override
    public void onSessionEvent(Map<String, Object> args) {
        try{
            // Once the end event has set STATE_END, later events for this entity are dropped.
            if(mStateCode != STATE_LIVE){
                return;
            }

            final String recordType = removeStringFromMap("session_type", args);
            final String eventType = optStringFromMap("event_type", args);
            // The id is read from every event, so it follows the latest session_id seen.
            mId = removeStringFromMap("session_id", args);

            LogUtil.i("RecordEntity", eventType + " event:" + args);
            // Event types are matched case-insensitively; unknown types are only logged.
            if("event_session_start".equalsIgnoreCase(eventType)){
                onEventSessionStart(args, recordType);
            }else if("event_session_end".equalsIgnoreCase(eventType)){
                onEventSessionEnd(args);
            }else if("pause".equalsIgnoreCase(eventType)){
                onEventPause(args);
            }else if("continue".equalsIgnoreCase(eventType)){
                onEventContinue(args);
            }else if("session_live".equalsIgnoreCase(eventType)){
                onEventSessionLive(args);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void onEventSessionStart(Map<String, Object> args, String type) throws Exception {
        mStartTime = removeLongFromMap("time_stamp", args);
        args.remove("event_type");
        mRecordResult.put("date_time", mStartTime);
        mRecordResult.put("type", type);

        addFieldToRecord(mRecordResult, args);
    }

    private void onEventSessionEnd(Map<String, Object> args) throws JSONException {
        // An open pause is closed first so that its span counts before the final duration is
        // computed.
        onEventContinue(args);
        updateDuration(args);

        mStateCode = STATE_END;
    }

    /**
     * 处理埋点事件PAUSE
     * @param args
     * @throws JSONException
     */
    private void onEventPause(Map<String, Object> args) throws JSONException {
        /**
         * 记录最后一个PAUSE点
         */
        if(null != mIndexEvent){
            final String eventType = optStringFromMap("event_type", mIndexEvent);
            // A second pause while one is open is ignored, so the pause is measured from its first
            // event.
            if("pause".equalsIgnoreCase(eventType)){
                return;
            }
        }

        mIndexEvent = args;
    }

    /**
     * 处理埋点事件CONTINUE
     * @param args
     */
    private void onEventContinue(Map<String, Object> args) {
        if(null == mIndexEvent){
            return;
        }

        final String eventType = optStringFromMap("event_type", mIndexEvent);

        if("pause".equalsIgnoreCase(eventType)){
            // Example: a pause at 5000 and a continue at 8000 add 3000. A non-positive span adds
            // nothing, but the pending pause is still cleared.
            final long duration = optLongFromMap("time_stamp", args) - optLongFromMap("time_stamp", mIndexEvent);
            if(duration > 0){
                mPauseDuration += duration;
            }
            mIndexEvent = null;
        }
    }

    /**
     * 处理埋点事件SESSION_LIVE
     * @param args
     */
    private void onEventSessionLive(Map<String, Object> args) {
        if(null != mIndexEvent){
            final String eventType = optStringFromMap("event_type", mIndexEvent);
            // While paused, live ticks leave duration untouched, so paused time is not counted as
            // playing.
            if("pause".equalsIgnoreCase(eventType)){
                return;
            }
        }
        updateDuration(args);
    }

    @Override
    public String record2String() {
        return mRecordResult.toString();
    }

    @Override
    public boolean isValid() {
        return !isEmptyString(mId);
    }

    @Override
    public String getId(){
        return mId;
    }

    @Override
    public int getState(){
        return mStateCode;
    }

    private void updateDuration(Map<String, Object> args) {
        try{
            // Nothing is written until a start event has set a positive start time.
            if(mStartTime > 0){
                long duration = optLongFromMap("time_stamp", args) - mStartTime;
                // Example: start 1000, time_stamp 9000 and pauses of 2000 give 8000 - 2000 = 6000.
                // With pauses of 9000 the subtraction is skipped and 8000 is kept.
                if(mPauseDuration > 0 && duration > mPauseDuration){
                    duration -= mPauseDuration;
                }
                if(duration > 0){
                    mRecordResult.put("duration", duration);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
