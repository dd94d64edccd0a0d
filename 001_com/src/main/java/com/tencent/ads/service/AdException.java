/*
 * Unchecked exception that carries an ErrorCode; its message is String.valueOf of that code, so it
 * reads "null" when none is given.
 */
package com.tencent.ads.service;

import com.tencent.ads.view.ErrorCode;

/**
 * 广告请求失败, 带错误码
 */
public class AdException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private ErrorCode errorCode;

	public AdException(ErrorCode errorCode) {
		super(String.valueOf(errorCode));
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
