/*
 * Describes one offline download record. It holds the record id, state, current and total sizes in
 * bytes (long), speed and duration (int) and a creation timestamp. Storage path, episode and cover
 * metadata, format, module id, task id, type and an SC reason code are also kept. Some values are
 * read-only and others can be set.
 */
package com.tencent.httpproxy.api;

/**
 * 离线下载记录
 */
public interface IDownloadRecord {
	String getRecordId();
	int getCurrState();
	void setCurrState(int state);
	long getCurrFileSize();
	void setCurrFileSize(long size);
	int getDownloadSpeed();
	String getVideoPath();
	void setVideoPath(String path);
	long getCreateTimestamp();
	String getVideoName();
	void setVideoName(String name);
	String getCoverId();
	void setCoverId(String id);
	String getEpisodeId();
	void setEpisodeId(String id);
	String getEpisodeName();
	void setEpisodeName(String name);
	String getFormat();
	void setFormat(String fmt);
	String getImageUrl();
	void setImageUrl(String url);
	String getEpisodeUrl();
	void setEpisodeUrl(String url);
	void setModuleId(int id);
	int getModuleId();
	long getTotalFileSize();
	void setTotalFileSize(long size);
	int getTaskId();
	int getSCReason();
	void setSCReason(int reason);
	int getType();
	void setType(int type);
	int getDuration();
	String getStorage();
}
