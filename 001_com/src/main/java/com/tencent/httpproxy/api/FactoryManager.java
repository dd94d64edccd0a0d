/*
 * Lazily creates one ComponentManager and returns that same instance on every later call; the lock
 * keeps two concurrent first calls from creating two.
 */
package com.tencent.httpproxy.api;

import com.tencent.httpproxy.ComponentManager;

/**
 * 下载组件的入口: 全局唯一的组件管理器
 */
public class FactoryManager {
	private static IComponentManager mComponentManager = null;

	public static synchronized IComponentManager getComponentManager() {
		if (mComponentManager == null) {
			mComponentManager = new ComponentManager();
		}
		return mComponentManager;
	}
}
