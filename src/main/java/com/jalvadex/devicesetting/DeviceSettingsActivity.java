/*
 * Shows and edits one camera's settings: arming and alert mode, siren, preset modes, extra
 * detection flags, image flip, PIR sensitivity, video quality and resolution, firmware upgrade,
 * reset and removal. Device reads and writes are RxJava chains that open a session through
 * ECDeviceApiHelpUitls on a background scheduler, make their calls, close it and report back on
 * the main thread. The static DeviceStaustContext cache is filled by getSoftVersion and doGetParm
 * when empty, updated by the writers, redrawn by doInitData and cleared in onDestroy. Spinner
 * presets fan out into ordered writes on one shared thread. Firmware upgrade runs a server check,
 * a device request, polled progress under a countdown, then a version comparison.
 */
package com.jalvadex.devicesetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.gyf.barlibrary.ImmersionBar;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.DeviceStaustContext;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.BaseFullDialog;
import com.jalvadex.common.dialog.CommonDialogConfirm;
import com.jalvadex.common.dialog.CommonDialogRed;
import com.jalvadex.common.dialog.CommonDialogShowTip;
import com.jalvadex.common.dialog.newdialog.CommonDialogArmed;
import com.jalvadex.common.dialog.newdialog.CommonDialogConfirmUpgrde;
import com.jalvadex.common.dialog.newdialog.CommonDialogRingingTone;
import com.jalvadex.common.facemanage.FaceManagement;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainDeviceApi;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.AddFamiltResult;
import com.jalvadex.common.network.bean.ChangeNickname;
import com.jalvadex.common.network.bean.CheckDeviceUpdate;
import com.jalvadex.common.network.bean.DetectionBean;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.bean.FaceManager;
import com.jalvadex.common.network.bean.Object_gridview_tag;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.network.interceptors.BaseCallback_2;
import com.jalvadex.common.together.Together_look;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.BrainFrameUtils;
import com.jalvadex.common.utils.ButtonUtils;
import com.jalvadex.common.utils.CammeraSetUtil;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.UserManager;
import com.jalvadex.common.view.ToggleButton;
import com.jalvadex.devicesetting.camermessage.CameraMessage;
import com.jalvadex.appar.qrpairing.EditMessageActivity;
import com.jalvadex.devicesetting.grid.GridDisplayActivity;
import com.jalvadex.devicesetting.picturesetting.PicPowerActivity;
import com.jalvadex.devicesetting.picturesetting.PicQualityActivity;
import com.jalvadex.devicesetting.picturesetting.PicRotateActivity;
import com.jalvadex.devicesetting.pirsen.PirSensitivityActivity;
import com.jalvadex.ec.device.AlertSound;
import com.jalvadex.ec.device.DeviceInfo;
import com.jalvadex.ec.device.DeviceParamInfo;
import com.jalvadex.ec.device.DevicePirParam;
import com.jalvadex.ec.device.DeviceRssi;
import com.jalvadex.ec.device.DeviceUpdateInfo;
import com.jalvadex.ec.device.DeviceUpdateRequestInfo;
import com.jalvadex.ec.device.ECDeviceApi;

import java.io.IOException;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The screen can be opened through the ARouter path on the annotation as well as by class. It is
 * its own View.OnClickListener, so every clickable row registered in doViewUI lands in the single
 * onClick dispatcher, which switches on the view id.
 */
@Route(path = "/deviceSetting/DeviceSettingsActivity")
public class DeviceSettingsActivity extends BaseActivity implements View.OnClickListener {
    private CommonDialogShowTip dialog1;
    private CommonDialogShowTip dialog;
    /**
     * Which action doJumpType was asked for: 1 means reset and any other value means removing the
     * camera. It is kept in a field because onRequestPermissionsResult reads it again once the
     * Wi-Fi and location permissions are granted.
     */
    private int JUMP_TYPE = 0;
    /**
     * Set to 1 when the server's update check reports type 1. From then on doUpdataSystem offers
     * only the single-button upgrade dialog, and checkUpdata answers a battery below 30 with a
     * dialog that finishes the screen instead of a plain warning. Nothing in this activity sets it
     * back to 0.
     */
    private int isGone = 0;

    //返回
    ImageView ivClickBack;
    //修改设备名称
    ImageView ivClickAlterDeviceName;
    //设备的名称
    TextView tvDeviceName;
    //设备的在线状态
    ImageView ivLineStatus;
    //设备的在线状态
    TextView tvLine;
    //设备的电量
    ImageView ivElectricQuantity;
    //wifi强度
    ImageView ivWifiIss;
    //布防状态
    ToggleButton togBntArmedDisarm;
    /**
     * Preset mode picker backed by the items array. Its selection is set both from code, by
     * doInitData, and by the user; only selections made while spinnerTouched is true are applied
     * to the camera.
     */
    Spinner spCameraMode;
    /**
     * True from the first finger-down on the spinner until the next programmatic selection.
     * onItemSelected acts only while it is true, so the setSelection calls made by doInitData
     * redraw the spinner without sending the preset to the camera again.
     */
    boolean spinnerTouched;
    RelativeLayout rlSiren;
    //运动检测
    ImageView ivClickMotion;
    //人形检测
    ImageView ivClickPerson;
    //脸部识别
    ImageView ivClickFace;
    //高级检测
    TextView tvAdvancedDetections;
    //车辆检测
    ImageView ivClickVehicle;
    //自行车检测
    ImageView ivClickBike;
    //口罩检测
    ImageView ivClickNoMask;
    //宠物检测
    ImageView ivClickPet;
    //人形检测
    ImageView ivClickBfPerson;
    /**
     * tvGetNotified shows the tip for an extra detection that was just turned on; it is cleared
     * when one is turned off and whenever setDetectionToggles redraws the icons.
     */
    TextView tvGetNotified;
    /**
     * tvGetTriggered holds the tip for the current alert mode. Only in face mode is it made
     * clickable, and its click opens FaceManagement through onClick.
     */
    TextView tvGetTriggered;
    ToggleButton togBntSiren;
    RelativeLayout rlSireno;
    ToggleButton togBntFaceLibrary;
    LinearLayout llClickAlarmTime;
    //灵敏度
    TextView videoKeenDetail;
    LinearLayout llClickMotionSensitivity;
    TextView textPostion;
    LinearLayout llClickViewPostion;
    TextView tvVideoResolving;
    LinearLayout llClickVideoResolving;
    LinearLayout llClickFousArea;
    TextView tvVideoQuality;
    LinearLayout llClickVideoQuality;
    LinearLayout llClickRuropaRegular;
    TextView tvFirmwareUpgrade;
    LinearLayout llClickFirmwareUpgrade;
    TextView tvProductInformation;
    LinearLayout llClickProductInformation;
    LinearLayout llClickResetDevice;
    //删除摄像机
    TextView tvClickDelteCamera;
    //灵敏度
    TextView tvMotionSensitivity;
    //wifi名称
    TextView tvWifiName;
    //脸部识别
    ImageView ivClickFaceAlarmFamilypushaction;
    //亲人到访
    ImageView ivClickFaceAlarmFamilypushaction_1;
    /**
     * doViewUI binds the three fields above by offset: ivClickFaceAlarmFamilypushaction to
     * iv_click_face_alarm_familypushaction_1, the _1 field to ..._2 and the _2 field to ..._3. The
     * first of them is the same view as iv_click_face_alarm_familypushaction_1 below, so the
     * two-state picture from dofaceAlarmFamilypushactionUI and the three-way picture from
     * doCheckUI draw on one ImageView.
     */
    ImageView ivClickFaceAlarmFamilypushaction_2;
    /**
     * The face push rows follow the same offset: llFacePush is ll_face_push_1, llFacePush_1 is
     * ll_face_push_2 and llFacePush_2 is ll_face_push_3. onClick matches on the layout ids, so the
     * first row carries the off or two-state choice and the other two send the values 1 and 2.
     */
    LinearLayout llFacePush;
    LinearLayout llFacePush_1;
    LinearLayout llFacePush_2;
    /**
     * Shown for armed presets other than the security mode and hidden for standby and security;
     * doInitData and onItemSelected keep it in step with the chosen preset.
     */
    LinearLayout llSelectFace;
    /**
     * Visible only while at least one of armed, smart detect or face recognition is on, as decided
     * in doInitData.
     */
    LinearLayout llSmartSet;
    //人脸管理
    LinearLayout llClickFaceLibrary;
    /**
     *
     * 到访名称
     * */
    //第一步
    private TextView tv_face_library_tip_1;
    private ImageView iv_click_face_alarm_familypushaction_1;
    //第二步
    private TextView tv_face_library_tip_2;
    private ImageView iv_click_face_alarm_familypushaction_2;
    //第三步
    private TextView tv_face_library_tip_3;
    private ImageView iv_click_face_alarm_familypushaction_3;
    /**
     * Trial labels, filled in onCreate from DeviceItem.trialDays.
     */
    TextView tvTrial;
    TextView tvTrialDays;
    //智能服务
    LinearLayout llBrainFrameSettings;
    /**
     * The camera being edited, read from the "DeviceItem" extra in onCreate. Its deviceSn keys
     * every device call, server call and stored preference on this screen, and its nickname is
     * changed in place when a ChangeNickname event arrives.
     */
    private DeviceItem mDeviceItem;
    /**
     * Device SDK handle taken from PTCApplication.deviceApi. Besides the helper calls, it is used
     * directly to close sessions, set the siren action and request a firmware update.
     */
    private ECDeviceApi mECDeviceApi;
    // Device settings sent from the mode presets share one thread, so their sessions run in order.
    private static final Scheduler DEVICE_SCHEDULER = Schedulers.from(Executors.newSingleThreadExecutor());
    /**
     * Firmware version the last server update check ran against. During an upgrade,
     * getSoftVersion(true) treats any different version read from the camera as the sign that the
     * new firmware is running.
     */
    private String oldRevision = "";
    /**
     * Parameters being displayed. doInitData points it at DeviceStaustContext.mParamInfo, so
     * writes through it, as in setCamera, change the shared cache too; getSoftVersion and
     * getPTZ_XY replace it with a freshly read object.
     */
    private DeviceParamInfo paramInfo;
    /**
     * Device info in use, taken from the cache by initView and doInitData or read anew by
     * getSoftVersion. Its deviceBattery drives the battery icon and the low-battery checks before
     * an upgrade.
     */
    private DeviceInfo deviceInfo;
    /**
     * Filled by getWifiRss on the worker thread and read in its onNext to pick the signal icon.
     */
    private DeviceRssi deviceRssi;
    private WifiManager wifiManager;
    /**
     * Filled from the camera when the siren toggle changes on a device for which
     * CommonUtil.isThirdNewDevice is true, to learn the sound currently chosen.
     */
    AlertSound mAlertSound;
    CommonDialogRingingTone mCommonDialogRingingTone;
    /**
     * PIR parameters read by doGetParm and copied into the cache on success.
     */
    private DevicePirParam mDevicePirParam;
    /**
     * Upgrade watchdog created by doCountTimer. Each rise in reported progress replaces it with a
     * fresh 120-second timer; when one runs out, polling stops and the timeout dialog appears.
     */
    private CountDownTimer mCountDownTimer;

    private boolean isGetProgress = false;
    /**
     * Consecutive failed progress queries. Any successful query resets it to 0, and at 40 the poll
     * gives up. With the 3-second pause before each query, 40 failures in a row take at least 120
     * seconds.
     */
    private int failNum = 0;
    /**
     * Version string read by getSoftVersion, compared with oldRevision while an upgrade is in
     * progress.
     */
    private String softVersion = "";
    private String serialNo;
    /**
     * Server's answer to whether an update exists for the current version. It chooses the dialog
     * in doUpdataSystem and shows or hides the upgrade label.
     */
    private boolean isFlag = false;
    /**
     * Revision string from the server update check, shown by doUpdataSystem when no update is
     * flagged.
     */
    private String vsionNew = "";
    /**
     * Release notes from the server, used as the text of both upgrade dialogs.
     */
    private String notes = "";
    /**
     * True when the camera reports it is already updating; doUpdataSystem then only shows a dialog
     * that closes the screen.
     */
    private boolean isUpdating = false;
    /**
     * Countdown length in milliseconds, 120000 being 120 seconds, used for every upgrade watchdog
     * timer.
     */
    private int mCountTime = 120000;
    /**
     * Access point name from the device info; shown as the Wi-Fi name and handed to the permission
     * check in doJumpType.
     */
    private String deviceWifi;

    /**
     * Face count passed in by the caller. Zero makes the screen suggest the face library whenever
     * face mode or a nonzero family push action is switched on.
     */
    private int faceCount;
    private boolean isline;
    /**
     * Status of the last session open or update request in checkUpdata. It is written on the
     * worker thread and read in onNext to choose between the helper toast for 255 and the generic
     * failure dialog.
     */
    int mStatus;

    /**
     * Extra detection flags, each 0 or 1. They mirror SharedPreferences entries keyed by deviceSn
     * plus "detection_bike", "detection_vehicle", "detection_pet", "detection_person" and
     * "detection_mask", and onBackPressed reads them to decide whether to start the rating flow.
     */
    int iPerson = 0;
    int iPet = 0;
    int iVehicle = 0;
    int iBike = 0;
    int iMask = 0;
    /**
     * String resource id of the preset last chosen for this camera, stored under deviceSn plus
     * "brainframe_features" and matched against CameraMode.mode in doInitData.
     */
    int iBrainFrame = 0;
    /**
     * Set by doInitData to whether any arming flag is on.
     */
    private boolean isOpenSmart = false;

    /**
     * Its handleMessage returns through the default branch for every message, so messages sent to
     * it have no effect.
     */
    private Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
            }
        }
    };

    /**
     * Runs one progress poll each time it is posted.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            getDeviceUpdateStatusInfo();
        }
    };

    /**
     * Binds the views, styles the status bar, reads the intent extras, sets the trial labels and
     * detection icons, and installs the siren and arming toggle listeners. Reading device state is
     * left to onResume, which follows this and runs again on every return to the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        doViewUI();
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.guide_bg).statusBarDarkFont(true).fitsSystemWindows(true).init();
        // The "DeviceItem" extra is required, since serialNo and trialDays are read from it
        // straight away. "isline" and "faceCount" fall back to false and 0 when absent.
        mDeviceItem = (DeviceItem) getIntent().getSerializableExtra("DeviceItem");
        serialNo = mDeviceItem.serialNo;
        trialDays = mDeviceItem.trialDays;
        isline = getIntent().getBooleanExtra("isline", false);
        faceCount = getIntent().getIntExtra("faceCount", 0);
        mECDeviceApi = PTCApplication.deviceApi;
        // trialDays picks the trial labels: -1 hides both, -2 shows the limited-trial text alone,
        // 10 or below (0 included) colours both red, and anything larger shows the count plainly.
        // For example 7 prints "7" in red and 30 prints "30" in the normal colour.
        if (trialDays == -1) {
            tvTrial.setVisibility(View.GONE);
            tvTrialDays.setVisibility(View.GONE);
        } else if (trialDays == -2) {
            tvTrial.setText(R.string.key_limited_user_trial);
            tvTrialDays.setVisibility(View.GONE);
        } else if (trialDays <= 10) {
            tvTrial.setTextColor(Color.RED);
            tvTrialDays.setTextColor(Color.RED);
            tvTrialDays.setText(trialDays + "");
        } else {
            tvTrialDays.setText(trialDays + "");
        }
        // Any trialDays other than 0, the negative markers included, enables the extra detections.
        // The stored flags are drawn first, with 0 for a flag never saved, and are then replaced
        // by the server's values if it answers.
        if (trialDays != 0) {
            iBike = (int) ADSharedPreferences.get(mContext, mDeviceItem.deviceSn + "detection_bike", 0);
            iVehicle = (int) ADSharedPreferences.get(mContext, mDeviceItem.deviceSn + "detection_vehicle", 0);
            iPet = (int) ADSharedPreferences.get(mContext, mDeviceItem.deviceSn + "detection_pet", 0);
            iPerson = (int) ADSharedPreferences.get(mContext, mDeviceItem.deviceSn + "detection_person", 0);
            iMask = (int) ADSharedPreferences.get(mContext, mDeviceItem.deviceSn + "detection_mask", 0);
            setDetectionToggles();
            // The server copy of the flags is fetched only when Content.ApiType is "onlydev";
            // otherwise the locally stored flags stand.
            if(Content.ApiType.equals("onlydev")) {
                RetrofitUtils.getInstance().create(MainPageApi.class)
                        .getDetection(mDeviceItem.deviceSn)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseCallback<ApiModel<DetectionBean>>() {
                            @Override
                            public void _onNext(ApiModel<DetectionBean> t) {
                                if (t.getResult() != null) {
                                    // Each server field is a string: "0" turns the flag off and
                                    // any other value turns it on, so "1" and "2" both give 1. The
                                    // mapped values are written back to the preferences so the
                                    // next opening starts from them.
                                    iPet = (t.getResult().getPetDetection().equals("0")) ? 0 : 1;
                                    iMask = (t.getResult().getMaskDetection().equals("0")) ? 0 : 1;
                                    iBike = (t.getResult().getBikeDetection().equals("0")) ? 0 : 1;
                                    iVehicle = (t.getResult().getVehicleDetection().equals("0")) ? 0 : 1;
                                    iPerson = (t.getResult().getPersonDetection().equals("0")) ? 0 : 1;
                                    LogUtil.d("DeviceSetttingsActivity", "GetDetection Results iPet = "+iPet+" iMask = "+iMask+" iBike = "+iBike+" iVehicle = "+iVehicle+" iPerson = "+iPerson);
                                    ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_bike", iBike);
                                    ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_vehicle", iVehicle);
                                    ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_pet", iPet);
                                    ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_person", iPerson);
                                    ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_mask", iMask);
                                    setDetectionToggles();
                                } else {
                                    LogUtil.d("DeviceSetttingsActivity", "GetDetection Results are null");
                                }
                            }

                            @Override
                            public void _onError(String msg) {
                                LogUtil.d("DeviceSetttingsActivity", "GetDetection Error");
                            }
                        });
            }
        } else {
            // With zero trial days every extra detection is forced off, stored as 0, drawn with
            // the disabled icons and sent as all zeros through setDetection. Later clicks on those
            // icons only show the subscribe toast.
            iBike = iVehicle = iPet = iPerson = iMask = 0;
            ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_bike", iBike);
            ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_vehicle", iVehicle);
            ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_pet", iPet);
            ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_person", iPerson);
            ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_mask", iMask);
            ivClickBike.setImageResource(R.mipmap.bike_detection_disabled_new);
            ivClickVehicle.setImageResource(R.mipmap.vehicle_detection_disabled_new);
            ivClickPet.setImageResource(R.mipmap.pet_detection_disabled_new);
            ivClickBfPerson.setImageResource(R.mipmap.person_detection_disabled_new);
            ivClickNoMask.setImageResource(R.mipmap.mask_detection_disabled_new);
            setDetection(0, 0, 0, 0, 0);
        }
        // The siren toggle sends its new state to the camera. Where CommonUtil.isThirdNewDevice is
        // true, switching it on first asks for a ring tone; other devices and every switch-off go
        // straight to setFaceSiren.
        togBntSiren.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                //判断报警音类型
                byte state = 0;
                if (on)
                    state = 1;
                int checkType = 0;
                // On those devices the current sound is read from the camera into mAlertSound, and
                // its soundID becomes the tone preselected in the dialog and the tone sent with a
                // switch-off. Other devices send tone 0.
                if (CommonUtil.isThirdNewDevice(DeviceStaustContext.mDeviceInfo)) {
                    mAlertSound = new AlertSound();
                    ECDeviceApiHelpUitls.getSetAlertSound(mDeviceItem,
                            mAlertSound);
                    checkType = mAlertSound.soundID;
                }
                if (state == 1) {
                    if (!CommonUtil.isThirdNewDevice(DeviceStaustContext.mDeviceInfo)) {
                        setFaceSiren(state, (byte) checkType);
                    }
                    //设置类型
                    else {
                        // The dialog opens on the current tone; the picked faceType is sent as the
                        // tone together with state 1. If the dialog is left without a pick,
                        // nothing is sent.
                        mCommonDialogRingingTone = CommonDialogRingingTone.create(checkType);
                        final byte b = state;
                        mCommonDialogRingingTone.setOnItemSetingClickListener(new CommonDialogRingingTone.OnItemSetingClickListener() {
                            @Override
                            public void onItemSetingClickListener(int faceType) {
                                setFaceSiren(b, (byte) faceType);
                                mCommonDialogRingingTone.dismiss();
                            }
                        });
                        mCommonDialogRingingTone.show(getSupportFragmentManager(), mCommonDialogRingingTone.getTag());
                    }

                } else {
                    setFaceSiren(state, (byte) checkType);
                }
            }
        });
        // Arming from the toggle always asks for plain motion detection (type 0) and marks the
        // call as coming from a control, so a failure rolls the toggle back; switching off disarms
        // through setFace with type 3.
        togBntArmedDisarm.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                setArmed(on, false, 0);
            }
        });

    }

    /**
     * One spinner row. Rows built from a resource id alone are disabled group headings; rows built
     * with enabled true are presets whose fields say what onItemSelected sends: arm type for
     * setArmed, flip type and value, sensitivity type and value, five detection flags, and picture
     * quality and resolution pairs.
     */
    class CameraMode {
        /**
         * enabled drives both the adapter's isEnabled and the white or grey background in the
         * drop-down list.
         */
        boolean enabled = false;
        boolean boArmed = false;
        /**
         * When true, setArmed does not resend motion mode to a camera that is already armed with
         * neither smart detect nor face recognition on.
         */
        boolean boMotionOnly = false;
        int iPerson = 0;
        int iPet = 0;
        int iVehicle = 0;
        int iBike = 0;
        int iMask = 0;
        /**
         * Passed to setFace as its type: 0 motion, 1 smart (person) detection, 2 face recognition.
         */
        int iArmedType = 0;
        int iFlipType = 0;
        int iFlipValue = 0;
        /**
         * Sent to doSetGridview as its value and progress arguments, that is the sensitivity type
         * and the percentage.
         */
        int iSensitivityType = 0;
        int iSensitivityValue = 0;
        /**
         * Quality defaults to type 2 value 2 and resolution to type 1 value 2. No constructor sets
         * the resolution pair, so every preset sends resolution value 2.
         */
        int iPicQualityType = 2;
        int iPicQualityValue = 2;
        int iCamResType = 1;
        int iCamResValue = 2;

        /**
         * String resource id: both the row's label and the value stored per device to remember the
         * chosen preset.
         */
        int mode;

        CameraMode(int resId) {
            mode = resId;
        }

        CameraMode(int resId, boolean block) {
            mode = resId;
            enabled = block;
        }

        /**
         * Argument order after the id: enabled, armed, motion-only, arm type, flip type and value,
         * sensitivity type and value, then the flags as person, pet, vehicle, bike, mask, and last
         * quality type and value. onItemSelected passes the flags to setBfDetection reordered as
         * pet, vehicle, bike, mask, person.
         */
        CameraMode(int resId, boolean block, boolean armMode, boolean motionOnly,
                   int iArmType, int iOrientType, int iOrientValue,
                   int iSensitivityType, int iSensitivityValue,
                   int iPersonSet, int iPetSet, int iVehicleSet,
                   int iBikeSet, int iMaskSet,
                   int iPicQualityType, int iPicQualityValue) {
            mode = resId;
            boArmed = armMode;
            enabled = block;
            boMotionOnly = motionOnly;

            iArmedType = iArmType;

            iFlipType = iOrientType;
            iFlipValue = iOrientValue;

            this.iSensitivityType = iSensitivityType;
            this.iSensitivityValue = iSensitivityValue;

            iPerson = iPersonSet;
            iPet = iPetSet;
            iVehicle = iVehicleSet;
            iBike = iBikeSet;
            iMask = iMaskSet;

            this.iPicQualityType = iPicQualityType;
            this.iPicQualityValue = iPicQualityValue;
        }
    }

    /**
     * Days of trial left, from DeviceItem.trialDays. Zero blocks the extra detection toggles; -1
     * and -2 only change the labels.
     */
    int trialDays;

    /**
     * The array index is the spinner position, and doInitData relies on standby being at 1 and
     * security at 2; positions 0, 3, 9, 15 and 18 are headings. For example the cashier row at
     * position 4 arms with type 1, flip type 0 value 0, sensitivity 1 at 5, person and mask on,
     * quality 2 value 2, then the default resolution value 2.
     */
    CameraMode[] items = new CameraMode[]{
            new CameraMode(R.string.key_device_settings_cameramode),
            new CameraMode(R.string.key_device_settings_standbymode, true),
            new CameraMode(R.string.key_device_settings_securitymode,
                    true, true, true,
                    0,
                    0, 0,
                    1, 75,
                    0, 0, 0, 0, 0,
                    2, 2
            ),
            new CameraMode(R.string.key_device_settings_business),
            new CameraMode(R.string.key_device_settings_cashiermode,
                    true, true, false,
                    1,
                    0, 0,
                    1, 5,
                    1, 0, 0, 0, 1,
                    2, 2
            ),
            new CameraMode(R.string.key_device_settings_entrancemode,
                    true, true, false,
                    1,
                    0, 3,
                    1, 75,
                    1, 1, 0, 0, 1,
                    2, 2
            ),
            new CameraMode(R.string.key_device_settings_parkinglot,
                    true, true, false,
                    1,
                    0, 3,
                    2, 5,
                    1, 0, 1, 1, 0,
                    2, 2
            ),
            new CameraMode(R.string.key_device_settings_customerservice,
                    true, true, false,
                    1,
                    0, 3,
                    1, 75,
                    1, 1, 0, 0, 1,
                    2, 2
            ),
            new CameraMode(R.string.key_device_settings_staffonlyarea,
                    true, true, false,
                    1,
                    0, 3,
                    1, 75,
                    1, 1, 0, 0, 1,
                    2, 2
            ),
            new CameraMode(R.string.key_device_settings_home),
            new CameraMode(R.string.key_device_settings_frontdoormode,
                    true, true, false,
                    2,
                    0, 3,
                    2, 5,
                    1, 1, 0, 0, 1,
                    2, 2
            ),
            new CameraMode(R.string.key_device_settings_garagemode,
                    true, true, false,
                    1,
                    0, 3,
                    1, 75,
                    1, 1, 1, 1, 0,
                    2, 2
            ),
            new CameraMode(R.string.key_device_settings_drivewaymode,
                    true, true, false,
                    1,
                    0, 3,
                    2, 5,
                    1, 1, 1, 1, 0,
                    2, 2
            ),
            new CameraMode(R.string.key_device_settings_sideyardmode,
                    true, true, false,
                    1,
                    0, 3,
                    2, 65,
                    1, 1, 0, 1, 0,
                    2, 2
            ),
            new CameraMode(R.string.key_device_settings_patiobackyardmode,
                    true, true, false,
                    1,
                    0, 0,
                    2, 65,
                    1, 1, 0, 1, 0,
                    2, 2
            ),
            new CameraMode(R.string.key_device_settings_indoorcaring),
            new CameraMode(R.string.key_device_settings_babymode,
                    true, true, false,
                    1,
                    0, 0,
                    1, 75,
                    1, 1, 0, 0, 0,
                    2, 2
            ),
            new CameraMode(R.string.key_device_settings_seniormode,
                    true, true, false,
                    1,
                    0, 0,
                    1, 75,
                    1, 1, 0, 0, 1,
                    2, 2
            ),
            new CameraMode(R.string.key_device_settings_activities),
            new CameraMode(R.string.key_device_settings_petdoorbellmode,
                    true, true, false,
                    0,
                    0, 0,
                    2, 65,
                    1, 1, 0, 0, 0,
                    2, 1
            ),
            new CameraMode(R.string.key_device_settings_cattrainermode,
                    true, true, false,
                    0,
                    0, 0,
                    2, 65,
                    1, 1, 0, 0, 0,
                    2, 1
            ),
            new CameraMode(R.string.key_device_settings_birdanimalmode,
                    true, true, false,
                    0,
                    0, 0,
                    2, 65,
                    1, 1, 0, 0, 0,
                    2, 1
            ),
            new CameraMode(R.string.key_device_settings_demomode,
                    true, true, false,
                    1,
                    0, 0,
                    1, 5,
                    1, 0, 0, 0, 1,
                    2, 2
            )
    };

    // 判断是否已经由服务器判断过脸相的个数，first：到访名称first时是显示跳转人脸库
    private int faceSize = -1;

    /**
     * Turns a requested arm state into at most one setFace call. Off always disarms with type 3.
     * On sends the given type, except that a motion-only request to an armed camera is sent only
     * when smart detect or face recognition is on; for example armed 1, smartDetect 0,
     * faceRecognition 0 sends nothing. The motion-only path reads paramInfo, so it must already be
     * set.
     */
    void setArmed(boolean on, boolean motionOnly, int type) {
        if (on) {
            if (!motionOnly) {
                setFace(type, 0, true);
            } else {
                if (paramInfo.armed == 1) {
                    if (paramInfo.smartDetect == 1 || paramInfo.faceRecognition == 1) {
                        setFace(type, 0, true);
                    }
                } else {
                    setFace(type, 0, true);
                }


            }
        } else {
            setFace(3, 0, true);
        }
    }

    /**
     * Redraws the five extra detection icons from the current flags, the on icon for 1 and the off
     * icon for anything else, and clears the detection tip. It is called whenever the flags change
     * from preferences, the server or a preset.
     */
    private void setDetectionToggles() {
        tvGetNotified.setText("");
        if (iBike == 1) {
            ivClickBike.setImageResource(R.mipmap.bike_detection_on_new);
        } else {
            ivClickBike.setImageResource(R.mipmap.bike_detection_off_new);
        }

        if (iVehicle == 1) {
            ivClickVehicle.setImageResource(R.mipmap.vehicle_detection_on_new);
        } else {
            ivClickVehicle.setImageResource(R.mipmap.vehicle_detection_off_new);
        }

        if (iPet == 1) {
            ivClickPet.setImageResource(R.mipmap.pet_detection_on_new);
        } else {
            ivClickPet.setImageResource(R.mipmap.pet_detection_off_new);
        }

        if (iPerson == 1) {
            ivClickBfPerson.setImageResource(R.mipmap.person_detection_on_new);
        } else {
            ivClickBfPerson.setImageResource(R.mipmap.person_detection_off_new);
        }

        if (iMask == 1) {
            ivClickNoMask.setImageResource(R.mipmap.mask_detection_on_new);
        } else {
            ivClickNoMask.setImageResource(R.mipmap.mask_detection_off_new);
        }
    }

    /**
     * Sends the siren state b (0 off, 1 on) and, where isThirdNewDevice is true, the tone
     * checkRing, in one session on DEVICE_SCHEDULER so that preset writes reach the camera in
     * order. Success is judged by the siren action status alone; the tone write's result is not
     * checked. The toggle and the cached sirened value follow the outcome on the main thread.
     */
    public void setFaceSiren(byte b, byte checkRing) {
        showDialog("");
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        int status = ECDeviceApiHelpUitls.openSession();
                        boolean b1;
                        if (status == 0) {
                            // On and off is the siren action (0 off, 1 on); the siren parameter is its level.
                            int mstatus = mECDeviceApi.setSetSirenAction(mDeviceItem.deviceSn, b);
                            // The tone is written inside the same session, after the action and
                            // before the session closes.
                            if (CommonUtil.isThirdNewDevice(DeviceStaustContext.mDeviceInfo)) {
                                ECDeviceApiHelpUitls.setSetAlertSound(mDeviceItem, checkRing);
                            }
                            mECDeviceApi.closeSession();
                            if (mstatus == 0) {
                                b1 = true;
                            } else {
                                errorMessage = "set face recognition failed,status = " + mstatus;
                                b1 = false;
                            }
                        } else {
                            // open session failed
                            errorMessage = "open session failed,status = " + status;
                            b1 = false;
                        }
                        return b1;
                    }
                })
                .subscribeOn(DEVICE_SCHEDULER)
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
                        LogUtil.i("aaaaaaaaa", "onNext: " + aBoolean);
                        dismissDialog();
                        // On success the cache records the new state and the toggle is set to
                        // match, which also brings the toggle in line after calls from presets
                        // rather than from the toggle itself.
                        if (aBoolean) {
                            DeviceStaustContext.mParamInfo.sirened = b;
                            if (b == 1) {
                                togBntSiren.setToggleOn();
                            } else {
                                togBntSiren.setToggleOff();
                            }
                        } else {
                            // On failure the toggle is set to the opposite of the request: a
                            // failed switch-on leaves it off and a failed switch-off leaves it on.
                            togBntSiren.setToggleState((b != 0) ? false : true);
                            showToast(mContext.getResources().getString(R.string.key_device_videoaudio_set_tip_fail));
                        }
                    }
                });
    }

    private CommonDialogArmed mCommonDialogArmed = null;
    CommonDialogConfirmUpgrde mCommonDialogConfirmUpgrde = null;

    /**
     * Runs on every return to the screen: clears the saved-state flag, keeps the screen on while
     * this window is shown, and reloads the display through initView, so changes made on the
     * sub-screens opened from here appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // isFinshBack is set in onSaveInstanceState; clearing it here lets the delayed callbacks
        // show their fragment dialogs again, since showing one after state has been saved throws.
        isFinshBack = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
    }

    /**
     * With a shared cache present, it starts the server update check, reads Wi-Fi strength where
     * supported, and redraws, first fetching PIR parameters if the device needs them and none are
     * cached. With no cached device info, the whole state is read from the camera through
     * getSoftVersion(false), which runs the update check itself.
     */
    private void initView() {
        mContext = this;
        tvDeviceName.setText(mDeviceItem.nickname);
        if (DeviceStaustContext.mDeviceInfo != null) {
            deviceInfo = DeviceStaustContext.mDeviceInfo;
            checkUpdateFromServce(deviceInfo.deviceModel, deviceInfo.softVersion);
            // Only devices for which CommonUtil.isTwoNewDevice is true report RSSI; the others
            // always show the wifi_rss_3 icon.
            if (CommonUtil.isTwoNewDevice(DeviceStaustContext.mDeviceInfo)) {
                getWifiRss();
            } else {
                ivWifiIss.setImageResource(R.mipmap.wifi_rss_3);
            }
            // For PIR devices doInitData needs DeviceStaustContext.mPir for the sensitivity label,
            // so it is fetched once and cached; doGetParm calls doInitData when it arrives.
            if (CommonUtil.isPirNewDevice(DeviceStaustContext.mDeviceInfo)) {
                if (DeviceStaustContext.mPir == null) {
                    showDialog("");
                    doGetParm();
                } else {
                    doInitData();
                }
            } else {
                doInitData();
            }
        } else {
            showDialog("");
            getSoftVersion(false);
        }
    }

    /**
     * Reads the camera's Wi-Fi RSSI in its own session on the io scheduler and maps it to an icon:
     * above -50 gives level 4, between -70 and -50 level 3, below -70 level 2, and a failed read
     * level 1. For example -62 shows wifi_iss_3.
     */
    private void getWifiRss() {
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        deviceRssi = new DeviceRssi();
                        // The camera answers only within a session, as for the PIR read beside it.
                        int status = ECDeviceApiHelpUitls.openSession();
                        if (status == 0) {
                            status = ECDeviceApiHelpUitls.getWifiRssi(mDeviceItem, deviceRssi);
                            mECDeviceApi.closeSession();
                        }
                        if (status == 0) {
                            return true;
                        } else {
                            return false;
                        }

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
                    dismissDialog();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        dismissDialog();
                        if (aBoolean) {
                            if (deviceRssi.rssi > -50) {
                                ivWifiIss.setImageResource(R.mipmap.wifi_iss_4);
                            }
                            if (deviceRssi.rssi < -50 && deviceRssi.rssi > -70) {
                                ivWifiIss.setImageResource(R.mipmap.wifi_iss_3);
                            }
                            if (deviceRssi.rssi < -70) {
                                ivWifiIss.setImageResource(R.mipmap.wifi_iss_2);
                            }
                        } else {
                            ivWifiIss.setImageResource(R.mipmap.wifi_iss_1);
                        }
                    }
                });

    }

    /**
     * Applies one alert mode in a single session on DEVICE_SCHEDULER: 0 motion, 1 smart (person)
     * detection, 2 face recognition, 3 disarmed. Each case sets the armed switch, face recognition
     * and smart detect, plus the family push action where isTwoNewDevice is true, and records the
     * same values in DeviceStaustContext.mParamInfo. faceType picks the push action in face mode;
     * fromCheck marks calls from the toggle or spinner.
     */
    public void setFace(int type, int faceType, boolean fromCheck) {
        showDialog("");
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        int status = ECDeviceApiHelpUitls.openSession();
                        boolean b;
                        if (status == 0) {
                            int mstatus = -1;
                            int mDeviceStatus = -1;
                            switch (type) {
                                // In motion mode the push action is cached as 0 on every device
                                // but written to the camera only where isTwoNewDevice is true.
                                case 0:
                                    ECDeviceApiHelpUitls.setArmedSwitch(mDeviceItem, (byte) 1);
                                    mstatus = ECDeviceApiHelpUitls.setFaceRecognition(mDeviceItem, (byte) 0);
                                    mDeviceStatus = ECDeviceApiHelpUitls.setSmartDetect(mDeviceItem, (byte) 0);
                                    if (CommonUtil.isTwoNewDevice(DeviceStaustContext.mDeviceInfo)) {
                                        ECDeviceApiHelpUitls.setFamilyPushAction(mDeviceItem, (byte) 0);
                                    }
                                    DeviceStaustContext.mParamInfo.armed = 1;
                                    DeviceStaustContext.mParamInfo.smartDetect = 0;
                                    DeviceStaustContext.mParamInfo.faceRecognition = 0;
                                    DeviceStaustContext.mParamInfo.pushaction = 0;
                                    break;
                                case 1:
                                    ECDeviceApiHelpUitls.setArmedSwitch(mDeviceItem, (byte) 1);
                                    mDeviceStatus = ECDeviceApiHelpUitls.setSmartDetect(mDeviceItem, (byte) 1);
                                    mstatus = ECDeviceApiHelpUitls.setFaceRecognition(mDeviceItem, (byte) 0);
                                    if (CommonUtil.isTwoNewDevice(DeviceStaustContext.mDeviceInfo)) {
                                        ECDeviceApiHelpUitls.setFamilyPushAction(mDeviceItem, (byte) 0);
                                        DeviceStaustContext.mParamInfo.pushaction = 0;
                                    }
                                    DeviceStaustContext.mParamInfo.armed = 1;
                                    DeviceStaustContext.mParamInfo.smartDetect = 1;
                                    DeviceStaustContext.mParamInfo.faceRecognition = 0;
                                    break;
                                // Face mode switches on both face recognition and smart detect.
                                // For isTwoNewDevice devices that are not isThirdNewDevice, any
                                // nonzero faceType sends push action 1; for isThirdNewDevice
                                // devices 0, 1 and 2 are sent as given and any other value sends
                                // nothing.
                                case 2:
                                    ECDeviceApiHelpUitls.setArmedSwitch(mDeviceItem, (byte) 1);
                                    mstatus = ECDeviceApiHelpUitls.setFaceRecognition(mDeviceItem, (byte) 1);
                                    mDeviceStatus = ECDeviceApiHelpUitls.setSmartDetect(mDeviceItem, (byte) 1);
                                    DeviceStaustContext.mParamInfo.armed = 1;
                                    DeviceStaustContext.mParamInfo.smartDetect = 1;
                                    DeviceStaustContext.mParamInfo.faceRecognition = 1;
                                    if (CommonUtil.isTwoNewDevice(DeviceStaustContext.mDeviceInfo)) {
                                        if (!CommonUtil.isThirdNewDevice(DeviceStaustContext.mDeviceInfo)) {
                                            if (faceType == 0) {
                                                ECDeviceApiHelpUitls.setFamilyPushAction(mDeviceItem, (byte) 0);
                                                DeviceStaustContext.mParamInfo.pushaction = 0;
                                            } else {
                                                ECDeviceApiHelpUitls.setFamilyPushAction(mDeviceItem, (byte) 1);
                                                DeviceStaustContext.mParamInfo.pushaction = 1;
                                            }
                                        } else {
                                            if (faceType == 0) {
                                                ECDeviceApiHelpUitls.setFamilyPushAction(mDeviceItem, (byte) 0);
                                                DeviceStaustContext.mParamInfo.pushaction = 0;
                                            } else if (faceType == 1) {
                                                ECDeviceApiHelpUitls.setFamilyPushAction(mDeviceItem, (byte) 1);
                                                DeviceStaustContext.mParamInfo.pushaction = 1;
                                            } else if (faceType == 2) {
                                                ECDeviceApiHelpUitls.setFamilyPushAction(mDeviceItem, (byte) 2);
                                                DeviceStaustContext.mParamInfo.pushaction = 2;
                                            }
                                        }
                                    }
                                    break;
                                // Disarming switches smart detect and face recognition off before
                                // the armed switch, the reverse of the arming cases, which switch
                                // arming on first.
                                case 3:
                                    mDeviceStatus = ECDeviceApiHelpUitls.setSmartDetect(mDeviceItem, (byte) 0);
                                    mstatus = ECDeviceApiHelpUitls.setFaceRecognition(mDeviceItem, (byte) 0);
                                    ECDeviceApiHelpUitls.setArmedSwitch(mDeviceItem, (byte) 0);
                                    if (CommonUtil.isTwoNewDevice(DeviceStaustContext.mDeviceInfo)) {
                                        ECDeviceApiHelpUitls.setFamilyPushAction(mDeviceItem, (byte) 0);
                                        DeviceStaustContext.mParamInfo.pushaction = 0;
                                    }
                                    DeviceStaustContext.mParamInfo.armed = 0;
                                    DeviceStaustContext.mParamInfo.smartDetect = 0;
                                    DeviceStaustContext.mParamInfo.faceRecognition = 0;
                                    break;
                            }
                            mECDeviceApi.closeSession();
                            // Success is read from the smart detect status alone; the armed switch
                            // and push action statuses are not checked, and mstatus only feeds the
                            // message text.
                            if (mDeviceStatus == 0) {
                                // set face recognition success
                                b = true;
                            } else {
                                // set face recognition failed
                                errorMessage = "set face recognition failed,status = " + mstatus;
                                b = false;
                            }
                        } else {
                            // open session failed
                            errorMessage = "open session failed,status = " + status;
                            b = false;
                        }
                        return b;
                    }
                })
                .subscribeOn(DEVICE_SCHEDULER)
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
                        LogUtil.i("aaaaaaaaa", "onNext: " + aBoolean);
                        // After success the screen redraws from the cache through doInitData. In
                        // face mode with no faces yet (faceCount 0) the face library prompt
                        // appears as well.
                        if (aBoolean) {
                            if (type == 2) {
                                dismissDialog();
                                // 设置为到访名称时判断是否第一次设置，是的话显示跳转人脸库
                                if (faceCount == 0) {
                                    doShowJumpFaceLibary();
                                }
                                doInitData();
                            } else {
                                dismissDialog();
                                doInitData();
                            }
                            // The mode is reported onward as an alarm type, 0 to 1, 1 to 2, 2 to 3
                            // and 3 to -1, which doPostserver passes as text to
                            // UserManager.updataParm.
                            int alarmType = -1;
                            switch (type) {
                                case 0:
                                    alarmType = 1;
                                    break;
                                case 1:
                                    alarmType = 2;
                                    break;
                                case 2:
                                    alarmType = 3;
                                    break;
                                case 3:
                                    alarmType = -1;
                                    break;
                            }
                            doPostserver(alarmType);
                        } else {
                            dismissDialog();
                            // Rolls the armed toggle back after a failure: a failed disarm leaves
                            // it on, a failed arm from the toggle or spinner leaves it off.
                            if (type == 3) {
                                togBntArmedDisarm.setToggleOn();
                            } else if (fromCheck) {
                                togBntArmedDisarm.setToggleOff();
                            }
                            showToast(mContext.getResources().getString(R.string.key_device_videoaudio_set_tip_fail));
                        }
                    }
                });
    }

    /**
     * Passes the alarm type as text, together with the sensitivity string from
     * CommonUtil.parmInfo, to UserManager.updataParm for this camera; -1 is sent as "-1".
     */
    private void doPostserver(int alarmType) {
        String sensitivity = CommonUtil.parmInfo();
        UserManager.getInstance().updataParm(mDeviceItem.deviceSn, alarmType + "", "", sensitivity);
    }


    /**
     * Asks MainPageApi.addFaceManage with 1 and "20" and redraws through doInitData whether the
     * call succeeds or fails. When the answer's err_code is 0, faceSize becomes the number of
     * entries returned, and an empty list brings up the face library prompt.
     */
    public void initData() {
        RetrofitUtils.getInstance().create(MainPageApi.class)
                .addFaceManage(1, "20")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback_2<MainDeviceApi<FaceManager>>() {
                    @Override
                    public void _onNext(MainDeviceApi<FaceManager> t) {
                        dismissDialog();
                        doInitData();
                        if (t.getErr_code() == 0) {
                            faceSize = t.getResult().data.size();
                            if (faceSize == 0) {
                                doShowJumpFaceLibary();
                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                       dismissDialog();
                        doInitData();
                    }
                });
    }

    /**
     * Offers to open the face library: the first button only closes the dialog, the second opens
     * FaceManagement and then closes it.
     */
    private void doShowJumpFaceLibary() {
        mInformationNotice = CommonDialogRed.create(mContext.getResources().getString(R.string.toast_first_set_face_library), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mInformationNotice.dismiss();

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(mContext, FaceManagement.class));
                        mInformationNotice.dismiss();

                    }
                }, mContext.getResources().getString(R.string.alert_common_no),
                mContext.getResources().getString(R.string.alert_common_ok));
        mInformationNotice.show(getSupportFragmentManager(), mInformationNotice.getTag());
    }

    /**
     * Writes the family push action b (0, 1 or 2) in its own session on the io scheduler. On
     * success the cache takes b; where isThirdNewDevice is false the two-state picture shows 1 as
     * on, elsewhere the three-way selection is drawn and a nonzero value with faceCount 0 brings
     * up the face library prompt. Failure only shows a toast.
     */
    public void setFamilyPushAction(byte b) {
        showDialog("");
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        int status = ECDeviceApiHelpUitls.openSession();
                        boolean b1;
                        if (status == 0) {
                            int mstatus = ECDeviceApiHelpUitls.setFamilyPushAction(mDeviceItem, b);
                            mECDeviceApi.closeSession();
                            if (mstatus == 0) {
                                b1 = true;
                            } else {
                                errorMessage = "set face recognition failed,status = " + mstatus;
                                b1 = false;
                            }
                        } else {
                            errorMessage = "open session failed,status = " + status;
                            b1 = false;
                        }
                        return b1;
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
                        LogUtil.i("aaaaaaaaa", "onNext: " + aBoolean);
                        dismissDialog();
                        if (aBoolean) {
                            DeviceStaustContext.mParamInfo.pushaction = b;
                            if (!CommonUtil.isThirdNewDevice(DeviceStaustContext.mDeviceInfo)) {
                                if (b == 1) {
                                    dofaceAlarmFamilypushactionUI(true);
                                } else {
                                    dofaceAlarmFamilypushactionUI(false);
                                }
                            } else {
                                if (b != 0) {
                                    if (faceCount == 0) {
                                        doShowJumpFaceLibary();
                                    }
                                }
                                doCheckUI(b);
                            }
                        } else {
                            showToast(mContext.getResources().getString(R.string.key_device_videoaudio_set_tip_fail));
                        }
                    }
                });
    }

    //开启亲人到访还是停用亲人到访
    private boolean checkfaceAlarmFamilypushaction = false;

    /**
     * Remembers the two-state push action choice for the next click on ll_face_push_1 and draws
     * it: false shows devevice_select_on and true shows devevice_select_off.
     */
    private void dofaceAlarmFamilypushactionUI(boolean isON) {
        checkfaceAlarmFamilypushaction = isON;
        if (!isON) {
            ivClickFaceAlarmFamilypushaction.setImageResource(R.mipmap.devevice_select_on);
        } else {
            ivClickFaceAlarmFamilypushaction.setImageResource(R.mipmap.devevice_select_off);
        }
    }

    /**
     * Last failure text from a worker; of the readers here only getPTZ_XY and getSoftVersion log
     * it.
     */
    private String errorMessage = "";

    /**
     * Starts reset (1) or removal (any other value) once CammeraSetUtil.isGetLocationPermissions
     * returns true for this device and Wi-Fi name. Reset registers mBroadcastReceiver for
     * "reset_device_success" before handing over to doJumpReset, so this screen closes when that
     * broadcast arrives. Removal asks for confirmation and opens Unbundling with the DeviceItem.
     * When the check returns false nothing happens here; onRequestPermissionsResult later uses the
     * stored JUMP_TYPE.
     */
    private void doJumpType(int JUMP_TYPE) {
        this.JUMP_TYPE = JUMP_TYPE;
        if (CammeraSetUtil.isGetLocationPermissions(this, mContext, deviceInfo, deviceWifi, getSupportFragmentManager(), JUMP_TYPE)) {
            if (this.JUMP_TYPE == 1) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("reset_device_success");
                registerReceiver(mBroadcastReceiver, filter);
                CammeraSetUtil.doJumpReset(mContext, mDeviceItem, getSupportFragmentManager());
            } else {
                mInformationNotice = CommonDialogRed.create(mContext.getResources().getString(R.string.alert_device_camera_remove),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mInformationNotice.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mContext.startActivity(new Intent(mContext, Unbundling.class).putExtra("DeviceItem", mDeviceItem));
                                mInformationNotice.dismiss();

                            }
                        }, mContext.getResources().getString(R.string.alert_common_no), mContext.getResources().getString(R.string.alert_common_yes));
                mInformationNotice.show(getSupportFragmentManager(), mInformationNotice.getTag());
            }
        }
    }

    /**
     * Closes this screen on any broadcast it receives; doJumpType registers it only for
     * "reset_device_success".
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {// 广播接收器
        @Override
        public void onReceive(Context context, Intent intent) {
            DeviceSettingsActivity.this.finish();
        }
    };

    /**
     * Keeps the battery-at-or-below-10 warning to one appearance per screen instance, although the
     * update check runs on every resume.
     */
    private boolean isShowDianchi = false;

    /**
     * Asks the server whether firmware newer than revision exists for this model and serial,
     * recording the answer in isFlag, notes and vsionNew. It warns once about a battery at or
     * below 10 unless the update type is 1, closes the screen if the camera is already updating,
     * and shows the upgrade label when an update exists. Type 1 sets isGone and, until an upgrade
     * has started (shoudDialog), opens the upgrade dialog at once, so it returns on every resume.
     */
    private void checkUpdateFromServce(String deviceModel, String revision) {
        oldRevision = revision;
        RetrofitUtils.getInstance().create(AccountApi.class)
                .checkDeviceUpdate(revision, deviceModel, mDeviceItem.deviceSn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel<CheckDeviceUpdate>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(ApiModel<CheckDeviceUpdate> checkDeviceUpdateApiModel) {
                        dismissDialog();
                        // Only an err_code of 0 is acted on; any other answer leaves the previous
                        // flags and label state in place.
                        if (checkDeviceUpdateApiModel.getErr_code() == 0) {
                            isFlag = checkDeviceUpdateApiModel.getResult().isFlag();
                            notes = checkDeviceUpdateApiModel.getResult().getNotes();
                            vsionNew = checkDeviceUpdateApiModel.getResult().getRevision();

                            // For example a battery of 8 with update type 0 shows the stop warning
                            // the first time, while type 1 skips it and goes on to the forced
                            // dialog.
                            if (deviceInfo.deviceBattery <= 10 && checkDeviceUpdateApiModel.getResult().getType() != 1 && !isShowDianchi) {
                                isShowDianchi = true;
                                CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_common_battery_10_stop), null)
                                        .show(getSupportFragmentManager(), "");
                            }
                            if (isFlag) {
                                if (deviceInfo.updating == 1) {
                                    isUpdating = true;
                                    CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_device_common_upgrade), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            finish();
                                        }
                                    }).show(getSupportFragmentManager(), "");
                                } else {
                                    tvFirmwareUpgrade.setVisibility(View.VISIBLE);
                                    if (checkDeviceUpdateApiModel.getResult().getType() == 1) {
                                        isGone = 1;
                                        //强制显示
                                        if (!shoudDialog) {
                                            doUpdataSystem();
                                        }
                                    }
                                }
                            } else {
                                isUpdating = false;
                                tvFirmwareUpgrade.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Chooses the upgrade dialog from the last server check. While the camera is updating, a
     * dialog closes the screen. With an update available, a forced one (isGone 1) gets a single
     * confirm button and an optional one gets cancel and confirm, confirming runs checkUpdata.
     * Without an update it shows vsionNew with the up-to-date text.
     */
    private void doUpdataSystem() {

        if (isUpdating) {
            CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_device_common_upgrade), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            }).show(getSupportFragmentManager(), "");
        } else {
            if (isFlag) {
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
                    mInformationNotice = CommonDialogRed.create(notes,
                            new View.OnClickListener() {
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
                            }, mContext.getResources().getString(R.string.alert_common_no), getResources().getString(R.string.key_device_sys_update_yes), 0, 3);
                    mInformationNotice.show(getSupportFragmentManager(), mInformationNotice.getTag());
                }
            } else {

                mCommonDialogConfirmUpgrde = CommonDialogConfirmUpgrde.create(getResources().getString(R.string.key_device_camera_sys_version) + "  " + vsionNew + "\n" + getResources().getString(R.string.toast_device_sys_latest),
                        getResources().getString(R.string.key_cache_clear_yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCommonDialogConfirmUpgrde.dismiss();
                            }
                        }, 3);
                mCommonDialogConfirmUpgrde.show(getSupportFragmentManager(), mCommonDialogConfirmUpgrde.getTag());

            }
        }
    }

    /**
     * Refuses to start an upgrade while the battery is below 30: a forced update closes the screen
     * after the warning, an optional one only warns. Otherwise it opens a session, asks the camera
     * to fetch firmware with the request built below, and on success starts the 120-second
     * watchdog, builds the progress dialog and begins polling. For example a battery of 25 with
     * isGone 1 shows the warning and finishes on its button.
     */
    public void checkUpdata() {
        if (isGone == 1 && DeviceStaustContext.mDeviceInfo.deviceBattery < 30) {
            CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_common_battery_30_alert), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, 1).show(getSupportFragmentManager(), "");
        } else if (DeviceStaustContext.mDeviceInfo != null && DeviceStaustContext.mDeviceInfo.deviceBattery < 30) {
            // The second check tests for cached device info before reading the battery; the first
            // one reads it directly.
            CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_common_battery_30_alert), null).show(getSupportFragmentManager(), "");
        } else {
            showDialog("");
            Observable.just("")
                    .map(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            boolean b;
                            mStatus = ECDeviceApiHelpUitls.openSession();
                            if (mStatus != 0) {
                                // open session failed
                                errorMessage = "open session failed,status = " + mStatus;
                                b = false;
                            } else {
                                // open session success
                                // do update
                                DeviceUpdateRequestInfo updateRequestInfo = new DeviceUpdateRequestInfo();
                                // The request tells the camera where to fetch firmware: host from
                                // Content.BaseUrlType, path "/device/api", port 443 with secured
                                // 1, and the two info names. The session opened above is not
                                // closed in this method; getDeviceUpdateStatusInfo queries
                                // progress without opening one, and closeSession is called on its
                                // timeout and failure paths and when the new version is seen.
                                String url = Content.BaseUrlType;
                                updateRequestInfo.server_name = url;
                                updateRequestInfo.rest_api_path = "/device/api";
                                updateRequestInfo.port = 443;
                                updateRequestInfo.secured = 1;
                                updateRequestInfo.latest_info = "latestFwPackageInfo";
                                updateRequestInfo.all_info = "allFwPackageInfo";
                                mStatus = mECDeviceApi.pleaseUpdate(mDeviceItem.deviceSn, updateRequestInfo);

                                // Status 0 is success and 2 means the camera reports the latest
                                // version, whose text becomes errorMessage; any other code is a
                                // failure.
                                if (mStatus == 0) {
                                    // please update success
                                    b = true;
                                } else if (mStatus == 2) {
                                    errorMessage = getString(R.string.toast_device_sys_latest);
                                    b = false;
                                } else {
                                    errorMessage = "please update failed,status = " + mStatus;
                                    b = false;
                                }
                            }

                            return b;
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
                            dismissDialog();
                            CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_camera_upgrade_fail), null)
                                    .show(getSupportFragmentManager(), "");
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            // shoudDialog is set here so later resumes do not reopen the forced
                            // upgrade dialog once an upgrade is running. initDalog resets
                            // lastProgress to 0 before the first poll runs.
                            if (aBoolean) {
                                // please update success
                                //检测进度
                                doCountTimer(false);
                                shoudDialog = true;
                                initDalog();
                                getDeviceUpdateStatusInfo();
                            } else {
                                // please update failed
                               dismissDialog();
                                // Status 255 is handed to ECDeviceApiHelpUitls.showToast; other
                                // failures, 2 included, show the generic upgrade failure dialog.
                                if (mStatus == 255) {
                                    ECDeviceApiHelpUitls.showToast(mContext, DeviceSettingsActivity.this, mStatus, "",
                                            getSupportFragmentManager(), true);
                                } else {
                                    CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_camera_upgrade_fail), null)
                                            .show(getSupportFragmentManager(), "");
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Last progress seen; -1 until initDalog sets 0. A higher reading restarts the watchdog and a
     * lower one ends the upgrade as failed.
     */
    private int lastProgress = -1;
    /**
     * Set when the watchdog expires or the upgrade ends; it stops further progress polls and
     * getSoftVersion calls.
     */
    private boolean isCountFinsh = false;
    /**
     * True once the camera has accepted an update request; keeps the forced upgrade dialog from
     * reopening.
     */
    private boolean shoudDialog = false;
    /**
     * Filled by each progress query on the worker and read in onNext on the main thread.
     */
    private DeviceUpdateInfo mDeviceUpdateInfo;
    /**
     * True until a progress between 1 and 94 arrives; the watchdog's onFinish uses it to choose
     * between dismissing the plain dialog and the progress dialog.
     */
    private boolean isFrist = true;

    //封装Rxjava的轮询
    public void getDeviceUpdateStatusInfo() {
        // Polls upgrade progress: each round waits 3 seconds on the io scheduler, queries the
        // camera and acts on the main thread. Rounds chain by calling this method again rather
        // than through a timer, and stop once isCountFinsh is set. Progress from 1 to 94 updates
        // the bar and polls again; 95 or more hands over to getSoftVersion(true) after 5 seconds;
        // 0 polls again; a drop below the last value ends the upgrade as failed.
        if (!isCountFinsh) {
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    LogUtil.d("sander", "开始请求数据");
                    try {
                        // An interrupted sleep is ignored and the query runs at once.
                        Thread.sleep(3 * 1000);
                    } catch (Exception e) {

                    }
                    mDeviceUpdateInfo = new DeviceUpdateInfo();
                    // No session is opened for the query; it works within the one left open by
                    // checkUpdata.
                    int mstatus = ECDeviceApiHelpUitls.queryUpdateProgess(mDeviceItem, mDeviceUpdateInfo);
                    if (mstatus == 0) {
                        failNum = 0;
                        subscriber.onNext("1");
                    } else {
                        failNum++;
                        LogUtil.d("sander", "请求结束，开始放回数据");
                        subscriber.onError(new Throwable("设备返回失败"));
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed query is followed straight away by another round, the
                            // 3-second pause inside it being the only spacing; after 40 in a row
                            // the poll stops with the timeout toast and the session is closed.
                            if (failNum >= 40) {
                                failNum = 0;
                                showToast(getString(R.string.toast_camera_upgrade_timeout));
                                mECDeviceApi.closeSession();
                               dismissDialog();
                            } else {
                                getDeviceUpdateStatusInfo();
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            LogUtil.d("sander", "这里在等待结果 " + o.toString());
                            //升级完成后的操作
                            if (mDeviceUpdateInfo.progress >= 95) {
                                // From 95 up, progress polling ends: the bar is updated, a rise
                                // restarts the watchdog with the seconds shown, and the camera's
                                // version is read again after 5 seconds to see whether the upgrade
                                // took effect.
                                mProgressBar.setProgress(mDeviceUpdateInfo.progress);
                                if (mDeviceUpdateInfo.progress > lastProgress) {
                                    stopCountDown(false);
                                    doCountTimer(true);
                                }
                                lastProgress = mDeviceUpdateInfo.progress;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getSoftVersion(true);
                                    }
                                }, 5 * 1000);
                            } else if (mDeviceUpdateInfo.progress > 0) {
                                // lastProgress is 0 only right after initDalog, so the first
                                // positive reading swaps the plain dialog for the progress dialog.
                                // For example readings 0, 12 and 30 show the dialog at 12 and
                                // restart the hidden-count watchdog at 12 and again at 30.
                                if (lastProgress == 0) {
                                    dismissDialog();
                                    mBaseFullDialog.show();
                                }
                                isFrist = false;
                                if (mDeviceUpdateInfo.progress > lastProgress) {
                                    stopCountDown(false);
                                    doCountTimer(false);
                                }
                                mProgressBar.setProgress(mDeviceUpdateInfo.progress);
                                lastProgress = mDeviceUpdateInfo.progress;
                                // The button becomes an inert "upgrading" label while progress is
                                // below 95.
                                btn_dialog_left.setText(getString(R.string.alert_android_upgrading));
                                btn_dialog_left.setClickable(false);
                                getDeviceUpdateStatusInfo();
                            } else {
                                if (mDeviceUpdateInfo.progress == 0) {
                                    getDeviceUpdateStatusInfo();
                                }
                                // A drop such as 40 followed by 20 stops the watchdog for good,
                                // closes the session and the progress dialog, and shows the
                                // failure dialog, whose button closes the screen.
                                if (mDeviceUpdateInfo.progress < lastProgress) {
                                    LogUtil.d("sander", "这里是升级过程中非正常的状态");
                                    //失败状态
                                    stopCountDown(true);
                                    mECDeviceApi.closeSession();
                                    if (mBaseFullDialog != null) {
                                        mBaseFullDialog.dismiss();
                                    }
                                    mRedNotice = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_camera_upgrade_fail), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismissDialog();
                                            finish();
                                        }
                                    });
                                    mRedNotice.show(getSupportFragmentManager(),
                                            mRedNotice.getTag());
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Re-reads the camera's parameters in one session and, on success, makes them the shared
     * cache; failure only logs errorMessage. The screen is not redrawn here; initView does that on
     * the following resume.
     */
    public void getPTZ_XY() {
        showDialog("");
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        int status = ECDeviceApiHelpUitls.openSession();
                        boolean b = false;
                        if (status == 0) {
                            paramInfo = new DeviceParamInfo();
                            int mstatus = ECDeviceApiHelpUitls.getParamInfo(mDeviceItem, paramInfo);
                            mECDeviceApi.closeSession();
                            if (mstatus == 0) {
                                b = true;
                            } else {
                                errorMessage = "get device info failed,status = " + mstatus;
                            }
                        } else {
                            errorMessage = "open session failed,status = " + status;
                        }
                        return b;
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
                      dismissDialog();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        dismissDialog();
                        if (aBoolean) {
                            DeviceStaustContext.mParamInfo = paramInfo;
                        } else {
                            dismissDialog();
                            LogUtil.d("errorMessage", errorMessage);
                        }
                    }
                });
    }

    /**
     * Reads device info and parameters in one session and stores both in the shared cache; success
     * depends on the device info read alone. knowNew false is the initial load: it redraws,
     * reports device info, reads Wi-Fi and PIR data, sends flag repairs and runs the update check,
     * offering a retry dialog on failure. knowNew true checks after an upgrade: a version
     * differing from oldRevision ends it with a success dialog, otherwise it tries again 5 seconds
     * later. Nothing runs once isCountFinsh is set.
     */
    public void getSoftVersion(boolean knowNew) {
        if (!isCountFinsh)
            Observable.just("")
                    .map(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            int status = ECDeviceApiHelpUitls.openSession();
                            boolean b = false;
                            if (status == 0) {
                                deviceInfo = new DeviceInfo();
                                int mstatus = ECDeviceApiHelpUitls.getDeviceInfoExt(mDeviceItem, deviceInfo);
                                paramInfo = new DeviceParamInfo();
                                ECDeviceApiHelpUitls.getParamInfo(mDeviceItem, paramInfo);
                                DeviceStaustContext.mParamInfo = paramInfo;
                                DeviceStaustContext.mDeviceInfo = deviceInfo;
                                mECDeviceApi.closeSession();
                                if (mstatus == 0) {
                                    b = true;
                                } else {
                                    errorMessage = "get device info failed,status = " + mstatus;
                                }
                            } else {
                                errorMessage = "open session failed,status = " + status;
                            }
                            return b;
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
                            // Errors are ignored once state has been saved; otherwise the
                            // post-upgrade check retries in 5 seconds and the initial load offers
                            // the retry dialog.
                            if (!isFinshBack) {
                                if (knowNew) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getSoftVersion(true);
                                        }
                                    }, 5 * 1000);
                                } else {
                                   dismissDialog();
                                    doShowInformationDialog();
                                }
                            }
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                           dismissDialog();
                            if (aBoolean) {
                                doInitData();
                                doUpSerialNo();
                                // open session success
                                if (DeviceStaustContext.mDeviceInfo.softVersion != null) {
                                    // Wi-Fi and PIR reads follow only when the camera reported a
                                    // version string; doGetParm runs here on any device and
                                    // redraws again on success.
                                    softVersion = deviceInfo.softVersion;
                                    if (CommonUtil.isTwoNewDevice(DeviceStaustContext.mDeviceInfo)) {
                                        getWifiRss();
                                    } else {
                                        ivWifiIss.setImageResource(R.mipmap.wifi_rss_3);
                                    }
                                    doGetParm();
                                }
                                // An empty access point name leaves the Wi-Fi label and deviceWifi
                                // as they were.
                                if (!TextUtils.isEmpty(DeviceStaustContext.mDeviceInfo.deviceApName)) {
                                    deviceWifi = DeviceStaustContext.mDeviceInfo.deviceApName;
                                    tvWifiName.setText(deviceWifi);
                                }
                                // Only the initial load reruns the server update check; after an
                                // upgrade the new version is judged against oldRevision instead.
                                if (!knowNew) {
                                    showDialog("");
                                    doParamInfoTure();
                                    checkUpdateFromServce(deviceInfo.deviceModel, deviceInfo.softVersion);
                                } else {
                                    // For example, with oldRevision "A" a newly read "B" stops the
                                    // watchdog for good, closes the progress dialog and session
                                    // and shows the success dialog that closes the screen, while
                                    // reading "A" again schedules another check in 5 seconds.
                                    if (!softVersion.equals(oldRevision)) {
                                        stopCountDown(true);
                                        if (mBaseFullDialog != null) {
                                            mBaseFullDialog.dismiss();
                                            mECDeviceApi.closeSession();
                                        }
                                        doParamInfoTure();
                                        mRedNotice = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_camera_upgrade_success), mContext.getResources().getString(R.string.key_cache_clear_yes), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                                mRedNotice.dismiss();
                                            }
                                        }, 1);
                                        mRedNotice.show(getSupportFragmentManager(), "");
                                    } else {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                getSoftVersion(true);
                                            }
                                        }, 5 * 1000);

                                    }
                                }
                            } else {
                                if (knowNew) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getSoftVersion(true);
                                        }
                                    }, 5 * 1000);
                                } else {
                                    doShowInformationDialog();
                                }
                                LogUtil.d("errorMessage", errorMessage);

                            }
                        }
                    });

    }

    /**
     * Reads the PIR parameters in one session on the io scheduler. On success the environment
     * value becomes pir_sensitivity in the shared parameters, the object is cached as
     * DeviceStaustContext.mPir and the screen redraws; failure only dismisses the dialog.
     * DeviceStaustContext.mParamInfo must already be set.
     */
    private void doGetParm() {
        mDevicePirParam = new DevicePirParam();
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                int status = ECDeviceApiHelpUitls.openSession();
                if (status == 0) {
                    status = ECDeviceApiHelpUitls.getPirParam(mDeviceItem, mDevicePirParam);
                    mECDeviceApi.closeSession();
                    if (status == 0) {
                        subscriber.onNext("");
                    } else {
                        subscriber.onError(new Throwable("setting pir Sensitivity fail status = " + status));
                    }
                } else {
                    // closeSession is called here even though opening failed.
                    mECDeviceApi.closeSession();
                    subscriber.onError(new Throwable("open Session fail status = " + status));
                }
            }
        })

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                       dismissDialog();
                    }

                    @Override
                    public void onNext(Object o) {
                         dismissDialog();
                        DeviceStaustContext.mParamInfo.pir_sensitivity = mDevicePirParam.user_env;
                        DeviceStaustContext.mPir = mDevicePirParam;
                        doInitData();
                    }
                });
    }

    /**
     * Redraws the whole screen from DeviceStaustContext, which must hold both parameters and
     * device info. It sets the siren and arming toggles, the preset spinner, alert mode,
     * sensitivity, flip, resolution, quality, push action and battery, and through doParamInfoTure
     * may send repairs to the camera. Alert modes are drawn for armed, smart detect and face
     * recognition in that order, so the last flag that is on wins: armed 1, smartDetect 1,
     * faceRecognition 0 ends in the person view.
     */
    private void doInitData() {
        paramInfo = DeviceStaustContext.mParamInfo;
        deviceInfo = DeviceStaustContext.mDeviceInfo;
        if (paramInfo.sirened == 1) {
            togBntSiren.setToggleOn();
        } else {
            togBntSiren.setToggleOff();
        }
        if (paramInfo.armed == 1 || paramInfo.smartDetect == 1 || paramInfo.faceRecognition == 1) {
            togBntArmedDisarm.setToggleOn();
            isOpenSmart = true;
            llSmartSet.setVisibility(View.VISIBLE);
            // The stored preset falls back to the cashier mode id when none is saved. A saved id
            // not found in items leaves the spinner and llSelectFace as they were.
            iBrainFrame = (int) ADSharedPreferences.get(mContext, mDeviceItem.deviceSn + "brainframe_features", R.string.key_device_settings_cashiermode);
            if (iBrainFrame != R.string.key_device_settings_securitymode) {
                for (int i = 0; i < items.length; i++) {
                    if (iBrainFrame == items[i].mode) {
                        changeSpinnerSelectionProgrammatically(i);
                        llSelectFace.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            } else {
                llSelectFace.setVisibility(View.GONE);
                // Security and standby are selected by the fixed positions 2 and 1, so the items
                // array must keep them there.
                changeSpinnerSelectionProgrammatically(2);
            }
        } else {
            togBntArmedDisarm.setToggleOff();
            isOpenSmart = false;
            changeSpinnerSelectionProgrammatically(1);
            llSelectFace.setVisibility(View.GONE);
            llSmartSet.setVisibility(View.GONE);
        }
        if (paramInfo.armed == 1) {
            doAlertsUI(0);
            if (CommonUtil.isTwoNewDevice(DeviceStaustContext.mDeviceInfo)) {
                llFacePush.setVisibility(View.GONE);
                llFacePush_1.setVisibility(View.GONE);
                llFacePush_2.setVisibility(View.GONE);
                llClickFaceLibrary.setVisibility(View.GONE);
            }
        }
        if (paramInfo.smartDetect == 1) {
            doAlertsUI(1);
            if (CommonUtil.isTwoNewDevice(DeviceStaustContext.mDeviceInfo)) {
                llFacePush.setVisibility(View.GONE);
                llFacePush_1.setVisibility(View.GONE);
                llFacePush_2.setVisibility(View.GONE);
                llClickFaceLibrary.setVisibility(View.GONE);
            }
        }
        if (paramInfo.faceRecognition == 1) {
            doAlertsUI(2);
            if (CommonUtil.isTwoNewDevice(DeviceStaustContext.mDeviceInfo)) {
                llFacePush.setVisibility(View.VISIBLE);
                if (!CommonUtil.isThirdNewDevice(DeviceStaustContext.mDeviceInfo)) {
                    llFacePush_1.setVisibility(View.GONE);
                    llFacePush_2.setVisibility(View.GONE);
                } else {
                    llFacePush_1.setVisibility(View.VISIBLE);
                    llFacePush_2.setVisibility(View.VISIBLE);
                }
                llClickFaceLibrary.setVisibility(View.GONE);
            }
        }
        // Sensitivity labels differ by device family: PIR devices show indoor (1) or outdoor (2)
        // with the cached percent, devices passing CommonUtil.isNewDevice map 2 to 5 to low,
        // medium, high and extra, and older ones show outdoor for 1 and 2 and indoor for 3. Other
        // values leave the previous text; for example a PIR device with 2 and 65 shows the outdoor
        // label with 65%.
        if (CommonUtil.isPirNewDevice(DeviceStaustContext.mDeviceInfo)) {
            if (DeviceStaustContext.mPir != null) {
                if (paramInfo.pir_sensitivity == 1) {
                    tvMotionSensitivity.setText(getString(R.string.key_device_sensitive_indoor) + " " + DeviceStaustContext.mPir.percent + "%");
                } else if (paramInfo.pir_sensitivity == 2) {
                    tvMotionSensitivity.setText(getString(R.string.key_device_sensitive_outdoor) + " " + DeviceStaustContext.mPir.percent + "%");
                }
            }
        } else {
            if (CommonUtil.isNewDevice(DeviceStaustContext.mDeviceInfo.softVersion)) {
                if (paramInfo.pir_sensitivity == 2) {
                    tvMotionSensitivity.setText(getString(R.string.key_device_sensitive_low));
                } else if (paramInfo.pir_sensitivity == 3) {
                    tvMotionSensitivity.setText(getString(R.string.key_device_sensitive_medium));
                } else if (paramInfo.pir_sensitivity == 4) {
                    tvMotionSensitivity.setText(getString(R.string.key_device_sensitive_hign));
                } else if (paramInfo.pir_sensitivity == 5) {
                    tvMotionSensitivity.setText(getString(R.string.key_device_sensitive_extra));
                }
            } else {
                if (paramInfo.pir_sensitivity == 1) {
                    tvMotionSensitivity.setText(getString(R.string.key_device_sensitive_outdoor));
                } else if (paramInfo.pir_sensitivity == 2) {
                    tvMotionSensitivity.setText(getString(R.string.key_device_sensitive_outdoor));
                } else if (paramInfo.pir_sensitivity == 3) {
                    tvMotionSensitivity.setText(getString(R.string.key_device_sensitive_indoor));
                }
            }
        }
        // The siren row is shown only where isTwoNewDevice is true.
        if (CommonUtil.isTwoNewDevice(DeviceStaustContext.mDeviceInfo)) {
            rlSireno.setVisibility(View.VISIBLE);
        } else {
            rlSireno.setVisibility(View.GONE);
        }
        // doParamInfoTure runs on every redraw, so a cached combination such as face recognition
        // without smart detect is written back to the camera as soon as it is drawn.
        doParamInfoTure();
        // flipType 0 to 3 select key_device_view_direction_stand, rotate_image_mirrored,
        // rotate_image_flipped and key_device_view_direction_headstand; other values leave the old
        // text.
        if (paramInfo.flipType == 0) {
            textPostion.setText(getString(R.string.key_device_view_direction_stand));
        } else if (paramInfo.flipType == 1) {
            textPostion.setText(getString(R.string.rotate_image_mirrored));
        } else if (paramInfo.flipType == 2) {
            textPostion.setText(getString(R.string.rotate_image_flipped));
        } else if (paramInfo.flipType == 3) {
            textPostion.setText(getString(R.string.key_device_view_direction_headstand));
        }
        // Resolution 1 shows the HD label and the focus area row, 2 shows FHD and hides it.
        // Quality 1, 2 and 3 show high, mid and low; other values leave the old text.
        if (paramInfo.resolution == 1) {
            llClickFousArea.setVisibility(View.VISIBLE);
            tvVideoResolving.setText(getString(R.string.key_device_video_resolution_hd));
        } else if (paramInfo.resolution == 2) {
            llClickFousArea.setVisibility(View.GONE);
            tvVideoResolving.setText(getString(R.string.key_device_video_resolution_fhd));
        }
        if (paramInfo.imgQuality == 1) {
            tvVideoQuality.setText(getString(R.string.key_device_video_quality_high));
        }
        if (paramInfo.imgQuality == 2) {
            tvVideoQuality.setText(getString(R.string.key_device_video_quality_mid));
        }
        if (paramInfo.imgQuality == 3) {
            tvVideoQuality.setText(getString(R.string.key_device_video_quality_low));
        }
        // The push action is drawn as two states (1 on, anything else off) or as the three-way
        // choice depending on isThirdNewDevice, and the battery icon comes last.
        if (!CommonUtil.isThirdNewDevice(DeviceStaustContext.mDeviceInfo)) {
            if (DeviceStaustContext.mParamInfo.pushaction == 1) {
                dofaceAlarmFamilypushactionUI(true);
            } else {
                dofaceAlarmFamilypushactionUI(false);
            }

        } else {
            doCheckUI(DeviceStaustContext.mParamInfo.pushaction);
        }

        doImageUI(deviceInfo.deviceBattery);
    }
    /**
     * Marks one of the three push action rows as chosen: that row gets text_title_1 and
     * devevice_select_on, the other two text_title_3 and devevice_select_off. Values other than 0,
     * 1 and 2 leave the rows unchanged.
     */
    private void doCheckUI(int faceType) {
        if (faceType == 0) {
            tv_face_library_tip_1.setTextColor(mContext.getResources().getColor(com.jalvadex.common.R.color.text_title_1));
            iv_click_face_alarm_familypushaction_1.setImageResource(com.jalvadex.common.R.mipmap.devevice_select_on);
            tv_face_library_tip_2.setTextColor(mContext.getResources().getColor(com.jalvadex.common.R.color.text_title_3));
            iv_click_face_alarm_familypushaction_2.setImageResource(com.jalvadex.common.R.mipmap.devevice_select_off);
            tv_face_library_tip_3.setTextColor(mContext.getResources().getColor(com.jalvadex.common.R.color.text_title_3));
            iv_click_face_alarm_familypushaction_3.setImageResource(com.jalvadex.common.R.mipmap.devevice_select_off);
        } else if (faceType == 1) {
            tv_face_library_tip_1.setTextColor(mContext.getResources().getColor(com.jalvadex.common.R.color.text_title_3));
            iv_click_face_alarm_familypushaction_1.setImageResource(com.jalvadex.common.R.mipmap.devevice_select_off);
            tv_face_library_tip_2.setTextColor(mContext.getResources().getColor(com.jalvadex.common.R.color.text_title_1));
            iv_click_face_alarm_familypushaction_2.setImageResource(com.jalvadex.common.R.mipmap.devevice_select_on);
            tv_face_library_tip_3.setTextColor(mContext.getResources().getColor(com.jalvadex.common.R.color.text_title_3));
            iv_click_face_alarm_familypushaction_3.setImageResource(com.jalvadex.common.R.mipmap.devevice_select_off);
        } else if (faceType == 2) {
            tv_face_library_tip_1.setTextColor(mContext.getResources().getColor(com.jalvadex.common.R.color.text_title_3));
            iv_click_face_alarm_familypushaction_1.setImageResource(com.jalvadex.common.R.mipmap.devevice_select_off);
            tv_face_library_tip_2.setTextColor(mContext.getResources().getColor(com.jalvadex.common.R.color.text_title_3));
            iv_click_face_alarm_familypushaction_2.setImageResource(com.jalvadex.common.R.mipmap.devevice_select_off);
            tv_face_library_tip_3.setTextColor(mContext.getResources().getColor(com.jalvadex.common.R.color.text_title_1));
            iv_click_face_alarm_familypushaction_3.setImageResource(com.jalvadex.common.R.mipmap.devevice_select_on);
        }

    }

    /**
     * Picks the battery icon by percentage band: below 15, 15 to 34, 35 to 59, 60 to 79, and 80 or
     * more. For example 40 selects device_dianchi_50 and 80 selects device_dianchi_100.
     */
    private void doImageUI(byte deviceBattery) {
        if (deviceBattery < 15) {
            ivElectricQuantity.setImageResource(R.mipmap.device_dianchi_15);
        } else if (deviceBattery >= 15 && deviceBattery < 35) {
            ivElectricQuantity.setImageResource(R.mipmap.device_dianchi_25);
        } else if (deviceBattery >= 35 && deviceBattery < 60) {
            ivElectricQuantity.setImageResource(R.mipmap.device_dianchi_50);
        } else if (deviceBattery >= 60 && deviceBattery < 80) {
            ivElectricQuantity.setImageResource(R.mipmap.device_dianchi_75);
        } else if (deviceBattery >= 80) {
            ivElectricQuantity.setImageResource(R.mipmap.device_dianchi_100);
        }
    }

    /**
     * Face mode tip: the stranger text followed by the face library label styled as an underlined
     * link through Html.fromHtml.
     */
    String notifiedStr = "";

    /**
     * Draws one alert mode: 0 motion, 1 person, 2 face, 3 disarmed. Modes 0 to 2 light their own
     * icon, turn the other two off, show the advanced detections heading and set the tip; only
     * mode 2 makes the tip clickable and shows the push rows where isTwoNewDevice is true. Mode 3
     * turns every detection icon off, the five extra ones included, and clears the tip.
     */
    private void doAlertsUI(int types) {
        switch (types) {
            case 0:
                //运动检测
                tvGetTriggered.setClickable(false);
                tvGetTriggered.setText(mContext.getResources().getString(R.string.key_device_motion_tip));
                ivClickMotion.setImageResource(R.mipmap.motion_detection_on_new);
                ivClickPerson.setImageResource(R.mipmap.person_detection_off_new);
                ivClickFace.setImageResource(R.mipmap.face_detection_off_new);
                tvAdvancedDetections.setVisibility(View.VISIBLE);
                if (CommonUtil.isTwoNewDevice(DeviceStaustContext.mDeviceInfo)) {
                    llFacePush.setVisibility(View.GONE);
                    llFacePush_1.setVisibility(View.GONE);
                    llFacePush_2.setVisibility(View.GONE);
                }
                break;
            case 1:
                //人形检测
                tvGetTriggered.setClickable(false);
                tvGetTriggered.setText(mContext.getResources().getString(R.string.key_device_person_tip));
                ivClickMotion.setImageResource(R.mipmap.motion_detection_off_new);
                ivClickPerson.setImageResource(R.mipmap.person_detection_on_new);
                ivClickFace.setImageResource(R.mipmap.face_detection_off_new);
                tvAdvancedDetections.setVisibility(View.VISIBLE);
                if (CommonUtil.isTwoNewDevice(DeviceStaustContext.mDeviceInfo)) {
                    llFacePush.setVisibility(View.GONE);
                    llFacePush_1.setVisibility(View.GONE);
                    llFacePush_2.setVisibility(View.GONE);
                }
                break;
            case 2:
                //脸部识别
                tvGetTriggered.setClickable(true);
                notifiedStr = getResources().getString(R.string.key_device_starnger_tip) +
                        " <font color=\"#1177F3\"><u>" + getResources().getString(R.string.key_set_face_library) + "</u></font>";
                tvGetTriggered.setText(Html.fromHtml(notifiedStr));
                ivClickMotion.setImageResource(R.mipmap.motion_detection_off_new);
                ivClickPerson.setImageResource(R.mipmap.person_detection_off_new);
                ivClickFace.setImageResource(R.mipmap.face_detection_on_new);
                tvAdvancedDetections.setVisibility(View.VISIBLE);
                if (CommonUtil.isTwoNewDevice(DeviceStaustContext.mDeviceInfo)) {
                    llFacePush.setVisibility(View.VISIBLE);
                    if (CommonUtil.isThirdNewDevice(DeviceStaustContext.mDeviceInfo)) {
                        llFacePush_1.setVisibility(View.VISIBLE);
                        llFacePush_2.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 3:
                //关闭布防
                tvGetTriggered.setClickable(false);
                tvGetTriggered.setText("");
                ivClickMotion.setImageResource(R.mipmap.motion_detection_off_new);
                ivClickPerson.setImageResource(R.mipmap.person_detection_off_new);
                ivClickFace.setImageResource(R.mipmap.face_detection_off_new);
                ivClickPet.setImageResource(R.mipmap.pet_detection_off_new);
                ivClickVehicle.setImageResource(R.mipmap.vehicle_detection_off_new);
                ivClickBike.setImageResource(R.mipmap.bike_detection_off_new);
                ivClickNoMask.setImageResource(R.mipmap.mask_detection_off_new);
                ivClickBfPerson.setImageResource(R.mipmap.person_detection_off_new);
                if (CommonUtil.isTwoNewDevice(DeviceStaustContext.mDeviceInfo)) {
                    llFacePush.setVisibility(View.GONE);
                    llFacePush_1.setVisibility(View.GONE);
                    llFacePush_2.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Sends CommonUtil.deviceInfo() for this serial through MainPageApi.updateInfo when device
     * info is cached; the answer and any error are ignored.
     */
    private void doUpSerialNo() {
        if (DeviceStaustContext.mDeviceInfo != null) {
            String inFo = CommonUtil.deviceInfo();
            RetrofitUtils.getInstance().create(MainPageApi.class)
                    .updateInfo(mDeviceItem.deviceSn,
                            inFo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseCallback<ApiModel>() {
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
     * Makes the camera's flags consistent: smart detect on without arming sends an arm, and face
     * recognition on without smart detect sends smart detect on, which in turn arms if
     * paramInfo.armed is not 1. For example face 1, smart 0, armed 0 skips the first rule, sends
     * smart detect, then arming.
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
     * Writes only the armed switch in its own session on the io scheduler; on success the cached
     * armed value becomes 1 when a cache exists. Failures are dropped silently.
     */
    public void setalarm_toggle(boolean open) {
        showDialog("");
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        int status = ECDeviceApiHelpUitls.openSession();
                        byte message = (byte) (open ? 1 : 0);
                        LogUtil.i("setalarm_toggle", "call: " + status);
                        boolean b = false;
                        if (status == 0) {
                            int mstatus = ECDeviceApiHelpUitls.setArmedSwitch(mDeviceItem, message);
                            mECDeviceApi.closeSession();
                            if (mstatus == 0) {
                                b = true;
                            }
                        }
                        return b;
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
                            if (DeviceStaustContext.mParamInfo != null)
                                DeviceStaustContext.mParamInfo.armed = 1;
                        }
                    }
                });
    }

    /**
     * Writes smart detect b in its own session; on success it arms through setalarm_toggle unless
     * paramInfo already shows armed, and marks smart detect on in the cache.
     */
    public void setBody(byte b) {
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        int status = ECDeviceApiHelpUitls.openSession();
                        LogUtil.i("1111111111", "call: " + status + "deviceSn:" + mDeviceItem.deviceSn);
                        boolean b1 = false;
                        if (status == 0) {
                            int mDeviceStatus = ECDeviceApiHelpUitls.setSmartDetect(mDeviceItem, b);
                            LogUtil.i("1111111111", "mDeviceStatus: " + mDeviceStatus);
                            mECDeviceApi.closeSession();
                            if (mDeviceStatus == 0) {
                                b1 = true;
                            }
                        }
                        return b1;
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
     * Progress dialog pieces built by initDalog and updated by the poll and the watchdog: the
     * dialog, its bar, the countdown text and the button whose label turns into the upgrading
     * text.
     */
    private BaseFullDialog.Builder builder;
    private BaseFullDialog mBaseFullDialog;
    ProgressBar mProgressBar;
    TextView tv_time;
    ImageView choose;
    Button btn_dialog_left;

    /**
     * Clears the shared cache so the next opening of any camera reads its state afresh through
     * getSoftVersion instead of drawing this camera's values.
     */
    @Override
    public void onDestroy() {
        DeviceStaustContext.mParamInfo = null;
        DeviceStaustContext.mDeviceInfo = null;
        DeviceStaustContext.mPir = null;
        super.onDestroy();
    }

    /**
     * Builds the non-cancellable upgrade progress dialog without showing it; the poll shows it at
     * the first positive progress. The countdown text starts invisible and the check image hidden,
     * and lastProgress is reset to 0, which is how the poll recognises that first reading.
     */
    public void initDalog() {
        lastProgress = 0;
        builder = new BaseFullDialog.Builder(this);
        mBaseFullDialog = builder.setlayout(R.layout.checkupdata)
                .style(R.style.common_alert_dialog)
                .setText(R.id.tv_dialog_content, getString(R.string.key_device_sys_update))
                .build();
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
     * Leaving an armed camera with at least one extra detection on first starts the ReviewManager
     * rating flow; the screen finishes when the flow completes or its request fails. In every
     * other case, an empty cache included, it finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (DeviceStaustContext.mParamInfo != null) {
            if (DeviceStaustContext.mParamInfo.armed == 1) {
                if (iMask == 1 || iVehicle == 1 || iPerson == 1 || iPet == 1 || iBike == 1) {
                ReviewManager manager = ReviewManagerFactory.create(this);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                        flow.addOnCompleteListener(task1 -> {
                            finish();
                        });
                    } else {
                        finish();
                    }
                });
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Both overloads set isFinshBack before the state is saved, so callbacks arriving afterwards
     * skip their dialogs.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        isFinshBack = true;
        super.onSaveInstanceState(outState, outPersistentState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        isFinshBack = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates and starts a new 120-second watchdog ticking each second. isShowTime true shows the
     * remaining seconds in the progress dialog, false keeps the count hidden. On finish it stops
     * polling, closes whichever dialog is up according to isFrist, and unless state is saved shows
     * the timeout dialog that closes the screen.
     */
    private void doCountTimer(boolean isShowTime) {
        mCountDownTimer = new CountDownTimer(mCountTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mBaseFullDialog != null && isShowTime) {
                    tv_time.setVisibility(View.VISIBLE);
                    tv_time.setText(millisUntilFinished / 1000 + "s");
                }
                LogUtil.d("mCountDownTimer----->", "还剩" + millisUntilFinished / 1000 + "引发定时炸弹");
            }

            @Override
            public void onFinish() {
                isCountFinsh = true;
                if (isFrist) {
                    dismissDialog();
                } else if (mBaseFullDialog != null) {
                    mBaseFullDialog.dismiss();
                }
                if (!isFinshBack) {
                    dismissDialog();
                    mRedNotice = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_camera_upgrade_timeout), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            mRedNotice.dismiss();
                        }
                    });
                    if (!isFinshBack) {
                        mRedNotice.show(getSupportFragmentManager(), mRedNotice.getTag());
                    }
                }
            }
        };
        startCountDown();
    }

    /**
     * Cancelling first makes a restart run the full 120 seconds.
     */
    private void startCountDown() {
        mCountDownTimer.cancel();
        mCountDownTimer.start();
    }

    /**
     * ish true ends the upgrade for good, as on success or failure; false only stops the current
     * timer before doCountTimer replaces it. A timer must already exist.
     */
    private void stopCountDown(boolean ish) {
        isCountFinsh = ish;
        mCountDownTimer.cancel();
    }

    /**
     * Dialogs kept in fields so their own button listeners can dismiss them; each new dialog
     * replaces the reference.
     */
    CommonDialogConfirm mRedNotice = null;
    CommonDialogRed mInformationNotice = null;

    /**
     * Looks up every view, sends their clicks to onClick and sets up the preset spinner with its
     * adapter and listeners. It runs once from onCreate, before onResume draws into any of these
     * fields.
     */
    private void doViewUI() {
        ivClickBack = FindView.getView(this, R.id.iv_click_back);
        ivClickAlterDeviceName = FindView.getView(this, R.id.iv_click_alter_device_name);
        tvDeviceName = FindView.getView(this, R.id.tv_device_name);
        ivLineStatus = (ImageView) FindView.getView(this, R.id.iv_line_status);
        tvLine = FindView.getView(this, R.id.tv_line);
        ivElectricQuantity = (ImageView) FindView.getView(this, R.id.iv_electric_quantity);
        ivWifiIss = (ImageView) FindView.getView(this, R.id.iv_wifi_iss);
        togBntArmedDisarm = (ToggleButton) FindView.getView(this, R.id.tog_bnt_armed_disarm);
        spCameraMode = (Spinner) FindView.getView(this, R.id.spinner_camera_mode);
        rlSiren = (RelativeLayout) FindView.getView(this, R.id.rl_siren);
        ivClickMotion = (ImageView) FindView.getView(this, R.id.iv_click_motion);
        ivClickPerson = (ImageView) FindView.getView(this, R.id.iv_click_person);
        ivClickFace = (ImageView) FindView.getView(this, R.id.iv_click_face);
        tvAdvancedDetections = FindView.getView(this, R.id.tv_advanced_detections);
        ivClickVehicle = (ImageView) FindView.getView(this, R.id.iv_click_vehicle);
        ivClickBike = (ImageView) FindView.getView(this, R.id.iv_click_bike);
        ivClickNoMask = (ImageView) FindView.getView(this, R.id.iv_click_no_mask);
        ivClickPet = (ImageView) FindView.getView(this, R.id.iv_click_pet);
        ivClickBfPerson = (ImageView) FindView.getView(this, R.id.iv_click_bf_person);
        tvGetNotified = FindView.getView(this, R.id.tv_get_notified);
        tvGetTriggered = FindView.getView(this, R.id.tv_get_triggered);
        togBntSiren = (ToggleButton) FindView.getView(this, R.id.tog_bnt_siren);
        rlSireno = (RelativeLayout) FindView.getView(this, R.id.rl_sireno);
        togBntFaceLibrary = (ToggleButton) FindView.getView(this, R.id.tog_bnt_face_library);
        llClickAlarmTime = (LinearLayout) FindView.getView(this, R.id.ll_click_alarm_time);
        videoKeenDetail = FindView.getView(this, R.id.video_keen_detail);
        llClickMotionSensitivity = (LinearLayout) FindView.getView(this, R.id.ll_click_motion_sensitivity);
        textPostion = FindView.getView(this, R.id.text_postion);
        llClickViewPostion = (LinearLayout) FindView.getView(this, R.id.ll_click_view_postion);
        tvVideoResolving = FindView.getView(this, R.id.tv_video_resolving);
        llClickVideoResolving = (LinearLayout) FindView.getView(this, R.id.ll_click_video_resolving);
        llClickFousArea = (LinearLayout) FindView.getView(this, R.id.ll_click_fous_area);
        tvVideoQuality = FindView.getView(this, R.id.tv_video_quality);
        llClickVideoQuality = (LinearLayout) FindView.getView(this, R.id.ll_click_video_quality);
        llClickRuropaRegular = (LinearLayout) FindView.getView(this, R.id.ll_click_ruropa_regular);
        tvFirmwareUpgrade = FindView.getView(this, R.id.tv_firmware_upgrade);
        llClickFirmwareUpgrade = (LinearLayout) FindView.getView(this, R.id.ll_click_firmware_upgrade);
        tvProductInformation = FindView.getView(this, R.id.tv_product_information);
        llClickProductInformation = (LinearLayout) FindView.getView(this, R.id.ll_click_product_information);
        llClickResetDevice = (LinearLayout) FindView.getView(this, R.id.ll_click_reset_device);
        tvClickDelteCamera = FindView.getView(this, R.id.tv_click_delte_camera);
        tvMotionSensitivity = FindView.getView(this, R.id.tv_motion_sensitivity);
        tvWifiName = FindView.getView(this, R.id.tv_wifi_name);
        ivClickFaceAlarmFamilypushaction = FindView.getView(this, R.id.iv_click_face_alarm_familypushaction_1);
        ivClickFaceAlarmFamilypushaction_1 = FindView.getView(this, R.id.iv_click_face_alarm_familypushaction_2);
        ivClickFaceAlarmFamilypushaction_2 = FindView.getView(this, R.id.iv_click_face_alarm_familypushaction_3);
        llFacePush = FindView.getView(this, R.id.ll_face_push_1);
        llFacePush_1 = FindView.getView(this, R.id.ll_face_push_2);
        llFacePush_2 = FindView.getView(this, R.id.ll_face_push_3);
        llSelectFace = FindView.getView(this, R.id.ll_select_face);
        llSmartSet = FindView.getView(this, R.id.ll_smart_set);
        llClickFaceLibrary = FindView.getView(this, R.id.ll_click_face_library);
        tv_face_library_tip_1 = FindView.getView(this, R.id.tv_face_library_tip_1);
        iv_click_face_alarm_familypushaction_1 = FindView.getView(this, R.id.iv_click_face_alarm_familypushaction_1);
        tv_face_library_tip_2 = FindView.getView(this, R.id.tv_face_library_tip_2);
        iv_click_face_alarm_familypushaction_2 = FindView.getView(this, R.id.iv_click_face_alarm_familypushaction_2);
        tv_face_library_tip_3 = FindView.getView(this, R.id.tv_face_library_tip_3);
        iv_click_face_alarm_familypushaction_3 = FindView.getView(this, R.id.iv_click_face_alarm_familypushaction_3);
        tvTrial = FindView.getView(this, R.id.tv_trial);
        tvTrialDays = FindView.getView(this, R.id.tv_trial_days);
        llBrainFrameSettings = FindView.getView(this, R.id.ll_brainframe_settings);

        tvGetTriggered.setOnClickListener(this);
        llFacePush.setOnClickListener(this);
        llFacePush_1.setOnClickListener(this);
        llFacePush_2.setOnClickListener(this);
        ivClickBack.setOnClickListener(this);
        ivClickAlterDeviceName.setOnClickListener(this);
        ivClickMotion.setOnClickListener(this);
        ivClickFace.setOnClickListener(this);
        ivClickPerson.setOnClickListener(this);
        ivClickNoMask.setOnClickListener(this);
        ivClickVehicle.setOnClickListener(this);
        ivClickBike.setOnClickListener(this);
        ivClickPet.setOnClickListener(this);
        ivClickBfPerson.setOnClickListener(this);
        llClickAlarmTime.setOnClickListener(this);
        llClickMotionSensitivity.setOnClickListener(this);
        llClickViewPostion.setOnClickListener(this);
        llClickVideoResolving.setOnClickListener(this);
        llClickFousArea.setOnClickListener(this);
        llClickVideoQuality.setOnClickListener(this);
        llClickRuropaRegular.setOnClickListener(this);
        llClickFirmwareUpgrade.setOnClickListener(this);
        llClickProductInformation.setOnClickListener(this);
        llClickResetDevice.setOnClickListener(this);
        llClickFaceLibrary.setOnClickListener(this);
        tvClickDelteCamera.setOnClickListener(this);

        // The adapter does not rely on CameraMode.toString; it writes each row's label from its
        // mode resource in both the closed view and the drop-down.
        ArrayAdapter<CameraMode> adapter = new ArrayAdapter<CameraMode>(this,
                android.R.layout.simple_spinner_dropdown_item, items) {

            // Disabled rows are the headings: they cannot be picked and are drawn on grey.
            @Override
            public boolean isEnabled(int position) {
                return items[position].enabled;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;

                mTextView.setText(getString(items[position].mode));
                if (items[position].enabled) {
                    mTextView.setBackgroundColor(Color.WHITE);
                } else {
                    mTextView.setBackgroundColor(Color.GRAY);
                }

                return mView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View mView = super.getView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                mTextView.setText(getString(items[position].mode));
                return mView;
            }
        };
        spCameraMode.setAdapter(adapter);

        // Returning false leaves the touch to the spinner, which still opens its drop-down.
        spCameraMode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    spinnerTouched = true;
                }
                return false;
            }
        });

        // Position 0, the top heading, is ignored. Any other row picked by the user arms or
        // disarms through setArmed; armed presets also store the mode and send their settings.
        spCameraMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView,
                                       View selectedItemView, int position, long id) {
                if (position == 0) {
                    return;
                }

                // An armed preset saves the mode id per device, then sends flip, sensitivity,
                // detections, quality, resolution and siren. Each of these is a separate session,
                // run one after another on a shared background thread. Only the cat trainer preset
                // turns the siren on.
                if (spinnerTouched) {
                    CameraMode cm = items[position];
                    // setArmed runs first, so its session is queued on DEVICE_SCHEDULER ahead of
                    // the flip, sensitivity, quality, resolution and siren writes. Standby has
                    // armed false and therefore disarms through setFace with type 3.
                    setArmed(cm.boArmed, cm.boMotionOnly, cm.iArmedType);
                    if (cm.boArmed) {
                        iBrainFrame = cm.mode;
                        // The preset id is stored per device before the writes go out, so
                        // doInitData reselects this row on the next redraw.
                        ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "brainframe_features", cm.mode);
                        if (cm.mode == R.string.key_device_settings_securitymode) {
                            llSelectFace.setVisibility(View.GONE);
                            llBrainFrameSettings.setVisibility(View.GONE);
                        } else {
                            llSelectFace.setVisibility(View.VISIBLE);
                            llBrainFrameSettings.setVisibility(View.VISIBLE);
                        }
                        setCameraFlip(new Object_gridview_tag(cm.iFlipType, cm.iFlipValue));
                        // Sensitivity type and value become doSetGridview's value and progress.
                        // For the parking lot preset that is 2 and 5, which after success shows
                        // the outdoor label with 5%.
                        doSetGridview(cm.iSensitivityType, cm.iSensitivityValue);
                        // setBfDetection only stores and draws the flags, so updateBrainFrame runs
                        // putConfig after they are saved. Unlike the icon clicks, no server call
                        // is made here.
                        setBfDetection(cm.iPet, cm.iVehicle, cm.iBike, cm.iMask, cm.iPerson);
                        updateBrainFrame();
                        // Every preset sends quality type 2, so setPicQuality always applies it;
                        // the pet, cat and bird presets send value 1 (high) and the others 2
                        // (mid). Quality is queued before resolution, and each keeps the other's
                        // cached value.
                        setPicQuality(new Object_gridview_tag(cm.iPicQualityType,cm.iPicQualityValue));
                        setCameraResolution(new Object_gridview_tag(cm.iCamResType, cm.iCamResValue));
                        // Tone 1 is sent in both cases; where isThirdNewDevice is false the tone
                        // is not written to the camera.
                        if (cm.mode == R.string.key_device_settings_cattrainermode) {
                            setFaceSiren((byte) 1, (byte) 1);
                        } else {
                            setFaceSiren((byte) 0, (byte) 1);
                        }
                    } else {
                        llSelectFace.setVisibility(View.GONE);
                        llBrainFrameSettings.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                return;
            }
        });
    }

    /**
     * The flag stays false after this until the next finger-down on the spinner.
     */
    private void changeSpinnerSelectionProgrammatically(int pos) {
        // 程序设置选项时不触发模式切换
        spinnerTouched = false;

        spCameraMode.setSelection(pos);
    }

    /**
     * Replaces all five flags, stores them under their per-device keys and redraws; the disabled
     * icons set first are at once replaced by setDetectionToggles with the on and off icons.
     */
    private void setBfDetection(int petStatus, int vehicleStatus, int bikeStatus, int maskStatus, int personStatus) {
        iPet = petStatus;
        iVehicle = vehicleStatus;
        iBike = bikeStatus;
        iMask = maskStatus;
        iPerson = personStatus;

        ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_bike", bikeStatus);
        ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_vehicle", vehicleStatus);
        ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_pet", petStatus);
        ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_person", personStatus);
        ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_mask", maskStatus);
        ivClickBike.setImageResource(R.mipmap.bike_detection_disabled_new);
        ivClickVehicle.setImageResource(R.mipmap.vehicle_detection_disabled_new);
        ivClickPet.setImageResource(R.mipmap.pet_detection_disabled_new);
        ivClickBfPerson.setImageResource(R.mipmap.person_detection_disabled_new);
        ivClickNoMask.setImageResource(R.mipmap.mask_detection_disabled_new);
        setDetectionToggles();
    }

    /**
     * Dispatches every registered view by id. Mode icons call setFace with fromCheck false, so
     * their failures leave the toggle alone; detection icons toggle locally and then sync;
     * settings rows open their screens with the current value as "selected"; reset and removal go
     * through doJumpType; the push rows send 0 or a toggled value, 1 and 2.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_get_triggered) {
            startActivity(new Intent(mContext, FaceManagement.class));
        } else if (id == R.id.ll_click_face_library) {
            startActivity(new Intent(mContext, FaceManagement.class));
        } else if (id == R.id.iv_click_back) {
            onBackPressed();
        } else if (id == R.id.iv_click_alter_device_name) {
            if (!ButtonUtils.isFastDoubleClick(R.id.iv_click_alter_device_name))
                startActivity(new Intent(mContext, EditMessageActivity.class).putExtra("DeviceItem", mDeviceItem));
        } else if (id == R.id.iv_click_motion) {
            setFace(0, 0, false);
        } else if (id == R.id.iv_click_person) {
            setFace(1, 0, false);
        } else if (id == R.id.iv_click_face) {
            // Both device families send the same face mode request.
            if (!CommonUtil.isThirdNewDevice(DeviceStaustContext.mDeviceInfo)) {
                setFace(2, 0, false);
            } else {
                setFace(2, 0, false);
            }
        } else if (id == R.id.iv_click_no_mask) {
            // With trial days left, a click flips the flag, draws it, stores it and sends it
            // through setMaskDetection; the tip appears only when turning on. With zero trial days
            // only the subscribe toast shows. The vehicle, bike, pet and person branches below
            // follow the same steps.
            if (trialDays != 0) {
                if (iMask == 1) {
                    iMask = 0;
                    ivClickNoMask.setImageResource(R.mipmap.mask_detection_off_new);
                    tvGetNotified.setText("");
                } else {
                    iMask = 1;
                    tvGetNotified.setClickable(false);
                    tvGetNotified.setText(mContext.getResources().getString(R.string.key_device_no_mask_tip));
                    ivClickNoMask.setImageResource(R.mipmap.mask_detection_on_new);
                }
                ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_mask", iMask);
                setMaskDetection(iMask);
            } else {
                showSubscribe();
            }
        } else if (id == R.id.iv_click_vehicle) {
            if (trialDays != 0) {
                if (iVehicle == 1) {
                    iVehicle = 0;
                    ivClickVehicle.setImageResource(R.mipmap.vehicle_detection_off_new);
                    tvGetNotified.setText("");
                } else {
                    iVehicle = 1;
                    tvGetNotified.setClickable(false);
                    tvGetNotified.setText(mContext.getResources().getString(R.string.key_device_vehicle_tip));
                    ivClickVehicle.setImageResource(R.mipmap.vehicle_detection_on_new);
                }
                ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_vehicle", iVehicle);
                setVehicleDetection(iVehicle);
            } else {
                showSubscribe();
            }
        } else if (id == R.id.iv_click_bike) {
            if (trialDays != 0) {
                if (iBike == 1) {
                    iBike = 0;
                    ivClickBike.setImageResource(R.mipmap.bike_detection_off_new);
                    tvGetNotified.setText("");
                } else {
                    iBike = 1;
                    tvGetNotified.setClickable(false);
                    tvGetNotified.setText(mContext.getResources().getString(R.string.key_device_bike_tip));
                    ivClickBike.setImageResource(R.mipmap.bike_detection_on_new);
                }
                ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_bike", iBike);
                setBikeDetection(iBike);
            } else {
                showSubscribe();
            }
        } else if (id == R.id.iv_click_pet) {
            if (trialDays != 0) {
                if (iPet == 1) {
                    iPet = 0;
                    ivClickPet.setImageResource(R.mipmap.pet_detection_off_new);
                    tvGetNotified.setText("");
                } else {
                    iPet = 1;
                    tvGetNotified.setClickable(false);
                    tvGetNotified.setText(mContext.getResources().getString(R.string.key_device_pet_tip));
                    ivClickPet.setImageResource(R.mipmap.pet_detection_on_new);
                }
                ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_pet", iPet);
                setPetDetection(iPet);
            } else {
                showSubscribe();
            }
        } else if (id == R.id.iv_click_bf_person) {
            if (trialDays != 0) {
                if (iPerson == 1) {
                    iPerson = 0;
                    ivClickBfPerson.setImageResource(R.mipmap.person_detection_off_new);
                    tvGetNotified.setText("");
                } else {
                    iPerson = 1;
                    tvGetNotified.setClickable(false);
                    tvGetNotified.setText(mContext.getResources().getString(R.string.key_device_person_tip));
                    ivClickBfPerson.setImageResource(R.mipmap.person_detection_on_new);
                }
                ADSharedPreferences.put(mContext, mDeviceItem.deviceSn + "detection_person", iPerson);
                setPersonDetection(iPerson);
            } else {
                showSubscribe();
            }
        } else if (id == R.id.ll_click_alarm_time) {
            startActivity(new Intent(mContext, GridDisplayActivity.class).putExtra("DeviceItem", mDeviceItem));
        } else if (id == R.id.ll_click_motion_sensitivity) {
            // Screens opened below get the current value as "selected", with a fallback when
            // nothing is loaded: PIR sensitivity 1, flip 0, and resolution and quality 1 when
            // absent or 0.
            int aa = 1;//PIR 默认灵敏度
            if (DeviceStaustContext.mParamInfo != null) {
                aa = DeviceStaustContext.mParamInfo.pir_sensitivity;
            }
            startActivity(new Intent(mContext, PirSensitivityActivity.class).
                    putExtra("DeviceItem", mDeviceItem).
                    putExtra("selected", aa));
        } else if (id == R.id.ll_click_view_postion) {
            int selectedOrientation = 0;
            if (paramInfo != null)
                selectedOrientation = paramInfo.flipType;
            startActivity(new Intent(mContext, PicRotateActivity.class).putExtra("DeviceItem", mDeviceItem).putExtra("selected", selectedOrientation));
        } else if (id == R.id.ll_click_video_resolving) {
            int bb = 1;
            if (paramInfo != null && paramInfo.resolution != 0)
                bb = paramInfo.resolution;
            startActivity(new Intent(mContext, PicPowerActivity.class).putExtra("selected", bb).putExtra("DeviceItem", mDeviceItem));
        } else if (id == R.id.ll_click_fous_area) {
            CammeraSetUtil.doVideoShape(this, mContext, mDeviceItem, getSupportFragmentManager());
        } else if (id == R.id.ll_click_video_quality) {
            int cc = 1;
            if (paramInfo != null && paramInfo.imgQuality != 0)
                cc = paramInfo.imgQuality;
            startActivity(new Intent(mContext, PicQualityActivity.class).putExtra("DeviceItem", mDeviceItem).putExtra("selected", cc));
        } else if (id == R.id.ll_click_ruropa_regular) {
            startActivity(new Intent(mContext, Together_look.class).putExtra("DeviceItem", mDeviceItem));
        } else if (id == R.id.ll_click_firmware_upgrade) {
            // ButtonUtils.isFastDoubleClick keeps repeated taps on the upgrade, rename, reset and
            // removal rows from acting twice; removal uses the reset row's id as its key.
            if (!ButtonUtils.isFastDoubleClick(R.id.ll_click_firmware_upgrade))
                doUpdataSystem();
        } else if (id == R.id.ll_click_product_information) {
            startActivity(new Intent(mContext, CameraMessage.class).putExtra("DeviceItem", mDeviceItem));
        } else if (id == R.id.ll_click_reset_device) {
            if (!ButtonUtils.isFastDoubleClick(R.id.ll_click_reset_device))
                doJumpType(1);
        } else if (id == R.id.tv_click_delte_camera) {
            if (!ButtonUtils.isFastDoubleClick(R.id.ll_click_reset_device))
                doJumpType(2);
        } else if (id == R.id.ll_face_push_1) {
            // Where isThirdNewDevice is false the first push row flips the two-state choice
            // remembered by dofaceAlarmFamilypushactionUI, true sending 0 and false sending 1;
            // elsewhere it always sends 0.
            if (!CommonUtil.isThirdNewDevice(DeviceStaustContext.mDeviceInfo)) {
                setFamilyPushAction(checkfaceAlarmFamilypushaction ? (byte) 0 : (byte) 1);
            } else {
                setFamilyPushAction((byte) 0);
            }
        } else if (id == R.id.ll_face_push_2) {
            setFamilyPushAction((byte) 1);
        } else if (id == R.id.ll_face_push_3) {
            setFamilyPushAction((byte) 2);
        }
    }

    /**
     * Shown instead of a detection change when no trial days remain.
     */
    private void showSubscribe() {
        Toast.makeText(mContext, R.string.toast_subscribe, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resends the device configuration through updateBrainFrame and, when Content.ApiType is
     * "onlydev", stores the pet flag on the server. A zero err_code confirms iPet; any other shows
     * the server's message while the flag and preference keep the new value. Network errors are
     * ignored. The vehicle, bike, mask and person setters below work the same way.
     */
    private void setPetDetection(final int status) {
        updateBrainFrame();
        if(Content.ApiType.equals("onlydev")) {
            RetrofitUtils.getInstance().create(MainPageApi.class)
                    .setPetDetection(mDeviceItem.deviceSn, status + "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseCallback<ApiModel>() {
                        @Override
                        public void _onNext(ApiModel t) {
                            if (t.getErr_code() == 0) {
                                iPet = status;
                            } else {
                                showToast(t.getErr_msg());
                            }
                        }

                        @Override
                        public void _onError(String msg) {
                        }
                    });
        }
    }

    private void setVehicleDetection(final int status) {
        updateBrainFrame();
        if(Content.ApiType.equals("onlydev")) {
            RetrofitUtils.getInstance().create(MainPageApi.class)
                    .setVehicleDetection(mDeviceItem.deviceSn, status + "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseCallback<ApiModel>() {
                        @Override
                        public void _onNext(ApiModel t) {
                            if (t.getErr_code() == 0) {
                                iVehicle = status;
                            } else {
                                showToast(t.getErr_msg());
                            }
                        }

                        @Override
                        public void _onError(String msg) {
                        }
                    });
        }
    }

    private void setBikeDetection(final int status) {
        updateBrainFrame();
        if(Content.ApiType.equals("onlydev")) {
            RetrofitUtils.getInstance().create(MainPageApi.class)
                    .setBikeDetection(mDeviceItem.deviceSn, status + "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseCallback<ApiModel>() {
                        @Override
                        public void _onNext(ApiModel t) {
                            if (t.getErr_code() == 0) {
                                iBike = status;
                            } else {
                                showToast(t.getErr_msg());
                            }
                        }

                        @Override
                        public void _onError(String msg) {
                        }
                    });
        }
    }

    private void setMaskDetection(final int status) {
        updateBrainFrame();
        if(Content.ApiType.equals("onlydev")) {
            RetrofitUtils.getInstance().create(MainPageApi.class)
                    .setMaskDetection(mDeviceItem.deviceSn, status + "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseCallback<ApiModel>() {
                        @Override
                        public void _onNext(ApiModel t) {
                            if (t.getErr_code() == 0) {
                                iMask = status;
                            } else {
                                showToast(t.getErr_msg());
                            }
                        }

                        @Override
                        public void _onError(String msg) {
                        }
                    });
        }
    }

    private void setPersonDetection(final int status) {
        updateBrainFrame();
        if(Content.ApiType.equals("onlydev")) {
            RetrofitUtils.getInstance().create(MainPageApi.class)
                    .setPersonDetection(mDeviceItem.deviceSn, status + "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseCallback<ApiModel>() {
                        @Override
                        public void _onNext(ApiModel t) {
                            if (t.getErr_code() == 0) {
                                iPerson = status;
                            } else {
                                showToast(t.getErr_msg());
                            }
                        }

                        @Override
                        public void _onError(String msg) {
                        }
                    });
        }
    }

    /**
     * Sends all five flags in one server call, in the order pet, vehicle, bike, mask, person,
     * after resending the configuration; success sets all five fields and failure shows the
     * server's message.
     */
    private void setDetection(final int petStatus, final int vehicleStatus, final int bikeStatus, final int maskStatus, final int personStatus) {
        updateBrainFrame();
        if(Content.ApiType.equals("onlydev")) {
            RetrofitUtils.getInstance().create(MainPageApi.class)
                    .setDetection(mDeviceItem.deviceSn, petStatus + "", vehicleStatus + "", bikeStatus + "", maskStatus + "", personStatus + "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseCallback<ApiModel>() {
                        @Override
                        public void _onNext(ApiModel t) {
                            if (t.getErr_code() == 0) {
                                iPet = petStatus;
                                iVehicle = vehicleStatus;
                                iBike = bikeStatus;
                                iMask = maskStatus;
                                iPerson = personStatus;
                            } else {
                                showToast(t.getErr_msg());
                            }
                        }

                        @Override
                        public void _onError(String msg) {
                        }
                    });
        }
    }


    /**
     * Flip write used by presets, on DEVICE_SCHEDULER. Only type 0 is acted on; any other type
     * returns false without opening a session. On success the cache takes the value and the label
     * shows the stand text for 0 and the headstand text for any other value, so presets using 3
     * show headstand.
     */
    private void setCameraFlip(Object_gridview_tag msg) {
        showDialog("");
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        boolean b = false;
                        if (msg.getType() == 0) {
                            int openStatus = ECDeviceApiHelpUitls.openSession();
                            String aliasId = RunningContext.getLoginTelInfo().mUserInfo.aliasId;
                            String devicePwd = RunningContext.getLoginTelInfo().mUserInfo.devicePwd;
                            if (openStatus == 0) {
                                int status = ECDeviceApiHelpUitls.setImageFlip(mDeviceItem, msg.getValue());
                                mECDeviceApi.closeSession();
                                if (status == 0) {
                                    DeviceStaustContext.mParamInfo.flipType = (short) msg.getValue();
                                    b = true;
                                }
                            }
                        }
                        return b;
                    }
                })
                .subscribeOn(DEVICE_SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                      dismissDialog();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            if (msg.getValue() == 0) {
                                textPostion.setText(getString(R.string.key_device_view_direction_stand));
                            } else {
                                textPostion.setText(getString(R.string.key_device_view_direction_headstand));
                            }

                        }
                     dismissDialog();
                    }
                });


    }

    /**
     * Writes motion sensitivity in one session on DEVICE_SCHEDULER. PIR devices get setPirParam
     * with progress as the percentage and value as the environment; others get only
     * setPirSensitivity(value). On success the cache and a new DevicePirParam take both values,
     * the label is redrawn and the sensitivity string goes to UserManager.updataParm. For the
     * cashier preset, value 1 and progress 5 give the indoor label with 5%.
     */
    private void doSetGridview(int value, int progress) {
        showDialog("");
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                int openStatus = ECDeviceApiHelpUitls.openSession();
                if (openStatus == 0) {
                    int status;
                    if (CommonUtil.isPirNewDevice(DeviceStaustContext.mDeviceInfo)) {
                        status = ECDeviceApiHelpUitls.setPirParam(mDeviceItem, (byte) progress, (byte) value);
                    } else {
                        status = ECDeviceApiHelpUitls.setPirSensitivity(mDeviceItem, (byte) value);
                    }
                    mECDeviceApi.closeSession();
                    if (status == 0) {
                        subscriber.onNext("");
                    } else {
                        subscriber.onError(new Throwable("setting pir Sensitivity fail status = " + status));
                    }
                } else {
                    // closeSession is called here even though opening failed.
                    mECDeviceApi.closeSession();
                    subscriber.onError(new Throwable("open Session fail status = " + openStatus));
                }
            }
        })
                .subscribeOn(DEVICE_SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                       dismissDialog();
                        showToast(mContext.getResources().getString(R.string.key_device_videoaudio_set_tip_fail));
                    }

                    @Override
                    public void onNext(Object o) {
                     dismissDialog();
                        DeviceStaustContext.mParamInfo.pir_sensitivity = (byte) value;
                        DeviceStaustContext.mPir = new DevicePirParam();
                        DeviceStaustContext.mPir.user_env = (byte) value;
                        DeviceStaustContext.mPir.percent = (byte) progress;
                        setSelectedHook();
                        doPostserver();
                        String sensitivity = CommonUtil.parmInfo();
                        UserManager.getInstance().updataParm(mDeviceItem.deviceSn, "", "", sensitivity);
                    }
                });
    }

    /**
     * Passes the current sensitivity string from CommonUtil.parmInfo, with empty alarm fields, to
     * UserManager.updataParm.
     */
    private void doPostserver() {
        String sensitivity = CommonUtil.parmInfo();
        UserManager.getInstance().updataParm(mDeviceItem.deviceSn, "", "", sensitivity);

    }

    /**
     * Shows indoor (1) or outdoor (2) with the cached percent; other values, or no cached PIR
     * data, leave the label as it is.
     */
    public void setSelectedHook() {
        if (DeviceStaustContext.mPir != null) {
            if (DeviceStaustContext.mParamInfo.pir_sensitivity == 1) {
                tvMotionSensitivity.setText(getString(R.string.key_device_sensitive_indoor) + " " + DeviceStaustContext.mPir.percent + "%");
            } else if (DeviceStaustContext.mParamInfo.pir_sensitivity == 2) {
                tvMotionSensitivity.setText(getString(R.string.key_device_sensitive_outdoor) + " " + DeviceStaustContext.mPir.percent + "%");
            }
        }
    }

    /**
     * Writes picture quality on DEVICE_SCHEDULER by resending the video parameters with the cached
     * resolution and bits control and the new quality. Only type 2 is acted on; on success the
     * cache and label follow, 1 high, 2 mid, 3 low.
     */
    public void setPicQuality(Object_gridview_tag msg) {
        showDialog("");
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        boolean b = false;
                        if (msg.getType() == 2) {
                            int value = msg.getValue();
                            int openStatus = ECDeviceApiHelpUitls.openSession();
                            if (openStatus == 0) {
                                // Resolution and bits control are read from the cache on the
                                // worker, so a write queued earlier on the same thread is already
                                // reflected.
                                int status = ECDeviceApiHelpUitls.setVideoParam(mDeviceItem, DeviceStaustContext.mParamInfo.resolution, DeviceStaustContext.mParamInfo.bitsControl, (byte) value);
                                mECDeviceApi.closeSession();
                                if (status == 0) {
                                    DeviceStaustContext.mParamInfo.imgQuality = (byte) value;
                                    b = true;
                                }
                            }
                        }
                        return b;
                    }
                })
                .subscribeOn(DEVICE_SCHEDULER)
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
                            if (msg.getValue() == 1) {
                                tvVideoQuality.setText(getString(R.string.key_device_video_quality_high));
                            }
                            if (msg.getValue() == 2) {
                                tvVideoQuality.setText(getString(R.string.key_device_video_quality_mid));
                            }
                            if (msg.getValue() == 3) {
                                tvVideoQuality.setText(getString(R.string.key_device_video_quality_low));
                            }

                        } else {
                            dismissDialog();
                        }
                    }
                });
    }

    /**
     * Resolution counterpart of setPicQuality: type 1 only, keeping the cached bits control and
     * quality. On success 1 shows HD with the focus area row and 2 shows FHD without it.
     */
    public void setCameraResolution(Object_gridview_tag msg) {
        showDialog("");
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        boolean b = false;
                        if (msg.getType() == 1) {
                            int value = msg.getValue();
                            int openStatus = ECDeviceApiHelpUitls.openSession();
                            if (openStatus == 0) {
                                int status = ECDeviceApiHelpUitls.setVideoParam(mDeviceItem, (byte) value, DeviceStaustContext.mParamInfo.bitsControl, DeviceStaustContext.mParamInfo.imgQuality);
                                mECDeviceApi.closeSession();
                                if (status == 0) {
                                    DeviceStaustContext.mParamInfo.resolution = (byte) value;
                                    b = true;
                                }
                            }
                        }
                        return b;
                    }
                })
                .subscribeOn(DEVICE_SCHEDULER)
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
                            if (msg.getValue() == 1) {
                                llClickFousArea.setVisibility(View.VISIBLE);
                                tvVideoResolving.setText(getString(R.string.key_device_video_resolution_hd));
                            } else if (msg.getValue() == 2) {
                                llClickFousArea.setVisibility(View.GONE);
                                tvVideoResolving.setText(getString(R.string.key_device_video_resolution_fhd));
                            }
                        } else {
                         dismissDialog();
                        }
                    }
                });
    }

    /**
     * Builds a BrainFrameUtils for this context and serial and runs its putConfig on AsyncTask's
     * default serial executor, off the main thread; an IOException is printed and otherwise
     * ignored.
     */
    public void updateBrainFrame() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BrainFrameUtils bfUtils = new BrainFrameUtils(mContext, mDeviceItem.deviceSn);
                try {
                    bfUtils.putConfig();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * EventBus delivers these on the main thread. A nonempty new name replaces the label and the
     * DeviceItem's nickname, so later intents built from that DeviceItem carry it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ChangeNickname msg) {
        if (!TextUtils.isEmpty(msg.name)) {
            tvDeviceName.setText(msg.name);
            mDeviceItem.nickname = msg.name;
        }
    }

    /**
     * An AddFamiltResult with type 6 closes this screen; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(AddFamiltResult msg) {
        if (msg.type == 6) {
            finish();
        }
    }

    /**
     * Object_gridview_tag events are applied through setCamera with the same type codes as the
     * preset writers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(Object_gridview_tag msg) {
        LogUtil.d("sander", "on Message = " + msg);
        setCamera(msg);
    }

    /**
     * Applies one tag in a session on the io scheduler: type 0 flips the image, 1 sets resolution
     * and 2 sets quality, the last two resending the video parameters from paramInfo. Because
     * doInitData points paramInfo at the shared cache, the new value lands there too, and success
     * redraws the screen. Other types do nothing.
     */
    public void setCamera(Object_gridview_tag msg) {
        showDialog("");
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        boolean b = false;
                        if (msg.getType() == 0) {
                            int openStatus = ECDeviceApiHelpUitls.openSession();
                            String aliasId = RunningContext.getLoginTelInfo().mUserInfo.aliasId;
                            String devicePwd = RunningContext.getLoginTelInfo().mUserInfo.devicePwd;
                            if (openStatus == 0) {
                                int status = ECDeviceApiHelpUitls.setImageFlip(mDeviceItem, msg.getValue());
                                mECDeviceApi.closeSession();
                                if (status == 0) {
                                    DeviceStaustContext.mParamInfo.flipType = (short) msg.getValue();
                                    b = true;
                                }
                            }
                        }
                        if (msg.getType() == 1) {
                            int value = msg.getValue();
                            int openStatus = ECDeviceApiHelpUitls.openSession();
                            if (openStatus == 0) {
                                int status = ECDeviceApiHelpUitls.setVideoParam(mDeviceItem, (byte) value, paramInfo.bitsControl, paramInfo.imgQuality);
                                mECDeviceApi.closeSession();
                                if (status == 0) {
                                    paramInfo.resolution = (byte) value;
                                    b = true;
                                }
                            }
                        }
                        if (msg.getType() == 2) {
                            int value = msg.getValue();
                            int openStatus = ECDeviceApiHelpUitls.openSession();
                            if (openStatus == 0) {
                                int status = ECDeviceApiHelpUitls.setVideoParam(mDeviceItem, paramInfo.resolution, paramInfo.bitsControl, (byte) value);
                                mECDeviceApi.closeSession();
                                if (status == 0) {
                                    paramInfo.imgQuality = (byte) value;
                                    b = true;
                                }
                            }
                        }
                        return b;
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
                        dismissDialog();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            dismissDialog();
                            doInitData();
                        } else {
                          dismissDialog();
                        }
                    }
                });

    }


    /**
     * A result code of 12332 from any started activity re-reads the parameters through getPTZ_XY;
     * other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 12332:
                getPTZ_XY();
                break;
        }
    }

    /**
     * Continues reset or removal once Wi-Fi state and fine location permissions are all granted,
     * using JUMP_TYPE from doJumpType. Removal here goes straight to CammeraSetUtil.doDelteCamera
     * rather than through the confirmation dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (EasyPermissions.hasPermissions(mContext,
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.CHANGE_WIFI_STATE",
                "android.permission.ACCESS_FINE_LOCATION")) {
            if (JUMP_TYPE == 1) {
                CammeraSetUtil.doJumpReset(mContext, mDeviceItem, getSupportFragmentManager());
            } else {
                CammeraSetUtil.doDelteCamera(mContext, mDeviceItem);
            }
        }
    }

    /**
     * Offers to retry the initial read after getSoftVersion(false) fails: the first button closes
     * the screen, the second calls getSoftVersion(false) again. Nothing is shown once state has
     * been saved or the screen is finishing or destroyed.
     */
    private void doShowInformationDialog() {
        if (!isFinshBack && this != null && !isDestroyed() && !isFinishing()) {
            mInformationNotice = CommonDialogRed.create(mContext.getResources().getString(R.string.toast_setting_getinfo_fail), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDialog("");
                            getSoftVersion(false);
                            mInformationNotice.dismiss();
                        }
                    }, mContext.getResources().getString(R.string.alert_common_no), mContext.getResources().getString (R.string.alert_android_retry));
            mInformationNotice.show(getSupportFragmentManager(), mInformationNotice.getTag());
        }
    }
}
