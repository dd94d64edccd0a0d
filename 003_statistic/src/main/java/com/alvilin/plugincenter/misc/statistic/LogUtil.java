/*
 * Passes statistic log lines to Android's info-level Log.
 */
package com.alvilin.plugincenter.misc.statistic;

import android.util.Log;

/**
 * 统计插件的日志输出
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
