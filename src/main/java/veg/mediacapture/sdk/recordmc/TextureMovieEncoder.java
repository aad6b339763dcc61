/*
 * Records OpenGL frames to video on a dedicated Looper thread: callers on other threads post
 * messages through EncoderHandler, which dispatches to the handle methods that own all EGL and
 * encoder state. startRecording spawns that thread, blocks on mReadyFence until the handler
 * exists, then queues the start message; frameAvailable and setTextureId forward work only after
 * that ready flag is set. In encoder mode each frame is drawn into a WindowSurface wrapping
 * VideoEncoderCore's input surface; in transcoding mode there is no encoder, frames go to an
 * offscreen WindowSurface and are read back as four-byte-per-pixel buffers handed to the
 * MediaCaptureCallback. stopRecording queues stop before quit, so draining and release run on the
 * looper before it exits.
 */
package veg.mediacapture.sdk.recordmc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import veg.mediacapture.sdk.InternalDataCallback;
import veg.mediacapture.sdk.MLog;
import veg.mediacapture.sdk.MediaCaptureCallback;
import veg.mediacapture.sdk.MediaCaptureConfig;
import veg.mediacapture.sdk.render.EglCore;
import veg.mediacapture.sdk.render.FullFrameRect;
import veg.mediacapture.sdk.render.Texture2dProgram;
import veg.mediacapture.sdk.render.WindowSurface;

public class TextureMovieEncoder implements Runnable {
    public static final int LOG_LEVEL = 2;
    static MLog Log = new MLog(TextureMovieEncoder.TAG, LOG_LEVEL);
    MediaCaptureConfig mConfig;
    MediaCaptureCallback mCallback;

    /**
     * mMaxFPS is replaced by the config value in startRecording, but mCurFPS is initialised from
     * the default of 30 and changes only through setFramerate, which caps it at mMaxFPS.
     */
    int mMaxFPS = 30;
    int mCurFPS = mMaxFPS;
    int mIFrameInterval = 1;
    int mWidth;

    /**
     * Counters for the once-a-second rate log in handleFrameAvailable; mFrCnt counts frame
     * messages queued but not yet handled, incremented on the caller thread and decremented on the
     * encoder thread.
     */
    long mFrTime;
    int mFrIn0, mFrOut0;
    int mFrIn, mFrOut;
    volatile int mFrCnt;

    private static final boolean VERBOSE = false;
    private static final String TAG = "TextureMovieEncoder";
    private static final int MSG_START_RECORDING = 1300;
    private static final int MSG_STOP_RECORDING = 1301;
    private static final int MSG_FRAME_AVAILABLE = 1302;
    private static final int MSG_SET_TEXTURE_ID = 1303;
    private static final int MSG_UPDATE_SHARED_CONTEXT = 1304;
    private static final int MSG_QUIT = 1305;
    private WindowSurface mInputWindowSurface;
    private EglCore mEglCore;
    private FullFrameRect mFullScreen;
    private int mTextureId;
    private int mFrameNum;
    /**
     * mLastTimestamp is the encoder thread's pacing schedule in milliseconds, while last_pts holds
     * the last accepted SurfaceTexture timestamp in nanoseconds for the transcoding throttle on
     * the caller thread.
     */
    long mLastTimestamp = -1;
    private long last_pts = -1;

    // ----- accessed by multiple threads -----
    private volatile EncoderHandler mHandler = null;
    /**
     * Set once the texture id message has been queued so later setTextureId calls do nothing;
     * handleStartRecording clears it.
     */
    private boolean mtexid_sent = false;

    private VideoEncoderCore mVideoEncoder = null;
    /**
     * Guards mReady, mRunning and the handler handoff, and also serialises drawing in
     * handleFrameAvailable.
     */
    public Object mReadyFence = new Object();
    /**
     * The same array object is filled and passed with every frame message, so a queued message
     * sees whatever matrix was written last.
     */
    private float[] transformMat = new float[16];
    /**
     * mReady becomes true only once run() has created the handler; mRunning stays true from
     * startRecording until the thread leaves its loop.
     */
    private boolean mReady = false;
    private boolean mRunning = false;
    int statisFrames = 0;

    public TextureMovieEncoder() {
    }

    /**
     * Returns immediately if a thread is already running; otherwise resets counters, copies rate
     * settings, starts the thread and waits for it to publish its handler before queuing
     * MSG_START_RECORDING.
     */
    public void startRecording(TextureMovieEncoder.EncoderConfig config) {
        Log.d("Encoder: startRecording()");
        synchronized (mReadyFence) {
            if (mRunning) {
                if (LOG_LEVEL <= 3)Log.w("Encoder thread already running");
                return;
            }

            mWidth = config.mWidth;

            mFrIn = 0;
            mFrOut = 0;
            mFrTime = 0;
            mFrIn0 = 0;
            mFrOut0 = 0;
            mFrCnt = 0;
            mMaxFPS = config.mFPS;
            mIFrameInterval = config.mIFrameInterval;
            if (LOG_LEVEL <= 4)Log.e("Set Video Encoder FPS to " + mMaxFPS);
            if (LOG_LEVEL <= 4)Log.e("Set Video Encoder I Frame Interval to " + mIFrameInterval);

            this.mRunning = true;
            new Thread(this, "TextureMovieEncoder").start();

            // Looping rather than waiting once covers wakeups that arrive before run() has set
            // mReady; interrupts are swallowed and the wait resumes.
            while (!this.mReady) {
                try {
                    this.mReadyFence.wait();
                } catch (InterruptedException e) {
                    ;
                }
            }
        }

        // mHandler is non-null here because mReady was seen true under the lock, and run() assigns
        // the handler before setting mReady.
        this.mHandler.sendMessage(this.mHandler.obtainMessage(MSG_START_RECORDING, config));
    }

    public void stopRecording() {
        if (isRecording()) {
            // Stop is queued ahead of quit, and the looper handles messages in order, so the
            // encoder is drained and released before the loop ends.
            boolean ret = this.mHandler.sendMessage(this.mHandler.obtainMessage(MSG_STOP_RECORDING));
            Log.d(mWidth + " =stopRecording MSG_STOP_RECORDING ret="+ret);
            ret = this.mHandler.sendMessage(this.mHandler.obtainMessage(MSG_QUIT));
            Log.d(mWidth + " =stopRecording MSG_QUIT ret="+ret);
        }
    }

    public boolean isRecording() {
        synchronized (this.mReadyFence) {
            return this.mRunning;
        }
    }

    public void updateSharedContext(EGLContext sharedContext) {
        this.mHandler.sendMessage(this.mHandler.obtainMessage(MSG_UPDATE_SHARED_CONTEXT, sharedContext));
    }

    /**
     * Drops frames until the thread is ready, frames with a zero timestamp, and, when no encoder
     * exists, every frame unless transcoding is configured.
     */
    public void frameAvailable(SurfaceTexture st) {
        synchronized (this.mReadyFence) {
            if (!this.mReady) {
                return;
            }
            else if (st == null)
                return;
        }

        st.getTransformMatrix(this.transformMat);
        long timestamp = st.getTimestamp();
        if (timestamp == 0L) {
            Log.w("HEY: got SurfaceTexture with timestamp of zero");
        } else {
            if (this.mVideoEncoder == null) {
                if (mConfig != null && mConfig.isTranscoding()) {
                    double trans_fps = mConfig.getTransFps();
                    if (trans_fps < 1e-05) {
                        return;
                    }
                    // The minimum gap in milliseconds between transcoded frames; with trans_fps 10
                    // it is 100, so a frame at 1,050,000,000 ns after one accepted at
                    // 1,000,000,000 ns gives 50 ms and is skipped.
                    double timestamp_delta = 1e3 / trans_fps;
                    if (last_pts != -1 && timestamp >= last_pts && (timestamp-last_pts)/1000000 < (long)timestamp_delta) {
                        return;
                    }
                } else {
                    return;
                }
            }
            last_pts = timestamp;
            mFrIn++;
            // Limits the backlog: messages are queued only while mFrCnt is at most 30, so at most
            // 31 can be pending; extra frames still count in mFrIn for the rate log.
            if (mFrCnt <= 30) {
                mFrCnt++;
                // The 64-bit nanosecond timestamp is split into the two int arguments, high half
                // in arg1 and low half in arg2, and rebuilt in EncoderHandler.
                this.mHandler.sendMessage(this.mHandler.obtainMessage(MSG_FRAME_AVAILABLE, (int) (timestamp >> 32), (int) timestamp, this.transformMat));
            }
        }
    }

    /**
     * If the thread is not yet ready the flag stays false, so a later call can retry; the flag
     * records whether sendMessage succeeded.
     */
    public void setTextureId(int id) {
        if (!this.mtexid_sent) {
            synchronized (this.mReadyFence) {
                if (!this.mReady) {
                    return;
                }
            }

            this.mtexid_sent =
                    this.mHandler.sendMessage(this.mHandler.obtainMessage(MSG_SET_TEXTURE_ID, id, 0, null));
        }
    }

    /**
     * Looper.prepare must run before the Handler is created so the handler binds to this thread's
     * queue; after loop() returns the flags are cleared so isRecording reports false and a new
     * recording can start.
     */
    public void run() {
        Looper.prepare();
        synchronized (this.mReadyFence) {
            this.mHandler = new TextureMovieEncoder.EncoderHandler(this);
            this.mReady = true;
            this.mReadyFence.notify();
        }

        Looper.loop();
        Log.d("Encoder thread exiting");
        synchronized (this.mReadyFence) {
            this.mReady = this.mRunning = false;
            this.mHandler = null;
        }
        Log.d("Encoder thread exit done");
    }

    /**
     * Resets per-session frame and timestamp state, builds EGL objects through prepareEncoder,
     * then tells the static renderer matching the capture source that the encoder is live; in
     * transcoding mode no renderer is told.
     */
    private void handleStartRecording(TextureMovieEncoder.EncoderConfig config) {
        Log.d("handleStartRecording " + config);
        this.mFrameNum = 0;
        this.last_pts = -1;
        this.mLastTimestamp = -1;
        this.mtexid_sent = false;
        prepareEncoder(config.mEglContext, config.mWidth, config.mHeight, config.mBitRate, config.mOutputFile,
                config.mContext, config.mConfig, config.mCallback_internal, config.mCallback,
                config.mIsSecondary, config.mIsTranscoding);

        if (null != mVideoEncoder) {
            if (config.mConfig.getCaptureSource() != MediaCaptureConfig.CaptureSources.PP_MODE_OFFSCREEN_SURFACE.val()) {
                CameraSurfaceRenderer.sCSRenderer.onVideoEncoderStarted(mVideoEncoder);
            } else {
                OffscreenSurfaceRenderer.sVDSRender.onVideoEncoderStarted(mVideoEncoder);
            }
        }
    }

    /**
     * Returns the DCIM/RecordsMediaCapture path, or null when the directory is missing, cannot be
     * created and is still not a directory afterwards.
     */
    String getFileDir() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "RecordsMediaCapture");

        String mediaFileName = null;
        if (! mediaStorageDir.exists() && ! mediaStorageDir.mkdirs() && !mediaStorageDir.isDirectory()) {
            Log.e("<=getRecordPath() failed to create directory path=" + mediaStorageDir.getPath());
        } else {
            mediaFileName = mediaStorageDir.getPath();
        }

        return mediaFileName;
    }

    /**
     * The counters are updated before the null check so mFrCnt is decremented even for frames
     * arriving after release.
     */
    private void handleFrameAvailable(float[] transform, long timestampNanos) {
        mFrOut++;
        mFrCnt--;
        if (this.mFullScreen == null || this.mInputWindowSurface == null) {
            return;
        }
        final long cur_time = System.currentTimeMillis();
        if (0 == mFrTime) {
            mFrTime = cur_time;
        }
        // Logs frames received and handled over the last second, then moves the baselines forward.
        if (cur_time - mFrTime >= 1000) {
            Log.d(mWidth + " handleFrameAvailable fpsIn=" + (mFrIn-mFrIn0) + " fpsOut=" + (mFrOut-mFrOut0) + " mFrCnt=" + mFrCnt);
            mFrTime = cur_time;
            mFrIn0 = mFrIn;
            mFrOut0 = mFrOut;
        }

        // A null encoder means transcoding mode, the only case where prepareEncoder leaves
        // mVideoEncoder null.
        boolean is_trans = (mVideoEncoder == null) ? true : false;
        long timestamp_ms = timestampNanos / 1000000;
        boolean mark_drop = false;
        // skip drawing frames whose timestamp is behind the pacing set by mCurFPS
        if (mLastTimestamp == -1 || timestamp_ms >= mLastTimestamp) {
            if (mLastTimestamp == -1) {
                mLastTimestamp = timestamp_ms;
            } else {
                mLastTimestamp += (1000 / mCurFPS);
            }
        } else {
            mark_drop = true;
        }

        if (!mark_drop) {
            if (mVideoEncoder != null) {
                try {
                    // Pulls pending encoder output before submitting the next frame; an
                    // IllegalStateException is printed and drawing continues.
                    this.mVideoEncoder.drainEncoder(false);
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }

            synchronized (mReadyFence) {
                this.mFullScreen.drawFrame(this.mTextureId, transform);
                if (!is_trans) {
                    // Presentation time is set only for the encoder's input surface; the offscreen
                    // transcoding surface gets none.
                    this.mInputWindowSurface.setPresentationTime(timestampNanos);
                }
                this.mInputWindowSurface.swapBuffers();
                if (is_trans) {
                    Log.d("handleFrameAvailable trans");
                }
            }
        }

        // The read-back and callback run whether or not pacing dropped the frame; size is width
        // times height times four bytes, e.g. 640x480 gives 1,228,800.
        if (is_trans) {
            ByteBuffer buf = this.mInputWindowSurface.getReadPixels();
            int size = this.mInputWindowSurface.getWidth() * this.mInputWindowSurface.getHeight() * 4;
            this.mCallback.OnCaptureReceiveData(buf, 0, size, timestamp_ms);
        }
    }

    /**
     * Notifies whichever static renderers exist, drains with end-of-stream, then releases
     * everything; in transcoding mode it goes straight to release.
     */
    private void handleStopRecording() {
        Log.d(mWidth + " handleStopRecording");
        if (null != mVideoEncoder) {
            if (CameraSurfaceRenderer.sCSRenderer != null) {
                CameraSurfaceRenderer.sCSRenderer.onVideoEncoderStopped(mVideoEncoder);
            }
            if (OffscreenSurfaceRenderer.sVDSRender != null) {
                OffscreenSurfaceRenderer.sVDSRender.onVideoEncoderStopped(mVideoEncoder);
            }
            try {
                this.mVideoEncoder.drainEncoder(true);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }

        releaseEncoder();
    }

    /**
     * Runs after the looper has been told to quit; only the camera renderer is notified.
     */
    private void handleQuitRecording() {
        Log.d(mWidth + " handleQuitRecording");
        if (CameraSurfaceRenderer.sCSRenderer != null) {
            CameraSurfaceRenderer.sCSRenderer.onVideoEncoderQuit();
        }
    }

    private void handleSetTexture(int id) {
        this.mTextureId = id;
    }

    /**
     * Rebuilds the EGL state on a new shared context while keeping the same WindowSurface object:
     * the surface's EGL surface and the program go before the old EglCore, then the surface is
     * recreated on the new core and made current before the program is rebuilt.
     */
    private void handleUpdateSharedContext(EGLContext newSharedContext) {
        Log.d("handleUpdatedSharedContext " + newSharedContext);
        this.mInputWindowSurface.releaseEglSurface();
        this.mFullScreen.release(false);
        this.mEglCore.release();
        this.mEglCore = new EglCore(newSharedContext, 1);
        this.mInputWindowSurface.recreate(this.mEglCore);
        this.mInputWindowSurface.makeCurrent();
        Texture2dProgram.ProgramType programType = Texture2dProgram.ProgramType.TEXTURE_EXT;
        String customV = "";
        String customF = "";
        // A filter of exactly 1 selects the flip program; otherwise bit 2 adds the custom vertex
        // shader and bit 4 the custom fragment shader, so 3 gives a custom program with only the
        // vertex shader and 6 gives both.
        boolean need_flip = (mConfig == null) ? false
                : mConfig.getCameraFilter() == 1;
        boolean custom_texture = (mConfig == null) ? false
                : (mConfig.getCameraFilter() & 6) != 0;
        if (need_flip) {
            programType = Texture2dProgram.ProgramType.TEXTURE_EXT_FLIP;
        } else if (custom_texture) {
            programType = Texture2dProgram.ProgramType.TEXTURE_EXT_CUSTOM;
            customV = ((mConfig.getCameraFilter() & 2) != 0) ?
                    mConfig.getCameraCustomVertexShader() : "";
            customF = ((mConfig.getCameraFilter() & 4) != 0) ?
                    mConfig.getCameraCustomFragmentShader() : "";
        }
        this.mFullScreen = new FullFrameRect(new Texture2dProgram(programType, customV, customF));
    }

    /**
     * Stores the config and callback, then builds either an offscreen surface of the given size
     * (transcoding) or a VideoEncoderCore and a surface on its input; an IOException from the
     * encoder is rethrown unchecked on the encoder thread.
     */
    private void prepareEncoder(EGLContext sharedContext, int width, int height, int bitRate, File outputFile,
                                Context context, MediaCaptureConfig config,
                                InternalDataCallback callback_internal,
                                MediaCaptureCallback callback, boolean is_secondary,
                                boolean is_transcoding) {
        mConfig = config;
        mCallback = callback;
        if (is_transcoding) {
            mVideoEncoder = null;
            mEglCore = new EglCore(sharedContext, 1);
            mInputWindowSurface = new WindowSurface(mEglCore, width, height);
            mInputWindowSurface.makeCurrent();
        } else {
            try {
                this.mVideoEncoder = new VideoEncoderCore(context, config, callback_internal, width, height, bitRate,
                        this.mMaxFPS, this.mIFrameInterval, outputFile, is_secondary);
            } catch (IOException ioe) {
                throw new RuntimeException(ioe);
            }

            this.mEglCore = new EglCore(sharedContext, 1);
            this.mInputWindowSurface =
                    new WindowSurface(this.mEglCore, this.mVideoEncoder.getInputSurface(), true);
            this.mInputWindowSurface.makeCurrent();
        }

        // Shader selection follows the same filter rules as handleUpdateSharedContext.
        Texture2dProgram.ProgramType programType = Texture2dProgram.ProgramType.TEXTURE_EXT;
        String customV = "";
        String customF = "";
        boolean need_flip = (mConfig == null) ? false
                : mConfig.getCameraFilter() == 1;
        boolean custom_texture = (mConfig == null) ? false
                : (mConfig.getCameraFilter() & 6) != 0;
        if (need_flip) {
            programType = Texture2dProgram.ProgramType.TEXTURE_EXT_FLIP;
        } else if (custom_texture) {
            programType = Texture2dProgram.ProgramType.TEXTURE_EXT_CUSTOM;
            customV = ((mConfig.getCameraFilter() & 2) != 0) ?
                    mConfig.getCameraCustomVertexShader() : "";
            customF = ((mConfig.getCameraFilter() & 4) != 0) ?
                    mConfig.getCameraCustomFragmentShader() : "";
        }
        this.mFullScreen = new FullFrameRect(new Texture2dProgram(programType, customV, customF));
    }

    /**
     * Releases the encoder first and the EglCore last, after the surface and program created from
     * it; each field is nulled so a repeated call skips it and handleFrameAvailable stops drawing.
     */
    private void releaseEncoder() {
        Log.d("=>releaseEncoder mVideoEncoder=" + this.mVideoEncoder);
        if (this.mVideoEncoder != null) {
            this.mVideoEncoder.release();
            this.mVideoEncoder = null;
        }

        if (this.mInputWindowSurface != null) {
            this.mInputWindowSurface.release();
            this.mInputWindowSurface = null;
        }

        if (this.mFullScreen != null) {
            this.mFullScreen.release(false);
            this.mFullScreen = null;
        }

        if (this.mEglCore != null) {
            this.mEglCore.release();
            this.mEglCore = null;
        }
        Log.d("<=releaseEncoder");
    }

    /**
     * Clears a 100x100 scissor box in opaque magenta along the bottom edge, its x position
     * wrapping with the frame number: posn 100 on a 640-wide surface gives 400 % 590 = 400.
     */
    private void drawBox(int posn) {
        int width = this.mInputWindowSurface.getWidth();
        int xpos = posn * 4 % (width - 50);
        GLES20.glEnable(3089);
        GLES20.glScissor(xpos, 0, 100, 100);
        GLES20.glClearColor(1.0F, 0.0F, 1.0F, 1.0F);
        GLES20.glClear(16384);
        GLES20.glDisable(3089);
    }

    /**
     * Calls the encoder directly from the caller's thread; it has no effect before start, after
     * release or while transcoding.
     */
    public void setBitrate(int bitRate) {
        if (mVideoEncoder != null) {
            mVideoEncoder.setBitrate(bitRate);
        }
    }

    /**
     * Values outside 1..mMaxFPS fall back to mMaxFPS, so with mMaxFPS 30 both 0 and 60 give 30.
     */
    public void setFramerate(int fps) {
        if (fps >= 1 && fps <= mMaxFPS) {
            mCurFPS = fps;
        } else {
            mCurFPS = mMaxFPS;
        }
        Log.d("=setFramerate mCurFPS=" + mCurFPS);
    }

    /**
     * Holds the encoder weakly so pending messages do not keep it alive; once it is collected,
     * messages are logged and ignored.
     */
    private static class EncoderHandler extends Handler {
        private WeakReference<TextureMovieEncoder> mWeakEncoder;

        public EncoderHandler(TextureMovieEncoder encoder) {
            this.mWeakEncoder = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Object obj = inputMessage.obj;
            TextureMovieEncoder encoder = this.mWeakEncoder.get();
            if (encoder == null) {
                if (LOG_LEVEL <= 3)TextureMovieEncoder.Log.w("EncoderHandler.handleMessage: encoder is null");
            } else {
                switch (what) {
                    case MSG_QUIT:
                        // quit stops the loop after this message returns, so handleQuitRecording
                        // still runs here on the encoder thread.
                        Looper.myLooper().quit();
                        encoder.handleQuitRecording();
                        break;
                    case MSG_START_RECORDING:
                        encoder.handleStartRecording((EncoderConfig) obj);
                        break;
                    case MSG_STOP_RECORDING:
                        encoder.handleStopRecording();
                        break;
                    case MSG_FRAME_AVAILABLE:
                        // Masking arg2 with 0xFFFFFFFF stops a negative low half from
                        // sign-extending over the high 32 bits.
                        long timestamp = (long) inputMessage.arg1 << 32 |
                                inputMessage.arg2 & 4294967295L;
                        encoder.handleFrameAvailable((float[]) obj, timestamp);
                        break;
                    case MSG_SET_TEXTURE_ID:
                        encoder.handleSetTexture(inputMessage.arg1);
                        break;
                    case MSG_UPDATE_SHARED_CONTEXT:
                        encoder.handleUpdateSharedContext((EGLContext) inputMessage.obj);
                        break;
                    default:
                        // An unknown message code throws on the encoder thread.
                        throw new RuntimeException("Unhandled msg what=" + what);
                }

            }
        }
    }

    /**
     * Immutable settings passed as the start message's object; fps and I-frame interval are read
     * on the caller thread in startRecording, the rest on the encoder thread in
     * handleStartRecording.
     */
    public static class EncoderConfig {
        final File mOutputFile;
        final int mWidth;
        final int mHeight;
        final int mBitRate;
        final EGLContext mEglContext;
        final Context mContext;
        final MediaCaptureConfig mConfig;
        final InternalDataCallback mCallback_internal;
        final MediaCaptureCallback mCallback;
        final int mFPS;
        final int mIFrameInterval;
        final boolean mIsSecondary;
        final boolean mIsTranscoding;

        public EncoderConfig(File outputFile, int width, int height, int bitRate, int fps, int iframe_interval,
                             EGLContext sharedEglContext, Context context, MediaCaptureConfig config,
                             InternalDataCallback callback_internal,
                             MediaCaptureCallback callback, boolean is_secondary,
                             boolean is_transcoding) {
            mOutputFile = outputFile;
            mWidth = width;
            mHeight = height;
            mBitRate = bitRate;
            mEglContext = sharedEglContext;
            mContext = context;
            mConfig = config;
            mCallback_internal = callback_internal;
            mCallback = callback;
            mFPS = fps;
            mIFrameInterval = iframe_interval;
            mIsSecondary = is_secondary;
            mIsTranscoding = is_transcoding;
        }

        @Override
        public String toString() {
            return "EncoderConfig: " + this.mWidth + "x" + this.mHeight + " @" + this.mBitRate +
                    " to '" + (null != this.mOutputFile ? this.mOutputFile.toString() : "") + "' ctxt=" +
                    this.mEglContext;
        }
    }
}
