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
import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import veg.mediacapture.sdk.MediaCaptureConfig.CaptureSources;
import veg.mediacapture.sdk.MediaCaptureConfig.StreamerTypes;
import veg.mediacapture.sdk.api.ThreadHelper;
import veg.mediacapture.sdk.streaming.mp4.MP4Muxj;
import veg.mediacapture.sdk.streaming.video.VideoStream;

/**
 * The view registers itself as the SurfaceTexture frame listener, the SurfaceHolder callback and
 * the InternalDataCallback that the renderers, encoders and SessionBuilder report to, so most of
 * its work runs on callers' threads rather than the UI thread.
 */
public class MediaCapture extends FrameLayout implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback, InternalDataCallback {

    public static final boolean USE_FFMPEG_0_10 = false;
    public static final int MNEW_VERSION = 21;
    public static final int LOG_LEVEL = 2;

    /**
     * Last result of the main RTMP StreamThread's connect or send, written by
     * StreamThread.setStatus; -1 before any attempt. Being static, it is shared by every
     * MediaCapture instance in the process, and getStreamStatus reads it.
     */
    public static int sSTREAM_STATUS = -1;
    public static int sSTREAM_STATUS_SEC = -1;
    /**
     * Status of the single RTSP server thread, which carries both the main and the secondary
     * stream; setStatus writes here for RTSP whatever the thread's is_sec flag is.
     */
    public static int sSTREAM_STATUS_RTSP = -1;
    /**
     * Recorder status written by RecThread. While it holds -999 or -5 the recorder opens no file
     * and discards queued frames; a -5 is turned back into -1 so the next pass retries, while -999
     * stays until something else overwrites it.
     */
    public static int sREC_STATUS = -1;
    public static int sREC_STATUS_SEC = -1;
    /**
     * Checked by StreamThread before each connect; while false, the thread sets status -1, drops
     * its queues every 100 ms and does not connect.
     */
    public static boolean sNETWORK_ON = true;
    /**
     * Message codes carried in Message.arg1. MediaCaptureHandler switches on the literal values
     * 1234, 1235, 1242, 1243 and 1244, which equal these constants, so renumbering a constant
     * needs the matching case changed too.
     */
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
    /**
     * Set true by startRec and false by stopRec; a process-wide flag that the shown code only
     * writes.
     */
    public static boolean sRECORDING_ON = true;
    static MLog Log = null;
    /**
     * Seconds of recording after which, below API 21, OnUpdateDuration forces a stop-and-restart
     * cycle. It starts at one hour and is recomputed from the video bitrate on every startRec by
     * calc_max_duration_for_restart.
     */
    public static long MAX_DURATION_RESTART_SEC = 60 * 60;
    public static final int PERMISSION_CODE = 1;
    /**
     * pushAudioSharePacket compares the share's audioSource with the literal 171, which is this
     * value; packets can only be pushed when the share was configured with this source.
     */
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
    /**
     * When true, init_cam_defaults returns at once and leaves the config's supported resolution
     * list as it was.
     */
    public static boolean DISABLE_CAMERA = false;
    /**
     * Process-wide audio share, created lazily by the configuring startAudioShare overload; every
     * other static audio-share call returns -1 until that has happened.
     */
    private static MediaCaptureAudioShare mAudioShare;
    /**
     * Package name with dots turned into slashes and lowercased, e.g. "a.b.App" becomes "a/b/app".
     * It is static, so the last constructed instance decides it, and fillCachedLicense turns the
     * slashes back into dots to name its preferences file.
     */
    protected static String mPackageName = "";
    /**
     * Raw bytes of the "license" asset, or null when the asset could not be opened; getLicense
     * decodes them into a String.
     */
    protected static byte[] mLicenseBytes = null;
    /**
     * License text restored from shared preferences at construction; empty when nothing was
     * stored. getRemoteLicense saves a new value under the same key.
     */
    protected static String mCachedLicense = "";
    protected static String mCachedLicenseName = "";
    /**
     * Base address of the license request; getRemoteLicense appends its argument directly to the
     * end, with no encoding.
     */
    private final static String VXG_LICENSE_SERVER_URI = "https://license.example/api/v1/license/mobile/?license_key=";
    /**
     * Static context set by each constructor; the static license helpers use it to reach assets
     * and shared preferences, so they depend on at least one instance having been built.
     */
    protected static transient Context mContext;
    /**
     * Set by Open from the configured stream type; true only for the RTSP server type.
     */
    public boolean USE_RTSP_SERVER;

    public MediaCaptureCallback mCallback = null;
    protected MediaCaptureConfig mConfig = null;
    /**
     * Non-null from a successful Open until Close; Open returns -1 while it is set, which prevents
     * a second open on the same instance.
     */
    protected Thread mCaptureThread = null;
    /**
     * Threads running MediaExtractorWorker when video comes from a file instead of the camera;
     * startRec creates them and stopRec interrupts and drops them.
     */
    protected Thread mMediaExtractorThread = null;
    protected Thread mSecMediaExtractorThread = null;
    /**
     * Handshake between Open and the capture worker: Open blocks on it right after starting
     * mCaptureThread until it is signalled.
     */
    protected WaitNotify waitStartOpenThread = new WaitNotify();
    /**
     * Offset in microseconds subtracted from every video presentation time; -1 until the first
     * video buffer with a non-zero time arrives, and startRec resets it to -1.
     */
    long m_video_timeshift = -1;
    CaptureState statePlayer;
    private MediaCaptureWorker captureWorker = null;
    private Session session;
    private GLSurfaceView mSurfaceView2;
    private CameraSurfaceRenderer mRenderer;
    /**
     * Whether an output session is active; startRec refuses to run while it is true, and
     * cameraSurfaceReady and OnRenderStateChanged clear it before forcing a new start.
     */
    private boolean misRec = false;
    public MediaCaptureHandler handler_msg = null;
    /**
     * Runnable and thread used for an asynchronous stop; StopRecThread.run sets both back to null
     * when it finishes.
     */
    StopRecThread t_rec_stop_thread = null;
    Thread t_rec_stop = null;
    /**
     * True after stopRec was called with is_cam_preview 1. On API 21 and up, stopRec compares the
     * requested preview state with this value to decide whether the session must be stopped and
     * the preview re-prepared.
     */
    private boolean misCamPreview = false;
    /**
     * Preview size handed to CameraSurfaceRenderer; filled by cameraSurfaceReady or
     * setCameraPreviewSize and reapplied in onResume and stopRec.
     */
    int widthSurface = 0;
    int heightSurface = 0;
    /**
     * Set only by cameraSurfaceReady; until then startRec refuses to start when video capture is
     * enabled.
     */
    boolean is_surface_ready = false;
    /**
     * Requests an immediate startRec at the end of the next stopRec, which is set both for
     * timeshift and for the restart that OnUpdateDuration forces below API 21.
     */
    boolean misRestart = false;
    /**
     * Start times in milliseconds. mstart_pts is the first forwarded buffer's time, and outgoing
     * video and audio times are measured from it; mstart_sec_pts is used for secondary recording;
     * mstart_pts_a is the audio offset. startRec sets all three to 0.
     */
    long mstart_pts = 0;
    long mstart_sec_pts = 0;
    long mstart_pts_a = 0;
    /**
     * Copies of the last codec-config buffers of the main and secondary encoders. Consumers are
     * only started once these are present, and stopRec sets them to null so a restart waits for
     * fresh config.
     */
    private ByteBuffer bbspspps = null;
    private ByteBuffer bbspspps_sec = null;
    /**
     * Consumer threads. There are two RTMP threads, main and secondary, but only one RTSP thread,
     * which serves both streams. A stopped thread object stays referenced and is started again on
     * a later key frame while its flags are on.
     */
    private StreamThread rtmp_thread = null;
    private StreamThread rtmp_thread_sec = null;
    private StreamThread rtsp_thread = null;
    private RecThread rec_thread = null;
    private RecThread rec_thread_sec = null;
    private TranscodeVideo trans_thread = null;

    /**
     * Rolling pre-record buffers used when a timeshift is configured. They are filled while no
     * recorder is running, handed to the recorder when it starts, and then cleared.
     */
    private CopyOnWriteArrayList<VideoFrame> timeshiftFrames_v = new CopyOnWriteArrayList<VideoFrame>();
    private CopyOnWriteArrayList<VideoFrame> timeshiftFrames_v_sec = new CopyOnWriteArrayList<VideoFrame>();
    private CopyOnWriteArrayList<AudioPacket> timeshiftFrames_a = new CopyOnWriteArrayList<AudioPacket>();
    private CopyOnWriteArrayList<AudioPacket> timeshiftFrames_a_sec = new CopyOnWriteArrayList<AudioPacket>();
    /**
     * Time in milliseconds of the key frame at the head of each timeshift video buffer; -1 means
     * no window start has been fixed yet. put_timeshift_audio uses it as the point before which
     * audio may be dropped.
     */
    long timeshiftFrames_v_pts = -1;
    long timeshiftFrames_v_pts_sec = -1;
    /**
     * Screen capture state for the virtual display source: the manager comes from
     * RequestPermission, and the result code and intent come from SetPermissionRequestResults.
     * load_defaults forwards all three to SessionBuilder.
     */
    private MediaProjectionManager mProjectionManager = null;
    private int mPermissionRequestResult = -1;
    private Intent mPermissionRequestData = null;
    // primary stream stat
    public long stat_duration = 0;
    /**
     * Main recording statistics written by RecThread.update_stat and read through getPropLong and
     * getPropString; durations are in milliseconds and sizes in bytes.
     */
    public long stat_duration_total = 0;
    public long stat_file_size = 0;
    public long stat_file_size_total = 0;
    public String stat_file_name = "";
    public String stat_file_name_stopped = "";

    // secondary stream stat
    public long stat_duration_sec = 0;
    /**
     * The same statistics for the secondary recorder, written when the RecThread runs with is_sec
     * true.
     */
    public long stat_duration_total_sec = 0;
    public long stat_file_size_sec = 0;
    public long stat_file_size_total_sec = 0;
    public String stat_file_name_sec = "";
    public String stat_file_name_stopped_sec = "";

    /**
     * Last bandwidth and frame rate reported by AdaptiveBitrateControl for the main and secondary
     * streams; they start at the declared values when a StreamThread is created.
     */
    private long stat_abr_actual_bitrate = 0, stat_abr_actual_framerate = 0;
    private long stat_abr_actual_bitrate_sec = 0, stat_abr_actual_framerate_sec = 0;

    /**
     * Requests to close the current file and open a new one; RecThread acts on them at the next
     * key frame and clears them even when the file is too short to split.
     */
    public boolean m_record_new_segment = false;
    public boolean m_record_new_segment_sec = false;
    /**
     * Milliseconds since startRec, updated about twice a second through OnUpdateDuration and
     * returned by getDuration.
     */
    long m_last_duration = 0;
    /**
     * When false, Open does not wait for layout and adds no preview surface; only the offscreen
     * renderer, if configured, produces frames.
     */
    public boolean mIS_WINDOW = true;
    boolean is_statePlayer_changed = false;

    /**
     * Audio encoder used in audio-only mode, or, below API 21, for the RTSP server; Close stops
     * and releases it.
     */
    AudioEncoderCore audioCapture = null;
    /**
     * mstart_time marks when startRec ran; mstart_time_stat is the last moment a duration update
     * was sent, so updates are limited to one per 500 ms.
     */
    private long mstart_time_stat = 0, mstart_time = 0;

    OffscreenSurfaceRenderer mOffscreenRenderer = null;
    /**
     * RTSP address built on the first getRTSPAddr call; empty until then.
     */
    String sRTSPAddr = "";
    int nFrameNumV = 0;
    int nFrameNumA = 0;
    /**
     * Audio time of the previous packet; reset to 0 whenever codec config arrives.
     */
    long m_apts_prev = 0;
    /**
     * Whether the configured audio format is AAC. Null means it will be checked again on the next
     * audio packet; every codec-config buffer resets it to null.
     */
    Boolean m_is_aac = null;

    /**
     * Setup order matters here: logging is created before anything logs, mContext before the
     * package name and license lookups, and mConfig before init_cam_defaults and
     * fillCachedLicense, which asks the config for the license file name.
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
     * Same setup as the layout constructor, but it calls super(context) without the attributes and
     * lets the caller turn window mode off. In that mode Open adds no preview view.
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

    void fillPackageName() {
        // An empty package name leaves mPackageName at its previous value, which is "" for the
        // first instance.
        String name = mContext.getPackageName();
        if (!name.isEmpty())
            mPackageName = mContext.getPackageName().replace('.', '/').toLowerCase();
    }

    /**
     * Loads the whole "license" asset into mLicenseBytes. The array is sized by available() and
     * filled with one read. If the asset cannot be opened, the IOException is swallowed and the
     * static field keeps whatever it held before.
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

    void fillCachedLicense(String cachedLicenseName) {
        // Preferences file name is the package in dotted form, a dot, then the license file name;
        // the key is "cached_" plus that name. For package "a/b/app" and name "lic", the file is
        // "a.b.app.lic" and the key is "cached_lic". A missing entry yields "".
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                mPackageName.replace('/', '.') + '.' + cachedLicenseName, Context.MODE_PRIVATE);

        mCachedLicense = sharedPref.getString("cached_" + cachedLicenseName, "");
        mCachedLicenseName = cachedLicenseName;

        Log.d("Cached license: " + ((mCachedLicense == null || mCachedLicense.isEmpty()) ? "none" : "present"));
    }

    static public String getLibVersion() {
        return MEDIA_CAPTURE_LIB_VERSION;
    }

    public long getPropLong(int prop) {
        // Maps each PlayerRecordStat code to its field by comparing with the enum's numeric value.
        // For example, 101 returns stat_abr_actual_bitrate. Codes with no field, including
        // PP_RECORD_STAT_LASTERROR (0), return -1.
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

    public String getPropString(int prop) {
        // String counterpart of getPropLong: the file name codes return the current or last
        // finished file name of either recorder, and any other code returns "".
        return (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME)) ? stat_file_name :
                (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME_STOPPED)) ? stat_file_name_stopped :
                (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME_SEC)) ? stat_file_name_sec :
                (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME_STOPPED_SEC)) ? stat_file_name_stopped_sec :
                "";
    }

    public String getRTSPAddr() {
        // built once and cached
        if (sRTSPAddr.length() < 1) {
            // The address is made of the rtsp scheme, the device IP from Utils, the configured
            // port and path /ch0, plus the literal text " or /ch1" when the secondary stream is
            // on. Because it is cached, later changes to the port or IP are not reflected.
            sRTSPAddr = "rtsp://" + Utils.getIPAddress(true) + ":" + mConfig.getPort() + "/ch0"
                    + (mConfig.isUseSec() ? " or /ch1" : "");
        }
        return sRTSPAddr;
    }

    static protected String getPath() {
        return mPackageName;
    }

    static protected String getLicense() {
        // Decodes the asset bytes with the platform default charset; null when no license asset
        // was loaded.
        return mLicenseBytes != null ? new String(mLicenseBytes) : null;
    }

    static private String getCachedLicense() {
        Log.d("Trying cached key");

        return mCachedLicense;
    }

    /**
     * Requests a license from the server with the argument appended to the base address. On
     * success it returns the first response line and stores it in the preferences entry that
     * fillCachedLicense reads. If any step throws, it returns the argument unchanged.
     */
    static private String getRemoteLicense(String data) {
        HttpsURLConnection urlConnection = null;
        BufferedReader reader = null;
        String buf = data;

        Log.d("Trying to get remote license");
        try {
            URL url = new URL(VXG_LICENSE_SERVER_URI + data);

            urlConnection = (HttpsURLConnection) url.openConnection();
            // Only the connect phase has a 3000 ms limit; no read timeout is set on the
            // connection.
            urlConnection.setConnectTimeout(3000);
            reader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            // Relies on mCachedLicenseName, which fillCachedLicense sets, so the stored value ends
            // up under the same file and key that the constructor reads.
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
            // A null reader means the exception came from connecting or from getInputStream,
            // before any body was read; otherwise the reader already existed, and the error body
            // is logged line by line.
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
     * Builds the config's list of supported capture resolutions from CamcorderProfile checks. It
     * does nothing for the surface source, when video capture is off, or when DISABLE_CAMERA is
     * set. Open calls it again after copying the caller's config.
     */
    private void init_cam_defaults() {
        if (DISABLE_CAMERA || mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_SURFACE.val() || !mConfig.isCaptureVideo())
            return;

        Camera.CameraInfo info = new Camera.CameraInfo();
        int nCameraToOpen = 0;

        int nCameras = Camera.getNumberOfCameras();
        // nCameraToOpen changes only when the device has exactly one camera, whose index is then
        // 0, so every profile check below queries camera id 0.
        for (int i = 0; i < nCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (nCameras == 1 && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                nCameraToOpen = i;
                break;
            }
        }
        ArrayList<MediaCaptureConfig.CaptureVideoResolution> oVideoSupportedRes = new ArrayList<MediaCaptureConfig.CaptureVideoResolution>();
        // Entries are added from high to low resolution. For a device with 1080p and 720p profiles
        // but no 480p profile, the list becomes 1920x1080, 1280x720, 320x240, 176x144. The 2160p
        // entry is gated by the time-lapse 2160p profile.
        if (CamcorderProfile.hasProfile(nCameraToOpen, CamcorderProfile.QUALITY_TIME_LAPSE_2160P)) {
            oVideoSupportedRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_3840x2160);
        }
        if (CamcorderProfile.hasProfile(nCameraToOpen, CamcorderProfile.QUALITY_1080P)) {
            oVideoSupportedRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_1920x1080);
        }
        if (CamcorderProfile.hasProfile(nCameraToOpen, CamcorderProfile.QUALITY_720P)) {
            oVideoSupportedRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_1280x720);
        }
        if (CamcorderProfile.hasProfile(nCameraToOpen, CamcorderProfile.QUALITY_480P)) {
            oVideoSupportedRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_720x480);
            oVideoSupportedRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_640x480);
        }

        // The two smallest sizes are added with no profile check, so the list has at least two
        // entries.
        oVideoSupportedRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_320x240);
        oVideoSupportedRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_176x144);

        mConfig.setVideoSupportedRes(oVideoSupportedRes); // contains supported resolutions from high to low

        String ss = "";
        for (MediaCaptureConfig.CaptureVideoResolution prsize : oVideoSupportedRes)
            ss += " " + mConfig.getVideoWidth(prsize) + "x" + mConfig.getVideoHeight(prsize) + ";";
        Log.v("=init_cam_defaults VideoSupportedRes2=" + ss);
    }

    private void load_defaults() {
        // Configures the shared SessionBuilder singleton before Open calls build(). Devices below
        // Ice Cream Sandwich get AMR-NB audio, all others AAC, and video is H.264. The config
        // bitrate is multiplied by 1000, so a value of 700 becomes 700000 in VideoQuality.
        int api = Build.VERSION.SDK_INT;
        int audioEncoder;
        if (api < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            audioEncoder = SessionBuilder.AUDIO_AMRNB;
        else
            audioEncoder = SessionBuilder.AUDIO_AAC;

        int videoEncoder = SessionBuilder.VIDEO_H264;
        VideoQuality videoQuality = new VideoQuality(mConfig.getVideoWidth(), mConfig.getVideoHeight(), mConfig.getVideoFramerate(), mConfig.getVideoBitrate() * 1000, mConfig.getVideoOrientation());
        Log.v("=load_defaults videoQuality.orient=" + videoQuality.orientation);


        SessionBuilder.getInstance().setContext(mContext).setConfig(mConfig).setInternalDataCallback(this).
                setAudioEncoder(audioEncoder)
                .setVideoEncoder(videoEncoder).setVideoQuality(videoQuality);
        // Only the virtual display source gets the projection manager and permission result, so
        // RequestPermission and SetPermissionRequestResults must both run before Open for screen
        // capture.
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

    public Surface getSurface() {
        return (mRenderer == null) ? null : mRenderer.getSurface();
    }

    public int setCameraPreviewSize(int width, int height) {
        // Returns -1 until Open's layout callback has created the GL view and renderer. The size
        // is stored in the fields and read when the queued runnable runs on the GL thread, so a
        // second call made before that run overrides the first.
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

    public int setCameraPreviewViewport(int xpos, int ypos, int ww, int hh) {
        // Unlike setCameraPreviewSize, this calls the renderer directly on the caller's thread
        // instead of queuing it on the GL thread.
        if (mRenderer == null)
            return -1;
        mRenderer.setCameraPreviewViewport(xpos, ypos, ww, hh);
        return 0;
    }

    /**
     * One-shot signal with memory. notify sets a flag under the lock and wakes all waiters, and
     * wait loops until the flag is set, then clears it. A notify made before wait is therefore not
     * lost, and each notify lets exactly one waiter through. Interrupts are swallowed and waiting
     * continues, and the method returns true in every case.
     */
    public static class WaitNotify {
        private Object obj = new Object();
        private boolean wasSignalled = false;

        public Object getObject() {
            return obj;
        }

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

        protected void notify(String text) {
            synchronized (obj) {
                wasSignalled = true;
                obj.notifyAll();
                Log.e(text);
            }
        }
    }

    public class StopRecThread implements Runnable {

        @Override
        public void run() {
            // Runs a stop on a separate thread. The session is stopped only if the thread was not
            // interrupted first. Afterwards it clears the stop references and posts
            // MSG_APP_REC_STATE, so that stopRec runs on the handler's thread with the current
            // preview state.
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

    public enum CaptureState {
        Opening(0), Opened(1), Started(2), Paused(3), Stopped(4), Closing(5), Closed(6);
        /**
         * forValue returns null for any integer outside 0 to 6.
         */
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

    public synchronized void RequestPermission(Context mContext)
    {
        // Only acts on API 21 and up with the virtual display source, and only the first time,
        // because the manager is kept afterwards. The context must be an Activity, since it is
        // cast in order to launch the screen capture consent screen with request code 1.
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
        // The stored result code and intent reach SessionBuilder only in load_defaults, so they
        // must be set before Open.
        mPermissionRequestResult = result;
        mPermissionRequestData   = data;
    }

    public synchronized int Open(MediaCaptureConfig streamConfig,MediaCaptureCallback callback) {
        int result = 0; //ok
        Log.i("=>Open " + this);
        // A second Open without Close returns -1 and changes nothing.
        if (mCaptureThread != null)
        {
            Log.e("<=Open err(-1) " + this);
            result = -1;
        } else {
            if (streamConfig != null) {
                // The caller's config is copied, so later changes the caller makes to its own
                // object do not affect this capture; a null config keeps the current one.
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
            // The preview view cannot be sized until the layout has been measured, so the GL view
            // is created in a one-shot global layout listener. Open itself returns before the
            // preview exists.
            if (mIS_WINDOW  ) {

                ViewTreeObserver vto = getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                        @Override
                        public void onGlobalLayout()
                        {
                            // The listener removes itself at once, so the sizing below runs only
                            // for the first layout pass after Open.
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            int     srcW = getMeasuredWidth();
                            int     srcH = getMeasuredHeight();

                            int     orientation = getResources().getConfiguration().orientation;
                            boolean is_land  = true;
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                is_land = false;
                            }
                            Log.i("=Open OnGlobalLayoutListener srcW=" + srcW + " srcH=" + srcH  + " orient land=" + is_land + " mConfig.getVideoOrientation()=" + mConfig.getVideoOrientation());

                            // Fallbacks when the layout has no size. If both sides are zero, the
                            // config video size is used; if one side is zero, the view is treated
                            // as square, e.g. 0x720 becomes 720x720.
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


                                 // The measured size is swapped when the config orientation and
                                 // the screen orientation disagree. With config orientation 0 on a
                                 // portrait 1080x1920 view, the sizes become 1920x1080, so the
                                 // aspect math compares like with like.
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

                            // Aspect fit is applied only when the preview scale type is positive;
                            // otherwise the view fills its parent. Example: video 1280x720 (ratio
                            // about 1.778) in a 1080x1080 area has actual ratio 1.0, which is not
                            // greater, so newW is 1080 and newH is (int)(1080/1.778), which is
                            // 607.
                            double baseRatio = (double) baseW / (double) baseH;
                            double actualRatio = (double) srcW / (double) srcH;

                            int newW;
                            int newH;

                            // preview surface setup
                            mSurfaceView2 = new GLSurfaceView(mContext);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);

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
                                // The GLES version must be chosen before setRenderer, and
                                // RENDERMODE_WHEN_DIRTY after it, as GLSurfaceView requires. The
                                // latter makes each onFrameAvailable's requestRender drive one
                                // draw.
                                mSurfaceView2.setEGLContextClientVersion(2);     // select GLES20
                                mRenderer = new CameraSurfaceRenderer(mContext, mConfig, MediaCapture.this, mCallback);

                                mSurfaceView2.setRenderer(mRenderer);
                                mSurfaceView2.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                            }
                        }
                });
            }

                Log.i("=Open: capture source: " + mConfig.getCaptureSource());
            if (mConfig.getCaptureSource() == CaptureSources.PP_MODE_OFFSCREEN_SURFACE.val()) {

                // The offscreen source renders without any view, so its renderer is built at once
                // rather than in the layout callback, and onFrameAvailable feeds it directly.
                mOffscreenRenderer = new OffscreenSurfaceRenderer(mContext, mConfig, MediaCapture.this, mCallback);

            }

            // setup session streamer
            SessionBuilder session_builder = SessionBuilder.getInstance();
            try {
                // If building the session throws, session stays null. Later code checks for null,
                // except setZoom, getZoom, setFlash and getFlash.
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

            // State becomes Opened before the worker starts. Open then blocks on
            // waitStartOpenThread, inside this synchronized method, until the handshake is
            // signalled.
            statePlayer = CaptureState.Opened;
            is_statePlayer_changed = true;
            mCaptureThread = new Thread(captureWorker, "MediaCaptureThread");
            mCaptureThread.start();

            waitStartOpenThread.wait("Wait start open thread... ");
            Log.i("<=Open " + this);
        }

     return result;
    }

  public synchronized void Close() {
      Log.i("=>Close");

      // Stops every output and the camera preview first, so no consumer keeps writing while the
      // worker and views are torn down.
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
          // Asks the worker to finish, then polls every 100 ms until player_inst[0] drops to 0 or
          // the worker resets finish. The caller, and this monitor, are held for as long as that
          // takes.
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

            // After the worker is gone, the session is flushed and the projection manager is
            // dropped, so screen capture needs a new RequestPermission before the next Open.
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

  public CaptureState getState() {
      return statePlayer;
  }

  @Deprecated
  public int getRTMPStatus()
  {
      // Passes the literal 1 as the streamer type. getStreamStatus returns the main RTMP status
      // only if 1 is the RTMP publish value; any other value gives the RTSP status.
      return getStreamStatus(1);
  }

    /**
     *  Status of the default stream type
     * @return
     */
  public int getStreamStatus()
  {

      // Chooses the status of whichever stream type the config names: main RTMP when the config
      // says RTMP, the RTSP server status otherwise.
      return getStreamStatus( mConfig != null &&
                              mConfig.getStreamType() == StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val() ?
                                                         StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val() : StreamerTypes.STREAM_TYPE_RTSP_SERVER.val());

  }

  public int getStreamStatus(int streamer_type)
  {
                      // Any type other than RTMP publish, including invalid ones, returns the RTSP
                      // status; the secondary RTMP status is available only through
                      // getStreamStatusSec.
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
      // Milliseconds since the last startRec, as last reported by OnUpdateDuration; it keeps its
      // value after a stop until startRec resets it to 0.
      return m_last_duration;

  }

    public int getVideoPackets()
    {
        // The no-argument statistics getters ask for the main (per_instance false) streamer of the
        // configured type, which is RTMP when configured and RTSP otherwise.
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

    private StreamThread _getStreamer(int streamer_type, boolean per_instance)
    {
       // Returns null unless at least one streamer is running, even if the requested one exists.
       // per_instance picks the secondary RTMP thread; RTSP ignores it because one thread serves
       // both streams.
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

    public int getVideoPackets(int streamer_type, boolean per_instance)
    {
        StreamThread s = _getStreamer( streamer_type,per_instance);
        if (s == null) return 0;

        // Counts frames still waiting in the thread's queue, not frames already sent.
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
        // Timeshift counts as active when either side has a non-zero shift, and the Stop* methods
        // keep the session running while it is.
        return (mConfig != null && (mConfig.getRecordTimeshift()!= 0 || mConfig.getRecordTimeshiftSec() != 0));
    }

    /**
     * Allows variable control of recording mode:
     * either default recording, either default recording + streaming
     *
     */
    public synchronized void Start() {
        // Applies the config to a session that is already open. If nothing at all is enabled, it
        // returns without touching the state; otherwise the state becomes Started even when
        // startRec refuses because the surface is not ready yet. cameraSurfaceReady calls Start
        // again in that case.
        Log.i("=>Start");
        // Below API 21, secondary streams and orientation are turned off on every Start.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            mConfig.setUseSec(false); // do not use secondary on non-supported pre lollipop devices
            mConfig.setvideoOrientation(0);
        }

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

        // Each per-type streaming flag comes from whether a URL is configured. Example: an RTMP
        // URL, no RTSP URL and the secondary stream off give main RTMP on and the other three off,
        // so main streaming is true and secondary streaming false.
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
            startRec();
        }

        statePlayer = CaptureState.Started;
        is_statePlayer_changed = true;

        Log.i("<=Start isS=" + mConfig.isStreaming() + " m=" + mConfig.isUseMainStreaming() + " s=" + mConfig.isUseSecStreaming());

    }

    public synchronized void Stop() {
        Log.i("=>Stop");
        // Stop keeps the camera preview (is_cam_preview 1) and clears all four per-type streaming
        // flags. The config's recording and streaming switches are left as they were, so a later
        // Start uses them again.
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

  public synchronized void StartStreaming(int streamer_type)
  {
      // Only RTMP publish and the RTSP server are accepted; any other type is logged and ignored.
      if (streamer_type != StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val() &&
          streamer_type != StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()
         )
      {
          Log.e("<=StartStreaming streamer_type="+ streamer_type +" ERROR unsupported type");
          return;
      }
      Log.i("=>StartStreaming streamer_type="+ streamer_type);
      // When nothing is streaming yet and secondary control is on, the secondary stream is
      // switched off, so this call starts the main stream only.
      if (!mConfig.isStreaming() && mConfig.isUseSecControl()) {
          mConfig.setUseSecStreaming(false);
      }
      mConfig.setStreaming(true); // common for both
      mConfig.setUseMainStreaming(true);

      mConfig._setStreamingOn(streamer_type,false,true);

      // When idle, recording and transcoding are switched off in the config, so startRec creates
      // only the streaming threads. When a session is already running, only the missing thread is
      // created, and OnMediaCodecFrame starts it on the next key frame.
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

	public synchronized void StopStreaming(int streamer_type) {
		if((streamer_type != MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val()) && (streamer_type != MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val())) {
			Log.e("<=StopStreaming streamer_type=" + streamer_type + " ERROR unsupported type");
			return;
		}
		Log.i("=>StopStreaming streamer_type=" + streamer_type);
		mConfig._setStreamingOn(streamer_type, false, false);
		// Only the main RTMP thread is stopped directly. The shared RTSP thread is stopped only
		// when neither RTSP nor RTMP remains on for the main or the secondary stream.
		if((rtmp_thread != null) && (streamer_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val())) {
			rtmp_thread.stop(10000);
		}
		if(!mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), false) && (!mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), false))) {
			mConfig.setUseMainStreaming(false);
			if(!mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), true) && (!mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), true))) {
				mConfig.setStreaming(false);
				if(rtsp_thread != null) {
					rtsp_thread.stop(10000);
				}
			}
		}
		// When no output and no timeshift remain, the session stops but the camera preview stays
		// (is_cam_preview 1).
		if(!mConfig.isStreaming() && !mConfig.isRecording() && !mConfig.isTranscoding() && (!isUseTimeshift())) {
			stopRec(1, 0);
			statePlayer = CaptureState.Stopped;
		}
		Log.i("<=StopStreaming streamer_type=" + streamer_type + " isS=" + this.mConfig.isStreaming() + " m=" + this.mConfig.isUseMainStreaming() + " s=" + this.mConfig.isUseSecStreaming());
	}

	public synchronized void StartStreaming() {
		Log.i("=>StartStreaming");
		// Same flow as StartStreaming(int), except both main per-type flags are set from URL
		// presence, so every configured main destination starts.
		if(!this.mConfig.isStreaming() && this.mConfig.isUseSecControl()) {
			this.mConfig.setUseSecStreaming(false);
		}
		this.mConfig.setStreaming(true);
		this.mConfig.setUseMainStreaming(true);
		this.mConfig._setStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), false, (this.mConfig.getUrl(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val()).length() > 0));
		this.mConfig._setStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), false, (this.mConfig.getUrl(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()).length() > 0));
		boolean is_rec_mode = isRec();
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
		this.statePlayer = CaptureState.Started;
		this.is_statePlayer_changed = true;
		Log.i("<=StartStreaming isS=" + this.mConfig.isStreaming() + " m=" + this.mConfig.isUseMainStreaming() + " s=" + this.mConfig.isUseSecStreaming());
	}

	public synchronized void StopStreaming() {
		Log.i("=>StopStreaming");
		// The global streaming switch stays on only when secondary control is on and the secondary
		// stream is live. Without secondary control, the secondary RTMP thread is stopped as well.
		if(!this.mConfig.isUseSecControl() || (!this.mConfig.isUseSecStreaming())) {
			this.mConfig.setStreaming(false);
		}
		this.mConfig.setUseMainStreaming(false);
		if(this.rtmp_thread != null) {
			this.rtmp_thread.stop(10000);
		}
		if(!this.mConfig.isUseSecControl()) {
			if(this.rtmp_thread_sec != null) {
				this.rtmp_thread_sec.stop(10000);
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
		// If the main stream was not streaming, its flag is cleared so this call adds only the
		// secondary stream.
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
			// The RTSP thread is created with sec false even for the secondary stream, because one
			// RTSP connection carries both streams: it gets the secondary codec config through
			// putSPSPPS_sec and the secondary size through setVideoParams_sec.
			if ((this.rtsp_thread == null) && (streamer_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val())) {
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
				// The RTSP thread is stopped only when this call is for RTSP and no streaming flag
				// is left on either side.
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
		// Turns off every secondary destination. The global streaming switch is cleared when the
		// main stream is not streaming either, and the session stops when nothing else remains.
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
		// Without secondary control, both recorders are asked to split, each at its own next key
		// frame.
		if(!this.mConfig.isUseSecControl()) {
			this.m_record_new_segment_sec = true;
		}
	}

	public void SetRecordingNewSegmentSec() {
		this.m_record_new_segment_sec = true;
	}

	public synchronized void StartRecording() {
		Log.i("=>StartRecording");
		// Mirrors StartStreaming: starting from idle switches off streaming and transcoding in the
		// config. A secondary recorder is added alongside only when there is no secondary control
		// and secondary recording is on.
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
		// Recording stays on only when secondary control is on and the secondary recorder is in
		// use. The main recorder is stopped here, and the secondary one as well when there is no
		// secondary control.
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
		// When the main recorder was off, its flag is cleared so only the secondary recorder
		// starts.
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
		// The global recording switch is cleared only when the main recorder is off too.
		this.mConfig.setUseSecRecord(false);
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
			// A transcoder thread is created only for the VT_HW_DEC type; other types only set the
			// config flag.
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
		// Example: 3725 gives 1 hour, 2 minutes and 5 seconds, so "01:02:05:00". Hours do not
		// wrap, so 90000 gives "25:00:00:00".
		String s;
		if(val == -1L) {
			s = null;
		} else {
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
		// Example: 3725 gives "01:02:05".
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
		// Seconds are dropped rather than rounded: 3725 and 3599 give "01:02" and "00:59".
		String s;
		if(val == -1L) {
			s = null;
		} else {
			long hour = val / 3600L;
			long min = (val - hour * 3600L) / 60L;
			s = String.format("%02d:%02d", hour, min);
		}
		return s;
	}

	/**
	 * The three SurfaceHolder callbacks only log. Surface readiness reaches this class through
	 * OnCameraSurfaceReady and OnCameraSurfaceChanged.
	 */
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

	@Override
	public void onFrameAvailable(SurfaceTexture arg0) {
		// With a preview view, a new camera frame only triggers a GL draw. In offscreen mode the
		// texture image is latched here and the renderer is told to encode it.
		if(mSurfaceView2!=null)
			mSurfaceView2.requestRender();
		else if(mOffscreenRenderer!=null){
			mOffscreenRenderer.getSurfaceTexture().updateTexImage();
			mOffscreenRenderer.FrameAvailable();
		}
	}

	public void onPause(){
		Log.i("=>onPause");

		// The renderer is told about the pause on the GL thread before GLSurfaceView.onPause, so
		// it runs while the GL context still exists. The host must forward its own lifecycle calls
		// to these methods.
		if(mSurfaceView2!=null) {
			mSurfaceView2.queueEvent(new Runnable() {
				@Override public void run() {
					// Tell the renderer that it's about to be paused so it can clean up.
					mRenderer.notifyPausing();
				}
			});	 		
			mSurfaceView2.onPause();
		}

		Log.i("<=onPause");
	}

	public void onResume(){
		Log.i("=>onResume");

		// After the GL view resumes, the stored preview size is reapplied on the GL thread,
		// because the renderer may have lost its state while paused.
		if(mSurfaceView2!=null) {
			mSurfaceView2.onResume();
	        
			mSurfaceView2.queueEvent(new Runnable() {
				@Override
				public void run() {
					// Set the CameraSurfaceRenderer to draw the
					// latest preview frames that the
					// camera provides
					mRenderer.setCameraPreviewSize(widthSurface, heightSurface);
				}
			});
		}
		Log.i("<=onResume");
	}

	public void onStart() {
		Log.i("=>onStart");

		Log.i("<=onStart");
	}

	public void onStop(){
		Log.i("=>onStop");

		// Stops all outputs and the preview (is_cam_preview 0), which reports
		// CAP_SURFACE_DESTROYED to the callback.
		stopRec(0,0);

		Log.i("<=onStop");
	}

	public void onDestroy(){
		Log.i("=>onDestroy");
		Close();
		Log.i("<=onDestroy");
	}

	private boolean isRec(){
		return misRec;
	}

	void calc_max_duration_for_restart(){
		// Example: a config bitrate of 1000 gives Vbitrate 1000000, or 125000 bytes per second;
		// Integer.MAX_VALUE / 125000 = 17179, doubled is 34358, /100 is 343, and *95 is 32585
		// seconds. Integer division happens at each step.
		long Vbitrate = mConfig.getVideoBitrate()*1000;
		MAX_DURATION_RESTART_SEC = 2*((Integer.MAX_VALUE)/(Vbitrate/8))/100*95;//95%
		Log.i("=calc_max_duration_for_restart MAX_DURATION_RESTART_SEC="+MAX_DURATION_RESTART_SEC+" Vbitrate="+Vbitrate);
	}

	private static String getOutputSessionName(Context context, String str) {
		String path = null;
		// Creates the folder under the app's external files directory if needed and returns its
		// path plus "SESSION_" and a timestamp to the second. It returns null when the folder
		// cannot be created, and startRec passes that null to Session.SetSessionName.
		File mediaStorageDir = new File(context.getExternalFilesDir(null), str);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs() && !mediaStorageDir.isDirectory()) {
			Log.e("failed to create directory");
		} else {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			path = mediaStorageDir.getPath() + File.separator + "SESSION_" + timeStamp;
		}

		return path;
	}

	public synchronized String[] getRTSPClients(int type){
		// The RTSP queries return an empty array or 0 unless a streamer is running and the RTSP
		// thread exists.
		return is_streaming_started() && rtsp_thread!=null ? rtsp_thread.getRTSPClients(type) : new String[0];
	}

    public synchronized int getRTSPFps(int type){
		return is_streaming_started() && rtsp_thread!=null ? rtsp_thread.getRTSPFps(type) : 0;
	}

	public synchronized int getRTSPBitRate( int type ) {
		return is_streaming_started() && rtsp_thread!=null ? rtsp_thread.getRTSPBitRate( type ) : 0;
	}

	public synchronized void setMulticast( boolean e, String ip, int ttl )
	{
		// Changes multicast only on the current RTSP connection. StreamThread reapplies the
		// config's multicast settings on every reconnect, which replaces a value set here.
		if (!is_streaming_started() || rtsp_thread == null) return;
		rtsp_thread.setMulticast(e, ip, ttl);
	}

	private synchronized boolean startRec() {
		boolean result = false;
		boolean bCaptureVideo = mConfig.isCaptureVideo();

		// Refuses while a session is active, or when video capture is on and the camera surface is
		// not ready; it then returns false without changing anything.
		if(isRec()){
			Log.e("isRec false");
		}else if(bCaptureVideo && !is_surface_ready){
			Log.w("<=startRec is_surface_ready surface is not ready yet");
		}else{
			// Each start resets the duration, the restart limit, the start times, the video time
			// offset and the main status codes, so all outgoing times begin near 0 again.
			m_last_duration = 0;

			calc_max_duration_for_restart();
	
			mstart_time = SystemClock.elapsedRealtime();
			mstart_time_stat = SystemClock.elapsedRealtime();
	        Log.i("=>startRec()");

	        mstart_pts = 0;
	        mstart_sec_pts = 0;
	        mstart_pts_a = 0;

			m_video_timeshift = -1;
	        sRECORDING_ON = true;
			sSTREAM_STATUS = -1;
			sREC_STATUS = -1;

			String sSessionName = getOutputSessionName(mContext, "mediacapture");
			Session.SetSessionName(sSessionName);

			Session.SetClipin(0);

			// Threads are only created here, not started; OnMediaCodecFrame starts each one on the
			// first key frame once codec config is available. When a category is off, its thread
			// fields are set to null.
			if(mConfig.isStreaming()){
				if(rtmp_thread==null && mConfig.isUseMainStreaming() && mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), false)){
					rtmp_thread = new StreamThread(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), false);
				}
	
				if(rtmp_thread_sec==null && mConfig.isUseSecStreaming() && mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), true)){
					rtmp_thread_sec = new StreamThread(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), true);
				}
	
				if(rtsp_thread==null && (mConfig.isUseMainStreaming() || mConfig.isUseSecStreaming()) && (mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), false) || mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), true))){
					rtsp_thread = new StreamThread(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), false);
				}

				// File sources are read only while streaming is on; each extractor thread feeds
				// OnMediaCodecFrame as if its frames came from the encoder.
				if(mConfig.getVideoUseSrcFile() && mMediaExtractorThread==null){
					mMediaExtractorThread = new Thread(new MediaExtractorWorker(), "MediaExtractor");
					mMediaExtractorThread.start();
				}

				if(mConfig.getSecVideoUseSrcFile() && mSecMediaExtractorThread==null){
					mSecMediaExtractorThread = new Thread(new MediaExtractorWorker(),"MediaExtractorSec");
					mSecMediaExtractorThread.start();
				}
			}else{
				rtmp_thread = null;
				rtmp_thread_sec = null;
				rtsp_thread = null;
			}
			
			if(mConfig.isRecording()){
				if(rec_thread==null && mConfig.isUseMainRecording()){
					rec_thread = new RecThread();
				}
				
				if(mConfig.isUseSecRecord() && rec_thread_sec==null){
					rec_thread_sec = new RecThread();
					rec_thread_sec.setSecondaryMode(true);
				}
			}else{
				rec_thread = null;
				rec_thread_sec = null;
			}

			if(mConfig.isTranscoding()){
				if(trans_thread==null && mConfig.getTransType()==MediaCaptureConfig.CaptureTransType.VT_HW_DEC){
					trans_thread = new TranscodeVideo(mContext, mConfig, mCallback);
				}
			}else{
				trans_thread = null;
			}
				
			VideoStream mVideoStream = session != null ? session.getVideoTrack() : null;

			// Audio-only capture counts as started only if Open created the audio encoder.
			if(!bCaptureVideo){//capture audio only
				if(audioCapture!=null){
					result = true;
					misRec = true;					
				}
			}else{
				// From API 21, encoding runs in the renderers, and the result is true even if
				// neither renderer exists yet. Below that, the session is pointed at the loopback
				// address and started.
				if(Build.VERSION.SDK_INT >= 21){
					if(mRenderer!=null) mRenderer.startRecord();
					if(mOffscreenRenderer!=null)mOffscreenRenderer.startRecord();
				}
				else if (session!=null && mVideoStream!=null) {
					try {
						session.setDestination(InetAddress.getByName("127.0.0.1"));
					} catch (IllegalStateException e1) {
						e1.printStackTrace();
					} catch (UnknownHostException e1) {
						e1.printStackTrace();
					}
					
					mVideoStream.setDestinationAddress(session.getDestination());		            
					mVideoStream.setDestinationPorts(7700, 7701);		            

					try {
						mVideoStream.generateSessionDescription();
					} catch (IllegalStateException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}		            
					
					try {
						session.start();

						// Below API 21, audio for the RTSP server gets its own encoder, created
						// and started after the session starts.
						if(mConfig.isCaptureAudio() && mConfig.getStreamType()==MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()){
							audioCapture = new AudioEncoderCore(mContext, mConfig, this, mCallback);
							audioCapture.start();
						}
													
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			    }
				result = true;	
				misRec = true;			
	
				Log.i("<=startRec()");
			}
		}		
		
		return result;
	}

	private synchronized boolean stopRec(int is_cam_preview, int flush_buffer) {
		boolean result = false;

		// is_cam_preview 1 keeps or re-prepares the camera preview, and 0 stops it and reports
		// CAP_SURFACE_DESTROYED. The main branch needs a preview renderer or the offscreen
		// renderer; without either, only the audio-only branch can act.
		boolean bCaptureVideo = mConfig.isCaptureVideo();

		if(mSurfaceView2!=null && mRenderer!=null || mOffscreenRenderer!=null){

			// below API 21 the preview state is always treated as changed
			boolean is_cam_changed = (Build.VERSION.SDK_INT >= 21 && (is_cam_preview==1) == misCamPreview) ? false : true ;

			misCamPreview = is_cam_preview==1 ? true : false;					

			misRec = false;

			if(session!=null){
				if(is_cam_changed)session.stop();
				Log.v( "stopRec is_cam_preview="+is_cam_preview );

				if(Build.VERSION.SDK_INT >= 21){
					if(mRenderer!=null) mRenderer.stopRecord();
					if(mOffscreenRenderer!=null) mOffscreenRenderer.stopRecord();

					// Mux 1 is stopped if started; mux 2 is paused and then stopped.
					MP4Muxj mp4hrv = session.GetMP4Mux(1);
					MP4Muxj mp4lrv = session.GetMP4Mux(2);
			        if(mp4hrv!=null && mp4hrv.IsStarted())	mp4hrv.stop();
			        if(mp4lrv!=null && mp4lrv.IsStarted()) {mp4lrv.pause(); mp4lrv.stop();}
				}
				
				// Every consumer thread is stopped, but the references stay, so a later start can
				// reuse the same objects.
				if(rtmp_thread!=null)rtmp_thread.stop(10000);
				if(rtmp_thread_sec!=null)rtmp_thread_sec.stop(10000);
				if(rtsp_thread!=null)rtsp_thread.stop(10000);	              	
				if(rec_thread!=null)rec_thread.stop(10000);
				if(rec_thread_sec!=null)rec_thread_sec.stop(10000);
				if(trans_thread!=null)trans_thread.stop();
				
				VideoStream mVideoStream = session.getVideoTrack();

				// With no video track, none of the reset steps below run and the result stays
				// false.
				if(mVideoStream!=null){

					if(is_cam_changed){
						if(is_cam_preview==1) {
							if(mRenderer!=null) mRenderer.setCameraPreviewSize(widthSurface, heightSurface);
							
							try {
								mVideoStream.prepare_preview();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else{
							mVideoStream.stop_preview();
						}
					}
					
					// Interrupting the extractor threads ends their loops, either through
					// Thread.interrupted or through the interrupted sleep.
					if(mMediaExtractorThread!=null) {
						mMediaExtractorThread.interrupt();
						mMediaExtractorThread = null;
					}

					if(mSecMediaExtractorThread!=null) {
						mSecMediaExtractorThread.interrupt();
						mSecMediaExtractorThread = null;
					}

					sRECORDING_ON = false;
					// Clearing the codec config keeps consumers from starting on later frames
					// until the encoder sends config again. Clearing the timeshift buffers
					// discards the pre-record window.
					bbspspps = null;
					bbspspps_sec = null;		
					
					timeshiftFrames_v.clear();
					timeshiftFrames_v_sec.clear();
					timeshiftFrames_a.clear();
					timeshiftFrames_a_sec.clear();

					timeshiftFrames_v_pts = -1;
					timeshiftFrames_v_pts_sec = -1;
					
					if(is_cam_preview==0 && mCallback!=null)
						mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_SURFACE_DESTROYED));

					else if(misCamPreview && (mConfig.getRecordTimeshift()!=0 || mConfig.getRecordTimeshiftSec()!=0)){
						misRestart = true;
					}
					
					// misRestart, whether set just above or by OnUpdateDuration below API 21,
					// triggers an immediate startRec, but only when the preview is kept.
					if(misRestart){
						misRestart = false;
						
						if(is_cam_preview!=0){
							startRec();
						}
					}
					
					result = true;

				}		
			}
		}
		else if(!bCaptureVideo && audioCapture!=null){//capture audio
			// Audio-only path: with no preview renderer, the consumer threads are stopped directly
			// and the session flags are cleared.
			misRec = false;
			sRECORDING_ON = false;
			
			if(rtmp_thread!=null)rtmp_thread.stop(10000);
			if(rtmp_thread_sec!=null)rtmp_thread_sec.stop(10000);
			if(rtsp_thread!=null)rtsp_thread.stop(10000);	              	
			if(rec_thread!=null)rec_thread.stop(10000);
			if(rec_thread_sec!=null)rec_thread_sec.stop(10000);

			if(trans_thread!=null)trans_thread.stop();
			
			result = true;
		}

		return result;
	}

	boolean is_streaming_started(){
		// True when any of the three streaming threads exists and is running; the nested ternaries
		// amount to an OR of the three checks.
		boolean result = (rtmp_thread != null || rtmp_thread_sec != null || rtsp_thread != null) ? (rtmp_thread != null && rtmp_thread.is_started() ? true : (rtmp_thread_sec != null && rtmp_thread_sec.is_started() ? true : (rtsp_thread != null && rtsp_thread.is_started() ? true: false))) : false;
		return result;
	}

	boolean is_recording_started(){
		boolean result = (rec_thread != null || rec_thread_sec != null) ? (rec_thread != null && rec_thread.is_started() ? true : (rec_thread_sec != null && rec_thread_sec.is_started() ? true : false)) : false;
		return result;
	}

	boolean is_transcoding_started(){
		return trans_thread==null ? false : trans_thread.is_started();
	}

	/**
	 * Naive byte search starting at start_index; returns the first match position, or -1. Example:
	 * searching {0,0,0,1} in {0,0,0,1,0x65} from 0 returns 0.
	 */
	public int indexOf(byte[] outerArray, int start_index, byte[] smallerArray) {
	    for(int i = start_index; i < outerArray.length - smallerArray.length+1; ++i) {
	        boolean found = true;
	        for(int j = 0; j < smallerArray.length; ++j) {
	           if (outerArray[i+j] != smallerArray[j]) {
	               found = false;
	               break;
	           }
	        }
	        if (found) return i;
	     }
	   return -1;
	}

	/**
	 * Returns the offset of the first 4-byte start code whose NAL unit type (low five bits) is 5,
	 * an IDR slice in H.264, which is the size of the config data before it. Example: SPS at 0,
	 * PPS at 20 and IDR at 28 gives 28. It returns the buffer length when no such unit is found,
	 * and 3-byte start codes are not matched.
	 */
	public int getSPSPPSsize(byte[] cbuf ){
		int ppos = 0;
		int flag = 0;
		byte[] ANNEXBSTARTCODE = {0x00, 0x00, 0x00, 0x01};
		
		while((ppos>=0 && ppos<cbuf.length-4) && (ppos = indexOf(cbuf, ppos, ANNEXBSTARTCODE))>=0){
			if(ppos>=0 && ppos<cbuf.length-4){
				flag = cbuf[ ppos+4 ] & 0x0000001f;

				Log.e( "Found AVC startcode at "+ppos+" flag "+flag );
				
				if(flag == 5){
					Log.e("SPS PPS size "+ppos);
					return ppos;
				}
			}
			ppos++;
		}
		
		return cbuf.length;
	}

	private synchronized void reset_timeshift_video(boolean sec){
		CopyOnWriteArrayList<VideoFrame> vlist = sec ? timeshiftFrames_v_sec : timeshiftFrames_v;

		// Resetting is just a clear; the window start time is left as it is.
		if(vlist.size()>=1) {
			vlist.clear();
		}
	}

	/**
	 * Keeps about the configured number of seconds of video, starting at a key frame, in a
	 * timeshift buffer. Example with a 10 s window and a key frame every 2000 ms: the window start
	 * is fixed at the second key frame (2000). At key frame 14000, since 14000-2000 > 10000, the
	 * frames before 4000 are removed. The buffer then starts at key 4000, because 14000-4000-2000
	 * < 10000.
	 */
	private void put_timeshift_video(VideoFrame vframe, boolean is_sec) {
		if(vframe==null)return;
		
		// Does nothing when this side's timeshift is 0, so frames routed here with timeshift off
		// are discarded.
		if(is_sec&&mConfig.getRecordTimeshiftSec()==0||!is_sec&&mConfig.getRecordTimeshift()==0) return;
		
		// The shift is given in seconds and its sign is ignored, so -10 and 10 both give a 10000
		// ms window.
		int rectimeshift = Math.abs(is_sec ? mConfig.getRecordTimeshiftSec() : mConfig.getRecordTimeshift());
		rectimeshift *= 1000;//multiple 1000
		
		CopyOnWriteArrayList<VideoFrame> vlist = is_sec ? timeshiftFrames_v_sec : timeshiftFrames_v;

		long timeshiftFrames_pts = is_sec ? timeshiftFrames_v_pts_sec : timeshiftFrames_v_pts;

		// An empty buffer accepts only a key frame, so the buffer starts at a decodable frame.
		if (!vframe.is_key && vlist.size()<1){
			return; //missed key frame, drop another ones
		}
			
		vlist.add(vframe);

        // Trimming is checked only when a key frame arrives and at least one older frame is
        // buffered, so the buffer shrinks in whole GOPs.
        if(!vframe.is_key || vlist.size()<2) {
        	return;
        }
        
		if(timeshiftFrames_pts == -1){
        	timeshiftFrames_pts = vframe.pts;
    		if(is_sec)
    			timeshiftFrames_v_pts_sec = timeshiftFrames_pts; 
    		else			
    			timeshiftFrames_v_pts = timeshiftFrames_pts;
    		
			return;		
        }
		
		if((vframe.pts - timeshiftFrames_pts) > rectimeshift){

			vlist.remove(0);
			
			while(vlist.size()>0){

				VideoFrame vframe2 = vlist.get(0);
				
				if(vframe2==null)return;
				
				if(vframe2.is_key){
					timeshiftFrames_pts = vframe2.pts;
		    		if(is_sec)
		    			timeshiftFrames_v_pts_sec = timeshiftFrames_pts; 
		    		else			
		    			timeshiftFrames_v_pts = timeshiftFrames_pts;

					// Trimming stops at the first key frame whose distance from the newest one,
					// less 2000 ms of slack, is under the window; that key frame becomes the new
					// head.
					if(vframe.pts - timeshiftFrames_pts - 2000 < rectimeshift){
						return;
					}
				}
				
				vlist.remove(0);
			}		
		}		
	}	

	private synchronized void reset_timeshift_audio(boolean sec){
		CopyOnWriteArrayList<AudioPacket> alist = sec ? timeshiftFrames_a_sec : timeshiftFrames_a;

		if(alist.size()>=1) {
			alist.clear();
		}
		
    }

	/**
	 * Adds an audio packet, then drops head packets older than the window relative to the newest
	 * packet. A packet at or after the video window start is kept. Example: window 10000, video
	 * start 4000, newest audio 14000: the head at 3900 is dropped (10100 > 10000, before 4000),
	 * and the head at 4020 stops the trimming.
	 */
	private void put_timeshift_audio(AudioPacket apacket, boolean is_sec) {
			
		if(apacket==null)return;

		// Unlike the video side, this check passes when either side has a timeshift, so audio is
		// buffered whenever any timeshift is set.
		if(mConfig.getRecordTimeshift()==0 && mConfig.getRecordTimeshiftSec()==0) return;

		int rectimeshift = Math.abs(is_sec ? mConfig.getRecordTimeshiftSec() : mConfig.getRecordTimeshift());
		rectimeshift *= 1000;//multiple 1000

		CopyOnWriteArrayList<AudioPacket> alist = is_sec ? timeshiftFrames_a_sec : timeshiftFrames_a;
			
		alist.add(apacket);
        	
		long timeshiftFrames_v_pts_c = is_sec ? timeshiftFrames_v_pts_sec : timeshiftFrames_v_pts;

		long pts_a = apacket.pts;
		long pts_v;

	    while(alist.size()>0) {
            
	    	AudioPacket apacket2 = alist.get(0);
	    	
	    	if(apacket2==null)return;
        	
	    	pts_v = apacket2.pts;
	    	
	    	if(timeshiftFrames_v_pts_c!=-1 && pts_v>=timeshiftFrames_v_pts_c)return; //can't remove audio timestamp >= video timestamp
	    	if(pts_a-pts_v<=(rectimeshift))return;
        	
			alist.remove(0);
	    }
	}

    // Receives encoded video and audio buffers: stores the codec configuration, starts the
    // streaming, recording and transcoding threads on the first key frame, and forwards each
    // frame or packet to the active outputs or to the timeshift buffers.
    @Override
    public void OnMediaCodecFrame(int stream_type, int width, ByteBuffer bb_encoded, MediaCodec.BufferInfo bufferInfo) {
        // The first video buffer with a non-zero time fixes the offset. If that time is more than
        // 3 s from System.nanoTime()/1000, the difference is stored and subtracted from every
        // later video time. Example: pts 5000000 against a clock of 900000000 gives an offset of
        // -895000000. Audio times are not shifted.
        if (stream_type == 0 && bufferInfo.presentationTimeUs != 0) {
            if (m_video_timeshift == -1) {
                if (Math.abs((System.nanoTime() / 1000) - bufferInfo.presentationTimeUs) > 3000000) {     //TIMESHIFT
                    m_video_timeshift = bufferInfo.presentationTimeUs - (System.nanoTime() / 1000);
                } else {
                    m_video_timeshift = 0;
                }
                Log.v("=OnMediaCodecFrame TIMESHIFT stream_type=" + stream_type + " bufferInfo.presentationTimeUs=" + bufferInfo.presentationTimeUs + " m_video_timeshift=" + m_video_timeshift);
            }
            bufferInfo.presentationTimeUs -= m_video_timeshift;
        }
        boolean _is_video = (stream_type == 0);
        // The secondary encoder reports its width as the configured secondary width plus one, e.g.
        // 641 for a 640 stream, and that is how its buffers are told apart. Secondary frames for
        // RTMP and recording get width-1, while RTSP keeps the tagged width.
        boolean _is_secondary = (mConfig.getSecVideoWidth()+1 == width);

        boolean _is_timeshift_record = (mConfig.getRecordTimeshift() != 0);
        boolean _is_timeshift_record_sec = (mConfig.getRecordTimeshiftSec() != 0);

        boolean _main_rtmp = mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), false);
        boolean _main_rtsp = mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), false);
        boolean _sec_rtmp = mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), true);
        boolean _sec_rtsp = mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), true);

        // Codec config is copied into its own buffer, because the encoder reuses bb_encoded. It
        // also resets the audio time continuity and the AAC check, since a new config starts a new
        // run.
        if ((_is_video && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)) {
            if (mConfig.isUseSec() && _is_secondary) {
                bbspspps_sec = ByteBuffer.allocate(bb_encoded.remaining());
                byte[] result_bb_spspps_sec = new byte[bb_encoded.remaining()];
                bb_encoded.duplicate().get(result_bb_spspps_sec);
                bbspspps_sec.put(result_bb_spspps_sec, bb_encoded.position(), bufferInfo.size);
            } else if (!_is_secondary) {
                bbspspps = ByteBuffer.allocate(bb_encoded.remaining());
                byte[] result_bb_spspps = new byte[bb_encoded.remaining()];
                bb_encoded.duplicate().get(result_bb_spspps);
                bbspspps.put(result_bb_spspps, bb_encoded.position(), bufferInfo.size);
            }
            m_apts_prev = 0;
            m_is_aac = null;
        } else {
            // With the secondary stream on, a video frame counts as ready only once both configs
            // have been seen, so neither stream starts with half the setup.
            boolean sps_ready = (bbspspps != null);
            if (mConfig.isUseSec() && _is_video) {
                sps_ready = (bbspspps != null) && (bbspspps_sec != null);
            }
            // A key frame starts every consumer that exists, is not running yet and matches this
            // stream. A consumer that was stopped earlier is restarted here with the latest
            // config.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 && sps_ready && _is_video) {
                if (rtmp_thread != null && mConfig.isStreaming() && mConfig.isUseMainStreaming() && !rtmp_thread.is_started() && !_is_secondary && _main_rtmp) {
                    rtmp_thread.putSPSPPS(bbspspps);
                    rtmp_thread.start();
                }
                if (rtmp_thread_sec != null && mConfig.isStreaming() && mConfig.isUseSecStreaming() && !rtmp_thread_sec.is_started() && bbspspps_sec != null && _is_secondary && _sec_rtmp) {
                    rtmp_thread_sec.putSPSPPS(bbspspps_sec);
                    rtmp_thread_sec.start();
                }
                // The RTSP thread gets the main config and, if present, the secondary one. When
                // main RTSP is on, a secondary key frame does not start it, so it starts on a main
                // key frame.
                if (rtsp_thread != null && mConfig.isStreaming() && ((mConfig.isUseMainStreaming()) || (!mConfig.isUseMainStreaming() && mConfig.isUseSecStreaming())) && !rtsp_thread.is_started() && !(_is_secondary && _main_rtsp)) {
                    rtsp_thread.putSPSPPS(bbspspps);
                    if (bbspspps_sec != null) rtsp_thread.putSPSPPS_sec(bbspspps_sec);
                    rtsp_thread.start();
                }
                // A starting recorder first receives the timeshift buffers, which putVideoList and
                // putAudioList copy element by element. The buffers are cleared afterwards, so
                // each pre-recorded frame goes to exactly one file.
                if (rec_thread != null && mConfig.isRecording() && mConfig.isUseMainRecording() && !rec_thread.is_started() && !_is_secondary) {
                    rec_thread.putSPSPPS(bbspspps);
                    if (mConfig.getRecordTimeshift() != 0) {
                        rec_thread.putVideoList( timeshiftFrames_v );
                        rec_thread.putAudioList( timeshiftFrames_a );
                    }
                    reset_timeshift_video(false);
                    reset_timeshift_audio(false);
                    rec_thread.start();
                }
                if (rec_thread_sec != null && mConfig.isRecording() && mConfig.isUseSecRecord() && bbspspps_sec != null && !rec_thread_sec.is_started() && _is_secondary) {
                    rec_thread_sec.putSPSPPS(bbspspps_sec);
                    if (mConfig.getRecordTimeshiftSec() != 0) {
                        rec_thread_sec.putVideoList( timeshiftFrames_v_sec );
                        rec_thread_sec.putAudioList( timeshiftFrames_a_sec );
                    }
                    reset_timeshift_video(true);
                    reset_timeshift_audio(true);
                    rec_thread_sec.start();
                }
                if (trans_thread != null && mConfig.isTranscoding() && !trans_thread.is_started() && !_is_secondary) {
                    trans_thread.putSPSPPS(bbspspps);
                    trans_thread.start(0);
                }
            }
            // In audio-only mode there is no video config, so the RTMP thread starts on any audio
            // packet.
            if (!_is_video && !mConfig.isCaptureVideo() && mConfig.isCaptureAudio() && audioCapture != null) {
                if (rtmp_thread != null && mConfig.isStreaming() && !rtmp_thread.is_started()) {
                    rtmp_thread.start();
                }
            }
            // Buffers are forwarded only once codec config is ready (or video is off) and some
            // consumer is running or a timeshift buffer should fill.
            if ( (sps_ready || !mConfig.isCaptureVideo()) && (is_streaming_started() || is_recording_started() || is_transcoding_started() || _is_timeshift_record || _is_timeshift_record_sec) ) {
                // The first forwarded buffer, video or audio, fixes the base in milliseconds.
                // Later times are measured from it, and negative results are clamped to 0.
                if (mstart_pts==0) {
                    mstart_pts = bufferInfo.presentationTimeUs / 1000;
                    Log.v("=OnMediaCodecFrame startRec() time mstart_pts=" + mstart_pts);
                    misRec = true;
                }
                // Secondary recording measures from its own first frame, while secondary streaming
                // still uses mstart_pts.
                if (mstart_sec_pts==0 && _is_secondary) {
                    mstart_sec_pts = bufferInfo.presentationTimeUs / 1000;
                }
                if (_is_video && trans_thread != null && is_transcoding_started() && !_is_secondary) {
                    byte[] result = new byte[bb_encoded.remaining()];
                    bb_encoded.duplicate().get(result);
                    VideoFrame lrv_vf = new VideoFrame();
                    lrv_vf.framebuf = ByteBuffer.allocate(bb_encoded.remaining());
                    lrv_vf.framebuf.put(result, bb_encoded.position(), bufferInfo.size);
                    lrv_vf.frame_size = bufferInfo.size;
                    lrv_vf.is_key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                    lrv_vf.width = width;
                    lrv_vf.pts = bufferInfo.presentationTimeUs / 1000 - mstart_pts;
                    if (lrv_vf.pts < 0) lrv_vf.pts = 0;
                    trans_thread.putFrame(lrv_vf);
                }
                if (_is_video) {
                    // Every consumer gets its own frame and buffer, because the queues are drained
                    // independently and the encoder buffer is reused once this call returns.
                    byte[] result = new byte[bb_encoded.remaining()];
                    bb_encoded.duplicate().get(result);
                    VideoFrame lrv_vf;
                    if (is_streaming_started()) {
                        if (_is_secondary) {
                            if (rtmp_thread_sec != null && rtmp_thread_sec.is_started() && _sec_rtmp) {
                                lrv_vf = new VideoFrame();
                                lrv_vf.framebuf = ByteBuffer.allocate(bb_encoded.remaining());
                                lrv_vf.framebuf.put(result, bb_encoded.position(), bufferInfo.size);
                                lrv_vf.frame_size = bufferInfo.size;
                                lrv_vf.is_key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                                lrv_vf.width = width-1;
                                lrv_vf.pts = bufferInfo.presentationTimeUs / 1000 - mstart_pts;
                                if (lrv_vf.pts < 0) lrv_vf.pts = 0;
                                rtmp_thread_sec.putVideo(lrv_vf);
                            }

                            if (rtsp_thread != null && rtsp_thread.is_started() && _sec_rtsp) {
                                lrv_vf = new VideoFrame();
                                lrv_vf.framebuf = ByteBuffer.allocate(bb_encoded.remaining());
                                lrv_vf.framebuf.put(result, bb_encoded.position(), bufferInfo.size);
                                lrv_vf.frame_size = bufferInfo.size;
                                lrv_vf.is_key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                                lrv_vf.width = width;
                                lrv_vf.pts = bufferInfo.presentationTimeUs / 1000 - mstart_pts;
                                if (lrv_vf.pts < 0) lrv_vf.pts = 0;
                                rtsp_thread.putVideo(lrv_vf);
                            }
                        } else {
                            if (rtmp_thread != null && rtmp_thread.is_started() && _main_rtmp) {
                                lrv_vf = new VideoFrame();
                                lrv_vf.framebuf = ByteBuffer.allocate(bb_encoded.remaining());
                                lrv_vf.framebuf.put(result, bb_encoded.position(), bufferInfo.size);
                                lrv_vf.frame_size = bufferInfo.size;
                                lrv_vf.is_key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                                lrv_vf.width = width;
                                lrv_vf.pts = bufferInfo.presentationTimeUs / 1000 - mstart_pts;
                                if (lrv_vf.pts < 0) lrv_vf.pts = 0;
                                rtmp_thread.putVideo(lrv_vf);
                            }

                            if (rtsp_thread != null && rtsp_thread.is_started() && _main_rtsp) {
                                lrv_vf = new VideoFrame();
                                lrv_vf.framebuf = ByteBuffer.allocate(bb_encoded.remaining());
                                lrv_vf.framebuf.put(result, bb_encoded.position(), bufferInfo.size);
                                lrv_vf.frame_size = bufferInfo.size;
                                lrv_vf.is_key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                                lrv_vf.width = width;
                                lrv_vf.pts = bufferInfo.presentationTimeUs / 1000 - mstart_pts;
                                if (lrv_vf.pts < 0) lrv_vf.pts = 0;
                                rtsp_thread.putVideo(lrv_vf);
                            }
                        }
                    }
                    // While the recorder is not running, main and secondary frames go to the
                    // timeshift buffers instead, and put_timeshift_video drops them when that side
                    // has no timeshift.
                    if (is_recording_started() || _is_timeshift_record || _is_timeshift_record_sec) {
                        if (!_is_secondary) {
                            ((Buffer) bb_encoded).rewind();
                            // The rewind resets bb_encoded's position, which is then the offset
                            // used when copying this frame.
                            lrv_vf = new VideoFrame();
                            lrv_vf.framebuf = ByteBuffer.allocate(bb_encoded.remaining());
                            lrv_vf.framebuf.put(result, bb_encoded.position(), bufferInfo.size);
                            lrv_vf.frame_size = bufferInfo.size;
                            lrv_vf.is_key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                            lrv_vf.width = width;
                            lrv_vf.pts = bufferInfo.presentationTimeUs / 1000 - mstart_pts;
                            if (lrv_vf.pts < 0) lrv_vf.pts = 0;

                            if (is_recording_started() && rec_thread != null && rec_thread.is_started()) {
                                rec_thread.putVideo(lrv_vf);
                            } else {
                                put_timeshift_video(lrv_vf, false);
                            }

                        } else {
                            ((Buffer) bb_encoded).rewind();
                            lrv_vf = new VideoFrame();
                            lrv_vf.framebuf = ByteBuffer.allocate(bb_encoded.remaining());
                            lrv_vf.framebuf.put(result, bb_encoded.position(), bufferInfo.size);
                            lrv_vf.frame_size = bufferInfo.size;
                            lrv_vf.is_key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                            lrv_vf.width = width-1;
                            lrv_vf.pts = bufferInfo.presentationTimeUs / 1000 - mstart_sec_pts;
                            if (lrv_vf.pts < 0) lrv_vf.pts = 0;

                            if (is_recording_started() && rec_thread_sec != null && rec_thread_sec.is_started()) {
                                rec_thread_sec.putVideo(lrv_vf);
                            } else {
                                put_timeshift_video(lrv_vf, true);
                            }
                        }
                    }
                } else {        //AUDIO
                    AudioPacket lrv_af;
                    byte[] result = null;

                    // The AAC check runs once per config. AAC packets are copied through a
                    // duplicate; other formats are read straight from bb_encoded.array(), so they
                    // need an array-backed buffer.
                    if (m_is_aac == null) {
                        m_is_aac = mConfig.getAudioFormat().equals("audio/mp4a-latm");
                    }

                    if (m_is_aac) {
                        result = new byte[bb_encoded.remaining()];
                        bb_encoded.duplicate().get(result);
                    }

                    // The audio offset is half the first audio packet's lead over the video start.
                    // Example: video start 1000 ms and first audio at 1400 ms give an offset of
                    // 200, so that packet goes out at 200 ms. A zero offset is stored as -1 so
                    // that it is not computed again.
                    if (mstart_pts_a==0) {
                        mstart_pts_a = (bufferInfo.presentationTimeUs / 1000 - mstart_pts) / 2;
                        if (mstart_pts_a==0) mstart_pts_a = -1;
                    }
                    long apts = bufferInfo.presentationTimeUs / 1000 - mstart_pts - mstart_pts_a;
                    if (apts < 0) apts = 0;
                    long apts_delta = apts - m_apts_prev;
                    m_apts_prev = apts;

                    // Main audio goes to main RTMP and to RTSP when either RTSP side is on;
                    // secondary audio goes only to secondary RTMP.
                    if (is_streaming_started()) {
                        if (!_is_secondary) {
                            if (rtmp_thread != null && rtmp_thread.is_started() && _main_rtmp) {
                                lrv_af = new AudioPacket();
                                lrv_af.bb = ByteBuffer.allocate(bufferInfo.size);
                                if (m_is_aac) {
                                    lrv_af.bb.put(result, bufferInfo.offset, bufferInfo.size);
                                } else {
                                    lrv_af.bb.put(bb_encoded.array(), bb_encoded.arrayOffset(), bufferInfo.size);
                                }
                                lrv_af.pts = apts;
                                rtmp_thread.putAudio(lrv_af);
                            }
                            if (rtsp_thread != null && rtsp_thread.is_started() && (_main_rtsp || _sec_rtsp)) {
                                lrv_af = new AudioPacket();
                                lrv_af.bb = ByteBuffer.allocate(bufferInfo.size);
                                if (m_is_aac) {
                                    lrv_af.bb.put(result, bufferInfo.offset, bufferInfo.size);
                                } else {
                                    lrv_af.bb.put(bb_encoded.array(), bb_encoded.arrayOffset(), bufferInfo.size);
                                }
                                lrv_af.pts = apts;
                                rtsp_thread.putAudio(lrv_af);
                            }
                        } else {
                            if (rtmp_thread_sec != null && rtmp_thread_sec.is_started() && _sec_rtmp) {
                                lrv_af = new AudioPacket();
                                lrv_af.bb = ByteBuffer.allocate(bufferInfo.size);
                                if (m_is_aac) {
                                    lrv_af.bb.put(result, bufferInfo.offset, bufferInfo.size);
                                } else {
                                    lrv_af.bb.put(bb_encoded.array(), bb_encoded.arrayOffset(), bufferInfo.size);
                                }
                                lrv_af.pts = apts;
                                rtmp_thread_sec.putAudio(lrv_af);
                            }
                        }
                    }

                    if (is_recording_started() || _is_timeshift_record || _is_timeshift_record_sec) {
                        if (!_is_secondary) {
                            lrv_af = new AudioPacket();
                            lrv_af.bb = ByteBuffer.allocate(bufferInfo.size);
                            if (m_is_aac) {
                                lrv_af.bb.put(result, bufferInfo.offset, bufferInfo.size);
                            } else {
                                lrv_af.bb.put(bb_encoded.array(), bb_encoded.arrayOffset(), bufferInfo.size);
                            }
                            lrv_af.pts = apts;

                            if (is_recording_started() && rec_thread != null && rec_thread.is_started()) {
                                rec_thread.putAudio(lrv_af);
                            } else {

                                put_timeshift_audio(lrv_af, false);
                            }

                        } else {
                            lrv_af = new AudioPacket();
                            lrv_af.bb = ByteBuffer.allocate(bufferInfo.size);
                            if (m_is_aac) {
                                lrv_af.bb.put(result, bufferInfo.offset, bufferInfo.size);
                            } else {
                                lrv_af.bb.put(bb_encoded.array(), bb_encoded.arrayOffset(), bufferInfo.size);
                            }
                            lrv_af.pts = apts;

                            if (is_recording_started() && rec_thread_sec != null && rec_thread_sec.is_started()) {
                                rec_thread_sec.putAudio(lrv_af);
                            } else {
                                put_timeshift_audio(lrv_af, true);
                            }
                        }
                    }
                }
                // Reports the elapsed time since startRec at most once every 500 ms; below API 21,
                // OnUpdateDuration may then trigger a restart.
                if (SystemClock.elapsedRealtime() - mstart_time_stat > (500)) {
                    mstart_time_stat = SystemClock.elapsedRealtime();
                    OnUpdateDuration(mstart_time_stat - mstart_time, false);
                }
            }
        }
    }

	@Override
	public void OnMediaFrameVideo(VideoFrame vf) {
		// config frame: keep SPS/PPS and start the consumer threads
		if ((vf.flags & 4) != 0) {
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
			// Key frames start consumers that are not running yet, using the last stored config.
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
					// The transcoder gets its own copy, because the same frame object also goes to
					// the other consumers.
					VideoFrame vf2 = new VideoFrame(vf);
					vf2.framebuf = ByteBuffer.allocate(vf.framebuf.limit());
					vf.framebuf.rewind();
					vf2.framebuf.put(vf.framebuf);
					trans_thread.putFrame(vf2);
				}

				// When both recording and streaming run, the recorder gets a copy and the
				// streamers share the original. With recording alone, the original goes to the
				// recorder.
				if (is_recording_started()) {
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
		// Same sharing rule as OnMediaFrameVideo: the recorder gets a copy of the packet when
		// streamers also receive the original.
		if (is_streaming_started() || is_recording_started()) {
			if (is_recording_started()) {
				if (is_streaming_started()) {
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
		// Stores the duration in milliseconds and sends CAP_TIME. Below API 21, once the seconds
		// reach MAX_DURATION_RESTART_SEC (e.g. 32585 s), it stops with the preview kept and
		// misRestart set, so stopRec starts a new session at once.
		m_last_duration = duration;
		if (mCallback != null)
			mCallback.OnCaptureStatus(MediaCapture.CaptureNotifyCodes.forType(MediaCapture.CaptureNotifyCodes.CAP_TIME));
		if (Build.VERSION.SDK_INT < 21 && !misRestart && MAX_DURATION_RESTART_SEC <= m_last_duration/1000) {
			Log.v("=OnUpdateDuration need restart MAX_DURATION_RESTART_SEC=" + MAX_DURATION_RESTART_SEC + " m_last_duration sec=" + m_last_duration/1000);
			misRestart = true;
			stopRec(1, 0);
		}
	}

	@Override
	public void OnCameraDied() {
		Log.v("=OnCameraDied");
		// A dead camera stops every output and the preview, which reports CAP_SURFACE_DESTROYED.
		stopRec(0, 0);
	}

	@Override
	public void OnCameraSurfaceReady(SurfaceTexture surface) {
		// Renderer callbacks arrive on other threads and are posted to the handler, which runs on
		// the looper of the thread that constructed this view, so cameraSurfaceReady runs there.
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
		// The sizes are zeroed, so the check below always passes and the preview size is derived
		// again on each call. It comes from the GL view, swapped when the orientation is not 0, or
		// from the config when no view exists.
		widthSurface = 0;
		heightSurface = 0;
		if (widthSurface == 0 || heightSurface == 0) {
			if (mSurfaceView2 != null) {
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
		// Clearing misCamPreview makes preparePreview run stopRec(1, 0) as a real state change,
		// which sets the preview size and prepares the camera preview.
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

		// A Start that was refused earlier because the surface was not ready is repeated now;
		// misRec is cleared so startRec does not refuse.
		if (statePlayer == CaptureState.Started) {
			Log.v("=cameraSurfaceReady force Start");
			misRec = false;
			Start();
		}
		Log.v("<=cameraSurfaceReady");
	}

	private void preparePreview() {
		Log.v("=>preparePreview session=" + session);
		// Returns early if the preview is already prepared. Otherwise it runs a preview-keeping
		// stop and sends CAP_SURFACE_CREATED, even if that stop did nothing.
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
		// Registering this object as the frame listener is what makes onFrameAvailable drive
		// rendering for this texture.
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
		// When the renderer reports state 0 while the capture is Started, a restart is posted; the
		// handler calls startRec only if some output is still enabled.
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
		// Stores the new bitrate in the config for threads created later and pushes it to
		// whichever renderer exists. An existing AdaptiveBitrateControl keeps its own declared
		// value.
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
			// Cases match on literal values equal to the MSG_* constants. 1242 is surface ready,
			// 1243 is a deferred start, 1244 a surface change, and 1234 a stop that keeps the
			// current preview state.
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

	/**
	 * The first call creates the shared instance. Each call sets the audio parameters again and
	 * registers the callback; the return value is whatever addAudioShare reports.
	 */
	public static int startAudioShare(int audioSource,
										 int sampleRate, int channelConfig,
										 int audioFormat, int bufferSize,
										 MediaCaptureCallback mc) {
		if (mAudioShare == null)
			mAudioShare = MediaCaptureAudioShare.getInstance();
		mAudioShare.setConfig(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
		return mAudioShare.addAudioShare(mc);
	}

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
		// Returns -1 before the share exists and -2 unless it was configured with the push source
		// (171); otherwise the packet is handed over.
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
		// Zoom and flash go straight to the session's video track; there is no null check, so they
		// need a session with a video track built by Open.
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
				// Reads H.264 samples from a file and feeds them to OnMediaCodecFrame at the pace
				// of their timestamps, looping at the end of the file. The thread name decides
				// whether the main or secondary source path and width are used.
				isSecond = Thread.currentThread().getName() == "MediaExtractorSec";
				mediaExtractor = new MediaExtractor();
				String deviceVideoSrcFilePath = !isSecond ? mConfig.getVideoSrcFilePath() : mConfig.getSecVideoSrcFilePath();
				mediaExtractor.setDataSource(deviceVideoSrcFilePath);
				int numTracks = mediaExtractor.getTrackCount();
				int h264TrackIndex;
				for (h264TrackIndex = 0; h264TrackIndex < numTracks; h264TrackIndex++) {
					Log.d(Thread.currentThread().getName() + ": Found track " + h264TrackIndex + " " + mediaExtractor.getTrackFormat(h264TrackIndex).getString(MediaFormat.KEY_MIME));
					if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mediaExtractor.getTrackFormat(h264TrackIndex).getString(MediaFormat.KEY_MIME))) {
						mediaExtractor.selectTrack(h264TrackIndex);
						Log.d(Thread.currentThread().getName() + ": H264 track " + h264TrackIndex + " set");
						break;
					}
				}
				// When the file has no AVC track, the callback gets CAP_FILESTREAM_START_FAILED
				// and the loop is skipped, so the thread releases the extractor and ends.
				if (h264TrackIndex == numTracks) {
					Log.e("No H264 video track in file " + deviceVideoSrcFilePath);
					if (mCallback != null)
						mCallback.OnCaptureStatus(MediaCapture.CaptureNotifyCodes
								.forType(MediaCapture.CaptureNotifyCodes.CAP_FILESTREAM_START_FAILED));
					isRunning = false;
				}
				long prevTimestamp = 0;
				ByteBuffer inputBuffer = ByteBuffer.allocate(1000000);
				while (isRunning && !Thread.interrupted()) {
					MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
					info.size = mediaExtractor.readSampleData(inputBuffer, 0);
					// At end of stream, the extractor seeks back to the start, the pacing base is
					// reset, and the next sync sample is flagged as codec config again.
					if (info.size < 0) {
						// End of stream -- reset track and start again
						Log.e(Thread.currentThread().getName() + ": EOS, seek to start");
						mediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
						mediaExtractor.advance();
						prevTimestamp = 0;
						configSent = false;
						continue;
					} else {
						info.flags = 0;
						// Sync samples are marked as key frames, and the first one after a start
						// or loop also carries the codec-config flag, which OnMediaCodecFrame
						// stores as config.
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
						// Pacing example: a sample at 33366 µs after one at 0 makes the thread
						// sleep 33 ms. Backward timestamps sleep 0, and an interrupt during the
						// sleep ends the loop after this sample.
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

					// The same 1000000-byte buffer is reused for every sample; OnMediaCodecFrame
					// copies what it keeps before returning. The secondary width is tagged with
					// +1, like the secondary encoder's output.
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
			mediaExtractor.release();
			mediaExtractor = null;
		}
	}

    public enum PlayerRecordFlags
    {
        /**
         * Bit flags combined in the record flags; RecThread tests SPLIT_BY_TIME (2) and
         * SPLIT_BY_SIZE (4) with a bitwise AND.
         */
        PP_RECORD_NO_START(0),
        PP_RECORD_AUTO_START(1),
        PP_RECORD_SPLIT_BY_TIME(2),
        PP_RECORD_SPLIT_BY_SIZE(4),
        PP_RECORD_DISABLE_VIDEO(8),
        PP_RECORD_DISABLE_AUDIO(16);

        private final int value;

        PlayerRecordFlags(int value)
        {
            this.value = value;
        }

        public static int forType(PlayerRecordFlags type)
        {
            return type.value;
        }
    }

    public class RecThread extends ThreadHelper
    {
        /**
         * Writes the queued frames into files through MediaRec on its own thread. The producer
         * only appends to the two queues, and runt opens, splits and closes files.
         */
        MediaRec lrv_stream = null;
        ByteBuffer lrv_firstbuffer = null;
        public long last_pts_video = 0;
        public long last_pts_audio = 0;
        public int nstat_reconnect_count = 0;
        public boolean is_sec = false;
        boolean is_timeshift = false;
        public void setSecondaryMode(boolean flag)
        {
            is_sec = flag;
        }

        public synchronized int putSPSPPS(ByteBuffer encodedData)
        {
            // Copies the codec config from its start, so the caller's buffer can be reused; the
            // recorder idles until this has been called.
            encodedData.rewind();
            lrv_firstbuffer = ByteBuffer.allocate(encodedData.remaining());
            lrv_firstbuffer.put(encodedData);

            return 0;
        }

        public CopyOnWriteArrayList<VideoFrame> listFrames_v = new CopyOnWriteArrayList<VideoFrame>();
        public CopyOnWriteArrayList<AudioPacket> listFrames_a = new CopyOnWriteArrayList<AudioPacket>();

        public int putVideo(VideoFrame vf)
        {
            listFrames_v.add(vf);

            return 0;
        }

        public int putAudio(AudioPacket af)
        {
            listFrames_a.add(af);

            return 0;
        }

        /**
         * Prepends the timeshift frames and marks the recorder as timeshifted, which disables the
         * backlog trimming. It also resets this side's status to -1, so a -999 or -5 from earlier
         * does not block the pre-recorded data.
         */
        public synchronized void putVideoList(List<VideoFrame> list)
        {
            for(VideoFrame v : list)
            {
                listFrames_v.add(v);

                Log.v("=putVideoList v.pts=" + v.pts + " width=" + v.width);
            }

            is_timeshift = true;

            if(is_sec) sREC_STATUS_SEC = -1;
            else sREC_STATUS = -1;
        }

        public synchronized void putAudioList(List<AudioPacket> list)
        {
            // Audio earlier than the first queued video frame is skipped, so this must be called
            // after putVideoList; with no video queued, every packet is taken.
            long pts_v = -1;
            if(listFrames_v.size() > 0)
            {
                VideoFrame v = listFrames_v.get(0);
                pts_v = v.pts;
            }

            for(AudioPacket a : list)
            {
                // ложим аудио начиная с pts_v
                if(pts_v == -1 || pts_v <= a.pts)
                {
                    listFrames_a.add(a);

                    Log.v("=putAudioList a.pts=" + a.pts);
                }
            }
        }

        // возвращает true если имя файла успешно переехало
        private boolean FileComplete(String file_temp, String file)
        {
            // The temp file is promoted to the visible name only if it reaches 30 * 1024 bytes;
            // smaller files are deleted, and the result is false.
            boolean f_success = false;
            File f = new File(file);
            File ft = new File(file_temp);
            if(ft.exists())
            {
                if(ft.length() < 30 * 1024) ft.delete();
                else f_success = ft.renameTo(f);
            }

            Log.i("=FileComplete f=" + f.getPath() + " f_success=" + f_success + " is_sec=" + is_sec);

            return f_success;
        }

        private void update_stat(long duration, long duration_total, long file_size, long file_size_total
                , String file_name, String file_name_stopped)
        {
            // -1 and null mean "leave unchanged", so callers can update single fields.
            if(is_sec)
            {
                if(duration != -1)
                    stat_duration_sec = duration;
                if(duration_total != -1)
                    stat_duration_total_sec = duration_total;
                if(file_size != -1)
                    stat_file_size_sec = file_size;
                if(file_size_total != -1)
                    stat_file_size_total_sec = file_size_total;
                if(file_name != null)
                    stat_file_name_sec = file_name;
                if(file_name_stopped != null)
                    stat_file_name_stopped_sec = file_name_stopped;
            }
            else
            {
                if(duration != -1)
                    stat_duration = duration;
                if(duration_total != -1)
                    stat_duration_total = duration_total;
                if(file_size != -1)
                    stat_file_size = file_size;
                if(file_size_total != -1)
                    stat_file_size_total = file_size_total;
                if(file_name != null)
                    stat_file_name = file_name;
                if(file_name_stopped != null)
                    stat_file_name_stopped = file_name_stopped;
            }
        }

        @Override
        public void runt()
        {
            // Merges video and audio by time into the current file, splits files on request, by
            // time or by size, and reopens after errors. On exit it finishes the last file and
            // notifies the callback.
            Log.v("=>RecThread runt is_sec=" + is_sec);

            boolean isAudioEnabled = mConfig.isCaptureAudio();
            int samplingRate = mConfig.getAudioSamplingRate();

            int v_frames = 0;
            String filename="";
            String filename_tmp = "";
            int rec_counter = 0;
            long duration = 0; //milliseconds
            long duration_total = 0; //milliseconds
            long file_size = 0;
            long file_size_total = 0;
            update_stat(duration, duration_total, file_size, file_size_total, null, null);
            long pts0 = 0;
            // 3996 MiB is 4190109696 bytes; a file that grows past this is split no matter what
            // the flags say.
            long max_file_size = (long)3996*1024*1024;

            // The secondary recorder uses its own flags, split settings and path only under
            // secondary control; otherwise it follows the main settings.
            int record_flags = is_sec && mConfig.isUseSecControl() ? mConfig.getRecordFlagsSec() : mConfig.getRecordFlags();
            int record_split_time = is_sec && mConfig.isUseSecControl() ? mConfig.getRecordSplitTimeSec() : mConfig.getRecordSplitTime();
            int record_split_size = is_sec && mConfig.isUseSecControl() ? mConfig.getRecordSplitSizeSec(): mConfig.getRecordSplitSize();
            Log.i("=RecThread file RECORD is_sec=" + is_sec + " getRecordFlags()=" + record_flags + " getRecordSplitTime()=" + record_split_time + " getRecordSplitSize()=" + record_split_size);

            while(is_started())
            {
                // The loop waits for codec config, then for at least one video frame and, when
                // audio is on, one audio packet, so every file starts with both streams available.
                if(lrv_firstbuffer == null)
                {
                    sleep(100);
                    continue;
                }

                // ждём хотя бы один видеокадр и, если аудио включено, один аудиопакет
                if(listFrames_v.size() < 1 || (isAudioEnabled && listFrames_a.size() < 1))
                {
                    sleep(10);
                    continue;
                }

                int err = 0;
                // A new file is opened when none is open. A status of -999 or -5 blocks this:
                // queued frames are discarded every 100 ms instead.
                if(lrv_stream == null || !lrv_stream.isStarted())
                {
                    if(lrv_stream == null)
                       lrv_stream = new MediaRec();

                    if(is_sec)
                    {
                        if(sREC_STATUS_SEC == -999 || sREC_STATUS_SEC == -5)
                        {
                            if(sREC_STATUS_SEC != -999)
                                sREC_STATUS_SEC = -1;

                            sleep(100);
                            listFrames_v.clear();
                            listFrames_a.clear();
                            continue;
                        }
                    }
                    else
                    {
                        if(sREC_STATUS == -999 || sREC_STATUS == -5)
                        {
                            if(sREC_STATUS != -999)
                                sREC_STATUS = -1;

                            sleep(100);
                            listFrames_v.clear();
                            listFrames_a.clear();
                            continue;
                        }
                    }

                    // Per-file duration and size start at 0, while the totals carry across files.
                    pts0 = 0;
                    duration = 0;
                    file_size = 0;
                    update_stat(duration, -1, file_size, -1, null, null);

                    int video_bitrate = is_sec ? mConfig.getSecVideoBitrate() : mConfig.getVideoBitrate();
                    int mChannel = mConfig.getAudioChannels();
                    // AAC LC, 44.1 kHz, channel count in bits 3..6
                    int mAudioConfig = (mChannel << 3) | 0x1200;

                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String rec_path = mConfig.getRecordPath();
                    if(is_sec && mConfig.isUseSecControl() && mConfig.getRecordPathSec() != null && mConfig.getRecordPathSec().length() > 0)
                        rec_path = mConfig.getRecordPathSec();
                    String rec_prefix = is_sec ? mConfig.getRecordPrefixSec() : mConfig.getRecordPrefix();
                    String filename_ext = "mp4";
                    if (isAudioEnabled) {
                        if(mConfig.getAudioFormat().equals("audio/g711-mlaw") || mConfig.getAudioFormat().equals("audio/g711-alaw"))
                            filename_ext = "mkv";
                    }
                    // Example: path "/rec", prefix "cam" and counter 0 give
                    // "/rec/cam_<timestamp>_0.mp4", written first as the hidden
                    // "/rec/.cam_<timestamp>_0.mp4". G.711 audio switches the extension to mkv.
                    filename = String.format("%s/%s_%s_%d.%s", rec_path, rec_prefix, timeStamp, rec_counter, filename_ext);
                    filename_tmp = String.format("%s/.%s_%s_%d.%s", rec_path, rec_prefix, timeStamp, rec_counter, filename_ext);
                    rec_counter++;

                    Log.i("=RecThread filename=" + filename + " filename_tmp=" + filename_tmp + "is_sec=" + is_sec);

                    lrv_stream.setUrl(filename_tmp);
                    update_stat(-1, -1, -1, -1, filename, null);

                    if(is_sec)
                        lrv_stream.setVideoParams(mConfig.getSecVideoWidth(), mConfig.getSecVideoHeight(), mConfig.getSecVideoFramerate(), video_bitrate);
                    else
                        lrv_stream.setVideoParams(mConfig.getVideoWidth(), mConfig.getVideoHeight(), mConfig.getVideoFramerate(), video_bitrate);

                    // ffmpeg codec ids: AAC
                    int codecId = 86018;
                    if(mConfig.getAudioFormat().equals("audio/g711-alaw"))
                        codecId = 65543; // PCM A-law

                    if(mConfig.getAudioFormat().equals("audio/mp4a-latm"))
                        codecId = 86018; // AAC

                    if(mConfig.getAudioFormat().equals("audio/g711-mlaw"))
                        codecId = 65542; // PCM mu-law

                    lrv_stream.setAudioParams(isAudioEnabled, samplingRate, mAudioConfig, codecId);

                    // A failed open that changes the status sends CAP_ERROR, clears both queues
                    // and waits 2 s before the next attempt.
                    err = lrv_stream.start();
                    if(is_sec) {
                        if (sREC_STATUS_SEC != err) {
                            sREC_STATUS_SEC = err;
                            if (err != 0) {
                                if (mCallback != null && err != 0)
                                    mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_ERROR));

                                listFrames_v.clear();
                                listFrames_a.clear();
                                sleep(2000);
                                continue;
                            }
                        }
                    }
                    else
                    {
                        if (sREC_STATUS != err) {
                            sREC_STATUS = err;
                            if (err != 0) {
                                if (mCallback != null && err != 0)
                                    mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_ERROR));

                                listFrames_v.clear();
                                listFrames_a.clear();
                                sleep(2000);
                                continue;
                            }
                        }
                    }

                    // при timeshift буфер не обрезаем
                    if(!is_timeshift)
                    {
                        // Without timeshift, a backlog over 100 frames or packets right after
                        // opening is dropped, so the file starts from fresh data rather than old
                        // frames.
                        if(listFrames_v.size() > 100 || listFrames_a.size() > 100)
                        {
                            listFrames_v.clear();
                            listFrames_a.clear();
                            continue;
                        }
                    }
                }

                // The codec config is written once per file, followed by the started notification
                // for this side.
                if(!lrv_stream.isHead())
                {
                    lrv_stream.putHeaderVideo(lrv_firstbuffer);

                    if(mCallback != null)
                        mCallback.OnCaptureStatus(is_sec ? CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STARTED_SEC) : CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STARTED));
                }

                VideoFrame vf = listFrames_v.get(0);
                AudioPacket af = isAudioEnabled ? listFrames_a.get(0) : null;
                long pts_v = vf.pts;
                long pts_a = af != null ? af.pts : Long.MAX_VALUE;
                int cnt_v = listFrames_v.size();
                int cnt_a = listFrames_a.size();
                if(v_frames % 100 == 0)
                    Log.v("=rec thread put v_frames=" + v_frames + " pts_v=" + pts_v + " pts_a=" + pts_a + " vf.is_key=" + vf.is_key + " cnt_v=" + cnt_v + " cnt_a=" + cnt_a
                            + "is_sec=" + is_sec);

                // Only the earlier of the two head items is written in each pass; when the times
                // are equal, audio goes first. With audio off, pts_a is Long.MAX_VALUE, so video
                // is always chosen.
                if(pts_v < pts_a)
                    af = null;
                else
                    vf = null;

                // Splits happen only at key frames. The key frame stays queued, so after continue
                // the next pass opens a new file that starts with it.
                if(vf != null && vf.is_key)
                {
                    if(is_sec && m_record_new_segment_sec || !is_sec && m_record_new_segment)
                    {
                        if(is_sec)
                            m_record_new_segment_sec = false;
                        else
                            m_record_new_segment = false;

                        // A requested new segment is made only after more than one whole second.
                        // Example: at 1999 ms, 1999/1000 is 1, so the request is consumed without
                        // a split.
                        if((duration/1000) > 1)
                        {
                            Log.i("=RecThread file NEW SEGMENT" + "is_sec=" + is_sec);
                            lrv_stream.stop();
                            String file_name_stopped = "";
                            if(FileComplete(filename_tmp, filename))
                            {
                                file_name_stopped = is_sec ? stat_file_name_sec : stat_file_name;
                            }
                            update_stat(-1, -1, -1, -1, null, file_name_stopped);

                            if(mCallback != null)
                                mCallback.OnCaptureStatus(is_sec ? CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STOPPED_SEC) : CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STOPPED));

                            sleep(1);
                            continue;
                        }
                    }

                    // Time splitting needs the flag, a split time of at least 10 s, and more whole
                    // seconds than that. Example: with 60 the split happens at 61000 ms.
                    if ((PlayerRecordFlags.forType(PlayerRecordFlags.PP_RECORD_SPLIT_BY_TIME) & record_flags) != 0 && record_split_time >= 10 && ((duration/1000) > record_split_time)) {
                        Log.i("=RecThread file getRecordFlags()=" + record_flags + " mConfig.getRecordSplitTime()=" + record_split_time + " stat_duration=" + (duration/1000) + "is_sec=" + is_sec);
                        lrv_stream.stop();
                        String file_name_stopped = "";
                        if(FileComplete(filename_tmp, filename))
                        {
                            file_name_stopped = is_sec ? stat_file_name_sec : stat_file_name;
                        }
                        update_stat(-1, -1, -1, -1, null, file_name_stopped);

                        if(mCallback != null)
                            mCallback.OnCaptureStatus(is_sec ? CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STOPPED_SEC) : CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STOPPED));

                        sleep(1);
                        continue;
                    }
                    // Because && binds tighter than ||, the flag gates only the configured size
                    // test, and max_file_size always applies. Example: a split size of 100 closes
                    // the file once it holds 100 MiB (104857600 bytes).
                    if ((PlayerRecordFlags.forType(PlayerRecordFlags.PP_RECORD_SPLIT_BY_SIZE) & record_flags) != 0 && record_split_size > 0 && (record_split_size-1) < (file_size/1024/1024) || file_size >  max_file_size) {
                        Log.i("=RecThread file stat_file_size=" + file_size + " max_file_size=" + max_file_size + " getRecordFlags()=" + record_flags + " mConfig.getRecordSplitSize()=" + record_split_size + " stat_file=" + (file_size/1024/1024) + "is_sec=" + is_sec);
                        lrv_stream.stop();
                        String file_name_stopped = "";
                        if(FileComplete(filename_tmp, filename))
                        {
                            file_name_stopped = is_sec ? stat_file_name_sec : stat_file_name;
                        }
                        update_stat(-1, -1, -1, -1, null, file_name_stopped);

                        if(mCallback != null)
                            mCallback.OnCaptureStatus(is_sec ? CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STOPPED_SEC) : CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STOPPED));

                        sleep(1);
                        continue;
                    }
                }

                if(vf != null)
                {
                    // The first video time of a file is its base; duration is the distance from
                    // it, and duration_total adds each increase.
                    if(pts0 != 0)
                    {
                        long dprev = duration;
                        duration = vf.pts - pts0;
                        duration_total += duration - dprev;
                        update_stat(duration, duration_total, -1, -1, null, null);
                    }
                    else
                        pts0 = vf.pts;

                    last_pts_video = vf.pts;

                    err = lrv_stream.putVideo(vf);
                    listFrames_v.remove(0);
                    v_frames++;

                    vf.framebuf.rewind();
                    file_size += vf.framebuf.remaining();
                    file_size_total += vf.framebuf.remaining();
                    update_stat(-1, -1, file_size, file_size_total, null, null);
                }

                if(af != null)
                {
                    last_pts_audio = af.pts;

                    err = lrv_stream.putAudio(af);
                    listFrames_a.remove(0);

                    af.bb.rewind();
                    file_size += af.bb.remaining();
                    file_size_total += af.bb.remaining();
                    update_stat(-1, -1, file_size, file_size_total, null, null);
                }

                // очередь переполнена: сбрасываем буфер и сообщаем об ошибке
                if(!is_timeshift) {
                    // Without timeshift, more than 1500 queued video frames or 3000 audio packets
                    // count as overflow: status -12, both queues cleared.
                    if (cnt_v > 1500 || cnt_a > 3000) {
                        err = -12;
                        listFrames_v.clear();
                        listFrames_a.clear();
                    }
                }

                if(is_sec) {
                    if (sREC_STATUS_SEC != err) {
                        sREC_STATUS_SEC = err;
                        if (mCallback != null && err != 0)
                            mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_ERROR));
                    }
                }
                else
                {
                    if (sREC_STATUS != err) {
                        sREC_STATUS = err;
                        if (mCallback != null && err != 0)
                            mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_ERROR));
                    }
                }

                // Any error except -999 closes the file, and the next pass opens a new one with
                // the next counter value.
                if(err != 0 && err != -999)
                {
                    Log.e("=RecThread runt " + (is_sec ? "sREC_STATUS_SEC" : "sREC_STATUS") +" err=" + err);
                    lrv_stream.stop();
                }
            }

            String file_name_stopped = "";
            boolean is_notify = false;
            // On exit the open file is closed and promoted, and CAP_RECORD_STOPPED is sent only if
            // a file was open. The config is dropped, so a restart waits for new config.
            if(lrv_stream != null)
            {
                is_notify = lrv_stream.isStarted();
                lrv_stream.stop();
                lrv_stream = null;
            }
            if(FileComplete(filename_tmp, filename))
            {
                file_name_stopped = is_sec ? stat_file_name_sec : stat_file_name;
            }
            update_stat(-1, -1, -1, -1, null, file_name_stopped);

            if(mCallback != null && is_notify)
                mCallback.OnCaptureStatus(is_sec ? CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STOPPED_SEC) : CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STOPPED));

            listFrames_v.clear();
            listFrames_a.clear();

            lrv_firstbuffer = null;

            Log.v("<=RecThread runt is_sec=" + is_sec);

        }
    }

    public class StreamThread extends ThreadHelper {
        /**
         * Sends queued frames to one RTMP destination, or to the RTSP server for both streams,
         * through MediaStreaming. It reconnects after errors, drops frames when latency grows, and
         * feeds the bitrate controller.
         */
        MediaStreaming      lrv_stream              = null;
        ByteBuffer          lrv_firstbuffer         = null;
        ByteBuffer          lrv_firstbuffer_sec     = null;
        public long         last_pts_video          = 0;
        public long         last_pts_audio          = 0;
        /**
         * Time of the newest frame queued by the producer; its gap to last_pts_video is the queue
         * latency that drives frame dropping.
         */
        public long         last_pts_video_buffer   = 0;
        public int          nstat_reconnect_count   = 0;

        /**
         * Last status stored by setStatus; an error is handled only when it differs from this
         * value, so repeated equal errors do not repeat the back-off.
         */
        int                 lrv_status              = -1;
        public CopyOnWriteArrayList<VideoFrame>     listFrames_v = new CopyOnWriteArrayList<>();
        public CopyOnWriteArrayList<AudioPacket>    listFrames_a = new CopyOnWriteArrayList<>();
        AdaptiveBitrateControl                      lvr_abcontrol;

        int                 stream_type = MediaCaptureConfig.StreamerTypes
                .STREAM_TYPE_RTMP_PUBLISH.val();
        public boolean      is_sec = false;

        public StreamThread(int stream_type, boolean sec) {
            this.stream_type = stream_type;
            this.is_sec = sec;
            // Each thread has its own bitrate controller, which reads the main or secondary
            // settings once when the thread object is created.
            this.lvr_abcontrol = new AdaptiveBitrateControl(sec);
        }

        public synchronized int putSPSPPS(ByteBuffer encodedData) {
            Log.d("video sps/pps");
            ((Buffer) encodedData).rewind();
            lrv_firstbuffer = ByteBuffer.allocate(encodedData.remaining());
            lrv_firstbuffer.put(encodedData);
            return 0;
        }

        public synchronized int putSPSPPS_sec(ByteBuffer encodedData) {
            ((Buffer) encodedData).rewind();
            lrv_firstbuffer_sec = ByteBuffer.allocate(encodedData.remaining());
            lrv_firstbuffer_sec.put(encodedData);
            return 0;
        }

        public int putVideo(VideoFrame vf) {
            last_pts_video_buffer = vf.pts;
            listFrames_v.add(vf);
            return 0;
        }

        public int putAudio(AudioPacket af) {
            listFrames_a.add(af);
            return 0;
        }

        public String[] getRTSPClients(int channel) {
            return lrv_stream != null ? lrv_stream.getRTSPClients(channel) : new String[0];
        }

        public int getRTSPFps(int channel) {
            return lrv_stream != null ? lrv_stream.getRTSPFps(channel) : 0;
        }

        public int getRTSPBitRate(int channel) {
            return lrv_stream != null ? lrv_stream.getRTSPBitRate(channel) : 0;
        }

        public void setMulticast(boolean enable, String ip, int ttl) {
            if (lrv_stream != null) {
                lrv_stream.setMulticast(enable, ip, ttl);
            }
        }

        public void setSecureStreaming(boolean enable, String cert, String key) {
            if (lrv_stream != null) {
                lrv_stream.setSecureStreaming(enable, cert, key);
            }
        }
        /**
         * Mirrors the status into the static field that the getters read: the RTSP field for RTSP
         * threads, otherwise the main or secondary RTMP field.
         */
        private void setStatus(int status) {
            lrv_status = status;
            if (stream_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()) {
                sSTREAM_STATUS_RTSP = status;
            } else if (is_sec) {
                sSTREAM_STATUS_SEC = status;
            } else {
                sSTREAM_STATUS = status;
            }
        }
        @Override
        public void runt() {

            boolean isAudioEnabled = mConfig.isCaptureAudio();
            int samplingRate = mConfig.getAudioSamplingRate();
            boolean isVideoEnabled = mConfig.isCaptureVideo();

            Log.v("=>stream thread is_sec=" + is_sec +
                    " runt is started " + is_started() +
                    " lrv_firstbuffer: " + lrv_firstbuffer +
                    " isVideoEnabled=" + isVideoEnabled +
                    " isAudioEnabled=" + isAudioEnabled +
                    " samplingRate=" + samplingRate +
                    " isRTSP=" + (stream_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()));

            int v_frames = 0;
            boolean isSkipToKey = false;

            while (is_started()) {
                // Video needs codec config before sending; audio-only streaming does not.
                if(isVideoEnabled && lrv_firstbuffer == null) {
                    Log.w("No firstbuffer, spinning" +
                            "is_sec=" + is_sec
                    );
                    sleep(100);
                    continue;
                }

                if ((isVideoEnabled && listFrames_v.size() < 1)
                        || (isAudioEnabled && listFrames_a.size() < 1)) {
                    long time_shift = 0;
                    if (stream_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val())
                        time_shift = 300;
                    // With one queue empty, the other may still send if it is not ahead. Tolerance
                    // is 300 ms for RTSP and 0 for RTMP. Example (RTSP): audio queue empty, video
                    // last sent 1000, audio last sent 800: 1000 < 1100, so video goes out. At 1200
                    // the thread waits.
                    if (!(listFrames_v.size() > 0 && last_pts_video < last_pts_audio + time_shift) &&
                            !(isAudioEnabled && listFrames_a.size() > 0 && last_pts_video + time_shift > last_pts_audio)) {
                        // spin until have video and audio
                        sleep(10);
                        continue;
                    }

                }

                int err = 0;

                if (lrv_stream == null || !lrv_stream.isStarted()) {
                    if (lrv_stream == null) {
                        lrv_stream = new MediaStreaming();
                    }
                    // With the network flag off, or after a -999 status, the thread discards
                    // queued data every 100 ms instead of connecting.
                    if(!sNETWORK_ON || lrv_status == -999) {
                        if(lrv_status != -999) {
                            setStatus(-1);
                        }
                        sleep(100);
                        listFrames_v.clear();
                        listFrames_a.clear();
                        // ready, no network, do nothing
                        continue;
                    }
                    int video_bitrate = 0;
                    if (is_sec) {
                        video_bitrate = mConfig.getSecVideoBitrate();
                    } else {
                        video_bitrate = mConfig.getVideoBitrate();
                    }

                    int mChannel = mConfig.getAudioChannels();
                    int mAudioConfig = ((mChannel << 3) | 0x1200);

                    {
                        // Multicast and secure settings come from the config on every connect,
                        // which replaces values set at runtime through setMulticast.
                        lrv_stream.setMulticast(mConfig.getMulticastEnabled(),
                                mConfig.getMulticastIP(),
                                mConfig.getMulticastTTL());
                        lrv_stream.setSecureStreaming(mConfig.getSecureStreamingEnabled(),
                                mConfig.getSSLCert(), mConfig.getSSLKey());
                    }

                    lrv_stream.setUrl(is_sec ? mConfig.getUrlSec(stream_type) :
                            mConfig.getUrl(stream_type));
                    lrv_stream.setServerType(stream_type);
                    if (isVideoEnabled) {
                        if (is_sec) {
                            lrv_stream.setVideoParams(mConfig.getSecVideoWidth(),
                                    mConfig.getSecVideoHeight(),
                                    mConfig.getSecVideoFramerate(),
                                    video_bitrate);
                        } else {
                            lrv_stream.setVideoParams(mConfig.getVideoWidth(),
                                    mConfig.getVideoHeight(),
                                    mConfig.getVideoFramerate(),
                                    video_bitrate);
                            // The RTSP connection also carries the secondary stream, given its
                            // width +1 so it matches the tag on secondary frames.
                            if (mConfig.isUseSec() && stream_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()) {
                                // если задействован второй поток, то он тоже запускается в одной таске с первым потоком,
                                // устанавливаем параметры для второго потока
                                lrv_stream.setVideoParams_sec(mConfig.getSecVideoWidth()+1,
                                        mConfig.getSecVideoHeight(),
                                        mConfig.getSecVideoFramerate(),
                                        mConfig.getSecVideoBitrate());
                            }
                        }
                    }

                    // ffmpeg codec ids: AAC = 86018, PCM_ALAW = 65543, PCM_MULAW = 65542
                    int codecId = 86018;
                    if (mConfig.getAudioFormat().equals("audio/g711-alaw"))
                        codecId = 65543;
                    if (mConfig.getAudioFormat().equals("audio/mp4a-latm"))
                        codecId = 86018;
                    if (mConfig.getAudioFormat().equals("audio/g711-mlaw"))
                        codecId = 65542;

                    lrv_stream.setAudioParams(isAudioEnabled,
                            samplingRate, mAudioConfig, codecId);

                    err = lrv_stream.start();
                    // The counter grows with every connect attempt, the first one included.
                    nstat_reconnect_count++;

                    // A failed connect that changes the status sends CAP_ERROR, clears the queues
                    // and waits 10 s for status -5 or 2 s otherwise.
                    if (lrv_status != err) {
                        setStatus(err);
                        if (err != 0) {
                            if (mCallback != null && err != 0) {
                                mCallback.OnCaptureStatus(CaptureNotifyCodes
                                        .forType(CaptureNotifyCodes.CAP_ERROR));
                            }
                            listFrames_v.clear();
                            listFrames_a.clear();
                            if (lrv_status == -5) {
                                sleep(10000);
                            } else {
                                sleep(2000);
                            }
                            continue;
                        }
                    }
                    // Right after a connect, a backlog over 100 items in either queue is dropped
                    // so the stream starts from current data.
                    if (listFrames_v.size() > 100 || listFrames_a.size() > 100) {
                        // invalid, clear all queues
                        listFrames_v.clear();
                        listFrames_a.clear();
                        continue;
                    }
                }

                if (isVideoEnabled && !lrv_stream.isHead()) {
                    lrv_stream.putHeaderVideo(lrv_firstbuffer, lrv_firstbuffer_sec);
                }

                // With audio disabled, any queued audio is discarded.
                if (!isAudioEnabled && listFrames_a.size() > 0) {
                    Log.w("=stream thread audio off, cnt_a=" + listFrames_a.size() +
                            "is_sec=" + is_sec);
                    listFrames_a.clear();
                }

                VideoFrame vf = (isVideoEnabled && listFrames_v.size() > 0)
                        ? listFrames_v.get(0) : null;
                AudioPacket af = (isAudioEnabled && listFrames_a.size() > 0)
                        ? listFrames_a.get(0) : null;
                long pts_v = vf != null ? vf.pts : Long.MAX_VALUE;
                long pts_a = af != null ? af.pts : Long.MAX_VALUE;

                int cnt_v = listFrames_v.size();
                int cnt_a = listFrames_a.size();

                if (v_frames % 100 == 0) {
                    Log.v("=stream thread put" +
                            " v_frames=" + v_frames +
                            " pts_v=" + pts_v +
                            " pts_a=" + pts_a +
                            " vf.is_key=" + (vf != null ? vf.is_key : false) +
                            " cnt_v=" + cnt_v +
                            " cnt_a=" + cnt_a
                            + "is_sec=" + is_sec);
                }

                // Only the earlier head item is sent in each pass; on equal times audio goes
                // first.
                if (pts_v < pts_a) af = null; else vf = null;

                if (vf != null) {
                    last_pts_video = vf.pts;
                    boolean isSkipFrame = false;

                    long max_latency = mConfig.getVideoMaxLatency();
                    // Below Lollipop the latency limit is at least 3000 ms; half of it is the
                    // softer limit.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                            max_latency < 3000) max_latency = 3000;

                    long mean_latency = max_latency / 2;

                    // Example with a 1000 ms limit: a lag of 1200 drops this frame and enters
                    // skip-to-key. A lag of 700 keeps only key frames. Once the lag is at most 500
                    // on a key frame, skipping ends and that frame is sent.
                    if (max_latency > 100 && last_pts_video_buffer - last_pts_video > max_latency) {
                        isSkipFrame = true;
                        isSkipToKey = true;
                    } else if (mean_latency > 50 && last_pts_video_buffer - last_pts_video > mean_latency) {
                        isSkipToKey = true;
                    } else if (isSkipToKey && vf.is_key) {
                        isSkipToKey = false;
                    }

                    int putVideo = 0;
                    if (!isSkipFrame && (!isSkipToKey || vf.is_key)) {
                        putVideo = lrv_stream.putVideo(vf);
                    }
                    // A negative send result becomes the error, and 0 bytes are reported to the
                    // controller; dropped frames also count as 0 bytes.
                    if (putVideo < 0) {
                        err = putVideo;
                        putVideo = 0;
                    }

                    listFrames_v.remove(0);

                    // Reports the bytes sent and the frames still queued; the queue length is what
                    // triggers a bitrate reduction.
                    lvr_abcontrol.putV(putVideo, listFrames_v.size());
                    v_frames++;
                }
                if (af != null) {
                    last_pts_audio = af.pts;
                    int sent_bytes = lrv_stream.putAudio(af);
                    if (sent_bytes < 0) {
                        err = sent_bytes;
                        sent_bytes = 0;
                    }

                    listFrames_a.remove(0);

                    lvr_abcontrol.putA(sent_bytes, listFrames_a.size());
                }

                // More than 1500 queued video frames or 3000 audio packets sets status -12 and
                // clears both queues.
                if (cnt_v > 1500 ||
                        cnt_a > 3000) {
                    err = -12;
                    listFrames_v.clear();
                    listFrames_a.clear();
                }

                if (lrv_status != err) {
                    setStatus(err);
                    if (mCallback != null && err != 0) {
                        mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes
                                .CAP_ERROR));
                    }
                }

                // Any error except -999 closes the connection, so the next pass reconnects.
                if (err != 0 && err != -999) {
                    Log.e("=stream thread " + " runt sSTREAM_STATUS err=" + err +
                            "is_sec=" + is_sec);
                    lrv_stream.stop();
                }
            }

            // On exit the connection is closed and the queues and config are dropped, so a restart
            // waits for new codec config.
            if (lrv_stream != null) {
                lrv_stream.stop();
                lrv_stream = null;
            }
            listFrames_v.clear();
            listFrames_a.clear();
            lrv_firstbuffer = null;
            lrv_firstbuffer_sec = null;

            Log.v("<=stream thread runt" + "is_sec=" + is_sec);
        }
    }

    /**
     * Adaptive bitrate control
     */
    public class AdaptiveBitrateControl {

        /**
         * Lowering is checked every 5 s while the queue is backed up, and raising every 10 s once
         * it has drained.
         */
        final long PERIOD_DOWN = 5000;                  // ms
        final long PERIOD_UP = 10000;                   // ms

        boolean is_abc_enabled = true;
        boolean is_sec = false;

        int stat_video = 0;
        int stat_audio = 0;
        long cnt_time_down = 0;
        long cnt_time_up = 0;
        int frames_v = 0;
        int frames_a = 0;
        int br_declared_video;
        int br_declared_audio;
        int br_set;
        int fps_declared;
        int fps_set;

        public AdaptiveBitrateControl(boolean is_sec_stream) {
            is_sec = is_sec_stream;

            // Control is active only when the bitrate mode is -1. Otherwise the timers and
            // statistics still run, but nothing is changed.
            if(is_sec)
                is_abc_enabled = mConfig.getVideoSecBitrateMode() == -1;
            else
                is_abc_enabled = mConfig.getVideoBitrateMode() == -1;

            // The declared video and audio bitrates use the config units; calc_down and calc_up
            // compare them with bandwidth measured as bits per millisecond, which is kilobits per
            // second.
            br_declared_video = is_sec ? mConfig.getSecVideoBitrate(): mConfig.getVideoBitrate();
            br_declared_audio = (mConfig.isCaptureAudio() ? mConfig.getAudioBitrate() : 0);
            br_set = br_declared_video;
            cnt_time_down = SystemClock.elapsedRealtime();
            cnt_time_up = cnt_time_down;
            fps_declared = is_sec ? mConfig.getSecVideoFramerate(): mConfig.getVideoFramerate();
            fps_set = fps_declared;

            if(is_sec) {
                stat_abr_actual_bitrate_sec = br_set;
                stat_abr_actual_framerate_sec = fps_set;
            } else {
                stat_abr_actual_bitrate = br_set;
                stat_abr_actual_framerate = fps_set;
            }

            Log.v("=ABR bitrate sec="+is_sec_stream+"set br_declared_video="+ br_declared_video +" br_declared_audio="+ br_declared_audio +
                    " fps="+ fps_declared);
        }

        /**
         * More than 10 frames left queued counts as congestion; otherwise the controller tries to
         * climb back while the bitrate is below the declared value.
         */
        public void putV(int size, int frames_in_buf) {
            stat_video += size;
            frames_v = frames_in_buf;
            if(frames_in_buf > 10){
                calc_down();
            } else if(br_declared_video > br_set) {
                calc_up();
            }
        }

        public void putA(int size, int frames_in_buf) {
            frames_a = frames_in_buf;
            // Audio bytes count toward bandwidth only when an audio bitrate is declared.
            if(br_declared_audio != 0)
                stat_audio += size;
        }

        /**
         * Every call moves the raise timer forward, so a raise needs 10 s without congestion. Once
         * per 5 s, with at least 8192 bytes sent, it measures the bandwidth. Example: 2000 video,
         * 128 audio, 30 fps, and 625000 bytes in 5000 ms give 1000. That is below the required
         * 2128, so the bitrate becomes 1000-128 = 872.
         */
        private void calc_down() {
            long time = SystemClock.elapsedRealtime();
            cnt_time_up = time;

            if(Math.abs(time - cnt_time_down) >= PERIOD_DOWN) {
                if((mRenderer != null || mOffscreenRenderer != null) && ((stat_video + stat_audio) >= 1024*8)) {
                    int required_bandwidth;
                    // The division is done in integer arithmetic before converting to double, so
                    // the bandwidth is a whole number of kilobits per second.
                    double actual_bandwidth = ((stat_video + stat_audio) * 8 / (time - cnt_time_down));

                    stat_video = 0;
                    stat_audio = 0;
                    cnt_time_down = time;
                    int nset;

                    if (is_abc_enabled) {
                        required_bandwidth = (br_set * fps_set / fps_declared) + br_declared_audio;
                        if ((int) actual_bandwidth <= required_bandwidth) {
                            nset = (int) actual_bandwidth - br_declared_audio;
                            // The bitrate never goes below 400. Once it is already 400, the frame
                            // rate is halved instead, e.g. 30 to 15, down to 1; at 400 and 1 fps
                            // nothing further changes.
                            if (nset < 400) nset = 400;
                            if (nset != br_set || fps_set != 1) {

                                if (nset == 400 && br_set == nset) {
                                    fps_set = fps_set / 2;
                                    if (fps_set < 2) fps_set = 1;
                                    if(mRenderer != null) mRenderer.ApplyFramerate(fps_set, is_sec);
                                    if(mOffscreenRenderer != null) mOffscreenRenderer.ApplyFramerate(fps_set, is_sec);
                                } else {
                                    br_set = nset;
                                    if (mRenderer != null) mRenderer.ApplyBitrate(br_set, is_sec);
                                    if (mOffscreenRenderer != null) mOffscreenRenderer.ApplyBitrate(br_set, is_sec);
                                }

                                if(is_sec) {
                                    stat_abr_actual_bitrate_sec = (long)actual_bandwidth;
                                    stat_abr_actual_framerate_sec = fps_set;
                                } else {
                                    stat_abr_actual_bitrate = (long)actual_bandwidth;
                                    stat_abr_actual_framerate = fps_set;
                                }

                                Log.v("=ABR bitrate " + is_sec + " -- declared=" + br_declared_video + " bandwidth=" + actual_bandwidth + " set=" + br_set + " fps=" + fps_set +
                                        " v=" + frames_v + " a=" + frames_a);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Every 10 s without congestion, if the bandwidth plus 100 covers the current need, the
         * frame rate recovers first, doubling up to the declared value. After that the bitrate
         * climbs by 100 and snaps to the declared value within 100. Example: 1850 becomes 1950,
         * then 2000.
         */
        private void calc_up() {
            long time = SystemClock.elapsedRealtime();

            if(Math.abs(time - cnt_time_up) >= PERIOD_UP) {
                if((mRenderer != null || mOffscreenRenderer != null) && ((stat_video + stat_audio) >= 1024*8)) {
                    int required_bandwidth;
                    double actual_bandwidth = ((stat_video + stat_audio) * 8 / (time - cnt_time_up));

                    stat_video = 0;
                    stat_audio = 0;
                    cnt_time_up = time;
                    // Raising also restarts the lowering timer, so a lowering step cannot follow
                    // right after a raise.
                    cnt_time_down = time;
                    int nset;

                    if (is_abc_enabled) {
                        required_bandwidth = (br_set * fps_set / fps_declared) + br_declared_audio;
                        if ((int) actual_bandwidth + 100 >= required_bandwidth) {
                            if (fps_set < fps_declared) {
                                fps_set = fps_set * 2;
                                if (fps_set > fps_declared) fps_set = fps_declared;
                                if (mRenderer != null) mRenderer.ApplyFramerate(fps_set, is_sec);
                                if (mOffscreenRenderer != null) mOffscreenRenderer.ApplyFramerate(fps_set, is_sec);
                            } else {
                                nset = br_set + 100;
                                if (br_declared_video - nset <= 100) nset = br_declared_video;
                                br_set = nset;
                                if (mRenderer != null) mRenderer.ApplyBitrate(br_set, is_sec);
                                if (mOffscreenRenderer != null) mOffscreenRenderer.ApplyBitrate(br_set, is_sec);
                            }

                            if(is_sec) {
                                stat_abr_actual_bitrate_sec = (long)actual_bandwidth;
                                stat_abr_actual_framerate_sec = fps_set;
                            } else {
                                stat_abr_actual_bitrate = (long)actual_bandwidth;
                                stat_abr_actual_framerate = fps_set;
                            }

                            Log.v("=ABR bitrate " + is_sec + "  ++ declared=" + br_declared_video + " bandwidth=" + actual_bandwidth + " set=" + br_set + " fps=" + fps_set +
                                    " v=" + frames_v + " a=" + frames_a);

                        }
                    }
                }
            }
        }

    }

    public enum PlayerRecordStat {
        /**
         * Codes for getPropLong and getPropString; LASTERROR has no backing field, so getPropLong
         * returns -1 for it.
         */
        PP_RECORD_STAT_LASTERROR(0), PP_RECORD_STAT_DURATION(1), PP_RECORD_STAT_SIZE(2), PP_RECORD_STAT_DURATION_TOTAL(3),
        PP_RECORD_STAT_SIZE_TOTAL(4), PP_RECORD_STAT_FILE_NAME(5), PP_RECORD_STAT_FILE_NAME_STOPPED(6),
        PP_RECORD_STAT_DURATION_SEC(7), PP_RECORD_STAT_SIZE_SEC(8), PP_RECORD_STAT_DURATION_TOTAL_SEC(9),
        PP_RECORD_STAT_SIZE_TOTAL_SEC(10), PP_RECORD_STAT_FILE_NAME_SEC(11), PP_RECORD_STAT_FILE_NAME_STOPPED_SEC(12),
        PP_RECORD_STAT_ACTUAL_BITRATE(101), PP_RECORD_STAT_ACTUAL_FRAMERATE(102),
        PP_RECORD_STAT_ACTUAL_BITRATE_SEC(103), PP_RECORD_STAT_ACTUAL_FRAMERATE_SEC(104);

        private final int value;

        PlayerRecordStat(int value) {
            this.value = value;
        }

        public static int forType(PlayerRecordStat type) {
            return type.value;
        }

    }

    /**
     * Values passed to MediaCaptureCallback.OnCaptureStatus; forValue returns null for any number
     * not listed.
     */
    public enum CaptureNotifyCodes {
        CAP_OPENED(700),                        // An open command was processed.
        CAP_STARTED(701),                       // A start command was processed.
        CAP_STOPPED(702),                       // A stop command was processed.
        CAP_CLOSED(703),                        // A close command was processed.
        CAP_ERROR(704),                         // An error occurred.
        CAP_TIME(705),                          // A notification of current time.
        CAP_SURFACE_CREATED(706),
        CAP_SURFACE_DESTROYED(707),
        CAP_PREVIEW_START_FAILED(708),
        CAP_FILESTREAM_START_FAILED(709),
        CAP_RECORD_STARTED(710),
        CAP_RECORD_STOPPED(711),
        CAP_RECORD_STARTED_SEC(712),
        CAP_RECORD_STOPPED_SEC(713),
        CAP_SURFACE_CHANGED(714);


        private static final Map<Integer, CaptureNotifyCodes> typesByValue = new HashMap<Integer, CaptureNotifyCodes>();

        static {
            for (CaptureNotifyCodes type : CaptureNotifyCodes.values()) {
                typesByValue.put(type.value, type);
            }
        }

        private final int value;

        CaptureNotifyCodes(int value) {
            this.value = value;
        }

        public static CaptureNotifyCodes forValue(int value) {
            return typesByValue.get(value);
        }

        public static int forType(CaptureNotifyCodes type) {
            return type.value;
        }
    }
}
