/*
 * Checks the file-backed cache singleton on mounted emulated external storage. It covers string
 * and object values keyed by URL, removal, the search-key list, and expiry judged by each file's
 * modification time. setUp clears the private static _instance by reflection, so each test's
 * getInstance builds a cache on that test's fresh storage. Entries are expected under the app's
 * files/.info directory on external storage.
 */
package com.tencent.qqlive.mediaplayer.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FsCacheTest {
	private static final String URL = "http://127.0.0.1/getvinfo?vid=v0012";
	private static final String DATA = "{\"vid\":\"v0012\",\"fn\":\"v0012.mp4\"}";
	private File infoDir;

	// 每个测试是新的应用进程(新的 sd 卡目录): 单例也重新建
	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TencentVideo.setApplicationContext(app);
		// Storage is marked mounted before any getInstance call, because the expected cache files
		// live on it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		infoDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/files/.info");
		Field instance = FsCache.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		// Setting the static field to null forces the next getInstance to build a new cache
		// instead of reusing one bound to an earlier test's directory.
		instance.set(null, null);
	}

	// 以 URL 为键的缓存文件在 sd 卡上应用的 files 目录下
	@Test
	public void putGetRemoveUnderFilesDir() {
		FsCache cache = FsCache.getInstance();
		cache.put(URL, DATA);
		// trim makes the comparison ignore whitespace around the text that is read back.
		assertEquals(DATA, cache.get(URL).trim());
		assertTrue(infoDir.list().length > 0);
		assertTrue(cache.hasValidCache(URL, FsCache.CACHE_EXPIRE_TIME_10MINUTE));
		cache.remove(URL);
		assertNull(cache.get(URL));
		// After remove, get returns null and hasValidCache is false, so removal clears both the
		// data and its validity.
		assertFalse(cache.hasValidCache(URL, FsCache.CACHE_EXPIRE_TIME_10MINUTE));

		// 对象缓存: 字符串、数字与集合照样读回
		HashMap<String, Object> info = new HashMap<>();
		info.put("fn", "v0012.mp4");
		info.put("urls", new ArrayList<>(Arrays.asList("http://127.0.0.1/vod/", "http://127.0.0.2/vod/")));
		info.put("fs", 1024L);
		cache.put(URL, info);
		// The map round-trips with equal contents, including the Long and the ArrayList of two
		// URLs.
		assertEquals(info, cache.getDataObj(URL));

		cache.putSearchKey("search", "first");
		cache.putSearchKey("search", "second");
		cache.putSearchKey("search", "first");
		// The repeated value "first" shows up only once, and each value is followed by a newline.
		assertEquals("first\nsecond\n", cache.get("search"));
	}

	// 有效期: 超过 ttl 的不算, 永久(INFINITY)的总算
	@Test
	public void ttl() {
		FsCache cache = FsCache.getInstance();
		cache.put(URL, DATA);
		// The single put has just written the only entry, so the first file in the directory is
		// that entry.
		File info = infoDir.listFiles()[0];
		// Backdating by one hour puts the entry's age between the 30-minute and 2-hour limits, so
		// the two checks below land on either side of it.
		info.setLastModified(System.currentTimeMillis() - FsCache.CACHE_EXPIRE_TIME_1HOUR);
		assertFalse(cache.hasValidCache(URL, FsCache.CACHE_EXPIRE_TIME_30MINUTE));
		assertTrue(cache.hasValidCache(URL, FsCache.CACHE_EXPIRE_TIME_2HOUR));
		assertTrue(cache.hasValidCache(URL, FsCache.CACHE_EXPIRE_TIME_INFINITY));
	}
}
