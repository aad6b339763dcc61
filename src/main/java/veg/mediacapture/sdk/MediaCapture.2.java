package veg.mediacapture.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import veg.mediacapture.sdk.MediaCaptureConfig.CaptureSources;
import veg.mediacapture.sdk.MediaCaptureConfig.StreamerTypes;
import veg.mediacapture.sdk.recordmc.AudioEncoderCore;
import veg.mediacapture.sdk.recordmc.CameraSurfaceRenderer;
import veg.mediacapture.sdk.recordmc.OffscreenSurfaceRenderer;
import veg.mediacapture.sdk.streaming.Session;
import veg.mediacapture.sdk.streaming.SessionBuilder;

public class MediaCapture extends FrameLayout implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback, InternalDataCallback {
    public enum CaptureState {
        /**
         * Object state enumeration
         */
        Opening(0), Opened(1), Started(2), Paused(3), Stopped(4), Closing(5), Closed(6);

        private final int value;
        /**
         * Maps each state's int value back to the state. forValue returns null for a value with no
         * state.
         */
        private static final Map<Integer, CaptureState> typesByValue = new HashMap<>();

        static {
            CaptureState[] states = values();

            for (CaptureState type : states) {
                typesByValue.put(type.value, type);
            }
        }

        CaptureState(int value) {
            this.value = value;
        }

        public static CaptureState forValue(int value) {
            return typesByValue.get(value);
        }

        public static int forType(CaptureState type) {
            return type.value;
        }
    }

    static MLog Log = null;
    private CameraSurfaceRenderer mRenderer;
    public MediaCaptureCallback mCallback = null;
    protected MediaCaptureConfig mConfig = null;
    protected Thread mCaptureThread = null;
    private MediaCaptureWorker captureWorker = null;
    protected WaitNotify            waitStartOpenThread     = new WaitNotify();
    private GLSurfaceView mSurfaceView2 = null;

    /**
     * These statuses are static, so they are shared by all instances. -1 means no status reported
     * yet.
     */
    public static int sSTREAM_STATUS = -1;
    public static int sSTREAM_STATUS_SEC = -1;
    public static int sSTREAM_STATUS_RTSP = -1;
    public static int sREC_STATUS = -1;
    public static int sREC_STATUS_SEC = -1;
    private StreamThread            rtmp_thread     = null;
    private StreamThread            rtmp_thread_sec     = null;

    private StreamThread rtsp_thread = null;
    private MediaProjectionManager  mProjectionManager = null; // MediaProjectionManager available only from Android 5.0 (API 21)
    private int                     mPermissionRequestResult = -1;
    private Intent                  mPermissionRequestData   = null;
    /**
     * This asks at most once, because mProjectionManager is set before the request and is only
     * cleared by Close. The context must be an Activity. The result arrives through the Activity,
     * which should pass it to SetPermissionRequestResults.
     */
    public synchronized void RequestPermission(Context mContext)
    {
        if (android.os.Build.VERSION.SDK_INT >= 21 && mConfig.getCaptureSource() == CaptureSources.PP_MODE_VIRTUAL_DISPLAY.val())
        {

            Log.e("RequestPermission " );
            if (mProjectionManager == null) {
                mProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                if (mConfig.getCaptureSource() == CaptureSources.PP_MODE_VIRTUAL_DISPLAY.val()) {
                    Log.i("Request the permission for media projection");
                    ((Activity) mContext).startActivityForResult(mProjectionManager.createScreenCaptureIntent(), 1);
                }
            }
        }
    }
    public synchronized void SetPermissionRequestResults(int result,Intent data)
    {
        Log.e("SetPermissionRequestResults " + result + " " + data);
        mPermissionRequestResult = result;
        mPermissionRequestData   = data;
    }

    /**
     * The context is static, so it is shared by all instances.
     */
    protected transient static Context mContext;
    public boolean USE_RTSP_SERVER;
    private Session session = null;

    /**
     * Returns -1 without changes if a capture thread already exists. A null config keeps the one
     * from an earlier Open.
     */
    public synchronized int Open(MediaCaptureConfig streamConfig,MediaCaptureCallback callback) {
        int result = 0; //ok
        Log.i("=>Open " + this);
        if (mCaptureThread != null)
        {
            Log.e("<=Open err(-1) " + this);
            result = -1;
        } else {
            if (streamConfig != null) {
                mConfig = new MediaCaptureConfig(streamConfig);
            }
            init_cam_defaults();

            mConfig.print();

            USE_RTSP_SERVER = false;
            if (mConfig.getStreamType() == StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()) {
                USE_RTSP_SERVER = true;
                Log.i("=Open USE_RTSP_SERVER:" + USE_RTSP_SERVER + " StreamType:" + mConfig.getStreamType());
            }
            captureWorker = new MediaCaptureWorker(this, false);
            mCallback = callback;
            load_defaults();
            if (mIS_WINDOW  ) {

                ViewTreeObserver vto = getViewTreeObserver();
                // The view's size is only known after layout, so the preview surface is built in a
                // one-shot layout callback. The listener removes itself first so it runs only
                // once.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                        @Override
                        public void onGlobalLayout()
                        {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            int     srcW = getMeasuredWidth();
                            int     srcH = getMeasuredHeight();

                            int     orientation = getResources().getConfiguration().orientation;
                            boolean is_land  = true;
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                is_land = false;
                            }
                            Log.i("=Open OnGlobalLayoutListener srcW=" + srcW + " srcH=" + srcH  + " orient land=" + is_land + " mConfig.getVideoOrientation()=" + mConfig.getVideoOrientation());

                            // With a zero dimension, no orientation swap is done. If both are
                            // zero, the configured video size is used. If only one is zero, the
                            // surface is treated as square, for example 0x720 becomes 720x720.
                            if (srcW == 0 || srcH == 0)
                            {
                                if (srcW == 0 && srcH == 0) {
                                    srcW = mConfig.getVideoWidth();
                                    srcH = mConfig.getVideoHeight();
                                }
                                else {
                                    if (srcW <= 0)
                                    {
                                        srcW = srcH;
                                    }
                                    if (srcH <= 0)
                                    {
                                        srcH = srcW;
                                    }
                                }

                                Log.i("=Open OnGlobalLayoutListener 4 change srcW=" + srcW + " srcH=" + srcH + " orient land=" + is_land + " mConfig.getVideoOrientation()=" + mConfig.getVideoOrientation());
                            }
                            else {


                                 // Orientation 0 expects a landscape view and any other value
                                 // expects a portrait one. When the device disagrees, width and
                                 // height are swapped. For example, a portrait 1080x1920 view with
                                 // orientation 0 is handled as 1920x1080.
                                 if ((mConfig.getVideoOrientation() == 0 && !is_land) || (mConfig.getVideoOrientation() != 0 && is_land))
                                 {
                                     int tw = srcW;
                                     srcW = srcH;
                                     srcH = tw;
                                 }
                            }

                            int baseW;
                            int baseH;

                            baseW = mConfig.getVideoWidth();
                            baseH = mConfig.getVideoHeight();

                            Log.i("=Open surface aspect preview baseW=" + baseW + " baseH=" + baseH);

                            double baseRatio = (double) baseW / (double) baseH;
                            double actualRatio = (double) srcW / (double) srcH;

                            int newW;
                            int newH;

                            // preview surface setup
                            mSurfaceView2 = new GLSurfaceView(mContext);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);

                            // Scaled preview keeps the configured aspect ratio and fits it inside
                            // the view. With a 1280x720 base (ratio about 1.78), a 2400x1080 view
                            // is wider, so height is kept and the preview becomes 1920x1080. A
                            // 1920x1200 view is narrower, so width is kept and the preview becomes
                            // 1920x1080.
                            if (mConfig.getPreviewScaleType() > 0) {

                                if (actualRatio > baseRatio) {
                                    // scale by max vertical
                                    newH    = srcH;
                                    newW    = (int) ((double) newH * baseRatio);
                                } else {
                                    // scale by max horizontal
                                    newW    = srcW;
                                    newH    = (int) ((double) newW / baseRatio);
                                }
                                params.width  = newW;
                                params.height = newH;
                                params.gravity = Gravity.CENTER;
                                params.setMargins(srcW - (newW/2), 0, srcW - (newW /2), 0);
                                Log.i("=Open surface aspect newW=" + newW + " newH=" + newH);

                            }

                            //  pp_offscreen is rendered outside of UI with own render class, without preview surface
                            if (mConfig.getCaptureSource() != CaptureSources.PP_MODE_OFFSCREEN_SURFACE.val()) {

                                // now setup confirmed preview surface
                                MediaCapture.this.addView(mSurfaceView2, params);
                                Log.d("=Open mSurfaceView2=" + mSurfaceView2);
                                // GLSurfaceView requires the GLES version to be chosen before
                                // setRenderer.
                                mSurfaceView2.setEGLContextClientVersion(2);     // select GLES20
                                mRenderer = new CameraSurfaceRenderer(mContext, mConfig, MediaCapture.this, mCallback);

                                mSurfaceView2.setRenderer(mRenderer);
                                // setRenderMode is only valid after setRenderer. In this mode a
                                // frame is drawn only when a render is requested.
                                mSurfaceView2.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                            }
                        }
                });
            }

                Log.i("=Open: capture source: " + mConfig.getCaptureSource());
            if (mConfig.getCaptureSource() == CaptureSources.PP_MODE_OFFSCREEN_SURFACE.val()) {

                mOffscreenRenderer = new OffscreenSurfaceRenderer(mContext, mConfig, MediaCapture.this, mCallback);

            }

            // setup session streamer
            SessionBuilder session_builder = SessionBuilder.getInstance();
            // If building the session fails, session stays null, and Close checks for that.
            try {
                session = session_builder.build();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //  audio only modes - when video disabled
            if (mConfig.isCaptureAudio() && !mConfig.isCaptureVideo())
            {
                Log.w("=Open audio only mode!");
                audioCapture = new AudioEncoderCore(mContext, mConfig, MediaCapture.this, this.mCallback);
            }

            mCaptureThread = new Thread(captureWorker, "MediaCaptureThread");
            mCaptureThread.start();

            // Open blocks here until the capture worker signals that it has started. The wait
            // holds this object's monitor, so Close, Start and the other synchronized methods
            // cannot run until the worker signals.
            waitStartOpenThread.wait("Wait start open thread... ");
            Log.i("<=Open " + this);
        }

     return result;
    }


  /**
   * Recording and streaming are stopped first, then the audio encoder is stopped and released,
   * then the worker, preview view and offscreen renderer are shut down.
   */
  public synchronized void Close() {
      Log.i("=>Close");

      stopRec(0,1);

      if (audioCapture != null)
      {
          audioCapture.stop();
          audioCapture.release();
          audioCapture = null;
      }

      if (mCaptureThread != null && captureWorker != null) {

          // check weather thread is still binded to a decoder native pointer
          if (!mCaptureThread.isAlive() && captureWorker != null && captureWorker.player_inst[0] == 0) {
              mCaptureThread = null;
              captureWorker = null;
              Log.e("<=Close. Already closed.");
              return;
          }
          // The worker is asked to finish, then polled every 100 ms. The loop ends when the worker
          // clears player_inst[0] or resets finish. There is no timeout, so a worker that never
          // does either keeps Close, and the monitor, blocked.
          captureWorker.finish = true;
          try {
              Log.e("join to worker thread...");
              do {
                  Thread.sleep(100);
              } while (captureWorker.player_inst[0] != 0 && captureWorker.finish == true);

          } catch (Exception e) {
              Log.e("Problem stopping thread: " + e);
          }

          mCaptureThread = null;
          captureWorker = null;

          if (mSurfaceView2 != null) {
              MediaCapture.this.removeView(mSurfaceView2);
              mSurfaceView2 = null;
          }

          if ( mOffscreenRenderer != null) {
              mOffscreenRenderer.Close();
              mOffscreenRenderer = null;
          }

            if (session != null) {
                session.flush();
            }

            if (mProjectionManager != null)
            {
                mProjectionManager = null;
            }

          statePlayer = CaptureState.Closed;
          Log.i("<=Close");
      }
      else {
          Log.e("<=Close. No closing due: " + mCaptureThread + "," + captureWorker);
      }
  }

  long m_last_duration = 0;
  public boolean mIS_WINDOW = true;
  boolean is_statePlayer_changed = false;
  AudioEncoderCore audioCapture = null;
  OffscreenSurfaceRenderer mOffscreenRenderer = null;

  CaptureState  statePlayer;
  public CaptureState getState() {
      return statePlayer;
  }

  @Deprecated
  public int getRTMPStatus()
  {
      return getStreamStatus(1);
  }
    /**
     *  Status of the default stream type
     * @return
     */
  public int getStreamStatus()
  {

      // The default stream is RTMP publish when that is the configured type, and RTSP server
      // otherwise, including when no config is set yet.
      return getStreamStatus( mConfig != null &&
                              mConfig.getStreamType() == StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val() ?
                                                         StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val() : StreamerTypes.STREAM_TYPE_RTSP_SERVER.val());

  }

  public int getStreamStatus(int streamer_type)
  {
                      if (streamer_type == StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val()) {
                          return sSTREAM_STATUS;
                      }
                      else {
                          return sSTREAM_STATUS_RTSP;
                      }
  }

  public int getStreamStatusSec()
  {
      return sSTREAM_STATUS_SEC;
  }
  public int getRECStatus()
  {
      return sREC_STATUS;
  }
  public int getRECStatusSec()
  {
      return sREC_STATUS_SEC;
  }


  public long getDuration()
  {
      return m_last_duration;

  }

    public int getVideoPackets()
    {
        return getVideoPackets( mConfig != null && mConfig.getStreamType() == StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val() ?
                StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val() : StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(),false);
    }

    public int getAudioPackets()
    {
        return getAudioPackets( mConfig != null && mConfig.getStreamType() == StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val() ?
                StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val() : StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(),false);
    }
    public long getLastVideoPTS()
    {
        return getLastVideoPTS( mConfig != null && mConfig.getStreamType() == StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val() ?
                StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val() : StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(),false);
    }
    public long getLastAudioPTS()
    {
        return getLastAudioPTS( mConfig != null && mConfig.getStreamType() == StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val() ?
                StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val() : StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(),false);
    }

    public int getStatReconnectCount()
    {
        return getStatReconnectCount( mConfig != null &&
                                      mConfig.getStreamType() == StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val() ?
                                      StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val() : StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), false);
    }

    /**
     * Returns null until streaming has started. per_instance selects the secondary thread only for
     * RTMP; RTSP has a single thread.
     */
    private StreamThread _getStreamer(int streamer_type, boolean per_instance)
    {
       if (!is_streaming_started()) {
           return null;
       }

       if (streamer_type == StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val()) {
           return (per_instance ? rtmp_thread_sec : rtmp_thread);
       }
       else { // RTSP by default
           return rtsp_thread;
       }
    }

    /**
     * These per-streamer statistics return 0 when no streamer is running, so 0 also means "not
     * streaming".
     */
    public int getVideoPackets(int streamer_type, boolean per_instance)
    {
        StreamThread s = _getStreamer( streamer_type,per_instance);
        if (s == null) return 0;

        return s.listFrames_v.size();

    }

    public int getAudioPackets(int streamer_type, boolean per_instance)
    {
        StreamThread s = _getStreamer( streamer_type,per_instance);
        if (s == null) return 0;

        return s.listFrames_a.size();

    }

    public long getLastVideoPTS(int streamer_type, boolean per_instance)
    {
        StreamThread s = _getStreamer( streamer_type,per_instance);
        if (s == null) return 0;

        return s.last_pts_video;

    }

    public long getLastAudioPTS(int streamer_type, boolean per_instance)
    {
        StreamThread s = _getStreamer( streamer_type,per_instance);
        if (s == null) return 0;

        return s.last_pts_audio;

    }

    public int getStatReconnectCount(int streamer_type, boolean per_instance)
    {
        StreamThread s = _getStreamer( streamer_type,per_instance);
        if (s == null) return 0;

        return s.nstat_reconnect_count;

    }


    public boolean isUseTimeshift()
    {
        // Timeshift counts as active when either the main or the secondary timeshift setting is
        // non-zero.
        return (mConfig != null && (mConfig.getRecordTimeshift()!= 0 || mConfig.getRecordTimeshiftSec() != 0));
    }

    /**
     * Allows variable control of recording mode:
     * either default recording, either default recording + streaming
     *
     */
    public synchronized void Start() {
        Log.i("=>Start");
        // Before API 21, secondary output and video orientation are forced off.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            mConfig.setUseSec(false); // do not use secondary on non-supported pre lollipop devices
            mConfig.setvideoOrientation(0);
        }

        // With nothing to record, stream, transcode or timeshift, Start returns without changing
        // the state.
        if (!mConfig.isRecording() && !mConfig.isStreaming() && !mConfig.isTranscoding() && !isUseTimeshift() ) {
            Log.e("<=Start config all stopped");
            return;
        }

        if (mConfig.getCaptureSource() == CaptureSources.PP_MODE_VIRTUAL_DISPLAY.val()) {

        }

        if (audioCapture != null)
        {
            audioCapture.start();
        }

        // Each streamer is enabled only when its URL is non-empty. The secondary ones also require
        // isUseSec. The main and secondary flags are derived from these four.
        if (mConfig.isStreaming()) {

            mConfig._setStreamingOn(StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(),  false, mConfig.getUrl( StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val()).length() > 0);
            mConfig._setStreamingOn(StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(),    false, mConfig.getUrl( StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()).length() > 0);
            // auto enable sec streaming if instance provided
            mConfig._setStreamingOn(StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(),   true,  mConfig.isUseSec() && mConfig.getUrlSec( StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val()).length() > 0);
            mConfig._setStreamingOn(StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(),    true,  mConfig.isUseSec() && mConfig.getUrlSec( StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()).length() > 0);

            mConfig.setUseMainStreaming(mConfig._getStreamingOn(StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(),false) || mConfig._getStreamingOn(StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(),false));
            mConfig.setUseSecStreaming( mConfig._getStreamingOn(StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(),true)  || mConfig._getStreamingOn(StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(),true));

        }

        {
            // startRec runs whether or not streaming is on; what it starts follows the flags set
            // above.
            startRec();
        }

        statePlayer = CaptureState.Started;
        is_statePlayer_changed = true;

        Log.i("<=Start isS=" + mConfig.isStreaming() + " m=" + mConfig.isUseMainStreaming() + " s=" + mConfig.isUseSecStreaming());

    }

    /**
     * All four per-streamer flags and the main and secondary flags are cleared. isStreaming itself
     * is left as it was.
     */
    public synchronized void Stop() {
        Log.i("=>Stop");
        stopRec(1,0);
        statePlayer = CaptureState.Stopped;
        is_statePlayer_changed = true;

        if (audioCapture != null)
        {
            audioCapture.release();
        }
        {
            mConfig._setStreamingOn(StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(),  false, false);
            mConfig._setStreamingOn(StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(),    false, false);
            mConfig._setStreamingOn(StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(),   true,  false);
            mConfig._setStreamingOn(StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(),    true,  false);

            mConfig.setUseMainStreaming(false);
            mConfig.setUseSecStreaming( false);

        }
        Log.i("<=Stop");

    }



  /**
   * Only RTMP publish and RTSP server are accepted; any other type is logged and ignored.
   */
  public synchronized void StartStreaming(int streamer_type)
  {
      if (streamer_type != StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val() &&
          streamer_type != StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()
         )
      {
          Log.e("<=StartStreaming streamer_type="+ streamer_type +" ERROR unsupported type");
          return;
      }
      Log.i("=>StartStreaming streamer_type="+ streamer_type);
      // If streaming was off and secondary control is used, the secondary stream is turned off so
      // this call does not start it implicitly.
      if (!mConfig.isStreaming() && mConfig.isUseSecControl()) {
          mConfig.setUseSecStreaming(false);
      }
      mConfig.setStreaming(true); // common for both
      mConfig.setUseMainStreaming(true);

      mConfig._setStreamingOn(streamer_type,false,true);

      // When nothing is running, recording and transcoding are cleared so startRec starts only
      // streaming. When it is already running, a stream thread is created only if it is missing,
      // so repeated calls do not duplicate threads.
      if (!isRec()) {
          mConfig.setRecording(false);
          mConfig.setTranscoding(false);
          startRec();
      }
      else {

          if (rtmp_thread == null && streamer_type == StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val()) {
              rtmp_thread = new StreamThread(streamer_type,false);

          }
          if (rtsp_thread == null && streamer_type == StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()) {
              rtsp_thread = new StreamThread(streamer_type,false);

          }


      }

      statePlayer = CaptureState.Started;
      is_statePlayer_changed = true;

      Log.i("<=StartStreaming streamer_type="+ streamer_type + " isS=" + mConfig.isStreaming() + " m=" + mConfig.isUseMainStreaming() + " s=" + mConfig.isUseSecStreaming());

  }
}
