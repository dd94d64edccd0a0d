/*
 * Exposes a native download and playback engine through IDownloadFacade as one shared object, with
 * almost every operation a JNI method. The Java side adds three things. List-based batch calls are
 * copied into native IArray and ITable containers. Static callbacks let native code read the
 * player's buffer length and position. Events that native code pushes are posted to a Handler and
 * handed to whichever listener is registered for that message code. init must run before any
 * native event is pushed, because it creates the Handler that pushMessage posts to. Listener
 * setters and dispatch share the object lock.
 */
package com.tencent.nonp2pproxy;

import android.content.Context;
import android.os.Handler;

import com.tencent.httpproxy.FacadeFactory;
import com.tencent.httpproxy.IDownloadFacade;
import com.tencent.httpproxy.api.IAdvDownloadListener;
import com.tencent.httpproxy.api.IDownloadListener;
import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.httpproxy.api.ILoadRecordsListener;
import com.tencent.httpproxy.api.IPlayListener;
import com.tencent.httpproxy.api.IPrepareListener;
import com.tencent.httpproxy.api.IQualityReport;
import com.tencent.httpproxy.api.ISwitchRecordDirectoryListener;
import com.tencent.httpproxy.api.ISwitchVideoDirectoryListener;
import com.tencent.httpproxy.api.ITimecostReport;
import com.tencent.httpproxy.api.UserDataClass;
import com.tencent.p2pproxy.RecordSwitchHelperWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pi.IArray;
import pi.ITable;
import pi.ITableIterator;
import pi.Log;
import pi.Var;

public class DownloadFacade implements IDownloadFacade {
	/**
	 * Message codes that arrive with pushCallerMessage; dispatchCallerMessage switches on them,
	 * and a code with no case is silently dropped.
	 */
	private static final int MSG_LOAD_RECORDS = 5;
	private static final int MSG_OFFLINE_ADDED = 300;
	private static final int MSG_OFFLINE_BATCHED_REMOVE = 311;
	private static final int MSG_OFFLINE_BATCHED_START = 312;
	private static final int MSG_OFFLINE_BATCHED_STOP = 313;
	private static final int MSG_OFFLINE_ERROR = 301;
	private static final int MSG_OFFLINE_FAILEDTOADD = 304;
	private static final int MSG_OFFLINE_FAILED_TO_REMOVE = 306;
	private static final int MSG_OFFLINE_FAILED_TO_START = 310;
	private static final int MSG_OFFLINE_FAILED_TO_STOP = 308;
	private static final int MSG_OFFLINE_FINISH = 302;
	private static final int MSG_OFFLINE_PROGRESS = 303;
	private static final int MSG_OFFLINE_REMOVED = 305;
	private static final int MSG_OFFLINE_STARTED = 309;
	private static final int MSG_OFFLINE_STATE_CHANGED = 399;
	private static final int MSG_OFFLINE_STOPED = 307;
	private static final int MSG_PLAY_ERROR = 200;
	private static final int MSG_PLAY_INFO_DATA = 204;
	private static final int MSG_PLAY_INFO_ERROR = 203;
	private static final int MSG_PREPARE_ERROR = 401;
	private static final int MSG_PREPARE_OK = 400;
	private static final int MSG_RECORD_DIRECTORY_SWITCHED = 314;
	private static final int MSG_SWITCH_VIDEO_DIRECTORY_FAILED = 3;
	private static final int MSG_SWITCH_VIDEO_DIRECTORY_SUCC = 4;
	/**
	 * Created lazily by instance(); the static JNI callbacks reach the listeners only through this
	 * object.
	 */
	private static DownloadFacade mInstance;
	private IDownloadListener mDownloadListener;
	private ILoadRecordsListener mLoadRecordsListener;
	/**
	 * Assigned in init; until then pushMessage has no handler to post to.
	 */
	private Handler mMsgHandler;
	private IPlayListener mPlayListener;
	private IPrepareListener mPrepareListener;
	private ISwitchVideoDirectoryListener mSwitchDirListener;
	private ISwitchRecordDirectoryListener mSwitchRecListener;
	/**
	 * Stored by setAdvDownloadListener; no message case in dispatchCallerMessage passes anything
	 * to it.
	 */
	private IAdvDownloadListener mAdvDownloadListener = null;

	/**
	 * Private so that instance() is the only way to obtain the facade.
	 */
	private DownloadFacade() {
	}

	@Override
	public void setContext(Context context) {
	}
	
	@Override
	public int getDWType()
	{
		return FacadeFactory.NONP2P;
	}
	
	/**
	 * Synchronized so that racing first calls, for example from a native thread and the UI thread,
	 * still build a single object.
	 */
	public static synchronized DownloadFacade instance() {
		if (mInstance == null) {
			mInstance = new DownloadFacade();
		}
		return mInstance;
	}
	
	@Override
	public int init(String cacheDir, String dataDir, String serverConfig,
			ArrayList<UserDataClass> userDataList) {
		// A no-argument Handler binds to the calling thread's Looper, so init must be called on a
		// thread that has one, and every listener callback later runs on that thread. It is built
		// before initNative so that events pushed while native init runs can already be posted.
		mMsgHandler = new Handler();
		int ret = initNative(cacheDir, dataDir, serverConfig);
		// Event codes 2 and 4 go to the native side right after native init and before user data
		// is applied.
		pushEvent(2);
		pushEvent(4);
		// The list goes through the List overload below; a null list throws there, since its size
		// is read without a check.
		setUserData(userDataList);
		return ret;
	}
	
	/**
	 * The DRM flag is dropped, and the url is passed to the native engine in the video-id slot.
	 */
	public int startPlayEx_V3(int playType, String url, String format, boolean isHlsEncry, boolean isDrmEncry) {
		return startPlayEx(playType, url, format, isHlsEncry);
	}
	
	/**
	 * The cid and DRM flag are ignored; only vid, format and the HLS flag reach the native call.
	 */
	public int startPlayEx_V4(int playType, String cid, String vid, String format, boolean isHlsEncry, boolean isDrmEncry) {
		return startPlayEx(playType, vid, format, isHlsEncry);
	}
	
	@Override
	public int startPlayEx_V5(int playType, String cid, String vid, String format, boolean isHlsEncry, boolean isDrmEncry, String upc) {
		// Same as V4; upc is ignored as well.
		return startPlayEx(playType, vid, format, isHlsEncry);
	}
	
	@Override
	public void setUserData(List<UserDataClass> userDataList) {
		// Items are copied into a native table by type: 0 stores the value as a string, 1 parses
		// it as an int, and any other type is skipped. For example, key "k" with value "42" and
		// type 1 becomes setI32("k", 42). A non-numeric value with type 1 throws
		// NumberFormatException and stops the copy.
		ITable uData = ITable.create();
		int dataSize = userDataList.size();
		for (int i=0; i<dataSize; i++)
		{
			UserDataClass userItem = userDataList.get(i);
			switch (userItem.getDataType()) {
			case 0:
				uData.setString(userItem.getDatakey(), userItem.getDataValue());
				break;
			case 1:
				uData.setI32(userItem.getDatakey(), Integer.parseInt(userItem.getDataValue()));
				break;
			default:
				break;
			}
		}
		// Calls the native ITable overload through the static instance, so instance() must already
		// have created it.
		mInstance.setUserData(uData);
	}
	
	@Override
	public boolean startDownloads(List<String> recordIds) {
		// A null or empty list returns false without reaching native code; otherwise the ids are
		// pushed in list order.
		IArray recs = IArray.create();
		if (recordIds == null || recordIds.size() <= 0)
			return false;
		java.util.Iterator<String> iter = recordIds.iterator();
		while(iter.hasNext()){
		    String item = iter.next();
		    recs.pushString(item);
		}
		return startDownloads(recs);
	}
	
	@Override
	public void switchRecordStorage(RecordSwitchHelperWrapper recordSwitchInfo) {
		// Each map must hold storage_id and record_id, whose toString() values are copied, and
		// move_data, which must be a Boolean. A missing key throws before any native call is made,
		// so no partial batch is sent.
		List<Map<String, Object>> recs = recordSwitchInfo.getRecords();
		IArray recsCopy = IArray.create();
		int len = recs.size();
		for (int i = 0; i < len; i++) {
			Map<String, Object> r = recs.get(i);
			ITable t = ITable.create();
			t.setString("storage_id", r.get("storage_id").toString());
			t.setString("record_id", r.get("record_id").toString());
			t.setBoolean("move_data", (Boolean)r.get("move_data"));
			recsCopy.pushTable(t);
		}
		switchRecordStorage(recsCopy);
	}
	
	@Override
	public boolean restartDownloads(List<String> recordIds) {
		
		// Same conversion as startDownloads: null or empty gives false, otherwise the ids go to
		// the native IArray overload in order.
		IArray recs = IArray.create();
		if (recordIds == null || recordIds.size() <= 0)
			return false;
		java.util.Iterator<String> iter = recordIds.iterator();
		while(iter.hasNext()){
			String item = iter.next();
		    recs.pushString(item);
		}
		return restartDownloads(recs);
	}
	
	@Override
	public boolean stopDownloads(List<String> recordIds, boolean isTemp) {
		// Same conversion; isTemp is passed unchanged to the native batch stop.
		IArray recs = IArray.create();
		if (recordIds == null || recordIds.size() <= 0)
			return false;
		java.util.Iterator<String> iter = recordIds.iterator();
		while(iter.hasNext()){
		    String item = iter.next();
		    recs.pushString(item);
		}
		return stopDownloads(recs, isTemp);
	}
	
	@Override
	public boolean updateDownloadPosition(String recordId) {
		// A capacity delta of 0 is used when the caller gives none.
		return updateDownloadPosition(recordId, 0);
	}

	public boolean hasDownloadRecord(String recordId) {
		// Treats a null result from the native lookup as "no such record".
		return getDownloadRecord(recordId) != null;
	}
	
	@Override
	public boolean removeDownloadRecords(List<String> recordIds) {
		// Same conversion as the other batch calls, ending in the native batch remove.
		IArray recs = IArray.create();
		if (recordIds == null || recordIds.size() <= 0)
			return false;
		java.util.Iterator<String> iter = recordIds.iterator();
		while(iter.hasNext()){
			String item = iter.next();
		    recs.pushString(item);
		}
		return removeDownloadRecords(recs);
	}
	
	@Override
	public synchronized void setAdvDownloadListener(IAdvDownloadListener listener) {
		mAdvDownloadListener = listener;
	}
	
	/**
	 * All listener setters are synchronized on the facade, the same lock dispatchCallerMessage
	 * holds. A listener therefore cannot be replaced halfway through delivering one message.
	 */
	@Override
	public synchronized void setPlayListener(IPlayListener listener) {
		mPlayListener = listener;
	}

	@Override
	public synchronized void setPrepareListener(IPrepareListener listener) {
		mPrepareListener = listener;
	}

	@Override
	public synchronized void setDownloadListener(IDownloadListener listener) {
		mDownloadListener =  listener;
	}

	@Override
	public synchronized void setSwitchVideoDirectoryListener(ISwitchVideoDirectoryListener listener) {
		mSwitchDirListener = listener;
	}

	@Override
	public synchronized void setSwitchRecordDirectoryListener(ISwitchRecordDirectoryListener listener) {
		mSwitchRecListener = listener;
	}

	@Override
	public synchronized void setLoadRecordsListener(ILoadRecordsListener listener)
	{
		mLoadRecordsListener = listener;
	}
	
	/**
	 * Moves delivery off the calling native thread onto the Handler's thread. The message code and
	 * both Var arguments are captured as they are at posting time.
	 */
	private void pushMessage(final int message, final Var arg1, final Var arg2) {
		mMsgHandler.post(new Runnable() {
			@Override
			public void run() {
				dispatchCallerMessage(message, arg1, arg2);
			}
		});
	}

	/**
	 * In the play cases arg1 holds an int play id, and in the single-record offline cases it holds
	 * a record id string. The batch and switch cases read arg1 as the succeeded ids and arg2 as
	 * the failed ids. When the matching listener is null, the message is logged and then
	 * discarded.
	 */
	private synchronized void dispatchCallerMessage(int message, Var arg1, Var arg2) {
		switch (message) {
		case MSG_PLAY_ERROR:
			Log.print("DownloadFacade.java", 572, 30, "Dispatch callback: play error, vid:%d.", arg1.getI32(-1));
			if (null != mPlayListener) {
				mPlayListener.onPlayError(arg1.getI32(-1));
			}
			break;
		case MSG_PLAY_INFO_ERROR:
			Log.print("DownloadFacade.java", 580, 30, "Dispatch callback: play info error, id:%d", arg1.getI32(-1));
			if (null != mPlayListener) {
				// If arg2 carries no int, 40000 is passed as the error code.
				mPlayListener.onPlayInfoError(arg1.getI32(-1), arg2.getI32(40000));
			}
			break;
		case MSG_PLAY_INFO_DATA: {
			Log.print("DownloadFacade.java", 563, 30, "Dispatch callback: play info data, id:%d.", arg1.getI32(-1));
			if (null != mPlayListener) {
				// Wraps the native object carried in arg2 in a GetvinfoResult before handing it to
				// the listener.
				GetvinfoResult data = GetvinfoResult.fromRefObject(arg2.getObject(null));
				mPlayListener.onPlayInfoData(arg1.getI32(-1), data);
			}
			break;
		}
		case MSG_OFFLINE_ADDED:
			Log.print("DownloadFacade.java", 611, 30, "Dispatch callback: offline added, id:%s", arg1.getString(null));
			if (null != mDownloadListener) {
				mDownloadListener.onDownloadAdded(arg1.getString(null));
			}
			break;
		case MSG_OFFLINE_ERROR:
			Log.print("DownloadFacade.java", 588, 30, "Dispatch callback: offline error, id:%s", arg1.getString(null));
			if (null != mDownloadListener) {
				mDownloadListener.onDownloadError(arg1.getString(null));
			}
			break;
		case MSG_OFFLINE_FINISH:
			Log.print("DownloadFacade.java", 597, 30, "Dispatch callback: offline finish, id:%s", arg1.getString(null));
			if (null != mDownloadListener) {
				mDownloadListener.onDownloadFinish(arg1.getString(null));
			}
			break;
		case MSG_OFFLINE_PROGRESS:
			// Progress is the only offline case that writes no log line before delivery.
			if (null != mDownloadListener) {
				mDownloadListener.onDownloadProgress(arg1.getString(null));
			}
			break;
		case MSG_OFFLINE_FAILEDTOADD:
			Log.print("DownloadFacade.java", 619, 30, "Dispatch callback: offline failed to add, id:%s", arg1.getString(null));
			if (null != mDownloadListener) {
				mDownloadListener.onDownloadFailedToAdd(arg1.getString(null));
			}
			break;
		case MSG_OFFLINE_REMOVED:
			Log.print("DownloadFacade.java", 627, 30, "Dispatch callback: offline removed, id:%s", arg1.getString(null));
			if (null != mDownloadListener) {
				mDownloadListener.onDownloadRemoved(arg1.getString(null));
			}
			break;
		case MSG_OFFLINE_FAILED_TO_REMOVE:
			Log.print("DownloadFacade.java", 660, 30, "Dispatch callback: offline failed to remove, id:%s", arg1.getString(null));
			if (null != mDownloadListener) {
				mDownloadListener.onDownloadFailedToRemove(arg1.getString(null));
			}	   
			break;
		case MSG_OFFLINE_STOPED:
			Log.print("DownloadFacade.java", 668, 30, "Dispatch callback: offline stoped, id:%s", arg1.getString(null));
			if (null != mDownloadListener) {
				mDownloadListener.onDownloadStoped(arg1.getString(null));
			}
			break;
		case MSG_OFFLINE_FAILED_TO_STOP:
			Log.print("DownloadFacade.java", 676, 30, "Dispatch callback: offline failed to stop, id:%s", arg1.getString(null));
			if (null != mDownloadListener) {
				mDownloadListener.onDownloadFailedToStop(arg1.getString(null));
			}
			break;
		case MSG_OFFLINE_STARTED:
			Log.print("DownloadFacade.java", 684, 30, "Dispatch callback: offline started, id:%s", arg1.getString(null));
			if (null != mDownloadListener) {
				mDownloadListener.onDownloadStarted(arg1.getString(null));
			}
			break;
		case MSG_OFFLINE_FAILED_TO_START:
			Log.print("DownloadFacade.java", 692, 30, "Dispatch callback: offline failed to start, id:%s", arg1.getString(null));
			if (null != mDownloadListener) {
				mDownloadListener.onDownloadFailedToStart(arg1.getString(null));
			}
			break;
		case MSG_OFFLINE_STATE_CHANGED:
			Log.print("DownloadFacade.java", 700, 30, "Dispatch callback: offline state change, id:%s", arg1.getString(null));
			if (null != mDownloadListener) {
				mDownloadListener.onDownloadStateChanged(arg1.getString(null));
			}
			break;
		case MSG_SWITCH_VIDEO_DIRECTORY_SUCC:
			Log.print("DownloadFacade.java", 716, 30, "Dispatch callback: successs to switch video directory");
			if (null != mSwitchDirListener) {
				mSwitchDirListener.onSwitchVideoDirectorySuccessed(arg1.getString(null));
			}
			break;
		case MSG_SWITCH_VIDEO_DIRECTORY_FAILED:
			Log.print("DownloadFacade.java", 708, 30, "Dispatch callback: failed to switch video directory");
			if (null != mSwitchDirListener) {
				mSwitchDirListener.onSwitchVideoDirectoryFailed(arg1.getString(null));
			}
			break;
		case MSG_LOAD_RECORDS:
			Log.print("DownloadFacade.java", 808, 30, "Dispatch callback: load records.");
			if (null != mLoadRecordsListener) {
				mLoadRecordsListener.onRecordsLoaded();
			}
			break;
		case MSG_OFFLINE_BATCHED_START: {
			Log.print("DownloadFacade.java", 644, 30, "Dispatch callback: offline batched start.");
			if (null != mDownloadListener) {
				int i = 0;
				// Each array is copied into a List, with "" used for any entry that cannot be read
				// as a string. For example, arg1 ["a","b"] and arg2 [] produce
				// onDownloadBatchedStarted([a, b], []).
				IArray array = arg1.getArray(null);
				List<Object> successIds = new ArrayList<Object>();
				for (i = 0; i < array.size(); ++i)
					successIds.add(array.getString(i, ""));
				array = arg2.getArray(null);
				List<Object> failedIds = new ArrayList<Object>();
				for (i = 0; i < array.size(); ++i)
					failedIds.add(array.getString(i, ""));
				mDownloadListener.onDownloadBatchedStarted(successIds, failedIds);
			}
			break;
		}
		case MSG_OFFLINE_BATCHED_STOP: {
			Log.print("DownloadFacade.java", 652, 30, "Dispatch callback: offline batched stop.");
			if (null != mDownloadListener) {
				int i = 0;
				IArray array = arg1.getArray(null);
				List<Object> successIds = new ArrayList<Object>();
				for (i = 0; i < array.size(); ++i)
					successIds.add(array.getString(i, ""));
				array = arg2.getArray(null);
				List<Object> failedIds = new ArrayList<Object>();
				for (i = 0; i < array.size(); ++i)
					failedIds.add(array.getString(i, ""));
				mDownloadListener.onDownloadBatchedStopped(successIds, failedIds);
			}
			break;
		}
		case MSG_OFFLINE_BATCHED_REMOVE: {
			Log.print("DownloadFacade.java", 523, 30, "Dispatch callback: offline batched remove");
			if (null != mDownloadListener) {
				int i = 0;
				IArray array = arg1.getArray(null);
				List<Object> successIds = new ArrayList<Object>();

				for (i = 0; i < array.size(); ++i)
					successIds.add(array.getString(i, ""));
				array = arg2.getArray(null);
				List<Object> failedIds = new ArrayList<Object>();
				for (i = 0; i < array.size(); ++i)
					failedIds.add(array.getString(i, ""));

				mDownloadListener.onDownloadBatchedRemoved(successIds, failedIds);
			}
			break;
		}
		case MSG_RECORD_DIRECTORY_SWITCHED: {
			Log.print("DownloadFacade.java", 801, 30, "Dispatch callback: record directory switched.");
			// Same two-array conversion as the batch cases, but the result goes to the
			// record-directory listener instead of the download listener.
			if (null != mSwitchRecListener) {
				int i = 0;
				IArray array = arg1.getArray(null);
				List<Object> successIds = new ArrayList<Object>();
				for (i = 0; i < array.size(); ++i)
					successIds.add(array.getString(i, ""));
				array = arg2.getArray(null);
				List<Object> failedIds = new ArrayList<Object>();
				for (i = 0; i < array.size(); ++i)
					failedIds.add(array.getString(i, ""));
				mSwitchRecListener.onSwitchRecordDirectory(successIds, failedIds);
			}
			break;
		}
		}
	}

	@Override
	public List<String> getVideoStoragesList() {
		// Collects only the keys of the native storage table, in iterator order; a null or empty
		// table gives an empty list.
		ArrayList<String> oldVideoStorages = new ArrayList<String>();
		ITable videoStorages = getVideoStorages();
		if (videoStorages != null && videoStorages.size() > 0) {
			ITableIterator iterator = videoStorages.iterator();
			while (!iterator.end()) {
				oldVideoStorages.add(iterator.key());
				iterator.moveNext();
			}
		}

		return oldVideoStorages;
	}

	@Override
	public HashMap<String, String> getVideoStorages_new() {
		// Same keys as getVideoStoragesList, each mapped to "", because the values in the native
		// table are not copied.
		HashMap<String, String> oldVideoStorages = new HashMap<String, String>();
		ITable videoStorages = getVideoStorages();
		if (videoStorages != null && videoStorages.size() > 0) {
			ITableIterator iterator = videoStorages.iterator();
			while (!iterator.end()) {
				oldVideoStorages.put(iterator.key(), "");
				iterator.moveNext();
			}
		}
		return oldVideoStorages;
	}

	@Override
	public boolean currentProxySupportOfflineDownload() {
		return true;
	}
	
	@Override
	public String getVideoPath(){
		// Looks up the current storage id natively and resolves it to its directory.
		String storageID = getCurrentVideoStorage();
		return getVideoStorageDirectory(storageID);
	}
	
	// callback by JNI
	private long getBufferLength() {
		// Returns 0 when no play listener is registered.
		return null != mPlayListener ? mPlayListener.getPlayerBufferLength() : 0;
	}

	// callback by JNI
	private static void pushCallerMessage(final int message, final Var arg1, final Var arg2) {
		instance().pushMessage(message, arg1, arg2);
	}

	// callback by JNI
	private static long getPlayerBufferLength() {
		return instance().getBufferLength();
	}

	// callback by JNI
	private long getPlayPosition() {
		// Returns -1 when no play listener is registered, unlike the 0 that getBufferLength
		// returns.
		return null != mPlayListener ? mPlayListener.getCurrentPosition() : -1;
	}

	// callback by JNI
	private static long getCurrentPlayPosition() {
		return instance().getPlayPosition();
	}

	@Override
	public IDownloadRecord createDownloadRecord() {
		// The record object is allocated by the native factory, not by a Java constructor.
		return DownloadRecord.create();
	}
	
	@Override
	public String startPlayMutliPlay(String playId) {
		// Returns null for every id.
		return null;
	}


    @Override
    public void setOpenApi(String openId, String openKey, String authOpenKey, String paysafe) {
    }
	
	/**
	 * Everything from here down is implemented in the native library through JNI. The IArray and
	 * ITable overloads are the targets of the List-based wrappers above.
	 */
	public native int initNative(String cacheDir, String dataDir, String serverConfig);
	@Override
	public native void deinit();
	@Override
	public native IGetvinfoResult getVideoInfo(int playId);
	@Override
	public native void prepareMP4(int playId);
	@Override
	public native void prepareHLS(int playId);
	@Override
	public native void prepareClipMP4(int playId, int clipIndex);
	@Override
	public native int setNextVid(int curplayDataID,int dlType,String vid, String format, boolean isCharge);
	@Override
	public native int getErrorCode(int playId);
	@Override
	public native void stopPlay(int playId);
	@Override
	public native String getReportID(int playId);
	@Override
	public native IQualityReport getQualityReport(int playId);
	@Override
	public native ITimecostReport getTimecostReport(int playId);
	@Override
	public native String buildPlayURLMP4(int playId, boolean forceOnline);
	@Override
	public native long getCurrentOffset(int playId);
	@Override
	public native long getTotalOffset(int playId);
	public native boolean hasPlayId(int playId);
	@Override
	public native String buildPlayURLHLS(int playId);
	@Override
	public native String buildCaptureImageURLMP4(int playId, boolean forceOnline);
	@Override
	public native void setVideoStorage(String storageId, String storageDirectory);
	@Override
	public native void switchVideoStorage(String storageId);
	@Override
	public native void removeVideoStorage(String storageId);
	@Override
	public native String getVideoStorageDirectory(String storageId);
	public native ITable getVideoStorages();
	@Override
	public native String getCurrentVideoStorage();
	@Override
	public native int getVideoStorageState(String storageId);
	@Override
	public native IDownloadRecord getDownloadRecord(String recordId);
	@Override
	public native boolean addDownloadRecord(IDownloadRecord r);
	@Override
	public native boolean updateDownloadRecord(IDownloadRecord r);
	@Override
	public native boolean removeDownloadRecord(String recordId);
	@Override
	public native boolean startDownload(String recordId);
	@Override
	public native boolean stopDownload(String recordId, boolean isTemp);
	@Override
	public native boolean restartDownload(String recordId);
	/**
	 * deltaCapacity is supplied by the caller; the one-argument overload passes 0.
	 */
	public native boolean updateDownloadPosition(String recordId, int deltaCapacity);
	@Override
	public native void clearCache();
	public native boolean removeDownloadRecords(IArray recordIds);
	public native boolean startDownloads(IArray recordIds);
	public native boolean restartDownloads(IArray recordIds);
	public native boolean stopDownloads(IArray recordIds, boolean isTemp);
	@Override
	public native boolean isLocalVideo(int playId);
	public native void setUserData(ITable ud);
	@Override
	public native void setCookie(String cookie);
	public native void mergeUserData(ITable ud);
	@Override
	public native boolean addFakeVideoInfo(String vid, String format, long fileSize);
	@Override
	public native void setPlayCapacity(int capacity);
	@Override
	public native void loadOfflineDownloads(boolean reloadAll);
	@Override
	public native IDownloadRecord[] getDownloadRecords();
	@Override
	public native void pushEvent(int eventType);
	@Override
	public native String getVersion();
	@Override
	public native void setVideoStorageState(String sid, int state);
	public native int startPlay(int playType, String videoId, String definition);
	/**
	 * The target of all the startPlayEx_V3, V4 and V5 wrappers.
	 */
	public native int startPlayEx(int playType, String videoId, String definition, boolean isHttps);
	public native boolean initLogClient(int port, long fileSize);
	public native boolean initLogServer(String logServerConf);
	public native void switchRecordStorage(IArray recordsInfo);
	@Override
	public native boolean convertVideoCacheMP4v1(String indexPath, String dataPath, String newPath);
}
