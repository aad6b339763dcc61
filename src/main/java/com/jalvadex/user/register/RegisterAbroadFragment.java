/*
 * Runs a sign-up screen that registers an account by email or by phone number with a Cognito user
 * pool and then opens the verification screen. Initial setup wires the views, reads a default
 * country and attaches a watcher that grades password strength as the user types. Pressing
 * register runs the email path straight into register(), while the phone path first asks the
 * server through AccountApi.validate and calls register() only on an accepted answer. The sign-up
 * handlers either show a toast or call jumpNext(), which stores the entered account in
 * RunningContext before leaving. Country, area code and the email/phone mode live in fields that
 * the country picker result and the mode toggle keep updating.
 */
package com.jalvadex.user.register;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;
import com.jalvadex.common.baseActivity.MyBaseFragment;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.BaseFullDialog;
import com.jalvadex.common.interfaceclass.LoginHelpListener;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.LoginMessage;
import com.jalvadex.common.netapi.UserInfo;
import com.jalvadex.common.netapi.ValidatePhone;
import com.jalvadex.common.network.AppHelper;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.pojo.CountryCodePOJO;
import com.jalvadex.common.pojo.UserLoginPOJO;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.AndroidBug5497Workaround;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.I18NUtils;
import com.jalvadex.common.utils.LanguageUtils;
import com.jalvadex.common.utils.LoginUtils;
import com.jalvadex.common.utils.MD5Utils;
import com.jalvadex.common.utils.MyCountDownTimer;
import com.jalvadex.common.utils.ValidatorUtils;
import com.jalvadex.user.LoginActivity;
import com.jalvadex.user.R;
import com.jalvadex.user.helper.FundCountryListActivity;
import com.jalvadex.user.webactivity.WebActivity;

import java.util.UUID;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fragment that doubles as click listener for all its buttons and as LoginHelpListener, so
 * LoginUtils can report back through loginSucess and loginFail after refreshUserInfo hands it this
 * instance.
 */
@Route(path = "/user/RegisterActivity")
public class RegisterAbroadFragment extends MyBaseFragment implements View.OnClickListener, LoginHelpListener {
    /**
     * Extra keys the country picker fills in its result; onActivityResult reads the same keys,
     * three of them through equal literal strings rather than these constants.
     */
    public static final String INTENT_RESULT_NAME_VAULE = "intent_result_name_value";
    public static final String INTENT_RESULT_NAME_VAULE_ch = "intent_result_name_value_ch";
    public static final String INTENT_RESULT_NAME_VAULE_us = "intent_result_name_value_us";
    public static final String INTENT_RESULT_ID_VAULE = "intent_result_name_id";
    public static final String INTENT_RESULT_CODE_VAULE = "intent_result_code_value";
    /**
     * Result code the country picker must return for onActivityResult to accept its data; any
     * other code leaves the current country unchanged.
     */
    public static final int INTENT_RESULT_SUCC_CODE = 101;
    private TextView login_now;
    private TextView country_code;
    private EditText emil_ed, emil_code, emil_password;
    private ImageView password_eye_register, password_eye_register_again;
    private TextView tv_login_get_code;
    private TextView agreement;

    /**
     * Countdown bound to the get-code text view, created in initViewAndData with a 300000 ms span
     * and 1000 ms tick, so 300 ticks over five minutes.
     */
    private MyCountDownTimer myCount;


    /**
     * Country id sent as the custom:country attribute and passed to the verification screen; 0
     * until a country is loaded or when the picker result lacks the id.
     */
    private int countryID = 0;
    /**
     * Dialling area code without the plus sign; prefixed with "+" for the label, the phone
     * validation request and the phone_number attribute.
     */
    private String countryCode = "";

    /**
     * 1 when the entered account parsed as an email, 0 otherwise; sent to the verification screen
     * as the isEmail extra.
     */
    private int isEmail = 0;

    private Resources resources;
    /**
     * Holds the account details that saveLogin fills and then hands to RunningContext, so the same
     * instance carries the country names set earlier.
     */
    UserLoginPOJO mUserLoginPOJO = new UserLoginPOJO();
    /**
     * Visibility toggles for the two password fields; each tap on an eye icon flips one of them.
     */
    private boolean isLookNew;
    private boolean isLookNewAgain;
    /**
     * Set from the entered account on every register tap and again inside register(); decides
     * which Cognito attributes are sent and whether saveLogin stores the text as email or mobile.
     */
    private boolean isEmailLogin = true;


    private DisplayMetrics dm;
    private Configuration config;
    private BaseFullDialog mBaseFullDialog;
    private BaseFullDialog.Builder builder;
    /**
     * Password strength level 0 to 4 computed by the text watcher; the highest reachable value is
     * 4 because the class score tops out at 3 and the symbol bonus adds 1.
     */
    private int poType = 0;
    /**
     * Current registration mode: true shows the email layout, false the phone layout with the area
     * code row.
     */
    private boolean isRegisterEmail = true;
    TextView tv_check_register, tvHelp, tv_japan_tishi;
    LinearLayout ll_register_type, llPasswordT;
    TextView tv_phone_type_register;
    EditText emilPasswordAgain;
    TextView tvWeek, tvModerate, tvStrong, tvVeryStrong;

    /**
     * Looks these views up on the host activity rather than the fragment root, so they must
     * already be in the activity's layout when it runs.
     */
    private void doWiewUI() {
        emilPasswordAgain = (EditText) FindView.getView(getActivity(), R.id.emil_password_again);
        tvHelp = (TextView) FindView.getView(getActivity(), R.id.tv_help);
        tv_check_register = (TextView) FindView.getView(getActivity(), R.id.tv_check_register);
        ll_register_type = (LinearLayout) FindView.getView(getActivity(), R.id.ll_register_type);
        tv_phone_type_register = (TextView) FindView.getView(getActivity(), R.id.tv_phone_type_register);
        tvWeek = (TextView) FindView.getView(getActivity(), R.id.tv_week);
        tvModerate = (TextView) FindView.getView(getActivity(), R.id.tv_moderate);
        tvStrong = (TextView) FindView.getView(getActivity(), R.id.tv_strong);
        tvVeryStrong = (TextView) FindView.getView(getActivity(), R.id.tv_very_strong);
        llPasswordT = (LinearLayout) FindView.getView(getActivity(), R.id.ll_passwordT);
        tv_japan_tishi = (TextView) FindView.getView(getActivity(), R.id.tv_japan_tishi);
    }

    /**
     * Layout resource the base fragment inflates for this screen.
     */
    @Override
    protected int gtLayoutId() {
        return R.layout.fragment_register_abroad;
    }

    @Override
    protected void initViewAndData() {
        // Must run first because listeners and visibility calls below use tvHelp,
        // tv_check_register and tv_japan_tishi found here.
        doWiewUI();
        login_now = (TextView) this.getActivity().findViewById(R.id.login_now);
        login_now.setOnClickListener(this);

        country_code = (TextView) this.getActivity().findViewById(R.id.country_code);

        emil_ed = (EditText) this.getActivity().findViewById(R.id.emil_ed);
        emil_code = (EditText) this.getActivity().findViewById(R.id.emil_code);
        emil_password = (EditText) this.getActivity().findViewById(R.id.emil_password);
        password_eye_register = (ImageView) this.getActivity().findViewById(R.id.password_eye_register);
        password_eye_register_again = (ImageView) this.getActivity().findViewById(R.id.password_eye_register_again);

        tv_login_get_code = (TextView) this.getActivity().findViewById(R.id.tv_login_get_code);
        tv_login_get_code.setOnClickListener(this);


        password_eye_register_again.setOnClickListener(this);
        password_eye_register.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        country_code.setOnClickListener(this);
        tv_check_register.setOnClickListener(this);

      CountryCodePOJO.DataBean beanCountry=  new CountryCodePOJO.DataBean();
        // Default country comes from CommonUtil; its English name is shown unless the device
        // language is Chinese, in which case the Chinese name is used.
        beanCountry = CommonUtil.getCountryID(getActivity());
        String country = beanCountry.getEnName();
        if (LanguageUtils.isChinese(getActivity())) {
            country = beanCountry.getCnName();
        }
        countryID = beanCountry.getId();
        countryCode = beanCountry.getAreaCode();
        country_code.setText(country);
        // The hint label is only shown in phone mode and only for area code "81"; email mode
        // always hides it.
        if (isRegisterEmail) {
            tv_japan_tishi.setVisibility(View.GONE);
        } else {
            if (countryCode.equals("81")) {
                tv_japan_tishi.setVisibility(View.VISIBLE);
            } else {
                tv_japan_tishi.setVisibility(View.GONE);
            }
        }
        tv_phone_type_register.setText("+" + countryCode);
        // Both country names go into the login POJO now so they survive until saveLogin, even if
        // the user never opens the picker.
        mUserLoginPOJO.setCountryCh(beanCountry.getCnName());
        mUserLoginPOJO.setCountryUs(beanCountry.getEnName());
        myCount = new MyCountDownTimer(getActivity(), tv_login_get_code, 300000, 1000);

        this.getActivity().findViewById(R.id.emil_resister).setOnClickListener(this);
        agreement = (TextView) this.getActivity().findViewById(R.id.agreement);
        agreement.setOnClickListener(this);
        // Builds one styled line from two string resources, with the terms part coloured through
        // an HTML font tag so it reads as a link; the whole view is clickable.
        agreement.setText(Html.fromHtml(getResources().getString(R.string.key_register_tip_agree) + " <font color=\"#1177F3\">" + getResources().getString(R.string.key_register_term_agreement) + "</font>"));
        // Forces email mode and its layout on every setup, regardless of the mode chosen before.
        isRegisterEmail = true;
        doRegisterUI(true);

        emil_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself, trimmed, instead of the callback sequence, so leading
                // and trailing spaces do not count toward length or strength.
                String str = emil_password.getText().toString().trim();
                poType = 0;
                // An empty field hides the strength bar; under 8 characters always shows weak
                // whatever characters are used.
                if (str.length() == 0) {//如果开始长度为0
                    poType = 0;

                    doViewPasswordUI(poType);

                } else if(str.length() < 8) {//长度不足8位
                    doViewPasswordUI(1);
                }
               else {
                    String tmp = str;

                    // Symbols from this set, ASCII and full-width, are removed before the letter
                    // and digit patterns run, so they never count as a character class. A space is
                    // also in the set, so spaces are removed as well.
                    tmp = tmp.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026& *\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f|-]", "");

                    // The patterns are tried in order and each must match the whole symbol-free
                    // text: one character class gives 1, two classes give 2, letters of both cases
                    // plus digits give 3. Text over 30 characters or holding characters outside
                    // letters, digits and the symbol set matches none and stays 0.
                    if (tmp.matches("^[0-9]{1,30}")) {
                        poType = 1;
                    }
                    else if (tmp.matches("^[a-z]{1,30}")) {
                        poType = 1;
                    }
                    else if (tmp.matches("^[A-Z]{1,30}")) {
                        poType = 1;
                    }
                    else if (tmp.matches("^[A-Z0-9]{1,30}")) {
                        poType = 2;
                    }
                    else if (tmp.matches("^[a-z0-9]{1,30}")) {
                        poType = 2;
                    }
                    else if (tmp.matches("^[A-Za-z]{1,30}")) {
                        poType = 2;
                    }

                 else if (tmp.matches("^[A-Za-z0-9]{1,30}")) {
                        poType = 3;
                    }

                    // Adds one level when the trimmed password contained any listed symbol;
                    // "Abc123!@" goes from 3 to 4 (very strong), "abcdef12" has none and stays 2
                    // (moderate). A password made only of symbols scores 0 plus 1, so weak.
                    if(check(str)){
                        poType=  poType+1;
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
     * Reports whether the string contains at least one character from the symbol set by comparing
     * lengths before and after removal; "abc!" becomes "abc", 4 differs from 3, so true.
     */
    public boolean check(String s){
        boolean b=false;
        String tmp = s;
        tmp = tmp.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026& *\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f|-]", "");
        if(s.length()!=tmp.length()){
            b=true;
        }
        return b;
    }

    //   0隐藏  1弱  2中等  3强  4很强
    private void doViewPasswordUI(int i) {
        // Shows the container first so levels 1 to 4 always display; level 0 then hides it with
        // INVISIBLE, which keeps its space in the layout. Each level makes exactly one of the four
        // labels visible.
        llPasswordT.setVisibility(View.VISIBLE);
        switch (i) {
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
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; every clickable view set up in initViewAndData routes through
        // this method.
        int i = v.getId();
        if (i == R.id.login_now) {
            getActivity().finish();

        } else if (i == R.id.tv_login_get_code) {
            getCode();

        } else if (i == R.id.emil_resister) {
            String emil = emil_ed.getText().toString().trim();
            // The register tap decides the path from the entered text, not from the email/phone
            // mode toggle: anything that passes the email check registers directly, anything else
            // goes through phone validation first.
            if (ValidatorUtils.isEmail(emil)) {
                isEmail = 1;
                isEmailLogin = true;
            } else {
                isEmail = 0;
                isEmailLogin = false;

            }
            if (isEmailLogin)
                register();
            else
                doIsPhone();
        } else if (i == R.id.agreement) {
            // Picks the terms page by language: "terms.html" when CommonUtil reports language 1,
            // the Chinese page otherwise.
            String URL = "terms_cn.html";

            if (CommonUtil.getLanguage(getActivity()) == 1) {
                URL = "terms.html";
            }
            startActivity(new Intent(getActivity(), WebActivity.class).putExtra("sendType", 1).putExtra("title", getString(R.string.key_about_userterm)).putExtra("Url", URL));

        } else if (i == R.id.password_eye_register) {
            // Switching the transformation method shows or masks the text without changing it; the
            // icon follows the same flag.
            isLookNew = !isLookNew;

            if (isLookNew) {
                password_eye_register.setImageResource(R.mipmap.password_eye_on);
                emil_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                password_eye_register.setImageResource(R.mipmap.password_eye_off);
                emil_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

        } else if (i == R.id.password_eye_register_again) {
            isLookNewAgain = !isLookNewAgain;

            if (isLookNewAgain) {
                password_eye_register_again.setImageResource(R.mipmap.password_eye_on);
                emilPasswordAgain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                password_eye_register_again.setImageResource(R.mipmap.password_eye_off);
                emilPasswordAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (i == R.id.country_code) {
            /*
            * 点击地区代码跳转到选择国家的页面
            * */
            Intent intent = new Intent(mContext, FundCountryListActivity.class);
            String text = country_code.getText().toString();
            intent.putExtra("countryName", text);
            // Request code 0 is what onActivityResult checks to recognise the picker's answer.
            startActivityForResult(intent, 0);


        } else if (i == R.id.tv_help) {
            startActivity(new Intent(getActivity(), WebActivity.class).putExtra("title", getString(R.string.key_about_userterm)).putExtra("Url", "https://www.vendor.example/support").putExtra("type", "1"));

        } else if (i == R.id.tv_check_register) {
            // Flips the mode and relays the new value to doRegisterUI so the hint, label and area
            // code row follow.
            if (isRegisterEmail) {
                isRegisterEmail = false;
                doRegisterUI(false);

            } else {
                isRegisterEmail = true;
                doRegisterUI(true);

            }
        }
    }

    /**
     * Handler for a resent confirmation code; success moves on to the verification screen, failure
     * shows the formatted Cognito error.
     */
    VerificationHandler resendConfCodeHandler = new VerificationHandler() {

        @Override
        public void onSuccess(CognitoUserCodeDeliveryDetails verificationCodeDeliveryMedium) {
            jumpNext();
        }

        @Override
        public void onFailure(Exception exception) {
            showToast(AppHelper.formatExceptionError(mContext,exception));
        }
    };

    /**
     * Phone registration: the same field and password checks as register(), then a server check of
     * the full number before register() is called. Each failed check shows a toast, focuses the
     * offending field and stops.
     */
    private void doIsPhone() {
        String emil = emil_ed.getText().toString().trim();
        CognitoUserAttributes userAttributes = new CognitoUserAttributes();
        String country = country_code.getText().toString().trim();
        if (TextUtils.isEmpty(country)) {
            showToast(getString(R.string.key_register_region_blank));// 用户地区为空
        } else {
            // Attribute set here is never sent; register() builds and sends its own attribute set.
            userAttributes.addAttribute("custom:country", "" + countryID);
            if (TextUtils.isEmpty(emil)) {
                showToast(getString(R.string.toast_common_noaccount));// 用户名为空
                emil_ed.setFocusable(true);
                emil_ed.setFocusableInTouchMode(true);
                emil_ed.requestFocus();
            } else {
                // Sets the email flags again from the text, so a value that now parses as an email
                // switches the later sign-up to email attributes.
                if (ValidatorUtils.isEmail(emil)) {
                    isEmail = 1;
                    isEmailLogin = true;
                } else {
                    isEmail = 0;
                    isEmailLogin = false;

                }
                String password = emil_password.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    showToast(getString(R.string.toast_common_nopwd));// 密码为空
                    emil_password.setFocusable(true);
                    emil_password.setFocusableInTouchMode(true);
                    emil_password.requestFocus();
                } else if (!ValidatorUtils.isPassword(password)) {
                    showToast(mContext.getResources().getString(R.string.toast_password_length));// 密码格式不符合要求
                    emil_password.setFocusable(true);
                    emil_password.setFocusableInTouchMode(true);
                    emil_password.requestFocus();
                } else {
                    String passwordAgain = emilPasswordAgain.getText().toString();
                    if (TextUtils.isEmpty(passwordAgain)) {
                        showToast(getString(R.string.toast_common_norepwd));// 密码为空
                        emilPasswordAgain.setFocusable(true);
                        emilPasswordAgain.setFocusableInTouchMode(true);
                        emilPasswordAgain.requestFocus();
                    } else if (!ValidatorUtils.isPassword(passwordAgain)) {
                        showToast(mContext.getResources().getString(R.string.toast_password_length));// 密码格式不符合要求
                        emilPasswordAgain.setFocusable(true);
                        emilPasswordAgain.setFocusableInTouchMode(true);
                        emilPasswordAgain.requestFocus();
                    } else if (!TextUtils.equals(password, passwordAgain)) {
                        showToast(getString(R.string.toast_common_pwdnotmatch));// 密码不匹配
                        emilPasswordAgain.setFocusable(true);
                        emilPasswordAgain.setFocusableInTouchMode(true);
                        emilPasswordAgain.requestFocus();
                    } else {
                        // Full international number, for example area code "44" and entry
                        // "7700900123" give "+447700900123".
                        String phone = "+" + countryCode + emil;

                        // The progress dialog stays up through the request; each non-continuing
                        // outcome dismisses it.
                        showDialog("");
                        RetrofitUtils.getInstance().create(AccountApi.class).validate(phone)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<ValidatePhone>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        dismissDialog();
                                    }
                                    @Override
                                    public void onNext(ValidatePhone apiModel) {
                                        //是否app 注册

                                        if (apiModel.getErr_code() == 0) {
                                            // Only a zero error code with phone type code 0
                                            // continues to sign-up; a nonzero type shows the phone
                                            // tip toast and a nonzero error code just closes the
                                            // dialog.
                                            if (apiModel.getData().getPhoneTypeCode() == 0) {
                                                // Runs the full validation again and opens its own
                                                // dialog; signUpHandler dismisses it when Cognito
                                                // answers.
                                                register();
                                            } else {
                                                dismissDialog();
                                                showToast(getString(R.string.key_phone_tip));
                                            }
                                        } else {
                                            dismissDialog();
                                        }
                                    }
                                });


                    }
                }
            }

        }
    }


    /**
     * Applies one registration mode to the views: email mode hides the area code row and the hint
     * label, phone mode shows the row and shows the label only for area code "81". The toggle text
     * always names the other mode.
     */
    private void doRegisterUI(boolean isRegisterEmailTYpe) {
        if (isRegisterEmailTYpe) {
            tv_japan_tishi.setVisibility(View.GONE);
            ll_register_type.setVisibility(View.GONE);
            tv_check_register.setText(getActivity().getResources().getString(R.string.key_register_phone));
            emil_ed.setHint(getActivity().getResources().getString(R.string.key_login_email_blank));//email电子邮件地址
        } else {
            if (countryCode.equals("81")) {
                tv_japan_tishi.setVisibility(View.VISIBLE);
            } else {
                tv_japan_tishi.setVisibility(View.GONE);
            }
            ll_register_type.setVisibility(View.VISIBLE);
            tv_check_register.setText(getActivity().getResources().getString(R.string.key_register_email));
            emil_ed.setHint(getActivity().getResources().getString(R.string.key_login_phone_blank));//手机号码
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and result code must match; a cancelled picker or any other result
        // changes nothing.
        if (requestCode == 0 && resultCode == INTENT_RESULT_SUCC_CODE) {
            // 获取结果
            String country = data.getStringExtra("intent_result_name_value");
            // A missing id falls back to 0.
            countryID = data.getIntExtra(INTENT_RESULT_ID_VAULE, 0);
            // The label, the validation number and the phone_number attribute all read this new
            // code from here on.
            countryCode = data.getStringExtra(INTENT_RESULT_CODE_VAULE);

            country_code.setText(country);
            tv_phone_type_register.setText("+" + countryCode);
            if (isRegisterEmail) {
                tv_japan_tishi.setVisibility(View.GONE);
            } else {
                if (countryCode.equals("81")) {
                    tv_japan_tishi.setVisibility(View.VISIBLE);
                } else {
                    tv_japan_tishi.setVisibility(View.GONE);
                }
            }

            // The picker's Chinese and English names replace the defaults set during setup.
            mUserLoginPOJO.setCountryCh(data.getStringExtra("intent_result_name_value_ch"));
            mUserLoginPOJO.setCountryUs(data.getStringExtra("intent_result_name_value_us"));
        }
    }

    /**
     * Sign-up result handler; every outcome dismisses the progress dialog first.
     */
    SignUpHandler signUpHandler = new SignUpHandler() {

        @Override
        public void onSuccess(CognitoUser user, boolean signUpConfirmationState,
                              CognitoUserCodeDeliveryDetails cognitoUserCodeDeliveryDetails) {
            dismissDialog();
            // Check signUpConfirmationState to see if the user is already confirmed
            if (signUpConfirmationState) {
                // An already confirmed account gets only a success toast and the screen stays
                // open; an unconfirmed one goes to the verification screen.
                showToast("恭喜你,注册成功了");

            } else {
                jumpNext();
            }

        }

        @Override
        public void onFailure(Exception exception) {
            dismissDialog();
            showToast(AppHelper.formatExceptionError(mContext,exception));
        }
    };
    private String uuid = "";

    /**
     * Validates in a fixed order (region, account, password, password format, repeat present,
     * repeat format, match) and stops at the first failure with a toast and focus on that field.
     * Only when all pass does it build the Cognito attributes and start sign-up in the background.
     */
    private void register() {

        String emil = emil_ed.getText().toString().trim();
        CognitoUserAttributes userAttributes = new CognitoUserAttributes();
        String country = country_code.getText().toString().trim();
        // The region check tests the displayed country name, not countryID.
        if (TextUtils.isEmpty(country)) {
            showToast(getString(R.string.key_register_region_blank));// 用户地区为空
        } else {
            userAttributes.addAttribute("custom:country", "" + countryID);
            if (TextUtils.isEmpty(emil)) {
                showToast(getString(R.string.toast_common_noaccount));// 用户名为空
                emil_ed.setFocusable(true);
                emil_ed.setFocusableInTouchMode(true);
                emil_ed.requestFocus();
            } else {
                // Recomputes the email flags, because doIsPhone calls this after the phone check
                // and the email path calls it directly.
                if (ValidatorUtils.isEmail(emil)) {
                    isEmail = 1;
                    isEmailLogin = true;
                } else {
                    isEmail = 0;
                    isEmailLogin = false;

                }
                String password = emil_password.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    showToast(getString(R.string.toast_common_nopwd));// 密码为空
                    emil_password.setFocusable(true);
                    emil_password.setFocusableInTouchMode(true);
                    emil_password.requestFocus();
                } else if (!ValidatorUtils.isPassword(password)) {
                    showToast(mContext.getResources().getString(R.string.toast_password_length));// 密码格式不符合要求
                    emil_password.setFocusable(true);
                    emil_password.setFocusableInTouchMode(true);
                    emil_password.requestFocus();
                } else {
                    String passwordAgain = emilPasswordAgain.getText().toString();
                    if (TextUtils.isEmpty(passwordAgain)) {
                        showToast(getString(R.string.toast_common_norepwd));// 密码为空
                        emilPasswordAgain.setFocusable(true);
                        emilPasswordAgain.setFocusableInTouchMode(true);
                        emilPasswordAgain.requestFocus();
                    } else if (!ValidatorUtils.isPassword(passwordAgain)) {
                        showToast(mContext.getResources().getString(R.string.toast_password_length));// 密码格式不符合要求
                        emilPasswordAgain.setFocusable(true);
                        emilPasswordAgain.setFocusableInTouchMode(true);
                        emilPasswordAgain.requestFocus();
                    } else if (!TextUtils.equals(password, passwordAgain)) {
                        showToast(getString(R.string.toast_common_pwdnotmatch));// 密码不匹配
                        emilPasswordAgain.setFocusable(true);
                        emilPasswordAgain.setFocusableInTouchMode(true);
                        emilPasswordAgain.requestFocus();
                    } else {

                        // A fresh random value is stored in shared preferences under
                        // "aws_uuid_username" on every sign-up attempt that passes validation.
                        uuid = UUID.randomUUID().toString();
                        ADSharedPreferences.put(mContext, "aws_uuid_username", uuid);


                        // Email accounts are lower-cased before being sent; phone accounts are
                        // sent with the "+" and area code prefix.
                        if (isEmailLogin) {
                            emil = CommonUtil.toLowerCase(emil);
                            userAttributes.addAttribute("email", emil);
                            userAttributes.addAttribute("custom:accountType", "1");// 1 是邮箱，2是手机号码
                        } else {
                            userAttributes.addAttribute("phone_number", "+" + countryCode + emil);
                            userAttributes.addAttribute("custom:accountType", "2");// 1 是邮箱，2是手机号码
                        }

                        // Locale comes from the app language and zoneinfo from the hour offset
                        // returned by I18NUtils.
                        userAttributes.addAttribute("locale", CommonUtil.getLangueString(mContext));
                        String hour = I18NUtils.getHourtZone();
                        userAttributes.addAttribute("zoneinfo", "" + hour);

                        userAttributes.addAttribute("custom:partnerId","1");

                        showDialog("");

                        // The pool is set up before getPool() is used for sign-up.
                        AppHelper.init(mContext);
                        // The username passed to the pool is RunningContext.getUUID() and the
                        // password is sent as typed; signUpHandler receives the result on
                        // completion.
                        AppHelper.getPool().signUpInBackground(RunningContext.getUUID(), password, userAttributes, null, signUpHandler);
                    }
                }
            }

        }
    }

    /**
     * Logs in through the account API with an MD5 of the password field's current text; on success
     * it stores the token and login info in RunningContext and chains into refreshUserInfo.
     */
    public void autoLogin(String email, String passwd) {
        showDialog("");
        String password = emil_password.getText().toString();
        String mpasswd = MD5Utils.md5Password(password);
        RetrofitUtils.getInstance().create(AccountApi.class).Login_emil("", email, mpasswd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<LoginMessage>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(ApiModel<LoginMessage> apiModel) {
                        if (apiModel.getErr_code() == 0) {
                            // Stored before refreshUserInfo runs, because that method writes into
                            // RunningContext.loginTelInfo and needs it set.
                            RunningContext.accessToken = apiModel.getResult().getAccessToken();
                            RunningContext.loginTelInfo = apiModel.getResult();
                            refreshUserInfo();
                        } else {
                            // A nonzero error code only closes the dialog; no message is shown.
                            dismissDialog();
                        }
                    }
                });
    }

    /**
     * Fetches the user profile for the current hour zone and, on success, attaches it to the
     * stored login info and asks LoginUtils to finish logging in with this fragment as listener.
     */
    public void refreshUserInfo() {
        RetrofitUtils.getInstance().create(AccountApi.class).GetUserInfor(I18NUtils.getHourtZone())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<UserInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ApiModel<UserInfo> apiModel) {
                        if (apiModel.getErr_code() == 0) {//获取的数据成功
                            RunningContext.loginTelInfo.mUserInfo = apiModel.getResult();
                            // The outcome arrives through loginSucess or loginFail on this
                            // fragment.
                            LoginUtils.getInstance().login(getActivity(), RegisterAbroadFragment.this);

                        }
                    }
                });
    }

    private void getCode() {
    }

    /**
     * Asks Cognito to resend the confirmation code for the user named by RunningContext.getUUID();
     * the result goes to resendConfCodeHandler.
     */
    private void doSendCode() {
        String emil = emil_ed.getText().toString().trim();

        AppHelper.getPool().getUser(RunningContext.getUUID()).resendConfirmationCodeInBackground(resendConfCodeHandler);
    }

    /**
     * Called after sign-up or a resent code: saves the account details, opens the verification
     * screen with account and password extras, then closes the host.
     */
    private void jumpNext() {
        // Runs before the new activity starts so RunningContext already holds the login POJO when
        // the verification screen reads it.
        saveLogin();
         /*
        注册后跳转到验证页面
        */
        String emil = emil_ed.getText().toString().trim();
        String password = emil_password.getText().toString();

        // The email extra is lower-cased for both account types; afterwards the host is cast to
        // LoginActivity, so this fragment must be hosted there.
        startActivity(new Intent(mContext, RegisterVerification.class)
                .putExtra("isEmail", isEmail)
                .putExtra("countryID", countryID)
                .putExtra("password", password)
                .putExtra("email", CommonUtil.toLowerCase(emil)));

        ((LoginActivity) getActivity()).doFinish();
    }

    /**
     * Copies the entered account, country name, "+"-prefixed area code and country id into the
     * shared POJO and publishes it to RunningContext.
     */
    private void saveLogin() {
        String emil = emil_ed.getText().toString().trim();
        // The same text goes into email or mobile depending on the flag, and the other field is
        // cleared to an empty string.
        if (isEmailLogin) {
            mUserLoginPOJO.setEmail(emil);

            mUserLoginPOJO.setMobile("");
        } else {
            mUserLoginPOJO.setMobile(emil);
            mUserLoginPOJO.setEmail("");

        }
        mUserLoginPOJO.setEmailLogin(isEmailLogin);
        mUserLoginPOJO.setCountry(country_code.getText().toString());
        mUserLoginPOJO.setMobileAreaCode("+" + countryCode);
        mUserLoginPOJO.setCountryID(countryID);
        RunningContext.setLoginUserPOJO(mUserLoginPOJO);

    }


    /**
     * LoginUtils callback on success: saves the login info from RunningContext to shared
     * preferences.
     */
    @Override
    public void loginSucess() {
        RunningContext.setSPLonginInfo(mContext);
    }

    /**
     * LoginUtils callback on failure: shows a generic login-failed toast.
     */
    @Override
    public void loginFail() {
        showToast(getString(R.string.toast_login_fail));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the base class's inflated view and adjusts only the window around it.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Applies the shared keyboard-resize helper to the host activity before fixing the soft
        // input mode.
        AndroidBug5497Workaround.assistActivity(getActivity());
        // Pan mode moves the window so the focused field stays visible when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
