/*
 * Wraps a single QbIMediaPlayer, built as a QbMediaPlayerIjk in the constructor, and forwards
 * every playback, recording, snapshot and query call to it. When the wrapped player reference is
 * null, each call answers with a fixed fallback of -1, false, 0, "" or null. It also owns the
 * microphone side of two-way talk: talkingStart creates a QbAudioCapture that reports back to this
 * object. Each captured buffer arrives through onAudioCaptureData and goes out through talkingSend
 * to the wrapped player, and talkingStop tears the capture down.
 */
package com.cynetec;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

public class QbMediaPlayerProxy extends QbIMediaPlayer implements QbAudioCapture.IAudioReceivor {
	/**
	 * Set only between talkingStart and talkingStop and null otherwise; both methods test it to
	 * decide whether an earlier capture still has to be stopped.
	 */
	private QbAudioCapture audioCapture;

	/**
	 * 代理类对象
	 */
	private QbIMediaPlayer mMediaPlayer;

	/**
	 * parameters() below returns whatever the wrapped player reports, not a field of this class.
	 */
	public QbMediaPlayerProxy(QbParameters parameters, int type) {
		// type 未使用，始终创建 Ijk 播放器
		mMediaPlayer = new QbMediaPlayerIjk(parameters);
	}

	// QbIMediaPlayer.parameters()
	@Override
	public QbParameters parameters() {
		return mMediaPlayer == null ? null : mMediaPlayer.parameters();
	}

	// QbIMediaPlayer.start()
	@Override
	public boolean start(Context context) {
		// A second start while isStart() is already true returns false without touching the
		// wrapped player, so a started session is not restarted through this proxy.
		return this.isStart() ? false : mMediaPlayer.start(context);
	}

	// QbIMediaPlayer.stop()
	@Override
	public void stop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
	}

	// QbIMediaPlayer.isStart()
	@Override
	public boolean isStart() {
		return mMediaPlayer != null && mMediaPlayer.isStart();
	}

	// QbIMediaPlayer.play()
	@Override
	public void play() {
		if (mMediaPlayer != null) {
			mMediaPlayer.play();
		}
	}

	// QbIMediaPlayer.pause()
	@Override
	public void pause() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	// QbIMediaPlayer.recordStart()
	@Override
	public int recordStart(String recordFilePath) {
		// -1 is the shared "no player" result for every int-returning forwarder here; any other
		// value is whatever the wrapped player returns.
		int ret = -1;
		if (mMediaPlayer != null) {
			ret = mMediaPlayer.recordStart(recordFilePath);
		}
		return ret;
	}

	// QbIMediaPlayer.recordStop()
	@Override
	public int recordStop() {
		int ret = -1;
		if (mMediaPlayer != null) {
			ret = mMediaPlayer.recordStop();
		}
		return ret;
	}

	// QbIMediaPlayer.ns_switch()
	@Override
	public int ns_switch(byte param) {
		int ret = -1;
		if (mMediaPlayer != null) {
			ret = mMediaPlayer.ns_switch(param);
		}
		return ret;
	}

	// QbIMediaPlayer.talkingStart()
	@Override
	public int talkingStart(int format, int bps, int samprate) {
		int ret = -1;
		if (mMediaPlayer != null) {
			// 启动audio capture
			if (audioCapture != null) {
				// The previous capture is stopped before the field is replaced, so repeated
				// talkingStart calls do not leave an earlier recorder running with no reference
				// left to stop it.
				audioCapture.stopAudioRecord();
			}
			// Passing this as the receiver routes captured buffers into onAudioCaptureData; the
			// same format, bps and samprate go to both the capture and the wrapped player.
			audioCapture = new QbAudioCapture(this, format, bps, samprate);
			audioCapture.startAudioRecord();
			audioCapture.startCapture();
			// Capture is started before the wrapped player's talkingStart, and the returned code
			// comes only from the player.
			ret = mMediaPlayer.talkingStart(format, bps, samprate);
		}
		return ret;
	}

	// QbAudioCapture.IAudioReceivor.onAudioCaptureData()
	// audioCapture回调接口
	@Override
	public void onAudioCaptureData(byte[] data, int len) {
		// The int returned by talkingSend is discarded, so a failed send is not reported back to
		// the capture.
		talkingSend(data, len);
	}

	// QbIMediaPlayer.talkingStop()
	@Override
	public int talkingStop() {
		int ret = -1;
		if (mMediaPlayer != null) {
			// The player's talk is stopped first, then the capture; clearing the field lets the
			// next talkingStart skip its stop step.
			ret = mMediaPlayer.talkingStop();
			// audioCapture stop
			if (audioCapture != null) {
				audioCapture.stopAudioRecord();
				audioCapture = null;
			}
		}
		return ret;
	}

	// QbIMediaPlayer.talkingSend()
	@Override
	public int talkingSend(byte[] data, int len) {
		int ret = -1;
		if (mMediaPlayer != null) {
			ret = mMediaPlayer.talkingSend(data, len);
		}
		return ret;
	}

	// QbIMediaPlayer.screenShot()
	@Override
	public int screenShot(String jpegSavePath) {
		int ret = -1;
		if (mMediaPlayer != null) {
			ret = mMediaPlayer.screenShot(jpegSavePath);
		}
		return ret;
	}

	// QbIMediaPlayer.setLastFrameJpegPath()
	@Override
	public void setLastFrameJpegPath(String jpegSavePath) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setLastFrameJpegPath(jpegSavePath);
		}
	}

	// QbIMediaPlayer.isPreparing()
	@Override
	public boolean isPreparing() {
		// Every state query reports false when there is no wrapped player, so a missing player
		// looks neither idle, preparing, prepared, playing nor paused.
		return mMediaPlayer == null ? false : mMediaPlayer.isPreparing();
	}

	// QbIMediaPlayer.isPrepared()
	@Override
	public boolean isPrepared() {
		return mMediaPlayer == null ? false : mMediaPlayer.isPrepared();
	}

	// QbIMediaPlayer.isPlaying()
	@Override
	public boolean isPlaying() {
		return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
	}

	// QbIMediaPlayer.isPause()
	@Override
	public boolean isPause() {
		return mMediaPlayer == null ? false : mMediaPlayer.isPause();
	}

	// QbIMediaPlayer.isIdle()
	@Override
	public boolean isIdle() {
		return mMediaPlayer == null ? false : mMediaPlayer.isIdle();
	}

	// QbIMediaPlayer.setDataSource()
	@Override
	public boolean setDataSource(String paramString) {
		return mMediaPlayer == null ? false : mMediaPlayer.setDataSource(paramString);
	}

	// QbIMediaPlayer.getDataSource()
	@Override
	public String getDataSource() {
		// Unlike parameters(), which yields null, the missing-player case here yields an empty
		// string, so callers can use the result without a null check.
		return mMediaPlayer == null ? "" : mMediaPlayer.getDataSource();
	}

	// QbIMediaPlayer.setDisplay()
	@Override
	public void setDisplay(SurfaceHolder sh) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(sh);
		}
	}

	// QbIMediaPlayer.setSurface()
	@Override
	public void setSurface(Surface surface) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setSurface(surface);
		}
	}

	// QbIMediaPlayer.setLooping()
	@Override
	public void setLooping(boolean looping) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(looping);
		}
	}

	// QbIMediaPlayer.seekTo()
	@Override
	public void seekTo(long msec) {
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(msec);
		}
	}

	// QbIMediaPlayer.getCurrentPosition()
	@Override
	public long getCurrentPosition() {
		// The numeric getters from here down all fall back to 0 when there is no wrapped player.
		return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
	}

	// QbIMediaPlayer.getDuration()
	@Override
	public long getDuration() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
	}

	// QbIMediaPlayer.setVolume()
	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setVolume(leftVolume, rightVolume);
		}
	}

	// QbIMediaPlayer.setAudioMute()
	@Override
	public void setAudioMute(boolean mute) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setAudioMute(mute);
		}
	}

	// QbIMediaPlayer.getVideoDecodeFps()
	@Override
	public long getVideoDecodeFps() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getVideoDecodeFps();
	}

	// QbIMediaPlayer.getVideoCachedDuration()
	@Override
	public long getVideoCachedDuration() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getVideoCachedDuration();
	}

	// QbIMediaPlayer.getAudioCachedDuration()
	@Override
	public long getAudioCachedDuration() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getAudioCachedDuration();
	}

	// QbIMediaPlayer.getAudioSessionId()
	@Override
	public int getAudioSessionId() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getAudioSessionId();
	}

	// QbIMediaPlayer.getBitRate()
	@Override
	public long getBitRate() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getBitRate();
	}

}
