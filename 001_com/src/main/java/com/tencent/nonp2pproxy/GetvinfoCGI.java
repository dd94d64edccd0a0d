package com.tencent.nonp2pproxy;

import com.tencent.httpproxy.api.IGetvinfoCGI;

/**
 * 非P2P下载组件的 getvinfo 请求(由组件的 native 库完成)
 */
public class GetvinfoCGI implements IGetvinfoCGI {
}
