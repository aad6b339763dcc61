/*
 * Shows the QR code that a camera scans to join the user's Wi-Fi, and waits for pairing to finish.
 * The payload comes ready-made from the "two_cord" extra, or is built by getToken from a server
 * token, the Wi-Fi credentials, the user's aliasId, the base URL and client type "3". A
 * four-minute CountDownTimer keeps the remaining time in time and, on expiry, fetches a fresh
 * token. The type field ties the pieces together: getToken and the timer set it, and the Next
 * button reads it to decide whether to advance or retry. Screen brightness is lowered while the
 * code is shown, and an "add_device_success" broadcast closes the screen.
 */
package com.jalvadex.appar.qrpairing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvadex.appar.R;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.DevieSnModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.interceptors.BaseCallback_3;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.ZxingUtils;
import com.jalvadex.common.view.CommonTitleBar;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScanTwoCordActivity extends MyBaseActivity implements View.OnClickListener {
    TextView tvBarSmallTitle;
    ImageView ivBarSmallFinish;
    ImageView twcord;
    TextView codeTimeOut;
    Button next;
    LinearLayout llLay;
    private Bitmap qrBitmap;
    private String url;
    private String clientType;
    /**
     * 0 while no code has been shown yet (Next does nothing), 1 once a QR code is displayed (Next
     * advances), 2 after a token failure or expiry (Next retries getToken).
     */
    private int type = 0;
    private CommonTitleBar mTitleBar;
    /**
     * Starts at 240000 ms (4 * 60 * 1000); onTick overwrites it with the remaining milliseconds,
     * so the "time" extra passed on is what is left of the current code's lifetime.
     */
    private long time = 4 * 60 * 1000;
    TextView tvPlantCode;
    /**
     * True between onStop and onResume; getDeviceSn ignores results while it is set.
     */
    private boolean isaddFactio = false;
    private String myCord = "";
    private String wifiname;
    private String wifipassword;
    /**
     * Set by onFinish only around its own getToken call; while true, a Next tap in state 1 is
     * ignored.
     */
    private boolean isCamOut;
    private Handler handler;
    private Runnable runnable;
    private Subscription tokenSubscription;
    /**
     * Runs on the main thread for each message from the polling thread started in initView. If the
     * system brightness no longer equals the value saved at start, the window returns to the
     * system setting (-1f). Each message also advances mIndex, which is what eventually stops that
     * thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int brightness = CommonUtil.getSystemBrightness(mContext);
            if (oldBrightness != brightness) {
                setScreenBrightnessAuto();
            }
            mIndex++;
        }
    };
    /**
     * Read by the background loop and written only here on the main thread; the loop stops once it
     * reaches 50, about 100 seconds at one message every 2 s.
     */
    private int mIndex = 0;
    /**
     * 保存系统原始亮度
     */
    private int oldBrightness;

    private void doViewUI() {
        tvBarSmallTitle = FindView.getView(this, R.id.tv_bar_small_title);
        ivBarSmallFinish = FindView.getView(this, R.id.iv_bar_small_finish);
        twcord = FindView.getView(this, R.id.twcord);
        codeTimeOut = FindView.getView(this, R.id.code_time_out);
        next = FindView.getView(this, R.id.next);
        llLay = FindView.getView(this, R.id.ll_lay);
        tvPlantCode = FindView.getView(this, R.id.tv_plant_code);
    }

    /**
     * A negative screenBrightness makes this window follow the system brightness again instead of
     * the app-level value set in initView.
     */
    protected void setScreenBrightnessAuto() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.screenBrightness = -1f;
        getWindow().setAttributes(attrs);
    }

    /**
     * On a settings change, copies the current system brightness into this window through
     * changeAppBrightness.
     */
    private ContentObserver BrightnessMode = new ContentObserver(new Handler()) {
        public void onChange(boolean paramAnonymousBoolean) {
            super.onChange(paramAnonymousBoolean);
            int brightness = CommonUtil.getSystemBrightness(mContext);
            CommonUtil.changeAppBrightness(brightness, ScanTwoCordActivity.this);
        }
    };


    @Override
    protected int setLayoutId() {
        return R.layout.activity_scan_two_cord;
    }

    @Override
    protected void initView() {
        doViewUI();
        wifiname = getIntent().getStringExtra("wifiname");
        wifipassword = getIntent().getStringExtra("wifipassword");
        // When present, this string is used as the QR payload as-is and no token request is made.
        myCord = getIntent().getStringExtra("two_cord");
        url = Content.BaseUrlType;
        clientType = "3";
        tvBarSmallTitle.setText(getString(R.string.key_connect_pgtitle));
        CommonUtil.titleTextSize(tvBarSmallTitle, mContext);
        next.setOnClickListener(this);
        ivBarSmallFinish.setOnClickListener(this);
        twcord.setOnClickListener(this);

        // The preset-code branch repeats the success steps of getToken: it starts the timer and
        // sets type to 1, so Next is usable at once.
        if (TextUtils.isEmpty(myCord)) {
            getToken();
        } else {
            if (qrBitmap != null) {
                qrBitmap.recycle();
            }
            qrBitmap = ZxingUtils.createBitmap(ScanTwoCordActivity.this, myCord);
            LogUtil.i("two_cord:", "onNext: QR code created");
            twcord.setImageBitmap(qrBitmap);
            codeTimeOut.setText("");
            startCountDown();
            next.setText(R.string.key_connect_btn_next);
            type = 1;
        }

        // Any sender of "add_device_success" closes this screen; the receiver is removed in
        // onDestroy, so initView and onDestroy must stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_device_success");
        registerReceiver(mBroadcastReceiver, filter);

        WindowManager wm1 = this.getWindowManager();

        int width1 = wm1.getDefaultDisplay().getWidth();
        int height1 = wm1.getDefaultDisplay().getHeight();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llLay.getLayoutParams();
        // The layout height becomes the screen width minus 100 px, e.g. 980 on a 1080-wide
        // display.
        params.height = width1 - 100;
        params.height = width1 - 100;
        llLay.setLayoutParams(params);
        // Each run of this runnable makes one getDeviceSn request; getDeviceSn schedules it again
        // 5 s later when no serial is returned.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                getDeviceSn();
            }
        };
        // The system brightness is saved so mHandler can detect a later change; readings above
        // 76.5 cap the app at 70.
        oldBrightness = CommonUtil.getSystemBrightness(mContext);
        if (oldBrightness > 76.5) {
            int setting = 70;
            CommonUtil.changeAppBrightness(setting, this);
        }
        // Posts one message every 2 s. Because mIndex is increased later on the main thread, a
        // message or two may still be posted after the count reaches 50.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mIndex < 50) {
                    try {
                        Thread.sleep(2000);
                        mHandler.sendEmptyMessage(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registerReceiver in initView. The QR bitmap is freed, and the timer and any
        // pending token request are stopped, so none of them calls back into a destroyed activity.
        unregisterReceiver(mBroadcastReceiver);
        if (qrBitmap != null) {
            qrBitmap.recycle();
        }
        stopCountDown();
        if (tokenSubscription != null) {
            tokenSubscription.unsubscribe();
        }
    }

    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ScanTwoCordActivity.this.finish();
        }
    };

    /**
     * On failure or a non-zero err_code type becomes 2, so the next tap retries. On success the
     * timer restarts and type becomes 1.
     */
    private void getToken() {
        showDialog("");
        // The subscription is kept so onDestroy can cancel a request still in flight.
        tokenSubscription = RetrofitUtils.getInstance().create(AccountApi.class)
                .getToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        type = 2;
                    }

                    @Override
                    public void onNext(ApiModel apiModel) {
                        dismissDialog();
                        if (apiModel.getErr_code() == 0) {
                            codeTimeOut.setText("");
                            startCountDown();
                            next.setText(R.string.key_connect_btn_next);
                            type = 1;
                            String token = (String) apiModel.getResult();

                            // Payload of semicolon-terminated key:value pairs: T token, S Wi-Fi
                            // name, P Wi-Fi password, U the logged-in user's aliasId, A base URL,
                            // C client type. With null Wi-Fi extras, the text "null" is encoded.
                            String two_cord = "T:" + token + ";" + "S:" + wifiname + ";" + "P:" + wifipassword + ";"
                                    + "U:" + RunningContext.getLoginTelInfo().mUserInfo.aliasId + ";" + "A:" + url
                                    + ";" + "C:" + clientType
                                    + ";";
                            // The previous bitmap is recycled before it is replaced, so repeated
                            // refreshes do not keep old bitmaps alive.
                            if (qrBitmap != null) {
                                qrBitmap.recycle();
                            }
                            qrBitmap = ZxingUtils.createBitmap(ScanTwoCordActivity.this, two_cord);
                            LogUtil.i("two_cord:", "onNext: QR code created");
                            twcord.setImageBitmap(qrBitmap);
                        } else {
                            type = 2;
                            showToast(apiModel.getErr_msg() + "net error");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next) {
            // Type 1 opens the configuration screen with the remaining time. Type 2 clears
            // isCamOut and requests a new token; type 0 is ignored.
            if (type == 1) {
                if (isCamOut) {
                    return;
                }
                startActivity(new Intent(this, Equipment_conf_Activity.class).putExtra("time", time));
            }
            if (type == 2) {
                isCamOut = false;
                getToken();
            }
        } else if (id == R.id.iv_bar_small_finish) {
            finish();
        } else if (id == R.id.twcord) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isaddFactio = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isaddFactio = false;
    }

    /**
     * One polling step. A non-empty serial opens the configuration screen with "deviceSn" and the
     * remaining time. An empty result or an error retries after 5 s through runnable.
     */
    public void getDeviceSn() {
        RetrofitUtils.getInstance().create(MainPageApi.class).getDeviceSn()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback_3<DevieSnModel<String>>() {
                    @Override
                    public void _onNext(DevieSnModel<String> apiModel) {
                        // While the activity is stopped, a result is dropped without rescheduling,
                        // so polling halts until getDeviceSn is called again.
                        if (!isaddFactio) {
                            if (!TextUtils.isEmpty(apiModel.getResult())) {
                                String deviceSn = apiModel.getResult();
                                startActivity(new Intent(ScanTwoCordActivity.this, Equipment_conf_Activity.class).putExtra("time", time).putExtra("deviceSn", deviceSn));
                            } else {
                                handler.postDelayed(runnable, 5000);
                            }

                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        // Errors reschedule even when the activity is stopped, unlike the success
                        // path.
                        handler.postDelayed(runnable, 5000);

                    }
                });
    }

    /**
     * Built with the initial 240000 ms and 1 s ticks. A restart uses that same duration, not the
     * shortened value stored in time.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(time, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            time = millisUntilFinished;
        }

        @Override
        public void onFinish() {
            // On expiry the code becomes invalid (type 2) and a new token is fetched at once. On
            // success, getToken restarts this timer and sets type back to 1.
            isCamOut = true;
            type = 2;
            getToken();
            isCamOut = false;
        }
    };

    private void startCountDown() {
        // Cancelling first makes a restart begin a fresh four-minute period instead of running two
        // timers.
        mCountDownTimer.cancel();
        mCountDownTimer.start();
    }

    private void stopCountDown() {
        mCountDownTimer.cancel();
    }

    private void setWindowBrightness(float brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }
}
