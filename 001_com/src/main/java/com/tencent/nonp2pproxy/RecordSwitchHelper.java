package com.tencent.nonp2pproxy;

import com.tencent.httpproxy.api.IRecordSwitchHelper;

/**
 * 非P2P下载组件的离线记录迁移辅助对象(由组件的 native 库完成)
 */
public class RecordSwitchHelper implements IRecordSwitchHelper {
}
