/*
 * Pairs a numeric error code with its message; toString prints them as "code: msg", e.g. code 5
 * with "x" gives "5: x".
 */
package com.tencent.ads.view;

/**
 * 广告请求的错误码及说明
 */
public class ErrorCode {

	private int code;
	private String msg;

	public ErrorCode(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return code + ": " + msg;
	}
}
