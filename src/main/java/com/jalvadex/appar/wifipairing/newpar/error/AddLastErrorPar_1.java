/*
 * Shows a pairing-failure screen with a fixed setup title and a camera image, and lets the user
 * either continue pairing or cancel. Both choices broadcast the "add_device_success" action and
 * then close the screen. Only the continue choice adds the jumpHomeTip extra set to 1, so
 * listeners can tell the two apart. In initView the screen registers for that same action, so any
 * such broadcast, including its own, closes it. onDestroy removes that registration.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalvadex.appar.R;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.utils.FindView;

public class AddLastErrorPar_1 extends MyBaseActivity implements View.OnClickListener {

    TextView tvTitle;
    ImageView ivCameraTo1;
    Button bntQrPar;
    ImageView ivClickBack;
    TextView tvClickCancel;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_add_device_error_1;
    }

    private void doViewUI() {
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
        ivCameraTo1 = (ImageView) FindView.getView(this, R.id.iv_camera_to_1);
        bntQrPar = (Button) FindView.getView(this, R.id.bnt_qr_par);
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvClickCancel = (TextView) FindView.getView(this, R.id.tv_click_cancel);
        bntQrPar.setOnClickListener(this);
        tvClickCancel.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        doViewUI();
        tvTitle.setVisibility(View.VISIBLE);
        String cameraPar = mContext.getResources().getString(R.string.key_setup);
        tvTitle.setText(cameraPar);
        // The back arrow is hidden and a cancel text is shown in its place, because the back key
        // does nothing on this screen.
        ivClickBack.setVisibility(View.GONE);
        tvClickCancel.setVisibility(View.VISIBLE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("add_device_success");
        // This must stay paired with the unregisterReceiver call in onDestroy. The receiver just
        // calls finish, so any broadcast of this action from another screen also closes this one.
        registerReceiver(mBroadcastReceiver, intentFilter);

        // The same drawable is both the placeholder and the loaded image, so the view shows it
        // even before Glide finishes. With the RESOURCE strategy, the decoded result is cached on
        // disk.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        requestOptions.placeholder(R.mipmap.camera_no_2);
        Glide.with(mContext).load(R.mipmap.camera_no_2).apply(requestOptions).into(ivCameraTo1);
    }

    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * With this left empty, the system back key does nothing. The screen closes only through the
     * two buttons or the broadcast.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction("add_device_success");
        int id = v.getId();
        if (id == R.id.bnt_qr_par) {//继续配对
            // Cancel sends the same action without this extra. A receiver reading it with a
            // default of 0 therefore gets 0 for cancel and 1 for continue.
            intent.putExtra("jumpHomeTip", 1);
            sendBroadcast(intent);
            finish();
        } else if (id == R.id.tv_click_cancel) {//取消
            sendBroadcast(intent);
            finish();
        }
    }
}
