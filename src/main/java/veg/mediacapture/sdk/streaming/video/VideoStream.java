/*
 * Captures video for a streaming session in one of two ways, chosen by the capture source in the
 * shared session config. In camera or offscreen-surface mode it opens an android.hardware.Camera
 * and sets flash, zoom, focus, rotation and preview. It then unlocks the camera and hands it to
 * the inherited MediaRecorder. In virtual-display mode it mirrors the screen through a
 * MediaProjection into a Surface that wraps a caller-supplied SurfaceTexture. The usual order is
 * construct, set preview target, quality and (for screen capture) the permission result and
 * projection manager, then prepare_preview, prepare, and finally stop, stop_preview or release.
 * mCamera is opened lazily by whichever of prepare_preview or prepare runs first, and each fresh
 * open resets the zoom bounds.
 */
package veg.mediacapture.sdk.streaming.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

import veg.mediacapture.sdk.MLog;
import veg.mediacapture.sdk.MediaCaptureConfig;
import veg.mediacapture.sdk.streaming.MediaStream;
import veg.mediacapture.sdk.streaming.Session;
import veg.mediacapture.sdk.streaming.SessionBuilder;

/**
 * Abstract base: a subclass supplies the SDP text and picks the encoder through the protected
 * setVideoEncoder, which prepare then passes to MediaRecorder.
 */
public abstract class VideoStream extends MediaStream {

	protected final static String TAG = "VideoStream";
	public final static int LOG_LEVEL = 2;
	static MLog LOG = new MLog(TAG, LOG_LEVEL);
	
	/**
	 * Working quality. setVideoSize, setVideoFramerate and setVideoEncodingBitrate change its
	 * fields in place, while setVideoQuality replaces the reference outright.
	 */
	protected VideoQuality mQuality = VideoQuality.defaultVideoQualiy.clone();
	protected Camera mCamera;
	protected SurfaceHolder.Callback mSurfaceHolderCallback = null;
	protected SurfaceHolder mSurfaceHolder = null;
	protected SurfaceTexture mSurfaceTexture = null;
	/**
	 * Encoder constant given to MediaRecorder.setVideoEncoder in prepare; it stays 0 unless
	 * setVideoEncoder is called first.
	 */
	protected int mVideoEncoder;
	protected boolean mFlashState = false;
	/**
	 * Raised by the quality setters only on a real change, and cleared at the end of a successful
	 * prepare.
	 */
	protected boolean mQualityHasChanged = false;
	/**
	 * Index handed to Camera.open; chosen by setCamera and 0 when nothing matched.
	 */
	protected int mCameraId = 0;
	/**
	 * Info of the chosen camera; its orientation and facing feed the rotation maths in
	 * prepare_preview and prepare.
	 */
	protected Camera.CameraInfo m_cameraInfo = null;
	/**
	 * Current zoom index into the camera's zoom-ratio list, not the ratio itself; getZoomVal
	 * converts it.
	 */
	protected int mZoomVal = 0;
	/**
	 * Highest zoom index. It stays 0 until prepare or prepare_preview reads it from a freshly
	 * opened camera, and stays 0 when zoom is unsupported.
	 */
	protected int mZoomMax = 0;
	/**
	 * True while an autoFocus request is pending; cleared by its callback, by setAutoFocus before
	 * a new request, and by stop.
	 */
	protected boolean isAutoFocusing = false;
	/**
	 * Set from the last autofocus result and cleared by any zoom step, so setAutoFocus only runs
	 * again after zooming or a failed focus.
	 */
	protected boolean isFocused = false;
	protected boolean isSamsungS4Zoom = false;
	/**
	 * Marks a vendor zoom action as begun on the S4 Zoom path; setZoomStop clears it.
	 */
	protected boolean isZoomStarted = false;
	protected boolean isSmoothZoom = false;

	/**
	 * Filled in the constructor in virtual-display mode; its densityDpi is the dpi given to the
	 * virtual display.
	 */
	private DisplayMetrics mMetrics = new DisplayMetrics();
	private DisplayManager mDisplayManager = null;
	private VirtualDisplay mVirtualDisplay = null;
	private DisplayManager.DisplayListener mDisplayListener = null;
	
	private MediaProjectionManager mProjectionManager = null;
	private MediaProjection mProjection = null;
	private MediaProjection.Callback mProjectionCallback;
	/**
	 * Defaults to RESULT_OK, so until setResultCodeData is called the permission check in
	 * prepare_preview fails only because mResultData is null.
	 */
	private int mResultCode = Activity.RESULT_OK;
	private Intent mResultData = null;	
	/**
	 * Size snapshot taken from mQuality each time createVirtualDisplay builds a display.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Wrapper around mSurfaceTexture that the virtual display renders into. This class creates it,
	 * releases it when replaced, and releases it again in release.
	 */
	private Surface mSurface = null;

	/**
	 * check_device runs first so the S4 Zoom flag is ready. The config is fetched before branching
	 * because setCamera reads it too.
	 */
	public VideoStream(int source, Context ctx) {
		super(ctx);	
		check_device();
		
		mConfig = SessionBuilder.getInstance().getConfig();
		
		if( mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_CAMERA.val() ||
			mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_OFFSCREEN_SURFACE.val() ) {
		
			// mConfig is already assigned here, so setCamera uses the config's camera facing
			// instead of source whenever the config is non-null.
			setCamera(source);
		} else if(mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_VIRTUAL_DISPLAY.val() ) {
			WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			Display mDisplay = wm.getDefaultDisplay();
			mDisplay.getMetrics(mMetrics);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// Keeps the id of the first display added while none is tracked (-1 means none),
				// and forgets it when that display is removed. Later additions are ignored until
				// then.
				mDisplayListener = new DisplayManager.DisplayListener(){
					private boolean mNewDisplayAdded = false;
					private int mCurrentDisplayId = -1;

					@Override
					public void onDisplayAdded(int id) {
						LOG.d("onDisplayAdded id=" + id);
						if(!mNewDisplayAdded && mCurrentDisplayId == -1) {
							mNewDisplayAdded = true;
							mCurrentDisplayId = id;
						}
					}

					@Override
					public void onDisplayRemoved(int id) {
						LOG.d("onDisplayRemoved id=" + id);
						if(mCurrentDisplayId == id) {
							mNewDisplayAdded = false;
							mCurrentDisplayId = -1;
						}
					}

					@Override
					public void onDisplayChanged(int id) {
						LOG.d("onDisplayChanged id=" + id);
						if(mCurrentDisplayId == id && mNewDisplayAdded) {
							mNewDisplayAdded = false;

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
								Display display = mDisplayManager.getDisplay(id);
							}
						}
					}
				};
				mDisplayManager = (DisplayManager)ctx.getSystemService(Context.DISPLAY_SERVICE);
				// A null handler makes the listener run on the calling thread's looper; release
				// unregisters it on API 17 and above.
				mDisplayManager.registerDisplayListener(mDisplayListener, null);
			}
		}else if(mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_OFFSCREEN_SURFACE.val() ) {
			setCamera(source);
		}
		
	}
	
	/**
	 * Front-facing is only the fallback here, since setCamera prefers the config's facing.
	 */
	public VideoStream(Context ctx) {
		this(Camera.CameraInfo.CAMERA_FACING_FRONT, ctx);
	}
	
	
	
	/**
	 * Reuses a live projection or builds one from the stored result code and data. Both paths end
	 * in createVirtualDisplay, which does nothing if a display already exists.
	 */
	private void startScreenCapture() {
		if (mProjection != null) {
			Log.i("VideoStream", "The media projection is already gotten");
			createVirtualDisplay();
		} else {
			Log.i("VideoStream", "Get media projection with the existing permission");
			mProjection = getProjection();
			createVirtualDisplay();
		}
	}

	/**
	 * Only the virtual display is dropped; the projection is kept, so a later startScreenCapture
	 * can reuse it without asking for permission again.
	 */
	private void stopScreenCapture() {
		destroyVirtualDisplay();
	}
	

	/**
	 * Stores the result code and Intent returned by the screen-capture permission request. It must
	 * run before prepare_preview in virtual-display mode, which throws when the code is not
	 * RESULT_OK or the data is null.
	 */
	public void setResultCodeData(int resultCode, Intent data){
		LOG.d("SetResult " + resultCode + " " + data);
		mResultCode = resultCode;
		mResultData = data;
	}

	/**
	 * Manager that getProjection asks for the projection; set it before prepare_preview in
	 * virtual-display mode. release clears it.
	 */
	public void setProjectionManager(MediaProjectionManager mpm){
		mProjectionManager = mpm;
	}
	/**
	 * Registers a stop callback so that when the projection ends outside this class, the virtual
	 * display is released and mProjection cleared. The next startScreenCapture then builds a new
	 * projection from the stored result.
	 */
	private MediaProjection getProjection() {
		MediaProjection projection = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			projection = mProjectionManager.getMediaProjection(mResultCode, mResultData);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			mProjectionCallback = new MediaProjection.Callback() {
				@Override
				public void onStop() {
					LOG.d("MediaProjection.Callback onStop obj:" + this.toString());
					destroyVirtualDisplay();
					mProjection = null;
				}
			};
			// A null handler delivers onStop on the calling thread's looper.
			projection.registerCallback(mProjectionCallback, null);
		}

		return projection;
	}

	private void createVirtualDisplay() {
		// Returns early without a projection or with a display already live, so repeated calls
		// never create a second display.
		if(mProjection == null || mVirtualDisplay != null){
			return;
		}
		// The size comes from mQuality at call time, so size changes made afterwards do not resize
		// an existing display.
		mWidth = mQuality.resX;
		mHeight = mQuality.resY;
		LOG.d("createVirtualDisplay WxH (px): " + mWidth + "x" + mHeight + ", dpi: " + mMetrics.densityDpi);
		int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// mSurface may still be null here; setPreviewTexture attaches a surface to the live
			// display later.
			mVirtualDisplay = mProjection.createVirtualDisplay(
					"MyVirtualDisplay",
					mWidth, mHeight,
					mMetrics.densityDpi,
					flags,
					mSurface,
					null,
					null);
		}
	}

	/**
	 * Safe to call repeatedly. Nulling the field lets createVirtualDisplay build a fresh display
	 * on the next start.
	 */
	private void destroyVirtualDisplay() {
		LOG.d("destroyVirtualDisplay");
		if (mVirtualDisplay != null) {
			LOG.d("destroyVirtualDisplay release");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mVirtualDisplay.release();
		}
			mVirtualDisplay = null;
		}
	}	
	
	/**
	 * Flags the device when the manufacturer contains "samsung" and the model contains "sm-c101",
	 * both case-insensitive. The flag switches setZoomIn, setZoomOut and getZoomVal to vendor zoom
	 * parameters.
	 */
	public void check_device(){
		LOG.v("=VideoStream manufacturer=" + Build.MANUFACTURER +
				" model=" + Build.MODEL);
		if(Build.MANUFACTURER != null &&
				Build.MODEL != null &&
				Build.MANUFACTURER.toLowerCase().contains("samsung") &&
				Build.MODEL.toLowerCase().contains("sm-c101")){
			LOG.i("Samsung S4 Zoom!");
			isSamsungS4Zoom = true;
		}
	}
	
	/**
	 * Sets the camera that will be used to capture video.
	 * The camera facing from the session config, if present, takes precedence over the argument.
	 * @param camera Can be either CameraInfo.CAMERA_FACING_BACK or CameraInfo.CAMERA_FACING_FRONT
	 */
	public void setCamera(int camera) {
		if(mConfig != null)
			camera = mConfig.getCameraFacing();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		// With exactly one camera, index 0 is taken whatever its facing; otherwise the first
		// camera whose facing matches wins.
		for (int i=0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if(numberOfCameras == 1) {
				mCameraId = i;
				m_cameraInfo = cameraInfo;
				break;
			}
			if (cameraInfo.facing == camera) {
				mCameraId = i;
				m_cameraInfo = cameraInfo;
				break;
			}
		}
		// With no match, m_cameraInfo gets the info of the last camera examined, or an unfilled
		// CameraInfo if there are none. mCameraId keeps its earlier value, 0 by default.
		if(m_cameraInfo == null)
			m_cameraInfo = cameraInfo;
	}
	
	/**
	 * Sets a SurfaceHolder to show a preview of recorded media (video). 
	 * @param surfaceHolder - May be null if there is no surface
	 */
	public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
		// Detaches the callback from the previous holder first, so a replaced holder no longer
		// reports its destruction here.
		if(mSurfaceHolderCallback != null && mSurfaceHolder != null)
			mSurfaceHolder.removeCallback(mSurfaceHolderCallback);
		if (surfaceHolder != null) {
			mSurfaceHolderCallback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
			@Override
			public void surfaceCreated(SurfaceHolder holder) {}
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// A surface destroyed while streaming is reported to media_callback as
				// OnCameraDied; otherwise it is ignored.
				if (isStreaming()) {
					LOG.d("Surface destroyed: video streaming stopped.");
					if(media_callback != null) {
						media_callback.OnCameraDied();
					}
				}
			}
			};
			mSurfaceHolder = surfaceHolder;
			mSurfaceHolder.addCallback(mSurfaceHolderCallback);
		}	
	}
	
	/**
	 * Sets a SurfaceTexture to show a preview of recorded media (video). 
	 * In virtual display mode the texture is wrapped into the surface the virtual display renders to.
	 * @param surfaceTexture - the texture to render the preview to
	 */
	public void setPreviewTexture(SurfaceTexture surfaceTexture) {
		// In camera modes the texture is only stored; prepare_preview attaches it to the camera.
		mSurfaceTexture = surfaceTexture;
		LOG.d("Set surfaceTexture " + mSurfaceTexture + " prevSurface: " + mSurface);
		
		if(mSurface != null) {
			mSurface.release();
		}
		
		if(mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_VIRTUAL_DISPLAY.val()) {
			LOG.d("Wrap surface texture");
			// The buffer size matches mQuality so screen frames arrive at the size the virtual
			// display was created with.
			mSurfaceTexture.setDefaultBufferSize(mQuality.resX, mQuality.resY);
			mSurface = new Surface(mSurfaceTexture);
			// If the display already exists, it is pointed at the new surface (API 20+); otherwise
			// createVirtualDisplay picks up mSurface later.
			if (mVirtualDisplay != null) {
				LOG.d("Set surface " + mSurface );
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
						mVirtualDisplay.setSurface(mSurface);
				}
			}
		}
	}

	/**
	 * Turns the LED on or off if phone has one.
	 */
	public void setFlashState(boolean state) {
		// The state is kept even with no open camera, so prepare and prepare_preview apply it
		// later. A null flash mode means the camera has no flash setting, which throws here.
		mFlashState = state;
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			if (parameters.getFlashMode()==null) {
				throw new IllegalStateException("Can't turn the flash on !");
			} else {
				parameters.setFlashMode(mFlashState?Camera.Parameters.FLASH_MODE_TORCH:Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);
			}
		}
	}
	public boolean getFlashState() {
		return mFlashState;
	}
	public void setZoom(int zoom_val) {
		if(mCamera != null) {
			// The requested value is recorded only when it does not exceed mZoomMax and is applied.
			// mZoomMax stays 0 until a prepare call has read it.
			if(zoom_val <= mZoomMax) {
				mZoomVal = zoom_val;
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setZoom(zoom_val);
				mCamera.setParameters(parameters);
			}
			else {
				LOG.d("Zoom value " + zoom_val + " is bigger than max supported zoom value "+ mZoomMax);
			}
		}
	}
	
	/**
	 * Returns the stored index, not the zoom ratio; use getZoomVal for the ratio.
	 */
	public int getZoom() {
		return mZoomVal;
	}
	/**
	 * Modifies the resolution of the stream.
	 * @param width Width of the stream
	 * @param height Height of the stream
	 */
	public void setVideoSize(int width, int height) {
		// Only a real change raises the flag; for example, setting 640x480 on a 640x480 quality
		// leaves mQualityHasChanged false.
		if (mQuality.resX != width || mQuality.resY != height) {
			mQuality.resX = width;	
			mQuality.resY = height;
			mQualityHasChanged = true;
		}
	}
	
	/**
	 * Modifies the framerate of the stream.
	 * @param rate   Framerate of the stream
	 */
	public void setVideoFramerate(int rate) {
		if (mQuality.framerate != rate) {
			mQuality.framerate = rate;
			mQualityHasChanged = true;
		}
	}
	
	/**
	 * Modifies the bitrate of the stream.
	 * @param bitrate Bitrate of the stream
	 */
	public void setVideoEncodingBitrate(int bitrate) {
		if (mQuality.bitrate != bitrate) {
			mQuality.bitrate = bitrate;
			mQualityHasChanged = true; 
		}
	}
	
	/**
	 * Modifies the quality of the stream.
	 * @param videoQuality Quality of the stream
	 */
	public void setVideoQuality(VideoQuality videoQuality) {
		// Comparison relies on VideoQuality.equals. The caller's object itself becomes mQuality,
		// so later field changes through either reference are shared.
		if (!mQuality.equals(videoQuality)) {
			mQuality = videoQuality;
			mQualityHasChanged = true;
		}
	}
	/**
	 * @param videoEncoder where videoEncoder can be one from  {@link MediaRecorder.VideoEncoder}
	 */
	protected void setVideoEncoder(int videoEncoder) {
		mVideoEncoder = videoEncoder;
	}

	@Override
	public synchronized void stop(){
		super.stop();
		
		// In camera modes the camera stays open: reconnect takes back the lock that prepare gave
		// MediaRecorder, pending autofocus is cancelled and preview stops. stop_preview is what
		// releases the camera.
		if( mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_CAMERA.val() ||
				mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_OFFSCREEN_SURFACE.val() ) {

			
			LOG.v("=>stop() mCamera=" + mCamera);
			
			if(mCamera != null){
				try {
					// A reconnect failure is only logged, so the autofocus cancel and stopPreview
					// below still run.
					mCamera.reconnect();
				} catch (Exception ex) {
					LOG.e( ex.getMessage() != null ? ex.getMessage() : "unknown error");
				}
	
				if(isAutoFocusing)
					mCamera.cancelAutoFocus();
				isAutoFocusing = false;
	
				mCamera.stopPreview();
			}
			LOG.v("<=stop() mCamera=" + mCamera);
		}else if(mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_VIRTUAL_DISPLAY.val() ) {
		
		}
	}

	/**
	 * In camera modes it releases and nulls mCamera, so the next prepare_preview or prepare
	 * reopens it and re-reads zoom bounds. In virtual-display mode it only destroys the display.
	 */
	public void stop_preview(){
		
		if( mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_CAMERA.val() ||
				mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_OFFSCREEN_SURFACE.val() ) {

			if(mCamera != null){
				LOG.v("=stop_preview");
				
				try {
					mCamera.release();
				} catch (Exception ex) {
					LOG.e( ex.getMessage() != null ? ex.getMessage() : "unknown error");
				}
				mCamera = null;
			}
		}else {
			stopScreenCapture();
		}
	}
	
	/**
	 * Does nothing when no camera is open; the three callbacks pass straight to
	 * Camera.takePicture.
	 */
	public void take_picture(Camera.ShutterCallback shutterCallback,
			android.hardware.Camera.PictureCallback rawPictureCallback,
			android.hardware.Camera.PictureCallback jpegPictureCallback){
		if(mCamera != null){
			mCamera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
		}
	}
	
	public void prepare_preview() throws IllegalStateException, IOException {
		LOG.e("PREPARE_PREVIEW");
		// Camera modes open and configure the camera, then start preview. Virtual-display mode
		// checks the stored permission result and starts screen capture.
		if(mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_CAMERA.val() ||
				mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_OFFSCREEN_SURFACE.val() ) {

			if(mCamera == null){
				LOG.v("CameraID=" + mCameraId);
				mCamera = Camera.open(mCameraId);
				mCamera.setErrorCallback(new Camera.ErrorCallback() {
		
					@Override
					public void onError(int error, Camera camera) {
						// Server-died and unknown errors always reach OnCameraDied. Other codes
						// reach it only when Session.GetClipin() exceeds 100, and are otherwise
						// just logged.
						if(error != Camera.CAMERA_ERROR_SERVER_DIED && error != Camera.CAMERA_ERROR_UNKNOWN) {
							if(Session.GetClipin() > 100) {
								LOG.e("Error with the camera: " + error + " Media server died");
								if(media_callback != null) {
									media_callback.OnCameraDied();
								}
							} else {
								LOG.e("Error unknown with the camera: " + error);
							}
						} else {
							LOG.e("Media server died ! error=" + error);
							if(media_callback != null) {
								media_callback.OnCameraDied();
							}
						}
					}	
				});
				mCamera.setZoomChangeListener(new Camera.OnZoomChangeListener() {
					@Override
					public void onZoomChange(int zoomValue, boolean stopped, 
							android.hardware.Camera camera) {
						LOG.v("onZoomChange zoomValue=" + zoomValue + 
								" stopped=" + stopped + 
								" camera=" + camera);	
					}
				});
		
				// A freshly opened camera starts unzoomed; mZoomMax is re-read below because it is
				// 0.
				this.mZoomVal = 0;
				this.mZoomMax = 0;
			}
			Camera.Parameters param = mCamera.getParameters();
			LOG.e("camera parameters: "+ param.flatten());
			try {	
	
				Camera.Parameters parameters = mCamera.getParameters();
				String sf = parameters.flatten();
				LOG.v("all params0=" + sf);
				
				// Read once per opened camera. If zoom is unsupported it stays 0, so setZoom then
				// accepts only 0.
				if(this.mZoomMax == 0){
					if(parameters.isZoomSupported()){
						this.mZoomMax = parameters.getMaxZoom();
						LOG.v("Zoom supported! max_zoom=" + this.mZoomMax);
					}
					else{
						LOG.v("Zoom NOT supported :(");
					}
				}
				
				this.isSmoothZoom = false;
				if(parameters.isSmoothZoomSupported()){
					this.isSmoothZoom = true;
					LOG.v("Smooth Zoom supported! max_zoom=" + this.mZoomMax);
				}
				else{
					LOG.v("Smooth Zoom NOT supported :(");
				}
				
				// Same rule as setFlashState: a camera with no flash setting throws, and the
				// RuntimeException handler below releases the camera.
				if(mFlashState) {
					if (parameters.getFlashMode()==null) {
						throw new IllegalStateException("Can't turn the flash on !");
					} else {
						parameters.setFlashMode(mFlashState?Camera.Parameters.FLASH_MODE_TORCH:Camera.Parameters.FLASH_MODE_OFF);
						mCamera.setParameters(parameters);
					}
				}
				
				//set focus mode
				param = mCamera.getParameters();
				List<String> ll_modes = param.getSupportedFocusModes();
				// Continuous video focus is set only when the camera lists it; otherwise the focus
				// mode is left as is.
				if(ll_modes != null && ll_modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
					param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					LOG.v("=prepare_preview set Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO mode");
					mCamera.setParameters(param);
				}
				else{
					LOG.v("=prepare_preview set Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO mode does not supported");
				}
	
				// Example for the back camera with sensor orientation 90 and display ROTATION_0:
				// degrees 0, displayRotation (90-0+360)%360=90, rotate 90. Front camera at 270
				// with degrees 0 gives 270, and (360-270)%360=90 when the camera filter is not
				// front-facing.
				if(this.mConfig.getVideoOrientation() != 0) {
					int cameraRotationOffset = this.m_cameraInfo.orientation;
					LOG.v("CameraInfo orientation=" + cameraRotationOffset + 
							" mConfig.getVideoOrientation()=" + mConfig.getVideoOrientation());
					parameters = mCamera.getParameters();

					WindowManager wm = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
					int rotation = wm.getDefaultDisplay().getRotation();
			        int degrees = 0;
			        switch (rotation) {
			        	case Surface.ROTATION_0: degrees = 0; break;
			        	case Surface.ROTATION_90: degrees = 90; break;
			        	case Surface.ROTATION_180: degrees = 180; break;
			        	case Surface.ROTATION_270: degrees = 270; break;
			        }
			         
			        int displayRotation;
			        
			        if (this.m_cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			        	displayRotation = (cameraRotationOffset + degrees) % 360;
			        	if(mConfig.getCameraFilter() != Camera.CameraInfo.CAMERA_FACING_FRONT)
			        		displayRotation = (360 - displayRotation) % 360;  // compensate the mirror
			        } else { // back-facing
			        	displayRotation = (cameraRotationOffset - degrees + 360) % 360;
			        	if(mConfig.getCameraFilter() == Camera.CameraInfo.CAMERA_FACING_FRONT) { // compensate the mirror
			        		displayRotation = (360 - displayRotation) % 360;
			        	}
			        }
			        mCamera.setDisplayOrientation(displayRotation);

			        int rotate;
			        if (this.m_cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			        	rotate = (cameraRotationOffset + 360 + degrees) % 360;
			        } else {
			        	rotate = (cameraRotationOffset + 360 - degrees) % 360;
			        }
			         
			        LOG.v("CameraInfo displayRotation=" + displayRotation + 
			        		" degrees=" + degrees + 
			        		" cameraRotationOffset=" + cameraRotationOffset + " rotate=" + rotate);
			        // Vendor "orientation" string: "portrait" for a config orientation of 90,
			        // "landscape" for any other non-zero value.
			        parameters.set("orientation", mConfig.getVideoOrientation() == 90 ? "portrait" : "landscape");
			        parameters.setRotation(rotate);
			        mCamera.setParameters(parameters);
	
					// Re-fetched so the preview-size change below builds on the parameters that
					// now carry the rotation.
					param = mCamera.getParameters();
				}
	
				List<Camera.Size> cam_preview_sizes = param.getSupportedPreviewSizes();
	
				List<Camera.Size> cam_video_sizes = param.getSupportedVideoSizes();
	
				int preview_w = 0;
				// A non-zero orientation swaps width and height. For example, a 1280x720 config at
				// 90 gives a base of 720x1280 and an aspect of 0.5625.
				double base_w = (mConfig.getVideoOrientation() == 0) ? mConfig.getVideoWidth() : mConfig.getVideoHeight();
				double base_h = (mConfig.getVideoOrientation() == 0) ? mConfig.getVideoHeight() : mConfig.getVideoWidth();
				double base_aspect = base_w/base_h;
				int near_w = 0, near_h = 0;
				
				if(cam_preview_sizes != null && cam_preview_sizes.size() > 0){
					String ss = "getSupportedPreviewSizes=";
					for(Camera.Size prsize : cam_preview_sizes){
						ss += " " + prsize.width + "x" + prsize.height + ";";
						// Sizes with height below 1 are skipped so the aspect division below never
						// divides by zero.
						if(prsize.height < 1)
							continue;
						int first_w = (mConfig.getVideoOrientation() == 0) ? mConfig.getVideoWidth() : mConfig.getVideoHeight(); //we need a size more or equal
	
						double cam_aspect = prsize.width / (double)prsize.height;
						
						if(preview_w <= prsize.width && prsize.width <= first_w){
							// Aspects count as equal within 0.001, which absorbs rounding of sizes
							// like 1280x720 versus 16/9.
							if(Math.abs(base_aspect-cam_aspect) < 0.001){
								preview_w = prsize.width;
							}
						}
						
						if(preview_w == 0){
							if(near_w <= prsize.width && prsize.width <= first_w){
								near_w = prsize.width;
								near_h = prsize.height;
							}
						}
					}
					preview_w = cam_preview_sizes.get(0).width;
					int preview_h = cam_preview_sizes.get(0).height;
					if(preview_w == 0){
						preview_w = near_w; preview_h = near_h;
					}
					LOG.v("=prepare_preview cam_preview_sizes=" + ss);
					// Only a positive width is applied, and only then are the parameters pushed to
					// the camera.
					if(preview_w > 0) {
						LOG.v("=prepare_preview surface aspect setPreviewSize=" + preview_w + "x" + preview_h +
								" aspect=" + base_aspect);
						param.setPreviewSize(preview_w, preview_h);
						mCamera.setParameters(param);
					}
				}
				
				// Supported video sizes are only logged.
				if(cam_video_sizes != null && cam_video_sizes.size() > 0){
					String ss = "getSupportedVideoSizes=";
					for(Camera.Size prsize : cam_video_sizes){
						ss += " " + prsize.width + "x" + prsize.height + ";";
					}
					LOG.v("=prepare_preview cam_video_sizes=" + ss);
				}
				
				// Holder and texture are attached independently when present; with neither,
				// preview starts with no display target.
				if (this.mSurfaceHolder != null)
					mCamera.setPreviewDisplay(this.mSurfaceHolder);
				if(this.mSurfaceTexture != null) {
					mCamera.setPreviewTexture(mSurfaceTexture);
				}
				mCamera.startPreview();
			}
			catch(RuntimeException ex) {
				// On failure the camera is released and nulled so the next call reopens it, then
				// the exception is rethrown.
				mCamera.release();
				mCamera = null;
				throw ex;
			}
			catch(IOException ex) {
				mCamera.release();
				mCamera = null;
				throw ex;
			}
		
		}else if(mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_VIRTUAL_DISPLAY.val() ) {
			// Screen capture needs the permission result from setResultCodeData; a
			// RuntimeException is thrown otherwise.
			if(mResultCode != Activity.RESULT_OK || mResultData == null)
				throw new RuntimeException("ResultCode != Activity.RESULT_OK, you have to ask permission first!");
			startScreenCapture();
		}
	}
	
	@Override
	public void prepare(String sFile) throws IllegalStateException, IOException {
		// reset returns the recorder to its initial state so it can be configured again on every
		// prepare.
		mMediaRecorder.reset();
		if(mCamera == null){
			mCamera = Camera.open(mCameraId);
			mCamera.setErrorCallback(new Camera.ErrorCallback() {
	
				@Override
				public void onError(int error, Camera camera) {
					if(error != Camera.CAMERA_ERROR_SERVER_DIED && error != Camera.CAMERA_ERROR_UNKNOWN) {
						if(Session.GetClipin() > 100) {
							LOG.e("Error with the camera: " + error + " Media server died");
							if(media_callback != null) {
								media_callback.OnCameraDied();
							}
						} else {
							LOG.e("Error unknown with the camera: " + error);
						}
					} else {
						LOG.e("Media server died !" + ". error=" + error);
						if(media_callback != null) {
							media_callback.OnCameraDied();
						}
					}
				}	
			});
	
			this.mZoomVal = 0;
			this.mZoomMax = 0;
		}
		
		// Supported ranges are fps×1000, so dividing by 1000 logs whole frames per second, e.g.
		// 30000 logs as 30.
		List<int[]> supportedPreviewFPSRange2 = mCamera.getParameters().getSupportedPreviewFpsRange();
		for (int[] tmpRate : supportedPreviewFPSRange2) {
			StringBuffer sb = new StringBuffer();
			sb.append("supportedPreviewRate: ");
			for (int i = 0, length = tmpRate.length; i < length; i++) {
				sb.append(tmpRate[i]/1000 + ", ");
			}
			LOG.d("" + sb.toString());
		}
		CamcorderProfile pr;
		// Camcorder profiles are only looked up and logged; pr never feeds the recorder settings.
		if(CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_TIME_LAPSE_720P)) {
			pr = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_TIME_LAPSE_720P);
        	LOG.v( "QUALITY_TIME_LAPSE_720P " + pr.toString());
        } else {
        	LOG.v("NO PROFILE QUALITY_TIME_LAPSE_720P ");
        }
		if(CamcorderProfile.hasProfile(mCameraId,CamcorderProfile.QUALITY_720P)) {
			pr = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_720P);
			LOG.v( "QUALITY_720P quality=" + pr.quality + " bitrate=" + pr.videoBitRate + 
					" fps=" + pr.videoFrameRate + " x=" + pr.videoFrameWidth + " y=" + pr.videoFrameHeight);
			
        } else {
        	LOG.v("NO PROFILE QUALITY_720P ");
        }
		
		try {
	
			Camera.Parameters parameters = mCamera.getParameters();
			
			if(mFlashState) {
				if (parameters.getFlashMode()==null) {
					throw new IllegalStateException("Can't turn the flash on !");
				} else {
					parameters.setFlashMode(mFlashState?Camera.Parameters.FLASH_MODE_TORCH:Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(parameters);
				}
			}

			if(mZoomMax == 0){
				if(parameters.isZoomSupported()){
					this.mZoomMax = parameters.getMaxZoom();
					LOG.v("Zoom supported! max_zoom=" + this.mZoomMax);
				}
				else{
					LOG.v("Zoom NOT supported :(");
				}
			}
										
			if(parameters.isSmoothZoomSupported()){
				LOG.v("Smooth Zoom supported! max_zoom=" + this.mZoomMax);
			}
			else{
				LOG.v("Smooth Zoom NOT supported :(");
			}
			
			// Rotation is applied only when the quality orientation is 90. Here the front camera
			// is always mirror-compensated, e.g. sensor 270 with degrees 0 gives (360-270)%360=90.
			if(mQuality.orientation == 90) {
				int cameraRotationOffset = m_cameraInfo.orientation;
				LOG.v("CameraInfo orientation=" + cameraRotationOffset);
	
				WindowManager wm = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
				int rotation = wm.getDefaultDisplay().getRotation();
				int degrees = 0;
				switch (rotation) {
					case Surface.ROTATION_0: degrees = 0; break;
					case Surface.ROTATION_90: degrees = 90; break;
					case Surface.ROTATION_180: degrees = 180; break;
					case Surface.ROTATION_270: degrees = 270; break;
				}
				 
				int displayRotation;
	
				if (m_cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					displayRotation = (cameraRotationOffset + degrees) % 360;
					displayRotation = (360 - displayRotation) % 360;  // compensate the mirror        	
				} else { // back-facing
					displayRotation = (cameraRotationOffset - degrees + 360) % 360;
				}
				mCamera.setDisplayOrientation(displayRotation);
				
				int rotate;
				if (m_cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					rotate = (cameraRotationOffset + 360 + degrees) % 360;
				} else {
					rotate = (cameraRotationOffset + 360 - degrees) % 360;
				}
	
				LOG.v("CameraInfo displayRotation=" + displayRotation + 
						" degrees=" + degrees + 
						" cameraRotationOffset=" + cameraRotationOffset + " rotate=" + rotate);
				
				parameters.set("orientation", "portrait");
				parameters.setRotation(rotate);
				mCamera.setParameters(parameters);
			}
	      
			mCamera.stopPreview();
			
			// Unlock and set camera to MediaRecorder
			mCamera.unlock();
			mMediaRecorder.setCamera(mCamera);
	
			// Sets the source of the video signal
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
     
			if(mode == 1 || !mModeDefaultWasUsed) {
			}

			// Specifies which video encoder to use
			mMediaRecorder.setVideoEncoder(mVideoEncoder);
        
			// Sets output resolution
			mMediaRecorder.setVideoSize(mQuality.resX, mQuality.resY);
			LOG.v("resX=" + mQuality.resX + " resY=" + mQuality.resY);
	
			mMediaRecorder.setVideoFrameRate(30);

			LOG.v("HRV bitrate=" + mQuality.bitrate);
	
			mMediaRecorder.setVideoEncodingBitRate(mQuality.bitrate);
	
			// A non-zero orientation is written as a rotation hint into the MPEG-4 output, e.g. 90
			// for portrait.
			if(mQuality.orientation != 0) {
				mMediaRecorder.setOrientationHint(mQuality.orientation);
			}
	
			// The holder's surface serves as the recorder preview when a holder was set.
			if (mSurfaceHolder != null)
				mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			else if (mSurfaceTexture != null) {
			}
	
			// mQualityHasChanged is cleared only after the base prepare on sFile succeeds.
			super.prepare(sFile);
			
			mQualityHasChanged = false;
		}
		catch(RuntimeException ex) {
			// Same cleanup as prepare_preview: release, null and rethrow, so a retry reopens the
			// camera.
			mCamera.release();
			mCamera = null;
			throw ex;
		}
		catch (IOException ex) {
			mCamera.release();
			mCamera = null;
			throw ex;
		}
	}

	@Override
	public void release() {
		// stop and stop_preview run in every mode, so a camera is reconnected, stopped and
		// released before the display resources go.
		stop();
		stop_preview();

		if(Build.VERSION.SDK_INT >= 17 && mDisplayManager != null)
			mDisplayManager.unregisterDisplayListener(mDisplayListener);

		if(mSurface != null)
			mSurface.release();
		mSurface = null;
		if(mProjection != null) {
			LOG.v("Stop Virtual Display");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// The callback is unregistered before stop, so stopping here does not run the
				// onStop handler.
				mProjection.unregisterCallback(mProjectionCallback);
				mProjection.stop();
				mProjection = null;
			}
		}
		// Clearing the manager means a reused stream needs setProjectionManager again before
		// screen capture.
		if(mProjectionManager != null)
			mProjectionManager = null;

		super.release();
	}	

	public int setZoomIn(int speed){
		// Returns the current zoom ratio, or 0 with no camera. The standard path steps the index
		// up by one per call and stops at mZoomMax. The S4 Zoom path sends optical-tele-start
		// once, until setZoomStop.
		int val = 0;
		if(mCamera != null){
			int zoom_speed = 0;

			Camera.Parameters parameters = mCamera.getParameters();
			if(!isSamsungS4Zoom && mZoomVal >= mZoomMax)
			{
				val = getZoomVal();
			}
			else
			{
				// Any zoom step clears isFocused so setAutoFocus will focus again.
				isFocused = false;
				boolean isApply = false;
				if(isSamsungS4Zoom){
					if(!isZoomStarted){
						parameters.set("mode","smart-auto");
						parameters.set("zoom-action", "optical-tele-start");
						isApply = true;
					}
					if(zoom_speed > 0){
						parameters.set("zoom-speed", zoom_speed); 
						isApply = true;
					}
					isZoomStarted = true;
				}
				else{
					isApply = true;
					mZoomVal++;
					parameters.setZoom(mZoomVal);
				}

				if(isApply)
					mCamera.setParameters(parameters);

				val = getZoomVal();
			}
		}
		
		return val;
	}

	public int setZoomOut(int speed){
		// Mirror of setZoomIn: one step down per call, stopping at index 0, or optical-wide-start
		// on the S4 Zoom path.
		int val = 0;
		if(mCamera != null){
			int zoom_speed = 0;

			Camera.Parameters parameters = mCamera.getParameters();
			if(!isSamsungS4Zoom && mZoomVal <= 0)
			{
				val = getZoomVal();
			}
			else
			{
				isFocused = false;
				boolean isApply = false;
				if(isSamsungS4Zoom){
					if(!isZoomStarted){
						parameters.set("mode","smart-auto");
						parameters.set("zoom-action", "optical-wide-start");
						isApply = true;
					}
					if(zoom_speed > 0){
						parameters.set("zoom-speed", zoom_speed); 
						isApply = true;
					}
					isZoomStarted = true;
				}
				else{
					isApply = true;
					mZoomVal--;
					parameters.setZoom(mZoomVal);
				}

				if(isApply)
					mCamera.setParameters(parameters);

				val = getZoomVal();
			}
		}
		
		return val;
	}

	public void setZoomStop(){
		// Acts only after a vendor zoom action started; sending zoom-stop and clearing the flag
		// makes the next zoom call start a new action.
		if(mCamera != null && isZoomStarted){
			isZoomStarted = false;
			
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.set("zoom-action", "zoom-stop");
			mCamera.setParameters(parameters);
			
			LOG.v("<=setZoomStop");
		}
	}
	
	/**
	 * Turns the zoom index into a ratio from getZoomRatios, in hundredths: index 2 in [100, 110,
	 * 121] returns 121. mCamera must be open, which both zoom callers check.
	 */
	public int getZoomVal(){
		int val;

		Camera.Parameters parameters = mCamera.getParameters();
		List<Integer> zoom_list = parameters.getZoomRatios();
		if(zoom_list == null)
			return 0;
		
		// On the S4 Zoom path the index is read back from the vendor key curr_zoom_level and
		// stored in mZoomVal, since optical zoom moves on its own.
		if(isSamsungS4Zoom){
			mZoomVal = parameters.getInt("curr_zoom_level");
			val = zoom_list.get(mZoomVal);
		}
		else{
			val = zoom_list.get(mZoomVal);
		}
		
		String sf = parameters.flatten();
		LOG.v("all params1=" + sf);
		
		return val;
	}
	
	/**
	 * Skips when no camera is open or the last focus succeeded. A pending request is cancelled
	 * before a new one starts, and the callback clears isAutoFocusing and records the result.
	 */
	public void setAutoFocus(){ 
		if(mCamera != null && !this.isFocused){
			if(isAutoFocusing){
				mCamera.cancelAutoFocus();
				isAutoFocusing = false;
			}
			isAutoFocusing = true;
			
			mCamera.autoFocus(new Camera.AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					LOG.v("onAutoFocus success=" + success);
					isAutoFocusing = false; 
					VideoStream.this.isFocused = success;
				}
				
			});
		}
	
	}
	
	/**
	 * Returns a description of the stream using SDP. It can then be included in an SDP file.
	 */
	@Override
	public abstract String generateSessionDescription() throws IllegalStateException, IOException;


}
