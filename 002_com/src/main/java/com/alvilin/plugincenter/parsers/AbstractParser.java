/*
 * Plugin contract: built with a Context, a parser answers each JSON task with a JSON result and
 * may get a callback for messages to the host.
 */
package com.alvilin.plugincenter.parsers;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * 解析插件的基类: 插件中心按 tag 加载插件 jar, 实例化后转成这个类型使用
 */
public abstract class AbstractParser {

    public AbstractParser(Context context) {
    }

    public abstract JSONObject executeTask(JSONObject obj);

    public void setBridgeCallback(BridgeCallback call) {
    }

    /**
     * 插件向宿主回传消息
     */
    public interface BridgeCallback {
        void messageEvent(Map<String, Object> map);
    }
}
