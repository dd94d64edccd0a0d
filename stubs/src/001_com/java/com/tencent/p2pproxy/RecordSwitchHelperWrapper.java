// 替身: P2P 下载引擎(libp2pproxy.so)的 JNI 层的离线记录迁移对象. 这里加载不了 libp2pproxy.so, FacadeFactory 从不选它.
package com.tencent.p2pproxy;

import com.tencent.httpproxy.api.IRecordSwitchHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecordSwitchHelperWrapper implements IRecordSwitchHelper {
	// 每条: storage_id, record_id, move_data
	private List<Map<String, Object>> mRecords = new ArrayList<Map<String, Object>>();

	public List<Map<String, Object>> getRecords() {
		return mRecords;
	}
}
