/*
 * Shows the add-camera prompt screen, where the user must tick a confirm box before the pairing
 * button responds, then sends them on into a pairing flow. A tap on the button runs doJump. It
 * checks Wi-Fi and location permissions and that location services are on, asks WifiManager to
 * enable Wi-Fi if it is off, and stops while the phone is joined to a network whose SSID
 * CommonUtil treats as a camera's. The jumpType extra then picks the next screen, and type 0
 * fetches a token from the server first. The screen closes itself when an add_device_success
 * broadcast arrives.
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
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvadex.appar.R;
import com.jalvadex.appar.qrpairing.AddNewCammerActivity;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.dialog.CommonDialogConfirm;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.utils.CammeraSetUtil;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FindView;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 添加相机提示界面
 */
public class AddDeviceTActivity extends MyBaseActivity implements View.OnClickListener {


    ImageView ivSelectIcon;

    ImageView ivClickBack;

    LinearLayout llClickCheck;

    TextView tvTitle;

    Button bntQrPar;


    /**
     * Whether the confirm box is ticked; doCheck flips it together with the box icon and the
     * button's clickability.
     */
    private boolean isCheck = false;

    /**
     * Route chosen at the end of doJump, read from the jumpType extra with default 0: 0 fetches a
     * token first, 1 opens AddNewCammerActivity, and any other value opens
     * SelectCameraActivityTip.
     */
    private int jumpType = 0;


    /**
     * Kept in a field so the dialog's own click listener can dismiss it after opening the location
     * settings.
     */
    public static CommonDialogConfirm jumpWifiSetDialog;


    /**
     * Finishes this screen whenever a broadcast with the add_device_success action arrives.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Binds the views and makes this activity the click handler for back, the confirm row and the
     * pairing button; initView calls it before using any of these fields.
     */
    private void doViewUI() {
        ivSelectIcon = (ImageView) FindView.getView(this, R.id.iv_select_icon);

        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);

        llClickCheck = (LinearLayout) FindView.getView(this, R.id.ll_click_check);

        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);

        bntQrPar = (Button) FindView.getView(this, R.id.bnt_qr_par);

        ivClickBack.setOnClickListener(this);
        llClickCheck.setOnClickListener(this);
        bntQrPar.setOnClickListener(this);


    }


    @Override
    protected int setLayoutId() {
        return R.layout.activity_add_device_t;
    }

    @Override
    protected void initView() {
        doViewUI();
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getResources().getString(R.string.key_device_add_pgtitle));
        // The filter holds only the add_device_success action; the receiver registered here is
        // released in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_device_success");
        registerReceiver(mBroadcastReceiver, filter);
        jumpType = getIntent().getIntExtra("jumpType", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pairing button starts unclickable, so doJump can only run after doCheck has ticked
        // the confirm box.
        bntQrPar.setClickable(false);
    }

    private void doJump() {


        // All three permissions must be held. If any is missing they are requested and this tap
        // ends there, so the user must tap again after granting them.
        if (!EasyPermissions.hasPermissions(mContext,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            EasyPermissions.requestPermissions(this, mContext.getResources().getString(R.string.toast_android_permissions_on_position),
                    116,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION);

        } else {
            // Location services must be switched on as well as the permission being granted;
            // otherwise a dialog offers the system location settings and the flow stops.
            if (!CommonUtil.isLocationEnabled(mContext)) {
                jumpWifiSetDialog = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_android_wifi_location),
                        mContext.getResources().getString(R.string.key_device_unbine_camera_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 0);
                                jumpWifiSetDialog.dismiss();

                            }
                        }, Gravity.CENTER);
                jumpWifiSetDialog.show(getSupportFragmentManager(), jumpWifiSetDialog.getTag());
            } else {

                // Wi-Fi is switched on if needed, but the flow does not wait for it and goes
                // straight on to the SSID check.
                if (!CommonUtil.isWifiEnabled(mContext)){
                    WifiManager wifi= (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
                    wifi.setWifiEnabled(true);
                }

                // If the phone is still joined to a camera's own network, the user is sent to the
                // Wi-Fi settings instead of going on.
                if (CommonUtil.isCameraWIfiSSID(CammeraSetUtil.getConnectWifiSsid(AddDeviceTActivity.this, mContext))) {
                    mCommonDialogConfirm = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_yellow_ap_to_WiFi),
                            mContext.getResources().getString(R.string.alert_common_ok),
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
                    // Example: a caller passing jumpType 2 skips the token request and opens
                    // SelectCameraActivityTip directly.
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


    }

    /**
     * Holds the camera-network dialog; it is set in doJump before its listener can run and dismiss
     * it.
     */
    CommonDialogConfirm mCommonDialogConfirm = null;

    /**
     * Fetches a token from the account API on the io scheduler and handles the reply on the main
     * thread. A loading dialog covers the request and is dismissed in both onNext and onError.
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
                        dismissDialog();
                        // A failure with no network connection shows the generic network message;
                        // any other failure shows the fixed error-code toast.
                        if (!CommonUtil.isNetworkConnected(mContext)) {
                            showToast(getResources().getString(R.string.toast_common_networkerror));
                        } else {
                            showToast("error:A1000");
                        }
                    }

                    @Override
                    public void onNext(ApiModel apiModel) {
                        dismissDialog();
                        // Only err_code 0 counts as success, and the result is then cast to the
                        // token string.
                        if (apiModel.getErr_code() == 0) {
                            String token = (String) apiModel.getResult();

                            /**
                             * 按系统版本进入找相机流程
                             */
                            if (Build.VERSION.SDK_INT < 23) {
                                // Below API 23 the tip screen opens with no token; from 23 on,
                                // SelectCameraActivity receives it as the token extra.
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


    /**
     * Toggles the confirm box. The button's clickable state and background always follow isCheck,
     * so a second tap disables pairing again.
     */
    private void doCheck() {
        if (isCheck) {
            isCheck = false;
            ivSelectIcon.setImageResource(R.mipmap.check_email_f);
            bntQrPar.setClickable(false);
            bntQrPar.setBackground(getResources().getDrawable(R.drawable.login_button_select_off));
        } else {
            bntQrPar.setBackground(getResources().getDrawable(R.drawable.login_button_select));
            isCheck = true;
            ivSelectIcon.setImageResource(R.mipmap.check_email_on);
            bntQrPar.setClickable(true);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (!EasyPermissions.hasPermissions(mContext,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION)) {

        }
    }


    /**
     * Routes the three listeners set in doViewUI by view id; other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_click_back) {
            finish();
        } else if (id == R.id.ll_click_check) {
            doCheck();
        } else if (id == R.id.bnt_qr_par) {
            doJump();
        }

    }


}
