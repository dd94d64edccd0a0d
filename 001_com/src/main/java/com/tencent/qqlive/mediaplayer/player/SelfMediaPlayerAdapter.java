/*
 * Bridges a shared native player engine to the IPlayerBase interface and turns native and decoder
 * events into numbered messages for the caller's handler. OpenPlayerByURL sets up a native player
 * instance and calls prepareAsync. The native prepared event then moves mState to PREPARED and
 * posts to EventHandler on the main looper, which builds an ISelfMediaPlayer for a chosen decoder
 * and reports the result. Playback calls go to that decoder player once it exists. On decoder
 * failure (events 55, 57, 58) the adapter sets mIsDecFailedSwitchPlayer and reopens the native
 * player at a position, so the next prepared event rebuilds the player with mLastTryDecoderMode.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.playernative.IPlayerNativeCallBack;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_Scroll;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import pi.Log;

public class SelfMediaPlayerAdapter implements IPlayerBase {
	private static final String TAG = "MediaPlayerMgr";
	private static final String FILE_NAME = "SelfMediaPlayerAdapter.java";
	private Context mContext;
	private EventHandler mEventHandler;
	/**
	 * Lifecycle state shared by both callbacks and EventHandler. OpenPlayerByURL accepts only IDLE
	 * or STOPPED, and URL or open failures are acted on only in PREPARING.
	 */
	private PlayerState mState;
	/**
	 * Handle returned by InitPlayer and passed to every native call; it is replaced each time
	 * reOpenPlayer runs.
	 */
	private int mPlayerID = 0;
	private PlayerNative mNativePlayer = null;
	/**
	 * Null until EventHandler has handled the prepared event, and set to null again while
	 * switching decoders; the getters return default values while it is null.
	 */
	private ISelfMediaPlayer mSelfMediaPlayer = null;
	/**
	 * Caller's handler, which receives the numbered events; it may be null, and most sends check
	 * for that.
	 */
	private Handler mMainHandler = null;
	/**
	 * Width and height come from param1 and param2 of the native prepared event and are passed to
	 * createSelfMediaPlayer.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	private IVideoViewBase mViewBase;
	/**
	 * Applied to the native player only when greater than zero, on both open and reopen.
	 */
	private int mAdBufferTimeoutMilliSec = 0; // ad timeout
	/**
	 * Applied only when greater than zero and mRetryTimes is at least zero.
	 */
	private int mTcpTimeoutMilliSec = 0; // tcp timeout
	private int mRetryTimes = 0; // tcp retry times

	private long mSkipEndMilsec; // the milsec you want skip at the end of
									// media
	private String mUrl;
	private int mPlayerType; // the player type
	private boolean mIsOnlyAudio; // true: is audio only
	private int mAvFormat; // Format
	private String mQQ;

	/**
	 * Set when a decoder failure triggers a reopen. It makes the next prepared event try only
	 * mLastTryDecoderMode instead of the strategy list, and it is cleared once that attempt ends.
	 */
	private boolean mIsDecFailedSwitchPlayer = false;

	/**
	 * Maps decoder mode ids to labels; it is used only by key2Value for log text.
	 */
	private SparseArray<String> mMapDecoderMode = new SparseArray<String>();
	private int mFirstTryDecoderMode = 0;
	private int mLastTryDecoderMode = 0;
	private int mHaStrategyCode = 0;
	private int mHaPlayerError = 0;
	/**
	 * Only ever incremented, so only the first event 57 retries MediaCodec (mode 4) and every
	 * later one falls back to software (mode 1).
	 */
	private int mMediaCodecErrCount = 0;
	/**
	 * Set through isForcedToShutdownHardwareAcceleration. It makes the prepared handler try only
	 * the software decoder and record strategy code 6.
	 */
	private boolean mIsForcedToSoftware = false;
		
	/**
	 * Logs a null handler but continues; all later sends to mMainHandler then depend on their own
	 * null checks.
	 */
	public SelfMediaPlayerAdapter(Context context, Handler handler,
			IVideoViewBase viewBase) {
		if (handler == null) {
			Log.printTag(FILE_NAME, 0, 10, TAG, "SelfDevelopedMediaPlayer handler is null");
		}
		initData();
		this.mNativePlayer = PlayerNative.GetPlayerInstance();
		this.mViewBase = viewBase;
		this.mContext = context;
		this.mMainHandler = handler;
		Looper looper;
		// EventHandler is bound to the main looper, so decoder creation and switching run there
		// whatever thread the native callbacks arrive on.
		if ((looper = Looper.getMainLooper()) != null) {
			// Prepares a looper for the calling thread when it has none; the event handler itself
			// still uses the main looper.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			mEventHandler = new EventHandler(looper);
		} else {
			Log.printTag(FILE_NAME, 0, 10, TAG, "MediaPlayerManager, mEventHandler is NULL");
			mEventHandler = null;
		}
		mState = PlayerState.IDLE;
	}

	/**
	 * Callback handed to each decoder player. It forwards playback and error events to
	 * mMainHandler under their own codes, and sends decoder-failure events (55, 57, 58) to
	 * mEventHandler so the switching logic runs on the main looper.
	 */
	ISelfMediaPlayer.ISelfMediaPlayerCallBack mselfMediaPlayerCallback = new ISelfMediaPlayer.ISelfMediaPlayerCallBack() {
		@Override
		public void onEvent(int eventType, byte[] data, long param1, long param2) {
			String strData = null;
			switch (eventType) {
			case 0:
				Log.printTag(FILE_NAME, 0, 40, TAG,
						"ISelfMediaPlayerCallBack handle EV_PLAYER_PREPARED");
				break;
			case 1:
				Log.printTag(FILE_NAME, 0, 40, TAG,
						"ISelfMediaPlayerCallBack handle EV_PLAYER_COMPLETED");

				// The guard means repeated completion events post message 0 and reset only once.
				if (PlayerState.STOPPED != mState) {
					mState = PlayerState.STOPPED;
					if (mMainHandler != null) {
						mMainHandler.sendEmptyMessage(0);
					}

					// Reset sets mState back to IDLE, so after this and every other error case
					// below the adapter ends IDLE rather than STOPPED.
					Reset();
				}
				break;

			case 2:
				Log.printTag(FILE_NAME, 0, 40,
						TAG,
						"ISelfMediaPlayerCallBack handle EV_PLAYER_SEEK_COMPLETED");

				if (mMainHandler != null) {
					mMainHandler.sendEmptyMessage(1);
				}
				break;

			case 3:
				if (mMainHandler != null) {
					Message msg = new Message();
					msg.what = 3;
					// The long parameters are cast to int to fit the message's arg1 and arg2
					// fields.
					msg.arg1 = (int) param1;
					msg.arg2 = (int) param2;
					mMainHandler.sendMessage(msg);
				}
				break;

			case 6:
				Log.printTag(FILE_NAME, 0, 40, TAG,
						"ISelfMediaPlayerCallBack handle EV_PLAYER_START_BUFFERING ");
				if (mMainHandler != null) {
					Message msg = new Message();
					msg.what = 21;
					mMainHandler.sendMessage(msg);
				}
				break;

			case 7:
				Log.printTag(FILE_NAME, 0, 40, TAG,
						"ISelfMediaPlayerCallBack handle EV_PLAYER_ENDOF_BUFFERING ");
				if (mMainHandler != null) {
					Message msg = new Message();
					msg.what = 22;
					mMainHandler.sendMessage(msg);
				}
				break;

			case 8:
				Log.printTag(FILE_NAME, 0, 40, TAG,
						"ISelfMediaPlayerCallBack handle EV_PLAYER_NOMORE_DATA ");
				if (mMainHandler != null) {
					Message msg = new Message();
					msg.what = 100;
					mMainHandler.sendMessage(msg);
				}
				break;

			case 9:
				Log.printTag(FILE_NAME, 0, 10, TAG,
						"handle EV_PLAYER_REDIRECT_ADDR ");
				if (mMainHandler != null) {
					try {
						// The payload is decoded as UTF-8 and sent as the obj of message 101;
						// nothing is sent when there is no main handler.
						strData = new String(data, "UTF-8");
						Message msgInfo = new Message();
						msgInfo.what = 101;
						msgInfo.obj = strData;
						mMainHandler.sendMessage(msgInfo);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
				
			case 55:
				Log.printTag(FILE_NAME, 0, 10, TAG,
						"ISelfMediaPlayerCallBack handle EV_PLAYER_HW_DEC_FAIL ");
			{
				Message msgInfo = new Message();
				msgInfo.what = 55;
				// param1 becomes arg1, which the case 55 handler in EventHandler uses as the start
				// position for reopening.
				msgInfo.arg1 = (int) param1;
				msgInfo.arg2 = (int) param2;			
				

				if (mEventHandler != null) {
					mEventHandler.sendMessage(msgInfo);
				}
					
			}
				break;
			case 50:
				Log.printTag(FILE_NAME, 0, 10, TAG,
						"ISelfMediaPlayerCallBack handle EV_PLAYER_ERR_UNKNOW ");

				mState = PlayerState.STOPPED;

				if (mMainHandler != null) {
					Message msg = new Message();
					msg.what = 200;
					mMainHandler.sendMessage(msg);
				}

				Reset();
				break;
			case 51:
				Log.printTag(FILE_NAME, 0, 10, TAG,
						"ISelfMediaPlayerCallBack handle EV_PLAYER_URL_ERROR ");

				// A URL error outside PREPARING is only logged; state and the native instance are
				// left untouched.
				if (mState != PlayerState.PREPARING) {
					Log.printTag(FILE_NAME, 0, 10, TAG,
							"ISelfMediaPlayerCallBack handle EV_PLAYER_URL_ERROR state error : "
									+ mState);
					break;
				}
				mState = PlayerState.STOPPED;

				if (mMainHandler != null) {
					Message msg = new Message();
					msg.what = 2011;
					mMainHandler.sendMessage(msg);
				}

				Reset();
				break;
			case 53:
				Log.printTag(FILE_NAME, 0, 10, TAG,
						"ISelfMediaPlayerCallBackhandle EV_PLAYER_OPEN_FAILED ");

				if (mState != PlayerState.PREPARING) {
					Log.printTag(FILE_NAME, 0, 10, TAG,
							"ISelfMediaPlayerCallBack handle EV_PLAYER_OPEN_FAILED state error : "
									+ mState);
					break;
				}

				mState = PlayerState.STOPPED;

				if (mMainHandler != null) {
					Message msg = new Message();
					msg.what = 2012;
					mMainHandler.sendMessage(msg);
				}

				Reset();
				break;
			case 54:
				Log.printTag(FILE_NAME, 0, 10, TAG,
						"ISelfMediaPlayerCallBack handle EV_PLAYER_ERR_TIMEOUT ");

				mState = PlayerState.STOPPED;
				if (mMainHandler != null) {
					Message msg = new Message();
					msg.what = 2042;
					mMainHandler.sendMessage(msg);
				}

				Reset();
				break;
			case 52:
				Log.printTag(FILE_NAME, 0, 10, TAG,
						"ISelfMediaPlayerCallBack handle EV_PLAYER_NET_ERROR ");

				mState = PlayerState.STOPPED;
				if (mMainHandler != null) {
					Message msg = new Message();
					msg.what = 2041;
					mMainHandler.sendMessage(msg);
				}

				Reset();
				break;
			case 56:
				Log.printTag(FILE_NAME, 0, 10, TAG,
						"ISelfMediaPlayerCallBack handle EV_PLAYER_STREAM_ERR ");

				mState = PlayerState.STOPPED;
				if (mMainHandler != null) {
					Message msg = new Message();
					msg.what = 202;
					mMainHandler.sendMessage(msg);
				}

				Reset();
				break;
			case 101:
				if (mMainHandler != null) {
					Message msg = new Message();
					msg.what = 23;
					mMainHandler.sendMessage(msg);
				}
				break;
				
			case 57:
			case 58:
			{
				Message msgInfo = new Message();
				// The event code is reused as the message code; the handler stores arg1 in
				// mHaPlayerError.
				msgInfo.what = eventType;
				msgInfo.arg1 = (int) param1;
				msgInfo.arg2 = (int) param2;

				if (mEventHandler != null) {
					mEventHandler.sendMessage(msgInfo);
				}
			}
				break;	
				
			default:
				Log.printTag(FILE_NAME, 0, 10, TAG,
						"ISelfMediaPlayerCallBack handle unknow msg: "
								+ eventType);
				break;
			}
		}
	};

	/**
	 * Registered with InitPlayer, it handles only preparation, open-phase errors, redirects and
	 * hardware decode failures. Playback events are ignored here because the decoder callback
	 * forwards those.
	 */
	IPlayerNativeCallBack mNativeCallback = new IPlayerNativeCallBack() {
		@Override
		public void onEvent(int eventType, byte[] data, long param1, long param2) {
			String strData = null;
			switch (eventType) {
			case 0:
				Log.printTag(FILE_NAME, 0, 40, TAG,
						"mNativeCallback handle EV_PLAYER_PREPARED, width: "
								+ param1 + ", height: " + param2);

				// A prepared event that arrives outside PREPARING, for example after Reset, is
				// dropped.
				if (PlayerState.PREPARING != mState) {
					Log.printTag(FILE_NAME, 0, 40, TAG,
							"mNativeCallback handle EV_PLAYER_PREPARED state error : "
									+ mState);
					break;
				}

				mState = PlayerState.PREPARED;
				// The size must be stored before posting, because EventHandler reads mWidth and
				// mHeight when it creates the decoder player.
				mWidth = (int) param1;
				mHeight = (int) param2;

				// switch to main thread to post event
				if (mEventHandler != null) {
					mEventHandler
							.sendEmptyMessage(0);
				}
				break;
			case 1:
			case 2:
			case 3:
			case 6:
			case 7:
			case 8:
			case 52:
			case 54:
			case 56:
				break;

			case 51:
				Log.printTag(FILE_NAME, 0, 10, TAG,
						"mNativeCallback handle EV_PLAYER_URL_ERROR ");

				if (mState != PlayerState.PREPARING) {
					Log.printTag(FILE_NAME, 0, 10, TAG,
							"mNativeCallback handle EV_PLAYER_URL_ERROR state error : "
									+ mState);
					break;
				}
				mState = PlayerState.STOPPED;

				if (mMainHandler != null) {
					Message msg = new Message();
					msg.what = 2011;
					mMainHandler.sendMessage(msg);
				}

				Reset();
				break;
			case 53:
				Log.printTag(FILE_NAME, 0, 10, TAG,
						"mNativeCallback handle EV_PLAYER_OPEN_FAILED ");

				if (mState != PlayerState.PREPARING) {
					Log.printTag(FILE_NAME, 0, 10, TAG,
							"mNativeCallback handle EV_PLAYER_OPEN_FAILED state error : "
									+ mState);
					break;
				}

				mState = PlayerState.STOPPED;

				if (mMainHandler != null) {
					Message msg = new Message();
					msg.what = 2012;
					mMainHandler.sendMessage(msg);
				}

				Reset();
				break;
			case 9:
				Log.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_REDIRECT_ADDR ");
				if (mMainHandler != null) {
					try {
						strData = new String(data, "UTF-8");
						Message msgInfo = new Message();
						msgInfo.what = 101;
						msgInfo.obj = strData;
						mMainHandler.sendMessage(msgInfo);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
				
			case 55:
				{
					Log.printTag(FILE_NAME, 0, 10, TAG,
							"mNativeCallback handle EV_PLAYER_HW_DEC_FAIL ");
					// obtainMessage carries param1 and param2 as arg1 and arg2, the same as the
					// decoder callback's case 55.
					mEventHandler.sendMessage(mEventHandler.obtainMessage(55,
							(int) param1, (int) param2));
								
				}
				break;
			case 50:
				Log.printTag(FILE_NAME, 0, 10, TAG,
						"mNativeCallback handle EV_PLAYER_ERR_UNKNOW ");

				mState = PlayerState.STOPPED;

				if (mMainHandler != null) {
					Message msg = new Message();
					msg.what = 200;
					mMainHandler.sendMessage(msg);
				}

				Reset();
				break;
			default:
				Log.printTag(FILE_NAME, 0, 10, TAG,
						"mNativeCallback handle unknow msg: " + eventType);
				break;
			}
		}

		// The raw video, audio, subtitle and user data callbacks do nothing here, and
		// onVideoStreamData always returns 0.
		@Override
		public void onVideoData(byte[] pData, byte[] uData, byte[] vData,
				int yWidth, int yStride, int uvWidth, int uvStride) {

		}

		@Override
		public void onExtraVideoData(byte[] pData, byte[] uData, byte[] vData,
				int yWidth, int yStride, int uvWidth, int uvStride) {

		}

		@Override
		public void onAudioData(byte[] aData) {

		}

		@Override
		public int onVideoStreamData(byte[] videoStreamData, int offset,
				int size, long pts, long dts, int flags) {
			return 0;
		}

		@Override
		public void onSubtitleData(byte[] sData, int sSize) {

		}

		@Override
		public void onUserData(int type, byte[] byteData, int intData) {

		}
	};

	/**
	 * Throws unless the state is IDLE or STOPPED. InitPlayer must run first because it supplies
	 * the id that every later native call uses.
	 */
	@Override
	public void OpenPlayerByURL(String url, int playType, int format,
			long startPos, long skipEnd, String qq, boolean isOnlyAudio)
			throws Exception {
		if ((PlayerState.IDLE != mState) && (PlayerState.STOPPED != mState)) {
			throw new Exception("player error state: " + mState);
		}

		mState = PlayerState.INITIALIZED;
		mUrl = url;
		mPlayerType = playType;
		mAvFormat = format;
		mSkipEndMilsec = skipEnd;
		mIsOnlyAudio = isOnlyAudio;
		mQQ = qq;
		mPlayerID = mNativePlayer.InitPlayer(mNativeCallback, mContext, format,
				isOnlyAudio);
		mNativePlayer.setUserInfo(qq, "", "", "");
		mNativePlayer
				.setBufferSize(
						mPlayerID,
						MediaPlayerConfig.PlayerConfig.getBuffer_pool_avgSize(),
						MediaPlayerConfig.PlayerConfig.getBuffer_pool_higSize(),
						MediaPlayerConfig.PlayerConfig.getBuffer_pool_liveStreaming());

		if (this.mAdBufferTimeoutMilliSec > 0) {
			mNativePlayer.setAdConfig(mPlayerID, mAdBufferTimeoutMilliSec, 0,
					0, 0);
		}

		mNativePlayer.setDataSource(mPlayerID, "0", url, playType, format,
				isOnlyAudio);
		// Start and end positions are set only when startPos is positive, so with startPos 0 and
		// skipEnd 5000 the skipEnd value is never applied.
		if (startPos > 0) {
			mNativePlayer.setStartAndEndPosition(mPlayerID, startPos, skipEnd);
		}
		// Set before prepareAsync because the native prepared and error handlers act only while
		// the state is PREPARING.
		mState = PlayerState.PREPARING;

		if ((this.mTcpTimeoutMilliSec > 0) && (this.mRetryTimes >= 0)) {
			mNativePlayer.setTcpTimeoutAndRetry(mPlayerID,
					mTcpTimeoutMilliSec, mRetryTimes);
		}
		// Extra parameter keys 1 and 2 carry the configured minimum and maximum buffering times.
		mNativePlayer.setExtraParameters(mPlayerID,
				1,
				MediaPlayerConfig.PlayerConfig.getMin_buffering_time(), 0L);
		mNativePlayer.setExtraParameters(mPlayerID,
				2, 
				MediaPlayerConfig.PlayerConfig.getMax_buffering_time(), 0L);

		// On failure Reset uninitializes the new instance and leaves the state IDLE before the
		// exception is thrown.
		if (mNativePlayer.prepareAsync(mPlayerID) != 0) {
			Reset();
			throw new Exception("prepareAsync failed!!");
		}
	}

	/**
	 * Tears down the current native instance and repeats the open sequence with the stored source
	 * at a new start position; it does not check mState. Its prepared event goes through the
	 * mIsDecFailedSwitchPlayer branch of EventHandler.
	 */
	public void reOpenPlayer(long startPos) throws Exception {

		mNativePlayer.unInitPlayer(mPlayerID);
		mPlayerID = mNativePlayer.InitPlayer(mNativeCallback, mContext,
				mAvFormat, mIsOnlyAudio);
		mNativePlayer.setUserInfo(mQQ, "", "", "");
		mNativePlayer
				.setBufferSize(
						mPlayerID,
						MediaPlayerConfig.PlayerConfig.getBuffer_pool_avgSize(),
						MediaPlayerConfig.PlayerConfig.getBuffer_pool_higSize(),
						MediaPlayerConfig.PlayerConfig.getBuffer_pool_liveStreaming());

		if (this.mAdBufferTimeoutMilliSec > 0) {
			mNativePlayer.setAdConfig(mPlayerID, mAdBufferTimeoutMilliSec, 0,
					0, 0);
		}

		mNativePlayer.setDataSource(mPlayerID, "0", mUrl, mPlayerType,
				mAvFormat, mIsOnlyAudio);
		if (startPos > 0) {
			mNativePlayer.setStartAndEndPosition(mPlayerID, startPos,
					mSkipEndMilsec);
		}
		mState = PlayerState.PREPARING;
		if ((this.mTcpTimeoutMilliSec > 0) && (this.mRetryTimes >= 0)) {
			mNativePlayer.setTcpTimeoutAndRetry(mPlayerID,
					mTcpTimeoutMilliSec, mRetryTimes);
		}
		mNativePlayer.setExtraParameters(mPlayerID,
				1,
				MediaPlayerConfig.PlayerConfig.getMin_buffering_time(), 0L);
		mNativePlayer.setExtraParameters(mPlayerID,
				2, 
				MediaPlayerConfig.PlayerConfig.getMax_buffering_time(), 0L);

		if (mNativePlayer.prepareAsync(mPlayerID) != 0) {
			Reset();
			throw new Exception("prepareAsync failed!!");
		}
	}

	/**
	 * Hides the system player views before a decoder switch. For the scroll view it also adds
	 * another surface view and hides the TextureView, which is read only on API 14 and later.
	 */
	@Override
	public void DealDisplaySurfaceView() {
		if (mViewBase instanceof TVK_PlayerVideoView) {
			mViewBase.getSysPlayerView().setVisibility(View.GONE);
		} else if (mViewBase instanceof TVK_PlayerVideoView_Scroll) {
			((TVK_PlayerVideoView_Scroll) mViewBase).AddOtherSurfaceView();
			SurfaceView tvsurface = mViewBase.getSysPlayerView();
			TextureView textureView = null;
			if (Build.VERSION.SDK_INT >= 14) {
				textureView = mViewBase.getTextureView();
			}
			
			tvsurface.setVisibility(View.GONE);
			if (textureView != null) {
				textureView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void setDisplay(SurfaceHolder surface) {
	}

	@Override
	public void setScaleParam(int offsetX, int offsetY, float scale) {
		if (mSelfMediaPlayer != null) {
			mSelfMediaPlayer.setScaleParam(offsetX, offsetY, scale);
		}
	}
	
	@Override
	public void setXYaxis(int axis) {
	}
	
	/**
	 * State becomes STARTED only when a decoder player exists; otherwise the call does nothing.
	 */
	@Override
	public void Start() throws Exception {
		if (mSelfMediaPlayer != null) {
			mSelfMediaPlayer.Start();
			mState = PlayerState.STARTED;
		}
	}

	/**
	 * Before the decoder player exists, for example while preparing, this stops the native
	 * instance directly; neither branch changes mState.
	 */
	@Override
	public void Stop() throws Exception {
		if (mSelfMediaPlayer != null) {
			mSelfMediaPlayer.Stop();
		} else if (mNativePlayer != null) {
			Log.printTag(FILE_NAME, 0, 10, TAG, "Stop, native stop");
			mNativePlayer.stop(mPlayerID);
		}
	}

	@Override
	public void Pause() throws Exception {
		if (mSelfMediaPlayer != null) {
			mSelfMediaPlayer.Pause();
		}
	}

	@Override
	public void Resume() throws Exception {
		if (mSelfMediaPlayer != null) {
			mSelfMediaPlayer.Resume();
		}
	}

	@Override
	public void SeekTo(int msec, int seekFlag) throws Exception {
		if (mSelfMediaPlayer != null) {
			mSelfMediaPlayer.SeekTo(msec, seekFlag);
		}
	}

	/**
	 * Returns 0 until the decoder player exists.
	 */
	@Override
	public long GetDuration() {
		long ret = 0;
		if (mSelfMediaPlayer != null) {
			ret = mSelfMediaPlayer.GetDuration();
		}
		return ret;
	}

	@Override
	public long GetCurrentPostion() {
		long ret = 0;

		if (mSelfMediaPlayer != null) {
			ret = mSelfMediaPlayer.GetCurrentPostion();
		}
		return ret;
	}

	@Override
	public int GetPlayedTime() {
		return 0;
	}

	@Override
	public void setAdConfig(int timeoutMilliSec, int isMaxSpeed, int isVip, int bakDomainRetry) {
		mAdBufferTimeoutMilliSec = timeoutMilliSec;

	}

	@Override
	public void setTcpTimeOut(int timeout, int retrytimes) {
		mTcpTimeoutMilliSec = timeout;
		mRetryTimes = retrytimes;

	}

	@Override
	public void setExtraDownloadInfo(int getvInfoTime, int getKeyTime,
			int asyncTime, int getFirstTsTime, int getm3u8Time, int sourceType) {
		mNativePlayer.setExtraDownloadInfo(mPlayerID, getvInfoTime, getKeyTime, asyncTime, getFirstTsTime, getm3u8Time, sourceType);
	}

	@Override
	public long getPlayerBufferLen() {
		long ret = 0;

		if (mSelfMediaPlayer != null) {
			ret = mSelfMediaPlayer.getPlayerBufferLen();
		}
		return ret;
	}

	@Override
	public int getPlayingSliceNO() {
		int ret = 0;
		if (mSelfMediaPlayer != null) {
			ret = mSelfMediaPlayer.getPlayingSliceNO();
		}
		return ret;
	}

	@Override
	public String getCurrentSubText() {
		String ret = null;

		if (mSelfMediaPlayer != null) {
			ret = mSelfMediaPlayer.getCurrentSubText();
		}
		return ret;
	}
	
	@Override
	public int getLastErrNO() {
		int ret = 0; 
		
		if(mSelfMediaPlayer != null) {
			ret = mSelfMediaPlayer.getLastErrNO();
		}
		return ret;
	}

	@Override
	public int getBufferPercent() {
		return 0;
	}
	
	@Override
	public int getVideoWidth() {
		int ret = 0;
		if(mSelfMediaPlayer != null) {
			ret = mSelfMediaPlayer.getVideoWidth();
		}
		return ret;
	}

	@Override
	public int getVideoHeight() {
		int ret = 0;
		if(mSelfMediaPlayer != null) {
			ret = mSelfMediaPlayer.getVideoHeight();
		}
		return ret;
	}
	
	@Override
	public boolean isPlaying() {
		boolean ret = false;
		if(mSelfMediaPlayer != null) {
			ret = mSelfMediaPlayer.isPlaying();
		}
		return ret;
	}
	
	@Override
	public int getFirstTryDecoderMode() {
		return this.mFirstTryDecoderMode;
	}

	@Override
	public int getLastTryDecoderMode() {
		return this.mLastTryDecoderMode;
	}

	@Override
	public int getStrategyReturnCode() {
		return this.mHaStrategyCode;
	}

	@Override
	public int getPlayerErrorCode() {
		return this.mHaPlayerError;
	}

	@Override
	public boolean isSwitchingView() {
		return this.mIsDecFailedSwitchPlayer;
	}

	@Override
	public void isForcedToShutdownHardwareAcceleration(boolean value) {
		this.mIsForcedToSoftware = value;
	}
		
	@Override
	public boolean isPauseing() {		
		boolean ret = false;
		if (mSelfMediaPlayer != null) {
			ret = mSelfMediaPlayer.isPauseing();
		}
		return ret;
	}

	@Override
	public int getViewID() {
		// Defaults to 2 when there is no decoder player.
		int ret = 2;
		if (mSelfMediaPlayer != null) {
			ret = mSelfMediaPlayer.getViewID();
		}
		return ret;
	}

	@Override
	public int getPlayerDescriptionId() {
		return 2;
	}

	/**
	 * Does not clear mSelfMediaPlayer, so getters keep using the old decoder player until a new
	 * one replaces it.
	 */
	private void Reset() {
		Log.printTag(FILE_NAME, 0, 40, TAG, "Reset ");

		mState = PlayerState.IDLE;
		mNativePlayer.unInitPlayer(mPlayerID);
	}

	private void initData() {
		mMapDecoderMode.put(1,
				"DecoderType_Software");
		mMapDecoderMode.put(2,
				"DecoderType_OMX");
		mMapDecoderMode.put(3,
				"DecoderType_StageFright");
		mMapDecoderMode.put(4,
				"DecoderType_MediaCodec");
	}

	/**
	 * For a key that is not in the map the result is a fallback label, for example key 5 gives
	 * "Unknown(id=5)".
	 */
	private String key2Value(SparseArray<String> sparseArray, int key) {
		String value;
		if (sparseArray.indexOfKey(key) >= 0) {
			value = sparseArray.get(key);
		} else {
			value = "Unknown(id=" + key + ")";
		}
		return value;
	}

	@SuppressLint("HandlerLeak")
	private class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Prepared event: either retries a single decoder after a failure, or walks the
			// strategy list on a first open.
			case 0: {
				Log.printTag(FILE_NAME, 0, 40, TAG, "eventHandler EV_PLAYER_PREPARED");

				boolean isSuccFinally = false;
				if (mIsDecFailedSwitchPlayer) {
					// Runs at most twice. For example, mode 4 fails, so the mode becomes 1 and
					// mHaPlayerError becomes 2; if mode 1 then fails, message 2041 is sent and the
					// loop ends.
					while (true) {
						mSelfMediaPlayer = SelfMediaPlayerBase
								.createSelfMediaPlayer(mLastTryDecoderMode,
										mPlayerID, mViewBase,
										mselfMediaPlayerCallback, mWidth,
										mHeight);
						int retCode = mSelfMediaPlayer.initDecoder();
						if (retCode >= 0) {							
							isSuccFinally = true;
							mIsDecFailedSwitchPlayer = false;
							break;
						} else {
							Log.printTag(FILE_NAME, 0, 10, TAG,
									"Failed fucking initDecoder during switching player!!");
							if (1 == mLastTryDecoderMode) {
								Log.printTag(FILE_NAME, 0, 10, TAG,
										"No more try for software player!!");
								mMainHandler
										.sendEmptyMessage(2041);
								isSuccFinally = false;
								mIsDecFailedSwitchPlayer = false;
								break;								
							}
							mLastTryDecoderMode = 1;
							mHaPlayerError = 2;
						}
					}

					// After a switch the new player is started here directly and no message 2 is
					// posted, unlike the first-open branch.
					if (isSuccFinally) {
						try {							
							mSelfMediaPlayer.Start();
						} catch (Exception e) {
							Utils.e(TAG, e);
							mMainHandler
									.sendEmptyMessage(2041);
						}
					}
				} else {
					ArrayList<Integer> decoderTryList;
					// Forced software uses the list [1] with code 6. Otherwise the list comes from
					// PlayerStrategy, and an empty list falls back to [1] with code 3.
					if (mIsForcedToSoftware) {
						Log.printTag(FILE_NAME, 0, 40, TAG,
								"Forced to init decoder as DecoderType_Software");
						decoderTryList = new ArrayList<Integer>();
						decoderTryList.add(1);
						mHaStrategyCode = 6;
					} else {
						decoderTryList = PlayerStrategy.getHarewareAccelerationStrategy(
								mContext, mAvFormat);
					}
					if (decoderTryList.isEmpty()) {
						Log.printTag(FILE_NAME, 0, 20, TAG,
								"Try list is empty!! Init decoder DecoderType_Software as default...");
						decoderTryList.add(1);
						mHaStrategyCode = 3;
					} else if (!mIsForcedToSoftware) {
						mHaStrategyCode = PlayerStrategy.getHaStrategyCode();
					}

					// The first entry is recorded before the loop removes items from the list.
					mFirstTryDecoderMode = decoderTryList.get(0);
					// Tries decoders in order, removing the head each time. For a list of [4, 1]
					// where 4 returns -2, mHaPlayerError becomes 9, then mode 1 succeeds,
					// mLastTryDecoderMode ends as 1, and messages 24 and 2 are sent.
					while (!decoderTryList.isEmpty()) {
						int decoderType = decoderTryList.get(0);
						decoderTryList.remove(0);

						mLastTryDecoderMode = decoderType;
						mSelfMediaPlayer = SelfMediaPlayerBase
								.createSelfMediaPlayer(decoderType, mPlayerID,
										mViewBase, mselfMediaPlayerCallback,
										mWidth, mHeight);
						Log.printTag(FILE_NAME, 0, 40, TAG,
								"Try to init decoder as val="
										+ key2Value(mMapDecoderMode,
												decoderType));
						int retMode = mSelfMediaPlayer.initDecoder();
						if (retMode < 0) {
							Log.printTag(FILE_NAME, 0, 20, TAG,
									"Failed to init decoder as val="
											+ key2Value(mMapDecoderMode,
													decoderType));
							// -2: hardware acceleration not supported
							if (-2 == retMode) {
								mHaPlayerError = 9;
							} else {
								mHaPlayerError = 2;
							}
						} else {
							// eventually the correct player!!
							Message msgInfo = new Message();
							msgInfo.what = 24;
							msgInfo.arg1 = retMode;
							mMainHandler.sendMessage(msgInfo);
							isSuccFinally = true;
							break;
						}
					}
					// Message 2 reports success; message 2012 means every decoder in the list
					// failed.
					if (mMainHandler != null) {
						if (isSuccFinally) {
							mMainHandler
									.sendEmptyMessage(2);
						} else {
							mMainHandler.sendEmptyMessage(2012);
						}
					}
				}

			}
				break;
				
			// Switches to software: the current player is stopped if it is playing or paused,
			// dropped, the views are hidden, and the source is reopened at arg1. Any exception is
			// reported as message 2041.
			case 55:			

				Log.printTag(FILE_NAME, 0, 10, TAG,
						"eventHandler EV_PLAYER_HW_DEC_FAIL, switch player");

				mLastTryDecoderMode = 1;
				mHaPlayerError = 3;
				mIsDecFailedSwitchPlayer = true;
				
				try {
					if ((mSelfMediaPlayer != null)
							&& (mSelfMediaPlayer.isPlaying() || mSelfMediaPlayer.isPauseing())) {
						mSelfMediaPlayer.Stop();
					}
					mSelfMediaPlayer = null;
					DealDisplaySurfaceView();
					reOpenPlayer(msg.arg1);
				} catch (Exception e) {
					Utils.e(TAG, e);
					if (mMainHandler != null)
						mMainHandler
								.sendEmptyMessage(2041);
				}
				break;
			// The position is read from the current player before it is dropped, and playback
			// reopens there with either MediaCodec again or software.
			case 57:
				Log.printTag(FILE_NAME, 0, 10, TAG,
						"eventHandler EV_PLAYER_MEDIACODEC_RETRY, retry MediaCodec player!!");
				mMediaCodecErrCount++;
				if (mMediaCodecErrCount > 1) {
					// just retry one time..
					Log.printTag(FILE_NAME, 0, 10, TAG,
							"Has reach max retry count! switch to software player!!");
					mLastTryDecoderMode = 1;
				} else {
					mLastTryDecoderMode = 4;
				}
				mHaPlayerError = msg.arg1;				
				mIsDecFailedSwitchPlayer = true;
				
				try {
					long position = mSelfMediaPlayer.GetCurrentPostion();
					mSelfMediaPlayer = null;
					DealDisplaySurfaceView();
					reOpenPlayer(position);
				} catch (Exception e) {
					Utils.e(TAG, e);
					if (mMainHandler != null)
						mMainHandler
								.sendEmptyMessage(2041);
				}				

				break;
				
			// Always falls back to the software decoder, reopening at the current position and
			// recording arg1 as the error.
			case 58:
				Log.printTag(FILE_NAME, 0, 10, TAG,
						"eventHandler EV_PLAYER_MEDIACODEC_FATAL, switch to software player!!");
				
				mLastTryDecoderMode = 1;
				mHaPlayerError = msg.arg1;
				mIsDecFailedSwitchPlayer = true;
				
				try {
					long position = mSelfMediaPlayer.GetCurrentPostion();
					mSelfMediaPlayer = null;
					DealDisplaySurfaceView();
					reOpenPlayer(position);
				} catch (Exception e) {
					Utils.e(TAG, e);
					if (mMainHandler != null)
						mMainHandler
								.sendEmptyMessage(2041);
				}				

				break;	
				
			default:
				Log.printTag(FILE_NAME, 0, 40, TAG, "eventHandler unknow msg");
				return;
			}
		}
	}
}
