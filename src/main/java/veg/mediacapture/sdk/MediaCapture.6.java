package veg.mediacapture.sdk;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import veg.mediacapture.sdk.recordmc.CameraSurfaceRenderer;
import veg.mediacapture.sdk.recordmc.OffscreenSurfaceRenderer;
import veg.mediacapture.sdk.streaming.Session;
import veg.mediacapture.sdk.streaming.mp4.AudioPacket;
import veg.mediacapture.sdk.streaming.mp4.VideoFrame;
import veg.mediacapture.sdk.streaming.video.VideoStream;

// This file is an excerpt of the MediaCapture class. It covers frame delivery to the
// streaming, recording and transcoding threads, camera surface handling, audio sharing,
// zoom and flash control, and the stop and worker helper classes.
// Members used here but declared elsewhere in the class:
//   public synchronized void Start()
//   private synchronized boolean startRec()
//   private synchronized boolean stopRec(int is_cam_preview, int wait)
//   boolean is_streaming_started()
//   boolean is_recording_started()
//   boolean is_transcoding_started()
//   public void OnMediaCodecFrame(int stream_type, int width, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo)
//   public class RecThread extends ThreadHelper
//   public class StreamThread extends ThreadHelper
//   public enum CaptureNotifyCodes
public class MediaCapture extends FrameLayout
		implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback, InternalDataCallback {
	static MLog Log = null;
	public MediaCaptureCallback mCallback = null;
	protected MediaCaptureConfig	mConfig = null;
	private Session session;

	private GLSurfaceView mSurfaceView2 = null;
	private CameraSurfaceRenderer mRenderer;
	public enum CaptureState {Opening(0), Opened(1), Started(2), Paused(3), Stopped(4), Closing(5), Closed(6);
        private final int value;

		private static final Map<Integer, CaptureState> typesByValue = new HashMap<Integer, CaptureState>();

		static {
			for (CaptureState type : CaptureState.values()) {
				typesByValue.put(type.value, type);
			}
		}

		private CaptureState(int value) {
			this.value = value;
		}

		/**
		 * Returns null for a value not in the table.
		 */
		public static CaptureState forValue(int value) {
			return typesByValue.get(value);
		}

		public static int forType(CaptureState type) {
			return type.value;
		}
	}
	private boolean misRec = false;
	private static MediaCaptureAudioShare mAudioShare = null;
	public MediaCaptureHandler handler_msg = null;
	StopRecThread t_rec_stop_thread = null;
	Thread t_rec_stop = null;
	private boolean misCamPreview = false;
	int widthSurface = 0;
	int heightSurface = 0;
	boolean is_surface_ready = false;
	boolean misRestart = false;
	public static long MAX_DURATION_RESTART_SEC = 3600;
	private long	mstart_time_stat;
	CaptureState statePlayer;
	private ByteBuffer bbspspps = null;
	private StreamThread rtmp_thread = null;
	private StreamThread rtsp_thread = null;
	private RecThread rec_thread = null;
	private TranscodeVideo trans_thread = null;
	long	m_last_duration = 0;
	OffscreenSurfaceRenderer mOffscreenRenderer = null;
	@Override
	public void OnMediaFrameVideo(VideoFrame vf) {
		// config frame: keep SPS/PPS and start the consumer threads
		if ((vf.flags & 4) != 0) {
			// The SPS/PPS bytes are copied into a buffer this object owns. That one buffer goes to
			// every consumer, and is handed again to any consumer that starts later on a key
			// frame.
			bbspspps = ByteBuffer.allocate(vf.framebuf.remaining());
			bbspspps.put(vf.framebuf);

			if (rtmp_thread != null) {
				rtmp_thread.putSPSPPS(bbspspps);
				rtmp_thread.start();
			}
			if (rtsp_thread != null) {
				rtsp_thread.putSPSPPS(bbspspps);
				rtsp_thread.start();
			}
			if (rec_thread != null) {
				rec_thread.putSPSPPS(bbspspps);
				rec_thread.start();
			}
			if (trans_thread != null) {
				trans_thread.putSPSPPS(bbspspps);
				trans_thread.start(0);
			}
		}
		else {
			// Consumers not running when the config frame arrived start on the next key frame,
			// with the stored SPS/PPS first. Before any config frame bbspspps is null, and that
			// null is what gets passed.
			if (vf.is_key) {
				if (rtmp_thread != null && !rtmp_thread.is_started()) {
					rtmp_thread.putSPSPPS(bbspspps);
					rtmp_thread.start();
				}
				if (rtsp_thread != null && !rtsp_thread.is_started()) {
					rtsp_thread.putSPSPPS(bbspspps);
					rtsp_thread.start();
				}
				if (rec_thread != null && !rec_thread.is_started()) {
					rec_thread.putSPSPPS(bbspspps);
					rec_thread.start();
				}
				if (trans_thread != null && !trans_thread.is_started()) {
					trans_thread.putSPSPPS(bbspspps);
					trans_thread.start(0);
				}
			}

			if (is_streaming_started() || is_recording_started() || is_transcoding_started()) {
				if (trans_thread != null) {
					// The transcoder always gets its own copy, because the same frame also goes to
					// the recorder and streamers. The source is rewound so the copy covers
					// 0..limit; a limit of 4096 copies 4096 bytes.
					VideoFrame vf2 = new VideoFrame(vf);
					vf2.framebuf = ByteBuffer.allocate(vf.framebuf.limit());
					vf.framebuf.rewind();
					vf2.framebuf.put(vf.framebuf);
					trans_thread.putFrame(vf2);
				}

				if (is_recording_started()) {
					// If both recording and streaming run, the recorder gets a copy and the RTMP
					// and RTSP threads share the original object. If only recording runs, the
					// recorder takes the original with no copy.
					if (is_streaming_started()) {
						VideoFrame vf2 = new VideoFrame(vf);
						vf2.framebuf = ByteBuffer.allocate(vf.framebuf.limit());
						vf.framebuf.rewind();
						vf2.framebuf.put(vf.framebuf);
						rec_thread.putVideo(vf2);
					}
					else
						rec_thread.putVideo(vf);

				}
				if (is_streaming_started()) {
					if (rtmp_thread != null && rtmp_thread.is_started())
						rtmp_thread.putVideo(vf);
					if (rtsp_thread != null && rtsp_thread.is_started())
						rtsp_thread.putVideo(vf);
				}
				if (SystemClock.elapsedRealtime() - mstart_time_stat > 500) {
					mstart_time_stat = SystemClock.elapsedRealtime();
				}
			}
		}
	}

	@Override
	public void OnMediaFrameAudio(AudioPacket af) {
		if (is_streaming_started() || is_recording_started()) {
			if (is_recording_started()) {
				if (is_streaming_started()) {
					// Same sharing rule as for video. Only duration, pts and the payload bytes are
					// carried into the copy.
					AudioPacket af2 = new AudioPacket();
					af2.duration = af.duration;
					af2.pts = af.pts;
					af2.bb = ByteBuffer.allocate(af.bb.limit());
					af.bb.rewind();
					af2.bb.put(af.bb);
					rec_thread.putAudio(af2);
				} else
					rec_thread.putAudio(af);
			}
			if (is_streaming_started()) {
				if (rtmp_thread != null && rtmp_thread.is_started())
					rtmp_thread.putAudio(af);
				if (rtsp_thread != null && rtsp_thread.is_started())
					rtsp_thread.putAudio(af);
			}
		}
	}
	@Override
	public void OnUpdateDuration(long duration, boolean end) {
		m_last_duration = duration;
		if (mCallback != null)
			mCallback.OnCaptureStatus(MediaCapture.CaptureNotifyCodes.forType(MediaCapture.CaptureNotifyCodes.CAP_TIME));
		// Only below API 21, and only once while misRestart is set, recording is stopped with
		// is_cam_preview 1 after the threshold. Duration is divided by 1000 before comparing with
		// seconds, so with 3600: 3,599,999 gives 3599 and no restart, while 3,600,000 triggers it.
		if (Build.VERSION.SDK_INT < 21 && !misRestart && MAX_DURATION_RESTART_SEC <= m_last_duration/1000) {
			Log.v("=OnUpdateDuration need restart MAX_DURATION_RESTART_SEC=" + MAX_DURATION_RESTART_SEC + " m_last_duration sec=" + m_last_duration/1000);
			misRestart = true;
			stopRec(1, 0);
		}
	}

	@Override
	public void OnCameraDied() {
		Log.v("=OnCameraDied");
		stopRec(0, 0);
	}

	@Override
	public void OnCameraSurfaceReady(SurfaceTexture surface) {
		// Surface callbacks are posted to handler_msg, and the surface work runs in handleMessage.
		// These arg1 codes must match the cases there.
		Message msg= handler_msg.obtainMessage();
		msg.arg1 = 1242;
		msg.arg2 = 0;
		msg.obj = surface;
		handler_msg.sendMessage(msg);
	}
	@Override
	public void OnCameraSurfaceChanged(SurfaceTexture surface, int width, int height) {
		Message msg= handler_msg.obtainMessage();
		msg.arg1 = 1244;
		msg.arg2 = 0;
		msg.obj = surface;
		handler_msg.sendMessage(msg);
	}

	public void cameraSurfaceReady(SurfaceTexture surface) {
		Log.v("=>cameraSurfaceReady");
		// Sizes are reset so they are recomputed from the view, or the config, on every surface
		// creation.
		widthSurface = 0;
		heightSurface = 0;
		if (widthSurface == 0 || heightSurface == 0) {
			if (mSurfaceView2 != null) {
				// Orientation 0 keeps the view's width and height; any other value swaps them, so
				// a 1080x1920 view becomes 1920x1080.
				widthSurface = (mConfig.getVideoOrientation() == 0) ? mSurfaceView2.getWidth() : mSurfaceView2.getHeight();
				heightSurface =  (mConfig.getVideoOrientation() == 0) ? mSurfaceView2.getHeight() : mSurfaceView2.getWidth();
				Log.i("=cameraSurfaceReady surface aspect prevW=" + widthSurface + " prevH=" + heightSurface);
			} else {
				widthSurface = mConfig.getVideoWidth();
				heightSurface = mConfig.getVideoHeight();
			}
		}
		if (mRenderer != null)
			mRenderer.setCameraPreviewSize(widthSurface, heightSurface);
		// Cleared so preparePreview does not return early and does run stopRec.
		misCamPreview = false;
		handleSetSurfaceTexture(surface);
		is_surface_ready = true;
		try {
			preparePreview();
		}
		catch (RuntimeException e) {
			if (mCallback != null) {
				mCallback.OnCaptureStatus(MediaCapture.CaptureNotifyCodes
						.forType(MediaCapture.CaptureNotifyCodes.CAP_PREVIEW_START_FAILED));
			}
		}

		// If capture was already started when the surface arrived, it is started again with misRec
		// cleared.
		if (statePlayer == CaptureState.Started) {
			Log.v("=cameraSurfaceReady force Start");
			misRec = false;
			Start();
		}
		Log.v("<=cameraSurfaceReady");
	}
	private void preparePreview() {
		Log.v("=>preparePreview session=" + session);
		if (misCamPreview) {
			Log.v("<=preparePreview already done");
			return;
		}
		stopRec(1, 0);
		if (mCallback != null)
			mCallback.OnCaptureStatus(MediaCapture.CaptureNotifyCodes
					.forType(MediaCapture.CaptureNotifyCodes.CAP_SURFACE_CREATED));
	}

	private void handleSetSurfaceTexture(SurfaceTexture st) {
		st.setOnFrameAvailableListener(this);
		Log.v("handleSetSurfaceTexture SurfaceTexture=" + st);
		if (session != null) {
			VideoStream str = (VideoStream) session.getVideoTrack();
			if (str != null) {
				str.setPreviewTexture(st);
			}
		}
	}

	@Override
	public void OnRenderStateChanged(int newstate) {
		Log.v("=>OnRenderStateChanged newstate=" + newstate);
		// When the renderer reports state 0 while started, a 1243 message is posted. The handler
		// calls startRec only if streaming, recording or transcoding is configured.
		if (newstate == 0 && statePlayer == CaptureState.Started) {
			Log.v("=OnRenderStateChanged newstate=" + newstate + " force start!!! ");
			misRec = false;

			Message msg = handler_msg.obtainMessage();
			msg.arg1 = 1243;
			handler_msg.sendMessage(msg);
		}
		Log.v("<=OnRenderStateChanged newstate=" + newstate);
	}

	public void ApplyVideoBitrate(int newbr, boolean issec) {
		if (issec)
			mConfig.setSecVideoBitrate(newbr);
		else
			mConfig.setVideoBitrate(newbr);
		if (mRenderer != null) {
			mRenderer.ApplyBitrate(newbr, issec);
		}
		if (mOffscreenRenderer != null) {
			mOffscreenRenderer.ApplyBitrate(newbr, issec);
		}
	}

	public class MediaCaptureHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			Log.v("handleMessage arg1=" + msg.arg1);
			switch (msg.arg1) {
				case 1242: {
					cameraSurfaceReady((SurfaceTexture)msg.obj);
					break;
				} case 1243: {
					if (statePlayer == CaptureState.Started && (mConfig.isStreaming() || mConfig.isRecording() || mConfig.isTranscoding()))
						startRec();
					break;
				}
				case 1244: {
					if (mCallback != null)
						mCallback.OnCaptureStatus(MediaCapture.CaptureNotifyCodes
								.forType(MediaCapture.CaptureNotifyCodes.CAP_SURFACE_CHANGED));
					break;
				}
				// Posted by StopRecThread when it finishes.
				case 1234: {        /* recording stopped */
					stopRec(misCamPreview? 1 : 0, 0);
					break;
				} case 1235: {
					if (session != null) {
						VideoStream str = (VideoStream) session.getVideoTrack();
						if (str != null) {
							int val = 100;
							if (str != null) {
								val = str.getZoomVal();
							}

						}
					}
					break;
			    }
			}
		}
	}

	public static boolean isAudioShare() {
		return mAudioShare != null;
	}
	public static int startAudioShare(int audioSource,
										 int sampleRate, int channelConfig,
										 int audioFormat, int bufferSize,
										 MediaCaptureCallback mc) {
		// The share instance is created lazily, and every call reapplies the config. The last
		// caller's settings therefore replace earlier ones.
		if (mAudioShare == null)
			mAudioShare = MediaCaptureAudioShare.getInstance();
		mAudioShare.setConfig(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
		return mAudioShare.addAudioShare(mc);
	}
	/**
	 * This overload only joins an existing share and returns -1 if there is none.
	 */
	public static int startAudioShare(MediaCaptureCallback mc) {
		if (mAudioShare == null)
			return -1;
		return mAudioShare.addAudioShare(mc);
	}
	public static int stopAudioShare(MediaCaptureCallback mc) {
		if (mAudioShare == null)
			return -1;
		return mAudioShare.removeAudioShare(mc);
	}
	public static int pushAudioSharePacket(ByteBuffer bb, int len, long timestamp) {
		if (mAudioShare == null)
			return -1;
		else if (mAudioShare.audioSource != 171) {
			return -2;
		}
		return mAudioShare.pushAudioPacket(bb, len, timestamp);
	}
	public static int getAudioShare_Source() {
		if (mAudioShare == null)
			return -1;
		return mAudioShare.audioSource;
	}
	public static int getAudioShare_SampleRate() {
		if (mAudioShare == null)
			return -1;
		return mAudioShare.sampleRate;
	}
	public static int getAudioShare_Channels() {
		if (mAudioShare == null)
			return -1;
		return mAudioShare.channelConfig;
	}
	public static int getAudioShare_AudioFormat() {
		if (mAudioShare == null)
			return -1;
		return mAudioShare.audioFormat;
	}
	public static int getAudioShare_BufferSize() {
		if (mAudioShare == null)
			return -1;
		return mAudioShare.bufferSize;
	}

	/**
	 * Sets the media capture zoom param.
	 * @param zoom zoom value passed to the video stream
	 */
	public void setZoom(int zoom) {
		// Needs a session with a video track; there is no null check in these zoom and flash
		// methods.
		VideoStream str = (VideoStream)session.getVideoTrack();
		str.setZoom(zoom);
	}
	public int getZoom() {
		VideoStream str = (VideoStream)session.getVideoTrack();
		return str.getZoom();
	}

	public void setFlash(boolean state) {
		VideoStream str = (VideoStream)session.getVideoTrack();
		str.setFlashState(state);
	}
	public boolean getFlash( ) {
		VideoStream str = (VideoStream)session.getVideoTrack();
		return str.getFlashState();
	}

	class MediaExtractorWorker implements Runnable {
		MediaExtractor mediaExtractor = null;
		boolean configSent = false;
		boolean isRunning = true;
		boolean	isSecond = false;

		@Override
		public void run() {
			try {
				isSecond = Thread.currentThread().getName() == "MediaExtractorSec";
				mediaExtractor = new MediaExtractor();
				String deviceVideoSrcFilePath = !isSecond ? mConfig.getVideoSrcFilePath() : mConfig.getSecVideoSrcFilePath();
				mediaExtractor.setDataSource(deviceVideoSrcFilePath);
				int numTracks = mediaExtractor.getTrackCount();
				int h264TrackIndex;
				// The first AVC track is selected. If none exists, the index ends equal to
				// numTracks.
				for (h264TrackIndex = 0; h264TrackIndex < numTracks; h264TrackIndex++) {
					Log.d(Thread.currentThread().getName() + ": Found track " + h264TrackIndex + " " + mediaExtractor.getTrackFormat(h264TrackIndex).getString(MediaFormat.KEY_MIME));
					if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mediaExtractor.getTrackFormat(h264TrackIndex).getString(MediaFormat.KEY_MIME))) {
						mediaExtractor.selectTrack(h264TrackIndex);
						Log.d(Thread.currentThread().getName() + ": H264 track " + h264TrackIndex + " set");
						break;
					}
				}
				if (h264TrackIndex == numTracks) {
					Log.e("No H264 video track in file " + deviceVideoSrcFilePath);
					if (mCallback != null)
						mCallback.OnCaptureStatus(MediaCapture.CaptureNotifyCodes
								.forType(MediaCapture.CaptureNotifyCodes.CAP_FILESTREAM_START_FAILED));
					// Skips the read loop and goes straight to release.
					isRunning = false;
				}
				long prevTimestamp = 0;
				// Every sample is read into this one 1,000,000-byte buffer, reused on each
				// iteration.
				ByteBuffer inputBuffer = ByteBuffer.allocate(1000000);
				while (isRunning && !Thread.interrupted()) {
					MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
					info.size = mediaExtractor.readSampleData(inputBuffer, 0);
					if (info.size < 0) {
						// End of stream -- reset track and start again
						Log.e(Thread.currentThread().getName() + ": EOS, seek to start");
						mediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
						// Resetting prevTimestamp and configSent after looping makes the first
						// sync sample flagged as config again.
						mediaExtractor.advance();
						prevTimestamp = 0;
						configSent = false;
						continue;
					} else {
						info.flags = 0;
						// Every sync sample is a key frame, and only the first after a start or
						// loop also carries the config flag.
						if ((mediaExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
							info.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
							if (!configSent) {
								info.flags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
								configSent = true;
							}
						}
					}
					info.presentationTimeUs = mediaExtractor.getSampleTime();
					long sleep_time = 0;
					try {
						// Playback is paced by the gap between timestamps, slept in milliseconds;
						// a 33,366 us gap sleeps 33 ms. The first sample sleeps its full
						// timestamp, and backward steps sleep 0.
						sleep_time = (info.presentationTimeUs - prevTimestamp);
						if (sleep_time < 0) {
							Log.w("backward timestamps");
							sleep_time = 0;
						}
						Thread.sleep(sleep_time / 1000);
						prevTimestamp = info.presentationTimeUs;
					} catch (InterruptedException e) {
						e.printStackTrace();
						isRunning = false;
					}
					info.offset = 0;

					OnMediaCodecFrame(0,
							!isSecond ? mConfig.getVideoWidth() : mConfig.getSecVideoWidth() + 1, inputBuffer, info);
					mediaExtractor.advance();
				}
			}
			catch (IOException ioe) {
				if (mCallback != null)
					mCallback.OnCaptureStatus(MediaCapture.CaptureNotifyCodes
							.forType(MediaCapture.CaptureNotifyCodes.CAP_FILESTREAM_START_FAILED));
				ioe.printStackTrace();
			}
            Log.d(Thread.currentThread().getName() + ": Worker exited");
			// Reached after a normal exit or an IOException.
			mediaExtractor.release();
			mediaExtractor = null;
		}
	}

	/** Stops the capture session and notifies the handler that recording has ended.
	 *
	 */
	public class StopRecThread implements Runnable {
		@Override
		public void run() {
			Log.d("=>StopRecThread run()");

			// The session is stopped only if not interrupted. The reset and the 1234 message
			// always follow.
			if (!Thread.interrupted() && session != null) {
				session.stop();
				Log.v("=StopRecThread is_cam_preview=" + misCamPreview);
				session.getVideoTrack();
			}

			misRec = false;
			// Cleared so a later stop can create a new thread.
			t_rec_stop_thread = null;
			t_rec_stop = null;
			Message msg= handler_msg.obtainMessage();
			msg.arg1= 1234;
			handler_msg.sendMessage(msg);
			Log.d("<=StopRecThread run()");
		}
	}
}
