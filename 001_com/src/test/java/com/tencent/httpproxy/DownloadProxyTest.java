/*
 * Runs the download proxy layer against a local getvinfo CGI built on the JDK HttpServer.
 * DownloadConfig reads and writes the proxy and download configs, FacadeFactory picks a download
 * component, and that component turns a vid and definition into a play URL or an error code. setUp
 * starts the server on a free port, points DownloadFacadeOnlyGetUrl at it and then calls
 * DownloadConfig.init. tearDown stops the server.
 */
package com.tencent.httpproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tencent.httpproxy.api.FactoryManager;
import com.tencent.httpproxy.api.IComponentManager;
import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.httpproxy.api.IPlayListener;
import com.tencent.qqlive.mediaplayer.config.DownloadConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.vodcgi.DownloadFacadeOnlyGetUrl;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadProxyTest {
	private Application app;
	private HttpServer cgi;
	private String base;

	// 本机的 getvinfo CGI: vid=bad 答错误码 61, 其余答 fn = vid.defn.mp4
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TencentVideo.setApplicationContext(app);
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		cgi = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + cgi.getAddress().getPort();
		cgi.createContext("/getvinfo", ex -> {
			Map<String, String> q = new HashMap<>();
			for (String kv : ex.getRequestURI().getQuery().split("&")) {
				// Each pair is split at = into a name and a value, and the CGI only reads vid and
				// defn.
				q.put(kv.split("=")[0], kv.split("=")[1]);
			}
			String vid = q.get("vid");
			// A good answer gives fn as vid.defn.mp4, a size of 1024, the key K plus the vid, and
			// one base URL ending in /vod/; the play URL is built from these.
			String xml = vid.equals("bad") ? "<root><s>f</s><em>61</em></root>"
					: "<root><s>o</s><vl><vi><fn>" + vid + "." + q.get("defn") + ".mp4</fn><fs>1024</fs><fvkey>K" + vid
							+ "</fvkey><ul><ui><url>" + base + "/vod/</url></ui></ul></vi></vl></root>";
			byte[] body = xml.getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		cgi.start();
		DownloadFacadeOnlyGetUrl.setCgiUrl(base + "/getvinfo");
		DownloadConfig.init(app, "10001");
	}

	@After
	public void tearDown() {
		cgi.stop(0);
	}

	// init 读保存的代理配置, setServerConfig 换成新的, 都经组件管理器读回
	@Test
	public void initAndServerConfigReachComponentManager() throws Exception {
		// init reads the saved config back, so ckey_version 3 shows up in the component manager.
		Utils.setDownProxyConfig(app, "{\"httpproxy_config\":{\"ckey_version\":3}}");
		DownloadConfig.init(app, "10001");
		IComponentManager cm = FactoryManager.getComponentManager();
		assertEquals(3, cm.getCkeyVer());

		DownloadConfig.setServerConfig("{\"other\":1,\"httpproxy_config\":{\"ckey_version\":7}}", app);
		assertEquals(7, cm.getCkeyVer());
		// Only the httpproxy_config part is stored, and the other key is dropped.
		assertEquals("{\"httpproxy_config\":{\"ckey_version\":7}}", Utils.getDownProxyConfig(app));
		assertFalse(cm.isExistP2P());
		assertEquals(FacadeFactory.JAVA_DW_LIB, cm.getDWType());
	}

	// 自动组件取 CGI 的地址, 停止后这个播放不再有地址
	@Test
	public void playUrlFromCgi() {
		IDownloadFacade auto = FacadeFactory.getAutoFacade();
		int playId = auto.startPlayEx_V5(0, "", "v0012", "shd", false, false, "");
		// Traced: the URL is base/vod/ plus the fn v0012.shd.mp4, then ?vkey= plus the fvkey
		// Kv0012, and the total offset is the fs of 1024.
		assertEquals(base + "/vod/v0012.shd.mp4?vkey=Kv0012", auto.buildPlayURLMP4(playId, false));
		assertEquals(0, auto.getErrorCode(playId));
		assertEquals(1024, auto.getTotalOffset(playId));
		auto.stopPlay(playId);
		assertNull(auto.buildPlayURLMP4(playId, false));
	}

	// CGI 的错误码(回包 em, 连不上时 ERROR_GETVINFO)交给调用方, 不崩溃
	@Test
	public void cgiErrorGivesErrorCode() {
		IDownloadFacade auto = FacadeFactory.getAutoFacade();
		final int[] reported = new int[2];
		// Records the play id and error code from the info error callback, so they can be compared
		// after the failing start.
		auto.setPlayListener(new IPlayListener() {
			public void onPlayError(int playId) {}
			public void onPlayInfoError(int playId, int errorCode) { reported[0] = playId; reported[1] = errorCode; }
			public void onPlayInfoData(int playId, IGetvinfoResult result) {}
			public long getPlayerBufferLength() { return 0; }
			public long getCurrentPosition() { return 0; }
		});
		int playId = auto.startPlayEx_V5(0, "", "bad", "shd", false, false, "");
		assertNull(auto.buildPlayURLMP4(playId, false));
		assertEquals(61, auto.getErrorCode(playId));
		assertEquals(playId, reported[0]);
		assertEquals(61, reported[1]);

		// Stopping the server here makes the next start fail at the connection.
		cgi.stop(0);
		playId = auto.startPlayEx_V5(0, "", "v0012", "shd", false, false, "");
		assertNull(auto.buildPlayURLMP4(playId, false));
		assertEquals(DownloadFacadeOnlyGetUrl.ERROR_GETVINFO, auto.getErrorCode(playId));
		// Clears the listener so it does not outlive this test on the component that getAutoFacade
		// returns.
		auto.setPlayListener(null);
	}

	// 离线下载管理到 Java 组件: 没有下载记录, 存储目录照设置返回
	@Test
	public void downloadManagerReachesOfflineFacade() {
		DownloadManager dm = new DownloadManager();
		String dir = app.getFilesDir() + "/videos";
		// Storage sd is registered, given state 2 and made current, after which the video path is
		// its directory.
		dm.setVideoStorage("sd", dir);
		dm.setVideoStorageState("sd", 2);
		dm.switchVideoStorage("sd");
		assertTrue(dm.getVideoStoragesList().contains("sd"));
		assertEquals(dir, dm.getVideoStorageDirectory("sd"));
		assertEquals(2, dm.getVideoStorageState("sd"));
		assertEquals(dir, dm.getVideoPath());
		assertEquals(dir, dm.getVideoStorages().get("sd"));
		assertEquals(0, dm.getDownloadRecords().length);
		// With no records, creating one gives null, and starting or removing v0012.shd reports
		// false.
		assertNull(dm.createDownloadRecord());
		assertFalse(dm.startDownload("v0012.shd"));
		assertFalse(dm.removeDownloadRecords(Arrays.asList("v0012.shd")));
		dm.removeVideoStorage("sd");
		assertFalse(dm.getVideoStoragesList().contains("sd"));
		// Removing the current storage leaves no video path.
		assertNull(dm.getVideoPath());
	}

	// 服务器配置: 没有 P2P 库时 p2p 列表/偏好也选 Java 组件; 没有 vid 时没有组件
	@Test
	public void typeSelectionFromServerConfig() {
		DownloadConfig.setServerConfig("{\"httpproxy_config\":{\"prefer_p2p\":1,\"p2p_videos\":[\"vp\"],\"p2p_cids\":[\"cp\"]}}", app);
		// Both lists and prefer_p2p point at P2P, yet the Java component singleton is returned and
		// recorded as the current type.
		assertSame(DownloadFacadeOnlyGetUrl.instance(), FacadeFactory.selectType("cp", "vp", "upc"));
		assertEquals(FacadeFactory.JAVA_DW_LIB, FacadeFactory.getCurrentSelectType());
		assertNull(FacadeFactory.selectType("", null, ""));
		// A null vid starts no play, and the returned play id is 0.
		assertEquals(0, FacadeFactory.getAutoFacade().startPlayEx_V5(0, "", null, "shd", false, false, ""));
	}

	// 服务器的 force_none_p2p / use_new_p2p 写回本地下载配置
	@Test
	public void serverConfigUpdatesLocalDownloadConfig() throws Exception {
		DownloadConfig.setServerConfig("{\"httpproxy_config\":{\"force_none_p2p\":1}}", app);
		assertEquals(1, new JSONObject(Utils.getDownloadConfig(app)).getInt("force_none_p2p"));

		Utils.setDownloadConfig(app, "{\"force_none_p2p\":0,\"use_new_p2p\":0}");
		DownloadConfig.setServerConfig("{\"httpproxy_config\":{\"use_new_p2p\":1}}", app);
		JSONObject local = new JSONObject(Utils.getDownloadConfig(app));
		// force_none_p2p is absent from this server config, so it keeps its stored 0, while
		// use_new_p2p takes the server's 1.
		assertEquals(0, local.getInt("force_none_p2p"));
		assertEquals(1, local.getInt("use_new_p2p"));
	}
}
