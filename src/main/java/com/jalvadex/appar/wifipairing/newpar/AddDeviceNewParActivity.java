/*
 * Starting screen of the Wi-Fi pairing flow. Its buttons lead either to the guide screen or,
 * through a two-choice dialog, to the tip screen. It registers for the "add_device_success"
 * broadcast in initView and finishes when one arrives, so a later screen in the flow can close it.
 * doJump chains permission, location, Wi-Fi and connected-SSID checks before routing by the
 * jumpType extra. For jumpType 0, getToken fetches a token on an IO thread and hands it to the
 * camera selection screen on the main thread.
 */
package com.jalvadex.appar.wifipairing.newpar;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalvadex.appar.R;
import com.jalvadex.appar.qrpairing.AddNewCammerActivity;
import com.jalvadex.appar.wifipairing.AddDeviceGuideActivity;
import com.jalvadex.appar.wifipairing.SelectCameraActivity;
import com.jalvadex.appar.wifipairing.SelectCameraActivityTip;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.dialog.CommonDialogConfirm;
import com.jalvadex.common.dialog.CommonDialogRed;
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

@Route(path = "/apPar/AddDeviceNewParActivity")
public class AddDeviceNewParActivity extends MyBaseActivity implements View.OnClickListener {

    Button bntQrPar;
    ImageView ivClickBack;
    TextView tvTitle;
    Button bntQrParResponds;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private boolean isCheck = false;
    /**
     * Routing choice read from the launching intent in initView, defaulting to 0. doJump sends 0
     * to getToken, 1 to AddNewCammerActivity and any other value to SelectCameraActivityTip.
     */
    private int jumpType = 0;

    private void doViewUI() {
        bntQrPar = (Button) FindView.getView(this, R.id.bnt_qr_par);
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
        bntQrParResponds = (Button) FindView.getView(this, R.id.bnt_qr_par_responds);

        ivClickBack.setOnClickListener(this);
        bntQrParResponds.setOnClickListener(this);
        bntQrPar.setOnClickListener(this);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_add_device_t_new;
    }

    @Override
    protected void initView() {
        doViewUI();
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getResources().getString(R.string.key_setup));

        // Listens for the same action that AddDeviceNewParTipActivity broadcasts from doBack, so
        // leaving the tip screen also closes this one.
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_device_success");
        registerReceiver(mBroadcastReceiver, filter);

        // A missing extra yields 0, which makes doJump take the token route.
        jumpType = getIntent().getIntExtra("jumpType",0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            // Pairs with the registration in initView. Unregistering a receiver that was never
            // registered throws IllegalArgumentException.
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast matching the filter closes the screen, whatever extras it carries.
            finish();
        }
    };

    CommonDialogRed mInformationNotice = null;

    private void doTipShow() {
        // Kept in a field because the button lambdas dismiss the dialog through it. They only run
        // after create has returned and the field has been assigned.
        mInformationNotice = CommonDialogRed.create(mContext.getResources().getString(R.string.toast_press_8s),
                v -> {
                    startActivity(new Intent(mContext, AddDeviceNewParTipActivity.class));
                    mInformationNotice.dismiss();
                },
                view -> {
                    // Same destination and extra as the bnt_qr_par button in onClick.
                    startActivity(new Intent(mContext, AddDeviceGuideActivity.class).putExtra("jumpType",0));
                    mInformationNotice.dismiss();
                },
                mContext.getResources().getString(R.string.toast_voice_response_no_btn),
                mContext.getResources().getString(R.string.toast_voice_response_btn));
        mInformationNotice.show(getSupportFragmentManager(), mInformationNotice.getTag());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void doJump() {

        //判断是否拥有权限，有就直接操作，没有就申请
        if (!EasyPermissions.hasPermissions(mContext,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The request's result comes back through onRequestPermissionsResult with request code
            // 116. doJump itself stops here and routes nowhere on this call.
            EasyPermissions.requestPermissions(this,
                    mContext.getResources().getString(R.string.toast_android_permissions_on_position), 116,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION
            );
        } else {
            // Location services must be on as well as the permission. Otherwise a confirm dialog
            // offers the system location settings, and the routing below is skipped.
            if (!CommonUtil.isLocationEnabled(mContext)){
                jumpWifiSetDialog = CommonDialogConfirm.create(
                        mContext.getResources().getString(R.string.toast_android_wifi_location),
                        mContext.getResources().getString(R.string.key_device_unbine_camera_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //进入手机中的定位设置界面
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 0);
                                jumpWifiSetDialog.dismiss();
                            }
                        },17);
                jumpWifiSetDialog.show(getSupportFragmentManager(), jumpWifiSetDialog.getTag());
            } else {
                // Wi-Fi is only asked to turn on here. The SSID check below runs straight after,
                // without waiting for a connection.
                if (!CommonUtil.isWifiEnabled(mContext)) {
                    //获取wifi服务
                    WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    //开启wifi
                    wifiManager.setWifiEnabled(true);
                }
                // When isCameraWIfiSSID accepts the connected SSID, the user is sent to the system
                // Wi-Fi settings instead of being routed onward.
                if(CommonUtil.isCameraWIfiSSID(CammeraSetUtil.getConnectWifiSsid(this,mContext))){
                    mCommonDialogConfirm =
                            CommonDialogConfirm.create(
                                    mContext.getResources().getString(R.string.toast_yellow_ap_to_WiFi),
                                    mContext.getResources().getString(R.string.alert_common_ok),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                            startActivityForResult(intent, 0);
                                            mCommonDialogConfirm.dismiss();
                                        }
                                    },1);
                    mCommonDialogConfirm.show(getSupportFragmentManager(), mCommonDialogConfirm.getTag());
                }else if(jumpType == 0){
                    //判断按钮去的位置
                    getToken();
                }else if(jumpType == 1){
                    startActivity(new Intent(mContext, AddNewCammerActivity.class));
                }else{
                    startActivity(new Intent(mContext, SelectCameraActivityTip.class));
                }
            }
        }
    }

    /**
     * Held as a field so the dialog's own click listener can dismiss it.
     */
    CommonDialogConfirm mCommonDialogConfirm = null;

    private void getToken() {
        // Shows the progress dialog before the request. Both onNext and onError dismiss it, while
        // onCompleted leaves it alone.
        showDialog("");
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
                        // Separates the no-connectivity case from any other failure, which gets
                        // the fixed "error:A1000" toast.
                        if (!CommonUtil.isNetworkConnected(mContext)) {
                            showToast(getResources().getString(R.string.toast_common_networkerror));
                        } else {
                            showToast("error:A1000");
                        }
                    }

                    @Override
                    public void onNext(ApiModel apiModel) {
                        dismissDialog();
                        // err_code 0 is treated as success. The result must then be a String for
                        // the cast on the next line.
                        if (apiModel.getErr_code() == 0) {
                            String token = (String) apiModel.getResult();
                            // Below API 23 the tip screen opens without the token. From API 23 on,
                            // the token goes to SelectCameraActivity as the "token" extra.
                            if (Build.VERSION.SDK_INT < 23) {
                                startActivity(new Intent(mContext, SelectCameraActivityTip.class));
                            } else {
                                startActivity(new Intent(mContext, SelectCameraActivity.class).putExtra("token",token));
                            }
                        } else {
                            showToast("error:A1000");
                        }
                    }
                });
    }

    /**
     * Static, so it is shared by every instance of this activity. The location-settings listener
     * dismisses the dialog through this field.
     */
    public static CommonDialogConfirm jumpWifiSetDialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (!EasyPermissions.hasPermissions(mContext,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION)) {

        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; ids not listed are ignored.
        int i = view.getId();
        if (i == R.id.iv_click_back) {
            finish();
        } else if (i == R.id.bnt_qr_par) {
            startActivity(new Intent(mContext, AddDeviceGuideActivity.class).putExtra("jumpType",0));
        } else if (i == R.id.bnt_qr_par_responds) {
            doTipShow();
        }
    }
}
