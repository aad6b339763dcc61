/*
 * Shows the live picture of one camera, with talk, record and snapshot controls. onCreate sizes
 * the picture and calls startPlay. startPlay opens the device session, the camera's stream service
 * and the tunnel on an io thread. Back on the main thread, it either starts the player through
 * play() or reports the failure status. Taps are refused until the player reports playing. Talk
 * and record switch on and off, tracked in isTalking and mRecordFile. onDestroy ends both, stops
 * the player and tells the camera, on a worker thread, to stop talk and close the tunnel.
 */
package com.example.livestream;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cynetec.QbIMediaPlayer;
import com.cynetec.QbKeyValue;
import com.cynetec.QbVideoSurfaceView;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.network.bean.DaoMaster;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.bean.StartDeviceBean;
import com.jalvadex.common.network.bean.VideoRecord;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.utils.GetFileDir;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.StartDeviceUtils;
import com.jalvadex.ec.device.ECDeviceApi;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 实时预览
 * <p>
 * Live view of one camera, opened from a device-list row with "video_path" (the local end of the
 * camera's tunnel), "DeviceItem", "faceCount", "isline", "cache_*" and "audiomute". The camera's
 * live stream service and the "rtspdownload" tunnel are opened off the main thread, then the
 * player shows the picture. Talk sends the phone's microphone to the camera; Record writes a clip
 * that Recorded videos lists (a VideoRecord row); Snapshot writes lastFrame&lt;sn&gt;.jpg, which the
 * device list shows.
 */
@Route(path = "/livestream/VideoPlayActivity")
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "VideoPlayActivity";
    /**
     * The playback screen opens a tunnel under the same name, so only one camera stream can be
     * open through it at a time.
     */
    private static final String TUNNEL_NAME = "rtspdownload";
    private static final int REQUEST_AUDIO = 301;

    private ECDeviceApi mECDeviceApi;
    private DeviceItem mDeviceItem;
    private QbIMediaPlayer mQbIMediaPlayer;
    private TextView tvLiveState;
    private TextView tvRecording;
    private TextView tvClickTalk;
    private TextView tvClickRecord;
    private String mVideoPath;
    /**
     * Set only after the camera accepts a talk change, so it follows the camera's state rather
     * than the button taps.
     */
    private boolean isTalking = false;
    /**
     * Path of the clip being recorded, or null when not recording; doRecord switches on this
     * value.
     */
    private String mRecordFile;
    /**
     * Filled by the io-thread work in startPlay with the failing status, then read on the main
     * thread to choose the message.
     */
    private final StartDeviceBean startDeviceBean = new StartDeviceBean();

    private final QbKeyValue.SetListener mMediaPlayStatus = new QbKeyValue.SetListener() {
        @Override
        public void onSet(String k, String v, QbKeyValue sender) {
            // The value arrives as text and is parsed to the status number; any other status
            // leaves the label unchanged.
            int status = Integer.parseInt(v);
            // 1 preparing, 3 playing, -1 error (see QbMediaPlayerIjk)
            if (status == 1) {
                tvLiveState.setText(R.string.key_live_connecting);
            } else if (status == 3) {
                tvLiveState.setText("");
            } else if (status == -1) {
                tvLiveState.setText(R.string.toast_device_common_abnormal);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        mECDeviceApi = PTCApplication.deviceApi;
        // The row's DeviceItem extra is required here; its nickname and deviceSn are read with no
        // null check.
        mDeviceItem = (DeviceItem) getIntent().getSerializableExtra("DeviceItem");
        mVideoPath = getIntent().getStringExtra("video_path");
        ((TextView) findViewById(R.id.tv_title)).setText(mDeviceItem.nickname);
        tvLiveState = (TextView) findViewById(R.id.tv_live_state);
        tvRecording = (TextView) findViewById(R.id.tv_recording);
        tvClickTalk = (TextView) findViewById(R.id.tv_click_talk);
        tvClickRecord = (TextView) findViewById(R.id.tv_click_record);
        findViewById(R.id.iv_click_back).setOnClickListener(this);
        tvClickTalk.setOnClickListener(this);
        tvClickRecord.setOnClickListener(this);
        findViewById(R.id.tv_click_snapshot).setOnClickListener(this);

        QbVideoSurfaceView surfaceView = (QbVideoSurfaceView) findViewById(R.id.qb_video_surface_view);
        // The picture keeps 16:9 across the screen width.
        ViewGroup.LayoutParams params = findViewById(R.id.fl_live).getLayoutParams();
        // With a 1080-pixel-wide screen this gives 1080 * 9 / 16 = 607, because integer division
        // drops the half.
        params.height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
        findViewById(R.id.fl_live).setLayoutParams(params);
        mQbIMediaPlayer = surfaceView.mediaPlayer();
        // Stays on screen until the player reports status 3 or startPlay fails.
        tvLiveState.setText(R.string.key_live_connecting);
        startPlay();
    }

    /** Session, live stream service (type 0) and tunnel on an io thread, then the player. */
    private void startPlay() {
        Observable.just("").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                // On a session failure, the status is kept in startDeviceBean so onNext can show
                // it, and no service or tunnel is started.
                int status = ECDeviceApiHelpUitls.openSession();
                if (status != 0) {
                    startDeviceBean.setStatus(status);
                    return false;
                }
                // Closes any tunnel already open under this name before a new one is opened for
                // this camera.
                mECDeviceApi.tunnelClose(TUNNEL_NAME);
                // Short-circuits, so the tunnel is opened only after the stream service has
                // started; either one failing gives false.
                return StartDeviceUtils.startDeviceRtspServer(mECDeviceApi, mDeviceItem.deviceSn, (byte) 0, startDeviceBean)
                        && StartDeviceUtils.openDeviceTunnelForRtsp(mECDeviceApi, mDeviceItem.deviceSn, TUNNEL_NAME);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A thrown error is only logged, so the label keeps showing "connecting".
                LogUtil.e(TAG, "live view not opened: " + e);
            }

            @Override
            public void onNext(Boolean opened) {
                // The io work can finish after the user has left, so nothing is shown or started
                // on a dying screen.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (opened) {
                    play();
                } else {
                    LogUtil.d(TAG, "camera stream not opened, status " + startDeviceBean.getStatus());
                    tvLiveState.setText(R.string.toast_device_common_abnormal);
                    ECDeviceApiHelpUitls.showToast(mContext, VideoPlayActivity.this, startDeviceBean.getStatus(),
                            getString(R.string.toast_device_common_abnormal), getSupportFragmentManager(), true);
                }
            }
        });
    }

    private void play() {
        // The listener is added before start so the first status changes reach the label.
        mQbIMediaPlayer.parameters().addSetListener("play_status", mMediaPlayStatus);
        mQbIMediaPlayer.parameters().setCacheSaveEnable(getIntent().getBooleanExtra("cache_save_enable", false));
        mQbIMediaPlayer.parameters().setCachePlayCachedEnable(getIntent().getBooleanExtra("cache_play_cached_enable", false));
        mQbIMediaPlayer.setDataSource(mVideoPath);
        // Mute is on only when the extra is exactly the text "true"; a missing extra leaves the
        // sound on.
        mQbIMediaPlayer.setAudioMute("true".equals(getIntent().getStringExtra("audiomute")));
        mQbIMediaPlayer.start(this);
        // The picture shown last is kept per camera; the device list shows it.
        mQbIMediaPlayer.setLastFrameJpegPath(lastFrameFile());
    }

    private String lastFrameFile() {
        // Example: with deviceSn ABC123 this gives <files dir>/lastFrameABC123.jpg, one file per
        // camera.
        return getFilesDir().getAbsolutePath() + "/lastFrame" + mDeviceItem.deviceSn + ".jpg";
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_click_back) {
            finish();
        } else if (!mQbIMediaPlayer.isPlaying()) {
            showToast(getString(R.string.toast_live_not_playing));
        } else if (id == R.id.tv_click_talk) {
            doTalk();
        } else if (id == R.id.tv_click_record) {
            doRecord();
        } else if (id == R.id.tv_click_snapshot) {
            // The snapshot overwrites the per-camera last-frame file. A zero result also stores
            // the current time under "last_play_time" plus the serial number.
            if (mQbIMediaPlayer.screenShot(lastFrameFile()) == 0) {
                ADSharedPreferences.put(mContext, "last_play_time" + mDeviceItem.deviceSn, String.valueOf(System.currentTimeMillis()));
                showToast(getString(R.string.toast_live_snapshot_saved));
            }
        }
    }

    /** Talk on: the camera's speaker on, then the phone's microphone to the camera; talk off undoes both. */
    private void doTalk() {
        // Permission is checked only when turning talk on. Without it the request is made and this
        // call ends; onRequestPermissionsResult calls doTalk again once it is granted.
        if (!isTalking && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
            return;
        }
        // The target state is fixed before the async call, so the result is applied to the state
        // that was asked for.
        final boolean on = !isTalking;
        Observable.just("").map(new Func1<String, Integer>() {
            @Override
            public Integer call(String s) {
                // Runs on an io thread: the camera is told to switch talk on (1) or off (0) before
                // the phone's microphone is touched.
                return mECDeviceApi.setSetTalkOnoff(mDeviceItem.deviceSn, (byte) (on ? 1 : 0));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Integer status) {
                // A non-zero status leaves isTalking, the microphone and the button unchanged.
                if (status != 0) {
                    ECDeviceApiHelpUitls.showToast(mContext, VideoPlayActivity.this, status, getString(R.string.toast_device_common_abnormal));
                    return;
                }
                isTalking = on;
                if (on) {
                    mQbIMediaPlayer.talkingStart(1, 16, 8000);
                } else {
                    mQbIMediaPlayer.talkingStop();
                }
                tvClickTalk.setText(on ? R.string.key_live_talk_stop : R.string.key_live_talk);
                tvClickTalk.setBackgroundResource(on ? R.color.live_action_on : R.color.live_action_off);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for this screen's audio request retries talk; a denial does nothing
        // further.
        if (requestCode == REQUEST_AUDIO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doTalk();
        }
    }

    /** Record on writes the picture to a file; record off keeps it as a VideoRecord row. */
    private void doRecord() {
        // Each recording is named by the current milliseconds, so a new file is created for every
        // start.
        if (mRecordFile == null) {
            String name = String.valueOf(System.currentTimeMillis());
            String file = GetFileDir.getSystemFilePath(this, "record") + "/" + name + ".mp4";
            // If recordStart does not return 0, mRecordFile stays null and the controls below show
            // not recording.
            if (mQbIMediaPlayer.recordStart(file) == 0) {
                mRecordFile = file;
            }
        } else {
            mQbIMediaPlayer.recordStop();
            String name = FileUtils.getFileName(mRecordFile);
            // The row goes into the database named after the logged-in user's aliasId. The id is
            // null, the camera's serial number and nickname are stored, and the full path and file
            // name are kept.
            new DaoMaster(new DaoMaster.DevOpenHelper(mContext, RunningContext.getLoginTelInfo().mUserInfo.aliasId, null).getWritableDatabase())
                    .newSession().getVideoRecordDao()
                    .insert(new VideoRecord(null, mDeviceItem.deviceSn, mDeviceItem.nickname, mRecordFile, name));
            mRecordFile = null;
            showToast(getString(R.string.toast_live_record_saved));
        }
        // The controls are set from mRecordFile after both branches, so a failed start and a stop
        // look the same.
        boolean recording = mRecordFile != null;
        tvRecording.setVisibility(recording ? View.VISIBLE : View.GONE);
        tvClickRecord.setText(recording ? R.string.key_live_record_stop : R.string.key_live_record);
        tvClickRecord.setBackgroundResource(recording ? R.color.live_action_on : R.color.live_action_off);
    }

    /** Leaving stops a recording (keeping it), talk and the player, then closes the tunnel. */
    @Override
    protected void onDestroy() {
        // A recording in progress is stopped and saved the same way as a tap would save it, before
        // the player stops.
        if (mRecordFile != null) {
            doRecord();
        }
        if (isTalking) {
            mQbIMediaPlayer.talkingStop();
        }
        mQbIMediaPlayer.stop();
        // Copies the talk state for the worker thread; the camera is told to stop talk only if it
        // was on.
        final boolean talking = isTalking;
        new Thread() {
            @Override
            public void run() {
                if (talking) {
                    mECDeviceApi.setSetTalkOnoff(mDeviceItem.deviceSn, (byte) 0);
                }
                // Closed on a separate thread after the player has stopped, in the same order the
                // screen opened them.
                mECDeviceApi.tunnelClose(TUNNEL_NAME);
            }
        }.start();
        super.onDestroy();
    }
}
