/*
 * Gives typed names to entries of the inherited QbKeyValue store. Each String constant is a key,
 * and each get/set pair reads or writes one key through the inherited get/set, getInt/setInt,
 * getLong/setLong, getFloat/setFloat and getBoolean/setBoolean helpers. QbMediaPlayerProxy hands
 * its instance to the player it builds. As a result, settings such as data source, volume and
 * cache options sit next to reported state such as play status, position, buffering and audio
 * focus. Getters that pass a second argument supply their own default; the rest rely on the
 * one-argument helper's result for a missing key.
 */
package com.cynetec;

import android.os.Environment;

public class QbParameters extends QbKeyValue {
	public static final String KEY_VERSION = "version";
	public static final String KEY_MEDIA_DATA_SOURCE = "data_source";
	public static final String KEY_MEDIA_DATA_CACHE = "data_cache"; // 缓存文件路径
	/**
	 * Kept under a separate key from KEY_MEDIA_DATA_SOURCE, so writing one does not change the
	 * other; both getters pass "" as the default argument.
	 */
	public static final String KEY_MEDIA_DATA_SOURCE_INTERNAL = "data_source_internal";
	/**
	 * setPlayStatus and getPlayStatus store this as an int; the PLAY_STATUS_* constants below are
	 * the values this class defines for it.
	 */
	public static final String KEY_MEDIA_PALY_STATUS = "play_status";
	public static final String KEY_MEDIA_ERROR_CODE = "error_code";
	public static final String KEY_MEDIA_VIDEO_WIDTH = "video_width";
	public static final String KEY_MEDIA_VIDEO_HEIGHT = "video_height";
	public static final String KEY_MEDIA_AUDIO_MUTE = "audio_mute";
	public static final String KEY_MEDIA_AUDIO_VOLUME_LEFT = "audio_volume_left";
	public static final String KEY_MEDIA_AUDIO_VOLUME_RIGHT = "audio_volume_right";
	public static final String KEY_MEDIA_AUDIO_SESSION_ID = "audio_session_id"; // 视音频播放之后的session_id
	public static final String KEY_MEDIA_VIDEO_DECODE_FPS = "video_decode_fps";
	public static final String KEY_MEDIA_VIDEO_CACHED_DURATION = "video_cached_duration";
	public static final String KEY_MEDIA_AUDIO_CACHED_DURATION = "audio_cached_duration";
	public static final String KEY_MEDIA_BUFFER_UPDATE_PERCENT = "buffer_update_percent";
	public static final String KEY_MEDIA_SEEK_COMPLETE = "seek_complete";
	public static final String KEY_MEDIA_INFO = "info";
	public static final String KEY_MEDIA_CURRENT_POSITION = "current_position";
	public static final String KEY_MEDIA_DURATION = "duration";
	public static final String KEY_MEDIA_BIT_RATE = "bit_rate";
	public static final String KEY_MEDIA_DROP_FRMAE_RATE = "drop_frame_rate";
	public static final String KEY_MEDIA_VIDEO_RENDERING_START = "video_rendering_start";
	public static final String KEY_MEDIA_AUDIO_RENDERING_START = "audio_rendering_start";
	public static final String KEY_MEDIA_BUFFERING_START = "buffering_start"; // 是否正在缓冲
	// KEY_MEDIA_BUFFERING_START_WAIT_MILLISEC进入缓冲状态后，最多等待多长时间
	public static final String KEY_MEDIA_BUFFERING_START_WAIT_MILLISEC = "buffering_start_wait_millisec";
	public static final String KEY_MEDIA_METADATA_AUDIO_SAMPLE_RATE = "audio_sample_rate";
	public static final String KEY_MEDIA_METADATA_AUDIO_BIT_RATE = "audio_bit_rate";
	public static final String KEY_MEDIA_METADATA_VIDEO_BIT_RATE = "video_bit_rate";
	public static final String KEY_MEDIA_METADATA_VIDEO_FRAME_RATE = "video_frame_rate";
	public static final String KEY_MEDIA_IS_LOOPING = "is_looping";
	
	/**
	 * The five cache keys cover a directory (cache_path), a full file name, and three booleans for
	 * saving, playing from cache and whether a cached file exists; those three booleans are read
	 * with false as the default argument.
	 */
	public static final String KEY_MEDIA_CACHE_PLAY_CACHED_ENABLE = "cache_play_cached_enable";
	public static final String KEY_MEDIA_CACHE_PATH = "cache_path";
	public static final String KEY_MEDIA_CACHE_SAVE_ENABLE = "cache_save_enable";
	public static final String KEY_MEDIA_CACHE_FULL_FILENAME = "cache_full_filename";
	public static final String KEY_MEDIA_CACHE_IS_CACHED_EXISTS = "cache_is_cached_exists";
	public static final String KEY_MEDIA_LOG_LEVEL = "meida_log_level";

	/**
	 * These four keys hold telephony and audio-focus state; the three boolean ones are read with
	 * true as the default argument, and the focus-change one is read as a plain int.
	 */
	public static final String KEY_BROADCASTRECEIVER_TELEPHONY_IS_IDLE = "broadcastreceiver_telephony_is_idle";
	public static final String KEY_BROADCASTRECEIVER_AUDIO_FOCUS_ENABLE = "broadcastreceiver_audio_focus_enable";
	public static final String KEY_BROADCASTRECEIVER_AUDIO_FOCUS_IS_GAIN = "broadcastreceiver_audio_focus_is_gain";
	public static final String KEY_BROADCASTRECEIVER_AUDIO_FOCUS_FOCUS_CHANGE = "broadcastreceiver_audio_focus_focus_change";

	/**
	 * Play status values run in lifecycle order from IDLE 0 through COMPLETION 5, with ERROR at -1
	 * below them; this class stores whichever int is set and checks no transitions between them.
	 */
	public static final int PLAY_STATUS_ERROR = -1;
	public static final int PLAY_STATUS_IDLE = 0;
	public static final int PLAY_STATUS_PREPARING = 1;
	public static final int PLAY_STATUS_PREPARED = 2;
	public static final int PLAY_STATUS_PLAYING = 3;
	public static final int PLAY_STATUS_PAUSE = 4;
	public static final int PLAY_STATUS_COMPLETION = 5;

	/**
	 * Starts with no entries, so each getter's first result comes from its default argument or
	 * from the inherited helper's own fallback.
	 */
	public QbParameters() {

	}

	public String getVersion() {
		// The version string is read with "1.3.1" as the default argument, and no setter in this
		// class writes KEY_VERSION.
		return get(KEY_VERSION, "1.3.1");
	}

	public String getDataSource() {
		return get(KEY_MEDIA_DATA_SOURCE, "");
	}

	public void setDataCache(String dataCache) {
		set(KEY_MEDIA_DATA_CACHE, dataCache);
	}

	public String getDataCache() {
		return get(KEY_MEDIA_DATA_CACHE, "");
	}

	public void setDataSource(String dataSource) {
		set(KEY_MEDIA_DATA_SOURCE, dataSource);
	}

	public String getDataSourceInternal() {
		return get(KEY_MEDIA_DATA_SOURCE_INTERNAL, "");
	}

	public void setDataSourceInternal(String dataSourceInternal) {
		set(KEY_MEDIA_DATA_SOURCE_INTERNAL, dataSourceInternal);
	}

	public int getPlayStatus() {
		// No default argument is passed, so an unset status comes from getInt's own fallback
		// rather than from a chosen PLAY_STATUS_* value.
		return getInt(KEY_MEDIA_PALY_STATUS);
	}

	public void setPlayStatus(int playStatus) {
		setInt(KEY_MEDIA_PALY_STATUS, playStatus);
	}

	public int getErrorCode() {
		return getInt(KEY_MEDIA_ERROR_CODE);
	}

	public void setErrorCode(int errorCode) {
		setInt(KEY_MEDIA_ERROR_CODE, errorCode);
	}

	public int getVideoWidth() {
		// Width and height are stored as separate int keys; for example, setVideoWidth(1280) and
		// setVideoHeight(720) describe a 1280x720 frame.
		return getInt(KEY_MEDIA_VIDEO_WIDTH);
	}

	public void setVideoWidth(int videoWidth) {
		setInt(KEY_MEDIA_VIDEO_WIDTH, videoWidth);
	}

	public int getVideoHeight() {
		return getInt(KEY_MEDIA_VIDEO_HEIGHT);
	}

	public void setVideoHeight(int videoHeight) {
		setInt(KEY_MEDIA_VIDEO_HEIGHT, videoHeight);
	}

	public boolean getAudioMute() {
		// Read without a default argument, unlike getSeekComplete below, which passes false
		// explicitly.
		return getBoolean(KEY_MEDIA_AUDIO_MUTE);
	}

	public void setAudioMute(boolean audioMute) {
		setBoolean(KEY_MEDIA_AUDIO_MUTE, audioMute);
	}

	public float getAudioVolumeLeft() {
		// Each channel is read with 1.0f as the default argument, and left and right use separate
		// keys, so setting one leaves the other at its own value.
		return getFloat(KEY_MEDIA_AUDIO_VOLUME_LEFT, 1.0f);
	}

	public void setAudioVolumeLeft(float audioVolumeLeft) {
		setFloat(KEY_MEDIA_AUDIO_VOLUME_LEFT, audioVolumeLeft);
	}

	public float getAudioVolumeRight() {
		return getFloat(KEY_MEDIA_AUDIO_VOLUME_RIGHT, 1.0f);
	}

	public void setAudioVolumeRight(float audioVolumeRight) {
		setFloat(KEY_MEDIA_AUDIO_VOLUME_RIGHT, audioVolumeRight);
	}

	public int getBufferUpdatePercent() {
		// Stored as a plain int; nothing here limits it to a 0-100 range.
		return getInt(KEY_MEDIA_BUFFER_UPDATE_PERCENT);
	}

	public void setBufferUpdatePercent(int bufferUpdatePercent) {
		setInt(KEY_MEDIA_BUFFER_UPDATE_PERCENT, bufferUpdatePercent);
	}

	public boolean getSeekComplete() {
		return getBoolean(KEY_MEDIA_SEEK_COMPLETE, false);
	}

	public void setSeekComplete(boolean seekComplete) {
		setBoolean(KEY_MEDIA_SEEK_COMPLETE, seekComplete);
	}

	public boolean getVideoRenderingStart() {
		return getBoolean(KEY_MEDIA_VIDEO_RENDERING_START);
	}

	public void setVideoRenderingStart(boolean videoRenderingStart) {
		setBoolean(KEY_MEDIA_VIDEO_RENDERING_START, videoRenderingStart);
	}

	public boolean getAudioRenderingStart() {
		return getBoolean(KEY_MEDIA_AUDIO_RENDERING_START);
	}

	public void setAudioRenderingStart(boolean audioRenderingStart) {
		setBoolean(KEY_MEDIA_AUDIO_RENDERING_START, audioRenderingStart);
	}

	public boolean getBufferingStart() {
		// A boolean flag only; the wait limit that goes with it lives under a separate long key.
		return getBoolean(KEY_MEDIA_BUFFERING_START);
	}

	public void setBufferingStart(boolean bufferingStart) {
		setBoolean(KEY_MEDIA_BUFFERING_START, bufferingStart);
	}

	public long getBufferingStartWaitMillisec() {
		// The default argument 90000 is in milliseconds, so 90000 / 1000 gives a 90-second wait
		// limit.
		return getLong(KEY_MEDIA_BUFFERING_START_WAIT_MILLISEC, 90000);
	}

	public void setBufferingStartWaitMillisec(long millisec) {
		setLong(KEY_MEDIA_BUFFERING_START_WAIT_MILLISEC, millisec);
	}

	public int getMetaDataAudioSampleRate() {
		// Sample rate and frame rate are stored as int, while the two bit rates below use long.
		return getInt(KEY_MEDIA_METADATA_AUDIO_SAMPLE_RATE);
	}

	public void setMetaDataAudioSampleRate(int sampleRate) {
		setInt(KEY_MEDIA_METADATA_AUDIO_SAMPLE_RATE, sampleRate);
	}

	public long getMetaDataAudioBitRate() {
		return getLong(KEY_MEDIA_METADATA_AUDIO_BIT_RATE);
	}

	public void setMetaDataAudioBitRate(long bitRate) {
		setLong(KEY_MEDIA_METADATA_AUDIO_BIT_RATE, bitRate);
	}

	public long getMetaDataVideoBitRate() {
		return getLong(KEY_MEDIA_METADATA_VIDEO_BIT_RATE);
	}

	public void setMetaDataVideoBitRate(long bitRate) {
		setLong(KEY_MEDIA_METADATA_VIDEO_BIT_RATE, bitRate);
	}

	public int getMetaDataVideoFrameRate() {
		return getInt(KEY_MEDIA_METADATA_VIDEO_FRAME_RATE);
	}

	public void setMetaDataVideoFrameRate(int frameRate) {
		setInt(KEY_MEDIA_METADATA_VIDEO_FRAME_RATE, frameRate);
	}

	public long getCurrentPosition() {
		// Position and duration are stored as longs with no default argument; no relation between
		// them, such as position <= duration, is checked here.
		return getLong(KEY_MEDIA_CURRENT_POSITION);
	}

	public void setCurrentPosition(long currentPosition) {
		setLong(KEY_MEDIA_CURRENT_POSITION, currentPosition);
	}

	public long getDuration() {
		return getLong(KEY_MEDIA_DURATION);
	}

	public void setDuration(long duration) {
		setLong(KEY_MEDIA_DURATION, duration);
	}

	public long getVideoDecodeFPS() {
		// Stored as long to match the long that the player's getVideoDecodeFps returns.
		return getLong(KEY_MEDIA_VIDEO_DECODE_FPS);
	}

	public void setVideoDecodeFPS(long videoDecodeFPS) {
		setLong(KEY_MEDIA_VIDEO_DECODE_FPS, videoDecodeFPS);
	}

	public long getVideoCachedDuration() {
		// Video and audio cached durations use separate keys, so the buffer level of each stream
		// is tracked on its own.
		return getLong(KEY_MEDIA_VIDEO_CACHED_DURATION);
	}

	public void setVideoCachedDuration(long videoCachedDuration) {
		setLong(KEY_MEDIA_VIDEO_CACHED_DURATION, videoCachedDuration);
	}

	public long getAudioCachedDuration() {
		return getLong(KEY_MEDIA_AUDIO_CACHED_DURATION);
	}

	public void setAudioCachedDuration(long audioCachedDuration) {
		setLong(KEY_MEDIA_AUDIO_CACHED_DURATION, audioCachedDuration);
	}

	public long getBitRate() {
		return getLong(KEY_MEDIA_BIT_RATE);
	}

	public void setBitRate(long bitRate) {
		setLong(KEY_MEDIA_BIT_RATE, bitRate);
	}

	public long getDropFrameRate() {
		return getLong(KEY_MEDIA_DROP_FRMAE_RATE);
	}

	public long getAudioSessionID() {
		return getLong(KEY_MEDIA_AUDIO_SESSION_ID);
	}

	public void setAudioSessionID(long session_id) {
		setLong(KEY_MEDIA_AUDIO_SESSION_ID, session_id);
	}

	public boolean getIsLooping() {
		// Only a stored flag; nothing in this class applies looping to playback.
		return getBoolean(KEY_MEDIA_IS_LOOPING);
	}

	public void setIsLooping(boolean isLooping) {
		setBoolean(KEY_MEDIA_IS_LOOPING, isLooping);
	}

	public String getCachePath() {
		// The default is built on every call from Environment.getExternalStorageDirectory(), so it
		// follows the device's storage root; with a root of /sdcard it reads
		// /sdcard/qblive/cached.
		return get(KEY_MEDIA_CACHE_PATH, Environment.getExternalStorageDirectory().getPath() + "/qblive/cached");
	}

	public void setCachePath(String cachePath) {
		set(KEY_MEDIA_CACHE_PATH, cachePath);
	}

	public boolean getCacheSaveEnable() {
		return getBoolean(KEY_MEDIA_CACHE_SAVE_ENABLE, false);
	}

	public void setCacheSaveEnable(boolean enable) {
		setBoolean(KEY_MEDIA_CACHE_SAVE_ENABLE, enable);
	}

	public boolean getCachePlayCachedEnable() {
		return getBoolean(KEY_MEDIA_CACHE_PLAY_CACHED_ENABLE, false);
	}

	public void setCachePlayCachedEnable(boolean enable) {
		setBoolean(KEY_MEDIA_CACHE_PLAY_CACHED_ENABLE, enable);
	}

	public String getCacheFullFilename() {
		// The empty string is the default argument; no check ties this name to getCachePath.
		return get(KEY_MEDIA_CACHE_FULL_FILENAME, "");
	}

	public void setCacheFullFilename(String filename) {
		set(KEY_MEDIA_CACHE_FULL_FILENAME, filename);
	}

	public boolean getCacheIsCachedExists() {
		return getBoolean(KEY_MEDIA_CACHE_IS_CACHED_EXISTS, false);
	}

	public void setCacheIsCachedExists(boolean cacheIsCachedExists) {
		setBoolean(KEY_MEDIA_CACHE_IS_CACHED_EXISTS, cacheIsCachedExists);
	}

	public int getLogLevel() {
		// The log level is a plain int with no default argument and no range check.
		return getInt(KEY_MEDIA_LOG_LEVEL);
	}

	public void setLogLevel(int logLevel) {
		setInt(KEY_MEDIA_LOG_LEVEL, logLevel);
	}

	/**
	 * true,if telephony is in IDLE state; false,otherwise
	 * 
	 * @return
	 */
	public boolean getBroadcastReceiverTelephonyIsIdle() {
		// The default argument true makes idle the assumed telephony state when no value has been
		// stored.
		return getBoolean(KEY_BROADCASTRECEIVER_TELEPHONY_IS_IDLE, true);
	}

	public void setBroadcastReceiverTelephonyIsIdle(boolean isIdle) {
		setBoolean(KEY_BROADCASTRECEIVER_TELEPHONY_IS_IDLE, isIdle);
	}

	/**
	 * true,enable BroadcastReceiverAudioFocus; false,disable
	 * BroadcastReceiverAudioFocus
	 * 
	 * @return
	 */
	public boolean getBroadcastReceiverAudioFocusEnable() {
		// Enabled by default through the true default argument.
		return getBoolean(KEY_BROADCASTRECEIVER_AUDIO_FOCUS_ENABLE, true);
	}

	public void setBroadcastReceiverAudioFocusEnable(boolean enable) {
		setBoolean(KEY_BROADCASTRECEIVER_AUDIO_FOCUS_ENABLE, enable);
	}

	/**
	 * true,Gain the focus of audio; false,otherwise
	 * 
	 * @return
	 */
	public boolean getBroadcastReceiverAudioFocusIsGain() {
		// Also defaults to true, so focus counts as held until false is recorded.
		return getBoolean(KEY_BROADCASTRECEIVER_AUDIO_FOCUS_IS_GAIN, true);
	}

	public void setBroadcastReceiverAudioFocusIsGain(boolean isGain) {
		setBoolean(KEY_BROADCASTRECEIVER_AUDIO_FOCUS_IS_GAIN, isGain);
	}

	/**
	 * <pre>
	 * int AUDIOFOCUS_GAIN - Used to indicate a gain of audio focus, or a request of audio focus, of unknown duration.
	 * int AUDIOFOCUS_GAIN_TRANSIENT - Used to indicate a temporary gain or request of audio focus, anticipated to last a short time (expected duration is less than 5 seconds) and the focus source does not need to keep playback paused, or reduce its volume.
	 * int AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE - Used to indicate a temporary request of audio focus, anticipated to last a short time, and requesting the other sources to not play during that time.
	 * int AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK - Used to indicate a temporary request of audio focus, anticipated to last a short time, during which the other audio sources can keep on playing as the new source ducks their output.
	 * int AUDIOFOCUS_LOSS - Used to indicate a loss of audio focus of unknown duration.
	 * int AUDIOFOCUS_LOSS_TRANSIENT - Used to indicate a transient loss of audio focus.
	 * int AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK - Used to indicate a transient loss of audio focus where the loser of the audio focus can lower its output volume if it wants to continue playing (also referred to as "ducking"), as the new focus owner doesn't require others to be silent.
	 * </pre>
	 * 
	 * @return
	 */
	public int getBroadcastReceiverAudioFocusFocusChange() {
		// Read with no default argument; the stored int is the raw AudioManager focus-change code
		// and is not mapped to any other value.
		return getInt(KEY_BROADCASTRECEIVER_AUDIO_FOCUS_FOCUS_CHANGE);
	}

	/**
	 * AudioManager.AUDIOFOCUS_GAIN
	 * AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
	 * AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE
	 * AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
	 * AudioManager.AUDIOFOCUS_LOSS
	 * AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
	 * AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
	 * 
	 * @param focusChange
	 */
	public void setBroadcastReceiverAudioFocusFocusChange(int focusChange) {
		// Any int is stored as given; nothing here checks it against the AudioManager constants
		// listed above.
		setInt(KEY_BROADCASTRECEIVER_AUDIO_FOCUS_FOCUS_CHANGE, focusChange);
	}


	public String getInfo() {
		// Free-form info text, read with "" as the default argument.
		return get(KEY_MEDIA_INFO, "");
	}

	public void setInfo(String info) {
		set(KEY_MEDIA_INFO, info);
	}
}
