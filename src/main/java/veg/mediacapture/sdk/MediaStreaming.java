/*
 * Wraps a jjmpeg muxer that sends encoded H.264 video and audio packets to the configured URL, as
 * FLV or, for the RTSP server type, RTSP. Callers set the URL, server type, media, multicast and
 * secure options, then call start, which allocates the format context and creates one stream per
 * enabled medium. Nothing is sent before a header exists: putHeaderVideo stores the video codec
 * header and writes it, or, with video off, the first putAudio writes it. putVideo and putAudio
 * copy each frame into one of two alternating direct buffers and packets per medium and pass it to
 * the muxer, interleaving only when both media are enabled. stop disposes the native objects and
 * clears the header flag, so start can run again.
 */
package veg.mediacapture.sdk;

import au.notzed.jjmpeg.AVCodec;
import au.notzed.jjmpeg.AVCodecContext;
import au.notzed.jjmpeg.AVFormatContext;
import au.notzed.jjmpeg.AVMediaType;
import au.notzed.jjmpeg.AVPacket;
import au.notzed.jjmpeg.AVRational;
import au.notzed.jjmpeg.AVStream;
import au.notzed.jjmpeg.SampleFormat;
import au.notzed.jjmpeg.exception.AVIOException;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import veg.mediacapture.sdk.streaming.mp4.AudioPacket;
import veg.mediacapture.sdk.streaming.mp4.VideoFrame;

public class MediaStreaming {
    public static final String TAG = "MediaStreaming";
    public static final int LOG_LEVEL = 2;
    MLog Log = new MLog(TAG, LOG_LEVEL);

    boolean VERBOSE = false;
    boolean is_started = false;
    /**
     * Defaults used until setVideoParams runs; start copies width and height into the video codec
     * context, and fps becomes the stream time base denominator.
     */
    int width = 256, height = 144, fps = 25;
    /**
     * Only width_sec is read elsewhere: putVideo compares it with each frame's width to tell
     * secondary frames from primary ones.
     */
    int width_sec = 1, height_sec = 1, fps_sec = 2;
    String rtmp_url = "rtmp://203.0.113.10:7777/live/00000001";
    /**
     * Compared with the STREAM_TYPE_RTSP_SERVER value; that value selects the rtsp format and
     * lowres 1, and any other value gives flv and lowres 0.
     */
    int server_type = 1;
    boolean is_video_enabled = false;
    boolean is_audio_enabled = false;

    AVFormatContext avformat_context = null;
    AVStream stream_video = null;
    AVStream stream_audio = null;
    AVCodecContext avcodec_context_video = null;
    AVCodecContext avcodec_context_audio = null;
    
    /**
     * Two packets and two backing buffers per medium, picked by pkt_video_i, which cycles 0, 1, 0,
     * 1 so that consecutive calls fill different pairs.
     */
    AVPacket[] pkt_video = new AVPacket[2];
    ByteBuffer[] pkt_video_bb = new ByteBuffer[2];
    int pkt_video_i = 0;

    AVPacket[] pkt_audio = new AVPacket[2];
    ByteBuffer[] pkt_audio_bb = new ByteBuffer[2];
    int pkt_audio_i = 0;

    /**
     * Set only after writeHeader succeeds; putAudio uses it to decide whether a header still has
     * to be written or waited for.
     */
    boolean is_header = false;

    /**
     * Direct copies of the codec headers; a non-null bheader_video is what lets putVideo send
     * frames, and a non-null bheader_video_sec turns on the secondary stream handling.
     */
    ByteBuffer bheader_video = null;
    ByteBuffer bheader_video_sec = null;
    int lrv_bitrate = 375000;
    int lrv_bitrate_sec = 375000;
    int mSamplingRate = 16000;
    /**
     * Holds the channel count in bits 3 to 5, and for AAC is also written as the two-byte audio
     * extradata.
     */
    int mAudioConfig = 0;
    int mAudioCodec_id = 86018;//AV_CODEC_ID_AAC

    boolean mMulticastEnabled = false;
    String mMulticastIP = "";
    int mMulticastTTL = 1;

    String mRTPPayload = "h264";

    boolean mSecureStreamingEnabled = false;
    String mCert = "";
    String mKey = "";

    public MediaStreaming() {
        Log.v("=>MediaStreaming");
        // Network setup runs in the constructor, once per instance and before start can allocate
        // any format context.
        AVFormatContext.networkInit();
    } 

    public void setSecureStreaming(boolean e, String cert, String key) {
        mSecureStreamingEnabled = e;
        mCert = cert;
        mKey = key;
    }        
    
    public boolean isStarted() {
        return is_started;
    }

    /**
     * Returns an empty array while no format context exists, that is before start or after stop.
     */
    public String[] getRTSPClients(int channel) {
        if (avformat_context != null)
            return avformat_context.getRTSPClients(channel);
        else
            return new String[0];
    }

    public int getRTSPFps(int channel) {
        if (avformat_context != null)
            return avformat_context.getRTSPFps(channel);
        else
            return 0;
    }

    public int getRTSPBitRate(int channel) {
        if (avformat_context != null)
            return avformat_context.getRTSPBitRate(channel);
        else
            return 0;
    }

    public void setMulticast(boolean e, String ip, int ttl) {
        mMulticastEnabled = e;
        mMulticastIP = ip;
        mMulticastTTL = ttl;
    }

    /**
     * Returns 0 on success or when already started, and -5 when the format context cannot be
     * allocated, in which case is_started stays false.
     */
    public int start() {
        int ret = 0;
        if (!is_started) {

            String format = "flv";
            if (server_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()) {
                format = "rtsp";
            }
            Log.v("=>start format:"+format+ " payload "+mRTPPayload);


            Log.v("=start rtmp_url=" + rtmp_url);
            // The URL is read only here, so setUrl and the other setters affect the next start,
            // not a running session.
            avformat_context = AVFormatContext.allocContext2(format, rtmp_url);
            if (avformat_context == null) {
                Log.e("<=start FAILED");
                ret = -5;
            } else {

                // Multicast and secure settings are passed to the native context before any stream
                // is created, from fields set by setMulticast and setSecureStreaming.
                avformat_context.setMulticast(
                        mMulticastEnabled,
                        mMulticastIP,
                        mMulticastTTL);
                avformat_context.setSecureStreaming(
                        mSecureStreamingEnabled,
                        mCert,
                        mKey);
                if (is_video_enabled) {
                    AVCodec codec_video = AVCodec.findEncoder(28);//AV_CODEC_ID_H264
                    stream_video = avformat_context.newStream(codec_video);
                    avcodec_context_video = stream_video.getCodec();

                    avcodec_context_video.setWidth(width);   
                    avcodec_context_video.setHeight(height);  
                    // The time base is set on the stream returned by newStream to 1/fps, for
                    // example 1/25 with the default fps.
                    AVRational tb2 = stream_video.getTimeBase();
                    tb2.setNum(1);
                    tb2.setDen(fps);//timeBase
                    
                    
                    avcodec_context_video.setBitRate(lrv_bitrate);
                    avcodec_context_video.setCodecType(AVMediaType.AVMEDIA_TYPE_VIDEO.toC());
                    avcodec_context_video.setCodecID(28);//AV_CODEC_ID_H264
                    avcodec_context_video.setLowres((server_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val())?1:0);
                }

                if (is_audio_enabled) {
                    AVCodec codec_audio = AVCodec.findEncoder(mAudioCodec_id);
                    stream_audio = avformat_context.newStream(codec_audio);
                    avcodec_context_audio = stream_audio.getCodec();
                    avcodec_context_audio.setCodecType(AVMediaType.AVMEDIA_TYPE_AUDIO.toC());
                    avcodec_context_audio.setCodecID(mAudioCodec_id);
                    avcodec_context_audio.setSampleRate(mSamplingRate);

                    // Takes bits 3 to 5 of the config; for example config 0x1210 shifted right by
                    // 3 is 0x242, and masking with 7 gives 2 channels.
                    int achannels = (mAudioConfig >> 3) & 0x7;
                    avcodec_context_audio.setChannels(achannels);
                    // AAC is given float samples; any other audio codec id is given signed 16-bit
                    // samples.
                    if (mAudioCodec_id == 86018) {//AV_CODEC_ID_AAC
                        avcodec_context_audio.setSampleFmt(SampleFormat.SAMPLE_FMT_FLT);
                    } else {
                        avcodec_context_audio.setSampleFmt(SampleFormat.SAMPLE_FMT_S16);
                    }
                    // With video on, lowres is set only on the video context; audio receives it
                    // only in audio-only mode.
                    if (!is_video_enabled) {
                        avcodec_context_audio.setLowres((server_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()) ? 1 : 0);
                    }

                }

                is_started = true;

                Log.v("<=start");
            }
        }
        
        return ret;
    }
    
    /**
     * Disposes the format context, then the video stream, context and packets, then the audio
     * ones, nulling each so a second stop does nothing; the direct ByteBuffers and packet indices
     * are kept for the next session.
     */
    public void stop() {
        if (is_started) {
            Log.v("=>stop");
            is_started = false;
            is_header = false;
            if (avformat_context != null) {
                avformat_context.dispose();
                avformat_context = null;
            } 
            if (stream_video != null) {
                stream_video.dispose();
                stream_video = null;
            } 
            if (avcodec_context_video != null) {
                avcodec_context_video.dispose();
                avcodec_context_video = null;
            }             
            if (pkt_video[0] != null) {
                pkt_video[0].dispose();
                pkt_video[0] = null;
            }            
            if (pkt_video[1] != null) {
                pkt_video[1].dispose();
                pkt_video[1] = null;
            }
            if (stream_audio != null) {
                stream_audio.dispose();
                stream_audio = null;
            }             
            if (avcodec_context_audio != null) {
                avcodec_context_audio.dispose();
                avcodec_context_audio = null;
            }             
            if (pkt_audio[0] != null) {
                pkt_audio[0].dispose();
                pkt_audio[0] = null;
            }            
            if (pkt_audio[1] != null) {
                pkt_audio[1].dispose();
                pkt_audio[1] = null;
            }
            
            Log.v("<=stop");
        }
    }
    
    public void setUrl(String url) {
        rtmp_url = url;
    }

    public void setServerType(int _server_type) {
        server_type = _server_type;
    }
    
    /**
     * Turns video on; the values take effect at the next start, and bitrate becomes the codec bit
     * rate.
     */
    public void setVideoParams(int width, int height, int fps, int bitrate) {
        is_video_enabled = true;
        Log.v("=setVideoParams width="+width+ " height="+height+ " fps="+fps+ " bitrate="+bitrate);
        this.width = width;
        this.height = height;
        this.fps = fps;
        lrv_bitrate = bitrate;
    }    

    public void setVideoParams_sec(int width, int height, int fps, int bitrate) {
        is_video_enabled = true;
        Log.v("=setVideoParams_sec width=" + width + " height=" + height + " fps=" + fps + " bitrate=" + bitrate);
        width_sec = width;
        height_sec = height;
        fps_sec = fps;
        lrv_bitrate_sec = bitrate;
    }

    /**
     * The config and codec id are used both by start and when the audio extradata is built before
     * a header write.
     */
    public void setAudioParams(boolean audio_enable, int samplingrate, int config, int codec_id) {
        is_audio_enabled = audio_enable;
        mSamplingRate = samplingrate;
        mAudioConfig = config;
        mAudioCodec_id = codec_id;
        Log.i("=setAudioParams is_audio_enabled=" + is_audio_enabled + " mSamplingRate=" + mSamplingRate + " mAudioConfig=" + mAudioConfig + " codec_id=" + mAudioCodec_id);
    }
    

    public boolean isHead() {
        return is_header;        
    }

    /**
     * Needs a successful start with video enabled, since it writes into the video codec context;
     * it does nothing while not started.
     */
    public void putHeaderVideo(ByteBuffer bh, ByteBuffer bh_sec) {
    
        if (!is_started)
            return;

        Log.i("=>putHeaderVideo server_type="+server_type);
       
        ((Buffer) bh).rewind();

        // After the rewind the copy covers the whole source up to its limit, and the copy is
        // rewound again so the codec context and later key frames read it from the start.
        bheader_video = ByteBuffer.allocateDirect(bh.remaining());
        
        bheader_video.put(bh);
        ((Buffer) bheader_video).rewind();
        avcodec_context_video.setExtradata(bheader_video);

        if (bh_sec != null) {
            ((Buffer) bh_sec).rewind();
            bheader_video_sec = ByteBuffer.allocateDirect(bh_sec.remaining());
            bheader_video_sec.put(bh_sec);
            ((Buffer) bheader_video_sec).rewind();
            // When a secondary header is given, it replaces the primary one as the codec context
            // extradata, while both copies stay in fields for prefixing key frames.
            avcodec_context_video.setExtradata(bheader_video_sec);
        }



        // For AAC the two config bytes are written big-endian, ByteBuffer's default order, before
        // the header write so the muxer can see them.
        if ((avcodec_context_audio != null) && (mAudioCodec_id == 86018)) {//AV_CODEC_ID_AAC
            ByteBuffer bh_audio = ByteBuffer.allocateDirect(2);
            bh_audio.putShort((short) mAudioConfig);
            ((Buffer) bh_audio).rewind();
            avcodec_context_audio.setExtradata(bh_audio);
        }

        // A failed header write is printed and leaves is_header unset; the header copy is dropped
        // so putVideo reports -2 until a header is written.
        try {
            avformat_context.writeHeader(null);
        } catch (AVIOException e) {
            e.printStackTrace();
            bheader_video = null;
            return;
        }
       

        is_header = true;

        Log.i("<=putHeaderVideo server_type=" + server_type);
        
    }


    /**
     * Returns -1 when not started or video is off, -2 before a header is stored, 0 while waiting
     * for the first key frame or when the muxer returns a positive value, a negative muxer error,
     * or else the bytes sent including any prefixed header.
     */
    public int putVideo(VideoFrame vf) {
        int putted = 0; 
        if (is_started && is_video_enabled) {
            
            if (bheader_video == null) {
                Log.e("<=putVideo error bheader==null!!! server_type=" + server_type);
                putted = -2;
            } else {
                if (pkt_video[0] == null) {
                    
                    // wait for the first key frame before creating packets
                    if (!vf.is_key)
                        return putted;
                    
                    pkt_video[0] = AVPacket.create();
                    pkt_video[0].setStreamIndex(stream_video.getIndex());                
                    pkt_video[1] = AVPacket.create();
                    pkt_video[1].setStreamIndex(stream_video.getIndex());
                
                }
                // A frame counts as secondary only when a secondary header exists and its width
                // equals width_sec; with width_sec 640, a 640-wide frame goes to stream index 10
                // plus the video index.
                boolean is_sec = (bheader_video_sec != null) && (vf.width == width_sec);
                // secondary stream frames are marked by an index offset of 10
                if (bheader_video_sec != null)
                    pkt_video[pkt_video_i].setStreamIndex((is_sec?10:0) + stream_video.getIndex());

                ((Buffer) vf.framebuf).rewind();
                // Counts the whole frame buffer from position 0 up to its limit.
                int sampleSize = vf.framebuf.remaining();
                
                if (VERBOSE) {
                    Log.v("=>putVideo w" + vf.width + " pts=" + vf.pts + " is_key=" + vf.is_key + " sampleSize=" + sampleSize + " is_sec=" + is_sec + "  server_type=" + server_type);
                }

                // Key frames grow by the header size; for example a 1000-byte key frame with a
                // 30-byte header gives sampleSize 1030, which putVideo returns on success.
                if (vf.is_key) { 
                    if (is_sec) {
                        ((Buffer) bheader_video_sec).rewind();
                        sampleSize+=bheader_video_sec.remaining();
                    } else {
                    ((Buffer) bheader_video).rewind();
                    sampleSize+=bheader_video.remaining();
                    }
                }
                
                // A buffer is reallocated only when its limit is smaller than the needed size; a
                // larger one is reused, and setData passes sampleSize so only the bytes just
                // written are sent.
                if (pkt_video_bb[pkt_video_i] == null || pkt_video_bb[pkt_video_i].limit() < sampleSize)
                    pkt_video_bb[pkt_video_i] = ByteBuffer.allocateDirect(sampleSize);

                // key frames are prefixed with the codec header
                if (vf.is_key) {                    
                    if (is_sec) 
                        pkt_video_bb[pkt_video_i].put(bheader_video_sec); 
                    else 
                    pkt_video_bb[pkt_video_i].put(bheader_video);
                }
                pkt_video_bb[pkt_video_i].put(vf.framebuf); 
                ((Buffer) pkt_video_bb[pkt_video_i]).rewind();
                pkt_video[pkt_video_i].setData(pkt_video_bb[pkt_video_i], sampleSize);
               
                // DTS and PTS both take the frame pts unchanged, with no reordering offset.
                pkt_video[pkt_video_i].setDTS(vf.pts);
                pkt_video[pkt_video_i].setPTS(vf.pts);
                // Flag 1 marks the packet as a key frame; other frames get 0.
                pkt_video[pkt_video_i].setFlags(vf.is_key?1:0);
                
                int err = 0;
                // Interleaved writing is used only when an audio stream shares the muxer;
                // video-only sessions write each packet directly.
                if (is_audio_enabled) {
                    try {
                        err = avformat_context.interleavedWriteFrame(pkt_video[pkt_video_i]);
                    } catch (AVIOException e) {
                        e.printStackTrace();
                        err = -5;//AVERROR(EIO)
                    }
                } else {
                    err = avformat_context.writeFrame(pkt_video[pkt_video_i]);
                }

                // Toggles to the other packet and buffer pair whether or not the write succeeded.
                pkt_video_i++;
                pkt_video_i%=2;



                // A negative result is returned as is, a positive one is logged as a warning and
                // reported as 0, and 0 reports the size sent.
                if (err < 0) {
                    putted = err;
                    Log.e("=putVideo ERROR res="+err+ " server_type=" + server_type);

                } else if (err > 0){
                    putted = 0;
                    Log.w("=putVideo WARN res="+err+ "  server_type=" + server_type);
                } else {
                    putted = sampleSize;                
                }
            } 
        } else {
            putted = -1;
        }
        return putted;
    }
    
    /**
     * Returns the bytes written, 0 when not started, audio is off, or the muxer returns a positive
     * value, -2 when video is on and its header is not written, or a negative muxer error.
     */
    public int putAudio(AudioPacket af) {
        int putted = 0;  
        if (is_started && is_audio_enabled) {
            
            // audio only mode: the header is written with the first packet
            if ((!is_video_enabled) && (!isHead())) {
                
                // Same two-byte AAC extradata as putHeaderVideo builds, since in audio-only mode
                // putHeaderVideo is never the one that writes the header.
                if (avcodec_context_audio != null && mAudioCodec_id == 86018) {//AV_CODEC_ID_AAC
                    ByteBuffer bh_audio = ByteBuffer.allocateDirect(2);
                    bh_audio.putShort((short) mAudioConfig);
                    ((Buffer) bh_audio).rewind();
                    avcodec_context_audio.setExtradata(bh_audio);
                }

                try {
                    avformat_context.writeHeader(null);
                } catch (AVIOException e) {
                    e.printStackTrace();
                    return -5;//AVERROR(EIO)
                }
                is_header = true;
                Log.i("=putAudio writeHeader(). audio only mode  server_type=" + server_type);

            }

            // with video enabled, audio waits for the header written by putHeaderVideo
            if (is_video_enabled && !isHead())
                return -2;

            // Unlike video, audio packets are created on the first call without waiting for any
            // particular packet.
            if (pkt_audio[0] == null) {
                pkt_audio[0] = AVPacket.create();
                pkt_audio[0].setStreamIndex(stream_audio.getIndex());                
                pkt_audio[1] = AVPacket.create();
                pkt_audio[1].setStreamIndex(stream_audio.getIndex());
                
            }
            long apts = af.pts;
            ((Buffer) af.bb).rewind();
            int sampleSize = af.bb.remaining();
            if (VERBOSE) {
                Log.v("=>putAudio pts=" + apts + " sampleSize=" + sampleSize + "  server_type=" + server_type);
            }

            // Same grow-only reuse as the video buffers: the buffer is replaced only when its
            // limit is below the packet size.
            if (pkt_audio_bb[pkt_audio_i] == null || pkt_audio_bb[pkt_audio_i].limit() < sampleSize)
                    pkt_audio_bb[pkt_audio_i] = ByteBuffer.allocateDirect(sampleSize);

            pkt_audio_bb[pkt_audio_i].put(af.bb);
            ((Buffer) pkt_audio_bb[pkt_audio_i]).rewind();
            pkt_audio[pkt_audio_i].setData(pkt_audio_bb[pkt_audio_i], sampleSize);
            pkt_audio[pkt_audio_i].setDTS(apts);
            pkt_audio[pkt_audio_i].setPTS(apts);
            // Every audio packet is flagged as a key packet.
            pkt_audio[pkt_audio_i].setFlags(1);
            pkt_audio[pkt_audio_i].setStreamIndex(stream_audio.getIndex());
             
            int err = 0;
            // Interleaved writing is used only when a video stream shares the muxer, matching the
            // choice made in putVideo.
            if (is_video_enabled) {
                try {
                    err = avformat_context.interleavedWriteFrame(pkt_audio[pkt_audio_i]);
                } catch (AVIOException e) {
                            e.printStackTrace();
                            err = -5;//AVERROR(EIO)
                        }
            } else {
                err = avformat_context.writeFrame(pkt_audio[pkt_audio_i]);
            }

            // Toggles to the other audio pair whatever the write result, so the next call fills
            // the buffer not used by this one.
            pkt_audio_i++;
            pkt_audio_i%=2;
            
                
            if (err < 0) {
                putted = err;
                Log.e("=putAudio ERROR res="+err + " server_type=" + server_type);
            } else if (err > 0) {
                putted = 0;
                Log.w("=putAudio WARN res=" + err + " server_type=" + server_type);
            } else {
                putted = sampleSize;
            }   
        }
        return putted;
    }
}
