/*
 * Declares the download component's contract for online playback and offline downloads. A play
 * session is opened with startPlayEx_V5 or setNextVid, which return an int; the per-play methods
 * (prepare, URL building, error, offset, info and report queries, stopPlay) all take such an int
 * as playId. Offline downloads are addressed by string record ids, singly or as lists, and are
 * stored in storage locations keyed by storage id that can be set, switched and removed. Outcomes
 * are also delivered through the listeners registered with the set...Listener methods.
 */
package com.tencent.httpproxy;

import android.content.Context;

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

/**
 * 下载组件: 在线播放取地址, 离线下载与存储目录
 */
public interface IDownloadFacade {
	/**
	 * Takes the cache and data directories, a server config string and the initial user data, and
	 * returns an int result.
	 */
	int init(String cacheDir, String dataDir, String serverConfig, ArrayList<UserDataClass> userData);

	void deinit();

	String getVersion();

	void setVideoStorage(String id, String path);

	void setVideoStorageState(String id, int state);

	void removeVideoStorage(String id);

	void switchVideoStorage(String id);

	/**
	 * Moves offline records between storages using the helper wrapper; the record-directory
	 * listener receives the success and failure lists.
	 */
	void switchRecordStorage(RecordSwitchHelperWrapper records);

	void clearCache();

	void setUserData(List<UserDataClass> userDataList);

	void setCookie(String cookie);

	void setContext(Context context);

	void setPlayCapacity(int capacity);

	/**
	 * dlType picks the download type, isCharge and isDrm flag paid and DRM content; the returned
	 * int is the play id used below.
	 */
	int startPlayEx_V5(int dlType, String cid, String vid, String format, boolean isCharge, boolean isDrm, String upc);

	/**
	 * Takes the play information as one XML string and returns a string rather than an int play
	 * id.
	 */
	String startPlayMutliPlay(String playInfoXML);

	/**
	 * Names the next vid for the session whose id is curplayDataID and returns an int like
	 * startPlayEx_V5.
	 */
	int setNextVid(int curplayDataID, int dlType, String vid, String format, boolean isCharge);

	void stopPlay(int playId);

	void prepareClipMP4(int playId, int clipIndex);

	void prepareMP4(int playId);

	void prepareHLS(int playId);

	/**
	 * MP4 and HLS have separate prepare and URL builders; the MP4 URL builders also take a
	 * forceOnline flag.
	 */
	String buildPlayURLMP4(int playId, boolean forceOnline);

	String buildCaptureImageURLMP4(int playId, boolean forceOnline);

	String buildPlayURLHLS(int playId);

	int getErrorCode(int playId);

	IGetvinfoResult getVideoInfo(int playId);

	boolean isLocalVideo(int playId);

	long getCurrentOffset(int playId);

	long getTotalOffset(int playId);

	void pushEvent(int event);

	void loadOfflineDownloads(boolean forceReload);

	boolean startDownload(String recordId);

	/**
	 * Each list variant takes record ids and returns one boolean for the whole batch.
	 */
	boolean startDownloads(List<String> records);

	boolean restartDownload(String recordId);

	boolean restartDownloads(List<String> records);

	/**
	 * isTemp is passed through to mark whether the stop is temporary.
	 */
	boolean stopDownload(String recordId, boolean isTemp);

	boolean stopDownloads(List<String> records, boolean isTemp);

	boolean updateDownloadPosition(String recordId);

	IDownloadRecord[] getDownloadRecords();

	IDownloadRecord getDownloadRecord(String recordId);

	boolean addDownloadRecord(IDownloadRecord record);

	boolean updateDownloadRecord(IDownloadRecord record);

	boolean removeDownloadRecord(String recordId);

	boolean removeDownloadRecords(List<String> records);

	boolean convertVideoCacheMP4v1(String indexPath, String dataPath, String newPath);

	boolean addFakeVideoInfo(String vid, String format, long fileSize);

	void setAdvDownloadListener(IAdvDownloadListener listener);

	void setPlayListener(IPlayListener listener);

	void setPrepareListener(IPrepareListener listener);

	void setDownloadListener(IDownloadListener listener);

	void setSwitchVideoDirectoryListener(ISwitchVideoDirectoryListener listener);

	void setSwitchRecordDirectoryListener(ISwitchRecordDirectoryListener listener);

	void setLoadRecordsListener(ILoadRecordsListener listener);

	ITimecostReport getTimecostReport(int playId);

	IQualityReport getQualityReport(int playId);

	String getReportID(int playId);

	String getCurrentVideoStorage();

	String getVideoStorageDirectory(String storageId);

	int getVideoStorageState(String storageId);

	List<String> getVideoStoragesList();

	/**
	 * Returns storage entries as a string-to-string map, alongside the id list from
	 * getVideoStoragesList.
	 */
	HashMap<String, String> getVideoStorages_new();

	String getVideoPath();

	boolean currentProxySupportOfflineDownload();

	/**
	 * Creates a blank record that can be filled in and then passed to addDownloadRecord.
	 */
	IDownloadRecord createDownloadRecord();

	void setOpenApi(String openId, String accessToken, String oauthConsumeKey, String pf);

	int getDWType();
}
