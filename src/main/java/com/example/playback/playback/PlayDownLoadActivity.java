package com.example.playback.playback;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.playback.R;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.bean.StartDeviceBean;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.StartDeviceUtils;

/**
 * Plays one video: a recorded or downloaded file on the phone (type 1), or a clip on the camera
 * (types 3, 4, 5) whose "Video_file" is rtsp://127.0.0.1:<port>/<name>. For a camera clip the
 * camera's stream service and the "rtspdownload" tunnel are opened first, off the main thread.
 * The title shows "Camera_name" and the "time" (or "date") extra; back closes the screen.
 */
@Route(path = "/playback/PlayDownLoadActivity")
public class PlayDownLoadActivity extends BaseActivity {

    private static final String TAG = "PlayDownLoadActivity";
    private static final String TUNNEL_NAME = "rtspdownload";

    private VideoView mVideoView;
    private ProgressBar mLoading;
    private TextView mMessage;
    private boolean mMute;
    private boolean mTunnelOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_download);
        mVideoView = findViewById(R.id.play_download_video);
        mLoading = findViewById(R.id.play_download_loading);
        mMessage = findViewById(R.id.play_download_message);
        TextView title = findViewById(R.id.play_download_title);
        TextView time = findViewById(R.id.play_download_time);
        findViewById(R.id.play_download_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String cameraName = getIntent().getStringExtra("Camera_name");
        String when = getIntent().getStringExtra("time");
        if (TextUtils.isEmpty(when)) {
            when = getIntent().getStringExtra("date");
        }
        title.setText(cameraName == null ? "" : cameraName);
        time.setText(when == null ? "" : when);
        mMute = "true".equals(getIntent().getStringExtra("audiomute"));

        final String source = getIntent().getStringExtra("Video_file");
        if (TextUtils.isEmpty(source)) {
            showMessage(getString(R.string.play_download_cannot_play));
            return;
        }
        String deviceSn = getIntent().getStringExtra("deviceId");
        DeviceItem deviceItem = (DeviceItem) getIntent().getSerializableExtra("DeviceItem");
        if (TextUtils.isEmpty(deviceSn) && deviceItem != null) {
            deviceSn = deviceItem.deviceSn;
        }
        if (source.startsWith("rtsp://") && !TextUtils.isEmpty(deviceSn)) {
            openTunnelThenPlay(deviceSn, source);
        } else {
            play(source);
        }
    }

    /** Session, stream service (type 1: recorded files) and tunnel, then playback on the main thread. */
    private void openTunnelThenPlay(final String deviceSn, final String source) {
        new Thread() {
            @Override
            public void run() {
                final StartDeviceBean bean = new StartDeviceBean();
                int status = ECDeviceApiHelpUitls.openSession();
                boolean ok = status == 0
                        && StartDeviceUtils.startDeviceRtspServer(PTCApplication.deviceApi, deviceSn, (byte) 1, bean)
                        && StartDeviceUtils.openDeviceTunnelForRtsp(PTCApplication.deviceApi, deviceSn, TUNNEL_NAME);
                final boolean opened = ok;
                final int failStatus = status != 0 ? status : bean.getStatus();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        mTunnelOpened = opened;
                        if (opened) {
                            play(source);
                        } else {
                            LogUtil.d(TAG, "camera stream not opened, status " + failStatus);
                            showMessage(getString(R.string.play_download_no_connection));
                            ECDeviceApiHelpUitls.showToast(PlayDownLoadActivity.this, PlayDownLoadActivity.this, failStatus,
                                    getString(R.string.play_download_no_connection), getSupportFragmentManager(), true);
                        }
                    }
                });
            }
        }.start();
    }

    private void play(String source) {
        mLoading.setVisibility(View.VISIBLE);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mLoading.setVisibility(View.GONE);
                if (mMute) {
                    mp.setVolume(0f, 0f);
                }
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showToast(getString(R.string.play_download_finished));
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.e(TAG, "player error " + what + "/" + extra);
                showMessage(getString(R.string.play_download_cannot_play));
                return true;
            }
        });
        mVideoView.setVideoPath(source);
        mVideoView.start();
    }

    private void showMessage(String text) {
        mLoading.setVisibility(View.GONE);
        mMessage.setText(text);
        mMessage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        mVideoView.stopPlayback();
        if (mTunnelOpened) {
            new Thread() {
                @Override
                public void run() {
                    PTCApplication.deviceApi.tunnelClose(TUNNEL_NAME);
                }
            }.start();
        }
        super.onDestroy();
    }
}
