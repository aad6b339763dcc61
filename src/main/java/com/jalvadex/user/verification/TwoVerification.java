/*
 * Runs a screen that asks for an SMS code and serves two flows, chosen by the authentication
 * extra: a second login step (type 0) and a check before other account actions, where type 2
 * resets a device and type 1 only closes the screen once the code is accepted. On create it reads
 * its extras and fills the phone and area-code fields. It then asks the server at once to send a
 * code, and starts the resend countdown once the send is accepted. Submitting goes to login for
 * type 0, which refreshes and saves the user profile and hands off to LoginUtils, whose callbacks
 * finish the login; other types go to submit, which for a reset retries the local device reset and
 * then reports it to the server. One loading dialog spans each chain of calls and is closed where
 * the chain ends, so steps that pass control on leave it open.
 */
package com.jalvadex.user.verification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.BaseActivity;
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
import com.jalvadex.common.utils.DeviceUtils;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.I18NUtils;
import com.jalvadex.common.utils.LoginUtils;
import com.jalvadex.common.utils.SharedPrefConfig;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.ec.device.ECDeviceApi;
import com.jalvadex.user.R;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Registered under an ARouter path so other modules can open it by path; callers supply the extras
 * that onCreate reads.
 */
@Route(path = "/user/ScanTwoCordActivity")
public class TwoVerification extends BaseActivity implements View.OnClickListener, LoginHelpListener {
    /**
     * Intent extra key for the flow type; a caller that omits it gets 0, the login step.
     */
    public static final String KeyAuthenticationType="authentication";


    /**
     * onSure captures code and mobile from the pin entry and the phone field; login sends code,
     * and loginSucess uses mobile to name the per-account preference file.
     */
    private String code, mobile;
    ImageView ivCheck;
    LinearLayout llCheck;
   TextView desText;
   ImageView ivClickBack;
   TextView tvTitle;
    LinearLayout llClickResetCode;
    TextView tvReset;
    // 0 登录二步  2重置设备
   private  int authenticationType;
    private EditText binging_emil_edittext;
    private TextView completes_button;
    PinEntryEditText inputcodeEditlinear;
    private EditText binging_code;
    private TextView tv_login_get_code;
    /**
     * Resend countdown built in initviews; both code requests start it only after the server
     * accepts a send.
     */
    private MyCountTimer myCount;
    ECDeviceApi mECDeviceApi;
    /**
     * Starts as +86 but is replaced by the mobileAreaCode extra in onCreate, which can make it
     * null; initviews treats null or empty as missing and falls back.
     */
    private String mobileType = "+86";

    /**
     * Phone number from the intent; getPhoneCode sends this field rather than the text read from
     * the phone field.
     */
    private String phone;
    /**
     * When 1, on_back logs the user out before finishing; any other value just finishes.
     */
    private int goBackLogin = 0;

    /**
     * State of the check row, which is shown only for type 0; login sends it as 1 or 0.
     */
    private boolean checkCkick = false;
    String timeStr = "";
    private DeviceItem mDeviceItem;
    /**
     * Status from the last setSetReset call that ran; 255 selects a dedicated message once retries
     * run out.
     */
    int mDeviceStatus;
    /**
     * Counts the reset attempts made by resetDevice on this instance; retries stop once it reaches
     * 3.
     */
    private int i = 0;
    /**
     * When true, resetDevice returns at once and any pending delayed retry does nothing.
     */
    private boolean isUbing = false;

    /**
     * Binds the views both flows share and routes their clicks to onClick; initviews reads these
     * fields, so this must run first.
     */
    private void doViewUI() {
        ivCheck=FindView.getView(this, R.id.iv_check);
        llCheck=FindView.getView(this, R.id.ll_check);
        desText=FindView.getView(this, R.id.des_text);
        ivClickBack=FindView.getView(this, R.id.iv_click_back);
        tvTitle=  FindView.getView(this, R.id.tv_title);
        inputcodeEditlinear =(PinEntryEditText) FindView.getView(this, R.id.inputcode_editlinear);
        llClickResetCode=FindView.getView(this, R.id.ll_click_reset_code);
        tvReset=FindView.getView(this, R.id.tv_reset);
        llClickResetCode.setOnClickListener(this);
        ivClickBack.setOnClickListener(this);
        llCheck.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_verification);
        // Must precede initviews, whose titles, texts and timer all use the views bound here.
        doViewUI();
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.key_twofactor));
        getIntent();
        authenticationType=getIntent().getIntExtra(KeyAuthenticationType, 0);
        goBackLogin = getIntent().getIntExtra("goBackLogin", 0);
        // Only the reset flow reads this; resetDevice and tellServerReset use its deviceSn.
        mDeviceItem = (DeviceItem) getIntent().getSerializableExtra("DeviceItem");
        mobileType = getIntent().getStringExtra("mobileAreaCode");
        phone = getIntent().getStringExtra("phone");
        // Shared device API instance; resetDevice drives it from a background thread.
        mECDeviceApi =PTCApplication.deviceApi;
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar
                .statusBarColor(R.color.guide_bg)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
        // initviews sends the first code request, so it runs only after every extra has been read.
        initviews();


    }

    private void initviews() {

        // Type 2 gets the reset title and tip; types 0 and 1 both get the two-factor texts.
        if (authenticationType==2) {
            tvTitle.setText(getResources().getString(R.string.key_device_reset_pgtitle));
            desText.setText(getResources().getString(R.string.key_device_reset_tip));
        }else {
            tvTitle.setText(getResources().getString(R.string.key_twofactor));
            desText.setText(getResources().getString(R.string.key_twofactor_on_tip));
        }
        // The check row only feeds login, so every type other than 0 hides it.
        if (authenticationType == 0) {
            llCheck.setVisibility(View.VISIBLE);
        } else {
            llCheck.setVisibility(View.GONE);
        }

        binging_emil_edittext =(EditText) findViewById(R.id.binging_emil_edittext);
        binging_code=(EditText) findViewById(R.id.binging_code);
        tv_login_get_code=(TextView) findViewById(R.id.tv_login_get_code);
        completes_button=(TextView) findViewById(R.id.completes_button);
        tv_phone_type=(TextView) findViewById(R.id.tv_phone_type);

        ivClickBack.setOnClickListener(this);
        tv_login_get_code.setOnClickListener(this);
        completes_button.setOnClickListener(this);

        llCheck.setOnClickListener(this);
        llClickResetCode.setOnClickListener(this);
        // A supplied phone locks the field: clearing both focus flags stops touch and keyboard
        // input alike.
        if (!TextUtils.isEmpty(phone)) {
            binging_emil_edittext.setText(phone);
            binging_emil_edittext.setFocusable(false);
            binging_emil_edittext.setFocusableInTouchMode(false);
        }

        // The area code falls back from the extra to the logged-in user's stored code and then to
        // +86; for example, no extra and an empty stored code give +86.
        if (TextUtils.isEmpty(mobileType)) {
            if (TextUtils.isEmpty(RunningContext.getLoginTelInfo().mUserInfo.mobileAreaCode)) {
                tv_phone_type.setText("+86");
            } else {
                tv_phone_type.setText(RunningContext.getLoginTelInfo().mUserInfo.mobileAreaCode);
            }
        } else {
            tv_phone_type.setText(mobileType);
        }

        // This local shadows the phone field and only builds the prompt, joining label and field,
        // so +86 and 12345 become +8612345.
        String phone = tv_phone_type.getText().toString() + binging_emil_edittext.getText().toString();
        // The number is wrapped in an HTML font tag so it appears coloured inside the prompt text.
        timeStr = getResources().getString(R.string.key_confirm_code_tip_1) + " <font color=\"#1177F3\">" + phone + "</font> , " + getResources().getString(R.string.key_confirm_code_tip_2);
        // Built before the first request, since the success callbacks of getCode and getPhoneCode
        // both call start on it.
        myCount = new MyCountTimer(mContext, desText, llClickResetCode,tvReset, 300000, 1000,timeStr,mContext.getResources().getString(R.string.key_confirm_code_tip_3));
        // The first code is requested at once: type 0 uses the two-factor endpoint, and every
        // other type uses the phone-code endpoint, which carries the type.
        if (authenticationType == 0) {
            this.getCode();
        } else {
            this.getPhoneCode();
        }

    }

    @Override
    public void onClick(View v) {
        int i1 = v.getId();
        // The resend row repeats the request that initviews made for this type.
        if (i1 == R.id.ll_click_reset_code) {
            if (authenticationType == 0) {
                getCode();
            } else {
                getPhoneCode();
            }

        } else if (i1 == R.id.completes_button) {
            onSure();

        } else if (i1 == R.id.iv_click_back) {
            on_back();

        } else if (i1 == R.id.ll_check) {
            // Flips the flag and its icon; the value is only read when login runs.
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
     *  左上角的返回按钮  goBackLogin 为 1 时先退出登录
     */
    public void on_back() {
        // Both branches hide the keyboard through the pin entry's window token before finishing,
        // so it does not stay over the previous screen.
        if (goBackLogin == 1) {
            RunningContext.doLogOut();
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(inputcodeEditlinear.getWindowToken(), 0); //强制隐藏键盘
            finish();

        } else {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(inputcodeEditlinear.getWindowToken(), 0); //强制隐藏键盘
            finish();


        }
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through on_back, so goBackLogin logs out here too.
        on_back();

    }

    public void onSure() {

        // Both checks show a toast and return before any request, so no dialog is opened on these
        // paths.
        mobile = binging_emil_edittext.getText().toString().trim();

        if (TextUtils.isEmpty(mobile)) {
            showToast(getString(R.string.toast_common_noaccount));
            return;
        }
        code = inputcodeEditlinear.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.key_account_mail_tip_bind));
            return;
        }
        // Type 0 completes a login; every other type verifies the code through submit.
        if (authenticationType == 0) {
            login();
        } else {
            submit();
        }
    }

    /**
     * 检查验证码
     */
    private void submit() {
        // validate
        String code = inputcodeEditlinear.getText().toString().trim();

        showDialog("");
        // The type is sent as a string, so 2 becomes "2"; in the reset flow the dialog opened here
        // stays up through resetDevice and tellServerReset.
        RetrofitUtils.getInstance().create(AccountApi.class).checkNomalPhoneCode(code,authenticationType+"")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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
                    public void onNext(ApiModel apiModel) {

                        if (apiModel.getErr_code() == 0) {
                            // Type 1 needs only the code check, so success closes the screen; type
                            // 2 or any other non-zero type goes on to the device reset.
                            if (authenticationType == 1) {
                                dismissDialog();
                                finish();

                            } else {
                                resetDevice();
                            }
                        } else {
                            dismissDialog();
                            // A server rejection shows its message and keeps the screen open for
                            // another try.
                            showToast(apiModel.getErr_msg());
                        }
                    }
                });
    }

    /**
     * 重置设备
     */
    public void resetDevice() {
        if (isUbing)
            return;
        // Counted before the attempt, so the first call sets i to 1.
        i++;
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        Boolean isSucess = false;
                        // Runs on Schedulers.io: it opens a session, sends the reset for the
                        // item's serial, closes the session and maps status 0 to true; if the
                        // session fails to open, the result is false and the device is not
                        // touched.
                        int status = ECDeviceApiHelpUitls.openSession();
                        if (status == 0) {
                            mDeviceStatus = mECDeviceApi.setSetReset(mDeviceItem.deviceSn);
                            mECDeviceApi.closeSession();
                            isSucess = mDeviceStatus == 0 ? true : false;
                        } else {
                            isSucess = false;
                        }
                        return isSucess;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        // An exception from the device calls is shown as its string and is not
                        // retried.
                        showToast(e + "");
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            tellServerReset();
                        } else {
                            // Retry trace: attempt 1 fails with i=1 and retries after 3000 ms,
                            // attempt 2 fails with i=2 and retries again, and attempt 3 fails with
                            // i=3 and stops, so at most three attempts run, about three seconds
                            // apart.
                            if (i < 3) {
                                if (isUbing) {
                                    return;
                                }
                                // The Handler binds to the main looper because onNext is observed
                                // on the main thread.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isUbing) {
                                            return;
                                        }
                                        resetDevice();
                                    }
                                }, 3000);
                            } else {
                                dismissDialog();
                                // Once retries are used up, a status of 255 gets the helper's
                                // dedicated dialog and any other value gets the generic failure
                                // toast.
                                if (mDeviceStatus == 255) {
                                    ECDeviceApiHelpUitls.showToast(mContext,TwoVerification.this,255,"",getSupportFragmentManager(),false);
                                }
                                else {
                                    showToast(getResources().getString(R.string.toast_camera_reset_fail));
                                }
                            }
                        }
                    }
                });
    }


    /**
     * 去服务器报备
     * 重置成功的设备
     */
    public void tellServerReset() {
        // Reached only after the device reports a successful reset; the server is told by serial
        // number.
        RetrofitUtils.getInstance().create(AccountApi.class).deviceReset(mDeviceItem.deviceSn)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ApiModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On a network error the device stays reset on its side, and the user is told.
                dismissDialog();
                showToast(getResources().getString(R.string.toast_common_networkerror));
            }

            @Override
            public void onNext(ApiModel apiModel) {
                // Closes the dialog whatever the server answers, ending the chain that submit
                // began.
                dismissDialog();
                if (apiModel.getErr_code() == 0) {
                    showToast(getResources().getString(R.string.toast_camera_reset_success));
                    CommonUtil.doClearNotification(mContext);
                    Intent intent = new Intent();
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    // Announces the finished reset with the reset_device_success action, then
                    // closes the screen.
                    intent.setAction("reset_device_success");
                    sendBroadcast(intent);
                    finish();
                } else {
                    // On a server error the screen stays open, although the device has already
                    // been reset by this point.
                    showToast(apiModel.getErr_msg());
                }

            }
        });


    }

    /**
     * Area-code label, set in initviews and read back by both code requests.
     */
    private TextView tv_phone_type;

    private void getPhoneCode() {
        mobile = binging_emil_edittext.getText().toString().trim();
        // Reads the area code back from the label, so the request carries what is shown.
        mobileType = tv_phone_type.getText().toString().trim();
        // validate
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, mContext.getResources().getString(R.string.toast_common_noaccount), Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog(mContext.getResources().getString(R.string.mj_loading));
        // Sends the phone field, the type as a string and the area code; every outcome closes the
        // dialog, but a transport error shows no message.
        RetrofitUtils.getInstance().create(AccountApi.class).getNomalMemberPhoneCode(phone,authenticationType+"",mobileType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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
                        if (apiModel.getErr_code() == 0) {
                            // On a server-accepted send the countdown starts, the get-code button
                            // is disabled, and the pin entry takes focus with the keyboard forced
                            // visible.
                            myCount.start();
                            tv_login_get_code.setEnabled(false);
                            inputcodeEditlinear.setFocusable(true);
                            inputcodeEditlinear.setFocusableInTouchMode(true);
                            inputcodeEditlinear.requestFocus();
                            TwoVerification.this.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                        } else {
                            showToast(apiModel.getErr_msg());
                        }

                    }
                });

    }

    /**
     * Same empty-phone check and success handling as getPhoneCode, but the two-factor endpoint
     * takes no arguments, so mobile and mobileType are read only for that check and later use.
     */
    private void getCode() {

        mobile = binging_emil_edittext.getText().toString().trim();
        mobileType = tv_phone_type.getText().toString().trim();

        // validate
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, mContext.getResources().getString(R.string.toast_common_noaccount), Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog("");
        RetrofitUtils.getInstance().create(AccountApi.class).getNewTwoCode().subscribeOn(Schedulers.io())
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
                        if (apiModel.getErr_code() == 0) {
                            myCount.start();
                            tv_login_get_code.setEnabled(false);
                            inputcodeEditlinear.setFocusable(true);
                            inputcodeEditlinear.setFocusableInTouchMode(true);
                            inputcodeEditlinear.requestFocus();
                            TwoVerification.this.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        } else {
                            showToast(apiModel.getErr_msg());
                        }

                    }
                });

    }

    /**
     * Profile fetched by refresh; loginSucess posts it on the EventBus.
     */
    private UserInfo mUserInfo;

    private void login() {
        DeviceUtils.getUniqueId(this);
        showDialog("");

        // The check row's state goes with the code: 1 when ticked, 0 otherwise.
        RetrofitUtils.getInstance().create(AccountApi.class).codeInLogin(code,checkCkick ? 1 : 0).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        dismissDialog();
                    }

                    @Override
                    public void onNext(ApiModel loginImgBeans) {
                        switch (loginImgBeans.getErr_code()) {
                            case 0:
                                // Success leaves the dialog open, because refresh and then the
                                // LoginUtils callbacks carry the chain on and close it.
                                TwoVerification.this.getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                refresh();
                                break;

                            default:
                                // A rejected code closes the dialog and shows the server's
                                // message, leaving the screen ready for another try.
                                dismissDialog();
                                Toast.makeText(TwoVerification.this, loginImgBeans.getErr_msg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * 刷新用户信息并保存
     */
    public void refresh() {
        // Requests the user's profile, passing the device's hour time zone.
        RetrofitUtils.getInstance().create(AccountApi.class).GetUserInfor(I18NUtils.getHourtZone()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<UserInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // An error here closes the loading dialog, and login_check is never
                    // reached.
                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        showToast(mContext.getResources().getString(R.string.toast_common_networkerror));
                    }

                    @Override
                    public void onNext(ApiModel<UserInfo> userInfoApiModel) {
                        if (0 != userInfoApiModel.getErr_code()) {
                            dismissDialog();
                            showToast(userInfoApiModel.getErr_msg());
                            return;
                        }
                        // The profile goes into the running context first, because the JSON
                        // written below serialises RunningContext.loginTelInfo, which holds it.
                        RunningContext.getLoginTelInfo().mUserInfo = userInfoApiModel.getResult();
                        SharedPrefConfig sharedPrefConfig = new SharedPrefConfig();
                        sharedPrefConfig.open(PTCApplication.instance, "config");
                        // Trace: if last_login is empty, login_info is written into config itself;
                        // if it is 12345, the same SharedPrefConfig is reopened on 12345_config
                        // and login_info goes there.
                        String last_login = sharedPrefConfig.getString("last_login", "");
                        if (!TextUtils.isEmpty(last_login)) {
                            sharedPrefConfig.open(PTCApplication.instance, last_login + "_config");
                        }
                        sharedPrefConfig.putString("login_info", new Gson().toJson(RunningContext.loginTelInfo));
                        mUserInfo =  userInfoApiModel.getResult();
                        // login_check passes this activity as the listener, so LoginUtils answers
                        // through loginSucess or loginFail.
                        login_check();
                    }
                });
    }

    private void login_check() {
        LoginUtils.getInstance().login(this,this);
    }

    @Override
    public void loginSucess() {
        // Closes the dialog that login opened, ending the login chain.
        dismissDialog();
        String now_time = TimeUtils.getNowTime();
        ADSharedPreferences.put(mContext, "now_time", now_time);
        SharedPrefConfig sharedPrefConfig = new SharedPrefConfig();
        sharedPrefConfig.open(PTCApplication.instance, "config");
        // last_login becomes the number captured in onSure, and login_info is written again into
        // that number's own file, the one refresh will pick on a later call.
        sharedPrefConfig.putString("last_login", mobile);
        sharedPrefConfig.open(PTCApplication.instance, mobile + "_config");
        sharedPrefConfig.putString("login_info", new Gson().toJson(RunningContext.loginTelInfo));
        ECDeviceApiHelpUitls.openSessionT();
        TwoVerification.this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Posts the saved profile to EventBus subscribers, then jumps to the main module and
        // closes this screen.
        EventBus.getDefault().post(mUserInfo);
        JumpModuleUtil.jumpToModuleMain();
        finish();
    }

    @Override
    public void loginFail() {
        // Only closes the dialog; the screen stays open so the user can try again.
        dismissDialog();
    }
}
