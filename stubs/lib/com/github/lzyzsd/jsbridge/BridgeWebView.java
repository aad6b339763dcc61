// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served by Maven here): only the members this app calls.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView whose page can call native handlers by name.
 * JS side (injected after each page load): WebViewJavascriptBridge.callHandler(name, data, callback)
 * and WebViewJavascriptBridge.send(data, callback), the latter going to the default handler.
 * Calls reach native code through the "JsBridgeNative" JavascriptInterface; answers are
 * evaluated back into the page.
 */
public class BridgeWebView extends WebView {
    static final String NATIVE_INTERFACE = "JsBridgeNative";

    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var callbacks={},uid=0;"
            + "function callHandler(name,data,cb){"
            + "if(typeof data==='function'){cb=data;data=null;}"
            + "var id='';"
            + "if(typeof cb==='function'){id='cb_'+(++uid)+'_'+new Date().getTime();callbacks[id]=cb;}"
            + "var payload=(data===undefined||data===null)?'':(typeof data==='string'?data:JSON.stringify(data));"
            + "window." + NATIVE_INTERFACE + ".send(name||'',payload,id);}"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:callHandler,"
            + "send:function(data,cb){callHandler('',data,cb);},"
            + "_handleResponse:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}}};"
            + "var ev=document.createEvent('Events');ev.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(ev);"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until set, so a call naming no registered handler is dropped. The library starts with a
     * DefaultHandler instead.
     */
    private BridgeHandler defaultHandler;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), NATIVE_INTERFACE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Evaluates the JS half of the bridge in the current page. */
    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    /** Runs the handler registered under the name (the default handler when there is none). */
    void dispatch(String handlerName, String data, final String callbackId) {
        BridgeHandler handler = TextUtils.isEmpty(handlerName) ? null : handlers.get(handlerName);
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String response) {
                respond(callbackId, response);
            }
        });
    }

    private void respond(String callbackId, String response) {
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        final String js = "window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleResponse("
                + JSONObject.quote(callbackId) + ","
                + (response == null ? "null" : JSONObject.quote(response)) + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(js, null);
                }
            });
        }
    }

    /** Object the page sees as window.JsBridgeNative; it is called on a WebView thread. */
    private class NativeSide {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(handlerName, data, callbackId);
                }
            });
        }
    }
}
