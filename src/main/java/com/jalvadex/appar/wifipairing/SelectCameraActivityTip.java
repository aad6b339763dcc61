/*
 * Guides the user onto a camera's own WiFi access point and then opens SelectWifiActivity with the
 * camera SSID and an account token. Setup reads any SSID and token from the launching intent,
 * registers for the "add_device_success" broadcast and fetches a token through Retrofit and
 * RxJava, unless the phone is already on a camera network. Each onResume re-checks permissions,
 * location services and the current SSID to pick between the "should connect" and "connected"
 * panels, and refetches the token while it is still empty. The next buttons and the permission
 * callback share the ssid and token fields. They open the next screen only when the connected SSID
 * passes CommonUtil.isCameraWIfiSSID. The boolean flags keep dialogs from stacking and carry state
 * from a trip to system settings into the next resume.
 */
package com.jalvadex.appar.wifipairing;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvadex.appar.R;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.dialog.CommonDialogConfirm;
import com.jalvadex.common.dialog.CommonDialogRed;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.utils.CammeraSetUtil;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.NoDoubleClickUtils;
import com.jalvadex.common.utils.WifiConnectionManager;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SelectCameraActivityTip extends MyBaseActivity implements View.OnClickListener {

    private static final String TAG = SelectCameraActivityTip.class.getSimpleName();

    /**
     * Extra keys used both to read this screen's launch intent and to build the one for
     * SelectWifiActivity, so the two screens agree on them.
     */
    public static final String KEY_CAMERA_SSID = "camera_ssid";
    public static final String KEY_TOKEN = "token";

    ImageView ivClickBack;
    TextView tvTitle;
    TextView tvClickCancel;

    /**
     * Panel shown while the phone is not on a camera network; its button is next.
     */
    LinearLayout llShouldAp;
    Button next;
    TextView tvTip1;
    TextView tvTip2;

    /**
     * Panel shown once the phone is on a camera network; its button nextS runs the same onClick
     * flow as next.
     */
    LinearLayout llStartAp;
    Button nextS;
    TextView tvApWifi;
    TextView tvApTip;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_wifi_pairing_select_camera_tip;
    }

    /**
     * Binds every view field, so it must run before anything below touches them; initView calls it
     * first.
     */
    private void doViewUI() {
        next = (Button) FindView.getView(this, R.id.next);
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);

        llShouldAp = (LinearLayout) FindView.getView(this, R.id.ll_should_ap);
        tvApWifi = (TextView) FindView.getView(this, R.id.tv_ap_wifi);
        tvApTip = (TextView) FindView.getView(this, R.id.tv_ap_tip);

        nextS = (Button) FindView.getView(this, R.id.next_s);
        llStartAp = (LinearLayout) FindView.getView(this, R.id.ll_start_ap);
        tvClickCancel = (TextView) FindView.getView(this, R.id.tv_click_cancel);
        tvTip1 = (TextView) FindView.getView(this, R.id.tv_tip_1);
        tvTip2 = (TextView) FindView.getView(this, R.id.tv_tip_2);
    }

    @Override
    protected void initView() {
        doViewUI();
        Log.d(TAG, "initView");
        ivClickBack.setVisibility(View.GONE);
        tvClickCancel.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getResources().getString(R.string.key_setup));
        tvClickCancel.setOnClickListener(this);
        next.setOnClickListener(this);
        nextS.setOnClickListener(this);
        // Builds the tip as HTML: the middle string is bold and dark grey between two plain
        // strings, joined by single spaces.
        tvTip1.setText(Html.fromHtml(mContext.getResources().getString(R.string.key_ap_name_format1) + " " + "<font color=\"#414042\"><b>" + mContext.getResources().getString(R.string.key_ap_name_format2) + "</b></font>" + " " + mContext.getResources().getString(R.string.key_ap_name_format3)));
        tvTip2.setText(Html.fromHtml(mContext.getResources().getString(R.string.key_ap_return_tip1) + " "
                + "<font color=\"#414042\"><b>" + mContext.getResources().getString(R.string.key_ap_return_tip2) + "</b></font>" +
                " " + mContext.getResources().getString(R.string.key_ap_return_tip3)));
        // Registered here and unregistered in onDestroy, so each register has exactly one matching
        // unregister.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("add_device_success");
        registerReceiver(mBroadcastReceiver,intentFilter);
        // Either extra may be absent and leave the field null; requestToken below may fill token,
        // and onResume retries while it is empty.
        ssid = getIntent().getStringExtra(KEY_CAMERA_SSID);
        token = getIntent().getStringExtra(KEY_TOKEN);
        requestToken();
    }


    private void requestToken() {
        final String connectedSsid = CammeraSetUtil.getConnectWifiSsid(this, mContext);
        // This branch makes no network request, so token keeps whatever the intent gave. The
        // settings screen is opened for result, and onResume retries the fetch once the phone has
        // left the camera network.
        if (CommonUtil.isCameraWIfiSSID(connectedSsid)) {
            //进来时若已连接摄像头热点，提示先切换网络
            if (!isShowTip) {
                mCommonDialogConfirm = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_yellow_ap_connected), mContext.getResources().getString(R.string.alert_common_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCommonDialogConfirm.dismiss();
                        Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                        startActivityForResult(wifiSettingsIntent, 0);
                        isShowTip = false;
                    }
                }, 1);
                mCommonDialogConfirm.show(getSupportFragmentManager(), mCommonDialogConfirm.getTag());
                isShowTip = true;
            }
        } else {

            // The progress dialog opened here is closed in both onError and onNext, and also in
            // onStop if the user leaves first.
            showDialog("");
            RetrofitUtils.getInstance().create(AccountApi.class).getToken()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiModel>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {//A1000
                            dismissDialog();
                            if (!CommonUtil.isNetworkConnected(mContext)) {
                                doShowDialog();
                            } else {
                                showToast("error:A1000");
                            }
                        }

                        @Override
                        public void onNext(ApiModel apiModel) {
                            dismissDialog();
                            // A reply means the server was reached, so any leftover "switch
                            // network" prompt is closed.
                            if (mCommonDialogConfirm != null) {
                                mCommonDialogConfirm.dismiss();
                            }
                            // An err_code of 0 is success, and the result is cast to String as the
                            // token; any other code shows the retry dialog and a toast.
                            if (apiModel.getErr_code() == 0) {
                                token = (String) apiModel.getResult();
                            } else {
                                doShowDialog();
                                showToast("error:A1000");
                            }
                        }
                    });
        }
    }

    // Network error dialog: cancel closes the page, retry requests the token again
    private void doShowDialog() {
        // Stores the new dialog in mInformationNotice, a field doJumpShow also writes; the retry
        // listener reads that field at click time.
        mInformationNotice = CommonDialogRed.create(mContext.getResources().getString(R.string.toast_common_networkerror), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestToken();
                mInformationNotice.dismiss();
            }
        }, mContext.getResources().getString(R.string.alert_common_no), mContext.getResources().getString(R.string.alert_android_retry), 1);
        mInformationNotice.show(getSupportFragmentManager(), mInformationNotice.getTag());
    }

    @Override
    protected void onResume() {
        // Runs on every return, including from the settings screens opened for result, so the
        // visible panel follows the current connection.
        super.onResume();
        doShowUI();
        if (TextUtils.isEmpty(token)) {
            requestToken();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the progress dialog when the screen is left, for example for system settings.
        dismissDialog();
    }

    private void doShowUI() {
        // The connected panel needs all three permissions, location services on and a camera SSID;
        // if any check fails, the other panel shows.
        if (EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION)
                && CommonUtil.isLocationEnabled(mContext)
                && CommonUtil.isCameraWIfiSSID(CammeraSetUtil.getConnectWifiSsid(this, mContext))) {
            // isBackHome true makes back and cancel send "add_device_success" before finishing.
            isBackHome = true;
            llStartAp.setVisibility(View.VISIBLE);
            llShouldAp.setVisibility(View.GONE);
            tvApWifi.setText(Html.fromHtml(mContext.getResources().getString(R.string.key_ap_connected) + " " + "<font color=\"#414042\" ><b>" + CammeraSetUtil.getConnectWifiSsid(this, mContext) + "</b></font>"));
            tvApTip.setText(Html.fromHtml(mContext.getResources().getString(R.string.key_ap_connected_no_internet_tip1) + " " + mContext.getResources().getString(R.string.key_ap_connected_no_internet_tip2) + " " + mContext.getResources().getString(R.string.key_ap_connected_no_internet_tip3)));
        } else {
            isBackHome = false;
            llStartAp.setVisibility(View.GONE);
            llShouldAp.setVisibility(View.VISIBLE);
            // isGoout is set only after onClick sent the user to location settings. If the phone
            // is still off a camera network on return, the manual-connect dialog shows, and the
            // flag is then cleared.
            if (isGoout) {
                dismissDialog();
                doJumpShow();
            }
            isGoout = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
            case R.id.next_s:
                // Taps that NoDoubleClickUtils reports as repeated are dropped.
                if (NoDoubleClickUtils.isDoubleNextClick()) {
                    break;
                }
                if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Without the permissions the flow stops here; onRequestPermissionsResult
                    // picks it up after the system prompt, using request code 116.
                    clickType = 1;

                    EasyPermissions.requestPermissions(this, mContext.getResources().getString(R.string.toast_android_permissions_on_position), 116, Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION);

                    break;
                } else if (!CommonUtil.isWifiEnabled(mContext)) {
                    // Turning WiFi on does not pause the flow; the checks below run right away.
                    WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    wifi.setWifiEnabled(true);
                }

                if (!CommonUtil.isLocationEnabled(mContext)) {
                    // When location services are off, the user is sent to location settings;
                    // isGoout lets doShowUI react on return.
                    jumpWifiSetDialog = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_android_wifi_location), mContext.getResources().getString(R.string.key_device_unbine_camera_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            jumpWifiSetDialog.dismiss();
                            Intent wifiSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(wifiSettingsIntent, 0);
                            isGoout = true;
                        }
                    }, Gravity.CENTER);
                    jumpWifiSetDialog.show(getSupportFragmentManager(), jumpWifiSetDialog.getTag());

                } else {
                    // Overwrites the ssid field with the current network, which is what gets
                    // passed on. An empty or non-camera SSID sends the user to WiFi settings
                    // instead.
                    ssid = CammeraSetUtil.getConnectWifiSsid(this, mContext);
                    if (!TextUtils.isEmpty(ssid)) {
                        if (!CommonUtil.isCameraWIfiSSID(ssid)) {
                            doShowJumpWifiDialog();
                        } else {
                            showDialog("");
                            // Connects to the SSID just read. On success the progress dialog
                            // closes and SelectWifiActivity opens with ssid and token; on failure
                            // every dialog closes and the manual-connect dialog appears.
                            WifiConnectionManager.getInstance(mContext).connectToWifi(ssid, null, new Action0() {
                                @Override
                                public void call() {
                                    dismissDialog();
                                    openSelectWifiActivity(ssid, token);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Log.e(TAG, "error connect to camera", throwable);
                                    dismissDialog();
                                    dismissGifDialog();
                                    doJumpShow();
                                    showLongToast("Looks like WiFi security blocked auto-pairing. Let's try manual pairing." + throwable.getMessage() + "Message: A1010");
                                }
                            }, true);
                        }
                    } else {
                        doShowJumpWifiDialog();
                    }
                }

                break;
            case R.id.tv_click_cancel:
                // Routes cancel through onBackPressed, so the title-bar cancel and system back
                // share the isBackHome handling.
                onBackPressed();


        }
    }

    @Override
    public void onBackPressed() {
        // The broadcast carries no "again" extra, so receivers such as this screen's own read 0
        // and finish.
        if (isBackHome) {
            Intent intent = new Intent();
            intent.setAction("add_device_success");
            sendBroadcast(intent);
            finish();
        } else {
            finish();
        }
    }

    private void doJumpShow() {
        // isShow keeps a second copy from opening. The first button broadcasts
        // "add_device_success" and finishes; only the second button clears the flag.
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
                    isShow = false;
                    mInformationNotice.dismiss();
                    // Re-runs doShowUI so the panels match the connection the user now has.
                    doShowUI();
                }
            }, mContext.getResources().getString(R.string.toast_blue_ap_disconnected_btn_no), mContext.getResources().getString(R.string.toast_blue_ap_disconnected_btn_yes));
            isShow = true;
            mInformationNotice.show(getSupportFragmentManager(), mInformationNotice.getTag());
        }
    }


    /**
     * Static, so it is shared by every instance of this screen; it is set in onClick when location
     * services are off.
     */
    public static CommonDialogConfirm jumpWifiSetDialog = null;
    CommonDialogConfirm mCommonDialogConfirm = null;
    private boolean isShowTip = false;

    CommonDialogRed mInformationNotice = null;
    /**
     * Set when the user is sent to location settings and read, then cleared, in doShowUI.
     */
    private boolean isGoout = false;
    /**
     * Tracks which panel doShowUI last chose: true for the connected panel.
     */
    private boolean isBackHome = false;
    private boolean isShow = false;

    private void doShowJumpWifiDialog() {
        // Opened for result; the return is handled through onResume, which refreshes the panels.
        Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
        startActivityForResult(wifiSettingsIntent, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    private int clickType = -1;

    private String ssid;
    private String token;

    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with "again" equal to 1 keeps this screen open; a missing extra defaults
            // to 0 and finishes it.
            int again = intent.getIntExtra("again", 0);
            if (again != 1) {
                finish();
            }
        }
    };

    private void openSelectWifiActivity(String ssid, String token) {
        // Uses the same keys this screen reads. token may still be null here if it came from no
        // extra and the fetch has not finished.
        Intent intent = new Intent(this, SelectWifiActivity.class);
        intent.putExtra(KEY_CAMERA_SSID, ssid);
        intent.putExtra(KEY_TOKEN, token);
        startActivity(intent);
    }

    private Subscription scanSubscription;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initView.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (scanSubscription != null) {
            scanSubscription.unsubscribe();
            scanSubscription = null;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // This checks the WiFi/location set requested in onClick. The SSID check here uses
        // CommonUtil.isCameraWIfiSSID like the rest of the screen.
        if (EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // After the prompt, repeats onClick's SSID check but skips the location, WiFi-enabled
            // and connectToWifi steps. If the permissions are still missing, nothing happens.
            ssid = CammeraSetUtil.getConnectWifiSsid(this, mContext);

            if (!TextUtils.isEmpty(ssid)) {
                if (!CommonUtil.isCameraWIfiSSID(ssid)) {
                    doShowJumpWifiDialog();
                } else {
                    openSelectWifiActivity(ssid, token);
                }
            } else {
                doShowJumpWifiDialog();
            }
        }
    }
}
