/*
 * Shows a live preview from a device and lets the user place a frame over it to pick the picture
 * area, then sends the frame's position to the device in 1920x1080 coordinates. onCreate reads the
 * device and the saved frame position from the intent, and initviews sizes the views and calls
 * startPlay. startPlay opens a device session, starts the RTSP service and a tunnel on a worker
 * thread, then play_video feeds the stream into the player on the main thread. The button handler
 * converts the frame's on-screen position back to 1920x1080 and setPiceArea pushes it to the
 * device. The lifecycle methods pause, resume and tear down the player and the session.
 */
package com.jalvadex.devicesetting.picturesetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cynetec.QbIMediaPlayer;
import com.cynetec.QbKeyValue;
import com.cynetec.QbParameters;
import com.cynetec.QbVideoSurfaceView;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.DeviceStaustContext;
import com.jalvadex.common.dialog.CommonDialogConfirm;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.bean.NickNamePOJO;
import com.jalvadex.common.network.bean.StartDeviceBean;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.DensityUtil;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.StartDeviceUtils;
import com.jalvadex.common.view.VDHLayout;
import com.jalvadex.devicesetting.R;
import com.jalvadex.ec.device.ECDeviceApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Routed screen that plays the device stream and saves the picture-area position. It listens for
 * clicks and player key/value events. startDeviceBean, isLoading and isopensession link the
 * background connection step to the dialog logic that runs on the main thread.
 */
@Route(path = "/deviceSetting/VideoShapeActivity")
public class VideoShapeActivity extends BaseActivity implements View.OnClickListener, QbKeyValue.SetListener {
    ECDeviceApi mECDeviceApi;
    private QbVideoSurfaceView mQbVideoSurfaceView;
    private DeviceItem mDeviceItem;
    public static final String TAG = "VideoShape";
    private QbIMediaPlayer mQbIMediaPlayer;
    /**
     * A QbParameters instance owned by this activity, not the player's; only the audio-focus
     * listener is registered on it.
     */
    private QbParameters mParameters = new QbParameters();
    private LinearLayout mLlLoading;
    /**
     * isLoading is set true just before the connection attempt and false once its result reaches
     * the main thread.
     */
    private boolean isLoading = true, ismute = false;
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the activity. Message 0 restarts playback with a stop followed by a start.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mQbIMediaPlayer.stop();
                    mQbIMediaPlayer.start(getBaseContext());
                    break;
                default:
                    break;
            }
        }
    };
    private Button rgroup;
    private ImageView vd_image, shap_display_image;
    ImageView ivClickBack;
    private VDHLayout vdhlayout;
    private int language;
    TextView tvTitle;
    int mStatus;
    /**
     * Frame position as saved on the device, in 1920x1080 coordinates; it defaults to 0,0 when the
     * intent has no extra.
     */
    private int shapeX, shapeY;
    private boolean isTalking;
    /**
     * Replaced by a new single-thread executor on every startPlay call.
     */
    private ExecutorService mExecutorService;

    private void doViewUI() {
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
    }

    /**
     * Keeps the screen on while the preview runs. It reads the DeviceItem and the saved frame
     * position before initviews, because the layout math and startPlay both use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_shape);
        doViewUI();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mDeviceItem = (DeviceItem) getIntent().getSerializableExtra("DeviceItem");
        shapeX = getIntent().getIntExtra("shapeX", 0);
        shapeY = getIntent().getIntExtra("shapeY", 0);
        mECDeviceApi = PTCApplication.deviceApi;
        shap_display_image = (ImageView) findViewById(R.id.shap_display_image);
        initviews();
    }


    /**
     * Sizes the preview and the overlay layout to the screen width minus a margin on each side at
     * a 16:9 ratio. It places vd_image at the saved position scaled to that size, then gets the
     * player and starts the connection.
     */
    private void initviews() {
        ivClickBack.setOnClickListener(this);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.key_device_videofocus_pgtitle));
        vdhlayout = (VDHLayout) findViewById(R.id.vdhlayout);
        mQbVideoSurfaceView = (QbVideoSurfaceView) findViewById(R.id.qb_video_surface_view);
        vd_image = (ImageView) findViewById(R.id.vd_image);
        mLlLoading = (LinearLayout) findViewById(R.id.ll_loading);
        rgroup = (Button) findViewById(R.id.rgroup);
        rgroup.setOnClickListener(this);
        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width_window = outMetrics.widthPixels;
        // The 20dp side margin in pixels; for example, 60 px at a density of 3.
        int padding = DensityUtil.dip2px(this, 20);
        FrameLayout.LayoutParams frameLayout = (FrameLayout.LayoutParams) mQbVideoSurfaceView.getLayoutParams();
        // 0.5625 is 9/16, so the preview is 16:9. With a 1080 px wide screen and 60 px padding the
        // width is 960 and the height is 540.
        int height = (int) ((width_window - padding * 2) * 0.5625);
        frameLayout.height = height;
        frameLayout.width = width_window - padding * 2;
        mQbVideoSurfaceView.setLayoutParams(frameLayout);
        FrameLayout.LayoutParams frameLayout_vdhlayout = (FrameLayout.LayoutParams) vdhlayout.getLayoutParams();
        int height_1 = (int) ((width_window - padding * 2) * 0.5625);
        int width_1 = width_window - padding * 2;
        frameLayout_vdhlayout.height = height_1;
        frameLayout_vdhlayout.width = width_1;
        vdhlayout.setLayoutParams(frameLayout_vdhlayout);
        // Keeps vd_image's existing size and sets only the left and top margins, which place the
        // frame.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(vd_image.getLayoutParams());

        // Logs the saved position scaled to 1280x720, for diagnostics only.
        LogUtil.d("sander", "originx = " + (int) ((shapeX * 1280 / 1920.0)) + "   originy = " + (int) (shapeY * 720 / 1080.0));

        // Scales from 1920x1080 to the preview size. With shapeX=480 and shapeY=270 on a 960x540
        // preview, the margins are 240 and 135.
        margin.setMargins((int) (shapeX * width_1 / 1920.0), (int) (shapeY * height_1 / 1080.0), 0, 0);
        LinearLayout.LayoutParams layoutParamss = new LinearLayout.LayoutParams(margin);
        vd_image.setLayoutParams(layoutParamss);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) vd_image.getLayoutParams();
        // The frame is two-thirds of the preview width at 16:9. With a 960 px preview it is
        // 640x360.
        int with_image = (int) ((width_window - padding * 2) * (2.0 / 3.0));
        int height_image = (int) (with_image * 0.5625);
        linearParams.width = with_image;
        linearParams.height = height_image;
        vd_image.setLayoutParams(linearParams);
        LogUtil.d("sander", "这个外框 he1 = " + height_1 + "   height = " + height_image);
        if (null != mQbVideoSurfaceView) {
            mQbIMediaPlayer = mQbVideoSurfaceView.mediaPlayer();
        }
        // play_video and the lifecycle callbacks all use this player reference.
        mQbIMediaPlayer = mQbVideoSurfaceView.mediaPlayer();
        startPlay();
    }


    /**
     * Shows a progress dialog and runs startDownload off the main thread, because its session and
     * tunnel calls block. The Boolean result comes back on the main thread: true starts playback,
     * false may show an error dialog.
     */
    public void startPlay() {
        showDialog("");
        mExecutorService = Executors.newSingleThreadExecutor();
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // Set on the worker thread right before startDownload, so that call's
                        // isLoading checks see true.
                        isLoading = true;
                        return startDownload();
                    }
                })
                .subscribeOn(Schedulers.from(mExecutorService))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean o) {
                        // The progress dialog is closed on both success and failure.
                        dismissDialog();
                        if (o) {
                            if (mQbIMediaPlayer != null) {
                                play_video();
                            }
                        } else {
                            // No dialog is shown when the session itself failed, because
                            // startDownload has already shown the offline toast in that case.
                            if (isLoading && isopensession) {
                                doShowDialog();
                            }
                        }
                        isLoading = false;
                    }
                });
    }


    /**
     * Picks an error message from the status that startDeviceRtspServer stored in startDeviceBean.
     * Status 254 first looks up a member nickname, 255 goes straight to the helper toast, and any
     * other value shows a confirm dialog that closes the screen.
     */
    private void doShowDialog() {
        if (isFinshBack || this == null || isDestroyed() || isFinishing()) {
            return;
        }
        // The check compares against this class. If another page is on top, this branch returns
        // early and no dialog is shown.
        if (!CommonUtil.isTopActivity(mContext, "VideoShapeActivity")) {
            LogUtil.d("sander", "当前页面不是这个activity，应该发送完成");
            return;
        } else {
            // doGetUser reads the user name from startDeviceBean, so this branch relies on the
            // bean having been filled during startDownload.
            if (startDeviceBean.getStatus() == 254) {
                doGetUser();
            } else if (startDeviceBean.getStatus() == 255) {
                ECDeviceApiHelpUitls.showToast(mContext, this, startDeviceBean.getStatus(), "", getSupportFragmentManager(), true);
            } else {
                // Pressing confirm finishes the activity.
                String mCont = mContext.getResources().getString(R.string.toast_device_common_abnormal);
                CommonDialogConfirm mRedNotice = CommonDialogConfirm.create(mCont, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                mRedNotice.show(getSupportFragmentManager(), "");
            }
        }
    }

    /**
     * startDeviceRtspServer fills this bean on the worker thread; doShowDialog and doGetUser read
     * it later on the main thread.
     */
    StartDeviceBean startDeviceBean = new StartDeviceBean();

    /**
     * Asks the server for the member nickname of the user in startDeviceBean on this device and
     * passes it to the status toast. An err_code other than 0, or a request failure, shows the
     * same toast with an empty name.
     */
    private void doGetUser() {
        RetrofitUtils.getInstance().create(MainPageApi.class)
                .member(startDeviceBean.getUserName(), mDeviceItem.deviceSn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel<NickNamePOJO>>() {
                    @Override
                    public void _onNext(ApiModel<NickNamePOJO> apiModel) {
                        dismissDialog();
                        if (apiModel.getErr_code() == 0) {
                            ECDeviceApiHelpUitls.showToast(mContext, VideoShapeActivity.this, startDeviceBean.getStatus(), apiModel.getResult().getNickname(), getSupportFragmentManager(), true);
                        } else {
                            ECDeviceApiHelpUitls.showToast(mContext, VideoShapeActivity.this, startDeviceBean.getStatus(), "", getSupportFragmentManager(), true);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ECDeviceApiHelpUitls.showToast(mContext, VideoShapeActivity.this, startDeviceBean.getStatus(), "", getSupportFragmentManager(), true);
                    }
                });
    }

    /**
     * Only set false, inside startDownload when openSession returns a non-zero status; it then
     * blocks the failure dialog in startPlay.
     */
    private boolean isopensession = true;

    /**
     * Runs on the worker thread and returns true only when the session opens, the device RTSP
     * service starts and the "rtspdownload" tunnel opens. At each failure it closes the session
     * and returns false.
     */
    private boolean startDownload() {
        boolean flag = false;
        int status = ECDeviceApiHelpUitls.openSession();
        // A non-zero status means the session did not open; the offline toast is shown and the
        // session is closed.
        if (status != 0) {
            LogUtil.d(TAG, String.format("open session failed! status=%d", status));
            isopensession = false;
            ECDeviceApiHelpUitls.showToast(mContext, VideoShapeActivity.this, status, getString(R.string.toast_device_common_offline));
            mECDeviceApi.closeSession();
            flag = false;
        } else {
            LogUtil.d("sander", "不管之前是什么，现在关闭通道");
            // Closes any tunnel with this name before opening it again below.
            mECDeviceApi.tunnelClose("rtspdownload");
            if (isLoading) {
                byte requestType = 0;
                // Request type 0 is passed unchanged. On return the call has also filled
                // startDeviceBean, which doShowDialog reads when this step fails.
                boolean ret = StartDeviceUtils.startDeviceRtspServer(mECDeviceApi, mDeviceItem.deviceSn, requestType, startDeviceBean);
                if (!ret) {
                    LogUtil.d(TAG, String.format("cannot start rtsp service on device!"));
                    mECDeviceApi.closeSession();
                    flag = false;
                } else {
                    if (isLoading) {
                        // The same tunnel name is closed in onStop, so the two must match.
                        flag = StartDeviceUtils.openDeviceTunnelForRtsp(mECDeviceApi, mDeviceItem.deviceSn, "rtspdownload");
                        if (!flag) {
                            LogUtil.d(TAG, String.format("cannot open tunnel for rtspdownload!"));
                            mECDeviceApi.closeSession();
                            flag = false;
                        } else {
                            flag = true;
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Registers the status, error and buffering listeners before start so that events raised once
     * playback begins reach them. It then mutes the player, points it at the device's play host,
     * turns on looping and turns off cache saving and cache playback.
     */
    public void play_video() {
        QbParameters param = mQbIMediaPlayer.parameters();
        //播放状态监听
        param.addSetListener("play_status", mMediaPlayStatus);
        //播放错误码
        param.addSetListener("error_code", mMediaErrorCode);
        //视频宽度
        param.addSetListener("video_width", mMediaVideoWidth);
        //先前seek完成
        param.addSetListener("seek_complete", mMediaSeekComplete);
        //网络视频缓冲百分比
        param.addSetListener("buffer_update_percent", mMediaBufferUpdatePercent);
        //启动播放前缓冲
        param.addSetListener("buffering_start", mMediaBufferingStart);
        //静音
        mQbIMediaPlayer.setVolume(0f, 0f);
        //收到获得焦点广播的状态
        mParameters.addSetListener("broadcastreceiver_audio_focus_is_gain", mQbBroadcastReceiverAudioFocusIsGainListener);
        // The stream address comes from the device serial, so the tunnel opened in startDownload
        // must already be up.
        mQbIMediaPlayer.setDataSource(Content.getPlayHost(mDeviceItem.deviceSn));
        mQbIMediaPlayer.setLooping(true);//设置循环播放
        mQbIMediaPlayer.parameters().setCacheSaveEnable(false);//设置不进行缓存
        mQbIMediaPlayer.parameters().setCachePlayCachedEnable(false);//设置不播放缓存
        mQbIMediaPlayer.start(this);   //启动视频
        // For example, serial "ABC" gives <filesDir>/lastFrameABC.jpg.
        mQbIMediaPlayer.setLastFrameJpegPath(this.getFilesDir().getAbsolutePath() + "/lastFrame" + mDeviceItem.deviceSn + ".jpg");
    }

    /**
     * The button converts the frame's current position to 1920x1080 coordinates and saves it; the
     * back icon just closes the screen.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rgroup) {
            CommonUtil.disabledView(rgroup);
            //根据框在预览画面中的位置，换算成1920x1080画面上的坐标
            int resourceId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                getApplicationContext().getResources().getDimensionPixelSize(resourceId);
            }
            // Top scaled by 1080 over the overlay height and rounded up. For example, top 135 on a
            // 540 px overlay gives 270.
            int getT = (int) Math.ceil(vd_image.getTop() * 1080 / (vdhlayout.getHeight() * 1.0));
            // Left scaled by 1920 over the overlay width and truncated. For example, left 240 on a
            // 960 px overlay gives 480, which reverses the placement done in initviews.
            int getW = (int) (vd_image.getLeft() * 1920 / (vdhlayout.getWidth() * 1.0));
            LogUtil.d("sander", "vd left = " + vd_image.getLeft() + "   top = " + vd_image.getTop());
            // The argument order is left then top, matching setPtzParam's width and height
            // parameters.
            setPiceArea(getW, getT);
        } else if (id == R.id.iv_click_back) {
            finish();
        }
    }

    /**
     * Shows the loading bar when play_status is 1 and hides it for any other value.
     */
    @Override
    public void onSet(String key, String value, QbKeyValue kv) {
        if (key == "play_status") {
            if (Integer.parseInt(value) == 1) {
                mLlLoading.setVisibility(View.VISIBLE);
            } else {
                mLlLoading.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Closes the tunnel and the session each time the screen stops, then blocks the calling thread
     * for one second. If the app has left the foreground, the screen is finished.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d("sander", "这里执行stop");
        if (mECDeviceApi != null) {
            mECDeviceApi.tunnelClose("rtspdownload");
            mECDeviceApi.closeSession();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // isAppOnForeground comes from the base class; when it reports false the screen does not
        // stay in the back stack.
        if (!isAppOnForeground()) {
            finish();
        }
    }

    /**
     * Passed to setResult as the result code when saving succeeds.
     */
    public static final int requestCode = 12332;

    /**
     * Stops the player and clears its data source before the base class tears down the activity.
     */
    @Override
    public void onDestroy() {
        if (null != mQbIMediaPlayer) {
            mQbIMediaPlayer.stop();
            mQbIMediaPlayer.parameters().setDataSource("");
        }
        super.onDestroy();
    }

    /**
     * mQbIMediaPlayer is assigned in initviews during onCreate, so by this point it holds whatever
     * mediaPlayer() returned.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mQbIMediaPlayer.play();
    }

    @Override
    protected void onPause() {
        mQbIMediaPlayer.pause();
        super.onPause();

    }

    /**
     * play is called here and again from the onResume that follows a restart.
     */
    @Override
    protected void onRestart() {
        mQbIMediaPlayer.play();
        super.onRestart();
    }

    /**
     * A value that Boolean.valueOf reads as true (any case of "true") resumes playback; any other
     * value pauses it.
     */
    private QbKeyValue.SetListener mQbBroadcastReceiverAudioFocusIsGainListener = new QbKeyValue.SetListener() {
        @Override
        public void onSet(String key, String value, QbKeyValue param) {
            if (Boolean.valueOf(value) == true) {
                mQbIMediaPlayer.play();
            } else {
                mQbIMediaPlayer.pause();

            }
        }
    };
    /**
     * 播放状态监听
     */
    private QbKeyValue.SetListener mMediaPlayStatus = new QbKeyValue.SetListener() {
        // Status -1 opens the error dialog and status 2 hides the placeholder image. After the
        // switch, status 1 shows the loading bar and every other status hides it.
        @Override
        public void onSet(String key, String value, QbKeyValue param) {
            switch (Integer.parseInt(value)) {
                case -1:
                    doShowDialog();
                    break;
                case 2:
                    shap_display_image.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            if (Integer.parseInt(value) == 1) {
                mLlLoading.setVisibility(View.VISIBLE);
            } else {
                mLlLoading.setVisibility(View.INVISIBLE);
            }
        }
    };
    /**
     * On any error code it schedules handler message 0 five seconds later, which stops and
     * restarts the player. A new error after the restart schedules another retry.
     */
    private QbKeyValue.SetListener mMediaErrorCode = new QbKeyValue.SetListener() {
        @Override
        public void onSet(String key, String value, QbKeyValue param) {

            LogUtil.d("sander", "视频播放失败，想在开始 delay 5s 执行 handler");

            // This check stops the retry from being scheduled once onDestroy has cleared the data
            // source.
            if (mQbIMediaPlayer.parameters().getDataSource() != "") {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(0), 5000);
            }
        }
    };
    private QbKeyValue.SetListener mMediaVideoWidth = new QbKeyValue.SetListener() {
        @Override
        public void onSet(String key, String value, QbKeyValue param) {

        }
    };
    private QbKeyValue.SetListener mMediaSeekComplete = new QbKeyValue.SetListener() {
        @Override
        public void onSet(String key, String value, QbKeyValue param) {
            LogUtil.d("sander", "seek 完成");
        }
    };
    private QbKeyValue.SetListener mMediaBufferUpdatePercent = new QbKeyValue.SetListener() {
        @Override
        public void onSet(String key, String value, QbKeyValue param) {

        }
    };
    /**
     * Shows the loading bar while buffering is reported as "true" and hides it otherwise.
     */
    private QbKeyValue.SetListener mMediaBufferingStart = new QbKeyValue.SetListener() {
        @Override
        public void onSet(String key, String param, QbKeyValue param1) {
            if (Boolean.valueOf(param) == true) {
                mLlLoading.setVisibility(View.VISIBLE);
            } else {
                mLlLoading.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * On the io thread it opens a session, switches the PTZ mode with argument 1 and closes the
     * session. On the main thread it shows a toast if the status was non-zero. In every case it
     * then calls initviews, which lays out the views again and starts a new connection.
     */
    public void setCameraArea() {
        Observable.just("")
                .map(new Func1<String, Boolean>() {

                    @Override
                    public Boolean call(String s) {
                        ECDeviceApiHelpUitls.openSession();
                        int status = ECDeviceApiHelpUitls.switchPtzMode(mDeviceItem, (byte) 1);
                        mECDeviceApi.closeSession();
                        return (status == 0);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (!aBoolean) {
                            showToast(getResources().getString(R.string.toast_device_common_abnormal));
                        }
                        initviews();
                    }
                });
    }

    /**
     * Shows a dialog and sends the frame position to the device on the io thread, opening and
     * closing a session around the call. On success it stores the position, reports the result and
     * closes the screen. On failure the dialog closes and the user stays on the page.
     */
    public void setPiceArea(int w, int h) {
        showDialog("");
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        ECDeviceApiHelpUitls.openSession();
                        // w and h are already in 1920x1080 coordinates from onClick.
                        int status = ECDeviceApiHelpUitls.setPtzParam(mDeviceItem, w, h);
                        mECDeviceApi.closeSession();
                        if (status == 0) {
                            return true;
                        } else {
                            ECDeviceApiHelpUitls.showToast(mContext, VideoShapeActivity.this, status, getString(R.string.key_device_videoaudio_set_tip_fail));
                            return false;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        dismissDialog();
                        if (aBoolean) {
                            // Stores the saved position in the shared device state; values up to
                            // 1920 fit in a short.
                            DeviceStaustContext.mParamInfo.ori_x = (short) w;
                            DeviceStaustContext.mParamInfo.ori_y = (short) h;
                            showToast(getString(R.string.key_device_videoaudio_set_tip_success));
                            // The caller receives requestCode as the result code.
                            setResult(requestCode);
                            finish();
                        }
                    }
                });
    }

    /**
     * Switches the PTZ mode with argument 0 inside a session of its own, then shows the success
     * toast only when the status was 0.
     */
    public void cloaseInit() {
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        ECDeviceApiHelpUitls.openSession();
                        int status = ECDeviceApiHelpUitls.switchPtzMode(mDeviceItem, (byte) 0);
                        mECDeviceApi.closeSession();
                        if (status == 0) {
                            return true;
                        } else {
                            ECDeviceApiHelpUitls.showToast(mContext, VideoShapeActivity.this, status, getResources().getString(R.string.toast_common_networkerror));
                            return false;
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            showToast(getResources().getString(R.string.key_device_videoaudio_set_tip_success));
                        }
                        // Runs on both success and failure, so the screen always closes once the
                        // device has replied.
                        finish();
                    }
                });
    }

}
