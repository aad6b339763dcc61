/*
 * Signs a user in with an email address or a country-prefixed mobile number and a password through
 * the AWS Cognito user pool, then loads the user profile from the account API and sends the user
 * to two-step verification or the main module. doLogin checks the input, stores the password and
 * account in shared preferences, starts a 40-second timeout and asks the pool for a session.
 * authenticationHandler supplies credentials when the pool asks for them and, on success, saves
 * the token and calls refresh. refresh fills RunningContext.loginTelInfo and then goes to goHome
 * either directly or after LoginUtils reports back through loginSucess. The isLogion flag, set on
 * each doLogin call, decides both which password the handler sends and which of those paths
 * refresh takes.
 */
package com.jalvadex.user.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;
import com.jalvadex.common.baseActivity.MyBaseFragment;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.BaseFullDialog;
import com.jalvadex.common.dialog.CommonDialogPlantUser;
import com.jalvadex.common.dialog.newdialog.CommonDialogRingingTone;
import com.jalvadex.common.interfaceclass.LoginHelpListener;
import com.jalvadex.common.jumpModule.JumpModuleUtil;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.LoginMessage;
import com.jalvadex.common.netapi.UserInfo;
import com.jalvadex.common.network.AppHelper;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.pojo.CountryCodePOJO;
import com.jalvadex.common.pojo.UserLoginPOJO;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.I18NUtils;
import com.jalvadex.common.utils.ImgLoaderUtil;
import com.jalvadex.common.utils.LanguageUtils;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.LoginUtils;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.common.utils.ValidatorUtils;
import com.jalvadex.user.R;
import com.jalvadex.user.forget.ForgetActivity_abort;
import com.jalvadex.user.helper.FundCountryListActivity;
import com.jalvadex.user.verification.SDAuthenticationActivity;
import com.jalvadex.user.verification.TwoVerification;
import com.jalvadex.user.webactivity.WebActivity;

import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the click listener for every clickable view wired in onViewCreated, and as the
 * LoginHelpListener that LoginUtils calls back with loginSucess or loginFail.
 */
public class Login_abroad extends MyBaseFragment implements View.OnClickListener, LoginHelpListener {

    /**
     * Extra keys that onActivityResult reads from the country list result: the displayed name, the
     * Chinese and English names, the bare area code and the country id.
     */
    public static final String INTENT_RESULT_NAME_VAULE = "intent_result_name_value";
    public static final String INTENT_RESULT_NAME_VAULE_ch = "intent_result_name_value_ch";
    public static final String INTENT_RESULT_NAME_VAULE_us = "intent_result_name_value_us";
    public static final String INTENT_RESULT_CODE_VAULE = "intent_result_code_value";
    public static final String INTENT_RESULT_ID_VAULE = "intent_result_name_id";
    /**
     * onActivityResult reads the country extras only when the result code is this value and the
     * request code is 0.
     */
    public static final int INTENT_RESULT_SUCC_CODE = 101;
    public int RequestCode = 10;
    TextView bntPlantUser;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    TextView tvPhoneType;
    LinearLayout llLoginType;
    TextView tvCheckLogin;
    TextView countryTCode;
    LinearLayout llSelectCountry;
    TextView tvHelp;
    TextView tv_japan_tishi;
    private String mParam1;
    private String mParam2;
    private ImageView iv_do_clear;
    private EditText ems_edittext, password_edittext, code_edittext;
    private LinearLayout image_code_linear;
    private ImageView image_code;
    private TextView emil_login;
    /**
     * True while the password is shown in plain text; each tap on password_eye flips it.
     */
    private boolean isLook;
    private ImageView password_eye;
    UserLoginPOJO mUserLoginPOJO;
    /**
     * Chooses between email mode and phone mode; it starts as email and is replaced by the saved
     * mode in doInitView.
     */
    private boolean isEmailLogin = true;
    /**
     * The account text. In phone mode doLogin and getAuthenticationDetails overwrite it with the
     * area code prepended, so it does not always match the input field.
     */
    private String emil;
    /**
     * Set from the saved login, from the default country in initViewLogin, or from the country
     * picker, and saved by saveLogin.
     */
    private int countryID = 0;
    private String countryCode = "";
    private int errcode;
    CommonDialogPlantUser mCommonDialogPlantUser;
    CommonDialogRingingTone mCommonDialogRingingTone;
    private BaseFullDialog mBaseFullDialog;
    private BaseFullDialog.Builder builder;
    /**
     * True when doLogin runs with the stored password (the automatic sign-in from doInitView).
     * False when the login button is pressed.
     */
    private boolean isLogion=false;
    /**
     * Handler for calls from/to the SDK
     */
    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        // Runs when the pool returns a session. It registers the device, then stores the JWT
        // access token in RunningContext and in preferences, along with the username. Stopping the
        // countdown keeps the 40-second timer from later closing the dialog and showing a network
        // error after this success. The progress dialog stays open until refresh finishes.
        @Override
        public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice device) {
            AppHelper.newDevice(device);
            RunningContext.accessToken = cognitoUserSession.getAccessToken().getJWTToken();
            ADSharedPreferences.put(mContext, "token", RunningContext.accessToken);
            ADSharedPreferences.put(mContext, "aws_uuid_username", cognitoUserSession.getUsername());

            LogUtil.d(EventBus.TAG, " -- Auth Success");
            stopCountDown();
            refresh();
        }

        // The pool calls this when it needs credentials. The account is rebuilt from the input
        // field rather than taken from the username argument. In phone mode the area code text is
        // prepended, so "+81" and "9012345678" become "+819012345678"; in email mode the account
        // is lowercased. The password comes from the field, or from preferences when isLogion is
        // set. Locale.setDefault changes the default locale for the whole process, not only for
        // this sign-in.
        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String username) {
            // The API needs user sign-in credentials to continue
            Locale.setDefault(Locale.US);
            emil = ems_edittext.getText().toString().trim();
            String password;
            if (!isLogion) {
                password = password_edittext.getText().toString().trim();
            } else {
                password = (String) ADSharedPreferences.get(mContext, "passworkrelease1.0onatechportableline", "");


            }
            if (!isEmailLogin) {
                emil = tvPhoneType.getText().toString() + emil;
            } else {
                emil=CommonUtil.toLowerCase(emil);
            }
            // Pass the user sign-in credentials to the continuation
            AuthenticationDetails authenticationDetails = new AuthenticationDetails(emil, password, null);
            // Allow the sign-in to continue
            authenticationDetails.setAuthenticationType("USER_PASSWORD");
            authenticationContinuation.setAuthenticationDetails(authenticationDetails);
            authenticationContinuation.continueTask();
        }

        // Closes the progress dialog without resuming the continuation.
        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {
            dismissDialog();
        }

        // A wrong password and an unknown user show the same message, so it does not reveal which
        // of the two failed. Other errors are turned into text by AppHelper.
        @Override
        public void onFailure(Exception exception) {
            // Sign-in failed, check exception for the cause
            dismissDialog();
            if (exception instanceof NotAuthorizedException || exception instanceof UserNotFoundException) {
                showToast(mContext.getResources().getString(R.string.toast_login_wrong_namepwd));
            } else {
                showToast(AppHelper.formatExceptionError(mContext, exception));
            }
        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {
            dismissDialog();
        }
    };

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. Arguments
     * travel through newInstance instead.
     */
    public Login_abroad() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Login_abroad.
     */
    public static Login_abroad newInstance(String param1, String param2) {
        Login_abroad fragment = new Login_abroad();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The arguments Bundle is kept across recreation and read back in onCreate.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the constructor and not with
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login_abroad, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // doViewUI must run first, because tvCheckLogin, llSelectCountry and tvHelp stay null
        // until it looks them up through the hosting activity with FindView.
        doViewUI();
        TextView forget_pass = (TextView) view.findViewById(R.id.forget_pass);
        // This instance is only a placeholder: doInitView replaces it with the saved login, or
        // with a fresh one.
        mUserLoginPOJO = new UserLoginPOJO();
        forget_pass.setOnClickListener(this);
        tvCheckLogin.setOnClickListener(this);
        llSelectCountry.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        iv_do_clear= (ImageView) view.findViewById(R.id.iv_do_clear);
        iv_do_clear.setOnClickListener(this);
        ems_edittext = (EditText) view.findViewById(R.id.emil_edittext);
        password_edittext = (EditText) view.findViewById(R.id.password_emil);
        code_edittext = (EditText) view.findViewById(R.id.code_edittext);
        image_code_linear = (LinearLayout) view.findViewById(R.id.image_code_linear);
        emil_login = (TextView) view.findViewById(R.id.emil_login);
        emil_login.setOnClickListener(this);
        image_code = (ImageView) view.findViewById(R.id.image_code);
        image_code.setOnClickListener(this);
        //第三方登錄
        view.findViewById(R.id.login_facebook).setOnClickListener(this);
        view.findViewById(R.id.login_google).setOnClickListener(this);
        password_eye = (ImageView) view.findViewById(R.id.password_eye);
        password_eye.setOnClickListener(this);
        // setCustomInsertionActionModeCallback exists only from API 23. The interceptor refuses
        // the insertion action mode, so the account field shows no insertion menu, such as paste.
        if (Build.VERSION.SDK_INT >= 23) {
            ems_edittext.setCustomInsertionActionModeCallback(new ActionModeCallbackInterceptor());
        }
        // All three callbacks pass the field's current text to doClear, so the clear icon is shown
        // exactly while the account field is non-empty.
        ems_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                doClear(ems_edittext.getText().toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                doClear(ems_edittext.getText().toString());

            }

            @Override
            public void afterTextChanged(Editable s) {
                doClear(ems_edittext.getText().toString());

            }
        });
        // Order matters. doInitView may start an automatic doLogin(true) before initViewLogin
        // applies the mode layout. initViewLogin then clears the password field and rewrites the
        // account field from the saved login. The automatic sign-in is not affected, because it
        // reads the password from preferences, not from the field.
        doInitView();
        doPlantView();
        initViewLogin();
    }

    /**
     * Timeout for one sign-in attempt, in milliseconds. With the 1000 ms interval in doCountTimer
     * this gives about 40 ticks before onFinish.
     */
    private int mCountTime = 40000;
    private CountDownTimer mCountDownTimer;

    /**
     * Restores the last saved login from RunningContext. With none, it starts in email mode with a
     * blank field. Otherwise it restores the mode and account; in phone mode it also restores the
     * country name in the UI language, the area code and the country id. A non-empty stored
     * password starts an automatic sign-in.
     */
    private void doInitView() {
        mUserLoginPOJO = RunningContext.getLoginUserPOJO();
        if (mUserLoginPOJO == null) {
            mUserLoginPOJO = new UserLoginPOJO();
            isEmailLogin = true;
            ems_edittext.setText("");
        } else {
            isEmailLogin = mUserLoginPOJO.isEmailLogin();
            if (mUserLoginPOJO.isEmailLogin()) {

                emil = mUserLoginPOJO.getEmail();
            } else {
                emil = mUserLoginPOJO.getMobile();
                if (LanguageUtils.isChinese(mContext)) {
                    countryTCode.setText(mUserLoginPOJO.getCountryCh());
                } else {
                    countryTCode.setText(mUserLoginPOJO.getCountryUs());
                }
                // The saved area code includes the plus sign, because saveLogin stores the
                // tvPhoneType text, so the check here is against "+81". onActivityResult compares
                // the bare code "81".
                if(mUserLoginPOJO.getMobileAreaCode().equals("+81")){
                    tv_japan_tishi.setVisibility(View.VISIBLE);

                }else {
                    tv_japan_tishi.setVisibility(View.GONE);

                }
                tvPhoneType.setText(mUserLoginPOJO.getMobileAreaCode());
                countryID = mUserLoginPOJO.getCountryID();

            }
            // Same preference key that doLogin writes. The empty default means no password has
            // been stored yet, which skips the automatic sign-in.
            String password = (String) ADSharedPreferences.get(mContext, "passworkrelease1.0onatechportableline", "");
            if (!TextUtils.isEmpty(emil)) {
                ems_edittext.setText(emil);
            }
            if (!TextUtils.isEmpty(password)) {
                doLogin(true);
            }

        }
    }

    private void doPlantView() {
    }

    /**
     * 初始化页面
     */
    private void doViewUI() {
        // These views are found through the hosting activity, not the fragment's own view as in
        // onViewCreated.
        bntPlantUser = (TextView) FindView.getView(getActivity(), R.id.bnt_plant_user);
        tvPhoneType = (TextView) FindView.getView(getActivity(), R.id.tv_phone_type);
        llLoginType = (LinearLayout) FindView.getView(getActivity(), R.id.ll_login_type);
        tvCheckLogin = (TextView) FindView.getView(getActivity(), R.id.tv_check_login);
        countryTCode = (TextView) FindView.getView(getActivity(), R.id.country_code);
        llSelectCountry = (LinearLayout) FindView.getView(getActivity(), R.id.ll_select_country);
        tvHelp = (TextView) FindView.getView(getActivity(), R.id.tv_help);
        tv_japan_tishi = (TextView) FindView.getView(getActivity(), R.id.tv_japan_tishi);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Hides the clear button for an empty account and shows it otherwise.
     */
    private void doClear(String name) {
        if (TextUtils.isEmpty(name)) {
            iv_do_clear.setVisibility(View.GONE);
        } else {
            iv_do_clear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the same layout that onCreateView inflates.
     */
    @Override
    protected int gtLayoutId() {
        return R.layout.fragment_login_abroad;
    }

    @Override
    protected void initViewAndData() {

    }

    /**
     * Dispatches on the id of the clicked view.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.forget_pass) {
            // Passes the current mode so the password reset screen receives whether the user is in
            // email or phone mode.
            getActivity().startActivity(new Intent(getContext(), ForgetActivity_abort.class).putExtra("isEmailLogin", isEmailLogin));
        } else if (view.getId() == R.id.emil_login) {
            doLogin(false);
        } else if (view.getId() == R.id.image_code) {
            // The current time in the query string makes each tap request a distinct URL. emil
            // holds the account as last read, so in phone mode it may carry the area code prefix.
            ImgLoaderUtil.displayImage(Content.BaseUrl + "/member/email/image/code?email=" + emil + "&time=" + new Date().getTime(), image_code);
        } else if (view.getId() == R.id.login_facebook) {
        } else if (view.getId() == R.id.login_google) {
        } else if (view.getId() == R.id.password_eye) {
            // Plain-text display uses HideReturnsTransformationMethod; masked display uses
            // PasswordTransformationMethod. The icon changes to match.
            isLook = !isLook;
            if (isLook) {
                password_eye.setImageResource(R.mipmap.password_eye_on);
                password_edittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                password_eye.setImageResource(R.mipmap.password_eye_off);
                password_edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (view.getId() == R.id.iv_do_clear) {
            ems_edittext.setText("");
        } else if (view.getId() == R.id.tv_check_login) {
            // Flips the mode, then initViewLogin relayouts the form and refills the account for
            // the new mode. Focus then moves to the password field if an account is filled in, or
            // to the account field if not.
            if (isEmailLogin) {
                isEmailLogin = false;
            } else {
                isEmailLogin = true;
            }
            initViewLogin();

            String string = ems_edittext.getText().toString().trim();

            if (string != null && !string.equals("")) {
                password_edittext.setFocusable(true);
                password_edittext.setFocusableInTouchMode(true);
                password_edittext.requestFocus();
            } else {
                ems_edittext.setFocusable(true);
                ems_edittext.setFocusableInTouchMode(true);
                ems_edittext.requestFocus();
            }
        } else if (view.getId() == R.id.ll_select_country) {
            // Opens the country list with request code 0. The chosen country comes back in
            // onActivityResult.
            Intent intent = new Intent(mContext, FundCountryListActivity.class);
            String country = countryTCode.getText().toString();
            intent.putExtra("countryName", country);
            startActivityForResult(intent, 0);
        } else if (view.getId() == R.id.tv_help) {
            // Opens the help page in WebActivity with the user-terms title and type "1".
            startActivity(new Intent(getActivity(), WebActivity.class).putExtra("title", getString(R.string.key_about_userterm))
                    .putExtra("Url", "https://www.vendor.example/support")
                    .putExtra("type", "1"));
        }

    }

    /**
     * Applies the current mode. The area code row and country selector show only in phone mode,
     * and the account field uses an email or numeric input type. The password field is always
     * cleared. The account is refilled from the saved login for the current mode. In phone mode
     * with no saved country, the country, id and area code come from CommonUtil.getCountryID: an
     * area code of "86" displays as "+86".
     */
    private void initViewLogin() {
        if (isEmailLogin) {
            llLoginType.setVisibility(View.GONE);
            llSelectCountry.setVisibility(View.GONE);
            ems_edittext.setHint(mContext.getResources().getString(R.string.key_login_email_blank));
            tvCheckLogin.setText(mContext.getResources().getString(R.string.key_login_switch_phone));
            ems_edittext.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            llLoginType.setVisibility(View.VISIBLE);
            llSelectCountry.setVisibility(View.VISIBLE);
            ems_edittext.setHint(mContext.getResources().getString(R.string.key_login_phone_blank));
            tvCheckLogin.setText(mContext.getResources().getString(R.string.key_login_switch_email));
            ems_edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        password_edittext.setText("");
        if (mUserLoginPOJO != null) {
            if (isEmailLogin) {
                emil = mUserLoginPOJO.getEmail();
            } else {
                emil = mUserLoginPOJO.getMobile();
            }
            if (!TextUtils.isEmpty(emil)) {
                ems_edittext.setText(emil);
                if (LanguageUtils.isChinese(mContext)) {
                    countryTCode.setText(mUserLoginPOJO.getCountryCh());
                } else {
                    countryTCode.setText(mUserLoginPOJO.getCountryUs());
                }
                tvPhoneType.setText(mUserLoginPOJO.getMobileAreaCode());
                countryID = mUserLoginPOJO.getCountryID();
            } else {
                ems_edittext.setText("");
            }
            // Falls back to the default country only when none is saved and the form is in phone
            // mode. Email mode never shows the country row.
            if (TextUtils.isEmpty(mUserLoginPOJO.getCountry()) && !isEmailLogin) {
                CountryCodePOJO.DataBean beanCountry = new CountryCodePOJO.DataBean();
                beanCountry = CommonUtil.getCountryID(getActivity());
                String country = beanCountry.getEnName();
                if (LanguageUtils.isChinese(getActivity())) {
                    country = beanCountry.getCnName();
                }
                countryID = beanCountry.getId();
                countryCode = beanCountry.getAreaCode();
                countryTCode.setText(country);
                tvPhoneType.setText("+" + countryCode);
                mUserLoginPOJO.setCountryCh(beanCountry.getCnName());
                mUserLoginPOJO.setCountryUs(beanCountry.getEnName());
            }
        }
    }

    /**
     * Handles only request code 0 with result code 101. The picker returns a bare area code, which
     * is shown with a plus sign, so "81" displays as "+81" and shows the tv_japan_tishi notice.
     * The choice is copied into mUserLoginPOJO; the area code is stored as displayed, with the
     * plus sign, which matches the "+81" check in doInitView.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode) {

        } else if (requestCode == 0 && resultCode == INTENT_RESULT_SUCC_CODE) {
            String country = data.getStringExtra(INTENT_RESULT_NAME_VAULE);
            countryID = data.getIntExtra(INTENT_RESULT_ID_VAULE, 0);
            countryCode = data.getStringExtra(INTENT_RESULT_CODE_VAULE);
            countryTCode.setText(country);
            tvPhoneType.setText("+" + countryCode);
            if(countryCode.equals("81")){
                tv_japan_tishi.setVisibility(View.VISIBLE);

            }else {
                tv_japan_tishi.setVisibility(View.GONE);

            }
            mUserLoginPOJO.setCountryCh(data.getStringExtra(INTENT_RESULT_NAME_VAULE_ch));
            mUserLoginPOJO.setCountryUs(data.getStringExtra(INTENT_RESULT_NAME_VAULE_us));
            mUserLoginPOJO.setCountry(countryTCode.getText().toString());
            mUserLoginPOJO.setMobileAreaCode(tvPhoneType.getText().toString());
            mUserLoginPOJO.setCountryID(countryID);
        }

    }


    /**
     * Third-party sign-in through the account API. On a result it takes the access token and
     * LoginMessage directly and then runs the same refresh path as a pool sign-in; isLogion still
     * decides which path refresh takes.
     */
    public void loginThird(String openId, String avatar, String from, String nickname) {
        showDialog("");
        RetrofitUtils.getInstance().create(AccountApi.class)
                .ThirdLogin(openId, avatar, from, nickname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<LoginMessage>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ApiModel<LoginMessage> apiModel) {
                        RunningContext.accessToken = apiModel.getResult().getAccessToken();
                        RunningContext.loginTelInfo = apiModel.getResult();

                        refresh();
                    }
                });
    }

    /**
     * Validates the form and starts a pool sign-in. In phone mode the region and account must be
     * non-empty and the account numeric; then the area code is prepended, so "+86" and
     * "13800000000" become "+8613800000000". In email mode a numeric account is rejected with a
     * message pointing to phone mode, then the email format is checked. A manual login checks the
     * password; an automatic one reads the stored password instead.
     */
    private void doLogin(boolean isLogin) {
        isLogion=isLogin;
        emil = ems_edittext.getText().toString().trim();
        String password = password_edittext.getText().toString().trim();
        code_edittext.getText().toString().trim();
        String country = countryTCode.getText().toString().trim();
        if (!isEmailLogin) {
            if (TextUtils.isEmpty(country)) {
                showToast(getString(R.string.key_register_region_blank));
                return;
            }

            if (TextUtils.isEmpty(emil)) {
                showToast(getString(R.string.toast_common_noaccount));
                return;
            }
            if (!ValidatorUtils.isNumericM(emil)) {
                showToast(getString(R.string.toast_login_phonepage_email));
                return;
            }
            emil = tvPhoneType.getText().toString() + emil;
        } else {
            if (TextUtils.isEmpty(emil)) {
                showToast(getString(R.string.toast_common_noaccount));
                return;
            }
            if (ValidatorUtils.isNumericM(emil)) {
                showToast(getString(R.string.toast_login_emailpage_phone));
                return;
            }
            if (!ValidatorUtils.isEmail(emil)) {
                showToast(getString(R.string.toast_common_noaccount));
                return;
            }
        }
        if (!isLogin) {
            if (TextUtils.isEmpty(password)) {
                showToast(getString(R.string.toast_common_nopwd));
                return;
            }
            if (!ValidatorUtils.isPassword(password)) {
                showToast(mContext.getResources().getString(R.string.key_register_account_password_blank));
                password_edittext.setFocusable(true);
                password_edittext.setFocusableInTouchMode(true);
                password_edittext.requestFocus();
                return;
            }
        }else {
            password = (String) ADSharedPreferences.get(mContext, "passworkrelease1.0onatechportableline", "");
        }
        // The password and full account are saved before the sign-in starts, so doInitView can
        // retry automatically next time even if this attempt fails.
        ADSharedPreferences.put(mContext, "passworkrelease1.0onatechportableline", password);
        ADSharedPreferences.put(mContext, "user", emil);

        AuthenticationDetails authenticationDetails = new AuthenticationDetails(CommonUtil.toLowerCase(CommonUtil.toLowerCase(emil)), password, null);
        // The pool must be initialised before getPool is used below.
        AppHelper.init(mContext);
        showDialog("");
        // Signing out first clears any cached session for this user. getSessionInBackground then
        // has to call getAuthenticationDetails instead of returning cached tokens straight to
        // onSuccess.
        AppHelper.getPool().getUser(CommonUtil.toLowerCase(emil)).signOut();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mCountDownTimer != null) {
            //有定时器先停止掉 在开始启动
            stopCountDown();
        }
        // Each attempt gets a fresh 40-second timer, which onSuccess stops. If it runs out, the
        // dialog closes with a network error.
        doCountTimer();
        // The result arrives asynchronously in authenticationHandler.
        AppHelper.getPool().getUser(CommonUtil.toLowerCase(emil)).getSessionInBackground(authenticationHandler);

    }

    /**
     * Stores the account under the field for the current mode and blanks the other one, so that
     * restoring a login fills only the matching mode. In phone mode the account is saved without
     * its area code; the code is saved separately, including the plus sign.
     */
    private void saveLogin() {
        if (isEmailLogin) {
            mUserLoginPOJO.setEmail(ems_edittext.getText().toString().trim());
            mUserLoginPOJO.setMobile("");
        } else {
            mUserLoginPOJO.setMobile(ems_edittext.getText().toString().trim());
            mUserLoginPOJO.setEmail("");
        }
        mUserLoginPOJO.setEmailLogin(isEmailLogin);
        mUserLoginPOJO.setCountry(countryTCode.getText().toString());
        mUserLoginPOJO.setMobileAreaCode(tvPhoneType.getText().toString());
        mUserLoginPOJO.setCountryID(countryID);
        RunningContext.setLoginUserPOJO(mUserLoginPOJO);
    }


    /**
     * Loads the profile, passing the time zone from I18NUtils, and handles the result on the main
     * thread. On err_code 0 it builds a new LoginMessage with the current access token and
     * profile, and applies the profile language. An automatic sign-in then goes straight to
     * goHome; a manual one runs LoginUtils first. Any other code closes the dialog and shows the
     * server message.
     */
    public void refresh() {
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
                        dismissDialog();
                        showToast(mContext.getString(R.string.toast_common_networkerror) + "erroe");
                    }

                    @Override
                    public void onNext(ApiModel<UserInfo> apiModel) {
                        if (apiModel.getErr_code() == 0) {
                            RunningContext.loginTelInfo = new LoginMessage();
                            RunningContext.loginTelInfo.setAccessToken(RunningContext.accessToken);
                            RunningContext.loginTelInfo.mUserInfo = apiModel.getResult();
                            RunningContext.setLanguesType(mContext, apiModel.getResult().language);
                            if (isLogion) {
                                goHome();
                            } else {
                                login();
                            }
                        } else {
                            dismissDialog();
                            showToast(apiModel.getErr_msg());
                        }
                    }
                });
    }

    /**
     * LoginUtils reports back through loginSucess or loginFail on this fragment.
     */
    public void login() {
        LoginUtils.getInstance().login(getActivity(), this);
    }

    @Override
    public void loginSucess() {
        dismissDialog();
        goHome();
    }

    /**
     * Saves the login state, sets "awstype" to 1 and saves the form. When twiceVerify is 0 a
     * second verification step is required. twiceVerifyType 2 opens phone verification with the
     * mobile number and area code; any other value opens the email verification screen. A non-zero
     * twiceVerify opens the session and goes to the main module. The activity is finished on every
     * path except the early return below.
     */
    private void goHome() {
        RunningContext.setSPLonginInfo(mContext);
        ADSharedPreferences.put(mContext, "awstype", 1);
        saveLogin();
        boolean isPhone=false;
        if(RunningContext.loginTelInfo.mUserInfo.twiceVerify==0){

            // An automatic sign-in skips verification when less than 24 hours have passed since
            // the stored "now_time". For example, a stored time of 10:00 and a current time of
            // 09:00 the next day gives 23 hours, so the user goes straight to the main module. An
            // empty stored value always leads to verification.
            if(isLogion){
                //登陆成功进入时间
                String nowTime = TimeUtils.getNowTime();
                String startTime = (String) ADSharedPreferences.get(mContext, "now_time", "");
                if(!TextUtils.isEmpty(startTime)){
                    float timeDifferenceHour = TimeUtils.getTimeDifferenceHour(startTime, nowTime);
                    if(timeDifferenceHour<24){
                        ECDeviceApiHelpUitls.openSessionT();
                        JumpModuleUtil.jumpToModuleMain();
                        return;
                    }
                }
            }
            // isPhone becomes true only for type 2; type 0 or any other value leaves it false.
            if(RunningContext.loginTelInfo.mUserInfo.twiceVerifyType==0){
                isPhone=false;
            }else if(RunningContext.loginTelInfo.mUserInfo.twiceVerifyType==2){
                isPhone=true;
            }
            if(!isPhone) {
                Intent mIntent = new Intent(mContext, SDAuthenticationActivity.class);
                mIntent.putExtra("emil",RunningContext.loginTelInfo.mUserInfo.email);
                mIntent.putExtra("authentication",0);
                getActivity().startActivity(mIntent);
            }else{
                Intent intent3 = new Intent(mContext, TwoVerification.class);
                intent3.putExtra("phone", RunningContext.loginTelInfo.mUserInfo.mobile);
                intent3.putExtra("mobileAreaCode",RunningContext.loginTelInfo.getMobileAreaCode());
                intent3.putExtra("authentication",0);
                startActivity(intent3);
            }
        }else{
            ECDeviceApiHelpUitls.openSessionT();
            JumpModuleUtil.jumpToModuleMain();
        }

        getActivity().finish();
    }


    /**
     * Closes the progress dialog and shows a generic login failure message.
     */
    @Override
    public void loginFail() {
        dismissDialog();
        showToast(mContext.getResources().getString(R.string.toast_login_fail));
    }

    /**
     * Builds a 40-second timer that logs the remaining seconds on each one-second tick. On expiry
     * it closes the dialog and shows a network error. Only stopCountDown, called from onSuccess
     * and from the next doLogin, prevents this.
     */
    private void doCountTimer() {
        mCountDownTimer = new CountDownTimer(mCountTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.d("mCountDownTimer----->", "还剩" + millisUntilFinished / 1000 + "引发定时炸弹");

            }

            @Override
            public void onFinish() {
                dismissDialog();
                showToast(mContext.getResources().getString(R.string.toast_common_networkerror));
            }
        };
        startCountDown();
    }

    // 开始倒计时
    private void startCountDown() {
        // Cancelling before starting makes a restart begin again from the full 40 seconds.
        mCountDownTimer.cancel();
        mCountDownTimer.start();
    }

    // 取消
    private void stopCountDown() {
        // The null check covers calls made before any doLogin has created a timer.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Returning false from onCreateActionMode cancels the action mode before it appears, so the
     * other callbacks are not reached for the account field's insertion menu.
     */
    private class ActionModeCallbackInterceptor implements ActionMode.Callback {
        private final String TAG = Login_abroad.class.getSimpleName();

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }
}
