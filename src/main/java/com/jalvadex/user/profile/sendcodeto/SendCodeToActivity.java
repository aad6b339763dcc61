/*
 * Lets the user choose whether second-verification codes go to their email or their phone. The
 * screen shows both addresses of the logged-in user held in RunningContext and marks the current
 * choice. A tap on a row sends the new type to the server through openTo. A successful reply
 * updates and saves the cached user info, moves the check mark and sets isSelect, so leaving by
 * either back path broadcasts the "apd_profile" action.
 */
package com.jalvadex.user.profile.sendcodeto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.barlibrary.ImmersionBar;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.netapi.UserInfo;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.user.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/user/SendCodeToActivity")
public class SendCodeToActivity extends MyBaseActivity implements View.OnClickListener {

    ImageView ivClickBack;
    TextView tvTitle;
    TextView tvTip;
    TextView tvEmail;
    ImageView ivEamil;
    LinearLayout llClickEmail;
    TextView tvPhone;
    ImageView ivPhone;
    LinearLayout llClickPhone;
    /**
     * Type of the last requested change, 1 for email or 2 for phone, read by the openTo callback
     * to place the check mark.
     */
    private int myUItype = 0;
    /**
     * True after at least one successful change; it decides whether leaving the screen sends the
     * apd_profile broadcast.
     */
    private boolean isSelect = false;

    /**
     * Binds the row views and registers this activity as their click listener, so all the click
     * wiring happens here.
     */
    private void doViewUI() {
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
        tvTip = (TextView) FindView.getView(this, R.id.tv_tip);
        tvEmail = (TextView) FindView.getView(this, R.id.tv_email);
        ivEamil = (ImageView) FindView.getView(this, R.id.iv_eamil);
        llClickEmail = (LinearLayout) FindView.getView(this, R.id.ll_click_email);
        tvPhone = (TextView) FindView.getView(this, R.id.tv_phone);
        ivPhone = (ImageView) FindView.getView(this, R.id.iv_phone);
        llClickPhone = (LinearLayout) FindView.getView(this, R.id.ll_click_phone);
        ivClickBack.setOnClickListener(this);
        llClickEmail.setOnClickListener(this);
        llClickPhone.setOnClickListener(this);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_send_code_to;
    }

    @Override
    protected void initView() {
        doViewUI();

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getResources().getString(R.string.key_send_code_to));
        tvTip.setText(mContext.getResources().getString(R.string.key_code_receive_tip));
        initViewUI();

    }

    /**
     * Verify type 2 shows phone as selected; any other shows email, as sign-in reads it.
     */
    private void initViewUI() {
        tvEmail.setText(RunningContext.getLoginTelInfo().mUserInfo.email);
        // The phone text puts the area code in brackets, e.g. area code 81 and mobile 12345 give
        // "(81) 12345".
        tvPhone.setText("(" + RunningContext.getLoginTelInfo().mUserInfo.mobileAreaCode + ") " + RunningContext.getLoginTelInfo().mUserInfo.mobile);
        if (RunningContext.getLoginTelInfo().mUserInfo.twiceVerifyType != 2){
            selectLangueg(1);
        }else {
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
        // Colors the status bar with guide_bg and uses dark icons; fitsSystemWindows keeps the
        // layout below the status bar.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.guide_bg)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
    }

    /**
     * Type 1 shows only the email check and type 2 only the phone check; any other value leaves
     * both icons unchanged.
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
            default:
                break;
        }
    }


    /**
     * The broadcast goes out before super closes the screen, and only if a change succeeded.
     */
    @Override
    public void onBackPressed() {
        if (isSelect) {
            Intent in = new Intent();
            in.setAction("apd_profile");
            sendBroadcast(in);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_click_back) {
            if (isSelect) {
                Intent in = new Intent();
                in.setAction("apd_profile");
                sendBroadcast(in);
            }
            finish();
        } else if (id == R.id.ll_click_email) {
            // Both rows send the user's current twiceVerify value unchanged; they differ only in
            // the type, 1 for email and 2 for phone.
            openTo(RunningContext.getLoginTelInfo().mUserInfo.twiceVerify, 1);
        } else if (id == R.id.ll_click_phone) {
            openTo(RunningContext.getLoginTelInfo().mUserInfo.twiceVerify, 2);
        }
    }

    /**
     * 開啟二次驗證
     *
     * @param type
     */
    public void openTo(int type, int twiceVerifyType) {
        // Kept in a field so the callback can mark the chosen row; the type is sent as a string,
        // e.g. 2 becomes "2".
        myUItype = twiceVerifyType;
        showDialog("");
        RetrofitUtils.getInstance()
                .create(MainPageApi.class)
                .openTwo(type, "" + twiceVerifyType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>() {


                    @Override
                    public void _onNext(ApiModel userInformation) {
                        // An err_code of 0 means success: it clears the stored now_time, records
                        // the new type on the cached user, saves it with setSPUserInfo and moves
                        // the check mark. Any other code shows the server's message and leaves the
                        // selection as it was; the dialog closes in both cases.
                        if (userInformation.getErr_code() == 0) {
                            isSelect = true;
                            ADSharedPreferences.put(mContext, "now_time", "");
                            RunningContext.getLoginTelInfo().mUserInfo.twiceVerifyType = twiceVerifyType;
                            RunningContext.setSPUserInfo(mContext);
                            selectLangueg(myUItype);
                        } else {
                            showToast(userInformation.getErr_msg());
                        }
                        dismissDialog();
                    }

                    // A failed request only closes the dialog, with no message and no change to
                    // the selection.
                    @Override
                    public void _onError(String msg) {
                        dismissDialog();
                    }
                });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserInfo msg) {

    }
}
