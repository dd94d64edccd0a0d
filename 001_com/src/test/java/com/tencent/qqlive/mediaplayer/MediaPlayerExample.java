/*
 * Plays one registered URL through SystemMediaPlayer under Robolectric the way an application
 * would, and prints every message the player posts to the application Handler. The Handler starts
 * playback when message 2 arrives and sets the finished flag on message 0 or on any code of 1000
 * and up. After opening the player, the test thread advances the main Looper in 100 ms steps of
 * virtual time until that flag is set or 300 steps have passed.
 */
package com.tencent.qqlive.mediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.SystemMediaPlayer;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * 示例: 应用这一侧的用法. 把应用的 Context 交给 SDK, 在播放器视图上用 SystemMediaPlayer 打开一个地址,
 * 收到"准备好"(2)就开始播放, 打印播放器发给应用 Handler 的每条消息, 直到播放结束(0)或出错(>=1000).
 * Robolectric 里没有设备的媒体栈: 这个地址的媒体(3 秒)登记在 ShadowMediaPlayer 里, 时间由主线程 Looper 推进.
 * 运行: mvn -q -pl 001_com -am test -Dtest=MediaPlayerExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerExample {

	@Test
	public void playUrl() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TencentVideo.setApplicationContext(app);
		String url = "http://127.0.0.1/example.mp4";
		// The shadow player can only open data sources registered here, and this entry gives the
		// URL its 3000 ms of media.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));

		// One-element arrays let the anonymous Handler read the player and set the flag, because
		// captured locals must be effectively final. player[0] is assigned only after the Handler
		// is built.
		final IPlayerBase[] player = new IPlayerBase[1];
		final boolean[] finished = { false };
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				System.out.println("player message " + msg.what + " (arg1=" + msg.arg1 + ", arg2=" + msg.arg2 + ")");
				try {
					if (msg.what == 2) {
						System.out.println("prepared, duration " + player[0].GetDuration() + " ms: start");
						player[0].Start();
					}
				} catch (Exception e) {
					System.out.println("start failed: " + e);
				}
				// OR-assignment keeps the flag set once any end or error message has arrived.
				finished[0] |= msg.what == 0 || msg.what >= 1000;
			}
		};

		player[0] = new SystemMediaPlayer(TencentVideo.getContext(), handler, new TVK_PlayerVideoView(app));
		player[0].DealDisplaySurfaceView();
		System.out.println("open " + url);
		player[0].OpenPlayerByURL(url, 0, 0, 0, 0, "", false);
		// 300 steps of 100 ms give 30 s of virtual time, ten times the 3 s clip. The short real
		// sleep gives threads outside the Looper time to run.
		for (int i = 0; i < 300 && !finished[0]; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		System.out.println(finished[0] ? "playback finished" : "no end message");
	}
}
