/*
 * Holds player tuning values as static fields. Only getters exist, so within this code they keep
 * their initial values.
 */
package com.tencent.qqlive.mediaplayer.config;

/**
 * 播放器配置
 */
public class MediaPlayerConfig {

	public static class PlayerConfig {
		// 缓冲池大小(帧数)
		private static int buffer_pool_avgSize = 50;
		/**
		 * High pool size, twice the average size.
		 */
		private static int buffer_pool_higSize = 100;
		/**
		 * Live streams use the same pool size as the average.
		 */
		private static int buffer_pool_liveStreaming = 50;
		// 起播/最大缓冲时长(毫秒)
		private static int min_buffering_time = 1000;
		/**
		 * 30000 ms is 30 seconds; buffering is capped there and playback starts after 1 second.
		 */
		private static int max_buffering_time = 30000;
		// 点播设备等级, 0: 未配置, 用检测到的等级
		private static int vod_device_level = 0;

		/**
		 * Each getter is static, so callers read the values without creating an instance.
		 */
		public static int getBuffer_pool_avgSize() {
			return buffer_pool_avgSize;
		}

		public static int getBuffer_pool_higSize() {
			return buffer_pool_higSize;
		}

		public static int getBuffer_pool_liveStreaming() {
			return buffer_pool_liveStreaming;
		}

		public static int getMin_buffering_time() {
			return min_buffering_time;
		}

		public static int getMax_buffering_time() {
			return max_buffering_time;
		}

		public static int getVod_device_level() {
			return vod_device_level;
		}
	}
}
