/*
 * Screen shown after a failed pairing. It offers two error cases as tappable rows that open
 * AddLastErrorPar_1 or AddLastErrorPar_2, and it shows a camera image for each. The back icon is
 * hidden and the back key is ignored. The screen therefore stays until an "add_device_success"
 * broadcast reaches the receiver registered in initView, which finishes it. onDestroy unregisters
 * that receiver.
 */
package com.jalvadex.appar.wifipairing.newpar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalvadex.appar.R;
import com.jalvadex.appar.wifipairing.newpar.error.AddLastErrorPar_1;
import com.jalvadex.appar.wifipairing.newpar.error.AddLastErrorPar_2;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.utils.FindView;

public class AddLastErrorParActivity extends MyBaseActivity implements View.OnClickListener {

    TextView tvTitle, tvClickCancel;
    ImageView ivClickBack, ivCameraTo1, ivCameraTo2;
    RelativeLayout rlClickParError1, rlClickParError2;

    private void doViewUI() {
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvClickCancel = (TextView) FindView.getView(this, R.id.tv_click_cancel);
        rlClickParError1 = (RelativeLayout) FindView.getView(this, R.id.rl_click_par_error_1);
        rlClickParError2 = (RelativeLayout) FindView.getView(this, R.id.rl_click_par_error_2);
        ivCameraTo1 = (ImageView) FindView.getView(this, R.id.iv_camera_to_1);
        ivCameraTo2 = (ImageView) FindView.getView(this, R.id.iv_camera_to_2);
        rlClickParError1.setOnClickListener(this);
        rlClickParError2.setOnClickListener(this);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_add_device_t_last_par;
    }

    @Override
    protected void initView() {
        doViewUI();
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getResources().getString(R.string.key_setup));
        // Hiding the back icon leaves no on-screen way to close this screen directly.
        ivClickBack.setVisibility(View.GONE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("add_device_success");
        registerReceiver(mBroadcastReceiver, filter);

        // Each image uses the same drawable as both placeholder and content, and caches the
        // decoded resource on disk. The two requests differ only in drawable and target view.
        RequestOptions mRequestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        mRequestOptions.placeholder(R.mipmap.camera_no_2);
        Glide.with(mContext)
                .load(R.mipmap.camera_no_2)
                .apply(mRequestOptions)
                .into(ivCameraTo1);

        RequestOptions mRequestOptions2 = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        mRequestOptions2.placeholder(R.mipmap.camera_no_3);
        Glide.with(mContext)
                .load(R.mipmap.camera_no_3)
                .apply(mRequestOptions2)
                .into(ivCameraTo2);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (mBroadcastReceiver != null) {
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
            // Any matching broadcast, such as the one AddDeviceNewParTipActivity sends from
            // doBack, is the only route by which this screen finishes itself.
            finish();
        }
    };

    /**
     * Overridden with an empty body, so the back key neither finishes the screen nor calls super.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Only the two error rows get click listeners in doViewUI, so these are the only ids that
        // reach here.
        int i = view.getId();
        if (i == R.id.rl_click_par_error_1) {
            startActivity(new Intent(mContext, AddLastErrorPar_1.class));
        } else if (i == R.id.rl_click_par_error_2) {
            startActivity(new Intent(mContext, AddLastErrorPar_2.class));
        }
    }
}
