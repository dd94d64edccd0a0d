/*
 * Drives a native software decoder and adapts it to the player state machine inherited from
 * SelfMediaPlayerBase. initDecoder picks a render target from the supplied video view, hides the
 * platform views and passes the surface and its size to mNativePlayer. The native side then
 * reports back through onVideoData, onExtraVideoData and onEvent. These check mState before
 * acting, update the stored frame size and forward events to mCallBack. Most error events set
 * mState to STOPPED, notify the callback, release mAudioTrack under its own lock and then call
 * Reset, so listeners see the stopped state before teardown.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.os.Build;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.tencent.qqlive.mediaplayer.player.IPlayerBase.PlayerState;
import com.tencent.qqlive.mediaplayer.player.ISelfMediaPlayer.ISelfMediaPlayerCallBack;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_Scroll;

import pi.Log;

public class SoftWareDecMediaPlayer extends SelfMediaPlayerBase {
	
	private static final String FILE_NAME = "SoftWareDecMediaPlayer.java";
	private static final String TAG  = "MediaPlayerMgr";
	
	/**
	 * Render type codes stored in mRenderType; getViewID maps 0 to view ID 2, 1 to 1 and 3 to 3.
	 */
	public static final int RENDER_TYPE_GLSURFACE_OPENGL = 0;
	public static final int RENDER_TYPE_SURFACE_BITMAP   = 1;
	public static final int RENDER_TYPE_TEXTURE_OPENGL   = 3;
	/**
	 * Static switch read by initDecoder; when false, the scroll view branch hides the texture view
	 * and uses the GL surface type even if a texture view exists.
	 */
	private static boolean TEXTRUE_VIEW_RENDER = false;
	private  IVideoViewBase 		mViewBase = null;
    private  SurfaceView 			mSurfaceDispView = null;
    private 	TextureView 		mTextureView = null;           // 视频视图    
	/**
	 * Number of frames accepted by onVideoData; the step from zero to one is what triggers the
	 * render-start event.
	 */
	private 	int 				m_videoCount = 0;
	/**
	 * Incremented once per frame accepted by onExtraVideoData.
	 */
	private 	int 				m_extraVideoCount = 0;
	/**
	 * Defaults to the GL surface type, so if initDecoder matches neither view class, getViewID
	 * returns 2.
	 */
	private 	int 				mRenderType  = RENDER_TYPE_GLSURFACE_OPENGL;
	
	/**
	 * Only stores the view; no surface is touched until initDecoder runs.
	 */
	public SoftWareDecMediaPlayer(int playerID, IVideoViewBase view, ISelfMediaPlayerCallBack cb, int width, int height){
		super(playerID, cb, width, height);
		mViewBase = view;
		
	}
	
	/**
	 * Chooses the render surface from the view's concrete class and configures the native decoder
	 * with it. Returns -1 when setDecoderMode returns -1 and 1 for any other result; for example,
	 * a native 0 becomes 1.
	 */
	@Override
	public int initDecoder() 
    {
		Log.printTag(FILE_NAME, 0, 40, TAG,
				"initDecoder ");
    	       
    	// Plain video view: only the system surface view is used, it is set GONE, and the GL
    	// render type is chosen.
    	if( mViewBase instanceof TVK_PlayerVideoView ){
    		mSurfaceDispView = mViewBase.getSysPlayerView();
    		mTextureView = null;
    		mSurfaceDispView.setVisibility(View.GONE);
    		mRenderType = RENDER_TYPE_GLSURFACE_OPENGL;
    	}else if( mViewBase instanceof TVK_PlayerVideoView_Scroll){
    		((TVK_PlayerVideoView_Scroll)mViewBase).AddOtherSurfaceView();
    		// The scroll view adds an extra surface view first, so getSysPlayerView is read only
    		// after that call.
    		mSurfaceDispView = mViewBase.getSysPlayerView();
    		mTextureView = null;
    		// TextureView exists only from API level 14, so older systems keep mTextureView null
    		// and fall to the GL branch below.
    		if( Build.VERSION.SDK_INT >= 14 ){
    			mTextureView = mViewBase.getTextureView();
    		}
    		
			// The texture path needs both the static switch and a texture view; otherwise both
			// platform views are hidden.
			if( TEXTRUE_VIEW_RENDER == true && mTextureView != null ){
				mTextureView.setVisibility(View.VISIBLE);
				mSurfaceDispView.setVisibility(View.GONE);
				mRenderType = RENDER_TYPE_TEXTURE_OPENGL;
			}else{
				mSurfaceDispView.setVisibility(View.GONE);
				if( mTextureView != null )
					mTextureView.setVisibility(View.GONE);
				mRenderType = RENDER_TYPE_GLSURFACE_OPENGL;
			}
		}		
    	// Mode array passed to setDecoderMode; only the first two slots carry chosen values here.
    	int [] arrayDecoderMode = new int[4];	
    	arrayDecoderMode[0] = 0;
    	arrayDecoderMode[1] = -1;
    	arrayDecoderMode[2] = 0;//未使用
    	arrayDecoderMode[3] = 0;//未用
    	// Relies on one of the branches above having set mSurfaceDispView. Its current width and
    	// height are passed twice, along with the OS version from VcSystemInfo.
    	int ret = mNativePlayer.setDecoderMode(mPlayerID, mSurfaceDispView.getHolder().getSurface(), arrayDecoderMode, mSurfaceDispView.getWidth(), 
    			mSurfaceDispView.getHeight(), mSurfaceDispView.getWidth(), mSurfaceDispView.getHeight(), 0, VcSystemInfo.getOsVerInt() );
    	return (-1==ret)?-1:1;
        
    }
	
	@Override
	public void setScaleParam(int nVideoOffsetX, int nVideoOffsetY, float fScale) {
		// Scaling is accepted only for the two OpenGL render types; for any other type the call
		// just logs at level 20.
		if( mRenderType != RENDER_TYPE_GLSURFACE_OPENGL && mRenderType != RENDER_TYPE_TEXTURE_OPENGL ){
			Log.printTag(FILE_NAME, 0, 20, TAG,
					"setScaleParam(), can only use in render type GLSurface OpenGL");
		}
	}
	
	@Override
	public void Start() throws Exception{
		// PREPARED starts playback through the base class, while a paused or paused-while-seeking
		// player resumes instead. Any other state, such as STARTED or STOPPED, throws with the
		// state in the message.
		if (mState == PlayerState.PREPARED)
		{
			super.Start();
		}
		else if( mState == PlayerState.PAUSED  || mState == PlayerState.PAUSED_SEEKING )
		{
			Resume();
		}else{
			throw new Exception("error state: " + mState);
		}
	}
		
	@Override
	public void Stop() throws Exception{
		// A second Stop on an already stopped player throws instead of reaching the base class.
		if( mState == PlayerState.STOPPED ){
			throw new Exception("error state: " + mState);
		}
		super.Stop();
	}
	
	@Override
	public int getViewID(){
		// Default ID 2 matches the GL surface render type; for example, mRenderType 3 yields 3 and
		// mRenderType 1 yields 1.
		int nViewID = 2;
		if( RENDER_TYPE_TEXTURE_OPENGL == mRenderType ){
			nViewID = 3;
		}else if( RENDER_TYPE_SURFACE_BITMAP == mRenderType ){
			nViewID = 1;
		}
		return nViewID;
	}
	
	@Override
	public int getDecType(){
		// Constant decoder type reported by this software decoder player.
		return 1;
	}
	
	@Override
	public void onVideoData(byte[] ydata, byte[] udata, byte[] vdata, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		// Frames are dropped before playback starts and after stopping; STARTED, PAUSED and the
		// seeking states pass through.
		if( mState==PlayerState.IDLE 
				|| mState==PlayerState.INITIALIZED
				|| mState==PlayerState.PREPARING
				|| mState==PlayerState.PREPARED
				||  mState==PlayerState.STOPPED ){
			Log.printTag(FILE_NAME, 0, 10, TAG,
					"onVideoData, picture cannot render because state error : " + mState);
			return;	
		}
		
		// Only the first accepted frame sends event 101 to the callback, marking the start of
		// rendering; later frames just raise the count.
		if( m_videoCount == 0 )
		{
			mCallBack.onEvent(101/*EV_PLAYER_RENDER_START*/, null, 0, 0);
		}
		m_videoCount++;	
		
		// The destination size of the latest frame overwrites the size stored when the player was
		// prepared.
		mWidth         = dstWidth;
		mHeight        = dstHeight;	
		
		if( mRenderType != RENDER_TYPE_GLSURFACE_OPENGL ){
			
		}
	}
	
	@Override
	public void onExtraVideoData(byte[] ydata, byte[] udata, byte[] vdata, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		// Extra frames are accepted in more states than main frames, including PREPARING and
		// PREPARED.
		if( mState==PlayerState.IDLE 
				|| mState==PlayerState.INITIALIZED				
				||  mState==PlayerState.STOPPED ){
			Log.printTag(FILE_NAME, 0, 10, TAG,
					"onExtraVideoData,picture cannot render because state error : " + mState);
			return;
		}
		
		Log.printTag(FILE_NAME, 0, 40, TAG,
						"onExtraVideoData,  receive one frame");
		
		if( mRenderType == RENDER_TYPE_GLSURFACE_OPENGL ){
			
		}
			
		m_extraVideoCount++;
		
		mWidth         = dstWidth;
		mHeight        = dstHeight;
		
		
		
		if( mRenderType != RENDER_TYPE_GLSURFACE_OPENGL ){
			
		}
	}
		
	@Override
	public void onEvent(int nEvent, byte[] data, long param1, long param2) {
		// Each case maps a native event code onto mState and mostly forwards the same code and
		// parameters to mCallBack; codes not listed are ignored.
		switch( nEvent ){
		case 0 /*EV_PLAYER_PREPARED*/:  
			Log.printTag(FILE_NAME, 0, 40, TAG,
					"handle EV_PLAYER_PREPARED");
				
			// Prepared is accepted only while preparing; a late or repeated event is logged and
			// dropped without notifying the callback.
			if( PlayerState.PREPARING != mState ){
				Log.printTag(FILE_NAME, 0, 40, TAG,
						"handle EV_PLAYER_PREPARED state error : " + mState);
				return ;	
			}
				
			mState     = PlayerState.PREPARED;		
			// param1 and param2 arrive as longs and are cast to int before being stored as the
			// frame width and height.
			mWidth  = (int)param1;
			mHeight = (int)param2;	
			if (mCallBack != null){
				mCallBack.onEvent(0/*EV_PLAYER_PREPARED*/, null, param1, param2);
			}	
			break;
		case 1/*EV_PLAYER_COMPLETED*/: 
			Log.printTag(FILE_NAME, 0, 40, TAG,
					"handle EV_PLAYER_COMPLETED");	
			
			// This guard keeps completion from being reported or torn down a second time once the
			// player is already stopped.
			if( PlayerState.STOPPED != mState ){
				mState     = PlayerState.STOPPED;
				if (mCallBack != null){
					mCallBack.onEvent(1/*EV_PLAYER_COMPLETED*/, null, param1, param2);
				}
				// The audio track is flushed, stopped and released under its own lock, and any
				// exception is swallowed so Reset still runs.
				try
	            {
	                if (mAudioTrack != null)
	                {
	                    synchronized (mAudioTrack)
	                    {
	                        mAudioTrack.flush();
	                        mAudioTrack.stop();
	                        mAudioTrack.release();
	                    }
	                }
	            }
	            catch (Exception e)
	            {            	
	            }
				Reset();
			}
			break;
		case 2/*EV_PLAYER_SEEK_COMPLETED*/ :
			Log.printTag(FILE_NAME, 0, 40, TAG,
					"handle EV_PLAYER_SEEK_COMPLETED");	
			
			// Seek completion is valid only in a seeking state; the player returns to STARTED or
			// PAUSED to match the state it was seeking from.
			if( PlayerState.STARTED_SEEKING != mState && PlayerState.PAUSED_SEEKING != mState ){
				Log.printTag(FILE_NAME, 0, 40, TAG,
						"handle EV_PLAYER_SEEK_COMPLETED state error : " + mState);
				return ;
			}
				
			if( PlayerState.STARTED_SEEKING == mState )
			{
				mState = PlayerState.STARTED;
			}
			else if( PlayerState.PAUSED_SEEKING == mState )
			{
				mState = PlayerState.PAUSED;				
			}
			if (mCallBack != null){
				mCallBack.onEvent(2/*EV_PLAYER_SEEK_COMPLETED*/, null, param1, param2);
			}		
			
			break;
		// Event 3 has no effect on state here and is only forwarded.
		case 3:
			if (mCallBack != null){
				mCallBack.onEvent(3, null, param1, param2);
			}		
			break;		
		case 6 /*EV_PLAYER_START_BUFFERING*/: 
			Log.printTag(FILE_NAME, 0, 40, TAG,
					"handle EV_PLAYER_START_BUFFERING ");	
			if (mCallBack != null){
				mCallBack.onEvent(6/*EV_PLAYER_START_BUFFERING*/, null, param1, param2);
			}	
			break;
		case 7 /*EV_PLAYER_ENDOF_BUFFERING*/:
			Log.printTag(FILE_NAME, 0, 40, TAG,
					"handle EV_PLAYER_ENDOF_BUFFERING ");	
			if (mCallBack != null){
				mCallBack.onEvent(7/*EV_PLAYER_ENDOF_BUFFERING*/, null, param1, param2);
			}		
			break;
		case 8 /*EV_PLAYER_NOMORE_DATA*/:	
			Log.printTag(FILE_NAME, 0, 40, TAG,
					"handle EV_PLAYER_NOMORE_DATA ");		
			if( mCallBack != null ){
				mCallBack.onEvent(8/*EV_PLAYER_NOMORE_DATA*/, null, param1, param2);
			}
			break;
			
		case 9/*EV_PLAYER_REDIRECT_ADDR*/:
			Log.printTag(FILE_NAME, 0, 10, TAG,
					"handle EV_PLAYER_REDIRECT_ADDR ");
			// Unlike the other forwarded events, the redirect passes the data array through to the
			// callback.
			if (mCallBack != null){
				mCallBack.onEvent(9/*EV_PLAYER_REDIRECT_ADDR*/,data, param1, param2);
			}
			break;
		case 50 /*EV_PLAYER_ERR_UNKNOW*/:
			Log.printTag(FILE_NAME, 0, 10, TAG,
					"handle EV_PLAYER_ERR_UNKNOW ");
			// Unknown errors have no state guard, so they stop the player from any state,
			// including one that is already stopped.
			mState 		= PlayerState.STOPPED;	
			if (mCallBack != null){
				mCallBack.onEvent(50/*EV_PLAYER_ERR_UNKNOW*/, null, param1, param2);
			}
			try
            {
                if (mAudioTrack != null)
                {
                    synchronized (mAudioTrack)
                    {
                        mAudioTrack.flush();
                        mAudioTrack.stop();
                        mAudioTrack.release();
                    }
                }
            }
            catch (Exception e)
            {            	
            }
			Reset();
			break;
		case 51 /*EV_PLAYER_URL_ERROR*/:
			Log.printTag(FILE_NAME, 0, 10, TAG,
					"handle EV_PLAYER_URL_ERROR ");
			// URL errors count only during preparation; in any other state the event is logged and
			// ignored.
			if( PlayerState.PREPARING != mState ){
				Log.printTag(FILE_NAME, 0, 10, TAG,
						"handle EV_PLAYER_URL_ERROR state error : " + mState);
				return ;
			}
			
			mState 		= PlayerState.STOPPED;	
			if (mCallBack != null){
				mCallBack.onEvent(51/*EV_PLAYER_URL_ERROR*/, null, param1, param2);
			}	
			try
            {
                if (mAudioTrack != null)
                {
                    synchronized (mAudioTrack)
                    {
                        mAudioTrack.flush();
                        mAudioTrack.stop();
                        mAudioTrack.release();
                    }
                }
            }
            catch (Exception e)
            {            	
            }
			Reset();
			break;
		case 52 /*EV_PLAYER_NET_ERROR*/:
			Log.printTag(FILE_NAME, 0, 10, TAG,
					"handle EV_PLAYER_NET_ERROR ");
			mState 		= PlayerState.STOPPED;	
			if (mCallBack != null){
				mCallBack.onEvent(52/*EV_PLAYER_NET_ERROR*/, null, param1, param2);
			}	
			// This case catches only IllegalStateException and prints its trace; any other
			// exception from the audio track leaves onEvent before Reset.
			try
            {
                if (mAudioTrack != null)
                {
                    synchronized (mAudioTrack)
                    {
                        mAudioTrack.flush();
                        mAudioTrack.stop();
                        mAudioTrack.release();
                    }
                }
            }
            catch (IllegalStateException e)
            {
            	e.printStackTrace();
            }
			Reset();
			break;
		case 53 /*EV_PLAYER_OPEN_FAILED*/:
			Log.printTag(FILE_NAME, 0, 10, TAG,
					"handle EV_PLAYER_OPEN_FAILED ");
			if( PlayerState.PREPARING != mState ){
				Log.printTag(FILE_NAME, 0, 10, TAG,
						"handle EV_PLAYER_OPEN_FAILED state error : " + mState);
				return ;
			}
			
			// Open failure stops and resets without touching mAudioTrack, unlike the other error
			// cases.
			mState 		= PlayerState.STOPPED;
			if (mCallBack != null){
				mCallBack.onEvent(53/*EV_PLAYER_OPEN_FAILED*/, null, param1, param2);
			}	
			Reset();
			break;
		case 54 /*EV_PLAYER_ERR_TIMEOUT*/:
			Log.printTag(FILE_NAME, 0, 10, TAG,
					"handle EV_PLAYER_ERR_TIMEOUT ");
			mState 		= PlayerState.STOPPED;
			if (mCallBack != null){
				mCallBack.onEvent(54/*EV_PLAYER_ERR_TIMEOUT*/, null, param1, param2);
			}	
			try
            {
                if (mAudioTrack != null)
                {
                    synchronized (mAudioTrack)
                    {
                        mAudioTrack.flush();
                        mAudioTrack.stop();
                        mAudioTrack.release();
                    }
                }
            }
            catch (Exception e)
            {            	
            }
			Reset();
			break;
		// Hardware decode failure is only logged; there is no state change and no callback.
		case 55 /*EV_PLAYER_HW_DEC_FAIL*/:
			Log.printTag(FILE_NAME, 0, 10, TAG,
					"handle EV_PLAYER_HW_DEC_FAIL ");
			break;
		case 56 /*EV_PLAYER_STREAM_ERR*/:
			Log.printTag(FILE_NAME, 0, 10, TAG,
					"handle EV_PLAYER_STREAM_ERR ");
			// Stream errors follow the same order as timeouts: stop, notify, release audio, then
			// reset.
			mState 		= PlayerState.STOPPED;
			if (mCallBack != null){
				mCallBack.onEvent(56/*EV_PLAYER_STREAM_ERR*/, null, param1, param2);
			}	
			try
            {
                if (mAudioTrack != null)
                {
                    synchronized (mAudioTrack)
                    {
                        mAudioTrack.flush();
                        mAudioTrack.stop();
                        mAudioTrack.release();
                    }
                }
            }
            catch (Exception e)
            {            	
            }
			Reset();
			break;
		}
	}
}
