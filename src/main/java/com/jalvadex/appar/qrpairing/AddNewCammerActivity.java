/*
 * Collects a Wi-Fi name and password, checks them against a scan of nearby networks, then fetches
 * a token from the account API and builds the pairing string that ScanTwoCordActivity receives.
 * initView fills the header with the logged-in user's details and prefills the SSID of the current
 * connection. It also registers a receiver that closes this screen on an "add_device_success"
 * broadcast and asks for Wi-Fi and location permissions. The clickType field records which step
 * asked for permissions (1 for the SSID prefill, 2 for the Next button), so that
 * onRequestPermissionsResult can resume that step. doIsRightWifi blocks an empty name, a password
 * with ";", a network absent from the scan and a network with no 2.4 GHz entry, but an over-long
 * name or password only raises a warning that the user can accept.
 */
package com.jalvadex.appar.qrpairing;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvadex.appar.R;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.CommonDialogConfirm;
import com.jalvadex.common.dialog.CommonDialogRed;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.GetWifiUtils;
import com.jalvadex.common.utils.ImgLoaderUtil;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.view.RoundedCPImageView;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddNewCammerActivity extends MyBaseActivity implements View.OnClickListener {
    private WifiManager wifiManager;
    ImageView ivBarBack;
    TextView tvBarTitle;
    RoundedCPImageView rivBarUserIcon;
    TextView tvBarUserName;
    LinearLayout llCenter;
    TextView userLoginAccount;
    EditText wifiName;
    LinearLayout wifi;
    EditText wifiPassword;
    ImageView passwordEye;
    Button next;
    /**
     * Whether the password is shown as plain text; it starts false, so the first tap on the eye
     * switches to the visible input type.
     */
    private boolean isLook;
    private ImageView password_eye;

    /**
     * Binds every view and attaches this activity as their click listener; initView calls it
     * first, since all later code uses these fields.
     */
    private void doViewUI() {
        ivBarBack = FindView.getView(this, R.id.iv_bar_back);
        tvBarTitle = FindView.getView(this, R.id.tv_bar_title);
        rivBarUserIcon = FindView.getView(this, R.id.riv_bar_user_icon);
        tvBarUserName = FindView.getView(this, R.id.tv_bar_user_name);
        llCenter = FindView.getView(this, R.id.ll_center);
        userLoginAccount = FindView.getView(this, R.id.user_login_account);
        wifiName = FindView.getView(this, R.id.wifi_name);
        wifi = FindView.getView(this, R.id.wifi);
        wifiPassword = FindView.getView(this, R.id.wifi_password);
        passwordEye = FindView.getView(this, R.id.password_eye);
        next = FindView.getView(this, R.id.next);
        wifi.setOnClickListener(this);
        next.setOnClickListener(this);
        passwordEye.setOnClickListener(this);
        ivBarBack.setOnClickListener(this);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_add_new_cammer;
    }

    @Override
    protected void initView() {
        doViewUI();
        tvBarTitle.setText(getString(R.string.key_connect_pgtitle));
        tvBarUserName.setText(RunningContext.getLoginTelInfo().mUserInfo.nickname);
        CommonUtil.titleTextSize(tvBarTitle,mContext);
        userLoginAccount.setText(RunningContext.getLoginTelInfo().mUserInfo.email);
        // The nickname and avatar are loaded only when the login info, user info and nickname are
        // all present; user_icon is the fallback drawable for the avatar.
        if(RunningContext.getLoginTelInfo() != null && RunningContext.getLoginTelInfo().mUserInfo != null && RunningContext.getLoginTelInfo().mUserInfo.nickname != null) {
            tvBarUserName.setText(RunningContext.getLoginTelInfo().mUserInfo.nickname);
            LogUtil.i("zcxzccaa", "onResume: zcxz");
            ImgLoaderUtil.displayImage(RunningContext.getLoginTelInfo().mUserInfo.avatar, rivBarUserIcon, mContext.getResources().getDrawable(R.drawable.user_icon));
        }

        // The platform reports "<unknown ssid>" when it cannot read the SSID, and that value is
        // kept out of the field; each call queries the system again.
        if(!"<unknown ssid>".equals(getConnectWifiSsid())) {
            wifiName.setText(getConnectWifiSsid());
        }
        passwordEye.setOnClickListener(this);
        next.setOnClickListener(this);
        ivBarBack.setOnClickListener(this);
        // The matching unregisterReceiver is in onDestroy; EditMessageActivity sends this action,
        // so finishing there also closes this screen.
        IntentFilter mDeviceFilter = new IntentFilter();
        mDeviceFilter.addAction("add_device_success");
        registerReceiver(mBroadcastReceiver, mDeviceFilter);
        // clickType 1 tells the permission result handler to retry the SSID prefill; 116 is the
        // request code, which the handler does not check.
        if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.CHANGE_WIFI_STATE,Manifest.permission.ACCESS_FINE_LOCATION)) {
            clickType = 1;
            EasyPermissions.requestPermissions(this,mContext.getResources().getString(R.string.toast_android_permissions_on_position),116,Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.CHANGE_WIFI_STATE,Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }
    // 广播接收，结束当前页面
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context cxt, Intent intent) {
            finish();
        }
    };
    /**
     * Returns null when Wi-Fi is disabled; otherwise it takes the SSID from WifiInfo and strips
     * double quotes, so a quoted "HomeNet" becomes HomeNet. If WifiInfo yields no SSID, it uses
     * the extra info of the TYPE_WIFI NetworkInfo instead, and it also stores the WifiManager in
     * the field.
     */
    private String getConnectWifiSsid() {
        String currentSSID;
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            currentSSID=null;
        } else {
            int wifiState = wifiManager.getWifiState();
            String wf = "";
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                wf = wifiInfo.getSSID();
            }
            if (wf != null) {
                wf = wf.replace("\"", "");
            } else {
                ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wf = wifiNetworkInfo.getExtraInfo().replace("\"", "");
            }
            currentSSID=wf;
        }
        return currentSSID;
    }
    private void showQRCode(final String mWifiname,final String mWifinPassword) {
    }
    private void showQRCodeJump(final String mWifiname,final String mWifinPassword) {
        // The progress dialog shown here is dismissed on both the error and the result path; the
        // token request runs on the io scheduler and delivers on the main thread.
        showDialog("");
        RetrofitUtils.getInstance()
                .create(AccountApi.class)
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
                        showToast(getResources().getString(R.string.toast_common_networkerror));
                    }

                    @Override
                    public void onNext(ApiModel apiModel) {
                        dismissDialog();
                        int channelCode = CommonUtil.WifiC();
                        if (apiModel.getErr_code() == 0) {
                            final String token = (String) apiModel.getResult();
                            // Semicolon-separated key:value fields, each ending in ";": token,
                            // SSID, password, alias id, base URL type, channel code; e.g. token
                            // abc, SSID Home, password 1234 gives
                            // "T:abc;S:Home;P:1234;U:…;A:…;C:…;". A ";" inside the password would
                            // split the P field, which is why doIsRightWifi refuses it.
                            String two_cord ="T:"+token+";S:"+mWifiname+";P:"+mWifinPassword+";U:"+ RunningContext.getLoginTelInfo().mUserInfo.aliasId+
                                    ";A:"+ Content.BaseUrlType+";C:"+ channelCode + ";";
                            // The SSID and password travel as separate extras as well as inside
                            // two_cord.
                            startActivity(new Intent(mContext, ScanTwoCordActivity.class).putExtra("wifiname",mWifiname).putExtra("two_cord",two_cord).putExtra("wifipassword", mWifinPassword));
                        } else {
                            showToast(apiModel.getErr_msg() + "net error");
                        }
                    }
                });
    }
    /**
     * The red dialog's button goes on to showQRCodeJump despite the length warning; the dialog is
     * kept in a field so its own listener can dismiss it.
     */
    private void showWarning(String content,final String mWifiname,final String mWifinPassword) {
        mCommonDialogRed = CommonDialogRed.create(content, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQRCodeJump(mWifiname,mWifinPassword);
                mCommonDialogRed.dismiss();
            }
        },3);
        mCommonDialogRed.show(getSupportFragmentManager(), "");
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Permissions are checked again on each tap; clickType 2 makes the result handler run
        // doIsRightWifi once they are granted.
        if (id == R.id.next) {
            if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.CHANGE_WIFI_STATE,Manifest.permission.ACCESS_FINE_LOCATION)) {
                clickType =2;
                EasyPermissions.requestPermissions(this, mContext.getResources().getString(R.string.toast_android_permissions_on_position),116, Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.CHANGE_WIFI_STATE,Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                doIsRightWifi();
            }
        } else if (id == R.id.password_eye) {
            isLook = !isLook;
            if (isLook){
                passwordEye.setImageResource(R.mipmap.password_eye_on);
                wifiPassword.setInputType(128);
            }else{
                passwordEye.setImageResource(R.mipmap.password_eye_off);
                wifiPassword.setInputType(129);
            }
        } else if (id == R.id.iv_bar_back) {
            finish();
        }
    }

    /**
     * Runs the checks in order (name present, no ";" in password, lengths, scan match, band); only
     * the last path and the accepted warning reach showQRCodeJump.
     */
    private void doIsRightWifi() {
        final String mWifiname = wifiName.getText().toString().trim();
        final String mWifinPassword = wifiPassword.getText().toString().trim();
        if (TextUtils.isEmpty(mWifiname)) {
            showToast(getString(R.string.key_connect_wifi_placeholder));
        } else {
            String mWifinPassworTest = "";
            if(TextUtils.isEmpty(mWifinPassword)) {
                mWifinPassworTest = "";
            } else {
                mWifinPassworTest = mWifinPassword;
            }
            if (mWifinPassworTest.contains(";")) {
                showToast(getString(R.string.toast_wifi_pwd_nosemicolon));
            } else {
                // The limits come from integer resources; exceeding either one warns instead of
                // blocking, and when both are exceeded the name message is chosen.
                int mWifinameLength = getResources().getInteger(R.integer.max_wifi_name_length);
                int mWifinPasswordLength = getResources().getInteger(R.integer.max_wifi_password_length);
                boolean mIsWifinameLong = mWifiname.length() > mWifinameLength;
                boolean mIsWifinPasswordLong =  mWifinPassword.length() > mWifinPasswordLength;
                if(!(mIsWifinameLong || mIsWifinPasswordLong)) {
                    // 2.4GHz 频段的网络才可用
                    boolean mIs24GHz = false;
                    boolean isWifi = false;
                    // isWifi is set when any scan result's SSID equals the typed name exactly;
                    // mIs24GHz is set when such a result's frequency in MHz starts with "2", e.g.
                    // 2437 gives true and 5180 gives false. With several entries for one SSID, a
                    // single 2.4 GHz entry is enough.
                    List<ScanResult> mResults = GetWifiUtils.getInstance(AddNewCammerActivity.this).getWifiListInfo();
                    for (int i = 0; i < mResults.size(); i++) {
                        if(mResults.get(i).SSID.equals(mWifiname)){
                            if (String.valueOf(mResults.get(i).frequency).startsWith("2")) {
                                mIs24GHz = true;
                            }
                            isWifi = true;
                        }
                    }
                    // An empty scan list is taken to mean scanning is unavailable, so instead of
                    // an error the dialog opens the location settings screen.
                    if(mResults.size() == 0) {
                        jumpWifiSetDialog = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_android_not_get_wifi),
                                mContext.getResources().getString(R.string.key_device_unbine_camera_ok),new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, 0);
                                        jumpWifiSetDialog.dismiss();
                                    }
                                },17);
                        jumpWifiSetDialog.show(getSupportFragmentManager(), jumpWifiSetDialog.getTag());
                    } else {
                        if(!isWifi) {
                            showToast(getString(R.string.toast_wifi_name_notfind));
                        } else {
                            if(mIs24GHz) {
                                showQRCodeJump(mWifiname,mWifinPassword);
                            } else {
                                showToast(getString(R.string.toast_wifi_5g));
                            }
                        }
                    }
                } else {
                    String mWifiWarning = mIsWifinameLong?getString(R.string.toast_wifi_name_too_long) : getString(R.string.toast_wifi_password_too_long);
                    showWarning(mWifiWarning + " " + getString(R.string.toast_long_wifi_warning) ,mWifiname,mWifinPassword);
                }
            }
        }
    }
    /**
     * Kept as a field so the dialog's click listener can dismiss it.
     */
    CommonDialogConfirm jumpWifiSetDialog;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(mBroadcastReceiver);
    }
    /**
     * -1 means no step is waiting on a permission result.
     */
    private int clickType =-1;
    private CommonDialogRed mCommonDialogRed;
    @Override
    public void onRequestPermissionsResult ( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // Continues once the Wi-Fi and location permissions that were requested are held.
        if (EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.CHANGE_WIFI_STATE)) {
            if ( EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Nothing resumes unless all three permissions are held; the request code and
                // grant arrays are not read, and clickType picks between the SSID prefill and
                // validation.
                if (clickType == 1) {
                    if(!"<unknown ssid>".equals(getConnectWifiSsid())) {
                        wifiName.setText(getConnectWifiSsid());
                    }
                } else if (clickType == 2){
                    doIsRightWifi();
                }
            }
        }
    }
}
