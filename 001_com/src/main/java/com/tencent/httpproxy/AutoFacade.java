/*
 * Spreads one download-facade interface over several underlying download engines obtained from
 * FacadeFactory. init builds the engine list in a fixed order: P2P, non-P2P, JAVA_DW_LIB, then the
 * DRM proxy only when its native library is present locally. Most setters, listeners and events
 * are then sent to every engine in that list. A playback is bound to one engine when it starts:
 * startPlayEx_V5 picks the engine holding an offline record for "vid.format", or else the one from
 * FacadeFactory.selectType. It stores the returned play ID in playFacadeDownloadMap so later
 * per-play calls reach the same engine. Record operations find the owning engine by asking each
 * engine in list order, storage queries go to the single engine chosen by getOfflineFacade, and
 * init must run before the other methods because it creates the list they iterate.
 */
package com.tencent.httpproxy;

import android.content.Context;
import android.text.TextUtils;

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
import com.tencent.nonp2pproxy.DownloadRecord;
import com.tencent.p2pproxy.RecordSwitchHelperWrapper;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.config.UpdateLibHelper;
import com.tencent.qqlive.mediaplayer.vodcgi.DownloadFacadeOnlyGetUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pi.Log;
import pi.android.FileSystem;

/**
 * 自动选择下载组件
 */
public class AutoFacade implements IDownloadFacade {
	/**
	 * Engines in init order, which is also the search order for record lookups, so when two
	 * engines both hold an ID the earlier one handles single-record calls. It is null until init
	 * runs.
	 */
	private List<IDownloadFacade> mDownloadFacadeList;
	/**
	 * Direct handles to each engine let type-specific calls reach one particular engine:
	 * addDownloadRecord, convertVideoCacheMP4v1, addFakeVideoInfo and startPlayMutliPlay. A handle
	 * is null when the factory returned no instance.
	 */
	private IDownloadFacade mNonP2PFacade = null;
	private IDownloadFacade mP2PFacade = null;
	private IDownloadFacade mdwLibFacade = null;
	/**
	 * Holds the factory result even when the native library check in init fails; in that case the
	 * engine is not in mDownloadFacadeList and gets no broadcast calls.
	 */
	private IDownloadFacade mdrmProxyFacade = null;
	
	/**
	 * Maps each play ID returned by an engine to that engine. Entries are added by startPlayEx_V5
	 * and removed only by stopPlay.
	 */
	private Map<Integer, IDownloadFacade> playFacadeDownloadMap = new HashMap<Integer, IDownloadFacade>();
	
	/**
	 * Set once and never cleared, so init cannot run a second time, not even after deinit.
	 */
	private boolean haveInit = false;
	private static final String TAG = "AutoFacade";
	
	/**
	 * Creates and initialises each available engine in a fixed order and returns 0, even when no
	 * engine exists and the list stays empty. A second call returns -1 and leaves the existing
	 * engines untouched.
	 */
	@Override
	public int init(String cacheDir, String dataDir, String serverConfig, ArrayList<UserDataClass> userData) {
		if (haveInit) {
			Log.print(TAG, 31, 30, "重复初始化下载组件");
			return -1;
		}
		
		haveInit = true;
		mDownloadFacadeList = new ArrayList<IDownloadFacade>();
		
		// Records whether the P2P engine's log server started, so the non-P2P engine starts its
		// own log server only when P2P is absent or failed.
		boolean bInitServer = false;
		mP2PFacade = FacadeFactory.getFacade(FacadeFactory.P2P);
		if (mP2PFacade != null) {
			Log.print(TAG, 47, 30, "P2P下载组件实例存在");
			mDownloadFacadeList.add(mP2PFacade);
			mP2PFacade.init(cacheDir, dataDir, serverConfig, userData);
		    if (!bInitServer) {
		    	String logServerConf = GetLogServerConfig();
				bInitServer = true;
				if (!com.tencent.p2pproxy.DownloadFacade.instance().initLogServer(logServerConf)) {
					Log.print(TAG, 434, 50, "unable to initialize log server.");
					// Reset so that the non-P2P branch below tries to start the log server again.
					bInitServer = false;
				}
		    }  			
		}
		
		mNonP2PFacade = FacadeFactory.getFacade(FacadeFactory.NONP2P);
		if (mNonP2PFacade != null) {
			Log.print(TAG, 40, 30, "非P2P下载组件实例存在");
			mDownloadFacadeList.add(mNonP2PFacade);
			mNonP2PFacade.init(cacheDir, dataDir, serverConfig, userData);
			
			String logServerConf = GetLogServerConfig();
			//监听未启动成功	
			if (!bInitServer) { 
				if (!com.tencent.nonp2pproxy.DownloadFacade.instance().initLogServer(logServerConf)) {
					Log.print(TAG, 434, 50, "unable to initialize log server.");
				}
			}
			 
			// The log client starts whichever engine started the log server. Its port, 10002, is
			// the same as the one written into GetLogServerConfig.
			if (!com.tencent.nonp2pproxy.DownloadFacade.instance().initLogClient(10002, 2097152L)) {
				Log.print(TAG, 434, 50, "unable to initialize log server.");
			}
		}
		
		mdwLibFacade = FacadeFactory.getFacade(FacadeFactory.JAVA_DW_LIB);
		if (mdwLibFacade != null) {
			Log.print(TAG, 47, 30, "JAVA_DW_LIB下载实例存在");
			mDownloadFacadeList.add(mdwLibFacade);
			mdwLibFacade.init(cacheDir, dataDir, serverConfig, userData);
		}
		
		// drm服务检查lib是否存在
		mdrmProxyFacade = FacadeFactory.getFacade(FacadeFactory.DRM_PROXY);
		// The DRM engine joins only when UpdateLibHelper returns a non-empty local path for
		// libWasabiJni.so under "wasabi".
		if (mdrmProxyFacade != null && !TextUtils.isEmpty(UpdateLibHelper.GetLocalFilePath("wasabi", "libWasabiJni.so") )) {
			Log.print(TAG, 47, 30, "DRM_PROXY下载实例存在");
			mDownloadFacadeList.add(mdrmProxyFacade);
			mdrmProxyFacade.init(cacheDir, dataDir, serverConfig, userData);
		}	
		
		return 0;
	}

	/**
	 * Calls deinit on every engine in the list; haveInit and the play map are left as they are.
	 */
	@Override
	public void deinit() {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.deinit();
		}
	}

	@Override
	public String getVersion() {
		return null;
	}

	/**
	 * The storage calls below forward the same id, path or state to every engine, so all engines
	 * share one view of the storages.
	 */
	@Override
	public void setVideoStorage(String id, String path) {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.setVideoStorage(id, path);
		}
	}

	@Override
	public void setVideoStorageState(String id, int state) {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.setVideoStorageState(id, state);
		}
	}

	@Override
	public void removeVideoStorage(String id) {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.removeVideoStorage(id);
		}
	}

	@Override
	public void switchVideoStorage(String id) {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.switchVideoStorage(id);
		}
	}

	@Override
	public void switchRecordStorage(RecordSwitchHelperWrapper records) {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.switchRecordStorage(records);
		}
	}

	@Override
	public void clearCache() {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.clearCache();
		}
	}

	/**
	 * A null or empty list is ignored, so the engines keep the user data they had before.
	 */
	@Override
	public void setUserData(List<UserDataClass> userDataList) {
		if (userDataList == null || userDataList.size() == 0) {
			return;
		}

		for (IDownloadFacade download : mDownloadFacadeList) {
			download.setUserData(userDataList);
		}
	}

	@Override
	public void setCookie(String cookie) {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.setCookie(cookie);
		}
	}

	/**
	 * Does nothing; GetLogServerConfig reads the context from TencentVideo.getContext instead.
	 */
	@Override
	public void setContext(Context context) {
	}

	@Override
	public void setPlayCapacity(int capacity) {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.setPlayCapacity(capacity);
		}
	}

	/**
	 * An offline record takes priority. The first engine in list order that returns a record for
	 * "vid.format" plays it; otherwise FacadeFactory.selectType chooses the engine. When
	 * selectType returns null, the method returns 0 and adds no map entry. Example: vid "abc" and
	 * format "mp4" give ID "abc.mp4"; if only the non-P2P engine holds it, that engine starts the
	 * play and its play ID is mapped to it.
	 */
	@Override
	public int startPlayEx_V5(int dlType, String cid, String vid,
			String format, boolean isCharge, boolean isDrm, String upc) {
		int piPlayID = 0;
		IDownloadFacade downloadFacade = null;
		String id = makeRecordID(vid, format);	
		IDownloadRecord downloadRecord;
		for (IDownloadFacade facade : mDownloadFacadeList) {
			downloadRecord = facade.getDownloadRecord(id);		
		    // 如果离线下载列表中该记录存在，则调用该记录对应的接口
		    if (downloadRecord != null) {
				piPlayID = facade.startPlayEx_V5(dlType, cid,
						vid, format, isCharge, isDrm, upc);
				// Without this entry, setNextVid, the prepare and build-URL methods and the
				// reports could not find the engine and would return their defaults. A repeated
				// play ID overwrites the earlier mapping.
				playFacadeDownloadMap.put(piPlayID, facade);
				return piPlayID;
		    }
		}
		downloadFacade = FacadeFactory.selectType("", vid, "");
	    if (downloadFacade == null) {
		    return piPlayID;
	    }
		
		piPlayID = downloadFacade.startPlayEx_V5(dlType, cid,
				vid, format, isCharge, isDrm, upc);

		playFacadeDownloadMap.put(piPlayID, downloadFacade);
		
		return piPlayID;
	}

	/**
	 * Multi-play goes only to the P2P engine; the method returns "" when there is none.
	 */
	@Override
	public String startPlayMutliPlay(String playInfoXML) {
		if (mP2PFacade == null) {
			Log.print(TAG, 30, 30, "无p2p组件实例，返回空字符串");
			return "";
		}
		return mP2PFacade.startPlayMutliPlay(playInfoXML);
	}

	/**
	 * Goes to the engine of the current play and returns 0 when that play ID is not mapped.
	 */
	@Override
	public int setNextVid(int curplayDataID, int dlType, String vid, String format,
			boolean isCharge) {
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(curplayDataID);
		if (downloadFacade != null) {
			return downloadFacade.setNextVid(curplayDataID, dlType, vid, format, isCharge);
		}
		
		return 0;
	}

	/**
	 * Event 16 is sent to every engine before the stop. A mapped play is stopped on its engine and
	 * its entry removed; an unmapped ID is passed to the factory's P2P engine, if any, and the map
	 * is left unchanged.
	 */
	@Override
	public void stopPlay(int playId) {
		pushEvent(16);
		
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(playId);
		if (downloadFacade != null) {
			downloadFacade.stopPlay(playId);
			playFacadeDownloadMap.remove(playId);
		}
		else {
			downloadFacade = FacadeFactory.getFacade(FacadeFactory.P2P);
			if (downloadFacade != null) {
				downloadFacade.stopPlay(playId);
			}
		}
	}

	/**
	 * This method and the per-play methods after it look up the engine in playFacadeDownloadMap.
	 * An unknown play ID is a silent no-op or returns null, 0 or false.
	 */
	@Override
	public void prepareClipMP4(int playId, int clipIndex) {
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(playId);
		if (downloadFacade != null) {
			downloadFacade.prepareClipMP4(playId, clipIndex);
		}
	}

	@Override
	public void prepareMP4(int playId) {
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(playId);
		if (downloadFacade != null) {
			downloadFacade.prepareMP4(playId);
		}
	}

	@Override
	public void prepareHLS(int playId) {
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(playId);
		if (downloadFacade != null) {
			downloadFacade.prepareHLS(playId);
		}
	}

	@Override
	public String buildPlayURLMP4(int playId, boolean forceOnline) {
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(playId);
		if (downloadFacade != null) {
			return downloadFacade.buildPlayURLMP4(playId, forceOnline);
		}
		return null;
	}

	@Override
	public String buildCaptureImageURLMP4(int playId, boolean forceOnline) {
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(playId);
		if (downloadFacade != null) {
			return downloadFacade.buildCaptureImageURLMP4(playId, forceOnline);
		}
		return null;
	}

	@Override
	public String buildPlayURLHLS(int playId) {
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(playId);
		if (downloadFacade != null) {
			return downloadFacade.buildPlayURLHLS(playId);
		}
		return null;
	}

	/**
	 * Returns 0 for a play ID not in the map.
	 */
	@Override
	public int getErrorCode(int playId) {
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(playId);
		if (downloadFacade != null) {
			return downloadFacade.getErrorCode(playId);
		}
		
		return 0;
	}

	@Override
	public IGetvinfoResult getVideoInfo(int playId) {
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(playId);
		if (downloadFacade != null) {
			return downloadFacade.getVideoInfo(playId);
		}
		return null;
	}

	@Override
	public boolean isLocalVideo(int playId) {
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(playId);
		if (downloadFacade != null) {
			return downloadFacade.isLocalVideo(playId);
		}
		return false;
	}

	@Override
	public long getCurrentOffset(int playId) {
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(playId);
		if (downloadFacade != null) {
			return downloadFacade.getCurrentOffset(playId);
		}	
		return 0;
	}

	@Override
	public long getTotalOffset(int playId) {
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(playId);
		if (downloadFacade != null) {
			return downloadFacade.getTotalOffset(playId);
		}	
		return 0;
	}

	/**
	 * Every engine in the list receives the event; stopPlay relies on this to notify all of them.
	 */
	@Override
	public void pushEvent(int event) {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.pushEvent(event);
		}

	}

	/**
	 * Each engine reloads its own offline records; getDownloadRecords later merges them.
	 */
	@Override
	public void loadOfflineDownloads(boolean forceReload) {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.loadOfflineDownloads(forceReload);
		}
	}

	/**
	 * A null ID is rejected up front. Otherwise the first engine that holds the record starts it
	 * and its result is returned; the result is false when no engine holds the record.
	 */
	@Override
	public boolean startDownload(String recordId) {
		boolean bResult = false;
		if (recordId == null) {
			Log.print(TAG, 683, 30, "recordId为空，开始下载失败");
			return bResult;
		}
		IDownloadRecord downloadRecord;
		for (IDownloadFacade facade : mDownloadFacadeList) {
			downloadRecord = facade.getDownloadRecord(recordId);	
			if (downloadRecord != null) {
			   bResult = facade.startDownload(recordId);
			   return bResult;
			}
		}
		return bResult;
	}

	/**
	 * Groups the IDs by owning engine and sends each engine one batch. Example: with [a,b,c] where
	 * P2P holds a and non-P2P holds b and c, P2P gets [a] and non-P2P gets [b,c]. An ID no engine
	 * holds is skipped, and an ID held by two engines goes to both. The result is true once any
	 * batch is sent, whatever the engines return.
	 */
	@Override
	public boolean startDownloads(List<String> records) {
		boolean bOperation = false;
		List<String> recordIdList = new ArrayList<String>();
		IDownloadRecord downloadRecord;

		if (records == null || records.size() == 0) {
			return bOperation;
		}
		for (IDownloadFacade facade : mDownloadFacadeList) {
			for (int i = 0; i < records.size(); i++) {
				downloadRecord = facade.getDownloadRecord(records.get(i));
				if (downloadRecord != null) {
					recordIdList.add(records.get(i));
				}
			}
			
			if (!recordIdList.isEmpty()) {
				facade.startDownloads(recordIdList);
				// The same list object is reused for the next engine, so clearing it keeps one
				// engine's IDs out of the next engine's batch. Its contents therefore change after
				// each engine call returns.
				recordIdList.clear();
				bOperation = true;
			}
		}
		return bOperation;
	}

	@Override
	public boolean restartDownload(String recordId) {
		boolean bResult = false;
		IDownloadRecord downloadRecord;

		for (IDownloadFacade facade : mDownloadFacadeList) {
			downloadRecord = facade.getDownloadRecord(recordId);
			if (downloadRecord != null) {
				bResult = facade.restartDownload(recordId);
				return bResult;
			} 
		}
		return bResult;
	}

	@Override
	public boolean restartDownloads(List<String> records) {
		boolean bOperation = false;
		List<String> recordIdList = new ArrayList<String>();
		IDownloadRecord downloadRecord;

		// Only null is rejected here; an empty list yields no batch and returns false.
		if (records == null) {
			return bOperation;
		}

		for (IDownloadFacade facade : mDownloadFacadeList) {
			for (int i = 0; i < records.size(); i++) {
				downloadRecord = facade.getDownloadRecord(records.get(i));
				if (downloadRecord != null) {
				   recordIdList.add(records.get(i));
				}
			}

			if (!recordIdList.isEmpty()) {
				facade.restartDownloads(recordIdList);
				recordIdList.clear();
				bOperation = true;
			}	
		}

		return bOperation;
	}

	/**
	 * Goes to the first engine holding the record and passes isTemp through unchanged; returns
	 * false when no engine holds it.
	 */
	@Override
	public boolean stopDownload(String recordId, boolean isTemp) {
		boolean bResult = false;
		IDownloadRecord downloadRecord;
		
		for (IDownloadFacade facade : mDownloadFacadeList) {
			downloadRecord = facade.getDownloadRecord(recordId);
			if (downloadRecord != null) {
			    bResult = facade.stopDownload(recordId, isTemp);
			    return bResult;
			} 
		}
		return bResult;
	}

	@Override
	public boolean stopDownloads(List<String> records, boolean isTemp) {
		boolean bOperation = false;
		List<String> recordIdList = new ArrayList<String>();
		IDownloadRecord downloadRecord;

		if (records == null) {
			return bOperation;
		}

		for (IDownloadFacade facade : mDownloadFacadeList) {
			for (int i = 0; i < records.size(); i++) {
				downloadRecord = facade.getDownloadRecord(records.get(i));
				if (downloadRecord != null) {
					recordIdList.add(records.get(i));
				}
			}
			
			if (!recordIdList.isEmpty()) {
				facade.stopDownloads(recordIdList, isTemp);
				recordIdList.clear();
				bOperation = true;
			}
		}

		return bOperation;
	}

	/**
	 * Like startDownload, but a null ID is not rejected here and is passed on to each engine's
	 * getDownloadRecord.
	 */
	@Override
	public boolean updateDownloadPosition(String recordId) {
		boolean bResult = false;
		IDownloadRecord downloadRecord;
		for (IDownloadFacade facade : mDownloadFacadeList) {
			downloadRecord = facade.getDownloadRecord(recordId);
			if (downloadRecord != null) {
				bResult = facade.updateDownloadPosition(recordId);
				return bResult;
			} 
		}
		return bResult;
	}

	/**
	 * Concatenates each engine's records in list order, skipping engines that return null. The
	 * result is never null: it is an empty array when there are no records.
	 */
	@Override
	public IDownloadRecord[] getDownloadRecords() {
		List<IDownloadRecord> recordsList = new ArrayList<IDownloadRecord>();
		IDownloadRecord[] records;

		for (IDownloadFacade facade : mDownloadFacadeList) {
			records = facade.getDownloadRecords();
			if (records != null) {
				for (IDownloadRecord downloadRecord : records) {
					recordsList.add(downloadRecord);
				}
			}
		}
 
		IDownloadRecord[] retRecords = new IDownloadRecord[recordsList.size()];	
		recordsList.toArray(retRecords);

		return retRecords;
	}

	/**
	 * Returns the first non-null record in list order, or null when no engine has the ID.
	 */
	@Override
	public IDownloadRecord getDownloadRecord(String recordId) {
		IDownloadRecord downloadRecord = null;
		for (IDownloadFacade facade : mDownloadFacadeList) {
			downloadRecord = facade.getDownloadRecord(recordId);
			if (downloadRecord != null) {
			   break;
			}
		}
		return downloadRecord;
	}

	/**
	 * The engine is chosen by the record's concrete class rather than by a lookup, and the classes
	 * are checked in this order. The DRM engine is never chosen, and a record of any other class,
	 * or one whose engine is absent, returns false.
	 */
	@Override
	public boolean addDownloadRecord(IDownloadRecord record) {
		boolean bResult = false;
		
		if (record == null) {
			return bResult;
		}
		
		if (mNonP2PFacade != null && record instanceof DownloadRecord) {
			bResult = mNonP2PFacade.addDownloadRecord(record);
		}
		else if (mP2PFacade != null && record instanceof com.tencent.p2pproxy.DownloadRecord) {
			bResult = mP2PFacade.addDownloadRecord(record);
		}
		else if (mdwLibFacade != null && record instanceof DownloadFacadeOnlyGetUrl) {
			bResult = mdwLibFacade.addDownloadRecord(record);
		}
		return bResult;
	}

	/**
	 * Uses the same class-based routing as addDownloadRecord.
	 */
	@Override
	public boolean updateDownloadRecord(IDownloadRecord record) {
		boolean bResult = false;
		
		if (record == null) {
			return bResult;
		}
		
		if (mNonP2PFacade != null && record instanceof DownloadRecord) {
			bResult = mNonP2PFacade.updateDownloadRecord(record);
		}
		else if (mP2PFacade != null && record instanceof com.tencent.p2pproxy.DownloadRecord) {
			bResult = mP2PFacade.updateDownloadRecord(record);
		}
		else if (mdwLibFacade != null && record instanceof DownloadFacadeOnlyGetUrl) {
			bResult = mdwLibFacade.updateDownloadRecord(record);
		}
		return bResult;
	}

	/**
	 * Removes the record only from the first engine holding it, even if a later engine holds the
	 * same ID.
	 */
	@Override
	public boolean removeDownloadRecord(String recordId) {
		boolean bResult = false;
		IDownloadRecord downloadRecord;
		for (IDownloadFacade facade : mDownloadFacadeList) {
			downloadRecord = facade.getDownloadRecord(recordId);
			if (downloadRecord != null) {
			   bResult = facade.removeDownloadRecord(recordId);
			   return bResult;
			}
		}
		return bResult;
	}

	/**
	 * Uses the same per-engine batching as startDownloads, and returns true once any batch has
	 * been sent.
	 */
	@Override
	public boolean removeDownloadRecords(List<String> records) {
		boolean bOperation = false;
		List<String> recordIdList = new ArrayList<String>();
		IDownloadRecord downloadRecord;

		if (records == null) {
			return bOperation;
		}
		for (IDownloadFacade facade : mDownloadFacadeList) {
			for (int i = 0; i < records.size(); i++) {
				downloadRecord = facade.getDownloadRecord(records.get(i));
				if (downloadRecord != null) {
					recordIdList.add(records.get(i));
				}
			}

			if (!recordIdList.isEmpty()) {
				facade.removeDownloadRecords(recordIdList);
				recordIdList.clear();
				bOperation = true;
			}
		}
		
		return bOperation;
	}

	/**
	 * Cache conversion is handled only by the non-P2P engine; returns false when it is absent.
	 */
	@Override
	public boolean convertVideoCacheMP4v1(String indexPath, String dataPath,
			String newPath) {
		if (mNonP2PFacade == null) {
			return false;
		}
		return mNonP2PFacade.convertVideoCacheMP4v1(indexPath, dataPath, newPath);
	}

	/**
	 * Also handled only by the non-P2P engine, with false when it is absent.
	 */
	@Override
	public boolean addFakeVideoInfo(String vid, String format, long fileSize) {
		if (mNonP2PFacade == null) {
			return false;
		}	
		return mNonP2PFacade.addFakeVideoInfo(vid, format, fileSize);
	}

	/**
	 * Listeners are set on every engine in the list, so callbacks can come from whichever engine
	 * does the work.
	 */
	@Override
	public void setAdvDownloadListener(IAdvDownloadListener listener) {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.setAdvDownloadListener(listener);
		}
	}

	@Override
	public void setPlayListener(IPlayListener listener) {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.setPlayListener(listener);
		}
	}
	
	@Override
	public void setPrepareListener(IPrepareListener listener) {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.setPrepareListener(listener);  
		}	
	}

	@Override
	public void setDownloadListener(IDownloadListener listener) {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.setDownloadListener(listener);
		}
	}

	@Override
	public void setSwitchVideoDirectoryListener(ISwitchVideoDirectoryListener listener) {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.setSwitchVideoDirectoryListener(listener);
		}	
	}
	
	@Override
	public void setSwitchRecordDirectoryListener(ISwitchRecordDirectoryListener listener) {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.setSwitchRecordDirectoryListener(listener);
		}	
	}
	
	@Override
	public void setLoadRecordsListener(ILoadRecordsListener listener) {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.setLoadRecordsListener(listener);
		}	
	}

	/**
	 * The reports come from the engine that started the play, or null when the play ID is not
	 * mapped.
	 */
	@Override
	public ITimecostReport getTimecostReport(int playId) {
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(playId);
		if (downloadFacade != null) {
			return downloadFacade.getTimecostReport(playId);
		}
		return null;
	}

	@Override
	public IQualityReport getQualityReport(int playId) {
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(playId);
		if (downloadFacade != null) {
			return downloadFacade.getQualityReport(playId);
		}
		return null;
	}

	@Override
	public String getReportID(int playId) {
		IDownloadFacade downloadFacade = playFacadeDownloadMap.get(playId);
		if (downloadFacade != null) {
			return downloadFacade.getReportID(playId);
		}
		return null;
	}

	/**
	 * The storage getters below ask the single engine chosen by getOfflineFacade.
	 */
	@Override
	public String getCurrentVideoStorage() {
		return getOfflineFacade().getCurrentVideoStorage();
	}

	@Override
	public String getVideoStorageDirectory(String storageId) {
		return getOfflineFacade().getVideoStorageDirectory(storageId);
	}

	@Override
	public int getVideoStorageState(String storageId) {
		return getOfflineFacade().getVideoStorageState(storageId);
	}

	/**
	 * Returns an empty list instead of null when no offline engine is available.
	 */
	@Override
	public List<String> getVideoStoragesList() {
		IDownloadFacade  facade = getOfflineFacade();	
		if (facade == null) {
			Log.print(TAG, 1326, 30, "获取离线下载组件实例为空，返回空ArrayList");
			return new ArrayList<String>();
		}
		return facade.getVideoStoragesList();
	}

	@Override
	public HashMap<String, String> getVideoStorages_new() {
		return getOfflineFacade().getVideoStorages_new();
	}

	/**
	 * Returns "" instead of null when no offline engine is available.
	 */
	@Override
	public String getVideoPath() {
		IDownloadFacade  facade = getOfflineFacade();
		if (facade == null) {
			Log.print(TAG, 1326, 30, "获取离线下载组件实例为空，返回空字符串");
			return "";
		}		
		return facade.getVideoPath();
	}

	@Override
	public boolean currentProxySupportOfflineDownload() {
		return true;
	}

	/**
	 * Builds the record ID as "vid.format", or null when either part is null.
	 */
	private String makeRecordID(String vid, String format) {
		if(vid == null || format == null) {
			return null;
		}
		
		return vid + "." + format;
	}

	/**
	 * P2P is used only when it exists, is the same object FacadeFactory.selectOfflineType returns,
	 * and reports offline support. Otherwise the factory's existence checks choose non-P2P, then
	 * P2P, then JAVA_DW_LIB. These checks are separate from the engine list built in init, and
	 * each call logs the choice it makes.
	 */
	private IDownloadFacade getOfflineFacade(){
		IDownloadFacade facade = null;
		if(mP2PFacade != null && FacadeFactory.selectOfflineType() == mP2PFacade && mP2PFacade.currentProxySupportOfflineDownload()) {
			Log.print(TAG, 57, 30, "QQLiveDownloader 使用p2p组件");
			facade = mP2PFacade;
		} 
		else {
			Log.print(TAG, 57, 30, "QQLiveDownloader 使用非p2p组件");
			facade = FacadeFactory.isNonP2PExist() ? FacadeFactory.getFacade(FacadeFactory.NONP2P) : 
				FacadeFactory.isP2PExist() ? FacadeFactory.getFacade(FacadeFactory.P2P) : 
					FacadeFactory.getFacade(FacadeFactory.JAVA_DW_LIB);
		}

		return facade;
	}
	
	/**
	 * New records come from the offline engine, so addDownloadRecord later routes them by their
	 * class; the method returns null when no engine is available.
	 */
	@Override
	public IDownloadRecord createDownloadRecord() {
		IDownloadFacade  facade = getOfflineFacade();
		if (facade == null) {
			Log.print(TAG, 1408, 30, "获取离线下载组件实例为空，无法创建下载记录");
			return null;
		}		
		return facade.createDownloadRecord(); 
	}

	@Override
	public void setOpenApi(String openId, String accessToken, String oauthConsumeKey,
			String pf) {
		for (IDownloadFacade download : mDownloadFacadeList) {
			download.setOpenApi(openId, accessToken, oauthConsumeKey, pf);
		}
	}

	/**
	 * Returns -1 when no offline engine is available; otherwise returns the type reported by the
	 * engine getOfflineFacade selects.
	 */
	@Override
	public int getDWType() {
		IDownloadFacade  facade = getOfflineFacade();
		if(null == facade){
			Log.print(TAG, 1452, 30, "getOfflineFacade()返回为null");
			return -1;
		}else{
			return getOfflineFacade().getDWType();
		}
	}
	
	/**
	 * Returns "" when TencentVideo has no context. Otherwise it returns a JSON log configuration
	 * whose RobinFile path is the "log" directory from FileSystem with "/" appended; for example,
	 * "/data/app/log" becomes "/data/app/log/".
	 */
	private String GetLogServerConfig() {
		Context context = TencentVideo.getContext();
		if (context == null) {
			return "";
		}
		String	log_path	=	FileSystem.getProperDirectory(context,"log").getAbsolutePath();  
		log_path +="/";
		return "{\"memory_limit\":1232896,\"port\":10002,\"Console\":{\"level\":60},\"RobinFile\":{\"level\":40,\"file_size\":2097152,\"path\":\"" + log_path + "\",\"file_count\":2}}";
	}
}
