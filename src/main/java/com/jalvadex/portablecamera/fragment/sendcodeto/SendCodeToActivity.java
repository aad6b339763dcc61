/*
 * Lets the logged-in user choose whether second-step verification codes go to their email or to
 * their phone. The screen fills in both addresses from the user record held by RunningContext and
 * shows a check icon beside the channel stored in twiceVerifyType. Tapping a row sends the current
 * twiceVerify status and the chosen type to the openTwo API. On success the new type is written
 * back into the user record and persisted, and the check icon moves. A server rejection leaves the
 * selection as it was.
 */
package com.jalvadex.portablecamera.fragment.sendcodeto;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.netapi.UserInfo;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.portablecamera.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Describe:二步验证
 */
public class SendCodeToActivity extends MyBaseActivity {

    @BindView(R.id.iv_click_back)
    ImageView ivClickBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.iv_eamil)
    ImageView ivEamil;
    @BindView(R.id.tv_email)
    TextView tvEmail;
    @BindView(R.id.ll_click_email)
    LinearLayout llClickEmail;
    @BindView(R.id.iv_phone)
    ImageView ivPhone;

    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.ll_click_phone)
    LinearLayout llClickPhone;

    @Override
    protected int setLayoutId() {
        // The layout must contain every view bound by @BindView above, or ButterKnife fails when
        // binding these required views.
        return R.layout.activity_send_code_to;
    }

    @Override
    protected void initView() {
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getResources().getString(R.string.key_send_code_to));
        tvTip.setText(mContext.getResources().getString(R.string.key_code_receive_tip));
        initViewUI();
    }

    private void initViewUI() {
        tvEmail.setText(RunningContext.getLoginTelInfo().mUserInfo.email);
        // The phone number is shown with its area code in brackets; for example, area code 86 and
        // mobile 5551234 give "(86) 5551234".
        tvPhone.setText("(" + RunningContext.getLoginTelInfo().mUserInfo.mobileAreaCode + ") " + RunningContext.getLoginTelInfo().mUserInfo.mobile);
        // Type 1 marks email; any other value, including 0, marks phone.
        if (RunningContext.getLoginTelInfo().mUserInfo.twiceVerifyType == 1) {
            selectLangueg(1);
        } else {
            selectLangueg(2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.guide_bg).statusBarDarkFont(true).fitsSystemWindows(true).init();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserInfo event) {
    }

    @OnClick({R.id.ll_click_email, R.id.ll_click_phone, R.id.iv_click_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_click_email:
                // Both rows send the unchanged twiceVerify status and differ only in the type, 1
                // for email and 2 for phone; tapping the row that is already selected still makes
                // the request.
                openTo(RunningContext.getLoginTelInfo().mUserInfo.twiceVerify, 1);
                break;
            case R.id.ll_click_phone:
                openTo(RunningContext.getLoginTelInfo().mUserInfo.twiceVerify, 2);
                break;
            case R.id.iv_click_back:
                finish();
                break;
        }
    }

    /**
     * Holds the type of the last requested channel and is overwritten on every tap; the success
     * callback reads it to move the check icon.
     */
    private int myUItype = 0;

    /**
     * Shows exactly one of the two check icons; any type other than 1 or 2 leaves both icons as
     * they are.
     */
    private void selectLangueg(int type) {
        switch (type) {
            case 1:
                ivEamil.setVisibility(View.VISIBLE);
                ivPhone.setVisibility(View.GONE);
                break;
            case 2:
                ivEamil.setVisibility(View.GONE);
                ivPhone.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 其他方式验证接口
     *
     * @param status 当前二步验证状态
     * @param type   1：邮箱验证   2：手机号验证
     */
    public void openTo(int status, int type) {
        myUItype = type;
        // The loading dialog is dismissed on both the success path and the error path.
        showDialog("");
        // The type travels as a string, so 2 becomes "2". The call runs on the IO scheduler, and
        // results arrive on the main thread because the callback touches views.
        RetrofitUtils.getInstance().create(MainPageApi.class).openTwo(status, type + "").
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>() {
                    @Override
                    public void _onNext(ApiModel bean) {
                        // An err_code of 0 means the server accepted the change.
                        if (bean.getErr_code() == 0) {
                            // The stored now_time value is reset to an empty string whenever the
                            // channel change succeeds.
                            ADSharedPreferences.put(mContext, "now_time", "");
                            // The in-memory user record is updated first so that setSPUserInfo
                            // persists the new type.
                            RunningContext.getLoginTelInfo().mUserInfo.twiceVerifyType = type;
                            RunningContext.setSPUserInfo(mContext);
                            selectLangueg(myUItype);
                        } else {
                            // On rejection only the server message is shown; the check icon stays
                            // on the old channel.
                            showToast(bean.getErr_msg());
                        }
                        dismissDialog();
                    }

                    @Override
                    public void _onError(String error) {
                        // Failures reported here close the dialog without a message and without
                        // changing the selection.
                        dismissDialog();
                    }
                });
    }
}
