/*
 * Turns a stream of H.264 frames into small RGBA frames at a reduced rate, and saves key frames as
 * JPEG images. putFrame appends frames to listFrames_in264, and run, on its own thread, feeds them
 * to a MediaCodec decoder that renders onto an OutputSurface. The decoded image is drawn and read
 * back with glReadPixels into a pooled direct buffer, then appended to listFrames_outRGBA.
 * EncodeThread drains that list in order through encode_frame, which hands each buffer to the
 * capture callback. putSPSPPS must run before the first key frame reaches the decoder, and stop
 * joins both threads before it releases the decoder.
 */
package veg.mediacapture.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.cts.OutputSurface;
import android.media.cts.OutputSurface16;
import android.media.cts.OutputSurface18;
import android.opengl.GLES20;
import android.os.Build;

import au.notzed.jjmpeg.AVCodec;
import au.notzed.jjmpeg.AVCodecContext;
import au.notzed.jjmpeg.AVFrame;
import au.notzed.jjmpeg.SwsContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

import veg.mediacapture.sdk.streaming.mp4.VideoFrame;

/**
 * The class's own run method is the decode thread. The inner EncodeThread is the consumer, and the
 * two threads share only the two frame lists and the buffer ring counters.
 */
public class TranscodeVideo implements Runnable {
    static final String TAG = "TranscodeVideo";
    static MLog Log = new MLog(TAG,2);
	public static final int LOG_LEVEL = 2;

	boolean VERBOSE = false;    // Lots of logging
    /**
     * Read by both worker threads as their loop condition, so clearing it in stop ends both loops.
     */
    volatile boolean is_started = false;
    boolean is_paused = false;
    String mImgFile = null;
    /**
     * Set to 1 in the finally block of run; stop polls it to know the decode thread has left its
     * loop.
     */
    volatile int t_is_finished = 0;
    Context mContext = null;
    MediaCaptureConfig mConfig = null;
    MediaCaptureCallback mCallback = null;
    /**
     * Re-armed by SetImgFile. It is cleared once a thumbnail copy exists, so at most one thumbnail
     * is written per SetImgFile call.
     */
    boolean is_thumb_needed = true;

    /**
     * The input size configures the decoder. The output size sets the OutputSurface, the
     * glReadPixels area and the pool buffer size.
     */
    int mWidthIn = 1280, mHeightIn = 720;
    int mWidthOut = 256, mHeightOut = 144;
    /**
     * Target output rate. A value of 0 or less turns off the pts spacing and frame skipping in
     * decode_release_frames.
     */
    double mFpsOut = 2;
    int mframe_num = 0;
    String mFormatOut = null;

    /**
     * pts_for_fps anchors the output timeline, pts_for_fps_prev holds the last pts handed out on
     * it, and pts_encode_prev holds the previous raw pts, used only for jerk logs.
     */
    long pts_for_fps = 0, pts_for_fps_prev = 0, pts_encode_prev = 0;

    /**
     * Input queue in arrival order. On each VideoFrame, flag bit 1 means already queued to the
     * decoder and bit 2 means end of stream.
     */
    CopyOnWriteArrayList<VideoFrame> listFrames_in264 = null;
    /**
     * Decoded RGBA frames waiting for EncodeThread. The decode loop stops feeding the decoder
     * while it holds 25 or more.
     */
    CopyOnWriteArrayList<VideoFrame> listFrames_outRGBA;

    // dec
    final int TIMEOUT_USEC = 1000;
    /**
     * Created lazily by init_decode on the first key frame and set back to null by decode_term, so
     * a later key frame re-creates it.
     */
    private MediaCodec decoder = null;
    /**
     * Result of the previous awaitNewImage. Two failures in a row make decode_release_frames tear
     * the decoder down.
     */
    private boolean decoder_is_ok = true;
    /**
     * Legacy buffer arrays indexed by the slot numbers that dequeueInputBuffer and
     * dequeueOutputBuffer return.
     */
    ByteBuffer[] dec_inputBuffers;
    ByteBuffer[] dec_outputBuffers;
    /**
     * Counts decoder outputs, including those skipped after rendering, and drives the every-30
     * log.
     */
    int decoded_num = 0;
    MediaFormat dec_outFormat = null;
    /**
     * Codec configuration bytes passed as csd-0. They must be set before init_decode runs.
     */
    ByteBuffer dec_spspps = null;
    /**
     * Toggled in decode_release_frames. While true, even-numbered non-key frames are dropped after
     * decoding.
     */
    boolean is_performance_skip = false;
    // dec frame buffer
    public static final int SDEC_BB_COUNT = 30;
    /**
     * Static, so every instance shares one ring of buffers and reallocates it for the largest
     * output size seen.
     */
    public static ByteBuffer[] sdec_bb = null;
    /**
     * sdec_bb_c counts outstanding buffers and sdec_bb_t is the next slot to hand out.
     * sdec_last_frame records the frame_num of the last frame queued for output.
     */
    int sdec_bb_c = 0, sdec_bb_t = 0, sdec_last_frame = 0;
    // enc
    AVCodec encoder = null;
    AVCodecContext encoder_context = null;
    AVFrame encoder_picture_YUV420P = null; // out frame
    AVFrame encoder_picture_RGBA = null; // in frame
    SwsContext encoder_sws = null;
    ByteBuffer encoder_outbuf = null;
    /**
     * Kept across stop and start, so a restart reuses the same Runnable with a new Thread.
     */
    EncodeThread encoder_thread = null;
    /**
     * Set back to null in stop so the next start spawns fresh threads.
     */
    private Thread t = null;
    private Thread t_encoder = null;
    /**
     * Set by EncodeThread when its loop ends, whether it ends normally or by interrupt.
     */
    volatile int t_is_finished_encoder = 0;
    int mLRVBitrate = 375000;
    /**
     * JPEG quality, 0 to 100, passed straight to Bitmap.compress.
     */
    int mImgQuality = 70;
    /**
     * Incremented per frame and printed with the once-a-second stats. Only start resets them.
     */
    int dec_frames_in_sec = 0, enc_frames_in_sec = 0;
    /**
     * Milliseconds compared against System.currentTimeMillis, so the time_start passed to start
     * must use the same clock.
     */
    long time_statis = 0;

	/**
	 * Reads every size, rate and format from the config once. Later config changes do not reach
	 * this object.
	 */
	public TranscodeVideo(Context context, MediaCaptureConfig config, MediaCaptureCallback callback) {
        mContext = context;
        mConfig = config;
        mCallback = callback;

        mWidthIn = mConfig.getVideoWidth();
        mHeightIn = mConfig.getVideoHeight();
        mWidthOut = mConfig.getTransWidth();
        mHeightOut = mConfig.getTransHeight();
        mFpsOut = mConfig.getTransFps();
        mFormatOut = mConfig.getTransFormat();
        Log.i("=Transcode video mWidthIn=" + mWidthIn + " mHeightIn=" + mHeightIn +
                " mWidthOut=" + mWidthOut + " mHeightOut=" + mHeightOut + " mFpsOut=" + mFpsOut +
                " mFormatOut="+ mFormatOut);
	}

    public void SetImgFile(String sFile) {
	    // Keeps only the directory part of the path and appends the IMG_ prefix; for example,
	    // /sdcard/rec/a.mp4 gives /sdcard/rec/IMG_. A path with no separator leaves mImgFile
	    // unchanged, and while mImgFile is null no JPEGs are written.
	    int idx = sFile.lastIndexOf(File.separator);
	    if(idx != -1){
            mImgFile = sFile.substring(0,idx);
            mImgFile = mImgFile + File.separator;
            mImgFile = mImgFile + "IMG_";
            Log.v("imgfile="+mImgFile);
            is_thumb_needed = true;
        } else {
            Log.e("<=SetImgFile invalid file=" + sFile);
        }
    }

    public void SetImgQuality(int iQuality) {
        mImgQuality = iQuality;
    }

    public void SetLRVBitrate(int iBitrate) {
        mLRVBitrate = iBitrate;
    }

    /**
     * Applied only while started and while the YUV frame exists; otherwise the value is dropped,
     * not stored for later.
     */
    public void SetCURBitrate(int iBitrate) {
        if(is_started && encoder_picture_YUV420P != null)
            encoder_picture_YUV420P.set_bitrate_enc(iBitrate);
    }

    public boolean is_started() {
        return is_started;
    }

    /**
     * Calling start twice has no further effect. Counters and both queues are reset, and the
     * queues exist before is_started becomes true, so putFrame never sees a null list.
     */
    public void start(long time_start) {
        if(!is_started) {
            Log.i("=>Transcode start");
            dec_frames_in_sec = 0; enc_frames_in_sec = 0;
            time_statis = time_start;
            pts_for_fps = 0;pts_for_fps_prev = 0;
            sdec_bb_c = 0;sdec_bb_t = 0;
            listFrames_in264 = new CopyOnWriteArrayList<>();
            listFrames_outRGBA = new CopyOnWriteArrayList<>();
            // Set before the threads start, because both loops exit at once if they find it false.
            is_started = true;
            t_is_finished = 0; t_is_finished_encoder = 0;
            // The thread fields are null after stop, so each start launches both threads again.
            if(encoder_thread == null)
                encoder_thread = new EncodeThread();
            if(t_encoder == null) {
                t_encoder = new Thread(encoder_thread);
                t_encoder.start();
            }
            if(t == null) {
                t = new Thread(this);
                t.start();
            }
            Log.i("<=Transcode start");
        }
    }

    /**
     * Clears is_started, then busy-waits in 5 ms steps with no timeout, first for the decode
     * thread and then for the encoder thread. The decoder is released only after both have
     * stopped, so no thread is still using it.
     */
    public void stop() {
        if(is_started) {
            Log.i("=>Transcode stop");
            is_started = false;
            int cnt = 0;
            // The log fires every 100 polls, roughly every half second, while waiting.
            while(t_is_finished == 0) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(cnt % 100 == 0)
                    Log.i("=transcode stop dec");
                cnt++;
            }
            // By now run has already returned; the interrupt only ends any sleep still pending.
            t.interrupt();
            t = null;
            cnt = 0;
            // waiting encoder finish
            while (t_is_finished_encoder == 0) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(cnt % 100 == 0)
                    Log.i("=transcode stop enc");
                cnt++;
            }
            t_encoder.interrupt();
            t_encoder = null;

            // Releases the MediaCodec and the OutputSurface. It runs after the decode thread has
            // ended, so no dequeue call can race it.
            decode_term();

            // The encoder objects are disposed only when encoder is non-null; otherwise the fields
            // stay as they were.
            if(encoder != null){
                if(encoder_picture_YUV420P != null)
                    encoder_picture_YUV420P.dispose();
                encoder_picture_YUV420P = null;
                if(encoder_picture_RGBA != null)
                    encoder_picture_RGBA.dispose();
                encoder_picture_RGBA = null;
                if(encoder_sws != null)
                    encoder_sws.dispose();
                encoder_sws = null;
                if(encoder_context != null){
                    encoder_context.close();
                    encoder_context.dispose();
                }
                encoder_context = null;
                encoder.dispose();
                encoder = null;
            }

            Log.i("<=Transcode stop");
        }
    }

    /**
     * Blocks the caller until both queues drain or their threads have ended. Each poll lasts 5 ms,
     * so the limit of 1000 polls gives up after about 5 seconds.
     */
    public void pause() {
        int cnt = 0;
        is_paused = true;
        // is_started is tested first, so before start the null lists are never touched.
        while (is_started && (t_is_finished == 0 && listFrames_in264.size()>0 ||
                t_is_finished_encoder == 0 && listFrames_outRGBA.size()>0) ){
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
            if(cnt % 10 == 0) {
                Log.i("pausing tdec=" + t_is_finished + " in_frames=" + listFrames_in264.size() +
                        " tenc=" + t_is_finished_encoder + " out_frames=" + listFrames_outRGBA.size());
            }
            // This cap ends the wait even if frames keep arriving.
            if(++cnt > 1000) {
                Log.e("<=pausing has broken");
                break;
            }
        }
        is_paused = false;
    }

	/**
	 * Walks listFrames_in264 by index, submitting each unqueued frame to the decoder and pulling
	 * at most one output per pass. It wraps to index 0 at the end of the list, because frames are
	 * removed from the list only once their decoded output appears or they are dropped.
	 */
	@Override
	public void run() {
// decodes queued H264 frames to RGBA frames for EncodeThread
        Log.v("=>run");
        // attempts counts consecutive -1 results from decode_release_frames. Past 100, the whole
        // input queue is discarded and the decoder flushed.
        int attempts = 0, frame_num = 0;
        // Once set, every frame is dropped until a key frame arrives while the backlog is under
        // 500.
        boolean is_drop_gop = false;

        try{
            while (!Thread.interrupted() && is_started) {
                try {
                    // READ FROM INPUT FRAMES BUFFERS
                    int dec_ret = 0;
                    int idx = 0;
                    VideoFrame vf = null;
                    // is_processed_all means the last frame visited was already queued and marked
                    // end of stream. On wrap, the loop then drains the decoder instead of looking
                    // for new input.
                    boolean is_processed_all = false, is_wait_enc = false;
                    while (is_started && listFrames_in264.size() > 0) {
                        // Prints the stats about once a second. It warns when either queue holds
                        // more than 100 frames.
                        if (System.currentTimeMillis() - time_statis > 1000) {
                            time_statis = System.currentTimeMillis();
                            if(listFrames_in264.size() > 100 || listFrames_outRGBA.size() > 100)
                                Log.e("stat TR buffers b_in=" + listFrames_in264.size() +
                                        " cnt_out=" + listFrames_outRGBA.size());
                            Log.i("stat TR dec=" + dec_frames_in_sec + " enc=" + enc_frames_in_sec +
                                    " dec_num=" + decoded_num +
                                    " b_in="+listFrames_in264.size()+" b_out="+listFrames_outRGBA.size());
                        }
                        // Removals shrink the list under the cursor, so the cursor is
                        // range-checked before each get.
                        if(idx < 0 || idx >= listFrames_in264.size()) {
                            // end of input buffer: restart from the first frame
                            if(is_processed_all){
                                // MediaCodec.INFO_TRY_AGAIN_LATER equals -1, so -1 here means
                                // either no output within 1 ms or an exception during rendering.
                                dec_ret = decode_release_frames();
                                if (-1 == dec_ret) {
                                    // Here the input queue is cleared as well, so frames waiting
                                    // for a drained end of stream are discarded.
                                    if (++attempts > 100) {
                                        Log.e("cannot decode 1 frame SKIP frame_num=" + frame_num + " attempts=" + attempts);
                                        frame_num++;
                                        listFrames_in264.clear();
                                        if(decoder != null) {
                                            decoder.flush();
                                        }
                                        attempts = 0;
                                    }
                                    Thread.sleep(50);
                                    idx = 0;
                                    continue;
                                }
                            }
                            idx = 0;
                            Thread.sleep(10);
                        }
                        // ENC buffer is full
                        if(listFrames_outRGBA.size() >= 25){
                            // Back-pressure: while EncodeThread has 25 frames pending, this loop
                            // sleeps instead of decoding, which keeps most of the 30 pooled
                            // buffers from being in use at once.
                            Thread.sleep(10);
                            if(!is_wait_enc)
                                Log.e("stat TR buffers is_wait_enc b_in=" + listFrames_in264.size() +
                                    " cnt_out=" + listFrames_outRGBA.size());
                            is_wait_enc = true;
                            continue;
                        }
                        is_wait_enc = false;
                        // The cursor is advanced here and stepped back with --idx wherever the
                        // same frame must be retried or the list shrank at this position.
                        vf = listFrames_in264.get(idx++);
                        // flag 1: already queued to the decoder, flag 2: end of stream
                        if(vf == null || (vf.flags & 1) > 0) {
                            Thread.sleep(1);
                            // A frame already queued is passed over; if it also carries end of
                            // stream, the next wrap drains the decoder.
                            if((vf.flags & 2) > 0)
                                is_processed_all = true;
                            continue;
                        }

                        // A frame not yet submitted was found, so draining waits until the
                        // end-of-stream frame is seen again.
                        is_processed_all = false;
                        if(decoder == null){
                            // The decoder is built only from a key frame, so leading non-key
                            // frames are removed, and --idx keeps the cursor on the next one.
                            if(!vf.is_key) {
                                listFrames_in264.remove(--idx);
                                continue;
                            }
                            init_decode(vf);
                        }
                        if(encoder == null && encoder_context == null)
                            init_encode();

                        // performance: drop GOPs while the input backlog is large
                        if(is_drop_gop || listFrames_in264.size() > 500) {
                            // Example: with 510 frames queued, a non-key frame passes through, but
                            // the next key frame sets is_drop_gop and is itself removed. Frames
                            // keep being removed until a key frame arrives while the backlog is
                            // under 500; that frame clears the flag and is decoded.
                            if (vf.is_key && !is_drop_gop)
                                is_drop_gop = true;
                            else if (vf.is_key && (listFrames_in264.size() < 500))
                                is_drop_gop = false;
                            if (is_drop_gop) {
                                if (vf.is_key)
                                    Log.e("=stat TR drop GOP");
                                listFrames_in264.remove(--idx);
                                continue;
                            }
                        }

                        // Returns -1 when no input slot frees up within 1 ms; the cursor is then
                        // stepped back so this frame is offered again.
                        dec_ret = decode_frame(vf);
                        if (-1 == dec_ret) {
                            if(VERBOSE)
                                Log.v(" fill dec buffers");
                            --idx;
                        }

                        // Pulls at most one output per pass, so input and output stay interleaved.
                        dec_ret = decode_release_frames();
                        // skip frame
                        if (-1 == dec_ret) {
                            // After 100 failed attempts the queue is cleared and the cursor reset,
                            // because every remaining index is stale.
                            if (++attempts > 100) {
                                Log.e("cannot decode 0 frame SKIP frame_num=" + frame_num + " attempts=" + attempts);
                                frame_num++;
                                listFrames_in264.clear();
                                if(decoder != null) {
                                    decoder.flush();
                                }
                                attempts = 0;
                                idx = 0;
                            }
                        } else {
                            attempts = 0;
                            // A real output buffer usually removed an input frame from the list,
                            // so the cursor is stepped back to stay aligned. Values -2 and -3 are
                            // format or buffer change notices and move nothing.
                            if(dec_ret >= 0) {
                                --idx;
                            }
                            // VideoFrame Done
                            frame_num++;
                        }
                    }

                    // Sleeps only when both queues are empty, which avoids a busy spin between
                    // frames.
                    if(is_started && listFrames_in264.size() == 0 && listFrames_outRGBA.size() == 0){
                        Thread.sleep(10);
                    }

                } catch (ArrayIndexOutOfBoundsException e) {
                    // These are caught inside the outer loop, so the thread logs the error and
                    // resumes decoding rather than ending.
                    Log.e("ArrayIndexOutOfBoundsException: " + (e.getMessage() != null ? e.getMessage() : "unknown error"));
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    Log.e("IllegalStateException e=" + e);
                    e.printStackTrace();
                }
            }
        } catch (InterruptedException e) {
            // An interrupt or a state error outside the inner try ends the thread. The finally
            // block still signals stop.
            Log.w("InterruptedException e=" + e);
        } catch (IllegalStateException e) {
            Log.w("IllegalStateException e=" + e);
        } finally {
            // Always reached, even when an uncaught exception leaves run, so stop never waits on a
            // dead thread.
            t_is_finished = 1;
        }
        Log.v("<=run");
	}

    OutputSurface outputSurface = null;
    /**
     * Builds the decoder from the stored SPS/PPS and the input size, with output rendered to an
     * OutputSurface of the output size. Decoded pixels therefore arrive through GL rather than in
     * output ByteBuffers.
     */
    private void init_decode(VideoFrame vf){
        Log.i("=>init_decode_");
		// The OutputSurface outlives one decoder only if decode_term is skipped; decode_term
		// releases it and sets it to null.
		if(outputSurface == null){
            // API 18 and newer gets the OutputSurface18 variant; older devices get
            // OutputSurface16.
            if (Build.VERSION.SDK_INT >= 18) {
                Log.i("=init_decode Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
                outputSurface = new OutputSurface18(mWidthOut, mHeightOut);
            } else {
                Log.i("=init_decode Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
                outputSurface = new OutputSurface16(mWidthOut, mHeightOut);
            }
		}

        // CodecInfo
        String mimeType = "video/avc";
        // Scans the codec list for the first entry that reports isEncoder and lists video/avc;
        // that entry is used only for the logs and the color format lookup.
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < numCodecs && codecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }

            boolean isFound = false;
            for (String type : info.getSupportedTypes()) {
                if (type.equals(mimeType)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                continue;
            }
            codecInfo = info;
        }

        Log.d("=init_decode. Found codecInfo="+codecInfo.getName() + " supporting " + mimeType);

        // colorFormat
        int colorFormat = 0;
        MediaCodecInfo.CodecCapabilities capabilities = null;
        // If the capability query throws, format 19 is taken directly and the scan below does not
        // run, because colorFormat is no longer 0.
        try {
            capabilities = codecInfo.getCapabilitiesForType(mimeType);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            colorFormat = 19;
            Log.w("=init_decode. Force !!! color format "+colorFormat);
        }
        // Keeps the first listed format that is one of the six YUV 4:2:0 values in the switch. Any
        // other value is logged and skipped.
        for (int i = 0; capabilities != null && i < capabilities.colorFormats.length && colorFormat == 0; i++) {
            int format = capabilities.colorFormats[i];
            switch (format) {
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar: // 19
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:   // 20
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar: // 21
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:   // 39
                case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:    // 0x7f000100
                case 2135033992:   // 0x7f420888
                    colorFormat = format;
                    break;
                default:
                    Log.d("=init_decode. Skipping unsupported color format " + format);
                    break;
            }
        }
        Log.d("=init_decode. Using color format " + colorFormat);

        // decoder
        try {
            decoder = MediaCodec.createDecoderByType(mimeType);
        } catch (IOException e) {
            e.printStackTrace();
        }

        MediaFormat format =
                MediaFormat.createVideoFormat(mimeType, mWidthIn, mHeightIn);
        ByteBuffer bb = vf.framebuf;
        bb.rewind();
        // putSPSPPS leaves the buffer position at its end, so it is rewound for the codec to see
        // all bytes as csd-0.
        dec_spspps.rewind();
        format.setByteBuffer("csd-0", dec_spspps);

        // Passing the surface makes releaseOutputBuffer with true render the frame onto it, which
        // awaitNewImage then waits for.
        decoder.configure(format, outputSurface.getSurface(), null, 0);
        decoder.start();
        // Fetched after start, and re-fetched for output whenever the codec reports
        // INFO_OUTPUT_BUFFERS_CHANGED.
        dec_inputBuffers = decoder.getInputBuffers();
        dec_outputBuffers = decoder.getOutputBuffers();
        decoded_num = 0;
        decoder_is_ok = true;
	    Log.i("<=init_decode_");
	}
	/**
	 * Called by stop and by decode_release_frames after repeated render failures. Errors from stop
	 * or release are logged and teardown continues.
	 */
	private void decode_term() {
        Log.i("=>decode_term");
        if(decoder != null){
			try{
				decoder.stop();
				decoder.release();
			} catch (IllegalStateException e) {
				Log.w("=stop. IllegalStateException e=" + e);
			}
		}
        // Cleared even if stop or release threw, so the run loop builds a new decoder at the next
        // key frame.
        decoder = null;
		if(outputSurface != null){
			outputSurface.release();
			outputSurface = null;
		}
        Log.i("<=decode_term");
	}

    /**
     * Copies the whole frame, from position 0, into one decoder input slot and submits it with its
     * pts. Returns the slot index, or -1 when none was free in time.
     */
    private int decode_frame(VideoFrame vf) {
        if(VERBOSE)
            Log.v("=>decoder.dequeueInputBuffer");
        int inIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
        if(VERBOSE)
            Log.v("<=decoder.dequeueInputBuffer inIndex="+inIndex);
        if (inIndex >= 0) {
            ByteBuffer inputBuffer = dec_inputBuffers[inIndex];
            inputBuffer.clear();
            // Rewinding means a frame resubmitted after a failure is sent from its first byte
            // again.
            vf.framebuf.rewind();
            int sampleSize = vf.framebuf.remaining();
            inputBuffer.put(vf.framebuf);
            int flags = 0;
            String sEOS = "";
            if((vf.flags & 2) > 0) { // end of stream
                flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                sEOS = " BUFFER_FLAG_END_OF_STREAM";
            }
            // The pts passed here returns in BufferInfo.presentationTimeUs on output, which is how
            // decode_release_frames finds the input frame again.
            decoder.queueInputBuffer(inIndex, 0, sampleSize, vf.pts, flags);
                if(VERBOSE)
                    Log.v("=TR dec in frame_num=" + vf.frame_num + " pts=" + vf.pts + sEOS);
            // Marking bit 1 stops run from submitting this frame a second time when the cursor
            // wraps.
            vf.flags = vf.flags | 1; // queued to the decoder
        } else {
            inIndex = -1;
        }
        return inIndex;
    }

    /**
     * Pool of 30 direct buffers, static and shared, sized from the output size at first use and
     * again whenever a larger size is needed. For
     * example, 256x144x4 = 147456 bytes each. Buffers are handed out in ring order and return null
     * when all 30 are outstanding.
     */
    private synchronized ByteBuffer _alloc_dec() {
        // Reallocation is checked against the first buffer only; all 30 are always created
        // together at one size.
        if(sdec_bb == null || sdec_bb[0].capacity() < mWidthOut * mHeightOut * 4){
            Log.i("=_alloc_dec() ...");
            sdec_bb = new ByteBuffer[SDEC_BB_COUNT];
            for(int i=0; i < SDEC_BB_COUNT; i++)
                sdec_bb[i] = ByteBuffer.allocateDirect(mWidthOut * mHeightOut * 4);
            Log.i("=_alloc_dec() "+SDEC_BB_COUNT);
        }
        // DECOED/ENC FRAME BUFFER CIRCLE
        ByteBuffer bb = null;
        // With all 30 buffers held by queued or unconsumed frames, null is returned and the caller
        // drops the decoded image.
        if(sdec_bb_c >= SDEC_BB_COUNT) {
            Log.e("=_alloc_dec() >= " + SDEC_BB_COUNT + " c=" + sdec_bb_c + " t=" + sdec_bb_t);
        } else {
            bb = sdec_bb[sdec_bb_t];
            bb.rewind();
            // The ring advances modulo 30, so slot 29 is followed by slot 0.
            sdec_bb_t = (sdec_bb_t + 1) % SDEC_BB_COUNT;
            sdec_bb_c++;
            if (VERBOSE || sdec_bb_c > (SDEC_BB_COUNT - 5))
                Log.v("<=_alloc_dec() h=" + sdec_bb_c + " t=" + sdec_bb_t);
        }
        return bb;
    }

    /**
     * Only lowers the count. No slot index is tracked, since EncodeThread consumes frames in the
     * order they were allocated.
     */
    private synchronized void _release_dec() {
        if(sdec_bb_c > 0)
            sdec_bb_c--;
    }

    // Undoes the most recent _alloc_dec, returning its slot to the ring.
    private synchronized void _cancel_dec() {
        // Steps the slot pointer back by one; for example, t = 0 gives (0 + 30 - 1) % 30 = 29.
        sdec_bb_t = (sdec_bb_t + SDEC_BB_COUNT - 1) % SDEC_BB_COUNT;
        if(sdec_bb_c > 0)
            sdec_bb_c--;
    }

    /**
     * Dequeues once: an info code breaks out of the switch and ends the loop with that code, while
     * a real buffer returns from inside. -100 means there is no decoder, which run treats as
     * neither a failure nor progress.
     */
    private int decode_release_frames() {
        if (decoder == null)
            return -100;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outIndex = 0, ret = -4;
        while(outIndex >= 0) {
            if(VERBOSE)
                Log.v("=>decoder.dequeueOutputBuffer");
            outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
            if(VERBOSE)
                Log.v("<=decoder.dequeueOutputBuffer outIndex=" + outIndex);
            switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    Log.d("New format " + decoder.getOutputFormat());
                    dec_outFormat = decoder.getOutputFormat();
                    ret = MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    if (VERBOSE)
                        Log.v("dequeueOutputBuffer timed out!");
                    ret = MediaCodec.INFO_TRY_AGAIN_LATER;
                    break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    Log.d("INFO_OUTPUT_BUFFERS_CHANGED");
                    dec_outputBuffers = decoder.getOutputBuffers();
                    ret = MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED;
                    break;
                default:
                    boolean dec_state = false;
                    try {
                        dec_outFormat = decoder.getOutputFormat();

                        // Renders to the surface before matching by pts; an IllegalStateException
                        // here returns -1 so run counts an attempt.
                        decoder.releaseOutputBuffer(outIndex, true);
                    } catch (IllegalStateException e) {
                        Log.e("=decode_release_frames IllegalStateException e=" + e);
                        e.printStackTrace();
                        return -1;
                    }

                    // find the input frame matching the output pts
                    VideoFrame vf_found = null;
                    // CopyOnWriteArrayList iterates over a snapshot, so removing during the loop
                    // is allowed. Frames with a smaller pts are dropped as ones the decoder has
                    // passed, and the first frame with an equal pts is taken.
                    for(VideoFrame vf_h264 : listFrames_in264) {
                        if(vf_h264.pts == info.presentationTimeUs){
                            vf_found = vf_h264;
                            break;
                        }
                        // remove obsoleted frames
                        if(vf_h264.pts < info.presentationTimeUs)
                            listFrames_in264.remove(vf_h264);
                    }
                    if (vf_found != null) {
                        // 1. PTS adjustment
                        boolean is_skipped = false;
                        // Respaces accepted frames to 1000/mFpsOut units apart and skips those
                        // that would fall behind the new timeline.
                        if (mFpsOut > 0) {
                            // frame duration for the output FPS
                            double ffps = (double) 1000 / mFpsOut;
                            // With mFpsOut = 2, ffps = 500.0 and frame_dur = 500. A non-integer
                            // ffps is truncated.
                            long frame_dur = (long) ffps; // duration between two frames
                            if (pts_encode_prev != 0 && (vf_found.pts - pts_encode_prev) > frame_dur)
                                Log.i("duration encode_frame stat pts jerk=" + (vf_found.pts - pts_encode_prev));
                            if(pts_encode_prev > vf_found.pts)
                                Log.e("duration encode_frame error pts=-" + (pts_encode_prev - vf_found.pts));
                            pts_encode_prev = vf_found.pts;
                            // Example with frame_dur 500 and inputs at 1000, 1100 and so on: 1000
                            // sets the anchor; 1100 becomes 1500 and 1200 becomes 2000. 1300 to
                            // 1500 are skipped, since pts + 500 ≤ 2000, and 1600 becomes 2500. A
                            // frame more than 10000 past the anchor, or more than three durations
                            // past the last output, re-anchors instead.
                            if (pts_for_fps != 0 &&
                                    (vf_found.pts - pts_for_fps) <= 10000 &&
                                    (vf_found.pts - pts_for_fps_prev) <= frame_dur * 3) {
                                // skip frame if it is behind the adjusted timeline
                                if ((vf_found.pts + frame_dur) <= pts_for_fps_prev) {
                                    if(VERBOSE)
                                        Log.i("duration encode_frame skip, FPS adjust pts=" + vf_found.pts + 
                                            " frame_dur=" + frame_dur +
                                            " pts_for_fps_prev=" + pts_for_fps_prev);
                                    is_skipped = true;
                                }
                                if (!is_skipped){
                                    pts_for_fps_prev = pts_for_fps_prev + frame_dur;
                                    vf_found.pts = pts_for_fps_prev;
                                }
                            } else {
                                // Re-anchoring at this frame. It is skipped only if it lies before
                                // the last pts already handed out, so output pts never go
                                // backwards here.
                                pts_for_fps = vf_found.pts;
                                if(pts_for_fps_prev != 0 && pts_for_fps_prev > vf_found.pts) {
                                    if (VERBOSE) {
                                        Log.e("duration encode_frame error prev=" + pts_for_fps_prev +
                                                " pts=" + vf_found.pts + " pts_for_fps=" + pts_for_fps);
                                        Log.i("duration encode_frame skip0, FPS adjust pts=" + vf_found.pts +
                                                " frame_dur=" + frame_dur +
                                                " pts_for_fps_prev=" + pts_for_fps_prev);
                                    }
                                    is_skipped = true;
                                }
                                if(!is_skipped) {
                                    pts_for_fps_prev = vf_found.pts;
                                    Log.i("duration encode_frame reset prev=" + pts_for_fps_prev +
                                            " pts=" + vf_found.pts + " pts_for_fps=" + pts_for_fps);
                                }
                            }
                        }
                        // SKIP I and P frames if FPS ajdjustment
                        if (vf_found != null && !is_skipped &&
                            (vf_found.is_key || listFrames_in264.size() <= 200)) // skip frame if PERFORMANCE issue
                        {
                            // Reached only for frames that were not skipped and that are key
                            // frames or have a backlog of 200 or fewer. Others are just removed
                            // below, after rendering.
                            try{
                                dec_state = outputSurface.awaitNewImage();
                                outputSurface.drawImage();
                            } catch (RuntimeException e){
                                Log.e("RuntimeException e=" + e);
                                return -1;
                            }
                            // One failed awaitNewImage is tolerated; a second in a row tears the
                            // decoder down and returns the last info code.
                            if (dec_state == false && !decoder_is_ok) {
                                decode_term();
                                return ret;
                            } else
                                decoder_is_ok = dec_state;

                            ByteBuffer bbRGBA = null;
                            // A buffer is taken only for frames still headed for output; a skip
                            // decided just below returns it with _cancel_dec.
                            if(!is_skipped)
                                bbRGBA = _alloc_dec();
                            // PERFORMANCE ISSUE SKIP FRAME
                            if(bbRGBA == null || (!vf_found.is_key && vf_found.frame_num%2 == 0 &&
                                (is_performance_skip || listFrames_in264.size() > 200)) )
                            {
                                // Runs only when the frame was not already skipped by the pts
                                // check.
                                if(!is_skipped) {
                                    if (VERBOSE)
                                        Log.i("stat TR performance error. skip frame=" + vf_found.frame_num);
                                    // Flips the flag: false becomes true, and true stays true
                                    // while the backlog is 100 or more, otherwise it returns to
                                    // false. Sustained load keeps dropping every even-numbered P
                                    // frame.
                                    if (!is_performance_skip ||
                                            listFrames_in264.size() >= 100)
                                        is_performance_skip = true;
                                    else
                                        is_performance_skip = false;
                                }
                                // A dropped frame still counts as decoded so the stats reflect
                                // decoder throughput.
                                listFrames_in264.remove(vf_found);
                                decoded_num++;
                                dec_frames_in_sec++;
                                // The buffer was never queued to EncodeThread, so the ring slot
                                // and count are undone.
                                if(bbRGBA != null)
                                    _cancel_dec();
                                return outIndex;
                            }

                            // Reads mWidthOut*mHeightOut RGBA pixels, 4 bytes each, into the
                            // pooled buffer. The buffer must be at least that large, which
                            // _alloc_dec guarantees.
                            GLES20.glReadPixels(0, 0, mWidthOut, mHeightOut, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bbRGBA);

                            // A new frame wrapping the pooled buffer. Its pts is the possibly
                            // respaced value, while frame_num stays the input's.
                            VideoFrame vf = new VideoFrame();
                            vf.framebuf = bbRGBA;

                            vf.pts = vf_found.pts;
                            vf.is_key = vf_found.is_key;
                            vf.frame_num = vf_found.frame_num; // save original frame_num
                            sdec_last_frame = vf.frame_num;
                            // Only frames queued for output update sdec_last_frame; skipped ones
                            // do not.
                            decoded_num++;
                            listFrames_outRGBA.add(vf);
                            String sEOS = "";
                            // Decoder end of stream is carried to the RGBA frame as bit 2, and the
                            // whole input queue is cleared because no more output will match it.
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                                vf.flags = vf.flags | 2; // end of stream
                                sEOS = " BUFFER_FLAG_END_OF_STREAM";
                                listFrames_in264.clear();
                            } else {
                                listFrames_in264.remove(vf_found);
                            }
                            if(VERBOSE)
                                Log.v("=TR dec out frame_num=" + vf.frame_num + " pts=" + vf.pts + sEOS);
                            // The log reads the color format from dec_outFormat, set from
                            // getOutputFormat before this frame was matched.
                            if (decoded_num % 30 == 0) {
                                    Log.v("outIndex=" + outIndex + " OK decoded_num=" + decoded_num +
                                            " outFormat=" + dec_outFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT));
                            }
                            dec_frames_in_sec++;
                            return outIndex;
                        } 
                        // SKIP & REMOVE FROM BUFFER
                        if (vf_found != null)
                            listFrames_in264.remove(vf_found);
                    }
                    // Reached when no input frame matched the output pts, or after the frame was
                    // removed as skipped; run treats a non-negative result as progress.
                    return outIndex;
            }
        }
        // An info code from the decoder: -1 try again, -2 format changed or -3 buffers changed.
        return ret;
}

    private void init_encode(){
    }

    /**
     * Copies src into dst in 1 KiB chunks, replacing dst's contents.
     */
    public void filecopy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    // called from EncodeThread for each decoded RGBA frame
    public void encode_frame(VideoFrame vf) {
        // Without a callback the frame is discarded, and the encode counter does not move.
        if(mCallback == null)
            return;

        // 2. Save Key Frame
        if(vf.is_key && mImgFile != null) {
            // Convert
            Bitmap bm = Bitmap.createBitmap(mWidthOut, mHeightOut, Bitmap.Config.ARGB_8888);
            // The bitmap copies the pixel bytes in order; ARGB_8888 is stored in memory as R, G,
            // B, A, the same order glReadPixels wrote with GL_RGBA.
            vf.framebuf.rewind();
            bm.copyPixelsFromBuffer(vf.framebuf);
            // The name is the prefix plus _ and the original frame_num; for example,
            // /sdcard/rec/IMG_ with frame 12 gives /sdcard/rec/IMG__12.jpg.
            String sJPEG = mImgFile+"_"+vf.frame_num+".jpg";
            try {
                // Written under a trailing _ and renamed once complete, so a partly written JPEG
                // never carries the final name.
                FileOutputStream fos = new FileOutputStream(sJPEG + "_");
                bm.compress(Bitmap.CompressFormat.JPEG, mImgQuality, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            File f_ = new File(sJPEG + "_");
            File f = new File(sJPEG);
            // Thumbnail work runs only after a successful rename, and only until one copy succeeds
            // after the last SetImgFile.
            if(f_.exists()) {
                if(f_.renameTo(f) && is_thumb_needed) {
                    // create thumbnail in the parent folder
                    String sThumb = mImgFile.substring(0, mImgFile.lastIndexOf("IMG_"));
                    // The thumbnail path is mImgFile with its trailing IMG_ cut off.
                    Log.i("sThumb=" + sThumb);
                    try {
                        File fThumb = new File(sThumb);
                        fThumb.createNewFile();
                        fThumb.setWritable(true);
                        fThumb.setReadable(true);
                        Log.i("sThumb=" + sThumb + " fThumb=" + fThumb.getAbsolutePath());
                        filecopy(f, fThumb);
                        if(fThumb.exists())
                            is_thumb_needed = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Log.v("=TR duration encode_frame_num="+vf.frame_num +" pts="+vf.pts/90);
        vf.framebuf.rewind();
        // The full RGBA buffer, mWidthOut * mHeightOut * 4 bytes, is passed from offset 0 with the
        // frame's pts.
        mCallback.OnCaptureReceiveData(vf.framebuf, 0, vf.framebuf.remaining(), vf.pts);

        // ENC FRAME DONE
		enc_frames_in_sec++;
    }

    /**
     * The SPS/PPS bytes are copied out of the caller's buffer from its start, consuming them.
     */
    public synchronized void putSPSPPS(ByteBuffer bbSPSPPS) {
        // Replaces any earlier SPS/PPS. The copy lives on the heap, separate from the caller's
        // buffer, and only a decoder created afterwards uses it.
        bbSPSPPS.rewind();
        dec_spspps = ByteBuffer.allocate(bbSPSPPS.remaining());
        dec_spspps.put(bbSPSPPS);
    }

    public void putFrame(VideoFrame vf) {
        // Frames arriving before start or after stop are dropped.
        if(!is_started)
            return;
        // Order is kept as given; the decode side later matches output to these frames by pts.
        listFrames_in264.add(vf);
        if(VERBOSE)
            Log.v("=TR frame_num="+vf.frame_num + " pts="+vf.pts);
    }

    /**
     * Returns 0 before the first start, when the queue does not exist yet.
     */
    public int getFramesCount_in() {
        if(listFrames_in264 == null)
            return 0;
        return listFrames_in264.size();
    }

    /**
     * Consumer thread. It takes frames from the head of listFrames_outRGBA in order and frees one
     * pool buffer per frame delivered.
     */
    public class EncodeThread  implements Runnable {
        public EncodeThread () {
        }

        public void run() {
            Log.d("=>EncodeThread run()");
        // Forces the first delivered frame to count as a key frame, so it can produce a JPEG even
        // if decoding began mid-GOP.
        boolean first_key = false;
            try {
                while (!Thread.interrupted() && is_started) {
                    while(listFrames_outRGBA.size() > 0) {
                        // The head is read, not removed, so pause still sees the frame as pending
                        // while encode_frame runs.
                        VideoFrame vf = listFrames_outRGBA.get(0);
                        if(vf == null) {
                            Thread.sleep(10);
                            Log.e("buffers enc vf == null!!!");
                            break;
                        }
                        // Set after the first frame whether or not it was already a key frame, so
                        // later frames keep their own flag.
                        if(!first_key){
                            if(!vf.is_key)
                                vf.is_key = true;
                            first_key = true;
                        }
                        encode_frame(vf);
                        // Removal and buffer release follow delivery, so the ring slot is not
                        // reused while the callback may still read it.
                        listFrames_outRGBA.remove(0);
                        _release_dec();
                    }
                    // Only this sleep can throw InterruptedException, which is what ends the
                    // thread on interrupt.
                    Thread.sleep(5);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e("ArrayIndexOutOfBoundsException: " + (e.getMessage() != null ? e.getMessage() : "unknown error"));
                e.printStackTrace();
            } catch (InterruptedException e) {
                // interrupted on stop: finish the thread
            }
            // Reached after a normal exit, an interrupt or a caught index error, so stop's wait
            // always ends once this loop stops.
            t_is_finished_encoder = 1;
            Log.d("<=EncodeThread run()");
        }
    }
}
