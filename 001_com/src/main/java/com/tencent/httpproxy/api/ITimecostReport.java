package com.tencent.httpproxy.api;

/**
 * 播放耗时上报数据
 */
public interface ITimecostReport {
}
