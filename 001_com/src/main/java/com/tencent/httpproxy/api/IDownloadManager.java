/*
 * Declares offline download management: creating records and building their ids, managing storage
 * locations by id, and pausing or resuming downloads on 3G.
 */
package com.tencent.httpproxy.api;

import java.util.HashMap;
import java.util.List;

/**
 * 离线下载管理: 下载记录与存储目录
 */
public interface IDownloadManager {
	IDownloadRecord createDownloadRecord();

	void pauseDownloadOn3G();

	void resumeDownloadOn3G();

	void setVideoStorage(String storage_id, String path);

	void setVideoStorageState(String storage_id, int StorageState);

	void switchVideoStorage(String vs_id);

	String getVideoStorageDirectory(String vs_id);

	int getVideoStorageState(String vs_id);

	List<String> getVideoStoragesList();

	HashMap<String, String> getVideoStorages();

	/**
	 * Combines provider type, vid and format into one record id string.
	 */
	String makeDownloadRecordId(int providerType, String vid, String format);

	String getVideoPath();

	void removeVideoStorage(String videoStorageId);
}
