/*
 * Runs the last stage of adding a camera over Wi-Fi. It gets the device serial either from the
 * launching intent or by polling the server once the phone's network is back. It then pairs with
 * the camera through a device session on an RxJava io thread, binds the camera to the account on
 * the server, and asks whether to rename it. Next it checks the server for a firmware update and
 * either hands the update off by broadcast or closes. It also holds an upgrade sequence: request
 * the update, poll progress, confirm the new version, then restore detection settings. Retries run
 * through delayed Handler posts and stop once the flags isaddFactio and isText are set. A
 * 120-second timer bounds pairing, and a separate two-minute watchdog bounds each upgrade stage.
 */
package com.jalvadex.appar.wifipairing.newpar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalvadex.appar.R;
import com.jalvadex.appar.qrpairing.EditMessageActivity;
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

/**
 * Results from io-thread work always come back on the main thread through observeOn, so the
 * boolean flags below are read and written on the UI thread. The exceptions are deviceInfo,
 * serialNo, mSoftVersion, mDeviceModel, errorMessage, mStatus and failNum, which the io-side map
 * functions write.
 */
public class Equipment_conf_par_Activity extends MyBaseActivity implements View.OnClickListener {
    /**
     * Filled by addFaction during pairing and replaced by getSoftVersion after an upgrade. It is
     * published to DeviceStaustContext, and its battery level goes into the update broadcast.
     */
    DeviceInfo deviceInfo;
    private String errorMessage = "";
    private Handler handler;
    /**
     * Counts pairing attempts across retries and is never reset. addFaction uses it both to accept
     * a pair without device info from the third attempt on and to give up after the sixth.
     */
    private int addFactionCount = 0;
    /**
     * Set once pairing ends, by timeout or success. onBackPressed uses it together with updata to
     * choose between a plain finish and doBack.
     */
    private boolean isOnBack = false;
    private CommonDialogShowTip dialog;
    /**
     * Field initializers run in textual order, so this is already 120000 ms when mCountDownTimer
     * is built further down. Assigning it later in initView happens after the timer exists and
     * does not change the timer's length.
     */
    private long time = 120 * 1000;
    private CommonDialogShowTip dialog1;
    private BaseFullDialog.Builder builder;// 弹框Builder类
    private BaseFullDialog mBaseFullDialog;// 弹框类
    /**
     * Consecutive failed progress queries. It resets to 0 on any successful query, and the upgrade
     * is abandoned at 40.
     */
    private int failNum = 0;
    private String connect_step4 = "";
    private String connect_step4_tip = "";
    private String device_common_timeout = "";
    private String timeOutMsg = "";
    private String renameStr = "";
    private String yesStr = "";
    private String noStr = "";
    TextView timeLoad;
    ImageView ivClickBack;
    ImageView ivClickYes;
    TextView tvTitle;
    ImageView ivCameraTo;
    TextView tvClickTip;
    private DeviceUpdateInfo mDeviceUpdateInfo;
    ImageView choose;
    Button btn_dialog_left;
    ProgressBar mProgressBar;
    private CountDownTimer mUPCountDownTimer;
    /**
     * Length of each upgrade watchdog, 120000 ms. A fresh CountDownTimer is built with it on every
     * doCountTimer call.
     */
    private int mCountTime = 2 * 60 * 1000;
    TextView tv_time;
    private DeviceItem mDeviceItem;
    ECDeviceApi mECDeviceApi;
    private boolean isCamOut;
    /**
     * Wi-Fi name passed in by the caller. CommonUtil.isShouldPasswordCameraWIfiSSID decides from
     * it whether a failed pair still counts as success and whether the server bind step is
     * skipped.
     */
    private String cameraSSID = null;
    private String aliasId = "";
    private String mdeviceSn;
    /**
     * 1 when the serial came in the intent, 2 when it must be fetched from the server. It is sent
     * with the bind request and decides whether closing goes through doBack or a plain finish.
     */
    private int pairType;
    /**
     * Written inside checkUpdata's io-thread map and read afterwards in onNext on the main thread,
     * so it carries the failing status code across threads.
     */
    int mStatus;
    private DeviceParamInfo paramInfo;
    private String mDeviceSn = "";
    private String oldRevision;
    /**
     * Starts at -1 and is set to 0 by initDalog before polling starts. Each progress reading is
     * compared with it to detect growth, a stall or a drop.
     */
    private int lastProgress = -1;
    /**
     * True once the camera is bound, or accepted without a bind. A later back press then always
     * goes through doBack.
     */
    private boolean updata = false;
    public static final String KEY_CAMERA_SSID = "camera_ssid";
    /**
     * This listens for the same action that doBack sends; its own arrive once it is finishing and
     * are left alone. jumpHomeTip == 1 closes the screen. Any other broadcast runs the update
     * check when version and model are known, and otherwise closes.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) return;
            if (intent.getIntExtra("jumpHomeTip", 0) == 1) {
                dismissDialog();
                doBack();
            } else {
                // 检查更新接口
                if (!TextUtils.isEmpty(mSoftVersion) && !TextUtils.isEmpty(mDeviceModel)) {
                    showDialog("");
                    checkUpdateFromServce(mDeviceModel, mSoftVersion, mDeviceSn);
                } else {
                    dismissDialog();
                    doBack();
                }
            }
        }
    };
    /**
     * Set when the server first returns a non-empty serial. The pairing timer uses it to log A1050
     * only when no serial ever arrived.
     */
    private boolean isGetservice = false;

    /**
     * Must run before any view field is touched; initView calls it first.
     */
    private void doViewUI() {
        timeLoad = FindView.getView(this, R.id.time_load);
        ivClickBack = FindView.getView(this, R.id.iv_click_back);
        ivClickYes = FindView.getView(this, R.id.iv_click_yes);
        tvTitle = FindView.getView(this, R.id.tv_title);
        ivCameraTo = FindView.getView(this, R.id.iv_camera_to);
        tvClickTip = FindView.getView(this, R.id.tv_click_tip);

    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_equipment_conf_pair_par;
    }

    private String serialNo = "";
    private String mSoftVersion = "";
    private String mDeviceModel = "";

    /**
     * Reads the intent, starts the 120 s pairing timer and picks the start of the chain. With no
     * serial it waits for connectivity and then getDeviceSn → addFaction. With a serial it goes
     * refresh → addFaction. Either way it continues with addDevice or doJump.
     */
    @Override
    protected void initView() {
        doViewUI();
        getChangeLanguge();
        // May be null when the caller passed no SSID; it is only handed to CommonUtil checks.
        cameraSSID = getIntent().getStringExtra(KEY_CAMERA_SSID);

        mDeviceItem = new DeviceItem();
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getResources().getString(R.string.key_setup));

        connect_step4 = mContext.getResources().getString(R.string.key_connect_step4);


        connect_step4_tip = mContext.getResources().getString(R.string.key_connect_step4_tip);

        device_common_timeout = mContext.getResources().getString(R.string.toast_device_common_timeout);

        timeOutMsg = mContext.getResources().getString(R.string.toast_common_networkerror);

        renameStr = mContext.getResources().getString(R.string.alert_device_rename);

        yesStr = mContext.getResources().getString(R.string.alert_common_yes);

        noStr = mContext.getResources().getString(R.string.alert_common_no);

        // An empty or missing serial here switches the screen to server polling (pairType 2).
        mdeviceSn = getIntent().getStringExtra("deviceSn");
        ivClickYes.setOnClickListener(this);
        tvClickTip.setOnClickListener(this);


        ivClickYes.setVisibility(View.VISIBLE);  //控制返回显示隐藏
        ivClickYes.setImageResource(R.drawable.icon_finish);
        // Started before either branch so every pairing path is bounded; when it ends it sets
        // isaddFactio through stopCountDown, and any later results are then ignored.
        startCountDown(); //开启定时

        mECDeviceApi = PTCApplication.deviceApi;
        this.pairType = 1;
        // TextUtils.isEmpty treats null and "" alike, so a missing extra also takes this branch.
        if (TextUtils.isEmpty(mdeviceSn)) {
            this.pairType = 2;
            try {
                // The filter plus limit(1) waits for the first report of a live connection and
                // reacts to it only once. Later connectivity changes do not restart the polling.
                WifiConnectionManager.getInstance(mContext).getConnectivityObservable()
                        .filter(new Func1<Boolean, Boolean>() {
                            @Override
                            public Boolean call(Boolean status) {
                                return status;
                            }
                        })
                        .limit(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                // handler and runnable exist only in this branch, and
                                // getDeviceSn's retry posts depend on them. With a serial from the
                                // intent, getDeviceSn is never called.
                                handler = new Handler();
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        getDeviceSn();
                                    }
                                };
                                time = 2 * 60 * 1000;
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
                // Blocks the UI thread for one second before the user-info request; an interrupt
                // only prints the trace and goes on.
                Thread.sleep(1000 * 1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ivClickYes.setVisibility(View.GONE);
            // The yes button is hidden first, so the user cannot close the screen while the serial
            // from the intent is being paired.
            refresh();
        }
        LogUtil.d("---parType------>", "type: " + pairType);

        // The receiver stays registered until onDestroy, which is the only place it is removed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_device_success");
        registerReceiver(mBroadcastReceiver, filter);

        // Loads the static camera image through Glide with the same resource as placeholder,
        // caching only the decoded resource on disk.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        options.placeholder(R.mipmap.camera_okto);
        Glide.with(mContext).load(R.mipmap.camera_okto).apply(options).into(ivCameraTo);
    }

    /***
     * 获取个人信息
     */
    public void refresh() {
        // Fetches the account's aliasId with the current time-zone, because the device pair call
        // needs it. Only err_code 0 moves on to pairing; any other code or a network error shows a
        // toast and stops here.
        RetrofitUtils.getInstance()
                .create(AccountApi.class)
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
                        showToast(Equipment_conf_par_Activity.this.mContext.getString(R.string.toast_common_networkerror) + "erroe");
                    }

                    @Override
                    public void onNext(ApiModel<UserInfo> apiModel) {
                        if (apiModel.getErr_code() == 0) {
                            aliasId = apiModel.getResult().aliasId;
                            //执行第二步添加设备
                            addFaction(mdeviceSn);
                        } else {
                            dismissDialog();
                            showToast(apiModel.getErr_msg());
                        }
                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
        LanguageUtils.changeLanguageBase(this);
    }

    private Runnable runnable;

    /**
     * 调用接口，获取deveiceSn
     * 进行配对，获取设备信息
     */
    public void getDeviceSn() {
        // Asks the server for the serial of the camera that has just joined the account. An empty
        // result or an error is retried every 5 s through handler until a serial arrives or the
        // pairing timer sets isaddFactio.
        LogUtil.d("Equipment", "getDeviceSn");
        LogUtil.d("---addDevice+post_service+first step------>", "post");
        RetrofitUtils.getInstance().create(MainPageApi.class)
                .getDeviceSn()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback_3<DevieSnModel<String>>() {
                    @Override
                    public void _onNext(DevieSnModel<String> apiModel) {
                        LogUtil.d("---addDevice+post_service+first step------>", "post-> device/check/pair --> onNext:" + "code -> " + apiModel.getResult());
                        // Once stopCountDown has run, by timeout or success, late server replies
                        // are dropped so pairing never starts twice.
                        if (!isaddFactio) {
                            if (!TextUtils.isEmpty(apiModel.getResult())) {
                                isGetservice = true;
                                mdeviceSn = apiModel.getResult();
                                dismissDialog();
                                if (CommonUtil.isShouldPasswordCameraWIfiSSID(cameraSSID)) {
                                    addFaction(mdeviceSn);
                                } else {
                                    addFaction(mdeviceSn);
                                }
                                ivClickYes.setVisibility(View.GONE);
                            } else {
                                // An empty result means the camera has not reported yet. It
                                // retries only while the screen is alive, not on its way back, and
                                // not already bound.
                                if (!isFinshBack && !isText && Equipment_conf_par_Activity.this != null && !isDestroyed() && !isFinishing()) {
                                    showToast(connect_step4_tip);
                                    // Reposts the same runnable each time, so there is at most one
                                    // pending retry per reply.
                                    handler.postDelayed(runnable, 5000);
                                }
                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        dismissDialog();
                        // isText becomes true after a successful bind or in onDestroy, and that
                        // stops further retries.
                        if (!isText) {
                            showToast(connect_step4_tip);
                            LogUtil.d("---addDevice+post_service+first step------->", "post-> device/check/pair --> onError: " + msg);
                            LogUtil.d("Equipment", "getDeviceSN onError " + msg);
                            handler.postDelayed(runnable, 5000);
                        }
                    }
                });

    }

    /**
     * Opens a device session and pairs with deviceSn under aliasId on an io thread, then reads the
     * device info. A true result leads to binding (addDevice) or, on the password-SSID path,
     * straight to the rename prompt. A false result retries every 3 s for up to six attempts in
     * total.
     */
    private void addFaction(final String deviceSn) {

        LogUtil.d("---addDevice+second step------>", "deviceSn: " + deviceSn);
        if (addFactionCount == 0) {
        }
        // Counted before the attempt runs, so the first call sees 1.
        addFactionCount++;
        LogUtil.d("---addDevice+second step------>", "post");
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // A non-zero session status fails this attempt without trying to pair.
                        int status = ECDeviceApiHelpUitls.openSession();

                        Boolean result;
                        if (status == 0) {
                            DeviceUserInfo deviceUserInfo = new DeviceUserInfo();
                            // The empty DeviceUserInfo is only an out parameter for the pair call;
                            // its contents are not read here.
                            int pairStatus = ECDeviceApiHelpUitls.pair(deviceSn, aliasId, deviceUserInfo);
                            if (pairStatus == 0) {
                                deviceInfo = new DeviceInfo();
                                mECDeviceApi.getDeviceInfo(deviceSn, deviceInfo);
                                // A non-empty serial from the device means the info read worked.
                                // Serial, firmware version and model are kept for the bind request
                                // and the update check.
                                if (!TextUtils.isEmpty(deviceInfo.deviceSN)) {
                                    serialNo = deviceInfo.deviceSN;
                                    mSoftVersion = deviceInfo.softVersion;
                                    mDeviceModel = deviceInfo.deviceModel;
                                    result = true;
                                } else {
                                    // Pairing can succeed before the device info is ready.
                                    // Attempts 1 and 2 fail and retry, but from attempt 3 (count 3
                                    // > 2) the pair is accepted even without info. In that case
                                    // serialNo and the version fields stay as they were, usually
                                    // "".
                                    if (addFactionCount > 2) {
                                        result = true;
                                    } else {
                                        result = false;
                                    }
                                }
                            } else {
                                // On the password-SSID path a failed pair is still treated as
                                // success. Only other SSIDs record A1051 and fail.
                                if (CommonUtil.isShouldPasswordCameraWIfiSSID(cameraSSID)) {
                                    result = true;
                                } else {
                                    LogUtil.d("Equipment", "pair failed " + pairStatus);
                                    errorMessage = "pair failed,status = " + pairStatus;
                                    RunningContext.setApLogErre(mContext, "A1051");
                                    LogUtil.d("---addDevice+second step------>", "send-> pair -->pairStatus: " + pairStatus + "-->" + "onError: " + errorMessage);
                                    result = false;
                                }
                            }
                        } else {
                            result = false;
                        }
                        return result;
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
                        CommonUtil.showDebugToast(mContext, "error: A1052");
                        RunningContext.setApLogErre(mContext, "A1052");
                        LogUtil.d("---addDevice+second step------>", "send-> pair -->onError+ " + addFactionCount + "time");

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Results arriving after stopCountDown are ignored here too, so a slow
                        // attempt cannot bind after a timeout.
                        if (!isaddFactio) {
                            if (aBoolean) {
                                // Created before addDevice runs because addDevice's error handler
                                // reposts mPostrunnable. Without it that handler would have
                                // nothing to post to.
                                mPosthandler = new Handler();
                                mPostrunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        addDevice(deviceSn);
                                    }
                                };
                                // This path skips the server bind entirely. It marks the pairing
                                // done, uploads the device info and goes straight to the rename
                                // prompt.
                                if (CommonUtil.isShouldPasswordCameraWIfiSSID(cameraSSID)) { // 根据ssid判断显示单个页面wifi设置
                                    isText = true;
                                    stopCountDown();
                                    updata = true;
                                    isOnBack = true;
                                    // The serial must be stored before doUpSerialNo, because that
                                    // method reads mDeviceItem.deviceSn for the upload.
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
                                if (!isText) {
                                    showToast(connect_step4_tip);
                                    // Count 1 to 5 schedules another attempt after 3 s. When
                                    // attempt 6 fails, count is 6, so it stops the timer and shows
                                    // the error tip instead. That makes six attempts at most.
                                    if (addFactionCount < 6) {
                                        LogUtil.d("---addDevice+second step------>", "send-> pair -->failed+ " + addFactionCount + " time");
                                        // The delayed retry re-checks that the screen is alive,
                                        // because three seconds may pass after the user has left.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                if (!isFinshBack && Equipment_conf_par_Activity.this != null && !isDestroyed() && !isFinishing()) {
                                                    addFaction(deviceSn);  //执行 添加家庭
                                                }
                                            }
                                        }, 3000);
                                    } else {
                                        LogUtil.d("---addDevice+second step------>", "send-> pair -->failed + over 6 time");
                                        // stopCountDown also sets isaddFactio, so any reply still
                                        // in flight is ignored afterwards.
                                        stopCountDown();
                                        doTipShow(timeOutMsg);
                                    }
                                }
                            }
                        }
                    }
                });

    }

    private int addDeviceCount = 0;
    /**
     * Created in addFaction's onNext; reposts the bind to the same serial every 5 s after a
     * network error.
     */
    private Handler mPosthandler;
    private Runnable mPostrunnable;

    /**
     * Becomes true after a successful bind, on the password-SSID path, and in onDestroy. Once set,
     * error toasts, retries and bind results are suppressed.
     */
    private boolean isText = false;
    /**
     * Only stopCountDown sets it. It cuts off getDeviceSn and addFaction results once pairing has
     * timed out or finished.
     */
    private boolean isaddFactio = false;

    /***
     * 绑定设备
     */
    private void addDevice(final String deviceSn) {
        // Binds the camera to the account on the server with the serial, the serial number read
        // from the device and pairType. Network errors retry every 5 s until isText is set; a
        // server error code stops with the error tip.
        LogUtil.d("---addDevice+third step------>", "deviceSn: " + deviceSn);
        LogUtil.d("---addDevice+third step------>", "post ");
        LogUtil.d("Equipment", "addDevice " + deviceSn);
        addDeviceCount++;
        showDialog("");
        // serialNo is empty when pairing was accepted without device info, and it is sent that
        // way.
        RetrofitUtils.getInstance()
                .create(MainPageApi.class)
                .addDevice(deviceSn, serialNo, pairType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>() {
                    @Override
                    public void _onNext(final ApiModel apiModel) {
                        LogUtil.d("---addDevice+third step------>", "onNext: " + apiModel.getErr_msg());
                        if (!isText) {
                            // Only err_code 0 counts as bound. It sets isText first, so a retried
                            // request that also succeeds cannot open a second rename prompt.
                            if (apiModel.getErr_code() == 0) {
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
                                // A server refusal is not retried. It shows the tip and the finish
                                // button so the user can leave.
                                dismissDialog();
                                LogUtil.d("---addDevice+third step------>", "post-> /device/add --> onNext:code -> " + apiModel.getErr_code() + "-->false");
                                doTipShow(apiModel.getErr_msg() + "...");
                                CommonUtil.showDebugToast(mContext, "error: A1053");
                                ivClickYes.setVisibility(View.VISIBLE);
                                RunningContext.setApLogErre(mContext, "A1053");

                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        if (!isText) {
                            CommonUtil.showDebugToast(mContext, "error: A1054");
                            RunningContext.setApLogErre(mContext, "A1054");
                            LogUtil.d("---addDevice+third step------>", "post-> /device/add -->  onError: " + msg);
                            // Retries only transport errors, with the runnable built in addFaction
                            // for the same serial.
                            mPosthandler.postDelayed(mPostrunnable, 5000);
                        }
                    }
                });
    }

    /**
     * 更新服务器的信息
     */
    private void doUpSerialNo() {
        // Publishes the paired device info globally, even when it is null.
        DeviceStaustContext.mDeviceInfo = deviceInfo;
        // Nothing is uploaded when pairing produced no device info. The server reply is ignored
        // either way.
        if (DeviceStaustContext.mDeviceInfo != null) {
            String inFo = CommonUtil.deviceInfo();
            RetrofitUtils.getInstance()
                    .create(MainPageApi.class)
                    .updateInfo(mDeviceItem.deviceSn, inFo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseCallback<ApiModel>() {

                        @Override
                        public void _onNext(ApiModel o) {

                        }

                        @Override
                        public void _onError(String msg) {

                        }
                    });

        }
    }

    CommonDialogRed mEditCommonDialogRed;

    /**
     * 提示是否重命名设备
     */
    private void doJump() {

        // Asks whether to rename. One listener checks for a firmware update when version and model
        // are known and closes otherwise. The other opens EditMessageActivity with mDeviceItem;
        // the outcome then arrives through mBroadcastReceiver.
        mEditCommonDialogRed = CommonDialogRed.create(renameStr, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Version and model come only from a successful device info read during pairing,
                // so a pair accepted without info skips the update check.
                if (!TextUtils.isEmpty(mSoftVersion) && !TextUtils.isEmpty(mDeviceModel)) {
                    showDialog("");
                    LogUtil.d("---dismiss------>", "1");
                    checkUpdateFromServce(mDeviceModel, mSoftVersion, mDeviceSn);
                } else {
                    dismissDialog();
                    doBack();
                }
                mEditCommonDialogRed.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is dismissed but this screen stays open underneath; it is closed
                // later by the broadcast handling.
                startActivity(new Intent(mContext, EditMessageActivity.class)
                        .putExtra("DeviceItem", mDeviceItem));
                mEditCommonDialogRed.dismiss();
            }
        }, noStr, yesStr);

        mEditCommonDialogRed.show(getSupportFragmentManager(), mEditCommonDialogRed.getTag());
    }

    /**
     * Shows the tip link that leads to the pairing error help screen.
     */
    private void doTipShow(String context) {
        tvClickTip.setVisibility(View.VISIBLE);
    }


    @Override
    public void onDestroy() {
        // Cleanup runs after super.onDestroy. Pending retry posts are removed and the receiver is
        // unregistered.
        super.onDestroy();
        if (handler != null) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        // Setting isText here makes any callback that still arrives skip its retries and dialogs.
        isText = true;

        if (mPosthandler != null) {
            if (mPostrunnable != null) {
                mPosthandler.removeCallbacks(mPostrunnable);
            }
        }
        stopCountDown();
        // Passing true also sets isCountFinsh, which stops upgrade polling and version checks from
        // scheduling more work.
        stopUPCountDown(true);
    }


    /**
     * Pairing deadline of 120 s, given by time when this field is initialised. onTick has no
     * effect; only onFinish matters.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(time, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (timeLoad != null) {
            }
        }

        @Override
        public void onFinish() {
            showToast(device_common_timeout);
            // isCamOut lets the title back button finish at once instead of asking for
            // confirmation.
            isCamOut = true;
            if (timeLoad != null) {
                timeLoad.setEnabled(true);
                timeLoad.setText("" + connect_step4_tip);
            }
            if (ivClickYes != null) {
                ivClickYes.setVisibility(View.VISIBLE);
            }
            // Marks pairing as ended so onBackPressed takes the timeout path while updata is still
            // false.
            isOnBack = true;
            dismissDialog();
            // stopCountDown sets isaddFactio, so getDeviceSn and addFaction results that arrive
            // after the timeout are dropped.
            stopCountDown();
            doTipShow(device_common_timeout);
            // Logs A1050 only when the server never returned a serial. A timeout during pairing or
            // binding does not log it.
            if (!isGetservice) {
                CommonUtil.showDebugToast(mContext, "error: A1050");
                RunningContext.setApLogErre(mContext, "A1050");
            }
        }
    };

    /**
     * Cancelling first makes start() begin again from the full length even if the timer was
     * already running.
     */
    private void startCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer.start();
        }
    }

    private void stopCountDown() {
        // Set before cancelling, so every caller — timeout, success and the sixth failed pair —
        // closes the pairing gate.
        isaddFactio = true;
        mCountDownTimer.cancel();
        // The step text is restored only when no bind has succeeded.
        if (!isText) {
            if (timeLoad != null) {
                timeLoad.setText(Html.fromHtml(connect_step4));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The title back button asks for confirmation until the pairing timer has expired;
        // afterwards it finishes directly.
        int viewId = v.getId();
        if (viewId == R.id.iv_common_title_back) {
            if (isCamOut) {
                finish();
            } else {
                builder = new BaseFullDialog.Builder(this);
                mBaseFullDialog = builder.setlayout(R.layout.cach_dalog)
                        .style(R.style.common_alert_dialog)
                        .setText(R.id.tv_dialog_content, mContext.getResources().getString(R.string.alert_android_are_your_leaving))
                        .addViewClick(R.id.btn_dialog_left, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mBaseFullDialog.dismiss();
                            }
                        }).addViewClick(R.id.btn_dialog_right, new View.OnClickListener() {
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
            // A screen that fetched its serial from the server closes through doBack and its
            // broadcast; one launched with a serial only finishes.
            if (pairType == 2) {
                doBack();
            } else {
                finish();
            }
        } else if (viewId == R.id.tv_click_tip) {
            startActivity(new Intent(mContext, AddLastErrorParActivity.class));
        }
    }


    /**
     * Opens a session with certificate checking and adds a user entry with an empty name, closing
     * the session only if it opened.
     */
    public void addUser() {
        int status = ECDeviceApiHelpUitls.openSessionCheckCert();
        List<DeviceUserInfo> deviceUserInfos = new ArrayList<>();
        if (status == 0) {
            DeviceUserInfo userInfo = new DeviceUserInfo();
            mECDeviceApi.addUser("", userInfo);
            mECDeviceApi.closeSession();
        }
    }

    @Override
    public void onBackPressed() {
        // Timeout without success: pairType 2 broadcasts on close, pairType 1 just finishes. Every
        // other case, including after a successful bind, broadcasts.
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
     * Broadcasts add_device_success and finishes. mBroadcastReceiver receives the same action, but
     * by then isFinishing() is true and it returns.
     */
    private void doBack() {
        Intent intent = new Intent();
        intent.setAction("add_device_success");
        sendBroadcast(intent);
        finish();
    }


    /**
     * 检查更新
     */

    private boolean isGetPost = false;

    private void checkUpdateFromServce(final String deviceModel, final String revision, final
    String deviceSn) {
        if (TextUtils.isEmpty(deviceModel) || TextUtils.isEmpty(revision) ||
                TextUtils.isEmpty(deviceSn)) {
            doBack();
            return;
        }
        // Kept so getSoftVersion can tell when the device reports a different version after an
        // upgrade.
        oldRevision = revision;
        RetrofitUtils.getInstance()
                .create(AccountApi.class)
                .checkDeviceUpdate(revision, deviceModel, deviceSn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<CheckDeviceUpdate>>() {
                    // onCompleted fires after every successful onNext, so doBack runs here only
                    // when none of the branches below has already closed the screen.
                    @Override
                    public void onCompleted() {
                        LogUtil.d("---dismiss------>", "2");
                        if (!isFinishing()) {
                            doBack();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.d("---dismiss------>", "3");
                        dismissDialog();
                        if (!CommonUtil.isTopActivity(mContext, "Equipment_conf_par_Activity")) {
                            LogUtil.d("sander", "当前页面不是这个activity，应该发送完成");
                        } else {
                            doBack();
                        }

                    }

                    @Override
                    public void onNext(ApiModel<CheckDeviceUpdate> checkDeviceUpdateApiModel) {
                        LogUtil.d("---dismiss------>", "4");
                        // isGetPost is set once the update has been handed off, so a second reply
                        // cannot broadcast again.
                        if (!isGetPost) {
                            if (checkDeviceUpdateApiModel.getErr_code() == 0) {

                                boolean isFlag = checkDeviceUpdateApiModel.getResult().isFlag();
                                notes = checkDeviceUpdateApiModel.getResult().getNotes();
                                vsionNew = checkDeviceUpdateApiModel.getResult().getRevision();
                                dismissDialog();
                                // Only a flagged update of type 1 is handed on. Any other answer
                                // closes through doBack, and a non-zero err_code leaves the close
                                // to onCompleted.
                                if (isFlag && checkDeviceUpdateApiModel.getResult().getType() == 1) {
                                    // 升级
                                    LogUtil.d("---dismiss------>", "5");
                                    Intent intent = new Intent();
                                    intent.setAction("add_device_success");
                                    // Limits the broadcast to this app. It carries everything
                                    // needed to start the upgrade elsewhere, including
                                    // mDeviceItem, the release notes and the battery level.
                                    intent.setPackage(getPackageName());
                                    intent.putExtra("deviceModel", deviceModel);
                                    intent.putExtra("revision", revision);
                                    intent.putExtra("deviceSn", deviceSn);
                                    intent.putExtra("updataType", 1);
                                    intent.putExtra("DeviceItem", mDeviceItem);
                                    intent.putExtra("notes", notes);
                                    intent.putExtra("deviceBattery", deviceInfo.deviceBattery);
                                    sendBroadcast(intent);
                                    // Set before finish() so the onCompleted that follows sees
                                    // isFinishing() and does not call doBack again.
                                    isGetPost = true;
                                    finish();
                                } else {
                                    LogUtil.d("---dismiss------>", "6");
                                    doBack();
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Session status that checkUpdata reports with the device-busy dialog instead of the generic
     * timeout.
     */
    private static final int OPEN_SESSION_FAILED = 255;
    CommonDialogRed mInformationNotice = null;
    CommonDialogConfirmUpgrde mCommonDialogConfirmUpgrde = null;

    /**
     * Release notes from the update check, shown in the upgrade confirmation.
     */
    private String notes = "";

    /**
     * True once the upgrade watchdog has expired or stopUPCountDown(true) has run. Progress
     * polling and version checks return at once while it is set.
     */
    private boolean isCountFinsh = false;
    /**
     * Stays true until the first progress above 0 opens the progress dialog. The watchdog uses it
     * to decide which dialog to dismiss.
     */
    private boolean isFrist = true;


    /**
     * Refuses the upgrade when the battery is below 30: a level of 29 shows the warning, whose
     * buttons both close the screen, while 30 shows the confirmation. Confirming starts
     * checkUpdata.
     */
    private void doUpdataSystem() {
        if (deviceInfo.deviceBattery < 30) {
            CommonDialogRed.create(mContext.getResources()
                    .getString(R.string.toast_common_battery_30_alert), new View.OnClickListener() {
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

                //对话框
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


    /**
     * check device sys update
     */
    public void checkUpdata() {
        // Asks the camera to fetch its firmware from the server named by Content.BaseUrlType over
        // port 443 with security enabled. On success it starts the watchdog and progress polling.
        showDialog("");
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        Boolean result;
                        // The session status is kept in mStatus, so onNext can show the busy
                        // dialog for OPEN_SESSION_FAILED.
                        mStatus = ECDeviceApiHelpUitls.openSession();

                        if (mStatus != 0) {
                            errorMessage = "open session failed,status = " + mStatus;
                            result = false;
                        } else {
                            DeviceUpdateRequestInfo updateRequestInfo = new DeviceUpdateRequestInfo();
                            String url = Content.BaseUrlType;
                            updateRequestInfo.server_name = url;
                            updateRequestInfo.rest_api_path = "/device/api";
                            updateRequestInfo.port = 443;
                            updateRequestInfo.secured = 1;
                            updateRequestInfo.latest_info = "latestFwPackageInfo";
                            updateRequestInfo.all_info = "allFwPackageInfo";

                            // Status 0 starts the update and status 2 means the firmware is
                            // already current; any other value is a failure. Only 0 goes on to
                            // polling.
                            mStatus = mECDeviceApi.pleaseUpdate(mDeviceItem.deviceSn, updateRequestInfo);
                            if (mStatus == 0) {
                                result = true;
                            } else {
                                if (mStatus == 2) {
                                    errorMessage = getString(R.string.toast_device_sys_latest);
                                    result = false;
                                } else {
                                    errorMessage = "please update failed,status = " + mStatus;
                                    result = false;
                                }
                            }
                        }
                        return result;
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
                        if (!isFinshBack && CommonUtil.isTopActivity(Equipment_conf_par_Activity.this, "Equipment_conf_par_Activity")) {
                            doBack();
                        }
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // The watchdog starts without the visible countdown, and initDalog must
                        // run before polling because the progress branch shows mBaseFullDialog and
                        // writes to mProgressBar.
                        if (aBoolean) {
                            doCountTimer(false);
                            initDalog();
                            getDeviceUpdateStatusInfo();
                        } else {
                            dismissDialog();
                            // Both failure dialogs close the screen when confirmed.
                            if (mStatus == OPEN_SESSION_FAILED) {
                                CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_device_common_255_busy), mContext.getResources().getString(R.string.alert_common_ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        doBack();
                                    }
                                }, Gravity.CENTER, 1).show(getSupportFragmentManager(), "");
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
     * 初始化升级进度弹框
     */
    public void initDalog() {
        // Resetting to 0 makes the first progress reading above 0 open the progress dialog, and
        // makes any later drop below a reached value count as a failure.
        lastProgress = 0;
        builder = new BaseFullDialog.Builder(mContext);
        mBaseFullDialog = builder.setlayout(R.layout.checkupdata)
                .style(R.style.common_alert_dialog)
                .setText(R.id.tv_dialog_content, getString(R.string.key_device_sys_update))
                .build();
        mBaseFullDialog.setCancelable(false);
        // The countdown text stays hidden until doCountTimer(true) shows it in the final stage.
        tv_time = builder.getTextView(R.id.tv_time);
        tv_time.setVisibility(View.INVISIBLE);
        mProgressBar = builder.getProssbar(R.id.progress_bar);
        choose = builder.getImageView(R.id.choose);
        choose.setVisibility(View.GONE);
        btn_dialog_left = builder.getButton(R.id.btn_dialog_left);
        btn_dialog_left.setText(getString(R.string.toast_download));
    }


    /**
     * 获取系统升级进度
     */
    public void getDeviceUpdateStatusInfo() {
        // Polls upgrade progress about every 3 s (sleep plus query) while isCountFinsh is false.
        // Each branch either schedules the next poll, hands off to getSoftVersion, or ends with a
        // dialog.
        if (!isCountFinsh) {
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    LogUtil.d("sander", "开始请求数据");
                    try {
                        // The sleep sets the polling interval. It runs on the io thread, so the UI
                        // is not blocked.
                        Thread.sleep(3000);
                    } catch (Exception e) {
                    }
                    mDeviceUpdateInfo = new DeviceUpdateInfo();
                    // Queries by mdeviceSn, the same serial stored in mDeviceItem during pairing.
                    int mstatus = mECDeviceApi.queryUpdateProgess(mdeviceSn, mDeviceUpdateInfo);

                    if (mstatus == 0) { //设备正常返回
                        failNum = 0;
                        subscriber.onNext("1");
                    } else {
                        failNum = failNum + 1;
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
                        public void onError(Throwable e) {
                            // Only 40 failures in a row end the upgrade, which is at least 40 × 3
                            // s = 120 s of waiting. A single success in between resets the count.
                            if (failNum >= 40) {  // 失败达到40次，视为查询进度已不可用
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
                                // Failures below the limit poll again straight away; the 3 s sleep
                                // inside the request paces them.
                                getDeviceUpdateStatusInfo();
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            LogUtil.d("sander", "这里在等待结果 " + o);
                            // The final stage starts at 95 and up, not only at 100. With readings
                            // 0, 12, 40, 40, 96: 0 keeps polling; 12 opens the dialog and restarts
                            // the watchdog; the second 40 polls without a restart; 96 restarts it
                            // with a visible countdown and stops polling.
                            if (mDeviceUpdateInfo.progress >= 100 - 5) {
                                // 升级结束
                                mProgressBar.setProgress(mDeviceUpdateInfo.progress);
                                // The watchdog restarts only when progress has grown, so a device
                                // stuck at one value still times out after two minutes.
                                if (mDeviceUpdateInfo.progress > lastProgress) {
                                    stopUPCountDown(false);
                                    doCountTimer(true);
                                }
                                lastProgress = mDeviceUpdateInfo.progress;
                                // Polling stops here. After 5 s getSoftVersion takes over and
                                // checks until the reported version changes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getSoftVersion(true);
                                    }
                                }, 5 * 1000);  //定时器 5 秒
                            } else if (mDeviceUpdateInfo.progress < lastProgress) { // 此种情况表示开始升级正常后，中间过程 progress == 0.
                                // A reading below the last one, such as 40 then 0, is treated as a
                                // failed upgrade. stopUPCountDown(true) also blocks any further
                                // polling.
                                LogUtil.d("sander", "这里是升级过程中非正常的状态");
                                // Stops the watchdog with isCountFinsh true before the session
                                // closes, so no poll or timeout dialog follows.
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
                            } else if (mDeviceUpdateInfo.progress > 0) { // process is running
                                // Only the first reading above 0 swaps the loading dialog for the
                                // progress dialog, because lastProgress is 0 only until then.
                                if (lastProgress == 0) {
                                    dismissDialog();
                                    LogUtil.d("mBaseFullDialog-->", "856");
                                    mBaseFullDialog.show();
                                    LogUtil.d("mBaseFullDialog-->", "打开进度对话框867");
                                }
                                isFrist = false;
                                // stopUPCountDown(false) must come before doCountTimer, because
                                // doCountTimer replaces the field and only cancels the new
                                // instance.
                                if (mDeviceUpdateInfo.progress > lastProgress) {
                                    stopUPCountDown(false);
                                    doCountTimer(false);
                                }
                                mProgressBar.setProgress(mDeviceUpdateInfo.progress);
                                lastProgress = mDeviceUpdateInfo.progress;
                                btn_dialog_left.setText(getString(R.string.alert_android_upgrading));
                                btn_dialog_left.setClickable(false);
                                LogUtil.d("mBase-->", "881");
                                // Polls again right away; the 3 s sleep inside the request sets
                                // the pace.
                                getDeviceUpdateStatusInfo();
                            } else { //执行失败
                                // Reached only when progress is still 0 and nothing has been
                                // reached yet, so waiting for the upgrade to start just keeps
                                // polling.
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
     * Builds a new two-minute watchdog each time. The caller must stop the previous one through
     * stopUPCountDown, since only the new instance is cancelled and started here.
     */
    private void doCountTimer(final boolean isShowTime) {
        mUPCountDownTimer = new CountDownTimer(mCountTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining seconds are shown only for the final stage, for example 87s after
                // 33 s of waiting.
                if (mBaseFullDialog != null && isShowTime) {
                    tv_time.setVisibility(View.VISIBLE);
                    tv_time.setText(millisUntilFinished / 1000 + "s");
                }
                LogUtil.d("mCountDownTimer----->", "还剩" + millisUntilFinished / 1000 + "引发定时炸弹");
            }

            @Override
            public void onFinish() {
                // Set first so any pending poll or version check returns without doing work.
                isCountFinsh = true;
                // Before the progress dialog has appeared only the loading dialog is open;
                // afterwards the progress dialog is the one to close.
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

    /**
     * Cancel then start restarts the countdown from the full two minutes.
     */
    private void startUPCountDown() {
        if (mUPCountDownTimer != null) {
            mUPCountDownTimer.cancel();
            mUPCountDownTimer.start();
        }
    }

    /**
     * true stops the upgrade for good; false only pauses the watchdog before a restart and leaves
     * polling running.
     */
    private void stopUPCountDown(boolean ish) {
        isCountFinsh = ish;
        if (mUPCountDownTimer != null) {
            mUPCountDownTimer.cancel();
        }
    }

    /**
     * Reads the device info and parameters in one session and compares the firmware version with
     * oldRevision. A change means success; otherwise it checks again every 5 s until the version
     * changes or the watchdog sets isCountFinsh. With knowNew false, a failure shows the offline
     * dialog instead of retrying.
     */
    public void getSoftVersion(final boolean knowNew) {
        if (!isCountFinsh) {
            Observable.just("")
                    .map(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            int status = ECDeviceApiHelpUitls.openSession();
                            Boolean result;
                            if (status == 0) {
                                deviceInfo = new DeviceInfo();
                                // Uses the extended info call; its status alone decides success,
                                // while the parameter read result is not checked.
                                int deviceInfoStatus = mECDeviceApi.getDeviceInfoExt(mdeviceSn, deviceInfo);
                                paramInfo = new DeviceParamInfo();
                                // paramInfo is kept for doParamInfoTure once the new version is
                                // confirmed.
                                ECDeviceApiHelpUitls.getParamInfo(mDeviceItem, paramInfo);
                                mECDeviceApi.closeSession();
                                if (deviceInfoStatus == 0) {
                                    result = true;
                                } else {
                                    errorMessage = "get device info failed,status = " + deviceInfoStatus;
                                    result = false;
                                }
                            } else {
                                errorMessage = "open session failed,status = " + status;
                                result = false;
                            }
                            return result;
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
                            // In the final stage the device may be rebooting, so errors are
                            // retried instead of being reported as offline.
                            if (knowNew) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getSoftVersion(true);
                                    }
                                }, 5000);
                            } else {
                                dismissDialog();
                                doShowDialog();
                            }
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            dismissDialog();
                            if (aBoolean) {
                                DeviceStaustContext.mDeviceInfo = deviceInfo;
                                // A null version keeps the previous value of softVersion, which
                                // starts as "".
                                if (deviceInfo.softVersion != null) {
                                    softVersion = deviceInfo.softVersion;
                                }
                                // Any version other than the one sent to the update check, for
                                // example a new revision in place of the old, ends the upgrade;
                                // stopUPCountDown(true) then stops further checks.
                                if (!softVersion.equals(oldRevision)) {
                                    stopUPCountDown(true);
                                    if (mBaseFullDialog != null) {
                                        mBaseFullDialog.dismiss();
                                        mECDeviceApi.closeSession();
                                    }
                                    // Reapplies detection settings from the freshly read
                                    // parameters before the success dialog appears.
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
                                    // Same version as before means the device has not switched
                                    // yet, so it checks again after 5 s.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getSoftVersion(true);
                                        }
                                    }, 5000);
                                }
                            } else {
                                if (knowNew) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getSoftVersion(true);
                                        }
                                    }, 5000);
                                } else {
                                    doShowDialog();
                                }
                                LogUtil.d("errorMessage", errorMessage);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private String vsionNew = "";

    private String softVersion = "";

    /**
     * Keeps smart detection and arming consistent. With smartDetect 1 and armed 0 it arms the
     * device. With faceRecognition 1 and smartDetect 0 it turns smart detection on, and setBody
     * then arms the device if needed. The two conditions exclude each other on smartDetect, so at
     * most one call is made.
     */
    private void doParamInfoTure() {
        if (paramInfo.smartDetect == 1 && paramInfo.armed != 1) {  //如果智能视觉开启，需要开启监测运动
            setalarm_toggle(true);
        }
        if (paramInfo.faceRecognition == 1 && paramInfo.smartDetect != 1) {  //将人脸识别开启，添加至智能视觉，这里智能视觉为属性
            setBody((byte) 1);
        }
    }

    /**
     * Writes the armed switch in its own session on an io thread. On success it updates the shared
     * parameter copy; failures are ignored.
     */
    public void setalarm_toggle(final boolean open) {
        showDialog("");
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        int status = ECDeviceApiHelpUitls.openSession();
                        // Maps the flag to the byte the device expects: true → 1, false → 0.
                        final int armedValue = open ? 1 : 0;
                        LogUtil.i("setalarm_toggle", "call: " + status);
                        Boolean result;
                        if (status == 0) {
                            int mstatus = ECDeviceApiHelpUitls.setArmedSwitch(mDeviceItem, (byte) armedValue);
                            mECDeviceApi.closeSession();
                            if (mstatus == 0) {
                                result = true;
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                        return result;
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
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Only the shared copy in DeviceStaustContext is updated, and only when it
                        // exists.
                        if (aBoolean) {
                            if (DeviceStaustContext.mParamInfo != null) {
                                DeviceStaustContext.mParamInfo.armed = 1;
                            }
                        }
                    }
                });
    }

    /**
     * Writes the smart detection value b in its own session. On success it arms the device if the
     * parameters read in getSoftVersion showed it disarmed.
     */
    public void setBody(final byte b) {
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        int status = ECDeviceApiHelpUitls.openSession();
                        LogUtil.i("1111111111", "call: " + status + "deviceSn:" + mDeviceItem.deviceSn);
                        Boolean result;
                        if (status == 0) {
                            int mDeviceStatus = ECDeviceApiHelpUitls.setSmartDetect(mDeviceItem, b);
                            LogUtil.i("1111111111", "mDeviceStatus: " + mDeviceStatus);
                            mECDeviceApi.closeSession();
                            if (mDeviceStatus == 0) {
                                result = true;
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                        return result;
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
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            // Smart detection needs arming, so a success is followed by
                            // setalarm_toggle when paramInfo showed armed other than 1.
                            if (paramInfo.armed != 1) { // 如果布防开关是关的，请再次开启
                                setalarm_toggle(true);
                            }
                            if (DeviceStaustContext.mParamInfo != null)
                                DeviceStaustContext.mParamInfo.smartDetect = 1;
                        }
                    }
                });
    }


    /***
     * 设备离线提示
     */
    private void doShowDialog() {
        // The dialog is shown only while the screen is alive and not already on its way back;
        // confirming closes through doBack.
        if (!isFinshBack && Equipment_conf_par_Activity.this != null && !isDestroyed() && !isFinishing()) {
            CommonDialogConfirm mRedNotice = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_device_common_offline), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doBack();
                }
            });
            mRedNotice.show(getSupportFragmentManager(), "");
        }
    }



    /**
     * Shared by the timeout, failure and success dialogs; each new dialog replaces it, and each
     * click handler dismisses whichever one is stored.
     */
    CommonDialogConfirm mRedNotice = null;

}
