/*
 * Shows the detail of a single feedback or help entry. On start it reads an int "id" from the
 * launching intent and fetches the matching FeedbackBean through a Retrofit and RxJava call. On
 * the main thread it puts the entry's title in a TextView and renders its HTML content in a
 * WebView. A progress dialog is shown before the request and dismissed on both success and error.
 * The back arrow and the system back key both simply finish the activity.
 */
package com.jalvadex.common.webview;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvadex.common.R;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.FeedbackBean;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.utils.FindView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedbackDetailActivity extends MyBaseActivity implements View.OnClickListener {
    TextView tvFeedbackDetailTitle;
    TextView tvFeedbackDetailContent;
    WebView webHt;
    ImageView ivClickBack;
    TextView tvTitle;
    private String title;
    private String content;
    private FeedbackBean datas;
    private int id_2=0;
    /**
     * Binds the widget fields from the layout; initView calls it first because every later step in
     * initView uses these fields.
     */
    private void doViewUI(){
        tvFeedbackDetailTitle= FindView.getView(this,R.id.tv_feedback_detail_title);
        tvFeedbackDetailContent= FindView.getView(this,R.id.tv_feedback_detail_content);
        webHt= FindView.getView(this,R.id.web_ht);
        ivClickBack= FindView.getView(this,R.id.iv_click_back);
        tvTitle=FindView.getView(this,R.id.tv_title);
    }
    @Override
    protected int setLayoutId() {
        return R.layout.activity_feedback_detail;
    }
    @Override
    protected void initView() {
        doViewUI();
        ivClickBack.setOnClickListener(this);
        tvTitle.setText(mContext.getResources().getString(R.string.key_help));
        tvTitle.setVisibility(View.VISIBLE);
        datas= (FeedbackBean) getIntent().getSerializableExtra("FeedbackData");
        // A missing "id" extra falls back to 0, and that 0 is still sent to the server as the
        // entry id.
        id_2=getIntent().getIntExtra("id",0);
        initData(id_2);
    }

    private void initData(int id) {
        showDialog("");
        // The request runs on the io scheduler and its result is delivered on the Android main
        // thread, so the callbacks can touch views and the dialog directly.
        RetrofitUtils.getInstance().create(MainPageApi.class).getFeedbackData(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel<FeedbackBean>>() {
                    @Override
                    public void _onNext(ApiModel<FeedbackBean> t) {
                        dismissDialog();
                        // Only error code 0 fills the screen; any other code just dismisses the
                        // dialog and leaves the title and WebView empty.
                        if(0==t.getErr_code()) {
                            initViews(t.getResult());
                        }
                    }
                    @Override
                    public void _onError(String msg) {
                        dismissDialog();
                    }
                });
    }

    /**
     * A null title is shown as an empty string; the content is not checked, so a null content is
     * concatenated as the literal text "null".
     */
    private void initViews(FeedbackBean datas) {
        if(datas.getTitle()!=null){
            tvFeedbackDetailTitle.setText(datas.getTitle());
        }else{
            tvFeedbackDetailTitle.setText("");
        }
        webHt.getSettings().setJavaScriptEnabled(true);
        webHt.getSettings().setBuiltInZoomControls(true);
        webHt.getSettings().setDisplayZoomControls(false);
        webHt.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webHt.getSettings().setBlockNetworkImage(false);
        // setMixedContentMode only exists from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            webHt.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Renders page text at 80 percent of the WebView's default size.
        webHt.getSettings().setTextZoom(80);

        webHt.getSettings().setDefaultTextEncodingName("UTF-8");
        String  url = "<html>" + datas.getContent() + "</html>";
        // The content is passed as an HTML string with no base URL, so it is not fetched from any
        // address.
        webHt.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
    }

    /**
     * Finishes directly, matching the back arrow handled in onClick.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_click_back) {
            this.finish();
        }
    }
}
