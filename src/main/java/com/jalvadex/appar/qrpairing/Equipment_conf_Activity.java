/*
 * Runs the screen that pairs a new device, registers it with the server and can then move on to a
 * firmware update check. It gets the device serial from the launching intent or, once Wi-Fi
 * reports connected, by polling the server; pairs with the device through ECDeviceApi on an IO
 * thread; then calls the server's add endpoint. A 120-second countdown bounds pairing: when it
 * stops, isaddFactio makes late pairing replies be ignored, and isText marks the flow as ended so
 * retries and tips fall silent. Device and network work runs on Schedulers.io() with results
 * handled on the main thread, sharing state through fields such as mdeviceSn, deviceInfo and
 * mDeviceItem. The upgrade path has its own 120-second watchdog that restarts on each progress
 * increase, and the usual exit is doBack, which broadcasts add_device_success and finishes.
 */
package com.jalvadex.appar.qrpairing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvadex.appar.R;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.DeviceStaustContext;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.BaseFullDialog;
import com.jalvadex.common.dialog.CommonDialogConfirm;
import com.jalvadex.common.dialog.CommonDialogRed;
import com.jalvadex.common.dialog.CommonDialogShowTip;
import com.jalvadex.common.dialog.newdialog.CommonDialogConfirmUpgrde;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.DevieSnModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.netapi.UserInfo;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.CheckDeviceUpdate;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.network.interceptors.BaseCallback_3;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.I18NUtils;
import com.jalvadex.common.utils.LanguageUtils;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.common.utils.WifiConnectionManager;
import com.jalvadex.ec.device.DeviceInfo;
import com.jalvadex.ec.device.DeviceParamInfo;
import com.jalvadex.ec.device.DeviceUpdateInfo;
import com.jalvadex.ec.device.DeviceUpdateRequestInfo;
import com.jalvadex.ec.device.DeviceUserInfo;
import com.jalvadex.ec.device.ECDeviceApi;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class Equipment_conf_Activity extends MyBaseActivity implements View.OnClickListener {
    /**
     * Filled by the pairing step in addFaction and replaced by getSoftVersion after an upgrade;
     * the update check reads its deviceBattery.
     */
    DeviceInfo deviceInfo;
    ImageView ivClickBack;
    TextView timeLoad;
    ImageView ivClickYes;
    TextView tvTitle;
    Button btn_dialog_left;
    ImageView choose;
    /**
     * Set on IO threads to describe the latest device failure; in this class it is only logged.
     */
    private String errorMessage = "";
    /**
     * Counts addFaction attempts, incremented before each one runs; from the third attempt a pair
     * without a serial is accepted, and the sixth failure stops the retries.
     */
    private int addFactionCount = 0;
    /**
     * Set when the pairing countdown runs out; after that the title back control finishes without
     * asking.
     */
    private boolean isCamOut = false;
    /**
     * Set on timeout or on a successful add; onBackPressed combines it with updata to choose
     * between finish and doBack.
     */
    private boolean isOnBack = false;
    /**
     * Read only when mCountDownTimer is built during field initialization, so the pairing
     * countdown lasts 120000 ms, that is 120 ticks of 1 s.
     */
    private long time = 120000;
    /**
     * Length in milliseconds of each upgrade watchdog; doCountTimer builds a fresh 120 s timer
     * from it every time progress moves forward.
     */
    private int mCountTime = 120000;
    /**
     * Consecutive failed progress queries; reset by a successful query and by the give-up path at
     * 40.
     */
    private int failNum = 0;
    /**
     * These message strings are resolved once in initView and reused by the countdown, the retry
     * toasts and the dialogs.
     */
    private String connect_step4 = "";
    private String connect_step4_tip = "";
    private String device_common_timeout = "";
    private String timeOutMsg = "";
    private String renameStr = "";
    private String yesStr = "";
    private String noStr = "";
    private CommonDialogShowTip dialog;
    private CommonDialogShowTip dialog1;
    /**
     * Created only on the pairType 2 path after Wi-Fi reports connected; getDeviceSn posts
     * runnable on it to ask the server again every 5 seconds.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Serial used for pairing and device queries: taken from the intent extra deviceSn, or
     * replaced by the server result in getDeviceSn.
     */
    private String mdeviceSn;
    private String aliasId = "";  // 用户别名
    /**
     * Built in addFaction's success path so addDevice can repost itself after a request error.
     */
    private Handler mPosthandler;
    private Runnable mPostrunnable;
    /**
     * Filled only after a successful add and passed to checkUpdateFromServce, which goes back if
     * it is still empty.
     */
    private String mDeviceSn = "";
    /**
     * Revision sent to the update check; getSoftVersion treats the upgrade as done only once the
     * device reports a different version.
     */
    private String oldRevision;
    /**
     * Receives "add_device_success", which this activity also sends itself from doBack and
     * doTipShow; those arrive once it is finishing and are left alone. With no version or model
     * yet, it just leaves. Otherwise it starts the update check.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) return;
            // mSoftVersion and mDeviceModel are filled only by a successful pair in addFaction.
            if (TextUtils.isEmpty(mSoftVersion) || TextUtils.isEmpty(mDeviceModel)) {
                dismissDialog();
                doBack();
            } else {
                showDialog("");
                checkUpdateFromServce(mDeviceModel, mSoftVersion, mDeviceSn);
            }
        }
    };
    /**
     * Holds the leave-confirm dialog or the upgrade progress dialog, whichever was built last;
     * that one is the one later dismissed.
     */
    private BaseFullDialog mBaseFullDialog;
    ProgressBar mProgressBar;
    TextView tv_time;
    /**
     * True once the server returned a serial; the pairing timeout logs A1050 while it is still
     * false.
     */
    private boolean isGetservice = false;
    private String serialNo = "";    //序列号
    private String mSoftVersion = "";   //更新版本号
    private String mDeviceModel = "";   //更新设备型号
    private int addDeviceCount = 0;
    /**
     * Marks the flow as ended: set when the device is added on either path and in onDestroy;
     * retries, tips and the countdown label check it and stop.
     */
    private boolean isText = false;
    /**
     * Set by stopCountDown; once true, replies from getDeviceSn and addFaction are ignored, so
     * pairing does not continue after a timeout or a success.
     */
    private boolean isaddFactio = false;
    /**
     * Pairing countdown: each second it shows the seconds left beside the step-four text, and on
     * finish it moves the screen into its timed-out state.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(time, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (timeLoad != null) {
                // Integer division truncates, so 119999 ms left shows as 119 s.
                timeLoad.setText(Html.fromHtml("" + connect_step4 + "<font color=#1177F3>      " + millisUntilFinished / 1000 + " s"));
            }
        }

        @Override
        public void onFinish() {
            showToast(device_common_timeout);
            isCamOut = true;
            if (timeLoad != null) {
                timeLoad.setEnabled(true);
                timeLoad.setText("" + connect_step4_tip);
            }
            if (ivClickYes != null) {
                ivClickYes.setVisibility(View.VISIBLE);
            }
            isOnBack = true;
            dismissDialog();
            // stopCountDown also sets isaddFactio, so a pairing reply that arrives after the
            // timeout is dropped.
            stopCountDown();
            // doTipShow stays silent when the device was already added (isText) or another
            // activity is on top.
            doTipShow(device_common_timeout);
            // A1050 marks a timeout that happened before the server ever returned a serial.
            if (!isGetservice) {
                CommonUtil.showDebugToast(mContext, "error: A1050");
                RunningContext.setApLogErre(mContext, "A1050");
            }
        }
    };
    /**
     * Read from the device by getSoftVersion after an upgrade and used by doParamInfoTure and
     * setBody.
     */
    private DeviceParamInfo paramInfo;
    private boolean isBandDev = false;
    private String vsionNew = "";
    private String softVersion = "";
    /**
     * Last upgrade progress seen: -1 until initDalog sets it to 0, then used to tell forward,
     * unchanged and backward progress apart.
     */
    private int lastProgress = -1;
    /**
     * Set only after a successful add; from then on onBackPressed always goes through doBack.
     */
    private boolean updata = false;
    /**
     * Release notes from the update check, shown in the upgrade dialog and forwarded in the type 1
     * broadcast.
     */
    private String notes = "";
    /**
     * Carries deviceSn, serialNo and an empty nickname to EditMessageActivity and the update
     * broadcast; its deviceSn is also the target of pleaseUpdate and the settings calls.
     */
    private DeviceItem mDeviceItem;
    /**
     * Set after the type 1 update broadcast so a repeated reply does nothing.
     */
    private boolean isGetPost = false;
    CommonDialogRed mInformationNotice = null;
    CommonDialogRed mEditCommonDialogRed;
    CommonDialogConfirmUpgrde mCommonDialogConfirmUpgrde = null;
    /**
     * 1 when the serial came in the intent, 2 when it came from the server; sent with addDevice
     * and used by the finish icon and the back handling.
     */
    private int pairType;
    ECDeviceApi mECDeviceApi;
    private DeviceUpdateInfo mDeviceUpdateInfo;
    /**
     * Upgrade watchdog; replaced by doCountTimer and cancelled through stopUPCountDown.
     */
    private CountDownTimer mUPCountDownTimer;
    /**
     * True once the upgrade is over by watchdog, failure or success; polling and getSoftVersion
     * stop when they see it.
     */
    private boolean isCountFinsh = false;
    /**
     * Stays true until the upgrade progress dialog is first shown, so the watchdog knows whether
     * to close the showDialog dialog or mBaseFullDialog.
     */
    private boolean isFrist = true;
    /**
     * Status of the last device call in checkUpdata, written on the IO thread and read in onNext
     * to pick the busy message for 255.
     */
    int mStatus;
    CommonDialogConfirm mRedNotice = null;
    public static final String KEY_CAMERA_SSID = "camera_ssid";
    /**
     * Null when the intent has no camera_ssid extra; passed to
     * CommonUtil.isShouldPasswordCameraWIfiSSID, whose answer lets pairing skip the server add.
     */
    private String cameraSSID = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_equipment_conf_pair;
    }

    @Override
    protected void initView() {
        // Views must be looked up first, because the lines below use tvTitle and ivClickYes.
        doViewUI();
        getChangeLanguge();

        final Intent intent = this.getIntent();
        cameraSSID = intent.getStringExtra(KEY_CAMERA_SSID);
        mDeviceItem = new DeviceItem();
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.key_connect_pgtitle));
        connect_step4 = mContext.getResources().getString(R.string.key_connect_step4);
        connect_step4_tip = mContext.getResources().getString(R.string.key_connect_step4_tip);
        device_common_timeout = mContext.getResources().getString(R.string.toast_device_common_timeout);
        timeOutMsg = mContext.getResources().getString(R.string.toast_common_networkerror);
        renameStr = mContext.getResources().getString(R.string.alert_device_rename);
        yesStr = mContext.getResources().getString(R.string.alert_common_yes);
        noStr = mContext.getResources().getString(R.string.alert_common_no);
        mdeviceSn = getIntent().getStringExtra("deviceSn");

        ivClickYes.setOnClickListener(this);
        ivClickYes.setVisibility(View.VISIBLE);
        ivClickYes.setImageResource(R.drawable.icon_finish);
        // The pairing countdown starts before either way of getting the serial begins.
        startCountDown();

        mECDeviceApi = PTCApplication.deviceApi;
        pairType = 1;
        // No serial in the intent: wait for Wi-Fi, then ask the server for it.
        if (TextUtils.isEmpty(mdeviceSn)) {
            pairType = 2;
            try {
                // Only the first true connectivity value gets through: filter drops false and
                // limit(1) ends the stream after one item, so getDeviceSn starts once.
                WifiConnectionManager.getInstance(mContext).getConnectivityObservable()
                        .filter(new Func1<Boolean, Boolean>() {
                            @Override
                            public Boolean call(Boolean status) {
                                return status;
                            }
                        }).limit(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                // Built before the first getDeviceSn call, because its retry
                                // branches post runnable on handler.
                                handler = new Handler();
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        getDeviceSn();
                                    }
                                };
                                time = 120 * 1000;
                                getDeviceSn();
                            }
                        });
            } catch (NullPointerException e) {
                e.printStackTrace();
                showToast(timeOutMsg);
                doBack();
            }
        } else {
            try {
                // Waits one second on the current thread before the account request; an interrupt
                // is only logged.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The serial is already known, so the finish icon stays hidden until a failure shows
            // it again.
            ivClickYes.setVisibility(View.GONE);
            refresh();
        }
        LogUtil.d("---parType------>", "type: " + pairType);
        // Registered on both paths and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("add_device_success");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Fetches the account's aliasId, which the pair call needs, then starts pairing with the
     * intent serial; an error code or a failed request shows a toast and stops here.
     */
    public void refresh() {
        RetrofitUtils.getInstance().create(AccountApi.class)
                .GetUserInfor(I18NUtils.getHourtZone()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ApiModel<UserInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                showToast(mContext.getString(R.string.toast_common_networkerror) + "erroe");
            }

            @Override
            public void onNext(ApiModel<UserInfo> file) {
                if (file.getErr_code() == 0) {
                    aliasId = file.getResult().aliasId;
                    addFaction(mdeviceSn);
                } else {
                    dismissDialog();
                    showToast(file.getErr_msg());
                }
            }
        });
    }

    /**
     * Reapplies the chosen language each time the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LanguageUtils.changeLanguageBase(this);
    }

    /**
     * Asks the server for the serial of the device being set up. A non-empty result starts
     * addFaction; an empty result or a request error shows the step-four tip and asks again 5 s
     * later. Replies that arrive after stopCountDown are ignored, and onDestroy removes a pending
     * retry.
     */
    public void getDeviceSn() {
        LogUtil.d("Equipment", "getDeviceSn");
        LogUtil.d("---addDevice+post_service+first step------>", "post");
        RetrofitUtils.getInstance().create(MainPageApi.class).getDeviceSn()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback_3<DevieSnModel<String>>() {
                    @Override
                    public void _onNext(DevieSnModel<String> apiModel) {
                        LogUtil.d("---addDevice+post_service+first step------>", "post-> device/check/pair --> onNext:code -> " + apiModel.getResult());
                        if (isaddFactio) return;
                        if (!TextUtils.isEmpty(apiModel.getResult())) {
                            isGetservice = true;
                            // The server's serial replaces the intent one, and every later device
                            // call uses it.
                            mdeviceSn = apiModel.getResult();
                            dismissDialog();
                            if (CommonUtil.isShouldPasswordCameraWIfiSSID(cameraSSID)) {
                                addFaction(mdeviceSn);
                            } else {
                                addFaction(mdeviceSn);
                            }
                            ivClickYes.setVisibility(View.GONE);
                        } else {
                            if (isFinshBack) return;
                            if (isText) return;
                            if (Equipment_conf_Activity.this == null) return;
                            if (Equipment_conf_Activity.this.isDestroyed()) return;
                            if (Equipment_conf_Activity.this.isFinishing()) return;
                            showToast(connect_step4_tip);
                            // Relies on handler, which the pairType 2 path sets before its first
                            // call.
                            handler.postDelayed(runnable, 5 * 1000);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        dismissDialog();
                        if (isText) return;
                        showToast(connect_step4_tip);
                        LogUtil.d("---addDevice+post_service+first step------->", "post-> device/check/pair --> onError: " + msg);
                        LogUtil.d("Equipment", "getDeviceSN onError " + msg);
                        handler.postDelayed(runnable, 5 * 1000);
                    }
                });
    }

    /**
     * 与设备配对并读取设备信息，成功后添加设备；失败时每3秒重试，最多6次。
     *
     * @param deviceSn
     */
    private void addFaction(String deviceSn) {
        LogUtil.d("---addDevice+second step------>", "deviceSn: " + deviceSn);
        if (addFactionCount == 0) {
        }
        addFactionCount++;
        LogUtil.d("---addDevice+second step------>", "post");
        // The device work runs once on an IO thread through a single-item Observable; its Boolean
        // tells the main thread whether to go on to the add step.
        Observable.just("").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                int sessionResult = ECDeviceApiHelpUitls.openSession();
                // If the session fails to open, false is returned, so the flow retries like a
                // pair failure.
                if (sessionResult == 0) {
                    int status;
                    DeviceUserInfo deviceUserInfo = new DeviceUserInfo();
                    // Pairs under the account's aliasId; within this class only refresh sets it,
                    // so on pairType 2 it is still its empty default.
                    status = ECDeviceApiHelpUitls.pair(deviceSn, aliasId, deviceUserInfo);
                    if (status == 0) {
                        deviceInfo = new DeviceInfo();
                        mECDeviceApi.getDeviceInfo(deviceSn, deviceInfo);
                        // Success needs a non-empty device serial; the version and model copied
                        // here later gate the update check.
                        if (!TextUtils.isEmpty(deviceInfo.deviceSN)) {
                            serialNo = deviceInfo.deviceSN;
                            mSoftVersion = deviceInfo.softVersion;
                            mDeviceModel = deviceInfo.deviceModel;
                            return true;
                        } else {
                            // A blank serial is retried at first and accepted later: with
                            // addFactionCount 1 or 2 this returns false, with 3 or more it returns
                            // true.
                            return addFactionCount > 2 ? true : false;
                        }
                    } else {
                        // For cameras matched by the SSID check a pair failure still counts as
                        // success.
                        if (CommonUtil.isShouldPasswordCameraWIfiSSID(cameraSSID)) {
                            return true;
                        }
                        LogUtil.d("Equipment", "pair failed " + status);
                        errorMessage = "pair failed,status = " + status;
                        RunningContext.setApLogErre(mContext, "A1051");
                        LogUtil.d("---addDevice+second step------>", "send-> pair -->pairStatus: " + status + "-->onError: " + errorMessage);
                        return false;
                    }
                }
                // Reached when openSession fails, which counts as a failure.
                return false;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // An exception in the IO work is only logged as A1052; no retry is scheduled from
                // here.
                CommonUtil.showDebugToast(mContext, "error: A1052");
                RunningContext.setApLogErre(mContext, "A1052");
                LogUtil.d("---addDevice+second step------>", "send-> pair -->onError+ " + addFactionCount + "time");
            }

            @Override
            public void onNext(Boolean aBoolean) {
                // Dropped once stopCountDown has run, for example after the countdown expired.
                if (isaddFactio) return;
                if (aBoolean) {
                    // Lets addDevice repost itself 5 s later after a request error.
                    mPosthandler = new Handler();
                    mPostrunnable = new Runnable() {
                        @Override
                        public void run() {
                            addDevice(deviceSn);
                        }
                    };
                    // On this path the server add is skipped: the flow is marked done, the device
                    // details are uploaded and the rename prompt opens straight away.
                    if (CommonUtil.isShouldPasswordCameraWIfiSSID(cameraSSID)) {
                        isText = true;
                        stopCountDown();
                        updata = true;
                        isOnBack = true;
                        // deviceSn must be in mDeviceItem before doUpSerialNo, which sends it to
                        // updateInfo.
                        mDeviceItem.deviceSn = deviceSn;
                        doUpSerialNo();
                        mDeviceItem.nickname = "";
                        mDeviceItem.serialNo = serialNo;
                        mDeviceSn = deviceSn;

                        dismissDialog();
                        doJump();
                    } else {
                        addDevice(deviceSn);
                        LogUtil.d("---addDevice+second step------>", "send-> pair -->pairStatus:0-->succeed");

                    }
                } else {
                    // A failure reported after the device was already added is ignored.
                    if (isText) return;
                    showToast(connect_step4_tip);
                    // Attempts are counted before they run, so counts 1 to 5 schedule another try
                    // 3 s later and the sixth failure gives up: six tries in all.
                    if (addFactionCount < 6) {
                        LogUtil.d("---addDevice+second step------>", "send-> pair -->failed+ " + addFactionCount + " time");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinshBack) return;
                                if (Equipment_conf_Activity.this == null) return;
                                if (Equipment_conf_Activity.this.isDestroyed()) return;
                                if (Equipment_conf_Activity.this.isFinishing()) return;
                                addFaction(deviceSn);
                            }
                        }, 3000);
                    } else {
                        LogUtil.d("---addDevice+second step------>", "send-> pair -->failed + over 6 time");
                        // Giving up stops the countdown and shows the network-error tip without
                        // waiting for the timer.
                        stopCountDown();
                        doTipShow(timeOutMsg);
                    }
                }

            }
        });
    }

    /**
     * Registers the paired device with the server under its serial, serialNo and pairType. Success
     * ends the flow and opens the rename prompt; an error code shows the server message and the
     * finish icon; a failed request retries every 5 s through mPostrunnable until isText is set.
     */
    private void addDevice(String deviceSn) {
        LogUtil.d("---addDevice+third step------>", "deviceSn: " + deviceSn);
        LogUtil.d("---addDevice+third step------>", "post ");
        LogUtil.d("Equipment", "addDevice " + deviceSn);
        addDeviceCount++;
        // Both reply branches of _onNext dismiss this dialog; a request error leaves it open while
        // retrying.
        showDialog("");
        RetrofitUtils.getInstance().create(MainPageApi.class).
                addDevice(deviceSn, serialNo, pairType).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new BaseCallback<ApiModel>() {
                    @Override
                    public void _onNext(ApiModel apiModel) {
                        LogUtil.d("---addDevice+third step------>", "onNext: " + apiModel.getErr_msg());
                        // Replies after the flow ended, including those of older retries, are
                        // ignored.
                        if (isText) return;
                        if (apiModel.getErr_code() == 0) {
                            // Set first so late replies and pending tips stop.
                            isText = true;
                            LogUtil.d("---addDevice+third step------>", "post-> /device/add --> onNext:code -> " + apiModel.getErr_code() + "-->succeed");
                            stopCountDown();
                            updata = true;
                            isOnBack = true;
                            mDeviceItem.deviceSn = deviceSn;
                            mDeviceItem.nickname = "";
                            mDeviceItem.serialNo = serialNo;
                            mDeviceSn = deviceSn;
                            dismissDialog();
                            doJump();
                        } else {
                            dismissDialog();
                            LogUtil.d("---addDevice+third step------>", "post-> /device/add --> onNext:code -> " + apiModel.getErr_code() + "-->false");
                            doTipShow(apiModel.getErr_msg() + "...");
                            CommonUtil.showDebugToast(mContext, "error: A1053");
                            ivClickYes.setVisibility(View.VISIBLE);
                            RunningContext.setApLogErre(mContext, "A1053");
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        if (isText) return;
                        CommonUtil.showDebugToast(mContext, "error: A1054");
                        RunningContext.setApLogErre(mContext, "A1054");
                        LogUtil.d("---addDevice+third step------>", "post-> /device/add -->  onError: " + msg);
                        mPosthandler.postDelayed(mPostrunnable, 5 * 1000);
                    }
                });
    }

    /**
     * Publishes deviceInfo through DeviceStaustContext and, when it is not null, sends the string
     * from CommonUtil.deviceInfo to the server for mDeviceItem.deviceSn; the reply is ignored
     * either way.
     */
    private void doUpSerialNo() {
        DeviceStaustContext.mDeviceInfo = deviceInfo;
        if (DeviceStaustContext.mDeviceInfo != null) {
            String inFo = CommonUtil.deviceInfo();
            RetrofitUtils.getInstance().create(MainPageApi.class).updateInfo(mDeviceItem.deviceSn, inFo).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new BaseCallback<ApiModel>() {
                        @Override
                        public void _onNext(ApiModel apiModel) {

                        }

                        @Override
                        public void _onError(String msg) {

                        }
                    });
        }
    }

    /**
     * Asks whether to rename the new device. The first listener skips renaming and runs the update
     * check, or goes back when version or model is missing; the second opens EditMessageActivity
     * with mDeviceItem.
     */
    private void doJump() {
        mEditCommonDialogRed = CommonDialogRed.create(renameStr, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(mSoftVersion) || TextUtils.isEmpty(mDeviceModel)) {
                    dismissDialog();
                    doBack();
                } else {
                    showDialog("");
                    LogUtil.d("---dismiss------>", "1");
                    // mDeviceSn is set just before doJump on both success paths.
                    checkUpdateFromServce(mDeviceModel, mSoftVersion, mDeviceSn);
                }
                mEditCommonDialogRed.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, EditMessageActivity.class)
                        .putExtra("DeviceItem", mDeviceItem));

                mEditCommonDialogRed.dismiss();
            }
        }, noStr, yesStr);
        mEditCommonDialogRed.show(getSupportFragmentManager(), mEditCommonDialogRed.getTag());
    }

    /**
     * Shows a one-button message whose click broadcasts add_device_success and finishes. Nothing
     * is shown when the activity is closing, is not on top, or the flow has already ended.
     */
    private void doTipShow(String context) {
        if (Equipment_conf_Activity.this == null) return;
        if (Equipment_conf_Activity.this.isDestroyed()) return;
        if (Equipment_conf_Activity.this.isFinishing()) return;

        // A tip for a screen the user has already left is dropped.
        if (!CommonUtil.isTopActivity(mContext, "Equipment_conf_Activity")) {
            LogUtil.d("sander", "当前页面不是这个activity，应该发送完成");
            return;
        }
        if (isFinshBack) return;
        if (isText) return;
        CommonDialogConfirm.create(context, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("add_device_success");
                sendBroadcast(intent);
                finish();
            }
        }).show(getSupportFragmentManager(), "");
    }

    /**
     * Removes pending retries, unregisters the receiver and stops both timers, on either pairing
     * path.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);    //删除消息队列里发送的消息，避免retrofit访问不成功后消息创建太多
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        // Marks the flow ended so replies still in flight leave the closed screen alone.
        isText = true;
        if (mPosthandler != null && mPostrunnable != null) {
            mPosthandler.removeCallbacks(mPostrunnable);
        }
        stopCountDown();
        stopUPCountDown(true);
    }

    /**
     * Cancels first, so a second call restarts the full 120 s rather than overlapping.
     */
    private void startCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer.start();
        }
    }

    /**
     * Stops the pairing countdown and blocks further pairing replies through isaddFactio; unless
     * the flow already ended, the label falls back to the step-four text without seconds.
     */
    private void stopCountDown() {
        isaddFactio = true;
        mCountDownTimer.cancel();
        if (!isText && timeLoad != null) {
            timeLoad.setText(Html.fromHtml(connect_step4));
        }
    }

    private void doViewUI() {
        timeLoad = (TextView) FindView.getView(this, R.id.time_load);
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        ivClickYes = (ImageView) FindView.getView(this, R.id.iv_click_yes);
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
    }

    /**
     * The title back control leaves at once after a timeout and otherwise asks first; the finish
     * icon goes through doBack on pairType 2 and simply finishes on pairType 1.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_common_title_back) {
            if (isCamOut) {
                finish();
            } else {
                // Shares the builder and mBaseFullDialog fields with the upgrade progress dialog.
                builder = new BaseFullDialog.Builder(this);
                mBaseFullDialog = builder.setlayout(R.layout.cach_dalog)
                        .style(R.style.common_alert_dialog)
                        .setText(R.id.tv_dialog_content, mContext.getResources().getString(R.string.alert_android_are_your_leaving))
                        .addViewClick(R.id.btn_dialog_left, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mBaseFullDialog.dismiss();
                            }
                        })
                        .addViewClick(R.id.btn_dialog_right, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mBaseFullDialog.dismiss();
                                finish();
                            }
                        })
                        .build();
                mBaseFullDialog.show();
            }
        } else if (viewId == R.id.iv_click_yes) {
            if (pairType == 2) {
                doBack();
            } else {
                finish();
            }
        }
    }

    /**
     * Opens a certificate-checked session and adds a user with an empty name, closing the session
     * only when it opened; the device calls run on the calling thread and their results are
     * ignored.
     */
    public void addUser() {
        int sessionResult = ECDeviceApiHelpUitls.openSessionCheckCert();
        List<String> groupList = new ArrayList<>();
        if (sessionResult == 0) {
            DeviceUserInfo userInfo = new DeviceUserInfo();
            mECDeviceApi.addUser("", userInfo);
            mECDeviceApi.closeSession();
        }
    }

    /**
     * Before a timeout, or after a successful add, back goes through doBack. Only after a timeout
     * without an add (isOnBack set, updata false) does pairType 1 just finish.
     */
    @Override
    public void onBackPressed() {
        if (isOnBack && !updata) {
            if (pairType == 2) {
                doBack();
            } else {
                finish();
            }
        } else {
            doBack();
        }
    }

    /**
     * Broadcasts add_device_success, clears the stored last play time for the serial if there is
     * one, and finishes.
     */
    private void doBack() {
        Intent intent = new Intent();
        intent.setAction("add_device_success");
        sendBroadcast(intent);
        if (!TextUtils.isEmpty(mdeviceSn)) {
            TimeUtils.clearPLayLastTimeStr(mContext, mdeviceSn);
        }
        finish();
    }

    /**
     * Asks the server whether a firmware update exists for this model, revision and serial. Only a
     * flagged update of type 1 is forwarded: its details go out in an add_device_success broadcast
     * limited to this package and the screen closes. Any other reply, unless isGetPost is set,
     * ends in doBack; a request error does so only while this activity is on top.
     */
    private void checkUpdateFromServce(String deviceModel, String revision, String deviceSn) {
        if (TextUtils.isEmpty(deviceModel)
                || TextUtils.isEmpty(revision)
                || TextUtils.isEmpty(deviceSn)) {
            doBack();
            return;
        }

        // Saved so getSoftVersion can tell when the device reports a new version after upgrading.
        oldRevision = revision;
        RetrofitUtils.getInstance().create(AccountApi.class).checkDeviceUpdate(revision, deviceModel, deviceSn).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<CheckDeviceUpdate>>() {
                    @Override
                    public void onCompleted() {
                        LogUtil.d("---dismiss------>", "2");

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        if (!CommonUtil.isTopActivity(mContext, "Equipment_conf_Activity")) {
                            LogUtil.d("sander", "当前页面不是这个activity，应该发送完成");
                            return;
                        }
                        LogUtil.d("---dismiss------>", "3");
                        doBack();
                    }

                    @Override
                    public void onNext(ApiModel<CheckDeviceUpdate> checkDeviceUpdateApiModel) {
                        if (isGetPost) {
                            LogUtil.d("---dismiss------>", "4");
                        } else {
                            // A non-zero err_code dismisses the progress dialog shown before this
                            // request and leaves.
                            if (checkDeviceUpdateApiModel.getErr_code() == 0) {
                                LogUtil.d("---dismiss------>", "5");
                                boolean isFlag = checkDeviceUpdateApiModel.getResult().isFlag();
                                notes = checkDeviceUpdateApiModel.getResult().getNotes();
                                vsionNew = checkDeviceUpdateApiModel.getResult().getRevision();
                                dismissDialog();
                                if (isFlag) {
                                    int updataType = checkDeviceUpdateApiModel.getResult().getType();
                                    if (updataType == 1) {
                                        Intent intent = new Intent();
                                        intent.setAction("add_device_success");
                                        // setPackage keeps the broadcast and its extras inside
                                        // this app.
                                        intent.setPackage(getPackageName());
                                        intent.putExtra("deviceModel", deviceModel);
                                        intent.putExtra("revision", revision);
                                        intent.putExtra("deviceSn", deviceSn);
                                        intent.putExtra("updataType", updataType);
                                        intent.putExtra("DeviceItem", mDeviceItem);
                                        intent.putExtra("notes", notes);
                                        // deviceInfo is not null here, because the version and
                                        // model that let this method run were copied from it in
                                        // addFaction.
                                        intent.putExtra("deviceBattery", deviceInfo.deviceBattery);
                                        sendBroadcast(intent);
                                        // Set before finish so a second reply cannot send the
                                        // broadcast again.
                                        isGetPost = true;
                                        finish();
                                    } else {
                                        LogUtil.d("---dismiss------>", "6");
                                        doBack();
                                    }
                                } else {
                                    LogUtil.d("---dismiss------>", "6");
                                    doBack();
                                }
                            } else {
                                dismissDialog();
                                doBack();
                            }

                        }
                    }
                });
    }

    /**
     * Below 30 battery the upgrade is refused and either button goes back; otherwise the user is
     * asked to confirm, and the confirm button starts checkUpdata.
     */
    private void doUpdataSystem() {
        if (deviceInfo.deviceBattery < 30) {
            CommonDialogRed.create(mContext.getResources().getString(R.string.toast_common_battery_30_alert), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doBack();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doBack();
                }
            }).show(getSupportFragmentManager(), "");

        } else {
            int isGone = 1;
            if (isGone == 1) {
                mCommonDialogConfirmUpgrde = CommonDialogConfirmUpgrde.create(notes, getResources().getString(R.string.key_device_sys_update_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkUpdata();
                        mCommonDialogConfirmUpgrde.dismiss();
                    }
                }, 3);
                mCommonDialogConfirmUpgrde.show(getSupportFragmentManager(), mCommonDialogConfirmUpgrde.getTag());
            } else {
                mInformationNotice = CommonDialogRed.create(notes, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mInformationNotice.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkUpdata();
                        mInformationNotice.dismiss();
                    }
                }, mContext.getResources().getString(R.string.alert_common_no), mContext.getResources().getString(R.string.key_device_sys_update_yes), 1, 3);
                mInformationNotice.show(getSupportFragmentManager(), mInformationNotice.getTag());
            }
        }
    }

    private BaseFullDialog.Builder builder;

    /**
     * 请求设备开始固件升级，成功后开始轮询升级进度
     */
    public void checkUpdata() {
        showDialog("");
        Observable.just("").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                mStatus = ECDeviceApiHelpUitls.openSession();
                if (mStatus != 0) {
                    errorMessage = "open session failed,status = " + mStatus;
                    return false;
                }
                // The request points the device at the host in Content.BaseUrlType on port 443
                // with secured set to 1 and the firmware info names below.
                DeviceUpdateRequestInfo updateRequestInfo = new DeviceUpdateRequestInfo();
                String url = Content.BaseUrlType;
                updateRequestInfo.server_name = url;
                updateRequestInfo.rest_api_path = "/device/api";
                updateRequestInfo.port = 443;
                updateRequestInfo.secured = 1;
                updateRequestInfo.latest_info = "latestFwPackageInfo";
                updateRequestInfo.all_info = "allFwPackageInfo";
                mStatus = mECDeviceApi.pleaseUpdate(mDeviceItem.deviceSn, updateRequestInfo);
                if ((mStatus == 0)) {
                    return true;
                }
                if (mStatus == 2) {
                    errorMessage = getString(R.string.toast_device_sys_latest);
                } else {
                    errorMessage = "please update failed,status = " + mStatus;
                }
                return false;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A thrown error exits only while this screen is current and not already
                        // leaving.
                        if (isFinshBack) return;
                        if (!CommonUtil.isTopActivity(Equipment_conf_Activity.this, "Equipment_conf_Activity")) {
                            return;
                        }
                        doBack();
                    }

                    @Override
                    public void onNext(Boolean success) {
                        if (success) {
                            // Order matters: the watchdog starts without visible seconds,
                            // initDalog builds the progress dialog and sets lastProgress to 0, and
                            // only then does polling start comparing progress.
                            doCountTimer(false);
                            initDalog();
                            getDeviceUpdateStatusInfo();
                        } else {
                            dismissDialog();
                            // 255 gets the busy message; any other status gets the upgrade timeout
                            // message, and both buttons go back.
                            if (mStatus == 255) {
                                CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_device_common_255_busy),
                                        mContext.getResources().getString(R.string.alert_common_ok), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                doBack();
                                            }
                                        }, 17, 1).show(getSupportFragmentManager(), "");
                            } else {
                                CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_camera_upgrade_timeout), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        doBack();
                                    }
                                }).show(getSupportFragmentManager(), "");
                            }
                        }
                    }
                });
    }

    /**
     * 升级进度条显示
     */
    public void initDalog() {
        // Starting from 0 lets the first positive progress be recognised and show the dialog.
        lastProgress = 0;
        builder = new BaseFullDialog.Builder(mContext);
        mBaseFullDialog = builder.setlayout(R.layout.checkupdata)
                .style(R.style.common_alert_dialog)
                .setText(R.id.tv_dialog_content, getString(R.string.key_device_sys_update))
                .build();
        // Built but not shown; getDeviceUpdateStatusInfo shows it when progress first rises above
        // 0.
        mBaseFullDialog.setCancelable(false);
        tv_time = builder.getTextView(R.id.tv_time);
        tv_time.setVisibility(View.INVISIBLE);
        mProgressBar = builder.getProssbar(R.id.progress_bar);
        choose = builder.getImageView(R.id.choose);
        choose.setVisibility(View.GONE);
        btn_dialog_left = builder.getButton(R.id.btn_dialog_left);
        btn_dialog_left.setText(getString(R.string.toast_download));
    }

    /**
     * 轮询获取设备的升级状态的进度
     */
    public void getDeviceUpdateStatusInfo() {
        // Each round waits 3 s and queries once; the subscriber starts the next round itself, so
        // only one query runs at a time, and nothing starts once isCountFinsh is set.
        if (!isCountFinsh) {
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    LogUtil.d("sander", "开始请求数据");
                    try {
                        Thread.sleep(3000);
                    } catch (Exception e) {

                    }
                    mDeviceUpdateInfo = new DeviceUpdateInfo();
                    int mstatus = mECDeviceApi.queryUpdateProgess(mdeviceSn, mDeviceUpdateInfo);
                    if (mstatus == 0) {
                        failNum = 0;
                        subscriber.onNext("1");
                    } else {
                        failNum++;
                        LogUtil.d("sander", "请求结束，开始放回数据");
                        subscriber.onError(new Throwable("设备返回失败"));

                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // 40 failures in a row, at least 120 s given the 3 s wait before each,
                            // end the upgrade with the timeout message; fewer start another round.
                            if (failNum >= 40) {
                                failNum = 0;
                                showToast(getString(R.string.toast_camera_upgrade_timeout));
                                mECDeviceApi.closeSession();
                                dismissDialog();
                                LogUtil.d("mBaseFullDialog-->", "827");
                                mRedNotice = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_camera_upgrade_timeout), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mRedNotice.dismiss();
                                        doBack();
                                    }
                                });
                                mRedNotice.show(getSupportFragmentManager(), mRedNotice.getTag());
                            } else {
                                getDeviceUpdateStatusInfo();
                            }
                        }

                        @Override
                        public void onNext(Object err) {
                            LogUtil.d("sander", "这里在等待结果 " + err);
                            // At 95 or more polling stops: the watchdog restarts with visible
                            // seconds if the value grew, and 5 s later getSoftVersion starts
                            // checking for the new version. Example: lastProgress 80 and a report
                            // of 97 set the bar to 97, restart the timer and schedule the version
                            // check.
                            if (mDeviceUpdateInfo.progress >= 95) {
                                mProgressBar.setProgress(mDeviceUpdateInfo.progress);
                                if (mDeviceUpdateInfo.progress > lastProgress) {
                                    stopUPCountDown(false);
                                    doCountTimer(true);
                                }
                                lastProgress = mDeviceUpdateInfo.progress;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getSoftVersion(true);
                                    }
                                }, 5 * 1000);
                                return;
                            }
                            // Progress going backwards counts as a failed upgrade;
                            // stopUPCountDown(true) also halts any further polling or version
                            // check.
                            if (mDeviceUpdateInfo.progress < lastProgress) {
                                LogUtil.d("sander", "这里是升级过程中非正常的状态");
                                stopUPCountDown(true);
                                mECDeviceApi.closeSession();
                                if (mBaseFullDialog != null) {
                                    mBaseFullDialog.dismiss();
                                }
                                mRedNotice = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_camera_upgrade_timeout), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mRedNotice.dismiss();
                                        doBack();
                                    }
                                });
                                mRedNotice.show(getSupportFragmentManager(), mRedNotice.getTag());
                                return;
                            }
                            if (mDeviceUpdateInfo.progress > 0) {
                                // lastProgress 0 means the progress dialog has not been shown yet,
                                // so the showDialog dialog is swapped for it.
                                if (lastProgress == 0) {
                                    dismissDialog();
                                    LogUtil.d("mBaseFullDialog-->", "856");
                                    mBaseFullDialog.show();
                                    LogUtil.d("mBaseFullDialog-->", "打开进度对话框867");
                                }
                                isFrist = false;
                                // Each increase restarts the 120 s watchdog, so it fires only
                                // after 120 s without forward progress; an equal value keeps the
                                // running timer. Example: 40 then 55 restarts it, 55 then 55 does
                                // not.
                                if (mDeviceUpdateInfo.progress > lastProgress) {
                                    stopUPCountDown(false);
                                    doCountTimer(false);
                                }
                                mProgressBar.setProgress(mDeviceUpdateInfo.progress);
                                lastProgress = mDeviceUpdateInfo.progress;
                                btn_dialog_left.setText(getString(R.string.alert_android_upgrading));
                                btn_dialog_left.setClickable(false);
                                LogUtil.d("mBase-->", "881");
                                getDeviceUpdateStatusInfo();
                            } else {
                                // Progress 0 keeps polling.
                                if (mDeviceUpdateInfo.progress == 0) {
                                    lastProgress = 0;
                                    getDeviceUpdateStatusInfo();
                                    LogUtil.d("mBase-->", "886");
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Builds a new upgrade watchdog of mCountTime ms and starts it; it does not cancel the timer
     * it replaces, so the progress branches call stopUPCountDown first. With isShowTime true each
     * tick shows the seconds left in tv_time.
     */
    private void doCountTimer(boolean isShowTime) {
        mUPCountDownTimer = new CountDownTimer(mCountTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mBaseFullDialog != null) {
                    if (isShowTime) {
                        tv_time.setVisibility(View.VISIBLE);
                        tv_time.setText((millisUntilFinished / 1000) + "s");
                    }
                }
                LogUtil.d("mCountDownTimer----->", "还剩" + millisUntilFinished / 1000 + "引发定时炸弹");
            }

            @Override
            public void onFinish() {
                // Marks the upgrade over so polling and getSoftVersion stop, then closes whichever
                // dialog is up and shows the timeout message.
                isCountFinsh = true;
                if (isFrist) {
                    dismissDialog();
                    LogUtil.d("mBaseFullDialog-->", "946");
                } else if (mBaseFullDialog != null) {
                    mBaseFullDialog.dismiss();
                }
                LogUtil.d("mBaseFullDialog-->", "959");
                mRedNotice = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_camera_upgrade_timeout), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doBack();
                        mRedNotice.dismiss();
                    }
                });
                mRedNotice.show(getSupportFragmentManager(), mRedNotice.getTag());
            }
        };
        startUPCountDown();
    }

    private void startUPCountDown() {
        if (mUPCountDownTimer != null) {
            mUPCountDownTimer.cancel();
            mUPCountDownTimer.start();
        }
    }

    /**
     * countFinsh true ends the upgrade and stops polling and version checks; false only cancels
     * the timer before a new one replaces it.
     */
    private void stopUPCountDown(boolean countFinsh) {
        isCountFinsh = countFinsh;
        if (mUPCountDownTimer != null) {
            mUPCountDownTimer.cancel();
        }
    }

    /**
     * Reads device info and parameters in one session to see whether the upgrade has taken effect.
     * Every call in this class passes isCross true, so read failures and an unchanged version
     * retry every 5 s; the loop ends when a new version appears or the watchdog sets isCountFinsh.
     */
    public void getSoftVersion(boolean isCross) {
        if (isCountFinsh) return;
        Observable.just("").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                int sessionResult = ECDeviceApiHelpUitls.openSession();
                int status;
                if (sessionResult == 0) {
                    deviceInfo = new DeviceInfo();
                    status = mECDeviceApi.getDeviceInfoExt(mdeviceSn, deviceInfo);
                    paramInfo = new DeviceParamInfo();
                    ECDeviceApiHelpUitls.getParamInfo(mDeviceItem, paramInfo);
                    // The session is closed before the result is checked, and only when it was
                    // opened.
                    mECDeviceApi.closeSession();
                    if (status == 0) {
                        return true;
                    } else {
                        errorMessage = "get device info failed,status = " + status;
                        return false;
                    }
                } else {
                    errorMessage = "open session failed,status = " + sessionResult;
                    return false;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isCross) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getSoftVersion(true);
                                }
                            }, 5 * 1000);
                        } else {
                            dismissDialog();
                            doShowDialog();
                        }
                    }

                    @Override
                    public void onNext(Boolean success) {
                        dismissDialog();
                        if (success) {
                            DeviceStaustContext.mDeviceInfo = deviceInfo;
                            // A null version keeps the previous value, which starts as an empty
                            // string.
                            if (deviceInfo.softVersion != null) {
                                softVersion = deviceInfo.softVersion;
                            }
                            // Example: oldRevision 1.0.3 and a reading of 1.0.3 check again in 5
                            // s; a reading of 1.0.4 counts as upgraded.
                            if (softVersion.equals(oldRevision)) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getSoftVersion(true);
                                    }
                                }, 5 * 1000);
                                return;
                            }
                            // Stopped with true so no pending poll or version check runs after
                            // success.
                            stopUPCountDown(true);
                            if (mBaseFullDialog != null) {
                                mBaseFullDialog.dismiss();
                                mECDeviceApi.closeSession();
                            }
                            // Reapplies detection and arming from the freshly read paramInfo
                            // before showing success.
                            doParamInfoTure();
                            mRedNotice = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_camera_upgrade_success), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    doBack();
                                    mRedNotice.dismiss();
                                }
                            });
                            mRedNotice.show(getSupportFragmentManager(), "");
                        } else {
                            if (isCross) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getSoftVersion(true);
                                    }
                                }, 5 * 1000);
                            } else {
                                doShowDialog();
                            }
                            LogUtil.d("errorMessage", errorMessage);
                        }
                    }
                });
    }

    /**
     * The two conditions need smartDetect equal to 1 and not equal to 1, so at most one runs: arm
     * when detection is on but the device is disarmed, or turn detection on when face recognition
     * is on without it.
     */
    private void doParamInfoTure() {
        if (paramInfo.smartDetect == 1 && paramInfo.armed != 1) {
            setalarm_toggle(true);
        }
        if (paramInfo.faceRecognition == 1 && paramInfo.smartDetect != 1) {
            setBody((byte) 1);
        }
    }

    /**
     * Sends the armed switch in a session on an IO thread, 1 for open and 0 otherwise; on success
     * it writes armed = 1 into DeviceStaustContext.mParamInfo when that exists, and failures are
     * silent.
     */
    public void setalarm_toggle(boolean open) {
        showDialog("");
        Observable.just("").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                int sessionResult = ECDeviceApiHelpUitls.openSession();
                byte status;
                if (open == true) {
                    status = 1;
                } else {
                    status = 0;
                }
                LogUtil.i("setalarm_toggle", "call: " + sessionResult);
                if (sessionResult == 0) {
                    int mstatus = ECDeviceApiHelpUitls.setArmedSwitch(mDeviceItem, status);
                    mECDeviceApi.closeSession();
                    if (mstatus == 0) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Boolean success) {
                        if (success) {
                            if (DeviceStaustContext.mParamInfo != null) {
                                DeviceStaustContext.mParamInfo.armed = 1;
                            }
                        }
                    }
                });
    }

    /**
     * Sets smart detection to detect in a session on an IO thread; on success it also arms the
     * device if paramInfo shows it disarmed, and writes smartDetect = 1 into
     * DeviceStaustContext.mParamInfo when that exists.
     */
    public void setBody(byte detect) {
        Observable.just("").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                int sessionResult = ECDeviceApiHelpUitls.openSession();
                LogUtil.i("1111111111", "call: " + sessionResult + "deviceSn:" + mDeviceItem.deviceSn);
                if (sessionResult == 0) {

                    int mDeviceStatus = ECDeviceApiHelpUitls.setSmartDetect(mDeviceItem, detect);
                    LogUtil.i("1111111111", "mDeviceStatus: " + mDeviceStatus);
                    mECDeviceApi.closeSession();
                    if (mDeviceStatus == 0) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean success) {
                        if (success) {
                            if (paramInfo.armed != 1) {
                                setalarm_toggle(true);
                            }
                            if (DeviceStaustContext.mParamInfo != null) {
                                DeviceStaustContext.mParamInfo.smartDetect = 1;
                            }
                        }
                    }
                });
    }

    /**
     * Shows the device-offline message, whose button goes back, unless the screen is already
     * leaving.
     */
    private void doShowDialog() {
        if (isFinshBack) return;
        if (this == null) return;
        if (Equipment_conf_Activity.this.isDestroyed()) return;
        if (Equipment_conf_Activity.this.isFinishing()) return;

        // The local mRedNotice hides the field of the same name, which keeps its earlier value.
        CommonDialogConfirm mRedNotice = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_device_common_offline), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        mRedNotice.show(getSupportFragmentManager(), "");
    }
}
