package com.tencent.httpproxy.api;

/**
 * 离线记录迁移存储目录的辅助对象
 */
public interface IRecordSwitchHelper {
}
