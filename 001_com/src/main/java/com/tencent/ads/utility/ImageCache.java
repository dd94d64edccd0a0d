/*
 * Keeps a disk cache of ad images under the app's private files directory, with one file per URL
 * named by the URL's MD5 digest. loadImage is the main entry: it decodes the cached file,
 * downloads it through fetchImageToFile when the file is missing or unreadable, and can check its
 * MD5 against an expected value, deleting any file that fails. updateCacheFiles trims the
 * directory in two passes. It first drops files older than a week, then deletes oldest-first while
 * the cache exceeds 10 MB or free space is under 10 MB. Every path comes from getCacheDir, which
 * caches the directory string in a static field once Utils.CONTEXT is set.
 */
package com.tencent.ads.utility;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageCache {

	private static final String TAG = "ImageCache";

	public static final String PNG_IMAGE_SUFFIX = ".pic";
	public static final String CHARACTER_DIVIDER = File.separator;

	/**
	 * 1024*1024*10 = 10,485,760 bytes, used both as the cache ceiling and as the minimum free
	 * space wanted on the data partition.
	 */
	private static final long MAX_CACHE_SIZE = 1024 * 1024 * 10;
	/**
	 * 1000*60*60*24*7 = 604,800,000 ms (seven days), which still fits in int arithmetic because it
	 * is below 2,147,483,647.
	 */
	private static final long MAX_CACHE_DURATION = 1000 * 60 * 60 * 24 * 7;
	/**
	 * Filled lazily by getCacheDir and never reset, so the first non-null context fixes the
	 * directory for the rest of the process.
	 */
	private static String dirStr = null;

	/**
	 * Path is directory + MD5 of the URL + ".pic", so the same URL always maps to the same file;
	 * this is how fetchImageToFile and loadImage find each other's files. Returns null until a
	 * context exists.
	 */
	public static String getImageFileName(String url) {
		String dirstr = getCacheDir();
		if (dirstr == null) {
			return null;
		}
		StringBuilder imageFileName = new StringBuilder();
		imageFileName.append(getCacheDir());
		imageFileName.append(Utils.toMd5(url));
		imageFileName.append(PNG_IMAGE_SUFFIX);
		return imageFileName.toString();
	}

	/**
	 * Result ends with a separator, e.g. "<filesDir>/ad_cache/", so callers append names directly.
	 * With no context it returns null without caching anything, so a later call can still succeed.
	 */
	public static String getCacheDir() {
		if (dirStr == null) {
			if (Utils.CONTEXT == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			sb.append(Utils.CONTEXT.getFilesDir().getAbsolutePath());
			sb.append(CHARACTER_DIVIDER);
			sb.append("ad_cache");
			sb.append(CHARACTER_DIVIDER);
			dirStr = sb.toString();
		}
		return dirStr;
	}

	/**
	 * The cache directory is created before writing, but filename is not required to lie inside
	 * it. The quality value 85 has no effect for PNG, which Android encodes losslessly.
	 */
	public static void saveBitmapToFile(String filename, Bitmap bitmap) {
		String dirstr = getCacheDir();
		if (dirstr == null) {
			return;
		}
		File dir = new File(dirstr);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		if (dir == null || bitmap == null || filename == null) {
			return;
		}

		File file = new File(filename);

		try {
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skips the download whenever the target file exists, so a present but corrupt file is never
	 * refetched here; validateImageFile deletes bad files so that a later call downloads again.
	 */
	public static void fetchImageToFile(String url) {
		String dirstr = getCacheDir();
		if (dirstr == null) {
			return;
		}
		File dir = new File(dirstr);

		if (!dir.exists()) {
			dir.mkdirs();
		}

		String filename = getImageFileName(url);
		if (filename == null) {
			return;
		}
		File file = new File(filename);
		if (file.exists()) {
			return;
		}
		InputStream is = null;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(url);
			HttpResponse response = httpclient.execute(request);
			StatusLine statusLine = response.getStatusLine();
			// Only a 200 response is copied; any other status, or an exception, leaves is null and
			// takes the early return below.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				is = response.getEntity().getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (is == null) {
			// The client must be shut down on this path because the finally block further down is
			// never reached.
			httpclient.getConnectionManager().shutdown();
			return;
		}
		FileOutputStream fOut = null;

		try {
			fOut = new FileOutputStream(file);
			// Copies the body in 16 KB chunks until read returns -1.
			byte[] buffer = new byte[16 * 1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fOut.write(buffer, 0, len);
			}
			fOut.flush();
			fOut.close();
			is.close();
			SLog.d(TAG, "saveInputStreamToFile for image: " + url);
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {
				// A partial file is deleted because the existence check above would otherwise
				// treat it as cached forever.
				file.delete();
			}
		} finally {
			try {
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e) {
			}
			// A new DefaultHttpClient is created on each call, so its connection manager is shut
			// down here on both the success and the failure path.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * availableSize is read once and not updated as files are deleted, so when free space starts
	 * below 10 MB the loop's break condition cannot be met and every cache file is deleted.
	 */
	public static void updateCacheFiles() {
		String dirstr = getCacheDir();
		if (dirstr == null) {
			return;
		}
		File dir = new File(dirstr);

		if (!dir.exists()) {
			return;
		}

		File[] files = dir.listFiles();
		long now = System.currentTimeMillis();
		if (files != null) {
			for (File file : files) {
				if (file == null) {
					continue;
				}
				long lastModified = file.lastModified();
				// For example, a file modified eight days ago gives a difference of about
				// 691,200,000 ms, which exceeds 604,800,000, so it is removed.
				if ((now - lastModified) > MAX_CACHE_DURATION) {
					file.delete();
				}
			}
		}

		long availableSize = getAvailableSize();
		// Measured after the age pass, so expired files are no longer counted.
		long cacheSize = getCacheSize();
		SLog.d(TAG, "availableSize: " + availableSize + " cacheSize: "
				+ cacheSize);
		if (cacheSize > MAX_CACHE_SIZE || availableSize < MAX_CACHE_SIZE) {
			// Sorted oldest first. Example: a 12 MB cache whose oldest file is 3 MB drops to 9 MB
			// after one deletion, and the loop stops if free space is at least 10 MB.
			files = getCacheFiles();
			if (files != null) {
				for (File file : files) {
					if (file == null) {
						continue;
					}
					SLog.d(TAG, "file deleted: " + file.getName());
					cacheSize -= file.length();
					file.delete();
					if (cacheSize <= MAX_CACHE_SIZE
							&& availableSize >= MAX_CACHE_SIZE) {
						break;
					}
				}
			}
		}
	}

	/**
	 * @return 当前缓存目录的数据大小
	 */
	private static long getCacheSize() {
		// Sums only the directory's direct entries; subdirectories are not descended into.
		String dirstr = getCacheDir();
		if (dirstr == null) {
			return 0;
		}
		long length = 0;

		File dir = new File(dirstr);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					length += file.length();
				}
			}
		}
		return length;
	}

	/**
	 * @return 获取按更新时间排序的缓存文件
	 */
	private static File[] getCacheFiles() {
		// Returns null when there is no context or no directory.
		String dirstr = getCacheDir();
		if (dirstr == null) {
			return null;
		}
		File[] files = null;
		File dir = new File(dirstr);
		if (dir.exists()) {
			files = dir.listFiles();
			if (files != null) {
				Arrays.sort(files, new Comparator<Object>() {
					@Override
					public int compare(Object object1, Object object2) {
						// Returns 1, -1 or 0 explicitly instead of casting a long difference to
						// int, which could overflow and misorder files.
						return ((File) object1).lastModified() > ((File) object2)
								.lastModified() ? 1 : (((File) object1)
								.lastModified() < ((File) object2)
								.lastModified() ? -1 : 0);
					}
				});
			}
		}
		return files;
	}

	/**
	 * @return 系统中剩余空间大小
	 */
	public static long getAvailableSize() {
		// Free bytes = block size × available blocks on the data partition, e.g. 4096 × 2,560 =
		// 10,485,760, exactly the threshold.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long freeStorage = blockSize * availableBlocks;
		return freeStorage;
	}

	public static Bitmap loadImage(String imgUrl) {
		return loadImage(imgUrl, null);
	}

	/**
	 * With md5 null, any decodable cached file is accepted. With md5 given, a mismatching cached
	 * file is deleted before decoding, so the fetch that follows finds no file and downloads
	 * afresh. A download that also fails the check is deleted, and null is returned.
	 */
	public static Bitmap loadImage(String imgUrl, String md5) {
		Bitmap bm = null;
		String filename = getImageFileName(imgUrl);
		boolean isImagefileValidated = filename != null
				&& (md5 == null || validateImageFile(filename, md5));
		if (isImagefileValidated) {
			bm = Utils.fromFileToBitmap(filename);
		}
		if (bm == null) {
			fetchImageToFile(imgUrl);
			isImagefileValidated = md5 == null
					|| validateImageFile(filename, md5);
			if (isImagefileValidated) {
				bm = Utils.fromFileToBitmap(filename);
			}
		}
		return bm;
	}

	/**
	 * The comparison ignores case. A mismatch, an unreadable file or a null md5 all delete the
	 * file, so this check is destructive.
	 */
	public static boolean validateImageFile(String filename, String md5) {
		if (filename == null) {
			return false;
		}
		boolean result = false;
		File file = new File(filename);

		String fileMd5 = getFileMD5(file);
		if (md5 != null && fileMd5 != null && md5.equalsIgnoreCase(fileMd5)) {
			SLog.d(TAG, "validate image succeed for img: " + filename);
			result = true;
		} else {
			file.delete();
			result = false;
			SLog.d(TAG, "validate image failed for img: " + filename);
		}
		return result;
	}

	/**
	 * Streams the file through MD5 in 1 KB reads and returns 32 lowercase hex characters. Returns
	 * null for a path that is not a regular file, or on any read error.
	 */
	public static String getFileMD5(File file) {
		String value = null;
		if (file.isFile()) {
			MessageDigest digest = null;
			FileInputStream in = null;
			byte buffer[] = new byte[1024];
			int len;
			try {
				digest = MessageDigest.getInstance("MD5");
				in = new FileInputStream(file);
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
				in.close();
				value = toHexString(digest.digest(), "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Masking with 0xff maps each byte to 0–255 so negative bytes do not sign-extend, and values
	 * below 0x10 get a leading zero: 0x0A gives "0a" and -1 gives "ff". The separator follows
	 * every byte, including the last.
	 */
	public static String toHexString(byte[] b, String separator) {
		StringBuilder sb = new StringBuilder();
		for (byte aB : b) {
			if ((aB & 0xff) < 0x10) {
				sb.append("0").append(Integer.toHexString(aB & 0xff))
						.append(separator);
			} else {
				sb.append(Integer.toHexString(aB & 0xff)).append(separator);
			}
		}
		return sb.toString();
	}
}
