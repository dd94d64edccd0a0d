package com.tencent.qqlive.mediaplayer.playernative;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.Surface;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 替身: 腾讯视频 SDK 的 native 播放引擎 (libPlayerCore 的 JNI 类 PlayerNative).
 * 这里没有 native 引擎, 不解码也不渲染: 用 MediaMetadataRetriever 打开源, 取时长和宽高,
 * 播放进度按真实时间走, 在引擎线程上向登记的回调发出调用方等的事件:
 * 0 准备好(param1 宽, param2 高), 1 播放结束, 2 seek 完成, 51 地址为空, 53 打不开.
 * 缩略图: MediaMetadataRetriever 取指定位置的帧, 缩放后转成 NV21 交给监听者.
 * 回调对象是 001_com 的类 (IPlayerNativeCallBack, PlayerImageCapture.CaptureMediaImageListener),
 * stubs 看不到它们, 所以像 native 层经 JNI 按方法名调用 Java 一样, 这里按方法名反射调用.
 */
public class PlayerNative {

	private static final int EV_PLAYER_PREPARED = 0;
	private static final int EV_PLAYER_COMPLETED = 1;
	private static final int EV_PLAYER_SEEK_COMPLETED = 2;
	private static final int EV_PLAYER_URL_ERROR = 51;
	private static final int EV_PLAYER_OPEN_FAILED = 53;

	// setDecoderMode 的解码方式: 0 软解, 1 native 硬解(OMX/StageFright, 这里没有), 2 交给 Java 层 MediaCodec
	private static final int DECODER_MODE_NATIVE_HW = 1;

	private static final int CAPTURE_ERR_NO_FRAME = 1;

	private static PlayerNative gInstance = null;

	private final ScheduledExecutorService mEngine = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "PlayerNative");
		t.setDaemon(true);
		return t;
	});
	private final Map<Integer, Player> mPlayers = new ConcurrentHashMap<Integer, Player>();
	private final Map<Integer, Object> mCaptures = new ConcurrentHashMap<Integer, Object>();
	private final Map<Integer, String> mCaptureUrls = new ConcurrentHashMap<Integer, String>();
	private int mNextID = 0;

	private static class Player {
		Object callBack;
		String url;
		long startPos;
		long skipEnd;
		long duration;
		long position;
		long playingSince = -1; // 开始走的时刻(nanoTime), -1 没在播放
		ScheduledFuture<?> end;
		int lastErr;
	}

	public static synchronized PlayerNative GetPlayerInstance() {
		if (gInstance == null) {
			gInstance = new PlayerNative();
		}
		return gInstance;
	}

	public synchronized int InitPlayer(Object callBack, Context context, int format, boolean isOnlyAudio) {
		Player player = new Player();
		player.callBack = callBack;
		mPlayers.put(++mNextID, player);
		return mNextID;
	}

	public void updateCallBack(int playerID, Object callBack) {
		Player player = mPlayers.get(playerID);
		if (player != null) {
			player.callBack = callBack;
		}
	}

	public void setUserInfo(String qq, String a, String b, String c) {
	}

	public void setBufferSize(int playerID, int avgSize, int higSize, int liveSize) {
	}

	public void setAdConfig(int playerID, int timeout, int a, int b, int c) {
	}

	public void setDataSource(int playerID, String id, String url, int playType, int format, boolean isOnlyAudio) {
		Player player = mPlayers.get(playerID);
		if (player != null) {
			player.url = url;
		}
	}

	public void setStartAndEndPosition(int playerID, long startPos, long skipEnd) {
		Player player = mPlayers.get(playerID);
		if (player != null) {
			player.startPos = startPos;
			player.skipEnd = skipEnd;
		}
	}

	public void setTcpTimeoutAndRetry(int playerID, int timeout, int retry) {
	}

	public void setExtraParameters(int playerID, int type, int value, long extra) {
	}

	public void setExtraDownloadInfo(int playerID, int a, int b, int c, int d, int e, int f) {
	}

	/**
	 * 异步打开: 结果作为事件送回
	 */
	public int prepareAsync(final int playerID) {
		final Player player = mPlayers.get(playerID);
		if (player == null) {
			return -1;
		}
		mEngine.execute(() -> open(player));
		return 0;
	}

	private void open(Player player) {
		if (TextUtils.isEmpty(player.url)) {
			player.lastErr = EV_PLAYER_URL_ERROR;
			onEvent(player, EV_PLAYER_URL_ERROR, 0, 0);
			return;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		String duration = null;
		String width = null;
		String height = null;
		try {
			retriever.setDataSource(player.url, new HashMap<String, String>());
			duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		} catch (RuntimeException e) {
			duration = null;
		} finally {
			release(retriever);
		}
		if (duration == null) {
			player.lastErr = EV_PLAYER_OPEN_FAILED;
			onEvent(player, EV_PLAYER_OPEN_FAILED, 0, 0);
			return;
		}
		synchronized (player) {
			player.duration = Long.parseLong(duration);
			player.position = Math.min(player.startPos, player.duration);
		}
		onEvent(player, EV_PLAYER_PREPARED, toInt(width), toInt(height));
	}

	public int start(int playerID) {
		return resume(playerID);
	}

	public int resume(int playerID) {
		Player player = mPlayers.get(playerID);
		if (player == null) {
			return -1;
		}
		synchronized (player) {
			if (player.playingSince < 0) {
				player.playingSince = System.nanoTime();
				scheduleEnd(player);
			}
		}
		return 0;
	}

	public int pause(int playerID) {
		Player player = mPlayers.get(playerID);
		if (player == null) {
			return -1;
		}
		synchronized (player) {
			halt(player);
		}
		return 0;
	}

	public int stop(int playerID) {
		return pause(playerID);
	}

	public int seekTo(int playerID, int msec, int type) {
		final Player player = mPlayers.get(playerID);
		if (player == null) {
			return -1;
		}
		synchronized (player) {
			player.position = Math.max(0, Math.min(msec, player.duration));
			if (player.playingSince >= 0) {
				player.playingSince = System.nanoTime();
				scheduleEnd(player);
			}
		}
		mEngine.execute(() -> onEvent(player, EV_PLAYER_SEEK_COMPLETED, 0, 0));
		return 0;
	}

	public int unInitPlayer(int playerID) {
		int ret = pause(playerID);
		mPlayers.remove(playerID);
		return ret;
	}

	public long getDuration(int playerID) {
		Player player = mPlayers.get(playerID);
		return player == null ? 0 : player.duration;
	}

	public long getCurrentPosition(int playerID) {
		Player player = mPlayers.get(playerID);
		if (player == null) {
			return 0;
		}
		synchronized (player) {
			return currentPosition(player);
		}
	}

	public long getPlayerBufferLen(int playerID) {
		return 0;
	}

	public int getPlayingSliceNO(int playerID) {
		return 0;
	}

	public int getLastErrNO(int playerID) {
		Player player = mPlayers.get(playerID);
		return player == null ? 0 : player.lastErr;
	}

	public int getAudioSampleRate(int playerID) {
		return 0;
	}

	/**
	 * 引擎这里能软解, 也能把视频包交给 Java 层, 没有设备的 native 硬解库
	 */
	public int setDecoderMode(int playerID, Surface surface, int[] decoderMode, int srcWidth, int srcHeight,
			int dstWidth, int dstHeight, int flag, int osVersion) {
		if (!mPlayers.containsKey(playerID) || decoderMode[0] == DECODER_MODE_NATIVE_HW) {
			return -1;
		}
		return 0;
	}

	/**
	 * 码流里的 SPS(1) / PPS(2): 这里不解析码流, 没有
	 */
	public byte[] getUserData(int playerID, int type) {
		return null;
	}

	/**
	 * 音画同步: 0 渲染这一帧
	 */
	public int onVideoFrameOutput(int playerID, long pts) {
		return 0;
	}

	public synchronized int InitImageCapture(Object listener, String url, int format) {
		if (listener == null || TextUtils.isEmpty(url)) {
			return -1;
		}
		mCaptures.put(++mNextID, listener);
		mCaptureUrls.put(mNextID, url);
		return mNextID;
	}

	/**
	 * 异步抓取 captureTime(毫秒) 处的画面, 结果交给监听者
	 */
	public int captureImage(final int capID, final long captureTime, final int width, final int height,
			String destFileName, int searchRange) {
		final Object listener = mCaptures.get(capID);
		if (listener == null || width <= 0 || height <= 0) {
			return -1;
		}
		final String url = mCaptureUrls.get(capID);
		mEngine.execute(() -> {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			Bitmap frame = null;
			try {
				retriever.setDataSource(url, new HashMap<String, String>());
				frame = retriever.getFrameAtTime(captureTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			} catch (RuntimeException e) {
				frame = null;
			} finally {
				release(retriever);
			}
			if (mCaptures.remove(capID) == null) {
				return; // 已停止
			}
			mCaptureUrls.remove(capID);
			if (frame == null) {
				call(listener, "onCaptureFailed", capID, CAPTURE_ERR_NO_FRAME);
				return;
			}
			byte[] yuv = toNV21(Bitmap.createScaledBitmap(frame, width, height, true));
			call(listener, "onCaptureSucceed", capID, captureTime, width, height, yuv, yuv.length, ImageFormat.NV21);
		});
		return 0;
	}

	public int stopCaptureImageByID(int capID) {
		mCaptureUrls.remove(capID);
		return mCaptures.remove(capID) == null ? -1 : 0;
	}

	private long currentPosition(Player player) {
		long position = player.position;
		if (player.playingSince >= 0) {
			position += (System.nanoTime() - player.playingSince) / 1000000L;
		}
		return Math.min(position, endPosition(player));
	}

	private long endPosition(Player player) {
		return player.skipEnd > 0 ? Math.max(0, player.duration - player.skipEnd) : player.duration;
	}

	// 播放到结尾时发 1
	private void scheduleEnd(final Player player) {
		if (player.end != null) {
			player.end.cancel(false);
		}
		final long endPos = endPosition(player);
		player.end = mEngine.schedule(() -> {
			synchronized (player) {
				if (player.playingSince < 0 || currentPosition(player) < endPos) {
					return;
				}
				player.position = endPos;
				player.playingSince = -1;
			}
			onEvent(player, EV_PLAYER_COMPLETED, 0, 0);
		}, Math.max(0, endPos - player.position), TimeUnit.MILLISECONDS);
	}

	private void halt(Player player) {
		player.position = currentPosition(player);
		player.playingSince = -1;
		if (player.end != null) {
			player.end.cancel(false);
			player.end = null;
		}
	}

	private void onEvent(Player player, int event, long param1, long param2) {
		call(player.callBack, "onEvent", event, null, param1, param2);
	}

	// 像 JNI 的 CallVoidMethod: 按名字和参数个数找到回调方法
	private static void call(Object target, String name, Object... args) {
		if (target == null) {
			return;
		}
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				try {
					method.setAccessible(true);
					method.invoke(target, args);
				} catch (Exception e) {
					throw new RuntimeException(name + " failed", e);
				}
				return;
			}
		}
	}

	private static byte[] toNV21(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] argb = new int[w * h];
		bitmap.getPixels(argb, 0, w, 0, 0, w, h);
		int chromaStride = (w + 1) / 2 * 2;
		byte[] yuv = new byte[w * h + chromaStride * ((h + 1) / 2)];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int c = argb[j * w + i];
				int r = Color.red(c);
				int g = Color.green(c);
				int b = Color.blue(c);
				yuv[j * w + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if ((j & 1) == 0 && (i & 1) == 0) {
					int k = w * h + (j / 2) * chromaStride + i;
					yuv[k] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
					yuv[k + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
				}
			}
		}
		return yuv;
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void release(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (Exception e) {
		}
	}
}
