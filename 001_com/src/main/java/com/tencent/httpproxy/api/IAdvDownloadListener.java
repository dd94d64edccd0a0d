package com.tencent.httpproxy.api;

/**
 * 广告视频下载的监听
 */
public interface IAdvDownloadListener {
}
