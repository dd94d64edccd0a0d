/*
 * Connects an ad page's JavaScript to native code in both directions. Calls marked
 * @AdJavascriptInterface arrive from the page, have any JSON property strings parsed into typed
 * values, and are forwarded to the Handler given at construction; parse failures and missing
 * fields go back to the page through sendErrorMessage instead. The fire* methods go the other way:
 * each builds a script string that calls mraidview and passes it to injectJavaScript. This
 * override injects nothing until the page has called mraidLoaded, which sets the mraidReady flag;
 * anything fired before that is dropped, not queued.
 */
package com.tencent.ads.mraid;

import com.tencent.ads.js.AdJsBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广点通mraid API接口
 *
 */
public class MraidJsBridge extends AdJsBridge {

	/**
	 * Set only by mraidLoaded and never reset here; while it is false, injectJavaScript discards
	 * every script, error messages included.
	 */
	private boolean mraidReady = false;
	/**
	 * Receives every call from the page; the constructor rejects null, so the forwarding methods
	 * need no null checks.
	 */
	private final Handler handler;

	/**
	 * Native side of the bridge, with one method per page call; adGetProgress and
	 * mraidGetAndroidVersion are the two whose return values the page receives, through
	 * getProgress and getAndroidVersion.
	 */
	public interface Handler extends AdJsBridge.Handler {
		void mraidClose();
		void mraidOpen(String url);
		void mraidUseCustomClose(Boolean shouldUseCustomClose);
		void mraidExpand(int width, int height, boolean useCustomClose, boolean isModal, String url);
		void mraidResize(int width, int height, int offsetX, int offsetY, String customClosePosition, boolean allowOffscreen);
		void mraidSetOrientationProperties(boolean allowOrientationChange, String forceOrientation);
		void mraidStorePicture(String url);
		void mraidPlayVideo(String url);
		void mraidCreateCalendarEvent(String description, String summary, String location, String start, String end);
		void mraidLoaded();
		void adGetParams(String fidListStr);
		float adGetProgress();
		void adPauseVideo();
		void adResumeVideo();
		void adViewMore(String url);
		void adRemoveRichAd();
		void adSetObjectViewable(int uiNumber, boolean isViewable);
		void adGetUrlsForVids(String[] vidListStr, String cbFuncName);
		int mraidGetAndroidVersion();
		void stageReady();
	}

	/**
	 * The parent constructor receives the name and handler before the null check, so it has
	 * already run when this constructor throws.
	 */
	public MraidJsBridge(String injectedName, Handler handler) {
		super(injectedName, handler);
        if (handler == null) {
            throw new IllegalArgumentException("handler null");
        }
		this.handler = handler;
	}

    public boolean isMraidReady(){
    	return mraidReady;
    }
    
	/**
     * 用来向前端返回一个错误消息
     *
     * @param message 错误消息内容
     * @param action 发起这个消息的方法
     */
   public void sendErrorMessage(String message, String action){
		// For example, sendErrorMessage("Missing start time", "createCalendarEvent") yields
		// mraidview.fireErrorEvent('Missing start time','createCalendarEvent'); unlike the other
		// scripts, this one has no window prefix.
		String js = "mraidview.fireErrorEvent('" + message + "','" + action + "');";
       this.injectJavaScript(js);
   }

	/**
	 * 向前端触发一个ready事件
	 *
	 */
   public void fireReadyEvent(){
		String js = "window.mraidview.fireEvent('ready');";
       this.injectJavaScript(js);
	}

   	/**
   	 * 向前端触发一个stateChange事件
   	 *
   	 * @param state 当前广告状态
   	 */
   public void fireStateChange(String state) {
		// The state is sent as a quoted JS string, so "expanded" yields
		// window.mraidview.fireEvent('stateChange', 'expanded');.
		String js = "window.mraidview.fireEvent('stateChange', '" + state + "');";
       this.injectJavaScript(js);
	}

   	/**
   	 * 向前端触发一个viewableChange事件
   	 *
   	 */
   public void fireViewableChange(boolean status) {
		// The boolean is concatenated bare, so the page receives the JS literal true or false.
		String js = "window.mraidview.fireEvent('viewableChange', " + status + ");";
       this.injectJavaScript(js);
	}

   	/**
   	 * 向前端触发一个sizechange事件
   	 *
   	 * @param width 当前广告宽度
   	 * @param height 当前广告高度
   	 */
   public void fireSizeChange(int width, int height) {
		// Both sizes are bare numeric arguments: 320 and 50 give fireEvent('sizeChange', 320, 50).
		String js = "window.mraidview.fireEvent('sizeChange', " + width + ", " + height + ");";
       this.injectJavaScript(js);
	}

   	/**
   	 * 向前端触发一个property事件
   	 *
   	 * @param eventName 事件名称
   	 * @param value 事件的值
   	 */
   public void firePropertyEvent(String eventName, String value) {
		// eventName becomes an unquoted object key and value becomes a quoted string, so
		// ("volume", "0.5") builds {volume:'0.5'}; eventName must therefore work as an unquoted
		// object-literal key.
		String js = "window.mraidview.fireEvent('property', {" + eventName + ":'" + value + "'});";
       this.injectJavaScript(js);
	}

	/**
	 * 向前端触发一个duration事件
	 *
	 */
    public void fireVideoDurationChange(int duration) {
		// The duration is passed as a bare integer argument.
		String js = "window.mraidview.fireEvent('durationChange', "+duration+");";
        this.injectJavaScript(js);
    }

    /**
     * 向前端触发一个landing page被关闭的事件
     *
     */
    public void fireLandingPageDismiss() {
		String js = "window.mraidview.fireEvent('landingPageDismiss');";
        this.injectJavaScript(js);
    }

    /**
     * 向前端触发一个App对用户不可见的事件
     *
     */
    public void fireApplicationResignActive() {
		String js = "window.mraidview.fireEvent('applicationResignActive');";
        this.injectJavaScript(js);
    }

    /**
     * 向前端触发一个App对用户可见的事件
     *
     */
    public void fireApplicationBecomeActive() {
		String js = "window.mraidview.fireEvent('applicationBecomeActive');";
        this.injectJavaScript(js);
    }

	/**
	 * Sends scripts to the inherited webView only after mraidLoaded; before that, every fire* call
	 * and error message does nothing.
	 */
	protected void injectJavaScript(String js){
        if (mraidReady) {
            webView.injectJavaScript(js);
        }
	}

	/**
	 * 前端mraid.close方法，应用层会根据当前广告状态调整要怎么做
	 */
	@AdJavascriptInterface
	public void close() {
        // The handler decides from the ad's current state what closing means.
        handler.mraidClose();
	}

	/**
	 * 前端mraid open，会引导用户执行open属性中的URL
	 *
	 * @param url
	 */
	@AdJavascriptInterface
	public void open(String url) {
        handler.mraidOpen(url);
	}

	/**
	 * 告诉mraid使用自定义的关闭按钮
	 *
	 * @param shouldUseCustomClose 是否使用自定义关闭按钮
	 */
	@AdJavascriptInterface
	public void useCustomClose(final boolean shouldUseCustomClose) {
        handler.mraidUseCustomClose(shouldUseCustomClose);
	}

	/**
	 * 让广告全屏打开
	 *
	 * @param expandPropertiesJSON expand属性的jsonstring
	 * @param url 嵌入全屏广告的html内容或url地址
	 */
	@AdJavascriptInterface
	public void expand(String expandPropertiesJSON, String url) {
		try {
			// All four keys are required. getInt and getBoolean throw JSONException when a key is
			// missing or cannot be converted, and then the handler is never called and the page
			// gets an error event. Example:
			// {"width":320,"height":480,"useCustomClose":false,"isModal":true}.
			JSONObject expandProperties = new JSONObject(expandPropertiesJSON);
			int width = expandProperties.getInt("width");
			int height = expandProperties.getInt("height");
			boolean useCustomClose = expandProperties.getBoolean("useCustomClose");
			boolean isModal = expandProperties.getBoolean("isModal");
            // url comes from the separate argument, not from the JSON, and is forwarded unchanged.
            handler.mraidExpand(width,height,useCustomClose,isModal,url);
		} catch (JSONException e) {
			// This goes through injectJavaScript, so the error is dropped if mraidLoaded has not
			// yet been called.
			this.sendErrorMessage("Error occured when parsing expandProperties", "expand");
		}
	}

	/**
	 * As with expand, every resize property is required, and one missing key means the handler is
	 * never called. The handler takes offsetX and offsetY before customClosePosition, which is not
	 * the order the JSON is read in.
	 */
	@AdJavascriptInterface
	public void resize(String resizePropertiesJSON) {
		try {
			JSONObject resizeProperties = new JSONObject(resizePropertiesJSON);
			int width = resizeProperties.getInt("width");
			int height = resizeProperties.getInt("height");
			String customClosePosition = resizeProperties.getString("customClosePosition");
			int offsetX = resizeProperties.getInt("offsetX");
			int offsetY = resizeProperties.getInt("offsetY");
			boolean allowOffscreen = resizeProperties.getBoolean("allowOffscreen");
			handler.mraidResize(width,height,offsetX,offsetY,customClosePosition,allowOffscreen);
		} catch (JSONException e) {
			this.sendErrorMessage("Error occured when parsing resizeProperties", "resize");
		}
	}

	/**
	 * allowOrientationChange and forceOrientation must both be present; otherwise the page gets an
	 * error event instead of a handler call.
	 */
	@AdJavascriptInterface
	public void setOrientationProperties(String orientationPropertiesJSON) {
		try {
			JSONObject orientationProperties = new JSONObject(orientationPropertiesJSON);
			boolean allowOrientationChange = orientationProperties.getBoolean("allowOrientationChange");
			String forceOrientation = orientationProperties.getString("forceOrientation");
			handler.mraidSetOrientationProperties(allowOrientationChange, forceOrientation);
		} catch (JSONException e) {
			this.sendErrorMessage("Error occured when parsing orientationProperties", "setOrientationProperties");
		}
	}

	/**
	 * Only forwards the URL; fetching and saving the picture are left to the handler.
	 */
	@AdJavascriptInterface
	public void storePicture(String urlString) {
        handler.mraidStorePicture(urlString);
	}

	@AdJavascriptInterface
	public void playVideo(String vUrl) {
        handler.mraidPlayVideo(vUrl);
	}

	@AdJavascriptInterface
	public void createCalendarEvent(String calendarEventPropertiesJSON) {
		// description, summary and location are optional and default to empty strings; start and
		// end are required.
		try {
			JSONObject calendarEventProperties = new JSONObject(calendarEventPropertiesJSON);
			String description = null;
			if(calendarEventProperties.has("description")){
				description = calendarEventProperties.getString("description");
			}else{
				description = "";
			}
			String summary = null;
			if(calendarEventProperties.has("summary")){
				summary = calendarEventProperties.getString("summary");
			}else{
				summary = "";
			}
			String location = null;
			if(calendarEventProperties.has("location")){
				location = calendarEventProperties.getString("location");
			}else{
				location = "";
			}
			String start = null;
			if(calendarEventProperties.has("start")){
				start = calendarEventProperties.getString("start");
			}
			String end = null;
			if(calendarEventProperties.has("end")){
				end = calendarEventProperties.getString("end");
			}

			// start and end are null only when their keys are absent. Start is checked first, so
			// if both are missing the page sees only "Missing start time".
			if(start == null){
				this.sendErrorMessage("Missing start time", "createCalendarEvent");
				return;
			}

			if(end == null){
				this.sendErrorMessage("Missing end time", "createCalendarEvent");
				return;
			}

			// start and end are passed as the raw strings from the page; they are not parsed here.
			handler.mraidCreateCalendarEvent(description,  summary, location, start,  end);
		} catch (JSONException e) {
			this.sendErrorMessage("Error occured when parsing calendar event properties", "createCalendarEvent");
		}
	}

    @AdJavascriptInterface
    public void mraidLoaded() {
        // The flag is set before the handler is notified, so any event the handler fires in
        // response, such as ready, is actually injected.
        mraidReady = true;
        handler.mraidLoaded();
    }

    @AdJavascriptInterface
    public void getParams(String fidListStr){
    	handler.adGetParams(fidListStr);
    }

	/**
	 * The handler's float is returned to the page as the result of this call.
	 */
	@AdJavascriptInterface
	public float getProgress() {
		return handler.adGetProgress();
	}

    @AdJavascriptInterface
    public void pauseVideo(){
    	handler.adPauseVideo();
    }

    @AdJavascriptInterface
    public void resumeVideo(){
    	handler.adResumeVideo();
    }

    @AdJavascriptInterface
    public void viewMore(String viewMoreUrl){
    	handler.adViewMore(viewMoreUrl);
    }

    @AdJavascriptInterface
    public void removeRichAd(){
    	handler.adRemoveRichAd();
    }

    @AdJavascriptInterface
    public void setObjectViewable(int uiNumber, boolean isViewable){
    	handler.adSetObjectViewable(uiNumber, isViewable);
    }

    /**
     * The id array and the callback function name are forwarded unchanged.
     */
    @AdJavascriptInterface
    public void getUrlsForVids(String[] vidListStr, String cbFuncName){
    	handler.adGetUrlsForVids(vidListStr, cbFuncName);
    }

    /**
     * The handler's value goes back to the page as the call's result.
     */
    @AdJavascriptInterface
    public int getAndroidVersion(){
    	return handler.mraidGetAndroidVersion();
    }

    @AdJavascriptInterface
    public void stageReady() {
        handler.stageReady();
    }

}
