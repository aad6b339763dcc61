/*
 * Lets a user reset a password through the Amazon Cognito forgot-password flow, either by email or
 * by phone number with a country dial code. getCode validates the account, builds the Cognito user
 * name and calls forgotPasswordInBackground. The handler's getResetCode keeps the returned
 * continuation, starts a five-minute countdown and disables the code button. doSetting then checks
 * the code and both passwords and, only once that continuation exists, sets them on it and calls
 * continueTask; onSuccess then closes the screen. A text watcher grades the new password live into
 * one of four strength labels.
 */
package com.jalvadex.user.forget;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.dialog.BaseFullDialog;
import com.jalvadex.common.network.AppHelper;
import com.jalvadex.common.pojo.CountryCodePOJO;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.LanguageUtils;
import com.jalvadex.common.utils.MyCountDownTimer;
import com.jalvadex.common.utils.ValidatorUtils;
import com.jalvadex.common.view.RoundedCPImageView;
import com.jalvadex.user.R;
import com.jalvadex.user.helper.FundCountryListActivity;

public class ForgetActivity_abort extends MyBaseActivity implements View.OnClickListener {

    /**
     * Extra keys and result code expected back from the country picker, which is started with
     * request code 0; onActivityResult reads the code, id and name keys only when the result code
     * is 101.
     */
    public static final String INTENT_RESULT_CODE_VAULE = "intent_result_code_value";
    public static final String INTENT_RESULT_ID_VAULE = "intent_result_name_id";
    public static final String INTENT_RESULT_NAME_VAULE = "intent_result_name_value";
    public static final String INTENT_RESULT_NAME_VAULE_ch = "intent_result_name_value_ch";
    public static final String INTENT_RESULT_NAME_VAULE_us = "intent_result_name_value_us";
    public static final int INTENT_RESULT_SUCC_CODE = 101;

    TextView forgetButton;
    EditText forgetEmailAccount;
    EditText forgetEmailPassword;
    EditText forgetEmailPasswordAgain;
    EditText forgetEmailCode;
    /**
     * Stays null until Cognito calls getResetCode, and doSetting refuses to submit while it is
     * null.
     */
    ForgotPasswordContinuation mForgotPasswordContinuation;
    private MyCountDownTimer myCount;
    private BaseFullDialog mBaseFullDialog;

    private boolean isLook;//密码显示隐藏  默认隐藏
    /**
     * Show/hide flag for the confirm-password field, toggled by its eye icon; it starts false, so
     * the field starts masked.
     */
    private boolean isLookAgain;

    TextView tvLoginGetCode;
    TextView tvModerate;
    TextView tvStrong;
    TextView tvVeryStrong;
    TextView tvWeek;
    TextView tvCheckLogin;
    TextView countryTCode;
    LinearLayout llSelectCountry;
    TextView tvPhoneType;
    LinearLayout llLoginType;

    LinearLayout llPasswordT;
    TextView tvBarTitle;
    ImageView ivBarBack;
    RoundedCPImageView rivBarUserIcon;

    ImageView passwordEye;
    ImageView passwordEyeAgain;
    /**
     * True shows the email form and false the phone form with the country selector; it is set from
     * the isEmailLogin extra and flipped by tv_check_login.
     */
    private boolean isEmailLogin = true;
    private BaseFullDialog.Builder builder;
    /**
     * Id and dial code of the chosen country, filled from the device default in initViewLogin or
     * from the picker result.
     */
    private int countryID = 0;
    private String countryCode = "";//手机

    @Override
    protected int setLayoutId() {
        return R.layout.activity_forget_abort;
    }

    /**
     * Binds every view field, so it must run before anything that touches those fields, which is
     * why initView calls it first.
     */
    private void doViewUI() {
        ivBarBack = (ImageView) FindView.getView(this, R.id.iv_bar_back);
        tvBarTitle = (TextView) FindView.getView(this, R.id.tv_bar_title);
        ivBarBack = (ImageView) FindView.getView(this, R.id.iv_bar_back);
        rivBarUserIcon = (RoundedCPImageView) FindView.getView(this, R.id.riv_bar_user_icon);

        forgetEmailAccount = (EditText) FindView.getView(this, R.id.forget_email_account);
        forgetEmailCode = (EditText) FindView.getView(this, R.id.forget_email_code);
        tvLoginGetCode = (TextView) FindView.getView(this, R.id.tv_login_get_code);
        forgetEmailPassword = (EditText) FindView.getView(this, R.id.forget_email_password);
        passwordEye = (ImageView) FindView.getView(this, R.id.password_eye);//密码可视按钮
        forgetEmailPasswordAgain = (EditText) FindView.getView(this, R.id.forget_email_password_again);
        passwordEyeAgain = (ImageView) FindView.getView(this, R.id.password_eye_again);//密码可视按钮
        forgetButton = (TextView) FindView.getView(this, R.id.forget_button);
        countryTCode = (TextView) FindView.getView(this, R.id.country_code);
        llSelectCountry = (LinearLayout) FindView.getView(this, R.id.ll_select_country);
        tvPhoneType = (TextView) FindView.getView(this, R.id.tv_phone_type);
        llLoginType = (LinearLayout) FindView.getView(this, R.id.ll_login_type);

        tvCheckLogin = (TextView) FindView.getView(this, R.id.tv_check_login);
        tvWeek = (TextView) FindView.getView(this, R.id.tv_week);
        tvModerate = (TextView) FindView.getView(this, R.id.tv_moderate);
        tvStrong = (TextView) FindView.getView(this, R.id.tv_strong);
        tvVeryStrong = (TextView) FindView.getView(this, R.id.tv_very_strong);
        llPasswordT = (LinearLayout) FindView.getView(this, R.id.ll_passwordT);
    }

    @Override
    protected void initView() {
        doViewUI();
        tvBarTitle.setText(getString(R.string.key_login_forgot));
        CommonUtil.titleTextSize(tvBarTitle, mContext);
        // Falls back to email mode when the extra is missing.
        isEmailLogin = getIntent().getBooleanExtra("isEmailLogin", true);
        ivBarBack.setOnClickListener(this);
        initviews();
        // Lays out the email or phone form for the starting mode.
        initViewLogin();

        forgetEmailPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Grades the whole trimmed text on each change, not just the changed span.
                String passwordText = forgetEmailPassword.getText().toString().trim();
                poType = 0;
                //判断密码的类型

                if (passwordText.length() == 0) {
                    poType = 0;
                    doViewPasswordUI(0);
                } else if (passwordText.length() < 8) {
                    // Any non-empty password shorter than 8 characters is rated weak (1), whatever
                    // its content.
                    doViewPasswordUI(1);
                } else {

                    //进行校验是否有除去密码规则的其他内容  ---所有非法字符
                    String filtered = passwordText;
                    // Symbols in this class are stripped so the patterns below grade only the
                    // letters and digits that remain.
                    filtered = filtered.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？|-]", "");

                    //按剩余字符的组成确定等级
                    if (filtered.matches("^[0-9]{1,30}")) {//全正整数
                        // Digits only, lowercase only or uppercase only score 1, any two of those
                        // classes score 2, and all three score 3; each pattern caps the remainder
                        // at 30 characters.
                        poType = 1;
                    } else if (filtered.matches("^[a-z]{1,30}")) {//全小写字母
                        poType = 1;
                    } else if (filtered.matches("^[A-Z]{1,30}")) { //全大写字母
                        poType = 1;
                    } else if (filtered.matches("^[A-Z0-9]{1,30}")) {
                        poType = 2;
                    } else if (filtered.matches("^[a-z0-9]{1,30}")) {
                        poType = 2;
                    } else if (filtered.matches("^[A-Za-z]{1,30}")) {
                        poType = 2;
                    } else if (filtered.matches("^[A-Za-z0-9]{1,30}")) {
                        poType = 3;
                    }
                    // Adds one point when any listed symbol was present, so "abc12345" gives 2
                    // (moderate) and "Abc123!@" gives 3 + 1 = 4 (very strong).
                    if (check(passwordText)) {
                        poType = poType + 1;
                    }

                    // If the remainder fits no pattern, for example because it holds a space or
                    // underscore or is longer than 30 characters, poType stays 0 and the meter is
                    // hidden unless a symbol lifts it to 1. Eight symbols alone leave an empty
                    // remainder and rate 1.
                    doViewPasswordUI(poType);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Returns true when the value holds at least one character from the same symbol class the
     * watcher uses, detected by the length shrinking after removal.
     */
    public boolean check(String value) {
        boolean result = false;
        String filtered = value;
        filtered = filtered.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？|-]", "");
        // 去除value进行过滤后还剩余的数据,和原value的长度进行比较
        if (value.length() != filtered.length()) {
            // 说明有特殊符合
            result = true;
        }
        return result;
    }

    /**
     * Last strength level, from 0 (hidden) to 4 (very strong), written by the watcher.
     */
    private int poType = 0;//密码强度等级

    /**
     * Makes the meter row visible first, so levels 1 to 4 each show exactly one label and level 0
     * hides the whole row; any other value leaves the labels unchanged.
     */
    private void doViewPasswordUI(int type) {
        llPasswordT.setVisibility(View.VISIBLE);
        switch (type) {
            case 0:
                llPasswordT.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tvWeek.setVisibility(View.VISIBLE);
                tvModerate.setVisibility(View.INVISIBLE);
                tvStrong.setVisibility(View.INVISIBLE);
                tvVeryStrong.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tvWeek.setVisibility(View.INVISIBLE);
                tvModerate.setVisibility(View.VISIBLE);
                tvStrong.setVisibility(View.INVISIBLE);
                tvVeryStrong.setVisibility(View.INVISIBLE);
                break;
            case 3:
                tvWeek.setVisibility(View.INVISIBLE);
                tvModerate.setVisibility(View.INVISIBLE);
                tvStrong.setVisibility(View.VISIBLE);
                tvVeryStrong.setVisibility(View.INVISIBLE);
                break;
            case 4:
                tvWeek.setVisibility(View.INVISIBLE);
                tvModerate.setVisibility(View.INVISIBLE);
                tvStrong.setVisibility(View.INVISIBLE);
                tvVeryStrong.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Registers this activity as the click handler for the action views and prepares the resend
     * timer.
     */
    private void initviews() {


        tvLoginGetCode.setOnClickListener(this);
        llSelectCountry.setOnClickListener(this);
        tvCheckLogin.setOnClickListener(this);
        forgetButton.setOnClickListener(this);
        passwordEye.setOnClickListener(this);
        passwordEyeAgain.setOnClickListener(this);
        // Countdown bound to the get-code button: 5 * 60 * 1000 = 300000 ms in total with a 1000
        // ms tick, started only from getResetCode.
        myCount = new MyCountDownTimer(this, tvLoginGetCode, 5 * 60 * 1000L, 1000L);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the back arrow is registered in initView and the other views in
        // initviews.
        int i = v.getId();
        if (i == R.id.forget_button) {
            doSetting();
        } else if (i == R.id.tv_login_get_code) {
            getCode();
        } else if (i == R.id.password_eye_again) {
            // HideReturnsTransformationMethod shows the text in plain form and
            // PasswordTransformationMethod masks it, and the icon switches to match.
            isLookAgain = !isLookAgain;
            if (isLookAgain) {
                passwordEyeAgain.setImageResource(R.mipmap.password_eye_on);
                forgetEmailPasswordAgain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordEyeAgain.setImageResource(R.mipmap.password_eye_off);
                forgetEmailPasswordAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

        } else if (i == R.id.password_eye) {
            isLook = !isLook;
            if (isLook) {
                passwordEye.setImageResource(R.mipmap.password_eye_on);
                forgetEmailPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordEye.setImageResource(R.mipmap.password_eye_off);
                forgetEmailPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

        } else if (i == R.id.tv_check_login) {
            // Switching mode rebuilds the form through initViewLogin, which also empties the
            // account field.
            if (isEmailLogin) {
                isEmailLogin = false;
            } else {
                isEmailLogin = true;
            }
            initViewLogin();
        } else if (i == R.id.ll_select_country) {
            // Passes the displayed country name to the picker, whose answer comes back through
            // onActivityResult with request code 0.
            Intent intent = new Intent(mContext, FundCountryListActivity.class);
            String str = countryTCode.getText().toString();
            intent.putExtra("countryName", str);
            startActivityForResult(intent, 0);
        } else if (i == R.id.iv_bar_back) {
            finish();
        }

    }

    /**
     * Email mode hides the dial-code and country rows and uses an email keyboard. Phone mode shows
     * them, uses a numeric keyboard and preloads the default country from CommonUtil.getCountryID.
     */
    private void initViewLogin() {
        forgetEmailAccount.setText("");
        if (isEmailLogin) {
            llLoginType.setVisibility(View.GONE);
            llSelectCountry.setVisibility(View.GONE);
            forgetEmailAccount.setHint(mContext.getResources().getString(R.string.key_login_email_blank));
            tvCheckLogin.setText(mContext.getResources().getString(R.string.key_login_forgot_phone));
            forgetEmailAccount.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            llLoginType.setVisibility(View.VISIBLE);
            llSelectCountry.setVisibility(View.VISIBLE);
            forgetEmailAccount.setHint(mContext.getResources().getString(R.string.key_login_phone_blank));
            tvCheckLogin.setText(mContext.getResources().getString(R.string.key_login_forgot_email));
            forgetEmailAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
            CountryCodePOJO.DataBean beanCountry = new CountryCodePOJO.DataBean();
            beanCountry = CommonUtil.getCountryID(mContext);
            String country = beanCountry.getEnName();
            // Shows the Chinese country name when the app language is Chinese, otherwise the
            // English one.
            if (LanguageUtils.isChinese(mContext)) {
                country = beanCountry.getCnName();
            }
            countryID = beanCountry.getId();
            countryCode = beanCountry.getAreaCode();
            countryTCode.setText(country);
            // The "+code" text in tvPhoneType is later prepended to the number to form the phone
            // user name.
            tvPhoneType.setText("+" + countryCode);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) { // 判断请求码是否是0
            // Only result code 101 carries a choice; any other result keeps the previous country.
            if (resultCode == INTENT_RESULT_SUCC_CODE && requestCode == 0) {
                String country = data.getStringExtra(INTENT_RESULT_NAME_VAULE);
                // If the id extra is absent, countryID falls back to 0.
                countryID = data.getIntExtra(INTENT_RESULT_ID_VAULE, 0);
                countryCode = data.getStringExtra(INTENT_RESULT_CODE_VAULE);
                countryTCode.setText(country);
                tvPhoneType.setText("+" + countryCode);
            }
        }
    }


    /**
     * Validates in a fixed order: account, code, password, password rule, confirmation,
     * confirmation rule, then match. On the first failure it shows a toast and focuses that field
     * without submitting.
     */
    private void doSetting() {
        String mobile = forgetEmailAccount.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showToast(getString(R.string.toast_common_noaccount));

            // setFocusable and setFocusableInTouchMode come before requestFocus, which only
            // succeeds on a focusable view.
            forgetEmailAccount.setFocusable(true);
            forgetEmailAccount.setFocusableInTouchMode(true);
            forgetEmailAccount.requestFocus();

        } else {
            String code = forgetEmailCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showToast(getString(R.string.key_account_mail_tip_bind));

                forgetEmailCode.setFocusable(true);
                forgetEmailCode.setFocusableInTouchMode(true);
                forgetEmailCode.requestFocus();

            } else {
                String password = forgetEmailPassword.getText().toString();
                String passwordagain = forgetEmailPasswordAgain.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    showToast(getString(R.string.toast_common_nopwd));

                    forgetEmailPassword.setFocusable(true);
                    forgetEmailPassword.setFocusableInTouchMode(true);
                    forgetEmailPassword.requestFocus();

                } else if (!ValidatorUtils.isPassword(password)) {
                    showToast(mContext.getResources().getString(R.string.key_register_account_password_blank));

                    forgetEmailPassword.setFocusable(true);
                    forgetEmailPassword.setFocusableInTouchMode(true);
                    forgetEmailPassword.requestFocus();

                } else if (TextUtils.isEmpty(passwordagain)) {
                    showToast(mContext.getResources().getString(R.string.key_confirm_pwd_blank));

                    forgetEmailPasswordAgain.setFocusable(true);
                    forgetEmailPasswordAgain.setFocusableInTouchMode(true);
                    forgetEmailPasswordAgain.requestFocus();

                } else if (!ValidatorUtils.isPassword(passwordagain)) {
                    showToast(mContext.getResources().getString(R.string.key_register_account_password_blank));

                    forgetEmailPasswordAgain.setFocusable(true);
                    forgetEmailPasswordAgain.setFocusableInTouchMode(true);
                    forgetEmailPasswordAgain.requestFocus();

                } else {
                    // Builds the same user name form as getCode: the dial prefix plus the digits,
                    // or the lowercased email.
                    if (!isEmailLogin) {
                        mobile = tvPhoneType.getText().toString() + mobile;
                    } else {
                        mobile = CommonUtil.toLowerCase(mobile);
                    }
                    if (!password.equals(passwordagain)) {//比较两次密码是否一样
                        forgetEmailPassword.setFocusable(true);
                        forgetEmailPassword.setFocusableInTouchMode(true);
                        forgetEmailPassword.requestFocus();

                        showToast(getString(R.string.toast_common_pwdnotmatch));
                    } else {
                        // 将用户名存在本地
                        ADSharedPreferences.put(mContext, "user", mobile);
                        // 用户点确认，发送确认码,完成密码重置:
                        if (mForgotPasswordContinuation == null) {
                            // No continuation means getResetCode has not arrived yet, so there is
                            // nothing to send the code and password to.
                            showToast(getString(R.string.CodeDeliveryFailureException));
                        } else {
                            // The continuation already holds the user chosen in getCode, while the
                            // name saved to preferences above is the current field value. The
                            // dialog stays open until a handler callback dismisses it.
                            showDialog("");
                            mForgotPasswordContinuation.setPassword(password);
                            mForgotPasswordContinuation.setVerificationCode(code);
                            mForgotPasswordContinuation.continueTask();
                        }
                    }
                }
            }
        }
    }

    /**
     * Phone mode needs a country and a number and prefixes the dial code. Email mode needs a value
     * that passes ValidatorUtils.isEmail and lowercases it. Any failure shows a toast and returns
     * before a request is sent.
     */
    private void getCode() {
        String emil = forgetEmailAccount.getText().toString().trim();
        String country = countryTCode.getText().toString().trim();

        if (!isEmailLogin) {
            if (TextUtils.isEmpty(country)) {
                showToast(getString(R.string.key_register_region_blank));
                return;
            } else if (TextUtils.isEmpty(emil)) {
                showToast(getString(R.string.toast_common_noaccount));
                return;
            } else {
                emil = tvPhoneType.getText().toString() + emil;
            }
        } else {
            if (TextUtils.isEmpty(emil)) {
                showToast(getString(R.string.toast_common_noaccount));
                return;
            } else if (!ValidatorUtils.isEmail(emil)) {
                showToast(getString(R.string.toast_common_noaccount));
                return;
            } else {
                emil = CommonUtil.toLowerCase(emil);
            }
        }
        showDialog("");
        AppHelper.init(mContext);
        // Starts the Cognito reset for that user; the result arrives asynchronously in
        // forgotPasswordHandler.
        AppHelper.getPool().getUser(emil).forgotPasswordInBackground(forgotPasswordHandler);

    }

    /**
     * Callbacks for the reset request; each one first dismisses the progress dialog opened by
     * getCode or doSetting.
     */
    ForgotPasswordHandler forgotPasswordHandler = new ForgotPasswordHandler() {


        /**
         * 用户重置密码成功
         */
        @Override
        public void onSuccess() {
            dismissDialog();
            // Overwrites the value stored under this preference key with an empty string before
            // leaving the screen.
            ADSharedPreferences.put(PTCApplication.instance, "passworkrelease1.0onatechportableline", "");
            showToast(mContext.getResources().getString(R.string.toast_pwdchange_success));
            finish();
        }

        /**
         * 获取验证码
         */
        @Override
        public void getResetCode(final ForgotPasswordContinuation forgotPasswordContinuation) {
            //保住密码重置对象开始确认并且设原密码对象
            dismissDialog();
            // Disabling the button blocks another request through it, and the continuation kept
            // here is what doSetting completes.
            myCount.start();
            mForgotPasswordContinuation = forgotPasswordContinuation;
            tvLoginGetCode.setEnabled(false);
        }


        @Override
        public void onFailure(Exception e) {
            dismissDialog();
            // Shows the Cognito error as formatted by AppHelper.formatExceptionError and leaves
            // the form as it was for another try.
            showToast(AppHelper.formatExceptionError(mContext, e));
        }
    };



    ///系统方法Activity生命周期

    @Override //回退键
    public void onBackPressed() {
        // Back simply closes the screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
