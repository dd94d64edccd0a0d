/*
 * Plays a list of media segments, described by an XML string, as one continuous audio and video
 * stream using MediaExtractor, MediaCodec and AudioTrack. OpenPlayerByURL parses the segments and
 * starts ThreadPrepare, which opens the needed segment and configures both decoders; its success
 * message on the internal handler starts ThreadReadPacket. That thread moves demuxed samples into
 * per-stream decode queues and recycles used packets through write queues whose semaphores bound
 * how many are in flight; it reports PREPARED once preloading is done. Start launches the two
 * decoding threads: video is paced to a wall clock and audio to the last video frame. Seeks,
 * pauses and buffering pass between threads through shared flags, lock objects and mPosToSeek.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.QQLiveVideoViewer;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_Scroll;

import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pi.Log;

/**
 * Every status and error report goes to mMainHandler as a Message whose what code the caller
 * interprets, with arg1 usually holding a position and arg2, where set, a PlayerState ordinal.
 */
public class SystemJointPlayer implements IPlayerBase {

    private final String TAG_COMMON = "MediaPlayerMgr";
    private final String TAG_PLAYER = "SysJointPlayer";
    private final String FILE_NAME  = "SystemJointPlayer.java";
    /**
     * Sentinel for stream indices and sizes not yet read from a track; mCurrentSeqNo also holds it
     * until OpenPlayerByURL sets 0.
     */
    private final Integer INVALID_INDEX     = -1;
    /**
     * Sentinel marking timestamps, clock offsets and a pending seek as unset; every check compares
     * against it by equality, so a real value must not equal it.
     */
    private final long INVALID_TIMESTAMP    = 0x0fffffff;
    /**
     * Lateness bands in milliseconds for the two sync routines: output at most SYNC_LOW late is
     * still used and anything later is dropped; SYNC_HIGH and SYNC_SERIOUS only split the log
     * messages.
     */
    private final long SYNC_LOW     = 200L;
    private final long SYNC_HIGH    = 500L;
    private final long SYNC_SERIOUS = 2000L;
    /**
     * Margin in packets used by isFullPayload and isAboutEmptyPayload; with mBufferSize 100 a
     * queue counts as full at 95 packets and as nearly empty at 5 or fewer.
     */
    private final int SAFE_ARRAY_GAP = 5;
    private final int SEEK_MODE = 0;
    /**
     * Internal message codes, all offsets from one base value; they are sent only to
     * mInternalMsgHandler, never to mMainHandler.
     */
    private final int INTERNAL_MSG_START                = 0x591800;
    private final int INTERNAL_MSG_SUCC_LOAD            = INTERNAL_MSG_START + 1;
    private final int INTERNAL_MSG_PREPARED             = INTERNAL_MSG_START + 2;
    private final int INTERNAL_MSG_VIDEO_FORMAT_CHANGE  = INTERNAL_MSG_START + 10;
    private final int INTERNAL_MSG_AUDIO_FORMAT_CHANGE  = INTERNAL_MSG_START + 11;
    /**
     * mSurfaceView is the surface the video decoder renders into and the view resized when the
     * decoded size changes.
     */
    private IVideoViewBase  mViewBase   = null;
    private SurfaceView mSurfaceView    = null;

    /**
     * mMainHandler receives every status and error message; Stop sets it to null, and
     * mCallerHandler keeps the constructor's handler so OpenPlayerByURL can restore it.
     */
    private Handler mMainHandler    = null;
    private Handler mCallerHandler  = null;
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the player; worker threads post to it so surface, AudioTrack and read-thread
     * setup happen on that thread.
     */
    private Handler mInternalMsgHandler = null;

    /**
     * Lifecycle state, written by the public methods and by the internal handler (PREPARING to
     * PREPARED) and read by every worker loop as its stop condition.
     */
    private IPlayerBase.PlayerState mPlayerRunningState = PlayerState.IDLE;
    /**
     * Index into mMediaInfoLst of the segment the demuxer currently reads; advanced by the read
     * thread at segment ends and replaced on seeks.
     */
    private volatile int    mCurrentSeqNo           = INVALID_INDEX;
    /**
     * Extractor for the current segment; created by ThreadPrepare, replaced by the read thread
     * when it changes segment, released by Stop.
     */
    private MediaExtractor  mCurrentDemuxer         = null;
    /**
     * Start position in microseconds, taken from saveTime in milliseconds times 1000.
     */
    private long    mStartPos       =   0L;
    /**
     * Distance in microseconds before the end at which the video thread ends playback; 0 turns the
     * check off.
     */
    private long    mSkipEndPos     =   0L;
    /**
     * Total length in microseconds: the sum of all clip DURATION values found by
     * makeSegmentInfoList.
     */
    private long    mDuraionInMicroSec   =   INVALID_TIMESTAMP;
    /**
     * Reported position in microseconds; set to the target by SeekTo and to the timeline timestamp
     * of each video frame leaving the decoder.
     */
    private long    mPositionInMicroSec  =   INVALID_TIMESTAMP;
    /**
     * Wall-clock milliseconds at Start or at the end of seek buffering; getSystemClock measures
     * playback time from it.
     */
    private long    mPlayerStartTime;
    /**
     * Track indices inside the current demuxer; the read thread compares getSampleTrackIndex
     * against them to route each sample.
     */
    private int mVideoStreamIndex   = INVALID_INDEX;
    private int mAudioStreamIndex   = INVALID_INDEX;
    private MediaCodec  mDecoderVideo       =   null;
    private MediaCodec  mDecoderAudio       =   null;
    /**
     * Per-stream packet queues: ToDec holds filled packets waiting for a decoder, ToWrt holds
     * packets a decoder has consumed, which the read thread refills instead of allocating new
     * ones.
     */
    private ArrayDeque<AVPacketInfo>    mVideoToDecArray    =   null;
    private ArrayDeque<AVPacketInfo>    mVideoToWrtArray    =   null;
    private ArrayDeque<AVPacketInfo>    mAudioToDecArray    =   null;
    private ArrayDeque<AVPacketInfo>    mAudioToWrtArray    =   null;

    /**
     * Paired with the queues: a ToDec semaphore counts queued packets and starts at 0, a ToWrt
     * semaphore counts free slots and starts at mBufferSize, so the read thread blocks once
     * mBufferSize packets of one stream are queued or being decoded.
     */
    private Semaphore   mSemVideoToDec  = null;
    private Semaphore   mSemVideoToWrt  = null;
    private Semaphore   mSemAudioToDec  = null;
    private Semaphore   mSemAudioToWrt  = null;

    /**
     * Output for decoded PCM; created and replaced only on mInternalMsgHandler when the audio
     * decoder reports a format.
     */
    private AudioTrack  mAudioRenderer  = null;
    /**
     * Reusable copy buffer for decoded audio; mAudioDataSize is its length and it only grows, to
     * the largest output buffer seen.
     */
    private byte[]      mAudioDataFrame = null;
    private int         mAudioDataSize  = 0;

    private ArrayList<MediaSegmentInfo> mMediaInfoLst   = null;

    /**
     * Queue limit in packets; OpenPlayerByURL replaces it from the player config before building
     * the ToWrt semaphores.
     */
    private int     mBufferSize   = 100;
    /**
     * Packets either queue must hold while PREPARING before the read thread reports PREPARED.
     */
    private int     mPreloadBufferSize = 50;
    /**
     * Set by the read thread when the last segment has no more samples; each decoder then queues
     * end of stream once its own queue is empty.
     */
    private boolean mIsEOS                  = false;
    /**
     * True while queues refill: set by a decoding thread on low payload or by the read thread
     * after a seek, cleared by the read thread when a queue is full or EOS is reached; decoding
     * threads wait while it holds.
     */
    private boolean mIsOnDataBuffering      = false;
    /**
     * True while the read thread repositions the demuxer; a decoding thread that sees it goes to
     * wait on its lock.
     */
    private boolean mIsOnFileSeeking        = false;
	/**
	 * Tells why buffering happens: true after a seek, where the clock is reset and decoders
	 * flushed, false for an underrun, where the waiting time is added to the blocked totals.
	 */
	private boolean mIsBuffering4Seeking    = false;

    /**
     * Static, so every instance of this class shares these locks: mLockSeekingAction guards
     * mPosToSeek, and the two thread locks are what suspended decoding threads wait on and what
     * Resume and the read thread notify.
     */
    private static Object mLockSeekingAction = new Object();
    private static Object mLockVideoThread = new Object();
    private static Object mLockAudioThread = new Object();
    /**
     * Pending seek target in microseconds, written by SeekTo and taken and cleared by the read
     * thread under mLockSeekingAction.
     */
    private long mPosToSeek = INVALID_TIMESTAMP;
    /**
     * Defaults until the track formats are read; the max input sizes set the byte size of newly
     * allocated or grown packet buffers.
     */
    private volatile int mVideoMaxInputSize = 2073600;
    private volatile int mVideoWidth        = INVALID_INDEX;
    private volatile int mVideoHeight       = INVALID_INDEX;
    private volatile int mAudioMaxInputSize = 176400;
    private volatile int mAudioSampleRate   = 44100;

    private ThreadPrepare       mThrPrepare         = null;
    private ThreadReadPacket    mThrReadPacket      = null;
    private ThreadVideoDecoding mThrVideoDecoding   = null;
    private ThreadAudioDecoding mThrAudioDecoding   = null;

    /**
     * Milliseconds each decoding thread has spent blocked, on its queue semaphore or suspended,
     * since its clock offset was set; added to sample times so that waiting is not counted as
     * lateness.
     */
    private volatile long mTotalBlockedVideoThread  = 0;
    private volatile long mTotalBlockedAudioThread  = 0;
    /**
     * Difference in milliseconds between the first output timestamp and the system clock after
     * Start or a seek; INVALID_TIMESTAMP means the next output sets it.
     */
    private long mVideoOffsetToSystemClock  = INVALID_TIMESTAMP;
    private long mAudioOffsetToSystemClock  = INVALID_TIMESTAMP;
    /**
     * Timeline timestamp in microseconds of the last video frame handled; audio output is paced
     * against it and dropped while it is unset.
     */
    private volatile long mReferencedVideoTimeUs = INVALID_TIMESTAMP;

    /**
     * Keeps the view and its system surface and builds mInternalMsgHandler; a null mainHandler is
     * only logged and stored as given. The no-argument Handler needs a Looper on the constructing
     * thread.
     */
    public SystemJointPlayer(Context context, Handler mainHandler, IVideoViewBase view) {
        super();

        if (null == mainHandler) {
            Log.printTag(FILE_NAME, 0, 10, TAG_COMMON,
                "SystemJointPlayer handler is null");
        }
        mViewBase    = view;
        mSurfaceView = view.getSysPlayerView();
        mMainHandler = mainHandler;
        mCallerHandler = mainHandler;

        mInternalMsgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Posted by ThreadPrepare after both decoders start: sizes the surface to the
                // track dimensions, records the demuxer in the current segment entry and starts
                // the read thread; any failure is reported as 1051 unless playback is already
                // stopped.
                case INTERNAL_MSG_SUCC_LOAD:
                    try {
                        if (null != mSurfaceView && mSurfaceView instanceof QQLiveVideoViewer) {
                            ((QQLiveVideoViewer)mSurfaceView).setVideoWidthAndHeight(mVideoWidth, mVideoHeight);
                            mSurfaceView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                        }
                        mMediaInfoLst.get(mCurrentSeqNo).setObject("file-demuxer", mCurrentDemuxer);
                        mThrReadPacket = new ThreadReadPacket();
                        mThrReadPacket.start();
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "Player packet-reading thread has launched...");
                    } catch(Exception e) {
                        Utils.e(TAG_PLAYER, e);
                        if(mPlayerRunningState != PlayerState.STOPPED) {
                            Message msgError = new Message();
                            msgError.what = 1051;
                            msgError.arg1 = (int)mStartPos;
                            msgError.arg2 = PlayerState.PREPARING.ordinal();
                            mMainHandler.sendMessage(msgError);
                        }
                    }
                    break;
                // Moves PREPARING to PREPARED and sends 2 to the main handler; Start accepts only
                // PREPARED.
                case INTERNAL_MSG_PREPARED:
                    if (PlayerState.PREPARING != mPlayerRunningState) {
                        break; // the packet thread repeats this message until the first one is handled
                    }
                    mPlayerRunningState = PlayerState.PREPARED;
                    if(null != mMainHandler) {
                        mMainHandler.sendEmptyMessage(2);
                    }
                    break;
                // Posted by the video thread when the decoder output size differs; resizes the
                // surface on the handler's thread.
                case INTERNAL_MSG_VIDEO_FORMAT_CHANGE:
                    if (null != mSurfaceView && mSurfaceView instanceof QQLiveVideoViewer) {
                        ((QQLiveVideoViewer)mSurfaceView).setVideoWidthAndHeight(mVideoWidth, mVideoHeight);
                        mSurfaceView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                    }
                    break;
                // Posted by the audio thread on a first output format or a sample-rate change: the
                // old AudioTrack is flushed, stopped and released under its own monitor, then a
                // stereo 16-bit track at mAudioSampleRate replaces it and starts playing.
                case INTERNAL_MSG_AUDIO_FORMAT_CHANGE:
                    if(null != mAudioRenderer) {
                        synchronized (mAudioRenderer) {
                            mAudioRenderer.flush();
                            mAudioRenderer.stop();
                            mAudioRenderer.release();
                            mAudioRenderer = null;
                        }
                    }
                    // The minimum buffer depends on the rate, so it is recomputed for each new
                    // sample rate.
                    int min_audio_buffer = AudioTrack.getMinBufferSize(mAudioSampleRate,
                            AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                    mAudioRenderer = new AudioTrack(AudioManager.STREAM_MUSIC, mAudioSampleRate,
                            AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                            min_audio_buffer, AudioTrack.MODE_STREAM);
                    mAudioRenderer.play();
                    break;
                default:
                    Log.printTag(FILE_NAME, 0, 20, TAG_PLAYER,
                            "Unknown internal msg="+msg.what);
                    break;
                }
            }
        };
    }

    /**
     * Shows the decoder surface, first letting a scrolling view add it when the view is of that
     * type.
     */
    @Override
	public void DealDisplaySurfaceView() {
        if (mViewBase instanceof TVK_PlayerVideoView_Scroll) {
            ((TVK_PlayerVideoView_Scroll) mViewBase).AddOtherSurfaceView();
        }
        this.mSurfaceView.setVisibility(View.VISIBLE);
	}

    /**
     * Display and network settings are accepted and ignored; video always goes to the surface of
     * mSurfaceView.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setScaleParam(int offsetX, int offsetY, float scale) {
    }

    @Override
    public void setAdConfig(int bufferTimeoutMilliSec, int isMaxSpeed, int isVip, int bakDomainRetry) {
    }

    @Override
    public void setTcpTimeOut(int timeoutMilliSec, int retryTimes) {
    }

    /**
     * Only valid from IDLE or STOPPED. url is an XML description of the segments. Resets playback
     * state, builds fresh queues and semaphores, parses the segments, finds the segment and
     * in-segment offset for the start position and starts ThreadPrepare; it returns before loading
     * finishes, and readiness arrives later as message 2 on mMainHandler.
     */
    @Override
    public void OpenPlayerByURL(String url, int forceFormat, int urlType, long saveTime, long skipEndMilsec,
			String proxyInfo, boolean audioOnly) throws Exception {
        if(mPlayerRunningState != PlayerState.IDLE && mPlayerRunningState != PlayerState.STOPPED) {
            Log.printTag(FILE_NAME, 0, 10, TAG_COMMON,
                    "OpenPlayerByURL errPlayerState:" + mPlayerRunningState);
            throw new Exception("OpenPlayerByURL:player error state: " + mPlayerRunningState);
        }
        if (TextUtils.isEmpty(url)) {
            Log.printTag(FILE_NAME, 0, 10, TAG_COMMON,
                    "OpenPlayerByURL url is null");
            throw new Exception("OpenPlayerByURL || emptyURL="+url);
        }

        // The state is set before parsing, so a parse failure below throws with the player left in
        // INITIALIZED.
        mPlayerRunningState = PlayerState.INITIALIZED;
        mMainHandler = mCallerHandler; // Stop() dropped it
        mCurrentSeqNo = 0;
        // Milliseconds to microseconds: saveTime 90000 gives 90,000,000.
        mStartPos = saveTime * 1000;
        mSkipEndPos = skipEndMilsec * 1000;
        // Read before the ToWrt semaphores are created so their permit counts match the limit
        // isFullPayload uses.
        mBufferSize = MediaPlayerConfig.PlayerConfig.getBuffer_pool_higSize();
        mDuraionInMicroSec   = 0L;
        mPositionInMicroSec = mStartPos;
        mIsEOS = false;
        mVideoStreamIndex = INVALID_INDEX;
        mAudioStreamIndex = INVALID_INDEX;
        mVideoOffsetToSystemClock = INVALID_TIMESTAMP;
        mAudioOffsetToSystemClock = INVALID_TIMESTAMP;
        mReferencedVideoTimeUs = INVALID_TIMESTAMP;

        mMediaInfoLst       = new ArrayList<MediaSegmentInfo>();
        mVideoToDecArray    = new ArrayDeque<AVPacketInfo>();
        mVideoToWrtArray    = new ArrayDeque<AVPacketInfo>();
        mAudioToDecArray    = new ArrayDeque<AVPacketInfo>();
        mAudioToWrtArray    = new ArrayDeque<AVPacketInfo>();

        // ToDec starts with no permits since nothing is queued yet; ToWrt starts with one permit
        // per allowed packet.
        mSemVideoToDec  = new Semaphore(0);
        mSemVideoToWrt  = new Semaphore(mBufferSize);
        mSemAudioToDec  = new Semaphore(0);
        mSemAudioToWrt  = new Semaphore(mBufferSize);

        // Fills mMediaInfoLst and mDuraionInMicroSec; an empty result means the XML had no usable
        // clips.
        if (!makeSegmentInfoList(url)) {
            throw new Exception("OpenPlayerByURL || invalidURL="+url);
        }
        if (mStartPos >= mDuraionInMicroSec) {
            mStartPos = 0; // a saved position at or past the end plays from the start
            mPositionInMicroSec = mStartPos;
        }

        // Subtracts whole segment durations until the offset falls inside one: with two
        // 300,000,000 µs segments and a start of 450,000,000, segment 0 is skipped, mCurrentSeqNo
        // becomes 1 and the in-segment offset is 150,000,000. mStartPos is below the total here,
        // so the walk stops on an existing segment.
        long usecInPlaceOffset = mStartPos;
        for (MediaSegmentInfo mediaElement : mMediaInfoLst) {
            if (usecInPlaceOffset < mediaElement.getLong("duration-in-us")) {
                break;
            } else {
                usecInPlaceOffset -= mediaElement.getLong("duration-in-us");
                ++mCurrentSeqNo;
            }
        }

        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                "Segment in-place seeking located!! no="+mCurrentSeqNo+", in-place-start-pos="+usecInPlaceOffset+
                ", player-start-pos="+mStartPos);
        // PREPARING is set before the thread starts, so the read thread's preload check and the
        // internal handler both see it.
        mPlayerRunningState = PlayerState.PREPARING;
        mThrPrepare = new ThreadPrepare(mMediaInfoLst.get(mCurrentSeqNo).getString("media-url"), usecInPlaceOffset);
        mThrPrepare.start();
        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER, "Player preparing thread has launched...");
    }

    /**
     * Only valid from PREPARED. Marks the clock zero and starts both decoding threads, which take
     * packets the read thread has been queuing since loading; a failure to start them is reported
     * as 1054.
     */
    @Override
    public void Start() throws Exception {
        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER, "Operation#start is coming...");
        if(mPlayerRunningState != PlayerState.PREPARED) {
            throw new Exception("Failed Start() invalid_state=" + mPlayerRunningState);
        }
        mPlayerRunningState = PlayerState.STARTED;

        // The clock zero is taken before the threads start, so the first output's offset is
        // measured against this instant.
        resetSystemClock();
        try {
            mThrVideoDecoding = new ThreadVideoDecoding();
            mThrVideoDecoding.start();
            Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER, "Player video-decoding thread has launched...");
            mThrAudioDecoding = new ThreadAudioDecoding();
            mThrAudioDecoding.start();
            Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER, "Player audio-decoding thread has launched...");
        } catch (Exception e) {
            Utils.e(TAG_PLAYER, e);
            Message msgError = new Message();
            msgError.what = 1054;
            msgError.arg1 = (int)mStartPos;
            msgError.arg2 = PlayerState.STARTED.ordinal();
            mMainHandler.sendMessage(msgError);
        }
    }

    /**
     * Only valid from STARTED. Changes the state only: each decoding thread sees PAUSED at the top
     * of its loop and waits on its lock, while the read thread keeps filling queues until its
     * free-slot permits run out. The log reads all three thread objects, so Start must have run
     * first.
     */
    @Override
    public void Pause() throws Exception {
        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER, "Operation#pause is coming...");
        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                "Threads state checking... video="+mThrVideoDecoding.getState()+", audio="+mThrAudioDecoding.getState()+
                ", reading="+mThrReadPacket.getState());
        if (mPlayerRunningState != PlayerState.STARTED) {
            throw new Exception("Pause:error state: " + mPlayerRunningState);
        }
        mPlayerRunningState = PlayerState.PAUSED;
    }

    /**
     * Only valid from PAUSED. STARTED is set before notifying, so a woken decoding thread does not
     * suspend again unless buffering or seeking; its paused time is then added to its blocked
     * total, moving its schedule later by the pause.
     */
    @Override
    public void Resume() throws Exception {
        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER, "Operation#resume is coming...");
        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                "Threads state checking... video="+mThrVideoDecoding.getState()+", audio="+mThrAudioDecoding.getState()+
                ", reading="+mThrReadPacket.getState());
        if (mPlayerRunningState != PlayerState.PAUSED) {
            throw new Exception("Resume:error state: " + mPlayerRunningState);
        }
        mPlayerRunningState = PlayerState.STARTED;

        // notify wakes the decoding thread waiting on each lock; a thread not yet waiting finds
        // the new state when it checks under the lock.
        synchronized (mLockVideoThread) {
            mLockVideoThread.notify();
        }
        synchronized (mLockAudioThread) {
            mLockAudioThread.notify();
        }
    }

    /**
     * Valid from any state except IDLE and STOPPED. Setting STOPPED first ends every worker loop;
     * all threads are joined before any codec or extractor they use is released. mMainHandler is
     * cleared last and OpenPlayerByURL restores it.
     */
    @Override
    public void Stop() throws Exception {
        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER, "Operation#stop is coming...");
        if (PlayerState.STOPPED == mPlayerRunningState || PlayerState.IDLE == mPlayerRunningState) {
            throw new Exception("Stop:error state: " + mPlayerRunningState);
        }
        mPlayerRunningState = PlayerState.STOPPED;

        try {
            // The preparing thread is joined without interruption, so it finishes creating and
            // configuring decoders before they are released below.
            if (null != mThrPrepare && mThrPrepare.isAlive()) {
                mThrPrepare.join();
                Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER, "Player preparing thread out...");
            }
            // interrupt breaks the read thread out of a blocked semaphore acquire or sleep, which
            // it treats as a normal exit.
            if(mThrReadPacket.isAlive()) {
                if (!mThrReadPacket.isInterrupted()) {
                    mThrReadPacket.interrupt();
                }
                mThrReadPacket.join();
                Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER, "Player packet-reading thread out...");
            }

            // A decoding thread waiting on its lock or its queue semaphore likewise exits through
            // InterruptedException.
            if (mThrVideoDecoding.isAlive()) {
                if (!mThrVideoDecoding.isInterrupted()) {
                    mThrVideoDecoding.interrupt();
                }
                mThrVideoDecoding.join();
                Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER, "Player video-decoding thread out...");
            }
            if (mThrAudioDecoding.isAlive()) {
                if (!mThrAudioDecoding.isInterrupted()) {
                    mThrAudioDecoding.interrupt();
                }
                mThrAudioDecoding.join();
                Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER, "Player audio-decoding thread out...");
            }
        } catch (Exception e) {
            // A failure while joining is logged and resource release still goes on.
            Utils.e(TAG_PLAYER, e);
        }
        mInternalMsgHandler.removeCallbacksAndMessages(null); // nothing the threads sent may act after Stop

        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER, "To release player resources...");
        for(MediaSegmentInfo mediaElement : mMediaInfoLst) {
            mediaElement.reset();
        }
        mMediaInfoLst.clear();
        if (null != mCurrentDemuxer) {
            mCurrentDemuxer.release(); // the one a preparing thread opened is in no segment yet
            mCurrentDemuxer = null;
        }
        // Queued packets are dropped here; the next OpenPlayerByURL builds new queues and
        // semaphores.
        mVideoToDecArray.clear();
        mVideoToWrtArray.clear();
        mAudioToDecArray.clear();
        mAudioToWrtArray.clear();

        try {
            // Each released object's field is set to null so a later Stop or load does not reuse
            // it.
            if(null != mAudioRenderer) {
                mAudioRenderer.flush();
                mAudioRenderer.stop();
                mAudioRenderer.release();
                mAudioRenderer = null;
            }
            Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER, "AudioRenderer stopped & released");
            if(null != mDecoderVideo) {
                mDecoderVideo.stop();
                mDecoderVideo.release();
                mDecoderVideo = null;
            }
            Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER, "VideoDecoder stopped & released");
            if(null != mDecoderAudio) {
                mDecoderAudio.stop();
                mDecoderAudio.release();
                mDecoderAudio = null;
            }
            Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER, "AudioDecoder stopped & released");
        } catch (Exception e) {
            Utils.e(TAG_PLAYER, e);
        }

        mMainHandler = null;
    }

    /**
     * Mode 2 takes milliseconds and mode 4 a percentage clamped to 0..100; other modes are
     * ignored. The target must be above 0 and at most the total length. Only the target is stored;
     * the read thread performs the seek, and only once the audio decoding thread runs, so a seek
     * before Start stays pending.
     */
    @Override
    public void SeekTo(int value, int mode) throws Exception {
        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                "Operation#seekTo is coming... value="+value+", mode="+mode);
        long posUsrInput = INVALID_TIMESTAMP;
        if (2 == mode) {
            // Multiplying by 1000L makes the product a long, so large millisecond values do not
            // overflow int.
            posUsrInput = value * 1000L;
        } else if (4 == mode) {
            value = Math.min(Math.max(0, value), 100);
            // Example: total 600,000,000 µs and value 25 give 150,000,000 µs; value 0 maps to 0
            // and is rejected below.
            posUsrInput = mDuraionInMicroSec * value / 100;
        } else {
            Log.printTag(FILE_NAME, 0, 10, TAG_PLAYER,
                    "Unsupported seeking mode="+mode);
            return;
        }
        if (posUsrInput <= 0 || posUsrInput > mDuraionInMicroSec || INVALID_TIMESTAMP == posUsrInput) {
            Log.printTag(FILE_NAME, 0, 10, TAG_PLAYER,
                    "Illegal seek-to-position="+posUsrInput);
            return;
        }

        // A target exactly at the end moves one second back, so the read thread's segment walk
        // ends inside the list instead of past the last segment.
        if (posUsrInput == mDuraionInMicroSec) {
            posUsrInput -= 1000000L;
        }
        // Written under mLockSeekingAction so the read thread's take-and-clear sees one whole
        // target; the reported position shows the target at once.
        synchronized (mLockSeekingAction) {
            Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER, "Ready to seek. target="+posUsrInput);
            mPosToSeek = posUsrInput;
            mPositionInMicroSec = posUsrInput;
        }
    }

    /**
     * Both getters divide microseconds by 1000 to report milliseconds.
     */
    @Override
    public long GetDuration() {
        return mDuraionInMicroSec / 1000L;
    }

    @Override
    public long GetCurrentPostion() {
        return mPositionInMicroSec / 1000L;
    }

    @Override
    public int GetPlayedTime() {
        return 0;
    }

    @Override
    public int getViewID() {
        return 1;
    }

    /**
     * Outside IDLE, INITIALIZED and PREPARING, returns the timeline span in microseconds between
     * the oldest and newest queued video packet, each timestamp plus its segment offset: packets
     * at 10,000,000 and 12,500,000 give 2,500,000. Fewer than two packets or any failure gives 0.
     */
    @Override
    public long getPlayerBufferLen() {
        long ulBufferLen = 0L;

        if ((PlayerState.IDLE != mPlayerRunningState) && (PlayerState.INITIALIZED != mPlayerRunningState)
                && (PlayerState.PREPARING != mPlayerRunningState)) {
            try {
                // Locks the queue the read thread appends to and the video thread polls, so first
                // and last come from one snapshot.
                synchronized (mVideoToDecArray) {
                    if (mVideoToDecArray.size() >= 2) {
                        AVPacketInfo sampleFirst = mVideoToDecArray.peekFirst();
                        AVPacketInfo sampleLast  = mVideoToDecArray.peekLast();
                        if (null != sampleFirst && null != sampleLast) {
                            long ptsFirst = sampleFirst.getLong("presentation-timestamp") + sampleFirst.getLong("timestamp-offset");
                            long ptsLast = sampleLast.getLong("presentation-timestamp") + sampleLast.getLong("timestamp-offset");
                            return ptsLast - ptsFirst;
                        }
                    }
                }
            } catch (Exception e) {
                Utils.e(TAG_PLAYER, e);
            }
        } else {
            Log.printTag(FILE_NAME, 0, 20, TAG_COMMON,
                    "getVideoWidth called in incorrect state="+mPlayerRunningState);
        }
        return ulBufferLen;
    }

    @Override
    public int getBufferPercent() {
        return 0;
    }

    /**
     * Index of the segment the demuxer is reading, which runs ahead of the frames shown by the
     * amount queued.
     */
    @Override
    public int getPlayingSliceNO() {
        return mCurrentSeqNo;
    }

    @Override
    public String getCurrentSubText() {
        return null;
    }

    @Override
    public int getLastErrNO() {
        return 0;
    }


    /**
     * Width from the track format or the latest decoder output format; 0 while IDLE, INITIALIZED
     * or PREPARING.
     */
    @Override
    public int getVideoWidth() {
        int  width = 0;
        if ((PlayerState.IDLE != mPlayerRunningState) && (PlayerState.INITIALIZED != mPlayerRunningState)
                && (PlayerState.PREPARING != mPlayerRunningState)) {
            width = mVideoWidth;
        } else {
            Log.printTag(FILE_NAME, 0, 20, TAG_COMMON,
                    "getVideoWidth called in incorrect state="+mPlayerRunningState);
        }
        return width;
    }


    /**
     * Height, with the same state rule as getVideoWidth.
     */
    @Override
    public int getVideoHeight() {
        int  height = 0;
        if ((PlayerState.IDLE != mPlayerRunningState) && (PlayerState.INITIALIZED != mPlayerRunningState)
                && (PlayerState.PREPARING != mPlayerRunningState)) {
            height = mVideoHeight;
        } else {
            Log.printTag(FILE_NAME, 0, 20, TAG_COMMON,
                    "getVideoHeight called in incorrect state="+mPlayerRunningState);
        }
        return height;
    }

    /**
     * Parses url as an XML document. With a LOCALURL element, each CLIPINFO inside the first
     * CLIPSINFO becomes one segment: its URL is the LOCALURL text plus "&" and each CLIPPARAM
     * text, its length is DURATION and its start offset the sum of earlier durations. An ADURL
     * document adds no segments. Any exception, including a missing CLIPSINFO or a non-integer
     * DURATION, empties the list; the result is whether any segment was added.
     */
    private boolean makeSegmentInfoList(String url) {
        try {
            mMediaInfoLst.clear();

            // DOCTYPE declarations are turned off where the parser supports that feature, and
            // entity references are not expanded in the parsed string.
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            try {
                docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Parser does not support this feature; entity expansion is turned off below
            }
            docFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            // StringReader makes the url text itself the document to parse.
            Document docRoot = docBuilder.parse(new InputSource(new StringReader(url)));
            NodeList nodeLocalUrl = docRoot.getElementsByTagName("LOCALURL");
            NodeList nodeADUrl = docRoot.getElementsByTagName("ADURL");

            if(null != nodeLocalUrl && nodeLocalUrl.getLength() > 0) {
                Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER, "To parse 5min-mp4-joint-url...");
                long starterPos             = 0;
                String strLocalUrl = nodeLocalUrl.item(0).getTextContent();
                NodeList listClipsInfo  = docRoot.getElementsByTagName("CLIPSINFO");
                NodeList lstClips = ((Element)listClipsInfo.item(0)).getElementsByTagName("CLIPINFO");
                // Example: durations 300 and 200 give segments at offsets 0 and 300 and a total of
                // 500; each DURATION value is stored as given and used as microseconds elsewhere.
                for (int i = 0; i < lstClips.getLength(); ++i) {
                    long      segDuration   = 0;
                    String    strFullUrl    = strLocalUrl;
                    Node      nodeClipInfo  = lstClips.item(i);
                    // Only element children are examined, so text and whitespace between them are
                    // skipped; several CLIPPARAM children are each appended with their own "&".
                    for (Node nodeParam = nodeClipInfo.getFirstChild(); null != nodeParam; nodeParam = nodeParam.getNextSibling()) {
                        if (Node.ELEMENT_NODE != nodeParam.getNodeType()) {
                            continue;
                        }
                        if (TextUtils.equals(nodeParam.getNodeName(), "DURATION")) {
                            segDuration = Integer.parseInt(nodeParam.getTextContent());
                        } else if (TextUtils.equals(nodeParam.getNodeName(), "CLIPPARAM")) {
                            strFullUrl += "&";
                            strFullUrl += nodeParam.getTextContent();
                        }
                    }
                    Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                           "add one segment(" + i + ") |url=" + strFullUrl
                            + "|duration=" + segDuration + "|starter_offset=" + starterPos);
                    MediaSegmentInfo segmentInfo = new MediaSegmentInfo(strFullUrl, segDuration,
                            starterPos, null, 0);
                    mMediaInfoLst.add(segmentInfo);
                    starterPos += segDuration;
                }
                mDuraionInMicroSec = starterPos;
            } else if(null != nodeADUrl && nodeADUrl.getLength() > 0) {
                Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER, "To parse ad-joint-url...");
            } else {
                throw new Exception("Unsupported segment format:" + url);
            }
        } catch(Exception e) {
            Log.printTag(FILE_NAME, 0, 10, TAG_PLAYER, "Exception caught!! msg=" + e.getMessage());
            e.printStackTrace();
            mMediaInfoLst.clear();
        }
        return !mMediaInfoLst.isEmpty();
    }

    /**
     * Marks now as time zero for getSystemClock.
     */
    private void resetSystemClock() {
        mPlayerStartTime = System.currentTimeMillis();
    }

    /**
     * Milliseconds since the last resetSystemClock.
     */
    private long getSystemClock() {
        return System.currentTimeMillis() - mPlayerStartTime;
    }

	/**
	 * Waits until a decoded sample is due or judges how late it is, and returns whether to output
	 * it. Due time in ms is pts/1000 minus the stream's start offset plus its blocked time.
	 * Example: first frame 10,000 ms at clock 50 gives offset 9,950; a frame at 10,040 ms is due
	 * at 90, so at clock 70 it sleeps about 10 ms and returns true; at clock 400 it is 310 ms late
	 * and returns false.
	 */
	private boolean synchronizeToSystemClock(long packetTimestamp, boolean isVideo) {
        final String strPrefix = isVideo ? "[video_thread][sync]" : "[audio_thread][sync]";
        final long blockedTime = isVideo ? mTotalBlockedVideoThread : mTotalBlockedAudioThread;
        final long starterOffset = isVideo ? mVideoOffsetToSystemClock : mAudioOffsetToSystemClock;
        // Adding blocked time moves the due time later by however long the thread waited, since
        // the wall clock kept running meanwhile.
        long finalSampleTimeMillSec = packetTimestamp / 1000 - starterOffset + blockedTime;
        // A due time before clock zero is clamped to 0, which is then judged late against the
        // current clock.
        if (finalSampleTimeMillSec < 0) {
            Log.printTag(FILE_NAME, 0, 20, TAG_PLAYER,
                    strPrefix+"Illegal sample timestamp!! sample_output="+(packetTimestamp/1000)+", block="+blockedTime+
                    ", start_offset="+starterOffset);
            finalSampleTimeMillSec = 0;
        }
        Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                strPrefix+"final-pts="+finalSampleTimeMillSec+" (input="+(packetTimestamp/1000)+", offset="+starterOffset+
                ", block="+blockedTime+"), system="+getSystemClock());

	    long    deltaSampleTimeMillSec = finalSampleTimeMillSec - getSystemClock();
	    boolean isSynchronized     = false;
	    if (deltaSampleTimeMillSec >= 0L) {
            try {
                long sleepTick = deltaSampleTimeMillSec;
                long tickUnit  = 10;
                long elapsedTime = 0, deltaTime = 0;
                Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                        strPrefix+"sleep val="+deltaSampleTimeMillSec+"... pts="+finalSampleTimeMillSec+
                        ", system="+getSystemClock());
                // Sleeps in 10 ms steps and subtracts the measured elapsed time, so oversleeping
                // shortens the remaining wait; the last 10 ms or less are not slept.
                while (sleepTick > tickUnit) {
	                elapsedTime = System.currentTimeMillis();
	                Thread.sleep(tickUnit);
	                deltaTime = System.currentTimeMillis() - elapsedTime;
	                sleepTick -= deltaTime;
                }
	            isSynchronized = true;
            } catch (InterruptedException e) {
                // An interrupt, as from Stop, ends the wait and the sample is reported as not
                // synchronized.
                Log.printTag(FILE_NAME, 0, 20, TAG_PLAYER,
                        strPrefix+"Synchronization-sleep interrupted!!");
                isSynchronized = false;
            }
        } else {
	        // Late samples: up to SYNC_LOW ms late are still output; anything later returns false
	        // and the caller drops the sample.
	        if (Math.abs(deltaSampleTimeMillSec) <= SYNC_LOW) {
                Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                        strPrefix+"a little late... val="+deltaSampleTimeMillSec);
	            isSynchronized = true;
	        } else if (Math.abs(deltaSampleTimeMillSec) <= SYNC_HIGH) {
                Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                        strPrefix+"high late... val="+deltaSampleTimeMillSec);
	            isSynchronized = false;
	        } else if (Math.abs(deltaSampleTimeMillSec) <= SYNC_SERIOUS) {
                Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                        strPrefix+"serious late... val="+deltaSampleTimeMillSec);
	            isSynchronized = false;
	        } else {
                Log.printTag(FILE_NAME, 0, 20, TAG_PLAYER,
                        strPrefix+"fatal late!! val="+deltaSampleTimeMillSec);
	            isSynchronized = false;
	        }

	    }
	    return isSynchronized;
	}

	/**
	 * Paces an audio sample against the last video frame's timestamp, both in microseconds. If
	 * audio is ahead it sleeps the difference and returns true; level or behind by at most 200,000
	 * µs returns true at once; further behind returns false. Example: audio 5,030,000 and video
	 * 5,000,000 sleep 30 ms.
	 */
	private boolean synchronizeAudioToVideo(long audioTimestampUs, long videoTimestampUs) {
	    boolean    isSynchronized     = false;
	    if (audioTimestampUs > videoTimestampUs) {
            isSynchronized = true;
            Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                    "[audio_thread][sync]sleep val="+(audioTimestampUs-videoTimestampUs)+" (audio="+audioTimestampUs+
                            ", video="+videoTimestampUs+")");
            long sleepTick = audioTimestampUs-videoTimestampUs;
            try {
                // Dividing by 1000 drops the sub-millisecond remainder, so a 1,500 µs lead sleeps
                // 1 ms.
                Thread.sleep(sleepTick / 1000);
            } catch (InterruptedException e) {
                // An interrupt ends the sleep and the sample is not output.
                Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                        "[audio_thread][sync]Synchronization-sleep interrupted!!");
                isSynchronized = false;
            }
        } else {
	        long deltaSampleTimeUs = Math.abs(audioTimestampUs - videoTimestampUs);
	        if (deltaSampleTimeUs <= SYNC_LOW * 1000) {
                Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                        "[audio_thread][sync]a little late... val="+deltaSampleTimeUs);
	            isSynchronized = true;
	        } else if (deltaSampleTimeUs<= SYNC_HIGH * 1000) {
                Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                        "[audio_thread][sync]high late... val="+deltaSampleTimeUs);
	            isSynchronized = false;
	        } else if (deltaSampleTimeUs <= SYNC_SERIOUS * 1000) {
                Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                        "[audio_thread][sync]serious late... val="+deltaSampleTimeUs);
	            isSynchronized = false;
	        } else {
                Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                        "[audio_thread][sync]fatal late!! val="+deltaSampleTimeUs);
	            isSynchronized = false;
	        }
	    }
	    return isSynchronized;
	}


    /**
     * Runs the blocking part of loading: opens the start segment's demuxer, selects a video and an
     * audio track, configures and starts both decoders and seeks to the in-segment start. Success
     * is posted to mInternalMsgHandler as INTERNAL_MSG_SUCC_LOAD; no tracks, a missing stream or
     * any exception goes to mMainHandler as 1052, 1053 or 1051.
     */
    private class ThreadPrepare extends Thread {
        private String file_url = "";
        private long start_pos = 0;

        public ThreadPrepare(String url, long start_pos) {
            file_url = url;
            this.start_pos = start_pos;
        }

        @Override
        public void run() {
            try {
                mCurrentDemuxer = new MediaExtractor();
                mCurrentDemuxer.setDataSource(file_url);
                if (0 == mCurrentDemuxer.getTrackCount()) {
                    Log.printTag(FILE_NAME, 0, 10, TAG_PLAYER,
                            "No track found in url="+file_url);
                    Message msgError = new Message();
                    msgError.what = 1052;
                    msgError.arg1 = (int)mStartPos;
                    msgError.arg2 = PlayerState.PREPARING.ordinal();
                    mMainHandler.sendMessage(msgError);
                    return;
                }
                for(int iIndx = 0; iIndx < mCurrentDemuxer.getTrackCount(); ++iIndx) {
                    MediaFormat format = mCurrentDemuxer.getTrackFormat(iIndx);
                    String sMime = format.getString(MediaFormat.KEY_MIME);
                    if(sMime.startsWith("video/")) {
                        // Max input size, width and height are read from the track format before
                        // the decoder is created; a failure reading them ends in the catch below
                        // as 1051.
                        mVideoMaxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                        mVideoWidth        = format.getInteger(MediaFormat.KEY_WIDTH);
                        mVideoHeight       = format.getInteger(MediaFormat.KEY_HEIGHT);
                        mCurrentDemuxer.selectTrack(iIndx);
                        mVideoStreamIndex = iIndx;
                        mDecoderVideo = MediaCodec.createDecoderByType(sMime);
                        // The track's duration is replaced with the total of all segments before
                        // configure, giving the decoder the length of the whole joint stream.
                        format.setLong(MediaFormat.KEY_DURATION, mDuraionInMicroSec);

                        // The video decoder renders straight to the surface; the audio decoder
                        // below gets no surface, and the audio thread copies its output to the
                        // AudioTrack.
                        mDecoderVideo.configure(format, mSurfaceView.getHolder().getSurface(), null, 0);
                        Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                                "Found video(index="+iIndx+")="+format);
                    } else if(sMime.startsWith("audio/")){
                        mAudioMaxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                        mAudioSampleRate   = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        mCurrentDemuxer.selectTrack(iIndx);
                        mAudioStreamIndex = iIndx;
                        mDecoderAudio = MediaCodec.createDecoderByType(sMime);
                        format.setLong(MediaFormat.KEY_DURATION, mDuraionInMicroSec);

                        mDecoderAudio.configure(format, null, null, 0);
                        Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                                "Found audio(index="+iIndx+")="+format);
                    }
                    // Scanning stops once both a video and an audio track are selected, so later
                    // tracks stay unselected.
                    if (INVALID_INDEX != mVideoStreamIndex && INVALID_INDEX != mAudioStreamIndex) {
                        break;
                    }
                }
                if (INVALID_INDEX != mVideoStreamIndex && INVALID_INDEX != mAudioStreamIndex) {
                    // No seek at offset 0 or when the offset is not inside this segment;
                    // SEEK_TO_PREVIOUS_SYNC moves to the sync sample at or before the offset, so
                    // playback may begin a little earlier than asked.
                    if (start_pos > 0 &&
                            start_pos < mMediaInfoLst.get(mCurrentSeqNo).getLong("duration-in-us")) {
                        mCurrentDemuxer.seekTo(start_pos, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    }

                    // Both decoders are started here so they are ready when Start launches the
                    // decoding threads.
                    mDecoderVideo.start();
                    mDecoderAudio.start();
                    mInternalMsgHandler.sendEmptyMessage(INTERNAL_MSG_SUCC_LOAD);
                } else {
                    Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                            "Not support Fragmentary media!! A("+mAudioStreamIndex+")/V("+mVideoStreamIndex+")");
                    Message msgError = new Message();
                    msgError.what = 1053;
                    msgError.arg1 = (int)mStartPos;
                    msgError.arg2 = PlayerState.PREPARING.ordinal();
                    mMainHandler.sendMessage(msgError);
                }
            } catch(Exception e) {
                Utils.e(TAG_PLAYER, e);
                Message msgError = new Message();
                msgError.what = 1051;
                msgError.arg1 = (int)mStartPos;
                msgError.arg2 = PlayerState.PREPARING.ordinal();
                mMainHandler.sendMessage(msgError);
            }
        }
    }

    /**
     * Producer for both decode queues, running from load until Stop, EOS or an error. Each pass
     * first performs any pending seek, ends buffering once a queue is full, reports PREPARED after
     * preloading, then reads one sample into a recycled or new packet of its stream. At a segment
     * end it opens the next segment; after the last it sets mIsEOS.
     */
    private class ThreadReadPacket extends Thread {
        @Override
        public void run() {
            try {
                while ((!interrupted()) && (PlayerState.STOPPED != mPlayerRunningState)) {
                    long targetSeekToPos = INVALID_TIMESTAMP;
                    synchronized (mLockSeekingAction) {
                        if (null != mThrAudioDecoding && mThrAudioDecoding.isAlive()) { // a seek before Start waits for the decoding threads
                            targetSeekToPos  = mPosToSeek;
                            mPosToSeek = INVALID_TIMESTAMP;
                        }
                    }
                    // Seek: the flag plus one permit on each ToDec semaphore wakes a decoding
                    // thread blocked on an empty queue, which sees the flag and goes to wait on
                    // its lock; the loop below polls every 10 ms until both threads report WAITING
                    // before the queues are emptied.
                    if (INVALID_TIMESTAMP != targetSeekToPos) {
                        mIsOnFileSeeking = true;
                        mSemVideoToDec.release();
                        mSemAudioToDec.release();
                        while (true) {
                            if (Thread.State.WAITING == mThrVideoDecoding.getState()
                                    && Thread.State.WAITING == mThrAudioDecoding.getState()) {
                                break;
                            } else {
                                Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                                        "Pending state! video-state="+mThrVideoDecoding.getState()+", audio-state="+mThrAudioDecoding.getState());
                                Thread.sleep(10);
                            }
                        }
                        // Unconsumed packets go back to the write pool with one free-slot permit
                        // each, and each ToDec semaphore is replaced by a fresh one with no
                        // permits, dropping both the count of removed packets and the wake-up
                        // permit released above.
                        while(!mVideoToDecArray.isEmpty()) {
                            AVPacketInfo pktVideo = mVideoToDecArray.pollFirst();
                            mVideoToWrtArray.addLast(pktVideo);
                            mSemVideoToWrt.release();
                        }
                        mSemVideoToDec = new Semaphore(0);
                        while (!mAudioToDecArray.isEmpty()) {
                            AVPacketInfo pktAudio = mAudioToDecArray.pollFirst();
                            mAudioToWrtArray.addLast(pktAudio);
                            mSemAudioToWrt.release();
                        }
                        mSemAudioToDec = new Semaphore(0);

                        // Same walk as in OpenPlayerByURL: target 450,000,000 with 300,000,000 µs
                        // segments gives segment 1 at offset 150,000,000. SeekTo keeps the target
                        // below the total length, so the walk ends inside the list.
                        long usecInPlaceOffset = targetSeekToPos;
                        int  targetSegmentNo   = 0;
                        for (MediaSegmentInfo mediaElement : mMediaInfoLst) {
                            if (usecInPlaceOffset < mediaElement.getLong("duration-in-us")) {
                                break;
                            } else {
                                usecInPlaceOffset -= mediaElement.getLong("duration-in-us");
                                ++targetSegmentNo;
                            }
                        }

                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "Segment in-place seeking located. no="+targetSegmentNo+", in-place-start-pos="
                                +usecInPlaceOffset+", user-seek-to-pos="+targetSeekToPos);
                        // A different segment needs a new demuxer: the old one is released, the
                        // new URL opened and its video and audio tracks selected again with their
                        // max input sizes; track errors are sent as 1052 or 1053 and the seek
                        // continues.
                        if (targetSegmentNo != mCurrentSeqNo) {
                            mCurrentDemuxer.release();
                            mCurrentDemuxer = null;
                            mCurrentDemuxer = new MediaExtractor();
                            String strFileUrl = mMediaInfoLst.get(targetSegmentNo).getString("media-url");
                            mCurrentDemuxer.setDataSource(strFileUrl);
                            Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                    "[packet_thread]Successfully open url="+strFileUrl);
                            if (0 == mCurrentDemuxer.getTrackCount()) {
                                Log.printTag(FILE_NAME, 0, 10, TAG_PLAYER,
                                        "[packet_thread]No track found in next segment!! url="+strFileUrl);
                                Message msgError = new Message();
                                msgError.what = 1052;
                                msgError.arg1 = (int)targetSeekToPos / 1000;
                                mMainHandler.sendMessage(msgError);
                            }
                            mVideoStreamIndex = INVALID_INDEX;
                            mAudioStreamIndex = INVALID_INDEX;
                            for(int iIndx = 0; iIndx < mCurrentDemuxer.getTrackCount(); ++iIndx) {
                                MediaFormat format = mCurrentDemuxer.getTrackFormat(iIndx);
                                String sMime = format.getString(MediaFormat.KEY_MIME);
                                if(sMime.startsWith("video/")) {
                                    mCurrentDemuxer.selectTrack(iIndx);
                                    mVideoStreamIndex   = iIndx;
                                    mVideoMaxInputSize  = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                                    Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                                            "[packet_thread]Found video(index="+iIndx+")="+format);
                                } else if (sMime.startsWith("audio/")) {
                                    mCurrentDemuxer.selectTrack(iIndx);
                                    mAudioStreamIndex   = iIndx;
                                    mAudioMaxInputSize  = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                                    Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                                            "[packet_thread]Found audio(index="+iIndx+")="+format);
                                }
                            }
                            if (INVALID_INDEX == mVideoStreamIndex || INVALID_INDEX == mAudioStreamIndex) {
                                Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                                        "[packet_thread]Not support Fragmentary media!! A("+mAudioStreamIndex+")/V("+mVideoStreamIndex+")");
                                Message msgError = new Message();
                                msgError.what = 1053;
                                msgError.arg1 = (int)targetSeekToPos / 1000;
                                mMainHandler.sendMessage(msgError);
                            }
                            // The new demuxer is recorded in its segment entry and positioned at
                            // the in-segment offset before buffering begins.
                            mCurrentSeqNo = targetSegmentNo;
                            mMediaInfoLst.get(mCurrentSeqNo).setObject("file-demuxer", mCurrentDemuxer);
                            mCurrentDemuxer.seekTo(usecInPlaceOffset, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        } else {
                            Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                    "Target segment is the same as currently using!!");
                            mCurrentDemuxer.seekTo(usecInPlaceOffset, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        }
                        // Clearing the seek flag and setting both buffering flags keeps the
                        // decoding threads waiting until the queues refill; the buffering block
                        // below then resets the clock and offsets.
                        mIsOnFileSeeking = false;
                        mIsOnDataBuffering = true;
                        mIsBuffering4Seeking = true;
                        continue;
                    }

                    // Buffering ends when a queue is nearly full or the last segment is read.
                    // After a seek the clock, blocked totals, clock offsets and video reference
                    // are reset so timing restarts from the first new output, and 1 is sent; after
                    // an underrun 22 is sent and the clock is kept, the decoding threads having
                    // added their waiting time to the blocked totals.
                    if (mIsOnDataBuffering && (isFullPayload() || mIsEOS)) {
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "Full of buffer!! video="+mVideoToDecArray.size()+", audio="+mAudioToDecArray.size());
	                    boolean isSeekingBuffer = mIsBuffering4Seeking;
	                    if (isSeekingBuffer) {
                            resetSystemClock();
	                        mTotalBlockedVideoThread = 0;
	                        mTotalBlockedAudioThread = 0;
	                        mVideoOffsetToSystemClock = INVALID_TIMESTAMP;
	                        mAudioOffsetToSystemClock = INVALID_TIMESTAMP;
	                        mReferencedVideoTimeUs = INVALID_TIMESTAMP;
	                        mMainHandler.sendEmptyMessage(1);
	                    } else {
	                        mMainHandler.sendEmptyMessage(22);
	                    }
	                    mIsOnDataBuffering = false;

    	                // Decoding threads are woken only when not paused; while paused, Resume
    	                // wakes them.
    	                if(mPlayerRunningState!= PlayerState.PAUSED) {
    	                    synchronized (mLockVideoThread) {
    	                        mLockVideoThread.notify();
    	                    }
    	                    synchronized (mLockAudioThread) {
    	                        mLockAudioThread.notify();
    	                    }
    	                }
                    }
                    // Reached on the pass after mIsEOS is set, after the buffering check, so the
                    // read thread ends there.
                    if (mIsEOS) {
                        break;
                    }

                    // While PREPARING, mPreloadBufferSize packets in either queue post
                    // INTERNAL_MSG_PREPARED.
                    if((PlayerState.PREPARING == mPlayerRunningState)
                        && ((mVideoToDecArray.size() >= mPreloadBufferSize)
                        || (mAudioToDecArray.size() >= mPreloadBufferSize))) {
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "Preloading is completed... video="+mVideoToDecArray.size()+", audio="+mAudioToDecArray.size());
                        mInternalMsgHandler.sendEmptyMessage(INTERNAL_MSG_PREPARED);
                    }

                    // getSampleTrackIndex names the track of the next sample, or -1 when this
                    // segment has none left; only the two selected tracks are routed.
                    int trackIndex = mCurrentDemuxer.getSampleTrackIndex();
                    boolean isReachTheEnd = false;
                    if(mVideoStreamIndex == trackIndex) {
                        // Blocks here while mBufferSize video packets are queued or being decoded;
                        // the video thread releases a permit for each packet it returns.
                        mSemVideoToWrt.acquire();
                        AVPacketInfo packetToWrt = null;
                        // A recycled packet is reused; only when the pool is empty is a new one
                        // allocated with a buffer of the current max input size.
                        synchronized (mVideoToWrtArray) {
                            packetToWrt = mVideoToWrtArray.pollFirst();
                        }
                        if (null == packetToWrt) {
                            int bufferSize = mVideoMaxInputSize;
                            ByteBuffer pktBuffer = ByteBuffer.allocate(bufferSize);
                            pktBuffer.clear();
                            // readSampleData gives a negative size when no sample is left, which
                            // marks the segment end; the packet is still queued with that size.
                            int sampleSize = mCurrentDemuxer.readSampleData(pktBuffer, 0);
                            isReachTheEnd = sampleSize <= 0;
                            long pktPTS = mCurrentDemuxer.getSampleTime();
                            // The segment's start offset travels with the packet and the decoding
                            // threads add it to the sample time, so timestamps run on across
                            // segment joins: sample time 1,000,000 in a segment starting at
                            // 300,000,000 becomes 301,000,000.
                            long pktDurationOffset = mMediaInfoLst.get(mCurrentSeqNo).getLong("start-positon-offset-in-us");
                            packetToWrt = new AVPacketInfo(pktBuffer, sampleSize, bufferSize, pktPTS, 0, pktDurationOffset);
                        } else {
                            // The recycled buffer grows when a later segment declares a larger max
                            // input size; growing discards its old content.
                            packetToWrt.reAllocateIfNecessary(mVideoMaxInputSize);
                            ByteBuffer pktBuffer = (ByteBuffer)packetToWrt.getObject("buffer");
                            pktBuffer.clear();

                            int sampleSize = mCurrentDemuxer.readSampleData(pktBuffer, 0);
                            isReachTheEnd = sampleSize <= 0;
                            packetToWrt.setInteger("payload", sampleSize);
                            packetToWrt.setLong("presentation-timestamp", mCurrentDemuxer.getSampleTime());
                            packetToWrt.setLong("timestamp-offset", mMediaInfoLst.get(mCurrentSeqNo).getLong("start-positon-offset-in-us"));
                            packetToWrt.setObject("buffer", pktBuffer);
                        }
                        synchronized (mVideoToDecArray) {
                            mVideoToDecArray.addLast(packetToWrt);
                        }
                        // One permit per queued packet lets the video thread take exactly that
                        // many.
                        mSemVideoToDec.release();
                        // The demuxer advances only past a sample that was read, so at the end it
                        // stays put until the segment is switched.
                        if(!isReachTheEnd) {
                            mCurrentDemuxer.advance();
                        }
                    } else if(mAudioStreamIndex == trackIndex) {
                        // The audio path mirrors the video one with the audio queues, semaphores
                        // and max input size.
                        mSemAudioToWrt.acquire();
                        AVPacketInfo packetToWrt = null;
                        synchronized (mAudioToWrtArray) {
                            packetToWrt = mAudioToWrtArray.pollFirst();
                        }
                        if (null == packetToWrt) {
                            int bufferSize = mAudioMaxInputSize;
                            ByteBuffer pktBuffer = ByteBuffer.allocate(bufferSize);
                            int sampleSize = mCurrentDemuxer.readSampleData(pktBuffer, 0);
                            isReachTheEnd = sampleSize <= 0;
                            long pktPTS = mCurrentDemuxer.getSampleTime();
                            long pktDurationOffset = mMediaInfoLst.get(mCurrentSeqNo).getLong("start-positon-offset-in-us");
                            packetToWrt = new AVPacketInfo(pktBuffer, sampleSize, bufferSize, pktPTS, 0, pktDurationOffset);
                        } else {
                            packetToWrt.reAllocateIfNecessary(mAudioMaxInputSize);
                            ByteBuffer pktBuffer = (ByteBuffer)packetToWrt.getObject("buffer");
                            pktBuffer.clear();

                            int sampleSize = mCurrentDemuxer.readSampleData(pktBuffer, 0);
                            isReachTheEnd = sampleSize <= 0;
                            packetToWrt.setInteger("payload", sampleSize);
                            packetToWrt.setLong("presentation-timestamp", mCurrentDemuxer.getSampleTime());
                            packetToWrt.setLong("timestamp-offset", mMediaInfoLst.get(mCurrentSeqNo).getLong("start-positon-offset-in-us"));
                            packetToWrt.setObject("buffer", pktBuffer);
                        }
                        synchronized (mAudioToDecArray) {
                            mAudioToDecArray.addLast(packetToWrt);
                        }
                        mSemAudioToDec.release();
                        if(!isReachTheEnd) {
                            mCurrentDemuxer.advance();
                        }
                    } else if (-1 == trackIndex) {
                        // -1 means this segment has no more samples.
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "[packet_thread]getSampleTrackIndex reach the EOF. segment="+mCurrentSeqNo);
                        isReachTheEnd = true;
                    } else {
                        Log.printTag(FILE_NAME, 0, 60, TAG_PLAYER,
                                "[packet_thread]getSampleTrackIndex return Not-Concerned-stream...index="+trackIndex);
                    }
                    // At a segment end: after the last segment mIsEOS is set; otherwise the next
                    // segment's demuxer replaces the current one, its tracks are selected again
                    // and it is stored in its segment entry, so reading continues on the next pass
                    // with that segment's start offset.
                    if(isReachTheEnd) {
                        if (mMediaInfoLst.size() == mCurrentSeqNo + 1) {
                            Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                    "[packet_thread]Current segment is the last one!!");
                            mIsEOS = true;
                            continue; // buffering under way ends at the check above
                        } else {
                            Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                    "[packet_thread]About to open next segment...");
                            synchronized (mCurrentDemuxer) {
                                ++mCurrentSeqNo;
                                mCurrentDemuxer.release();
                                mCurrentDemuxer = new MediaExtractor();
                                String strFileUrl = mMediaInfoLst.get(mCurrentSeqNo).getString("media-url");
                                mCurrentDemuxer.setDataSource(strFileUrl);
                                Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                        "[packet_thread]Successfully open url="+strFileUrl);
                                if (0 == mCurrentDemuxer.getTrackCount()) {
                                    Log.printTag(FILE_NAME, 0, 10, TAG_PLAYER,
                                            "[packet_thread]No track found in next segment!! url="+strFileUrl);
                                    Message msgError = new Message();
                                    msgError.what = 1052;
                                    msgError.arg1 = (int)mPositionInMicroSec;
                                    msgError.arg2 = PlayerState.STARTED.ordinal();
                                    mMainHandler.sendMessage(msgError);
                                }
                                mVideoStreamIndex = INVALID_INDEX;
                                mAudioStreamIndex = INVALID_INDEX;
                                for(int iIndx = 0; iIndx < mCurrentDemuxer.getTrackCount(); ++iIndx) {
                                    MediaFormat format = mCurrentDemuxer.getTrackFormat(iIndx);
                                    String sMime = format.getString(MediaFormat.KEY_MIME);
                                    if(sMime.startsWith("video/")) {
                                        mCurrentDemuxer.selectTrack(iIndx);
                                        mVideoStreamIndex   = iIndx;
                                        mVideoMaxInputSize  = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                                        Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                                                "[packet_thread]Found video(index="+iIndx+")="+format);
                                    } else if (sMime.startsWith("audio/")) {
                                        mCurrentDemuxer.selectTrack(iIndx);
                                        mAudioStreamIndex   = iIndx;
                                        mAudioMaxInputSize  = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                                        Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                                                "[packet_thread]Found audio(index="+iIndx+")="+format);
                                    }
                                }
                                if (INVALID_INDEX == mVideoStreamIndex || INVALID_INDEX == mAudioStreamIndex) {
                                    Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                                            "[packet_thread]Not support Fragmentary media!! A("+mAudioStreamIndex+")/V("+mVideoStreamIndex+")");

                                    Message msgError = new Message();
                                    msgError.what = 1053;
                                    msgError.arg1 = (int)mPositionInMicroSec;
                                    msgError.arg2 = PlayerState.STARTED.ordinal();
                                    mMainHandler.sendMessage(msgError);
                                }
                                mMediaInfoLst.get(mCurrentSeqNo).setObject("file-demuxer", mCurrentDemuxer);
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt from Stop ends the thread quietly.
                Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                        "ThreadReadPacket receives user interruption!!");
            } catch (Exception e) {
                // Any other exception is sent as 1051 unless playback is stopped or the handler
                // already cleared.
                Utils.e(TAG_PLAYER, e);
                if( (PlayerState.STOPPED != mPlayerRunningState) && (null != mMainHandler)) {
                    Message msgError = new Message();
                    msgError.what = 1051;
                    msgError.arg1 = (int)mPositionInMicroSec;
                    msgError.arg2 = PlayerState.STARTED.ordinal();
                    mMainHandler.sendMessage(msgError);
                }
            }
        }
    }

    /**
     * Consumer for the video queue, started by Start. Each pass may begin buffering on low
     * payload, waits while paused, seeking or buffering, feeds one packet to the decoder, then
     * takes at most one output frame, renders or drops it by the system clock and updates the
     * position and the reference audio follows. It ends on Stop, at the custom end position or at
     * decoder end of stream, the last two sending 0.
     */
    private class ThreadVideoDecoding extends Thread {
        @Override
        public void run() {
            try {
                while (!interrupted() && (PlayerState.STOPPED != mPlayerRunningState)) {
                    // Either decoding thread may start buffering: it marks it as an underrun
                    // rather than a seek and sends 21; the read thread ends it when a queue fills.
                    if(!mIsOnDataBuffering && isAboutEmptyPayload()) {
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "[video_thread]Detected low payload... video="+mVideoToDecArray.size()+", audio="+mAudioToDecArray.size());
                        mIsOnDataBuffering   = true;
	                    mIsBuffering4Seeking = false;
                        mMainHandler.sendEmptyMessage(21);
                    }
                    // Waiting time here is measured: after seek buffering the decoder is flushed
                    // to drop input queued before the seek; otherwise the wait is added to the
                    // blocked total. Example: a 3,000 ms pause adds 3,000, so every later frame is
                    // due 3 s later, matching the clock that kept running.
                    if ((PlayerState.PAUSED == mPlayerRunningState) || mIsOnFileSeeking || mIsOnDataBuffering) {
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "[video_thread]about to be suspended... state="+mPlayerRunningState+", seeking="+mIsOnFileSeeking+", buffering="+mIsOnDataBuffering);
                        long elapsedTime = System.currentTimeMillis();
                        synchronized (mLockVideoThread) {
                            if ((PlayerState.PAUSED == mPlayerRunningState) || mIsOnFileSeeking || mIsOnDataBuffering) {
                                mLockVideoThread.wait(); // checked again under the lock: a notify in between is not lost
                            }
                        }
                        elapsedTime = System.currentTimeMillis() - elapsedTime;
                        if (mIsBuffering4Seeking) {
                            Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                    "[video_thread]no need add elapsed time");
                            mDecoderVideo.flush();
                        } else {
                            Log.printTag( FILE_NAME, 0, 40, TAG_PLAYER,
                                    "[video_thread]to add elapsed time"+elapsedTime);
                            mTotalBlockedVideoThread += elapsedTime;
                        }
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "[video_thread]Recover from the suspended. state="+mPlayerRunningState+", seeking="+mIsOnFileSeeking+", buffering="+mIsOnDataBuffering);
                        continue;
                    }

                    // Waits up to 10,000 µs for a free input buffer; without one the pass
                    // restarts.
                    int inIndex = mDecoderVideo.dequeueInputBuffer(10000);
                    if (inIndex < 0) {
                        Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                                "[video_thread]Codec input buffer timeout...");
                        continue;
                    }
                    // Once the last sample is read and this queue is drained, an empty input
                    // buffer flagged end of stream is queued instead of a packet.
                    if (mIsEOS && mVideoToDecArray.isEmpty()) {
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "[video_thread]queue input BUFFER_FLAG_END_OF_STREAM");
                        mDecoderVideo.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        long lTimeCost = System.currentTimeMillis();
                        // Time spent waiting for a packet also counts as blocked time, so a
                        // starved decoder is not judged late for it.
                        mSemVideoToDec.acquire();
                        mTotalBlockedVideoThread += (System.currentTimeMillis() - lTimeCost);
                        // The permit may be the seek wake-up from the read thread; the thread then
                        // loops back and waits on its lock.
                        if (mIsOnFileSeeking) {
                            Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                    "[video_thread]Signal semaphore for file seeking...");
                            continue;
                        }
                        AVPacketInfo packetToDec = null;
                        synchronized (mVideoToDecArray) {
                            packetToDec = mVideoToDecArray.pollFirst();
                        }
                        if (null == packetToDec) {
                            Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                                    "[video_thread]Empty packet!! try again...");
                            continue;
                        }

                        ByteBuffer inBuffer = mDecoderVideo.getInputBuffers()[inIndex];
                        ByteBuffer packetData = (ByteBuffer)packetToDec.getObject("buffer");
                        int packetSize = packetToDec.getInteger("payload");
                        // Timeline timestamp is sample time plus segment offset; the codec carries
                        // it to the output frame, where it drives sync and the reported position.
                        long packetPTS = packetToDec.getLong("presentation-timestamp") + packetToDec.getLong("timestamp-offset");
                        inBuffer.clear();
                        inBuffer.put(packetData);
                        Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                                "[video_thread][input]buffer_size="+packetSize+", timestamp="+packetPTS);
                        mDecoderVideo.queueInputBuffer(inIndex, 0, packetSize, packetPTS, 0);
                        // The consumed packet returns to the write pool with a free-slot permit,
                        // its bytes already copied into the codec buffer.
                        synchronized (mVideoToWrtArray) {
                            mVideoToWrtArray.addLast(packetToDec);
                        }
                        mSemVideoToWrt.release();
                    }

                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    int outIndex = mDecoderVideo.dequeueOutputBuffer(info, 10000);
                    if (outIndex >= 0) {
                        Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                                "[video_thread][output]buffer_size="+info.size+", timestamp="+info.presentationTimeUs);
                        // The first output after Start or after seek buffering sets the clock
                        // offset and zeroes the blocked total, so this frame is due at once and
                        // later ones relative to it.
                        if (INVALID_TIMESTAMP == mVideoOffsetToSystemClock) {
                            mVideoOffsetToSystemClock = info.presentationTimeUs / 1000 - getSystemClock();
                            mTotalBlockedVideoThread  = 0;
                        }
	                    boolean isSynchronized = synchronizeToSystemClock(info.presentationTimeUs, true);
	                    mPositionInMicroSec = info.presentationTimeUs;
	                    mReferencedVideoTimeUs = info.presentationTimeUs;
                        // The second argument renders the frame to the surface only when on time
                        // or slightly late; otherwise the buffer is released and the frame
                        // dropped.
                        mDecoderVideo.releaseOutputBuffer(outIndex, isSynchronized);

                        // Example: total 600,000,000 µs and skip 30,000,000 end playback at the
                        // first frame reaching 570,000,000 µs.
                        if (mSkipEndPos > 0 && mPositionInMicroSec >= mDuraionInMicroSec - mSkipEndPos) {
                            Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                    "[video_thread]Reach the custom ending position!!");

                            mMainHandler.sendEmptyMessage(0);
                            break;
                        }
                    } else if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == outIndex) {
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "[video_thread]INFO_OUTPUT_FORMAT_CHANGED msg from decoder. format="+ mDecoderVideo.getOutputFormat());
                        // A new size is stored and applied to the view through mInternalMsgHandler
                        // rather than from this thread.
                        int new_w = mDecoderVideo.getOutputFormat().getInteger(MediaFormat.KEY_WIDTH);
                        int new_h = mDecoderVideo.getOutputFormat().getInteger(MediaFormat.KEY_HEIGHT);
                        if ((new_w != mVideoWidth) || (new_h != mVideoHeight)) {
                            Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                    "[video_thread]Format changed, should re-config view...");
                            mVideoWidth = new_w;
                            mVideoHeight = new_h;
                            mInternalMsgHandler.sendEmptyMessage(INTERNAL_MSG_VIDEO_FORMAT_CHANGE);
                        }
                    } else if (MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED == outIndex) {
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "[video_thread]INFO_OUTPUT_BUFFERS_CHANGED msg from decoder.");
                    } else if (MediaCodec.INFO_TRY_AGAIN_LATER == outIndex) {
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "[video_thread]INFO_TRY_AGAIN_LATER msg from decoder.");
                    }

                    // A fresh BufferInfo has no flags, so this fires only when a dequeued output
                    // carries end of stream.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "[video_thread]BUFFER_FLAG_END_OF_STREAM msg from decoder.");
                        mMainHandler.sendEmptyMessage(0);
                        break;
                    }
                }

            } catch (InterruptedException e) {
                // An interrupt from Stop ends the thread; other failures below send 1055 unless
                // stopped.
                Log.printTag(FILE_NAME, 0, 10, TAG_PLAYER,
                        "[video_thread]InterruptedException caught!! PlayerState="+mPlayerRunningState);
                Utils.e(TAG_PLAYER, e);
            } catch (Exception e) {
                Log.printTag(FILE_NAME, 0, 10, TAG_PLAYER,
                        "[video_thread]exception caught!!");
                Utils.e(TAG_PLAYER, e);
                if (PlayerState.STOPPED != mPlayerRunningState) {
                    Log.printTag(FILE_NAME, 0, 10, TAG_PLAYER,
                            "To notity error_msg=PLAYER_API16_ERROR_VDEC_FAILED...");
                    Message msgError = new Message();
                    msgError.what = 1055;
                    msgError.arg1 = (int)mPositionInMicroSec;
                    mMainHandler.sendMessage(msgError);
                }
            }
        }
    }


    /**
     * Mirrors the video thread for audio, with its own lock, semaphores and blocked total, but
     * paces output to the last video frame instead of the system clock and copies decoded PCM into
     * the AudioTrack. It ends on Stop or at decoder end of stream, without sending a message.
     */
    private class ThreadAudioDecoding extends Thread {
        @Override
        public void run() {
            try {
                while (!interrupted() && (PlayerState.STOPPED != mPlayerRunningState)) {
                    // The same low-payload check as the video thread; whichever thread sees it
                    // first starts buffering.
                    if(!mIsOnDataBuffering && isAboutEmptyPayload()) {
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "[audio_thread]Detected low payload... video="+mVideoToDecArray.size()+", audio="+mAudioToDecArray.size());
                        mIsOnDataBuffering = true;
	                    mIsBuffering4Seeking  = false;
                        mMainHandler.sendEmptyMessage(21);
                    }
                    if ((PlayerState.PAUSED == mPlayerRunningState) || mIsOnFileSeeking || mIsOnDataBuffering) {
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "[audio_thread]about to be suspended... state="+mPlayerRunningState+", seeking="+mIsOnFileSeeking+", buffering="+mIsOnDataBuffering);
                        long elapsedTime = System.currentTimeMillis();
                        synchronized (mLockAudioThread) {
                            if ((PlayerState.PAUSED == mPlayerRunningState) || mIsOnFileSeeking || mIsOnDataBuffering) {
                                mLockAudioThread.wait(); // checked again under the lock: a notify in between is not lost
                            }
                        }
                        elapsedTime = System.currentTimeMillis() - elapsedTime;
                        // After seek buffering the audio decoder is flushed; otherwise the wait is
                        // added to the audio blocked total.
                        if (mIsBuffering4Seeking) {
                            Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                    "[audio_thread]no need add elapsed time");
                            mDecoderAudio.flush();
                        } else {
                            Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                    "[audio_thread]to add elapsed time"+elapsedTime);
                            mTotalBlockedAudioThread += elapsedTime;
                        }
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "[audio_thread]Recover from the suspended. state="+mPlayerRunningState+", seeking="+mIsOnFileSeeking+", buffering="+mIsOnDataBuffering);
                        continue;
                    }

                    int inIndex = mDecoderAudio.dequeueInputBuffer(10000);
                    if (inIndex < 0) {
                        Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                                "[audio_thread]Codec input buffer timeout...");
                        continue;
                    }
                    if (mIsEOS && mAudioToDecArray.isEmpty()) {
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "[audio_thread]queue input BUFFER_FLAG_END_OF_STREAM");
                        mDecoderAudio.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        long lTimeCost = System.currentTimeMillis();
                        // Waiting for an audio packet adds to the audio blocked total.
                        mSemAudioToDec.acquire();
                        mTotalBlockedAudioThread += (System.currentTimeMillis() - lTimeCost);
                        if (mIsOnFileSeeking) {
                            Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                    "[audio_thread]Signal semaphore for file seeking...");
                            continue;
                        }
                        AVPacketInfo packetToDec = null;
                        synchronized (mAudioToDecArray) {
                            packetToDec = mAudioToDecArray.pollFirst();
                        }
                        if (null == packetToDec) {
                            Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                                    "[audio_thread]Empty packet!! try again...");
                            continue;
                        }

                        ByteBuffer inBuffer = mDecoderAudio.getInputBuffers()[inIndex];
                        ByteBuffer packetData = (ByteBuffer)packetToDec.getObject("buffer");
                        int packetSize = packetToDec.getInteger("payload");
                        long packetPTS = packetToDec.getLong("presentation-timestamp") + packetToDec.getLong("timestamp-offset");
                        inBuffer.clear();
                        inBuffer.put(packetData);
                        Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                                "[audio_thread][input]buffer_size="+packetSize+", timestamp="+packetPTS);
                        // The timeline timestamp queued here comes back on the output, where it is
                        // compared with the video reference.
                        mDecoderAudio.queueInputBuffer(inIndex, 0, packetSize, packetPTS, 0);
                        synchronized (mAudioToWrtArray) {
                            mAudioToWrtArray.addLast(packetToDec);
                        }
                        mSemAudioToWrt.release();
                    }

                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    int outIndex = mDecoderAudio.dequeueOutputBuffer(info, 10000);
                    if (outIndex >= 0) {
                        Log.printTag(FILE_NAME, 0, 50, TAG_PLAYER,
                                "[audio_thread][output]buffer_size="+info.size+", timestamp="+info.presentationTimeUs);
                        // The audio clock offset is set as for video, but output timing below uses
                        // only synchronizeAudioToVideo.
                        if (INVALID_TIMESTAMP == mAudioOffsetToSystemClock) {
                            mAudioOffsetToSystemClock = info.presentationTimeUs / 1000 - getSystemClock();
                            mTotalBlockedAudioThread  = 0;
                        }
	                    boolean isSynchronized = false;
	                    // Until the first video frame sets a reference, audio output is released
	                    // unplayed.
	                    if (INVALID_TIMESTAMP != mReferencedVideoTimeUs) {
	                        isSynchronized = synchronizeAudioToVideo(info.presentationTimeUs, mReferencedVideoTimeUs);
	                    }
                        // Without an AudioTrack yet, output is released unwritten; the first
                        // format change creates one.
                        if (null != mAudioRenderer && isSynchronized) {
                            ByteBuffer[] outputBuffers = mDecoderAudio.getOutputBuffers();
                            ByteBuffer outBuffer = outputBuffers[outIndex];
                            // The copy buffer only grows: outputs of 4096 then 8192 bytes
                            // reallocate once, and later 4096-byte outputs reuse the 8192-byte
                            // array.
                            if (mAudioDataSize < info.size) {
                                mAudioDataFrame = null;
                                mAudioDataFrame = new byte[info.size];
                                mAudioDataSize  = info.size;
                            }
                            if (info.size > 0) {
                                outBuffer.get(mAudioDataFrame, 0, info.size);
                                // AudioTrack.write in stream mode blocks until the data is queued,
                                // which also paces this thread.
                                mAudioRenderer.write(mAudioDataFrame, 0, info.size);
                            }
                        }
                        mDecoderAudio.releaseOutputBuffer(outIndex, isSynchronized);
                    } else if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == outIndex) {
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "[audio_thread]INFO_OUTPUT_FORMAT_CHANGED msg from decoder. format="+ mDecoderAudio.getOutputFormat());
                        int new_sampleRate = mDecoderAudio.getOutputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        // A null renderer also triggers the rebuild, so the first reported output
                        // format creates the AudioTrack.
                        if ((new_sampleRate != mAudioSampleRate) || (null == mAudioRenderer)) {
                            Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                    "[audio_thread]sample rate changed!! should re-config AudioRenderer...");
                            mAudioSampleRate = new_sampleRate;
                            mInternalMsgHandler.sendEmptyMessage(INTERNAL_MSG_AUDIO_FORMAT_CHANGE);
                        }
                    } else if (MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED == outIndex) {
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "[audio_thread]INFO_OUTPUT_BUFFERS_CHANGED msg from decoder.");
                    } else if (MediaCodec.INFO_TRY_AGAIN_LATER == outIndex) {
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "[audio_thread]INFO_TRY_AGAIN_LATER msg from decoder.");
                    }

                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.printTag(FILE_NAME, 0, 40, TAG_PLAYER,
                                "[audio_thread]BUFFER_FLAG_END_OF_STREAM msg from decoder.");
                        break;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt from Stop ends the thread; other failures below send 1056 unless
                // stopped.
                Log.printTag(FILE_NAME, 0, 10, TAG_PLAYER,
                        "[audio_thread]InterruptedException caught!! PlayerState="+mPlayerRunningState);
                Utils.e(TAG_PLAYER, e);
            } catch (Exception e) {
                Log.printTag(FILE_NAME, 0, 10, TAG_PLAYER,
                        "[audio_thread]exception caught!!");
                Utils.e(TAG_PLAYER, e);
                if (PlayerState.STOPPED != mPlayerRunningState) {
                    Log.printTag(FILE_NAME, 0, 10, TAG_PLAYER,
                            "To notity error_msg=PLAYER_API16_ERROR_ADEC_FAILED...");
                    Message msgError = new Message();
                    msgError.what = 1056;
                    msgError.arg1 = (int)mPositionInMicroSec;
                    mMainHandler.sendMessage(msgError);
                }
            }
        }
    }


    /**
     * True when either decode queue is within SAFE_ARRAY_GAP of mBufferSize; with 100 that is 95
     * or more packets.
     */
    private boolean isFullPayload() {
        return  (mVideoToDecArray.size() + SAFE_ARRAY_GAP >= mBufferSize)
                || (mAudioToDecArray.size() + SAFE_ARRAY_GAP >= mBufferSize);
    }

    /**
     * Triggers buffering from the decoding threads when either queue holds SAFE_ARRAY_GAP or fewer
     * packets; one short stream is enough, as with 80 video and 4 audio packets.
     */
    private boolean isAboutEmptyPayload() {
        if (mIsEOS || isFullPayload()) {
            return false; // the last packet is read, or the packet thread waits on a full queue: running low is not buffering
        }
        return (mVideoToDecArray.size() <= SAFE_ARRAY_GAP)
                || (mAudioToDecArray.size() <= SAFE_ARRAY_GAP);
    }

	@Override
	public int getFirstTryDecoderMode() {
		return 0;
	}

	@Override
	public int getLastTryDecoderMode() {
		return 0;
	}

	@Override
	public int getStrategyReturnCode() {
		return 0;
	}

	@Override
	public int getPlayerErrorCode() {
		return 0;
	}

	/**
	 * False without both decoders; true in STARTED or STARTED_SEEKING; in other states true only
	 * if both decoding threads are RUNNABLE at that moment, so PAUSED with the threads waiting
	 * gives false.
	 */
	@Override
	public boolean isPlaying() {
		boolean bPlaying = false;

		if (null == mDecoderVideo || null == mDecoderAudio) {
            Log.printTag(FILE_NAME, 0, 40, TAG_COMMON,
                    "isPlaying() is called when Codec is null!");
            bPlaying = false;
            return bPlaying;
        }

		if ((PlayerState.STARTED != mPlayerRunningState) && (PlayerState.STARTED_SEEKING != mPlayerRunningState)) {
			if (null != mThrVideoDecoding && null != mThrAudioDecoding) {
			    bPlaying = ((Thread.State.RUNNABLE == mThrVideoDecoding.getState()) && (Thread.State.RUNNABLE == mThrAudioDecoding.getState()));
			} else {
			    bPlaying = false;
			}
		} else {
		    bPlaying = true;
		}

		return bPlaying;
	}

	/**
	 * True in PAUSED or PAUSED_SEEKING; this class itself sets only PAUSED.
	 */
	@Override
	public boolean isPauseing() {
        return (PlayerState.PAUSED == mPlayerRunningState) || (PlayerState.PAUSED_SEEKING == mPlayerRunningState);
	}

    @Override
    public int getPlayerDescriptionId() {
        return 3;
    }

    @Override
    public void setExtraDownloadInfo(int getvInfoTime, int getKeyTime,
            int asyncTime, int getFirstTsTime, int getm3u8Time,
            int testSpeedTimeLen) {
    }

    @Override
    public void setXYaxis(int xAxis) {
    }

    @Override
    public boolean isSwitchingView() {
        return false;
    }

	@Override
	public void isForcedToShutdownHardwareAcceleration(boolean isForcedToShutdownHardwareAcceleration) {
	}

    /**
     * One demuxed sample moving between a decode queue and a write pool: its buffer, payload size,
     * buffer capacity, timestamps and segment offset. Fields are reached by string key; a key
     * matches only when spelled exactly as a constant, unknown keys are logged and ignored, and
     * getters then return -1 or null.
     */
    private class AVPacketInfo {
       public static final String KEY_PTS         = "presentation-timestamp";
       public static final String KEY_DTS         = "decoding-timestamp";
       public static final String KEY_TIMESTAMP_OFFSET = "timestamp-offset";
       public static final String KEY_BUFFER      = "buffer";
       public static final String KEY_PAYLOAD     = "payload";
       public static final String KEY_CAPACITY    = "capacity";

       private ByteBuffer data_buffer    = null;
       private int data_size      = 0;
       private int buffer_capacity   = 0;
       private long pts             = 0;
       private long dts             = 0;
       private long duration_offset = 0;

       /**
        * The read thread always passes 0 for dts.
        */
       public AVPacketInfo(ByteBuffer data_buffer,
                        int  data_size,
                        int  buffer_capacity,
                        long pts,
                        long dts,
                        long duration_offset) {
            this.data_buffer    = data_buffer;
            this.data_size      = data_size;
            this.buffer_capacity    = buffer_capacity;
            this.pts            = pts;
            this.dts            = dts;
            this.duration_offset = duration_offset;
       }

        public void setLong(String name, long value) {
            name.toLowerCase();
            if (TextUtils.equals(KEY_PTS, name)) {
                pts = value;
            } else if (TextUtils.equals(KEY_DTS, name)) {
                dts = value;
            } else if (TextUtils.equals(KEY_TIMESTAMP_OFFSET, name)) {
                duration_offset = value;
            } else {
                Log.printTag(FILE_NAME, 0, 20, TAG_PLAYER,
                        "setLong# Unknown name="+name);
            }
        }

        public long getLong(String name) {
            long value  = -1;
            name.toLowerCase();
            if (TextUtils.equals(KEY_PTS, name)) {
                value = pts;
            } else if (TextUtils.equals(KEY_DTS, name)) {
                value = dts;
            } else if (TextUtils.equals(KEY_TIMESTAMP_OFFSET, name)) {
                value = duration_offset;
            } else {
                Log.printTag(FILE_NAME, 0, 20, TAG_PLAYER,
                        "getLong# Unknown name="+name);
            }
            return value;
        }

        public void setInteger(String name, Integer value) {
            name.toLowerCase();
            if (TextUtils.equals(KEY_PAYLOAD, name)) {
                data_size = value;
            } else if (TextUtils.equals(KEY_CAPACITY, name)) {
                buffer_capacity = value;
            } else {
                Log.printTag(FILE_NAME, 0, 20, TAG_PLAYER,
                        "setInteger# Unknown name="+name);
            }
        }

        public Integer getInteger(String name) {
            Integer  value = -1;
            name.toLowerCase();
            if (TextUtils.equals(KEY_PAYLOAD, name)) {
                value = data_size;
            } else if (TextUtils.equals(KEY_CAPACITY, name)) {
                value = buffer_capacity;
            } else {
                Log.printTag(FILE_NAME, 0, 20, TAG_PLAYER,
                        "getInteger# Unknown name="+name);
            }
            return value;
        }

        public void setObject(String name, Object value) {
            name.toLowerCase();
            if (TextUtils.equals(KEY_BUFFER, name)) {
                data_buffer = (ByteBuffer)value;
            } else {
                Log.printTag(FILE_NAME, 0, 20, TAG_PLAYER,
                        "Unknown name="+name);
            }
        }

        public Object getObject(String name) {
            ByteBuffer  value   = null;
            name.toLowerCase();
            if (TextUtils.equals(KEY_BUFFER, name)) {
                value = data_buffer;
            } else {
                Log.printTag(FILE_NAME, 0, 20, TAG_PLAYER,
                        "Unknown name="+name);
            }
            return value;
        }

        /**
         * Replaces the buffer with a larger empty one only when newCapacity exceeds the current
         * capacity, setting the payload to 0; a smaller or equal request keeps the existing
         * buffer.
         */
        public void reAllocateIfNecessary(int newCapacity) {
            if (newCapacity > buffer_capacity) {
                data_buffer = null;
                data_size = 0;
                buffer_capacity = newCapacity;
                data_buffer = ByteBuffer.allocate(newCapacity);
            }
        }
    };
}
