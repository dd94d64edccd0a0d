/*
 * Assembles a real-time video playback record from tracking events. It keeps a session-level JSON
 * object (mRecordResult) plus a url_info array of per-source segments, each of which also collects
 * stall entries under stuck_info. A segment is opened by a prepared event and closed when a later
 * prepared event brings a different program_url or definition, or when the session ends.
 * mIndexEvent holds the single pending pause or stuck_start event, and the next pause, continue,
 * stuck_start or end event resolves it, either adding pause time to the session and segment totals
 * or recording a stall. getPlayRecordEntity and getStuckList split the result into VideoRecord
 * copies for the session and for each stalled segment.
 */
package com.alvilin.plugincenter.misc.statistic.entity;

import com.alvilin.plugincenter.misc.statistic.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoRealTimePlayRecord extends RecordEntity{

    /**
     * Set to STATE_END by the end event; onSessionEvent does not check it, so later events still
     * change the record.
     */
    private int mStateCode = STATE_LIVE;

    /**
     * Time of the first prepared event. The session playback_duration is measured from it, so it
     * stays 0 and no duration is written until playback has started.
     */
    private long mStartTime;
    private String mId;
    /**
     * Start event time, used only to derive load_duration.
     */
    private long mSessionStartTime;

    /**
     * Pause time across the whole session.
     */
    private long mPauseDuration = 0;
    /**
     * Pause time within the current segment. A pause is added only when its program_url and
     * definition match those of the event that ends it, and the total is reset whenever a new
     * segment is appended.
     */
    private long mStuckPauseDuration = 0;

    /**
     * Set only by the first prepared event, so a session that was never prepared stays invalid.
     */
    private boolean mIsValid = false;

    private JSONObject mRecordResult = new JSONObject();
    /**
     * Distinct program_url values in order of first appearance, exported as program_url by
     * getPlayRecordEntity.
     */
    private JSONArray mSourceArray = new JSONArray();

    /**
     * -1 means no decoder has been seen yet, so the first non-negative decoder is always accepted.
     */
    private int mLastDecoder = -1;
    /**
     * Session decoder history; the list below is the current segment's history, and consecutive
     * repeats are skipped in both.
     */
    private ArrayList<Integer> mDecoderList = new ArrayList<Integer>();
    private ArrayList<Integer> mStuckDecoderList = new ArrayList<Integer>();

    /**
     * The current segment. It is the same object that was put into url_info, so later puts on it
     * show up in the record.
     */
    private JSONObject mStuckObject;
    /**
     * Pending pause or stuck_start event map; it is resolved by the next pause, continue,
     * stuck_start or end event.
     */
    private Map<String, Object> mIndexEvent;

    @Override
    public void onSessionEvent(Map<String, Object> args) {
        try{
            // session_type is not kept in this record.
            args.remove("session_type");
            final String eventType = optStringFromMap("event_type", args);
            // session_id is only read here and stays in args; the export methods leave session_id
            // out of their copies.
            mId = optStringFromMap("session_id", args);

            LogUtil.i("RecordEntity", eventType + " event:" + args);
            if("event_session_start".equalsIgnoreCase(eventType)){
                // The start time is taken out of args so that the fields copied into the record
                // exclude it.
                mSessionStartTime = removeLongFromMap("time_stamp", args);
                args.remove("event_type");
                addFieldToRecord(mRecordResult, args);
            }else if("prepared".equalsIgnoreCase(eventType)){
                onEventPrepared(args);
            }else if("event_session_end".equalsIgnoreCase(eventType)){
                // Any pending pause or stall is resolved against the end time before the segment
                // is closed.
                checkStuckState(args);
                final long timeStamp = optLongFromMap("time_stamp", args);
                mRecordResult.put("playback_end", formatDate(timeStamp));
                mRecordResult.put("last_update", formatDate(timeStamp));

                // Closes the open segment: its duration is the end time minus its time_stamp, less
                // segment pauses when those are smaller. Example: time_stamp 10000, end 40000 and
                // segment pauses of 5000 give 25000.
                if(null != mStuckObject){
                    final long stuckStartTime = mStuckObject.optLong("time_stamp");
                    if(stuckStartTime > 0){
                        long duration = timeStamp - stuckStartTime;
                        if(mStuckPauseDuration > 0 && duration > mStuckPauseDuration){
                            duration -= mStuckPauseDuration;
                        }
                        if(duration > 0){
                            mStuckObject.put("playback_duration", duration);
                        }
                    }
                    mStuckObject.put("playback_end", formatDate(timeStamp));
                    // After this the closed segment keeps only formatted times.
                    mStuckObject.remove("time_stamp");
                }

                // The session playback_duration follows the same rule, using mStartTime and
                // mPauseDuration.
                updateDuration(args);
                mStateCode = STATE_END;
            }else if("decoder_change".equalsIgnoreCase(eventType)){
                // last_update is refreshed even when the decoder value is then ignored.
                mRecordResult.put("last_update", formatDate(optLongFromMap("time_stamp", args)));
                onEventDecoderChanged(args);
            }else if("pause".equalsIgnoreCase(eventType)){
                onEventPause(args);
            }else if("continue".equalsIgnoreCase(eventType)){
                onEventContinue(args);
            }else if ("stuck_start".equalsIgnoreCase(eventType)){
                onEventStuckStart(args);
            }else if ("play_error".equalsIgnoreCase(eventType)){
                args.remove("event_type");
                // A missing time_stamp only skips last_update; the error fields are still merged.
                try {
                    mRecordResult.put("last_update",formatDate(removeLongFromMap("time_stamp", args)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                addFieldToRecord(mRecordResult, args);
            }else if("session_live".equalsIgnoreCase(eventType)){
                if(null != mIndexEvent){
                    final String indexEventType = optStringFromMap("event_type", mIndexEvent);
                    // While paused, live ticks change neither the duration nor last_update.
                    if("pause".equalsIgnoreCase(indexEventType)){
                        return;
                    }
                }
                updateDuration(args);
                mRecordResult.put("last_update", formatDate(optLongFromMap("time_stamp", args)));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the session-level copy. program_url becomes the list of distinct sources, and
     * url_info, session_id and last_update are left out. The copy keeps this record's id, and the
     * method returns null if building fails.
     */
    public RecordEntity getPlayRecordEntity(){
        try{
            JSONObject recordResult = new JSONObject();
            recordResult.put("program_url", mSourceArray);
            Iterator<String> keys = mRecordResult.keys();
            while(keys.hasNext()){
                final Object keyObj =keys.next();
                if(keyObj instanceof String && !"url_info".equals(keyObj) && !"session_id".equals(keyObj) && !"last_update".equals(keyObj)){
                    recordResult.put((String)keyObj, mRecordResult.opt((String)keyObj));
                }
            }
            return new VideoRecord(mId, recordResult);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns one VideoRecord for each url_info segment that has stalls. Its id is mId, then "_",
     * then the segment's index in url_info, so "abc_2" is the third segment of session "abc".
     */
    public ArrayList<RecordEntity> getStuckList(){
        ArrayList<RecordEntity> list = new ArrayList<RecordEntity>();
        JSONArray urlInfoArray = mRecordResult.optJSONArray("url_info");
        final int length = urlInfoArray.length();
        if(length > 0){
            for(int i = 0; i < length; i++){
                JSONObject urlInfo = urlInfoArray.optJSONObject(i);
                if(null != urlInfo){
                    try{
                        if(urlInfo.has("stuck_info")){
                            JSONObject urlObject = new JSONObject();
                            Iterator<String> keys = urlInfo.keys();
                            while(keys.hasNext()){
                                final Object keyObj =keys.next();
                                if(keyObj instanceof String){
                                    urlObject.put((String)keyObj, urlInfo.opt((String)keyObj));
                                }
                            }

                            // Session fields are added after the segment's own fields, so
                            // same-named fields that are not excluded here overwrite the segment
                            // values.
                            keys = mRecordResult.keys();
                            while(keys.hasNext()){
                                final Object keyObj =keys.next();
                                if(keyObj instanceof String){
                                    if(!"url_info".equals(keyObj)
                                            && !"playback_start".equals(keyObj)
                                            && !"playback_duration".equals(keyObj)
                                            && !"decoder".equals(keyObj)
                                            && !"session_id".equals(keyObj)
                                            && !"load_duration".equals(keyObj)
                                            && !"last_update".equals(keyObj)
                                            && !"playback_end".equals(keyObj)
                                            && !"error_code".equals(keyObj)){
                                        urlObject.put((String)keyObj, mRecordResult.opt((String)keyObj));
                                    }
                                }
                            }

                            VideoRecord record = new VideoRecord(mId + "_" + i, urlObject);
                            list.add(record);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        return list;
    }

    @Override
    public String record2String() {
        return mRecordResult.toString();
    }

    @Override
    public boolean isValid() {
        // Needs both a prepared event and a non-empty id.
        return mIsValid && !isEmptyString(mId);
    }

    @Override
    public String getId(){
        return mId;
    }

    @Override
    public int getState(){
        return mStateCode;
    }

    private void onEventDecoderChanged(Map<String, Object> args) {
        try{
            int decoder = optIntegerFromMap("decoder", args);
            // Negative values and repeats of the last accepted decoder are ignored. Example:
            // events 1, 1, 2, 1 give the history [1, 2, 1].
            if(decoder < 0 || decoder == mLastDecoder){
                return;
            }
            mDecoderList.add(decoder);
            mStuckDecoderList.add(decoder);
            mLastDecoder = decoder;

            mRecordResult.put("decoder", decoderList2String(mDecoderList));

            // The segment's decoder string is written only while a segment exists; its list was
            // cleared when that segment was appended.
            if(null != mStuckObject){
                mStuckObject.put("decoder", decoderList2String(mStuckDecoderList));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens a stall. A pending pause ends here: its span is added to the session pause total, and
     * also to the segment total when it was for the same program_url and definition. A pending
     * stall on the same source and definition is kept, so the stall is measured from its first
     * event; otherwise this event replaces the pending one.
     */
    private void onEventStuckStart(Map<String, Object> args){
        if(null != mIndexEvent){
            final String eventType = optStringFromMap("event_type", mIndexEvent);
            final String indexUrl = optStringFromMap("program_url", mIndexEvent);
            final int indexDefinition = optIntegerFromMap("definition", mIndexEvent);
            final String url = optStringFromMap("program_url", args);
            final int definition = optIntegerFromMap("definition", args);
            if("pause".equalsIgnoreCase(eventType)){
                // Example: a pause at 3000 and a stall at 7000 add 4000.
                final long duration = optLongFromMap("time_stamp", args) - optLongFromMap("time_stamp", mIndexEvent);
                if(duration > 0){
                    mPauseDuration += duration;
                    if(isEqualsString(indexUrl, url) && indexDefinition == definition){
                        mStuckPauseDuration += duration;
                    }
                }
                try {
                    mRecordResult.put("last_update",formatDate(optLongFromMap("time_stamp", args)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if("stuck_start".equalsIgnoreCase(eventType)){
                if(isEqualsString(indexUrl, url) && indexDefinition == definition){
                    return;
                }
            }
        }
        mIndexEvent = args;
    }


    /**
     * Resolves the pending event and always clears it. A pause adds its span to the totals. A
     * stall on the same source and definition as the current segment becomes a stuck_info entry.
     */
    private void onEventContinue(Map<String, Object> args) {
        if(null != mIndexEvent){
            final String eventType = optStringFromMap("event_type", mIndexEvent);

            final String indexUrl = optStringFromMap("program_url", mIndexEvent);
            final int indexDefinition = optIntegerFromMap("definition", mIndexEvent);
            final String url = optStringFromMap("program_url", args);
            final int definition = optIntegerFromMap("definition", args);

            try {
                mRecordResult.put("last_update",formatDate(optLongFromMap("time_stamp", args)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if("pause".equalsIgnoreCase(eventType)){
                final long duration = optLongFromMap("time_stamp", args) - optLongFromMap("time_stamp", mIndexEvent);
                if(duration > 0){
                    mPauseDuration += duration;
                    if(isEqualsString(indexUrl, url) && definition == indexDefinition){
                        mStuckPauseDuration += duration;
                    }
                }
            }else if("stuck_start".equalsIgnoreCase(eventType)){
                if(isEqualsString(indexUrl, url) && definition == indexDefinition){
                    if(null != mStuckObject){
                        if(isEqualsString(mStuckObject.optString("program_url"), url) && mStuckObject.optInt("definition") == definition){
                            // These are stripped so the stuck_info entry does not repeat them.
                            mIndexEvent.remove("program_url");
                            mIndexEvent.remove("definition");
                            mIndexEvent.remove("event_type");
                            addStuckInfo(mIndexEvent, args);
                        }
                    }
                }
            }
        }
        mIndexEvent = null;
    }

    /**
     * A pause ends a pending stall on the current segment's source and definition by recording it,
     * then becomes the pending event. A pause that arrives while another pause is pending is
     * ignored, so the first pause's time is kept.
     */
    private void onEventPause(Map<String, Object> args) {
        if(null != mIndexEvent){
            final String indexUrl = optStringFromMap("program_url", mIndexEvent);
            final int indexDefinition = optIntegerFromMap("definition", mIndexEvent);

            final String url = optStringFromMap("program_url", args);
            final int definition = optIntegerFromMap("definition", args);
            final String eventType = optStringFromMap("event_type", mIndexEvent);
            if("pause".equalsIgnoreCase(eventType)){
                return;
            }
            if("stuck_start".equalsIgnoreCase(eventType)){
                if(isEqualsString(indexUrl, url) && definition == indexDefinition){
                    if(null != mStuckObject){
                        if(isEqualsString(mStuckObject.optString("program_url"), url) && mStuckObject.optInt("definition") == definition){
                            mIndexEvent.remove("program_url");
                            mIndexEvent.remove("definition");
                            try {
                                mRecordResult.put("last_update",formatDate(optLongFromMap("time_stamp", args)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            addStuckInfo(mIndexEvent, args);
                        }
                    }
                }
            }
        }
        mIndexEvent = args;
    }

    private boolean hasSource(String source){
        final int length = mSourceArray.length();
        for(int i = 0; i < length; i++){
            if(isEqualsString(source, mSourceArray.optString(i))){
                return true;
            }
        }
        return false;
    }

    /**
     * The first prepared event sets playback_start, load_duration and the first segment; for
     * example, a start at 12000 and prepared at 12500 give 500. Later prepared events close the
     * current segment and open a new one when the source changes, or when the same source arrives
     * with a different definition. The same source and definition only update program_duration and
     * last_update.
     */
    private void onEventPrepared(Map<String, Object> args){
        try{
            args.remove("event_type");
            args.remove("session_id");
            final String source = optStringFromMap("program_url", args);
            if(!hasSource(source)){
                mSourceArray.put(source);
            }
            final long timeStamp = optLongFromMap("time_stamp", args);
            mRecordResult.put("program_duration", args.get("program_duration"));
            mRecordResult.put("last_update", formatDate(timeStamp));
            if(!mRecordResult.has("playback_start")){
                mStartTime = timeStamp;
                mRecordResult.put("playback_start", formatDate(mStartTime));
                mRecordResult.put("load_duration", mStartTime - mSessionStartTime);

                mStuckObject = new JSONObject();
                mStuckObject.put("playback_start", formatDate(mStartTime));

                addFieldToRecord(mStuckObject, args);
                addUrlInfoToRecord(mStuckObject);

                mIsValid = true;
            }else if(null != mStuckObject){
                final String beforeUrl = mStuckObject.optString("program_url");
                if(isEqualsString(source, beforeUrl)){
                    final int definition = optIntegerFromMap("definition", args);
                    final int beforeDefiniton = mStuckObject.optInt("definition");
                    // A definition switch on the same source closes the segment just like a source
                    // change does.
                    if(definition != beforeDefiniton){
                        final long beforeStartTime = mStuckObject.optLong("time_stamp");
                        long duration = timeStamp - beforeStartTime;
                        if(mStuckPauseDuration > 0 && duration > mStuckPauseDuration){
                            duration -= mStuckPauseDuration;
                        }
                        if(duration > 0){
                            mStuckObject.put("playback_duration", duration);
                            mStuckObject.remove("time_stamp");
                        }
                        mStuckObject.put("playback_end", formatDate(timeStamp));

                        mStuckObject = new JSONObject();
                        mStuckObject.put("playback_start", formatDate(timeStamp));

                        addFieldToRecord(mStuckObject, args);
                        addUrlInfoToRecord(mStuckObject);
                    }
                }else{
                    // A different source closes the segment in the same way and opens one for the
                    // new source.
                    final long stuckStartTime = mStuckObject.optLong("time_stamp");
                    long duration = timeStamp - stuckStartTime;
                    if(mStuckPauseDuration > 0 && duration > mStuckPauseDuration){
                        duration -= mStuckPauseDuration;
                    }
                    if(duration > 0){
                        mStuckObject.put("playback_duration", duration);
                        mStuckObject.remove("time_stamp");
                    }
                    mStuckObject.put("playback_end", formatDate(timeStamp));

                    mStuckObject = new JSONObject();
                    mStuckObject.put("playback_start", formatDate(timeStamp));

                    addFieldToRecord(mStuckObject, args);
                    addUrlInfoToRecord(mStuckObject);
                }
            }else{
                mStuckObject = new JSONObject();
                mStuckObject.put("playback_start", formatDate(timeStamp));

                addFieldToRecord(mStuckObject, args);
                addUrlInfoToRecord(mStuckObject);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs at session end without the source check. A pending pause span is added to both pause
     * totals, a pending stall is recorded on the current segment, and the pending event is then
     * cleared.
     */
    private void checkStuckState(Map<String, Object> args){
        if(null != mIndexEvent){
            final String eventType = optStringFromMap("event_type", mIndexEvent);
            if("pause".equalsIgnoreCase(eventType)){
                final long duration = optLongFromMap("time_stamp", args) - optLongFromMap("time_stamp", mIndexEvent);
                if(duration > 0){
                    mPauseDuration += duration;
                    mStuckPauseDuration += duration;
                }
            }else if("stuck_start".equalsIgnoreCase(eventType)){
                if(null != mStuckObject){
                    addStuckInfo(mIndexEvent, args);
                }
            }
            mIndexEvent = null;
        }
    }


    /**
     * Appends the segment to url_info, creating the array on first use. It then resets the
     * segment's decoder list and pause total, so each new segment starts its own counts.
     */
    private void addUrlInfoToRecord(JSONObject urlInfo){
        try{
            JSONArray array = mRecordResult.optJSONArray("url_info");
            if(null != array){
                array.put(urlInfo);
            }else{
                array = new JSONArray();
                array.put(urlInfo);
                mRecordResult.put("url_info", array);
            }

            mStuckDecoderList.clear();
            mStuckPauseDuration = 0;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same rule as at session end. Example: start 1000, time_stamp 9000 and pauses of 2000 give
     * 6000; pauses of 9000 or more are not subtracted.
     */
    private void updateDuration(Map<String, Object> args) {
        try{
            if(mStartTime > 0){
                long duration = optLongFromMap("time_stamp", args) - mStartTime;
                if(mPauseDuration > 0 && duration > mPauseDuration){
                    duration -= mPauseDuration;
                }
                if(duration > 0){
                    mRecordResult.put("playback_duration", duration);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records a stall from the start event beData to the ending event afData when it lasts longer
     * than STUCK_VALID_DURATION. The entry holds the duration, the formatted start and the
     * remaining start-event fields. beData itself loses time_stamp and session_id. Example: a
     * stall from 20000 to 23500 gives a duration of 3500 if that is above the threshold.
     */
    private void addStuckInfo(Map<String, Object> beData, Map<String, Object> afData){
        final long beTimeStamp = optLongFromMap("time_stamp", beData);
        final long afTimeStamp = optLongFromMap("time_stamp", afData);

        try{
            long duration = afTimeStamp - beTimeStamp;
            if(duration > STUCK_VALID_DURATION){
                JSONObject stuckInfo = new JSONObject();
                stuckInfo.put("duration", duration);
                stuckInfo.put("start", formatDate(beTimeStamp));

                beData.remove("time_stamp");
                beData.remove("session_id");

                Set<String> keys = beData.keySet();
                Iterator<String> iterator = keys.iterator();
                while(iterator.hasNext()){
                    final String key = iterator.next();
                    stuckInfo.put(key, beData.get(key));
                }

                JSONArray array = mStuckObject.optJSONArray("stuck_info");
                if(null != array){
                    array.put(stuckInfo);
                }else{
                    array = new JSONArray();
                    array.put(stuckInfo);
                    mStuckObject.put("stuck_info", array);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
