/*
 * Wraps an IjkMediaPlayer behind the QbIMediaPlayer interface and mirrors its state into a shared
 * QbParameters store. start() registers the audio-focus and telephony receivers and then builds,
 * configures and asynchronously prepares a fresh native player; stop() tears it down on a
 * background thread and resets the shared keys. The play status in QbParameters drives every
 * control method: 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed, -1 error.
 * Player callbacks in IjkListener advance that status, auto-play once prepared, and rebuild the
 * player on completion when looping is requested. Reads of keys such as "duration" go through a
 * get listener, and receiver updates arrive through set listeners that pause playback.
 */
package com.cynetec;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.cynetec.broadcastreceiver.QbBroadcastReceiverAudioFocus;
import com.cynetec.broadcastreceiver.QbBroadcastReceiverTelephony;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaMeta;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class QbMediaPlayerIjk extends QbIMediaPlayer {
    private static final long SDK_START_TIME = System.currentTimeMillis();

    /**
     * Holds the surface and holder handed in before a player exists, so startIjk can attach them
     * to each newly created player.
     */
    private Handler mHandler = new Handler();
    private Surface mSurface;
    private SurfaceHolder mSurfaceHolder;
    private IjkMediaPlayer mIjkMediaPlayer;
    private QbParameters mParameters;
    private QbBroadcastReceiverAudioFocus mBroadcastReceiverAudioFocus;
    private QbBroadcastReceiverTelephony mBroadcastReceiverTelephony;
    private IjkListener mIjkListener;
    /**
     * True from a successful startIjk or startDownloadIjk until stop(), an error, or a completion
     * that does not restart; it blocks a second start and any data-source change in between.
     */
    private boolean mIsStart;
    /**
     * Last position requested through seekTo, before any end-of-stream adjustment;
     * getCurrentPosition falls back to it while the player reports no position, and stop() resets
     * it to 0.
     */
    private long mSeekToTime;

    /**
     * Answers reads of the eight keys registered in the constructor by querying the live player
     * and formatting the number as a decimal string; any other key yields null. With no player,
     * each getter reports 0, so "duration" reads "0".
     */
    private QbKeyValue.GetListener mKeyValueListener = new QbKeyValue.GetListener() {
        @Override
        public String onGet(String key, QbKeyValue keyValue) {
            String value = null;
            if (key.equals("current_position")) {
                value = long2str(getCurrentPosition());
            } else if (key.equals("duration")) {
                value = long2str(getDuration());
            } else if (key.equals("video_decode_fps")) {
                value = long2str(getVideoDecodeFps());
            } else if (key.equals("video_cached_duration")) {
                value = long2str(getVideoCachedDuration());
            } else if (key.equals("audio_cached_duration")) {
                value = long2str(getAudioCachedDuration());
            } else if (key.equals("audio_session_id")) {
                value = long2str(getAudioSessionId());
            } else if (key.equals("bit_rate")) {
                value = long2str(getBitRate());
            } else if (key.equals("drop_frame_rate")) {
                value = long2str(getDropFrameRate());
            }
            return value;
        }
    };

    /**
     * Reacts when the audio-focus receiver writes its gain flag: a "false" value pauses only if
     * the recorded focus change is a permanent AUDIOFOCUS_LOSS, so transient losses leave playback
     * running; "true" does nothing here.
     */
    private QbKeyValue.SetListener mKeyValueAudioFocusIsGainListener = new QbKeyValue.SetListener() {
        @Override
        public void onSet(String key, String value, QbKeyValue keyValue) {
            if (!Boolean.parseBoolean(value)) {
                if (mParameters.getBroadcastReceiverAudioFocusFocusChange() == AudioManager.AUDIOFOCUS_LOSS) {
                    pause();
                }
            }
        }
    };

    /**
     * Any value other than a case-insensitive "true" for the telephony idle flag, such as during a
     * call, pauses playback; nothing resumes it here.
     */
    private QbKeyValue.SetListener mKeyValueTelephonyIsIdleListener = new QbKeyValue.SetListener() {
        @Override
        public void onSet(String key, String value, QbKeyValue keyValue) {
            if (!Boolean.parseBoolean(value)) {
                pause();
            }
        }
    };

    /**
     * One get listener serves every readable key, because it dispatches on the key name; the two
     * set listeners connect the receivers' state changes to pause().
     */
    public QbMediaPlayerIjk(QbParameters param) {
        mParameters = param;
        mBroadcastReceiverAudioFocus = new QbBroadcastReceiverAudioFocus(param);
        mBroadcastReceiverTelephony = new QbBroadcastReceiverTelephony(param);
        mParameters.addGetListener("current_position", mKeyValueListener);
        mParameters.addGetListener("duration", mKeyValueListener);
        mParameters.addGetListener("video_decode_fps", mKeyValueListener);
        mParameters.addGetListener("video_cached_duration", mKeyValueListener);
        mParameters.addGetListener("audio_cached_duration", mKeyValueListener);
        mParameters.addGetListener("audio_session_id", mKeyValueListener);
        mParameters.addGetListener("bit_rate", mKeyValueListener);
        mParameters.addGetListener("drop_frame_rate", mKeyValueListener);
        mParameters.addSetListener("broadcastreceiver_telephony_is_idle", mKeyValueTelephonyIsIdleListener);
        mParameters.addSetListener("broadcastreceiver_audio_focus_is_gain", mKeyValueAudioFocusIsGainListener);
    }

    @Override
    public QbParameters parameters() {
        return mParameters;
    }

    /**
     * The surface is stored even when no player exists yet, so it is applied when startIjk builds
     * the next player.
     */
    @Override
    public void setSurface(Surface surface) {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setSurface(surface);
        }
        mSurface = surface;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setScreenOnWhilePlaying(true);
            mIjkMediaPlayer.setDisplay(sh);
        }
        mSurfaceHolder = sh;
    }

    /**
     * The flag is saved in parameters first, so it survives player rebuilds; onCompletion also
     * reads it to decide whether to restart.
     */
    @Override
    public void setLooping(boolean isLooping) {
        mParameters.setIsLooping(isLooping);
        updateLooping();
    }

    private void updateLooping() {
        if (mIjkMediaPlayer != null) {
            // The current looping setting is pushed to the player, both on and off.
            mIjkMediaPlayer.setLooping(mParameters.getIsLooping());
        }
    }

    @Override
    public boolean start(Context context) {
        // Refuses while already started. Any exception from the receivers or the player setup,
        // such as an IOException from setDataSource, triggers stop(), which releases partial
        // state, and the method returns false.
        if (!isStart()) {
            try {
                mBroadcastReceiverAudioFocus.start(context);
                mBroadcastReceiverTelephony.start(context);
                startIjk();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                stop();
            }
        }
        return false;
    }

    @Override
    public void stop() {
        // The asynchronous teardown returns at once; the old player is stopped and released on its
        // own thread while this method clears the shared state.
        stopIjk(false);

        mParameters.remove("error_code");
        mParameters.remove("seek_complete");
        mParameters.remove("video_rendering_start");
        clearMeteData();
        if (mIsStart) {
            mIsStart = false;
        }

        mSeekToTime = 0;

        mBroadcastReceiverAudioFocus.stop();
        mBroadcastReceiverTelephony.stop();
    }

    @Override
    public boolean isStart() {
        return mIsStart;
    }

    @Override
    public void play() {
        // Starting is allowed only from prepared or paused; in any other state the call just
        // refreshes the stream metadata.
        if (isPause() || isPrepared()) {
            mIjkMediaPlayer.start();
            mBroadcastReceiverAudioFocus.requestAudioFocusAtFocusLoss();
            mParameters.setPlayStatus(3);
        }
        updateMetaData();
    }

    @Override
    public void pause() {
        // Pausing during preparation sets status 4, which onPrepared reads as a request not to
        // auto-play.
        if (isPlaying() || isPrepared() || isPreparing()) {
            mIjkMediaPlayer.pause();
            mParameters.setPlayStatus(4);
        }
    }

    @Override
    public int recordStart(String path) {
        // Recording, noise-switch, talk-back and screenshot calls share one pattern: they reach
        // the native player only while it is playing or paused, and otherwise return -1 without
        // touching it.
        int ret = -1;
        if (isPlaying() || isPause()) {
            ret = mIjkMediaPlayer.recordStart(path);
        }
        return ret;
    }

    @Override
    public int recordStop() {
        int ret = -1;
        if (isPlaying() || isPause()) {
            ret = mIjkMediaPlayer.recordStop();
        }
        return ret;
    }

    @Override
    public int ns_switch(byte type) {
        int ret = -1;
        if (isPlaying() || isPause()) {
            ret =  mIjkMediaPlayer.ns_switch(type);
        }
        return ret;
    }

    @Override
    public int talkingStart(int channel, int bit, int sampleRate) {
        int ret = -1;
        if (isPlaying() || isPause()) {
            ret =  mIjkMediaPlayer.talkingStart(channel, bit, sampleRate);
        }
        return ret;
    }

    @Override
    public int talkingStop() {
        int ret = -1;
        if (isPlaying() || isPause()) {
            ret =  mIjkMediaPlayer.talkingStop();
        }
        return ret;
    }

    @Override
    public int talkingSend(byte[] data, int size) {
        int ret = -1;
        if (isPlaying() || isPause()) {
            ret =  mIjkMediaPlayer.talkingSend(data, size);
        }
        return ret;
    }

    @Override
    public int screenShot(String path) {
        int ret = -1;
        if (isPlaying() || isPause()) {
            ret =  mIjkMediaPlayer.screenShot(path);
        }
        return ret;
    }

    @Override
    public void setLastFrameJpegPath(String path) {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setLastFrameJpegPath(path);
        }
    }

    @Override
    public boolean isPreparing() {
        return mParameters.getPlayStatus() == 1;
    }

    @Override
    public boolean isPrepared() {
        return mParameters.getPlayStatus() == 2;
    }

    @Override
    public boolean isPlaying() {
        return mParameters.getPlayStatus() == 3;
    }

    @Override
    public boolean isPause() {
        return mParameters.getPlayStatus() == 4;
    }

    @Override
    public boolean isIdle() {
        return mParameters.getPlayStatus() == 0;
    }

    @Override
    public boolean setDataSource(String path) {
        // The path is only stored here; startIjk reads it, so a change made while started could
        // not take effect and is refused.
        if (mIsStart) {
            return false;
        } else {
            mParameters.setDataSource(path);
            return true;
        }
    }

    @Override
    public String getDataSource() {
        return mParameters.getDataSource();
    }

    /**
     * Does nothing without a player. Targets within 500 ms of the end are pulled back by 550 ms
     * and clamped at 0: with duration 10000, 9600 becomes 9050; with duration 600, 400 becomes 0.
     * Before preparation the duration is 0, so any non-negative target is pulled back this way.
     */
    @Override
    public void seekTo(long msec) {
        if (mIjkMediaPlayer != null) {
            // The unadjusted target is kept, so getCurrentPosition reports what the caller asked
            // for while the player has no position yet.
            mSeekToTime = msec;
            if (msec >= getDuration() - 500) {
                msec -= 550;
                if (msec < 0) {
                    msec = 0;
                }
            }
            mIjkMediaPlayer.seekTo(msec);
        }
    }

    @Override
    public long getCurrentPosition() {
        // A position of 0 or less, or a missing player, falls back to the last seek target; after
        // stop() that is 0.
        long position = mIjkMediaPlayer == null ? 0 : mIjkMediaPlayer.getCurrentPosition();
        if (position <= 0) {
            position = mSeekToTime;
        }
        return position;
    }

    @Override
    public long getDuration() {
        return mIjkMediaPlayer == null ? 0 : mIjkMediaPlayer.getDuration();
    }

    /**
     * Volume and mute are stored first, so both reach players created later through
     * updateAudioVolume in startIjk.
     */
    @Override
    public void setVolume(float left, float right) {
        mParameters.setAudioVolumeLeft(left);
        mParameters.setAudioVolumeRight(right);
        updateAudioVolume();
    }

    @Override
    public void setAudioMute(boolean is) {
        mParameters.setAudioMute(is);
        updateAudioVolume();
    }

    @Override
    public long getVideoDecodeFps() {
        // Truncates the decoder rate toward zero, so 24.9 frames per second reads as 24.
        return mIjkMediaPlayer == null ? 0 : float2long(mIjkMediaPlayer.getVideoDecodeFramesPerSecond());
    }

    @Override
    public long getVideoCachedDuration() {
        return mIjkMediaPlayer == null ? 0 : mIjkMediaPlayer.getVideoCachedDuration();
    }

    @Override
    public long getAudioCachedDuration() {
        return mIjkMediaPlayer == null ? 0 : mIjkMediaPlayer.getAudioCachedDuration();
    }

    @Override
    public int getAudioSessionId() {
        return mIjkMediaPlayer == null ? 0 : mIjkMediaPlayer.getAudioSessionId();
    }

    @Override
    public long getBitRate() {
        return mIjkMediaPlayer == null ? 0 : mIjkMediaPlayer.getBitRate();
    }

    public long getDropFrameRate() {
        // Scales the player's fraction to a whole percentage, truncating: 0.125 becomes 12.
        return mIjkMediaPlayer == null ? 0 : (long)(mIjkMediaPlayer.getDropFrameRate() * 100);
    }

    private void updateAudioVolume() {
        if (mIjkMediaPlayer != null) {
            // Mute takes precedence: the stored left and right volumes are kept but not applied
            // until mute is cleared.
            if (mParameters.getAudioMute()) {
                mIjkMediaPlayer.setVolume(0, 0);
            } else {
                mIjkMediaPlayer.setVolume(mParameters.getAudioVolumeLeft(), mParameters.getAudioVolumeRight());
            }
        }
    }

    /**
     * Always builds a new player, replaying stored settings on it in a fixed order: data source,
     * volume, looping, display, callbacks, then options, all before prepareAsync.
     */
    private void startIjk() throws IOException {
        mIjkMediaPlayer = new IjkMediaPlayer();
        mIjkMediaPlayer.setLogEnabled(true);

        /**数据源*/
        String path = mParameters.getDataSource();
        // The path actually handed to the player is recorded separately from the path the caller
        // set.
        mParameters.setDataSourceInternal(path);
        mIjkMediaPlayer.setDataSource(path);
        /**设置音频音量*/
        updateAudioVolume();
        /**设置循环播放*/
        updateLooping();
        /**设置surface显示*/
        if (mSurface != null) {
            // A Surface wins over a SurfaceHolder when both have been given.
            mIjkMediaPlayer.setSurface(mSurface);
        } else if (mSurfaceHolder != null) {
            mIjkMediaPlayer.setDisplay(mSurfaceHolder);
        }
        mIjkListener = new IjkListener();
        mIjkMediaPlayer.setOnInfoListener(mIjkListener);
        mIjkMediaPlayer.setOnPreparedListener(mIjkListener);
        mIjkMediaPlayer.setOnCompletionListener(mIjkListener);
        mIjkMediaPlayer.setOnErrorListener(mIjkListener);
        mIjkMediaPlayer.setOnVideoSizeChangedListener(mIjkListener);
        mIjkMediaPlayer.setOnBufferingUpdateListener(mIjkListener);
        mIjkMediaPlayer.setOnSeekCompleteListener(mIjkListener);
        /**设置缓存目录**/
        String cacheFilePath = mParameters.getDataCache();
        // An empty cache path turns caching off and clears the save path; any other value enables
        // caching into that directory.
        if (!cacheFilePath.isEmpty()) {
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "cacheEnable", 1L);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "downloadSavePath", cacheFilePath);
        } else {
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "cacheEnable", 0L);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "downloadSavePath", "");
        }
        // Forces normal playback, as opposed to the download-only mode startDownloadIjk selects.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "justDownload", 0L);
        /**启动播放*/
        mIjkMediaPlayer.prepareAsync();
        // Status and the started flag are set only after prepareAsync returns without throwing, so
        // a failed setup never looks started.
        mParameters.setPlayStatus(1);
        mIsStart = true;
    }

    /**
     * With sync true the player is torn down on the calling thread, as the callbacks need before
     * rebuilding; with false it is handed to a new thread so the caller does not wait. Either way
     * the field is cleared and the status returns to 0.
     */
    private void stopIjk(boolean sync) {
        if (mIjkMediaPlayer != null) {
            if (sync) {
                mIjkMediaPlayer.stop();
                mIjkMediaPlayer.resetListeners();
                mIjkMediaPlayer.reset();
                mIjkMediaPlayer.release();
            } else {
                new Thread(new Runnable(){
                    // The runnable copies the reference when it is created, before the field is
                    // set to null below, so the thread tears down the old player even if a new one
                    // is assigned meanwhile.
                    IjkMediaPlayer mMiedaPlayer = mIjkMediaPlayer;
                    @Override
                    public void run() {
                        mMiedaPlayer.stop();
                        mMiedaPlayer.resetListeners();
                        mMiedaPlayer.reset();
                        mMiedaPlayer.release();
                    }
                }).start();
            }
            mIjkMediaPlayer = null;
        }

        mParameters.setPlayStatus(0);
        mIjkListener = null;
    }

    /**
     * 开始下载
     * @param url 流媒体下载地址
     * @param filePath 下载的文件路径
     * @return 成功返回true，失败返回false
     */
    public boolean startDownload(String url, String filePath) {
        // Shares the started flag with start(), so playback and download cannot run at once;
        // failures call stop() and return false.
        if (!isStart()) {
            try {
                startDownloadIjk(url, filePath);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                stop();
            }
        }
        return false;
    }

    private void startDownloadIjk(String url, String filePath) throws IOException {
        if (!mIsStart) {
            // No surface, volume or looping is applied; the player only downloads into filePath,
            // with caching off. Once prepared, onPrepared still moves it through status 2 into
            // play().
            mIjkMediaPlayer = new IjkMediaPlayer();
            mParameters.setDataSourceInternal(url);
            mIjkMediaPlayer.setDataSource(url);

            mIjkListener = new IjkListener();
            mIjkMediaPlayer.setOnInfoListener(mIjkListener);
            mIjkMediaPlayer.setOnPreparedListener(mIjkListener);
            mIjkMediaPlayer.setOnCompletionListener(mIjkListener);
            mIjkMediaPlayer.setOnErrorListener(mIjkListener);
            mIjkMediaPlayer.setOnVideoSizeChangedListener(mIjkListener);
            mIjkMediaPlayer.setOnBufferingUpdateListener(mIjkListener);
            mIjkMediaPlayer.setOnSeekCompleteListener(mIjkListener);
            /**设置仅下载模式**/
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "justDownload", 1L);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "downloadSavePath", filePath);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "cacheEnable", 0L);

            mIjkMediaPlayer.prepareAsync();
            mParameters.setPlayStatus(1);
            mIsStart = true;
        }
    }

    /**
     * Copies per-stream figures into parameters: video streams give bit rate and frame-rate
     * numerator, audio streams give bit rate and sample rate, and timed-text streams are skipped.
     * With several streams of one type, the last one listed wins.
     */
    private void updateMetaData() {
        if (mIjkMediaPlayer != null) {
            Bundle bundle = mIjkMediaPlayer.getMediaMeta();
            if (bundle != null) {
                IjkMediaMeta meta = IjkMediaMeta.parse(bundle);
                if (meta != null) {
                    if (meta.mStreams != null) {
                        for (IjkMediaMeta.IjkStreamMeta stream : meta.mStreams) {
                            if (stream.mType.equalsIgnoreCase(IjkMediaMeta.IJKM_VAL_TYPE__VIDEO)) {
                                mParameters.setMetaDataVideoBitRate(stream.mBitrate);
                                mParameters.setMetaDataVideoFrameRate(stream.mFpsNum);
                            } else if (stream.mType.equalsIgnoreCase(IjkMediaMeta.IJKM_VAL_TYPE__AUDIO)) {
                                mParameters.setMetaDataAudioBitRate(stream.mBitrate);
                                mParameters.setMetaDataAudioSampleRate(stream.mSampleRate);
                            } else if (stream.mType.equalsIgnoreCase(IjkMediaMeta.IJKM_VAL_TYPE__TIMEDTEXT)) {
                            }
                        }
                    }
                }
            }
        }
    }

    private void clearMeteData() {
        mParameters.remove("audio_sample_rate");
        mParameters.remove("audio_bit_rate");
        mParameters.remove("video_bit_rate");
        mParameters.remove("video_frame_rate");
    }

    /**
     * Formats the value as a plain decimal string, such as -1 as "-1".
     */
    private String long2str(long l) {
        return Long.valueOf(l).toString();
    }
    private long float2long(float f) {
        return Float.valueOf(f).longValue();
    }

    private class IjkListener implements IMediaPlayer.OnPreparedListener,
            IMediaPlayer.OnInfoListener,
            IMediaPlayer.OnCompletionListener,
            IMediaPlayer.OnErrorListener,
            IMediaPlayer.OnVideoSizeChangedListener,
            IMediaPlayer.OnBufferingUpdateListener,
            IMediaPlayer.OnSeekCompleteListener {

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            Log.i("QbMediaPlayerIjk", "what=" + what + " extra=" + extra);
            // Buffering and rendering starts are flagged in parameters, and a metadata update
            // refreshes the stream figures; every code, handled or not, is also recorded through
            // setInfo.
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    mParameters.setBufferingStart(true);
                    if (mParameters.getBufferingStartWaitMillisec() > 0) {
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    mParameters.setBufferingStart(false);
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    mParameters.setAudioRenderingStart(true);
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    mParameters.setVideoRenderingStart(true);
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    updateMetaData();
                    break;
            }
            mParameters.setInfo(Integer.valueOf(what).toString());
            return false;
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            // The status passes through 5, then stopIjk sets it to 0, and a restart sets it to 1,
            // so with looping requested it ends at 1 and otherwise at 0.
            mParameters.setPlayStatus(5);
            // A restart happens only when looping is wanted and the native player was not looping
            // itself; a failed restart clears the started flag so start() can be called again.
            if (mParameters.getIsLooping() && !mIjkMediaPlayer.isLooping()) {
                try {
                    stopIjk(true);
                    startIjk();
                } catch (Exception e) {
                    e.printStackTrace();
                    mIsStart = false;
                }
            } else {
                stopIjk(true);
                mIsStart = false;
            }
        }
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // A pause issued while preparing is honoured: metadata is refreshed but playback is
            // not started and the status stays 4.
            if (isPause()) {
                updateMetaData();
                return;
            }
            // Status 2 must be set before play(), because play() starts only from the prepared or
            // paused state.
            mParameters.setPlayStatus(2);
            updateMetaData();
            play();
        }
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Marks the error in parameters and releases the player synchronously; returning true
            // tells the player the error was handled.
            mParameters.setPlayStatus(-1);
            mParameters.setErrorCode(-1);
            stopIjk(true);
            mIsStart = false;
            return true;
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            mParameters.setVideoWidth(width);
            mParameters.setVideoHeight(height);
        }

        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            mParameters.setBufferUpdatePercent(percent);
        }

        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            // The key is written and removed straight away, so it is not left set once this
            // callback returns.
            mParameters.setInt("seek_complete", 1);
            mParameters.remove("seek_complete");
        }
    }

    static {
        // Runs once when the class is initialised, so the native libraries are loaded before any
        // IjkMediaPlayer is constructed.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }
}
