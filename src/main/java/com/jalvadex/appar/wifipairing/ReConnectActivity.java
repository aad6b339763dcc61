/*
 * Shows the reconnect prompt screen, reachable through the /apPar/ReConnectActivity route. It uses
 * the same confirm-box gate as the add screen: the pairing button stays unclickable until the box
 * is ticked. A tap, filtered by NoDoubleClickUtils, either fetches a token and opens the camera
 * search screen (jumpType 0) or opens AddNewCammerActivity. Unlike the add screen, it makes no
 * permission, location or Wi-Fi checks before moving on. It finishes itself when an
 * add_device_success broadcast arrives.
 */
package com.jalvadex.appar.wifipairing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalvadex.appar.R;
import com.jalvadex.appar.qrpairing.AddNewCammerActivity;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.NoDoubleClickUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 重新连接相机界面
 */
@Route(path = "/apPar/ReConnectActivity")
public class ReConnectActivity extends MyBaseActivity implements View.OnClickListener {


    ImageView ivSelectIcon;

    ImageView ivBarBack;

    LinearLayout llClickCheck;

    TextView tvBarTitle;

    Button bntQrPar;

    RelativeLayout rlHeader;

    /**
     * Tracks the confirm box; doCheck keeps it in step with the icon and the button's
     * clickability.
     */
    private boolean isCheck = false;

    /**
     * Read from the jumpType extra with default 0: 0 fetches a token first, and any other value
     * opens AddNewCammerActivity.
     */
    private int jumpType = 0;


    /**
     * Finishes the screen on an add_device_success broadcast; it is registered in initView and
     * unregistered in onDestroy.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };


    private void doViewUI() {
        ivSelectIcon = (ImageView) FindView.getView(this, R.id.iv_select_icon);

        ivBarBack = (ImageView) FindView.getView(this, R.id.iv_bar_back);

        llClickCheck = (LinearLayout) FindView.getView(this, R.id.ll_click_check);

        tvBarTitle = (TextView) FindView.getView(this, R.id.tv_bar_title);

        bntQrPar = (Button) FindView.getView(this, R.id.bnt_qr_par);

        rlHeader = (RelativeLayout) FindView.getView(this, R.id.rl_header);

        ivBarBack.setOnClickListener(this);
        llClickCheck.setOnClickListener(this);
        bntQrPar.setOnClickListener(this);


    }


    @Override
    protected int setLayoutId() {
        return R.layout.activity_re_connect;
    }

    @Override
    protected void initView() {
        doViewUI();
        CommonUtil.titleTextSize(tvBarTitle, mContext);

        IntentFilter filter = new IntentFilter();
        filter.addAction("add_device_success");
        registerReceiver(mBroadcastReceiver, filter);
        jumpType = getIntent().getIntExtra("jumpType", 0);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts unclickable, so doJump cannot run until the confirm box is ticked.
        bntQrPar.setClickable(false);

    }

    private void doJump() {
        // Taps that NoDoubleClickUtils judges a double click are dropped, so a fast second tap
        // does not start a second request or screen.
        if (!NoDoubleClickUtils.isDoubleClick()) {
            if (jumpType == 0) {
                getToken();
            } else {
                startActivity(new Intent(mContext, AddNewCammerActivity.class));
            }
        }
    }


    /**
     * Requests a token on the io scheduler and handles the reply on the main thread, with a
     * loading dialog shown until onNext or onError runs.
     */
    private void getToken() {
        showDialog("");
        RetrofitUtils.getInstance().create(AccountApi.class).getToken().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        // Every failure gets the network error message here, whatever its cause.
                        showToast(getResources().getString(R.string.toast_common_networkerror));
                    }

                    @Override
                    public void onNext(ApiModel apiModel) {
                        dismissDialog();
                        // A non-zero err_code shows the server's message; the flow does not go
                        // on without a token.
                        if (apiModel.getErr_code() != 0) {
                            showToast(apiModel.getErr_msg());
                            return;
                        }
                        String token = (String) apiModel.getResult();
                        /**
                         * 按系统版本进入找相机流程
                         */
                        if (Build.VERSION.SDK_INT < 23) {
                            // Below API 23 the tip screen opens without the token; from 23 on,
                            // SelectCameraActivity gets it as the token extra.
                            startActivity(new Intent(mContext, SelectCameraActivityTip.class));
                        } else {
                            startActivity(new Intent(mContext, SelectCameraActivity.class).putExtra("token", token));
                        }

                    }
                });
    }

    /**
     * Flips the confirm box. Ticked enables the button with the active background; unticked
     * disables it with the off background.
     */
    private void doCheck() {
        if (isCheck) {
            isCheck = false;
            ivSelectIcon.setImageResource(R.mipmap.check_email_f);
            bntQrPar.setClickable(false);
            bntQrPar.setBackground(getResources().getDrawable(R.drawable.login_button_select_off));
        } else {
            bntQrPar.setBackground(getResources().getDrawable(R.drawable.login_button_select));
            isCheck = true;
            ivSelectIcon.setImageResource(R.mipmap.check_email_on);
            bntQrPar.setClickable(true);
        }

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_bar_back) {
            finish();
        } else if (id == R.id.ll_click_check) {
            doCheck();
        } else if (id == R.id.bnt_qr_par) {
            doJump();
        }

    }


}
