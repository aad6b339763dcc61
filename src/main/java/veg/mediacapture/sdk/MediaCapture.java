package veg.mediacapture.sdk;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import veg.mediacapture.sdk.api.Utils;
import veg.mediacapture.sdk.recordmc.AudioEncoderCore;
import veg.mediacapture.sdk.recordmc.CameraSurfaceRenderer;
import veg.mediacapture.sdk.recordmc.OffscreenSurfaceRenderer;
import veg.mediacapture.sdk.streaming.Session;
import veg.mediacapture.sdk.streaming.SessionBuilder;
import veg.mediacapture.sdk.streaming.mp4.AudioPacket;
import veg.mediacapture.sdk.streaming.mp4.VideoFrame;
import veg.mediacapture.sdk.streaming.video.VideoQuality;

public class MediaCapture extends FrameLayout implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback, InternalDataCallback {

    public static final boolean USE_FFMPEG_0_10 = false;
    public static final int MNEW_VERSION = 21;
    public static final int LOG_LEVEL = 2;

    /**
     * These are static, so every instance shares them. They start at -1.
     */
    public static int sSTREAM_STATUS = -1;
    public static int sSTREAM_STATUS_SEC = -1;
    public static int sSTREAM_STATUS_RTSP = -1;
    public static int sREC_STATUS = -1;
    public static int sREC_STATUS_SEC = -1;
    public static boolean sNETWORK_ON = true;
    public static final int MSG_APP_REC_STATE = 1234;
    public static final int MSG_APP_ZOOM_STATE = 1235;
    public static final int MSG_APP_DURATION_CHANGE = 1236;
    public static final int MSG_APP_SERVICE_STATE = 1237;
    public static final int MSG_APP_SERVICE_DOCUMENT_STATE = 1238;
    public static final int MSG_APP_SERVICE_WAIT_FINISH = 1239;
    public static final int MSG_APP_SERVICE_STORAGE = 1240;
    public static final int MSG_APP_STORAGE_PREPARE = 1241;
    public static final int MSG_SET_SURFACE_TEXTURE = 1242;
    public static final int MSG_APP_REC_STATE_START = 1243;
    public static final int MSG_SET_SURFACE_TEXTURE_CHANGED = 1244;
    public static boolean sRECORDING_ON = true;
    static MLog Log = null;
    /**
     * 60 * 60 = 3600 seconds. The field is static and not final, so callers can change it for all
     * instances.
     */
    public static long MAX_DURATION_RESTART_SEC = 60 * 60;
    public static final int PERMISSION_CODE = 1;
    public static final int SOURCE_AUDIO_PUSH = 171;
    public static final int FILTER_NONE = 0;
    public static final int FILTER_BLACK_WHITE = 1;
    public static final int FILTER_BLUR = 2;
    public static final int FILTER_SHARPEN = 3;
    public static final int FILTER_EDGE_DETECT = 4;
    public static final int FILTER_EMBOSS = 5;
    private static final String MEDIA_CAPTURE_LIB_VERSION = "6.07.20190520";
    private static final String TAG = "MediaCapture";
    private static final boolean VERBOSE = false;
    private static final boolean IS_USE_CUSTOMER_RGB = false;
    private static final boolean VERBOSE_FRAME = false;
    public static boolean DISABLE_CAMERA = false;
    private static MediaCaptureAudioShare mAudioShare;
    protected static String mPackageName = "";
    protected static byte[] mLicenseBytes = null;
    protected static String mCachedLicense = "";
    protected static String mCachedLicenseName = "";
    private final static String VXG_LICENSE_SERVER_URI = "https://license.example/api/v1/license/mobile/?license_key=";
    protected static transient Context mContext;
    public boolean USE_RTSP_SERVER;

    public MediaCaptureCallback mCallback = null;
    protected MediaCaptureConfig mConfig = null;
    protected Thread mCaptureThread = null;
    protected Thread mMediaExtractorThread = null;
    protected Thread mSecMediaExtractorThread = null;
    protected WaitNotify waitStartOpenThread = new WaitNotify();
    long m_video_timeshift = -1;
    CaptureState statePlayer;
    private MediaCaptureWorker captureWorker = null;
    private Session session;
    private GLSurfaceView mSurfaceView2;
    private CameraSurfaceRenderer mRenderer;
    private boolean misRec = false;
    public MediaCaptureHandler handler_msg = null;
    StopRecThread t_rec_stop_thread = null;
    Thread t_rec_stop = null;
    private boolean misCamPreview = false;
    int widthSurface = 0;
    int heightSurface = 0;
    boolean is_surface_ready = false;
    boolean misRestart = false;
    long mstart_pts = 0;
    long mstart_sec_pts = 0;
    long mstart_pts_a = 0;
    private ByteBuffer bbspspps = null;
    private ByteBuffer bbspspps_sec = null;
    private StreamThread rtmp_thread = null;
    private StreamThread rtmp_thread_sec = null;
    private StreamThread rtsp_thread = null;
    private RecThread rec_thread = null;
    private RecThread rec_thread_sec = null;
    private TranscodeVideo trans_thread = null;

    /**
     * Copy-on-write lists give each iteration a snapshot, so appends from another thread do not
     * throw ConcurrentModificationException during a pass.
     */
    private CopyOnWriteArrayList<VideoFrame> timeshiftFrames_v = new CopyOnWriteArrayList<VideoFrame>();
    private CopyOnWriteArrayList<VideoFrame> timeshiftFrames_v_sec = new CopyOnWriteArrayList<VideoFrame>();
    private CopyOnWriteArrayList<AudioPacket> timeshiftFrames_a = new CopyOnWriteArrayList<AudioPacket>();
    private CopyOnWriteArrayList<AudioPacket> timeshiftFrames_a_sec = new CopyOnWriteArrayList<AudioPacket>();
    long timeshiftFrames_v_pts = -1;
    long timeshiftFrames_v_pts_sec = -1;
    private MediaProjectionManager mProjectionManager = null;
    private int mPermissionRequestResult = -1;
    private Intent mPermissionRequestData = null;
    // primary stream stat
    public long stat_duration = 0;
    public long stat_duration_total = 0;
    public long stat_file_size = 0;
    public long stat_file_size_total = 0;
    public String stat_file_name = "";
    public String stat_file_name_stopped = "";

    // secondary stream stat
    public long stat_duration_sec = 0;
    public long stat_duration_total_sec = 0;
    public long stat_file_size_sec = 0;
    public long stat_file_size_total_sec = 0;
    public String stat_file_name_sec = "";
    public String stat_file_name_stopped_sec = "";

    private long stat_abr_actual_bitrate = 0, stat_abr_actual_framerate = 0;
    private long stat_abr_actual_bitrate_sec = 0, stat_abr_actual_framerate_sec = 0;

    public boolean m_record_new_segment = false;
    public boolean m_record_new_segment_sec = false;
    long m_last_duration = 0;
    public boolean mIS_WINDOW = true;
    boolean is_statePlayer_changed = false;

    AudioEncoderCore audioCapture = null;
    private long mstart_time_stat = 0, mstart_time = 0;

    OffscreenSurfaceRenderer mOffscreenRenderer = null;
    String sRTSPAddr = "";
    int nFrameNumV = 0;
    int nFrameNumA = 0;
    long m_apts_prev = 0;
    Boolean m_is_aac = null;

    /**
     * Order matters. fillPackageName must run before both license lookups, because the preferences
     * name is built from mPackageName. mConfig must exist before init_cam_defaults and
     * getLicenseFileName.
     */
    public MediaCapture(Context context, AttributeSet attr) {
        super(context, attr);
        MLog.app = context;
        Log = new MLog(TAG, LOG_LEVEL);
        Log.v("=>MediaCapture(context=" + context + ", attr=" + attr);
        mContext=context;
        fillPackageName();
        fillLicense();
        mConfig = new MediaCaptureConfig();
        init_cam_defaults();
        fillCachedLicense(mConfig.getLicenseFileName());
        mIS_WINDOW = true;
        statePlayer = CaptureState.Closed;
        handler_msg = new MediaCaptureHandler();
        if (mIS_WINDOW)
            ;
    }

    /**
     * Calls super(context) only, so attr is logged but not passed to FrameLayout.
     */
    public MediaCapture(Context context, AttributeSet attr, boolean is_window) {
        super(context);
        MLog.app = context;
        Log = new MLog(TAG, LOG_LEVEL);
        Log.v("=>MediaCapture(context=" + context + ", attr=" + attr + " is_window=" + is_window);
        mContext=context;
        fillPackageName();
        fillLicense();
        mConfig = new MediaCaptureConfig();
        init_cam_defaults();
        fillCachedLicense(mConfig.getLicenseFileName());
        mIS_WINDOW = is_window;
        statePlayer = CaptureState.Closed;
        handler_msg = new MediaCaptureHandler();
        if (mIS_WINDOW)
            ;
    }

    /**
     * For example "com.Foo.App" becomes "com/foo/app". The field is static, so an empty name keeps
     * the value from an earlier instance.
     */
    void fillPackageName() {
        String name = mContext.getPackageName();
        if (!name.isEmpty())
            mPackageName = mContext.getPackageName().replace('.', '/').toLowerCase();
    }

    /**
     * The asset is named "license". If it cannot be opened, the IOException leaves the static
     * mLicenseBytes as it was.
     */
    void fillLicense() {
        try{
            InputStream is;
            is = mContext.getAssets().open("license");
            if (is != null) {
                Log.d("License file found");
                mLicenseBytes = new byte[is.available()];
                is.read(mLicenseBytes);
                Log.d("License key length is " + mLicenseBytes.length);
            } else
                mLicenseBytes = null;
        } catch (IOException ignored) {
            // License file not found
        }
    }

    /**
     * Turns the slash form back into dots for the preferences file name, for example "com/foo"
     * with name "lic" gives "com.foo.lic". The key is "cached_lic", and it falls back to "" when
     * absent.
     */
    void fillCachedLicense(String cachedLicenseName) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                mPackageName.replace('/', '.') + '.' + cachedLicenseName, Context.MODE_PRIVATE);

        mCachedLicense = sharedPref.getString("cached_" + cachedLicenseName, "");
        mCachedLicenseName = cachedLicenseName;

        Log.d("Cached license: " + ((mCachedLicense == null || mCachedLicense.isEmpty()) ? "none" : "present"));
    }

    static public String getLibVersion() {
        return MEDIA_CAPTURE_LIB_VERSION;
    }

    /**
     * Returns -1 for a property not listed here.
     */
    public long getPropLong(int prop) {
        return (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_DURATION)) ? stat_duration :
                (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_DURATION_TOTAL)) ? stat_duration_total :
                (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_SIZE)) ? stat_file_size :
                (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_SIZE_TOTAL)) ? stat_file_size_total :
                (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_DURATION_SEC)) ? stat_duration_sec :
                (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_DURATION_TOTAL_SEC)) ? stat_duration_total_sec :
                (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_SIZE_SEC)) ? stat_file_size_sec :
                (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_SIZE_TOTAL_SEC)) ? stat_file_size_total_sec :
                (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_ACTUAL_BITRATE)) ? stat_abr_actual_bitrate :
                (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_ACTUAL_FRAMERATE)) ? stat_abr_actual_framerate :
                (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_ACTUAL_BITRATE_SEC)) ? stat_abr_actual_bitrate_sec :
                (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_ACTUAL_FRAMERATE_SEC)) ? stat_abr_actual_framerate_sec :
                -1L;
    }

    /**
     * Returns "" for a property not listed here.
     */
    public String getPropString(int prop) {
        return (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME)) ? stat_file_name :
                (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME_STOPPED)) ? stat_file_name_stopped :
                (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME_SEC)) ? stat_file_name_sec :
                (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME_STOPPED_SEC)) ? stat_file_name_stopped_sec :
                "";
    }

    public String getRTSPAddr() {
        // built once and cached
        if (sRTSPAddr.length() < 1) {
            sRTSPAddr = "rtsp://" + Utils.getIPAddress(true) + ":" + mConfig.getPort() + "/ch0"
                    + (mConfig.isUseSec() ? " or /ch1" : "");
        }
        return sRTSPAddr;
    }

    static protected String getPath() {
        return mPackageName;
    }

    /**
     * Returns null when no license asset was loaded. The bytes are decoded with the platform
     * default charset.
     */
    static protected String getLicense() {
        return mLicenseBytes != null ? new String(mLicenseBytes) : null;
    }

    static private String getCachedLicense() {
        Log.d("Trying cached key");

        return mCachedLicense;
    }

    /**
     * Returns the data passed in if the request fails. On success it returns the first response
     * line and caches it in the same preferences file and key that fillCachedLicense reads. The
     * connect timeout is 3000 ms; no read timeout is set.
     */
    static private String getRemoteLicense(String data) {
        HttpsURLConnection urlConnection = null;
        BufferedReader reader = null;
        String buf = data;

        Log.d("Trying to get remote license");
        try {
            URL url = new URL(VXG_LICENSE_SERVER_URI + data);

            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(3000);
            reader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            SharedPreferences sharedPref = mContext.getSharedPreferences(
                    mPackageName.replace('/', '.') + '.' + mCachedLicenseName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            try {
                buf = reader.readLine();
                editor.putString("cached_" + mCachedLicenseName, buf);
                editor.apply();
            } finally {
                reader.close();
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            // A null reader means the exception came before the response stream opened, such as a
            // connect timeout. Otherwise the server answered with an error, and its body is logged
            // line by line.
            if (reader == null) {
                Log.e("License server request timeout.");
            } else {
                reader = new BufferedReader(
                        new InputStreamReader(urlConnection.getErrorStream()));
                try {
                    String line;

                    while ((line = reader.readLine()) != null) {
                        Log.e("HTTP Request error: " + line);
                    }
                } catch (IOException ignored) {
                }
            }
        }

        return buf;
    }

    /**
     * Nothing is filled when the camera is disabled, the source is a surface, or video capture is
     * off. In that case the config keeps whatever supported list it had.
     */
    private void init_cam_defaults() {
        if (DISABLE_CAMERA || mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_SURFACE.val() || !mConfig.isCaptureVideo())
            return;

        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop only assigns when there is exactly one camera, where i is 0, so profiles are
        // always queried for camera id 0.
        int nCameraToOpen = 0;

        int nCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < nCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (nCameras == 1 && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                nCameraToOpen = i;
                break;
            }
        }
        ArrayList<MediaCaptureConfig.CaptureVideoResolution> oVideoSupportedRes = new ArrayList<MediaCaptureConfig.CaptureVideoResolution>();
        if (CamcorderProfile.hasProfile(nCameraToOpen, CamcorderProfile.QUALITY_TIME_LAPSE_2160P)) {
            oVideoSupportedRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_3840x2160);
        }
        if (CamcorderProfile.hasProfile(nCameraToOpen, CamcorderProfile.QUALITY_1080P)) {
            oVideoSupportedRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_1920x1080);
        }
        if (CamcorderProfile.hasProfile(nCameraToOpen, CamcorderProfile.QUALITY_720P)) {
            oVideoSupportedRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_1280x720);
        }
        // A 480P profile adds both 720x480 and 640x480.
        if (CamcorderProfile.hasProfile(nCameraToOpen, CamcorderProfile.QUALITY_480P)) {
            oVideoSupportedRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_720x480);
            oVideoSupportedRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_640x480);
        }

        // These two sizes are added whether or not any profile exists, so the list is never empty.
        oVideoSupportedRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_320x240);
        oVideoSupportedRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_176x144);

        mConfig.setVideoSupportedRes(oVideoSupportedRes); // contains supported resolutions from high to low

        String ss = "";
        for (MediaCaptureConfig.CaptureVideoResolution prsize : oVideoSupportedRes)
            ss += " " + mConfig.getVideoWidth(prsize) + "x" + mConfig.getVideoHeight(prsize) + ";";
        Log.v("=init_cam_defaults VideoSupportedRes2=" + ss);
    }

    private void load_defaults() {
        int api = Build.VERSION.SDK_INT;
        int audioEncoder;
        // AMR-NB is used below API 14, AAC from API 14 on.
        if (api < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            audioEncoder = SessionBuilder.AUDIO_AMRNB;
        else
            audioEncoder = SessionBuilder.AUDIO_AAC;

        int videoEncoder = SessionBuilder.VIDEO_H264;
        // The config bitrate is multiplied by 1000, for example 2000 becomes 2000000.
        VideoQuality videoQuality = new VideoQuality(mConfig.getVideoWidth(), mConfig.getVideoHeight(), mConfig.getVideoFramerate(), mConfig.getVideoBitrate() * 1000, mConfig.getVideoOrientation());
        Log.v("=load_defaults videoQuality.orient=" + videoQuality.orientation);


        SessionBuilder.getInstance().setContext(mContext).setConfig(mConfig).setInternalDataCallback(this).
                setAudioEncoder(audioEncoder)
                .setVideoEncoder(videoEncoder).setVideoQuality(videoQuality);
        // The projection manager and permission result are only passed for virtual display
        // capture. The result stays -1 and the data null until they are set.
        if (mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_VIRTUAL_DISPLAY.val()) {
            SessionBuilder.getInstance().setProjectionManager(mProjectionManager);
            SessionBuilder.getInstance().setPermissionRequestResult(mPermissionRequestResult, mPermissionRequestData);
        }
    }

    public MediaCaptureConfig getConfig() {
        return mConfig;
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView2;
    }

    /**
     * Returns null until a renderer exists.
     */
    public Surface getSurface() {
        return (mRenderer == null) ? null : mRenderer.getSurface();
    }

    /**
     * Returns -1 without a renderer or view. The size is stored in fields and read later on the GL
     * thread, so a second call before the queued event runs makes both events use the latest
     * values.
     */
    public int setCameraPreviewSize(int width, int height) {
        if (mRenderer == null || mSurfaceView2 == null)
            return -1;
        widthSurface = width;
        heightSurface = height;
        mSurfaceView2.queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.setCameraPreviewSize(widthSurface, heightSurface);
            }
        });
        return 0;
    }

    /**
     * Unlike the preview size, this runs on the caller's thread and is not queued to the GL
     * thread.
     */
    public int setCameraPreviewViewport(int xpos, int ypos, int ww, int hh) {
        if (mRenderer == null)
            return -1;
        mRenderer.setCameraPreviewViewport(xpos, ypos, ww, hh);
        return 0;
    }

    public static class WaitNotify {
        private Object obj = new Object();
        private boolean wasSignalled = false;

        public Object getObject() {
            return obj;
        }

        /**
         * Waits until notify has set the flag, then clears it, so each notify releases one wait. A
         * notify that comes before the wait is kept and not lost. Interrupts are swallowed, so
         * only a notify can end the loop, and the result is always true. This overloads
         * Object.wait; it does not override it.
         */
        public boolean wait(String text) {
            boolean ok = true;
            synchronized (obj) {
                while (!wasSignalled) {
                    try {
                        Log.e(text);
                        obj.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
                // clear signal and continue running.
                wasSignalled = false;
            }
            return ok;
        }

        /**
         * The flag is set under the same lock the waiter checks, so a waiter entering later
         * returns at once instead of blocking.
         */
        protected void notify(String text) {
            synchronized (obj) {
                wasSignalled = true;
                obj.notifyAll();
                Log.e(text);
            }
        }
    }

    /**
     * The session is stopped only if the thread was not interrupted. The recording flag and thread
     * references are cleared in every case, and MSG_APP_REC_STATE is posted in arg1, not in what.
     */
    public class StopRecThread implements Runnable {

        @Override
        public void run() {
            Log.d("=>StopRecThread run()");
            if (!Thread.interrupted()) {
                if (session != null) {
                    session.stop();
                    Log.v("=StopRecThread is_cam_preview=" + misCamPreview);
                    session.getVideoTrack();
                }
            }
            misRec = false;
            t_rec_stop_thread = null;
            t_rec_stop = null;
            Message msg = handler_msg.obtainMessage();
            msg.arg1 = MSG_APP_REC_STATE;
            handler_msg.sendMessage(msg);
            Log.d("<=StopRecThread run()");
        }
    }

    /**
     * Values 0..6 follow declaration order. forValue returns null for any other value.
     */
    public enum CaptureState {
        Opening(0), Opened(1), Started(2), Paused(3), Stopped(4), Closing(5), Closed(6);
        private final static Map<Integer, CaptureState> typesByValue = new HashMap<>();
        // reverse lookup map
        static {
            for (CaptureState type : CaptureState.values()) {
                typesByValue.put(type.value, type);
            }
        }

        private final int value;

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
}
