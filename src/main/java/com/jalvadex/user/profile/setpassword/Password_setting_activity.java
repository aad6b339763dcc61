/*
 * Runs a change-password screen with three password fields, a live strength meter for the new
 * password, and a call to the Cognito user pool. Each edit to the new password is scored from 0 to
 * 4 and shown by doViewPasswordUI. On submit the fields are checked locally in a fixed order. Only
 * then does the user's session get fetched in the background, with authenticationHandler supplying
 * the stored sign-in credentials when asked. A valid session leads to changePasswordInBackground,
 * and a successful change ends in a logout through RunningContext. The handlers read the field
 * values and the shared user object at the moment each callback runs.
 */
package com.jalvadex.user.profile.setpassword;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.network.AppHelper;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.AndroidBug5497Workaround;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.SharedPrefConfig;
import com.jalvadex.common.utils.ValidatorUtils;
import com.jalvadex.user.R;

import java.util.Locale;

@Route(path = "/user/Password_setting_activity")
public class Password_setting_activity extends MyBaseActivity implements View.OnClickListener {
    ImageView ivClickBack;
    TextView tvTitle;
    EditText oldPassword;
    EditText newPassword;
    EditText inputNewPassword;
    Button submit;
    ImageView passwordOldEye;
    ImageView passwordNewEye;
    ImageView passwordNewAgainEye;
    LinearLayout rlHeader;
    LinearLayout llPasswordT;
    TextView tvWeek;
    TextView tvModerate;
    TextView tvStrong;
    TextView tvVeryStrong;
    /**
     * Each flag starts false, so the first tap on an eye icon shows that field's text and the next
     * tap masks it again.
     */
    private boolean isLookNew;
    private boolean isLookNewAgain;
    private boolean isLookOld;
    private SharedPrefConfig mSpConfig;

    /**
     * Set in initView from the pool entry for RunningContext's user name; both background calls in
     * submit and authenticationHandler go through this object.
     */
    private CognitoUser user;
    /**
     * Strength score for the new password: 0 hides the meter, 1 to 4 select one label.
     */
    private int poType=0;

    private void doViewUI(){
        ivClickBack = FindView.getView(this, R.id.iv_click_back);
        tvTitle = FindView.getView(this, R.id.tv_title);
        oldPassword = FindView.getView(this, R.id.old_password);
        newPassword = FindView.getView(this, R.id.new_password);
        inputNewPassword = FindView.getView(this, R.id.input_new_password);
        submit = FindView.getView(this, R.id.submit);
        passwordOldEye = FindView.getView(this, R.id.password_old_eye);
        passwordNewEye = FindView.getView(this, R.id.password_new_eye);
        passwordNewAgainEye = FindView.getView(this, R.id.password_new_again_eye);
        rlHeader = FindView.getView(this, R.id.rl_header);
        tvWeek = FindView.getView(this, R.id.tv_week);
        tvModerate = FindView.getView(this, R.id.tv_moderate);
        tvStrong = FindView.getView(this, R.id.tv_strong);
        tvVeryStrong = FindView.getView(this, R.id.tv_very_strong);
        llPasswordT = FindView.getView(this,R.id.ll_passwordT);
    }
    @Override
    protected int setLayoutId() {
        return R.layout.activity_password_setting_activity;
    }

    @Override
    protected void initView() {
        doViewUI();
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.key_pwd_change_pgtitle));
        ivClickBack.setOnClickListener(this);
        passwordOldEye.setOnClickListener(this);
        passwordNewEye.setOnClickListener(this);
        passwordNewAgainEye.setOnClickListener(this);
        // AppHelper.init runs before AppHelper.getPool is used on the next line.
        AppHelper.init(mContext);
        user  = AppHelper.getPool().getUser(RunningContext.getUserName());
        initviews();
    }

    private void initviews() {
        submit.setOnClickListener(this);
        mSpConfig = new SharedPrefConfig();
        newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so leading and trailing spaces are not counted in the
                // length.
                String str = newPassword.getText().toString().trim();
                poType = 0;
                if (str.length() == 0) {
                    poType = 0;
                    // Empty input hides the whole strength row.
                    doViewPasswordUI(poType);
                } else if (str.length() < 8) {
                    // 少于8位，密码强度为弱
                    doViewPasswordUI(1);
                } else {
                    // 去掉特殊字符后，按剩余字符的组成判断强度
                    String tmp = str;
                    // Strips a set of ASCII and full-width punctuation characters. The patterns
                    // below then judge only the characters that are left.
                    tmp = tmp.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]", "");
                    // Patterns are tried from narrowest to widest, and the first match wins. For
                    // example, "12345678" is all digits and scores 1, and "Bcdefgh1" mixes cases
                    // and digits and scores 3. A stripped string that matches none of them leaves
                    // poType at 0, including one longer than 30 characters.
                    if (tmp.matches("^[0-9]{1,30}")) {
                        poType = 1;
                    } else if (tmp.matches("^[a-z]{1,30}")) {
                        poType = 1;

                    } else if (tmp.matches("^[A-Z]{1,30}")) {
                        poType = 1;
                    } else if (tmp.matches("^[A-Z0-9]{1,30}")) {
                        poType = 2;
                    } else if (tmp.matches("^[a-z0-9]{1,30}")) {
                        poType = 2;

                    } else if (tmp.matches("^[A-Za-z]{1,30}")) {
                        poType = 2;


                    } else if (tmp.matches("^[A-Za-z0-9]{1,30}")) {

                        poType = 3;

                    }
                    // 判断特殊字符
                    if (check(str)) {
                        poType += 1;
                    }
                    doViewPasswordUI(poType);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns true when the same character class removes at least one character from the password.
     * It works by comparing lengths before and after the replacement, so it never changes the
     * input.
     */
    public boolean check(String password) {
        boolean flag = false;
        String tmp = password;
        tmp = tmp.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]", "");
        if (password.length() != tmp.length()) {
            flag = true;
        }
        return flag;
    }

    /**
     * 更新密码强度UI
     */
    private void doViewPasswordUI(int type) {
        // The row is made visible first, so only case 0 hides it. A value outside 0 to 4 leaves
        // the labels as they were.
        llPasswordT.setVisibility(View.VISIBLE);
        switch (type) {
            case 0: {
                llPasswordT.setVisibility(View.INVISIBLE);
            }
            break;
            case 1: {
                // Each case from 1 to 4 shows exactly one of the four labels and hides the other
                // three.
                tvWeek.setVisibility(View.VISIBLE);
                tvModerate.setVisibility(View.INVISIBLE);
                tvStrong.setVisibility(View.INVISIBLE);
                tvVeryStrong.setVisibility(View.INVISIBLE);
            }
            break;
            case 2: {
                tvWeek.setVisibility(View.INVISIBLE);
                tvModerate.setVisibility(View.VISIBLE);
                tvStrong.setVisibility(View.INVISIBLE);
                tvVeryStrong.setVisibility(View.INVISIBLE);
            }
            break;
            case 3: {
                tvWeek.setVisibility(View.INVISIBLE);
                tvModerate.setVisibility(View.INVISIBLE);
                tvStrong.setVisibility(View.VISIBLE);
                tvVeryStrong.setVisibility(View.INVISIBLE);
            }
            break;
            case 4: {
                tvWeek.setVisibility(View.INVISIBLE);
                tvModerate.setVisibility(View.INVISIBLE);
                tvStrong.setVisibility(View.INVISIBLE);
                tvVeryStrong.setVisibility(View.VISIBLE);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit) {
            submit();
        } else if (id == R.id.iv_click_back) {
            // The keyboard is hidden before the activity finishes.
            CommonUtil.hideKeyboard(ivClickBack);
            finish();
        } else if (id == R.id.password_old_eye) {
            isLookOld = !isLookOld;
            if (isLookOld) {
                passwordOldEye.setImageResource(R.mipmap.password_eye_on);
                // HideReturnsTransformationMethod shows the text in plain form, and
                // PasswordTransformationMethod in the else branch masks it again.
                oldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordOldEye.setImageResource(R.mipmap.password_eye_off);
                oldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (id == R.id.password_new_eye) {
            isLookNew = !isLookNew;
            if (isLookNew) {
                passwordNewEye.setImageResource(R.mipmap.password_eye_on);
                newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordNewEye.setImageResource(R.mipmap.password_eye_off);
                newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (id == R.id.password_new_again_eye) {
            isLookNewAgain = !isLookNewAgain;
            if (isLookNewAgain) {
                passwordNewAgainEye.setImageResource(R.mipmap.password_eye_on);
                inputNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordNewAgainEye.setImageResource(R.mipmap.password_eye_off);
                inputNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    public void submit() {
        String olpw = oldPassword.getText().toString().trim();
        String nlpw = newPassword.getText().toString().trim();
        String rnlpw = inputNewPassword.getText().toString().trim();

        // Checks run in this order: old password, new password, confirmation. Each field is tested
        // for blank before ValidatorUtils.isPassword. The first failure shows a toast, puts focus
        // on that field and stops, so later fields are not checked.
        if (TextUtils.isEmpty(olpw)) {
            showToast(getString(R.string.key_old_pwd_blank));
            oldPassword.setFocusable(true);
            oldPassword.setFocusableInTouchMode(true);
            oldPassword.requestFocus();
        } else if (!ValidatorUtils.isPassword(olpw)) {
            showToast(getString(R.string.toast_new_password_length));
            oldPassword.setFocusable(true);
            oldPassword.setFocusableInTouchMode(true);
            oldPassword.requestFocus();
        } else if (TextUtils.isEmpty(nlpw)) {
            showToast(getString(R.string.toast_common_no_newpwd));
            newPassword.setFocusable(true);
            newPassword.setFocusableInTouchMode(true);
            newPassword.requestFocus();
        } else if (!ValidatorUtils.isPassword(nlpw)) {
            showToast(getString(R.string.toast_new_password_length));
            newPassword.setFocusable(true);
            newPassword.setFocusableInTouchMode(true);
            newPassword.requestFocus();
        } else if (TextUtils.isEmpty(rnlpw)) {
            showToast(getString(R.string.key_confirm_pwd_blank));
            inputNewPassword.setFocusable(true);
            inputNewPassword.setFocusableInTouchMode(true);
            inputNewPassword.requestFocus();
        } else if (!ValidatorUtils.isPassword(rnlpw)) {
            showToast(getString(R.string.toast_new_password_length));
            inputNewPassword.setFocusable(true);
            inputNewPassword.setFocusableInTouchMode(true);
            inputNewPassword.requestFocus();
        } else if (!TextUtils.equals(nlpw, rnlpw)) {
            showToast(getString(R.string.toast_common_newpwd_notmatch));
        } else {
            String userName = (String) ADSharedPreferences.get(mContext, "user", "");


            // The progress dialog stays up through both background calls. It is dismissed by a
            // failure, an MFA request or the password-change callback, not by a successful
            // session.
            showDialog("");
            // The change is not sent directly. It first needs a session, and
            // authenticationHandler.onSuccess then starts the change itself.
            user.getSessionInBackground(authenticationHandler);
            CommonUtil.hideKeyboard(ivClickBack);
        }
    }

    /**
     * Callbacks for getSessionInBackground. A session leads on to the password change, while a
     * failure ends the flow with a toast.
     */
    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {

        @Override

        public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice newDevice) {

            String uname = cognitoUserSession.getUsername();

            // The session's user name and access token are stored in preferences. The token is
            // also kept in RunningContext.accessToken before the change request is sent.
            ADSharedPreferences.put(mContext, "aws_uuid_username", cognitoUserSession.getUsername());
            RunningContext.accessToken = cognitoUserSession.getAccessToken().getJWTToken();
            ADSharedPreferences.put(mContext, "token", RunningContext.accessToken);
            // Old and new values are read again from the fields here, so the request uses the text
            // present when the session arrives.
            String olpw = oldPassword.getText().toString().trim();
            String nlpw = newPassword.getText().toString().trim();
            user.changePasswordInBackground(olpw, nlpw, callback);

        }

        @Override

        public void getAuthenticationDetails(AuthenticationContinuation continuation, String userId) {


            // Locale.setDefault changes the default locale for the whole process, not only for
            // this screen.
            Locale.setDefault(Locale.US);
            // Sign-in uses the user name and password held in RunningContext, not the old-password
            // field typed on this screen.
            AuthenticationDetails authenticationDetails = new AuthenticationDetails(RunningContext.getUserName(), RunningContext.getPassword(), null);

            authenticationDetails.setAuthenticationType("USER_PASSWORD");
            continuation.setAuthenticationDetails(authenticationDetails);
            // continueTask resumes the authentication, whose result arrives in onSuccess or
            // onFailure.
            continuation.continueTask();

        }

        @Override

        public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
            // Only the dialog is dismissed here. The MFA continuation is not continued, so the
            // password change is not attempted.
            dismissDialog();
        }

        @Override

        public void onFailure(Exception exception) {
            dismissDialog();
            AppHelper.formatException(exception);

            // The message shown comes from AppHelper.formatExceptionError for this exception.
            showToast(AppHelper.formatExceptionError(mContext, exception));
        }

        @Override

        public void authenticationChallenge(ChallengeContinuation continuation) {


        }

    };

    /**
     * Result of changePasswordInBackground. Both paths dismiss the dialog opened in submit.
     */
    GenericHandler callback = new GenericHandler() {

        @Override

        public void onSuccess() {
            dismissDialog();

            // On success two toasts are shown: the string resource from changeSucessful and the
            // literal long toast below.
            changeSucessful();

            Toast.makeText(getApplicationContext(), "Your password was changed", Toast.LENGTH_LONG).show();

        }

        @Override

        public void onFailure(Exception exception) {

            dismissDialog();
            showToast(AppHelper.formatExceptionError(mContext, exception));

        }

    };

    private void changeSucessful() {
        showToast(getString(R.string.toast_pwdchange_success));
        // The success toast is shown before RunningContext.doLogOut runs.
        RunningContext.doLogOut();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(this);
        // SOFT_INPUT_ADJUST_RESIZE makes the window resize when the soft keyboard opens, which
        // keeps the fields and the submit button visible.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
