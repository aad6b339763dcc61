/*
 * Lets the user pick a camera's Wi-Fi access point from a scan and start pairing with it. initView
 * binds views, asks for Wi-Fi and location permissions, turns Wi-Fi on and registers two
 * receivers. mReceiver fills the spinner from scan results, and mBroadcastReceiver closes the
 * screen on an add_device_success broadcast. Tapping refresh starts a scan. Tapping next fetches a
 * token from the server, connects the phone to the chosen access point through
 * WifiConnectionManager, and then either closes this screen or opens SelectWifiActivity with the
 * SSID and token. Every failure on that path shows a toast and calls removeCameraAP, and onDestroy
 * unregisters both receivers.
 */
package com.jalvadex.appar.wifipairing;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvadex.appar.R;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.WifiConnectionManager;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SelectCameraNewActivity extends MyBaseActivity implements View.OnClickListener {

    private static final String TAG = SelectCameraNewActivity.class.getSimpleName();

    Button next;
    ImageView ivBarBack;
    TextView tvBarTitle;
    TextView tvRefresh;
    Spinner spinnerCameras;
    WifiManager wifiManager;

    private boolean scanning = true;
    /**
     * Any message it receives ends the loading dialog and reports that no camera was found;
     * startScan posts one with a 10 second delay as a scan timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissGifDialog();
            showLongToast(getString(R.string.toast_device_add_ap_no_camera_found));
        }
    };
    private Subscription scanSubscription;
    private boolean connecting = false;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_wifi_pairing_select_camera;
    }

    private void doViewUI() {
        next = (Button) FindView.getView(this, R.id.next);
        ivBarBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvBarTitle = (TextView) FindView.getView(this, R.id.tv_title);
        tvRefresh = (TextView) FindView.getView(this, R.id.tv_refresh);
        spinnerCameras = (Spinner) FindView.getView(this, R.id.spinner_cameras);
    }

    @Override
    protected void initView() {
        doViewUI();
        Log.d(TAG, "initView");
        tvBarTitle.setText(getString(R.string.key_connect_pgtitle));
        ivBarBack.setOnClickListener(this);
        next.setOnClickListener(this);
        tvRefresh.setOnClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("add_device_success");
        registerReceiver(mBroadcastReceiver, intentFilter);

        // The same three permissions are checked again in onRequestPermissionsResult, and 116 is
        // the request code, which that callback does not look at.
        if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION)) {
            EasyPermissions.requestPermissions(this, mContext.getResources().getString(R.string.toast_android_permissions_on_position), 116, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // make sure wifi is on and listen for scan results
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Turns Wi-Fi on when it is off, since the refresh scan needs it.
        if (!CommonUtil.isWifiEnabled(mContext)) {
            wifiManager.setWifiEnabled(true);
        }
        // Scan results reach this screen only through this receiver, which onDestroy unregisters.
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    private void startScan() {
        showGifDialog();
        scanning = true;
        handler.sendEmptyMessageDelayed(0, 10000);
        WifiConnectionManager.getInstance(mContext).startScan();
    }


    //刷新/下一步监听事件
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.next) {
            //获取token，连接
            if (spinnerCameras.getSelectedItem() != null) {
                requestToken();
            } else {
                showToast("no camera selected");
            }
        } else if (i == R.id.iv_click_back) {
            finish();
        } else if (i == R.id.tv_refresh) {
            //扫描并列出可用的热点
            showDialog("");
            // The dialog shown just before this call is dismissed by mReceiver when the results
            // broadcast arrives.
            wifiManager.startScan();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    /**
     * 获取token
     */
    private void requestToken() {
        // Marks a pairing attempt in progress; each failure branch and the branch that opens
        // SelectWifiActivity set it back to false.
        connecting = true;
        showGifDialog();
        // The request runs on an io thread and its callbacks run on the main thread, so they can
        // update the dialog, toasts and spinner.
        RetrofitUtils.getInstance().create(AccountApi.class).getToken().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ApiModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                connecting = false;
                dismissGifDialog();
                Log.e(TAG, "error token request", e);
                showLongToast(getResources().getString(R.string.toast_device_add_ap_token_error));
                WifiConnectionManager.getInstance(mContext).removeCameraAP();
            }

            @Override
            public void onNext(ApiModel apiModel) {
                // An err_code of 0 means the token was issued; any other code is shown with its
                // message, and the camera access point is removed.
                if (apiModel.getErr_code() == 0) {
                    String token = (String) apiModel.getResult();
                    // The SSID is read here, in the same step as the connect call, and the success
                    // callback later passes this value on.
                    String ssid = spinnerCameras.getSelectedItem().toString();
                    WifiConnectionManager.getInstance(mContext).connectToWifi(spinnerCameras.getSelectedItem().toString(), null, new Action0() {
                        @Override
                        public void call() {
                            // The preference defaults to 0 when unset, and only a nonzero value
                            // keeps the SelectWifiActivity flow on Android 10 and later.
                            int setting = (Integer) ADSharedPreferences.get(mContext, "use_legacy_wifi", 0);
                            // on Android 10+ without the legacy setting, just close this screen
                            if (Build.VERSION.SDK_INT >= 29 && setting == 0) {
                                finish();
                            } else {
                                connecting = false;
                                dismissGifDialog();
                                // Example: SDK 28 with any setting, or SDK 30 with use_legacy_wifi
                                // set to 1, reaches this branch and passes on the camera SSID and
                                // token.
                                openSelectWifiActivity(ssid, token);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            connecting = false;
                            Log.e(TAG, "error connect to camera", throwable);
                            dismissGifDialog();
                            showLongToast("Wow! Seems like your phone has a higher level of WiFi security which blocked auto-pairing. Let's try pairing the camera manually. " + throwable.getMessage());
                            // As in the other failure branches, the camera access point is removed
                            // after the toast.
                            WifiConnectionManager.getInstance(mContext).removeCameraAP();
                        }
                    }, true);
                } else {
                    connecting = false;
                    dismissGifDialog();
                    showLongToast("Error getting token: code=" + apiModel.getErr_code() + " message=" + apiModel.getErr_msg());
                    WifiConnectionManager.getInstance(mContext).removeCameraAP();
                }
            }
        });
    }

    /**
     * 跳转到wifi选择页
     *
     * @param ssid
     * @param token
     */
    private void openSelectWifiActivity(String ssid, String token) {
        // Passes the camera SSID and server token as extras keyed camera_ssid and token.
        Intent intent = new Intent(this, SelectWifiActivity.class);
        intent.putExtra("camera_ssid", ssid);
        intent.putExtra("token", token);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so both receivers must have been registered in initView.
        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(mReceiver);
        if (scanSubscription != null) {
            scanSubscription.unsubscribe();
            scanSubscription = null;
        }
    }


    // if permission not given, cannot go forward
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode and grantResults are ignored; the screen closes unless all three permissions
        // are now held.
        if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION)) {
            finish();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is dismissed for any intent, before the action is checked.
            dismissDialog();
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                List<String> ssids = new ArrayList<>();
                List<ScanResult> results;
                results = wifiManager.getScanResults();
                if (results != null) {
                    // Only SSIDs containing one of three fixed substrings are kept, matched
                    // case-sensitively, which is why two spellings of one prefix are listed. Every
                    // match is added in scan order, so two access points with the same name appear
                    // twice.
                    for (ScanResult ap : results) {
                        if (ap.SSID.contains("EyecloudCam_") || ap.SSID.contains("Stickereye_") || ap.SSID.contains("StickerEye_")) {
                            ssids.add(ap.SSID);
                        }
                    }
                    // A new adapter replaces the old list on each broadcast, and an empty match
                    // list empties the spinner. When getScanResults returns null, the spinner
                    // keeps its previous contents.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.spinner_text, ssids);
                    adapter.setDropDownViewResource(R.layout.spinner_dropdown);
                    spinnerCameras.setAdapter(adapter);
                }
            }
        }
    };

    /**
     * Any broadcast with the add_device_success action closes this screen, whatever its extras.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
