/*
 * Manages cached ad video files named vid_definition.mp4 in an ad/video folder under the app's
 * external files directory. Lookups pick the best cached definition and touch each file they find,
 * so recently used files keep a fresh modified time. updateCacheFiles then trims the folder by
 * count and by age using that time, while the count, oldest-time and clear helpers inspect or
 * empty the same folder. Every method finds the folder through getCacheDir, so none of them sees
 * files until a context is available.
 */
package com.tencent.ads.utility;

import java.io.File;
import java.util.ArrayList;

public class AdVideoCache {
	private final static String TAG = "AdVideoCache";
	// 定义文件后缀
	private final static String VIDEO_SUFFIX = ".mp4";
	// 拼接字符
	private final static String CHARACTER_DIVIDER = File.separator;
	// 存放地址
	private static String dirStr = null;

	/**
	 * The directory already ends with a separator, so vid "abc" and definition "hd" give dir +
	 * "abc_hd.mp4". The result is null when no directory can be made.
	 */
	public static String getVideoFileName(String vid, String definition) {
		String dirstr = getCacheDir();
		return dirstr == null ? null : (getCacheDir() + vid + "_" + definition + VIDEO_SUFFIX);
	}

	public static String getCacheFileName(String vid, String definition) {
		String filename;
		String cacheFilename = null;
		boolean cacheFound = false;
		
		// Definitions run from highest to lowest quality, and the requested definition's index
		// marks the lowest one accepted.
		String[] defnArray = new String[] { "fhd", "shd", "hd", "sd", "msd" };
		int len = defnArray.length;
		int index = -1;
		for (int i = 0; i < len; i++) {
			if (defnArray[i].equalsIgnoreCase(definition)) {
				index = i;
				break;
			}
		}
		// Returns the first existing file at or above the requested definition and deletes every
		// existing file after it. For example, asking for "hd" with shd and sd cached returns shd
		// and deletes sd. With only sd cached, nothing is returned and sd is kept, because files
		// below the request are deleted only after a match is found.
		if (index > -1) {
			for (int i = 0; i < len; i++) {
				filename = getVideoFileName(vid, defnArray[i]);
				if (isFileExist(filename)) {
					if (!cacheFound && i <= index) {
						cacheFilename = filename;
						cacheFound = true;
					} else if (cacheFound) {
						// 更清晰的已被缓存
						// delete lower definition cache
						File file = new File(filename);
						if (file != null) {
							SLog.d(TAG, "file deleted: " + file.getName());
							file.delete();
						}
					}
				}
			}
		}else{
			// An unknown definition is looked up by its exact name, with no cleanup.
			filename = getVideoFileName(vid, definition);
			if (isFileExist(filename)) {
				cacheFilename = filename;
			}
		}
		
		return cacheFilename;
		
	}

	/**
	 * Finding a file also touches it, so even a plain existence check counts as use and delays
	 * that file's removal by age.
	 */
	public static boolean isFileExist(String filename) {
		boolean cacheFound = false;
		if (filename != null) {
			File file = new File(filename);
			if (file.exists()) {
				// refresh lastModified for LRU
				file.setLastModified(System.currentTimeMillis());
				SLog.d(TAG, "file cached: " + filename);
				cacheFound = true;
			}
		}
		return cacheFound;
	}

	public static int getTotalNumber() {
		String dirstr = getCacheDir();
		if (dirstr == null) {
			return 0;
		}
		int totalNumber = 0;
		File dir = new File(dirstr);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				int length = files.length;
				for (int i = 0; i < length; i++) {
					File file = files[i];
					if (file != null && file.getName().endsWith(VIDEO_SUFFIX)) {
						totalNumber++;
					}
				}
			}
		}
		return totalNumber;
	}

	/**
	 * Returns the smallest lastModified among .mp4 files, in seconds. It returns 0 when there are
	 * no such files or no directory.
	 */
	public static long getOldestCacheTimestamp() {
		long result = 0;
		String dirstr = getCacheDir();
		if (dirstr != null) {
			long timestamp = 0;
			File dir = new File(dirstr);
			if (dir.exists()) {
				File[] files = dir.listFiles();
				if (files != null) {
					for (File file : files) {
						if (file != null
								&& file.getName().endsWith(VIDEO_SUFFIX)) {
							long temp = file.lastModified();
							// A timestamp of 0 means no file has been seen yet, so the first file
							// always sets it.
							if (temp < timestamp || timestamp == 0) {
								timestamp = temp;
							}
						}
					}
				}
			}
			result = timestamp / 1000;
		}
		return result;
	}

	/**
	 * The path is built once and kept in a static field. It stays null, and is tried again on
	 * later calls, while Utils.CONTEXT is unset or external storage is unavailable.
	 */
	public static String getCacheDir() {
		if (dirStr == null) {
			if (Utils.CONTEXT != null) {
				File externalFile = Utils.CONTEXT.getExternalFilesDir(null);
				if (externalFile != null) {
					dirStr = externalFile.getAbsoluteFile() + CHARACTER_DIVIDER
							+ "ad" + CHARACTER_DIVIDER + "video"
							+ CHARACTER_DIVIDER;
					File dir = new File(dirStr);
					if (!dir.exists()) {
						dir.mkdirs();
					}
				}
			}
		}
		return dirStr;
	}

	private static ArrayList<File> getCacheFiles() {
		String dirstr = getCacheDir();
		if (dirstr == null) {
			return null;
		}
		File dir = new File(dirstr);
		ArrayList<File> fileList = new ArrayList<File>();
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file != null && file.getName().endsWith(VIDEO_SUFFIX)) {
						fileList.add(file);
					}
				}
			}
			if (!Utils.isEmpty(fileList)) {
				Sort.sortFileByModifyTime(fileList);
			}
		}
		return fileList;
	}

	public static void updateCacheFiles(int maxVideoCacheCount,
			int cacheExpiredDay) {
		SLog.d(TAG, "maxVideoCacheCount: " + maxVideoCacheCount
				+ ", cacheExpiredDay: " + cacheExpiredDay);
		// Multiplying by 24L keeps the product in long arithmetic, so 7 days gives 604800000 ms
		// without int overflow.
		long cacheDuration = cacheExpiredDay * 24L * 60 * 60 * 1000;
		ArrayList<File> fileList = getCacheFiles();
		long now = System.currentTimeMillis();
		if (fileList != null) {
			int fileAmount = fileList.size();

			// Files are removed in the order getCacheFiles sorted them. First, files are deleted
			// while the count is above the limit; the rest are deleted if they are older than the
			// duration. For example, 5 files with a limit of 3 lose the first two, and the other
			// three are then checked for age.
			for (File file : fileList) {
				if (file != null) {
					if (fileAmount > maxVideoCacheCount) {
						SLog.d(TAG, "file deleted: " + file.getName());
						file.delete();
						fileAmount--;
						continue;
					}
					if (now - file.lastModified() > cacheDuration) {
						SLog.d(TAG, "file deleted: " + file.getName());
						file.delete();
						fileAmount--;
						continue;
					}
				}
			}
		}
	}

	/**
	 * Deletes every entry in the folder, not only .mp4 files.
	 */
	public static void clear() {
		String dirstr = getCacheDir();
		if (dirstr != null) {
			File dir = new File(dirstr);
			if (dir.exists()) {
				File[] files = dir.listFiles();
				if (files != null) {
					for (File file : files) {
						if (file != null) {
							file.delete();
						}
					}
				}
			}
		}
	}
}
