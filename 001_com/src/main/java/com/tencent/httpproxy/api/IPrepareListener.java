package com.tencent.httpproxy.api;

/**
 * 下载组件准备(prepare)结果的监听
 */
public interface IPrepareListener {
}
