/*
 * Exposes annotated Java methods to page JavaScript through a prompt() channel and sends results
 * and callbacks back to the page. At construction, each public method marked AdJavascriptInterface
 * is indexed under a signature made of its name plus one code per parameter type. getInjectScript
 * emits a script that packs each call into JSON and sends it with prompt().
 * invokeJavascriptInterface rebuilds the same signature from the JSON type list, converts the
 * arguments, invokes the method and wraps the outcome as code/result JSON. Share requests go to
 * the Handler with this bridge as callback, and callbackShareStatus later runs the stored page
 * callback.
 */
package com.tencent.ads.js;

import android.text.TextUtils;

import com.tencent.ads.utility.SLog;
import com.tencent.ads.view.AdServiceListener;
import com.tencent.ads.view.AdWebView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 此类不能用匿名内部类调用
 */
public class AdJsBridge implements AdJsCallback {
    private static final String TAG = "MraidAdView";
    /**
     * The argument list is appended with its own leading commas, which is why no comma follows the
     * second %d; the second value 0 makes the script's invokeJSCallback delete the queued function
     * after it runs.
     */
    private static final String CALLBACK_JS_FORMAT = "%s.invokeJSCallback(%d, %d %s);";// [index of
    // queue,
    // false,
    // args
    // list]

    private static final String RETURN_RESULT_FORMAT = "{\"code\": %d, \"result\": %s}";// [code,
    // return
    // json]

    protected AdWebView webView;
    /**
     * Name of the window global that the injected script creates; it is also the stem of the
     * import key.
     */
    private String injectedName;
    private final Handler handler;
    /**
     * JavaScript expression text for the pending share callback; when set, it is run as that text
     * plus "(true)" and takes precedence over shareCallbackFun.
     */
    private String shareCallback = null;

    /**
     * Set only by the JSCallbackFun overload of showSharePanel; the string-callback share methods
     * leave it as it is.
     */
    private JSCallbackFun shareCallbackFun = null;

    // 如果有需要，可以使用继承扩展回调方法
    public AdJsBridge(String injectName, Handler handler) {
        // The handler is mandatory because every share and user-key call delegates to it; the
        // method index is built here, so a subclass's annotated public methods are registered too.
        if (handler == null)
            throw new IllegalArgumentException("handler null");
        this.injectedName = injectName;
        this.handler = handler;
        initJsMap();
    }

    /**
     * Must be set before any callback is delivered, since callbacks inject script into this view.
     */
    public void setWebView(AdWebView adWebView) {
        if (adWebView == null)
            throw new IllegalArgumentException("webView null");
        this.webView = adWebView;
    }

    /**
     * Keyed by genJavaMethodSign. Field initializers run before the constructor body despite their
     * position, so initJsMap finds this map ready.
     */
    private HashMap<String, Method> jsMap = new HashMap<String, Method>();

    private void initJsMap() {
        // getMethods returns public methods only, inherited ones included, so a non-public
        // annotated method is never registered.
        Method[] methods = getClass().getMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(AdJavascriptInterface.class)) {
                // Methods with identical signatures overwrite each other; overloads whose type
                // codes differ coexist.
                String key = genJavaMethodSign(method);
                jsMap.put(key, method);
            }
        }

    }

    public String getImportKey() {
        // The web view client serves the import script for any URL ending in this key, e.g.
        // injected name "bridge" gives "bridge.js".
        return injectedName + ".js";
    }

    /**
     * 分享至微信好友
     * @param title
     * @param subtitle
     * @param articleUrl
     * @param imgUrl
     * @param callback
     */
    @AdJavascriptInterface
    public void shareToWXFriend(String title, String subtitle, String articleUrl, String imgUrl,
            final String callback) {
        // Only one share callback is kept, so a second share request made before the first one
        // reports replaces the callback.
        this.shareCallback = callback;
        this.handler.shareToWXFriend(title, subtitle, articleUrl, imgUrl, this);
    }

    /**
     * 分享至微信朋友圈
     * @param title
     * @param subtitle
     * @param articleUrl
     * @param imgUrl
     * @param callback
     */
    @AdJavascriptInterface
    public void shareToWXTimeLine(String title, String subtitle, String articleUrl, String imgUrl,
            final String callback) {
        this.shareCallback = callback;
        this.handler.shareToWXTimeLine(title, subtitle, articleUrl, imgUrl, this);
    }

    /**
     * showSharePanel(title, subtitle, articleUrl, imgUrl, callback)
     * 
     * @param title
     * @param subtitle
     * @param articleUrl
     * @param imgUrl
     * @param callback
     */
    @AdJavascriptInterface
    public void showSharePanel(String title, String subtitle, String articleUrl, String imgUrl,
            final String callback) {
        this.shareCallback = callback;
        this.handler.showSharePanel(title, subtitle, articleUrl, imgUrl, false, this);
    }

    public void showSharePanel(String title, String subtitle, String articleUrl, String imgUrl,
            final JSCallbackFun callback) {
        // Cleared so that callbackShareStatus falls through to the function callback.
        this.shareCallback = null;
        this.shareCallbackFun = callback;
        this.handler.showSharePanel(title, subtitle, articleUrl, imgUrl, false, this);
    }

    /**
     * 获取应用内的用户标识：getUserKey()
     */
    @AdJavascriptInterface
    public String getUserKey() {
        return this.handler.getUserKey();
    }

    /**
     * 获取页面注入的Script 源码类似于 function(){ injectedName [gen mothods] }() 格式
     * 
     * @return
     */
    public String getInjectScript() {
        StringBuilder sb = new StringBuilder();
        try {
            // An empty name aborts before anything is appended, so the caller gets an empty
            // string.
            if (TextUtils.isEmpty(injectedName))
                throw new Exception("injected name can not be null");
            sb.append("(function(){");
            sb.append("var mraidstub = window.$NAME$ = {};".replace("$NAME$", injectedName));
            Iterator<Map.Entry<String, Method>> iter = jsMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Method> entry = iter.next();
                // Builds one chained assignment, e.g. "mraidstub.a = mraidstub.b = function(){};",
                // so every method name first points at a placeholder; overloaded Java methods
                // simply repeat a name.
                sb.append("mraidstub.");
                sb.append(entry.getValue().getName());
                sb.append(" = ");
            }
            sb.append("function(){};");
            // Callback registry: invokeJSCallback takes a queue index and a keep flag, applies the
            // stored function to the remaining arguments, and deletes the entry unless the flag is
            // truthy.
            sb.append("var MraidBridge=window.MraidBridge={queue:[],invokeJSCallback:function(){var d=Array.prototype.slice.call(arguments,0);var c=d.shift();var e=d.shift();this.queue[c].apply(this,d);if(!e){delete this.queue[c]}}};");
            // Each argument after the method name is typed with typeof, with arrays reported as
            // "array"; function arguments are queued and replaced by their queue index so they can
            // travel as JSON.
            sb.append("MraidBridge.invokeAndroid=function(){var f=Array.prototype.slice.call(arguments,0);var e=[];for(var h=1;h<f.length;h++){var c=f[h];var j=typeof c;if(j==\"object\"&&c instanceof Array){e[e.length]=\"array\";}else{e[e.length]=j;}if(j==\"function\"){var d=MraidBridge.queue.length;MraidBridge.queue[d]=c;f[h]=d}}");
            sb.append("var methodname = f.shift();var exp = "
                    + "JSON.stringify(({method: methodname,types: e,args: f}));");
            // prompt() carries the call to the Java side, whose reply is the code/result JSON; any
            // code other than 200 is thrown as a script error.
            sb.append("var g=JSON.parse(prompt(exp));if(g.code!=200){throw\"MraidBridge call error, code:\"+g.code+\", message:\"+g.result}return g.result};");
            // Replaces each placeholder with a wrapper that prepends its own name and forwards to
            // invokeAndroid.
            sb.append("Object.getOwnPropertyNames(mraidstub).forEach(function(d){var c=mraidstub[d];if(typeof c===\"function\"){mraidstub[d]=function(){return MraidBridge.invokeAndroid.apply(mraidstub,[d].concat(Array.prototype.slice.call(arguments,0)))}}});})();");
        } catch (Exception e) {
            SLog.e(TAG, "init js error:" + e.getMessage());

        }
        return sb.toString();
    }

    /**
     * 生成Java方法标记
     * 
     * @param method
     * @return
     */
    private String genJavaMethodSign(Method method) {
        // Codes must match those built in invokeJavascriptInterface: all numeric primitives share
        // _N, and unlisted types such as boxed numbers get _P. Example: shareToWXFriend with five
        // String parameters yields "shareToWXFriend_S_S_S_S_S".
        String sign = method.getName();
        Class<?>[] argsTypes = method.getParameterTypes();
        for (Class<?> type : argsTypes) {
            if (type == String.class)
                sign += "_S";
            else if (type == String[].class)
                sign += "_[LS";
            else if (type == int.class || type == long.class || type == float.class
                    || type == double.class)
                sign += "_N";
            else if (type == boolean.class)
                sign += "_B";
            else if (type == JSONObject.class)
                sign += "_O";
            else if (type == JSCallbackFun.class)
                sign += "_F";
            else
                sign += "_P";

        }
        return sign;
    }

    /**
     * Expects {method, types, args} as produced by the injected script; every failure, including
     * an unknown signature, is reported as code 500 rather than thrown.
     */
    public String invokeJavascriptInterface(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr))
            return getReturn(jsonStr, 500, "call data empty");
        try {
            JSONObject callJson = new JSONObject(jsonStr);
            String methodName = callJson.getString("method");
            JSONArray argsTypes = callJson.getJSONArray("types");
            JSONArray argsVals = callJson.getJSONArray("args");
            String sign = methodName;
            String currType;
            int numIndex = 0;
            int len = argsTypes.length();
            // Slots for unknown types stay null; numeric slots are filled later, once the target
            // parameter type is known.
            Object[] values = new Object[len];
            for (int k = 0; k < len; k++) {
                currType = argsTypes.optString(k);
                if ("string".equals(currType)) {
                    sign += "_S";
                    values[k] = (argsVals.isNull(k) ? null : argsVals.getString(k));
                } else if ("number".equals(currType)) {
                    sign += "_N";
                    // Packs 1-based positions as decimal digits; numbers at positions 0 and 2 give
                    // 1, then 1*10+3 = 13.
                    numIndex = numIndex * 10 + k + 1;
                } else if ("boolean".equals(currType)) {
                    sign += "_B";
                    values[k] = argsVals.getBoolean(k);
                } else if ("object".equals(currType)) {
                    sign += "_O";
                    values[k] = (argsVals.isNull(k) ? null : argsVals.getJSONObject(k));
                } else if ("array".equals(currType)) {
                    sign += "_[LS";
                    // An array arrives as its JSON text, e.g. ["a","b"]; stripping the outer
                    // bracket-quote pairs and splitting on "," yields {a, b}, while text of four
                    // characters or fewer, such as [], gives null.
                    if (argsVals.isNull(k)) {
                        values[k] = null;
                    } else {
                        String value = argsVals.getString(k);
                        if (value.length() > 4) {
                            values[k] = value.substring(2, value.length() - 2).split("\",\"");
                        } else {
                            values[k] = null;
                        }
                    }
                } else if ("function".equals(currType)) {
                    sign += "_F";
                    // The script sent the queue index of the function, not the function itself.
                    values[k] = new JSCallbackFun(argsVals.getInt(k));
                } else {
                    sign += "_P";
                }
            }
            // A call matches only a method with the same name and the same type codes in the same
            // order.
            Method currMethod = jsMap.get(sign);
            if (currMethod == null)
                return getReturn(jsonStr, 500, "not found method(" + sign
                        + ") with valid parameters");
            if (numIndex > 0) {
                Class<?>[] methodTypes = currMethod.getParameterTypes();
                int currIndex;
                Class<?> currCls;
                // numIndex packs the 1-based positions of numeric arguments as decimal digits
                while (numIndex > 0) {
                    // Takes the last digit: 13 gives position 3, then 13/10 = 1 gives position 1.
                    currIndex = numIndex - (numIndex / 10) * 10;
                    currCls = methodTypes[currIndex - 1];
                    // int is read directly, long is parsed from the value's string form, and every
                    // other numeric parameter receives a double.
                    if (currCls == int.class) {
                        values[currIndex - 1] = argsVals.getInt(currIndex - 1);
                    } else if (currCls == long.class) {
                        values[currIndex - 1] = Long.parseLong(argsVals.getString(currIndex - 1));
                    } else {
                        values[currIndex - 1] = argsVals.getDouble(currIndex - 1);
                    }
                    numIndex = numIndex / 10;
                }
            }
            // Runs the method on this bridge; a void method yields null, which is reported as
            // result null.
            Object res = currMethod.invoke(this, values);
            return getReturn(jsonStr, 200, res);
        } catch (Exception e) {
            // Reflection wraps an exception thrown by the method, so the cause carries the
            // method's own message.
            if (e.getCause() != null)
                return getReturn(jsonStr, 500, "method execute error:" + e.getCause().getMessage());
            else
                return getReturn(jsonStr, 500, "method execute error:" + e.getMessage());
        }

    }

    /**
     * The request is used only for logging. Strings are quoted and escaped; numbers, booleans and
     * JSONObject use their text; null becomes null; any other type becomes the bare word
     * undefined. Example: code 200 with "abc" gives {"code": 200, "result": "abc"}.
     */
    private String getReturn(String reqJson, int stateCode, Object result) {
        String insertRes;
        if (result == null) {
            insertRes = "null";
        } else if (result instanceof String) {
            insertRes = JSONObject.quote(result.toString());
        } else if (result instanceof Integer || result instanceof Long || result instanceof Boolean
                || result instanceof Float || result instanceof Double
                || result instanceof JSONObject) {
            insertRes = String.valueOf(result);
        } else {
            insertRes = "undefined";
            SLog.e(TAG, "UnSupported return format");
        }
        String resStr = String.format(RETURN_RESULT_FORMAT, stateCode, insertRes);
        SLog.d(TAG, injectedName + " call json: " + reqJson + " result:" + resStr);
        return resStr;
    }

    /**
     * Handle for a page function held in MraidBridge.queue and known only by its queue index; as
     * an inner class it reaches the bridge's webView.
     */
    public class JSCallbackFun {
        private int callbackIndex;

        public JSCallbackFun(int index) {
            this.callbackIndex = index;
        }

        public int getCallbackIndex() {
            return this.callbackIndex;
        }

        public void applyJSCallBackFunction(Object... args) {
            if (webView == null)
                SLog.e(TAG, "no web view to invoke js callback!");
            StringBuilder sb = new StringBuilder();
            // Strings are wrapped in double quotes and other values use String.valueOf. Example:
            // index 3 with ("ok", 1) gives MraidBridge.invokeJSCallback(3, 0 ,"ok",1);.
            for (Object arg : args) {
                sb.append(",");
                boolean isStrArg = (arg instanceof String);
                if (isStrArg) {
                    sb.append("\"");
                }
                sb.append(String.valueOf(arg));
                if (isStrArg) {
                    sb.append("\"");
                }
            }
            String execJs = String.format(CALLBACK_JS_FORMAT, "MraidBridge", callbackIndex, 0,
                    sb.toString());
            SLog.d("JsCallBack", execJs);
            webView.injectJavaScript(execJs);
        }
    }

    @Override
    public void callbackShareStatus(AdServiceListener.ShareAction shareAction, AdServiceListener.ShareItem shareItem) {
        if (webView == null)
            SLog.e(TAG, "no web view to invoke js callback!");
        // Only the launched action triggers a callback, always with true; the string callback is
        // used when both kinds are set.
        switch (shareAction) {
            case launched:
                if (shareCallback != null) {
                    webView.injectJavaScript(shareCallback + "(true)");
                } else if (shareCallbackFun != null) {
                    shareCallbackFun.applyJSCallBackFunction(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runtime retention is required because initJsMap finds annotated methods by reflection.
     */
    @Target(ElementType.METHOD)
    @Retention(value = RetentionPolicy.RUNTIME)
    public @interface AdJavascriptInterface {
    }

    /**
     * Implemented by the host; the share methods receive this bridge as AdJsCallback so they can
     * report status back through callbackShareStatus.
     */
    public interface Handler {
        // 分享到微信好友
        public void shareToWXFriend(String title, String subtitle, String articleUrl,
                String imgUrl, AdJsCallback callback);

        // 分享到微信朋友圈
        public void shareToWXTimeLine(String title, String subtitle, String articleUrl,
                String imgUrl, AdJsCallback callback);

        // 显示全局分享面板
        public void showSharePanel(String title, String subtitle, String articleUrl, String imgUrl,
                boolean isSimple, AdJsCallback callback);

        // 获取用户key
        public String getUserKey();
    }
}
