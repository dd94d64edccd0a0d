/*
 * Reports record directory switching, with lists of succeeded and failed ids.
 */
package com.tencent.httpproxy.api;

import java.util.List;

/**
 * 离线记录迁移目录结果的监听
 */
public interface ISwitchRecordDirectoryListener {
	void onSwitchRecordDirectory(List<Object> successIds, List<Object> failedIds);
}
