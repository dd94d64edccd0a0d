/*
 * Statistic plugin contract: built with a Context, it takes session event maps, flushes and exits,
 * and answers config lookups with a same-typed default.
 */
package com.alvilin.plugincenter.misc.statistic;

import android.content.Context;

import java.util.Map;

/**
 * 统计插件的基类: 宿主通过这个类型调用统计插件
 */
public abstract class AbsStatisticAgent {

    public AbsStatisticAgent(Context context) {
    }

    public abstract void onSessionEvent(Map<String, Object> event);

    public abstract void flush();

    public abstract void exit();

    public abstract String getAlvilinConfigParams(String key, String defValue);

    public abstract int getAlvilinConfigParams(String key, int defValue);
}
