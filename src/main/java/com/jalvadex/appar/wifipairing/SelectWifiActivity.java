/*
 * Collects the home Wi-Fi network and password that a camera should join, sends them through
 * WifiConnectionManager, and waits for the phone to leave the camera's access point. The camera
 * SSID and token arrive as intent extras. onCreate watches the current Wi-Fi and shows a
 * disconnect dialog if it stops matching the camera SSID before configuration starts. initView
 * wires the controls and subscribes to scan results, which fill the network spinner and load any
 * saved password. Next builds an AccessPoint from either the spinner or the manual-entry fields,
 * sends it on an IO thread, then polls every 3 seconds until the phone is off the camera network,
 * and opens a follow-up screen.
 */
package com.jalvadex.appar.wifipairing;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvadex.appar.R;
import com.jalvadex.appar.qrpairing.Equipment_conf_Activity;
import com.jalvadex.appar.wifipairing.newpar.Equipment_conf_par_Activity;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.CommonDialogRed;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.AndroidBug5497Workaround;
import com.jalvadex.common.utils.CammeraSetUtil;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.NoDoubleClickUtils;
import com.jalvadex.common.utils.WifiConnectionManager;
import com.jalvadex.common.utils.WifiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Activity that asks user for the wifi SSID and passphrase
 */
public class SelectWifiActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = SelectWifiActivity.class.getSimpleName();

    /**
     * Intent extra keys read in onCreate; the same keys are reused when forwarding the token and
     * camera SSID to the follow-up screens.
     */
    public static final String KEY_TOKEN = "token";
    public static final String KEY_CAMERA_SSID = "camera_ssid";

    private String token = null;
    private String cameraSSID = null;
    private Subscription currentWifiSubscription;
    /**
     * Set when configuration starts, so that leaving the camera network is no longer reported as a
     * lost connection; reset only when the configuration call fails.
     */
    private boolean configuring = false;
    private int scanCount = 0;
    /**
     * Whether Next should save the password under the selected SSID; kept in step with the
     * remember-checkbox icon, and set by doInputPassword when a saved password exists.
     */
    private boolean isRemember = false;
    CommonDialogRed mInformationNotice = null;

    /**
     * Polling task and its handler, both created only after configuration succeeds; onDestroy
     * removes the pending callback.
     */
    private Runnable runnable;
    private Handler handler;

    /**
     * Guards doJumpShow so the disconnect dialog appears at most once per activity instance;
     * nothing resets it.
     */
    private boolean isShow = false;

    TextView tvRefresh;
    TextView tvTitle;
    Button next;
    EditText wifiName;
    Spinner spinnerWifi;
    TextView wifiPassword;
    LinearLayout wifi;
    View protocol;
    ImageView passwordEye;
    ScrollView slView;
    ImageView ivClickBack;
    TextView tvClickCancel;
    TextView tvTip;
    Spinner spinnerProtocol;
    TextView manualConfig;
    TextView tvRememberPassword;
    ImageView ivRememberPassword;
    LinearLayout llRememberPassword;
    /**
     * Toggled by the eye button to choose the password field's icon and input type.
     */
    private boolean isLook;

    /**
     * Binds every view field through FindView; it runs at the start of initView, and the click
     * handlers, scan callbacks and onBackPressed rely on these fields being set.
     */
    private void doViewUI(){
        tvRefresh = (TextView) FindView.getView(this, R.id.tv_refresh);
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
        next = (Button) FindView.getView(this, R.id.next);
        spinnerWifi = (Spinner) FindView.getView(this, R.id.spinner_wifi);
        wifiPassword = (TextView) FindView.getView(this, R.id.wifi_password);
        passwordEye = (ImageView) FindView.getView(this, R.id.password_eye);
        slView = (ScrollView) FindView.getView(this, R.id.sl_view);
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvClickCancel = (TextView) FindView.getView(this, R.id.tv_click_cancel);
        tvTip = (TextView) FindView.getView(this, R.id.tv_tip);
        wifi = (LinearLayout) FindView.getView(this, R.id.wifi);
        tvRememberPassword = (TextView) FindView.getView(this, R.id.tv_remember_password);
        ivRememberPassword = (ImageView) FindView.getView(this, R.id.iv_remember_password);
        llRememberPassword = (LinearLayout) FindView.getView(this, R.id.ll_remember_password);
        spinnerProtocol = (Spinner) FindView.getView(this, R.id.spinner_protocol);
        protocol = FindView.getView(this, R.id.protocol);
        wifiName = (EditText) FindView.getView(this, R.id.wifi_name);
        manualConfig = (TextView) FindView.getView(this, R.id.manual_config);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_wifi_pairing_select_wifi;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The extras are read before super.onCreate so they are already set for anything the base
        // class runs during creation; cameraSSID must not be null, because the watcher below calls
        // cameraSSID.equals.
        token = getIntent().getStringExtra(KEY_TOKEN);
        cameraSSID = getIntent().getStringExtra(KEY_CAMERA_SSID);
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate cameraSSID=" + cameraSSID);
        // Each current-SSID update is delivered on the main thread; while configuring is false,
        // any SSID other than cameraSSID, including null, counts as losing the camera, which shows
        // the dialog and logs code A1030.
        currentWifiSubscription = WifiConnectionManager.getInstance(mContext).getCurrentWifiObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Log.d(TAG, "currentWifiUpdate " + s);
                        if (!configuring && !cameraSSID.equals(s)) {
                            Log.d(TAG, "lost wifi connection");
                            doJumpShow();

                            showLongToast("camera disconnected");
                            CommonUtil.showDebugToast(mContext, "error: A1030");
                            RunningContext.setApLogErre(mContext, "A1030");
                            LogUtil.d("---selectWifi------>","lost wifi connection");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A stream error only logs code A1031; the watcher is not resubscribed, so
                        // disconnect detection stops after it.
                        Log.e(TAG, "error current wifi", throwable);
                        CommonUtil.showDebugToast(mContext, "error: A1031");
                        RunningContext.setApLogErre(mContext,  "A1031");
                        LogUtil.d("---selectWifi------>","error ");
                    }
                });

        AndroidBug5497Workaround.assistActivity(SelectWifiActivity.this);

        //键盘弹出时平移窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    /**
     * Both dialog buttons broadcast "add_device_success" and finish; the second also puts the
     * extra "again" = 1. This activity's own receiver also gets that broadcast.
     */
    private void doJumpShow() {

        if (!isShow) {
            mInformationNotice = CommonDialogRed.create(mContext.getResources().getString(R.string.toast_blue_ap_disconnected_manually), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction("add_device_success");
                    sendBroadcast(intent);
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("add_device_success");
                    intent.putExtra("again", 1);
                    sendBroadcast(intent);
                    finish();
                    mInformationNotice.dismiss();
                }
            }, mContext.getResources().getString(R.string.toast_blue_ap_disconnected_btn_no), mContext.getResources().getString(R.string.toast_blue_ap_disconnected_btn_yes));

            mInformationNotice.show(getSupportFragmentManager(), mInformationNotice.getTag());
            isShow = true;
        }
    }

    @Override
    protected void initView() {
        doViewUI();
        Log.d(TAG, "initView");
        // The screen starts in scan-list mode, with the cancel text shown and the back arrow
        // hidden; the manual-config link switches to manual mode and onBackPressed switches back.
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getResources().getString(R.string.key_setup));
        ivClickBack.setVisibility(View.GONE);
        tvClickCancel.setVisibility(View.VISIBLE);
        tvClickCancel.setOnClickListener(this);
        ivClickBack.setOnClickListener(this);
        next.setOnClickListener(this);
        tvRefresh.setOnClickListener(this);
        passwordEye.setOnClickListener(this);
        llRememberPassword.setOnClickListener(this);

        // Closes this screen whenever "add_device_success" is broadcast, whether by this screen or
        // another; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_device_success");
        registerReceiver(mBroadcastReceiver, filter);

        //设置协议下拉框
        String[] protocols = {"Open", "WEP", "WPA/WPA2"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, protocols);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinnerProtocol.setAdapter(adapter);
        spinnerProtocol.setSelection(2);

        // The middle string is wrapped in a font tag so Html.fromHtml renders it in its own colour
        // within the tip.
        tvTip.setText(Html.fromHtml(mContext.getResources().getString(R.string.key_select_home_wifi1) + " " +
                "<font color=\"#414042\">" + mContext.getResources().getString(R.string.key_24g)
                + "</font> " + mContext.getResources().getString(R.string.key_select_home_wifi3)));

        manualConfig.setText(Html.fromHtml(getResources().getString(R.string.key_device_add_ap_tip_nowifi)));
        // Manual mode hides the spinner, refresh and remember row and shows the typed SSID and
        // protocol fields. The visibility of protocol is the flag that onClick, the configuration
        // callable and onBackPressed test to tell the modes apart. The password is cleared so a
        // saved one is not reused for a typed network.
        manualConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manualConfig.setVisibility(View.INVISIBLE);
                protocol.setVisibility(View.VISIBLE);
                spinnerWifi.setVisibility(View.GONE);
                wifiName.setVisibility(View.VISIBLE);
                tvRefresh.setVisibility(View.GONE);
                llRememberPassword.setVisibility(View.GONE);
                ivClickBack.setVisibility(View.VISIBLE);
                tvClickCancel.setVisibility(View.GONE);
                wifiPassword.setText("");
            }
        });

        scanWifi();
    }

    /**
     * Only requests a scan; the results arrive through the subscription made in scanWifi.
     */
    private void startScan() {
        WifiConnectionManager.getInstance(mContext).startScan();
    }

    /**
     * Parallel lists: index i of the spinner, names and mScanResults all refer to the same
     * network, which Next relies on to read that network's capabilities.
     */
    List<String> names = new ArrayList<>();
    List<ScanResult> mScanResults = new ArrayList<>();
    private Subscription scanSubscriptionWifi;
    /**
     * Set once a non-empty result fills the spinner; later emissions are ignored until Refresh
     * clears it, so the list does not change while the user is choosing.
     */
    private boolean isGetwifi = false;
    /**
     * Subscribes to scan results on the main thread; each accepted emission rebuilds the spinner
     * adapter from the SSIDs and preloads the saved password for the first entry.
     */
    private void scanWifi(){
        scanSubscriptionWifi = WifiConnectionManager.getInstance(mContext).getCamerasObservableWifi()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ScanResult>>() {
                    @Override
                    public void call(List<ScanResult> scanResults) {
                        dismissGifDialog();
                        if (!isGetwifi) {
                            names = new ArrayList<>();
                            mScanResults = new ArrayList<>();
                            // mScanResults refers to the emitted list itself, keeping its order
                            // aligned with names.
                            mScanResults = scanResults;
                            for (ScanResult scanResult : scanResults) {
                                names.add(scanResult.SSID);
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_text, names);
                            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
                            spinnerWifi.setAdapter(adapter);
                            // An empty result leaves isGetwifi false, so the next emission is
                            // still accepted; for example, if the first scan returns nothing, the
                            // list fills on the second.
                            if (names.size() > 0) {
                                isGetwifi = true;
                                doInputPassword(names.get(0));
                            }

                            // Choosing a network reloads that network's saved password, replacing
                            // whatever was typed.
                            spinnerWifi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    doInputPassword(names.get(position));
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A scan error closes the loading dialog and only logs; the spinner keeps
                        // its previous contents.
                        dismissGifDialog();
                        Log.e(TAG, "error scanning cameras", throwable);
                        LogUtil.d("---SelectCamera------>","error scanning cameras: " + throwable.getMessage());
                    }
                });
    }

    /**
     * Reads the password stored under this SSID from ADSharedPreferences; if one is found it fills
     * the field and ticks remember, otherwise the field is cleared and remember is unticked.
     */
    private void doInputPassword(String names){
        String password = (String) ADSharedPreferences.get(mContext,names, "");
        if (!TextUtils.isEmpty(password)) {
            isRemember = true;
            ivRememberPassword.setImageResource(R.mipmap.devevice_select_on);
            wifiPassword.setText(password);
        } else {
            wifiPassword.setText("");
            isRemember = false;
            ivRememberPassword.setImageResource(R.mipmap.devevice_select_off);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next) {
            // A rapid second tap, as judged by NoDoubleClickUtils, is ignored.
            if (NoDoubleClickUtils.isDoubleNextClick()) {

            } else {
                // Saves only in scan-list mode with remember ticked and a non-empty password;
                // unticking remember never deletes an entry that is already stored.
                if (isRemember && !TextUtils.isEmpty(wifiPassword.getText().toString()) && protocol.getVisibility() == View.GONE) {
                    ADSharedPreferences.put(mContext, names.get(spinnerWifi.getSelectedItemPosition()), wifiPassword.getText().toString());
                }
                // In manual mode an empty SSID shows the placeholder hint and stops before
                // anything is sent.
                if (protocol.getVisibility() != View.GONE && TextUtils.isEmpty(wifiName.getText().toString())) {
                    showToast(getString(R.string.key_connect_wifi_placeholder));
                } else {
                    // Scan-list mode requires a spinner item; manual mode relies on the typed
                    // name checked above.
                    if (protocol.getVisibility() != View.GONE || spinnerWifi.getSelectedItem() != null) {

                        // Set before the send so that the phone later leaving the camera network
                        // is not reported as a lost connection.
                        configuring = true;
                        showGifDialog();
                        // configCamera runs on an IO thread and reads the view state from that
                        // thread; any exception it throws goes to the error callback below.
                        Single.fromCallable(new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                WifiConnectionManager.AccessPoint accessPoint;
                                // Scan mode takes the SSID and the capabilities at the same
                                // spinner position, converting them with WifiUtils.wifiType;
                                // manual mode uses the typed SSID and the protocol position.
                                if (protocol.getVisibility() == View.GONE) {
                                    accessPoint = new WifiConnectionManager.AccessPoint();
                                    accessPoint.ssid = names.get(spinnerWifi.getSelectedItemPosition());
                                    accessPoint.encType = WifiUtils.wifiType(mScanResults.get(spinnerWifi.getSelectedItemPosition()).capabilities);
                                } else {
                                    accessPoint = new WifiConnectionManager.AccessPoint();
                                    accessPoint.ssid = wifiName.getText().toString();
                                    accessPoint.encType = spinnerProtocol.getSelectedItemPosition();
                                }
                                accessPoint.pass = wifiPassword.getText().toString();
                                WifiConnectionManager.getInstance(mContext).configCamera(accessPoint, token, cameraSSID);
                                return null;
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Void>() {
                                               @Override
                                               public void call(Void s) {
                                                   // After a successful send, the task checks whether
                                                   // the phone is still on a camera network; the first
                                                   // check runs 3 s after success.
                                                   handler = new Handler();
                                                   runnable = new Runnable() {
                                       @Override
                                       public void run() {
                                           // Once the connected SSID no longer matches a camera
                                           // network, it opens the password-type or plain
                                           // follow-up screen, chosen by cameraSSID, unregisters
                                           // the network callback and finishes. Otherwise it
                                           // reposts itself every 3 s with no limit on the number
                                           // of checks.
                                           if (!CommonUtil.isCameraWIfiSSID(CammeraSetUtil.getConnectWifiSsid(SelectWifiActivity.this, mContext))) {
                                               dismissGifDialog();
                                               if (CommonUtil.isShouldPasswordCameraWIfiSSID(cameraSSID)) {
                                                   Intent intent = new Intent(SelectWifiActivity.this, Equipment_conf_par_Activity.class);
                                                   intent.putExtra(KEY_CAMERA_SSID, cameraSSID);
                                                   intent.putExtra(KEY_TOKEN, token);
                                                   startActivity(intent);
                                               } else {
                                                   Intent intent = new Intent(SelectWifiActivity.this, Equipment_conf_Activity.class);
                                                   intent.putExtra(KEY_CAMERA_SSID, cameraSSID);
                                                   intent.putExtra(KEY_TOKEN, token);
                                                   startActivity(intent);
                                               }

                                               WifiConnectionManager.getInstance(mContext).unregisterNetworkCallback();
                                               Log.d(TAG, "config success");
                                               finish();
                                           } else {
                                               handler.postDelayed(runnable, 3000);
                                           }
                                       }
                                   };
                                                   handler.postDelayed(runnable, 3000);//每3s执行一次runnable.
                                               }
                                           },
                                        new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                // Clearing configuring turns disconnect detection
                                                // back on, and the user can press Next again.
                                                dismissGifDialog();
                                                configuring = false;
                                                Log.e(TAG, "error config", throwable);
                                                CommonUtil.showDebugToast(mContext, "error: A1040");
                                                RunningContext.setApLogErre(mContext, "A1040");
                                                LogUtil.d("---selectWifi------>","sendwifiName error");
                                                showLongToast("Error configuring camera: " + throwable.getMessage());
                                            }
                                        });
                    } else {
                        // Reached in scan-list mode when the spinner has no item, for example
                        // after an empty scan.
                        showToast("no wifi selected");
                    }
                }

            }
        } else if (id == R.id.tv_click_cancel || id == R.id.iv_click_back) {
            Log.d(TAG, "back button");
            onBackPressed();
        } else if (id == R.id.tv_refresh) {
            if (NoDoubleClickUtils.isDoubleNextClick()) {

            } else {
                // Clearing isGetwifi lets the next scan emission rebuild the list; the progress
                // dialog closes after a fixed 1 s, whenever the results arrive.
                isGetwifi = false;
                startScan();
                showDialog("");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dismissDialog();
                    }
                }, 1000);
            }
        } else if (id == R.id.password_eye) {
            // Flips isLook and swaps the eye icon and the input type of the password field to
            // match.
            isLook = !isLook ? true : false;
            if (isLook) {
                passwordEye.setImageResource(R.mipmap.password_eye_on);
                wifiPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                passwordEye.setImageResource(R.mipmap.password_eye_off);
                wifiPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        } else if (id == R.id.ll_remember_password) {
            // Only flips the flag and the icon; the password is saved when Next is pressed.
            if (isRemember) {
                isRemember = false;
                ivRememberPassword.setImageResource(R.mipmap.devevice_select_off);
            } else {
                isRemember = true;
                ivRememberPassword.setImageResource(R.mipmap.devevice_select_on);
            }
        }
    }

    /**
     * Finishes on any "add_device_success" broadcast, including those this activity sends itself.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "broadcast");
            finish();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 在页面退出时，把任务从任务池删除，避免内存泄漏
        if (runnable != null) {
            // runnable is only ever set together with handler, so handler is non-null here.
            handler.removeCallbacks(runnable);
        }
        // Stopping the receiver and both subscriptions keeps their callbacks from reaching a
        // destroyed activity.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (currentWifiSubscription != null) {
            currentWifiSubscription.unsubscribe();
            currentWifiSubscription = null;
        }
        if (scanSubscriptionWifi != null) {
            scanSubscriptionWifi.unsubscribe();
            scanSubscriptionWifi = null;
        }
    }

    /**
     * 缺少 WiFi 或定位权限时关闭页面
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Finishes if any of the three permissions is still missing, whatever the request code or
        // results.
        if (!EasyPermissions.hasPermissions(
                mContext, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.d(TAG, "no permission");
            LogUtil.d("---selectWifi------>","no permission");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onBackPressed() {
        // In scan-list mode, back broadcasts "add_device_success" and finishes. In manual mode it
        // restores scan-list mode and reloads the selected network's saved password instead of
        // leaving.
        if (protocol.getVisibility() == View.GONE) {
            Intent intent = new Intent();
            intent.setAction("add_device_success");
            sendBroadcast(intent);
            finish();
        } else {
            protocol.setVisibility(View.GONE);
            spinnerWifi.setVisibility(View.VISIBLE);
            wifiName.setVisibility(View.GONE);
            manualConfig.setVisibility(View.VISIBLE);
            tvRefresh.setVisibility(View.VISIBLE);
            llRememberPassword.setVisibility(View.VISIBLE);
            ivClickBack.setVisibility(View.GONE);
            tvClickCancel.setVisibility(View.VISIBLE);
            int position = spinnerWifi.getSelectedItemPosition();
            // Guards the lookup against an empty spinner, whose selected position is -1.
            if (position >= 0 && position < names.size()) {
                doInputPassword(names.get(position));
            }
        }

    }
}
