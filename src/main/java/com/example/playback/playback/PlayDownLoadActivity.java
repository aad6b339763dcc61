/*
 * Plays one video from a phone file or a camera clip, given by the "Video_file" extra. A camera
 * clip (an rtsp source with a known device) first goes through openTunnelThenPlay on a worker
 * thread. Once the tunnel is open, play starts the player and showCardActions offers download and
 * delete. Any other non-empty source goes to play directly. mTunnelOpened tells onDestroy whether
 * to close the tunnel. Player status changes drive the loading spinner, the messages and the
 * toasts.
 */
package com.example.playback.playback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cynetec.QbIMediaPlayer;
import com.cynetec.QbKeyValue;
import com.cynetec.QbVideoSurfaceView;
import com.example.playback.R;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.bean.StartDeviceBean;
import com.jalvadex.common.utils.DownLoadFilesUtils;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.StartDeviceUtils;

/**
 * Plays one video: a recorded or downloaded file on the phone (type 1), or a clip on the camera
 * (types 3, 4, 5) whose "Video_file" is rtsp://&lt;tunnel&gt;:&lt;port&gt;/&lt;name&gt;. For a camera clip the
 * camera's stream service and the "rtspdownload" tunnel are opened first, off the main thread;
 * the clip can then be downloaded to the phone (DownLoadFilesUtils keeps it in Downloaded videos)
 * and, by the camera's owner, deleted from its card ("delete_videos" tells the lists).
 * The title shows "Camera_name" and the "time" (or "date") extra; back closes the screen.
 */
@Route(path = "/playback/PlayDownLoadActivity")
public class PlayDownLoadActivity extends BaseActivity {

    private static final String TAG = "PlayDownLoadActivity";
    private static final String TUNNEL_NAME = "rtspdownload";

    private QbIMediaPlayer mPlayer;
    private ProgressBar mLoading;
    private TextView mMessage;
    private TextView mDown;
    /**
     * Taken from the "audiomute" extra; true only for the exact text "true".
     */
    private boolean mMute;
    /**
     * Set only on the main thread while the screen is alive. onDestroy closes the tunnel only when
     * this is true.
     */
    private boolean mTunnelOpened;
    /**
     * Keeps a second tap from starting a second download. Only a failure clears it.
     */
    private boolean mDownloading;
    private DeviceItem mDeviceItem;
    private String mVideoName;

    private final QbKeyValue.SetListener mPlayStatus = new QbKeyValue.SetListener() {
        @Override
        public void onSet(String k, String v, QbKeyValue sender) {
            int status = Integer.parseInt(v);
            // Status 3 hides the spinner and status 5 shows the finished toast. Any status other
            // than 3, 5 and -1 changes nothing.
            if (status == 3) {
                mLoading.setVisibility(View.GONE);
            } else if (status == 5) {
                showToast(getString(R.string.play_download_finished));
            } else if (status == -1) {
                LogUtil.e(TAG, "player error");
                showMessage(getString(R.string.play_download_cannot_play));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_download);
        mPlayer = ((QbVideoSurfaceView) findViewById(R.id.play_download_video)).mediaPlayer();
        mLoading = findViewById(R.id.play_download_loading);
        mMessage = findViewById(R.id.play_download_message);
        mDown = findViewById(R.id.play_download_down);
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
        // An empty or missing "time" falls back to "date"; if both are missing the time line is
        // blank.
        if (TextUtils.isEmpty(when)) {
            when = getIntent().getStringExtra("date");
        }
        mMute = "true".equals(getIntent().getStringExtra("audiomute"));
        mVideoName = getIntent().getStringExtra("VideoName");

        final String source = getIntent().getStringExtra("Video_file");
        String deviceSn = getIntent().getStringExtra("deviceId");
        mDeviceItem = (DeviceItem) getIntent().getSerializableExtra("DeviceItem");
        // Without a DeviceItem extra, one is built from "deviceId", "Camera_name" and "memberType"
        // (default 0). That type later decides whether delete is offered.
        if (mDeviceItem == null && !TextUtils.isEmpty(deviceSn)) {
            mDeviceItem = new DeviceItem();
            mDeviceItem.deviceSn = deviceSn;
            mDeviceItem.nickname = cameraName;
            mDeviceItem.type = getIntent().getIntExtra("memberType", 0);
        }
        // A missing "Camera_name" falls back to the device's nickname, and then to an empty title.
        if (cameraName == null && mDeviceItem != null) {
            cameraName = mDeviceItem.nickname;
        }
        title.setText(cameraName == null ? "" : cameraName);
        time.setText(when == null ? "" : when);
        // With no source the player is never started, but onDestroy still calls stop on it.
        if (TextUtils.isEmpty(source)) {
            showMessage(getString(R.string.play_download_cannot_play));
            return;
        }
        // An rtsp source with no device information is handed straight to the player, with no
        // tunnel opened.
        if (source.startsWith("rtsp://") && mDeviceItem != null) {
            openTunnelThenPlay(mDeviceItem.deviceSn, source);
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
                // Short-circuits: the stream service starts only after the session opens, and the
                // tunnel opens only after the service starts.
                boolean ok = status == 0
                        && StartDeviceUtils.startDeviceRtspServer(PTCApplication.deviceApi, deviceSn, (byte) 1, bean)
                        && StartDeviceUtils.openDeviceTunnelForRtsp(PTCApplication.deviceApi, deviceSn, TUNNEL_NAME);
                final boolean opened = ok;
                // Shows the session's status when the session failed, otherwise the status the
                // stream service left in the bean.
                final int failStatus = status != 0 ? status : bean.getStatus();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the screen closed while the tunnel was opening, onDestroy has already
                        // run with mTunnelOpened false. The tunnel is therefore closed here
                        // instead.
                        if (isFinishing() || isDestroyed()) {
                            if (opened) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        PTCApplication.deviceApi.tunnelClose(TUNNEL_NAME);
                                    }
                                }.start();
                            }
                            return;
                        }
                        mTunnelOpened = opened;
                        if (opened) {
                            play(source);
                            // Download and delete are offered only for camera clips whose tunnel
                            // opened, never for phone files.
                            showCardActions();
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
        // The spinner stays until the player reports status 3, or until showMessage hides it on an
        // error.
        mLoading.setVisibility(View.VISIBLE);
        mPlayer.parameters().addSetListener("play_status", mPlayStatus);
        mPlayer.parameters().setCacheSaveEnable(getIntent().getBooleanExtra("cache_save_enable", false));
        mPlayer.parameters().setCachePlayCachedEnable(getIntent().getBooleanExtra("cache_play_cached_enable", false));
        mPlayer.setDataSource(source);
        mPlayer.setAudioMute(mMute);
        mPlayer.start(this);
    }

    /** A clip on the camera can be downloaded (unless it already was) and, by the owner, deleted. */
    private void showCardActions() {
        // "isDown" marks a clip that is already on the phone, so no download button is shown for
        // it.
        if (!getIntent().getBooleanExtra("isDown", false)) {
            mDown.setVisibility(View.VISIBLE);
            mDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download();
                }
            });
        }
        // Delete is offered only when the device type is 1 and a clip name is known, since the
        // name is what gets removed.
        if (mDeviceItem.type == 1 && !TextUtils.isEmpty(mVideoName)) {
            View delete = findViewById(R.id.play_download_delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete();
                }
            });
        }
    }

    private void download() {
        if (mDownloading) {
            return;
        }
        mDownloading = true;
        // "DownLoadUrl" is used when given; otherwise the stream address itself is downloaded.
        String url = getIntent().getStringExtra("DownLoadUrl");
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("Video_file");
        }
        // The saved file is named by the clip's UTC time, yyyy-MM-dd_HH-mm-ss, as the Downloaded list reads it.
        String digits = mVideoName == null ? "" : mVideoName.replaceAll("\\D", "");
        // Example: "12345678901234" becomes "1234-56-78_90-12-34". With fewer than 14 digits in
        // the name, the file is named by the current milliseconds.
        String fileSave = digits.length() >= 14 ? digits.replaceFirst("(\\d{4})(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d).*", "$1-$2-$3_$4-$5-$6") : String.valueOf(System.currentTimeMillis());
        final Handler main = new Handler(Looper.getMainLooper());
        DownLoadFilesUtils.getInstance().startDownload(this, url, fileSave, mDeviceItem, getIntent().getIntExtra("position", 0),
                main, new DownLoadFilesUtils.DownLoadListener() {
                    @Override
                    public void progress(final int pro) {
                        // Progress is posted to the main thread before the button text is changed.
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                mDown.setText(getString(R.string.play_download_progress, pro));
                            }
                        });
                    }

                    @Override
                    public void sucessfull() {
                        mDown.setText(R.string.play_download_done);
                        // The click handler is removed and mDownloading stays true, so the button
                        // does nothing more after success.
                        mDown.setOnClickListener(null);
                        showToast(getString(R.string.play_download_done));
                    }

                    @Override
                    public void failed() {
                        // Clearing the flag and restoring the label lets the user try the download
                        // again.
                        mDownloading = false;
                        mDown.setText(R.string.play_download_down);
                        showToast(getString(R.string.play_download_failed));
                    }
                });
    }

    /** Deletes the clip from the camera's card; the lists hear "delete_videos" (playVideo 0: deleted). */
    private void delete() {
        showDialog("");
        // Colons become dashes before the file name is taken, and that name is used for both name
        // arguments of the delete call.
        final String name = FileUtils.getFileName(mVideoName.replace(":", "-"));
        new Thread() {
            @Override
            public void run() {
                int opened = ECDeviceApiHelpUitls.openSession();
                ECDeviceApiHelpUitls.FtpDownloadCreate(mDeviceItem, PlayDownLoadActivity.this);
                // If the session did not open, its status is reported and no delete is tried. The
                // FTP create and close calls run either way.
                final int status = opened != 0 ? opened : ECDeviceApiHelpUitls.FtpDownloadDeleteFile("ftp://127.0.0.1:2021/", name, name);
                ECDeviceApiHelpUitls.FtpDownloadClose();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        if (status != 0) {
                            // On failure the screen stays open and no broadcast is sent.
                            showToast(getString(R.string.key_account_face_fail));
                            return;
                        }
                        // Sent only after a successful delete, with the clip name and playVideo 0,
                        // just before the screen closes.
                        sendBroadcast(new Intent("delete_videos").putExtra("mVideoName", mVideoName).putExtra("playVideo", 0));
                        finish();
                    }
                });
            }
        }.start();
    }

    private void showMessage(String text) {
        mLoading.setVisibility(View.GONE);
        mMessage.setText(text);
        mMessage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only a playing player, so onResume restarts only what this pause stopped.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayer.isPause()) {
            mPlayer.play();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is stopped first; the tunnel is then closed on a worker thread, and only if
        // this screen opened it.
        mPlayer.stop();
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
