/*
 * Serves demuxer samples from byte arrays registered per path in a static map shared by all
 * instances, so a test must call addTrack before setDataSource, and the resetter clears the map
 * between tests.
 */
package stubs;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * 替身: 设备的解复用器 android.media.MediaExtractor (Robolectric shadow).
 * Robolectric 自带的 ShadowMediaExtractor 只能选一条轨道, 而拼接播放器同时选音频和视频轨.
 * 这里每个源登记若干轨道 (格式 + 数据): 数据按格式的 max-input-size 切成样本, 样本时间在格式的
 * durationUs 里均匀分布; 选中的轨道按样本时间交错读出, 像 MP4 解复用器那样.
 * 用法: 测试类上 @Config(shadows = ShadowMultiTrackMediaExtractor.class), 再 addTrack(url, format, data).
 */
@Implements(MediaExtractor.class)
public class ShadowMultiTrackMediaExtractor {

	private static final Map<String, List<Track>> sSources = new ConcurrentHashMap<String, List<Track>>();

	private List<Track> mTracks = new ArrayList<Track>();
	private final List<Integer> mSelected = new ArrayList<Integer>();
	private int[] mNextSample = new int[0];

	private static class Track {
		MediaFormat format;
		byte[] data;
		int sampleSize;
		long durationUs;

		int sampleCount() {
			return (data.length + sampleSize - 1) / sampleSize;
		}

		long sampleTime(int index) {
			return durationUs * index / sampleCount();
		}
	}

	public static void addTrack(String path, MediaFormat format, byte[] data) {
		Track track = new Track();
		track.format = new MediaFormat(format);
		track.data = data;
		track.sampleSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
		track.durationUs = format.getLong(MediaFormat.KEY_DURATION);
		sSources.computeIfAbsent(path, k -> new ArrayList<Track>()).add(track);
	}

	@Resetter
	public static void reset() {
		sSources.clear();
	}

	@Implementation
	protected void setDataSource(String path) throws IOException {
		List<Track> tracks = sSources.get(path);
		if (tracks == null) {
			throw new IOException("Failed to instantiate extractor: " + path);
		}
		mTracks = tracks;
		mNextSample = new int[tracks.size()];
	}

	@Implementation
	protected int getTrackCount() {
		return mTracks.size();
	}

	@Implementation
	protected MediaFormat getTrackFormat(int index) {
		return new MediaFormat(mTracks.get(index).format);
	}

	@Implementation
	protected void selectTrack(int index) {
		if (!mSelected.contains(index)) {
			mSelected.add(index);
		}
	}

	/**
	 * 选中的轨道中下一个样本时间最早的那条, 都读完时 -1
	 */
	@Implementation
	protected int getSampleTrackIndex() {
		int found = -1;
		for (int index : mSelected) {
			Track track = mTracks.get(index);
			if (mNextSample[index] < track.sampleCount() && (found < 0
					|| track.sampleTime(mNextSample[index]) < mTracks.get(found).sampleTime(mNextSample[found]))) {
				found = index;
			}
		}
		return found;
	}

	@Implementation
	protected long getSampleTime() {
		int index = getSampleTrackIndex();
		return index < 0 ? -1 : mTracks.get(index).sampleTime(mNextSample[index]);
	}

	/**
	 * 和系统实现一样: 从 offset 起写入样本, limit 设到样本末尾, position 设回 offset
	 */
	@Implementation
	protected int readSampleData(ByteBuffer buffer, int offset) {
		int index = getSampleTrackIndex();
		if (index < 0) {
			return -1;
		}
		Track track = mTracks.get(index);
		int start = mNextSample[index] * track.sampleSize;
		int size = Math.min(track.sampleSize, track.data.length - start);
		buffer.clear();
		buffer.position(offset);
		buffer.put(track.data, start, size);
		buffer.limit(offset + size);
		buffer.position(offset);
		return size;
	}

	@Implementation
	protected boolean advance() {
		int index = getSampleTrackIndex();
		if (index < 0) {
			return false;
		}
		mNextSample[index]++;
		return getSampleTrackIndex() >= 0;
	}

	/**
	 * 每条轨道退到 timeUs 之前(含)最近的样本, 这里每个样本都是同步帧
	 */
	@Implementation
	protected void seekTo(long timeUs, int mode) {
		// The mode argument is ignored here: each track always lands on the last sample at or
		// before timeUs, whereas the real MediaExtractor also honors SEEK_TO_NEXT_SYNC and
		// SEEK_TO_CLOSEST_SYNC.
		for (int index = 0; index < mTracks.size(); index++) {
			Track track = mTracks.get(index);
			int sample = 0;
			while (sample + 1 < track.sampleCount() && track.sampleTime(sample + 1) <= timeUs) {
				sample++;
			}
			mNextSample[index] = sample;
		}
	}

	@Implementation
	protected void release() {
		mTracks = new ArrayList<Track>();
		mSelected.clear();
		mNextSample = new int[0];
	}
}
