/*
 * Renames the device passed in through the "DeviceItem" extra. On save, the trimmed name goes to
 * the editDeviceName API, and on success the screen posts a ChangeNickname event, updates the
 * stored record and the cached HomeBeanContext list, broadcasts "add_device_success" and finishes.
 * Both the hardware back and the title-bar back send the same broadcast, which closes
 * AddNewCammerActivity if it is registered.
 */
package com.jalvadex.appar.qrpairing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvadex.appar.R;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.ChangeNickname;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.bean.HomeBeanContext;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.LanguageUtils;
import com.jalvadex.common.view.CommonTitleBar;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditMessageActivity extends MyBaseActivity implements View.OnClickListener{
    EditText nameEdt;
    LinearLayout lnPersonalInfoNickname;
    ImageView ivClickBack;
    TextView tvTitle;
    LinearLayout rlHeader;
    TextView tvClickSave;
    private CommonTitleBar mCommonTitleBar;
    private DeviceItem mDeviceItem;

    private void doViewUI() {
        nameEdt = (EditText) FindView.getView(this, R.id.nameEdt);
        lnPersonalInfoNickname = (LinearLayout) FindView.getView(this, R.id.ln_personal_info_nickname);
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
        rlHeader = (LinearLayout) FindView.getView(this, R.id.rl_header);
        tvClickSave = (TextView) FindView.getView(this, R.id.tv_click_save);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_edit_message;
    }

    @Override
    protected void initView() {
        doViewUI();
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.key_device_devicename_pgtitle));
        ivClickBack.setOnClickListener(this);
        tvClickSave.setOnClickListener(this);
        // The extra must hold a DeviceItem: its nickname prefills the field and its deviceSn keys
        // the API call and the cache update.
        mDeviceItem = (DeviceItem) getIntent().getSerializableExtra("DeviceItem");
        nameEdt.setText(mDeviceItem.nickname);
        // The hint is set only for a Chinese locale and is applied again in onResume.
        if (LanguageUtils.isChinese(this)){
            nameEdt.setHint(getString(R.string.toast_cameraname_long));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LanguageUtils.isChinese(this)){
            nameEdt.setHint(getString(R.string.toast_cameraname_long));
        }
    }

    /**
     * Called only after onClick has rejected an empty trimmed name; BaseCallback routes the result
     * to _onNext or _onError, both on the main thread.
     */
    public void submitNickName() {
        showDialog("");
        RetrofitUtils.getInstance().create(MainPageApi.class).editDeviceName(mDeviceItem.deviceSn, nameEdt.getText().toString().trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new BaseCallback<ApiModel>() {
                    @Override
                    public void _onNext(ApiModel t) {
                        dismissDialog();
                        // The new name is re-read from the field for the event, the stored record
                        // and the cache; the broadcast and finish come last, after all copies are
                        // updated.
                        EventBus.getDefault().post(new ChangeNickname(nameEdt.getText().toString().trim()));
                        CommonUtil.updateInTx(mContext,mDeviceItem.deviceSn,nameEdt.getText().toString().trim());
                        doUpdata();
                        Intent intent = new Intent();
                        intent.setAction("add_device_success");
                        sendBroadcast(intent);
                        finish();
                    }

                    @Override
                    public void _onError(String msg) {
                        dismissDialog();
                        showToast(msg);

                    }
                });
    }

    /**
     * Sets the nickname on every cached entry whose deviceSn matches; when the cache list is null
     * it does nothing.
     */
    private void doUpdata() {
        if (HomeBeanContext.mHomeBean != null) {
            for (int i = 0; i <HomeBeanContext.mHomeBean.size() ; i++) {
                if (mDeviceItem.deviceSn.equals(HomeBeanContext.mHomeBean.get(i).getDeviceSn())) {
                    HomeBeanContext.mHomeBean.get(i).setNickname(nameEdt.getText().toString().trim());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sends the broadcast without the "back" extra that the title-bar back adds; the receiver in
     * AddNewCammerActivity finishes either way.
     */
    @Override
    public void onBackPressed() {
        CommonUtil.hideKeyBoard(this);
        Intent intent = new Intent();
        intent.setAction("add_device_success");
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onClick(View view) {

         int id = view.getId();
         if (id == R.id.iv_click_back) {
             CommonUtil.hideKeyBoard(this);
             Intent intent = new Intent();
             intent.setAction("add_device_success");
             intent.putExtra("back",1);
             sendBroadcast(intent);
             finish();
         } else if (id == R.id.tv_click_save) {
             // A name that is empty after trimming shows a toast and sends no request.
             if (TextUtils.isEmpty(nameEdt.getText().toString().trim())) {
                 showToast(getString(R.string.toast_cameraname_no));
             } else {
                 submitNickName();
             }
         }
    }
}
