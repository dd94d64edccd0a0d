/*
 * Manages offline downloads by passing almost every call unchanged to the shared auto facade from
 * FacadeFactory. ComponentManager holds the same instance, so records, listeners and storage
 * settings given here are seen by both. Only createRecordSwitchHelper and makeDownloadRecordId
 * bypass the facade; they pick a provider-specific implementation in FacadeFactory by type.
 * getVideoStorages maps to the facade's getVideoStorages_new. Apart from the facade reference, the
 * class keeps no state of its own.
 */
package com.tencent.httpproxy;

import com.tencent.httpproxy.api.IDownloadListener;
import com.tencent.httpproxy.api.IDownloadManager;
import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.httpproxy.api.ILoadRecordsListener;
import com.tencent.httpproxy.api.IRecordSwitchHelper;
import com.tencent.httpproxy.api.ISwitchRecordDirectoryListener;
import com.tencent.httpproxy.api.ISwitchVideoDirectoryListener;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class DownloadManager implements IDownloadManager {
	private IDownloadFacade mAutoFacade = null;

	public DownloadManager() {
		// Every instance receives the same lazily created facade, so creating several managers
		// does not create several facades.
		mAutoFacade = FacadeFactory.getAutoFacade();
	}

	
	public void loadOfflineDownloads(boolean forceReload) {
		mAutoFacade.loadOfflineDownloads(forceReload);
	}

	
	public boolean startDownload(String recordid) {
		return mAutoFacade.startDownload(recordid);
	}

	
	public boolean startDownloads(List<String> recordids) {
		return mAutoFacade.startDownloads(recordids);
	}

	
	public boolean restartDownload(String recordid) {
		return mAutoFacade.restartDownload(recordid);
	}

	
	public boolean restartDownloads(List<String> recordids) {
		return mAutoFacade.restartDownloads(recordids);
	}

	
	public boolean stopDownload(String recordid, boolean isTemp) {
		return mAutoFacade.stopDownload(recordid, isTemp);
	}

	
	public boolean stopDownloads(List<String> recordids, boolean isTemp) {
		return mAutoFacade.stopDownloads(recordids, isTemp);
	}

	public boolean updateDownloadPosition(String recordid) {
		return mAutoFacade.updateDownloadPosition(recordid);
	}

	
	public IDownloadRecord[] getDownloadRecords() {
		return mAutoFacade.getDownloadRecords();
	}

	public IDownloadRecord getDownloadRecord(String recordid) {
		return mAutoFacade.getDownloadRecord(recordid);
	}

	public boolean addDownloadRecord(IDownloadRecord record) {
		return mAutoFacade.addDownloadRecord(record);
	}

	public boolean updateDownloadRecord(IDownloadRecord record) {
		return mAutoFacade.updateDownloadRecord(record);
	}

	
	public boolean removeDownloadRecord(String recordid) {
		return mAutoFacade.removeDownloadRecord(recordid);
	}

	
	public boolean removeDownloadRecords(List<String> recordids) {
		return mAutoFacade.removeDownloadRecords(recordids);
	}

	
	public boolean convertVideoCacheMP4v1(String indexpath, String datapath,
			String mp4path) {
		return mAutoFacade.convertVideoCacheMP4v1(indexpath, datapath, mp4path);
	}

	
	public boolean addFakeVideoInfo(String vid, String formId, long length) {
		return mAutoFacade.addFakeVideoInfo(vid, formId,length);
	}

	
	public void setDownloadListener(IDownloadListener listener) {
		mAutoFacade.setDownloadListener(listener);
	}

	/**
	 * Returns a new helper for the non-P2P or P2P provider. A non-P2P request falls back to P2P
	 * when its library is missing. The result is null when no applicable library loaded, or when
	 * the type is neither NONP2P nor P2P.
	 */
	public IRecordSwitchHelper createRecordSwitchHelper(int type) {
		return FacadeFactory.createRecordSwitchHelper(type);
	}

	public void setSwitchVideoDirectoryListener(
			ISwitchVideoDirectoryListener listener) {
		mAutoFacade.setSwitchVideoDirectoryListener(listener);
	}

	public void setSwitchRecordDirectoryListener(
			ISwitchRecordDirectoryListener listener) {
		mAutoFacade.setSwitchRecordDirectoryListener(listener);
	}

	public void setLoadRecordsListener(ILoadRecordsListener listener) {
		mAutoFacade.setLoadRecordsListener(listener);
	}

	@Override
	public IDownloadRecord createDownloadRecord() {
		return mAutoFacade.createDownloadRecord();
	}

	@Override
	public synchronized void pauseDownloadOn3G() {
		mAutoFacade.pushEvent(11);
	}

	@Override
	public synchronized void resumeDownloadOn3G() {
		mAutoFacade.pushEvent(12);
	}

	@Override
	public void setVideoStorage(String storage_id, String path) {
		mAutoFacade.setVideoStorage(storage_id, path);
	}

	@Override
	public void setVideoStorageState(String storage_id, int StorageState) {
		mAutoFacade.setVideoStorageState(storage_id, StorageState);
	}

	@Override
	public void switchVideoStorage(String vs_id) {
		mAutoFacade.switchVideoStorage(vs_id);
	}

	@Override
	public String getVideoStorageDirectory(String vs_id) {
		return mAutoFacade.getVideoStorageDirectory(vs_id);
	}

	@Override
	public int getVideoStorageState(String vs_id) {
		return mAutoFacade.getVideoStorageState(vs_id);
	}

	@Override
	public List<String> getVideoStoragesList() {
		return mAutoFacade.getVideoStoragesList();
	}

	@Override
	public HashMap<String, String> getVideoStorages() {
		// Calls the facade's getVideoStorages_new for a map, while getVideoStoragesList above
		// calls a different facade method that returns a list.
		return mAutoFacade.getVideoStorages_new();
	}

	@Override
	public String makeDownloadRecordId(int providerType, String vid, String format) {
		return FacadeFactory.makeDownloadRecordId(providerType, vid, format);
	}

	@Override
    public String getVideoPath(){
    	return mAutoFacade.getVideoPath();
    }
	
	@Override
	public void removeVideoStorage(String videoStorageId)
	{
		mAutoFacade.removeVideoStorage(videoStorageId);
	}



}
