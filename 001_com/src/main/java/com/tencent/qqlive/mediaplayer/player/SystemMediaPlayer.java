/*
 * Adapts Android's MediaPlayer to IPlayerBase, keeping its own PlayerState in mState and reporting
 * progress to the caller's main handler as numeric message ids such as 2 (prepared), 21/22
 * (buffering start/end) and 3 (video size). Public calls run on the caller's thread and change
 * mState at once, while seeks, stop and teardown are posted to an EventHandler on a private
 * HandlerThread created by each OpenPlayerByURL. MediaPlayer listeners, a prepare timeout, a
 * play-start watchdog, a 200 ms position poll and a buffering stall watchdog all read and write
 * the same fields, and most failures end in RESET_RELEASE_MSG, which releases the player and
 * forwards one id to the caller. Stop() blocks on a semaphore until that teardown thread or a 2.5
 * s timer releases it. The expected order is DealDisplaySurfaceView, OpenPlayerByURL, Start once
 * message 2 arrives, then Pause, Resume, SeekTo and Stop as needed.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.tencent.qqlive.mediaplayer.utils.TCSemaphore;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.QQLiveTextureView;
import com.tencent.qqlive.mediaplayer.view.QQLiveVideoViewer;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_Scroll;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import pi.Log;

public class SystemMediaPlayer   implements IPlayerBase
{
    // log info
    private           final   String       TAG = "MediaPlayerMgr";
    private           final   String       FILE_NAME = "SystemMediaPlayer.java";

    /**
     * Static, so shared by every instance; DealDisplaySurfaceView uses it to pick TextureView
     * output when the device is API 14 or later and a texture view exists. Nothing in this class
     * reassigns it.
     */
    private         static boolean         IS_USE_TEXTUREVIEW = true;

    // handle Message define.
    private          static final int      OPEN_MSG                 = 1;
    private          static final int      START_MSG             = 2;
    /**
     * EventHandler.handleMessage has a case for SEEK_MSG, STOP_MSG and RESET_RELEASE_MSG; any
     * other id sent to it is logged and dropped.
     */
    private          static final int      STOP_MSG                = 5;
    private          static final int      SEEK_MSG                 = 4;
    private          static final int      RESET_RELEASE_MSG     = 6;

    /**
     * Volatile because the MediaPlayer listeners, Start and OpenPlayerByURL write it on different
     * threads; getSystemCurrentPosition stops querying MediaPlayer while it holds the error, idle
     * or completed value.
     */
    private          volatile int          mPlayeStateForSyn = 0;
    private          static final int      STATE_IDLE_SYN                = 0;
    private          static final int      STATE_PLAYING_SYN        = 1;
    private          static final int      STATE_ERROR_SYN                = -1;
    private          static final int      STATE_PLAYBACK_COMPLETED_SYN = 5;

    //////////////////////////////////////////////
    private          Handler               mMainHandler = null;
    private          Context               mContext = null;
    private          IVideoViewBase        mViewBase;
    private          SurfaceView           mSurfaceView;
    private          TextureView           mTextureView;
    private          Surface               mSurface = null;
    private          MediaPlayer           mMediaPlayer;
    /**
     * Milliseconds; onPrepared seeks here when it is positive, position getters return it while
     * PREPARED, and dealOnError overwrites it with the last known position.
     */
    private          int                   mStartPosition = 0;  // record the pos of openner for change the view.
    /**
     * Milliseconds to cut off before the end; checkBuffingEvent stops playback once the remaining
     * time minus this value is 100 ms or less, and 0 turns the check off.
     */
    private          long                 mSkipEndMilsec = 0;
    private          PlayerState           mState;   // player state.
    private          int                   mErrorTimes;
    /**
     * Chosen by DealDisplaySurfaceView and read by OpenPlayerByURL to decide between setSurface
     * and setDisplay, so DealDisplaySurfaceView has to run before opening.
     */
    private          boolean               mIsUseTextureView = false;

    /**
     * Delay in ms of the buffering stall watchdog; static, so OpenPlayerByURL's choice of 5000 or
     * 20000 applies to every instance at once.
     */
    private          static int            TIMER_INTERVAL_CHECKBUFFERING = 20000;

    private          HandlerThread         mHandlerThread = null;
    private          EventHandler          mPlayerEventHandler = null;
    /**
     * Created with zero permits in OpenPlayerByURL; Stop() acquires it, and handleStop,
     * handleUninitPlayer or the stop timer release it so the blocked caller returns.
     */
    private          TCSemaphore           mRealsePlayerSemaphorere = null;
    /**
     * Set by the stop timer or handleStop under the semaphore's monitor so the timer releases only
     * when handleStop has not already done so; reset to false on each open.
     */
    private          volatile  boolean     isReleased = false;
    /**
     * Cached media duration in ms; 0 means not yet known, and several getters fill it lazily from
     * MediaPlayer.getDuration().
     */
    private          int                   mBaseDuration = 0;
    /**
     * Counts 200 ms poll ticks; the full buffering check runs when it reaches a multiple of
     * CHECK_BUFFER_FREQUENT, so every 8 × 200 = 1600 ms.
     */
    private          int                   mcheckBufferCount = 0;
    /**
     * Last accepted playback position in ms; GetCurrentPostion returns it, and the 200 ms poll
     * refreshes it through getSystemCurrentPosition.
     */
    private          int                   mBasePosition = 0;
    /**
     * Position seen at the previous full buffering check; an unchanged value while STARTED is read
     * as a stall. Static, so it is shared by every instance.
     */
    private          static long     mLastPlayPos = 0;
    private          static final int      CHECK_BUFFER_FREQUENT = 8;
    /**
     * Set when a seek completes in STARTED_SEEKING so the first full check after the seek does not
     * report buffering for a position that has not moved yet.
     */
    private          static boolean        mIsResumeFromSeek = false;
    private          static final int      CHECK_BUFFING_TIME = 200;
    /**
     * 300000 ms is five minutes; onCompletion uses it to tell a true end from one that stops
     * early.
     */
    private          static final int      ONCOMPLETED_THRESHOLD = 300000;  // unit: milsec
    /**
     * True when the open had a start position; marks the seek issued from onPrepared so
     * onSeekComplete uses mStartPosition and does not send message 1 for it.
     */
    private          boolean               mIsSkipHead = false;
    /**
     * Becomes true once a full check sees the position differ from mStartPosition; the 15 s start
     * watchdog fires its error only while it is still false.
     */
    private          boolean               mIsStartGetCurrentPosChange = false;
    /**
     * Position captured when the stall watchdog was armed (or the seek target from seek_Async);
     * mCheckBufferStatus compares against it when it runs.
     */
    private          long                  beforeBufferPosition = 0;
    private          boolean               mIsBuffering = false;
    private          int                   mBufferPercent = 0;

    /**
     * Runs checkBuffingEvent every 200 ms from Start until handleUninitPlayer cancels it.
     */
    private          Timer                 mCheckBuffingTimer;
    private          boolean               mThreadContinue = true;

    private          static final int      SEEK_CAN_STOP_TIME = 3000;   // a time seek closer than this to the end completes playback.


    /**
     * Accepts the callback only in PREPARING: moves to PREPARED, caches the duration, sizes the
     * output to the video, seeks to the start position if any, and then sends message 2 so the
     * caller may call Start, which requires PREPARED.
     */
    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(MediaPlayer mp)
        {
            // A late callback after teardown finds STOPPED here and is ignored.
            if (PlayerState.PREPARING != mState){
                Log.printTag(FILE_NAME, 0, 40, TAG, "onPrepared() is called in a wrong situation, mState=" + String.valueOf(mState));
                return;
            }

            // Cancelled before anything else so the prepare timeout cannot send 1001 for a player
            // that did prepare.
            destroyCheckPreparingTimer();

            // Prepared.
            mState = PlayerState.PREPARED;
            mBaseDuration = mp.getDuration();
            // Sizing the surface or texture buffer to the video's own width and height lets the
            // custom view classes lay out with the video's aspect.
            if (!mIsUseTextureView) {
                if (mSurfaceView != null && mSurfaceView instanceof QQLiveVideoViewer)
                {
                    ((QQLiveVideoViewer) mSurfaceView).setVideoWidthAndHeight(mp.getVideoWidth(), mp.getVideoHeight());
                    mSurfaceView.getHolder().setFixedSize(mp.getVideoWidth(), mp.getVideoHeight());
                }
            }
            if (mIsUseTextureView) {
                if (mTextureView != null && mTextureView instanceof QQLiveTextureView)
                {
                    ((QQLiveTextureView) mTextureView).setVideoWidthAndHeight(mp.getVideoWidth(), mp.getVideoHeight());
                    mTextureView.getSurfaceTexture().setDefaultBufferSize(mp.getVideoWidth(), mp.getVideoHeight());
                }
            }

            // Completion of this seek reaches onSeekComplete with mIsSkipHead set; mBasePosition
            // is set now so position getters report the start point before the seek finishes.
            if (mStartPosition > 0){
                Log.printTag(FILE_NAME, 0, 40, TAG, "onPrepared(), and seekto:" + mStartPosition);
                mp.seekTo(mStartPosition);
                mBasePosition = mStartPosition;
            }

            int msgID = 2;
            if (mMainHandler != null){
                mMainHandler.sendEmptyMessage(msgID);
            }

        }
    };

    /**
     * Records completion for the position poll first, then separates a real end from an early
     * stop. Example: duration 3,600,000 and position 1,200,000 give 1,200,000 > 300,000 and
     * 2,400,000 > 300,000 remaining, so the event goes to dealOnError as an I/O error and ends as
     * 1009; otherwise RESET_RELEASE_MSG with obj 0 makes handleUninitPlayer send id 0 to the
     * caller.
     */
    MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            // Written before the state check, so even a callback that is then ignored stops
            // getSystemCurrentPosition from querying MediaPlayer.
            mPlayeStateForSyn = STATE_PLAYBACK_COMPLETED_SYN;
            if (PlayerState.STARTED != mState
                    && PlayerState.PAUSED != mState
                    && PlayerState.STARTED_SEEKING != mState
                    && PlayerState.PAUSED_SEEKING != mState){
                Log.printTag(FILE_NAME, 0, 40, TAG, "onCompletion() is called in a wrong situation, mState=" + String.valueOf(mState));
                return;
            }
            if (mMediaPlayer == null){
                Log.printTag(FILE_NAME, 0, 40, TAG, "onCompletion() is called, but mMediaPlayer is Null!");
                return;
            }
            // The position compared here is the cached mBasePosition, refreshed at most 200 ms
            // earlier by the poll.
            long duration = GetDuration();
            int msgID = 0;
            if (GetCurrentPostion() > ONCOMPLETED_THRESHOLD && duration > 0
                    && (duration - GetCurrentPostion() > ONCOMPLETED_THRESHOLD)){
                msgID = 200;
            }
            if (200 == msgID){
                Log.printTag(FILE_NAME, 0, 40, TAG, "onCompletion() is called, but (duration - GetCurrentPostion()) > " + ONCOMPLETED_THRESHOLD + "!");
                dealOnError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            else{
                // obj becomes the what of the message handleUninitPlayer sends to the caller; arg1
                // and arg2 stay at 0 here.
                Message msgSysPlayerComp = Message.obtain(mPlayerEventHandler);
                msgSysPlayerComp.what = RESET_RELEASE_MSG;
                msgSysPlayerComp.obj = 0;
                msgSysPlayerComp.sendToTarget();
            }
        }
    };

    /**
     * Returning true from dealOnError marks the error as handled, so MediaPlayer does not go on to
     * call the completion listener for it.
     */
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
          return  dealOnError(mp, what, extra);
        }
    };

    /**
     * Only the first rendered video frame is forwarded, as id 23; every other info code is just
     * logged, and true is returned in all cases.
     */
    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener(){
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {

            Log.printTag(FILE_NAME, 0, 40, TAG, "onInfo, what: " + what + ", extra: " + extra);

            int msgID;
            switch(what)
            {
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:   // first video frame rendered
                    msgID = 23;
                    break;
                default:
                    msgID = 20;
                    break;
            }

            if (mMainHandler != null && msgID != 20){
                mMainHandler.sendEmptyMessage(msgID);
            }

            return true;
        }
    };

    /**
     * For the seek issued by onPrepared the base position is mStartPosition; otherwise
     * GetCurrentPostion returns the cached mBasePosition (or mStartPosition while PREPARED), so
     * the cache stays as the poll last set it.
     */
    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener(){
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (mMediaPlayer != null) {
                boolean firstAutoSeek = mIsSkipHead;
                if (mIsSkipHead){  // call seekto will in onPrepared.
                    mIsSkipHead = false;
                    mBasePosition = mStartPosition;
                }
                else{
                    mBasePosition = (int)GetCurrentPostion();
                }

                // Only a seeking state is completed here: buffering ends with id 22, the stall
                // watchdog is cancelled, mLastPlayPos is reset and the state goes back to PAUSED
                // or STARTED. If a user seek has moved the state into seeking before the
                // onPrepared seek completes, firstAutoSeek keeps message 1 from being sent.
                if (PlayerState.PAUSED_SEEKING != mState
                        && PlayerState.STARTED_SEEKING != mState) {
                    Log.printTag(FILE_NAME, 0, 40, TAG,
                            "onSeekComplete() is called in a wrong situation, mState="
                                    + String.valueOf(mState)
                                    + ", position:"
                                    + GetCurrentPostion());
                } else {
                    Log.printTag(FILE_NAME, 0, 40, TAG, "onSeekComplete(), and position:"
                            + GetCurrentPostion());
                    // Set the state.
                    int msgID = 0;
                    if (PlayerState.PAUSED_SEEKING == mState) {
                        mIsBuffering = false;
                        msgID = 22;
                        if (mMainHandler != null) {
                            mMainHandler.sendEmptyMessage(msgID);
                        }
                        destroyCheckBufferTimer();
                        mLastPlayPos = GetCurrentPostion();
                        mState = PlayerState.PAUSED;
                    } else if (PlayerState.STARTED_SEEKING == mState) {
                        mIsBuffering = false;
                        msgID = 22;
                        if (mMainHandler != null) {
                            mMainHandler.sendEmptyMessage(msgID);
                        }
                        destroyCheckBufferTimer();
                        mLastPlayPos = GetCurrentPostion();
                        // Lets the next full check skip one buffering detection, because the
                        // position may not have advanced yet after the seek.
                        mIsResumeFromSeek = true;
                        mState = PlayerState.STARTED;
                    }

                    if (mMainHandler != null && !firstAutoSeek) {
                        mMainHandler
                                .sendEmptyMessage(1);
                    }
                }

            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Stored only for getBufferPercent; nothing else here reads it.
            mBufferPercent = percent;
        }
    };

    /**
     * Re-sizes the chosen output to the new video size and sends id 3 with width in arg1 and
     * height in arg2.
     */
    private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (!mIsUseTextureView) {
                if (mSurfaceView != null && mSurfaceView instanceof QQLiveVideoViewer)
                {
                    ((QQLiveVideoViewer) mSurfaceView).setVideoWidthAndHeight(width, height);
                    mSurfaceView.getHolder().setFixedSize(width, height);
                }
            }
            if (mIsUseTextureView) {
                if (mTextureView != null && mTextureView instanceof QQLiveTextureView)
                {
                    ((QQLiveTextureView) mTextureView).setVideoWidthAndHeight(mp.getVideoWidth(), mp.getVideoHeight());
                    mTextureView.getSurfaceTexture().setDefaultBufferSize(mp.getVideoWidth(), mp.getVideoHeight());
                }
            }
            if (mMainHandler != null){
                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = width;
                msg.arg2 = height;
                mMainHandler.sendMessage(msg);
            }
        }
    };

    // check that the play position moves after start.
    private Timer mCheckTimer = null;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs this player,
     * which must have a Looper; the start, prepare and stall runnables all run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Delay in ms from Start to the one-time play-start check.
     */
    private static final int TIMER_INTERVAL = 15000;
    /**
     * Fires once, 15 s after Start: if the position still equals the start position, has never
     * moved, and the player is not paused, the player is torn down and the caller gets 1002 with
     * the start position and STARTED's ordinal.
     */
    Runnable mCheckStatus = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null
                    && GetCurrentPostion() == mStartPosition
                    && !mIsStartGetCurrentPosChange
                    && mState != PlayerState.PAUSED) {
                Log.printTag(FILE_NAME, 0, 10, TAG,
                        "mCheckStatus, post PLAYER_SYSPLAYER_PREPARED_BUT_NODATA");
                Message msgSysPlayerComp = Message.obtain(mPlayerEventHandler);
                msgSysPlayerComp.what = RESET_RELEASE_MSG;
                msgSysPlayerComp.arg1 = mStartPosition;
                msgSysPlayerComp.arg2 = PlayerState.STARTED.ordinal();
                msgSysPlayerComp.obj = 1002;
                msgSysPlayerComp.sendToTarget();
            }
            destroyCheckPlayStatusTimer();
        }
    };


    ///////////////////////////////////////////////////////////
    // the TimerTask for check prepare timeout.
    private          int                  TIMER_INTERVAL_CHECKPREPARING = 12000;
    private          Timer                mCheckPreparingTimer = null;
    /**
     * Reports 1001 straight to the caller's handler with the start position and PREPARING's
     * ordinal; unlike the other watchdogs it does not post RESET_RELEASE_MSG, so the player is not
     * released here.
     */
    Runnable                mCheckPreparingStatus = new Runnable()
    {
        @Override
        public void run()
        {
            if (mMediaPlayer != null && mState == PlayerState.PREPARING) {
                Log.printTag(FILE_NAME, 0, 10, TAG,
                        "mCheckPreparingStatus, post PLAYER_SYSPLAYER_PREPARE_TIMEOUT");
                int msgID = 1001;
                if (mMainHandler != null) {
                    Message msgSysPlayerErr = new Message();
                    msgSysPlayerErr.what = msgID;
                    msgSysPlayerErr.arg1 = mStartPosition;
                    msgSysPlayerErr.arg2 = PlayerState.PREPARING.ordinal();
                    mMainHandler.sendMessage(msgSysPlayerErr);
                }
            }
            destroyCheckPreparingTimer();
        }
    };

    /**
     * One-shot timer that does nothing if one is already armed; the TimerTask runs on the timer's
     * own thread, so it posts the check to mHandler, and skips the post if the timer has been
     * destroyed meanwhile.
     */
    private void startCheckPreparingTimer()
    {
        if (mCheckPreparingTimer == null) {
            mCheckPreparingTimer = new Timer("SystemMediaPlayer.startCheckPreparingTimer");
            TimerTask statusCheckTask = new TimerTask() {
                @Override
                public void run() {
                    if (mCheckPreparingTimer != null) {
                        mHandler.post(mCheckPreparingStatus);
                    }
                }
            };
            mCheckPreparingTimer.schedule(statusCheckTask, TIMER_INTERVAL_CHECKPREPARING);
        }
    }

    /**
     * Nulling the field after cancel lets the next startCheckPreparingTimer arm a fresh Timer,
     * since a cancelled Timer cannot be scheduled again.
     */
    private void destroyCheckPreparingTimer()
    {
        if (mCheckPreparingTimer != null) {
            mCheckPreparingTimer.cancel();
            mCheckPreparingTimer = null;
        }
    }


    ///////////////////////////////////////////////////////////
    // check whether buffering got stuck.
    Runnable                mCheckBufferStatus = new Runnable()
    {
        @Override
        public void run()
        {
            if (beforeBufferPosition != GetCurrentPostion())
            {
                Log.printTag(FILE_NAME, 0, 40, TAG, "mCheckBufferStatus, position not equal");
                mIsBuffering = false;
            }
            else if (PlayerState.PAUSED != mState && PlayerState.PREPARED != mState)
            {
                Log.printTag(FILE_NAME, 0, 40, TAG, "mCheckBufferStatus post error");
                Message msgSysPlayerComp = Message.obtain(mPlayerEventHandler);
                msgSysPlayerComp.what = RESET_RELEASE_MSG;
                msgSysPlayerComp.arg1 = (int)beforeBufferPosition;
                msgSysPlayerComp.arg2 = mState.ordinal();
                msgSysPlayerComp.obj = 1009;
                msgSysPlayerComp.sendToTarget();
                mIsBuffering = false;
            }
            else
            {
                Log.printTag(FILE_NAME, 0, 40, TAG, "mCheckBufferStatus, paused state");
                mIsBuffering = false;
            }
        }
    };

    ///////////////////////////////////////////////////////////
    // the TimerTask that releases a waiting Stop() if the stop message is not handled in time.
    private Timer mCheckStopTimer = null;
    /**
     * Milliseconds Stop() waits for the stop message before the timer frees it.
     */
    private static final int TIMER_CHECK_STOP_TIMEOUT = 2500;
    /**
     * Arms a one-shot task that releases the Stop() semaphore after 2.5 s unless handleStop or the
     * timer itself has already set isReleased, so Stop() returns even when STOP_MSG is not
     * handled.
     */
    private void startCheckStopTimer()
    {
        if (mCheckStopTimer == null) {
            mCheckStopTimer = new Timer("SystemMediaPlayer.startCheckStopTimer");
            TimerTask stopCheckTask = new TimerTask() {
                @Override
                public void run() {
                    if (mRealsePlayerSemaphorere != null)
                    {
                        synchronized (mRealsePlayerSemaphorere)
                        {
                            if (!isReleased)
                            {
                                Log.printTag(FILE_NAME, 0, 40, TAG, "SystemMediaPlayer.startCheckStopTimer");
                                isReleased = true;
                                mRealsePlayerSemaphorere.sem_realse();
                            }
                        }
                    }
                }
            };
            // Scheduling under the timer's monitor pairs with destroyCheckStopTimer, which cancels
            // under the same monitor.
            if (mCheckStopTimer != null)
            {
                synchronized (mCheckStopTimer)
                {
                    mCheckStopTimer.schedule(stopCheckTask, TIMER_CHECK_STOP_TIMEOUT);
                }
            }
            else
            {
                if (mRealsePlayerSemaphorere != null)
                {
                    synchronized (mRealsePlayerSemaphorere)
                    {
                        if (!isReleased)
                        {
                            Log.printTag(FILE_NAME, 0, 40, TAG, "SystemMediaPlayer.startCheckStopTimer 2");
                            isReleased = true;
                            mRealsePlayerSemaphorere.sem_realse();
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from handleUninitPlayer during teardown, so a timer left over from a finished Stop()
     * does not fire later.
     */
    private synchronized void  destroyCheckStopTimer()
    {
        if (mCheckStopTimer != null) {
            synchronized (mCheckStopTimer)
            {
                mCheckStopTimer.cancel();
                mCheckStopTimer = null;
            }
        }
    }


    ///////////////////////////////////////////////////////////
    // watchdog for buffering that does not end.
    private void startCheckBufferTimer()
    {
        Log.printTag(FILE_NAME, 0, 40, TAG, "startCheckBufferTimer");
        mHandler.removeCallbacks(mCheckBufferStatus);
        mHandler.postDelayed(mCheckBufferStatus, TIMER_INTERVAL_CHECKBUFFERING);
        beforeBufferPosition = GetCurrentPostion();
        if (0 == beforeBufferPosition)
        {
            beforeBufferPosition = mStartPosition;
        }
        mIsBuffering = true;
    }

    /**
     * Removes the queued stall check and clears the buffering flag; callers that send id 22 call
     * it first.
     */
    private void destroyCheckBufferTimer()
    {
        Log.printTag(FILE_NAME, 0, 40, TAG, "destroyCheckBufferTimer");
        mHandler.removeCallbacks(mCheckBufferStatus);
        mIsBuffering = false;
    }


    ///////////////////////////////////////////////////////////
    // the TimerTask for check buffering event.
    private void startCheckBufferingEventTimer()
    {
        mCheckBuffingTimer = new Timer("SystemMediaPlayer.startCheckBufferingEventTimer");
        mCheckBuffingTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        checkBuffingEvent();
                    }
                },
                0, CHECK_BUFFING_TIME);
    }

    // check buffering event.
    // if player is playing and no player pos change, the event will be send to notice client.
    private synchronized void checkBuffingEvent()
    {
        mBasePosition = (int) getSystemCurrentPosition();
        mcheckBufferCount++;
        // only check on every CHECK_BUFFER_FREQUENT-th tick.
        if (mcheckBufferCount % CHECK_BUFFER_FREQUENT == 0)
        {
            mcheckBufferCount = 0;
            long curPosition = GetCurrentPostion();
            if (mMediaPlayer != null  )
            {
                // Example: duration 600,000, skip-end 30,000 and position 569,950 give 600,000 −
                // 569,950 − 30,000 = 50 ≤ 100, so playback stops and the caller gets id 0, the
                // same as a natural end.
                if (mBaseDuration > 0 && mState != PlayerState.STOPPED
                        && mSkipEndMilsec > 0  && ((mBaseDuration - curPosition - mSkipEndMilsec) <= 100)) {
                    Log.printTag(FILE_NAME, 0, 40, TAG,
                            "checkBuffingEvent, skip end, times: " + mSkipEndMilsec);
                    mMediaPlayer.stop();

                    // send stop message ,previous player status may be started .
                    Message msgStop = Message.obtain(mPlayerEventHandler);
                    msgStop.what = RESET_RELEASE_MSG;
                    msgStop.obj = 0;
                    msgStop.sendToTarget();
                }else {
                    if (!mIsStartGetCurrentPosChange
                            && curPosition != mStartPosition) {
                        mIsStartGetCurrentPosChange = true;
                    }
                    // While buffering: in STARTED a moved position ends buffering; in seeking
                    // states onSeekComplete sends the end instead; in IDLE, INITIALIZED,
                    // PREPARING, PREPARED, PAUSED or STOPPED it ends at once.
                    if (mIsBuffering) {
                        int msgID = 0;
                        if (mState != PlayerState.IDLE
                                && mState != PlayerState.INITIALIZED
                                && mState != PlayerState.PREPARING
                                && mState != PlayerState.PREPARED
                                && mState != PlayerState.PAUSED
                                && mState != PlayerState.STOPPED) {

                            if (mState != PlayerState.PAUSED_SEEKING
                                    && mState != PlayerState.STARTED_SEEKING) {

                                if (mState == PlayerState.STARTED) {
                                    if (mLastPlayPos != curPosition) {
                                        destroyCheckBufferTimer();
                                        mLastPlayPos = curPosition;
                                        mIsBuffering = false;
                                        msgID = 22;
                                        if (mMainHandler != null) {
                                            mMainHandler.sendEmptyMessage(msgID);
                                        }
                                        Log.printTag(FILE_NAME, 0, 40, TAG, "checkBuffing(): "
                                                + "PLAYER_INFO_ENDOF_BUFFERING"
                                                + " is sent because pos is changed.");
                                    }
                                } else {
                                    Log.printTag(FILE_NAME, 0, 20, TAG,
                                            "checkBuffing(): We find a unproceeded status "
                                                    + mState);
                                }
                            } else {
                                Log.printTag(FILE_NAME, 0, 40, TAG,
                                        "checkBuffing(): SEEKING's END_OF_BUFFERING will be sent in onSeekComplete, status "
                                                + mState);
                            }
                        } else {
                            destroyCheckBufferTimer();
                            mLastPlayPos = curPosition;
                            mIsBuffering = false;
                            msgID = 22;
                            if (mMainHandler != null) {
                                mMainHandler.sendEmptyMessage(msgID);
                            }
                            Log.printTag(FILE_NAME, 0, 40, TAG, "checkBuffing(): "
                                    + "PLAYER_INFO_ENDOF_BUFFERING"
                                    + " is sent in status " + mState);
                        }
                    } else {
                        // Not buffering: only STARTED is checked; an unchanged position since the
                        // last full check begins buffering (21) and arms the stall watchdog,
                        // unless a seek just finished or the position equals the duration.
                        if (mState != PlayerState.IDLE
                                && mState != PlayerState.INITIALIZED
                                && mState != PlayerState.PREPARING
                                && mState != PlayerState.PREPARED
                                && mState != PlayerState.PAUSED
                                && mState != PlayerState.STOPPED
                                && mState != PlayerState.PAUSED_SEEKING
                                && mState != PlayerState.STARTED_SEEKING) {
                            if (mState == PlayerState.STARTED) {
                                if (mLastPlayPos == curPosition) {
                                    if (mIsResumeFromSeek) {
                                        mIsResumeFromSeek = false;
                                    } else {
                                        // Example: mLastPlayPos 30,000 and curPosition 30,000 with
                                        // duration 600,000 send 21; a curPosition of 31,600 would
                                        // only update mLastPlayPos.
                                        if (mBaseDuration == 0) {
                                            mBaseDuration = mMediaPlayer.getDuration();
                                        }
                                        if (mBaseDuration != curPosition) {
                                            mIsBuffering = true;
                                            int msgID = 21;
                                            if (mMainHandler != null) {
                                                mMainHandler.sendEmptyMessage(msgID);
                                            }
                                            startCheckBufferTimer();
                                        }
                                    }
                                } else {
                                    mLastPlayPos = curPosition;
                                }
                            } else {
                                Log.printTag(FILE_NAME, 0, 20, TAG,
                                        "checkBuffing(): We find a unproceeded status "
                                                + mState);
                            }
                        }
                    }
                }
            }
        }
    }



    ///////////////////////////////////////////////////////////////////////////
    public  SystemMediaPlayer(Context context, Handler handler, IVideoViewBase viewBase)
    {
        // A null handler is only logged; every send to mMainHandler checks for null, so events are
        // then dropped.
        if (handler == null){
            Log.printTag(FILE_NAME, 0, 10, TAG, "SystemMediaPlayer handler is null");
        }
        mState = PlayerState.IDLE;
        mViewBase = viewBase;
        mMainHandler = handler;
        mContext = context;

        // TVK_PlayerVideoView supplies only a SurfaceView; the scroll view also supplies a
        // TextureView, fetched only on API 14 or later, where TextureView exists.
        if (viewBase instanceof TVK_PlayerVideoView){
            mSurfaceView = viewBase.getSysPlayerView();
            mTextureView = null;
        }
        else if (viewBase instanceof TVK_PlayerVideoView_Scroll){
            mSurfaceView = viewBase.getSysPlayerView();
            mTextureView = null;
            if (Build.VERSION.SDK_INT >= 14) {
                mTextureView = viewBase.getTextureView();
            }
        }
    }

    @Override
    public void setScaleParam(int offetX, int offetY, float scale) {
        Log.printTag(FILE_NAME, 0, 20, TAG, "setScaleParam can't be use in SystemMediaPlayer, return");
    }

    /**
     * Chooses the output before opening: texture output when API 14+, a texture view exists and
     * IS_USE_TEXTUREVIEW is set, which also cuts the prepare timeout to 5000 ms; otherwise the
     * SurfaceView is made visible, after AddOtherSurfaceView for the scroll view.
     */
    @Override
    public void DealDisplaySurfaceView() {
        if (Build.VERSION.SDK_INT >= 14 && mTextureView != null) {
            if (IS_USE_TEXTUREVIEW) {
                mIsUseTextureView = true;
                mTextureView.setVisibility(View.VISIBLE);
                TIMER_INTERVAL_CHECKPREPARING = 5000;
            }
            else {
                mIsUseTextureView = false;
                if (mViewBase instanceof TVK_PlayerVideoView_Scroll) {
                    ((TVK_PlayerVideoView_Scroll)mViewBase).AddOtherSurfaceView();
                }
                mSurfaceView.setVisibility(View.VISIBLE);
            }
        }
        else {
            mIsUseTextureView = false;
            if (mViewBase instanceof TVK_PlayerVideoView_Scroll) {
                ((TVK_PlayerVideoView_Scroll)mViewBase).AddOtherSurfaceView();
            }
            mSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The texture view is preferred whenever it is a QQLiveTextureView, whichever output
     * DealDisplaySurfaceView chose; requestLayout makes the new axis take effect.
     */
    @Override
    public void setXYaxis(int xyAxis) {
        if (mTextureView != null && mTextureView instanceof QQLiveTextureView)
        {
            ((QQLiveTextureView) mTextureView).setXYaxis(xyAxis);
            ((QQLiveTextureView) mTextureView).requestLayout();
        }
        else if (mSurfaceView != null && mSurfaceView instanceof QQLiveVideoViewer)
        {
            ((QQLiveVideoViewer) mSurfaceView).setXYaxis(xyAxis);
            ((QQLiveVideoViewer) mSurfaceView).requestLayout();
        }
    }

    /**
     * Accepted only in IDLE or STOPPED and throws on an empty URL. It resets the session fields,
     * builds a new HandlerThread, EventHandler, semaphore and MediaPlayer with every listener,
     * then prepares asynchronously; the result arrives through onPrepared, onError or the prepare
     * timeout.
     */
    @Override
    public void OpenPlayerByURL(String url, int playerType, int avFormat,
                               long startPostionMilsec, long skipEndMilsec, String ckey,
                              boolean isOnlyAudio)
            throws Exception
    {
        // check current states
        if (mState != PlayerState.IDLE && mState != PlayerState.STOPPED)
        {
            Log.printTag(FILE_NAME, 0, 20, TAG, "OpenPlayerByURL errPlayerState:" + mState);
            throw (new Exception("OpenPlayerByURL:player error state: " + mState));
        }
        // check params
        if (TextUtils.isEmpty(url))
        {
            Log.printTag(FILE_NAME, 0, 20, TAG, "OpenPlayerByURL url is null");
            throw (new Exception("OpenPlayerByURL:emptyURL: " + url));
        }

        mState = PlayerState.INITIALIZED;
        mPlayeStateForSyn = STATE_IDLE_SYN;
        mErrorTimes = 0;
        // The start position must fit in an int number of milliseconds.
        mStartPosition = (int) startPostionMilsec;
        mSkipEndMilsec = skipEndMilsec;
        mIsSkipHead = mStartPosition > 0;
        mBaseDuration = 0;
        mBasePosition = 0;

        // format 99 uses a shorter buffering check interval.
        if (99 == avFormat) {
            TIMER_INTERVAL_CHECKBUFFERING = 5000;
        } else {
            TIMER_INTERVAL_CHECKBUFFERING = 20000;
        }

        // Any thread left from a previous session is quit so that session's pending messages
        // cannot reach the new player.
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        mHandlerThread = new HandlerThread("SystemMediaPlayerThread");
        mHandlerThread.start();
        mPlayerEventHandler = new EventHandler(mHandlerThread.getLooper());
        mRealsePlayerSemaphorere = new TCSemaphore(0);
        isReleased = false;

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.reset();

        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnInfoListener(mInfoListener);
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);

        try
        {
            mMediaPlayer.setDataSource(mContext, Uri.parse(url));
            // The Surface wraps the TextureView's current SurfaceTexture and is released in
            // handleUninitPlayer.
            if (mIsUseTextureView && mTextureView != null) {
                mSurface = new Surface(mTextureView.getSurfaceTexture());
                mMediaPlayer.setSurface(mSurface);
            }
            else {
                mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();

            mState = PlayerState.PREPARING;
            startCheckPreparingTimer();
        }
        catch (IllegalStateException e)
        {
            destroyCheckPreparingTimer();
            Utils.e(TAG, e);
            Log.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL() IllegalStateException: " + e.toString());
            // Setup failures are not thrown; they are posted for teardown, so the caller later
            // receives 1003, 1004 or 1005 with the start position and PREPARING's ordinal.
            Message msgSysPlayerErr = Message.obtain(mPlayerEventHandler);
            msgSysPlayerErr.what = RESET_RELEASE_MSG;
            msgSysPlayerErr.arg1 = mStartPosition;
            msgSysPlayerErr.arg2 = PlayerState.PREPARING.ordinal();
            msgSysPlayerErr.obj = 1003;
            msgSysPlayerErr.sendToTarget();
        }
        catch (IllegalArgumentException e)
        {
            Utils.e(TAG, e);
            Log.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL() IllegalArgumentException: " + e.toString());
            Message msgSysPlayerErr = Message.obtain(mPlayerEventHandler);
            msgSysPlayerErr.what = RESET_RELEASE_MSG;
            msgSysPlayerErr.arg1 = mStartPosition;
            msgSysPlayerErr.arg2 = PlayerState.PREPARING.ordinal();
            msgSysPlayerErr.obj = 1004;
            msgSysPlayerErr.sendToTarget();
        }
        catch (SecurityException e)
        {
            Utils.e(TAG, e);
            Log.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL() SecurityException: " + e.toString());
            Message msgSysPlayerErr = Message.obtain(mPlayerEventHandler);
            msgSysPlayerErr.what = RESET_RELEASE_MSG;
            msgSysPlayerErr.arg1 = mStartPosition;
            msgSysPlayerErr.arg2 = PlayerState.PREPARING.ordinal();
            msgSysPlayerErr.obj = 1005;
            msgSysPlayerErr.sendToTarget();
        }
        catch (IOException e)
        {
            Utils.e(TAG, e);
            Log.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL() IOException: " + e.toString());
            // Stop() succeeds here because the state is INITIALIZED; it blocks until teardown,
            // then the I/O error is rethrown to the caller.
            Stop();
            throw e;
        }
    }

    /**
     * Pausing during a seek keeps the seeking flavour, so onSeekComplete then lands in PAUSED
     * instead of STARTED.
     */
    @Override
    public void Pause() throws Exception
    {
        // check current states
        if (mState != PlayerState.STARTED && mState != PlayerState.STARTED_SEEKING)
        {
            throw (new Exception("Pause:error state: " + mState));
        }

        Log.printTag(FILE_NAME, 0, 40, TAG, "pause");
        mMediaPlayer.pause();
        if (mState == PlayerState.STARTED_SEEKING)
        {
            mState = PlayerState.PAUSED_SEEKING;
        }
        else
        {
            mState = PlayerState.PAUSED;
        }
    }

    /**
     * Mirrors Pause: PAUSED_SEEKING resumes to STARTED_SEEKING, so the pending seek completion
     * still sends 22 and 1.
     */
    @Override
    public void Resume() throws Exception
    {
        // check current state.
        if (mState != PlayerState.PAUSED && mState != PlayerState.PAUSED_SEEKING)
        {
            throw (new Exception("Resume:error state: " + mState));
        }
        Log.printTag(FILE_NAME, 0, 40, TAG, "Resume");
        mMediaPlayer.start();
        if (mState == PlayerState.PAUSED_SEEKING){
            mState = PlayerState.STARTED_SEEKING;
        }else {
            mState = PlayerState.STARTED;
        }
    }

    /**
     * Runs on the EventHandler thread for STOP_MSG: tears down with no reason message to the
     * caller, then releases the semaphore so the blocked Stop() returns.
     */
    private synchronized void handleStop() {
        handleUninitPlayer(null);
        if (mRealsePlayerSemaphorere != null)
        {
            synchronized (mRealsePlayerSemaphorere)
            {
                if (!isReleased)
                {
                    Log.printTag(FILE_NAME, 0, 40, TAG, "SystemMediaPlayer.handleStop");
                    isReleased = true;
                }
                mRealsePlayerSemaphorere.sem_realse();
            }
        }
    }

    /**
     * Synchronized and idempotent: once STOPPED a second call does nothing. Setting STOPPED first
     * makes late listener callbacks see STOPPED and return; then MediaPlayer, Surface and all
     * timers are released, a non-null msg.obj is forwarded as the caller's what with arg1 position
     * and arg2 prior state ordinal, and the thread is quit.
     */
    public synchronized void  handleUninitPlayer(Message msg)
    {
        if (mState != PlayerState.STOPPED)
        {
            mState = PlayerState.STOPPED;
            // release resource
            if (mMediaPlayer != null)
            {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            if (mSurface != null)
            {
                mSurface.release();
                mSurface = null;
            }

            destroyCheckPlayStatusTimer();
            destroyCheckPreparingTimer();
            destroyCheckBufferTimer();
            destroyCheckStopTimer();
            if (mCheckBuffingTimer != null)
            {
                mCheckBuffingTimer.purge();
                mCheckBuffingTimer.cancel();
                mCheckBuffingTimer = null;
            }

            if (msg != null && msg.obj != null && mMainHandler != null)
            {
                // obj must be an Integer; every poster stores a boxed int. Example: an I/O error
                // at 125,000 ms in STARTED reaches the caller as what 1009, arg1 125000, arg2
                // STARTED's ordinal.
                int msgWhat = (Integer) msg.obj;
                Message msgSysPlayerErr = Message.obtain();
                msgSysPlayerErr.what = msgWhat;
                msgSysPlayerErr.arg1 = msg.arg1;
                msgSysPlayerErr.arg2 = msg.arg2;
                mMainHandler.sendMessage(msgSysPlayerErr);
                mMainHandler = null;
            }

            // Quitting from inside this thread's own handleMessage stops the looper after the
            // current message; later queued seek or stop messages are not run.
            if (mHandlerThread != null) {
                mHandlerThread.quit();
                mHandlerThread = null;
            }
            // a Stop() waiting now loses its message with the thread and its timer above: release it here
            if (mRealsePlayerSemaphorere != null)
            {
                mRealsePlayerSemaphorere.sem_realse();
            }
        }
    }

    /**
     * Throws in STOPPED or IDLE, including after an error or completion has already torn the
     * player down. Otherwise it arms the 2.5 s stop timer, posts STOP_MSG and blocks the calling
     * thread on the semaphore until handleStop, handleUninitPlayer or that timer releases it.
     */
    @Override
    public void Stop() throws Exception
    {
        if (mState == PlayerState.STOPPED || mState == PlayerState.IDLE) {
            throw (new Exception("Stop:error state: " + mState));
        }

        startCheckStopTimer();
        Message msgSysPlayerComp = Message.obtain(mPlayerEventHandler);
        msgSysPlayerComp.what = STOP_MSG;
        msgSysPlayerComp.sendToTarget();
        mRealsePlayerSemaphorere.sem_acquire();
    }

    /**
     * Allowed in STARTED, PAUSED or either seeking state; the state switches to the seeking
     * flavour that matches play or pause before the seek is queued, and onSeekComplete switches it
     * back.
     */
    @Override
    public void SeekTo(int value, int mode) throws Exception
    {
        if (mState != PlayerState.STARTED && mState != PlayerState.PAUSED
                && mState != PlayerState.STARTED_SEEKING
                && mState != PlayerState.PAUSED_SEEKING)
        {
            throw (new Exception("SeekTo:error state: " + mState));
        }

        if (mState != PlayerState.STARTED && mState != PlayerState.STARTED_SEEKING)
        {
            mState = PlayerState.PAUSED_SEEKING;
        }
        else
        {
            mState = PlayerState.STARTED_SEEKING;
        }

        Log.printTag(FILE_NAME, 0, 40, TAG, "In SysPlayer SeekTo: value= " + value + " mode= " + mode);
        if (mBaseDuration == 0)
        {
            mBaseDuration = mMediaPlayer.getDuration();
        }

        // mode 2: value is a time in milliseconds; mode 4: value is a percentage.
        if (( (mode == 2)
                && (mBaseDuration != 0)  && ((mBaseDuration - value) < SEEK_CAN_STOP_TIME) )
                || ( (mode == 4) && (value == 100)) )
        {
            Log.printTag(FILE_NAME, 0, 40, TAG, "In SysPlayer SeekTo, near to end, value= " + value + " mode= " + mode);
            Message msgSysPlayerComp = Message.obtain(mPlayerEventHandler);
            msgSysPlayerComp.what = RESET_RELEASE_MSG;
            msgSysPlayerComp.obj = 0;
            msgSysPlayerComp.sendToTarget();
        }
        else if (mode == 2)
        {
            Message msgStartPlayer = Message.obtain(mPlayerEventHandler);
            msgStartPlayer.what = SEEK_MSG;
            msgStartPlayer.arg1 = value;
            msgStartPlayer.sendToTarget();
        }
        else if (mode == 4)
        {
            if (mBaseDuration == 0)
            {
                mBaseDuration = mMediaPlayer.getDuration();
            }
            // Example: duration 600,000 and value 50 give 600,000 × 50 / 100 = 300,000 ms.
            int seekPostion = (mBaseDuration * value / 100);
            Message msgStartPlayer = Message.obtain(mPlayerEventHandler);
            msgStartPlayer.what = SEEK_MSG;
            msgStartPlayer.arg1 = seekPostion;
            msgStartPlayer.sendToTarget();

        }
        else
        {
            Log.printTag(FILE_NAME, 0, 20, TAG, "Wrong Seek Mode: " + mode);
        }

    }

    /**
     * Before playback starts, and after stop, it returns the cached value; from STARTED onward it
     * fetches the duration once while the cache is 0 or less.
     */
    @Override
    public long GetDuration()
    {
        if (mMediaPlayer == null
                || mState == PlayerState.IDLE
                || mState == PlayerState.INITIALIZED
                || mState == PlayerState.PREPARING
                || mState == PlayerState.PREPARED
                || mState == PlayerState.STOPPED
                )
        {
            return mBaseDuration;
        }
        if (mBaseDuration <= 0)
        {
            mBaseDuration = mMediaPlayer.getDuration();
        }
        return mBaseDuration;
    }

    /**
     * Never queries MediaPlayer: it returns mStartPosition while PREPARED and otherwise the cache,
     * which the 200 ms poll refreshes, so the value can lag playback by up to one poll period.
     */
    @Override
    public long GetCurrentPostion()
    {
        if (mMediaPlayer == null || mState == PlayerState.IDLE
                || mState == PlayerState.INITIALIZED || mState == PlayerState.PREPARING
                || mState == PlayerState.STOPPED )
        {
            return mBasePosition;
        }
        if (mState == PlayerState.PREPARED)
        {
            return mStartPosition;
        }
        return mBasePosition;
    }

    @Override
    public int GetPlayedTime()
    {
        return 0;
    }

    /**
     * Returns 0 outside STARTED, PAUSED and the seeking states, PREPARED included; getVideoHeight
     * below follows the same rule.
     */
    @Override
    public int getVideoWidth(){
        int videoWidth = 0;
        if (mMediaPlayer == null || mState == PlayerState.IDLE
                || mState == PlayerState.INITIALIZED || mState == PlayerState.PREPARING
                || mState == PlayerState.PREPARED|| mState == PlayerState.STOPPED )
        {
            Log.printTag(FILE_NAME, 0, 40, TAG,
                    "getVideoWidth() is called in improper situation: " + mState);
        }
        else {
            videoWidth = mMediaPlayer.getVideoWidth();
        }
        return videoWidth;
    }

    @Override
    public int getVideoHeight(){
        int videoHeight = 0;
        if (mMediaPlayer == null || mState == PlayerState.IDLE
                || mState == PlayerState.INITIALIZED || mState == PlayerState.PREPARING
                || mState == PlayerState.PREPARED|| mState == PlayerState.STOPPED )
        {
            Log.printTag(FILE_NAME, 0, 40, TAG,
                    "getVideoHeight() is called in improper situation: " + mState);
        }
        else {
            videoHeight = mMediaPlayer.getVideoHeight();
        }
        return videoHeight;
    }

    @Override
    public int getBufferPercent()
    {
        return mBufferPercent;
    }

    /**
     * True for PREPARED, STARTED, PAUSED and both seeking states, so a paused session counts as
     * playing; isPauseing tells paused apart.
     */
    @Override
    public boolean isPlaying()
    {
        boolean isPlaying = false;
        if (mMediaPlayer == null)
        {
            Log.printTag(FILE_NAME, 0, 40, TAG, "isPlaying() is called when mMediaPlayer is null!");
        }
        else
        {
            isPlaying = (mState == PlayerState.PREPARED
                    || mState == PlayerState.STARTED
                    || mState == PlayerState.PAUSED
                    || mState == PlayerState.STARTED_SEEKING
                    || mState == PlayerState.PAUSED_SEEKING);

        }
        return isPlaying;
    }

    @Override
    public boolean isPauseing()
    {
        return PlayerState.PAUSED == mState || PlayerState.PAUSED_SEEKING == mState;
    }

    @Override
    public int getViewID()
    {
        // 3: texture view, 1: surface view
        return mIsUseTextureView
                ? 3
                : 1;
    }

    @Override
    public void setExtraDownloadInfo(int getvInfoTime, int getKeyTime,
                                     int asyncTime, int getFirstTsTime,
                                     int getm3u8Time, int errCode)
    {

    }

    @Override
    public int getPlayerDescriptionId()
    {
        return 1;
    }

    @Override
    public void setDisplay(SurfaceHolder holder)
    {
        mMediaPlayer.setDisplay(holder);
    }


    ///////////////////////////////////////////////////////////////////////////
    @Override
    public long getPlayerBufferLen()
    {
        return 0;
    }

    @Override
    public int getPlayingSliceNO()
    {
        return 0;
    }

    @Override
    public String getCurrentSubText()
    {
        return "";
    }

    @Override
    public void setTcpTimeOut(int timeout, int retryTimes)
    {

    }

    @Override
    public int getLastErrNO()
    {
        return 0;
    }

    @Override
    public void setAdConfig(int timeoutMilliSec, int isMaxSpeed, int isVip, int bakDomainRetry)
    {

    }

    @Override
    public int getFirstTryDecoderMode()
    {
        return 0;
    }

    @Override
    public int getLastTryDecoderMode()
    {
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

    @Override
    public boolean isSwitchingView() {
        return false;
    }

    @Override
    public void isForcedToShutdownHardwareAcceleration(boolean isForciblyClose)
    {

    }

    ///////////////////////////////////////////////////////////////////////////
    // Async function
    ///////////////////////////////////////////////////////////////////////////
    private class EventHandler extends Handler
    {
        public EventHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the HandlerThread built by OpenPlayerByURL, so seeks, stop and teardown run one
         * at a time in the order posted.
         */
        @Override
        public void handleMessage(Message msg){
            switch (msg.what)
            {
                case SEEK_MSG:
                    seek_Async(msg.arg1);
                    break;

                case STOP_MSG:
                    handleStop();
                    break;

                case RESET_RELEASE_MSG:
                    handleUninitPlayer(msg);
                    break;

                default:
                    Log.printTag(FILE_NAME, 0, 40, TAG, "eventHandler unknow msg");
                    break;
            }
        }
    }

    /**
     * One-shot 15 s timer armed by Start; it posts mCheckStatus to mHandler, and does nothing if a
     * timer is already armed.
     */
    private void startCheckPlayStatusTimer()
    {
        if (mCheckTimer == null) {
            mCheckTimer = new Timer("SystemMediaPlayer.startCheckPlayStatusTimer");
            TimerTask statusCheckTask = new TimerTask() {
                @Override
                public void run() {
                    if (mCheckTimer != null) {
                        mHandler.post(mCheckStatus);
                    }
                }
            };
            mCheckTimer.schedule(statusCheckTask, TIMER_INTERVAL);
        }
    }

    private void destroyCheckPlayStatusTimer()
    {
        if (mCheckTimer != null) {
            mCheckTimer.cancel();
            mCheckTimer = null;
        }
    }

    /**
     * Accepted only in PREPARED. Marking the sync state as playing lets getSystemCurrentPosition
     * query MediaPlayer; mLastPlayPos starts at the start position so the first full check
     * measures movement from there, and the start watchdog and 200 ms poll are then armed.
     */
    @Override
    public void Start() throws Exception
    {
        // check current state.
        if (mState != PlayerState.PREPARED)
        {
            throw (new Exception("Start state: " + mState));
        }
        mPlayeStateForSyn = STATE_PLAYING_SYN;
        mMediaPlayer.start();
        mState = PlayerState.STARTED;

        mIsStartGetCurrentPosChange = false;
        startCheckPlayStatusTimer();

        mLastPlayPos = mStartPosition;
        startCheckBufferingEventTimer();
    }

    /**
     * Runs on the EventHandler thread. If already buffering only the stall baseline moves to the
     * seek target; otherwise buffering starts with id 21 and the stall watchdog is armed. An
     * IllegalStateException from seekTo is only logged, leaving the state in seeking.
     */
    private void seek_Async(int seekPosition)
    {
        if (mMediaPlayer == null)
        {
            Log.printTag(FILE_NAME, 0, 40, TAG, "seek_Async() error, null pointer: ");
            return;
        }
        try
        {
            mMediaPlayer.seekTo(seekPosition);
            if (mIsBuffering)
            {
                beforeBufferPosition = seekPosition;
            }
            else
            {
                mIsBuffering = true;
                int msgID = 21;
                if (mMainHandler != null){
                    mMainHandler.sendEmptyMessage(msgID);
                }
                startCheckBufferTimer();
            }
        }
        catch (IllegalStateException e)
        {
            Log.printTag(FILE_NAME, 0, 10, TAG, "seek_Async exception: ");
        }
    }

    /**
     * Shared by the error listener and early completion. Marks the sync state as error, cancels
     * the stall watchdog, records the resume position and prior state, maps what/extra to a reason
     * id, and posts teardown. Example: what MEDIA_ERROR_UNKNOWN, extra MEDIA_ERROR_IO at 90,000 of
     * 600,000 in STARTED gives 2043, then 1009, with arg1 90000.
     */
    private boolean dealOnError(MediaPlayer mp, int what, int extra)
    {
        mPlayeStateForSyn = STATE_ERROR_SYN;
        Log.printTag(FILE_NAME, 0, 40, TAG, "OnError: mState= " + mState
                + " what = " + what + " extra = " + extra);

        destroyCheckBufferTimer();
        int lastState = mState.ordinal();
        int position;
        // While preparing or prepared no playback position exists yet, so the start position is
        // reported instead.
        if (mState == PlayerState.PREPARING || mState == PlayerState.PREPARED){
            position = mStartPosition;
        }
        else {
            position = mBasePosition;
            int currentPosition = (int)GetCurrentPostion();
            if (0 < currentPosition && currentPosition < mBaseDuration) {
                mBasePosition = currentPosition;
                position = mBasePosition;
            }
            mStartPosition = mBasePosition;
        }

        mIsSkipHead = mStartPosition > 0;

        int msgID;
        // extra is checked first; only when it matches no listed case does what decide, with 1000
        // as the fallback.
        switch (extra)
        {
            case MediaPlayer.MEDIA_ERROR_IO:
                msgID = 2043;
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                msgID = 2043;
                break;
            case -1003:
                msgID = 2043;
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                msgID = 1006;
                break;
            case -1005:
                msgID = 2043;
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                msgID = 1007;
                break;
            default:
                switch (what)
                {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        msgID = 1000;
                        break;
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        msgID = 2014;
                        break;
                    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                        msgID = 1008;
                        break;
                    default:
                        msgID = 1000;
                        break;
                }
                break;
        }
        // I/O class errors are reported as abnormal buffer data so the player gets reopened.
        if (2043 == msgID){
            Log.printTag(FILE_NAME, 0, 40, TAG, "Do reopen ErrorTimes= " + mErrorTimes);
            msgID = 1009;
        }
        Message msgSysPlayerComp = Message.obtain(mPlayerEventHandler);
        msgSysPlayerComp.what = RESET_RELEASE_MSG;
        msgSysPlayerComp.arg1 = position;
        msgSysPlayerComp.arg2 = lastState;
        msgSysPlayerComp.obj = msgID;
        msgSysPlayerComp.sendToTarget();
        return true;
    }

    /**
     * The only place that calls MediaPlayer.getCurrentPosition, used by the 200 ms poll. A reading
     * is accepted only when it is above 0 and not past the duration; for example, a reading of 0
     * just after a seek keeps the previous cached value.
     */
    private long getSystemCurrentPosition()
    {
        if (mMediaPlayer == null || mState == PlayerState.IDLE
                || mState == PlayerState.INITIALIZED || mState == PlayerState.PREPARING
                || mState == PlayerState.STOPPED )
        {
            return mBasePosition;
        }
        if (mState == PlayerState.PREPARED) {
            return mStartPosition;
        }
        // After an error, before Start, or after completion, the cache is returned without
        // querying MediaPlayer.
        if (STATE_ERROR_SYN == mPlayeStateForSyn
                || STATE_IDLE_SYN == mPlayeStateForSyn
                || STATE_PLAYBACK_COMPLETED_SYN == mPlayeStateForSyn) {
            return mBasePosition;
        }
        int position = mMediaPlayer.getCurrentPosition();
        if (0 < position && position <= GetDuration()) {
            mBasePosition = position;
        }
        return mBasePosition;
    }
}
