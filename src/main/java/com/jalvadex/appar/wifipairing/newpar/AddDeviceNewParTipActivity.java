/*
 * Tip screen of the pairing flow, with links to help pages and a button that ends this step.
 * Leaving through the back key or the bnt_qr_par button broadcasts "add_device_success" before
 * finishing. That broadcast closes every open screen registered for the action, including this one
 * through the receiver it registers in initView.
 */
package com.jalvadex.appar.wifipairing.newpar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvadex.appar.R;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.webview.FeedbackDetailActivity;

public class AddDeviceNewParTipActivity extends MyBaseActivity implements View.OnClickListener {
    Button bntQrPar;
    ImageView ivClickBack;
    TextView tvTitle, tvClickLearnMoreChar, tvClickLearnMoreLed;
    private boolean isCheck = false;
    private int jumpType = 0;

    private void doViewUI() {
        bntQrPar = (Button) FindView.getView(this, R.id.bnt_qr_par);
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
        tvClickLearnMoreChar = (TextView) FindView.getView(this, R.id.tv_click_learn_more_char);
        tvClickLearnMoreLed = (TextView) FindView.getView(this, R.id.tv_click_learn_more_led);
        bntQrPar.setOnClickListener(this);
        ivClickBack.setOnClickListener(this);
        tvClickLearnMoreChar.setOnClickListener(this);
        tvClickLearnMoreLed.setOnClickListener(this);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_add_device_t_new_tip;
    }

    @Override
    protected void initView() {
        doViewUI();
        // The back icon is hidden, so leaving goes through the back key or the button, and both of
        // these broadcast.
        ivClickBack.setVisibility(View.GONE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mContext.getResources().getString(R.string.key_setup));

        IntentFilter filter = new IntentFilter();
        filter.addAction("add_device_success");
        // Registered here and unregistered in onDestroy, which assumes this registration has
        // happened.
        registerReceiver(mBroadcastReceiver, filter);

        jumpType = getIntent().getIntExtra("jumpType",0);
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

    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The back key is routed through doBack instead of the default finish, so the other
        // pairing screens close too.
        doBack();
    }

    private void doBack() {
        Intent intent = new Intent();
        intent.setAction("add_device_success");
        // The broadcast goes out before finish so that AddDeviceNewParActivity and
        // AddLastErrorParActivity, if alive, close as well. This activity's own receiver also gets
        // it and calls finish again.
        sendBroadcast(intent);
        finish();
    }


    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.iv_click_back) {
            finish();
        } else if (i == R.id.bnt_qr_par) {
            doBack();
        } else if (i == R.id.tv_click_learn_more_char) {
            // Both help links open FeedbackDetailActivity and differ only in the "id" extra they
            // pass.
            Intent intent = new Intent(this, FeedbackDetailActivity.class);
            intent.putExtra("id", 89);
            startActivity(intent);
        } else if (i == R.id.tv_click_learn_more_led) {
            Intent mIntent = new Intent(this, FeedbackDetailActivity.class);
            mIntent.putExtra("id", 85);
            startActivity(mIntent);
        }
    }
}
