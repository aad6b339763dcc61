/*
 * Opens a second bridge web view on a path under the static site, passed in the Jump_url extra and
 * titled with the key_helpfeedback_pgtitle string. initviews sets up the view much as WebActivity
 * does, but without progress bar or zoom settings, then loads the page. It registers two bridge
 * handlers: getUserInfo, which replies with an empty JSON object, and finish, which lets the
 * page's script close this screen. The title bar back button steps back through the page history
 * before closing.
 */
package com.jalvadex.user.webactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.jalvadex.common.R;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.view.CommonTitleBar;

import org.json.JSONObject;

public class Webview_2 extends MyBaseActivity implements View.OnClickListener {

    private CommonTitleBar mCommonTitleBar;
    BridgeWebView mBridgeWebView;

    private String url;
    TextView tvBarTitle;
    ImageView ivBarBack;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_webview_2;
    }

    @Override
    protected void initView() {
        // The path sent by WebActivity's enterAppPage handler. It is appended to the static site
        // address, so a null extra gives a path ending in null.
        url = getIntent().getStringExtra("Jump_url");
        initviews();

    }


    private void initviews() {
        mCommonTitleBar = (CommonTitleBar) findViewById(R.id.common_title_bar);
        ivBarBack = (ImageView) findViewById(R.id.iv_bar_back);
        tvBarTitle = (TextView) findViewById(R.id.tv_bar_title);
        tvBarTitle.setText(getString(R.string.key_helpfeedback_pgtitle));
        CommonUtil.titleTextSize(tvBarTitle,mContext);
        ivBarBack.setOnClickListener(this);
        mBridgeWebView = (BridgeWebView) findViewById(R.id.jsbridge);
        mCommonTitleBar.setTitle(getString(R.string.key_helpfeedback_pgtitle));
        WebSettings webSettings = mBridgeWebView.getSettings();
        // Same hybridApp/ user agent prefix as WebActivity, read from a temporary WebView by
        // getUserAgent.
        String userAgent = getUserAgent();
        webSettings.setUserAgentString("hybridApp/" + userAgent);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Neither the HTTP cache nor the app cache is used, so each visit fetches the page again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mBridgeWebView.setDefaultHandler(new DefaultHandler());
        webSettings.setAppCacheEnabled(false);
        mBridgeWebView.loadUrl("https://www.app-site.example/static/" + url);
        mBridgeWebView.setWebChromeClient(new WebChromeClient());
        mBridgeWebView.setWebViewClient(new MyWebViewClient(mBridgeWebView));
        // Replies with {} whatever the script sends; the data is only logged.
        mBridgeWebView.registerHandler("getUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtil.i("aczcxczcx", "handler: " + data);
                JSONObject object = new JSONObject();
                function.onCallBack(object.toString());
            }
        });
        // Lets the page's script close this activity; the callback function is never answered.
        mBridgeWebView.registerHandler("finish", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Webview_2.this.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Goes back in the page history while any remains, otherwise closes. Unlike WebActivity,
        // nothing is cleared or destroyed first.
        if (view.getId() == R.id.iv_bar_back) {
            if (mBridgeWebView.canGoBack()) {
                mBridgeWebView.goBack();
            } else {
                finish();
            }
        }
    }

    /**
     * Creates a temporary WebView with this activity as context, only to read its default user
     * agent.
     */
    public String getUserAgent() {
        WebView webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        String userAgentString = webSettings.getUserAgentString();
        return userAgentString;
    }


    /**
     * Keeps the base bridge handling and adds only the certificate error dialog; there is no
     * progress handling here.
     */
    class MyWebViewClient extends BridgeWebViewClient {
        public MyWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // After the base handler, shows the invalid certificate dialog. Both buttons cancel
            // the handler, so the page is not loaded over that certificate.
            super.onReceivedSslError(view, handler, error);
            AlertDialog.Builder builder = new AlertDialog.Builder(Webview_2.this);
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

}
