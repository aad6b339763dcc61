package veg.mediacapture.sdk.streaming.audio;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.IOException;
import java.lang.reflect.Field;

import veg.mediacapture.sdk.MLog;
import veg.mediacapture.sdk.MediaCaptureConfig;
import veg.mediacapture.sdk.streaming.exceptions.AACNotSupportedException;
import veg.mediacapture.sdk.streaming.rtp.AACADTSPacketizer;

/** 
 * A class that represents an AAC audio stream.
 */
public class AACStream extends AudioStream {
	
    /**
     * Sampling rates listed in ADTS sampling_frequency_index order, so a rate's position is the
     * 4-bit index written into the AAC config. Entries 13 to 15 are reserved and hold -1.
     */
    public final static int LOG_LEVEL = 2;
    public final static String TAG = "AACStream";
	static MLog Log = new MLog(TAG, LOG_LEVEL);

    /**
     * Indexed by MPEG-4 audio object type (1 = Main, 2 = LC). The packetizer forces the type to 2
     * before lookup, so its index stays in range.
     */
    public final static String[] sAudioObjectTypes = { "NULL", "AAC Main", "AAC LC (Low Complexity)",
        "AAC SSR (Scalable Sample Rate)", "AAC LTP (Long Term Prediction)" }; 
	
    public final static int[] sADTSSamplingRates = { 
        96000, 88200, 64000, 48000,  44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350,-1,-1,-1
    }; 	
	
 	private int mActualSamplingRate;

	/** MPEG profile index (5 bits) (2 for AAC LC) */
	private int mProfile;
	/** MPEG sampling rate index (4 bits) */
	private int mSamplingRateIndex = 3;
	/** Number of channel: 1 = mono, 2 = stereo */
	private int mChannel = 2;
	private MediaCaptureConfig mConfigCap = null;

	/** 
	 * Constructs the AAC stream. 
	 * @throws IOException 
	 * @throws AACNotSupportedException  
	 */
	public AACStream(Context ctx) throws IOException {
		super(ctx);
		
		mPacketizer = new AACADTSPacketizer();
		
		setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		
		// is this in AAC ADTS supported?
		try {
			// Looked up by reflection because the AAC_ADTS constant is not present on every
			// platform level; any failure here is reported as unsupported.
			Field name = MediaRecorder.OutputFormat.class.getField("AAC_ADTS");
			Log.d("AAC ADTS seems to be supported: AAC_ADTS=" + name.getInt(null));
			setOutputFormat(name.getInt(null));
		} catch (Exception e) {
			Log.e("AAC ADTS not supported on this phone");
			// Error: AAC ADTS not supported on this phone
			throw new AACNotSupportedException();
		}
		setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		this.setAudioSamplingRate(48000);
		this.setAudioBitrate(128000);
	}

	  /** MediaCaptureConfig */
     public void setConfig(MediaCaptureConfig configCap) { this.mConfigCap = configCap; }


	/**
	 * Reads the audio settings from the capture configuration and computes
	 * the AAC configuration used in the SDP of this stream.
	 *
	 * @throws IOException
	 * @throws IllegalStateException
	 */
	public void prepare(String sFile /*for RTMP*/) throws IllegalStateException, IOException {

		String sAudioBitrate = "" + this.mConfigCap.getAudioBitrate();
		String sAudioChannels = "" + this.mConfigCap.getAudioChannels();
		String sAudioSampling = "" + this.mConfigCap.getAudioSamplingRate();

		boolean is_rtmp_enabled = true;
		// The flag is always true, so the configured sampling rate is always replaced by 44100.
		if (is_rtmp_enabled) { sAudioSampling = "44100"; Log.w("=prepare RTMP workaround set audio_sampling_rate to " + sAudioSampling); }

		int bitrate = Integer.parseInt(sAudioBitrate) * 1000; // bitrate to bit/sec

		mChannel = Integer.parseInt(sAudioChannels);
		mActualSamplingRate = Integer.parseInt(sAudioSampling);

		// A rate missing from the table leaves mSamplingRateIndex at its previous value, 3 (48000)
		// by default, so the SDP rate and config index can disagree.
		int i = 0;
		for (int val : sADTSSamplingRates) {
			if (val == mActualSamplingRate) {
				mSamplingRateIndex = i;
				break;
			}
			i++;
		}

		// AudioSpecificConfig: 5 bits object type, 4 bits rate index, 4 bits channels, 3 zero
		// bits. For LC at 44100 stereo: 2<<11 | 4<<7 | 2<<3 = 0x1210.
		mProfile = 2;
		// AAC-LC 
		mConfig = (mProfile) << 11 | (mSamplingRateIndex) << 7 | (mChannel) << 3;

		Log.i("=prepare audio mProfile=" + mProfile + " mSamplingRateIndex=" + mSamplingRateIndex + " mChannel=" + mChannel);

		setAudioSamplingRate(mActualSamplingRate);
		setAudioBitrate(bitrate);

		testADTS();

		((AACADTSPacketizer) mPacketizer).setSamplingRate(mActualSamplingRate);

		super.prepare(null); 
	}

	/**
	 * Returns a description of the stream using SDP. It can then be included in
	 * an SDP file.
	 *
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public String generateSessionDescription() throws IllegalStateException, IOException {
		Log.v("generateSessionDescription");

		testADTS();

		// SizeLength=13 and IndexLength=3 must match the 16-bit AU header the packetizer writes
		// before each payload.
		return "m=audio " + String.valueOf(getDestinationPorts()[0])
				+ " RTP/AVP 96\r\n" + "a=rtpmap:96 mpeg4-generic/" + mActualSamplingRate + "\r\n"
				+ "a=fmtp:96 streamtype=5; profile-level-id=15; mode=AAC-hbr; config=" + Integer.toHexString(mConfig)
				+"; SizeLength=13; IndexLength=3; IndexDeltaLength=3;\r\n";
	}

	private void testADTS() throws IllegalStateException, IOException {
	}


	public boolean isCheckedStream() { return true; }  // AAC stream contain audio in checked mode


} // class AACStream
