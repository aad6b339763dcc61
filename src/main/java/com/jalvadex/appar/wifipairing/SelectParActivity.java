/*
 * Shows the setup choice screen, reached through the router path below. It greets the logged-in
 * user by nickname and offers four pairing options. Each option starts its own activity with a
 * jumpType extra from 0 to 3, and each ignores a tap that NoDoubleClickUtils flags as a repeat. A
 * receiver registered in initView closes the screen on add_device_success, and onDestroy
 * unregisters it.
 */
package com.jalvadex.appar.wifipairing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalvadex.appar.R;
import com.jalvadex.appar.wifipairing.newpar.AddDeviceNewParActivity;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.NoDoubleClickUtils;

@Route(path = "/apPar/SelectParActivity")
public class SelectParActivity extends MyBaseActivity implements View.OnClickListener {
    TextView tvUserName;
    ImageView ivClickBack;
    TextView tvTitle;
    LinearLayout bntPortableCam;
    LinearLayout bntWifiPar;
    LinearLayout bntQrPar;
    Button bntWifiParWriter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_pairing_select;
    }

    /**
     * Binds the views and routes the back button and all four option views to onClick.
     */
    private void doViewUI() {
        tvUserName = (TextView) FindView.getView(this, R.id.tv_user_name);
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
        bntPortableCam = (LinearLayout) FindView.getView(this, R.id.bnt_portable_cam);
        bntWifiPar = (LinearLayout) FindView.getView(this, R.id.bnt_wifi_par);
        bntQrPar = (LinearLayout) FindView.getView(this, R.id.bnt_qr_par);
        bntWifiParWriter = (Button) FindView.getView(this, R.id.bnt_wifi_par_writer);
        ivClickBack.setOnClickListener(this);
        bntPortableCam.setOnClickListener(this);
        bntWifiPar.setOnClickListener(this);
        bntQrPar.setOnClickListener(this);
        bntWifiParWriter.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        doViewUI();
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getResources().getString(R.string.key_setup));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("add_device_success");
        registerReceiver(mBroadcastReceiver, intentFilter);
        // The greeting is built as the hi string, a space, the nickname from RunningContext's
        // login info and a comma.
        tvUserName.setText(mContext.getResources().getString(R.string.key_register_hi) + " " + RunningContext.getLoginTelInfo().mUserInfo.nickname + ",");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initView.
        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.iv_click_back) {
            finish();
        } else if (i == R.id.bnt_wifi_par) {
            // When NoDoubleClickUtils flags the tap as a double click, the method returns and no
            // activity is started.
            if (NoDoubleClickUtils.isDoubleNextClick())
                return;
            // jumpType is 0 here for AddDeviceNewParActivity, 1 and 2 for the two
            // AddDeviceTActivity options, and 3 for VxgCameraActivity.
            startActivity(new Intent(mContext, AddDeviceNewParActivity.class).putExtra("jumpType", 0));
        } else if (i == R.id.bnt_qr_par) {
            if (NoDoubleClickUtils.isDoubleNextClick())
                return;
            startActivity(new Intent(mContext, AddDeviceTActivity.class).putExtra("jumpType", 1));
        } else if (i == R.id.bnt_wifi_par_writer) {
            if (NoDoubleClickUtils.isDoubleNextClick())
                return;
            startActivity(new Intent(mContext, AddDeviceTActivity.class).putExtra("jumpType", 2));
        } else if (i == R.id.bnt_portable_cam) {
            if (NoDoubleClickUtils.isDoubleNextClick())
                return;
            startActivity(new Intent(mContext, VxgCameraActivity.class).putExtra("jumpType", 3));
        }
    }

    /**
     * Closes this screen on any add_device_success broadcast, the same action the camera selection
     * screen listens for.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
