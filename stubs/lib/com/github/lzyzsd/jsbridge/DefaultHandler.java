// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served by Maven here): only the members this app calls.
package com.github.lzyzsd.jsbridge;

/** Handles calls that name no registered handler: it answers with an empty string so the page's callback is released. */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
