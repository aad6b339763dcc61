/*
 * Collects the settings of one capture through chained setters on a single shared instance, then
 * turns them into a Session in build. The stored config decides which tracks exist: an H.264 video
 * track when video is captured, and an AAC audio track only when audio is captured below API 21.
 * Both MP4 muxers are always created. setContext and setConfig must be called before build,
 * because build reads both.
 */
package veg.mediacapture.sdk.streaming;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import java.io.IOException;

import veg.mediacapture.sdk.InternalDataCallback;
import veg.mediacapture.sdk.MediaCaptureConfig;
import veg.mediacapture.sdk.streaming.audio.AACStream;
import veg.mediacapture.sdk.streaming.audio.AudioStream;
import veg.mediacapture.sdk.streaming.mp4.MP4Muxj;
import veg.mediacapture.sdk.streaming.video.H264Stream;
import veg.mediacapture.sdk.streaming.video.VideoQuality;
import veg.mediacapture.sdk.streaming.video.VideoStream;

/** The one builder of sessions: MediaCapture fills it in load_defaults and builds the session on Open. */
public class SessionBuilder {
    /**
     * Codec selectors. They are compared against mAudioEncoder and mVideoEncoder in build.
     */
    public static final int AUDIO_NONE = 0;
    public static final int AUDIO_AMRNB = 3;
    public static final int AUDIO_AAC = 5;
    public static final int VIDEO_NONE = 0;
    public static final int VIDEO_H264 = 1;

    /**
     * Created eagerly. Settings made through getInstance persist across every later build.
     */
    private static final SessionBuilder sInstance = new SessionBuilder();

    private Context mContext;
    private MediaCaptureConfig mConfig;
    private InternalDataCallback mCallback;
    private int mAudioEncoder = AUDIO_AAC;
    private int mVideoEncoder = VIDEO_H264;
    /**
     * The shared default is cloned so later changes to this builder's quality cannot alter the
     * static default.
     */
    private VideoQuality mVideoQuality = VideoQuality.defaultVideoQualiy.clone();
    private MediaProjectionManager mProjectionManager;
    /**
     * -1 until setPermissionRequestResult stores the screen-capture permission result.
     */
    private int mResultCode = -1;
    private Intent mResultData;

    public static SessionBuilder getInstance() { return sInstance; }

    public SessionBuilder setContext(Context context) { mContext = context; return this; }

    public SessionBuilder setConfig(MediaCaptureConfig config) { mConfig = config; return this; }

    public MediaCaptureConfig getConfig() { return mConfig; }

    public SessionBuilder setInternalDataCallback(InternalDataCallback cb) { mCallback = cb; return this; }

    public SessionBuilder setAudioEncoder(int encoder) { mAudioEncoder = encoder; return this; }

    public SessionBuilder setVideoEncoder(int encoder) { mVideoEncoder = encoder; return this; }

    /**
     * Stores a copy, so editing the caller's object afterwards does not change later builds.
     */
    public SessionBuilder setVideoQuality(VideoQuality quality) { mVideoQuality = quality.clone(); return this; }

    public SessionBuilder setProjectionManager(MediaProjectionManager pm) { mProjectionManager = pm; return this; }

    public SessionBuilder setPermissionRequestResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mResultData = data;
        return this;
    }

    /** A session with an H.264 camera track and, when audio is captured as AAC, an AAC track. */
    public Session build() throws IOException {
        VideoStream video = null;
        // mConfig must already be set; a null config throws a NullPointerException here.
        if (mVideoEncoder == VIDEO_H264 && mConfig.isCaptureVideo()) {
            video = new H264Stream(mContext);
            video.media_callback = mCallback;
            video.setVideoQuality(mVideoQuality);
            // The projection result is passed on only when a manager was given. Otherwise the
            // stream keeps its own defaults.
            if (mProjectionManager != null) {
                video.setProjectionManager(mProjectionManager);
                video.setResultCodeData(mResultCode, mResultData);
            }
        }
        AudioStream audio = null;
        // From API 21 on, this builder creates no audio track, so Session holds null audio.
        if (mAudioEncoder == AUDIO_AAC && mConfig.isCaptureAudio() && android.os.Build.VERSION.SDK_INT < 21) {
            AACStream aac = new AACStream(mContext);
            aac.setConfig(mConfig);
            aac.media_callback = mCallback;
            audio = aac;
        }
        // Two muxers are created on every build: one of type HRV and one of type LRV.
        return new Session(video, audio, new MP4Muxj(MP4Muxj.MP4MUX_TYPE_HRV, mContext),
                new MP4Muxj(MP4Muxj.MP4MUX_TYPE_LRV, mContext));
    }
}
