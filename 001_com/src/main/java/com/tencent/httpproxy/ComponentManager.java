/*
 * Fronts the download component: each call goes either to the shared auto facade from
 * FacadeFactory or straight to FacadeFactory's static state. getAutoFacade returns one lazily
 * created instance, so every ComponentManager and DownloadManager drives the same facade. init
 * reads the locally stored download config and hands it, with the server config, to FacadeFactory
 * so the provider-selection flags are set. Only after that does it initialise the facade.
 * Event-style calls such as appToBack and pushEvent reach the facade as integer codes, and the
 * facade decides what each code does.
 */
package com.tencent.httpproxy;

import android.content.Context;

import com.tencent.httpproxy.api.IComponentManager;
import com.tencent.httpproxy.api.IQualityReport;
import com.tencent.httpproxy.api.ITimecostReport;
import com.tencent.httpproxy.api.UserDataClass;
import com.tencent.qqlive.mediaplayer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import pi.Log;

@SuppressWarnings("deprecation")
public class ComponentManager implements IComponentManager {

	private final String TAG = "ComponentManager";
	
	private IDownloadFacade mAutoFacade = null;
	
	/**
	 * Guard kept per instance: a second init on the same object returns -1, but a new
	 * ComponentManager starts with it false.
	 */
	private boolean haveInit=false;
	
	public ComponentManager() {
		mAutoFacade = FacadeFactory.getAutoFacade();
	}

	
	public int init(String str_dir_cache, String str_dir_data,
			String serverConfig, Context context, ArrayList<UserDataClass> userData) {
		if(haveInit){
			Log.print(TAG, 31, 30, "重复初始化下载组件");
			return -1;
		}
		haveInit=true;
		
		Log.print(
				TAG,
				434,
				30,
				"download-->QQLiveDownloader::initDownloadDir()" + str_dir_cache
						+ str_dir_data + serverConfig);
		
		// The config is applied to FacadeFactory before mAutoFacade.init, so the P2P and offline
		// flags it derives are already set when the facade's init runs.
		String downConfig = Utils.getDownloadConfig(context);
		FacadeFactory.setServerConfig(serverConfig,downConfig, context);
		
		return mAutoFacade.init(str_dir_cache, str_dir_data, serverConfig,
				userData);
	}

	public void deinit() {
		mAutoFacade.deinit();
	}

	public void setUserData(List<UserDataClass> userDataList) {
		mAutoFacade.setUserData(userDataList);
	}

	public void setCookie(String cookie) {
		mAutoFacade.setCookie(cookie);
	}

	public void clearCache() {
		mAutoFacade.clearCache();
	}

	public String makeRecordID(String vid, String format) {
		// Joins the parts with a dot, so vid "v1" and format "mp4" give "v1.mp4"; the result is
		// null if either part is null. Unlike DownloadManager.makeDownloadRecordId, no
		// provider-specific rule is applied.
		return ((vid != null && format != null) ? (vid + "." + format) : null);
	}

	public synchronized void appToBack() {
		mAutoFacade.pushEvent(13);
	}

	public synchronized void appToFront() {
		mAutoFacade.pushEvent(14);
	}

	@Override
	public synchronized void addStringTypeUserData(String key, String value) {
		// Wraps the single pair as a one-element list with type 0 and passes only that list to
		// setUserData.
		ArrayList<UserDataClass> userData = new ArrayList<UserDataClass>();
		UserDataClass data = new UserDataClass(0, key,
				value);
		userData.add(data);
		mAutoFacade.setUserData(userData);
	}

	@Override
	public boolean isExistP2P() {
		return FacadeFactory.isP2PExist();
	}

	@Override
	public IDownloadFacade getP2PFacade() {
		// Null when the P2P library did not load.
		return FacadeFactory.getFacade(FacadeFactory.P2P);
	}

	@Override
	public boolean isExistNonP2P() {
		return FacadeFactory.isNonP2PExist();
	}

	@Override
	public synchronized void setServerConfig(String content,String downConfig, Context context) {
		FacadeFactory.setServerConfig(content,downConfig, context);
	}
	
	public synchronized String getCurrentP2PProxyVersion(){
		return FacadeFactory.getCurrentP2PProxyVersion();
	}

	@Override
	public int getCkeyVer() {
		return FacadeFactory.getCkeyVer();
	}
	@Override
	public synchronized void setCurrentSelectType(int currentSelectType) {
		FacadeFactory.setCurrentSelectType(currentSelectType);
	}

	public void setCurrentBatteryLevel(int level){
		FacadeFactory.setCurrentBatteryLevel(level);
	}
	
	@Override
	public int getCurrentBatteryLevel() {
		return FacadeFactory.getCurrentBatteryLevel();
	}
	
	@Override
	public synchronized String getCurrentVersion() {
		return FacadeFactory.getCurrentVersion();
	}

	@Override
	public synchronized boolean getMPreferP2P() {
		return FacadeFactory.getMPreferP2P();
	}


	@Override
	public void pushEvent(int dwType, int eventId) {
		// Routes by target. ALL (5) and 102 both reach the shared auto facade. 101 goes to the
		// facade for the type last chosen by selectType or setCurrentSelectType, and is dropped
		// when getFacade returns null because that provider's library is absent. Any other dwType
		// is ignored.
		switch (dwType) {
		case FacadeFactory.ALL:
			mAutoFacade.pushEvent(eventId);
			break;
		case 101:
		{

			IDownloadFacade facade = FacadeFactory
					.getFacade(FacadeFactory.getCurrentSelectType());			
			if (facade != null) {
				facade.pushEvent(eventId);
			}
			break;
		}
		case 102:
			
			FacadeFactory.getAutoFacade().pushEvent(eventId);
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public int getDWType() {
		return FacadeFactory.getAutoFacade().getDWType();
	}


	@Override
	public ITimecostReport getTimecostReport(int playType) {
		return FacadeFactory.getAutoFacade().getTimecostReport(playType);
	}


	@Override
	public IQualityReport getQualityReport(int playType) {
		return FacadeFactory.getAutoFacade().getQualityReport(playType);
	}


	@Override
	public void setOpenApi(String openId, String openKey, String openAppId, String pf) {
		FacadeFactory.getAutoFacade().setOpenApi(openId, openKey, openAppId, pf);
	}

}
