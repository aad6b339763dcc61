/*
 * Shows who shares the camera from the DeviceItem extra and lets the logged-in user add or remove
 * these family members. initView reads the extra, and initData loads the member list from the
 * server into the adapter and the count label. Tapping the scan row probes the camera and opens
 * ScanActivity. The scanned text comes back as an AddFamiltResult event: analysis registers the
 * fingerprint on the device, addFamily records the member on the server, and initData reloads the
 * list. Unbinding runs a confirm dialog, the server delete, and then device removal in the
 * background. The loading dialog opened by one step is often closed by a later step in this chain.
 */
package com.jalvadex.common.together;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.R;
import com.jalvadex.common.adapter.Togetherlook_adapter;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.BaseFullDialog;
import com.jalvadex.common.dialog.CommonDialogRed;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.AddFamiltResult;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.bean.FridentsBean;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.together.qrcode.ScanActivity;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.ec.device.DeviceUserInfo;
import com.jalvadex.ec.device.ECDeviceApi;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements UnBundListener so the adapter's per-row unbind action calls back into unBund here.
 */
public class Together_look extends MyBaseActivity implements View.OnClickListener, Togetherlook_adapter.UnBundListener {
    LinearLayout twoCordLinearlayout;
    TextView addFamilyNumber;
    ListView framilyList;
    RelativeLayout emptyView;
    ImageView ivClickBack;
    TextView tvTitle;
    TextView tvAdmin;
    /**
     * The camera this screen works on, taken from the "DeviceItem" extra. initView dereferences it
     * at once, so the extra must be present, and its deviceSn keys every server and device call.
     */
    private DeviceItem mDeviceItem;
    private Togetherlook_adapter mTogetherlook_adapter;
    /**
     * Members shown by the adapter. initData replaces the reference with each server result and
     * deleted edits it in place; both then pass it to refresh so the adapter and the count agree.
     */
    private List<FridentsBean> list;
    private BaseFullDialog mBaseFullDialog;
    private BaseFullDialog.Builder builder;
    /**
     * Shared device API from the application. analysis and deleted open a session on it around
     * each device change.
     */
    ECDeviceApi mECDeviceApi;
    /**
     * Unbind confirm dialog, kept in a field because its own button lambdas dismiss it, so it must
     * be assigned before either button can be tapped.
     */
    CommonDialogRed mInformationNotice = null;
    private JSONObject jsonObject;

    /**
     * Binds the view fields, which is why initView calls it before touching any view.
     */
    private void doViewUI() {
        twoCordLinearlayout = FindView.getView(this, R.id.two_cord_linearlayout);
        addFamilyNumber = FindView.getView(this, R.id.add_family_number);
        framilyList = FindView.getView(this, R.id.framily_list);
        emptyView = FindView.getView(this, R.id.empty_view);
        ivClickBack = FindView.getView(this, R.id.iv_click_back);
        tvTitle = FindView.getView(this, R.id.tv_title);
        tvAdmin = FindView.getView(this, R.id.tv_admin);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_together_look;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        doViewUI();
        mDeviceItem = (DeviceItem) getIntent().getSerializableExtra("DeviceItem");
        mECDeviceApi = PTCApplication.deviceApi;
        tvTitle.setVisibility(View.VISIBLE);
        // For a device nicknamed Living room, the title reads as the share label, a colon, then
        // Living room.
        tvTitle.setText(getString(R.string.key_device_share_camera_pgtitle) + ": " + mDeviceItem.nickname);
        ivClickBack.setOnClickListener(this);

        initviews();

    }

    private void initviews() {
        twoCordLinearlayout.setOnClickListener(this);
        // Starts empty so the adapter has a list before the first response arrives.
        list = new ArrayList<>();

        mTogetherlook_adapter = new Togetherlook_adapter(this, list, this);
        framilyList.setAdapter(mTogetherlook_adapter);
        tvAdmin.setText(getString(R.string.key_device_admin) + RunningContext.getLoginTelInfo().mUserInfo.nickname);
        // The loading dialog opened here is closed by initData's callback, on both success and
        // error.
        showDialog("");
        initData(false);
    }

    /**
     * Fetches the members of this device's sharing group on the io thread and applies the result
     * on the main thread. type only decides whether a toast confirms the change: false on the
     * first load, true after addFamily succeeds.
     */
    private void initData(boolean type) {
        RetrofitUtils.getInstance().create(MainPageApi.class)
                .checkLookTogether(mDeviceItem.deviceSn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel<List<FridentsBean>>>() {
                    @Override
                    public void _onNext(ApiModel<List<FridentsBean>> t) {
                        // A non-zero err_code leaves the list and the count unchanged but still
                        // closes the dialog below.
                        if (t.getErr_code() == 0) {
                            list = t.getResult();
                            mTogetherlook_adapter.refresh(list);
                            // For three members this shows "3 " followed by the member label.
                            String format = list.size() + " " + getResources().getString(R.string.key_device_family_member);
                            addFamilyNumber.setText(format);
                            if (type) {
                                showToast(getString(R.string.key_device_family_member));
                            }
                        }
                        dismissDialog();
                    }

                    @Override
                    public void _onError(String msg) {
                        dismissDialog();
                        showToast(msg);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.two_cord_linearlayout) {
            doTwoCord();
        } else if (i == R.id.iv_click_back) {
            finish();
        }
    }

    /**
     * Probes camera access by opening the default camera and round-tripping its parameters. Any
     * exception, such as a denied permission or a camera held elsewhere, makes the result false.
     * The camera is released whenever open succeeded, so ScanActivity can open it next.
     */
    public static boolean isCameraUseable() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters;
            mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }

    /**
     * Shows the camera-permission toast instead of scanning when the probe fails; otherwise it
     * passes the same DeviceItem on so the scanner can name the camera.
     */
    private void doTwoCord() {
        if (!isCameraUseable()) {
            showToast(mContext.getResources().getString(R.string.toast_android_permissions_on_camera));
        } else {
            startActivity(new Intent(this, ScanActivity.class).putExtra("DeviceItem", mDeviceItem));
        }
    }

    /**
     * Ignores requestCode and the grant arrays and checks the CAMERA permission directly. If the
     * permission is held, the scanner opens; otherwise nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (EasyPermissions.hasPermissions(mContext, Manifest.permission.CAMERA)) {
            startActivity(new Intent(this, ScanActivity.class).putExtra("DeviceItem", mDeviceItem));
        }
    }

    /**
     * Runs on the main thread and handles only type 1. Its aliasId field carries the whole scanned
     * text, not an alias.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(AddFamiltResult msg) {
        switch (msg.type) {
            case 1:
                analysis(msg.aliasId);
                break;
        }

    }

    /**
     * Parses the scanned JSON and adds its fingerprint as a device user on the io thread, then
     * hands the token to addFamily. On success the loading dialog stays open, because addFamily
     * and then initData close it. It is closed here only on a false result or an error.
     */
    private void analysis(String msg) {
        showDialog("");
        Observable.just(msg).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String msg) {
                try {
                    jsonObject = new JSONObject(msg);
                    // The token becomes the server-side id, while the payload's aliasId is used
                    // only as the device user's display name.
                    String aliasId = jsonObject.optString("token");
                    String aliasIdName = jsonObject.optString("aliasId");
                    String fingerprint = jsonObject.optString("fingerprint");
                    if (aliasId == null) {
                        return false;
                    }
                    if (fingerprint == null) {
                        return false;
                    }

                    // The session is opened with the logged-in user's own alias and device
                    // password, so addUser runs with that user's rights.
                    mECDeviceApi.openSession(RunningContext.getLoginTelInfo().mUserInfo.aliasId, RunningContext.getLoginTelInfo().mUserInfo.devicePwd);

                    // 权限用户增加
                    DeviceUserInfo mDeviceUserInfo_new = new DeviceUserInfo();
                    mDeviceUserInfo_new.fingerprintHex = fingerprint;
                    mDeviceUserInfo_new.name = aliasIdName;
                    mDeviceUserInfo_new.permissions = 13;
                    int st = mECDeviceApi.addUser(mDeviceItem.deviceSn, mDeviceUserInfo_new);

                    // Closed before the result is checked, so the session is not held while the
                    // server call runs.
                    mECDeviceApi.closeSession();

                    // Only status 0 or 5 lets the server step run. Any other status ends as a
                    // false result and shows the failure toast.
                    if (st == 0 || st == 5
                            ) {
                        // Called from the io thread; addFamily's own schedulers move its callback
                        // to the main thread.
                        addFamily(aliasId);
                    } else {
                        return false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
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
                        showToast(getString(R.string.toast_device_family_fail));
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (!aBoolean) {
                            dismissDialog();
                            showToast(getString(R.string.toast_device_family_fail));
                        }

                    }
                });
    }

    /**
     * Records the scanned member on the server for this device. On success the dialog is left open
     * for initData(true) to close after reloading. On failure or error the dialog closes and the
     * failure toast shows.
     */
    public void addFamily(String aliasId) {
        RetrofitUtils.getInstance().create(MainPageApi.class)
                .addFamily_Together(aliasId, mDeviceItem.deviceSn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>() {
                    @Override
                    public void _onNext(ApiModel t) {
                        if (t.getErr_code() == 0) {
                            initData(true);
                        } else {
                            dismissDialog();
                            showToast(getString(R.string.toast_device_family_fail));
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        dismissDialog();
                        showToast(getString(R.string.toast_device_family_fail));
                    }
                });
    }

    @Override
    public void unBund(String aliasId, String fingerprint) {
        mInformationNotice = CommonDialogRed.create(mContext.getResources().getString(R.string.toast_device_share_guest_remove),
                view -> mInformationNotice.dismiss(), view -> {
                    deleted(aliasId, fingerprint);
                    mInformationNotice.dismiss();
                },
                mContext.getResources().getString(R.string.key_device_family_unbind_no),
                mContext.getResources().getString(R.string.key_device_family_unbind_yes)
        );
        mInformationNotice.show(getSupportFragmentManager(), mInformationNotice.getTag());
    }

    /**
     * Removes the member on the server first, then updates the list and the count, and only after
     * that removes the fingerprint from the device on the io thread.
     */
    private void deleted(String aliasId, String fingerprint) {
        showDialog("");
        RetrofitUtils.getInstance().create(MainPageApi.class)
                .deletedFamily(aliasId, mDeviceItem.deviceSn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>() {
                    @Override
                    public void _onNext(ApiModel t) {
                        if (t.getErr_code() == 0) {
                            // The device user is identified by fingerprint only, so only that
                            // field is set.
                            DeviceUserInfo userinfo = new DeviceUserInfo();
                            userinfo.fingerprintHex = fingerprint;
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).aliasId == aliasId) {
                                    list.remove(i);
                                }
                            }
                            mTogetherlook_adapter.refresh(list);
                            String format = list.size() + " " + getResources().getString(R.string.key_device_family_member);
                            addFamilyNumber.setText(format);
                            dismissDialog();
                            // Runs after the dialog is dismissed. Failures here are only printed,
                            // so the screen never reports a device-side error.
                            Observable.just(userinfo).subscribeOn(Schedulers.io()).subscribe(info -> {
                                ECDeviceApiHelpUitls.openSession();
                                ECDeviceApiHelpUitls.removeUser(mDeviceItem, info);
                                mECDeviceApi.closeSession();
                            }, Throwable::printStackTrace);

                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        dismissDialog();
                        showToast(msg);
                    }
                });
    }

}
