/*
 * Settings screen for a device that is offline. It reads a DeviceItem passed as the Serializable
 * extra "DeviceItem" and shows its model, software version, serial number, MAC address and
 * nickname. Only two actions do real work: back, and remove. Remove asks for confirmation in a
 * CommonDialogRed and then opens Unbundling with the device and isOffLine set to 1. The motion,
 * person, face, check and rename controls only show an "offline" toast. When an AddFamiltResult of
 * type 6 is delivered to onMessage, the screen closes.
 */
package com.jalvadex.devicesetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.barlibrary.ImmersionBar;
import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.common.dialog.CommonDialogRed;
import com.jalvadex.common.network.bean.AddFamiltResult;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.utils.FindView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/deviceSetting/DeviceSettingsOffLineActivity")
public class DeviceSettingsOffLineActivity extends BaseActivity implements View.OnClickListener{
    private ImageView ivClickBack;
    private TextView text_message_1;
    private TextView text_message_2;
    private TextView text_message_3;
    private TextView text_message_4;
    private TextView tv_device_name;
    private ImageView iv_click_motion;
    private ImageView iv_click_person;
    private ImageView iv_click_face;
    private ImageView iv_check_bnt;
    private ImageView iv_click_alter_device_name;
    private TextView tv_click_delte_camera;
    private DeviceItem mDeviceItem;
    /**
     * Kept as a field so the dialog's own confirm listener can dismiss it after starting the
     * removal screen.
     */
    private CommonDialogRed mCommonDialogRed;

    /**
     * Binds all views and makes this activity the click listener of all seven clickable ones, so
     * onClick dispatches by view id.
     */
    private void doViewUI() {
        ivClickBack=FindView.getView(this,R.id.iv_click_back);
        text_message_1=FindView.getView(this,R.id.text_message_1);
        text_message_2=FindView.getView(this,R.id.text_message_2);
        text_message_3=FindView.getView(this,R.id.text_message_3);
        text_message_4=FindView.getView(this,R.id.text_message_4);
        tv_device_name=FindView.getView(this,R.id.tv_device_name);
        iv_click_motion=FindView.getView(this,R.id.iv_click_motion);
        iv_click_person=FindView.getView(this,R.id.iv_click_person);
        iv_click_face=FindView.getView(this,R.id.iv_click_face);
        iv_check_bnt=FindView.getView(this,R.id.iv_check_bnt);
        iv_click_alter_device_name=FindView.getView(this,R.id.iv_click_alter_device_name);
        tv_click_delte_camera=FindView.getView(this,R.id.tv_click_delte_camera);
        ivClickBack.setOnClickListener(this);
        iv_click_motion.setOnClickListener(this);
        iv_click_person.setOnClickListener(this);
        iv_click_face.setOnClickListener(this);
        iv_check_bnt.setOnClickListener(this);
        iv_click_alter_device_name.setOnClickListener(this);
        tv_click_delte_camera.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings_off_line);
        // mImmersionBar is inherited from BaseActivity; this sets a guide_bg status bar with dark
        // icons, and fitsSystemWindows keeps content from drawing under the bar.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.guide_bg).statusBarDarkFont(true).fitsSystemWindows(true).init();
        doViewUI();
        // The "DeviceItem" extra is required; if it is missing, the cast gives null and the
        // following field reads throw a NullPointerException.
        mDeviceItem=(DeviceItem)getIntent().getSerializableExtra("DeviceItem");
        text_message_1.setText(mDeviceItem.deviceModel);
        text_message_2.setText(mDeviceItem.softVersion);
        text_message_3.setText(mDeviceItem.serialNo);
        text_message_4.setText(mDeviceItem.deviceMac);
        tv_device_name.setText(mDeviceItem.nickname);
    }

    /**
     * Runs on the main thread, so finish() can be called directly; messages of any type other than
     * 6 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(AddFamiltResult msg) {
        if (6 == msg.type) {
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_click_back) {
            this.finish();
        } else if (i == R.id.tv_click_delte_camera) {
            // The dialog's confirm listener forwards the same DeviceItem to Unbundling with
            // isOffLine 1 and then closes the dialog.
            mCommonDialogRed = CommonDialogRed.create(mContext.getResources().getString(R.string.key_offline_device_remove), null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceSettingsOffLineActivity.this.mContext.startActivity(new Intent(DeviceSettingsOffLineActivity.this.mContext, Unbundling.class).putExtra("DeviceItem",mDeviceItem).putExtra("isOffLine",1));
                    mCommonDialogRed.dismiss();
                }
            }, 3);
            // The dialog is shown through the support fragment manager with an empty tag.
            mCommonDialogRed.show(DeviceSettingsOffLineActivity.this.getSupportFragmentManager(),"");
        } else if (i == R.id.iv_click_motion || i == R.id.iv_click_person || i == R.id.iv_click_face
                || i == R.id.iv_check_bnt || i == R.id.iv_click_alter_device_name) {
            // All five setting controls share one message from the common module's resources,
            // because none of them can act while the device is offline.
            showToast(mContext.getResources().getString(com.jalvadex.common.R.string.toast_device_common_offline));
        }
    }
}
