package veg.mediacapture.sdk;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"SameParameterValue", "unused"})
public class MediaCapture
				extends FrameLayout
				implements SurfaceTexture.OnFrameAvailableListener,
						   SurfaceHolder.Callback,
						   InternalDataCallback {
	// Static, so every instance shares the same context and logger.
	static protected transient Context mContext = null;
	static MLog Log = null;
	public MediaCaptureCallback mCallback = null;
	protected MediaCaptureConfig mConfig = null;
	public boolean m_record_new_segment = false;
	public boolean m_record_new_segment_sec = false;
	boolean is_statePlayer_changed = false;
	CaptureState statePlayer;
	// Main-side and secondary-side RTMP threads are separate. The one RTSP thread serves both
	// sides.
	private StreamThread rtmp_thread = null;
	private StreamThread rtmp_thread_sec = null;
	private StreamThread rtsp_thread = null;
	private MediaCapture.RecThread rec_thread = null;
	private MediaCapture.RecThread rec_thread_sec = null;
	private TranscodeVideo trans_thread = null;

	// Numeric codes run 0..6 in declaration order and map one-to-one through typesByValue.
	public enum CaptureState {
		Opening(0),
		Opened(1),
		Started(2),
		Paused(3),
		Stopped(4),
		Closing(5),
		Closed(6);
		private static final Map<Integer, CaptureState> typesByValue = new HashMap<Integer, CaptureState>();

		static {
			for(CaptureState type : CaptureState.values()) {
				typesByValue.put(type.value, type);
			}
		}

		private final int value;

		private CaptureState(int value) {
			this.value = value;
		}

		/**
		 * Returns null for any value outside 0..6.
		 */
		public static CaptureState forValue(int value) {
			return typesByValue.get(value);
		}

		public static int forType(CaptureState type) {
			return type.value;
		}

	}

	public synchronized void StopStreaming(int streamer_type) {
		// Only RTMP publish and RTSP server types are accepted. Any other value is logged and
		// ignored, with no flags changed.
		if((streamer_type != MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val()) && (streamer_type != MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val())) {
			Log.e("<=StopStreaming streamer_type=" + streamer_type + " ERROR unsupported type");
			return;
		}
		Log.i("=>StopStreaming streamer_type=" + streamer_type);
		mConfig._setStreamingOn(streamer_type, false, false);
		if((rtmp_thread != null) && (streamer_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val())) {
			// Each stream and record thread stop uses the same 10000 bound.
			rtmp_thread.stop(10000);
		}
		// The main-side flag drops only when both main stream types are off. The overall streaming
		// flag drops only when the secondary side has none on either.
		if(!mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), false) && (!mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), false))) {
			mConfig.setUseMainStreaming(false);
			if(!mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), true) && (!mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), true))) {
				mConfig.setStreaming(false);
				// The RTSP thread is shared: both the main and the secondary starts store it in
				// rtsp_thread with the secondary flag false. So it is stopped only when no stream
				// type is on for either side, never just because the main side went quiet.
				if(rtsp_thread != null) {
					rtsp_thread.stop(10000);
				}
			}
		}
		// Full teardown runs only when nothing is active: no streaming, recording, transcoding or
		// timeshift. Every stop method repeats this check, so any remaining activity keeps the
		// capture pipeline and the Started state alive.
		if(!mConfig.isStreaming() && !mConfig.isRecording() && !mConfig.isTranscoding() && (!isUseTimeshift())) {
			stopRec(1, 0);
			statePlayer = CaptureState.Stopped;
		}
		Log.i("<=StopStreaming streamer_type=" + streamer_type + " isS=" + this.mConfig.isStreaming() + " m=" + this.mConfig.isUseMainStreaming() + " s=" + this.mConfig.isUseSecStreaming());
	}

	public synchronized void StartStreaming() {
		Log.i("=>StartStreaming");
		// When streaming was off and secondary control is enabled, the secondary flag is reset
		// first, so this call starts only the main side.
		if(!this.mConfig.isStreaming() && this.mConfig.isUseSecControl()) {
			this.mConfig.setUseSecStreaming(false);
		}
		this.mConfig.setStreaming(true);
		this.mConfig.setUseMainStreaming(true);
		// A stream type is marked on only when its URL is non-empty. With both URLs empty,
		// streaming is flagged on but no stream thread is created in rec mode.
		this.mConfig._setStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), false, (this.mConfig.getUrl(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val()).length() > 0));
		this.mConfig._setStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), false, (this.mConfig.getUrl(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()).length() > 0));
		boolean is_rec_mode = isRec();
		// Outside rec mode the pipeline starts from idle. Stale recording and transcoding flags
		// are cleared first so startRec() brings up streaming only. In rec mode, only missing
		// threads whose type is on are created, and existing ones are reused.
		if(!is_rec_mode) {
			this.mConfig.setRecording(false);
			this.mConfig.setTranscoding(false);
			startRec();
		} else {
			if ((this.rtmp_thread == null) && (this.mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), false))) {
				this.rtmp_thread = new StreamThread(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), false);
			}
			if ((this.rtsp_thread == null) && (this.mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), false))) {
				this.rtsp_thread = new StreamThread(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), false);
			}
		}
		// Every start marks the state changed. The stops set Stopped but leave
		// is_statePlayer_changed untouched.
		this.statePlayer = CaptureState.Started;
		this.is_statePlayer_changed = true;
		Log.i("<=StartStreaming isS=" + this.mConfig.isStreaming() + " m=" + this.mConfig.isUseMainStreaming() + " s=" + this.mConfig.isUseSecStreaming());
	}

	public synchronized void StopStreaming() {
		Log.i("=>StopStreaming");
		// The overall streaming flag stays set only while secondary control is enabled and the
		// secondary side is still streaming.
		if(!this.mConfig.isUseSecControl() || (!this.mConfig.isUseSecStreaming())) {
			this.mConfig.setStreaming(false);
		}
		this.mConfig.setUseMainStreaming(false);
		if(this.rtmp_thread != null) {
			this.rtmp_thread.stop(10000);
		}
		if(!this.mConfig.isUseSecControl()) {
			if(this.rec_thread_sec != null) {
				this.rec_thread_sec.stop(10000);
			}
		}
		this.mConfig._setStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), false, false);
		this.mConfig._setStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), false, false);
		if(!this.mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), false) && (!this.mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), false))) {
			this.mConfig.setUseMainStreaming(false);
			if(!this.mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), true) && (!this.mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), true))) {
				this.mConfig.setStreaming(false);
				if(this.rtsp_thread != null) {
					this.rtsp_thread.stop(10000);
				}
			}
		}
		if(!this.mConfig.isStreaming() && !this.mConfig.isRecording() && !this.mConfig.isTranscoding() && (!isUseTimeshift())) {
			stopRec(1, 0);
			this.statePlayer = CaptureState.Stopped;
		}
		Log.i("<=StopStreaming isS=" + this.mConfig.isStreaming() + " m=" + this.mConfig.isUseMainStreaming() + " s=" + this.mConfig.isUseSecStreaming());
	}

	public synchronized void StartStreamingSec(int streamer_type) {
		if((streamer_type != MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val()) && (streamer_type != MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val())) {
			Log.e("<=StartStreamingSec streamer_type=" + streamer_type + " ERROR unsupported type");
			return;
		}
		Log.i("=>StartStreamingSec streamer_type=" + streamer_type);
		// If nothing was streaming, the main flag is cleared so a secondary start does not also
		// turn the main side on.
		if(!this.mConfig.isStreaming()) {
			this.mConfig.setUseMainStreaming(false);
		}
		this.mConfig.setStreaming(true);
		this.mConfig.setUseSecStreaming(true);
		this.mConfig._setStreamingOn(streamer_type, true, true);
		boolean is_rec_mode = isRec();
		if(!is_rec_mode) {
			this.mConfig.setRecording(false);
			this.mConfig.setTranscoding(false);
			startRec();
		} else {
			if ((this.rtmp_thread_sec == null) && (streamer_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val())) {
				this.rtmp_thread_sec = new StreamThread(streamer_type, true);
			}
			if ((this.rtsp_thread == null) && (streamer_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val())) {
				// The secondary side reuses the one RTSP server thread, built with the secondary
				// flag false, so it is the same object the main side creates and stops.
				this.rtsp_thread = new StreamThread(streamer_type, false);
			}
		}
		this.statePlayer = CaptureState.Started;
		this.is_statePlayer_changed = true;
		Log.i("<=StartStreamingSec streamer_type=" + streamer_type + " isS=" + this.mConfig.isStreaming() + " m=" + this.mConfig.isUseMainStreaming() + " s=" + this.mConfig.isUseSecStreaming());
	}

	public synchronized void StopStreamingSec(int streamer_type) {
		if((streamer_type != MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val()) && (streamer_type != MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val())) {
			Log.e("<=StopStreamingSec streamer_type=" + streamer_type + " ERROR unsupported type");
			return;
		}
		Log.i("=>StopStreamingSec streamer_type=" + streamer_type);
		this.mConfig._setStreamingOn(streamer_type, true, false);
		if((this.rtmp_thread_sec != null) && (streamer_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val())) {
			this.rtmp_thread_sec.stop(10000);
		}
		if(!this.mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), true) && (!this.mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), true))) {
			this.mConfig.setUseSecStreaming(false);
			if(!this.mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), false) && (!this.mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), false))) {
				this.mConfig.setStreaming(false);
				// The shared RTSP thread is stopped only when the type being stopped is RTSP and
				// neither side has any stream type left on. Stopping RTMP last leaves an idle RTSP
				// thread running.
				if ((this.rtsp_thread != null) && (streamer_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val())) {
					this.rtsp_thread.stop(10000);
				}
			}
		}
		if(!this.mConfig.isStreaming() && !this.mConfig.isRecording() && !this.mConfig.isTranscoding() && (!isUseTimeshift())) {
			stopRec(1, 0);
			this.statePlayer = CaptureState.Stopped;
		}
		Log.i("<=StopStreamingSec streamer_type=" + streamer_type + " isS=" + this.mConfig.isStreaming() + " m=" + this.mConfig.isUseMainStreaming() + " s=" + this.mConfig.isUseSecStreaming());
	}

	public synchronized void StartStreamingSec() {
		Log.i("=>StartStreamingSec");
		if(!this.mConfig.isStreaming()) {
			this.mConfig.setUseMainStreaming(false);
		}
		this.mConfig.setStreaming(true);
		this.mConfig.setUseSecStreaming(true);
		// The secondary side uses its own URL set from getUrlSec(). As with the main side, an
		// empty URL leaves that type off.
		this.mConfig._setStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), true, (this.mConfig.getUrlSec(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val()).length() > 0));
		this.mConfig._setStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), true, (this.mConfig.getUrlSec(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()).length() > 0));
		boolean is_rec_mode = isRec();
		if(!is_rec_mode) {
			this.mConfig.setStreaming(true);
			this.mConfig.setRecording(false);
			this.mConfig.setTranscoding(false);
			startRec();
		} else {
			if ((this.rtmp_thread_sec == null) && (this.mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), true))) {
				this.rtmp_thread_sec = new StreamThread(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), true);
			}
			if ((this.rtsp_thread == null) && (this.mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), true))) {
				this.rtsp_thread = new StreamThread(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), false);
			}
		}
		this.statePlayer = CaptureState.Started;
		this.is_statePlayer_changed = true;
		Log.i("<=StartStreamingSec isS=" + this.mConfig.isStreaming() + " m=" + this.mConfig.isUseMainStreaming() + " s=" + this.mConfig.isUseSecStreaming());
	}

	public synchronized void StopStreamingSec() {
		Log.i("=>StartStreamingSec");
		this.mConfig.setUseSecStreaming(false);
		if(!this.mConfig.isUseMainStreaming()) {
			this.mConfig.setStreaming(false);
		}
		if(this.rtmp_thread_sec != null) {
			this.rtmp_thread_sec.stop(10000);
		}
		this.mConfig._setStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), true, false);
		this.mConfig._setStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), true, false);
		if(!this.mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), true) && (!this.mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), true))) {
			this.mConfig.setUseSecStreaming(false);
			if(!this.mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), false) && (!this.mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), false))) {
				this.mConfig.setStreaming(false);
				if(this.rtsp_thread != null) {
					this.rtsp_thread.stop(10000);
				}
			}
		}
		if(!this.mConfig.isStreaming() && !this.mConfig.isRecording() && !this.mConfig.isTranscoding() && (!isUseTimeshift())) {
			stopRec(1, 0);
			this.statePlayer = CaptureState.Stopped;
		}
		Log.i("<=StopStreamingSec isS=" + this.mConfig.isStreaming() + " m=" + this.mConfig.isUseMainStreaming() + " s=" + this.mConfig.isUseSecStreaming());
	}

	public void SetRecordingNewSegment() {
		this.m_record_new_segment = true;
		// Without secondary control a new segment is requested for both recorders at once. These
		// flags are plain unsynchronized fields set outside the monitor.
		if(!this.mConfig.isUseSecControl()) {
			this.m_record_new_segment_sec = true;
		}
	}

	public void SetRecordingNewSegmentSec() {
		this.m_record_new_segment_sec = true;
	}

	public synchronized void StartRecording() {
		Log.i("=>StartRecording");
		if(!this.mConfig.isRecording() && this.mConfig.isUseSecControl()) {
			this.mConfig.setUseSecRecord(false);
		}
		this.mConfig.setRecording(true);
		this.mConfig.setUseMainRecording(true);
		boolean is_rec_mode = isRec();
		if(!is_rec_mode) {
			this.mConfig.setStreaming(false);
			this.mConfig.setTranscoding(false);
			startRec();
		} else {
			if(this.rec_thread == null) {
				this.rec_thread = new MediaCapture.RecThread();
			}
			// Without secondary control the secondary recorder follows the main one. It is created
			// here only if the secondary record flag is already set.
			if(!this.mConfig.isUseSecControl() && mConfig.isUseSecRecord() && ( this.rec_thread_sec == null)) {
				this.rec_thread_sec = new MediaCapture.RecThread();
				this.rec_thread_sec.setSecondaryMode(true);
			}
		}
		this.statePlayer = CaptureState.Started;
		this.is_statePlayer_changed = true;
		Log.i("<=StartRecording isR=" + this.mConfig.isRecording() + " m=" + this.mConfig.isUseMainRecording() + " s=" + this.mConfig.isUseSecRecord());
	}

	public synchronized void StopRecording() {
		Log.i("=>StopRecording");
		// Recording stays flagged on only while secondary control is enabled and the secondary
		// recorder is active.
		if(!this.mConfig.isUseSecControl() || (!this.mConfig.isUseSecRecord())) {
			this.mConfig.setRecording(false);
		}
		this.mConfig.setUseMainRecording(false);
		if(this.rec_thread != null) {
			this.rec_thread.stop(10000);
		}
		if(!this.mConfig.isUseSecControl()) {
			if (this.rec_thread_sec != null) {
				this.rec_thread_sec.stop(10000);
			}
		}
		if(!this.mConfig.isStreaming() && !this.mConfig.isRecording()&& !this.mConfig.isTranscoding() && (!isUseTimeshift())) {
			stopRec(1, 0);
			this.statePlayer = CaptureState.Stopped;
		}
		Log.i("<=StopRecording isR=" + this.mConfig.isRecording() + " m=" + this.mConfig.isUseMainRecording() + " s=" + this.mConfig.isUseSecRecord());
	}

	public synchronized void StartRecordingSec() {
		Log.i("=>StartRecordingSec");
		if(!this.mConfig.isRecording()) {
			this.mConfig.setUseMainRecording(false);
		}
		this.mConfig.setRecording(true);
		this.mConfig.setUseSecRecord(true);
		boolean is_rec_mode = isRec();
		if(!is_rec_mode) {
			this.mConfig.setStreaming(false);
			this.mConfig.setTranscoding(false);
			startRec();
		} else {
			if(this.rec_thread_sec == null) {
				this.rec_thread_sec = new MediaCapture.RecThread();
				this.rec_thread_sec.setSecondaryMode(true);
			}
		}
		this.statePlayer = CaptureState.Started;
		this.is_statePlayer_changed = true;
		Log.i("<=StartRecordingSec isR=" + this.mConfig.isRecording() + " m=" + this.mConfig.isUseMainRecording() + " s=" + this.mConfig.isUseSecRecord());
	}

	public synchronized void StopRecordingSec() {
		Log.i("=>StopRecordingSec");
		this.mConfig.setUseSecRecord(false);
		// The overall recording flag drops only when the main recorder is also off.
		if(!this.mConfig.isUseMainRecording()) {
			this.mConfig.setRecording(false);
		}
		if(this.rec_thread_sec != null) {
			this.rec_thread_sec.stop(10000);
		}
		if(!this.mConfig.isStreaming() && !this.mConfig.isRecording() && !this.mConfig.isTranscoding() && (!isUseTimeshift())) {
			stopRec(1, 0);
			this.statePlayer = CaptureState.Stopped;
		}
		Log.i("<=StopRecordingSec isR=" + this.mConfig.isRecording() + " m=" + this.mConfig.isUseMainRecording() + " s=" + this.mConfig.isUseSecRecord());
	}

	public synchronized void StartTranscoding() {
		Log.i("=>StartTranscoding");
		this.mConfig.setTranscoding(true);
		final boolean is_rec_mode = isRec();
		if(!is_rec_mode) {
			this.mConfig.setStreaming(false);
			this.mConfig.setRecording(false);
			startRec();
		} else {
			// A transcode thread is created only for the VT_HW_DEC transcode type. For other types
			// only the flag is set.
			if((this.trans_thread == null) && (this.mConfig.getTransType() == MediaCaptureConfig.CaptureTransType.VT_HW_DEC)) {
				this.trans_thread = new TranscodeVideo(MediaCapture.mContext, this.mConfig, this.mCallback);
			}
		}
		this.statePlayer = CaptureState.Started;
		this.is_statePlayer_changed = true;
		Log.i("<=StartTranscoding");
	}

	public synchronized void StopTranscoding() {
		Log.i("=>StopTranscoding");
		this.mConfig.setTranscoding(false);
		if (this.trans_thread != null) {
			// Unlike the stream and record threads, the transcode thread is stopped with no
			// timeout argument.
			this.trans_thread.stop();
		}
		if(!this.mConfig.isStreaming() && !this.mConfig.isRecording() && !this.mConfig.isTranscoding() && (!isUseTimeshift())) {
			stopRec(1, 0);
			this.statePlayer = CaptureState.Stopped;
		}
		Log.i("<=StopTranscoding");
	}

	// Formats seconds as HH:MM:SS:FF (frame always 0); -1 gives null.
	public static String get_clip_str(long val) {
		String s;
		if(val == -1L) {
			s = null;
		} else {
			// Example: 3725 gives hour 1, min (3725-3600)/60 = 2, sec 5, giving "01:02:05:00".
			// Values of 360000 or more widen the hour field, as in "100:00:00:00". Other negative
			// inputs give negative fields rather than null.
			long hour = val / 3600L;
			long min = (val - hour * 3600L) / 60L;
			long sec = val - hour * 3600L - min * 60L;
			int frame = 0;
			s = String.format("%02d:%02d:%02d:%02d", hour, min, sec, frame);
		}
		return s;
	}

	// Formats seconds as HH:MM:SS; -1 gives null.
	public static String get_clip_str2(long val) {
		String s;
		if(val == -1L) {
			s = null;
		} else {
			long hour = val / 3600L;
			long min = (val - hour * 3600L) / 60L;
			long sec = val - hour * 3600L - min * 60L;
			s = String.format("%02d:%02d:%02d", hour, min, sec);
		}
		return s;
	}

	// Formats seconds as HH:MM; -1 gives null.
	public static String get_clip_str3(long val) {
		String s;
		if(val == -1L) {
			s = null;
		} else {
			// Seconds are dropped without rounding, so 3725 gives "01:02" and 3599 gives "00:59".
			long hour = val / 3600L;
			long min = (val - hour * 3600L) / 60L;
			s = String.format("%02d:%02d", hour, min);
		}
		return s;
	}

	// The surface callbacks only log and change no state.
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("=surfaceChanged holder=" + holder + " format=" + format + " width=" + width + " height=" + height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("=surfaceCreated holder=" + holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("=surfaceDestroyed holder=" + holder);
	}
}
