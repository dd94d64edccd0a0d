/*
 * Builds statistics for one TV playback session from a stream of event maps, keeping two JSON
 * objects: a session record with formatted dates and a real-time record with raw millisecond
 * timestamps and an upload window. onSessionEvent dispatches each event by its event_type to a
 * handler that fills both records. Pause and stuck_start events stay pending in mIndexEvent until
 * a later event closes them, turning them into pause time or stuck entries. refreshRecord starts a
 * new real-time window after each upload, while the session record keeps growing until the end
 * event. Play errors on two fixed program URLs also add an entry to a static list shared by all
 * instances and write the error time to a file.
 */
package com.alvilin.plugincenter.misc.statistic.entity;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.alvilin.plugincenter.misc.statistic.LogUtil;
import com.alvilin.plugincenter.misc.statistic.plugin.StatisticAgent;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvPlayRecord extends RecordEntity {

	private static final String KEY_STUCK_INFO = "stuck_info";

	private static final String KEY_LOAD_START = "load_start";

	private static final String KEY_PREPARED = "prepared";

	private static final String KEY_PROGRAM_ID = "program_id";

	private static final String KEY_PROGRAM_URL = "program_url";

	private static final String KEY_ERROR_CODE = "error_code";

	private static final String KEY_LOAD_DURATION = "load_duration";

	// 首次开始加载的时间
	private long mLoadStartTime;

	/**
	 * Timestamp of the first prepared event; it stays 0 until then, which makes updateDuration
	 * skip and played_time be 0.
	 */
	private long mStartTime;

	/**
	 * Total paused time, added whenever a pending pause is closed by stuck_start, continue, error
	 * or session end, and subtracted in updateDuration.
	 */
	private long mPauseDuration = 0;

	/**
	 * Last decoder appended to mDecoderList; -1 means none yet, so the first non-negative decoder
	 * value is always appended.
	 */
	private int mLastDecoder = -1;

	private static final String KEY_DECODER = "decoder";

	/**
	 * Bounds of the span the real-time record covers; most events move upload_end forward, and
	 * refreshRecord turns it into the next upload_begin.
	 */
	public static final String KEY_UPLOAD_BEGIN = "upload_begin";

	public static final String KEY_UPLOAD_END = "upload_end";

	private static final String KEY_REGION = "region";

	private static final String KEY_ISP = "isp";

	private static final String KEY_AREA = "area";

	/**
	 * Cached CPU checks; null means the result has not been determined yet.
	 */
	private static Boolean armPlatform = null;

	private static Boolean x86Platform = null;

	private String mId;

	/**
	 * Becomes STATE_END when the session end event is handled and is not set back afterwards.
	 */
	private int mStateCode = STATE_LIVE;

	/**
	 * Set once the first prepared event is handled; isValid, isRealTimeRecordValid and the p2p
	 * error entry depend on it.
	 */
	private boolean mIsValid = false;

	private static final String KEY_END = "end";

	private static final String KEY_ERROR_TIME = "error_time";

	private static final String KEY_PLAYER_MODEL = "model";

	/**
	 * Static, so entries from every instance accumulate here; each one is built in onEventError.
	 */
	public static final ArrayList<JSONObject> ALVILIN_P2P_ERROR_LIST = new ArrayList<JSONObject>();

	// 省份/城市 -> 大区
	private static final HashMap<String, String> REGION_MAP = new HashMap<String, String>();

	static {
		// Several keys share a value; appendArea looks up the province first and lets a city match
		// override it.
		REGION_MAP.put("\u6cb3\u5357", "\u534e\u5357");
		REGION_MAP.put("\u6e56\u5317", "\u534e\u5357");
		REGION_MAP.put("\u6e56\u5357", "\u534e\u5357");
		REGION_MAP.put("\u5e7f\u4e1c", "\u534e\u5357");
		REGION_MAP.put("\u5e7f\u897f", "\u534e\u5357");
		REGION_MAP.put("\u6d77\u5357", "\u534e\u5357");
		REGION_MAP.put("\u9999\u6e2f", "\u534e\u5357");
		REGION_MAP.put("\u6fb3\u95e8", "\u534e\u5357");
		REGION_MAP.put("\u8d35\u5dde", "\u534e\u5357");
		REGION_MAP.put("\u91cd\u5e86", "\u534e\u5357");
		REGION_MAP.put("\u56db\u5ddd", "\u534e\u5357");
		REGION_MAP.put("\u4e91\u5357", "\u534e\u5357");
		REGION_MAP.put("\u4e0a\u6d77", "\u534e\u4e1c");
		REGION_MAP.put("\u6c5f\u82cf", "\u534e\u4e1c");
		REGION_MAP.put("\u6d59\u6c5f", "\u534e\u4e1c");
		REGION_MAP.put("\u5b89\u5fbd", "\u534e\u4e1c");
		REGION_MAP.put("\u798f\u5efa", "\u534e\u4e1c");
		REGION_MAP.put("\u6c5f\u897f", "\u534e\u4e1c");
		REGION_MAP.put("\u5c71\u4e1c", "\u534e\u4e1c");
		REGION_MAP.put("\u53f0\u6e7e", "\u534e\u4e1c");
		REGION_MAP.put("\u9ed1\u9f99\u6c5f", "\u534e\u5317");
		REGION_MAP.put("\u8fbd\u5b81", "\u534e\u5317");
		REGION_MAP.put("\u5409\u6797", "\u534e\u5317");
		REGION_MAP.put("\u5317\u4eac", "\u534e\u5317");
		REGION_MAP.put("\u6cb3\u5317", "\u534e\u5317");
		REGION_MAP.put("\u5929\u6d25", "\u534e\u5317");
		REGION_MAP.put("\u5c71\u897f", "\u534e\u5317");
		REGION_MAP.put("\u5185\u8499\u53e4", "\u534e\u5317");
		REGION_MAP.put("\u9655\u897f", "\u534e\u5317");
	}

	/**
	 * Values of the p2p_mode system setting; an absent setting reads as FUNCTION_ENABLE.
	 */
	public static final int FUNCTION_ENABLE = 0;

	public static final int FUNCTION_DISABLE = 1;

	private static final String KEY_P2P_MODE = "p2p_mode";

	/**
	 * The two program URLs whose play errors are also added to the p2p error list, compared with
	 * program_url of the real-time record.
	 */
	private static final String ALVILIN_CCTV13 = "TOGICP2P://[ISP=4600300"
			+ "svr=203.0.113.1port=6013][ISP=4600158svr=203.0.113.2port=6213]"
			+ "httpurl=http://live.example/test13/Cache.m3u8";

	private static final String ALVILIN_HUNAN = "TOGICP2P://[ISP=4600300svr="
			+ "203.0.113.1port=6021][ISP=4600158svr=203.0.113.2port=6221]"
			+ "httpurl=http://live.example/test21/Cache.m3u8";
	/**
	 * Whole-session record with dates passed through formatDate; it grows until the session ends
	 * and is returned by record2String.
	 */
	private JSONObject mRecordResult = new JSONObject();

	/**
	 * Real-time record with raw millisecond timestamps; refreshRecord replaces it so each upload
	 * covers only the events since the previous one.
	 */
	private JSONObject mRealTimeRecord = new JSONObject();

	/**
	 * Pause or stuck_start event that has not been closed yet; null when nothing is pending.
	 */
	private Map<String, Object> mIndexEvent;

	/**
	 * Decoder values in order of change, with consecutive repeats dropped; written into the record
	 * as a string.
	 */
	private ArrayList<Integer> mDecoderList = new ArrayList<Integer>();

	public TvPlayRecord() {
		super();
	}

	/**
	 * Starts a fresh real-time window. The old window's upload_end becomes the new upload_begin so
	 * windows join without gaps, and the current time is used if no upload_end was set. Program
	 * URL, id and area are copied back because the new object starts empty.
	 */
	public void refreshRecord() {
		try {
			long uploadBegin = 0;
			if (mRealTimeRecord != null) {
				uploadBegin = mRealTimeRecord.optLong(KEY_UPLOAD_END,
						System.currentTimeMillis());
			}
			mRealTimeRecord = new JSONObject();
			mRealTimeRecord.put(KEY_PROGRAM_URL,
					mRecordResult.opt(KEY_PROGRAM_URL));
			mRealTimeRecord.put(KEY_UPLOAD_BEGIN, uploadBegin);
			mRealTimeRecord.put(KEY_PROGRAM_ID,
					mRecordResult.optString(KEY_PROGRAM_ID, ""));
			appendArea();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Derives area, isp and region for the real-time record from province, city and isp in the
	 * session record, so it must run after onEventStart has copied those fields in. Example:
	 * province P and city C give area "P/C" and the region of C when C is in REGION_MAP, otherwise
	 * the region of P; with neither set, no area is written and region gets the fallback label.
	 */
	private void appendArea() {
		try {
			String province = mRecordResult.optString("province");
			String city = mRecordResult.optString("city");
			String isp = mRecordResult.optString(KEY_ISP);
			String region = "";
			boolean areaEmpty = isEmptyString(province);
			if (areaEmpty) {
				areaEmpty = isEmptyString(city);
				if (!areaEmpty) {
					mRealTimeRecord.put(KEY_AREA, city);
					if (REGION_MAP.containsKey(city)) {
						region = REGION_MAP.get(city);
					}
				}
			} else {
				if (REGION_MAP.containsKey(province)) {
					region = REGION_MAP.get(province);
				}
				if (!isEmptyString(city)) {
					mRealTimeRecord.put(KEY_AREA, new StringBuilder(province)
							.append("/").append(city).toString());
					if (REGION_MAP.containsKey(city)) {
						region = REGION_MAP.get(city);
					}
				} else {
					mRealTimeRecord.put(KEY_AREA, province);
				}
			}
			if (!isEmptyString(isp)) {
				mRealTimeRecord.put(KEY_ISP, isp);
			}
			if (!isEmptyString(region)) {
				mRealTimeRecord.put(KEY_REGION, region);
			} else {
				// Any province or city not found in REGION_MAP ends up under this fallback label.
				mRealTimeRecord.put(KEY_REGION, "其它");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSessionEvent(Map<String, Object> event) {
		try {
			// session_type is removed from the event before any handler sees it.
			event.remove("session_type");
			String eventType = optStringFromMap("event_type", event);
			// mId is overwritten with every event's session_id, so isValid depends on the latest
			// event seen.
			mId = optStringFromMap("session_id", event);
			LogUtil.i("RecordEntity", eventType + " event:" + event);
			// Event types are compared case-insensitively; unknown types are ignored once mId has
			// been set.
			if ("event_session_start".equalsIgnoreCase(eventType)) {
				onEventStart(event);
			} else if (KEY_PREPARED.equalsIgnoreCase(eventType)) {
				onEventPrepared(event);
			} else if ("event_session_end".equalsIgnoreCase(eventType)) {
				onEventSessionEnd(event);
			} else if ("decoder_change".equalsIgnoreCase(eventType)) {
				onEventDecoderChanged(event);
			} else if ("pause".equalsIgnoreCase(eventType)) {
				onEventPause(event);
			} else if ("continue".equalsIgnoreCase(eventType)) {
				onEventContinue(event);
			} else if ("stuck_start".equalsIgnoreCase(eventType)) {
				onEventStuckStart(event);
			} else if ("play_error".equalsIgnoreCase(eventType)) {
				onEventError(event);
			} else if ("session_live".equalsIgnoreCase(eventType)) {
				onEventSessionLive(event);
			} else if ("set_play_url".equalsIgnoreCase(eventType)) {
				onEventSetPlayUrl(event);
			} else if ("parse_start".equalsIgnoreCase(eventType)) {
				onEventParseStart(event);
			} else if (KEY_LOAD_START.equalsIgnoreCase(eventType)) {
				onEventLoadStart(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onEventLoadStart(Map<String, Object> event)
			throws JSONException {
		// Only the first load_start counts; later reloads keep the original time, so load_duration
		// is measured from the first load.
		if (mLoadStartTime <= 0) {
			mLoadStartTime = optLongFromMap("time_stamp", event);
			mRecordResult.put(KEY_LOAD_START, mLoadStartTime);
			mRealTimeRecord.put(KEY_LOAD_START, mLoadStartTime);
		}
	}

	private void onEventParseStart(Map<String, Object> event)
			throws JSONException {
		// Only the first parse_start is recorded; it also resets upload_begin of the current
		// window to the parse time.
		if (!mRecordResult.has("parse_start")) {
			mRecordResult.put("parse_start",
					optLongFromMap("time_stamp", event));
			mRealTimeRecord.put("parse_start",
					optLongFromMap("time_stamp", event));
			mRealTimeRecord.put(KEY_UPLOAD_BEGIN,
					optLongFromMap("time_stamp", event));
		}
	}

	private void onEventSetPlayUrl(Map<String, Object> event)
			throws JSONException {
		mRealTimeRecord.put(KEY_UPLOAD_END,
				optLongFromMap("time_stamp", event));
		mRecordResult.put("last_update",
				formatDate(removeLongFromMap("time_stamp", event)));
		String url = optStringFromMap("real_play_url", event);
		if (!isEmptyString(url)) {
			// The URL is stored Base64-encoded with the DEFAULT flags, which can add line breaks
			// to the value; an empty URL leaves any earlier value in place.
			url = Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
			mRecordResult.put("real_play_url", url);
		}
	}

	private void onEventStart(Map<String, Object> event) throws JSONException {
		// time_stamp and event_type are stripped so the rest of the start event reaches
		// addFieldToRecord without them.
		event.remove("time_stamp");
		event.remove("event_type");
		addFieldToRecord(mRecordResult, event);
		mRealTimeRecord.put(KEY_PROGRAM_URL, mRecordResult.opt(KEY_PROGRAM_URL));
		mRealTimeRecord.put(KEY_PROGRAM_ID,
				mRecordResult.optString(KEY_PROGRAM_ID, ""));
		// appendArea reads province, city and isp from mRecordResult, so it runs after the fields
		// are added.
		appendArea();
	}

	private void onEventPrepared(Map<String, Object> event)
			throws JSONException {
		// Only the first prepared event sets the start time; a later one, such as after a reload,
		// just writes ERROR_CODE_NORMAL into error_code.
		if (!mRecordResult.has("playback_start")) {
			mStartTime = optLongFromMap("time_stamp", event);
			mRecordResult.put("playback_start", formatDate(mStartTime));
			// Example: load_start 1000 and prepared 3500 give 2500; without a load_start,
			// mLoadStartTime is 0 and the value equals the prepared timestamp.
			mRecordResult.put(KEY_LOAD_DURATION, mStartTime - mLoadStartTime);
			mRecordResult.put("last_update", formatDate(mStartTime));
			mRecordResult.put("play_start", mStartTime);
			mRealTimeRecord.put("play_start", mStartTime);
			mIsValid = true;
		} else {
			mRecordResult.put(KEY_ERROR_CODE, ERROR_CODE_NORMAL);
		}

	}

	private void onEventSessionEnd(Map<String, Object> event)
			throws JSONException {
		long endTime = optLongFromMap("time_stamp", event);
		mRecordResult.put("playback_end", formatDate(endTime));
		mRecordResult.put("last_update", formatDate(endTime));
		// A still-pending pause or stall is closed at the end time before the duration is
		// computed, so that pause is subtracted as well.
		checkStuckState(event);
		updateDuration(event);
		mStateCode = STATE_END;
		mRecordResult.put(KEY_END, endTime);
		mRealTimeRecord.put(KEY_END, endTime);
		mRealTimeRecord.put(KEY_UPLOAD_END, endTime);
	}

	private void onEventDecoderChanged(Map<String, Object> event)
			throws JSONException {
		int decoder = optIntegerFromMap("decoder", event);

		// Example: decoder values 1, 1, 0, -1 append only 1 and 0; repeats and negative values
		// change nothing, not even last_update.
		if (decoder >= 0 && decoder != mLastDecoder) {
			mDecoderList.add(decoder);
			mLastDecoder = decoder;
			mRecordResult.put(KEY_DECODER, decoderList2String(mDecoderList));
			mRecordResult.put("last_update",
					formatDate(optLongFromMap("time_stamp", event)));
			mRealTimeRecord.put(KEY_UPLOAD_END,
					optLongFromMap("time_stamp", event));
		}
	}

	/**
	 * A second pause keeps the first one pending, so pause time counts from the earliest pause. If
	 * a stuck_start is pending, that stall ends here and is recorded as stuck info before the
	 * pause takes its place.
	 */
	private void onEventPause(Map<String, Object> event) throws JSONException {
		final String type;
		if (mIndexEvent != null) {
			type = optStringFromMap("event_type", mIndexEvent);
			if ("pause".equalsIgnoreCase(type)) {
				return;
			} else if ("stuck_start".equalsIgnoreCase(type)) {
				mRecordResult.put("last_update",
						formatDate(optLongFromMap("time_stamp", event)));
				mRealTimeRecord.put(KEY_UPLOAD_END,
						optLongFromMap("time_stamp", event));
				addStuckInfo(mIndexEvent, event);
			}
		}
		mIndexEvent = event;
	}

	private void onEventContinue(Map<String, Object> event) throws JSONException {
		mRecordResult.put("last_update",
				formatDate(optLongFromMap("time_stamp", event)));
		mRealTimeRecord
				.put(KEY_UPLOAD_END, optLongFromMap("time_stamp", event));
		checkStuckState(event);
	}

	/**
	 * Mirrors onEventPause: a pending pause is closed at this time and its length added to
	 * mPauseDuration before the stall becomes pending, while a second stuck_start keeps the first.
	 * When end is not after start, nothing is added but the stall still replaces the pause.
	 */
	private void onEventStuckStart(Map<String, Object> event)
			throws JSONException {
		String type;
		if (mIndexEvent != null) {
			type = optStringFromMap("event_type", mIndexEvent);
			if ("pause".equalsIgnoreCase(type)) {
				long start = optLongFromMap("time_stamp", mIndexEvent);
				long end = optLongFromMap("time_stamp", event);
				if (end > start) {
					mPauseDuration += end - start;
					mRecordResult.put("last_update", formatDate(end));
					mRealTimeRecord.put(KEY_UPLOAD_END,
							optLongFromMap("time_stamp", event));
				}
			} else if ("stuck_start".equalsIgnoreCase(type)) {
				return;
			}

		}
		mIndexEvent = event;
	}

	private void onEventError(Map<String, Object> event) throws JSONException,
			IOException {
		// The pending state is closed first; the error event is then relabelled as a pause, so the
		// time until the next continue or session end counts as paused and session_live updates
		// are skipped meanwhile.
		checkStuckState(event);
		event.put("event_type", "pause");
		mIndexEvent = event;
		long time_stamp = optLongFromMap("time_stamp", event);
		mRecordResult.put("last_update", formatDate(time_stamp));
		mRealTimeRecord.put(KEY_UPLOAD_END, time_stamp);
		mRecordResult.put(KEY_ERROR_CODE,
				optIntegerFromMap(KEY_ERROR_CODE, event));
		mRealTimeRecord.put(KEY_ERROR_CODE,
				optIntegerFromMap(KEY_ERROR_CODE, event));
		LogUtil.i("RecordEntity",
				"reatime url >>>> " + mRealTimeRecord.optString(KEY_PROGRAM_URL));
		// 统计的p2p播放电台
		if (isEqualsString(mRealTimeRecord.optString(KEY_PROGRAM_URL),
				ALVILIN_CCTV13)
				|| isEqualsString(mRealTimeRecord.optString(KEY_PROGRAM_URL),
						ALVILIN_HUNAN)) {

			// The error time overwrites the error_time file before the list entry is built.
			writeString2File(String.valueOf(time_stamp));
			JSONObject record = new JSONObject();
			record.put(KEY_PROGRAM_URL, mRealTimeRecord.optString(KEY_PROGRAM_URL));
			record.put(KEY_ERROR_CODE, optIntegerFromMap(KEY_ERROR_CODE, event));
			record.put(KEY_ISP, mRealTimeRecord.optString(KEY_ISP,""));
			record.put(KEY_AREA, mRealTimeRecord.optString(KEY_AREA, ""));
			record.put(KEY_PLAYER_MODEL, Build.MODEL);
			record.put(KEY_PREPARED, mIsValid);

			// 如果播放过
			if (mIsValid && mStartTime > 0) {
				// Example: playback started at 10000 and an error at 70000 give played_time 60000.
				record.put("played_time", time_stamp - mStartTime);
			} else {
				record.put("played_time", 0);

			}

			// 判断是否是硬解
			if (mDecoderList != null && !mDecoderList.isEmpty()) {
				// Only the last decoder counts: 0 is reported as software decoding, any other
				// value as hardware.
				if (mDecoderList.get(mDecoderList.size() - 1) == 0) {
					record.put(KEY_DECODER, "soft_decoder");
				} else {
					record.put(KEY_DECODER, "hard_decoder");
				}
			} else {
				record.put(KEY_DECODER, "decoder_unknown");
			}

			// p2p is reported enabled only on an arm or x86 CPU with the p2p_mode setting at
			// FUNCTION_ENABLE, which is also the value when the setting is absent.
			if ((isArmPlatform() || isX86Platform())&& getTvP2PMode(StatisticAgent.mContext)== FUNCTION_ENABLE) {
				record.put("p2p", FUNCTION_ENABLE);
			} else {
				record.put("p2p", FUNCTION_DISABLE);
			}
			ALVILIN_P2P_ERROR_LIST.add(record);
			LogUtil.i("RecordEntity", "add alvilin p2p error record to list :"
					+ record);
		}
	}

	/**
	 * 写时间到文件
	 * 
	 * @param time
	 */
	public static void writeString2File(String time) {
		OutputStream outputStream = null;
		try {
			// getFileStreamPath resolves the name inside the app's private files directory; the
			// false flag on the stream replaces any earlier time instead of appending.
			File file = StatisticAgent.mContext.getFileStreamPath(KEY_ERROR_TIME);
			if (!file.exists()) {
				file.createNewFile();
			}
			outputStream = new FileOutputStream(file, false);
			byte[] bytes = time.getBytes();
			outputStream.write(bytes, 0, bytes.length);
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeIO(outputStream);
		}
	}

	/**
	 * Closes the given stream and logs a failing close instead of throwing; null is ignored.
	 */
	public static final void closeIO(Closeable io) {
		if (io != null) {
			try {
				io.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads p2p_mode from the system settings, falling back to FUNCTION_ENABLE when the setting
	 * does not exist.
	 */
	public static final int getTvP2PMode(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				KEY_P2P_MODE, FUNCTION_ENABLE);
	}

	/**
	 * Return whether the cpu arch is arm.
	 * 
	 * @return whether the cpu arch is arm
	 */
	public static boolean isArmPlatform() {
		// The result is cached in armPlatform after the first call. An x86 result makes it false;
		// otherwise the presence of vfpv3 in /proc/cpuinfo decides.
		if (armPlatform != null) {
			return armPlatform.booleanValue();
		}
		if (isX86Platform()) {
			armPlatform = false;
		} else {
			armPlatform = isPlatformContainFeature("vfpv3");
		}
		return armPlatform.booleanValue();
	}

	/**
	 * With an empty findFlag every line is concatenated without separators; otherwise reading
	 * stops at the first line containing findFlag and returns only that line, or an empty string
	 * if no line matches.
	 */
	private static String getStringFromFile(File file, String findFlag)
			throws FileNotFoundException, IOException {
		BufferedReader reader = new BufferedReader(
				new FileReader(file));
		StringBuilder sBuilder = new StringBuilder();
		String tempString = null;
		// 一次读入一行，直到读入null为文件结束
		while ((tempString = reader.readLine()) != null) {
			if (isEmptyString(findFlag)) {
				sBuilder.append(tempString);
			} else {
				if (tempString.contains(findFlag)) {
					sBuilder.append(tempString);
					break;
				}
			}
		}
		reader.close();
		return sBuilder.toString();
	}

	private static boolean isPlatformContainFeature(String feature) {
		try {
			// A read failure or a missing feature both yield false.
			String str = getStringFromFile(new File("/proc/cpuinfo"), null);
			if (str != null && str.contains(feature)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Return whether the cpu arch is x86.
	 * 
	 * @return whether the cpu arch is x86
	 */
	public static boolean isX86Platform() {
		if (x86Platform != null) {
			return x86Platform.booleanValue();
		}
		Process process = null;
		try {
			// Runs getprop and reads the first line of its output, the primary CPU ABI. Only a
			// successful read is cached; after a failure x86Platform stays null, this call returns
			// false and the next call tries again.
			process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
			InputStreamReader ir = new InputStreamReader(process
					.getInputStream());
			BufferedReader input = new BufferedReader(ir);
			String result = input.readLine();
			if (result.contains("x86")) {
				x86Platform = true;
			} else {
				x86Platform = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				// The process is destroyed on both success and failure so no child process is left
				// running.
				process.destroy();
			}
		}
		return x86Platform != null && x86Platform;
	}

	private void onEventSessionLive(Map<String, Object> event)
			throws JSONException {
		// While a pause is pending, including an error relabelled as a pause, live ticks neither
		// update the duration nor move upload_end.
		if (mIndexEvent != null) {
			String type = optStringFromMap("event_type", mIndexEvent);
			if ("pause".equalsIgnoreCase(type)) {
				return;
			}
		}
		updateDuration(event);
		mRecordResult.put("last_update",
				formatDate(optLongFromMap("time_stamp", event)));
		mRealTimeRecord.put(KEY_UPLOAD_END, optLongFromMap("time_stamp", event));
	}

	@Override
	public String record2String() {
		return mRecordResult.toString();
	}

	public String realtimeRecord2String() {
		return mRealTimeRecord.toString();
	}

	@Override
	public boolean isValid() {
		// Valid only after a prepared event and with a non-empty session id from the latest event.
		return mIsValid && !isEmptyString(mId);
	}

	// 首次加载过程中关闭
	public boolean isRealTimeRecordValid() {
		// Example: once parse_start is set, the record stays invalid until play_start or an
		// error_code is present; before any parse_start it is valid only after a prepared event.
		return mRealTimeRecord != null
				&& (!mRealTimeRecord.has("parse_start")
						|| mRealTimeRecord.has("play_start") || mRealTimeRecord
							.has(KEY_ERROR_CODE))
				&& (mIsValid || mRealTimeRecord.has("parse_start"));
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public int getState() {
		return mStateCode;
	}

	/**
	 * Closes the pending event at this event's time: a pause adds its length to mPauseDuration and
	 * a stall becomes stuck info if long enough. mIndexEvent is cleared either way. Example: a
	 * pause at 5000 closed at 8000 adds 3000.
	 */
	private void checkStuckState(Map<String, Object> event) {
		if (mIndexEvent != null) {
			String type = removeStringFromMap("event_type", mIndexEvent);
			if ("pause".equalsIgnoreCase(type)) {
				long start = optLongFromMap("time_stamp", event);
				long pause = optLongFromMap("time_stamp", mIndexEvent);
				long duration = start - pause;
				if (duration > 0) {
					mPauseDuration += duration;
				}
			} else if ("stuck_start".equalsIgnoreCase(type)) {
				addStuckInfo(mIndexEvent, event);
			}
			mIndexEvent = null;
		}
	}

	/**
	 * Computes playback_duration as the time since prepared minus the paused time. The pause is
	 * subtracted only when it is smaller than the elapsed time, so the subtraction never makes the
	 * value zero or negative. Example: start 1000, now 61000, paused 10000 gives 50000. Nothing is
	 * written before the first prepared event.
	 */
	private void updateDuration(Map<String, Object> event) {
		try {
			if (mStartTime > 0) {
				long duration = optLongFromMap("time_stamp", event)
						- mStartTime;

				if (mPauseDuration > 0 && duration > mPauseDuration) {
					duration -= mPauseDuration;
				}

				if (duration > 0) {
					mRecordResult.put("playback_duration", duration);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records a stall from start to end only when it lasts longer than STUCK_VALID_DURATION; for
	 * example, 5000 to 8500 is a 3500 ms stall. The start map is changed in place: time_stamp and
	 * session_id are removed after being read, and its remaining keys are copied into both
	 * entries.
	 */
	protected void addStuckInfo(Map<String, Object> start,
			Map<String, Object> end) {
		long startTime = optLongFromMap("time_stamp", start);
		long endTime = optLongFromMap("time_stamp", end);
		try {
			long duration = endTime - startTime;
			if (duration > STUCK_VALID_DURATION) {
				JSONObject data = new JSONObject();
				data.put("duration", duration);
				// The session entry gets a formatted start time, while the real-time entry keeps
				// the raw milliseconds.
				data.put("start", formatDate(startTime));

				JSONObject realTime = new JSONObject();
				realTime.put("duration", duration);
				realTime.put("start", startTime);

				start.remove("time_stamp");
				start.remove("session_id");
				Iterator<String> iterator = start.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					data.put(key, start.get(key));
					realTime.put(key, start.get(key));
				}
				addStuckInfo(mRecordResult, data);
				addStuckInfo(mRealTimeRecord, realTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addStuckInfo(JSONObject result, JSONObject data)
			throws JSONException {
		// Appends to the existing stuck_info array, or creates the array on first use.
		JSONArray array = result.optJSONArray(KEY_STUCK_INFO);
		if (array != null) {
			array.put(data);
		} else {
			array = new JSONArray();
			array.put(data);
			result.put(KEY_STUCK_INFO, array);
		}
	}

}
