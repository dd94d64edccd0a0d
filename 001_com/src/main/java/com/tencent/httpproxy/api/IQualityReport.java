package com.tencent.httpproxy.api;

/**
 * 播放质量上报数据
 */
public interface IQualityReport {
}
