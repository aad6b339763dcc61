package veg.mediacapture.sdk.streaming.rtp;

import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import veg.mediacapture.sdk.MLog;
import veg.mediacapture.sdk.streaming.audio.AACStream;
import veg.mediacapture.sdk.streaming.mp4.AudioPacket;

/** RFC 3640.  
 *
 * Encapsulates AAC Access Units in RTP packets as specified in the RFC 3640. This packetizer
 * is used by the AACStream class.
 * 
 */
public class AACADTSPacketizer extends AbstractPacketizer implements Runnable {
	
	public static final int LOG_LEVEL = 2;
	private final static String TAG = "AACADTSPacketizer";
	static MLog Log = new MLog(TAG, LOG_LEVEL);

	private final static int MAXPACKETSIZE = 1400;

	long mpts;
	long mpts0;
	long mpts_prev;
	long mstart_time;

	private RandomAccessFile fdump_aac = null; // debug only

	private Thread t;
	private int samplingRate = 8000;
	private boolean VERBOSE = false;
	boolean is_ADTS_checked = false;

	public static final int MEDIA_TYPE_AUDIO_AAC = 4;

	public AACADTSPacketizer() throws IOException {
	}

	/**
	 * The worker thread is created only if none exists, so calling start again while running only
	 * resets the counters and state.
	 */
	public void start(long start_time) {
		mpts = 0; 
		mpts_prev = 0;
		mstart_time = start_time;
		is_ADTS_checked = false;
		mpts0 = SystemClock.elapsedRealtime();
		frames_in_sec = 0;
		time_statis = mstart_time;
		tot_duration = 0;
		m_state = 2; // started
		is_data_ready = false; // ready to start only good frame will appear
		if (t == null) {
			t = new Thread(this);
			t.start();
		}
	}

	/**
	 * Closing the input stream unblocks a pending read so the interrupted thread can leave its
	 * loop.
	 */
	public void stop() {
		try {
			is.close();
		} catch (IOException ignore) {
		}
		t.interrupt();
		t = null;
		m_state = 0; // idle
		if (fdump_aac != null) { // debug only
			try { fdump_aac.close(); } catch (IOException e) { Log.e("Couldn't close fdump_aac"); }
			fdump_aac = null;
		}

	}

	int frames_in_sec;
	long time_statis;
	long tot_duration = 0;
	// ready to start only good frame will appear
    public boolean is_data_ready()  { return is_data_ready; }
	boolean is_data_ready = false;

	public void pause() {
		Log.d("=>pause");
		m_state = 1; // paused
		Log.d("<=pause");
	}

	public void setSamplingRate(int samplingRate) {
		Log.d("samplingRate="+samplingRate);
		this.samplingRate = samplingRate;
	}

	public void run() {

		long now, oldtime, measured, delta = 5000, expected = 0, lastmeasured = 5000;
		oldtime = SystemClock.elapsedRealtime();
		int sum;
		int length;

		try {
			int protection;
			int frameLength;
			int i;
			int canread;
			int nnSamplingRateIndex, nnChannel, nnProfile, nnActualSamplingRate, nnConfig;
			long duration = 1024;

			ByteBuffer bbAudioSample;
			AudioPacket af = null; // bb and pts info

			while (!Thread.interrupted()) {

				// look for the ADTS sync word
				int b;
				while ((b = is.read()) != 0xFF) {
					if (b < 0) throw new IOException("end of stream");
				}
				buffer[13] = (byte) is.read();
				if ((buffer[13] &  0xF0) != 0xF0) continue;

				is_data_ready = true; 

				// READ 5 BYTES
				fill(14, 5); // got ADTS header
				if ((canread = is.available()) > 4000) Log.i("delta. canread=" + canread);

				if (fdump_aac != null) { // debug 
					fdump_aac.writeByte(0xFF); 
					fdump_aac.write(buffer, 13, 6); 
				}

				// Read ADTS header
				// Check if there is the CRC at the end of the header
				protection = ((buffer[13] & 0x01) > 0) ? 1 : 0;

				// Get the size of the ADTS packet
				frameLength = ((buffer[15] & 0x03) << 11 | (buffer[16] & 0xFF) << 3 | (buffer[17] & 0xFF) >> 5) - (7 + (protection == 0 ? 2 : 0));

				if (!is_ADTS_checked) { // log ADTS audio data
					is_ADTS_checked = true;

					nnSamplingRateIndex =  (buffer[14] & 0x3C) >> 2 ; 
					// The ADTS profile field is object type minus 1, hence the +1.
					nnProfile = ((buffer[14] & 0xC0) >> 6) + 1 ; 
					if (nnProfile != 2) { nnProfile = 2; Log.w("force profile to AAC-LC"); } // force AAC-LC 
					nnChannel = ((buffer[14] & 0x01) << 2 | (buffer[15] & 0xC0) >> 6); 
					nnActualSamplingRate = AACStream.sADTSSamplingRates[nnSamplingRateIndex];
					// The rate from the first ADTS header replaces the rate given through
					// setSamplingRate and is used for all PTS conversions.
					samplingRate = nnActualSamplingRate;
					nnConfig = (nnProfile) << 11 | ( nnSamplingRateIndex) << 7 | ( nnChannel) << 3;

					Log.i("MPEG VERSION: " + ((buffer[13] & 0x08) >> 3));
					Log.i("PROTECTION: " + (buffer[13] & 0x01));
					Log.i("PROFILE: " + AACStream.sAudioObjectTypes[nnProfile]);
					Log.i("SAMPLING FREQUENCY: " + nnActualSamplingRate);
					Log.i("CHANNEL: " + nnChannel);

					if (mp4muxHRV != null) {
					   mp4muxHRV.setAudioConfig(nnConfig);
					}
					if (mp4muxLRV != null) {
					   mp4muxLRV.setAudioConfig(nnConfig);
					}
				}

				if (mpts==0) {
					// The first PTS is the start delay converted from ms to sample units. For
					// example, 500 ms at 44100 Hz gives 22050.
					mpts = mpts0 - mstart_time;
					Log.w("a delta PTS0=" + mpts + " samplingRate=" + samplingRate);
					mpts = (mpts * samplingRate) / 1000L; // 1/sampling rate sec 
				}


				i = (buffer[18] & 0x03) + 1; // number of AAC frames in ADTS frame

				// One packet is added per 1400 bytes of frame length, so expected below shrinks
				// when a frame spans several packets.
				int nbpk = frameLength / MAXPACKETSIZE + 1;

				if (protection == 0) { // CRC present
					// Read CRC
					fill(12, 2); // got crc
					if (fdump_aac != null) fdump_aac.write(buffer, 12, 2); // debug
				}

				socket.updateTimestamp(ts);

				// Send an RTCP sender report every 5 seconds
				if (delta > 5000) {
					delta = 0;
					report.setRtpTimestamp(ts);
					report.setNtpTimestamp(SystemClock.elapsedRealtime());
					report.send();
				}

				sum = 0;
				// Lengths outside 1 to 1048576 bytes skip the frame, and the loop pauses 100 ms
				// before resyncing.
				if (frameLength>0 && frameLength<=1048576) {

					bbAudioSample = ByteBuffer.allocate(frameLength);

					// payload follows 12 bytes RTP header + 4 bytes AU header section
					while (sum < frameLength) {

						// Each RTP payload holds at most 1384 bytes, because 16 of the 1400 go to
						// the 12-byte RTP header and the 4-byte AU header section. Only the last
						// chunk of a frame sets the marker.
						if (frameLength-sum>MAXPACKETSIZE-16) { 
							length = MAXPACKETSIZE-16; 
						} else { 	
							// Last packet before next 0xFF
							length = frameLength-sum;
							socket.markNextPacket();
						}
						sum += length;
						//Read the data
						fill(16, length);
						if (fdump_aac != null) fdump_aac.write(buffer, 16, length); // debug 
						bbAudioSample.put(buffer, 16, length);

						buffer[12] = 0x00;  // AU-headers-length-1st byte = 0
						buffer[13] = 0x10;  // AU-headers-length-2nd byte = 16 bits
						// AU-size is the full frame length, not the chunk length. For example, 371
						// gives bytes 0x0B and 0x98.
						buffer[14] = (byte) (frameLength >> 5); // 8bit		[13:5]
						buffer[15] = (byte) (frameLength << 3); // AU-size 	[4:0]
						buffer[15] &= 0xF8;
						buffer[15] |= 0x00; // AU-Index = 0 [2:0]

						send(length + 16);  // first 16 bytes are headers!

					} // while( frame of size=frameLength ) 

					now = SystemClock.elapsedRealtime();
					// After the first frame, each frame advances the PTS by 1024 samples, one AAC
					// frame.
					if (mpts_prev!=0) {
						expected = duration;	
						mpts = mpts_prev + (long)expected; 
					}
					mpts_prev = mpts; 

					if (m_state == 2) 
					{ // send media frames

						if (mp4muxHRV == null && mp4muxLRV == null) {
								af = new AudioPacket();
								af.bb = bbAudioSample;
								// Converted from sample units to ms for the callback.
								af.pts = mpts * 1000L / samplingRate;
								af.duration = duration;
								int pos_bb = af.bb.position();
								af.bb.rewind();

								// debug -----------------------------------------
								if (VERBOSE) {
									if (af.bb.limit() > 11) {
										String sss = String.format(" pos(%d) %02x %02x %02x %02x %02x %02x %02x %02x %02x %02x %02x %02x", 
												pos_bb,
												af.bb.get(0), af.bb.get(1), af.bb.get(2), af.bb.get(3), 
												af.bb.get(4), af.bb.get(5), af.bb.get(6), af.bb.get(7), 
												af.bb.get(8), af.bb.get(9), af.bb.get(10), af.bb.get(11) );
										Log.v("AAC frame=" + af.bb + sss);																				
									}
									else {
										Log.v("=AAC frame =" + af.bb);
									}
								}

								if (media_callback != null) {
									// pass the audio frame to the media callback
										media_callback.OnMediaFrameAudio(af);
								}
						}

						if (mp4muxLRV != null) {
								ByteBuffer bbAudioSample2 = ByteBuffer.allocate(bbAudioSample.limit());
								// The put loop left the position at the limit, so it is rewound
								// before copying.
								bbAudioSample.rewind();
								bbAudioSample2.put(bbAudioSample);
								this.mp4muxLRV.putAudio(bbAudioSample2, mpts, duration);
						}

						if (mp4muxHRV != null) {
							this.mp4muxHRV.putAudio(bbAudioSample, mpts, duration);
						}							
					} 

					   // debug for average each sec
					   ++frames_in_sec; 
					   if ( (SystemClock.elapsedRealtime() - time_statis) > 1000L) {
							time_statis = SystemClock.elapsedRealtime();
							Log.v("= stat AAC fps=" + frames_in_sec);
							frames_in_sec = 0;
					   }

						// PTS
						measured = now - oldtime;
						delta += measured;
						oldtime = now;
						// Expected time per packet in ms. At 44100 Hz with one packet per frame
						// this is 1024000/44100 = 23.
						expected = 1024000/(this.samplingRate*nbpk);
						measured -= ( (lastmeasured < 2L*expected/3L) ? 2L*expected/3L-lastmeasured : 0 );
						lastmeasured = measured;
						
						// Sleeps only when little input is buffered and frames arrive faster than
						// two thirds of the expected interval.
						if (canread < 256 && measured < 2L*expected/3L) Thread.sleep(10); // small packages 

				}
				else {
					Thread.sleep(100);
					Log.e("invalid AAC sample frameLength="+frameLength);
				}

				}
				
		} catch (IOException e) {
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("ArrayIndexOutOfBoundsException: "+
					(e.getMessage()!=null?e.getMessage():"unknown error"));
			e.printStackTrace();
		} catch (InterruptedException ignore) {
		}
		
		Log.d("AAC packetizer stopped !");
	}

	// Reads exactly length bytes into buffer at offset; the end of the stream ends run().
	private void fill(int offset, int length) throws IOException {
		int sum = 0;
		while (sum < length) {
			int r = is.read(buffer, offset + sum, length - sum);
			if (r < 0) throw new IOException("end of stream");
			sum += r;
		}
	}

	private static File getOutputMediaFile(int type){
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                  Environment.DIRECTORY_MOVIES), "androidcamtrans");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // The isDirectory check covers a directory that appeared after the exists test.
            // Returns null if it cannot be created.
            if (! mediaStorageDir.mkdirs() && ! mediaStorageDir.isDirectory()){
                Log.e("failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_AUDIO_AAC) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            "IMG_"+ timeStamp + ".aac");
        } else { mediaFile = null; }
        return mediaFile;
    }

	
}
