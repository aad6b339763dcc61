/*
 * Fills a read-only product information screen from the DeviceItem that the starting Intent
 * carries under the key "DeviceItem", and closes on the back arrow.
 */
package com.jalvadex.devicesetting.camermessage;

import android.view.View;
import android.widget.TextView;

import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.devicesetting.R;

/** Product information of the camera passed as "DeviceItem": name, model, firmware, serial, MAC. */
public class CameraMessage extends MyBaseActivity {

    @Override
    protected int setLayoutId() {
        return R.layout.activity_camera_message;
    }

    @Override
    protected void initView() {
        // The Intent must carry this extra; every field below is read from it.
        DeviceItem item = (DeviceItem) getIntent().getSerializableExtra("DeviceItem");
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.key_device_product_information));
        ((TextView) findViewById(R.id.tv_device_name)).setText(item.nickname);
        ((TextView) findViewById(R.id.text_message_1)).setText(item.deviceModel);
        ((TextView) findViewById(R.id.text_message_2)).setText(item.softVersion);
        ((TextView) findViewById(R.id.text_message_3)).setText(item.serialNo);
        ((TextView) findViewById(R.id.text_message_4)).setText(item.deviceMac);
        // The back arrow just finishes this activity, returning to the previous screen.
        findViewById(R.id.iv_click_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
