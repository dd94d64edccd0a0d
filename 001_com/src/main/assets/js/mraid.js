/*
 * mraid.js: MraidWebView 以 mraid.js 提供给广告页面.
 * mraid 的调用经 prompt(JSON{method,types,args}) 交给 AdJsWebChromeClient -> MraidJsBridge,
 * 客户端以 mraidview.fireEvent(..) 通知页面, 以 MraidBridge.invokeJSCallback(..) 回调函数参数.
 */
(function () {
    var MraidBridge = window.MraidBridge = {
        queue: [],
        invokeJSCallback: function () {
            var args = Array.prototype.slice.call(arguments, 0);
            var index = args.shift();
            var keep = args.shift();
            this.queue[index].apply(this, args);
            if (!keep) {
                delete this.queue[index];
            }
        },
        invokeAndroid: function (method, args) {
            var types = [];
            for (var i = 0; i < args.length; i++) {
                var type = typeof args[i];
                if (args[i] === null || args[i] === undefined) {
                    type = "string";
                    args[i] = null;
                } else if (type == "object" && args[i] instanceof Array) {
                    type = "array";
                } else if (type == "function") {
                    MraidBridge.queue.push(args[i]);
                    args[i] = MraidBridge.queue.length - 1;
                }
                types.push(type);
            }
            var ret = JSON.parse(prompt(JSON.stringify({method: method, types: types, args: args})));
            if (ret.code != 200) {
                throw "MraidBridge call error, code:" + ret.code + ", message:" + ret.result;
            }
            return ret.result;
        }
    };

    var listeners = {};
    var state = "loading";
    var viewable = false;
    var expandProperties = {width: -1, height: -1, useCustomClose: false, isModal: true};
    var resizeProperties = null;

    function call(method) {
        return MraidBridge.invokeAndroid(method, Array.prototype.slice.call(arguments, 1));
    }

    var mraidview = window.mraidview = {
        fireEvent: function (event) {
            var args = Array.prototype.slice.call(arguments, 1);
            if (event == "stateChange") {
                state = args[0];
            } else if (event == "viewableChange") {
                viewable = args[0];
            }
            var list = (listeners[event] || []).slice(0);
            for (var i = 0; i < list.length; i++) {
                list[i].apply(window, args);
            }
        },
        fireErrorEvent: function (message, action) {
            mraidview.fireEvent("error", message, action);
        }
    };

    var mraid = window.mraid = {
        getVersion: function () { return "2.0"; },
        getState: function () { return state; },
        isViewable: function () { return viewable; },
        addEventListener: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        },
        removeEventListener: function (event, listener) {
            var list = listeners[event] || [];
            for (var i = list.length - 1; i >= 0; i--) {
                if (!listener || list[i] === listener) {
                    list.splice(i, 1);
                }
            }
        },
        getExpandProperties: function () { return expandProperties; },
        setExpandProperties: function (p) {
            for (var k in p) {
                expandProperties[k] = p[k];
            }
        },
        getResizeProperties: function () { return resizeProperties; },
        setResizeProperties: function (p) { resizeProperties = p; },
        close: function () { call("close"); },
        open: function (url) { call("open", url); },
        useCustomClose: function (custom) {
            expandProperties.useCustomClose = custom;
            call("useCustomClose", custom);
        },
        expand: function (url) { call("expand", JSON.stringify(expandProperties), url); },
        resize: function () { call("resize", JSON.stringify(resizeProperties)); },
        setOrientationProperties: function (p) { call("setOrientationProperties", JSON.stringify(p)); },
        storePicture: function (url) { call("storePicture", url); },
        playVideo: function (url) { call("playVideo", url); },
        createCalendarEvent: function (p) { call("createCalendarEvent", JSON.stringify(p)); },
        getParams: function (fids) { call("getParams", fids); },
        getProgress: function () { return call("getProgress"); },
        pauseVideo: function () { call("pauseVideo"); },
        resumeVideo: function () { call("resumeVideo"); },
        viewMore: function (url) { call("viewMore", url); },
        removeRichAd: function () { call("removeRichAd"); },
        setObjectViewable: function (ui, viewable) { call("setObjectViewable", ui, viewable); },
        getUrlsForVids: function (vids, callbackName) { call("getUrlsForVids", vids, callbackName); },
        getAndroidVersion: function () { return call("getAndroidVersion"); },
        stageReady: function () { call("stageReady"); },
        shareToWXFriend: function (title, subtitle, url, img, callback) {
            call("shareToWXFriend", title, subtitle, url, img, callback);
        },
        shareToWXTimeLine: function (title, subtitle, url, img, callback) {
            call("shareToWXTimeLine", title, subtitle, url, img, callback);
        },
        showSharePanel: function (title, subtitle, url, img, callback) {
            call("showSharePanel", title, subtitle, url, img, callback);
        },
        getUserKey: function () { return call("getUserKey"); }
    };

    // 页面载入 mraid.js 即告诉客户端, 之后客户端才会发事件
    call("mraidLoaded");
})();
