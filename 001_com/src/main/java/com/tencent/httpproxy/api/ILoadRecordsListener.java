/*
 * Called once the offline records have finished loading.
 */
package com.tencent.httpproxy.api;

/**
 * 离线记录加载完成的监听
 */
public interface ILoadRecordsListener {
	void onRecordsLoaded();
}
