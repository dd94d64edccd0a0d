// 替身: P2P 下载引擎(libp2pproxy.so)的 JNI 层. 方法都在 libp2pproxy.so 里(native), 这里加载不了它, FacadeFactory 从不选这个组件.
package com.tencent.p2pproxy;

import android.content.Context;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadFacade implements IDownloadFacade {
	private static DownloadFacade mInstance;

	private DownloadFacade() {
	}

	public static synchronized DownloadFacade instance() {
		if (mInstance == null) {
			mInstance = new DownloadFacade();
		}
		return mInstance;
	}

	public native boolean initLogServer(String logServerConf);

	@Override
	public native int init(String cacheDir, String dataDir, String serverConfig, ArrayList<UserDataClass> userData);
	@Override
	public native void deinit();
	@Override
	public native String getVersion();
	@Override
	public native void setVideoStorage(String id, String path);
	@Override
	public native void setVideoStorageState(String id, int state);
	@Override
	public native void removeVideoStorage(String id);
	@Override
	public native void switchVideoStorage(String id);
	@Override
	public native void switchRecordStorage(RecordSwitchHelperWrapper records);
	@Override
	public native void clearCache();
	@Override
	public native void setUserData(List<UserDataClass> userDataList);
	@Override
	public native void setCookie(String cookie);
	@Override
	public native void setContext(Context context);
	@Override
	public native void setPlayCapacity(int capacity);
	@Override
	public native int startPlayEx_V5(int dlType, String cid, String vid, String format, boolean isCharge, boolean isDrm, String upc);
	@Override
	public native String startPlayMutliPlay(String playInfoXML);
	@Override
	public native int setNextVid(int curplayDataID, int dlType, String vid, String format, boolean isCharge);
	@Override
	public native void stopPlay(int playId);
	@Override
	public native void prepareClipMP4(int playId, int clipIndex);
	@Override
	public native void prepareMP4(int playId);
	@Override
	public native void prepareHLS(int playId);
	@Override
	public native String buildPlayURLMP4(int playId, boolean forceOnline);
	@Override
	public native String buildCaptureImageURLMP4(int playId, boolean forceOnline);
	@Override
	public native String buildPlayURLHLS(int playId);
	@Override
	public native int getErrorCode(int playId);
	@Override
	public native IGetvinfoResult getVideoInfo(int playId);
	@Override
	public native boolean isLocalVideo(int playId);
	@Override
	public native long getCurrentOffset(int playId);
	@Override
	public native long getTotalOffset(int playId);
	@Override
	public native void pushEvent(int event);
	@Override
	public native void loadOfflineDownloads(boolean forceReload);
	@Override
	public native boolean startDownload(String recordId);
	@Override
	public native boolean startDownloads(List<String> records);
	@Override
	public native boolean restartDownload(String recordId);
	@Override
	public native boolean restartDownloads(List<String> records);
	@Override
	public native boolean stopDownload(String recordId, boolean isTemp);
	@Override
	public native boolean stopDownloads(List<String> records, boolean isTemp);
	@Override
	public native boolean updateDownloadPosition(String recordId);
	@Override
	public native IDownloadRecord[] getDownloadRecords();
	@Override
	public native IDownloadRecord getDownloadRecord(String recordId);
	@Override
	public native boolean addDownloadRecord(IDownloadRecord record);
	@Override
	public native boolean updateDownloadRecord(IDownloadRecord record);
	@Override
	public native boolean removeDownloadRecord(String recordId);
	@Override
	public native boolean removeDownloadRecords(List<String> records);
	@Override
	public native boolean convertVideoCacheMP4v1(String indexPath, String dataPath, String newPath);
	@Override
	public native boolean addFakeVideoInfo(String vid, String format, long fileSize);
	@Override
	public native void setAdvDownloadListener(IAdvDownloadListener listener);
	@Override
	public native void setPlayListener(IPlayListener listener);
	@Override
	public native void setPrepareListener(IPrepareListener listener);
	@Override
	public native void setDownloadListener(IDownloadListener listener);
	@Override
	public native void setSwitchVideoDirectoryListener(ISwitchVideoDirectoryListener listener);
	@Override
	public native void setSwitchRecordDirectoryListener(ISwitchRecordDirectoryListener listener);
	@Override
	public native void setLoadRecordsListener(ILoadRecordsListener listener);
	@Override
	public native ITimecostReport getTimecostReport(int playId);
	@Override
	public native IQualityReport getQualityReport(int playId);
	@Override
	public native String getReportID(int playId);
	@Override
	public native String getCurrentVideoStorage();
	@Override
	public native String getVideoStorageDirectory(String storageId);
	@Override
	public native int getVideoStorageState(String storageId);
	@Override
	public native List<String> getVideoStoragesList();
	@Override
	public native HashMap<String, String> getVideoStorages_new();
	@Override
	public native String getVideoPath();
	@Override
	public native boolean currentProxySupportOfflineDownload();
	@Override
	public native IDownloadRecord createDownloadRecord();
	@Override
	public native void setOpenApi(String openId, String accessToken, String oauthConsumeKey, String pf);
	@Override
	public native int getDWType();
}
