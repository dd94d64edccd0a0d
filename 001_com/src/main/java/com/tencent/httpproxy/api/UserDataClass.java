/*
 * Holds one typed key/value entry of user data; the value is always stored as a string, even for
 * type 1.
 */
package com.tencent.httpproxy.api;

/**
 * 传给下载组件的用户数据: 类型 0 字符串, 1 整数(值为数字字符串)
 */
public class UserDataClass {
	private int mDataType;
	private String mDataKey;
	private String mDataValue;

	public UserDataClass(int type, String key, String value) {
		mDataType = type;
		mDataKey = key;
		mDataValue = value;
	}

	public int getDataType() {
		return mDataType;
	}

	public String getDatakey() {
		return mDataKey;
	}

	public String getDataValue() {
		return mDataValue;
	}
}
