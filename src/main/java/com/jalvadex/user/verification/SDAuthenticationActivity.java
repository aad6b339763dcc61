/*
 * Runs an emailed-code check for one of two flows, chosen by the integer extra under
 * KeyAuthenticationType. Type 0 completes a two-factor login; any other type verifies a code for
 * an account action and then, for every type but 1, resets a device. initView reads the extras,
 * sets the titles and requests a code at once, and the confirm button validates the email and pin
 * entry before calling the matching verify request. A good login check chains refresh, the
 * LoginUtils login and the loginSucess callback, which saves login data, applies the language and
 * opens the main module. A good device check runs resetDevice, which retries the local reset
 * before tellServerReset tells the server and broadcasts success, and the loading dialog opened by
 * each request stays up until the step that ends its chain dismisses it.
 */
package com.jalvadex.user.verification;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.interfaceclass.LoginHelpListener;
import com.jalvadex.common.jumpModule.JumpModuleUtil;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.UserInfo;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.I18NUtils;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.LoginUtils;
import com.jalvadex.common.utils.SPUtils;
import com.jalvadex.common.utils.SharedPrefConfig;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.common.utils.ValidatorUtils;
import com.jalvadex.ec.device.ECDeviceApi;
import com.jalvadex.user.R;

import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Description: 验证码验证页面：   安全验证、解绑设备两种验证
 */
@Route(path = "/user/SDAuthenticationActivity")
public class SDAuthenticationActivity extends MyBaseActivity implements LoginHelpListener, View.OnClickListener {

    /**
     * Intent extra key for the flow type: 0 is two-factor login, 1 verifies and closes, and any
     * other value verifies and then resets the device; when the extra is missing it defaults to 0.
     */
    public static final String KeyAuthenticationType = "authentication";

    /**
     * Only ever given a hint; the code that gets submitted is read from inputcodeEditlinear
     * instead.
     */
    EditText binging_code;
    EditText binging_type;

    LinearLayout llCheck;
    ImageView ivCheck;

    TextView confirmButton;
    RelativeLayout send_code_image;
    /**
     * Flow selector read once in initView; the generic email-code endpoints also receive it as a
     * string, so type 3 is sent as "3".
     */
    private int authenticationType;
    private int flag = 1;
    /**
     * When the "goBackLogin" extra is 1, backing out logs the session out before finishing; any
     * other value just finishes.
     */
    private int goBackLogin = 0;
    /**
     * Checkbox state toggled through ll_check, which is shown only for type 0, and sent to
     * codeInLogin as 1 when ticked and 0 otherwise.
     */
    private boolean checkCkick = false;
    TextView tv_login_get_code;

    /**
     * Email from the "emil" extra; when present it fills and locks the email field, and it is put
     * into the countdown text even when null, which string concatenation turns into "null".
     */
    private String emil;
    PinEntryEditText inputcodeEditlinear;
    LinearLayout llClickResetCode;
    TextView tvReset;
    String timeStr = "";
    /**
     * Countdown built in initView and started only after a code request succeeds.
     */
    private MyCountTimer myCount;

    /**
     * Device from the "DeviceItem" extra; its deviceSn is used by both the local reset and the
     * server reset call, so the device flows depend on it.
     */
    private DeviceItem mDeviceItem;

    ECDeviceApi mECDeviceApi;

    ImageView ivClickBack;
    TextView tvTitle;
    TextView tvPgtitle;

    /**
     * Last result of setSetReset, kept so the final failure path can treat 255 apart; it keeps its
     * earlier value whenever openSession fails.
     */
    int mDeviceStatus;
    /**
     * Number of resetDevice attempts; retries are scheduled only while it is below 3, and nothing
     * here sets it back, so it counts across the whole life of the activity.
     */
    private int i = 0;

    /**
     * Set once the local reset succeeds; from then on resetDevice does nothing and pending delayed
     * retries skip their call.
     */
    private boolean isUbing = false;

    /**
     * Binds the views and routes clicks for back, confirm, resend and the checkbox to onClick; it
     * has to run before any of these fields are used, which initView ensures by calling it first.
     */
    private void doViewUI() {
        binging_type = (EditText) FindView.getView(this, R.id.binging_type);
        binging_code = (EditText) FindView.getView(this, R.id.binging_code);
        tv_login_get_code = (TextView) FindView.getView(this, R.id.tv_login_get_code);
        confirmButton = (TextView) FindView.getView(this, R.id.confirmButton);
        send_code_image = (RelativeLayout) FindView.getView(this, R.id.send_code_image);
        ivCheck = (ImageView) FindView.getView(this, R.id.iv_check);
        llCheck = (LinearLayout) FindView.getView(this, R.id.ll_check);

        tvPgtitle = (TextView) FindView.getView(this, R.id.tv_pgtitle);
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
        inputcodeEditlinear = (PinEntryEditText) FindView.getView(this, R.id.inputcode_editlinear);
        llClickResetCode = (LinearLayout) FindView.getView(this, R.id.ll_click_reset_code);
        tvReset = (TextView) FindView.getView(this, R.id.tv_reset);

        ivClickBack.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        llClickResetCode.setOnClickListener(this);
        llCheck.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_sdauthentication;
    }

    @Override
    protected void initView() {
        doViewUI();
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.guide_bg).statusBarDarkFont(true)
                .fitsSystemWindows(true).init();
        // With no extra this is 0, so the screen falls back to the two-factor login flow.
        authenticationType = getIntent()
                .getIntExtra(KeyAuthenticationType, 0);
        goBackLogin = getIntent().getIntExtra("goBackLogin", 0);
        emil = getIntent().getStringExtra("emil");

        tvTitle.setVisibility(View.VISIBLE);
        // Only type 2 gets the device-reset titles; types 0, 1, 3 and any others all share the
        // two-factor texts.
        if(authenticationType == 2) {                       //重置设备
            tvTitle.setText(getResources().getString(R.string.key_device_reset_pgtitle));
            tvPgtitle.setText(getResources().getString(R.string.key_device_reset_tip));
        }else{                                              //双重验证
            tvTitle.setText(getResources().getString(R.string.key_twofactor));
            tvPgtitle.setText(getResources().getString(R.string.key_twofactor_on_tip));
        }

        // The checkbox only feeds codeInLogin, so it is shown for type 0 alone.
        if (authenticationType == 0) {
            llCheck.setVisibility(View.VISIBLE);
        } else {
            llCheck.setVisibility(View.GONE);
        }
        String binging_typehint = getString(R.string.key_login_email_blank);
        String binging_codehint = getString(R.string.key_account_mail_code);
        // Locking the field keeps the address used for requesting and confirming equal to the one
        // passed in; with no extra the field starts empty, so the automatic getCode at the end of
        // initView toasts and the user must type an address and tap resend.
        if (!TextUtils.isEmpty(emil)) {
            binging_type.setText(emil);
            binging_type.setFocusable(false);
            binging_type.setFocusableInTouchMode(false);
        }
        binging_type.setHint(binging_typehint);
        binging_code.setHint(binging_codehint);

        //倒计时
        timeStr = getResources().getString(R.string.key_confirm_code_tip_1) + " " + "<font color=" + '"' + "#" + "1177F3" + '"' + ">" + emil + "</font> , " +
                getResources().getString(R.string.key_confirm_code_tip_2);
        // 300000 ms in total with 1000 ms ticks, which is 300 ticks over five minutes; timeStr is
        // an HTML fragment that wraps the email in a colored font tag.
        myCount = new MyCountTimer(mContext, tvPgtitle, llClickResetCode, tvReset,
                300000, 1000, timeStr, mContext.getResources().getString(R.string.key_confirm_code_tip_3));

        // Read before getCode runs, since the device flow it starts later leads to resetDevice,
        // which needs both this item and the application-wide device API taken next.
        mDeviceItem = (DeviceItem) getIntent().getSerializableExtra("DeviceItem");
        mECDeviceApi = PTCApplication.deviceApi;

        // Requests a code as soon as the screen opens, so the user does not have to press resend
        // first.
        getCode();
    }

    /**
     * Both branches hide the keyboard for the pin field and finish; only goBackLogin == 1 calls
     * RunningContext.doLogOut first.
     */
    public void on_back() {
        if (goBackLogin == 1) {
            RunningContext.doLogOut();
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(inputcodeEditlinear.getWindowToken(), 0);
            finish();
        } else {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(inputcodeEditlinear.getWindowToken(), 0);

            finish();
        }
    }

    /**
     * Sends the system back key through on_back so it acts like the toolbar back icon.
     */
    @Override
    public void onBackPressed() {
        on_back();
    }

    /**
     * Uses the same email checks as getCode, with the same toast for an empty and a malformed
     * address, then takes the code from the pin entry.
     */
    public void onSure() {
        String email = binging_type.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showToast(getString(R.string.toast_common_noaccount));
        } else if (!ValidatorUtils.isEmail(email)) {
            showToast(getString(R.string.toast_common_noaccount));
        } else {
            String code = inputcodeEditlinear.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showToast(getString(R.string.key_account_mail_tip_bind));
            } else {
                // Type 0 goes to the login check; every other type, 1 included, goes to the
                // generic check.
                if (authenticationType == 0) {              //安全验证
                    sureEmailCodeByDoubleLogin(email,code);
                } else {
                    sureEmailCodeByResetDevice(email,code);
                }
            }
        }
    }

    /**
     * Called at startup and by the resend link; a failed validation only toasts and sends nothing.
     */
    public void getCode() {
        String email = binging_type.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showToast(getString(R.string.toast_common_noaccount));
        } else if (!ValidatorUtils.isEmail(email)) {
            showToast(getString(R.string.toast_common_noaccount));
        } else {
            if (authenticationType == 0) {      //安全验证
                getEmalCodeByDoybleLogin(email);
            } else {
                getEmailCodeByRestDevice(email);
            }
        }
    }

    /**
     * Sends the code and the remember flag; on success the dialog stays open because refresh and
     * login continue the chain and dismiss it later, while each failure path dismisses it here.
     */
    public void sureEmailCodeByDoubleLogin(String email, String code) {
        showDialog("");
        RetrofitUtils.getInstance().create(AccountApi.class)
                .codeInLogin(code, checkCkick ? 1 : 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        showToast(mContext.getResources().getString(R.string.toast_sendcode_fail));
                    }

                    @Override
                    public void onNext(ApiModel loginMessageApiModel) {
                        if (loginMessageApiModel.getErr_code() == 0) {
                            // Stored before refresh runs, so the address is kept even if the later
                            // user-info request fails.
                            SPUtils.getInstance(SDAuthenticationActivity.this).putStringValue("userEmail", email);
                            refresh();
                        } else {
                            dismissDialog();
                            showToast(loginMessageApiModel.getErr_msg());
                        }
                    }
                });
    }

    /**
     * Checks the code against the generic endpoint with the type as a string; a network error only
     * dismisses the dialog and shows no toast.
     */
    private void sureEmailCodeByResetDevice(String email, String code) {
        //Log打印
        if(authenticationType == 3){
            LogUtil.d("---RemoveDevice+getEmailCode------>","post-> /member/check/email/code ");
        }
        showDialog("");
        RetrofitUtils.getInstance().create(AccountApi.class)
                .checkNomalEmailCode(email, code, ""+authenticationType)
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
                    public void onNext(ApiModel apiModel) {
                        //Log打印
                        if(authenticationType == 3){
                            LogUtil.d("---RemoveDevice+getEmailCode------>","post-> /member/check/email/code -->onNext_code: " +apiModel.getErr_code());
                        }

                        if (apiModel.getErr_code() == 0) {
                            // Type 1 ends here after a good check with no reset; for the other
                            // types the dialog stays open until the chain started by resetDevice
                            // dismisses it.
                            if (authenticationType == 1) {
                                dismissDialog();
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                finish();
                            } else {
                                resetDevice();
                            }
                        } else {
                            dismissDialog();
                            showToast(apiModel.getErr_msg());
                        }
                    }
                });
    }

    /**
     * Asks the server for the two-factor email code; the request takes no arguments, so the
     * validated email only decides whether it is sent.
     */
    private void getEmalCodeByDoybleLogin(String email) {

        showDialog("");
        //获取邮箱验证码
        RetrofitUtils.getInstance().create(AccountApi.class)
                .getNewEmailTwoCode()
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
                    public void onNext(ApiModel apiModel) {
                        dismissDialog();
                        // On success the countdown starts, the get-code view is disabled and focus
                        // goes to the pin entry with the keyboard forced visible; the device flow
                        // repeats the same steps.
                        if (apiModel.getErr_code() == 0) {
                            myCount.start();
                            tv_login_get_code.setEnabled(false);
                            inputcodeEditlinear.setFocusable(true);
                            inputcodeEditlinear.setFocusableInTouchMode(true);
                            inputcodeEditlinear.requestFocus();
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        } else {
                            showToast(apiModel.getErr_msg());
                        }
                    }
                });


    }

    /**
     * Works like the login variant, but sends the email and type explicitly and shows a loading
     * text in the dialog.
     */
    private void getEmailCodeByRestDevice(String email) {
        //Log打印
        if(authenticationType == 3){
            LogUtil.d("---RemoveDevice+getEmailCode------>","post-> /member/email/code");
        }
        showDialog(getResources().getString(R.string.mj_loading));

        RetrofitUtils.getInstance().create(AccountApi.class)
                .getNomalMemberEmailCode(email, ""+authenticationType)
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
                    public void onNext(ApiModel apiModel) {
                        dismissDialog();

                        if(authenticationType == 3){
                            LogUtil.d("---RemoveDevice+getEmailCode------>","post-> /member/email/code -->onNext_code: " +apiModel.getErr_code());
                        }
                        if (apiModel.getErr_code() == 0) {
                            myCount.start();
                            tv_login_get_code.setEnabled(false);
                            inputcodeEditlinear.setFocusable(true);
                            inputcodeEditlinear.setFocusableInTouchMode(true);
                            inputcodeEditlinear.requestFocus();
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        } else {
                            showToast(apiModel.getErr_msg());
                        }

                    }
                });
    }

    /**
     * Runs the local reset on an io thread: open a session, call setSetReset with the serial,
     * close the session, and emit true only if both calls returned 0. Trace: failures on calls 1
     * and 2 (i = 1, 2) each schedule a retry 3 s later, and a third failure (i = 3) ends with a
     * toast, so there are at most three tries.
     */
    public void resetDevice() {
        if (!isUbing) {
            i++;

            Observable.just("").map(new Func1<String, Boolean>() {
                @Override
                public Boolean call(String itemList) {
                    int status = ECDeviceApiHelpUitls.openSession();
                    // If openSession fails, setSetReset is not called and mDeviceStatus keeps its
                    // earlier value, which the final 255 check then reads.
                    if (status == 0) {
                        mDeviceStatus = mECDeviceApi.setSetReset(mDeviceItem.deviceSn);
                        mECDeviceApi.closeSession();
                        return mDeviceStatus == 0 ? true : false;
                    }
                    return false;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        // Exceptions thrown inside the map, such as a missing DeviceItem, arrive
                        // here and are toasted as their string.
                        @Override
                        public void onError(Throwable e) {
                            dismissDialog();
                            showToast(e + "");
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            // Success is marked before the server call so that any queued retry
                            // does not reset the device again.
                            if (aBoolean) {
                                isUbing = true;
                                tellServerReset();
                            } else {
                                if (i < 3) {
                                    if (isUbing) {
                                        //重置成功 啥也不做
                                    } else {
                                        // Created inside onNext, which runs on the main thread, so
                                        // the Handler posts back to the main looper; the callback
                                        // checks isUbing again in case a reset succeeded in the
                                        // meantime.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!isUbing) {
                                                    resetDevice();
                                                }
                                            }
                                        }, 3 * 1000);
                                    }
                                } else {
                                    dismissDialog();
                                    // Status 255 gets its own handling in the helper; every other
                                    // status shows the generic reset-failure toast.
                                    if (255 == mDeviceStatus) {
                                        ECDeviceApiHelpUitls.showToast(mContext, SDAuthenticationActivity.this, 255, "", getSupportFragmentManager(), false);
                                    } else {
                                        showToast(getResources().getString(R.string.toast_camera_reset_fail));
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Fetches the user info for the current hour time zone and saves the whole login info as JSON
     * before calling login, in the "<last_login>_config" store when a last login id is saved and
     * in "config" otherwise.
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
                        showToast(mContext.getResources().getString(R.string.toast_common_networkerror));
                    }

                    @Override
                    public void onNext(ApiModel<UserInfo> apiModel) {
                        if (apiModel.getErr_code() == 0) {
                            RunningContext.loginTelInfo.mUserInfo = apiModel.getResult();
                            SharedPrefConfig mSp = new SharedPrefConfig();
                            mSp.open(PTCApplication.instance, "config");
                            String last_login = mSp.getString("last_login", "");
                            if (!TextUtils.isEmpty(last_login)) {
                                mSp.open(PTCApplication.instance, last_login + "_config");
                            }
                            mSp.putString("login_info", new Gson().toJson(RunningContext.loginTelInfo));
                            login();
                        } else {
                            dismissDialog();
                            showToast(apiModel.getErr_msg());
                        }
                        // Runs on both outcomes, so the keyboard is hidden whether or not login
                        // goes on.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                    }
                });
    }

    /**
     * Passes this activity as the listener, so the result comes back through loginSucess or
     * loginFail.
     */
    public void login() {
        LoginUtils.getInstance().login(this, this);
    }

    /**
     * Second half of a device reset, reached only after the local reset succeeded; on success it
     * toasts, clears notifications, broadcasts the "reset_device_success" action and closes, while
     * a server error code only toasts and keeps the screen open.
     */
    public void tellServerReset() {
        RetrofitUtils.getInstance().create(AccountApi.class).deviceReset(mDeviceItem.deviceSn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        showToast(getResources().getString(R.string.toast_common_networkerror));
                    }

                    @Override
                    public void onNext(ApiModel apiModel) {
                        dismissDialog();
                        if (apiModel.getErr_code() == 0) {
                            showToast(getResources().getString(R.string.toast_camera_reset_success));
                            CommonUtil.doClearNotification(mContext);
                            Intent mIntent = new Intent();
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            mIntent.setAction("reset_device_success");
                            sendBroadcast(mIntent);       //重置设备成功
                            finish();
                        } else {
                            showToast(apiModel.getErr_msg());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // This local i shadows the retry counter field and only holds the id of the clicked view.
        int i = v.getId();
        if (i == R.id.iv_click_back) {
            on_back();

        } else if (i == R.id.confirmButton) {
            onSure();

        } else if (i == R.id.ll_click_reset_code) {
            getCode();

        } else if (i == R.id.ll_check) {
            // Flips checkCkick and its icon; the value is read only when the login code is
            // submitted.
            if (checkCkick) {
                checkCkick = false;
                ivCheck.setImageResource(R.mipmap.devevice_select_off);
            } else {
                ivCheck.setImageResource(R.mipmap.devevice_select_on);
                checkCkick = true;
            }

        }
    }

    /**
     * Writes the login data in order: the alias id goes into "config" as last_login, then the
     * store is reopened as "<alias>_config", which receives login_info and, through
     * changeLanguage, the language setting.
     */
    @Override
    public void loginSucess() {
        dismissDialog();
        //记录本次登录时间
        String time = TimeUtils.getNowTime();
        ADSharedPreferences.put(mContext,"now_time",time);

        SharedPrefConfig mSp = new SharedPrefConfig();
        mSp.open(PTCApplication.instance, "config");
        mSp.putString("last_login", RunningContext.getLoginTelInfo().getMemberAliasId());
        mSp.open(PTCApplication.instance, RunningContext.getLoginTelInfo().getMemberAliasId() + "_config");
        mSp.putString("login_info", new Gson().toJson(RunningContext.getLoginTelInfo()));

        //修改语言
        if(RunningContext.getLoginTelInfo().mUserInfo.autoLanguage == 0) {
            if (TextUtils.equals(RunningContext.getLoginTelInfo().mUserInfo.language, "zh_CN")) {
                changeLanguage(2, mSp);
            } else {
                changeLanguage(1, mSp);
            }
        }else{
            changeLanguage(0,mSp);
        }

        //打开SDK
        ECDeviceApiHelpUitls.openSessionT();
        // Opens the device session before jumping to the main module and closing this screen.
        JumpModuleUtil.jumpToModuleMain();
        finish();
    }

    /**
     * Does nothing, so the user stays on this screen.
     */
    @Override
    public void loginFail() {

    }

    /**
     * Cases 0 and 1 both set English and store 1, and case 2 sets simplified Chinese and stores 2;
     * any other value changes neither the locale nor the stored value, but updateConfiguration
     * still runs with the current config.
     */
    public void changeLanguage(int language,SharedPrefConfig mSp){
        Locale newLocale;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration config = getResources().getConfiguration();
        switch (language){
            case 0:
                newLocale = Locale.ENGLISH;   //默认英语
                config.locale = newLocale;
                mSp.putInt("language",1);
                break;
            case 1:
                newLocale = Locale.ENGLISH;
                config.locale = newLocale;
                mSp.putInt("language",1);
                break;
            case 2:
                newLocale = Locale.SIMPLIFIED_CHINESE;
                config.locale = newLocale;
                mSp.putInt("language",2);
                break;
        }
        // Applies the locale to this activity's resources; the stored "language" goes into
        // whichever store mSp has open, which from loginSucess is the per-account one.
        getResources().updateConfiguration(config, dm);
    }
}
