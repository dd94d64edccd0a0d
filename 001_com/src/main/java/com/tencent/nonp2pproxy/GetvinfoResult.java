package com.tencent.nonp2pproxy;

import com.tencent.httpproxy.api.IGetvinfoResult;

import pi.IRefObject;

/**
 * 非P2P下载组件回调的 getvinfo 结果(native 对象)
 */
public class GetvinfoResult extends IRefObject implements IGetvinfoResult {

	protected GetvinfoResult(long ref) {
		super(ref);
	}

	/**
	 * 回调消息里的对象转成 getvinfo 结果, 不是时返回 null
	 */
	public static GetvinfoResult fromRefObject(IRefObject obj) {
		// Returns null for other IRefObject types and for null, because instanceof is false on
		// null.
		return (obj instanceof GetvinfoResult) ? (GetvinfoResult) obj : null;
	}
}
