/*
 * Abstract contract for a media player: lifecycle, display target, playback control, state
 * queries, statistics, recording and screenshots. It also has a talking channel whose start
 * parameters match the format values QbAudioCapture takes.
 */
package com.cynetec;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

public abstract class QbIMediaPlayer  {

    public abstract boolean start(Context context);
    public abstract void    stop();
    public abstract void    setDisplay(SurfaceHolder sh);
    public abstract void    setSurface(Surface surface);
    public abstract boolean setDataSource(String path);

    public abstract void setLooping(boolean looping);
    public abstract void setVolume(float leftVolume, float rightVolume);
    public abstract void setAudioMute(boolean mute);
    public abstract void pause();
    public abstract void play();
    public abstract void seekTo(long position);
    public abstract String getDataSource();
    /**
     * Key-value store exposed by the player; its typed accessors are what QbFun.calRate uses.
     */
    public abstract QbParameters parameters();
    public abstract boolean isIdle();
    public abstract boolean isStart();
    public abstract boolean isPreparing();
    public abstract boolean isPrepared();
    public abstract boolean isPlaying();
    public abstract boolean isPause();
    public abstract long getDuration();
    public abstract long getCurrentPosition();
    public abstract long getAudioCachedDuration();
    public abstract long getVideoCachedDuration();
    public abstract long getBitRate();
    public abstract long getVideoDecodeFps();
    public abstract int  getAudioSessionId();
    public abstract void setLastFrameJpegPath(String path);
    public abstract int  recordStart(String file);
    public abstract int  recordStop();
    public abstract int  screenShot(String file);
    public abstract int  ns_switch(byte level);

    public abstract int  talkingStart(int sample_rate, int channels, int sample_bits);
    /**
     * Takes a byte array and its length, the same shape as IAudioReceivor.onAudioCaptureData, so
     * capture chunks can be forwarded as they arrive.
     */
    public abstract int  talkingSend(byte[] pcm, int pcm_len);
    public abstract int  talkingStop();
}
