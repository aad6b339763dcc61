/*
 * Shows a web page inside a JavaScript-bridge web view, with a title bar, a timed progress bar and
 * an optional button that emails a document. initView reads the title, address, type and send flag
 * from the launching intent. initviews then sets up the view, loads the page and registers the
 * bridge handlers getUserInfo and enterAppPage; enterAppPage opens Webview_2 on a page path sent
 * by the script. The progress bar runs in two timed stages: the first climbs to 900 while the page
 * loads, and the second, started by MyWebViewClient when the page finishes, climbs past 1000 and
 * hides the bar. Leaving through iv_bar_back or onBackPressed first clears and destroys the web
 * view and reapplies the saved language.
 */
package com.jalvadex.user.webactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.jalvadex.common.R;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.dialog.CommonDialogSendEmail;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.SharedPrefConfig;
import com.jalvadex.common.utils.ValidatorUtils;
import com.jalvadex.common.view.CommonTitleBar;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WebActivity extends MyBaseActivity implements View.OnClickListener {

    private CommonTitleBar mCommonTitleBar;
    private BridgeWebView mBridgeWebView;

    private String url;
    private String title;
    private SharedPrefConfig mSpConfig = new SharedPrefConfig();
    TextView tvBarTitle;
    ImageView ivBarBack;
    ImageView ivSendEmail;
    ProgressBar pbProgress;
    BridgeWebView jsbridge;
    private CommonDialogSendEmail          mCommonDialogSendEmail;
    /**
     * Send flag from the sendType extra. 0 hides the email button; any other value shows it and is
     * passed as the first argument of the agreement request.
     */
    private int isSend = 0;
    /**
     * Language code read from preferences in initView, defaulting to 1, and reapplied to the app's
     * resources by finishAllMethod.
     */
    private int language;
    @Override
    protected int setLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        language = (int) ADSharedPreferences.get(mContext, Content.LANGUAGE_TYPE_T, 1);
        title = getIntent().getStringExtra("title");
        mCommonTitleBar = (CommonTitleBar) findViewById(R.id.common_title_bar);
        ivBarBack = (ImageView) findViewById(R.id.iv_bar_back);
        tvBarTitle = (TextView) findViewById(R.id.tv_bar_title);
        jsbridge = (BridgeWebView) findViewById(R.id.jsbridge);
        pbProgress = (ProgressBar) findViewById(R.id.pb_progress);
        ivSendEmail = (ImageView) findViewById(R.id.iv_send_email);
        mCommonTitleBar.setTitle(title);
        url = getIntent().getStringExtra("Url");
        String type = getIntent().getStringExtra("type");
        isSend = getIntent().getIntExtra("sendType", 0);
        if (type == null) {
            url = "https://www.app-site.example/static/" + url;
        }
        if (isSend == 0) {
            ivSendEmail.setVisibility(View.GONE);
        } else {
            ivSendEmail.setVisibility(View.VISIBLE);
        }
        initviews();
    }

    private void initviews() {
        tvBarTitle.setText(title);
        CommonUtil.titleTextSize(tvBarTitle, mContext);
        ivBarBack.setOnClickListener(this);
        ivSendEmail.setOnClickListener(this);
        mBridgeWebView = (BridgeWebView) findViewById(R.id.jsbridge);
        // The bar is shown and its first timed climb starts before loadUrl is called further down.
        pbProgress.setVisibility(View.VISIBLE);
        startProgress90();
        mBridgeWebView.getSettings().setTextZoom(100);
        WebSettings webSettings = mBridgeWebView.getSettings();
        // The default user agent is read from a separate WebView and prefixed with hybridApp/, so
        // the page and its requests can tell they run inside the app.
        String userAgent = getUserAgent();
        webSettings.setUserAgentString("hybridApp/" + userAgent);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setDomStorageEnabled(true);
        // Neither the HTTP cache nor the app cache is used, so every load fetches the page again
        // from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mBridgeWebView.setDefaultHandler(new DefaultHandler());
        webSettings.setAppCacheEnabled(false);
        mBridgeWebView.loadUrl(url);
        mBridgeWebView.setWebChromeClient(new WebChromeClient());
        // MyWebViewClient keeps the bridge client's own handling and adds the end of the progress
        // bar and the certificate error dialog.
        mBridgeWebView.setWebViewClient(new MyWebViewClient(mBridgeWebView));
        mBridgeWebView.getSettings().setSupportZoom(true);
        mBridgeWebView.getSettings().setBuiltInZoomControls(true);
        mBridgeWebView.getSettings().setDisplayZoomControls(false);
        // Replies to the script with an empty JSON object, {}, whatever data it sent; the data is
        // only logged.
        mBridgeWebView.registerHandler("getUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtil.i("aczcxczcx", "handler: " + data);
                JSONObject object = new JSONObject();
                function.onCallBack(object.toString());
            }
        });
        // Expects JSON such as {"page":"help.html"} and opens Webview_2 with that path, which
        // Webview_2 loads under the static site. A missing or empty page is ignored, and data that
        // is not JSON only prints a stack trace.
        mBridgeWebView.registerHandler("enterAppPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    String url = object.optString("page");
                    if (!TextUtils.isEmpty(url)) {
                        startActivity(new Intent(WebActivity.this, Webview_2.class).putExtra("Jump_url", url));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The title bar's own back icon steps back through the page history and then finishes.
        // Unlike iv_bar_back and onBackPressed, it does not run finishAllMethod.
        mCommonTitleBar.mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBridgeWebView.canGoBack()) {
                    mBridgeWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back steps through the page history first; only when no history is left does it tear
        // down the web view and close.
        if (id == R.id.iv_bar_back) {
            if (mBridgeWebView.canGoBack()) {
                mBridgeWebView.goBack();
            } else {
                finishAllMethod();
                finish();
            }
        } else if (id == R.id.iv_send_email) {
            // The dialog's close listener dismisses it and then hides the keyboard 500 ms later,
            // through a Handler created on the main thread.
            mCommonDialogSendEmail = CommonDialogSendEmail.create(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCommonDialogSendEmail.dismiss();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.hideKeyBoardtip(WebActivity.this, ivBarBack);
                        }
                    }, 500);
                }
            });
            mCommonDialogSendEmail.setOnItemSetingClickListener(new CommonDialogSendEmail.OnItemSetingClickListener() {
                @Override
                public void onItemSetingClickListener(String url) {
                    if (TextUtils.isEmpty(url)) {
                        showToast(WebActivity.this.mContext.getResources().getString(R.string.toast_feedback_noemail));
                    } else if (!ValidatorUtils.isEmail(CommonUtil.toLowerCase(url))) {
                        showToast(WebActivity.this.mContext.getResources().getString(R.string.toast_feedback_email_wrong));
                    } else {
                        doSendEmail(url);
                        CommonUtil.hideKeyBoard(WebActivity.this);
                        mCommonDialogSendEmail.dismiss();
                    }
                }
            });
            mCommonDialogSendEmail.show(getSupportFragmentManager(), mCommonDialogSendEmail.getTag());
        }
    }

    /**
     * Shows a loading dialog, sends the request with the send flag and address on an IO thread,
     * and handles the reply on the main thread. err_code 0 means success; any other code shows the
     * server's err_msg. The loading dialog is dismissed on both reply and error, but an error
     * shows no message.
     */
    private void doSendEmail(String url) {
        showDialog("");
        RetrofitUtils.getInstance().create(MainPageApi.class).agreement(isSend, url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseCallback<ApiModel>() {

            @Override
            public void _onNext(ApiModel apiModel) {

                if (apiModel.getErr_code() == 0) {
                    showToast(WebActivity.this.mContext.getResources().getString(R.string.toast_about_send_doc_success));
                } else {
                    showToast(apiModel.getErr_msg());
                }
                dismissDialog();
            }

            @Override
            public void _onError(String msg) {
                dismissDialog();

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates a temporary WebView with this activity as context, only to read the default user
     * agent string.
     */
    public String getUserAgent() {
        WebView webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        String userAgentString = webSettings.getUserAgentString();
        return userAgentString;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        // The back key walks the page history and consumes the event. Any other key, or back with
        // no history left, gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mBridgeWebView.canGoBack()) {
            mBridgeWebView.goBack();
            returnValue = true;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    public void changeLanguage(int language) {
        Resources resources = getResources();//获取资源对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获取设备的相关度量
        Configuration config = resources.getConfiguration();//获取手机设置配置项
        // 0 selects the device default locale, 1 and 3 select English, and 2 selects Simplified
        // Chinese. Any other value leaves the current locale in place before the update.
        switch (language) {
            case 0:
                config.locale = Locale.getDefault();
                break;
            case 1:
                config.locale = Locale.ENGLISH;
                break;
            case 2:
                config.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 3:
                config.locale = Locale.ENGLISH;
                break;
            default:
                break;
        }
        resources.updateConfiguration(config, dm);//更新当前配置

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Bridge web view client for this activity. Besides the base bridge handling, it completes the
     * progress bar and reports certificate errors.
     */
    class MyWebViewClient extends BridgeWebViewClient {
        public MyWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each finished load posts a new closing run, so a page that finishes more than once
            // posts more than one.
            startProgress90to100();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // After the base handler, shows a dialog about the invalid certificate. Both buttons
            // cancel the handler, so the page with that certificate is not loaded.
            super.onReceivedSslError(view, handler, error);
            AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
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

    public boolean mPageFinish;

    public boolean mProgress90;

    // Steps the progress bar up to 900 while the page is loading
    public void startProgress90() {
        // Posts 900 steps 2 ms apart: step i sets progress i+1 after (i+1)*2 ms, so progress 1
        // lands at 2 ms and 900 at 1800 ms, when mProgress90 is set. A null bar skips the step.
        for (int i = 0; i < 900; i++) {
            final int progress = i + 1;
            pbProgress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pbProgress != null) {
                        pbProgress.setProgress(progress);

                        if (progress == 900) {
                            mProgress90 = true;
                        }
                    }
                }
            }, (i + 1) * 2);
        }
    }

    private Runnable task;

    // Completes the progress bar once the page has finished and hides it at 1000
    public void startProgress90to100() {
        // Posts steps for i from 900 to 1000, setting progress 901 through 1001 at 1802 to 2002 ms
        // after the page finishes. The first run ends 1800 ms after it starts, and it starts
        // before the page finishes, so these steps always land after it. Progress 1000, at 2000
        // ms, hides the bar; 1001 is still set after that.
        for (int i = 900; i <= 1000; i++) {
            final int progress = i + 1;
            task = new Runnable() {
                @Override
                public void run() {
                    if (pbProgress != null) {
                        pbProgress.setProgress(progress);
                        if (progress == 1000) {
                            pbProgress.setVisibility(View.GONE);
                        }
                    }
                }
            };
            pbProgress.postDelayed(task, (i + 1) * 2);
        }
    }
    /**
     * Clears the cache and history and destroys the web view, so mBridgeWebView must not be used
     * after this call. Then reapplies the saved language code to the app's resources.
     */
    private void finishAllMethod() {
        mBridgeWebView.clearCache(true);
        mBridgeWebView.clearHistory();
        mBridgeWebView.destroy();
        changeLanguage(language);
        if (pbProgress != null) {
            pbProgress.removeCallbacks(null);
        }
    }
    @Override
    public void onBackPressed() {
        finishAllMethod();
        finish();
    }
}
