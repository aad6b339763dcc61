/*
 * Guide screen shown before adding a device: it shows the setup steps, keeps a "use_legacy_wifi"
 * toggle in shared preferences, and routes the Next button by the "jumpType" extra. For jumpType
 * 0, and any value other than 1, Next checks the Wi-Fi and location permissions, whether location
 * is on, turns Wi-Fi on if needed, and makes sure the phone is not still joined to a camera's own
 * network. Only after those checks does it fetch a token and open the camera selection screen.
 * Cancel and a link to manual setup end the guide, and an "add_device_success" broadcast without a
 * "jumpHomeTip" flag closes it.
 */
package com.jalvadex.appar.wifipairing;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvadex.appar.R;
import com.jalvadex.appar.qrpairing.AddNewCammerActivity;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.dialog.CommonDialogConfirm;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CammeraSetUtil;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.view.ToggleButton;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddDeviceGuideActivity extends MyBaseActivity implements View.OnClickListener {
    TextView tvTep1;
    ImageView ivClickBack;
    TextView tvTep2;
    TextView tvTitle;
    TextView tvTep3;
    Button bntNext;
    TextView tvTep4;
    TextView tvClickCancel;
    ToggleButton tbLegacy;
    TextView manualConfig;

    private boolean isCheck = false;
    /**
     * From the "jumpType" extra: 1 goes straight to AddNewCammerActivity, and any other value runs
     * the checks in doJumpTo.
     */
    private int jumpType = 0;

    private void doViewUI() {
        tvTep1 = FindView.getView(this, R.id.tv_tep_1);
        ivClickBack = FindView.getView(this, R.id.iv_click_back);
        tvTep2 = FindView.getView(this, R.id.tv_tep_2);
        tvTitle = FindView.getView(this, R.id.tv_title);
        tvTep3 = FindView.getView(this, R.id.tv_tep_3);
        bntNext = FindView.getView(this, R.id.bnt_next);
        tvTep4 = FindView.getView(this, R.id.tv_tep_4);
        tvClickCancel = FindView.getView(this, R.id.tv_click_cancel);
        tbLegacy = FindView.getView(this, R.id.tog_bnt_legacy);
        tvClickCancel.setOnClickListener(this);
        bntNext.setOnClickListener(this);
        tvTep1.setOnClickListener(this);
        tbLegacy.setOnClickListener(this);
        manualConfig = FindView.getView(this,R.id.manual_config);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_add_device_guide;
    }

    @Override
    protected void initView() {
        doViewUI();
        doInitView();
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getResources().getString(R.string.key_setup));
        ivClickBack.setVisibility(View.GONE);
        tvClickCancel.setVisibility(View.VISIBLE);
        // Stored as 1 or 0 by the toggle handler in onClick; 0 (off) when never set.
        int iLegacy = (int) ADSharedPreferences.get(mContext,"use_legacy_wifi",0);
        tbLegacy.setToggleState(iLegacy==1);
        // Registered here and removed in onDestroy; the same action closes ScanTwoCordActivity, so
        // one broadcast can end the whole pairing flow.
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_device_success");
        registerReceiver(mBroadcastReceiver, filter);
        jumpType = getIntent().getIntExtra("jumpType", 0);

        //jump to the manual mode
        manualConfig.setText(Html.fromHtml(mContext.getResources().getString(R.string.key_device_ap_connect_divice_fail_tip)
                + " <font color=\"#1177F3\">" + getResources().getString(R.string.key_device_ap_connect_device_manual) + "</font>"));
        // The manual-setup link replaces this screen with SelectCameraActivityTip instead of
        // stacking on top of it.
        manualConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,SelectCameraActivityTip.class));
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void doInitView() {
        tvTep1.setText(Html.fromHtml( mContext.getResources().getString(R.string.key_device_add_ap_guide_location_black_tip)
                        + " <font color=\"#1177F3\">" + mContext.getResources().getString(R.string.key_device_add_ap_guide_location_blue_tip) + "</font>"));
        tvTep4.setText(Html.fromHtml( mContext.getResources().getString(R.string.key_ap_smart_wlan_off_tip)));

        tvTep2.setText(Html.fromHtml( mContext.getResources().getString(R.string.key_device_add_ap_guide_wifi_black_tip) + " "
                        + mContext.getResources().getString(R.string.key_device_add_ap_guide_wifi_blue_tip)));
        tvTep3.setText(Html.fromHtml( mContext.getResources().getString(R.string.key_device_add_ap_guide_black_tip) + " "
                        + mContext.getResources().getString(R.string.key_device_add_ap_guide_blue_tip)));
    }

    private void doJump() {
        if (jumpType == 0) {
            doJumpTo();
        } else if (jumpType == 1) {
            // jumpType 1 skips the permission, location and Wi-Fi checks in doJumpTo.
            startActivity(new Intent(mContext, AddNewCammerActivity.class));
        } else {
            doJumpTo();
        }
    }

    private CommonDialogConfirm mCommonDialogConfirm = null;

    /**
     * Held in a field so the button listener created with it can dismiss the dialog after opening
     * location settings.
     */
    public static CommonDialogConfirm jumpWifiSetDialog;
    private void doJumpTo() {
        // The checks run in order and stop at the first one that fails: permissions, then location
        // services, then the Wi-Fi network. The user must tap Next again after fixing each one.
        if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,Manifest.permission.ACCESS_FINE_LOCATION)) {
            EasyPermissions.requestPermissions(this, mContext.getResources().getString(R.string.toast_android_permissions_on_position),
                    116,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }else if(!CommonUtil.isLocationEnabled(mContext)){
            // Location services are off: the dialog's button opens the system location settings.
            jumpWifiSetDialog= CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_android_wifi_location), mContext.getResources().getString(R.string.key_device_unbine_camera_ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 0);
                            jumpWifiSetDialog.dismiss();
                        }
                    }, Gravity.CENTER);
            jumpWifiSetDialog.show(getSupportFragmentManager(), jumpWifiSetDialog.getTag());
        }else {
            // Wi-Fi is switched on without asking before the SSID check below reads the current
            // network.
            if(!CommonUtil.isWifiEnabled(mContext)) {
                WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                wifi.setWifiEnabled(true);
            }
            // If the phone is still on a camera's own network, the user is sent to Wi-Fi settings
            // to switch to a normal network first.
            if (CommonUtil.isCameraWIfiSSID(CammeraSetUtil.getConnectWifiSsid(AddDeviceGuideActivity.this, mContext))) {
                mCommonDialogConfirm = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_yellow_ap_to_WiFi), mContext.getResources().getString(R.string.alert_common_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivityForResult(intent, 0);
                                mCommonDialogConfirm.dismiss();
                            }
                        }, Gravity.CENTER_HORIZONTAL);
                mCommonDialogConfirm.show(getSupportFragmentManager(), mCommonDialogConfirm.getTag());
            } else {
                // All checks passed. jumpType 0 fetches a token, and values other than 0 or 1 open
                // SelectCameraActivityTip.
                if (jumpType == 0) {
                    getToken();
                } else if (jumpType == 1) {
                    startActivity(new Intent(mContext, AddNewCammerActivity.class));
                } else {
                    startActivity(new Intent(mContext, SelectCameraActivityTip.class));
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getToken() {
        showDialog("");
        // The request is not kept, so it is not cancelled if the activity closes first.
        RetrofitUtils.getInstance().create(AccountApi.class)
                .getToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        // Offline failures show the standard network message; any other failure,
                        // like a non-zero err_code below, shows "error:A1000".
                        if (!CommonUtil.isNetworkConnected(mContext)) {
                            showToast(getResources().getString(R.string.toast_common_networkerror));
                        } else {
                            showToast("error:A1000");
                        }
                    }

                    @Override
                    public void onNext(ApiModel apiModel) {
                        dismissDialog();
                        if (apiModel.getErr_code() == 0) {
                            String token = (String) apiModel.getResult();
                            // Before Android 6.0 the token is not used and the tip screen opens;
                            // from 6.0 on it goes to SelectCameraActivity as the "token" extra.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                                startActivity(new Intent(mContext, SelectCameraActivityTip.class));
                            } else {
                                startActivity(new Intent(mContext, SelectCameraActivity.class).putExtra("token", token));
                            }
                        } else {
                            showToast("error:A1000");
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_click_cancel) {
            Intent intentT = new Intent();
            // The broadcast has no "jumpHomeTip" extra, so this screen's receiver and any other
            // listening pairing screens close too.
            intentT.setAction("add_device_success");
            sendBroadcast(intentT);
            finish();
        } else if (id == R.id.bnt_next) {
            doJump();
        } else if (id == R.id.tv_tep_1) {
            Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 0);
        } else if (id == R.id.tog_bnt_legacy) {
            // The state is read back after toggling, so the stored 1 or 0 always matches what the
            // button now shows.
            tbLegacy.toggle(true);
            ADSharedPreferences.put(mContext, "use_legacy_wifi", tbLegacy.isToggleOn() ? 1 : 0);
        }
    }

    //定义一个BroadcastReceiver
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which closes the screen; senders set "jumpHomeTip" to a
            // non-zero value to keep it open.
            int isJumpFinish = intent.getIntExtra("jumpHomeTip",0);
            if(isJumpFinish == 0){
                finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in initView.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }
}
