/*
 * Unbinds a device from the signed-in account after the user confirms a verification code. On
 * creation the account's second-factor type chooses the phone or email route, and a code is
 * requested right away while a five-minute countdown starts. Submitting the code checks it with
 * the account service. For a device flagged offline the server unbind follows at once. Otherwise
 * the chain fetches a token, switches off the device's arming, smart detection and face
 * recognition, and sends a factory reset with up to three attempts before the server unbind. A
 * successful unbind posts an event, deletes the device's cached frame and preference keys, and
 * closes the screen.
 */
package com.jalvadex.devicesetting;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.gyf.barlibrary.ImmersionBar;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.CommonDialogRed;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.AddFamiltResult;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.view.CommonTitleBar;
import com.jalvadex.ec.device.ECDeviceApi;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 此类描述的是：解除绑定
 */
public class Unbundling extends BaseActivity implements View.OnClickListener {
    /**
     * 顶部导航布局
     */
    private CommonTitleBar mCommonTitleBar;
    /**
     * Confirm button; a click starts the code check and the rest of the unbind chain.
     */
    private TextView binding;
    /**
     * Cancel button; hides the keyboard and finishes, the same as the back arrow.
     */
    private TextView unbinding;
    private EditText binging_type;
    private EditText binging_code;
    private String binging_typehint;
    private String binging_codehint;
    private TextView tv_login_get_code;
    /**
     * Default area code, replaced by the account's own area code when it is non-empty and then
     * shown in tvPhoneType.
     */
    private String mobileType = "+86";
    /**
     * Status from the last factory reset call, written on the io thread; 0 counts as success, and
     * 255 picks a dedicated message once the retries run out.
     */
    public int FactoryResetstatus;

    /**
     * Device API taken from the application; here it is used only to close the session after each
     * device call.
     */
    ECDeviceApi mECDeviceApi;

    ImageView ivClickBack;
    TextView tvPhoneType;
    LinearLayout llClickType;
    TextView tvTitle;
    TextView desText;
    PinEntryEditText inputcodeEditlinear;
    LinearLayout llClickResetCode;
    TextView tvReset;
    CommonDialogRed mNotice;
    /**
     * True only when twiceVerifyType is 2; decides whether getCode and checkoutBingCode take the
     * phone or the email route.
     */
    boolean isPhone = false;
    /**
     * HTML tip naming the account the code went to, handed to the countdown for display.
     */
    String timeStr = "";
    /** 5分钟倒计时 **/
    private MyCountTimer myCount;
    /**
     * Unmasked mobile or email of the account, used only to build timeStr.
     */
    private String aCountType = "";

    /**
     * Looks up the views used by onCreate and the click handlers, so it must run before any of
     * them is touched.
     */
    private void doViewUI() {
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvPhoneType = (TextView) FindView.getView(this, R.id.tv_phone_type);
        llClickType = (LinearLayout) FindView.getView(this, R.id.ll_click_type);
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
        desText = (TextView) FindView.getView(this, R.id.des_text);
        inputcodeEditlinear = (PinEntryEditText) FindView.getView(this, R.id.inputcode_editlinear);
        llClickResetCode = (LinearLayout) FindView.getView(this, R.id.ll_click_reset_code);
        tvReset = (TextView) FindView.getView(this, R.id.tv_reset);
    }

    /**
     * Read from the intent; 1 skips the token, switch and factory reset steps and unbinds on the
     * server directly.
     */
    private int isOffLine = 0;// 1时没有网络

    /**
     * 当前页面所要显示的数据类
     */
    private DeviceItem mDeviceItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbundling);
        doViewUI();
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.guide_bg).statusBarDarkFont(true).fitsSystemWindows(true)
                .init();
        ivClickBack.setOnClickListener(this);
        llClickResetCode.setOnClickListener(this);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.key_device_btn_family_unbind));
        // Example: a type of 2 gives the phone route, while 0, 1 or any other value gives the
        // email route.
        if (RunningContext.getLoginTelInfo().mUserInfo.twiceVerifyType != 0) {
            isPhone = RunningContext.getLoginTelInfo().mUserInfo.twiceVerifyType == 2 ? true : false;
        } else {
            isPhone = false;
        }
        binging_typehint = isPhone ? getString(R.string.key_login_phone_blank)
                : getString(R.string.key_register_account_blank);
        binging_codehint = getString(R.string.key_account_mail_code);
        // Device to unbind; its deviceSn is read by unBind and doDelete with no null check, so the
        // caller must supply this extra.
        mDeviceItem = (DeviceItem) getIntent().getSerializableExtra("DeviceItem");
        isOffLine = getIntent().getIntExtra("isOffLine", 0);
        mECDeviceApi = PTCApplication.deviceApi;
        if (!TextUtils.isEmpty(RunningContext.getLoginTelInfo().mUserInfo.mobileAreaCode)) {
            mobileType = RunningContext.getLoginTelInfo().mUserInfo.mobileAreaCode;
            tvPhoneType.setText(mobileType);
        }
        // Runs last because it reads isPhone, the hints and the area code set above, and it ends
        // by requesting a code.
        initview();
    }

    private void initview() {
        tvTitle.setText(getString(R.string.key_device_btn_family_unbind));
        binging_type = (EditText) findViewById(R.id.binging_type);
        binging_code = (EditText) findViewById(R.id.binging_code);
        binging_type.setHint(binging_typehint);
        binging_code.setHint(binging_codehint);
        // The account field only displays the masked mobile or email; the user cannot edit it.
        binging_type.setEnabled(false);
        // 设置手机或者邮箱
        if (isPhone) {
            llClickType.setVisibility(View.VISIBLE);
            binging_type.setInputType(InputType.TYPE_CLASS_PHONE);
            String mobile = RunningContext.getLoginTelInfo().mUserInfo.mobile;
            // The masked text is shown, but the raw value is kept in aCountType for the tip.
            binging_type.setText(CommonUtil.getEncryptionMobile(mobile));
            aCountType = mobile;
        } else {
            llClickType.setVisibility(View.GONE);
            binging_type.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            String email = RunningContext.getLoginTelInfo().mUserInfo.email;
            binging_type.setText(CommonUtil.getEncryptionEmail(email));
            aCountType = email;
        }
        // 添加事件处理
        tv_login_get_code = (TextView) findViewById(R.id.tv_login_get_code);
        tv_login_get_code.setOnClickListener(this);
        binding = (TextView) findViewById(R.id.binding);
        unbinding = (TextView) findViewById(R.id.unbinding);

        binding.setOnClickListener(this);
        unbinding.setOnClickListener(this);

        // Built as tip 1, then the account in blue, then tip 2, for example "tip1
        // <font...>user@x</font> , tip2".
        timeStr = getResources().getString(R.string.key_confirm_code_tip_1) + " <font color=\"#1177F3\">" + aCountType + "</font> , " + getResources().getString(R.string.key_confirm_code_tip_2);

        // 60 * 5 * 1000 = 300000 ms in total with a tick every 1000 ms, so the countdown runs for
        // 300 ticks.
        myCount = new MyCountTimer(mContext, desText, llClickResetCode, tvReset, 60 * 5 * 1000L, 1000L, timeStr, mContext.getResources().getString(R.string.key_confirm_code_tip_3));

        getCode();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches by view id: the resend row, the confirm button, the cancel button and the
        // back arrow.
        if (id == R.id.ll_click_reset_code) {
            //获取验证码
            getCode();
        } else if (id == R.id.binding) {
            unbind();
        } else if (id == R.id.unbinding) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputcodeEditlinear.getWindowToken(), 0);
            finish();
        } else if (id == R.id.iv_click_back) {
            // 隐藏软键盘
            InputMethodManager immm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            immm.hideSoftInputFromWindow(inputcodeEditlinear.getWindowToken(), 0);
            finish();
        }
    }

    /**
     * Reads the pin field into the shared code field, which checkoutBingCode and unBind both use;
     * an empty entry only shows a toast.
     */
    private void unbind() {
        code = inputcodeEditlinear.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.key_account_mail_tip_bind));
            return;
        }
        checkoutBingCode();
    }

    /**
     * Checks the entered code with the account service under purpose "3", the same value getCode
     * sends. Err_code 0 continues to unBind for an offline device or to getToken otherwise; any
     * other err_code shows the server message.
     */
    private void checkoutBingCode() {
        if (isPhone) {
            // In the phone route the pin text itself is what gets sent with the request.
            String mobile = inputcodeEditlinear.getText().toString().trim();
            showDialog("");
            RetrofitUtils.getInstance().create(AccountApi.class).checkNomalPhoneCode(mobile, "3").subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request only closes the dialog, so the user can submit
                            // again.
                            dismissDialog();
                        }

                        @Override
                        public void onNext(ApiModel apiModel) {
                            dismissDialog();
                            if (apiModel.getErr_code() == 0) {
                                if(isOffLine==1){
                                    unBind();
                                }else{
                                    getToken();
                                }
                            } else {
                                showToast(apiModel.getErr_msg());
                            }
                        }
                    });
        } else {
            // In the email route the account email and the entered code are sent together.
            String mobile = RunningContext.getLoginTelInfo().mUserInfo.email;
            showDialog("");
            RetrofitUtils.getInstance().create(AccountApi.class).checkNomalEmailCode(mobile, code, "3").subscribeOn(Schedulers.io())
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
                                if(isOffLine==1){
                                    unBind();
                                }else{
                                    getToken();
                                }
                            } else {
                                showToast(apiModel.getErr_msg());
                            }
                        }
                    });
        }
    }

    /**
     * Token from getToken, passed on to FactoryReset for the device.
     */
    private String token;

    /**
     * On success the loading dialog stays open because setalarm_toggle and FactoryReset carry on
     * the chain; it is closed only on failure.
     */
    private void getToken() {
        showDialog("");
        RetrofitUtils.getInstance().create(AccountApi.class).getToken().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e + "");
                        dismissDialog();
                    }

                    @Override
                    public void onNext(ApiModel apiModel) {
                        if (apiModel.getErr_code() == 0) {
                            token = (String) apiModel.getResult();
                            setalarm_toggle();
                        } else {
                            dismissDialog();
                            showToast(apiModel.getErr_msg());
                        }
                    }
                });
    }

    /**
     * On an io thread, opens a device session; on status 0 it writes 0 to the arming, smart
     * detection and face recognition switches, then closes the session. onNext ignores the
     * resulting boolean, so FactoryReset runs whether or not the session opened.
     */
    public void setalarm_toggle() {
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        boolean isSuccess = false;
                        int sessionStatus = ECDeviceApiHelpUitls.openSession();
                        LogUtil.i("setalarm_toggle", "call: " + sessionStatus);
                        if (sessionStatus == 0) {
                            ECDeviceApiHelpUitls.setArmedSwitch(mDeviceItem, (byte) 0);
                            ECDeviceApiHelpUitls.setSmartDetect(mDeviceItem, (byte) (0));
                            ECDeviceApiHelpUitls.setFaceRecognition(mDeviceItem, (byte) (0));
                            mECDeviceApi.closeSession();
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }
                        return isSuccess;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error here ends the chain with only the dialog closed.
                        dismissDialog();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        FactoryReset(token);
                    }
                });
    }

    /**
     * Set once a factory reset succeeds; it blocks any further FactoryReset run, including retries
     * that are already scheduled.
     */
    private boolean isUbing = false;
    /**
     * Counts factory reset attempts for this screen and is never reset.
     */
    private int i = 0;

    /**
     * Each call that passes the isUbing guard counts one attempt, opens a session on an io thread,
     * sends the reset with the token, and closes the session. Success moves on to unBind; failure
     * schedules another call while fewer than three attempts have been made.
     */
    public void FactoryReset(String token) {
        if (!isUbing) {
            i++;
            Observable.just("")
                    .map(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            boolean isSuccess = false;
                            int sessionStatus = ECDeviceApiHelpUitls.openSession();
                            // A session that failed to open is still closed, and the attempt
                            // counts as a failure.
                            if (sessionStatus != 0) {
                                mECDeviceApi.closeSession();
                                isSuccess = false;
                            } else {
                                FactoryResetstatus = ECDeviceApiHelpUitls.setFactoryReset(mDeviceItem, token);
                                mECDeviceApi.closeSession();
                                // Only a device status of 0 counts as success; the status is kept
                                // for the message chosen after the last attempt.
                                isSuccess = FactoryResetstatus == 0 ? true : false;
                            }
                            return isSuccess;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Thrown errors share the attempt count with failed statuses: under
                            // three attempts it retries after 3000 ms, otherwise it shows the
                            // error.
                            if (i < 3) {
                                // The Handler is created on the main thread because results are
                                // observed there, so the retry also starts from the main thread.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        FactoryReset(token);
                                    }
                                }, 3000);
                            } else {
                                dismissDialog();
                                showToast(e + "");
                            }
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if (aBoolean) {
                                isUbing = true;
                                unBind();
                            } else {
                                // Example: attempts 1 and 2 fail and each schedules a retry 3 s
                                // later; attempt 3 fails with i at 3, so the dialog closes and a
                                // message is shown.
                                if (i < 3) {
                                    if (!isUbing) {
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                // Checked again when the delay ends, because an
                                                // earlier attempt may have succeeded during the 3 s
                                                // wait.
                                                if (!isUbing) {
                                                    FactoryReset(token);
                                                }
                                            }
                                        }, 3000);
                                    }
                                } else {
                                    dismissDialog();
                                    // Status 255 goes to the helper's dedicated notice; any other
                                    // failure shows the generic unbind failure toast.
                                    if (FactoryResetstatus == 255) {
                                        ECDeviceApiHelpUitls.showToast(mContext, Unbundling.this, 255, "", Unbundling.this.getSupportFragmentManager(), false);
                                    } else {
                                        showToast(getString(R.string.toast_camera_unbind_failure));
                                    }
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Sends the entered code and the device serial to the server. On err_code 0 it posts
     * AddFamiltResult(6), clears the device's cache and notifications, hides the keyboard and
     * finishes. Otherwise the screen stays open with the server message.
     */
    public void unBind() {
        RetrofitUtils.getInstance().create(MainPageApi.class).unband(code, mDeviceItem.deviceSn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>() {
                    @Override
                    public void _onNext(ApiModel apiModel) {
                        dismissDialog();
                        if (apiModel.getErr_code() == 0) {
                            showToast("Sucessful");
                            EventBus.getDefault().post(new AddFamiltResult(6));
                            // 清除缓存
                            doDelete();
                            CommonUtil.doClearNotification(mContext);
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            finish();
                        } else {
                            showToast(apiModel.getErr_msg());
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        dismissDialog();
                        showToast(msg);
                    }
                });
    }

    /**
     * Deletes the device's internal "lastFrame<sn>.jpg" and removes preference keys built from the
     * serial. For serial "X1" it removes "X1detection_pet", "last_URLX1" and the other keys.
     */
    private void doDelete() {
        String filName = "";
        // The exception is caught so that the preference removal below still runs.
        try {
            filName = getFilesDir().getAbsolutePath() + "/lastFrame" + mDeviceItem.deviceSn + ".jpg";
            File myDelFile = new File(filName);
            if (myDelFile.exists() && myDelFile.isFile()) {
                myDelFile.delete();
            }
        } catch (Exception e) {
            System.out.println("删除文件操作出错");
            e.printStackTrace();
        }

        ADSharedPreferences.remove(mContext, mDeviceItem.deviceSn + "brainframe_features");
        ADSharedPreferences.remove(mContext, "last_URL" + mDeviceItem.deviceSn);
        ADSharedPreferences.remove(mContext, "last_URL_time" + mDeviceItem.deviceSn);
        ADSharedPreferences.remove(mContext, mDeviceItem.deviceSn + "detection_bike");
        ADSharedPreferences.remove(mContext, mDeviceItem.deviceSn + "detection_vehicle");
        ADSharedPreferences.remove(mContext, mDeviceItem.deviceSn + "detection_pet");
        ADSharedPreferences.remove(mContext, mDeviceItem.deviceSn + "detection_person");
        ADSharedPreferences.remove(mContext, mDeviceItem.deviceSn + "detection_mask");
        ADSharedPreferences.remove(mContext, "last_push_file" + mDeviceItem.deviceSn);
    }

    /**
     * Requests a new code under purpose "3"; the phone route also sends the account's area code,
     * defaulting to "+86".
     */
    private void getCode() {
        String type = "+86";
        if (!TextUtils.isEmpty(RunningContext.getLoginTelInfo().mUserInfo.mobileAreaCode)) {
            type = RunningContext.getLoginTelInfo().mUserInfo.mobileAreaCode;
        }
        binging_type.getText().toString().trim();

        // The email route opens a second loading dialog, this time with loading text.
        showDialog("");
        if (isPhone) {
            String mobile = RunningContext.getLoginTelInfo().mUserInfo.mobile;
            RetrofitUtils.getInstance().create(AccountApi.class)
                    .getNomalMemberPhoneCode(mobile, "3", type)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseCallback<ApiModel>() {
                        @Override
                        public void _onNext(ApiModel apiModel) {
                            dismissDialog();
                            //开启时钟，同时结束按钮点击
                            myCount.start();
                            tv_login_get_code.setEnabled(false);

                            // Focuses and clears the pin field and forces the keyboard to show, so
                            // the user can type the new code straight away.
                            inputcodeEditlinear.setFocusable(true);
                            inputcodeEditlinear.setFocusableInTouchMode(true);
                            inputcodeEditlinear.requestFocus();
                            inputcodeEditlinear.setText("");
                            //设置键盘模式
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }

                        @Override
                        public void _onError(String msg) {
                            dismissDialog();
                            // count is shared by both routes and never reset. It is read before
                            // the asynchronous retry returns and then incremented. Failures at
                            // count 0, 1 and 2 each retry, and the fourth failure shows the toast.
                            // After that, any later failure shows the toast without retrying.
                            if (count < 3) {
                                getCode();
                            } else {
                                showToast(mContext.getResources().getString(R.string.toast_sendcode_fail));
                            }
                            count = count + 1;
                        }
                    });
        } else {
            String mobile = RunningContext.getLoginTelInfo().mUserInfo.email;
            showDialog(getResources().getString(R.string.mj_loading));
            RetrofitUtils.getInstance().create(AccountApi.class).getNomalMemberEmailCode(mobile, "3").subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissDialog();
                            if (count < 3) {
                                getCode();
                            } else {
                                showToast(mContext.getResources().getString(R.string.toast_sendcode_fail));
                            }
                            count = count + 1;
                        }

                        @Override
                        public void onNext(ApiModel apiModel) {
                            dismissDialog();
                            // In the email route a non-zero err_code only shows the server
                            // message: no countdown and no retry.
                            if (apiModel.getErr_code() == 0) {
                                //开启时钟，同时结束按钮点击
                                myCount.start();
                                tv_login_get_code.setEnabled(false);

                                inputcodeEditlinear.setFocusable(true);
                                inputcodeEditlinear.setFocusableInTouchMode(true);
                                inputcodeEditlinear.requestFocus();
                                inputcodeEditlinear.setText("");
                                //设置键盘模式
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            } else {
                                showToast(apiModel.getErr_msg());
                            }
                        }
                    });
        }
    }

    /**
     * Last trimmed pin entry, set in unbind and sent by the email check and by unBind.
     */
    private String code;
    /**
     * Failed code requests so far, shared by the phone and email routes.
     */
    private int count = 0;
}
