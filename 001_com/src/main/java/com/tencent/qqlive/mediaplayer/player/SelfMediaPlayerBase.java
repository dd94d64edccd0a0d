/*
 * Base player that drives one native player slot, chosen by player ID, through a start, pause,
 * resume, seek and stop state machine. It also receives native callbacks, playing PCM audio
 * through an AudioTrack and keeping the latest subtitle text. The static factory picks a
 * decoder-specific subclass, which can override the empty video and event callbacks. Construction
 * registers this object as the native callback for its ID and leaves it PREPARED. Stop releases
 * the audio track and resets the slot to IDLE.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.tencent.qqlive.mediaplayer.player.IPlayerBase.PlayerState;
import com.tencent.qqlive.mediaplayer.playernative.IPlayerNativeCallBack;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.UnsupportedEncodingException;

import pi.Log;

public class SelfMediaPlayerBase implements ISelfMediaPlayer,
		IPlayerNativeCallBack {
	private static final String FILE_NAME = "SelfMediaPlayerBase.java";

	private static final String TAG = "MediaPlayerMgr";

	/**
	 * Maps decoderType to a subclass: 1 gives software decoding, 2 or 3 gives native hardware
	 * decoding with the type passed on, and 4 gives MediaCodec. Any other value, such as 0 or -1,
	 * falls back to software decoding.
	 */
	public static ISelfMediaPlayer createSelfMediaPlayer(int decoderType,
			int playerID, IVideoViewBase parentView,
			ISelfMediaPlayerCallBack callBack, int width, int height) {
		ISelfMediaPlayer mediaPlayer;
		// 1: 软解, 2/3: native硬解, 4: MediaCodec, 其他: 软解
		if (1 == decoderType) {
			mediaPlayer = new SoftWareDecMediaPlayer(playerID, parentView,
					callBack, width, height);
		} else if ((2 == decoderType)
				|| (3 == decoderType)) {
			mediaPlayer = new NativeHWDecMediaPlayer(playerID, parentView,
					callBack, width, height, decoderType);
		} else if ((4 == decoderType)) {
			mediaPlayer = new MediaCodecDWDecMediaPlayer(playerID, parentView,
					callBack, width, height);
		} else {
			mediaPlayer = new SoftWareDecMediaPlayer(playerID, parentView,
					callBack, width, height);
		}
		return mediaPlayer;
	}

	protected int mPlayerID = 0;
	protected ISelfMediaPlayerCallBack mCallBack = null;
	protected PlayerNative mNativePlayer = null;
	/**
	 * Duration read at Start; GetDuration returns it in states where the native player is not
	 * queried, so it is 0 before the first Start.
	 */
	protected long mBaseDuration = 0;
	/**
	 * Last known position, refreshed by Start and GetCurrentPostion and returned as is when the
	 * native player is not queried.
	 */
	protected long mBasePosition = 0;
	private String mCurrentSubtitleText = null;
	protected PlayerState mState;
	protected int mWidth = 0;
	protected int mHeight = 0;

	/**
	 * Created lazily by onAudioData. Each call made on it locks on the track itself.
	 */
	protected AudioTrack mAudioTrack = null;
	/**
	 * Sample rate the current track was built with; a different native rate causes the track to be
	 * rebuilt.
	 */
	protected int mAudioSampleRate = 0;

	public SelfMediaPlayerBase(int playerID,
			ISelfMediaPlayerCallBack callBackObj, int width, int height) {
		mPlayerID = playerID;
		mCallBack = callBackObj;
		mWidth = width;
		mHeight = height;
		mNativePlayer = PlayerNative.GetPlayerInstance();
		// Registers this object before use so native callbacks for playerID reach it. The player
		// is then marked PREPARED directly.
		mNativePlayer.updateCallBack(playerID, this);
		mState = PlayerState.PREPARED;
	}

	public int initDecoder() {
		return 0;
	}

	public void Start() throws Exception {
		if (mState == PlayerState.PREPARED) {
			mBaseDuration = mNativePlayer.getDuration(mPlayerID);
			mBasePosition = mNativePlayer.getCurrentPosition(mPlayerID);
			// The state becomes STARTED even when the native start fails, before the exception is
			// thrown.
			int iRet = mNativePlayer.start(mPlayerID);
			mState = PlayerState.STARTED;
			if (iRet != 0) {
				throw new Exception("start failed!!");
			}
		} else if (mState == PlayerState.PAUSED
				|| mState == PlayerState.PAUSED_SEEKING) {
			Resume();
		} else {
			throw new Exception("error state: " + mState);
		}
	}

	public void Pause() throws Exception {
		if (mState == PlayerState.STARTED
				|| mState == PlayerState.STARTED_SEEKING) {
			// The audio track is paused whatever the native result is. On failure the state is
			// left unchanged.
			int iRet = mNativePlayer.pause(mPlayerID);
			if (mAudioTrack != null) {
				synchronized (mAudioTrack) {
					mAudioTrack.pause();
				}
			}
			if (iRet != 0) {
				throw new Exception("Pause failed!!");
			}
			// The seeking flag carries over, so STARTED_SEEKING becomes PAUSED_SEEKING.
			if (mState == PlayerState.STARTED_SEEKING) {
				mState = PlayerState.PAUSED_SEEKING;
			} else {
				mState = PlayerState.PAUSED;
			}
		} else {
			throw new Exception("error state: " + mState);
		}
	}

	public void Resume() throws Exception {
		if (mState == PlayerState.PAUSED
				|| mState == PlayerState.PAUSED_SEEKING) {
			int iRet = mNativePlayer.resume(mPlayerID);
			if (mAudioTrack != null) {
				synchronized (mAudioTrack) {
					mAudioTrack.play();
				}
			}
			// On failure the state still moves to its started variant before throwing, so both
			// paths leave the player started.
			if (iRet != 0) {
				if (mState == PlayerState.PAUSED_SEEKING) {
					mState = PlayerState.STARTED_SEEKING;
				} else {
					mState = PlayerState.STARTED;
				}
				throw new Exception("Resume failed!!");
			}
			if (mState == PlayerState.PAUSED_SEEKING) {
				mState = PlayerState.STARTED_SEEKING;
			} else {
				mState = PlayerState.STARTED;
			}
		} else {
			throw new Exception("error state: " + mState);
		}
	}

	public void Stop() throws Exception {
		if (mState != PlayerState.STOPPED) {
			// Set before the native stop so that audio callbacks arriving meanwhile fail the state
			// check in onAudioData and are dropped.
			mState = PlayerState.STOPPED;
			int iRet = mNativePlayer.stop(mPlayerID);
			// Errors from releasing the audio track are swallowed so Reset still runs.
			try {
				if (mAudioTrack != null) {
					synchronized (mAudioTrack) {
						mAudioTrack.flush();
						mAudioTrack.stop();
						mAudioTrack.release();
					}
				}
			} catch (Exception e) {

			}
			// Reset runs before the native result is checked, so the player ends in IDLE even when
			// the stop fails.
			Reset();
			if (iRet != 0) {
				throw new Exception("Stop Failed!!");
			}
		} else {
			throw new Exception("error state: " + mState);
		}
	}

	public void SeekTo(int msec, int type) throws Exception {
		PlayerState stateBeforeSeek = mState;
		if (mState == PlayerState.STARTED || mState == PlayerState.PAUSED
				|| mState == PlayerState.STARTED_SEEKING
				|| mState == PlayerState.PAUSED_SEEKING) {
			// STARTED or STARTED_SEEKING becomes STARTED_SEEKING, PAUSED becomes PAUSED_SEEKING,
			// and PAUSED_SEEKING stays. A failed native seek restores the earlier state.
			if (mState == PlayerState.STARTED
					|| mState == PlayerState.STARTED_SEEKING) {
				mState = PlayerState.STARTED_SEEKING;
			} else if (mState == PlayerState.PAUSED) {
				mState = PlayerState.PAUSED_SEEKING;
			}
			int iRet = mNativePlayer.seekTo(mPlayerID, msec, type);
			if (iRet != 0) {
				mState = stateBeforeSeek;
				throw new Exception("seek failed!!");
			}
		} else {
			throw new Exception("error state: " + mState);
		}
	}

	public long GetDuration() {
		long ret = mBaseDuration;
		// The native player is queried only in started, paused or seeking states.
		if ((mNativePlayer != null)
				&& (mState != PlayerState.IDLE)
				&& (mState != PlayerState.INITIALIZED)
				&& (mState != PlayerState.PREPARING)
				&& (mState != PlayerState.PREPARED)
				&& (mState != PlayerState.STOPPED)) {
			ret = mNativePlayer.getDuration(mPlayerID);
		}
		return ret;
	}

	public long GetCurrentPostion() {
		long ret = mBasePosition;
		if (mNativePlayer != null) {
			// Unlike GetDuration, PREPARED also queries the native player. The result is cached
			// for later calls made in IDLE or STOPPED.
			if ((mState != PlayerState.IDLE)
					&& (mState != PlayerState.INITIALIZED)
					&& (mState != PlayerState.PREPARING)
					&& (mState != PlayerState.STOPPED)) {
				mBasePosition = mNativePlayer.getCurrentPosition(mPlayerID);
				ret = mBasePosition;
			}
		}
		return ret;
	}

	public long getPlayerBufferLen() {
		if (mNativePlayer == null) {
			return 0;
		} else {
			return mNativePlayer.getPlayerBufferLen(mPlayerID);
		}
	}

	public int getPlayingSliceNO() {
		if (mNativePlayer == null) {
			return 0;
		} else {
			return mNativePlayer.getPlayingSliceNO(mPlayerID);
		}
	}

	public String getCurrentSubText() {
		String text;
		// Returns an empty string until the first subtitle arrives.
		if (mCurrentSubtitleText == null) {
			text = "";
		} else {
			synchronized (mCurrentSubtitleText) {
				if (mCurrentSubtitleText == null) {
					text = "";
				} else {
					text = mCurrentSubtitleText;
				}
			}
		}
		return text;
	}

	public int getLastErrNO() {
		if (mNativePlayer == null) {
			return 0;
		} else {
			return mNativePlayer.getLastErrNO(mPlayerID);
		}
	}

	public int getVideoWidth() {
		return mWidth;
	}

	public int getVideoHeight() {
		return mHeight;
	}

	public boolean isPlaying() {
		return (mState == PlayerState.STARTED_SEEKING || mState == PlayerState.STARTED);
	}

	public boolean isPauseing() {
		return (PlayerState.PAUSED == mState || PlayerState.PAUSED_SEEKING == mState);
	}

	public void setScaleParam(int x, int y, float scale) {

	}

	protected void Reset() {
		Log.printTag(FILE_NAME, 0, 40, TAG, "Reset ");
		// After this, Start throws, since it accepts only PREPARED or a paused state.
		mState = PlayerState.IDLE;
		mNativePlayer.unInitPlayer(mPlayerID);
	}

	public void onVideoData(byte[] yuvData, byte[] uData, byte[] vData,
			int playerWidth, int playerHeight, int uiWidth, int uiHeight) {
	}

	public void onExtraVideoData(byte[] yData, byte[] uData, byte[] vData,
			int yWidth, int yStride, int uvWidth, int uvStride) {

	}

	public void onAudioData(byte[] audioData) {
		if ((mState != PlayerState.IDLE) && (mState != PlayerState.INITIALIZED)
				&& (mState != PlayerState.PREPARING)
				&& (mState != PlayerState.PREPARED)
				&& (mState != PlayerState.STOPPED)) {
			try {
				// The rate is read on every buffer. The track is rebuilt when it is missing or the
				// rate changes: 44100 then 48000 releases the old track and builds one at 48000. A
				// rate of 0 skips creation, but data is still written to any existing track.
				int sampleRate = mNativePlayer.getAudioSampleRate(mPlayerID);
				if ((null == mAudioTrack) || mAudioSampleRate != sampleRate) {
					if (0 != sampleRate) {
						if (mAudioTrack != null) {
							synchronized (mAudioTrack) {
								mAudioTrack.release();
							}
						}
						mAudioSampleRate = sampleRate;
						// Output is fixed to stereo 16-bit PCM on the music stream, using the
						// minimum buffer size for the rate.
						int iChannel = AudioFormat.CHANNEL_OUT_STEREO;
						int iBit = AudioFormat.ENCODING_PCM_16BIT;
						int nMinAudioBuffer = AudioTrack.getMinBufferSize(
								mAudioSampleRate, iChannel, iBit);
						mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
								mAudioSampleRate, iChannel, iBit,
								nMinAudioBuffer, AudioTrack.MODE_STREAM);
						synchronized (mAudioTrack) {
							mAudioTrack.play();
						}
					} else {
						Log.printTag(FILE_NAME, 0, 10, TAG,
								"Audio sample rate equal to zero");
					}
				}
				if (mAudioTrack != null) {
					synchronized (mAudioTrack) {
						mAudioTrack.write(audioData, 0, audioData.length);
					}
				}
			} catch (Exception ex) {
				// Exceptions are logged here and are not passed back to the native caller.
				Utils.e(TAG, ex);
			}
		} else {
			Log.printTag(FILE_NAME, 0, 10, TAG,
					"onAudioData, voice cannot render because state error : "
							+ mState);
		}
	}

	public void onSubtitleData(byte[] subData, int subLen) {
		if (mCurrentSubtitleText == null) {
			mCurrentSubtitleText = "";
		}
		synchronized (mCurrentSubtitleText) {
			try {
				// Decodes the first subLen bytes as GB2312; if that encoding is unsupported, the
				// previous text is kept.
				mCurrentSubtitleText = new String(subData, 0, subLen,
						"GB2312");
			} catch (UnsupportedEncodingException e) {
				Utils.e(TAG, e);
			}
		}
	}

	@Override
	public void onUserData(int dataType, byte[] userData, int length) {
	}

	@Override
	public int onVideoStreamData(byte[] videoStreamData, int offset,
			int size, long pts, long dts,
			int flags) {
		// Returns 0 by default; subclasses can override it to handle stream data.
		return 0;
	}

	@Override
	public void onEvent(int nID, byte[] data, long param1, long param2) {

	}

	public int getViewID() {
		return 0;
	}

	public int getDecType() {
		return 0;
	}

}
