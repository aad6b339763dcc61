/*
 * Reads a stream in which each H.264 NAL unit carries a 4-byte big-endian length prefix, and
 * passes each NAL unit to the superclass send() either whole or split into FU-A fragments. start()
 * resets the shared timing state and launches a worker thread. Its run() skips to the first 'mdat'
 * box and then calls send() in a loop. send() also rebuilds every NAL unit behind a 00 00 00 01
 * start code and queues it in stat_list_frames. send_ready_frames() later stamps the queued frames
 * with evenly spaced 90 kHz PTS values and hands them to the media callback or the MP4 muxers,
 * while pause() and stop() drain the queue and end the worker.
 */
package veg.mediacapture.sdk.streaming.rtp;

import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import veg.mediacapture.sdk.MLog;
import veg.mediacapture.sdk.MediaCapture;
import veg.mediacapture.sdk.streaming.mp4.VideoFrame;

/**
 *   
 *      0                   1                   2                   3
 *      0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 *      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *      |F|NRI|  Type   | a single NAL unit ... |
 *      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *      |... NAL unit | |
 *      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+ |
 *      | | |
 *      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *      | RTP Header |
 *      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * 
 *      0                   1                   2                   3
 *      0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 *      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *      | FU indicator | FU header | |
 *      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *      | | |
 *      | FU payload | |
 *      | | |
 *      | +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *      | :...OPTIONAL RTP padding | |
 *      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 * 
 *      0 1 2 3 4 5 6 7 8 9 0 1 2 3 4
 *      +-+-+-+-+-+-+-+-+ +-+-+-+-+-+-+-+-+ +-+-+-+-+-+-+-+-+
 *      | FU indicator | | FU header | | optional RTP padding |
 *      +-+-+-+-+-+-+-+-+ +-+-+-+-+-+-+-+-+ +-+-+-+-+-+-+-+-+
 * 
 *      +---------------+
 *      |0|1|2|3|4|5|6|7|
 *      +-+-+-+-+-+-+-+-+
 *      |S|E|R| Type |
 *      +---------------+
 * 
 *      R is a reserved bit and MUST be equal to 0.
 * 
 */
public class H264Packetizer extends AbstractPacketizer implements Runnable {
	public final static String TAG = "H264Packetizer";
	public final static int LOG_LEVEL = 2;
	static MLog Log = new MLog(TAG, LOG_LEVEL);	

	/**
	 * Upper size of one outgoing packet; payload limits below subtract the 12 bytes kept before
	 * offset 12 in buffer and, for FU-A, the 2-byte indicator and header, giving 1386.
	 */
	private final static int MAXPACKETSIZE = 1400;

	public final static int MEDIA_TYPE_IMAGE = 1;
	public final static int MEDIA_TYPE_VIDEO_264 = 2;
	public final static int MEDIA_TYPE_VIDEO_MP4 = 3;
	
	private Thread t = null;
	/**
	 * Counts the NAL header byte too, so the data after the header is naluLength-1 bytes.
	 */
	private int naluLength = 0;
	/**
	 * Mean duration of a send() call taken from stats; send() adds it to ts before each NAL unit.
	 */
	private long delay = 0;
	private Statistics stats = new Statistics();
	private RandomAccessFile fdump_mp4 = null, fdump_264 = null;
	private int frame_num = 0;
	
	public H264Packetizer() throws IOException {
	}

	boolean is_sps_pps_sent = false;
	MPEG2TSWriter mpegts = null;
	
	long mstart_time = 0;
	
	/**
	 * Must precede any data flow: resets the PTS base, counters and queue, and sets the running
	 * state. A worker thread is created only when t is null, so calling start() twice reuses the
	 * running thread.
	 */
	@Override
	public void start(long start_time) throws IOException {
		is_sps_pps_sent = false;
		mpts = 0;
		mstart_time = start_time;
		frame_num = 0;
		frames_in_sec = 0;
		time_statis = mstart_time;
		tot_duration = 0;
		stat_list_frames.clear();
		stat_start_time = 0;
		m_state = 2; // running
		is_data_ready = false;
		is_check_required = false;
        if (fdump_264==null) {
        }
        
        if (fdump_mp4==null) {
        }
		
        if (mpegts!=null)
        	mpegts.start();
        
		if (t==null) {
			t = new Thread(this);
			t.start();
		}
	}
	
	@Override
	public void stop() {
		Log.d("=>stop");

		try {
			this.is.close();
		} catch (IOException e) {
		}
		t.interrupt();
		t = null;
		
		if (mpegts!=null) {
			mpegts.stop();
		}
		
		if (fdump_264 != null) {
			try {
				fdump_264.close();
			} catch (IOException e) {
				Log.e("Couldn't close fdump_264");
			}
			fdump_264 = null;
		}

		if (fdump_mp4 != null) {
			try {
				fdump_mp4.close();					
			} catch (IOException e) {
				Log.e("Couldn't close fdump_mp4");
			}
			fdump_mp4 = null;
		}
		m_state = 0; // idle
		Log.d("<=stop");
	}
	
	@Override
	public void pause() {
		Log.d("=>pause");
		m_state = 1; // stopping
		int cnt = 0;
		
		while (m_state!=0 && stat_list_frames.size()!=0) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (cnt%100==0)
				Log.i("=pause m_state="+m_state+ " frames="+stat_list_frames.size());
			cnt++;
		}
		Log.d("<=pause");
	}

	/**
	 * mpts is the PTS for the next flushed frame, in 90 kHz units after the first NAL unit; zero
	 * means timing has not started yet.
	 */
	long mpts = 0, tot_duration = 0, time_statis = 0;
	int frames_in_sec = 0;
	/**
	 * is_data_ready turns true after the first valid NAL unit; is_check_required turns true after
	 * a resync, and from then on every NAL unit gets the header check in send().
	 */
	boolean is_data_ready = false, is_check_required = false;
	
	ArrayList<VideoFrame> stat_list_frames = new ArrayList<VideoFrame>();			
	/**
	 * Frames are flushed once the queue holds stat_max_frames_in_list frames and more than
	 * stat_buf_limit ms have passed since stat_start_time.
	 */
	int stat_max_frames_in_list = 30;
	long stat_start_time = 0, stat_start_time0 = 0, stat_buf_limit = 1000;
	long time_start_gc = 0;
	
	@Override
	public boolean is_data_ready() {
		return is_data_ready;
	}
	
	@Override
	public void run() {
		long duration = 0, delta = 10 * 1000;
		
		// skip till 1ST 'mdat'
		try {
			// Scans for 'm' and compares the next three bytes with "dat", leaving the stream just
			// after the mdat type, where the first length prefix is expected.
			byte[] b1 = new byte[4];
			while (true) {
				if (is.read() == 'm') {
					is.read(b1, 0, 3);
					if (b1[0] == 'd' && b1[1] == 'a' && b1[2] == 't')
						break;
				}
			}
		} catch (IOException e) {
			Log.e("Couldn't skip mp4 header :/");
			return;
		}

		try {
			while (!Thread.interrupted()) {

				long oldts = SystemClock.elapsedRealtime();
				
				// Opens a new timing window for send_ready_frames() when the queue is empty and no
				// window is running.
				if (stat_list_frames.size()==0
						&& stat_start_time==0)
					stat_start_time = oldts;
				
				// Keeps reporting elapsed time every 500 ms while the stream is still being
				// searched for its first valid NAL unit.
				if (!is_data_ready &&
						SystemClock.elapsedRealtime() - time_statis > 500 && m_state==2) {
					time_statis = SystemClock.elapsedRealtime();
					if (media_callback!=null) {
						media_callback.OnUpdateDuration(time_statis-mstart_time, false);
					}						
				}
				
				send();
								
				duration = SystemClock.elapsedRealtime() - oldts;
				delta += duration;
				if (delta>5000) {
					delta = 0;
				}

				stats.push(duration);
				delay = stats.average();

				// While stopping, the queue is flushed on every pass, whatever its size or age.
				if (m_state == 1) {
					send_ready_frames();
				}
			}
		} catch (IOException e) {
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		Log.d("H264 packetizer stopped !");
	}

	/**
	 * Handles one NAL unit per call. It reads the length prefix into buffer[12..15] and validates
	 * or resynchronises. It sends SPS/PPS once, then puts the NAL unit at buffer[12] for the
	 * superclass send.
	 */
	private void send() throws IOException, InterruptedException {
		int sum = 1;
		int type = 0;
	    
	    // We'll skip the 4 bytes of the mpeg4 header box, but so we have to read the length of the NALU, wich is storeD on those 4 bytes
	    fill(12,4);
	    // Annex B start code prepended to SPS, PPS and every queued NAL unit.
	    byte[] tbuff = new byte[4];
	    tbuff[0] = 0;
	    tbuff[1] = 0;
	    tbuff[2] = 0;
	    tbuff[3] = 1;
	    // Big-endian prefix; for example, bytes 00 00 05 DC give 1500.
	    naluLength = (int) ( (0xff & buffer[15]) | (0xff & buffer[14])<<8 | (0xff & buffer[13])<<16 | (0xff & buffer[12])<<24) ;
		
	    if (is_data_ready == false || is_check_required) {

	    	boolean is_first_search = false;
	    	
	    	if (!is_data_ready && !is_check_required)
	    		is_first_search = true;

	    	// Saved now because the next fill overwrites buffer[12] with the NAL header byte.
	    	byte first_byte = buffer[12];
	    	byte second_byte = buffer[13];
	    	
	    	fill(12,1);
	    	type = buffer[12] & 0x1F;
	    	
	    	// A zero first byte and zero high nibble in the second keep the length below 2^20. The
	    	// first search also demands type 5 (IDR), and later checks accept 5 or 1. Example:
	    	// prefix 00 00 05 DC with header 0x65 passes, while a prefix starting 0x12 starts the
	    	// byte scan.
	    	if (first_byte!=0 || (second_byte &0xF0) != 0
	    			|| (is_first_search && type != 5) || (!is_first_search && !(type == 5 || type == 1))) {
	    	
	    		Log.i("=>send H264 finding H264 startcode");
	    		// Reads single bytes until a zero is followed by a byte with zero high nibble and
	    		// a header that is exactly 0x65 on the first search, or of type 5 or 1 later. The
	    		// header at buffer[16] is then moved to buffer[12], where the rest of send()
	    		// expects it.
	    		while (m_state==2) {
	    			is.read(buffer, 12, 1);
	    		
	    			if (buffer[12]==0) {
	    				is.read(buffer, 13, 4);
	    				if ((buffer[13] & 0xF0)==0) {
	    					if ((is_first_search && buffer[16]==0x65)
	    							|| ((!is_first_search) && ((buffer[16]&0x1F)==5 || (buffer[16]&0x1F)==1))) {
	    						type = buffer[16] & 0x1F;
	    						naluLength = (int) ( (0xff & buffer[15]) | (0xff & buffer[14])<<8 | (0xff & buffer[13])<<16 | (0xff & buffer[12])<<24) ;
	    						buffer[12] = buffer[16];
	    						
	    						is_check_required = true; //we have broken packet, so lets do additional check later (this is special case)
	    				   
	    						break;
	    					}
	    				}
	    			}
	    		}
	    		Log.i("<=send H264 finding H264 startcode. type="+type+" naluLength="+naluLength);
	    		
	    		// Pausing or stopping during the scan ends the call without sending anything.
	    		if (m_state != 2)
	    			return;
	    	}
	    }
		is_data_ready = true;
	    // Runs only for the first sent NAL unit: its arrival time, relative to mstart_time,
	    // becomes the PTS base.
	    if (this.mpts==0) {
	    	
			stat_start_time = SystemClock.elapsedRealtime();
			stat_start_time0 = stat_start_time;
			this.mpts = stat_start_time - mstart_time;
						
			// With AV sync off, the queue is flushed as soon as more than 100 ms have passed,
			// regardless of frame count.
			if (mConfigMain!=null && !mConfigMain.isUseAVSync()) {
				stat_buf_limit = 100;
				stat_max_frames_in_list = 0;
				Log.w("v avsync off");
				
			} else {
				// Example: a first NAL unit 1500 ms after mstart_time gives mpts 500, and the
				// queue then waits 2000 ms; the multiplication by 90 below gives 45000.
				if (this.mpts>1000) {
					this.mpts -= 1000;
					stat_buf_limit = 2000;
				}
			}
			int canread = this.is.available();
			int ms_buff = 0;
			Log.w("v delta PTS0="+this.mpts
					+" mbitrate="+mbitrate
					+" ms_buff="+ms_buff
					+" avail="+canread);

			// convert ms to 90 kHz clock units
			this.mpts *= 90;
	    }
			
	    // Zero means the check path was skipped, so the header byte has not been read yet.
	    if (type == 0) {
	    	fill(12,1);
	    	type = buffer[12] & 0x1F;
	    }
	    
	    // Retried on every call until mconfig is set, then done once.
	    if (!this.is_sps_pps_sent) {
	
			if (mconfig != null) {
				String ssps = mconfig.getB64SPS();
				String spps = mconfig.getB64PPS();
				byte[] bsps = android.util.Base64.decode(ssps, Base64.DEFAULT);
				byte[] bpps = android.util.Base64.decode(spps, Base64.DEFAULT);

				// Without muxers, SPS and PPS go to the callback as one key frame (start code,
				// SPS, start code, PPS) with flags 4 and frame_num 0.
				if (mp4muxHRV == null && mp4muxLRV==null) {
					VideoFrame vf = new VideoFrame();
					vf.framebuf = ByteBuffer
							.allocate(tbuff.length + bsps.length + tbuff.length + bpps.length);
					vf.framebuf.put(tbuff);
					vf.framebuf.put(bsps);
					vf.framebuf.put(tbuff);
					vf.framebuf.put(bpps);
					vf.framebuf.rewind();
					vf.flags = 4;
					vf.is_key = true;
					vf.frame_size = tbuff.length + bsps.length + tbuff.length + bpps.length;
					vf.frame_num = 0;
					if (media_callback!=null) {
						media_callback.OnMediaFrameVideo(vf);
					}
				}
				
 				// Each muxer gets SPS and PPS as separate buffers, each behind its own start code.
 				if (mp4muxHRV!=null) {
 					
 					ByteBuffer bbSPS = ByteBuffer.allocate(tbuff.length + bsps.length);
 					bbSPS.put(tbuff);
 					bbSPS.put(bsps);
 					mp4muxHRV.putSPS(bbSPS);

 					ByteBuffer bbPPS = ByteBuffer.allocate(tbuff.length + bpps.length);
 					bbPPS.put(tbuff);
 					bbPPS.put(bpps);
 					mp4muxHRV.putPPS(bbPPS);
 				}
 				
				if (mp4muxLRV!=null) {
					
 					ByteBuffer bbSPS = ByteBuffer.allocate(tbuff.length + bsps.length);
 					bbSPS.put(tbuff);
 					bbSPS.put(bsps);
 					mp4muxLRV.putSPS(bbSPS);

 					ByteBuffer bbPPS = ByteBuffer.allocate(tbuff.length + bpps.length);
 					bbPPS.put(tbuff);
 					bbPPS.put(bpps);
 					mp4muxLRV.putPPS(bbPPS);
 				}
 				
				this.is_sps_pps_sent = true;
				Log.w("v first ms="+(SystemClock.elapsedRealtime()-mstart_time));
			}
		}
	    
	    //send RTP hdr
	    ts += delay;
	    // ts is advanced in milliseconds and multiplied by 90 for the socket's 90 kHz timestamp.
	    socket.updateTimestamp(ts*90);
	    
	    // Lengths of zero or above 2 MiB are treated as invalid; the else branch sleeps 100 ms
	    // instead of sending.
	    if (this.naluLength>0 && this.naluLength <=1048576*2) {
			// Sized for the start code plus the whole NAL unit, header included, so it is exactly
			// full once every payload byte is copied.
			ByteBuffer bbFrame = ByteBuffer.allocate(tbuff.length + this.naluLength);
			bbFrame.put(tbuff);
			bbFrame.put(buffer, 12, 1);
		
			// Small NAUL unit => Single NAL unit
			if (this.naluLength <=MAXPACKETSIZE-12-2) {
				// Reads the rest after the header, so buffer[12..] holds the full NAL unit and the
				// send length is naluLength plus the 12 bytes before it.
				fill(13, this.naluLength-1);
				bbFrame.put(buffer, 13, this.naluLength-1);
				bbFrame.rewind();
				// While stopping, packets still go out but are no longer queued.
				if (m_state == 2) {
					VideoFrame vf = new VideoFrame();
					vf.framebuf = bbFrame;
					vf.is_key = (type!=1);
					vf.frame_size = this.naluLength;
					vf.frame_num = frame_num;
					frame_num++;
					stat_list_frames.add(vf);
				}
				socket.markNextPacket();
				super.send(this.naluLength+12);
			} else {
				// Large NAL unit => Split nal unit
				// Set FU-A header
				buffer[13] = (byte) (buffer[12] & 0x1F); // FU HEADER
				buffer[13] += 0x80; // Start bit
				// Set FU-A indicator
				buffer[12] = (byte) ((buffer[12] & 0x60) & 0xFF); // FU
				buffer[12] += 28; // FU-A type

				// sum starts at 1 because the original header byte is not part of the FU payload.
				// A 1500-byte NAL unit is sent as 1386 and 113 payload bytes, in packets of 1400
				// and 127 bytes, and the second carries FU header 0x45.
				while (sum < this.naluLength) {
					int readsz = MAXPACKETSIZE-12-2; //max rtp packet with FU header
				if (this.naluLength-sum < readsz) {
					readsz = this.naluLength-sum;
				}
				int len = fill(14, readsz);
				if (len < 0) return;
				
				sum += len;
					// Last packet before next NAL
				if (sum >= this.naluLength) {
					// End bit on
					buffer[13] += 0x40;
					socket.markNextPacket();
				}
				bbFrame.put(buffer, 14, len);
				super.send(len+12+2);
				// Switch start bit
				buffer[13] = (byte) (buffer[13] & 0x7F);
				}

				// Queued only after every fragment has been copied into bbFrame.
				if (m_state == 2) {
					bbFrame.rewind();
					VideoFrame vf = new VideoFrame();
					vf.framebuf = bbFrame;
					vf.is_key = (type!=1);
					vf.frame_size = this.naluLength;
					vf.frame_num = frame_num;
					frame_num++;
					stat_list_frames.add(vf);
				}
			}//else
			
			send_ready_frames();
			
			// Forces a garbage collection at most once every 30 s of sending.
			if (time_start_gc==0)
				time_start_gc = SystemClock.elapsedRealtime();
			else {
				long t_cur = SystemClock.elapsedRealtime();
				if (t_cur - time_start_gc > (30*1000)) {
					System.gc();
					time_start_gc = t_cur;
					Log.v("=== FORCE GC!!! ====");
				}
			}
			
			frames_in_sec++;
			// Reports elapsed time and resets the frame counter every 500 ms while running.
			if (SystemClock.elapsedRealtime() - time_statis > 500 &&
					m_state==2) {
				
				time_statis = SystemClock.elapsedRealtime();
				frames_in_sec = 0;

				if (media_callback!=null) {
					media_callback.OnUpdateDuration((time_statis-mstart_time), false);
				}
			}
			
	    } else {
			Log.v("=send."
							+ " invalid packet. it's possible closing."
					+ " type="+type
					+ " naluLength="+this.naluLength
					);
			Thread.sleep(100);
		}
		
	}

	/**
	 * Flushes stat_list_frames when stopping, or when the queue is large and old enough. The
	 * elapsed t_delta is spread evenly, so successive PTS values step by 90*t_delta divided by the
	 * queue size.
	 */
	private void send_ready_frames() {
		
		long now = SystemClock.elapsedRealtime();
		
		long t_delta = now - stat_start_time;
		
		// If the clock went backwards, the window restarts without flushing.
		if (t_delta<0) {
			Log.e("send_ready_frames clock reverted t_delta="+t_delta);
			stat_start_time = now;
			return;
		}
		
		if (m_state != 0 && stat_list_frames.size()>0) {
			
			// && binds tighter than ||, so stopping flushes regardless of queue size and age.
			if (m_state == 1 || 
						stat_list_frames.size()>=stat_max_frames_in_list
						&& t_delta > stat_buf_limit) {
					
					if (t_delta<=0) {
						t_delta = 1000;
						Log.e("v t_delta<=0 ="+t_delta);
					}
					
					int frame_cnt = 0, frame_size = 0;;
					// per-frame duration in 90 kHz units
					long duration = 90 * t_delta / stat_list_frames.size();
					
					int cnt=0;
					for (VideoFrame vf : stat_list_frames) {
						++cnt;
						if (vf==null)
							break;

						vf.pts = mpts;
						
						// The callback receives pts converted back to milliseconds by dividing by
						// 90.
						if (mp4muxHRV==null && mp4muxLRV==null) {
							vf.framebuf.rewind();
							vf.pts /= 90;
							if (media_callback!=null) {
								media_callback.OnMediaFrameVideo(vf);
							}
						}
						
						if (mp4muxHRV!=null) {
							// The HRV muxer receives a frame with its own copied buffer, whereas
							// the LRV muxer receives vf itself.
							VideoFrame vf2 = new VideoFrame(vf); 
							vf2.framebuf = ByteBuffer.allocate(vf.framebuf.limit());
							vf.framebuf.rewind();
							vf2.framebuf.put(vf.framebuf);
							// Flag 2 marks the last queued frame when the queue is flushed because
							// of stopping.
							if (m_state==1 && cnt==stat_list_frames.size())
								vf2.flags |= 2; // last frame before stop
							mp4muxHRV.putFrame(vf2);
						}

						if (mp4muxLRV!=null) {
							vf.framebuf.rewind();
							if (m_state==1 && cnt==stat_list_frames.size())
								vf.flags |= 2; // last frame before stop
							mp4muxLRV.putFrame(vf);
						}
						
						mpts+=duration;
						frame_cnt++;
						frame_size += vf.frame_size;
					}
					
					// The next window is measured from this flush.
					stat_list_frames.clear();
					stat_start_time = now;

					Log.v(	"stat H264 max_f=" + stat_max_frames_in_list
							+" stat_buf="+stat_buf_limit
							+ " delta send tP=" + MediaCapture.get_clip_str2(mpts/90/1000)
							+ " tR=" + MediaCapture.get_clip_str2((time_statis - mstart_time)/1000)
							+ " f=" + frame_cnt 
							+ " sbits=" + (frame_size * 8)
							+ " period=" + t_delta
							+" fdur="+duration
							);
				}
		}
	}
	
	
	/**
	 * Loops over short reads until exactly length bytes sit at buffer[offset..]; end of stream
	 * throws IOException, which ends run(); otherwise returns length.
	 */
	private int fill(int offset,int length) throws IOException {
		
		int sum = 0, len;

		while (sum<length) {
			len = is.read(buffer, offset+sum, length-sum);
			if (len<0) {
				throw new IOException("End of stream");
			}
			else sum+=len;
		}

		return sum;
	}
	
	
	
	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int type){
	    // To be safe, you should check that the SDCard is mounted
	    // using Environment.getExternalStorageState() before doing this.

	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	              Environment.DIRECTORY_MOVIES), "androidcamtrans");
	    // This location works best if you want the created images to be shared
	    // between applications and persist after your app has been uninstalled.

	    // Create the storage directory if it does not exist
	    File mediaFile = null;
	    // A failed mkdirs() is accepted when the directory exists by then; otherwise null is
	    // returned.
	    if (! mediaStorageDir.exists()){
	        if (! mediaStorageDir.mkdirs()){
	            if (! mediaStorageDir.isDirectory()) {
	                Log.e("failed to create directory");
	                return mediaFile;
	            }
	        }
	    }

	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    // The name uses the local time as yyyyMMdd_HHmmss; an unknown type returns null.
	    if (type == MEDIA_TYPE_IMAGE){
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	        "IMG_"+ timeStamp + ".jpg");
	    } else if(type == MEDIA_TYPE_VIDEO_264){
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	        "VID_"+ timeStamp + "HRV.264");
	    } else if(type == MEDIA_TYPE_VIDEO_MP4){
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	        "VID_"+ timeStamp + "HRV.mp4");
	    } else {
	    	return null;
	    }

	    return mediaFile;
	}	
}
