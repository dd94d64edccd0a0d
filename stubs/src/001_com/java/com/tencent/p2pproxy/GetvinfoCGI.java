// 替身: P2P 下载引擎(libp2pproxy.so)的 JNI 层的 getvinfo 请求. 这里加载不了 libp2pproxy.so, FacadeFactory 从不选它.
package com.tencent.p2pproxy;

import com.tencent.httpproxy.api.IGetvinfoCGI;

public class GetvinfoCGI implements IGetvinfoCGI {
}
