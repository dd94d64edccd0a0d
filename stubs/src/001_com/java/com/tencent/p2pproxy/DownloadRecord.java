// 替身: P2P 下载引擎(libp2pproxy.so)的 JNI 层的离线下载记录, 记录由引擎创建. 这里加载不了 libp2pproxy.so, FacadeFactory 从不选它.
package com.tencent.p2pproxy;

import com.tencent.httpproxy.api.IDownloadRecord;

public abstract class DownloadRecord implements IDownloadRecord {

	// 记录 id: vid.format
	public static String makeId(String vid, String format) {
		return (vid != null && format != null) ? (vid + "." + format) : null;
	}
}
