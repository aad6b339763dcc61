/*
 * Confirms a newly registered account with the code the user received, then signs in and loads the
 * user profile before opening the main module. The confirm button runs doSubmit, which confirms
 * sign-up for the user-pool user named by RunningContext.getUUID(). On success, confHandler calls
 * dologin, and the session request hands credentials back through authenticationHandler. A
 * successful sign-in stores the token and calls refresh, which fetches user info and then calls
 * login(); its result returns through the LoginHelpListener callbacks loginSucess and loginFail.
 * Each network step shows the progress dialog, and the matching handler dismisses it.
 */
package com.jalvadex.user.register;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;
import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.interfaceclass.LoginHelpListener;
import com.jalvadex.common.jumpModule.JumpModuleUtil;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.LoginMessage;
import com.jalvadex.common.netapi.UserInfo;
import com.jalvadex.common.network.AppHelper;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.pojo.UserLoginPOJO;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.AndroidBug5497Workaround;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.I18NUtils;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.LoginUtils;
import com.jalvadex.common.utils.MyCountDownTimer;
import com.jalvadex.common.utils.ValidatorUtils;
import com.jalvadex.user.R;

import java.util.Locale;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 类描述：注册确认账号
 */

public class RegisterVerification extends BaseActivity implements LoginHelpListener, View.OnClickListener {

    TextView tvLoginTitle;
    TextView bntSet;
    TextView desText;
    TextView tvPhoneType;
    LinearLayout llClickType;
    EditText bingingEmilEdittext;
    EditText bingingCode;
    TextView tvLoginGetCode;
    TextView completesButton;

    private Resources resources;// 资源
    private Configuration config;// 配置
    private DisplayMetrics dm;// 显示
    private UserLoginPOJO mUserLoginPOJO;
    private String email;
    private String password;
    /**
     * Starts as "+86" but initviews overwrites it with the "mobileAreaCode" extra, which is null
     * when that extra is absent.
     */
    private String mobileType = "+86";
    /**
     * Read from the "isEmail" intent extra, default 0; the email-or-phone choice below is made
     * from ValidatorUtils and mUserLoginPOJO instead.
     */
    private int isEmail = 0;
    private int countryID = 0;
    /**
     * Countdown shown on the get-code view; created and first started in initviews, restarted
     * after each successful resend.
     */
    private MyCountDownTimer myCount;

    /**
     * Binds the layout's views, so it must run after setContentView in onCreate and before
     * initviews, which uses them.
     */
    private void DoViewUI() {
        tvLoginTitle = (TextView) FindView.getView(this, R.id.tv_login_title);
        bntSet = (TextView) FindView.getView(this, R.id.bnt_set);
        desText = (TextView) FindView.getView(this, R.id.des_text);
        tvPhoneType = (TextView) FindView.getView(this, R.id.tv_phone_type);
        llClickType = (LinearLayout) FindView.getView(this, R.id.ll_click_type);
        bingingEmilEdittext = (EditText) FindView.getView(this, R.id.binging_emil_edittext);
        bingingCode = (EditText) FindView.getView(this, R.id.binging_code);
        tvLoginGetCode = (TextView) FindView.getView(this, R.id.tv_login_get_code);
        completesButton = (TextView) FindView.getView(this, R.id.completes_button);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verification);
        DoViewUI();
        AndroidBug5497Workaround.assistActivity(this);// 修改全屏universal键盘遮挡问题
        // Pan the window rather than resize it when the soft keyboard opens, so the code field
        // stays visible.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initviews();
    }

    private void initviews() {

        // Kept for later: isEmailLogin() on this object decides in doSubmit, dologin and
        // authenticationHandler whether the area code is prefixed to the account.
        mUserLoginPOJO = RunningContext.getLoginUserPOJO();
        email = getIntent().getStringExtra("email");
        password = getIntent().getStringExtra("password");
        isEmail = getIntent().getIntExtra("isEmail", 0);
        countryID = getIntent().getIntExtra("countryID", 0);
        mobileType = getIntent().getStringExtra("mobileAreaCode");
        // 进去开启计时
        myCount = new MyCountDownTimer(this, tvLoginGetCode, 5*60*1000L, 1000L);
        tvLoginGetCode.setOnClickListener(this);
        completesButton.setOnClickListener(this);
        // A passed-in account is shown but locked, so the code is confirmed for the account that
        // was just registered.
        if (!TextUtils.isEmpty(email)) {
            bingingEmilEdittext.setText(email);
            bingingEmilEdittext.setFocusable(false);
            bingingEmilEdittext.setFocusableInTouchMode(false);
        }

        // Email accounts hide the area-code row; phone accounts show it, filled from the login
        // POJO, and its text is later prefixed to the number.
        if (ValidatorUtils.isEmail(email)) {
            llClickType.setVisibility(View.GONE);
        } else {
            llClickType.setVisibility(View.VISIBLE);
            tvPhoneType.setText(RunningContext.getLoginUserPOJO().getMobileAreaCode());
        }
        // 5*60*1000 = 300000 ms with 1000 ms ticks, so the countdown runs five minutes in
        // one-second steps from the moment the screen opens.
        myCount.start();
    }

    @Override
    public void onClick(View view) {
        // The same listener serves both buttons; the view id picks resend or submit.
        int id = view.getId();
        if (id == R.id.tv_login_get_code) {
            doSendCode();
        } else if (id == R.id.completes_button) {
            doSubmit();
        }
    }

    /**
     * 提交接口
     */
    private void doSubmit() {
        String emialString = bingingEmilEdittext.getText().toString().trim();
        String codeString = bingingCode.getText().toString().trim();
        // An empty code stops here with a toast, before any dialog or network call.
        if (TextUtils.isEmpty(codeString)) {
            showToast(getString(R.string.key_account_mail_tip_bind));
            return;
        } else {
            String emailType = email;
            if (!mUserLoginPOJO.isEmailLogin()) {
                String phoneAccount = tvPhoneType.getText().toString() + email;
            }
            showDialog("");
            // The pool must be initialised with this context before getPool() is used.
            AppHelper.init(mContext);
            // Confirms the user named by the stored UUID rather than the typed email; true is the
            // SDK's forced-alias-creation flag, and the result arrives in confHandler.
            AppHelper.getPool().getUser(RunningContext.getUUID())
                    .confirmSignUpInBackground(codeString, true, confHandler);

        }

    }

    /**
     * 验证回调
     */
    GenericHandler confHandler = new GenericHandler() {
        @Override
        public void onSuccess() {
            dismissDialog();
            // Once the account is confirmed, signs in at once with the password passed from
            // registration.
            dologin();
        }

        @Override
        public void onFailure(Exception exception) {
            dismissDialog();
            String message = "" + exception.getMessage();
            showToast(AppHelper.formatExceptionError(mContext, exception));
        }
    };

    /**
     * 登录
     */
    private void dologin() {
        // Builds the sign-in name: the email as is, or the area-code text plus the number for
        // phone accounts, e.g. "+86" and "12345" give "+8612345".
        String emailType = email;
        if (!mUserLoginPOJO.isEmailLogin()) {
            emailType = tvPhoneType.getText().toString() + email;
        }
        // Saves the password and user name under fixed preference keys before signing in.
        ADSharedPreferences.put(mContext, "passworkrelease1.0onatechportableline", password);
        ADSharedPreferences.put(mContext, "user", emailType);
        // Clearing the current session and signing out drops cached tokens, so
        // getSessionInBackground must ask for credentials through getAuthenticationDetails.
        AppHelper.setCurrSession(null);
        showDialog("");
        AppHelper.init(mContext);
        // User names are lower-cased here and again in getAuthenticationDetails, so both calls
        // name the same pool user.
        AppHelper.getPool().getUser(CommonUtil.toLowerCase(emailType)).signOut();
        AppHelper.getPool().getUser(CommonUtil.toLowerCase(emailType))
                .getSessionInBackground(authenticationHandler);
    }

    /**
     * 登录回调
     */
    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession cognitoUserSession,
                              CognitoDevice device) {
            // The access token goes into RunningContext and preferences; refresh later copies it
            // into the new LoginMessage.
            RunningContext.accessToken = cognitoUserSession.getAccessToken().getJWTToken();
            ADSharedPreferences.put(mContext, "token",
                    RunningContext.accessToken);
            ADSharedPreferences.put(mContext, "aws_uuid_username",
                    cognitoUserSession.getUsername());

            LogUtil.d("--->", " -- Auth Success");
            refresh();
        }

        @Override
        public void getAuthenticationDetails(
                AuthenticationContinuation authenticationContinuation,
                String userId) {
            // Sets the process-wide default locale, which affects every later locale-dependent
            // formatting call, not just this one.
            Locale.setDefault(Locale.US);
            // This rewrites the email field itself, so after a phone sign-in email holds the full
            // prefixed name, e.g. "+8612345".
            if (!mUserLoginPOJO.isEmailLogin()) {
                // 手机号登录时加上国码
                email = tvPhoneType.getText().toString() + email;
            }
            AuthenticationDetails authenticationDetails = new AuthenticationDetails(
                    CommonUtil.toLowerCase(email), password, null);
            // Password authentication; continueTask resumes the sign-in, which ends in onSuccess
            // or onFailure.
            authenticationDetails.setAuthenticationType("USER_PASSWORD");
            authenticationContinuation.setAuthenticationDetails(authenticationDetails);
            authenticationContinuation.continueTask();
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {
            // Only the dialog is dismissed; no MFA code is supplied here, so the sign-in goes no
            // further.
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

    /**
     * 重发验证码
     */
    private void doSendCode() {
        showDialog("");
        bingingEmilEdittext.getText().toString().trim();
        AppHelper.getPool().getUser(RunningContext.getUUID())
                .resendConfirmationCodeInBackground(resendConfCodeHandler);
    }

    /**
     * 重发验证码回调
     */
    VerificationHandler resendConfCodeHandler = new VerificationHandler() {
        @Override
        public void onSuccess(CognitoUserCodeDeliveryDetails verificationCodeDeliveryMedium) {
            dismissDialog();
            // A delivered code restarts the five-minute countdown on the get-code view.
            myCount.start();

        }

        @Override
        public void onFailure(Exception exception) {
            dismissDialog();
            String message = "" + exception.getMessage();
            showToast(AppHelper.formatExceptionError(mContext, exception));

        }
    };

    public void refresh() {
        // Requests user info with the zone string from I18NUtils, on an IO thread, and delivers
        // the result on the main thread.
        RetrofitUtils.getInstance().create(AccountApi.class)
                .GetUserInfor(I18NUtils.getHourtZone())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<UserInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error only closes the dialog; no message is shown.
                        dismissDialog();
                    }

                    @Override
                    public void onNext(ApiModel<UserInfo> apiModel) {

                        // err_code 0 means success: a fresh LoginMessage gets the saved token and
                        // the returned user info before login() runs; any other code shows the
                        // server's err_msg.
                        if (apiModel.getErr_code() == 0) {
                            RunningContext.loginTelInfo = new LoginMessage();
                            RunningContext.loginTelInfo.setAccessToken(RunningContext.accessToken);
                            RunningContext.loginTelInfo.mUserInfo = apiModel.getResult();
                            login();
                        } else {
                            dismissDialog();
                            showToast(apiModel.getErr_msg());
                        }

                    }
                });

    }

    public void login() {
        // Passes this activity as the listener, so the outcome comes back through loginSucess or
        // loginFail.
        LoginUtils.getInstance().login(mContext, this);
    }

    /**
     * The empty body keeps the back key from leaving the screen during verification.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void loginSucess() {
        dismissDialog();
        // Stores the login info and marks "awstype" as 1 before opening the main module; finish()
        // then removes this screen.
        ECDeviceApiHelpUitls.openSessionT();
        /**
         * 设置用户登录返回的基本信息
         */
        RunningContext.setSPLonginInfo(mContext);
        ADSharedPreferences.put(mContext, "awstype", 1);

        JumpModuleUtil.jumpToModuleMain();
        finish();

    }

    @Override
    public void loginFail() {
        dismissDialog();
        showToast(getString(R.string.toast_login_fail));
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

}
