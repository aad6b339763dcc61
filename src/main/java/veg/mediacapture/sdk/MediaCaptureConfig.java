/*
 * Holds capture settings as plain fields with defaults, readable through getters, with setters for
 * only some of them. The copy constructor walks every instance field by reflection, so a newly
 * added field is copied with no extra code, and the two mutable containers get their own copies.
 * getUrl and getUrlSec build a streamer type's address from streamType, url, urlSec and port.
 * streamingOn keeps one on/off flag per stream and type.
 */
package veg.mediacapture.sdk;

import java.util.ArrayList;

/**
 * The settings of a capture session: source, video and audio formats of the main and secondary
 * streams, streaming URLs, recording and transcoding. MediaCapture copies it on Open.
 * Bitrates are in kbps, split times in seconds, split sizes in MB.
 */
public class MediaCaptureConfig {
    /**
     * Level 2 keeps info, warning and error messages, so print's info line is logged while verbose
     * and debug messages are dropped.
     */
    static MLog Log = new MLog("MediaCaptureConfig", 2);

    /**
     * The config stores val() as an int; for example, captureSource starts as 0 for
     * PP_MODE_CAMERA.
     */
    public enum CaptureSources {
        PP_MODE_CAMERA(0), PP_MODE_SURFACE(1), PP_MODE_OFFSCREEN_SURFACE(2), PP_MODE_VIRTUAL_DISPLAY(3);
        private final int value;
        CaptureSources(int value) { this.value = value; }
        public int val() { return value; }
    }

    /**
     * streamType holds one of these values; getUrl and getUrlSec compare against
     * STREAM_TYPE_RTSP_SERVER's value 1.
     */
    public enum StreamerTypes {
        STREAM_TYPE_RTMP_PUBLISH(0), STREAM_TYPE_RTSP_SERVER(1);
        private final int value;
        StreamerTypes(int value) { this.value = value; }
        public int val() { return value; }
    }

    public enum CaptureTransType { VT_NONE, VT_HW_DEC, VT_RND_WND }

    public enum CaptureVideoResolution {
        VR_3840x2160(3840, 2160), VR_1920x1080(1920, 1080), VR_1280x720(1280, 720), VR_720x480(720, 480),
        VR_640x480(640, 480), VR_320x240(320, 240), VR_176x144(176, 144);
        /**
         * Package-private, read by getVideoWidth(r) and getVideoHeight(r).
         */
        final int width, height;
        CaptureVideoResolution(int width, int height) { this.width = width; this.height = height; }
    }

    private int captureSource = CaptureSources.PP_MODE_CAMERA.val();
    private int streamType = StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val();
    /**
     * Empty rather than null by default; setUrl also turns null into "".
     */
    private String url = "";
    private String urlSec = "";
    /**
     * Read by getPort and used to build the RTSP server address in getUrl and getUrlSec.
     */
    private int port = 5540;
    private String licenseFileName = "license";
    private boolean captureVideo = true, captureAudio = true, useAVSync = true;
    private boolean streaming, recording, transcoding;
    private boolean useSec, useSecControl;
    private boolean useMainStreaming = true, useSecStreaming, useMainRecording = true, useSecRecord;
    /**
     * Indexed [stream][type]: row 0 is main and row 1 is secondary, and the column is the streamer
     * type value, 0 or 1. All flags start false. Because the array is final, the copy constructor
     * fills it row by row.
     */
    private final boolean[][] streamingOn = new boolean[2][2];
    private int videoWidth = 1280, videoHeight = 720, videoFramerate = 30, videoBitrate = 2000;
    private int videoKeyFrameInterval = 1, videoOrientation = 0, videoBitrateMode = 0, videoMaxLatency = 2000;
    /**
     * The secondary stream defaults to 640x360 at 30 frames and 700, lighter than the main
     * stream's 1280x720 at 2000.
     */
    private int secVideoWidth = 640, secVideoHeight = 360, secVideoFramerate = 30, secVideoBitrate = 700;
    private int secVideoKeyFrameInterval = 1, secVideoBitrateMode = 0;
    private String audioFormat = "audio/mp4a-latm";
    /**
     * 44100 Hz, one channel, bitrate 64 by default.
     */
    private int audioSamplingRate = 44100, audioChannels = 1, audioBitrate = 64;
    private String recordPath = "", recordPathSec = "", recordPrefix = "rec", recordPrefixSec = "rec_sec";
    /**
     * All zero unless set; only recordFlags and recordSplitSize have setters here.
     */
    private int recordFlags, recordFlagsSec, recordSplitTime, recordSplitTimeSec, recordSplitSize, recordSplitSizeSec;
    private int recordTimeshift, recordTimeshiftSec;
    private CaptureTransType transType = CaptureTransType.VT_HW_DEC;
    /**
     * Transcoded output defaults to 320x240, transFps 1 and format "rgba".
     */
    private int transWidth = 320, transHeight = 240;
    private double transFps = 1;
    private String transFormat = "rgba";
    private int cameraFacing = 0, cameraFilter = 0, previewScaleType = 0;
    private String cameraCustomVertexShader = "", cameraCustomFragmentShader = "";
    private boolean multicastEnabled, secureStreamingEnabled;
    private String multicastIP = "", sslCert = "", sslKey = "";
    private int multicastTTL = 1;
    private boolean videoUseSrcFile, secVideoUseSrcFile;
    private String videoSrcFilePath = "", secVideoSrcFilePath = "";
    /**
     * Starts empty. setVideoSupportedRes stores the caller's list itself, while the copy
     * constructor gives the copy a list of its own.
     */
    private ArrayList<CaptureVideoResolution> videoSupportedRes = new ArrayList<>();

    public MediaCaptureConfig() {
    }

    /** A copy, so that the running session is not changed by later edits of the caller's config. */
    public MediaCaptureConfig(MediaCaptureConfig o) {
        // getDeclaredFields also returns private fields. Since this code runs inside the declaring
        // class, get and set need no setAccessible.
        for (java.lang.reflect.Field f : MediaCaptureConfig.class.getDeclaredFields()) {
            // Static fields such as the shared logger are skipped, so a copy never reassigns them.
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
            try {
                Object v = f.get(o);
                // streamingOn is final, so set would fail on it. Instead, each source row is
                // cloned into this object's array, giving the copy flags that change apart from
                // the original's.
                if (v instanceof boolean[][]) {
                    boolean[][] src = (boolean[][]) v;
                    for (int i = 0; i < src.length; i++) streamingOn[i] = src[i].clone();
                } else if (v instanceof ArrayList) {
                    // A new list with the same enum elements, so adding to one list leaves the
                    // other alone.
                    f.set(this, new ArrayList<>((ArrayList<?>) v));
                } else {
                    // Primitives, Strings and the enum transType are copied as they are; Strings
                    // and enums cannot be changed, so sharing them ties the two configs to
                    // nothing.
                    f.set(this, v);
                }
            } catch (IllegalAccessException e) {
                // Turns the checked exception into an unchecked one, so the constructor declares
                // none.
                throw new IllegalStateException(e);
            }
        }
    }

    public void print() {
        // One info line with the main settings; the defaults print as "1280x720@30 2000kbps".
        Log.i("config source=" + captureSource + " stream=" + streamType + " url=" + url + " video=" + videoWidth + "x"
                + videoHeight + "@" + videoFramerate + " " + videoBitrate + "kbps streaming=" + streaming
                + " recording=" + recording + " path=" + recordPath + " transcoding=" + transcoding);
    }

    public int getCaptureSource() { return captureSource; }
    public int getStreamType() { return streamType; }

    /** The URL of a streamer type; the RTSP server's own address when that type is asked for. */
    public String getUrl(int type) {
        if (type == StreamerTypes.STREAM_TYPE_RTSP_SERVER.val())
            return streamType == type ? "rtsp://0.0.0.0:" + port + "/ch0" : "";
        // For RTMP publishing, the stored url is returned only when that type is the active
        // streamType.
        return streamType == type ? url : "";
    }
    public String getUrlSec(int type) {
        if (type == StreamerTypes.STREAM_TYPE_RTSP_SERVER.val())
            return streamType == type ? "rtsp://0.0.0.0:" + port + "/ch1" : "";
        return streamType == type ? urlSec : "";
    }
    public void setUrl(String v) { url = v == null ? "" : v; }
    public int getPort() { return port; }
    public String getLicenseFileName() { return licenseFileName; }

    public int getVideoWidth() { return videoWidth; }
    public int getVideoHeight() { return videoHeight; }
    /**
     * These two read the enum's own size, not this config; for example, VR_1920x1080 gives 1920
     * and 1080.
     */
    public int getVideoWidth(CaptureVideoResolution r) { return r.width; }
    public int getVideoHeight(CaptureVideoResolution r) { return r.height; }
    public int getVideoFramerate() { return videoFramerate; }
    public void setVideoFramerate(int v) { videoFramerate = v; }
    public int getVideoBitrate() { return videoBitrate; }
    public void setVideoBitrate(int v) { videoBitrate = v; }
    public int getVideoKeyFrameInterval() { return videoKeyFrameInterval; }
    public int getVideoOrientation() { return videoOrientation; }
    public void setvideoOrientation(int v) { videoOrientation = v; }
    public int getVideoBitrateMode() { return videoBitrateMode; }
    public int getVideoMaxLatency() { return videoMaxLatency; }
    public int getSecVideoWidth() { return secVideoWidth; }
    public int getSecVideoHeight() { return secVideoHeight; }
    public int getSecVideoFramerate() { return secVideoFramerate; }
    public int getSecVideoBitrate() { return secVideoBitrate; }
    public void setSecVideoBitrate(int v) { secVideoBitrate = v; }
    public int getSecVideoKeyFrameInterval() { return secVideoKeyFrameInterval; }
    public int getVideoSecBitrateMode() { return secVideoBitrateMode; }
    public void setVideoSupportedRes(ArrayList<CaptureVideoResolution> v) { videoSupportedRes = v; }

    public String getAudioFormat() { return audioFormat; }
    public int getAudioSamplingRate() { return audioSamplingRate; }
    public int getAudioChannels() { return audioChannels; }
    public int getAudioBitrate() { return audioBitrate; }

    public String getRecordPath() { return recordPath; }
    public void setRecordPath(String v) { recordPath = v; }
    public String getRecordPathSec() { return recordPathSec; }
    public String getRecordPrefix() { return recordPrefix; }
    public String getRecordPrefixSec() { return recordPrefixSec; }
    public int getRecordFlags() { return recordFlags; }
    public void setRecordFlags(int v) { recordFlags = v; }
    public int getRecordFlagsSec() { return recordFlagsSec; }
    public int getRecordSplitTime() { return recordSplitTime; }
    public int getRecordSplitTimeSec() { return recordSplitTimeSec; }
    public int getRecordSplitSize() { return recordSplitSize; }
    public void setRecordSplitSize(int v) { recordSplitSize = v; }
    public int getRecordSplitSizeSec() { return recordSplitSizeSec; }
    public int getRecordTimeshift() { return recordTimeshift; }
    public int getRecordTimeshiftSec() { return recordTimeshiftSec; }

    public CaptureTransType getTransType() { return transType; }
    public int getTransWidth() { return transWidth; }
    public int getTransHeight() { return transHeight; }
    public double getTransFps() { return transFps; }
    public String getTransFormat() { return transFormat; }

    public int getCameraFacing() { return cameraFacing; }
    public int getCameraFilter() { return cameraFilter; }
    public String getCameraCustomVertexShader() { return cameraCustomVertexShader; }
    public String getCameraCustomFragmentShader() { return cameraCustomFragmentShader; }
    public int getPreviewScaleType() { return previewScaleType; }

    public boolean getMulticastEnabled() { return multicastEnabled; }
    public String getMulticastIP() { return multicastIP; }
    public int getMulticastTTL() { return multicastTTL; }
    public boolean getSecureStreamingEnabled() { return secureStreamingEnabled; }
    public String getSSLCert() { return sslCert; }
    public String getSSLKey() { return sslKey; }

    public boolean getVideoUseSrcFile() { return videoUseSrcFile; }
    public String getVideoSrcFilePath() { return videoSrcFilePath; }
    public boolean getSecVideoUseSrcFile() { return secVideoUseSrcFile; }
    public String getSecVideoSrcFilePath() { return secVideoSrcFilePath; }

    public boolean isCaptureVideo() { return captureVideo; }
    public boolean isCaptureAudio() { return captureAudio; }
    public boolean isUseAVSync() { return useAVSync; }
    public boolean isStreaming() { return streaming; }
    public void setStreaming(boolean v) { streaming = v; }
    public boolean isRecording() { return recording; }
    public void setRecording(boolean v) { recording = v; }
    public boolean isTranscoding() { return transcoding; }
    public void setTranscoding(boolean v) { transcoding = v; }
    public boolean isUseSec() { return useSec; }
    public void setUseSec(boolean v) { useSec = v; }
    public boolean isUseSecControl() { return useSecControl; }
    public boolean isUseMainStreaming() { return useMainStreaming; }
    public void setUseMainStreaming(boolean v) { useMainStreaming = v; }
    public boolean isUseSecStreaming() { return useSecStreaming; }
    public void setUseSecStreaming(boolean v) { useSecStreaming = v; }
    public boolean isUseMainRecording() { return useMainRecording; }
    public void setUseMainRecording(boolean v) { useMainRecording = v; }
    public boolean isUseSecRecord() { return useSecRecord; }
    public void setUseSecRecord(boolean v) { useSecRecord = v; }

    /**
     * sec picks the row and type picks the column, so _setStreamingOn(1, true, true) sets
     * streamingOn[1][1]. A type other than 0 or 1 throws ArrayIndexOutOfBoundsException.
     */
    public boolean _getStreamingOn(int type, boolean sec) { return streamingOn[sec ? 1 : 0][type]; }
    public void _setStreamingOn(int type, boolean sec, boolean on) { streamingOn[sec ? 1 : 0][type] = on; }
}
