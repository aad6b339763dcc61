/*
 * Lists the networks emitted by WifiConnectionManager's camera observable in a spinner, lets the
 * user pick one, connects to it and passes the chosen SSID and the incoming token on to
 * SelectWifiActivity. initView binds the views, registers a receiver for "add_device_success",
 * asks for Wi-Fi and location permissions, turns Wi-Fi on and subscribes to the camera list.
 * onResume then starts a scan on an io thread unless a connection is in progress. Each scan arms a
 * 20-second timeout on handler, which the first non-empty result cancels. On timeout or failure
 * the user is moved to SelectCameraActivityTip after 5 seconds, and the scanning, connecting and
 * isAgainGet flags coordinate these paths.
 */
package com.jalvadex.appar.wifipairing;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvadex.appar.R;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.CommonDialogConfirm;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.NoDoubleClickUtils;
import com.jalvadex.common.utils.WifiConnectionManager;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * activity to find cameras (access point), and token pairing
 *
 */
public class SelectCameraActivity extends MyBaseActivity implements View.OnClickListener {

    private static final String TAG = SelectCameraActivity.class.getSimpleName();
    TextView tvRefresh;
    Button next;
    Spinner spinnerCameras;
    TextView manualConfig;
    ImageView ivClickBack;
    TextView tvTitle;
    TextView tvClickCancel;
    /**
     * Live subscription to the camera list; null means not subscribed, which onResume and the
     * refresh button check before resubscribing, while requestToken and onDestroy unsubscribe it
     * and set it back to null.
     */
    private Subscription scanSubscription;
    /**
     * True while a scan is still waiting for its first non-empty result; startScan sets it and the
     * first non-empty emission clears it, so the timeout is cancelled once per scan.
     */
    private boolean scanning = true;
    // fired when the scan times out
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading dialog is hidden first, whatever the outcome of the timeout.
            dismissGifDialog();
            // With location services off, the dialog's button opens the system location settings;
            // returning from there runs onResume, which checks location again.
            if (!CommonUtil.isLocationEnabled(mContext)) {
                // not enabled
                jumpWifiSetDialog = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_android_wifi_location), mContext.getResources().getString(R.string.key_device_unbine_camera_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 0);
                        jumpWifiSetDialog.dismiss();
                    }
                }, Gravity.CENTER);
                jumpWifiSetDialog.show(getSupportFragmentManager(), jumpWifiSetDialog.getTag());
            } else {
                // Nothing selected means the spinner stayed empty for the whole 20 seconds.
                if (spinnerCameras != null && spinnerCameras.getSelectedItem() == null) {
                    showLongToast(mContext.getResources().getString(R.string.toast_device_add_ap_no_camera_found));
                }
                // isAgainGet is set by the refresh button and never cleared, so after one refresh
                // no later timeout schedules the tip screen.
                if (!isAgainGet) {
                    isAgainGet = false;
                    doTipShow();
                }

            }

        }
    };
    /**
     * Pairing token from the launching intent's "token" extra, handed unchanged to
     * SelectWifiActivity; it is null if the extra is absent.
     */
    private String Token;
    private boolean isAgainGet = false;
    /**
     * True from requestToken until the connection succeeds or the last retry fails; onResume
     * starts no scan while it is set.
     */
    private boolean connecting = false;
    /**
     * Handles every "add_device_success" broadcast, including the one this activity sends on
     * cancel; an "again" extra of 1 opens the tip screen, and any other value, including a missing
     * extra read as 0, only finishes.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int what_sta = intent.getIntExtra("again", 0);
            if (what_sta == 1) {
                startActivity(new Intent(mContext, SelectCameraActivityTip.class));
                finish();
            } else {
                finish();
            }
        }
    };
    /**
     * Static and shared by the timeout handler and onResume; each path replaces it before showing,
     * and the button dismisses whichever dialog is stored at that moment.
     */
    public static CommonDialogConfirm jumpWifiSetDialog;


    /**
     * Must run before any field view is touched, which is why initView calls it first.
     */
    private void doViewUI() {
        tvRefresh = FindView.getView(this, R.id.tv_refresh);
        next = FindView.getView(this, R.id.next);
        spinnerCameras = FindView.getView(this, R.id.spinner_cameras);
        manualConfig = FindView.getView(this, R.id.manual_config);
        ivClickBack = FindView.getView(this, R.id.iv_click_back);
        tvTitle = FindView.getView(this, R.id.tv_title);
        tvClickCancel = FindView.getView(this, R.id.tv_click_cancel);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_wifi_pairing_select_camera;
    }

    @Override
    protected void initView() {
        doViewUI();
        Token = getIntent().getStringExtra("token");
        Log.d(TAG, "initView");
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getResources().getString(R.string.key_connect_1_step));
        ivClickBack.setVisibility(View.GONE);
        tvClickCancel.setVisibility(View.VISIBLE);
        tvClickCancel.setOnClickListener(this);
        next.setOnClickListener(this);
        tvRefresh.setOnClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("add_device_success");
        registerReceiver(mBroadcastReceiver, intentFilter);
        // Html.fromHtml renders the second string in blue after the first; a tap anywhere on the
        // label opens the manual tip screen and closes this one.
        manualConfig.setText(Html.fromHtml(mContext.getResources()
                .getString(R.string.key_device_ap_connect_divice_fail_tip) + " <font color=\"#1177F3\">"+getResources().getString(R.string.key_device_ap_connect_device_manual) +"</font>"));
        manualConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, SelectCameraActivityTip.class));
                finish();
            }
        });
        // get permission to access wifi
        if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Request code 116; the answer arrives in onRequestPermissionsResult, which finishes
            // the activity if any of the three permissions is still missing.
            EasyPermissions.requestPermissions(this, mContext.getResources().getString(R.string.toast_android_permissions_on_position),
                    116, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // enable wifi
        if (!CommonUtil.isWifiEnabled(mContext)) {
            // turn on WiFi
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            wifi.setWifiEnabled(true);

        }

        // Subscribing here makes scanSubscription non-null before onResume, so onResume does not
        // subscribe a second time.
        subscribeCameras();
    }

    private void subscribeCameras() {
        // Each emission rebuilds the adapter from the SSIDs of that emission, replacing the
        // previous list in the spinner.
        scanSubscription = WifiConnectionManager.getInstance(mContext).getCamerasObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ScanResult>>() {
                    @Override
                    public void call(List<ScanResult> scanResults) {

                        List<String> ssidList = new ArrayList<>();
                        for (ScanResult scanResult : scanResults) {
                            ssidList.add(scanResult.SSID);
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getBaseContext(),
                                R.layout.spinner_text, ssidList);

                        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
                        spinnerCameras.setAdapter(adapter);

                        // only call this once at first scan. has cameras?
                        if (!(ssidList.size() <= 0) && scanning) {
                            scanning = false;
                            dismissGifDialog();
                            handler.removeMessages(0);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On a scan error the dialog is closed, the tip screen is scheduled and
                        // code A1010 is stored through RunningContext.
                        dismissGifDialog();
                        doTipShow();
                        showLongToast("error scanning cameras: " + throwable.getMessage() + "(error: A1010)");
                        RunningContext.setApLogErre(mContext, "A1010");
                        Log.e(TAG, "error scanning cameras", throwable);
                        LogUtil.d("---SelectCamera------>", "error scanning cameras: " + throwable.getMessage());
                    }
                });


    }

    /**
     * Posts to the main looper, so it can be called from any thread; 5000 ms later it opens the
     * tip screen and finishes this activity.
     */
    private void doTipShow() {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(mContext, SelectCameraActivityTip.class));
                finish();
            }
        };

        mainHandler.postDelayed(myRunnable, 5000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");

        if (!CommonUtil.isLocationEnabled(mContext)) {
            // not enabled
            jumpWifiSetDialog = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_android_wifi_location), mContext.getResources().getString(R.string.key_device_unbine_camera_ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                    jumpWifiSetDialog.dismiss();
                }
            }, Gravity.CENTER);
            jumpWifiSetDialog.show(getSupportFragmentManager(), jumpWifiSetDialog.getTag());
        } else {
            // While a connection attempt runs, no scan is started, so returning from another
            // screen mid-connection does not disturb it.
            if (!connecting) {
                if (scanSubscription == null) {
                    subscribeCameras();
                }
                // Closed by the first non-empty result, by the timeout handler or by a scan error.
                showGifDialog();
                // Observable.just("") only moves removeCameraAP and startScan onto an io thread;
                // the subscriber ignores every result and error.
                Observable.just("")
                        .map(new Func1<String, Boolean>() {
                            @Override
                            public Boolean call(String s) {
                                WifiConnectionManager.getInstance(mContext).removeCameraAP();
                                startScan();
                                return true;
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

                            }
                        });
            }
        }
    }

    private void startScan() {
        // Resetting the flag lets the next non-empty emission cancel the timeout armed below.
        scanning = true;
        // 20 * 1000 = 20000 ms; handler belongs to the main thread, so this call from the io
        // thread still delivers on the main thread, and every call queues another message 0, which
        // removeMessages(0) clears together.
        handler.sendEmptyMessageDelayed(0, 20 * 1000);
        //开始扫描
        WifiConnectionManager.getInstance(mContext).startScan();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next) {
            // A tap that isDoubleNextClick reports as a repeat is ignored.
            if (NoDoubleClickUtils.isDoubleNextClick()) {
            } else {
                // The spinner has no selected item while its list is empty.
                if (spinnerCameras.getSelectedItem() != null) {
                    requestToken();
                } else {
                    LogUtil.d("---SelectCamera------>", "no camera selected");
                    showToast("no camera selected");
                }
            }
        } else if (id == R.id.tv_click_cancel) {
            // The broadcast carries no "again" extra, so this activity's own receiver treats it as
            // a plain finish.
            Intent intent = new Intent();
            intent.setAction("add_device_success");
            sendBroadcast(intent);
            finish();
        } else if (id == R.id.tv_refresh) {
            if (NoDoubleClickUtils.isDoubleNextClick()) {
            } else {
                // Unlike onResume, refresh shows no loading dialog and marks the scan as
                // user-requested.
                isAgainGet = true;
                if (scanSubscription == null) {
                    subscribeCameras();
                }
                startScan();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    private void requestToken() {

        // cancel scan request
        if (scanSubscription != null) {
            // Stops spinner updates during the connection; nulling it lets onResume or refresh
            // subscribe again later.
            scanSubscription.unsubscribe();
            scanSubscription = null;
        }

        connecting = true;

        showGifDialog();
        // The SSID is read before the call, so later spinner changes cannot alter the target
        // network.
        final String ssid = spinnerCameras.getSelectedItem().toString();
        final String token = Token;
        // retryCount starts at 1 and counts attempts made so far.
        connectToWifi(ssid, token, 1);


    }

    private void connectToWifi(final String ssid, final String token, final int retryCount) {

        // Example of retries: failures with counts 1 and 2 call again with 2 and 3, and a failure
        // at 3 gives up, so at most three attempts run; on success SelectWifiActivity opens while
        // this activity stays in the stack.
        WifiConnectionManager.getInstance(mContext).connectToWifi(ssid, null, new Action0() {
                    @Override
                    public void call() {
                        connecting = false;
                        dismissGifDialog();
                        openSelectWifiActivity(ssid, token);
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        if (retryCount < 3) {
                            connectToWifi(ssid, token, retryCount + 1);
                        } else {
                            connecting = false;
                            Log.e(TAG, "error connect to camera", throwable);
                            dismissGifDialog();
                            LogUtil.d("---SelectCamera------>", "nerror connect to camera:" + throwable.getMessage());
                            showLongToast("Seems like your phone has a higher level of WiFi security which blocked auto-pairing. Let's try pairing the camera manually. " + throwable.getMessage());
                            // On giving up, the camera network is removed and the tip screen is
                            // scheduled unless isDoubleClick reports a recent click.
                            WifiConnectionManager.getInstance(mContext).removeCameraAP();
                            if (!NoDoubleClickUtils.isDoubleClick()) {
                                doTipShow();
                            }
                            CommonUtil.showDebugToast(mContext, "error: A1010");
                            RunningContext.setApLogErre(mContext, "A1010");
                            dismissGifDialog();
                        }
                    }
                },
                true);

    }

    private void openSelectWifiActivity(String ssidCameraName, String token) {
        // Extras "camera_ssid" and "token" carry the selected network and the pairing token.
        Intent mainIntent = new Intent(this, SelectWifiActivity.class);
        mainIntent.putExtra("camera_ssid", ssidCameraName);
        mainIntent.putExtra("token", token);
        startActivity(mainIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");

        // Drops any pending timeout so the handler does not show dialogs or toasts for a destroyed
        // activity.
        handler.removeMessages(0);

        if(mBroadcastReceiver != null) {
            // The receiver was registered in initView, so this pairs with that registration.
            unregisterReceiver(mBroadcastReceiver);
        }

        if (scanSubscription != null) {
            scanSubscription.unsubscribe();
            scanSubscription = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // no permission to wifi -> finish activity
        if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION)) {

            finish();
        }
    }


}
