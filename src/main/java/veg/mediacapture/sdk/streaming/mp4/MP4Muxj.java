/*
 * Keeps a muxer type, fixed at construction as high- or low-resolution, and a started flag that
 * start and stop switch under the object lock. The audio and video input methods check that flag
 * first, and putFrame and putAudio return at once when it is false.
 */
package veg.mediacapture.sdk.streaming.mp4;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;

import veg.mediacapture.sdk.MLog;

public class MP4Muxj {

	public static final int LOG_LEVEL = 4;
	static final String TAG="MP4Muxj";
	static MLog Log = new MLog(TAG, LOG_LEVEL);
	boolean VERBOSE = false;

	private boolean is_started = false;
     private int mtype = 1;
	public static final int MP4MUX_TYPE_HRV = 1;
	public static final int MP4MUX_TYPE_LRV = 2;

	String sSessionName = "";
	int nClipin = 0;

    /**
     * ctx is not kept. Any type other than MP4MUX_TYPE_HRV or MP4MUX_TYPE_LRV makes both IsHRV and
     * IsLRV return false.
     */
    public MP4Muxj(int type, Context ctx)  {
     	Log.v("=>type="+type);
	    this.mtype = type;
    }


    public boolean IsStarted() { return is_started; }

	public boolean IsHRV() {
		return this.mtype == MP4MUX_TYPE_HRV;	}
	public boolean IsLRV() {
		return this.mtype == MP4MUX_TYPE_LRV;	}

	public void SetFile(String filename) { 
		if (is_started) {
		}

	}
	public void SetMaxDuration(int max_duration) {
	}


    /**
     * A second call while started does nothing, so its start_time is ignored; stop clears the flag
     * so start can run again.
     */
    public synchronized void start(long start_time) throws IOException  { 
		if (!is_started) {
			Log.v("=>start type="+mtype);
			this.is_started = true; 
		}
	}
    public void pause() { 
	}
    public synchronized void stop() { 
		if (this.is_started) {
	       this.is_started = false; 
		} 
	}


    public synchronized void putSPS(ByteBuffer framebuf) {
		if (is_started) {
		}
	}

    public synchronized void putPPS(ByteBuffer framebuf) {
		if (is_started) {
		}
	}

    public void putFrame(VideoFrame vf) {
		if (!is_started) return;
	}

    /**
     * Returns 0 whether or not the muxer is started.
     */
    public int getFramesCount_in() { 
		if (!is_started) return 0;
		else {

			return 0;
		}
	}

	// print all data 
	public void stat_print() {
	}

    public void setSamplingRate(int samplingRate) {}
    public void putAudio(ByteBuffer framebuf, long pts,long duration) {
		if (!is_started) return;
	} 
	public void setAudioConfig(int mConfig) {

	}


}; //  MP4Muxj
