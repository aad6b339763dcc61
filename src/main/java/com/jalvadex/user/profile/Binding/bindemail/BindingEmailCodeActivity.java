/*
 * Binds the entered email to the signed-in Cognito user and confirms it with a code. On open it
 * signs out, re-authenticates with the stored credentials and writes the email attribute. It then
 * either records the change through updateAccount or, if the address is unchanged, asks Cognito to
 * send a code. A correct code sets status 0, and the refresh that follows delivers a UserInfo
 * event, which broadcasts add_bind_email and finishes this screen. The fields email, emailStaatus,
 * user and myCount are shared by these asynchronous handlers, so each step relies on the one
 * before it.
 */
package com.jalvadex.user.profile.Binding.bindemail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;
import com.gyf.barlibrary.ImmersionBar;
import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.UserInfo;
import com.jalvadex.common.network.AppHelper;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.UserManager;
import com.jalvadex.user.R;
import com.jalvadex.user.profile.Binding.MyCountTimer;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 邮箱验证
 */
public class BindingEmailCodeActivity extends BaseActivity implements View.OnClickListener {
    ImageView ivClickBack;
    TextView tvTitle;
    TextView tvTip;
    ImageView head;
    TextView restdevice;
    PinEntryEditText inputcodeEditlinear;
    TextView tvClickSubmit;
    LinearLayout llClickResetCode;
    TextView tvReset;
    /**
     * Holds the field text before each edit and is overwritten with the full field text at submit
     * time.
     */
    private String code;
    /**
     * A five-minute countdown ticking once a second (300000 ms and 1000 ms). It is created in
     * initView and started by verReqHandler and by a successful doupdata.
     */
    private MyCountTimer myCount;
    private CognitoUser user;
    private InputMethodManager mInputMethodManager;
    /**
     * Starts empty, is filled from the "email" extra in initView, and is lowercased in place by
     * doupdata.
     */
    private String email = "";
    /**
     * The status sent with updateAccount and saved locally. It is -1 for a newly set or resent
     * address and 0 after Cognito accepts the code.
     */
    private int emailStaatus = -1;

    /**
     * Of these views, only the back icon, the reset row and the submit text are routed to onClick.
     */
    private void doViewUI() {
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
        tvTip = (TextView) FindView.getView(this, R.id.tv_tip);
        head = (ImageView) FindView.getView(this, R.id.head);
        restdevice = (TextView) FindView.getView(this, R.id.restdevice);
        inputcodeEditlinear = (PinEntryEditText) FindView.getView(this, R.id.inputcode_editlinear);
        llClickResetCode = (LinearLayout) FindView.getView(this, R.id.ll_click_reset_code);
        tvClickSubmit = (TextView) FindView.getView(this, R.id.tv_click_submit);
        tvReset = (TextView) FindView.getView(this, R.id.tv_reset);
        ivClickBack.setOnClickListener(this);
        llClickResetCode.setOnClickListener(this);
        tvClickSubmit.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backyard_camera);
        doViewUI();
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.key_account_mail_pgtitle));
        restdevice.setText("");
        // AppHelper is initialized before getPool is used to fetch the Cognito user for the stored
        // user name.
        AppHelper.init(mContext);

        user = AppHelper.getPool().getUser(RunningContext.getUserName());
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar
                .statusBarColor(R.color.guide_bg)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
        // initView runs after the status bar setup and immediately starts the code request, so the
        // loading dialog appears as soon as the screen opens.
        initView();
    }

    private void initView() {
        email = getIntent().getStringExtra("email");
        inputcodeEditlinear.addTextChangedListener(new EditChangedListener());
        // timeStr puts the target address, in a colored tag, at the front of the countdown text;
        // MyCountTimer appends the seconds fragment after it.
        timeStr = getResources().getString(R.string.key_confirm_code_tip_1) + " <font color=\"#1177F3\">" + email + "</font> , " + getResources().getString(R.string.key_confirm_code_tip_2);
        myCount = new MyCountTimer(mContext, tvTip, llClickResetCode, tvReset, 300000, 1000, timeStr, mContext.getResources().getString(R.string.key_confirm_code_tip_3));
        getCode();
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // Clears the cached session and signs the user out, so the session request goes through a
        // fresh sign-in using getAuthenticationDetails.
        showDialog("");
        AppHelper.setCurrSession(null);
        AppHelper.setUser(RunningContext.getUserName());
        user.signOut();
        try {
            // Pauses 500 ms on the calling thread, which is the main thread when called from
            // initView or a click.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The chain continues in authenticationHandler, and whichever handler ends the chain
        // dismisses the dialog shown above.
        user.getSessionInBackground(authenticationHandler);
    }

    String timeStr = "";
    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {

        @Override
        public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice device) {
            // The new access token goes into RunningContext and is persisted under "token",
            // together with the session username.
            RunningContext.accessToken = cognitoUserSession.getAccessToken().getJWTToken();
            ADSharedPreferences.put(mContext, "token", RunningContext.accessToken);
            ADSharedPreferences.put(mContext, "aws_uuid_username", cognitoUserSession.getUsername());
            CognitoUserAttributes updatedUserAttributes = new CognitoUserAttributes();
            // The address is lowercased here and in doupdata, so Cognito and the account service
            // receive the same form.
            updatedUserAttributes.addAttribute("email", CommonUtil.toLowerCase(email));
            user.updateAttributesInBackground(updatedUserAttributes, updateHandler);
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, final String username) {
            // Sets the default locale to US for the whole process, then answers the sign-in with
            // the stored user name and password.
            Locale.setDefault(Locale.US);
            final AuthenticationDetails authDetails = new AuthenticationDetails(RunningContext.getUserName(), RunningContext.getPassword(), null);
            authDetails.setAuthenticationType("USER_PASSWORD");
            authenticationContinuation.setAuthenticationDetails(authDetails);
            authenticationContinuation.continueTask();
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {
            // The MFA prompt is not answered: the dialog closes and the chain stops here.
            dismissDialog();
        }

        @Override
        public void onFailure(Exception exception) {
            dismissDialog();
            // Credential errors, detected from the formatted message text, and a missing stored
            // user name both log the user out; any other error is shown as a toast.
            if (AppHelper.formatException(exception).contains("User name and password")) {
                RunningContext.doLogOut();
            } else if (TextUtils.isEmpty(RunningContext.getUserName())) {
                RunningContext.doLogOut();
            } else {
                showToast(AppHelper.formatExceptionError(mContext, exception));
            }
        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {

        }

    };

    //修改邮箱属性
    UpdateAttributesHandler updateHandler = new UpdateAttributesHandler() {
        @Override
        public void onSuccess(List<CognitoUserCodeDeliveryDetails> verificationList) {
            //修改属性成功，
            String infoEmail = RunningContext.getLoginTelInfo().mUserInfo.email;
            // Compares the lowercased entered address with the cached one, which doupdata stores
            // lowercased.
            if (!TextUtils.isEmpty(infoEmail)) {
                if (!CommonUtil.toLowerCase(email).equals(infoEmail)) {
                    //修改了新的邮箱
                    emailStaatus = -1;
                    doupdata();
                } else {
                    //邮箱没有修改，重新请求验证码
                    user.getAttributeVerificationCodeInBackground("email", verReqHandler);
                }
            } else {
                // No cached address is treated as a new address.
                emailStaatus = -1;
                doupdata();
            }
        }

        @Override
        public void onFailure(Exception exception) {
            dismissDialog();
            showToast(AppHelper.formatExceptionError(mContext, exception));
        }

    };
    //验证邮箱：已经验证通过
    GenericHandler verHandler = new GenericHandler() {
        @Override
        public void onSuccess() {
            // The code was accepted, so the address is recorded as verified. doupdata then starts
            // the refresh that ends this screen.
            emailStaatus = 0;
            doupdata();
        }

        @Override
        public void onFailure(Exception exception) {
            dismissDialog();
            exception.getMessage();
            showToast(AppHelper.formatExceptionError(mContext, exception));
        }
    };

    VerificationHandler verReqHandler = new VerificationHandler() {
        @Override
        public void onSuccess(CognitoUserCodeDeliveryDetails verificationCodeDeliveryMedium) {
            //验证码发送成功
            myCount.start();
            // The countdown starts here, and doupdata's success path starts it again.
            emailStaatus = -1;
            doupdata();
            dismissDialog();
        }

        @Override
        public void onFailure(Exception exception) {
            dismissDialog();
            exception.getMessage();
            showToast(AppHelper.formatExceptionError(mContext, exception));
        }
    };


    private void doupdata() {
        // Lowercases the shared email field in place.
        email = CommonUtil.toLowerCase(email);
        // The anonymous subscriber can only capture an effectively final local, so it keeps this
        // snapshot instead of reading the field later.
        String finalEmail = email;
        // Sends the account type "1", the email, the cached mobile number and area code, and the
        // current emailStaatus.
        RetrofitUtils.getInstance().create(AccountApi.class)
                .updateAccount("1", CommonUtil.toLowerCase(email),
                        RunningContext.loginTelInfo.mUserInfo.mobile,
                        RunningContext.loginTelInfo.mUserInfo.mobileAreaCode, emailStaatus)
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
                    public void onNext(ApiModel mApiModel) {
                        if (mApiModel.getErr_code() == 0) {
                            // On success the countdown starts, the cached login info and the
                            // stored "user" entry take the new address and status, and the login
                            // info is persisted.
                            myCount.start();
                            RunningContext.loginTelInfo.mUserInfo.email = finalEmail;
                            RunningContext.loginTelInfo.mUserInfo.emailStatus = emailStaatus;
                            RunningContext.setSPLonginInfo(mContext);
                            ADSharedPreferences.put(mContext, "user", finalEmail);
                            // With status 0 the dialog stays open until the refresh delivers the
                            // UserInfo event handled by onMessage.
                            if (emailStaatus == 0) {
                                UserManager.getInstance().refresh();
                            } else {
                                dismissDialog();
                            }
                        } else {
                            dismissDialog();
                            showToast(mApiModel.getErr_msg());
                        }
                        // Focus and the keyboard move to the code field after any response,
                        // success or error code; the onError path never reaches here.
                        inputcodeEditlinear.setFocusable(true);
                        inputcodeEditlinear.setFocusableInTouchMode(true);
                        inputcodeEditlinear.requestFocus();
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                });
    }

    /**
     * Watches the code field and sets isSubmit from its length on every change.
     */
    class EditChangedListener implements TextWatcher {
        /**
         * 输入框输入的最大字符数
         */
        private final int charMaxNum = 6;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            code = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For example, typing the sixth digit makes the length 6 and sets isSubmit; deleting
            // one clears it.
            if (s.toString().length() == 6) {
                isSubmit = true;
            } else {
                isSubmit = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * A non-null UserInfo event ends the flow: the add_bind_email broadcast closes the address
     * screen, then this screen hides the keyboard and finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserInfo msg) {
        if (msg != null) {
            dismissDialog();
            Intent intent = new Intent();
            /**设置该广播的action标志*/
            intent.setAction("add_bind_email");
            /**通过Intent传递消息*/
            sendBroadcast(intent);

            /** 隐藏软键盘 **/
            mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(inputcodeEditlinear.getWindowToken(), 0);
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Set only by EditChangedListener; it is true while the field holds exactly six characters.
     */
    private boolean isSubmit = false;

    private void doSubmit() {
        showDialog("");
        code = inputcodeEditlinear.getText().toString();
        // The toast appears only when the field is empty and isSubmit is false. Any non-empty
        // text, even one shorter than six characters, is sent to Cognito for verification.
        if (TextUtils.isEmpty(code) && !isSubmit) {
            dismissDialog();
            showToast(getString(R.string.key_account_mail_tip_bind));
        } else {
            // The result of the verification arrives in verHandler.
            user.verifyAttributeInBackground("email", code, verHandler);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_click_back) {
            finish();
        } else if (i == R.id.ll_click_reset_code) {
            // Resending runs the whole sign-out, sign-in and attribute update chain again.
            // MyCountTimer keeps the reset row unclickable while the countdown is running.
            getCode();
        } else if (i == R.id.tv_click_submit) {
            doSubmit();
        }
    }

}
