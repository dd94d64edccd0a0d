package com.umeng.analytics;

import android.content.Context;

/**
 * 替身: 友盟统计 SDK 的在线参数 (umeng analytics online params).
 * 这里拿不到友盟的在线参数, 所以任何参数都答"未设置" (null), 调用方使用自己的默认值或 paramters.xml.
 */
public class MobclickAgent {

    public static String getConfigParams(Context context, String key) {
        return null;
    }
}
