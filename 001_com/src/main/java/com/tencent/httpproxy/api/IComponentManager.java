/*
 * Declares the manager that starts the download component and hands out its facades. init takes
 * the cache and data directories, a server config, a Context and user data. The manager also holds
 * user data, the server and download configs, the selected type and the battery level. It gives
 * out per-play-type timecost and quality reports and the open API credentials.
 */
package com.tencent.httpproxy.api;

import android.content.Context;

import com.tencent.httpproxy.IDownloadFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载组件管理: 初始化, 服务器配置, 用户数据
 */
public interface IComponentManager {
	int init(String str_dir_cache, String str_dir_data, String serverConfig, Context context,
			ArrayList<UserDataClass> userData);

	void setUserData(List<UserDataClass> userDataList);

	void addStringTypeUserData(String key, String value);

	boolean isExistP2P();

	/**
	 * Returns the P2P download facade; isExistP2P and isExistNonP2P tell which component kinds are
	 * present.
	 */
	IDownloadFacade getP2PFacade();

	boolean isExistNonP2P();

	void setServerConfig(String content, String downConfig, Context context);

	int getCkeyVer();

	void setCurrentSelectType(int currentSelectType);

	int getCurrentBatteryLevel();

	String getCurrentVersion();

	boolean getMPreferP2P();

	void pushEvent(int dwType, int eventId);

	int getDWType();

	ITimecostReport getTimecostReport(int playType);

	IQualityReport getQualityReport(int playType);

	void setOpenApi(String openId, String openKey, String openAppId, String pf);
}
