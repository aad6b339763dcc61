/*
 * Lists the user's feedback entries in a pull-to-refresh list, fetched ten per request from the
 * feedback API. Pulling down reloads page 1 and replaces the data, while pulling up requests the
 * page after the last one that loaded and appends it. Each onResume starts a refresh after a short
 * delay, so the list reloads whenever the screen returns, including after the add-feedback screen
 * that the add row opens. The list field, the adapter and mCurrentPage are shared by the refresh
 * callbacks and the item click handler, and a tapped entry is sent with its id to the detail
 * screen.
 */
package com.jalvadex.user.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.FeedbackBean;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.view.ImageEmptyView;
import com.jalvadex.common.view.pulltorefresh.PullToRefreshBase;
import com.jalvadex.common.view.pulltorefresh.PullToRefreshListView;
import com.jalvadex.common.webview.FeedbackDetailActivity;
import com.jalvadex.user.R;
import com.jalvadex.user.feedback.adapter.FeedbackAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedBackActivity extends MyBaseActivity implements View.OnClickListener {

    //region 控件集
    PullToRefreshListView lvFeedback;
    TextView tvFeedbackAdd;
    LinearLayout llFeedbackAdd;
    ImageView ivClickBack;
    TextView tvTitle;
    //endregion

    //region 属性集
    private ArrayList<FeedbackBean> list;
    private FeedbackAdapter feedbackAdapter;
    /**
     * Defaults to 0, so a pull-up before any successful load asks for page 1.
     */
    private int mCurrentPage;
    //endregion

    //region view方法
    private void doViewUI(){

        lvFeedback = FindView.getView(this, R.id.lv_feedback);
        tvFeedbackAdd = FindView.getView(this, R.id.tv_feedback_add);
        llFeedbackAdd = FindView.getView(this, R.id.ll_feedback_add);
        ivClickBack = FindView.getView(this, R.id.iv_click_back);
        tvTitle = FindView.getView(this, R.id.tv_title);

    }
    //endregion

    @Override
    protected int setLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void initView() {

        // Runs first because the listener and title calls below use the fields it fills.
        doViewUI();

        llFeedbackAdd.setOnClickListener(this);
        ivClickBack.setOnClickListener(this);

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.key_helpfeedback_pgtitle));
        initViews();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // After 100 ms, setRefreshing drives the list into its refreshing state, which fires the
        // pull-down callback and reloads page 1 each time the activity resumes.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                lvFeedback.setRefreshing();
                return true;
            }
        }).sendEmptyMessageDelayed(0,100);

    }

    private void initViews(){

        list = new ArrayList<>();
        // BOTH enables pull-down and pull-up, which OnRefreshListener2 handles in separate
        // callbacks.
        lvFeedback.setMode(PullToRefreshBase.Mode.BOTH);
        feedbackAdapter = new FeedbackAdapter(this,list);
        lvFeedback.setAdapter(feedbackAdapter);
        lvFeedback.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                initData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                initData(mCurrentPage+1);
            }
        });
        // The empty view is added to the list's parent and registered with the list, so it shows
        // in place of the rows when the adapter is empty; weight 1 lets it take the remaining
        // space in a LinearLayout parent.
        ImageEmptyView mImageEmptyView = new ImageEmptyView(this);
        mImageEmptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        ((ViewGroup)lvFeedback.getParent()).addView(mImageEmptyView);
        lvFeedback.setEmptyView(mImageEmptyView);
        lvFeedback.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent =new Intent(FeedBackActivity.this, FeedbackDetailActivity.class);
                // The list's positions count a header row ahead of the data, so position 1 maps to
                // index 0.
                intent.putExtra("FeedbackData",(Serializable) list.get(position-1));
                intent.putExtra("id",list.get(position-1).getId());
                startActivity(intent);
            }
        });
    }

    private void initData(final int page) {
        // The page is stored once the request succeeds, and _onNext uses it to decide whether to
        // replace or append; pull-up adds one to it.
        RetrofitUtils.getInstance().create(MainPageApi.class)
                .getFeedbackList(page,"10")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseCallback<ApiModel<ArrayList<FeedbackBean>>>() {
            @Override
            public void _onNext(ApiModel<ArrayList<FeedbackBean>> t) {
                // Set only on success, so a failed pull-up retries the same page: with
                // mCurrentPage at 3, a failed request for 4 leaves it at 3 and the next pull-up
                // asks for 4 again.
                mCurrentPage = page;
                if(page == 1) {
                    list.clear();
                    // The response's list becomes the new backing list and reaches the adapter
                    // through refresh below.
                    list = t.getResult();
                }else {
                    // Later pages extend the current data in the order they arrive.
                    list.addAll(t.getResult());
                }
                feedbackAdapter.refresh(list);
                // Ends the spinner for either pull direction.
                lvFeedback.onRefreshComplete();
            }

            @Override
            public void _onError(String msg) {
                // Checked because the error can arrive after the view is gone; the spinner is
                // stopped so the list can be pulled again.
                if(lvFeedback != null){
                    lvFeedback.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.iv_click_back){
            finish();
        }else if(viewId == R.id.ll_feedback_add){
            // Opens the add screen; when the user comes back, onResume reloads page 1 so a new
            // entry appears.
            Intent intent = new Intent(FeedBackActivity.this,FeedBackAddSubmitActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly on the system back key.
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
