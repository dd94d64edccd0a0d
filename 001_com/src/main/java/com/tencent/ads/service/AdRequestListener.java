package com.tencent.ads.service;

/**
 * 广告请求的监听者, 由宿主实现
 */
public interface AdRequestListener {
}
