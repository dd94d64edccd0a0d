/*
 * Sets up the download proxy component and feeds it server settings. init finds a cache directory
 * and an internal directory, each named "download", reads the stored proxy config, and passes them
 * to getLocalInit. getLocalInit makes sure a download config exists and sends both configs to the
 * component manager. It then builds user, device, app and network entries, initialises the
 * component with them, and finally sends a separate play-capacity entry. setServerConfig is a
 * separate path: it takes a server JSON string, stores only its "httpproxy_config" part, and
 * forwards the whole string.
 */
package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import com.tencent.httpproxy.api.FactoryManager;
import com.tencent.httpproxy.api.UserDataClass;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pi.Log;
import pi.android.FileSystem;

public class DownloadConfig {
	
	private static final String TAG = "";

	/**
	 * 初始化服务器配置. 这里获取服务器的配置，主要是用来配置下载策略的.
	 * 
	 * @param context
	 *            Application context.
	 * @param uin
	 *            QQ uin id.
	 */
	public static void init(Context context, String uin) {		
        File downloadRootDir = FileSystem.getProperCacheDirectory(context, "download");
        File pubDir = FileSystem.getInternalDirectory(context, "download");
        String proxy_config  = Utils.getDownProxyConfig(context);
        // A missing directory is passed on as a null path instead of failing here.
        getLocalInit((null == downloadRootDir) ? null : downloadRootDir.getAbsolutePath(),
        		(null == pubDir) ? null : pubDir.getAbsolutePath(),
        				proxy_config, uin, context);
	}
	
	public static void setServerConfig(String configStr, Context context) {
		try {
			// Malformed JSON throws JSONException, which is caught below, so nothing is stored or
			// forwarded.
			JSONObject serverConfig = new JSONObject(configStr);
			if (serverConfig.has("httpproxy_config")) {
				String[] names = new String[1];
				names[0] = "httpproxy_config";
				// This JSONObject constructor copies only the named keys, so the stored text holds
				// just the "httpproxy_config" entry of the server object.
				JSONObject proxyConfig = new JSONObject(serverConfig, names);
				Utils.setDownProxyConfig(context, proxyConfig.toString());
				
		         // The full server string is forwarded, not the trimmed copy, with null as the
		         // download config. When the key is absent, the method does nothing.
		         FactoryManager.getComponentManager().setServerConfig(configStr, null, context);
			}
		} catch (JSONException e) {
			// Failures are only logged, and the caller gets no signal.
			Log.printTag(null, 0, 10, "", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 存储初始化下载目录与下载策略(策略配置信息)
	 */
	private static void getLocalInit(String downloadRootDir, String pubDir,
				String proxy_config, String uin, Context context) {
		//获取下载属性配置，主要用在强制启动p2p的配置
		String download_config = Utils.getDownloadConfig(context);
		// A missing or empty stored download config is replaced by a default with both flags set
		// to 0. It is then read back, so the value used is whatever storage returns.
		if ((download_config == null) || (download_config.equals(""))) {
			download_config = "{\"force_none_p2p\":0,\"use_new_p2p\":0}";
			Utils.setDownloadConfig(context, download_config);
			download_config = Utils.getDownloadConfig(context);
		}
		Log.print(TAG, 434, 30, "download-->QQLiveDownloader::initDownloadDir()"
				+ downloadRootDir + pubDir + proxy_config);

        // Both configs reach the component before its init call below.
        FactoryManager.getComponentManager().setServerConfig(proxy_config, download_config, context);

        Log.print("PlayerApplication.java", 68, 50, "InitChannelInfo.");

        // In this list, values built from integers are tagged 1 and plain text values are tagged
        // 0.
        ArrayList<UserDataClass> userData = new ArrayList<UserDataClass>();
        userData.add(new UserDataClass(0, "QQ", uin));
		
		Configuration config = context.getResources().getConfiguration();
		userData.add(new UserDataClass(1, "MNC", Integer.toString(config.mnc)));
		userData.add(new UserDataClass(1, "MCC", Integer.toString(config.mcc)));
		
		userData.add(new UserDataClass(0, "platform", PlayerStrategy.getPlatform()));
		
		userData.add(new UserDataClass(0, "sdtfrom_online", PlayerStrategy.getSdtfrom()));
		
		userData.add(new UserDataClass(0, "app_private_key", PlayerStrategy.getAppKey()));
		
		userData.add(new UserDataClass(0, "device_id", Settings.System.getString(context.getContentResolver(),      
		        Settings.Secure.ANDROID_ID))); 
	
		userData.add(new UserDataClass(0, "os_version", android.os.Build.VERSION.RELEASE));
		
		userData.add(new UserDataClass(0, "app_version_name", VcSystemInfo.getAppVersionName(context)));
		
		userData.add(new UserDataClass(1, "app_version_code",
				Integer.toString(VcSystemInfo.getAppVersionCode(context, context.getPackageName()))));
		
		userData.add(new UserDataClass(1, "network_type", Integer.toString(VcSystemInfo.getNetWorkType(context))));
		
		userData.add(new UserDataClass(0, "mac", VcSystemInfo.getDeviceMacAddr(context)));
		
		userData.add(new UserDataClass(0, "device_model", android.os.Build.MODEL));

		int playerLevel = MediaPlayerConfig.PlayerConfig.getVod_device_level();
		if (playerLevel < 1) { // no configured level, fall back to the detected one
			playerLevel = VcSystemInfo.getPlayerLevel();
		}
		
        FactoryManager.getComponentManager().init(downloadRootDir,
        		pubDir, proxy_config, context, userData);
        
        // The capacity level goes in a second list through setUserData after init, not in the init
        // list. For example, a configured level of 0 becomes the detected level.
        ArrayList<UserDataClass> capacityData = new ArrayList<UserDataClass>();
		capacityData.add(new UserDataClass(1, "play_capacity_level", Integer.toString(playerLevel)));
        FactoryManager.getComponentManager().setUserData(capacityData);
    }

}
