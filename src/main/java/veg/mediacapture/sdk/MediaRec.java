/*
 * Records an H.264 video stream and an optional audio stream into an mp4 file, or matroska when
 * the audio codec is not AAC, through jjmpeg's FFmpeg bindings. The call order is fixed: set
 * parameters and URL, call start to build the format context and streams, putHeaderVideo to store
 * the video codec config and write the container header, then putVideo and putAudio per frame, and
 * stop to write the trailer and dispose of every native object. Video and audio timestamps share
 * one origin, pts0, taken from whichever frame is written first after the header. Each stream
 * alternates between two packets and two direct buffers reused across frames.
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

public class MediaRec
{
    //============================================================================================
    @SuppressWarnings("unused")
    public final static String TAG = "MediaRec";
    public final static int LOG_LEVEL = 2;
    MLog Log = new MLog(TAG, LOG_LEVEL);
    boolean VERBOSE = false;

    //============================================================================================
    boolean is_started = false;
    int width = 256;
    int height = 144;
    int fps = 25;
    /**
     * Output path; start may rewrite a trailing .mp4 to .mkv when the audio codec is not AAC.
     */
    String rec_file = "/storage/sdcard0/DCIM/file_test.mp4";
    boolean is_audio_enabled = false;
    AVFormatContext avformat_context = null;
    AVStream stream_video = null;
    AVStream stream_audio = null;
    AVCodecContext avcodec_context_video = null;
    AVCodecContext avcodec_context_audio = null;
    /**
     * Two packets and buffers per stream, picked by pkt_video_i or pkt_audio_i, which flip between
     * 0 and 1 after each write; a buffer is reallocated only when its limit is below the frame
     * size.
     */
    AVPacket pkt_video[] = new AVPacket[2];
    ByteBuffer pkt_video_bb[] = new ByteBuffer[2];
    int pkt_video_i = 0;
    AVPacket pkt_audio[] = new AVPacket[2];
    ByteBuffer pkt_audio_bb[] = new ByteBuffer[2];
    int pkt_audio_i = 0;
    /**
     * Set only after writeHeader succeeds; it gates putAudio and the trailer written in stop.
     */
    boolean is_header = false;
    /**
     * Shared timestamp origin, -1 until the first video or audio frame after the header.
     */
    long pts0 = -1;
    ByteBuffer bheader_video = null;
    int lrv_bitrate = 375000;
    int mSamplingRate = 16000;
    /**
     * Audio config word: bits 3 to 5 give the channel count in start, and for AAC its low 16 bits
     * become the audio extradata.
     */
    int mAudioConfig = 0x00;
    int mAudioCodec_id = 86018; // AV_CODEC_ID_AAC

    //============================================================================================
    public MediaRec()
    {
        Log.v("=>MediaRec");
        // Initialises FFmpeg networking before any format context is allocated.
        AVFormatContext.networkInit();
    }

    //============================================================================================
    public boolean isStarted() {
        return is_started;
    }

    //============================================================================================
    public int start()
    {
        // Returns 0 when already started or on success, and -5 when the format context cannot be
        // allocated; is_started then stays false, so start can be called again.
        int ret = 0;

        if (!is_started)
        {
            Log.v("=>start");

            String format = "mp4";
            if (mAudioCodec_id != 86018)
            {
                // non-AAC audio goes into matroska
                format = "matroska";
                // Only the last .mp4 found after the first character is replaced, e.g. /x/a.mp4
                // becomes /x/a.mkv; names without it are kept as given.
                int ind = rec_file.lastIndexOf(".mp4");
                if (ind > 0) rec_file = rec_file.substring(0, ind) + ".mkv";
            }

            Log.v("=start rec_file=" + rec_file);
            avformat_context = AVFormatContext.allocContext2(format, rec_file);

            if (avformat_context == null)
            {
                Log.e("<=start FAILED");
                ret = -5;
            }
            else
            {
                // 28 = AV_CODEC_ID_H264
                AVCodec codec_video = AVCodec.findEncoder(28);

                stream_video = avformat_context.newStream(codec_video);
                avcodec_context_video = stream_video.getCodec();
                avcodec_context_video.setWidth(width);
                avcodec_context_video.setHeight(height);
                // The video time base is 1/90000, which putVideo matches by multiplying timestamps
                // by 90.
                AVRational timeBaseVideo = stream_video.getTimeBase();
                timeBaseVideo.setNum(1);
                timeBaseVideo.setDen(90000);
                avcodec_context_video.setBitRate(lrv_bitrate);
                avcodec_context_video.setCodecID(28);
                avcodec_context_video.setCodecType(AVMediaType.AVMEDIA_TYPE_VIDEO.toC());
                avcodec_context_video.setLowres(0);

                if (is_audio_enabled)
                {
                    AVCodec codec_audio = AVCodec.findEncoder(mAudioCodec_id);
                    stream_audio = avformat_context.newStream(codec_audio);
                    avcodec_context_audio = stream_audio.getCodec();
                    avcodec_context_audio.setCodecID(mAudioCodec_id);
                    avcodec_context_audio.setCodecType(AVMediaType.AVMEDIA_TYPE_AUDIO.toC());
                    avcodec_context_audio.setSampleRate(mSamplingRate);

                    // Channel count comes from bits 3 to 5 of mAudioConfig, e.g. 0x10 gives (0x10
                    // >> 3) & 7 = 2.
                    int achannels = ((mAudioConfig >> 3) & 0x7);
                    avcodec_context_audio.setChannels(achannels);

                    // AAC gets float samples with frame size 10000; any other codec gets signed
                    // 16-bit samples with frame size 768.
                    if (mAudioCodec_id == 86018)
                    {
                        avcodec_context_audio.setSampleFmt(SampleFormat.SAMPLE_FMT_FLT);
                        avcodec_context_audio.setFrameSize(10000);
                    }
                    else
                    {
                        avcodec_context_audio.setSampleFmt(SampleFormat.SAMPLE_FMT_S16);
                        avcodec_context_audio.setFrameSize(768);
                    }

                    AVRational timeBaseAudio = stream_audio.getTimeBase();
                    timeBaseAudio.setNum(1);
                    // AAC uses a 1/sampleRate time base and other codecs 1/1000, matching the pts
                    // scaling in putAudio.
                    if (mAudioCodec_id == 86018)
                        timeBaseAudio.setDen(mSamplingRate);
                    else
                        timeBaseAudio.setDen(1000);
                }

                is_started = true;
                Log.v("<=start");
            }
        }

        return ret;
    }

    public void stop()
    {
        if (is_started)
        {
            Log.v("=>stop");

            // is_started is cleared first, so putVideo and putAudio reject frames from here on.
            is_started = false;

            if (avformat_context != null)
            {
                // The trailer is written when a header was written, then the format context is disposed of.
                if (is_header) {
                    try {
                        avformat_context.writeTrailer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                avformat_context.dispose(); avformat_context = null;
            }
            // Everything is reset, so a later start builds a fresh context and again waits for a
            // header and a key frame.
            is_header = false;
            bheader_video = null;
            if (stream_video != null) { stream_video.dispose(); stream_video = null; }
            if (avcodec_context_video != null) { avcodec_context_video.dispose(); avcodec_context_video = null; }
            if (pkt_video[0] != null) { pkt_video[0].dispose(); pkt_video[0] = null; }
            if (pkt_video[1] != null) { pkt_video[1].dispose(); pkt_video[1] = null; }

            if (stream_audio != null) { stream_audio.dispose(); stream_audio = null; }
            if (avcodec_context_audio != null) { avcodec_context_audio.dispose(); avcodec_context_audio = null; }
            if (pkt_audio[0] != null) { pkt_audio[0].dispose(); pkt_audio[0] = null; }
            if (pkt_audio[1] != null) { pkt_audio[1].dispose(); pkt_audio[1] = null; }

            Log.v("<=stop");
        }
    }

    //============================================================================================
    public void setUrl(String url)
    {
        rec_file = url;
    }

    //============================================================================================
    public void setVideoParams(int width, int height, int fps, int lrv_bitrate)
    {
        Log.v("=setVideoParams width=" + width + " height=" + height + " fps=" + fps + " bitrate=" + lrv_bitrate);
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.lrv_bitrate = lrv_bitrate;
    }

    /**
     * Takes effect at the next start; codec_id 86018 keeps mp4 and AAC handling, any other id
     * switches to matroska.
     */
    public void setAudioParams(boolean audio_enable, int samplingrate, int config, int codec_id)
    {
        is_audio_enabled = audio_enable;
        mSamplingRate = samplingrate;
        mAudioConfig = config;
        mAudioCodec_id = codec_id;
        Log.i("=setAudioParams is_audio_enabled=" + is_audio_enabled + " mSamplingRate=" + mSamplingRate + " mAudioConfig=" + mAudioConfig + " mAudioCodec_id=" + mAudioCodec_id);
    }

    //============================================================================================
    public boolean isHead() {
        return is_header;
    }

    /**
     * Must run after start and before any frame. It copies the video codec config into extradata
     * and writes the container header; for AAC it also writes mAudioConfig as 2 big-endian bytes.
     * A header write error is printed and leaves is_header unset and no header copy, so putVideo
     * gives -2.
     */
    public void putHeaderVideo(ByteBuffer bh)
    {
        if (is_started)
        {
            Log.i("=>putHeaderVideo");

            ((Buffer) bh).rewind();
            // bh is rewound first so its whole content is copied into a buffer this class owns;
            // that copy's presence is what putVideo checks.
            bheader_video = ByteBuffer.allocateDirect(bh.remaining());
            bheader_video.put(bh); ((Buffer) bheader_video).rewind();
            avcodec_context_video.setExtradata(bheader_video);

            if (avcodec_context_audio != null)
            {
                if (mAudioCodec_id == 86018)
                {
                    ByteBuffer bh_audio = ByteBuffer.allocateDirect(2);
                    bh_audio.putShort((short) mAudioConfig);
                    ((Buffer) bh_audio).rewind();
                    avcodec_context_audio.setExtradata(bh_audio);
                }
            }

            try {
                avformat_context.writeHeader(null);
            } catch (AVIOException e) {
                e.printStackTrace();
                bheader_video = null;
                return;
            }
            // Resetting the origin here makes the first frame after a new header start at pts 0.
            pts0 = -1;
            is_header = true;

            Log.i("<=putHeaderVideo");
        }
    }

    /**
     * Returns -1 when not started, -2 when no header copy exists, 0 while waiting for the first
     * key frame, otherwise the muxer's result; failures are logged, not thrown.
     */
    public int putVideo(VideoFrame vf)
    {
        int ret = 0;

        if (!is_started)
        {
            // not notify, because it is virtual error
            // at start/stop
            ret = -1;
        }
        else if (bheader_video == null)
        {
            // not notify, because it is virtual error
            // at start/stop
            Log.e("<=putVideo error bheader==null!!!");
            ret = -2;
        }
        else
        {
            // Packets are created on the first key frame, so every frame before it is dropped with
            // a return of 0.
            if (pkt_video[0] == null)
            {
                // wait for the first key frame
                if (!vf.is_key)
                    return ret;

                pkt_video[0] = AVPacket.create();
                pkt_video[0].setStreamIndex(stream_video.getIndex());

                pkt_video[1] = AVPacket.create();
                pkt_video[1].setStreamIndex(stream_video.getIndex());
            }

            ((Buffer) vf.framebuf).rewind();
            int len = vf.framebuf.remaining();
            if (VERBOSE) Log.v("=>putVideo pts=" + vf.pts + " is_key=" + vf.is_key + " sampleSize=" + len + " width=" + vf.width);

            if (vf.is_key)
            {
            }

            // After rewind a reused buffer is written from position 0; a larger old buffer is kept
            // and setData is given only len bytes.
            if (pkt_video_bb[pkt_video_i] == null || pkt_video_bb[pkt_video_i].limit() < len)
            {
                pkt_video_bb[pkt_video_i] = ByteBuffer.allocateDirect(len);
            }

            if (vf.is_key)
            {
            }

            pkt_video_bb[pkt_video_i].put(vf.framebuf);
            ((Buffer) pkt_video_bb[pkt_video_i]).rewind();

            pkt_video[pkt_video_i].setData(pkt_video_bb[pkt_video_i], len);

            long pts = vf.pts;
            // Example: pts0 1000 and vf.pts 1040 give 40, written as 3600 in the 1/90000 base; DTS
            // equals PTS.
            if (pts0 == -1) pts0 = pts; pts -= pts0;
            pkt_video[pkt_video_i].setDTS(pts * 90);
            pkt_video[pkt_video_i].setPTS(pts * 90);
            // Flag value 1 marks a key frame for the muxer.
            pkt_video[pkt_video_i].setFlags(vf.is_key ? 1 : 0);

            ret = 0;
            // With audio on, interleavedWriteFrame orders packets of both streams, and an
            // exception there is printed and leaves ret 0; video alone is written directly with
            // writeFrame.
            if (is_audio_enabled) {
                try {
                    ret = avformat_context.interleavedWriteFrame(pkt_video[pkt_video_i]);
                } catch (AVIOException e) {
                    e.printStackTrace();
                }
            } else {
                ret = avformat_context.writeFrame(pkt_video[pkt_video_i]);
            }
            // The index flips after each write, so the next frame uses the other packet and
            // buffer.
            pkt_video_i++; pkt_video_i %= 2;

            if (ret < 0) {
                Log.e("=putVideo ERROR res=" + ret);
            } else if (ret > 0) {
                Log.w("=putVideo WARN res=" + ret);
            }
        }

        return ret;
    }

    /**
     * Returns 0 when not started or audio is disabled, -2 before the header is written, otherwise
     * the muxer's result.
     */
    public int putAudio(AudioPacket af)
    {
        int ret = 0;

        if (is_started && is_audio_enabled)
        {
            // audio waits for the header written by putHeaderVideo
            if (!is_header)
                return -2;

            if (pkt_audio[0] == null)
            {
                pkt_audio[0] = AVPacket.create();
                pkt_audio[0].setStreamIndex(stream_audio.getIndex());

                pkt_audio[1] = AVPacket.create();
                pkt_audio[1].setStreamIndex(stream_audio.getIndex());
            }

            long pts = af.pts;
            // Shares pts0 with putVideo, so audio arriving first sets the origin for both streams.
            if (pts0 == -1) pts0 = pts; pts -= pts0;

            ((Buffer) af.bb).rewind();
            // For AAC the pts, treated as milliseconds, is turned into samples below, e.g. 500 at
            // 16000 Hz gives 16000 * 500 / 1000 = 8000; other codecs keep milliseconds.
            int len = af.bb.remaining();
            if (VERBOSE) Log.v("=>putAudio pts=" + pts + " sampleSize=" + len);

            // AAC time base is 1/samplerate
            if (mAudioCodec_id == 86018)
                pts = (mSamplingRate * pts / 1000);

            if (pkt_audio_bb[pkt_audio_i] == null || pkt_audio_bb[pkt_audio_i].limit() < len)
            {
                pkt_audio_bb[pkt_audio_i] = ByteBuffer.allocateDirect(len);
            }
            pkt_audio_bb[pkt_audio_i].put(af.bb);
            ((Buffer) pkt_audio_bb[pkt_audio_i]).rewind();

            pkt_audio[pkt_audio_i].setData(pkt_audio_bb[pkt_audio_i], len);
            pkt_audio[pkt_audio_i].setDTS(pts);
            pkt_audio[pkt_audio_i].setPTS(pts);
            // Every audio packet is flagged as a key frame, and the stream index is set again on
            // each packet.
            pkt_audio[pkt_audio_i].setFlags(1);
            pkt_audio[pkt_audio_i].setStreamIndex(stream_audio.getIndex());

            ret = 0;
            try
            {
                // An exception here is printed and leaves ret 0.
                ret = avformat_context.interleavedWriteFrame(pkt_audio[pkt_audio_i]);
            } catch (AVIOException e)
            {
                e.printStackTrace();
            }
            pkt_audio_i++; pkt_audio_i %= 2;

            if (ret < 0)
            {
                Log.e("=putAudio ERROR res=" + ret);
            }
        }

        return ret;
    }

    //============================================================================================
}
