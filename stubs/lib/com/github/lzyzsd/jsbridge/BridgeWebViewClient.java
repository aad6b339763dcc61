// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served by Maven here): only the members this app calls.
package com.github.lzyzsd.jsbridge;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Injects the JS half of the bridge into every page once it has loaded. */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridge();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The app's subclasses call super and then answer the handler themselves, so the
        // decision is not taken here.
    }
}
