/*
 * Hosts the app's home screen: a bottom RadioGroup switches between three tab fragments (device
 * list, alerts, profile), which are created lazily and shown or hidden in one FragmentManager
 * container. Launch intents, new intents and in-app "add_device_success" broadcasts pick the tab,
 * open an alert video or a web page, or start a camera firmware upgrade. The upgrade is a chain of
 * asynchronous steps: a confirmation dialog, an update request on an IO thread, progress polling,
 * a 120 s watchdog CountDownTimer that restarts whenever progress rises, and version polling until
 * the device reports a version different from the paired one, after which arming and detection
 * settings are restored. Each onResume also resends the Firebase push token with delayed retries,
 * restarts KeepTokenService and asks the server whether a newer app build exists. Fields such as
 * isCountFinsh, lastProgress, isFrist and isShowUpdata carry state between these callbacks, which
 * all finish on the main thread.
 */
package com.jalvadex.portablecamera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.playback.AlertsMainFragment;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalvadex.appar.nato_service.SDNatoService;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.DeviceStaustContext;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.device_list.DeviceListFragment;
import com.jalvadex.common.dialog.BaseFullDialog;
import com.jalvadex.common.dialog.CommonDialogConfirm;
import com.jalvadex.common.dialog.CommonDialogRed;
import com.jalvadex.common.dialog.CommonDialogShowTip;
import com.jalvadex.common.dialog.newdialog.CommonDialogConfirmUpgrde;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.UserInfo;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.CheckAppUpdate;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.service.KeepTokenService;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.SharedPrefConfig;
import com.jalvadex.common.utils.VersionHelper;
import com.jalvadex.ec.device.DeviceInfo;
import com.jalvadex.ec.device.DeviceParamInfo;
import com.jalvadex.ec.device.DeviceUpdateInfo;
import com.jalvadex.ec.device.DeviceUpdateRequestInfo;
import com.jalvadex.ec.device.ECDeviceApi;
import com.jalvadex.user.Profilefragment;
import com.jalvadex.user.webactivity.WebActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Registered with ARouter under this path, so other modules can open it by path string instead of
 * by class reference.
 */
@Route(path = "/appNew/MainActivity")
public class MainActivity extends BaseActivity {


    /**
     * Rebuilt on every setSelect call; each transaction is used once and committed there.
     */
    private FragmentTransaction mFragmentTransaction;
    /**
     * Replaced with a new instance when setSelect(0) receives a non-empty param; the old one stays
     * hidden in the manager.
     */
    private DeviceListFragment mMain_fragment_1;  //首页
    /**
     * Created by setSelect(1); code that calls setFragmentType on it checks the alerts tab first,
     * so the tab listener has already created it.
     */
    private AlertsMainFragment mMain_fragment_2;  //录像文件列表
    private Profilefragment mMain_fragment_3;  //个人中心页面
    private FragmentManager mFragmentManager;
    private RadioGroup rgroup;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long backPressedTime;
    /**
     * Replaced by getSoftVersion on each version query and published to DeviceStaustContext when
     * the query succeeds.
     */
    DeviceInfo deviceInfo;
    /**
     * Parameters read during the version check; doParamInfoTure and setBody use them to decide
     * which settings to restore.
     */
    private DeviceParamInfo paramInfo;
    /**
     * The app-update prompt, kept so that a later checkoutUpdate can dismiss the previous prompt
     * before it shows a new one.
     */
    private CommonDialogShowTip dialog;
    /**
     * These views belong to the upgrade progress dialog and are looked up by initDalog; they stay
     * null until the first successful update request, and the polling callbacks only use them
     * after that point.
     */
    Button btn_dialog_left;
    ImageView choose;
    TextView tv_time;
    ProgressBar mProgressBar;
    /**
     * Battery level taken from the broadcast's deviceBattery extra, and 0 when that extra is
     * missing; doUpdataSystem refuses to upgrade below 30. As a signed byte it holds -128 to 127.
     */
    public byte deviceBattery;
    /**
     * Device that the upgrade targets, replaced by each device broadcast; checkUpdata,
     * getSoftVersion, setalarm_toggle and setBody read it.
     */
    private DeviceItem mDeviceItem;
    /**
     * The application's device API instance, taken in onCreate.
     */
    ECDeviceApi mECDeviceApi;
    /**
     * Written on the IO thread by checkUpdata and read on the main thread in its onNext to choose
     * which failure dialog to show.
     */
    int mStatus;
    /**
     * Serial used for progress and device-info queries, taken from the broadcast's deviceSn extra;
     * it is separate from mDeviceItem.deviceSn, which the update request uses.
     */
    private String mdeviceSn;
    private String oldRevision;
    /**
     * Holds the text of the last failed device call; the shown code only writes it to the log.
     */
    private String errorMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        rgroup = findViewById(R.id.rgroup);
        // The listener must be attached before any rgroup.check below, because those checks rely
        // on it to create and show the target fragment.
        setClickListener();
        // Here a missing type defaults to 0, so a plain launch shows the device list; a
        // notification launch with type 1 opens the alerts tab further down instead.
        if (getIntent().getIntExtra("type", 0) == 0) {
            setSelect(0, "");
        }
        // fromLanguageType 1 selects the profile tab; 2 selects the alerts tab with fragment type
        // 2.
        if (getIntent().getIntExtra("fromLanguageType", 0) == 1) {
            rgroup.check(R.id.main_tab_convenience);
        }

        if (getIntent().getIntExtra("fromLanguageType", 0) == 2) {
            rgroup.check(R.id.main_tab_category);
            // When the selection changes, the check above runs the listener synchronously; the
            // listener calls setSelect(1), which creates mMain_fragment_2 before this line uses
            // it. setSelect(1) also resets the type to 0, so the type has to be set afterwards.
            mMain_fragment_2.setFragmentType(2);
        }

        if (getIntent().getIntExtra("type", 0) == 1) {
            getNotificationPlayVideo();   //通知过来了，马上就播放视频
        }

        // A launch URI is rebuilt from its scheme and encoded scheme-specific part joined with
        // "://", and the result goes to a new DeviceListFragment; handleIntent joins the same
        // parts with ":".
        if (getIntent().getData() != null) {
            Uri data = getIntent().getData();
            String scheme = data.getScheme();
            String encodedSchemeSpecificPart = data.getEncodedSchemeSpecificPart();
            String string = scheme + "://" + encodedSchemeSpecificPart;
            setSelect(0, string);
        }
        // Only the "add_device_success" action reaches mBroadcastReceiver; from API 33 on it is
        // registered as not exported, so broadcasts from other apps are not delivered to it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("add_device_success");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, intentFilter);
        }
        // handleIntent runs here as well, so the launch extras are read both by the checks above
        // and by handleIntent.
        Intent intent = getIntent();
        handleIntent(intent);
        // Marks the home screen as loaded for the rest of the app; onDestroy clears the flag.
        PTCApplication.isHomeLoaded = true;
        // These are assigned after handleIntent, which does not read them.
        mECDeviceApi = PTCApplication.deviceApi;
        mDeviceItem = new DeviceItem();
        deviceInfo = new DeviceInfo();
        // Requests storage, camera, location and microphone permissions with request code 115
        // through the inherited helper, passing along the rationale string.
        requestFristPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,},
                mContext.getResources().getString(R.string.toast_android_permissions_on_read), 115);
    }

    /**
     * The body is empty and super is not called, so no fragment or view state is written to
     * outState; a recreated activity builds its tab fragments afresh through setSelect.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Shows the app-update prompt with the server's notes. isMandatory is parsed as an integer and
     * passed to the dialog as its mode, and 1 is treated as mandatory; a non-numeric value makes
     * parseInt throw NumberFormatException.
     */
    private void checkoutUpdate(String udateAppStr, String newVersion, String isMandatory) {
        int isGone = 0;
        if (!TextUtils.isEmpty(isMandatory)) {
            isGone = Integer.parseInt(isMandatory);
        }
        // PTCApplication.isShouleUpdata stays 1 after the first prompt, so a non-mandatory prompt
        // appears once per application process, while a mandatory one (isGone 1) appears on every
        // check. Example: type "0" arriving twice shows the prompt the first time and returns
        // early the second time.
        if (PTCApplication.isShouleUpdata == 1 && isGone != 1) { //属于非强制更新状态下
            return;
        } else {
            PTCApplication.isShouleUpdata = 1;
        }
        // A prompt left open by an earlier check is dismissed, so two prompts never stack.
        if (dialog != null) {
            dialog.dismiss();
        }
        final int finalIsGone = isGone;
        dialog = CommonDialogShowTip.create(mContext.getResources().getString(R.string.alert_device_app_update_pgtitle), udateAppStr, mContext.getResources().getString(R.string.key_device_sys_update_yes),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A mandatory prompt stays on screen after the tap; a non-mandatory one
                        // closes before the download page opens.
                        if (finalIsGone != 1) {
                            dialog.dismiss();
                        }
                        downloadNewApk();
                    }


                }, isGone, Gravity.CENTER);
        dialog.show(getSupportFragmentManager(), "");
    }


    /**
     * 打开浏览器下载页面
     */
    private void downloadNewApk() {
        // Plain VIEW intent for a fixed download page, opened by whichever installed app handles
        // web links.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("https://downloads.example/static/download.html");
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Launch app detail.
     *
     * @param ctx    the ctx
     * @param appPkg the app pkg
     */
    public static void launchAppDetail(Context ctx, String appPkg) {
        // Opens the store details page for appPkg, restricted to the com.android.vending package.
        // An empty package returns at once, and any exception, for example when that package is
        // not installed, is swallowed.
        try {
            if (TextUtils.isEmpty(appPkg)) return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Created during field initialisation on the main thread, so it posts the delayed push-token
     * retries to the main looper.
     */
    Handler mPushHandleToke = new Handler();
    /**
     * Retry step for setPushAent. It does nothing once the token has been stored, and count caps
     * these delayed retries at 10 for the life of this activity because count is never reset;
     * direct calls from onResume are not counted.
     */
    Runnable mPostrunnableToken = new Runnable() {
        @Override
        public void run() { //我们在主页这里做延迟设置token
            if (!isPushToken) {
                if (count < 10) {
                    count++;
                    setPushAent();
                }
            }
        }
    };

    /**
     * Set to true only when the server answers with err_code 0.
     */
    private boolean isPushToken = false; //判断当前已经把tonken发送到服务器了
    private int count = 0;

    /**
     * Sends the current Firebase token to the server with type "1" after subscribing to a topic. A
     * missing login returns without scheduling a retry. An empty token, a request error, or any
     * code other than 0 and 10003 schedules mPostrunnableToken after 3 s. Example: two request
     * errors followed by code 0 give three requests and then set isPushToken.
     */
    private void setPushAent() {
        SharedPrefConfig sharedPrefConfig = new SharedPrefConfig();
        // Reads "last_login" from the "config" preferences; an empty value means no stored login.
        sharedPrefConfig.open(this, "config");
        String user = sharedPrefConfig.getString("last_login", "");
        if (TextUtils.isEmpty(user) || RunningContext.getLoginTelInfo() == null) { //说明登录失效，目前sdk此时不能发送请求,待用户登录后恢复再操作
            return;
        }
        // getToken returns null until a token exists; TextUtils.isEmpty treats null like an empty
        // string, so that case takes the retry path below.
        String fireBaseToken = FirebaseInstanceId.getInstance().getToken();
        String type = "1";//发送到服务器
        LogUtil.d("FirebaseInstanceId--->", "获取到的token是 " + fireBaseToken);
        LogUtil.d("mainlog", "获取到的token是 " + fireBaseToken);
        if (!TextUtils.isEmpty(fireBaseToken)) {
            LogUtil.d("mainlog", "获取到的token是 " + fireBaseToken);
            // The topic subscription is repeated on every send that has a non-empty token.
            FirebaseMessaging.getInstance().subscribeToTopic("eyecloudCam");
            RetrofitUtils.getInstance().create(AccountApi.class).updatePushToken(fireBaseToken, type)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Request or parse failure: try again after 3 s.
                            mPushHandleToke.postDelayed(mPostrunnableToken, 3000);
                        }

                        @Override
                        public void onNext(ApiModel apiModel) {
                            // Code 10003 ends the retries without marking success; every other
                            // non-zero code retries.
                            if (apiModel.getErr_code() == 0) {
                                isPushToken = true;
                                LogUtil.d("mainlog", "用户的token设置成功");
                            } else if (apiModel.getErr_code() == 10003) {

                            } else {
                                mPushHandleToke.postDelayed(mPostrunnableToken, 3000);
                            }
                        }
                    });
        } else {
            mPushHandleToke.postDelayed(mPostrunnableToken, 3000);
        }
    }

    /**
     * Handles "add_device_success" broadcasts. jumpHomeTip 1 is ignored, and jumpRecorded 1 or 2
     * opens the alerts tab with that fragment type. Anything else refreshes the device list and
     * stores the device fields, and updataType 1 also opens the upgrade prompt unless one is
     * already in progress.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int jumpAlertUi = intent.getIntExtra("jumpRecorded", 0);
            int fromAlertUi = intent.getIntExtra("jumpHomeTip", 0);
            if (fromAlertUi == 1) {

            } else {
                if (jumpAlertUi == 1) {
                    // Checking the tab runs setSelect(1), which resets the type to 0, so
                    // setFragmentType has to follow the check.
                    rgroup.check(R.id.main_tab_category);
                    mMain_fragment_2.setFragmentType(1);
                } else if (jumpAlertUi == 2) {
                    rgroup.check(R.id.main_tab_category);
                    mMain_fragment_2.setFragmentType(2);
                } else {
                    // Tells the device list it is returning from a device screen, then reloads it
                    // with mode 1.
                    if (mMain_fragment_1 != null) {
                        mMain_fragment_1.setIsFromDeviceBack(1);
                        mMain_fragment_1.initData(1);
                    }
                    // These fields feed the upgrade: mDeviceItem for the update request, mdeviceSn
                    // for the progress and version queries, and deviceBattery for the battery
                    // check.
                    mDeviceItem = (DeviceItem) intent.getSerializableExtra("DeviceItem");
                    deviceBattery = intent.getByteExtra("deviceBattery", (byte) 0);
                    mdeviceSn = intent.getStringExtra("deviceSn");
                    // The version the camera ran when paired; the upgrade is done once it changes.
                    oldRevision = intent.getStringExtra("revision");
                    int type = intent.getIntExtra("updataType", 0);
                    if (type == 1) {//需要弹框，强制升级
                        notes = intent.getStringExtra("notes");
                        // isShowUpdata blocks a second prompt while one is waiting for the user or
                        // a request is still running.
                        if (!isShowUpdata) {
                            doUpdataSystem();
                        }
                    }
                }

            }
        }
    };

    /* Update plan =================================================================================================================================================*/

    /* Update plan
     * doUpdataSystem--> checkUpdata各方停止计时,只有成功获取回复, 才开始计时
     * */
    private boolean isBandDev = false;
    private String vsionNew = "";
    /**
     * Last version read by getSoftVersion; it starts empty and keeps its previous value when the
     * device reports null.
     */
    private String softVersion = "";// 设备升级版本号
    /**
     * Progress from the previous poll. It is -1 until initDalog sets it to 0, and it decides when
     * the progress dialog first appears, when the watchdog restarts and when progress has gone
     * backwards.
     */
    private int lastProgress = -1;
    /**
     * Watchdog timer; doCountTimer replaces it each time progress rises.
     */
    private CountDownTimer mUPCountDownTimer;
    private boolean updata = false;
    /**
     * Release notes from the broadcast, shown in the confirmation dialog.
     */
    private String notes = "";
    /**
     * Full-screen progress dialog built by initDalog and shown on the first poll that reports
     * progress above 0.
     */
    private BaseFullDialog mBaseFullDialog;
    private BaseFullDialog.Builder builder;
    /**
     * Count of consecutive failed progress queries; it is reset by a successful query and at the
     * 40-failure timeout.
     */
    private int failNum = 0;

    /**
     * Cleared when the battery check refuses the upgrade or when checkUpdata delivers a result.
     */
    private boolean isShowUpdata = false;

    CommonDialogRed mInformationNotice = null;
    CommonDialogConfirmUpgrde mCommonDialogConfirmUpgrde = null;

    /**
     * Failed update requests counted by checkUpdata; starting from 0, the sixth failure stops the
     * retries.
     */
    private int isUpdataCont = 0;

    /**
     * 请求升级失败时延迟重试
     */
    Handler mPosthandler = new Handler();
    /**
     * Posted 3 s after a failed update request; onDestroy removes it, so no retry runs once the
     * activity is gone.
     */
    Runnable mPostrunnable = new Runnable() {
        @Override
        public void run() {
            checkUpdata();
        }
    };


    /* Update Centent =================================================================================================================================================*/
    private void doUpdataSystem() {
        // Shows the upgrade confirmation when the battery allows it; confirming shows a waiting
        // dialog and sends the update request through checkUpdata.
        isShowUpdata = true;
        // Below 30 the upgrade is refused with a warning, and isShowUpdata is cleared so a later
        // upgrade broadcast can prompt again.
        if (deviceBattery < 30) {
            isShowUpdata = false;
            CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_common_battery_30_alert), null, 1).show(getSupportFragmentManager(), "");
            return;
        }
        int type = 1;
        if (type != 1) {//普通升级
            mInformationNotice = CommonDialogRed.create(notes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInformationNotice.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the retry counter before a fresh request.
                    isUpdataCont = 0;
                    showDialog("");
                    checkUpdata();
                    mInformationNotice.dismiss();

                }
            }, mContext.getResources().getString(R.string.alert_common_no),
                    mContext.getResources().getString(R.string.key_device_sys_update_yes), 1, 3);
            mInformationNotice.show(getSupportFragmentManager(), mInformationNotice.getTag());
        } else {
            // This confirmation has only a confirm action: it shows the waiting dialog, sends the
            // request and closes the prompt.
            mCommonDialogConfirmUpgrde = CommonDialogConfirmUpgrde.create(notes, getResources().getString(R.string.key_device_sys_update_yes), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog("");
                    checkUpdata();
                    mCommonDialogConfirmUpgrde.dismiss();
                }
            }, 3);
            mCommonDialogConfirmUpgrde.show(getSupportFragmentManager(), mCommonDialogConfirmUpgrde.getTag());
        }
    }

    /**
     * 请求设备升级，成功后开始计时并查询升级进度
     */
    public void checkUpdata() {
        // On an IO thread, opens a device session and asks the device to fetch an update from the
        // configured server on port 443 with secured set to 1. Status 0 is success; 2 (already up
        // to date) and every other status count as failures. This method closes no session; the
        // later terminal steps of the upgrade do.
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        boolean result = true;
                        //打开会话
                        mStatus = ECDeviceApiHelpUitls.openSession();
                        if (mStatus != 0) {
                            errorMessage = "open session failed,status = " + mStatus;
                            result = false;
                        } else {
                            //设置参数
                            DeviceUpdateRequestInfo requestInfo = new DeviceUpdateRequestInfo();
                            // The server host comes from Content.BaseUrlType; the other request
                            // fields are fixed values.
                            requestInfo.server_name = Content.BaseUrlType;
                            requestInfo.rest_api_path = "/device/api";
                            requestInfo.port = 443;
                            requestInfo.secured = 1;
                            requestInfo.latest_info = "latestFwPackageInfo";
                            requestInfo.all_info = "allFwPackageInfo";
                            //请求升级
                            mStatus = mECDeviceApi.pleaseUpdate(mDeviceItem.deviceSn, requestInfo);
                            if (mStatus == 0) {
                                result = true;
                            } else if (mStatus == 2) { //已经是最新的
                                errorMessage = getString(R.string.toast_device_sys_latest);
                                result = false;
                            } else {
                                errorMessage = "please update failed,status = " + mStatus;
                                result = false;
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
                        isShowUpdata = false;
                        if (isFinshBack || CommonUtil.isTopActivity(mContext, "MainActivity")) {

                        }
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Cleared on every result so that a later broadcast can prompt again.
                        isShowUpdata = false;
                        // On success: clear the watchdog flag, start a 120 s timer with no
                        // countdown text, build the hidden progress dialog and begin polling.
                        if (aBoolean) {
                            isCountFinsh = false;
                            doCountTimer(false);
                            initDalog();
                            getDeviceUpdateStatusInfo();
                        } else {
                            // Every failure, including status 2, is retried after 3 s. For
                            // example, failures 1 to 5 each schedule a retry, and the sixth closes
                            // the waiting dialog and shows the status-255 message or, for any
                            // other status, the timeout message.
                            isUpdataCont++;
                            if (isUpdataCont > 5) { //超过5次我们还要弹窗
                                dismissDialog();
                                if (mStatus == 255) {
                                    CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_device_common_255_busy), mContext.getResources().getString(R.string.alert_common_ok), null, Gravity.CENTER, 1).show(getSupportFragmentManager(), "");
                                } else {
                                    CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_camera_upgrade_timeout), null).show(getSupportFragmentManager(), "");
                                }
                            } else {
                                mPosthandler.postDelayed(mPostrunnable, 1000 * 3);
                            }
                        }
                    }
                });
    }

    /**
     * Builds the non-cancelable progress dialog from the checkupdata layout without showing it,
     * and sets lastProgress to 0 so the first positive poll can be recognised. The countdown text
     * and the choose image start out invisible.
     */
    public void initDalog() {
        lastProgress = 0;
        builder = new BaseFullDialog.Builder(mContext);
        mBaseFullDialog = builder.setlayout(R.layout.checkupdata).style(R.style.common_alert_dialog)
                .setText(R.id.tv_dialog_content, getString(R.string.key_device_sys_update)).build();
        choose = builder.getImageView(R.id.choose);
        mBaseFullDialog.setCancelable(false);
        tv_time = builder.getTextView(R.id.tv_time);
        tv_time.setVisibility(View.INVISIBLE);
        choose.setVisibility(View.INVISIBLE);
        mProgressBar = builder.getProssbar(R.id.progress_bar);
        btn_dialog_left = builder.getButton(R.id.btn_dialog_left);
        btn_dialog_left.setText(getString(R.string.toast_download));
    }

    /**
     * True until a poll reports progress above 0; the timeout handler uses it to decide whether
     * the waiting dialog or the progress dialog needs closing.
     */
    private boolean isFrist = true;
    /**
     * Filled by the latest progress query on the IO thread and read in onNext on the main thread.
     */
    private DeviceUpdateInfo mDeviceUpdateInfo;

    /**
     * Polls the upgrade progress once and schedules the next poll from its own callbacks, so only
     * one query is in flight at a time. Polling stops when isCountFinsh is set, when progress
     * reaches 95, when progress drops, or after 40 consecutive failed queries.
     */
    public void getDeviceUpdateStatusInfo() {
        if (isCountFinsh) return;
        Observable.create(new Observable.OnSubscribe<Object>() {
            @SuppressLint("DefaultLocale")
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                LogUtil.d("mainlog", "开始请求数据");
                try {
                    // This 3 s sleep is the polling interval for both the success and failure
                    // paths; an interruption just ends the sleep early.
                    Thread.sleep(3000);
                } catch (Exception e) {
                }
                mDeviceUpdateInfo = new DeviceUpdateInfo();
                LogUtil.d("mdeviceSn--------->", mdeviceSn);
                // Any non-zero status counts as a failed query.
                int mstatus = mECDeviceApi.queryUpdateProgess(mdeviceSn, mDeviceUpdateInfo);
                if (mstatus == 0) {
                    failNum = 0;
                    subscriber.onNext("1");
                } else {
                    failNum++;
                    LogUtil.d("mainlog", "请求结束，开始放回数据");
                    subscriber.onError(new Throwable("设备返回失败"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // After 40 consecutive failures, roughly two minutes at 3 s each plus query time,
                // the upgrade is reported as timed out and the session is closed.
                if (failNum >= 40) {  //请求失败超过40次则提示超时

                    failNum = 0;
                    showToast(getString(R.string.toast_camera_upgrade_timeout));
                    mECDeviceApi.closeSession();
                    dismissDialog();
                    LogUtil.d("mBaseFullDialog-->", "827");
                    mRedNotice = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_camera_upgrade_timeout), null);
                    mRedNotice.show(getSupportFragmentManager(), mRedNotice.getTag());
                } else {
                    // Fewer failures: poll again, and the next call's sleep supplies the delay.
                    getDeviceUpdateStatusInfo();
                }
            }

            @Override
            public void onNext(Object o) {
                LogUtil.d("mainlog", "这里在等待结果 " + o);
                // At 95 or above, polling ends: a rise restarts the watchdog with the seconds
                // visible, and after 5 s getSoftVersion starts checking whether the device runs a
                // new version.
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
                    }, 5000);  //每隔5秒后执行延迟
                } else {
                    // Progress lower than the previous poll is treated as a failed upgrade;
                    // stopUPCountDown(true) sets isCountFinsh, so no later poll or version check
                    // continues. Because lastProgress is 0 before any progress arrives, a negative
                    // value also lands here.
                    if (mDeviceUpdateInfo.progress < lastProgress) {
                        LogUtil.d("mainlog", "这里是升级过程中非正常的状态");
                        stopUPCountDown(true);
                        mECDeviceApi.closeSession();
                        if (mBaseFullDialog != null) {
                            mBaseFullDialog.dismiss();
                        }
                        mRedNotice = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_camera_upgrade_timeout), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mRedNotice.dismiss();
                            }
                        });
                        mRedNotice.show(getSupportFragmentManager(), mRedNotice.getTag());
                        return;
                    }
                    // Example sequence 0, 10, 10, 40: 0 keeps polling; 10 replaces the waiting
                    // dialog with the progress dialog and restarts the 120 s timer; the second 10
                    // only polls; 40 restarts the timer again.
                    if (mDeviceUpdateInfo.progress > 0) {
                        // lastProgress 0 marks the first positive value, so this is where the
                        // progress dialog first appears.
                        if (lastProgress == 0) {
                            dismissDialog();
                            LogUtil.d("mBaseFullDialog-->", "856");
                            mBaseFullDialog.show();
                            LogUtil.d("mBaseFullDialog-->", "打开进度对话框867");
                        }
                        isFrist = false;
                        if (mDeviceUpdateInfo.progress > lastProgress) {
                            stopUPCountDown(false);
                            doCountTimer(false);
                        }
                        mProgressBar.setProgress(mDeviceUpdateInfo.progress);
                        lastProgress = mDeviceUpdateInfo.progress;
                        // While the upgrade runs, the dialog button turns into a status label that
                        // cannot be clicked.
                        btn_dialog_left.setText(getString(R.string.alert_android_upgrading));
                        btn_dialog_left.setClickable(false);
                        LogUtil.d("mBase-->", "881");
                        getDeviceUpdateStatusInfo();  //继续请求设备
                    } else if (mDeviceUpdateInfo.progress == 0) {
                        lastProgress = 0;
                        getDeviceUpdateStatusInfo(); //继续请求设备
                        LogUtil.d("mBase-->", "886");
                    }
                }
            }
        });
    }

    /**
     * 开始倒计时
     */
    private void doCountTimer(final boolean isShowTime) {
        // Creates a new 120 s timer that ticks every second; with isShowTime the remaining seconds
        // appear in the dialog, so 118 s left shows "118s".
        mUPCountDownTimer = new CountDownTimer(mCountTime, 1000) {
            @SuppressLint("DefaultLocale")
            @Override
            public void onTick(long millisUntilFinished) {
                if (mBaseFullDialog != null && isShowTime) {
                    tv_time.setVisibility(View.VISIBLE);
                    tv_time.setText(millisUntilFinished / 1000 + "s");
                }
                LogUtil.d("mCountDownTimer----->", "还剩" + (millisUntilFinished / 1000) + "引发定时炸弹");
            }

            // On expiry isCountFinsh is set, which makes the next progress poll or version check
            // return at once; the open dialog is then closed and the timeout message shown.
            @Override
            public void onFinish() {
                isCountFinsh = true;
                // Before any positive progress, only the waiting dialog is on screen.
                if (isFrist) {
                    dismissDialog();
                    LogUtil.d("mBaseFullDialog-->", "946");
                } else {
                    if (mBaseFullDialog != null) {
                        mBaseFullDialog.dismiss();
                    }
                }
                LogUtil.d("mBaseFullDialog-->", "959");
                mRedNotice = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_camera_upgrade_timeout), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRedNotice.dismiss();
                    }
                });
                mRedNotice.show(getSupportFragmentManager(), mRedNotice.getTag());
            }
        };
        // The progress path calls stopUPCountDown before this, because only the newest timer stays
        // referenced, so the previous one must be cancelled first.
        startUPCountDown();
    }

    /**
     * The most recent result dialog (timeout, failure or success), kept so its own button can
     * dismiss it.
     */
    CommonDialogConfirm mRedNotice = null;
    /**
     * Watchdog length of 120000 ms: two minutes with no rise in progress ends the upgrade.
     */
    private int mCountTime = 1000 * 120; //计时器
    /**
     * Set when the timer expires or a terminal outcome stops it; progress polls and version checks
     * return immediately while it is true, and a successful checkUpdata clears it for a new run.
     */
    private boolean isCountFinsh = false;

    /**
     * Restarts the current timer; it does nothing before the first doCountTimer call.
     */
    private void startUPCountDown() {
        if (mUPCountDownTimer == null) {
            return;
        }
        mUPCountDownTimer.cancel();
        mUPCountDownTimer.start();
    }

    /**
     * 停止计时器
     */
    private void stopUPCountDown(boolean ish) {
        // With ish true, polling also ends through isCountFinsh; with false, the timer is only
        // cancelled before a replacement starts.
        isCountFinsh = ish;
        if (mUPCountDownTimer == null) {
            return;
        }
        mUPCountDownTimer.cancel();
    }

    /**
     * Get the current version  获取当前设备版本号，并且判断升级是否成功
     */
    public void getSoftVersion(final boolean knowNew) {
        // Returns at once after a timeout or terminal outcome. Otherwise, on an IO thread, it
        // opens its own session, reads the device info and parameters, closes the session, and on
        // the main thread compares the reported version with oldRevision.
        if (isCountFinsh) return;
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        boolean result = true;
                        //打开会话
                        int status = ECDeviceApiHelpUitls.openSession();
                        if (status == 0) {
                            //查询设备信息
                            deviceInfo = new DeviceInfo();
                            // This local mStatus hides the field, so the status kept by
                            // checkUpdata is left untouched.
                            int mStatus = mECDeviceApi.getDeviceInfoExt(mdeviceSn, deviceInfo);
                            paramInfo = new DeviceParamInfo();
                            // The parameters are read through mDeviceItem and kept for
                            // doParamInfoTure.
                            ECDeviceApiHelpUitls.getParamInfo(mDeviceItem, paramInfo);
                            //关闭会话
                            mECDeviceApi.closeSession();
                            if (mStatus == 0) {
                                result = true;
                            } else {
                                errorMessage = "get device info failed,status = " + mStatus;
                                result = false;
                            }
                        } else {
                            errorMessage = "open session failed,status = " + status;
                            result = false;
                        }
                        return result;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every call in this class passes knowNew true, so errors retry every 5 s
                        // until the watchdog sets isCountFinsh.
                        if (knowNew) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getSoftVersion(true);
                                }
                            }, 5000);  //每隔5秒后执行延迟
                        } else {
                            dismissDialog();
                            doShowDialog();
                        }
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Closes any waiting dialog before acting on the result.
                        dismissDialog();
                        if (aBoolean) {
                            // Publishes the fresh device info through the shared static
                            // DeviceStaustContext field.
                            DeviceStaustContext.mDeviceInfo = deviceInfo;
                            if (deviceInfo.softVersion != null) {
                                softVersion = deviceInfo.softVersion;
                            }
                            // An unchanged version means the device has not yet rebooted into the
                            // new firmware, so this checks again in 5 s.
                            if (softVersion.equals(oldRevision)) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getSoftVersion(true);
                                    }
                                }, 5000);  //每隔5秒后执行延迟
                            } else {
                                // A changed version counts as success, and so does a null
                                // oldRevision, because equals(null) is false. The watchdog is then
                                // stopped for good, the progress dialog closed, the settings
                                // restored and a success message shown.
                                stopUPCountDown(true);
                                if (mBaseFullDialog != null) {
                                    mBaseFullDialog.dismiss();
                                    mECDeviceApi.closeSession();
                                }
                                doParamInfoTure();
                                mRedNotice = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_camera_upgrade_success), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mRedNotice.dismiss();
                                    }
                                });
                                mRedNotice.show(getSupportFragmentManager(), "");
                            }
                        } else {
                            if (knowNew) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getSoftVersion(true);
                                    }
                                }, 5000);  //每隔5秒后执行延迟
                            } else { //考虑到设备离线的情况，需要兼容
                                doShowDialog();
                            }
                            LogUtil.d("errorMessage", errorMessage);
                        }
                    }
                });
    }


    /**
     * Shows the offline message unless the inherited isFinshBack flag is set.
     */
    private void doShowDialog() { //设备是离线，升级失败弹窗
        if (!isFinshBack) {
            // This local hides the mRedNotice field, so this dialog is not tracked.
            CommonDialogConfirm mRedNotice = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_device_common_offline), null);
            mRedNotice.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * 升级成功后恢复布防和侦测设置
     */
    private void doParamInfoTure() {
        // Example: smartDetect 1 with armed 0 arms the device. smartDetect 0 with faceRecognition
        // 1 switches smart detection on through setBody, which then also arms the device if armed
        // is not 1.
        if (paramInfo.smartDetect == 1 && paramInfo.armed != 1) {
            setalarm_toggle(true);
        }
        if (paramInfo.faceRecognition == 1 && paramInfo.smartDetect != 1) {
            setBody((byte) 1);
        }
    }

    /**
     * Shows a waiting dialog, then on an IO thread opens a session, writes the armed switch (1
     * when open is true, 0 otherwise) and closes the session. On success the shared parameter copy
     * in DeviceStaustContext is updated; the waiting dialog closes whatever the outcome.
     */
    public void setalarm_toggle(final boolean open) {
        showDialog("");
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        //打开会话
                        int status = ECDeviceApiHelpUitls.openSession();
                        byte tag = (byte) (open ? 1 : 0);
                        LogUtil.i("setalarm_toggle", "call: " + status);
                        if (status == 0) {
                            int mstatus = ECDeviceApiHelpUitls.setArmedSwitch(mDeviceItem, tag);
                            //关闭会话
                            mECDeviceApi.closeSession();
                            return mstatus == 0 ? true : false;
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
                        dismissDialog();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        dismissDialog();
                        if (aBoolean) {
                            if (DeviceStaustContext.mParamInfo != null) {
                                DeviceStaustContext.mParamInfo.armed = 1;
                            }
                        }
                    }
                });
    }


    /**
     * On an IO thread, writes the smart-detect value inside its own session. On success it arms
     * the device through setalarm_toggle when the parameters read at the version check show it
     * unarmed, and marks smartDetect on in the shared copy. Failures are ignored.
     */
    public void setBody(final byte state) {
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        //打开会话
                        int status = ECDeviceApiHelpUitls.openSession();
                        LogUtil.i("1111111111", "call: " + status + "deviceSn:" + mDeviceItem.deviceSn);
                        if (status == 0) {
                            int mDeviceStatus = ECDeviceApiHelpUitls.setSmartDetect(mDeviceItem, state);
                            LogUtil.i("1111111111", "mDeviceStatus: " + mDeviceStatus);
                            //关闭会话
                            mECDeviceApi.closeSession();
                            return mDeviceStatus == 0 ? true : false;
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
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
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
     * Switches the visible tab: hides every tab fragment already created, adds the requested one
     * on first use, shows it and commits. For index 0, a non-empty param always creates and adds a
     * new DeviceListFragment carrying it, while the previous one, hidden just above, stays in the
     * manager. Index 1 resets the alerts fragment to type 0 with alerts shown, so a caller that
     * wants another type sets it afterwards. Any other index only hides.
     */
    public void setSelect(int index, String param) {
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        HideFragment(mFragmentTransaction);
        switch (index) {
            case 0:
                if (mMain_fragment_1 == null || !param.isEmpty()) {
                    mMain_fragment_1 = DeviceListFragment.newInstance(param, "");
                    mFragmentTransaction.add(R.id.main_fragment, mMain_fragment_1, "Main_fragment_1");
                }
                mFragmentTransaction.show(mMain_fragment_1);
                break;
            case 1:
                if (mMain_fragment_2 == null) {
                    mMain_fragment_2 = AlertsMainFragment.newInstance("", "");
                    mFragmentTransaction.add(R.id.main_fragment, mMain_fragment_2, "Main_fragment_2");
                }
                mMain_fragment_2.setFragmentType(0);
                mMain_fragment_2.setShowAlerts(true);
                mFragmentTransaction.show(mMain_fragment_2);
                break;
            case 2:
                if (mMain_fragment_3 == null) {
                    mMain_fragment_3 = Profilefragment.newInstance("", "");
                    mFragmentTransaction.add(R.id.main_fragment, mMain_fragment_3, "Main_fragment_3");
                }
                mFragmentTransaction.show(mMain_fragment_3);
                break;
            default:
                break;
        }
        // commitAllowingStateLoss keeps this from throwing when it runs after the fragment
        // manager's state has been saved, for example from the receiver or onNewIntent.
        mFragmentTransaction.commitAllowingStateLoss(); //允许状态丢失后提交
    }

    /**
     * Hides only the fragments created so far; a null fragment has not been added yet.
     */
    private void HideFragment(FragmentTransaction fragmentTransaction) {
        if (mMain_fragment_1 != null) {
            fragmentTransaction.hide(mMain_fragment_1);
        }
        if (mMain_fragment_2 != null) {
            fragmentTransaction.hide(mMain_fragment_2);
        }
        if (mMain_fragment_3 != null) {
            fragmentTransaction.hide(mMain_fragment_3);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate and cancels any pending update-request
        // retry, so none runs against a destroyed activity.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (mPostrunnable != null) {
            mPosthandler.removeCallbacks(mPostrunnable);
        }
        // Clears the flag set in onCreate and stops the token service started in onResume.
        PTCApplication.isHomeLoaded = false;
        Intent intent = new Intent(MainActivity.this, KeepTokenService.class);
        stopService(intent);
    }

    /**
     * EventBus delivers UserInfo on the main thread; a non-null message passes its nickname to the
     * device list fragment if that fragment exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserInfo msg) {
        if (msg != null) {
            LogUtil.i("zxcxzca", "onMessage:ggg " + msg.nickname);
            if (mMain_fragment_1 != null) {
                mMain_fragment_1.setEmptName(msg.nickname);
            }
        }

    }


    /**
     * Leaving takes two presses within 2000 ms. A press at 0 ms shows the toast and records the
     * time; a second press at 1500 ms leaves, while one at 2500 ms shows the toast again instead.
     */
    @Override
    public void onBackPressed() {
        if ((System.currentTimeMillis() - backPressedTime) > 2000) {
            backPressedTime = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.toast_android_press_again_exit), Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume resends the push token, even if an earlier send succeeded.
        setPushAent();
        // Stopping and then starting KeepTokenService restarts it on every resume; onDestroy stops
        // it.
        Intent intent = new Intent(MainActivity.this, KeepTokenService.class);
        stopService(intent);
        Intent startIntent = new Intent(MainActivity.this, KeepTokenService.class);
        startService(startIntent);
        // The app-update check runs on every resume, so a mandatory prompt comes back each time.
        checkUpdate();
    }

    /**
     * Maps the three tab ids to setSelect indexes 0, 1 and 2; the listener fires both for taps and
     * for rgroup.check calls that change the selection.
     */
    private void setClickListener() {//添加点击事件
        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.main_tab_home:
                        setSelect(0, "");
                        break;
                    case R.id.main_tab_category:
                        setSelect(1, "");
                        break;
                    case R.id.main_tab_convenience:
                        setSelect(2, "");
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * 根据启动时的通知数据播放视频
     */
    public void getNotificationPlayVideo() {
        // Reads the alert from the launch intent and plays it on the alerts tab. alarmType arrives
        // as a string: a missing value counts as 0, and only values below 3 play, so "4" just
        // opens the tab. A non-numeric value makes parseInt throw NumberFormatException.
        rgroup.check(R.id.main_tab_category);
        String videoName = getIntent().getStringExtra("videoName");
        String deviceSn = getIntent().getStringExtra("deviceSn");
        String deviceName = getIntent().getStringExtra("deviceName");
        String type = getIntent().getStringExtra("alarmType");
        String createdTime = getIntent().getStringExtra("createdTime");
        String imageUrl = getIntent().getStringExtra("imageUrl");
        int memberType = getIntent().getIntExtra("memberType", 0);
        int alarmType = 0;
        if (!TextUtils.isEmpty(type)) {
            alarmType = Integer.parseInt(type);
        }
        LogUtil.d("mainlog", "从通知过来的，现在开始播放的是 - " + videoName);
        if (alarmType < 3) {
            playVideo(videoName, deviceSn, deviceName, createdTime, memberType, imageUrl, alarmType);
        }
    }


    /**
     * Receiving push related information
     */
    public void getNotificationPlayVideo(String videoName, String deviceSn, String deviceName, String createdTime, int memberType,
                                         String imageUrl, int alarmType) {
        // Entry point for callers that already hold the alert fields, such as handleIntent.
        rgroup.check(R.id.main_tab_category);
        playVideo(videoName, deviceSn, deviceName, createdTime, memberType, imageUrl, alarmType);
    }


    /**
     * Does nothing without both a video name and a device serial. Otherwise it passes the fields
     * to SDNatoService together with a freshly inflated activity_main view that is not attached to
     * this activity.
     */
    public void playVideo(String videoName, String deviceSn, String deviceName, String createdTime, int memberType, String imageUrl, int alarmType) {
        if (TextUtils.isEmpty(videoName) || TextUtils.isEmpty(deviceSn)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        SDNatoService.getInstance().playVideo(this, videoName, deviceSn, deviceName, createdTime, memberType, imageUrl, alarmType, inflater.inflate(R.layout.activity_main, null));
    }

    /**
     * Asks the server for the latest app build with argument "2" and compares that build's
     * revision to the installed version name. Only a strictly newer revision (compare above 0)
     * reaches checkoutUpdate, with the notes and with the type string as the mandatory flag;
     * request errors and non-zero codes are ignored.
     */
    @SuppressLint("StringFormatInvalid")
    private void checkUpdate() {
        final String versionNumber = VersionHelper.getVersionName(MainActivity.this);
        RetrofitUtils.getInstance().create(AccountApi.class).checkAppUpdate("2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<CheckAppUpdate>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ApiModel<CheckAppUpdate> checkAppUpdateApiModel) {
                        if (checkAppUpdateApiModel.getErr_code() == 0) {
                            //这里判断是否更新
                            if (VersionHelper.compare(checkAppUpdateApiModel.getResult().getRevision(), versionNumber) > 0) {
                                checkoutUpdate(checkAppUpdateApiModel.getResult().getNotes(), checkAppUpdateApiModel.getResult().getRevision(), checkAppUpdateApiModel.getResult().getType());
                            }
                        }
                    }
                });
    }

    /**
     * Passes every activity result on to the profile fragment once it exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mMain_fragment_3 != null) {
            mMain_fragment_3.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs when the activity is already alive and receives another intent; the same routing as at
     * launch applies.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d("mainlog", "这里能接受到数据吗");
        handleIntent(intent);
    }

    /**
     * Routes a launch or new intent by its extras. fromLanguageType 1 or type 2 opens the profile
     * tab, type 3 opens the device list, and any other type up to 3 handles an alert or a data
     * URI. A type above 3 only logs the extras.
     */
    public void handleIntent(Intent intent) {
        LogUtil.d("mainlog", "这里能接受到数据吗=");
        if (intent.getExtras() != null) {
            // Logs every extra key and value.
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                LogUtil.d("mainlog", "key = " + key + "  value = " + value);
            }
            // Unlike onCreate, a missing type counts as 1 here, so a bundle without type is
            // handled as an alert.
            int type = intent.getExtras().getInt("type", 1);
            int memberType = intent.getExtras().getInt("memberType", 0);
            String alertType = intent.getExtras().getString("alarmType");
            String createdTime = intent.getExtras().getString("createdTime");

            if (intent.getExtras().getInt("fromLanguageType", 0) == 1) {
                rgroup.check(R.id.main_tab_convenience);
            } else if (type == 2) {
                rgroup.check(R.id.main_tab_convenience);
            } else if (type == 3) {
                setSelect(0, "");
            } else if (type <= 3) {
                if (!TextUtils.isEmpty(alertType)) {
                    // alarmType "0", "1" and "2" play the alert video, and "3" and "4" are
                    // ignored. Any other string opens the device list plus a WebActivity with
                    // privacy.html when the language is 1, or privacy_cn.html otherwise.
                    switch (alertType) {
                        case "0":
                        case "1":
                        case "2":
                            String deviceSn = intent.getExtras().getString("deviceSn");
                            String videoName = intent.getExtras().getString("videoName");
                            String deviceName = intent.getExtras().getString("deviceName");
                            String imageUrl = intent.getExtras().getString("imageUrl");
                            // parseInt cannot fail here, since only "0", "1" or "2" reach this
                            // point.
                            int alarmType = Integer.parseInt(alertType);
                            getNotificationPlayVideo(videoName, deviceSn, deviceName, createdTime, memberType, imageUrl, alarmType);
                            break;
                        case "3":
                            break;
                        case "4":
                            break;
                        default:
                            String URL = "privacy_cn.html";
                            if (CommonUtil.getLanguage(mContext) == 1) {
                                URL = "privacy.html";
                            }
                            setSelect(0, "");
                            startActivity(new Intent(getApplicationContext(), WebActivity.class)
                                    .putExtra("title", "").putExtra("Url", URL));
                            break;
                    }
                } else if (intent.getData() != null) {
                    Uri data = intent.getData();
                    String scheme = data.getScheme();
                    String encodedSchemeSpecificPart = data.getEncodedSchemeSpecificPart();
                    String string = scheme + ":" + encodedSchemeSpecificPart;
                    setSelect(0, string);
                }
                LogUtil.d("mainlog", "获取到的alert type = " + alertType);
            }
        }
    }

    /**
     * Test PushNotification.
     */
    public void testPushNotification() {
        // Builds a local test notification. The sample image is downloaded first, and the
        // notification is posted only when loading completes, so a failed load posts nothing.
        // Tapping it opens MainActivity with alarmType "5", which handleIntent, with its default
        // type of 1, sends to the privacy page.
        Intent notificationIntent = new Intent(MainActivity.this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("alarmType", "5");
        notificationIntent.putExtra("deviceSn", "1231231231");
        String videoName = "1234567890";
        LogUtil.d("mainlog", "videoName  = " + videoName);
        notificationIntent.putExtra("videoName", videoName);
        // Request code 0 with FLAG_UPDATE_CURRENT makes a later call replace the extras of an
        // existing matching PendingIntent.
        final PendingIntent contentIntent = PendingIntent.getActivity(MainActivity.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String imageUrl = "https://docs.jiguang.cn/img/logo.png";
        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                LogUtil.d("mainlog", "图片开始下载 ： " + s);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                LogUtil.d("mainlog", "图片下载失败 ： " + failReason.getCause());
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                LogUtil.d("mainlog", "图片下载成功了");
                String channelId = getResources().getString(R.string.default_notification_channel_id);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // Custom expanded layout filled with fixed sample text and the downloaded bitmap.
                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_navigation_layout);
                remoteViews.setTextViewText(R.id.notification_title, "1231231");
                remoteViews.setTextViewText(R.id.notification_message, "123123123\n1231231");
                remoteViews.setImageViewBitmap(R.id.notification_image, bitmap);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MainActivity.this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setCustomBigContentView(remoteViews)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(contentIntent);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // From API 26 a notification needs a channel; creating a channel with an existing
                // id keeps the one already there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId, "Smart alerts", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                }
                // The fixed id 1 means each test notification replaces the previous one.
                notificationManager.notify(1, notificationBuilder.build());
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

}
