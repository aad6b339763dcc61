package veg.mediacapture.sdk;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;
import veg.mediacapture.sdk.recordmc.AudioEncoderCore;
import veg.mediacapture.sdk.recordmc.CameraSurfaceRenderer;
import veg.mediacapture.sdk.recordmc.OffscreenSurfaceRenderer;
import veg.mediacapture.sdk.streaming.Session;
import veg.mediacapture.sdk.streaming.mp4.AudioPacket;
import veg.mediacapture.sdk.streaming.mp4.MP4Muxj;
import veg.mediacapture.sdk.streaming.mp4.VideoFrame;
import veg.mediacapture.sdk.streaming.video.VideoStream;

@SuppressWarnings("deprecation")
public class MediaCapture extends FrameLayout implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback, InternalDataCallback{

	static MLog Log = null;

    public MediaCaptureCallback mCallback = null;
    protected static transient Context mContext = null;
    protected MediaCaptureConfig mConfig = null;

    /**
     * These statics are shared by every instance.
     */
    public static boolean sRECORDING_ON = true;
	public static int sSTREAM_STATUS = -1;
	public static int sREC_STATUS = -1;

	private CameraSurfaceRenderer mRenderer;

    // Data for the recording thread

	private long mstart_time;
	private long mstart_time_stat;

    //Media extractor thread
    protected Thread mMediaExtractorThread = null;
	protected Thread mSecMediaExtractorThread = null;

	private GLSurfaceView mSurfaceView2 = null;

	private boolean misRec = false;
	private boolean misCamPreview = false;

    int widthSurface = 0;
	int heightSurface = 0;
	
	boolean is_surface_ready = false;
	boolean misRestart = false;
	long mstart_pts;
	long mstart_sec_pts;
	long mstart_pts_a;
	private ByteBuffer bbspspps = null;
	private ByteBuffer bbspspps_sec = null;

	private StreamThread rtmp_thread = null;
	private StreamThread rtmp_thread_sec = null;
	private StreamThread rtsp_thread = null;
	private RecThread rec_thread = null;
	private RecThread rec_thread_sec = null;
	private TranscodeVideo trans_thread = null;

	/**
	 * Copy-on-write lists let other threads read while the unsynchronized put methods add and
	 * remove. Every add or remove copies the backing array.
	 */
	private CopyOnWriteArrayList<VideoFrame> timeshiftFrames_v = new CopyOnWriteArrayList<VideoFrame>();
	private CopyOnWriteArrayList<VideoFrame> timeshiftFrames_v_sec = new CopyOnWriteArrayList<VideoFrame>();
	private CopyOnWriteArrayList<AudioPacket> timeshiftFrames_a = new CopyOnWriteArrayList<AudioPacket>();
	private CopyOnWriteArrayList<AudioPacket> timeshiftFrames_a_sec = new CopyOnWriteArrayList<AudioPacket>();
	/**
	 * -1 means no reference key frame yet.
	 */
	long timeshiftFrames_v_pts = -1;
	long timeshiftFrames_v_pts_sec = -1;
	long m_last_duration = 0;

	AudioEncoderCore audioCapture = null;
	OffscreenSurfaceRenderer mOffscreenRenderer = null;
	long m_video_timeshift = -1;
	
	private Session session;

	@Override
	public void onFrameAvailable(SurfaceTexture arg0) {
		// With no view, the texture is latched here on the callback thread before the offscreen
		// renderer is told.
		if(mSurfaceView2!=null)
			mSurfaceView2.requestRender();
		else if(mOffscreenRenderer!=null){
			mOffscreenRenderer.getSurfaceTexture().updateTexImage();
			mOffscreenRenderer.FrameAvailable();
		}
	}

	// call onPause, onResume, onDestroy

	public void onPause(){
		Log.i("=>onPause");

		if(mSurfaceView2!=null) {
			// The renderer is notified on the GL thread before the view pauses.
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

		if(mSurfaceView2!=null) {
			// The view resumes first so that its GL thread runs the queued event.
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

		// A preview flag of 0 stops the preview and reports CAP_SURFACE_DESTROYED.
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

	public static long MAX_DURATION_RESTART_SEC = (60 * 60); //3600 == 1 hour !!
	void calc_max_duration_for_restart(){
		long Vbitrate = mConfig.getVideoBitrate()*1000;
		// Worked example: at 1000 kbps, Vbitrate is 1000000 and Vbitrate/8 is 125000, so
		// Integer.MAX_VALUE/125000 = 17179, times 2 is 34358, /100 is 343, times 95 gives 32585
		// seconds. The division by 100 happens before the multiplication by 95, so the result is
		// truncated. A bitrate below 8 bps makes Vbitrate/8 zero and throws ArithmeticException.
		MAX_DURATION_RESTART_SEC = 2*((Integer.MAX_VALUE)/(Vbitrate/8))/100*95;//95%
		Log.i("=calc_max_duration_for_restart MAX_DURATION_RESTART_SEC="+MAX_DURATION_RESTART_SEC+" Vbitrate="+Vbitrate);
	}

	private static String getOutputSessionName(Context context, String str) {
		String path = null;
		File mediaStorageDir = new File(context.getExternalFilesDir(null), str);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs() && !mediaStorageDir.isDirectory()) {
			Log.e("failed to create directory");
		} else {
			// Names have one-second resolution, so two sessions started within the same second
			// share a name.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			path = mediaStorageDir.getPath() + File.separator + "SESSION_" + timeStamp;
		}

		return path;
	}

	/**
	 * Returns an empty result or 0 while no streaming thread has started. setMulticast is ignored
	 * in that state.
	 */
	public synchronized String[] getRTSPClients(int type){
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
		if (!is_streaming_started() || rtsp_thread == null) return;
		rtsp_thread.setMulticast(e, ip, ttl);
	}

	private synchronized boolean startRec() {
		boolean result = false;
		boolean bCaptureVideo = mConfig.isCaptureVideo();

		// Already recording: returns false and changes nothing.
		if(isRec()){
			Log.e("isRec false");
		}else if(bCaptureVideo && !is_surface_ready){
			Log.w("<=startRec is_surface_ready surface is not ready yet");
		}else{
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

			if(mConfig.isStreaming()){
				if(rtmp_thread==null && mConfig.isUseMainStreaming() && mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), false)){
					rtmp_thread = new StreamThread(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), false);
				}
	
				if(rtmp_thread_sec==null && mConfig.isUseSecStreaming() && mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), true)){
					rtmp_thread_sec = new StreamThread(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), true);
				}
	
				// A single RTSP server thread serves both streams. It is created if either stream
				// enables it and is always built with sec=false.
				if(rtsp_thread==null && mConfig.isUseMainStreaming() && (mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), false) || mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), true))){
					rtsp_thread = new StreamThread(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), false);
				}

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
				
			VideoStream mVideoStream = session.getVideoTrack();

			// Audio only: this succeeds only if audioCapture already exists. Otherwise it returns
			// false and misRec stays false.
			if(!bCaptureVideo){//capture audio only
				if(audioCapture!=null){
					result = true;
					misRec = true;					
				}
			}else{
				// From API 21 on, the renderers feed the encoder. Earlier versions start the
				// session towards the loopback address on ports 7700/7701 instead.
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

						// The audio encoder is created only on the pre-21 path, and only when the
						// stream type is the RTSP server.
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

		boolean bCaptureVideo = mConfig.isCaptureVideo();

		// && binds tighter than ||, so this reads (view && renderer) || offscreen renderer.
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

					MP4Muxj mp4hrv = session.GetMP4Mux(1);
					MP4Muxj mp4lrv = session.GetMP4Mux(2);
			        if(mp4hrv!=null && mp4hrv.IsStarted())	mp4hrv.stop();
			        // The second muxer is paused before it is stopped. The first is stopped
			        // directly.
			        if(mp4lrv!=null && mp4lrv.IsStarted()) {mp4lrv.pause(); mp4lrv.stop();}
				}
				
				if(rtmp_thread!=null)rtmp_thread.stop(10000);
				if(rtmp_thread_sec!=null)rtmp_thread_sec.stop(10000);
				if(rtsp_thread!=null)rtsp_thread.stop(10000);	              	
				if(rec_thread!=null)rec_thread.stop(10000);
				if(rec_thread_sec!=null)rec_thread_sec.stop(10000);
				if(trans_thread!=null)trans_thread.stop();
				
				VideoStream mVideoStream = session.getVideoTrack();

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
					
					if(mMediaExtractorThread!=null) {
						mMediaExtractorThread.interrupt();
						mMediaExtractorThread = null;
					}

					if(mSecMediaExtractorThread!=null) {
						mSecMediaExtractorThread.interrupt();
						mSecMediaExtractorThread = null;
					}

					// Resetting the references to -1 makes the next put_timeshift_video wait for a
					// fresh key frame.
					sRECORDING_ON = false;
					bbspspps = null;
					bbspspps_sec = null;		
					
					timeshiftFrames_v.clear();
					timeshiftFrames_v_sec.clear();
					timeshiftFrames_a.clear();
					timeshiftFrames_a_sec.clear();

					timeshiftFrames_v_pts = -1;
					timeshiftFrames_v_pts_sec = -1;
					
					// With the preview kept and a timeshift configured, recording restarts at once
					// so the timeshift buffers refill. startRec takes the same monitor again,
					// which is reentrant.
					if(is_cam_preview==0 && mCallback!=null)
						mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_SURFACE_DESTROYED));

					else if(misCamPreview && (mConfig.getRecordTimeshift()!=0 || mConfig.getRecordTimeshiftSec()!=0)){
						misRestart = true;
					}
					
					if(misRestart){
						// Cleared before startRec so a restart does not repeat.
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
		// True if any existing streaming thread reports that it has started.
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
	 * Returns the first match at or after start_index, or -1. An empty pattern matches at
	 * start_index.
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
	
	public int getSPSPPSsize(byte[] cbuf ){
		int ppos = 0;
		int flag = 0;
		byte[] ANNEXBSTARTCODE = {0x00, 0x00, 0x00, 0x01};
		
		// Only 4-byte start codes are matched. The bound ppos < length-4 keeps cbuf[ppos+4] in
		// range.
		while((ppos>=0 && ppos<cbuf.length-4) && (ppos = indexOf(cbuf, ppos, ANNEXBSTARTCODE))>=0){
			if(ppos>=0 && ppos<cbuf.length-4){
				// The low 5 bits are the NAL unit type. Type 5 returns its offset, which is the
				// size of the bytes before it. If no type 5 is found, the whole buffer length is
				// returned.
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

		if(vlist.size()>=1) {
			vlist.clear();
		}
	}

	/**
	 * Keeps a rolling video buffer that always starts with a key frame. Frames arriving before the
	 * first key frame are dropped. Trimming is checked only when a new key frame arrives.
	 */
	private void put_timeshift_video(VideoFrame vframe, boolean is_sec) {
		if(vframe==null)return;
		
		if(is_sec&&mConfig.getRecordTimeshiftSec()==0||!is_sec&&mConfig.getRecordTimeshift()==0) return;
		
		int rectimeshift = Math.abs(is_sec ? mConfig.getRecordTimeshiftSec() : mConfig.getRecordTimeshift());
		rectimeshift *= 1000;//multiple 1000
		
		CopyOnWriteArrayList<VideoFrame> vlist = is_sec ? timeshiftFrames_v_sec : timeshiftFrames_v;

		long timeshiftFrames_pts = is_sec ? timeshiftFrames_v_pts_sec : timeshiftFrames_v_pts;

		if (!vframe.is_key && vlist.size()<1){
			return; //missed key frame, drop another ones
		}
			
		vlist.add(vframe);

        if(!vframe.is_key || vlist.size()<2) {
        	return;
        }
        
		// The reference pts is taken from the second key frame to arrive, not from the head of the
		// list. Trimming starts only after this point.
		if(timeshiftFrames_pts == -1){
        	timeshiftFrames_pts = vframe.pts;
    		if(is_sec)
    			timeshiftFrames_v_pts_sec = timeshiftFrames_pts; 
    		else			
    			timeshiftFrames_v_pts = timeshiftFrames_pts;
    		
			return;		
        }
		
		// rectimeshift is the config value times 1000 and is compared directly with pts. Example:
		// a value of 5 gives 5000, so with reference 6000, a key frame at 12000 triggers trimming.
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

					// Older frames are removed until a key frame lies less than rectimeshift+2000
					// behind the new one. That key frame becomes the head and the new reference.
					// Example: new key 12000, candidate 6000: 12000-6000-2000 = 4000 < 5000, so
					// the candidate is kept.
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
	 * Audio is buffered unless both timeshifts are 0. A stream whose own value is 0 therefore
	 * trims with a window of 0.
	 */
	private void put_timeshift_audio(AudioPacket apacket, boolean is_sec) {
			
		if(apacket==null)return;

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
	    	
	    	// Once a video reference pts exists, audio at or after it is never dropped, so the
	    	// audio buffer does not start later than the video reference.
	    	if(timeshiftFrames_v_pts_c!=-1 && pts_v>=timeshiftFrames_v_pts_c)return; //can't remove audio timestamp >= video timestamp
	    	if(pts_a-pts_v<=(rectimeshift))return;
        	
			alist.remove(0);
	    }
	}

}
