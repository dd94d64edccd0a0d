/*
 * Receives offline download events. Single-record callbacks carry the affected record id, one
 * callback for each outcome such as added, started, stopped, removed, finished, progress or a
 * failure to do any of these.
 */
package com.tencent.httpproxy.api;

import java.util.List;

/**
 * 离线下载的监听, 参数为记录 id
 */
public interface IDownloadListener {
	void onDownloadAdded(String recordId);

	void onDownloadError(String recordId);

	void onDownloadFinish(String recordId);

	void onDownloadProgress(String recordId);

	void onDownloadFailedToAdd(String recordId);

	void onDownloadRemoved(String recordId);

	void onDownloadFailedToRemove(String recordId);

	void onDownloadStoped(String recordId);

	void onDownloadFailedToStop(String recordId);

	void onDownloadStarted(String recordId);

	void onDownloadFailedToStart(String recordId);

	void onDownloadStateChanged(String recordId);

	/**
	 * Batched callbacks split the ids into those that succeeded and those that failed; list
	 * elements are typed Object.
	 */
	void onDownloadBatchedStarted(List<Object> successIds, List<Object> failedIds);

	void onDownloadBatchedStopped(List<Object> successIds, List<Object> failedIds);

	void onDownloadBatchedRemoved(List<Object> successIds, List<Object> failedIds);
}
