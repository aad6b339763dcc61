/*
 * Walks a phone number through being bound to the signed-in account. doSubmit asks the cloud
 * whether "+" plus area code plus number is taken. If it is free, getCode signs the Cognito user
 * in again and sets its phone_number attribute. doUpdate then reports the number with mobileStatus
 * -1 and starts the resend countdown. Submitting the code verifies the attribute, doUpdate reports
 * again with status 0 and refreshes the user, and a later UserInfo event closes the screen. A
 * progress dialog stays up across each chain and is dismissed on every failure.
 */
package com.jalvadex.user.profile.Binding;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.UpdateAttributesHandler;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.CheckEmailPOJO;
import com.jalvadex.common.netapi.UserInfo;
import com.jalvadex.common.network.AppHelper;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.UserManager;
import com.jalvadex.common.utils.ValidatorUtils;
import com.jalvadex.user.R;
import com.jalvadex.user.helper.FundCountryListActivity;
import com.jalvadex.user.login.Login_abroad;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Binds a phone number, as BindingEmailActivity and BindingEmailCodeActivity bind an email: the
 * number (with its country code) must be free, the sign-in service sends it a code, the code checks
 * the number, and the cloud is told (status -1 while waiting, 0 once checked).
 */
@Route(path = "/user/BindingPhoneActivity")
public class BindingPhoneActivity extends MyBaseActivity implements View.OnClickListener {
    TextView tvTitle;
    TextView tvTip;
    TextView countryCode;
    TextView etPhone;
    PinEntryEditText inputcodeEditlinear;
    LinearLayout llClickResetCode;
    TextView tvReset;
    /**
     * Country code without its plus sign; it stays "1" until the country picker returns another
     * one.
     */
    private String areaCode = "1";
    /**
     * -1 while the code is awaited and 0 once verified. It is sent to updateAccount and picks the
     * branch in doUpdate's result and in onMessage.
     */
    private int mobileStatus = -1;
    /**
     * Built at the first successful send and only restarted after that, so later resends keep the
     * tip text from that first time.
     */
    private MyCountTimer myCount;
    private CognitoUser user;
    /**
     * The number and area code that the attribute was set to, kept so that doUpdate reports those
     * even if the fields change before the code is checked.
     */
    private String sentMobile;
    private String sentAreaCode;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_binding_phone;
    }

    @Override
    protected void initView() {
        tvTitle = FindView.getView(this, R.id.tv_title);
        tvTip = FindView.getView(this, R.id.tv_tip);
        countryCode = FindView.getView(this, R.id.country_code);
        etPhone = FindView.getView(this, R.id.et_phone);
        inputcodeEditlinear = FindView.getView(this, R.id.inputcode_editlinear);
        llClickResetCode = FindView.getView(this, R.id.ll_click_reset_code);
        tvReset = FindView.getView(this, R.id.tv_reset);
        // These four views are only clicked, so they are not kept. The resend row is held in a
        // field because the countdown also receives it.
        for (int id : new int[]{R.id.iv_click_back, R.id.ll_select_country, R.id.band_button, R.id.tv_click_submit}) {
            FindView.getView(this, id).setOnClickListener(this);
        }
        llClickResetCode.setOnClickListener(this);
        tvTitle.setText(getString(R.string.key_account_phone_pgtitle));
        tvTip.setText(getString(R.string.key_set_phone_tip));
        AppHelper.init(mContext);
        // Every Cognito call below goes through this user, found in the pool by the running user's
        // name; AppHelper.init runs before getPool.
        user = AppHelper.getPool().getUser(RunningContext.getUserName());
    }

    private String mobile() {
        // Trimmed, so "  123 " is checked and sent as "123".
        return etPhone.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_click_back) {
            finish();
        } else if (id == R.id.ll_select_country) {
            startActivityForResult(new Intent(mContext, FundCountryListActivity.class), 0);
        } else if (id == R.id.band_button) {
            doSubmit();
        } else if (id == R.id.ll_click_reset_code) {
            // The resend row skips the taken check and goes straight to a new sign-in and
            // attribute update.
            getCode();
        } else if (id == R.id.tv_click_submit) {
            String code = inputcodeEditlinear.getText().toString();
            // An empty code gets a toast and no service call; otherwise the answer comes back in
            // verHandler.
            if (TextUtils.isEmpty(code)) {
                showToast(getString(R.string.key_account_mail_tip_bind));
            } else {
                showDialog("");
                user.verifyAttributeInBackground("phone_number", code, verHandler);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the country picker's result code 101 updates areaCode and its label; cancelling
        // leaves both unchanged.
        if (requestCode == 0 && resultCode == 101) {
            areaCode = data.getStringExtra(Login_abroad.INTENT_RESULT_CODE_VAULE);
            countryCode.setText("+" + areaCode);
        }
    }

    /** The number must be digits and held by no account before a code is sent to it. */
    private void doSubmit() {
        // An empty field, or one that ValidatorUtils.isNumericM rejects, stops here before any
        // dialog or network call.
        if (TextUtils.isEmpty(mobile()) || !ValidatorUtils.isNumericM(mobile())) {
            showToast(getString(R.string.key_login_phone_blank));
            return;
        }
        showDialog("");
        // Asks with the full number: for example, area code "44" and field "123" give "+44123".
        RetrofitUtils.getInstance().create(AccountApi.class)
                .updatEmember("+" + areaCode + mobile(), "2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CheckEmailPOJO>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure only closes the dialog; no toast is shown.
                        dismissDialog();
                    }

                    @Override
                    public void onNext(CheckEmailPOJO model) {
                        // A server error shows its message and a number already taken shows the
                        // taken tip. Only a clean, free answer goes on to getCode, with the dialog
                        // still up.
                        if (model.getErr_code() != 0 || model.isIsExist()) {
                            dismissDialog();
                            showToast(model.getErr_code() != 0 ? model.getErr_msg() : getString(R.string.key_account_phone_tip_send));
                        } else {
                            getCode();
                        }
                    }
                });
    }

    /** Signs in again with the saved password, then sets the number, which sends it a code. */
    private void getCode() {
        showDialog("");
        // Clearing the session and signing out drops the cached tokens, so getSessionInBackground
        // must ask authenticationHandler for credentials and sign in afresh.
        AppHelper.setCurrSession(null);
        AppHelper.setUser(RunningContext.getUserName());
        user.signOut();
        user.getSessionInBackground(authenticationHandler);
    }

    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession session, CognitoDevice device) {
            // The new access token goes into RunningContext and is saved under "token" in the
            // shared preferences.
            RunningContext.accessToken = session.getAccessToken().getJWTToken();
            ADSharedPreferences.put(mContext, "token", RunningContext.accessToken);
            CognitoUserAttributes attributes = new CognitoUserAttributes();
            // Snapshot the number at the moment it is sent; the attribute value is plus, then area
            // code, then number.
            sentMobile = mobile();
            sentAreaCode = areaCode;
            attributes.addAttribute("phone_number", "+" + sentAreaCode + sentMobile);
            user.updateAttributesInBackground(attributes, updateHandler);
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation continuation, String username) {
            // Credentials come from RunningContext's saved user name and password, sent as a plain
            // user-password sign-in.
            AuthenticationDetails details = new AuthenticationDetails(RunningContext.getUserName(), RunningContext.getPassword(), null);
            details.setAuthenticationType("USER_PASSWORD");
            continuation.setAuthenticationDetails(details);
            continuation.continueTask();
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
            // An MFA request only closes the dialog; the continuation is never continued, so the
            // flow stops here.
            dismissDialog();
        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {
        }

        @Override
        public void onFailure(Exception exception) {
            dismissDialog();
            showToast(AppHelper.formatExceptionError(mContext, exception));
        }
    };

    UpdateAttributesHandler updateHandler = new UpdateAttributesHandler() {
        @Override
        public void onSuccess(List<CognitoUserCodeDeliveryDetails> deliveries) {
            // The attribute change succeeded, so doUpdate reports the number with status -1.
            mobileStatus = -1;
            doUpdate();
        }

        @Override
        public void onFailure(Exception exception) {
            dismissDialog();
            showToast(AppHelper.formatExceptionError(mContext, exception));
        }
    };

    GenericHandler verHandler = new GenericHandler() {
        @Override
        public void onSuccess() {
            // The code matched, so doUpdate now reports the same snapshot number with status 0.
            mobileStatus = 0;
            doUpdate();
        }

        @Override
        public void onFailure(Exception exception) {
            dismissDialog();
            showToast(AppHelper.formatExceptionError(mContext, exception));
        }
    };

    private void doUpdate() {
        // Reports the email already on the account with the snapshot number and its plus-prefixed
        // area code, sent as separate values, for example "123" and "+44".
        RetrofitUtils.getInstance().create(AccountApi.class)
                .updateAccount("2", RunningContext.loginTelInfo.mUserInfo.email, sentMobile, "+" + sentAreaCode, mobileStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(ApiModel model) {
                        // A server error ends the flow with its message. Status 0 keeps the dialog
                        // up and refreshes the user, leaving onMessage to close the screen. Status
                        // -1 starts the resend countdown.
                        if (model.getErr_code() != 0) {
                            dismissDialog();
                            showToast(model.getErr_msg());
                        } else if (mobileStatus == 0) {
                            UserManager.getInstance().refresh();
                        } else {
                            dismissDialog();
                            if (myCount == null) {
                                // Counts down 300000 ms (five minutes) in 1000 ms ticks. The tip
                                // shows the number in blue: for example, area code "1" and field
                                // "123" appear as "+1 123".
                                myCount = new MyCountTimer(mContext, tvTip, llClickResetCode, tvReset, 300000, 1000,
                                        getString(R.string.key_confirm_code_tip_1) + " <font color=\"#1177F3\">+" + areaCode + " " + mobile()
                                                + "</font> , " + getString(R.string.key_confirm_code_tip_2), getString(R.string.key_confirm_code_tip_3));
                            }
                            myCount.start();
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserInfo info) {
        // A UserInfo event that arrives while the code is still awaited is ignored; only after
        // verification does one close the screen.
        if (mobileStatus == 0) {
            dismissDialog();
            finish();
        }
    }
}
