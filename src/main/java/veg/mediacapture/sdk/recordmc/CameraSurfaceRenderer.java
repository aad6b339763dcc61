/*
 * Renders camera frames that arrive through a SurfaceTexture on an external GL texture, drawing
 * them on screen through a filter program and passing the same texture to up to three
 * TextureMovieEncoder instances plus an optional audio encoder. onSurfaceCreated builds the
 * blitter, texture, SurfaceTexture and, in surface capture mode, a Surface, then hands the
 * SurfaceTexture to the internal callback. Other threads only set request fields
 * (mRecordingEnabled, mNewFilter, preview size), and onDrawFrame reconciles them on the GL thread,
 * where the current EGL context is shared with the encoders. The secondary and transfer encoders
 * reuse the main encoder's mReadyFence, so texture latching, drawing and encoder reads all lock
 * one object. Audio starts only after the counted video encoders have registered their muxers
 * through onVideoEncoderStarted.
 */
package veg.mediacapture.sdk.recordmc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Surface;

import au.notzed.jjmpeg.AVCodecContext;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import veg.mediacapture.sdk.InternalDataCallback;
import veg.mediacapture.sdk.MLog;
import veg.mediacapture.sdk.MediaCaptureCallback;
import veg.mediacapture.sdk.MediaCaptureConfig;
import veg.mediacapture.sdk.render.FullFrameRect;
import veg.mediacapture.sdk.render.Texture2dProgram;

/**
 * Renderer object for our GLSurfaceView.
 */
public class CameraSurfaceRenderer
        implements GLSurfaceView.Renderer {
    
    public static final int LOG_LEVEL = 2;

    private static final String TAG = "CameraSurfaceRenderer";
    private static final boolean VERBOSE = false;

    /**
     * Static logger shared by every instance, filtered by LOG_LEVEL.
     */
    static MLog Log = new MLog(TAG, LOG_LEVEL);

    /**
     * Recording states reconciled in onDrawFrame; any other value there throws, and the
     * constructor's -1 lasts only until onSurfaceCreated sets RECORDING_OFF.
     */
    private static final int RECORDING_OFF = 0;
    private static final int RECORDING_ON = 1;
    private static final int RECORDING_RESUMED = 2;

    /**
     * Created in onSurfaceCreated and released and nulled in notifyPausing; updateFilter
     * dereferences it without a null check, so it is only used on the GL thread after surface
     * creation.
     */
    private FullFrameRect mFullScreen;

    /**
     * Texture transform, refilled from the SurfaceTexture before each draw.
     */
    private final float[] mSTMatrix = new float[16];
    private int mTextureId;

    private SurfaceTexture mSurfaceTexture;
    /**
     * Non-null only in PP_MODE_SURFACE capture mode between onSurfaceCreated and notifyPausing.
     */
    private Surface mSurface;

    /**
     * mRecordingEnabled is the requested state set from any thread; mRecordingStatus is the actual
     * state, changed in onDrawFrame, notifyPausing and the surface-mode path of stopRecord.
     */
    private boolean mRecordingEnabled;
    private int mRecordingStatus;

    /**
     * Holds the most recently constructed renderer; each construction overwrites it.
     */
    public static CameraSurfaceRenderer sCSRenderer;

    // width/height of the incoming camera preview frames
    private boolean mIncomingSizeUpdated;
    /**
     * Values of -1 or 0 make onDrawFrame skip drawing until setCameraPreviewSize supplies a size.
     */
    private int mIncomingWidth;
    private int mIncomingHeight;

    /**
     * A mismatch between these makes the next drawn frame call updateFilter; the initial -1 forces
     * the first drawn frame to apply filter 0.
     */
    private int mCurrentFilter;
    private int mNewFilter;

    /**
     * The main encoder is created eagerly and never nulled; the secondary and transfer encoders
     * exist only while the config asks for them.
     */
    private TextureMovieEncoder mVideoEncoderMain = new TextureMovieEncoder();
    private TextureMovieEncoder mVideoEncoderSec = null;
    private TextureMovieEncoder mVideoEncoderTrans = null;
    private AudioEncoderCore mAudioEncoder = null;
    private MediaCaptureConfig mConfig;
    private AVCodecContext mAVCodecContext = null;
    private InternalDataCallback mCallback_internal; 
    private MediaCaptureCallback mCallback; 
    Context mContext;

    /**
     * Constructs the renderer, using the given context and capture config.
     */
    public CameraSurfaceRenderer(Context context, MediaCaptureConfig config, InternalDataCallback callback_internal, MediaCaptureCallback callback                            
                                  ) {
    	mContext=context;
        mRecordingEnabled = false;
        // -1 matches no recording state, so notifyPausing stops nothing before a surface exists.
        mRecordingStatus = -1;

        mIncomingSizeUpdated = false;
        mIncomingWidth = mIncomingHeight = -1;

        // We could preserve the old filter mode, but currently not bothering.
        mCurrentFilter = -1;
        mNewFilter = 0;
        sCSRenderer = this;
        mConfig = config;
        mCallback_internal = callback_internal;
        mCallback = callback;
        
    	// No audio encoder is built when audio capture is off, and every audio call below then
    	// returns early.
    	if(mConfig.isCaptureAudio()){
    		mAudioEncoder = new AudioEncoderCore(mContext, mConfig, mCallback_internal, mCallback);
    	}
    }

    /**
     * Notifies the renderer thread that the activity is pausing.
     */
    public void notifyPausing() {
        // Releases GL-side objects, the Surface before the SurfaceTexture it wraps, because the
        // EGL context is going away; a later onSurfaceCreated rebuilds them.
        Log.d("=>notifyPausing mSurfaceTexture=" + mSurfaceTexture);        
        if (mSurface != null) {
            Log.d("renderer pausing -- releasing Surface");
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            Log.d("renderer pausing -- releasing SurfaceTexture");
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        
        if (mFullScreen != null) {     //for when we reset the GL state            
            mFullScreen.release(false);
            mFullScreen = null;
        }        
        
        // Encoders are stopped only if recording was active, audio first, then secondary, main and
        // transfer, and the new OFF state is reported to the internal callback.
        if (mRecordingStatus == RECORDING_ON || mRecordingStatus == RECORDING_RESUMED) {            
            Log.d("=>notifyPausing STOP recording");        
            if(mAudioEncoder != null){
            	mAudioEncoder.stop();
            }
            if(mVideoEncoderSec != null){
            	mVideoEncoderSec.stopRecording();
            }
            if (mVideoEncoderMain != null) {
            	mVideoEncoderMain.stopRecording();
            }
            if(mVideoEncoderTrans != null){
            	mVideoEncoderTrans.stopRecording();
            }
            mRecordingStatus = RECORDING_OFF;            
            if(mCallback_internal != null){
            	mCallback_internal.OnRenderStateChanged(mRecordingStatus);
            }
            Log.d("<=notifyPausing STOP recording");        
        }
        
        // Clearing the size makes onDrawFrame skip drawing until the preview size is supplied
        // again.
        mIncomingHeight = -1;
        mIncomingWidth = -1;
        Log.d("<=notifyPausing");        
    }


    /**
     * Only sets the request; recording actually starts on the next onDrawFrame, where the GL
     * thread's EGL context is current and can be shared with the encoders.
     */
    public void startRecord() {    	
    	mRecordingEnabled = true;
    }
    /**
     * Releases the audio encoder at once; in PP_MODE_SURFACE mode it also stops the video encoders
     * directly on the calling thread and sets OFF, so the next onDrawFrame finds nothing to stop
     * and no OnRenderStateChanged is sent from this path.
     */
    public void stopRecord() {    	
    	mRecordingEnabled = false;
        if (mAudioEncoder != null) {                            
        	mAudioEncoder.release();
        }

    	if(mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_SURFACE.val() && (mRecordingStatus == RECORDING_ON || mRecordingStatus == RECORDING_RESUMED)) {            
            Log.d("stopRecord STOP recording");        
            if(mVideoEncoderSec != null){
            	mVideoEncoderSec.stopRecording();
            }
            if (mVideoEncoderMain != null) {
                mVideoEncoderMain.stopRecording();
            }
            if(mVideoEncoderTrans != null){
                mVideoEncoderTrans.stopRecording();
            }
            mRecordingStatus = RECORDING_OFF;                       
        }
    }

    /**
     * Changes the filter that we're applying to the camera preview.
     */
    public void changeFilterMode(int filter) {
        // Stored only; onDrawFrame applies it through updateFilter once a preview size is known.
        mNewFilter = filter;
    }

    /**
     * Updates the filter program.
     */
    public void updateFilter() {
        // Maps mNewFilter 0 to 5 to a program type and optional 3x3 kernel; values outside that
        // range throw. The sharpen and blur kernels sum to 1, preserving overall brightness (blur:
        // 4·1/16 + 4·2/16 + 4/16 = 16/16), while edge detect (8 − 8) and emboss (2 − 1 − 1) sum to
        // 0, and emboss is passed with colorAdj 0.5.
        Texture2dProgram.ProgramType programType;
        float[] kernel = null;
        float colorAdj = 0.0f;
        String custom_v_shader = "";
        String custom_f_shader = "";        

        Log.d("Updating filter to " + mNewFilter);
        switch (mNewFilter) {
            case 0: // no filter
            {
            	boolean need_flip = false;
            	// Flip is chosen only when the camera filter equals exactly 1; otherwise bit 2
            	// selects a custom vertex shader and bit 4 a custom fragment shader. For example 6
            	// loads both shaders, and 3 is not 1 while 3 & 6 = 2, so it gives a custom program
            	// with only the vertex shader.
            	if(mConfig != null && mConfig.getCameraFilter() == 1){
            		need_flip = true;
            	}
            	// bit 2: custom vertex shader, bit 4: custom fragment shader
            	boolean custom_texture = false;
            	if(mConfig != null && (mConfig.getCameraFilter() & 6) != 0){
            		custom_texture = true;
            	}
            	
            	programType = need_flip ? Texture2dProgram.ProgramType.TEXTURE_EXT_FLIP
                : (custom_texture? Texture2dProgram.ProgramType.TEXTURE_EXT_CUSTOM
                : Texture2dProgram.ProgramType.TEXTURE_EXT);
            	// Selects the same type as the expression above and additionally fills the shader
            	// strings that the custom program needs.
            	if(need_flip){
            		programType = Texture2dProgram.ProgramType.TEXTURE_EXT_FLIP;
            	}
            	else if(custom_texture){
            		programType = Texture2dProgram.ProgramType.TEXTURE_EXT_CUSTOM;
            		if((mConfig.getCameraFilter() & 2) != 0)
            			custom_v_shader = mConfig.getCameraCustomVertexShader();
            		if((mConfig.getCameraFilter() & 4) != 0)
            			custom_f_shader = mConfig.getCameraCustomFragmentShader();
            	}
                break;
            }
            case 1: // black and white
                programType = Texture2dProgram.ProgramType.TEXTURE_EXT_BW;
                break;
            case 3: // sharpen
            	programType = Texture2dProgram.ProgramType.TEXTURE_EXT_FILT;
            	kernel = new float[] {
            			0f, -1f, 0f,
            			-1f, 5f, -1f,
            			0f, -1f, 0f };
            	break;
            case 4: // edge detect
            	programType = Texture2dProgram.ProgramType.TEXTURE_EXT_FILT;
                kernel = new float[] {
                    -1f, -1f, -1f,
                    -1f,  8f, -1f,
                    -1f, -1f, -1f };

            	break;
            case 5: // emboss
            	programType = Texture2dProgram.ProgramType.TEXTURE_EXT_FILT;
                kernel = new float[] {
                    2f, 0f, 0f,
                    0f, -1f, 0f,
                    0f, 0f, -1f };
                colorAdj = 0.5f;
                 
            	break;
            case 2: // blur
                programType = Texture2dProgram.ProgramType.TEXTURE_EXT_FILT;
                kernel = new float[] {
                    1f/16f, 2f/16f, 1f/16f,
                    2f/16f, 4f/16f, 2f/16f,
                    1f/16f, 2f/16f, 1f/16f };

                break;                
            default:
                throw new RuntimeException("Unknown filter mode " + mNewFilter);
        }

        // Do we need a whole new program?  (We want to avoid doing this if we don't have
        // too -- compiling a program could be expensive.)
        if (programType != mFullScreen.getProgram().getProgramType()) {
            mFullScreen.changeProgram(new Texture2dProgram(programType, custom_v_shader, custom_f_shader));
            // If we created a new program, we need to initialize the texture width/height.
            mIncomingSizeUpdated = true;
        }

        // Update the filter kernel (if any).
        if (kernel != null)
            mFullScreen.getProgram().setKernel(kernel, colorAdj);

        // Matching the request stops onDrawFrame calling this again until changeFilterMode changes
        // it.
        mCurrentFilter = mNewFilter;
    }

    /**
     * Records the size of the incoming camera preview frames.
     */
    public void setCameraPreviewSize(int width, int height) {
        Log.d("setCameraPreviewSize width=" + width + " height=" + height);
        mIncomingWidth = width;
        mIncomingHeight = height;
        mIncomingSizeUpdated = true;
        // In surface mode the size goes to the program at once when it exists; otherwise the flag
        // stays set and onDrawFrame applies it before drawing.
        if(mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_SURFACE.val()){
            if(mFullScreen != null){
		mFullScreen.getProgram().setTexSize(mIncomingWidth, mIncomingHeight);
                mIncomingSizeUpdated = false;
            }
	}
    }

    /**
     * Only takes effect in PP_MODE_SURFACE mode after the program exists; otherwise the viewport
     * is dropped, not stored.
     */
    public void setCameraPreviewViewport(int x, int y, int dx, int dy) {
    		if(mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_SURFACE.val()){ 
    		if(mFullScreen != null){
    			mFullScreen.getProgram().setViewport(x, y, dx, dy);
    		}
    		}
    }

    
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        Log.d("onSurfaceCreated");        
        
        // The enabled flag is forced false, so the status always becomes RECORDING_OFF here and
        // recording needs a new startRecord after the surface is recreated.
        mRecordingEnabled = false;
        if (mRecordingEnabled) {
            mRecordingStatus = RECORDING_RESUMED;
        } else {
            mRecordingStatus = RECORDING_OFF;
        }

        // Same program choice as filter 0 in updateFilter: exact value 1 flips, bits 2 and 4 pick
        // custom shaders.
        Texture2dProgram.ProgramType programType = Texture2dProgram.ProgramType.TEXTURE_EXT;
        String custom_v_shader = "";
        String custom_f_shader = "";
        boolean need_flip = false;
        if(mConfig != null && mConfig.getCameraFilter() == 1){
        	need_flip = true;
        }
        // bit 2: custom vertex shader, bit 4: custom fragment shader
        boolean custom_texture = false;
        if(mConfig != null && (mConfig.getCameraFilter() & 6) != 0){
        	custom_texture = true;
        }
        if(need_flip){
        	programType = Texture2dProgram.ProgramType.TEXTURE_EXT_FLIP;
        }
        else if(custom_texture){
        	programType = Texture2dProgram.ProgramType.TEXTURE_EXT_CUSTOM;
        	if((mConfig.getCameraFilter() & 2) != 0)
        		custom_v_shader = mConfig.getCameraCustomVertexShader();
        	if((mConfig.getCameraFilter() & 4) != 0)
        		custom_f_shader = mConfig.getCameraCustomFragmentShader();
        }
        
        // Set up the texture blitter that will be used for on-screen display.
        mFullScreen = new FullFrameRect(
                new Texture2dProgram(programType, custom_v_shader, custom_f_shader));

        // Create the texture object that receives the camera frames.
        mTextureId = mFullScreen.createTextureObject();

        // Create a SurfaceTexture on that texture, in this EGL context.
        mSurfaceTexture = new SurfaceTexture(mTextureId);

        // The Surface is only made in surface capture mode, so getSurface returns null in other
        // modes.
        if(mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_SURFACE.val()){                
            mSurface = new Surface(mSurfaceTexture);
        }
        // The consumer receives the SurfaceTexture to attach its frame source, since this renderer
        // only reads from it.
        if(mCallback_internal != null){
        	mCallback_internal.OnCameraSurfaceReady(mSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d("onSurfaceChanged " + width + "x" + height);        
        // The viewport covers the whole view; the program's own viewport is only set through
        // setCameraPreviewViewport.
        gl.glViewport(0, 0, width, height);
        if(mCallback_internal != null){
        	mCallback_internal.OnCameraSurfaceChanged(mSurfaceTexture, width, height);
        }
    }

    /**
     * Returns null before onSurfaceCreated, after notifyPausing, or outside PP_MODE_SURFACE mode.
     */
    public Surface getSurface() {
        return mSurface;
    }

    @SuppressLint("NewApi")
	private void _internal_startRecording() {
    	int resX;
    	int resY;
    	int bitrate;
    	
    	if (mConfig.isUseSec()) {
    		if(mVideoEncoderSec == null){
        	mVideoEncoderSec = new TextureMovieEncoder();
        	// Reusing the main encoder's fence means this encoder and the draw path lock the same
        	// object.
        	mVideoEncoderSec.mReadyFence = mVideoEncoderMain.mReadyFence;
    		}
    	resX = mConfig.getSecVideoWidth();
    	resY = mConfig.getSecVideoHeight();
    	bitrate = mConfig.getSecVideoBitrate()*1000;
    	mVideoEncoderSec.startRecording(new TextureMovieEncoder.EncoderConfig(null, resX, resY, bitrate,
    			mConfig.getSecVideoFramerate(),
    			mConfig.getSecVideoKeyFrameInterval(),
                EGL14.eglGetCurrentContext(),  mContext, mConfig, mCallback_internal,  mCallback, true, false));
    	}
    	else{
    		// Nulling disables the secondary encoder everywhere, since every later call on it is
    		// null-guarded.
    		mVideoEncoderSec = null;
    	}
    	
    	// The transfer encoder takes its size from the transfer settings but the main bitrate and
    	// the secondary framerate and key-frame interval.
    	if (mConfig.getTransType() == MediaCaptureConfig.CaptureTransType.VT_RND_WND) {
    		if(mVideoEncoderTrans == null){
        		mVideoEncoderTrans = new TextureMovieEncoder();
        		mVideoEncoderTrans.mReadyFence = mVideoEncoderMain.mReadyFence;
    		}
        	resX = mConfig.getTransWidth();
        	resY = mConfig.getTransHeight();
        	bitrate = mConfig.getVideoBitrate()*1000;
        	mVideoEncoderTrans.startRecording(new TextureMovieEncoder.EncoderConfig(null, resX, resY, bitrate,
        			mConfig.getSecVideoFramerate(),
        			mConfig.getSecVideoKeyFrameInterval(),
                    EGL14.eglGetCurrentContext(),  mContext, mConfig, mCallback_internal,  mCallback, false, true));
        	}
        	else{
        		mVideoEncoderTrans = null;
        	}
    	
    	resX = mConfig.getVideoWidth();
    	resY = mConfig.getVideoHeight();
    	bitrate = mConfig.getVideoBitrate()*1000;        	
    	Log.i("=>_internal_startRecording resX=" + resX + " resY=" + resY + " bitrate=" + bitrate);        
    	
    		mVideoEncoderMain.startRecording(new TextureMovieEncoder.EncoderConfig(null, resX, resY, bitrate,
    				mConfig.getVideoFramerate(),
    				mConfig.getVideoKeyFrameInterval(),
                    EGL14.eglGetCurrentContext(),  mContext, mConfig, mCallback_internal,  mCallback, false, false));
        
    	Log.i("<=_internal_startRecording OK");        
    }
    /**
     * Synchronized so adding a muxer and comparing the count happen together. Only the secondary
     * and main encoders are counted, so with the secondary enabled the count is 2 and audio starts
     * on the second registration; with the main alone it starts on the first. A null encoder adds
     * nothing but still runs the check.
     */
    public synchronized void onVideoEncoderStarted(VideoEncoderCore video_encoder) {
    	if(mAudioEncoder == null){
    		return;
    	}
    	if(video_encoder != null){
    		mAudioEncoder.addMuxer(video_encoder);
    	}
    	// audio starts once every secondary/main video encoder has registered its muxer
    	int mux_count = 0;
    	if(mVideoEncoderSec != null) mux_count++;
    	if(mVideoEncoderMain != null) mux_count++;
    	
    	int mc = mAudioEncoder.getMuxerCount();
    	Log.i("=onVideoEncoderStarted mc="+ mc + " cnt="+mux_count);       
    	if(mAudioEncoder.getMuxerCount() == mux_count){
    		mAudioEncoder.start();
    	}
    }
    /**
     * Any single video encoder stopping releases the whole audio encoder.
     */
    public void onVideoEncoderStopped(VideoEncoderCore video_encoder) {
    	if(mAudioEncoder == null){
    		return;
    	}
    	mAudioEncoder.release();
    }    	
    /**
     * Reports RECORDING_OFF to the callback without changing mRecordingStatus.
     */
    public void onVideoEncoderQuit() {
    	if(mCallback_internal != null){
    		mCallback_internal.OnRenderStateChanged(RECORDING_OFF);
    	}
    }
    
    @SuppressLint("NewApi")
    private void _internal_resumeRecording() {
        if(mVideoEncoderSec != null){
        	mVideoEncoderSec.updateSharedContext(EGL14.eglGetCurrentContext());
        }
        if(mVideoEncoderMain != null){
        	mVideoEncoderMain.updateSharedContext(EGL14.eglGetCurrentContext());
        }
        if(mVideoEncoderTrans != null){
        	mVideoEncoderTrans.updateSharedContext(EGL14.eglGetCurrentContext());
        }
    }
    
    @Override
    public void onDrawFrame(GL10 unused) {
        if (mVideoEncoderMain != null){
	synchronized(mVideoEncoderMain.mReadyFence){	
        mSurfaceTexture.updateTexImage();
	}
	}
	else{
	        mSurfaceTexture.updateTexImage();
	}	

        if (mRecordingEnabled) {
            switch (mRecordingStatus) {
                case RECORDING_OFF:
                    Log.d("START recording");
                    // start recording
                    if(Build.VERSION.SDK_INT >= 18){
                        _internal_startRecording();                        
                    }                    
                    mRecordingStatus = RECORDING_ON;
                    if(mCallback_internal != null){
            			mCallback_internal.OnRenderStateChanged(mRecordingStatus);
            		}
                    break;
                case RECORDING_RESUMED:
                    Log.d("RESUME recording");
                    if(Build.VERSION.SDK_INT >= 18){
			_internal_resumeRecording();
                    }
                    mRecordingStatus = RECORDING_ON;
                    break;
                case RECORDING_ON:
                    break;
                default:
                    throw new RuntimeException("unknown status " + mRecordingStatus);
            }
        } else {
            switch (mRecordingStatus) {
                case RECORDING_ON:
                case RECORDING_RESUMED:
                    // stop recording
                    Log.d("STOP recording");
                    
                    // Stop order matches notifyPausing: audio, secondary, main, transfer, then the
                    // OFF state is reported.
                    if(mAudioEncoder != null){
                    	mAudioEncoder.stop();
                    }
                    if(mVideoEncoderSec != null){
                    	mVideoEncoderSec.stopRecording();
                    }
                    if(mVideoEncoderMain != null) {                                                                        	
                        mVideoEncoderMain.stopRecording();                        
                    }                    
                    if(mVideoEncoderTrans != null){
                    	mVideoEncoderTrans.stopRecording();
                    }
                    mRecordingStatus = RECORDING_OFF;
                    if(mCallback_internal != null){
            			mCallback_internal.OnRenderStateChanged(mRecordingStatus);
            		}
                    break;
                case RECORDING_OFF:
                    break;
                default:
                    throw new RuntimeException("unknown status " + mRecordingStatus);
            }
        }

        
        // Set the video encoders' texture name.
        if(mRecordingStatus == RECORDING_ON){
	        if(mVideoEncoderSec != null)
	        mVideoEncoderSec.setTextureId(mTextureId);
	        if(mVideoEncoderMain != null)
	        	mVideoEncoderMain.setTextureId(mTextureId);	        	
	        if(mVideoEncoderTrans != null)
		        mVideoEncoderTrans.setTextureId(mTextureId);	        
	        
	        // Tell the video encoder threads that a new frame is available.
	        if(mVideoEncoderSec != null)
	        mVideoEncoderSec.frameAvailable(mSurfaceTexture);
	        if(mVideoEncoderMain != null)
	        	mVideoEncoderMain.frameAvailable(mSurfaceTexture);
	        if(mVideoEncoderTrans != null)
	        	mVideoEncoderTrans.frameAvailable(mSurfaceTexture);
        }
        // Encoders are already fed above, so this skip affects only on-screen drawing.
        if (mIncomingWidth <= 0 || mIncomingHeight <= 0) {
            // Texture size isn't set yet, so skip drawing.
            Log.i("Drawing before incoming texture size set; skipping");
            return;
        }
        if (mCurrentFilter != mNewFilter) {
            updateFilter();
        }
        // Applies a size recorded by setCameraPreviewSize or needed by a program just rebuilt in
        // updateFilter.
        if (mIncomingSizeUpdated) {            
            mFullScreen.getProgram().setTexSize(mIncomingWidth, mIncomingHeight);
            mIncomingSizeUpdated = false;
        }

        // Draw the video frame.

        if(mVideoEncoderMain != null){
        synchronized(mVideoEncoderMain.mReadyFence){
        // The transform is read and the frame drawn under the same fence used for updateTexImage.
        mSurfaceTexture.getTransformMatrix(mSTMatrix);
        mFullScreen.drawFrame(mTextureId, mSTMatrix);
        }
        }
    }

    /**
     * The value is passed unscaled, unlike _internal_startRecording's ×1000; a secondary request
     * with no secondary encoder falls through to the main encoder.
     */
    public void ApplyBitrate(int bitrate, boolean is_secondary) {
    	if(is_secondary && mVideoEncoderSec != null) {
    		mVideoEncoderSec.setBitrate(bitrate);
    	}
    	else {
    		if(mVideoEncoderMain != null)
    			mVideoEncoderMain.setBitrate(bitrate);
    	}
    }

    /**
     * Same routing as ApplyBitrate: secondary only if that encoder exists, otherwise main.
     */
    public void ApplyFramerate(int framerate, boolean is_secondary) {
    	if(is_secondary && mVideoEncoderSec != null) {
    		mVideoEncoderSec.setFramerate(framerate);
    	}
    	else {
    		if(mVideoEncoderMain != null)
    			mVideoEncoderMain.setFramerate(framerate);
    	}
    }

    
}
