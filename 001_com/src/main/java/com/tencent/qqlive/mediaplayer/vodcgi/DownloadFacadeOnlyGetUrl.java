/*
 * A download facade that only resolves online MP4 play URLs by asking the getvinfo CGI.
 * startPlayEx_V5 registers a Play under a new id, and buildPlayURLMP4 makes a blocking HTTP
 * request for that id, parses the XML reply and stores its error code and file size in the Play.
 * getErrorCode and getTotalOffset read those values back until stopPlay or deinit removes the id.
 * Storage calls only fill two maps and a current id. The maps and Play fields are guarded by the
 * instance lock, but the network request runs outside it.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

import android.content.Context;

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
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.Utils;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import pi.Log;

/**
 * 纯 Java 的下载组件: 加载不了 native 下载库时使用.
 * 只向 getvinfo CGI 取在线播放地址, 不支持离线下载(没有下载记录), 存储目录只做记录.
 */
public class DownloadFacadeOnlyGetUrl implements IDownloadFacade {
	private static final String FILE_NAME = "DownloadFacadeOnlyGetUrl.java";
	private static final String TAG = "DownloadFacadeOnlyGetUrl";

	// getvinfo 失败且回包没有错误码(em)时的错误码
	public static final int ERROR_GETVINFO = 40000;
	/**
	 * Used for both the connect and the read timeout, so one lookup can block for about 20
	 * seconds.
	 */
	private static final int TIMEOUT_MS = 10000;

	// getvinfo CGI 地址, 与广告的 getvmind 同一域名
	private static String mCgiUrl = "http://vv.video.adsvc.example/getvinfo";
	/**
	 * Created lazily by instance().
	 */
	private static DownloadFacadeOnlyGetUrl mInstance = null;

	/**
	 * Play ids start at 1 and are not reused, even after deinit, which keeps the counter.
	 */
	private int mNextPlayId = 1;
	private HashMap<Integer, Play> mPlays = new HashMap<Integer, Play>();
	private HashMap<String, String> mStorages = new HashMap<String, String>();
	/**
	 * States are kept apart from paths, so a state can be set for an id that has no path.
	 */
	private HashMap<String, Integer> mStorageStates = new HashMap<String, Integer>();
	/**
	 * Set only by switchVideoStorage to an id present in mStorages, and cleared when that id is
	 * removed.
	 */
	private String mCurrentStorage = null;
	/**
	 * Volatile because setPlayListener and buildPlayURLMP4 may run on different threads without
	 * taking the lock.
	 */
	private volatile IPlayListener mPlayListener = null;

	// 一次在线播放
	private static class Play {
		String vid;
		String format;
		/**
		 * Each lookup overwrites both fields; before the first lookup they read 0.
		 */
		int errorCode = 0;
		long fileSize = 0;
	}

	private DownloadFacadeOnlyGetUrl() {
	}

	/**
	 * Synchronized on the class, so two first callers cannot create two instances.
	 */
	public static synchronized DownloadFacadeOnlyGetUrl instance() {
		if (mInstance == null) {
			mInstance = new DownloadFacadeOnlyGetUrl();
		}
		return mInstance;
	}

	/**
	 * 设置 getvinfo CGI 地址
	 */
	public static void setCgiUrl(String url) {
		mCgiUrl = url;
	}

	@Override
	public int init(String cacheDir, String dataDir, String serverConfig, ArrayList<UserDataClass> userData) {
		// Nothing to set up; the arguments are ignored and every call reports 0.
		return 0;
	}

	@Override
	public synchronized void deinit() {
		// Drops the plays only; the storages, the listener and the id counter survive.
		mPlays.clear();
	}

	@Override
	public String getVersion() {
		return "";
	}

	@Override
	public synchronized int startPlayEx_V5(int dlType, String cid, String vid, String format, boolean isCharge,
			boolean isDrm, String upc) {
		// Only vid and format are kept, and no network work happens until buildPlayURLMP4. E.g.
		// the first call returns id 1 and the next returns 2.
		Play play = new Play();
		play.vid = vid;
		play.format = format;
		int playId = mNextPlayId++;
		mPlays.put(playId, play);
		return playId;
	}

	@Override
	public synchronized void stopPlay(int playId) {
		// An unknown id is a no-op; afterwards getErrorCode and getTotalOffset return 0 for the
		// removed id.
		mPlays.remove(playId);
	}

	/**
	 * 向 getvinfo CGI 取播放地址: ui 的 url + fn + "?vkey=" + fvkey, 失败返回 null, 错误码见 getErrorCode
	 */
	@Override
	public String buildPlayURLMP4(int playId, boolean forceOnline) {
		Play play;
		synchronized (this) {
			// Only the map lookup holds the lock, so other calls are not blocked while the request
			// below waits on the network.
			play = mPlays.get(playId);
		}
		if (play == null) {
			// An unknown or stopped id makes no request and no listener call.
			return null;
		}

		String playUrl = null;
		// Starts as the generic error, so any exception below leaves 40000 and a null URL.
		int errorCode = ERROR_GETVINFO;
		long fileSize = 0;
		HttpURLConnection conn = null;
		try {
			// E.g. vid abc and format shd give
			// ?vid=abc&defn=shd&otype=xml&platform=...&sdtfrom=...; encode throws on a null vid,
			// which lands in the catch.
			String query = "?vid=" + URLEncoder.encode(play.vid, "UTF-8") + "&defn=" + URLEncoder.encode(play.format, "UTF-8")
					+ "&otype=xml&platform=" + PlayerStrategy.getPlatform() + "&sdtfrom=" + PlayerStrategy.getSdtfrom();
			conn = (HttpURLConnection) new URL(mCgiUrl + query).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// For an HTTP error status this throws, so that reply body is never parsed.
			InputStream in = conn.getInputStream();
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// 回包不经加密: 不读取它的外部实体与 DTD
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Each external entity or DTD reference reads as empty text, so parsing opens
					// no further connection.
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = builder.parse(in);
			// Takes the first vi element at any depth.
			Element vi = (Element) doc.getElementsByTagName("vi").item(0);
			// With no vi, the code is read from the root's em text through optInt: em 85 gives 85,
			// and a missing or non-numeric em gives 40000.
			if (vi != null) {
				// root/vl/vi: fn 文件名, fs 文件大小, fvkey 播放 key, ul/ui/url 服务器地址
				fileSize = Long.parseLong(text(vi, "fs"));
				// If the fs parse just above throws on a missing or non-numeric fs, this line is
				// skipped and the URL stays null with 40000. E.g. url prefix P, fn a.mp4 and fvkey
				// K give Pa.mp4?vkey=K.
				playUrl = text(vi, "url") + text(vi, "fn") + "?vkey=" + text(vi, "fvkey");
				// Success is marked only after fs has been parsed and the URL has been built.
				errorCode = 0;
			} else {
				// 失败回包: root/s 为 f, root/em 为错误码
				errorCode = Utils.optInt(text(doc.getDocumentElement(), "em"), ERROR_GETVINFO);
			}
		} catch (Exception e) {
			// Network, HTTP status, XML and fs number errors all end here, with errorCode 40000
			// and a null URL.
			Log.printTag(FILE_NAME, 0, 10, TAG, "getvinfo failed, vid:%s, %s", play.vid, e.toString());
		} finally {
			if (conn != null) {
				// Runs on both success and failure, so the connection is released either way.
				conn.disconnect();
			}
		}

		synchronized (this) {
			// Written under the lock because getErrorCode and getTotalOffset read these fields
			// from other threads; if the id was stopped meanwhile, the write lands on a Play that
			// is no longer in the map.
			play.errorCode = errorCode;
			play.fileSize = fileSize;
		}
		Log.printTag(FILE_NAME, 0, 40, TAG, "getvinfo vid:%s, errorCode:%d, url:%s", play.vid, errorCode, playUrl);
		// Read once into a local, so a concurrent setPlayListener(null) cannot slip in between the
		// null check and the call.
		IPlayListener listener = mPlayListener;
		if (errorCode != 0 && listener != null) {
			// Runs on the thread that called buildPlayURLMP4 and passes the play id and the
			// failing code.
			listener.onPlayInfoError(playId, errorCode);
		}
		return playUrl;
	}

	private static String text(Element parent, String tag) {
		// Searches all descendants, not just direct children, and returns the first match's text,
		// or null when there is none.
		Node node = parent.getElementsByTagName(tag).item(0);
		return node == null ? null : node.getTextContent();
	}

	@Override
	public String buildCaptureImageURLMP4(int playId, boolean forceOnline) {
		// Sends the same request as for playback, so each call makes its own network round trip.
		return buildPlayURLMP4(playId, forceOnline);
	}

	@Override
	public String buildPlayURLHLS(int playId) {
		// HLS is not offered here; callers always get null.
		return null;
	}

	@Override
	public synchronized int getErrorCode(int playId) {
		Play play = mPlays.get(playId);
		// Returns 0 both for an unknown id and for a play that has not been looked up yet.
		return play == null ? 0 : play.errorCode;
	}

	@Override
	public synchronized long getTotalOffset(int playId) {
		Play play = mPlays.get(playId);
		// The fs value from the last successful lookup, or 0.
		return play == null ? 0 : play.fileSize;
	}

	@Override
	public long getCurrentOffset(int playId) {
		return 0;
	}

	@Override
	public int setNextVid(int curplayDataID, int dlType, String vid, String format, boolean isCharge) {
		return 0;
	}

	@Override
	public String startPlayMutliPlay(String playInfoXML) {
		return null;
	}

	@Override
	public void prepareClipMP4(int playId, int clipIndex) {
	}

	@Override
	public void prepareMP4(int playId) {
	}

	@Override
	public void prepareHLS(int playId) {
	}

	@Override
	public IGetvinfoResult getVideoInfo(int playId) {
		return null;
	}

	@Override
	public boolean isLocalVideo(int playId) {
		return false;
	}

	@Override
	public ITimecostReport getTimecostReport(int playId) {
		return null;
	}

	@Override
	public IQualityReport getQualityReport(int playId) {
		return null;
	}

	@Override
	public String getReportID(int playId) {
		return null;
	}

	// 存储目录: 只记录设置的目录与状态

	@Override
	public synchronized void setVideoStorage(String id, String path) {
		// Overwrites the path of an id that is already set.
		mStorages.put(id, path);
	}

	@Override
	public synchronized void setVideoStorageState(String id, int state) {
		mStorageStates.put(id, state);
	}

	@Override
	public synchronized void removeVideoStorage(String id) {
		mStorages.remove(id);
		mStorageStates.remove(id);
		// Clearing the current id keeps mCurrentStorage from naming an id whose path was removed.
		if (id.equals(mCurrentStorage)) {
			mCurrentStorage = null;
		}
	}

	@Override
	public synchronized void switchVideoStorage(String id) {
		// Switching to an unregistered id leaves the current storage unchanged.
		if (mStorages.containsKey(id)) {
			mCurrentStorage = id;
		}
	}

	@Override
	public synchronized String getCurrentVideoStorage() {
		return mCurrentStorage;
	}

	@Override
	public synchronized String getVideoStorageDirectory(String storageId) {
		return mStorages.get(storageId);
	}

	@Override
	public synchronized int getVideoStorageState(String storageId) {
		Integer state = mStorageStates.get(storageId);
		// 0 when no state was set for the id.
		return state == null ? 0 : state;
	}

	@Override
	public synchronized List<String> getVideoStoragesList() {
		// Returns a copy, so callers can iterate or change it without touching the maps or holding
		// the lock.
		return new ArrayList<String>(mStorages.keySet());
	}

	@Override
	public synchronized HashMap<String, String> getVideoStorages_new() {
		return new HashMap<String, String>(mStorages);
	}

	@Override
	public synchronized String getVideoPath() {
		// Calls another synchronized method while holding the lock, which works because Java
		// monitors are reentrant.
		return getVideoStorageDirectory(mCurrentStorage);
	}

	@Override
	public void switchRecordStorage(RecordSwitchHelperWrapper records) {
	}

	// 离线下载: 不支持, 没有下载记录

	@Override
	public boolean currentProxySupportOfflineDownload() {
		// false tells callers that this facade has no offline download, so the record calls below
		// all report failure or return nothing.
		return false;
	}

	@Override
	public void loadOfflineDownloads(boolean forceReload) {
	}

	@Override
	public IDownloadRecord createDownloadRecord() {
		return null;
	}

	@Override
	public IDownloadRecord[] getDownloadRecords() {
		// An empty array rather than null, so callers can loop over it directly.
		return new IDownloadRecord[0];
	}

	@Override
	public IDownloadRecord getDownloadRecord(String recordId) {
		return null;
	}

	@Override
	public boolean addDownloadRecord(IDownloadRecord record) {
		return false;
	}

	@Override
	public boolean updateDownloadRecord(IDownloadRecord record) {
		return false;
	}

	@Override
	public boolean removeDownloadRecord(String recordId) {
		return false;
	}

	@Override
	public boolean removeDownloadRecords(List<String> records) {
		return false;
	}

	@Override
	public boolean startDownload(String recordId) {
		return false;
	}

	@Override
	public boolean startDownloads(List<String> records) {
		return false;
	}

	@Override
	public boolean restartDownload(String recordId) {
		return false;
	}

	@Override
	public boolean restartDownloads(List<String> records) {
		return false;
	}

	@Override
	public boolean stopDownload(String recordId, boolean isTemp) {
		return false;
	}

	@Override
	public boolean stopDownloads(List<String> records, boolean isTemp) {
		return false;
	}

	@Override
	public boolean updateDownloadPosition(String recordId) {
		return false;
	}

	@Override
	public boolean convertVideoCacheMP4v1(String indexPath, String dataPath, String newPath) {
		return false;
	}

	@Override
	public boolean addFakeVideoInfo(String vid, String format, long fileSize) {
		return false;
	}

	@Override
	public int getDWType() {
		// Lets callers tell that this is the Java facade.
		return FacadeFactory.JAVA_DW_LIB;
	}

	@Override
	public void setPlayListener(IPlayListener listener) {
		// buildPlayURLMP4 is the only reader, and only after a failed lookup.
		mPlayListener = listener;
	}

	// 以下设置 Java 组件用不到

	@Override
	public void setAdvDownloadListener(IAdvDownloadListener listener) {
	}

	@Override
	public void setPrepareListener(IPrepareListener listener) {
	}

	@Override
	public void setDownloadListener(IDownloadListener listener) {
	}

	@Override
	public void setSwitchVideoDirectoryListener(ISwitchVideoDirectoryListener listener) {
	}

	@Override
	public void setSwitchRecordDirectoryListener(ISwitchRecordDirectoryListener listener) {
	}

	@Override
	public void setLoadRecordsListener(ILoadRecordsListener listener) {
	}

	@Override
	public void clearCache() {
	}

	@Override
	public void setUserData(List<UserDataClass> userDataList) {
	}

	@Override
	public void setCookie(String cookie) {
	}

	@Override
	public void setContext(Context context) {
	}

	@Override
	public void setPlayCapacity(int capacity) {
	}

	@Override
	public void pushEvent(int event) {
	}

	@Override
	public void setOpenApi(String openId, String accessToken, String oauthConsumeKey, String pf) {
	}
}
