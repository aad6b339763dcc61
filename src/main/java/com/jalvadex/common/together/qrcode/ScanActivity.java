/*
 * Scans a QR code for the camera passed in the "DeviceItem" extra and returns accepted text to the
 * listening screen through EventBus. A scan counts only if it is plain text containing
 * "fingerprint". That text is posted as an AddFamiltResult of type 1 and the activity finishes,
 * leaving parsing and device registration to the receiver. Every other result shows the failure
 * toast and also finishes, so each launch handles a single scan result. addFamily posts a type 1
 * event without text after its server call.
 */
package com.jalvadex.common.together.qrcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerView;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.R;
import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.AddFamiltResult;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.view.CommonTitleBar;
import com.jalvadex.ec.device.DeviceUserInfo;
import com.jalvadex.ec.device.ECDeviceApi;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ScanActivity extends BaseActivity implements View.OnClickListener {

    private ScannerView mScannerView;
    /**
     * Only two fields are read: nickname for the scan prompt and deviceSn for the server call.
     */
    private DeviceItem mDeviceItem;
    private JSONObject jsonObject;

    /**
     * Shared device API taken from the application object.
     */
    ECDeviceApi mECDeviceApi;
    private CommonTitleBar mCommonTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        mCommonTitleBar = (CommonTitleBar) findViewById(R.id.common_title_bar);
        mCommonTitleBar.setTitle(getString(R.string.key_device_scan_qrcode_scan));
        mScannerView = (ScannerView) findViewById(R.id.scanner_view);
        mDeviceItem = (DeviceItem) getIntent().getSerializableExtra("DeviceItem");
        mECDeviceApi = PTCApplication.deviceApi;
        // The library calls back once a code is decoded. The type of ZXing's parsed result chooses
        // the branch below.
        mScannerView.setOnScannerCompletionListener(
                new OnScannerCompletionListener() {
            @Override
            public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
                ParsedResultType type = parsedResult.getType();
                switch (type) {
                    // Contact cards and links are rejected the same way as unknown types: failure
                    // toast, then finish.
                    case ADDRESSBOOK:// 通讯录联系人
                        Toast.makeText(ScanActivity.this, getResources().getText(R.string.toast_device_family_fail), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case URI:// 网址
                        Toast.makeText(ScanActivity.this, getResources().getText(R.string.toast_device_family_fail), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case TEXT:// 文本
                        LogUtil.i("acxacxz","onScannerCompletion: "+rawResult.getText());
                        // This is only a substring check. The full JSON, an object with token,
                        // aliasId and fingerprint keys, is parsed by whoever receives the event.
                        if (rawResult.getText().contains("fingerprint")) {
                            // The raw text goes in the event's second argument, which the receiver
                            // reads as aliasId.
                            EventBus.getDefault().post(new AddFamiltResult(1, rawResult.getText()));
                            finish();
                        } else {
                            Toast.makeText(ScanActivity.this, getResources().getText(R.string.toast_device_family_fail), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        break;
                    default:
                        Toast.makeText(ScanActivity.this, getResources().getText(R.string.toast_device_family_fail), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            }
        }
        );
        // The prompt's second line names the camera: the share label, a colon, then the device
        // nickname.
        mScannerView.setDrawText(getString(R.string.key_device_scan_qrcode_scan_tip) + "\n" + getString(R.string.key_device_share_camera) + ": " + mDeviceItem.nickname, true);
    }

    private void analysis(String msg) {

        Observable.just(msg).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String msg) {
                try {

                    jsonObject = new JSONObject(msg);
                    String aliasId = jsonObject.optString("token");
                    String fingerprint = jsonObject.optString("fingerprint");
                    if (aliasId == null) {
                        return false;
                    }
                    if (fingerprint == null) {
                        return false;
                    }

                    mECDeviceApi.openSession(RunningContext.getLoginTelInfo().mUserInfo.aliasId, RunningContext.getLoginTelInfo().mUserInfo.devicePwd);

                    // 权限用户增加
                    DeviceUserInfo mDeviceUserInfo_new = new DeviceUserInfo();
                    mDeviceUserInfo_new.fingerprintHex = fingerprint;
                    mDeviceUserInfo_new.name = aliasId;
                    mDeviceUserInfo_new.permissions = 13;
                    int st = mECDeviceApi.addUser(mDeviceItem.deviceSn, mDeviceUserInfo_new);

                    mECDeviceApi.closeSession();

                    if (st == 0 || st == 5
                            ) {
                        EventBus.getDefault().post(new AddFamiltResult(1, aliasId));
                        finish();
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

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        dismissDialog();
                        if (!aBoolean) {
                            showToast(getString(R.string.toast_device_family_fail));
                            finish();
                        }

                    }
                });

    }

    /**
     * Adds the member on the server, then posts a type 1 event and finishes whatever err_code is
     * returned. A non-zero code shows the failure toast first. A network error shows the toast and
     * finishes without posting.
     */
    public void addFamily(String aliasId) {
        RetrofitUtils.getInstance().create(MainPageApi.class)
                .addFamily_Together(aliasId, mDeviceItem.deviceSn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>() {
                    @Override
                    public void _onNext(ApiModel t) {
                        dismissDialog();
                        if (t.getErr_code() != 0) {
                            showToast(getString(R.string.toast_device_family_fail));

                        }
                        EventBus.getDefault().post(new AddFamiltResult(1));
                        finish();
                    }

                    @Override
                    public void _onError(String msg) {
                        dismissDialog();
                        showToast(getString(R.string.toast_device_family_fail));
                        finish();
                    }
                });
    }

    /**
     * Forwards resume to the scanner view before the base class resumes, so scanning follows the
     * activity's visibility.
     */
    @Override
    protected void onResume() {
        mScannerView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mScannerView.onPause();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
    }
}
