/*
 * Keeps a small file cache of strings, serialized objects and recent-search lists, one file per
 * key, in a single directory picked once by a lazily built singleton. Each key is hashed to a file
 * name by getInfoFile, and every read, write and delete goes through that path, so two keys with
 * equal hashCode share a file. put and get store text, put(Object) and getDataObj store serialized
 * objects, and hasValidCache checks age by the file's modification time. Most access methods are
 * synchronized on the one instance, but hasValidCache, clearInfoCache and
 * calculateCacheDirectorySize are not.
 */
package com.tencent.qqlive.mediaplayer.config;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Date;

import pi.Log;

public class FsCache {
	private static final String FILE_NAME = "FsCache.java";
	public static final long CACHE_EXPIRE_TIME_NONE = 0;
	/**
	 * Expiry spans are in milliseconds, as hasValidCache compares them with differences of
	 * epoch-millisecond times; 10 * 60 * 1000 is 600000.
	 */
	public static final long CACHE_EXPIRE_TIME_10MINUTE = 10 * 60 * 1000;
	public static final long CACHE_EXPIRE_TIME_15MINUTE = 15 * 60 * 1000;
	public static final long CACHE_EXPIRE_TIME_30MINUTE = 30 * 60 * 1000;
	public static final long CACHE_EXPIRE_TIME_1HOUR = 60 * 60 * 1000;
	public static final long CACHE_EXPIRE_TIME_2HOUR = 2 * 60 * 60 * 1000;
	/**
	 * Negative marker that hasValidCache treats as never expiring, rather than as a span.
	 */
	public static final long CACHE_EXPIRE_TIME_INFINITY = -1;

	/**
	 * Threshold used by isValidString: text must be longer than this, so 16 or more characters.
	 */
	public static final int CACHE_MIN_SIZE = 15;

	private String secondLevelCacheDir;
	private static FsCache _instance;
	/**
	 * Line limit for putSearchKey; each call overwrites it, so it holds the value from the last
	 * call on the shared instance.
	 */
	private int MAX_LENGTH = 6;
	private static final String SysCacheDir = "/data/data";
	private static final String SUFFIX = "cache";
	private static final String TAG = "MediaPlayerMgr";

	// 参数未被使用：只要外部存储可用就使用sd卡存储
	private FsCache(boolean isSDCardAllow) {
		// Uses the app's folder on external storage only when the medium is mounted and its root
		// is writable, otherwise the internal data path.
		if (isExtStorageAvailable()) {
			secondLevelCacheDir = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).
			append("/Android/data/").
			append(TencentVideo.getPackageName()).
			append("/files/.info").toString();
		} else {
			secondLevelCacheDir = SysCacheDir + "/" +
			TencentVideo.getPackageName() + "/files" + "/.info";
		}
		// Made at construction and again before each write, so writes still work if the directory
		// was removed in between.
		createDirectories();
	}

	public static synchronized FsCache getInstance() {
		if (_instance == null) {
			_instance = new FsCache(false);
		}
		return _instance;
	}

	private void createDirectories() {
		File secondLevelDir = new File(secondLevelCacheDir);
		secondLevelDir.mkdirs();
	}

	/**
	 * 判断指定Url的缓存信息是否不超过制定有效期 true-有效期内；false-不存在或超过有效期
	 */
	public boolean hasValidCache(String requestUrl, long expiredTime) {
		boolean ret = false;
		File infoFile = getInfoFile(requestUrl);
		if (infoFile.exists()) {
			long lFileTime = infoFile.lastModified();
			long lDateTime = (new Date()).getTime();

			// Math.abs makes a file stamped in the future count by its distance from now. With the
			// 10-minute span, a file written 9 minutes ago is valid and one written 11 minutes ago
			// is not; with CACHE_EXPIRE_TIME_NONE only a zero difference passes.
			if (expiredTime == CACHE_EXPIRE_TIME_INFINITY || Math.abs(lDateTime - lFileTime) <= expiredTime)
				ret = true;
		}
		return ret;
	}

	/**
	 * 删除指定Url的缓存信息
	 */
	public synchronized void remove(String requestUrl) {
		File infoFile = getInfoFile(requestUrl);
		if (infoFile.exists())
			infoFile.delete();
	}

	/**
	 * 获取指定Url的缓存信息
	 */
	public synchronized String get(String requestUrl) {
		Log.printTag(FILE_NAME, 0, 40, "MediaPlayerMgr", "[get]get cache :" + requestUrl);
		// Stays null when the file is missing or unreadable, or when reading throws, since the
		// exception is only logged.
		String ret = null;
		FileInputStream in = null;
		try {
			File infoFile = getInfoFile(requestUrl);
			// 如果文件已存在，则直接读取缓存信息
			if (infoFile.exists() && infoFile.canRead()) {
				Log.printTag(FILE_NAME, 0, 40, "MediaPlayerMgr", "[get]get cache and file canRead");
				in = new FileInputStream(infoFile);
				// Text comes back line by line, each followed by a newline, so stored "a\nb" reads
				// as "a\nb\n".
				ret = convertStreamToString(in);
			}
		} catch (Exception e) {
			Log.printTag(FILE_NAME, 0, 20, "MediaPlayerMgr",
					"[put]failed to get cache info");
		} finally {
			if (null != in)
				try {
					in.close();
				} catch (IOException e) {
					Log.printTag(FILE_NAME, 0, 20, "MediaPlayerMgr",
							"[get]stream exception ," + e.toString());
				}
		}
		return ret;
	}

	/**
	 * 修改指定Url的缓存信息
	 */
	public synchronized void put(String requestUrl, String data) {
		// Text of 15 characters or fewer, or null, is dropped without writing anything.
		if (!isValidString(data)) {
			return;
		}
		Log.printTag(FILE_NAME, 0, 40, "MediaPlayerMgr","[put]save cache :"+requestUrl);
		createDirectories();

		File infoFile = getInfoFile(requestUrl);
		FileOutputStream out = null;

		try {
			// createNewFile does nothing if the file exists; the FileOutputStream then truncates
			// it, so the new data replaces the old.
			infoFile.createNewFile();
			if (infoFile.canWrite()) {
				out = new FileOutputStream(infoFile);
				// getBytes uses the platform default charset, matching the InputStreamReader that
				// get reads with.
				out.write(data.getBytes());
			}
		} catch (Exception e) {
			Log.printTag(FILE_NAME, 0, 20, "MediaPlayerMgr",
					"[put]failed to save cache info:" + requestUrl);

		} finally {
			if (null != out)
				try {
					out.close();
				} catch (IOException e) {
					Log.printTag(FILE_NAME, 0, 20, "MediaPlayerMgr",
							"[put]stream exception ," + e.toString());
				}
		}
	}

	/**
	 * 修改指定Url的缓存信息
	 */
	public synchronized void put(String requestUrl, Object o) {
		if (o == null) {
			return;
		}

		createDirectories();
		File infoFile = getInfoFile(requestUrl);
		ObjectOutputStream out = null;

		try {
			if (!infoFile.exists())
				infoFile.createNewFile();

			if (infoFile.canWrite()) {
				out = new ObjectOutputStream(new BufferedOutputStream(
						new FileOutputStream(infoFile)));
				out.writeObject(o);
				// Flush pushes buffered bytes to the file before close.
				out.flush();
			}

		} catch (Exception e) {
			Log.printTag(FILE_NAME, 0, 20, "MediaPlayerMgr",
					"failed to save cache info:" + requestUrl);
		}finally {
			if (null != out)
				try {
					out.close();
				} catch (IOException e) {
					Log.printTag(FILE_NAME, 0, 20, "MediaPlayerMgr", 
							"[put] stream exception ," + e.toString());
				}
		}
	}

	/**
	 * 获取指定Url的接口信息
	 */
	public synchronized Object getDataObj(String requestUrl) {
		Object obj = null;
		FileInputStream fileIn = null;
		ObjectInputStream in = null;

		try {
			File infoFile = getInfoFile(requestUrl);
			if (infoFile.exists() && infoFile.canRead()) {
				fileIn = new FileInputStream(infoFile);
				in = new ObjectInputStream(new BufferedInputStream(fileIn)) {
					// 缓存目录别的应用也能写: 只读出 java.lang / java.util 的值对象(字符串、数字、集合)
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						String name = desc.getName();
						// First pattern accepts primitive arrays such as "[I"; second accepts
						// java.lang or java.util class names and their object arrays, e.g.
						// "java.util.HashMap" or "[Ljava.lang.String;". Any other class name ends
						// the read with an exception, so getDataObj returns null.
						if (!name.matches("\\[+[ZBCSIJFD]") && !name.matches("(\\[+L)?java\\.(lang|util)\\.[^.;]+;?")) {
							throw new InvalidClassException(name, "not a cache value");
						}
						return super.resolveClass(desc);
					}
				};
				// A failure here, including a rejected class, is caught below and leaves obj null.
				obj = in.readObject();
			}

		} catch (Exception e) {
			Log.printTag(FILE_NAME, 0, 20,"MediaPlayerMgr",
					"[getDataObj]," + "file operation Exception, " + e.toString());
		}finally {
			if (null != fileIn)
				try {
					fileIn.close();
				} catch (IOException e) {
					Log.printTag(FILE_NAME, 0, 20,"MediaPlayerMgr", 
							"[getDataObj]," + "file operation Exception, " + e.toString());
				}
		}
		return obj;
	}

	public synchronized void deleteFile(String requestUrl) {
		try {
			File delFile = getInfoFile(requestUrl);
			if (delFile.exists()) {
				delFile.delete();
			}
		} catch (Exception e) {
			Log.printTag(FILE_NAME, 0, 20,"MediaPlayerMgr", 
					"[deleteFile] " + "file operation Exception, " + e.toString());
		}
	}

	// 修改指定key的缓存信息
	public synchronized void putSearchKey(String key, String data) {
		// Default list length of 6 entries.
		putSearchKey(key,data,6);
	}

	// 修改指定key的缓存信息
	public synchronized void putSearchKey(String key, String data, int holdernum) {
		MAX_LENGTH = holdernum;
		if (TextUtils.isEmpty(data)) {
			return;
		}

		createDirectories();
		File infoFile = getInfoFile(key);
		FileOutputStream mOutput = null;
		FileWriter mFileWriter = null;
		StringBuffer mFilterBuffer = null;
		BufferedWriter mBufferedWriter = null;
		try {
			if (!infoFile.exists()) {
				infoFile.createNewFile();
			}
			mFileWriter = new FileWriter(infoFile, true);
			mBufferedWriter = new BufferedWriter(mFileWriter);
			mFilterBuffer = new StringBuffer();
			// The current list is read through get before the file is emptied on the next lines;
			// reversing this order would read an empty history.
			String mHistory = get(key);
			mOutput = new FileOutputStream(infoFile);
			mOutput.write(new String("").getBytes());
			mOutput.close();
			// 如果历史文件存在保存历史
			if(!TextUtils.isEmpty(mHistory)){
				String[] mArrayStrs = mHistory.split("\n");
				int mLen = mArrayStrs.length;
				// If the new entry is already present, every copy is removed and the rest kept in
				// order, with no trimming, so the list length does not grow.
				if (Arrays.asList(mArrayStrs).contains(data)) {
					// 去掉与新内容重复的记录
					for (int k = 0; k < mLen; k++) {
						String mFilter = mArrayStrs[k];
						if (!mFilter.equals(data)) {
							mFilterBuffer.append(mFilter).append("\n");
						}
					}
				} else {
					if (mArrayStrs.length >= MAX_LENGTH) {
						mLen  = MAX_LENGTH - 1;
					}
					for (int k = 0; k < mLen; k++) {
						String mFilter = mArrayStrs[k];
						mFilterBuffer.append(mFilter).append("\n");
					}
				}
			}//if(!TextUtils)
			StringBuffer mBuffer = new StringBuffer();
			// Newest entry goes first, then the kept history, so the file lists searches most
			// recent first.
			mBuffer.append(data).append("\n");
			mBuffer.append(mFilterBuffer.toString());
			mBufferedWriter.append(mBuffer);
			mBufferedWriter.flush();
			mFilterBuffer.delete(0, mFilterBuffer.length());
			mBuffer.delete(0, mBuffer.length());
		} catch (IOException e) {
			Log.printTag(FILE_NAME, 0, 20,"MediaPlayerMgr", 
					"[putSearchKey] " + "file operation Exception, " + e.toString());
		} finally {
			try {
				if (mBufferedWriter != null) {
					mBufferedWriter.close();
				}
			} catch (Exception e) {
				Log.printTag(FILE_NAME, 0, 20,"MediaPlayerMgr", 
						"[putSearchKey] " + "file operation Exception, " + e.toString());
			}
			try {
				if (mFileWriter != null) {
					mFileWriter.close();
				}
			} catch (Exception e) {
				Log.printTag(FILE_NAME, 0, 20,"MediaPlayerMgr", 
						"[putSearchKey] " + "file operation Exception, " + e.toString());
			}
			try {
				if (mOutput != null) {
					mOutput.close();
				}
			} catch (Exception e) {
				Log.printTag(FILE_NAME, 0, 20,"MediaPlayerMgr", 
						"[putSearchKey] " + "file operation Exception, " + e.toString());
			}
		}
	}

	public int clearInfoCache() {
		File secondLevelDir = new File(secondLevelCacheDir);
		File[] waste = secondLevelDir.listFiles();
		// Count is of entries listed, including any subdirectories, whether or not each delete
		// succeeds; a missing directory gives 0.
		int clearCount = waste == null ? 0 : waste.length;

		if (waste != null) {
			for (File file : waste)
				file.delete();
		}
		return clearCount;
	}

	private File getInfoFile(String requestUrl) {
		StringBuilder sb = new StringBuilder(secondLevelCacheDir);
		// The file name is the key's hashCode in hex plus ".cache": "abc" hashes to 96354, giving
		// "17862.cache". Negative hashes give eight hex digits in two's complement.
		sb.append("/").append(Integer.toHexString(requestUrl.hashCode()))
				.append(".").append(SUFFIX);

		return new File(sb.toString());
	}

	private boolean isExtStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)
				&& Environment.getExternalStorageDirectory().canWrite();
	}

	public long calculateCacheDirectorySize() {
		long size = 0;
		File cacheDir = new File(secondLevelCacheDir);

		File[] cacheFiles = cacheDir.listFiles();
		if (cacheFiles != null) {
			for (File file : cacheFiles) {
				// Only plain files directly in the cache directory are summed; subdirectory
				// contents are not counted.
				if (file.isFile())
					size += file.length();
			}
		}
		return size;
	}

	private String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(new StringBuilder(line).append("\n").toString());
		}
		return sb.toString();
	}

	public static boolean isValidString(String str) {
		// Returns false for null and for any string of length 15 or less.
		if (str != null && str.length() > CACHE_MIN_SIZE) {
			return true;
		}
		
		return false;
	}

}
