/*
 * Reports whether switching to the given storage id succeeded or failed.
 */
package com.tencent.httpproxy.api;

/**
 * 切换视频存储目录结果的监听
 */
public interface ISwitchVideoDirectoryListener {
	void onSwitchVideoDirectorySuccessed(String storageId);

	void onSwitchVideoDirectoryFailed(String storageId);
}
