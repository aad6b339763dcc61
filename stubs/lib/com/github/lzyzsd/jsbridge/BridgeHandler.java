// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served by Maven here): only the members this app calls.
package com.github.lzyzsd.jsbridge;

/** Native side of a named bridge call made by the page. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
