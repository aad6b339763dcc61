/*
 * Shows a second pairing-failure screen with the setup title and a different camera image, and
 * offers continue pairing or cancel. Each choice broadcasts "add_device_success" and closes the
 * screen. Continue also adds jumpHomeTip = 1. Because the screen registers for that same action, a
 * broadcast from any screen, including this one, also finishes it. The launching intent's jumpType
 * extra is read during setup and kept in a field.
 */
package com.jalvadex.appar.wifipairing.newpar.error;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalvadex.appar.R;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.utils.FindView;

public class AddLastErrorPar_2 extends MyBaseActivity implements View.OnClickListener {

    ImageView ivClickBack;
    TextView tvTitle;
    ImageView ivClickYes;
    TextView tvClickCancel;
    LinearLayout rlHeader;
    ImageView ivCameraTo2;
    Button bntQrPar;
    private boolean isCheck = false;
    /**
     * This is filled in initView from the launching intent's "jumpType" extra. When the caller
     * supplies no extra, getIntExtra returns the default, so the field stays 0.
     */
    private int jumpType = 0;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_add_device_error_2;
    }

    private void doViewUI() {
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
        ivClickYes = (ImageView) FindView.getView(this, R.id.iv_click_yes);
        tvClickCancel = (TextView) FindView.getView(this, R.id.tv_click_cancel);
        rlHeader = (LinearLayout) FindView.getView(this, R.id.rl_header);
        ivCameraTo2 = (ImageView) FindView.getView(this, R.id.iv_camera_to_2);
        bntQrPar = (Button) FindView.getView(this, R.id.bnt_qr_par);
        bntQrPar.setOnClickListener(this);
        tvClickCancel.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        doViewUI();
        // The back arrow is hidden and a cancel text is shown instead. Cancel is one of the two
        // listened-to controls, so the user can always leave through it.
        ivClickBack.setVisibility(View.GONE);
        tvClickCancel.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        String cameraPar = mContext.getResources().getString(R.string.key_setup);
        tvTitle.setText(cameraPar);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("add_device_success");
        // This registration must be matched by the unregisterReceiver call in onDestroy. Until
        // then, every "add_device_success" broadcast finishes this activity.
        registerReceiver(mBroadcastReceiver, intentFilter);
        Intent intent = getIntent();
        // A caller launching with jumpType 2 leaves jumpType at 2. A caller that passes no extra
        // leaves it at 0.
        jumpType = intent.getIntExtra("jumpType", 0);

        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        requestOptions.placeholder(R.mipmap.camera_no_3);
        // The placeholder and the loaded resource are the same image, so the view shows it at once
        // while Glide loads.
        Glide.with(mContext).load(R.mipmap.camera_no_3).apply(requestOptions).into(ivCameraTo2);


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
    }

    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction("add_device_success");
        int id = v.getId();
        if (id == R.id.bnt_qr_par) {//继续配对
            // Receivers tell continue from cancel by this extra. Continue carries 1, while cancel
            // carries no extra and reads as whatever default the receiver passes.
            intent.putExtra("jumpHomeTip", 1);
            sendBroadcast(intent);
            finish();
        } else if (id == R.id.tv_click_cancel) {//取消
            sendBroadcast(intent);
            // After the broadcast, finish is called directly as well, so the screen closes even if
            // its own receiver has not yet run.
            finish();
        }
    }
}
