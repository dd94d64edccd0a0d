package com.tencent.httpproxy.api;

/**
 * getvinfo 返回的视频信息
 */
public interface IGetvinfoResult {
}
