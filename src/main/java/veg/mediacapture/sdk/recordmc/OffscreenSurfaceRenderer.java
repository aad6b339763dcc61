/*
 * Owns an EGL context with a surface of the main video size, creates the external texture the
 * camera writes into, and announces its SurfaceTexture to the internal callback. Each
 * FrameAvailable call first applies a pending start or stop of recording, creating or stopping the
 * main and optional secondary TextureMovieEncoder, then hands the texture to every live encoder.
 * Audio, when configured, is started from onVideoEncoderStarted once the registered count matches
 * the live video encoders, and is released when any one of them stops.
 */
package veg.mediacapture.sdk.recordmc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;

import veg.mediacapture.sdk.InternalDataCallback;
import veg.mediacapture.sdk.MediaCaptureCallback;
import veg.mediacapture.sdk.MediaCaptureConfig;
import veg.mediacapture.sdk.render.EglCore;
import veg.mediacapture.sdk.render.FullFrameRect;
import veg.mediacapture.sdk.render.Texture2dProgram;
import veg.mediacapture.sdk.render.WindowSurface;

/**
 * The camera rendered without a preview view (PP_MODE_OFFSCREEN_SURFACE): an own EGL context and
 * pbuffer hold the camera texture, and each available frame goes to the main and secondary encoders.
 */
public class OffscreenSurfaceRenderer {
    /**
     * Set by each constructor and cleared by Close() only if it still points to that instance.
     */
    public static OffscreenSurfaceRenderer sVDSRender;

    private final MediaCaptureConfig mConfig;
    private final InternalDataCallback mCallback_internal;
    private final MediaCaptureCallback mCallback;
    private final Context mContext;
    private final EglCore mEglCore;
    private final WindowSurface mSurface;
    private final FullFrameRect mFullScreen;
    private final int mTextureId;
    private final SurfaceTexture mSurfaceTexture;
    private TextureMovieEncoder mEncoderMain;
    private TextureMovieEncoder mEncoderSec;
    private AudioEncoderCore mAudioEncoder;
    private boolean mRecordingEnabled;
    private boolean mRecording;

    public OffscreenSurfaceRenderer(Context context, MediaCaptureConfig config, InternalDataCallback callback_internal,
                                    MediaCaptureCallback callback) {
        sVDSRender = this;
        mContext = context;
        mConfig = config;
        mCallback_internal = callback_internal;
        mCallback = callback;
        mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        mSurface = new WindowSurface(mEglCore, config.getVideoWidth(), config.getVideoHeight());
        // The context becomes current on the constructing thread; the texture and program created
        // below, and later FrameAvailable and Close calls, rely on it being current there.
        mSurface.makeCurrent();
        mFullScreen = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT, "", ""));
        mTextureId = mFullScreen.createTextureObject();
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        if (config.isCaptureAudio()) mAudioEncoder = new AudioEncoderCore(context, config, callback_internal, callback);
        callback_internal.OnCameraSurfaceReady(mSurfaceTexture);
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public void startRecord() {
        // Only the flag changes here; the encoders are created on the next FrameAvailable call.
        mRecordingEnabled = true;
    }

    public void stopRecord() {
        mRecordingEnabled = false;
        // Audio is released at once, while the video encoders run until the next FrameAvailable
        // sees the cleared flag.
        if (mAudioEncoder != null) mAudioEncoder.release();
    }

    /** The frame latched by the caller goes to the encoders; recording starts or stops here as asked. */
    public void FrameAvailable() {
        if (mRecordingEnabled && !mRecording) {
            mEncoderMain = new TextureMovieEncoder();
            if (mConfig.isUseSec()) {
                mEncoderSec = new TextureMovieEncoder();
                // Both encoders get the same fence object, and the secondary one is started before
                // the main one.
                mEncoderSec.mReadyFence = mEncoderMain.mReadyFence;
                mEncoderSec.startRecording(new TextureMovieEncoder.EncoderConfig(null, mConfig.getSecVideoWidth(),
                        mConfig.getSecVideoHeight(), mConfig.getSecVideoBitrate() * 1000, mConfig.getSecVideoFramerate(),
                        mConfig.getSecVideoKeyFrameInterval(), EGL14.eglGetCurrentContext(), mContext, mConfig,
                        mCallback_internal, mCallback, true, false));
            }
            mEncoderMain.startRecording(new TextureMovieEncoder.EncoderConfig(null, mConfig.getVideoWidth(),
                    mConfig.getVideoHeight(), mConfig.getVideoBitrate() * 1000, mConfig.getVideoFramerate(),
                    mConfig.getVideoKeyFrameInterval(), EGL14.eglGetCurrentContext(), mContext, mConfig,
                    mCallback_internal, mCallback, false, false));
            mRecording = true;
            mCallback_internal.OnRenderStateChanged(1);
        } else if (!mRecordingEnabled && mRecording) {
            // Order of stopping: audio, then secondary, then main video; both references are then
            // dropped so a later start builds new encoders.
            if (mAudioEncoder != null) mAudioEncoder.stop();
            if (mEncoderSec != null) mEncoderSec.stopRecording();
            mEncoderMain.stopRecording();
            mEncoderSec = null;
            mEncoderMain = null;
            mRecording = false;
            mCallback_internal.OnRenderStateChanged(0);
        }
        // On the call that starts recording, this same frame already goes to the new encoders.
        if (mRecording) {
            if (mEncoderSec != null) {
                mEncoderSec.setTextureId(mTextureId);
                mEncoderSec.frameAvailable(mSurfaceTexture);
            }
            mEncoderMain.setTextureId(mTextureId);
            mEncoderMain.frameAvailable(mSurfaceTexture);
        }
    }

    public void ApplyBitrate(int bitrate, boolean is_secondary) {
        // A secondary request falls back to the main encoder when no secondary encoder exists;
        // with no recording running nothing changes.
        TextureMovieEncoder e = is_secondary && mEncoderSec != null ? mEncoderSec : mEncoderMain;
        if (e != null) e.setBitrate(bitrate);
    }

    public void ApplyFramerate(int framerate, boolean is_secondary) {
        TextureMovieEncoder e = is_secondary && mEncoderSec != null ? mEncoderSec : mEncoderMain;
        if (e != null) e.setFramerate(framerate);
    }

    public synchronized void onVideoEncoderStarted(VideoEncoderCore encoder) {
        if (mAudioEncoder == null) return;
        if (encoder != null) mAudioEncoder.addMuxer(encoder);
        // With a secondary encoder the first report gives 1 registered of 2 live and waits, the
        // second gives 2 of 2 and starts audio. A null encoder adds nothing but still triggers the
        // check.
        int count = (mEncoderMain != null ? 1 : 0) + (mEncoderSec != null ? 1 : 0);
        if (mAudioEncoder.getMuxerCount() == count) mAudioEncoder.start();
    }

    public void onVideoEncoderStopped(VideoEncoderCore encoder) {
        // Any single video encoder stopping stops audio and clears all its registered widths.
        if (mAudioEncoder != null) mAudioEncoder.release();
    }

    public void Close() {
        mRecordingEnabled = false;
        // Running FrameAvailable with the flag cleared stops any running encoders before the GL
        // objects they read from are released.
        FrameAvailable();
        mSurfaceTexture.release();
        // The program is deleted too, which relies on this context still being current.
        mFullScreen.release(true);
        mSurface.release();
        mEglCore.release();
        if (sVDSRender == this) sVDSRender = null;
    }
}
