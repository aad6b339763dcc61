// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served by Maven here): only the members this app calls.
package com.github.lzyzsd.jsbridge;

/** Answer to one bridge call: the string is handed to the page's JS callback. */
public interface CallBackFunction {
    void onCallBack(String data);
}
