package com.tencent.qqlive.mediaplayer.player;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.tencent.qqlive.mediaplayer.player.IPlayerBase.PlayerState;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.QQLiveVideoViewer;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_Scroll;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

import pi.Log;

/**
 * description: the class used to handle HW decoder for APP
 */
public class MediaCodecDWDecMediaPlayer extends SelfMediaPlayerBase {

	private static final String TAG = "MediaPlayerMgr";

	/* display view used by MediaCodec wrapper */
	private SurfaceView mSurfaceDispView = null;
	private TextureView mTextureView = null;

	private IVideoViewBase mViewBase;

	private Handler mInternalMsgHandler = null;

	/* MediaCodec instance to handle H264HW decoder */
	private MediaCodec mMediaCodecInst = null;
	private ByteBuffer[] mCodecInputBuffers = null;

	/**
	 * Stays true until the first buffer is queued. It gates the re-sync flush, the zero-PTS
	 * substitution and the early release on IllegalStateException.
	 */
	private Boolean mIsFirstFrame = true;

	/**
	 * Despite the name, this list stores presentation timestamps of queued input. It is guarded by
	 * its own monitor because Stop and stopInternal also clear it.
	 */
	private ArrayList<Long> mDecodingTimestampList = new ArrayList<Long>();

	private final static String FILE_NAME = "MediaCodecDWDecMediaPlayer.java";
	private final static String TAG_MC = "HA_MediaCodec";

	/**
	 * While true, onVideoStreamData drops incoming data and returns 0.
	 */
	private Boolean mIsOnError = false;

	/**
	 * Changed at run time between 10 ms and 200 ms by the retry schedule in onVideoStreamData.
	 */
	private long mInputBufferTimeoutUs = 10000;
	private int mInputBufferTimeoutCount = 0;

	/**
	 * Strategy for hardware acceleration on MediaCodec specification
	 */
	private static final int MAX_INPUT_TIMEOUT = 20;
	/**
	 * The only message kind handled by mInternalMsgHandler.
	 */
	private static final int INTERNAL_MSG_EXC_CAUGHT = 0x1234;

	/**
	 * Bits of the native streamFlag. KEY and CONFIG map to MediaCodec buffer flags, and
	 * RESYNCFRAME triggers a flush.
	 */
	private static final int AV_PKT_FLAG_KEY = 1;
	private static final int AV_PKT_FLAG_CONFIG = 4;
	private static final int AV_PKT_FLAG_RESYNCFRAME = 16;

	/*
	 * create player instance
	 * @param playerID: mediaplayer ID
	 * @param videoViewInst: the instance of video view
	 * @param callback: callback function to JAVA layer
	 */
	public MediaCodecDWDecMediaPlayer(int playerID, IVideoViewBase videoViewInst, ISelfMediaPlayer.ISelfMediaPlayerCallBack callback, int width, int height) {
		super(playerID, callback, width, height);
		mViewBase = videoViewInst;

		/* handler for internal message handling */
		mInternalMsgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INTERNAL_MSG_EXC_CAUGHT:
					/* to stop playing */
					Log.printTag(FILE_NAME, 0, 20, TAG_MC, "msg coming: INTERNAL_MSG_EXC_CAUGHT...");
					stopInternal();
					if (null != mCallBack) {
						mCallBack.onEvent(msg.arg1, null, msg.arg2, 0);
					}
					break;
				default:
					Log.printTag(FILE_NAME, 0, 20, TAG_MC, "msg coming: unknown=" + msg.what);
					break;
				}
			}
		};
	}

	/*
	 * create, configure and start the HW decoder on the display surface
	 * @return 4 on success, -2 if MediaCodec is missing, -1 on other errors
	 */
	@Override
	public int initDecoder() {
		// Returns -2 when MediaCodec is absent and -1 on any other failure. On success it returns
		// 4, the same value getDecType reports.
		Log.printTag(FILE_NAME, 0, 40, TAG, "initDecoder width: " + this.mWidth + ", height: " + this.mHeight);

		/* retrieve the display view for MediaCodec decoding */
		if (mViewBase instanceof TVK_PlayerVideoView) {
			mSurfaceDispView = mViewBase.getSysPlayerView();
			mTextureView = null;
		} else if (mViewBase instanceof TVK_PlayerVideoView_Scroll) {
			mSurfaceDispView = mViewBase.getSysPlayerView();
			mTextureView = null;
			if (Build.VERSION.SDK_INT >= 14) {
				mTextureView = mViewBase.getTextureView();
			}
		}
		
		// The decoder renders onto the SurfaceView's surface, so the TextureView, when present, is
		// hidden.
		mSurfaceDispView.setVisibility(View.VISIBLE);
		if (null != mTextureView) {
			mTextureView.setVisibility(View.GONE);
		}


		/* create and config the decoder instance */
		try {
			// Probing the class first lets a platform without MediaCodec return -2 instead of
			// failing inside the codec calls below.
			Class.forName("android.media.MediaCodec");
		} catch (ClassNotFoundException e) {
			Log.printTag(FILE_NAME, 0, 10, TAG_MC, "android.media.MediaCodec NOT FOUND!!");
			return -2;
		} catch (Exception e) {
			Log.printTag(FILE_NAME, 0, 10, TAG_MC, "unknown exception for Class_forName()!!");
			return -1;
		}


		try {
			/* create the decoder instance */
			mMediaCodecInst = MediaCodec.createDecoderByType("video/avc");

			/* create the MediaFormat instance for video decoding */
			MediaFormat infoFormat = MediaFormat.createVideoFormat("video/avc", mWidth, mHeight);

			/* retrieve y_sps&&y_pps data(e.g. csd) */
			ByteBuffer dtmpBuf = null;
			// Codec-specific data ids 1 and 2 become csd-0 and csd-1. A null result leaves that
			// key unset.
			byte[] dtmpArr = mNativePlayer.getUserData(mPlayerID, 1);
			if (null != dtmpArr) {
				dtmpBuf = ByteBuffer.wrap(dtmpArr);
				Log.printTag(FILE_NAME, 0, 40, TAG_MC, "set SPS=" + dtmpBuf);
				infoFormat.setByteBuffer("csd-0", dtmpBuf);
			}

			dtmpArr = mNativePlayer.getUserData(mPlayerID, 2);
			if (null != dtmpArr) {
				dtmpBuf = ByteBuffer.wrap(dtmpArr);
				Log.printTag(FILE_NAME, 0, 40, TAG_MC, "set PPS=" + dtmpBuf);
				infoFormat.setByteBuffer("csd-1", dtmpBuf);
			}

			/* config the decoder instance */
			infoFormat.setInteger("max-input-size", (mWidth * mHeight));
			// Duration in ms becomes µs; for example, 90000 ms gives 90,000,000 µs. The 1000L
			// makes the product long.
			infoFormat.setLong("durationUs", mNativePlayer.getDuration(mPlayerID) * 1000L);
			Log.printTag(FILE_NAME, 0, 40, TAG_MC, "MediaFormat=" + infoFormat);

			/* set the display surface */
			mMediaCodecInst.configure(infoFormat, mSurfaceDispView.getHolder().getSurface(), null, 0);

			/* start the decoder instance */
			mMediaCodecInst.start();

			/* get the input buffer collection */
			mCodecInputBuffers = mMediaCodecInst.getInputBuffers();

		} catch (Exception e) {
			Utils.e(TAG, e);
			Log.printTag(FILE_NAME, 0, 10, TAG_MC, "Exception!! msg=" + e.toString());
			return -1;
		}

		/* to register decoder surface, return -1 if registration failed */
		int[] iDecoderType = new int[4];
		// Only the first two entries are set; the rest stay 0.
		iDecoderType[0] = 2;
		iDecoderType[1] = -1;
		int nRet = mNativePlayer.setDecoderMode(this.mPlayerID, mSurfaceDispView.getHolder().getSurface(), iDecoderType, mSurfaceDispView.getWidth(), mSurfaceDispView.getHeight(),
		        mSurfaceDispView.getWidth(), mSurfaceDispView.getHeight(), 0, VcSystemInfo.getOsVerInt());
		if (-1 == nRet) {
			return -1;
		}

		/* reset the fixed size */
		if ((0 != mWidth) && (0 != mHeight) && (mSurfaceDispView instanceof QQLiveVideoViewer)) {
			((QQLiveVideoViewer) mSurfaceDispView).setVideoWidthAndHeight(mWidth, mHeight);
			// Skipped when either dimension is 0, so an unknown size never fixes the surface at
			// zero.
			mSurfaceDispView.getHolder().setFixedSize(mWidth, mHeight);
		}

		return 4;
	}

	@Override
	public void Start() throws Exception {
		// PREPARED starts, and PAUSED or PAUSED_SEEKING resumes. Any other state throws.
		if (mState != PlayerState.PREPARED)    // start
		{
			if (mState == PlayerState.PAUSED || mState == PlayerState.PAUSED_SEEKING)    // restart
			{
				Resume();
			} else {
				throw new Exception("error state: " + mState);
			}
		} else {
			super.Start();
		}
	}

	/*
	 * seek to destinate time
	 * @param uTime: destinate time to seek
	 * @param seekType: type of seek
	 * @return N/A
	 */
	@Override
	public void SeekTo(int uTime, int seekType) throws Exception {
		Log.printTag(FILE_NAME, 0, 40, TAG_MC, "PlayerOperation##SeekTo is coming...");
		super.SeekTo(uTime, seekType);

	}

	/*
	 * stop player, throws if already stopped or native stop failed
	 */

	@Override
	public void Stop() throws Exception {

		Log.printTag(FILE_NAME, 0, 40, TAG_MC, "PlayerOperation##stop is coming...");

		if (mState == PlayerState.STOPPED) {
			throw new Exception("error state: " + mState);
		}

		// Set before any cleanup, so a second Stop throws and stopInternal returns early.
		mState = PlayerState.STOPPED;

		/* call native stop first */
		int nRet = mNativePlayer.stop(mPlayerID);

		/* release audio resources */
		if (mAudioTrack != null) {
			synchronized (mAudioTrack) {
				mAudioTrack.flush();
				mAudioTrack.stop();
				mAudioTrack.release();
				mAudioTrack = null;
			}
		}

		/* clear the MediaCodec resource */
		try {
			if (mMediaCodecInst != null) {
				mMediaCodecInst.stop();
				mMediaCodecInst.release();
				mMediaCodecInst = null;
			}

			Log.printTag(FILE_NAME, 0, 40, TAG_MC, "Successfully released media codec instance!!");

			if (mDecodingTimestampList != null) {
				synchronized (mDecodingTimestampList) {
					mDecodingTimestampList.clear();
				}
			}

		} catch (Exception e) {
			Log.printTag(FILE_NAME, 0, 20, TAG_MC, "Exception when clear MediaCodec resource!!");
			e.printStackTrace();

		}

		/* base reset */
		Reset();

		// Cleared last so the next session accepts stream data again.
		mIsOnError = false;

		/* report native stop failure */
		if (nRet != 0) {
			throw new Exception("Stop Failed!!");
		}
	}

	/*
	 * clear the resources related with player, does nothing if already stopped
	 */

	private void stopInternal() {

		// Same teardown as Stop, but it never throws. The error handler calls it, and it does
		// nothing if the player is already stopped.
		Log.printTag(FILE_NAME, 0, 40, TAG_MC, "PlayerOperation##stopInternal is coming...");

		if (mState == PlayerState.STOPPED) {
			return;
		}

		mState = PlayerState.STOPPED;

		/* call native stop first */
		if (mNativePlayer.stop(mPlayerID) != 0) {
			Log.printTag(FILE_NAME, 0, 20, TAG_MC, "Failed to call native stop!!");
		}

		/* release audio resources */
		if (mAudioTrack != null) {
			synchronized (mAudioTrack) {
				mAudioTrack.flush();
				mAudioTrack.stop();
				mAudioTrack.release();
				mAudioTrack = null;
			}
		}

		/* clear the MediaCodec resource */
		try {
			if (mMediaCodecInst != null) {
				mMediaCodecInst.stop();
				mMediaCodecInst.release();
				mMediaCodecInst = null;
			}

			Log.printTag(FILE_NAME, 0, 40, TAG_MC, "Successfully released media codec instance!!");

			if (mDecodingTimestampList != null) {
				synchronized (mDecodingTimestampList) {
					mDecodingTimestampList.clear();
				}
			}

		} catch (Exception e) {
			Log.printTag(FILE_NAME, 0, 20, TAG_MC, "Exception when clear MediaCodec resource!!");
			Utils.e(TAG_MC, e);

		}

		/* base reset */
		Reset();

		mIsOnError = false;
	}

	/*
	 * get the type of view
	 * @return type of view
	 */
	@Override
	public int getViewID() {

		return 1;
	}

	/*
	 * description: get the type of decoder
	 * @param N/A
	 * @return type of decoder
	 */
	@Override
	public int getDecType() {
		return 4;
	}

	/*
	 * callback function used to dealwith video data by native
	 * @param videoStreamData: video data
	 * @param streamOffset: start offset of video data
	 * @param videoStreamSize: the size of video data
	 * @param presentationTimestamp: PTS of video frame
	 * @param decodingTimestamp: DTS of video frame
	 * @param streamFlag: the flags to distinguish key/config/re-sync frame
	 * @return -1-error, 0-succeed
	 */
	@Override
	public int onVideoStreamData(byte[] videoStreamData, int streamOffset, int videoStreamSize, long presentationTimestamp, long decodingTimestamp, int streamFlag) {

		/* Operations are not allowed if error happened */
		if (mIsOnError) {
			Log.printTag(FILE_NAME, 0, 20, TAG_MC, "Dealing with decoder errors, skip...");
			return 0;
		}

		/* a loop for input&output */
		while (true) {
			int inputBufferIndex = MediaCodec.INFO_TRY_AGAIN_LATER;
			int bufferFlag = 0;
			if ((streamFlag & AV_PKT_FLAG_KEY) != 0) {
				bufferFlag |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
			}

			if ((streamFlag & AV_PKT_FLAG_CONFIG) != 0) {
				bufferFlag |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
			}

			try {
				/* clear the DTS list if needs re-sync */
				if ((streamFlag & AV_PKT_FLAG_RESYNCFRAME) != 0) {
					// Flush only once something has been queued. Clearing the list as well keeps
					// timestamps from before the flush from being paired with frames decoded after
					// it.
					if (!mIsFirstFrame) {
						Log.printTag(FILE_NAME, 0, 40, TAG_MC, "Re-SyncFrame is coming!!");
						if (mDecodingTimestampList != null) {
							synchronized (mDecodingTimestampList) {
								mDecodingTimestampList.clear();
							}
						}

						/* we should try to flush the buffer */
						if (mMediaCodecInst != null) {
							mMediaCodecInst.flush();
						}
					}
				}

				/* retrieve one available input buffer */
				inputBufferIndex = mMediaCodecInst.dequeueInputBuffer(mInputBufferTimeoutUs);
				if (inputBufferIndex < 0) {
					Log.printTag(FILE_NAME, 0, 20, TAG_MC, "invalid inputBufferIndex=" + inputBufferIndex);

					// Retry timeout schedule. Failures 1 to 10 wait 10 ms each, failures 11 to 19
					// wait 200 ms each, and failure 20 gives up. That is about 100 ms + 1.8 s of
					// waiting before the error is raised. A successful dequeue resets the count.
					mInputBufferTimeoutCount++;

					if (mInputBufferTimeoutCount <= 10) {
						mInputBufferTimeoutUs = 10000;
					} else if (mInputBufferTimeoutCount >= MAX_INPUT_TIMEOUT) {
						/* Broadcast error message as too many input buffer timeouts! */
						Log.printTag(FILE_NAME, 0, 20, TAG_MC, "Too many buffer timeout!! val=" + mInputBufferTimeoutCount);
						// Later calls return at once without touching the codec until Stop or
						// stopInternal clears this flag.
						mIsOnError = true;
						/* Broadcast the err message to external listener to stop rending */
						Message errMsg = new Message();

						errMsg.what = INTERNAL_MSG_EXC_CAUGHT;
						/* Error Event ID */
						errMsg.arg1 = 57;
						/* Error details */
						errMsg.arg2 = 8;

						// The handler runs stopInternal on its own looper thread and then passes
						// arg1 as the event and arg2 as the first parameter to mCallBack.onEvent.
						mInternalMsgHandler.sendMessage(errMsg);

						return -1;
					} else {
						Log.printTag(FILE_NAME, 0, 20, TAG_MC, "To increase input buffer timeout");
						mInputBufferTimeoutUs = 200000;
					}

					/* retry dequeue again */
					if (mState != PlayerState.STOPPED) {
						continue;
					}
				} else {
					mInputBufferTimeoutCount = 0;
					Log.printTag(FILE_NAME, 0, 50, TAG_MC, "[input]bufferIndex:" + inputBufferIndex + ", size:" + videoStreamSize + ", PTS:"
					        + presentationTimestamp + ", DTS:" + decodingTimestamp + ", flag:" + bufferFlag + ", inputStreamFlag:" + streamFlag);
					ByteBuffer inputBuf = mCodecInputBuffers[inputBufferIndex];
					((Buffer) inputBuf).clear();
					// Throws BufferOverflowException if the frame is larger than the buffer's
					// capacity, which "max-input-size" in initDecoder bounds.
					inputBuf.put(videoStreamData, streamOffset, videoStreamSize);

					synchronized (mDecodingTimestampList) {
						// The list holds the PTS of every queued frame, kept ascending. Its head
						// is then the earliest frame not yet output, which matches the order the
						// decoder emits frames in.
						mDecodingTimestampList.add(Long.valueOf(presentationTimestamp));
						/* keep the DTS list in ascending order to avoid Out-Of-Order issue */
						Collections.sort(mDecodingTimestampList);
					}

					mMediaCodecInst.queueInputBuffer(inputBufferIndex, 0, videoStreamSize, presentationTimestamp, bufferFlag);
					if (mIsFirstFrame) {
						mIsFirstFrame = false;
					}
				}

				/* retrieve the MediaCodec output */
				MediaCodec.BufferInfo infoObj = new MediaCodec.BufferInfo();
				int outputBufferIndex = mMediaCodecInst.dequeueOutputBuffer(infoObj, 10000);
				if (outputBufferIndex >= 0) {

					Log.printTag(FILE_NAME, 0, 50, TAG_MC, "[output]bufferIndex:" + outputBufferIndex + ", timestamp:"
					        + infoObj.presentationTimeUs + ", size:" + infoObj.size + ", flag:" + infoObj.flags);

					Boolean isNeedRender = true;

					/* 1. to fix unexpected callback PTS issue as 0
					 * 2. to also use DTS as callback PTS
					 */
					Boolean isMustRender = false;
					int synFrameSkipMode = 0;
					long callBackPTS = infoObj.presentationTimeUs;

					// A zero output PTS after the first frame is replaced by the earliest pending
					// input PTS. With nothing pending, the frame is rendered without asking native
					// for av-sync.
					if ((0 == callBackPTS) && (false == mIsFirstFrame)) {
						synchronized (mDecodingTimestampList) {
							if (!mDecodingTimestampList.isEmpty()) {
								callBackPTS = mDecodingTimestampList.get(0).longValue();
								Log.printTag(FILE_NAME, 0, 50, TAG_MC, "To use input DTS as callback PTS... val=" + callBackPTS);
							} else {
								/* To render as normal if do NOT have info when callback PTS as zero! */
								isMustRender = true;
							}
						}
					}

					if (isMustRender) {
						mMediaCodecInst.releaseOutputBuffer(outputBufferIndex, true);
					} else {
						/* av-sync by native, then drop the frame if needed and release HW buffer */
						synFrameSkipMode = mNativePlayer.onVideoFrameOutput(mPlayerID, callBackPTS);
						// Only mode 0 renders; any other value from native drops the frame but
						// still releases the buffer.
						isNeedRender = synFrameSkipMode == 0;
						mMediaCodecInst.releaseOutputBuffer(outputBufferIndex, isNeedRender);
					}


					/* drop the timestamp of the consumed frame */
					synchronized (mDecodingTimestampList) {
						if (!mDecodingTimestampList.isEmpty()) {
							mDecodingTimestampList.remove(0);
						}

						/* 2 from native: skip the GOP, so clear DTS info and flush buffer */
						if (2 == synFrameSkipMode) {
							Log.printTag(FILE_NAME, 0, 20, TAG_MC, "To skip GOP, so clear DTS queue and flush decoder buffer...");
							/* clear DTS info */
							mDecodingTimestampList.clear();
							/* try to flush decoder buffer */
							mMediaCodecInst.flush();
						}
					}
				} else if (MediaCodec.INFO_TRY_AGAIN_LATER == outputBufferIndex) {
					Log.printTag(FILE_NAME, 0, 40, TAG_MC, "[DecoderOut] msg=MediaCodec.INFO_TRY_AGAIN_LATER...");
				} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					Log.printTag(FILE_NAME, 0, 40, TAG_MC, "[DecoderOut] msg=MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED...");
				} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					MediaFormat newFormat = mMediaCodecInst.getOutputFormat();
					Log.printTag(FILE_NAME, 0, 40, TAG_MC, "[DecoderOut] msg=MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ||newFormat:" + newFormat);
				} else {
					Log.printTag(FILE_NAME, 0, 40, TAG_MC, "[DecoderOut] unknown msg=" + outputBufferIndex);
				}

			}
			/* error occurs if input frame is larger than preset buffer size */
			catch (BufferOverflowException bufferOverflowException) {
				Log.printTag(FILE_NAME, 0, 40, TAG_MC, "BufferOverflowException!! videoStreamSize=" + videoStreamSize);
				Utils.e(TAG_MC, bufferOverflowException);

				mIsOnError = true;
				/* Broadcast the err message to external listener to stop rending */
				Message errMsg = new Message();

				errMsg.what = INTERNAL_MSG_EXC_CAUGHT;
				/* Error Event ID */
				errMsg.arg1 = 58;
				/* Error details */
				errMsg.arg2 = 4;

				mInternalMsgHandler.sendMessage(errMsg);
			} catch (IllegalStateException illegalStateException) {
				Utils.e(TAG_MC, illegalStateException);

				mIsOnError = true;

				/* to stop&release decoder if its the very first frame! */
				if (mIsFirstFrame && (null != mMediaCodecInst)) {
					Log.printTag(FILE_NAME, 0, 20, TAG_MC, "Try to stop&release decoder immediately! God bless me...");
					mMediaCodecInst.stop();
					mMediaCodecInst.release();
					mMediaCodecInst = null;
				}

				Log.printTag(FILE_NAME, 0, 40, TAG_MC, "About to send retry message...");

				/* Broadcast the err message to external listener to retry play */
				Message errMsg = new Message();

				errMsg.what = INTERNAL_MSG_EXC_CAUGHT;
				/* Error Event ID */
				errMsg.arg1 = 57;
				/* Error details */
				errMsg.arg2 = 5;

				mInternalMsgHandler.sendMessage(errMsg);
			}
			/* prohibit retry play if MediaCodec is NOT allowed to decode, e.g. NOT supported video format, video size... */
			catch (UnsupportedOperationException denyMediaCodecException) {
				Utils.e(TAG_MC, denyMediaCodecException);
				mIsOnError = true;
				/* Broadcast the err message to external listener to stop rending */
				Message errMsg = new Message();

				errMsg.what = INTERNAL_MSG_EXC_CAUGHT;
				/* Error Event ID */
				errMsg.arg1 = 57;
				/* Error details */
				errMsg.arg2 = 7;

				mInternalMsgHandler.sendMessage(errMsg);
			}
			/* prohibit retry play if something error with QUEUE_BUFFER, such as incorrect parameter */
			catch (IllegalArgumentException invalidParamException) {
				Utils.e(TAG_MC, invalidParamException);

				mIsOnError = true;
				/* Broadcast the err message to external listener to stop rending */
				Message errMsg = new Message();

				errMsg.what = INTERNAL_MSG_EXC_CAUGHT;
				/* Error Event ID */
				errMsg.arg1 = 57;
				/* Error details */
				errMsg.arg2 = 6;

				mInternalMsgHandler.sendMessage(errMsg);
			} catch (Exception e) {
				Utils.e(TAG_MC, e);

				mIsOnError = true;
				/* Broadcast the err message to external listener to stop rending */
				Message errMsg = new Message();

				errMsg.what = INTERNAL_MSG_EXC_CAUGHT;
				/* Error Event ID */
				errMsg.arg1 = 58;
				/* Error details */
				errMsg.arg2 = 1;

				mInternalMsgHandler.sendMessage(errMsg);
			}
			return 0;
		}

	}

	@Override
	public void onUserData(int datatype, byte[] userdata, int size) {}

	/*
	 * callback function used to import event from native
	 * @param event: event ID
	 * @param param1: parameter1 for given event
	 * @param param2: parameter2 for given event
	 * @return N/A
	 */
	@Override
	public void onEvent(int event, byte[] data, long param1, long param2) {
		switch (event) {
		// Event 0 is accepted only while PREPARING. The reported size replaces mWidth/mHeight
		// before the callback is told.
		case 0: {
			Log.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_PREPARED");
			if (PlayerState.PREPARING != mState) {
				Log.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_PREPARED state error : " + mState);
				break;
			}

			mState = PlayerState.PREPARED;

			mWidth = (int) param1;
			mHeight = (int) param2;
			if (mCallBack != null) {
				mCallBack.onEvent(0, null, param1, param2);
			}
			break;
		}

		case 1: {
			Log.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_COMPLETED");
			// A completion arriving after the player has already stopped is ignored.
			if (PlayerState.STOPPED == mState) {
				break;
			}
			mState = PlayerState.STOPPED;
			if (null != mCallBack) {
				mCallBack.onEvent(1, null, param1, param2);
			}
			try {
				if (null != mAudioTrack) {
					synchronized (mAudioTrack) {
						mAudioTrack.flush();
						mAudioTrack.stop();
						mAudioTrack.release();
					}
				}
			} catch (Exception e) {}

			Reset();
			break;
		}
		case 2: {
			Log.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_SEEK_COMPLETED");
			// Only a seek in progress is completed. The state returns to STARTED or PAUSED
			// according to where the seek began.
			if (mState != PlayerState.STARTED_SEEKING && mState != PlayerState.PAUSED_SEEKING) {
				Log.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_SEEK_COMPLETED state error : " + mState);
				break;
			}

			if (mState == PlayerState.STARTED_SEEKING) {
				mState = PlayerState.STARTED;
			} else if (mState == PlayerState.PAUSED_SEEKING) {
				mState = PlayerState.PAUSED;
			}

			if (null != mCallBack) {
				mCallBack.onEvent(2, null, param1, param2);
			}
			break;
		}
		case 3: {
			if (null != mCallBack) {
				mCallBack.onEvent(3, null, param1, param2);
			}
			break;
		}

		case 6:
			Log.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_START_BUFFERING ");
			if (null != mCallBack) {
				mCallBack.onEvent(6, null, param1, param2);
			}
			break;

		case 7:
			Log.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_ENDOF_BUFFERING ");
			if (null != mCallBack) {
				mCallBack.onEvent(7, null, param1, param2);
			}
			break;

		case 8:
			Log.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_NOMORE_DATA ");
			if (null != mCallBack) {
				mCallBack.onEvent(8, null, param1, param2);
			}
			break;

		case 9:
			Log.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_REDIRECT_ADDR ");
			if (null != mCallBack) {
				mCallBack.onEvent(9, data, param1, param2);
			}
			break;

		case 50: {
			Log.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_ERR_UNKNOW ");
			mState = PlayerState.STOPPED;

			if (null != mCallBack) {
				mCallBack.onEvent(50, null, param1, param2);
			}

			try {
				if (null != mAudioTrack) {
					synchronized (mAudioTrack) {
						mAudioTrack.flush();
						mAudioTrack.stop();
						mAudioTrack.release();
					}
				}
			} catch (Exception e) {}

			Reset();
			break;
		}
		// A URL error is handled only while PREPARING; in any other state it is only logged.
		case 51: {
			Log.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_URL_ERROR ");
			if (mState != PlayerState.PREPARING) {
				Log.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_URL_ERROR state error : " + mState);
				break;
			}
			mState = PlayerState.STOPPED;
			if (null != mCallBack) {
				mCallBack.onEvent(51, null, param1, param2);
			}

			try {
				if (null != mAudioTrack) {
					synchronized (mAudioTrack) {
						mAudioTrack.flush();
						mAudioTrack.stop();
						mAudioTrack.release();
					}
				}
			} catch (Exception e) {}
			Reset();
			break;
		}

		case 52:
			Log.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_NET_ERROR ");
			mState = PlayerState.STOPPED;
			if (null != mCallBack) {
				mCallBack.onEvent(52, null, param1, param2);
			}
			try {
				if (null != mAudioTrack) {
					synchronized (mAudioTrack) {
						mAudioTrack.flush();
						mAudioTrack.stop();
						mAudioTrack.release();
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			Reset();
			break;

		case 53: {
			Log.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_OPEN_FAILED ");
			if (mState != PlayerState.PREPARING) {
				Log.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_OPEN_FAILED state error : " + mState);
				break;

			}
			mState = PlayerState.STOPPED;
			if (null != mCallBack) {
				mCallBack.onEvent(53, null, param1, param2);
			}
			Reset();
			break;

		}
		case 54: {
			Log.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_ERR_TIMEOUT ");
			mState = PlayerState.STOPPED;

			if (null != mCallBack) {
				mCallBack.onEvent(54, null, param1, param2);
			}
			try {

				if (null != mAudioTrack) {
					synchronized (mAudioTrack) {
						mAudioTrack.flush();
						mAudioTrack.stop();
						mAudioTrack.release();
					}
				}
			} catch (Exception e) {}
			Reset();
			break;
		}

		// This event is forwarded without changing the player state or releasing resources.
		case 55: {
			Log.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_HW_DEC_FAIL ");
			if (null != mCallBack) {
				mCallBack.onEvent(55, null, param1, param2);
			}

			break;
		}
		case 56: {
			Log.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_STREAM_ERR ");
			mState = PlayerState.STOPPED;

			if (null != mCallBack) {
				mCallBack.onEvent(56, null, param1, param2);
			}
			try {

				if (null != mAudioTrack) {
					synchronized (mAudioTrack) {
						mAudioTrack.flush();
						mAudioTrack.stop();
						mAudioTrack.release();
					}
				}
			} catch (Exception e) {}
			Reset();
			break;
		}


		}
	}

}
