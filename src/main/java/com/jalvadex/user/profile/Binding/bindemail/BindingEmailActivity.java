/*
 * Collects an email address, checks it locally and asks the account service about it before moving
 * on to code entry. For a valid address it makes the updatEmember call. If the response has
 * err_code 0 and the address is not reported as existing, it passes the lowercased address to
 * BindingEmailCodeActivity in the "email" extra. This page stays underneath that screen. It closes
 * itself when an "add_bind_email" broadcast arrives, which the code screen sends once binding
 * completes. The receiver is registered in initView and removed in onDestroy.
 */
package com.jalvadex.user.profile.Binding.bindemail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.CheckEmailPOJO;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.ValidatorUtils;
import com.jalvadex.user.R;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 设置邮箱
 */
@Route(path = "/user/BindingEmailActivity")
public class BindingEmailActivity extends MyBaseActivity implements View.OnClickListener {

    ImageView ivClickBack;
    TextView tvTitle;
    TextView tvTip;
    EditText bingingType;
    Button bandButton;

    //邮箱绑定完成后关闭本页面
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /** 隐藏软键盘 **/
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The receiver uses bingingType's window token, so doViewUI must have run before the
            // broadcast can be handled.
            mInputMethodManager.hideSoftInputFromWindow(bingingType.getWindowToken(), 0);
            finish();
        }


    };

    /**
     * Looks the views up by id and routes the back icon and submit button to onClick. Every later
     * use of these fields, including the receiver and onBackPressed, depends on this having run.
     */
    private void doViewUI() {
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
        tvTip = (TextView) FindView.getView(this, R.id.tv_tip);
        bingingType = (EditText) FindView.getView(this, R.id.et_email_address);
        bandButton = (Button) FindView.getView(this, R.id.band_button);
        ivClickBack.setOnClickListener(this);
        bandButton.setOnClickListener(this);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_binding_emai_lactivity;
    }

    @Override
    protected void initView() {
        doViewUI();
        // Builds the tip from three string resources, with the middle one wrapped in a colored
        // font tag, and renders the result as HTML.
        tvTip.setText(Html.fromHtml(getResources().getString(R.string.key_set_email_tip_1) + " <font color=\"#1177F3\">" +
                getResources().getString(R.string.key_set_email_tip_2) + "</font> "+getResources().getString(R.string.key_set_email_tip_3)));
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.key_account_mail_pgtitle));
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_bind_email");
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so this call and the one in onDestroy must stay paired.
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 邮箱提交
     */
    private void doSubmit() {
        final String email = bingingType.getText().toString().trim();
        // Empty input and malformed input show the same toast; both checks run on the trimmed
        // text.
        if (TextUtils.isEmpty(email)) {
            showToast(getString(R.string.toast_feedback_noemail));
            return;
        }
        if (!ValidatorUtils.isEmail(email)) {
            showToast(getString(R.string.toast_feedback_noemail));
            return;
        }
        // Every outcome below dismisses this dialog: a network error, an existing address, a
        // service error, or success just before navigating.
        showDialog("");
        // The request runs on the io scheduler and its callbacks arrive on the main thread, so
        // they can touch views directly.
        RetrofitUtils.getInstance().create(AccountApi.class)
                .updatEmember(email, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CheckEmailPOJO>() {


                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(CheckEmailPOJO mApiModel) {
                        if (mApiModel.getErr_code() == 0) {
                            // When the address is reported as existing, the user only gets a toast
                            // and stays on this page.
                            if (mApiModel.isIsExist()) {
                                dismissDialog();
                                showToast(getString(R.string.key_account_mail_code_tip_send));
                            } else {
                                dismissDialog();
                                doJumpNext();
                            }

                        } else {
                            // A nonzero err_code shows the server's own message text.
                            dismissDialog();
                            showToast(mApiModel.getErr_msg());
                        }
                    }
                });

    }

    /**
     * 显示验证码输入界面
     */
    private void doJumpNext() {
        // Re-reads and trims the field at navigation time, then lowercases it before passing it as
        // the "email" extra.
        String email = bingingType.getText().toString().trim();
        startActivity(new Intent(mContext, BindingEmailCodeActivity.class)
                .putExtra("email", CommonUtil.toLowerCase(email)));
    }

    /**
     * Replaces the default back handling so the soft keyboard is hidden before the activity
     * finishes.
     */
    @Override
    public void onBackPressed() {
        /** 隐藏软键盘 **/
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(bingingType.getWindowToken(), 0);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.iv_click_back) {
            // Hides the keyboard twice, once through CommonUtil and once directly through the
            // input method manager, before finishing.
            CommonUtil.hideKeyBoardtip(this, ivClickBack);
            /** 隐藏软键盘 **/
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(bingingType.getWindowToken(), 0);
            finish();
        } else if (i == R.id.band_button) {
            doSubmit();
        }

    }


}
