/*
 * Drives SystemMediaPlayer, SystemJointPlayer, SelfMediaPlayerAdapter and PlayerImageCapture as an
 * application would, under Robolectric. Media is registered in the shadow player, metadata
 * retriever, codecs and a multi-track extractor shadow. The players report to a Recorder, a
 * main-Looper Handler that copies each message into a list. await pumps the main Looper until a
 * message with the wanted code appears. Several tests hold the player's monitor or block a
 * decoder's configure callback to fix the order of Stop against the player's event or preparing
 * thread. Stop then runs on a daemon thread, so a Stop that hangs fails by timeout instead of
 * hanging the run.
 */
package com.tencent.qqlive.mediaplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.playernative.IPlayerNativeCallBack;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.ShadowMultiTrackMediaExtractor;

/**
 * 播放器的四个用法与它们依赖的状态规则, 在 Robolectric 里像应用那样调用
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayersTest {
	private Application app;
	private Recorder caller;
	private TVK_PlayerVideoView view;

	@Before
	public void setUp() {
		// The context is set before any player is built, and each test gets a fresh Recorder and
		// view, so messages from one test never match in another.
		app = RuntimeEnvironment.getApplication();
		TencentVideo.setApplicationContext(app);
		caller = new Recorder();
		view = new TVK_PlayerVideoView(app);
	}

	@Test
	public void systemPlayerPlaysUrl() throws Exception {
		String url = "http://127.0.0.1/movie.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 0));
		MediaPlayer[] created = new MediaPlayer[1];
		// The create listener captures the MediaPlayer that SystemMediaPlayer builds internally,
		// so the test can reach the listener the player registered on it.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> created[0] = mp);
		SystemMediaPlayer player = new SystemMediaPlayer(app, caller, view);
		player.OpenPlayerByURL(url, 0, 0, 0, 0, "", false);
		caller.await(2);
		// 系统播放器报告视频大小 (Robolectric 的 MediaPlayer 不发这个事件)
		MediaPlayer.OnVideoSizeChangedListener size = ReflectionHelpers.getField(created[0],
				"mOnVideoSizeChangedListener");
		// The listener is called directly. The message 3 that follows carries the width in arg1
		// and the height in arg2.
		size.onVideoSizeChanged(created[0], 640, 360);
		Message sizeMsg = caller.await(3);
		assertEquals(640, sizeMsg.arg1);
		assertEquals(360, sizeMsg.arg2);

		player.Start();
		assertTrue(player.isPlaying());
		player.Pause();
		player.SeekTo(3000, 2);
		// Message 1 is the one later tests wait on as seek completion. The player must still
		// report paused after a seek made while paused.
		caller.await(1);
		assertTrue(player.isPauseing());
		player.Resume();
		// 5000 ms of virtual time covers the rest of the 8000 ms clip after the seek to 3000, so
		// end message 0 can arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		caller.await(0);
		assertFalse(player.isPlaying());
	}

	// 三段拼接播放; 段参数里的 '%' 转义只进日志文本; 跳回另一段的中间从那里接着播
	@Test
	@Config(shadows = ShadowMultiTrackMediaExtractor.class)
	public void jointPlayerPlaysAcrossSegmentSwitch() throws Exception {
		// 每段 500 ms: 读包线程被音频缓冲挡住, 跳转时还在读; 视频样本总数不到缓冲上限 100
		SystemJointPlayer player = new SystemJointPlayer(app, caller, view);
		// Three segments of 500000 µs give the 1500 ms total checked below. The param
		// "&sign=ab%3Dcd" puts a percent escape into every segment name.
		player.OpenPlayerByURL(jointClips("http://127.0.0.1/clip.mp4?vid=v1", 3, 500000L, "&sign=ab%3Dcd"), 0, 0, 0, 0, "", false);
		caller.await(2);
		assertEquals(1500, player.GetDuration());

		player.Start();
		// The loop runs until the position passes 600 ms, which lies in the second segment (500 to
		// 1000 ms), or until 500 rounds have passed.
		for (int i = 0; i < 500 && player.GetCurrentPostion() <= 600; i++) {
			caller.idle();
		}
		assertTrue("position " + player.GetCurrentPostion(), player.GetCurrentPostion() > 600); // 第二段的帧

		player.SeekTo(250, 2); // 回到第一段的 250 ms 处
		// The loop stops below 1000 ms, before the reset to 0 at the end could pull the minimum
		// down. Frames decoded before the seek sit above 600, so they cannot lower it either.
		long lowest = Long.MAX_VALUE; // 跳转前解出的帧在 600 之后; 播到第三段为止 (结束时位置回到 0)
		for (int i = 0; i < 1000 && player.GetCurrentPostion() < 1000; i++) {
			lowest = Math.min(lowest, player.GetCurrentPostion());
			caller.idle();
		}
		// A lowest position of at least 200 shows that playback resumed near the 250 ms target,
		// not at the 0 of the first segment.
		assertTrue("lowest " + lowest, lowest >= 200); // 从目标处接着播, 不是第一段的开头
		assertEquals(1, caller.msgs.stream().filter(m -> m.what == 2).count()); // 准备好只报一次
		caller.await(0);
		player.Stop();
	}

	@Test
	public void selfPlayerPicksMediaCodecAndPlaysToEnd() throws Exception {
		SelfMediaPlayerAdapter player = openSelfPlayer("http://127.0.0.1/self.mp4");
		// arg1 of message 24 is 4 on this MediaCodec path and 1 after the software fallback in the
		// next test.
		assertEquals(4, caller.await(24).arg1);
		caller.await(2);
		// The width 640 comes from the metadata that openSelfPlayer registers.
		assertEquals(640, player.getVideoWidth());
		player.Start();
		assertTrue(player.isPlaying());
		player.Pause();
		assertTrue(player.isPauseing());
		player.Resume();
		caller.await(0);
	}

	// MediaCodec 配置失败时退到软解
	@Test
	public void selfPlayerFallsBackToSoftwareWhenMediaCodecFails() throws Exception {
		// Registering a video/avc decoder whose configure throws makes MediaCodec setup fail.
		addDecoder("video/avc", () -> { throw new IllegalStateException("no H.264 decoder"); });
		SelfMediaPlayerAdapter player = openSelfPlayer("http://127.0.0.1/self.mp4");
		assertEquals(1, caller.await(24).arg1);
		caller.await(2);
		// The first try was mode 4, the MediaCodec mode, while message 24 above reports 1 for the
		// decoder actually used.
		assertEquals(4, player.getFirstTryDecoderMode());
		assertEquals(2, player.getPlayerErrorCode());
		player.Start();
		player.Stop();
		assertFalse(player.isPlaying());
	}

	// 引擎报硬解失败, 换软解从它报的位置接着播; 旧的解码器和引擎里的旧播放器都停掉
	@Test
	public void selfPlayerSwitchesToSoftwareWhereHardwareDecodingFailed() throws Exception {
		String url = "http://127.0.0.1/long.mp4";
		// openSelfPlayer registers metadata only for self.mp4, so this URL gets its own 60000 ms
		// duration, and 30000 falls in the middle.
		ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
		SelfMediaPlayerAdapter player = openSelfPlayer(url);
		caller.await(2);
		player.Start();
		// The engine-side player and its ID are read before the event, because the switch replaces
		// both.
		ISelfMediaPlayer hardware = ReflectionHelpers.getField(player, "mSelfMediaPlayer");
		int hardwareID = ReflectionHelpers.getField(player, "mPlayerID");
		// The native callback is called directly to simulate the engine's event, with 30000 as the
		// position the failure was reported at.
		player.mNativeCallback.onEvent(55, null, 30000, 0); // EV_PLAYER_HW_DEC_FAIL, 在 30 s 处
		caller.idle();
		// The loop pumps until the replacement software player reports that it is playing.
		for (int i = 0; i < 1000 && !player.isPlaying(); i++) {
			caller.idle();
		}
		assertEquals(1, player.getLastTryDecoderMode());
		assertTrue("position " + player.GetCurrentPostion(), player.GetCurrentPostion() >= 30000);
		assertFalse(hardware.isPlaying());
		// The engine reports a duration of 0 for the old player ID once that player has been
		// stopped.
		assertEquals(0, PlayerNative.GetPlayerInstance().getDuration(hardwareID));
		player.Stop();
	}

	// 引擎送来的第一条字幕就能取到
	@Test
	public void selfPlayerShowsFirstSubtitle() throws Exception {
		SelfMediaPlayerAdapter player = openSelfPlayer("http://127.0.0.1/self.mp4");
		caller.await(2);
		// The engine-side player object is also the native callback, so subtitle bytes can be
		// delivered to it as the engine would.
		IPlayerNativeCallBack engineCallBack = ReflectionHelpers.getField(player, "mSelfMediaPlayer");
		byte[] text = "第一句字幕".getBytes("GB2312");
		engineCallBack.onSubtitleData(text, text.length);
		// The GB2312 bytes come back as the same text, so the player decodes subtitles in a
		// matching charset.
		assertEquals("第一句字幕", player.getCurrentSubText());
	}

	// 在已有 Looper 的后台线程上建播放器并打开
	@Test
	public void selfPlayerOpensFromLooperThread() throws Exception {
		String url = "http://127.0.0.1/self.mp4";
		ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		FutureTask<SelfMediaPlayerAdapter> open = new FutureTask<SelfMediaPlayerAdapter>(() -> {
			// The thread gets a Looper before the player is built on it, and the player's messages
			// still go to the Recorder on the main Looper.
			Looper.prepare();
			SelfMediaPlayerAdapter player = new SelfMediaPlayerAdapter(app, caller, view);
			player.OpenPlayerByURL(url, 0, 0, 0, 0, "", false);
			return player;
		});
		new Thread(open).start();
		// The timed get fails the test if building or opening on that thread blocks for more than
		// 10 s.
		open.get(10, TimeUnit.SECONDS);
		caller.await(2);
	}

	@Test
	public void captureGivesImage() throws Exception {
		String url = "http://127.0.0.1/thumb.mp4";
		// The frame is registered at 5000000 µs, the 5000 ms position requested below, as an 8x4
		// bitmap.
		ShadowMediaMetadataRetriever.addFrame(url, 5000000L, Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888));
		final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
		PlayerImageCapture.CaptureMediaImageListener listener = new PlayerImageCapture.CaptureMediaImageListener() {
			@Override
			public void onCaptureSucceed(int capID, long captime, int width, int height, byte[] yuvData, int yuvLen,
					int yuvFormate) {
				results.add(capID + " at " + captime + ": " + width + "x" + height + ", " + yuvLen);
			}

			@Override
			public void onCaptureFailed(int capID, int errorCode) {
				results.add(capID + " failed");
			}
		};
		PlayerImageCapture capture = PlayerImageCapture.GetImageCaptureInstance();
		int id = capture.CaptureImageWithPosition(listener, url, 0, 5000, 4, 2, "", 0);
		// The result is scaled to the requested 4x2. Its 12 bytes equal 4 × 2 × 1.5, the size of a
		// 4:2:0 YUV frame.
		assertEquals(id + " at 5000: 4x2, 12", results.poll(10, TimeUnit.SECONDS));
	}

	// 状态规则: 错误状态下的调用抛出; 出错消息的 arg2 是 PlayerState.ordinal()
	@Test
	public void systemPlayerRefusesCallsInWrongState() throws Exception {
		SystemMediaPlayer player = new SystemMediaPlayer(app, caller, view);
		assertThrows(Exception.class, player::Start);
		// Start before any open throws, and so does opening an empty URL.
		assertThrows(Exception.class, () -> player.OpenPlayerByURL("", 0, 0, 0, 0, "", false));
		player.OpenPlayerByURL("http://127.0.0.1/unknown.mp4", 0, 0, 0, 0, "", false);
		// The unregistered URL fails in the shadow player and produces error message 1004.
		Message error = caller.await(1004);
		assertEquals(2, error.arg2); // PlayerState.PREPARING.ordinal()
		// After the failed open, Stop and SeekTo are refused as well.
		assertThrows(Exception.class, player::Stop);
		assertThrows(Exception.class, () -> player.SeekTo(1000, 2));

		String url = "http://127.0.0.1/movie.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 0));
		player.OpenPlayerByURL(url, 0, 0, 0, 0, "", false);
		// A second open while the first is still preparing throws.
		assertThrows(Exception.class, () -> player.OpenPlayerByURL(url, 0, 0, 0, 0, "", false));
	}

	// 第二次播放的 Stop 在事件线程忙 (停止消息没按时处理) 时由超时放行
	@Test
	public void systemPlayerSecondStopReturnsWhileEventThreadIsBusy() throws Exception {
		String url = "http://127.0.0.1/movie.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 0));
		SystemMediaPlayer player = new SystemMediaPlayer(app, caller, view);
		player.OpenPlayerByURL(url, 0, 0, 0, 0, "", false);
		caller.await(2);
		player.Stop();
		// Clearing the list makes await(2) below match the second prepare, not the first.
		caller.msgs.clear();
		player.OpenPlayerByURL(url, 0, 0, 0, 0, "", false);
		caller.await(2);
		Thread stopper = stopInBackground(player);
		// While this thread holds the monitor, the event thread cannot finish the stop message, so
		// Stop can only return through its own timeout. join bounds the wait at 10 s.
		synchronized (player) { // 事件线程处理停止消息时要等这把锁
			stopper.start();
			stopper.join(10000);
			assertFalse("Stop still blocked", stopper.isAlive());
		}
	}

	// 打不开的地址, 出错的重置还没处理就 Stop: 重置让事件线程退出, Stop 不能一直等
	@Test
	public void systemPlayerStopReturnsWhenResetOfFailedOpenComesFirst() throws Exception {
		SystemMediaPlayer player = new SystemMediaPlayer(app, caller, view);
		Thread stopper = stopInBackground(player);
		// The open runs while the lock is held, so the failed open's reset is queued ahead of the
		// stop message.
		synchronized (player) { // 出错的重置在事件线程里等这把锁, 停止消息排在它后面
			player.OpenPlayerByURL("http://127.0.0.1/unknown.mp4", 0, 0, 0, 0, "", false);
			stopper.start();
			// The lock is released only once the stopper is WAITING, that is, blocked inside Stop,
			// or after about 10 s.
			for (int i = 0; i < 1000 && stopper.getState() != Thread.State.WAITING; i++) {
				Thread.sleep(10);
			}
		}
		stopper.join(10000);
		assertFalse("Stop still blocked", stopper.isAlive());
		// The open error is still delivered even though Stop ran first.
		caller.await(1004);
	}

	@Test
	public void selfPlayerRefusesCallsInWrongState() throws Exception {
		SelfMediaPlayerAdapter player = openSelfPlayer("http://127.0.0.1/self.mp4");
		// A second open before the first has prepared throws.
		assertThrows(Exception.class, () -> player.OpenPlayerByURL("http://127.0.0.1/self.mp4", 0, 0, 0, 0, "",
				false));
		caller.await(2);
		// A seek after prepare but before Start is refused on this player.
		assertThrows(Exception.class, () -> player.SeekTo(1000, 2));
		// A new player opens a URL with no registered metadata, and that failure is reported as
		// message 2012.
		openSelfPlayer("http://127.0.0.1/unknown.mp4");
		caller.await(2012);
	}

	// 缓冲不会一直停着: 读包线程等在满的视频队列上时, 音频队列低不算缓冲, 两段播完;
	// 跳到最后几个包 (剩下的填不满队列), 读到最后一个包时缓冲结束, 报跳转完成, 再播完
	@Test
	@Config(shadows = ShadowMultiTrackMediaExtractor.class)
	public void jointPlayerLeavesBufferingOnFullQueueAndOnLastPacket() throws Exception {
		SystemJointPlayer player = new SystemJointPlayer(app, caller, view);
		// Two 300 ms segments, each with 150 video samples and only 12 audio samples. 150 exceeds
		// the video buffer limit of 100, so the video queue fills while audio runs low.
		player.OpenPlayerByURL(jointClips("http://127.0.0.1/dense.mp4?vid=v6", 2, 300000L, "", 150, 12), 0, 0, 0, 0, "", false);
		caller.await(2);
		player.Start();
		caller.await(0);
		player.Stop();
		caller.msgs.clear();

		// Three 500 ms segments give 1500 ms. At 25 video samples each, one sample is 20 ms, so
		// seeking to 1450 leaves only about 2 or 3 video packets, too few to fill the queue.
		player.OpenPlayerByURL(jointClips("http://127.0.0.1/tail.mp4?vid=v7", 3, 500000L, ""), 0, 0, 0, 0, "", false);
		caller.await(2);
		player.Start();
		player.SeekTo(1450, 2);
		caller.await(1);
		// await does not check order: it only requires that both seek completion and the end
		// message arrive.
		caller.await(0);
		player.Stop();
	}

	@Test
	public void jointPlayerRefusesBadSegmentsAndEarlyStart() throws Exception {
		SystemJointPlayer player = new SystemJointPlayer(app, caller, view);
		// XML without a CLIPSINFO element is refused, and Start after the failed open still
		// throws.
		assertThrows(Exception.class, () -> player.OpenPlayerByURL("<root><URL>x</URL></root>", 0, 0, 0, 0, "",
				false));
		assertThrows(Exception.class, player::Start);
	}

	// 停止后再打开 (第三段开头, 后面还有几段): 又报准备好, 从那里接着播
	@Test
	@Config(shadows = ShadowMultiTrackMediaExtractor.class)
	public void jointPlayerPlaysAgainAfterStop() throws Exception {
		// Six segments of 10000000 µs (10 s each). The later reopen at 20000 ms starts exactly at
		// the beginning of the third segment.
		String xml = jointClips("http://127.0.0.1/again.mp4?vid=v2", 6, 10000000L, "");
		SystemJointPlayer player = new SystemJointPlayer(app, caller, view);
		player.OpenPlayerByURL(xml, 0, 0, 0, 0, "", false);
		caller.await(2);
		player.Start();
		// The loop waits until the position leaves 0, so Stop hits a player that is really
		// playing.
		for (int i = 0; i < 1000 && player.GetCurrentPostion() == 0; i++) {
			caller.idle();
		}
		player.Stop();
		caller.msgs.clear();

		player.OpenPlayerByURL(xml, 0, 0, 20000, 0, "", false);
		caller.await(2);
		player.Start();
		// playPast shows playback continues beyond the saved 20000 ms start instead of restarting
		// at 0.
		playPast(player, 20000);
		player.Stop();
	}

	// 记录的开始位置在结尾 (全长 1500 ms): 从头播放
	@Test
	@Config(shadows = ShadowMultiTrackMediaExtractor.class)
	public void jointPlayerStartsOverFromSavedPositionAtEnd() throws Exception {
		SystemJointPlayer player = new SystemJointPlayer(app, caller, view);
		// The saved start of 1500 equals the total length of 3 × 500 ms, so the position after
		// prepare is 0.
		player.OpenPlayerByURL(jointClips("http://127.0.0.1/end.mp4?vid=v3", 3, 500000L, ""), 0, 0, 1500, 0, "", false);
		caller.await(2);
		assertEquals(0, player.GetCurrentPostion());
		player.Stop();
	}

	// 开始播放之前的跳转 (读包线程还没启动) 在开始后生效; 目标后面还有几段
	@Test
	@Config(shadows = ShadowMultiTrackMediaExtractor.class)
	public void jointPlayerSeekBeforeStartPlaysFromTarget() throws Exception {
		SystemJointPlayer player = new SystemJointPlayer(app, caller, view);
		player.OpenPlayerByURL(jointClips("http://127.0.0.1/seek.mp4?vid=v4", 8, 500000L, ""), 0, 0, 0, 0, "", false);
		// The seek comes before prepare and Start, while the packet-reading thread has not
		// started. 1000 ms is the start of the third of eight 500 ms segments.
		player.SeekTo(1000, 2);
		caller.await(2);
		player.Start();
		// Seek completion (message 1) is awaited only after Start, where the pending seek takes
		// effect.
		caller.await(1);
		playPast(player, 1000);
		player.Stop();
	}

	// Stop 时准备线程还在配置解码器: Stop 等它结束再释放, 返回后不再建解码器
	@Test
	@Config(shadows = ShadowMultiTrackMediaExtractor.class)
	public void jointPlayerStopWaitsForPreparingThread() throws Exception {
		final CountDownLatch configuring = new CountDownLatch(1);
		final CountDownLatch goOn = new CountDownLatch(1);
		// configuring signals that video decoder configure has begun, and goOn holds it there.
		// audioConfigured signals that audio decoder configure ran.
		final CountDownLatch audioConfigured = new CountDownLatch(1);
		final Thread[] stopper = new Thread[1];
		final boolean[] audioAfterStop = new boolean[1];
		addDecoder("video/avc", () -> {
			configuring.countDown();
			try {
				goOn.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		addDecoder("audio/mp4a-latm", () -> {
			// This records whether Stop had already returned when the audio decoder was
			// configured. The assertion below requires that it had not.
			audioAfterStop[0] = !stopper[0].isAlive();
			audioConfigured.countDown();
		});
		SystemJointPlayer player = new SystemJointPlayer(app, caller, view);
		player.OpenPlayerByURL(jointClips("http://127.0.0.1/prep.mp4?vid=v5", 1, 500000L, ""), 0, 0, 0, 0, "", false);
		assertTrue(configuring.await(10, TimeUnit.SECONDS));
		stopper[0] = stopInBackground(player);
		stopper[0].start();
		// The loop ends when the stopper has finished or is WAITING, which means Stop is blocked
		// on the preparing thread.
		for (int i = 0; i < 1000 && stopper[0].isAlive() && stopper[0].getState() != Thread.State.WAITING; i++) {
			Thread.sleep(10);
		}
		// Releasing the video configure lets the preparing thread move on to the audio decoder
		// while Stop still waits.
		goOn.countDown();
		assertTrue(audioConfigured.await(10, TimeUnit.SECONDS));
		stopper[0].join(10000);
		assertFalse("Stop still blocked", stopper[0].isAlive());
		assertFalse("audio decoder set up after Stop returned", audioAfterStop[0]);
	}

	private static String jointClips(String localUrl, int count, long durationUs, String param) {
		// By default each segment has 25 video samples and 125 audio samples.
		return jointClips(localUrl, count, durationUs, param, 25, 125);
	}

	/**
	 * 拼接媒体: count 段, 每段 durationUs 长, 各有 videoSamples 个视频样本和 audioSamples 个音频样本,
	 * 段参数 idx=i 后接 param; 返回 CLIPSINFO XML
	 */
	private static String jointClips(String localUrl, int count, long durationUs, String param, int videoSamples,
			int audioSamples) {
		StringBuilder xml = new StringBuilder("<root><LOCALURL>" + localUrl + "</LOCALURL><CLIPSINFO>");
		for (int i = 1; i <= count; i++) {
			// Tracks are registered under localUrl + "&idx=i" + param. That is the same text as
			// LOCALURL and the unescaped CLIPPARAM joined by '&'.
			String segment = localUrl + "&idx=" + i + param;
			MediaFormat video = track(MediaFormat.createVideoFormat("video/avc", 320, 240), 64);
			video.setLong(MediaFormat.KEY_DURATION, durationUs);
			// The buffer length is sample size times sample count, for example 64 × 25 bytes of
			// video.
			ShadowMultiTrackMediaExtractor.addTrack(segment, video, new byte[64 * videoSamples]);
			MediaFormat audio = track(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), 16);
			audio.setLong(MediaFormat.KEY_DURATION, durationUs);
			ShadowMultiTrackMediaExtractor.addTrack(segment, audio, new byte[16 * audioSamples]);
			// CLIPPARAM escapes '&' as "&amp;" so the param stays valid XML.
			xml.append("<CLIPINFO><DURATION>" + durationUs + "</DURATION><CLIPPARAM>idx=" + i + param.replace("&", "&amp;") + "</CLIPPARAM></CLIPINFO>");
		}
		return xml + "</CLIPSINFO></root>";
	}

	private void playPast(IPlayerBase player, long position) throws Exception {
		// The loop pumps up to 1000 rounds until the position passes the target, and the assertion
		// message includes the last position seen.
		for (int i = 0; i < 1000 && player.GetCurrentPostion() <= position; i++) {
			caller.idle();
		}
		assertTrue("position " + player.GetCurrentPostion(), player.GetCurrentPostion() > position);
	}

	private static Thread stopInBackground(IPlayerBase player) {
		Thread stopper = new Thread(() -> {
			try {
				player.Stop();
			} catch (Exception e) {
				// The Runnable cannot throw checked exceptions, so a Stop exception is rethrown as
				// an AssertionError on the stopper thread.
				throw new AssertionError(e);
			}
		});
		// A daemon thread does not keep the JVM alive if Stop never returns.
		stopper.setDaemon(true);
		return stopper;
	}

	private SelfMediaPlayerAdapter openSelfPlayer(String url) throws Exception {
		String known = "http://127.0.0.1/self.mp4";
		// Metadata is registered only for the known URL, so any other URL passed in has none.
		ShadowMediaMetadataRetriever.addMetadata(known, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		ShadowMediaMetadataRetriever.addMetadata(known, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
		ShadowMediaMetadataRetriever.addMetadata(known, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
		SelfMediaPlayerAdapter player = new SelfMediaPlayerAdapter(app, caller, view);
		player.OpenPlayerByURL(url, 0, 0, 0, 0, "", false);
		return player;
	}

	/**
	 * 登记一个解码器: 不处理数据, 配置时运行 onConfigured
	 */
	private static void addDecoder(String mime, Runnable onConfigured) {
		ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(512, 512,
				new ShadowMediaCodec.CodecConfig.Codec() {
					@Override
					public void process(ByteBuffer in, ByteBuffer out) {
					}

					@Override
					public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
						// Only the configure hook runs caller code, and process leaves the buffers
						// untouched.
						onConfigured.run();
					}
				}));
	}

	private static MediaFormat track(MediaFormat format, int sampleSize) {
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, sampleSize);
		// This default duration is overridden by jointClips with each segment's length.
		format.setLong(MediaFormat.KEY_DURATION, 500000);
		return format;
	}

	/**
	 * 调用方的 Handler: 记下播放器发来的消息
	 */
	static class Recorder extends Handler {
		/**
		 * A copy-on-write list lets await iterate over messages while they are added or cleared,
		 * without a ConcurrentModificationException.
		 */
		final List<Message> msgs = new CopyOnWriteArrayList<Message>();

		Recorder() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Message.obtain copies the message, because the Looper recycles the original after
			// dispatch.
			msgs.add(Message.obtain(msg));
		}

		void idle() throws InterruptedException {
			// idle runs main-Looper tasks that are already due without advancing the clock. The
			// real sleep gives player threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		/**
		 * await returns the earliest recorded match, even one received before the call, so callers
		 * clear msgs to skip old ones. It gives up after 1000 rounds of at least 10 ms each.
		 */
		Message await(int what) throws InterruptedException {
			for (int i = 0; i < 1000; i++) {
				for (Message m : msgs) {
					if (m.what == what) {
						return m;
					}
				}
				idle();
			}
			throw new AssertionError("no message " + what + " in " + msgs);
		}
	}
}
