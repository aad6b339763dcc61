package veg.mediacapture.sdk;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;
import veg.mediacapture.sdk.recordmc.AudioEncoderCore;
import veg.mediacapture.sdk.streaming.mp4.AudioPacket;
import veg.mediacapture.sdk.streaming.mp4.VideoFrame;

public class MediaCapture extends FrameLayout implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback, InternalDataCallback {

    static MLog Log = null;

    private long mstart_time;
    private long mstart_time_stat;

    protected MediaCaptureConfig mConfig = null;

    private boolean misRec = false;
    /**
     * 0 means the base timestamp (ms) is not set yet.
     */
    long mstart_pts = 0;
    long mstart_sec_pts = 0;
    long mstart_pts_a = 0;

    private ByteBuffer bbspspps = null;
    private ByteBuffer bbspspps_sec = null;
    private StreamThread rtmp_thread = null;
    private StreamThread rtmp_thread_sec = null;

    private StreamThread rtsp_thread = null;
    private RecThread rec_thread = null;
    private RecThread rec_thread_sec = null;
    private TranscodeVideo trans_thread = null;
    private CopyOnWriteArrayList<VideoFrame> timeshiftFrames_v = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<VideoFrame> timeshiftFrames_v_sec = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<AudioPacket> timeshiftFrames_a = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<AudioPacket> timeshiftFrames_a_sec = new CopyOnWriteArrayList<>();

    AudioEncoderCore audioCapture = null;

    long m_apts_prev = 0;

    Boolean m_is_aac = null;

    /**
     * -1 means the clock offset has not been measured yet. 0 means no correction is needed.
     */
    long m_video_timeshift = -1;

    // Receives encoded video and audio buffers: stores the codec configuration, starts the
    // streaming, recording and transcoding threads on the first key frame, and forwards each
    // frame or packet to the active outputs or to the timeshift buffers.
    @Override
    public void OnMediaCodecFrame(int stream_type, int width, ByteBuffer bb_encoded, MediaCodec.BufferInfo bufferInfo) {
        if (stream_type == 0 && bufferInfo.presentationTimeUs != 0) {
            if (m_video_timeshift == -1) {
                // The encoder clock is compared with System.nanoTime once, on the first
                // timestamped video buffer. If they differ by more than 3 s (3,000,000 µs), the
                // difference is stored and subtracted from every later video timestamp. For
                // example, a pts of 10,000,000 µs seen at 2,000,000 µs gives an offset of
                // 8,000,000, and that pts becomes 2,000,000. Audio timestamps are never shifted.
                if (Math.abs((System.nanoTime() / 1000) - bufferInfo.presentationTimeUs) > 3000000) {     //TIMESHIFT
                    m_video_timeshift = bufferInfo.presentationTimeUs - (System.nanoTime() / 1000);
                } else {
                    m_video_timeshift = 0;
                }
                Log.v("=OnMediaCodecFrame TIMESHIFT stream_type=" + stream_type + " bufferInfo.presentationTimeUs=" + bufferInfo.presentationTimeUs + " m_video_timeshift=" + m_video_timeshift);
            }
            bufferInfo.presentationTimeUs -= m_video_timeshift;
        }
        boolean _is_video = (stream_type == 0);
        // A secondary buffer is recognised only by a width one larger than the configured
        // secondary width. A secondary width of 640 arrives as 641. Any other width counts as
        // main.
        boolean _is_secondary = (mConfig.getSecVideoWidth()+1 == width);

        boolean _is_timeshift_record = (mConfig.getRecordTimeshift() != 0);
        boolean _is_timeshift_record_sec = (mConfig.getRecordTimeshiftSec() != 0);

        boolean _main_rtmp = mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), false);
        boolean _main_rtsp = mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), false);
        boolean _sec_rtmp = mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val(), true);
        boolean _sec_rtsp = mConfig._getStreamingOn(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val(), true);

        // Codec-config buffers (SPS/PPS) are only stored and never forwarded as frames. Each new
        // config also resets the audio state, so the audio format is read again.
        if ((_is_video && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)) {
            if (mConfig.isUseSec() && _is_secondary) {
                bbspspps_sec = ByteBuffer.allocate(bb_encoded.remaining());
                byte[] result_bb_spspps_sec = new byte[bb_encoded.remaining()];
                bb_encoded.duplicate().get(result_bb_spspps_sec);
                bbspspps_sec.put(result_bb_spspps_sec, bb_encoded.position(), bufferInfo.size);
            } else if (!_is_secondary) {
                bbspspps = ByteBuffer.allocate(bb_encoded.remaining());
                byte[] result_bb_spspps = new byte[bb_encoded.remaining()];
                bb_encoded.duplicate().get(result_bb_spspps);
                bbspspps.put(result_bb_spspps, bb_encoded.position(), bufferInfo.size);
            }
            m_apts_prev = 0;
            m_is_aac = null;
        } else {
            // When a secondary stream is used, video waits until both main and secondary configs
            // have arrived.
            boolean sps_ready = (bbspspps != null);
            if (mConfig.isUseSec() && _is_video) {
                sps_ready = (bbspspps != null) && (bbspspps_sec != null);
            }
            // Outputs start only on a key frame, so the first frame each thread gets can be
            // decoded with the stored SPS/PPS.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 && sps_ready && _is_video) {
                if (rtmp_thread != null && mConfig.isStreaming() && mConfig.isUseMainStreaming() && !rtmp_thread.is_started() && !_is_secondary && _main_rtmp) {
                    rtmp_thread.putSPSPPS(bbspspps);
                    rtmp_thread.start();
                }
                if (rtmp_thread_sec != null && mConfig.isStreaming() && mConfig.isUseSecStreaming() && !rtmp_thread_sec.is_started() && bbspspps_sec != null && _is_secondary && _sec_rtmp) {
                    rtmp_thread_sec.putSPSPPS(bbspspps_sec);
                    rtmp_thread_sec.start();
                }
                if (rtsp_thread != null && mConfig.isStreaming() && ((mConfig.isUseMainStreaming()) || (!mConfig.isUseMainStreaming() && mConfig.isUseSecStreaming())) && !rtsp_thread.is_started() && !(_is_secondary && _main_rtsp)) {
                    rtsp_thread.putSPSPPS(bbspspps);
                    if (bbspspps_sec != null) rtsp_thread.putSPSPPS_sec(bbspspps_sec);
                    rtsp_thread.start();
                }
                if (rec_thread != null && mConfig.isRecording() && mConfig.isUseMainRecording() && !rec_thread.is_started() && !_is_secondary) {
                    rec_thread.putSPSPPS(bbspspps);
                    // Timeshift lists are handed to the recorder before the reset and the thread
                    // start.
                    if (mConfig.getRecordTimeshift() != 0) {
                        rec_thread.putVideoList( timeshiftFrames_v );
                        rec_thread.putAudioList( timeshiftFrames_a );
                    }
                    reset_timeshift_video(false);
                    reset_timeshift_audio(false);
                    rec_thread.start();
                }
                if (rec_thread_sec != null && mConfig.isRecording() && mConfig.isUseSecRecord() && bbspspps_sec != null && !rec_thread_sec.is_started() && _is_secondary) {
                    rec_thread_sec.putSPSPPS(bbspspps_sec);
                    if (mConfig.getRecordTimeshiftSec() != 0) {
                        rec_thread_sec.putVideoList( timeshiftFrames_v_sec );
                        rec_thread_sec.putAudioList( timeshiftFrames_a_sec );
                    }
                    reset_timeshift_video(true);
                    reset_timeshift_audio(true);
                    rec_thread_sec.start();
                }
                if (trans_thread != null && mConfig.isTranscoding() && !trans_thread.is_started() && !_is_secondary) {
                    trans_thread.putSPSPPS(bbspspps);
                    trans_thread.start(0);
                }
            }
            // In audio-only capture no key frame ever comes. The first audio packet therefore
            // starts RTMP.
            if (!_is_video && !mConfig.isCaptureVideo() && mConfig.isCaptureAudio() && audioCapture != null) {
                if (rtmp_thread != null && mConfig.isStreaming() && !rtmp_thread.is_started()) {
                    rtmp_thread.start();
                }
            }
            // Frames flow only after the config is known, or when there is no video. An output
            // must be running or a timeshift buffer configured.
            if ( (sps_ready || !mConfig.isCaptureVideo()) && (is_streaming_started() || is_recording_started() || is_transcoding_started() || _is_timeshift_record || _is_timeshift_record_sec) ) {
                // Zero means "not set yet". The first frame that passes, audio or video, fixes the
                // millisecond base. A first timestamp under 1,000 µs leaves it at 0, so the next
                // frame sets it again.
                if (mstart_pts==0) {
                    mstart_pts = bufferInfo.presentationTimeUs / 1000;
                    Log.v("=OnMediaCodecFrame startRec() time mstart_pts=" + mstart_pts);
                    misRec = true;
                }
                // The secondary base is used only for secondary recording. Secondary streaming
                // still measures from mstart_pts.
                if (mstart_sec_pts==0 && _is_secondary) {
                    mstart_sec_pts = bufferInfo.presentationTimeUs / 1000;
                }
                if (_is_video && trans_thread != null && is_transcoding_started() && !_is_secondary) {
                    byte[] result = new byte[bb_encoded.remaining()];
                    bb_encoded.duplicate().get(result);
                    VideoFrame lrv_vf = new VideoFrame();
                    lrv_vf.framebuf = ByteBuffer.allocate(bb_encoded.remaining());
                    lrv_vf.framebuf.put(result, bb_encoded.position(), bufferInfo.size);
                    lrv_vf.frame_size = bufferInfo.size;
                    lrv_vf.is_key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                    lrv_vf.width = width;
                    lrv_vf.pts = bufferInfo.presentationTimeUs / 1000 - mstart_pts;
                    // Frames timestamped before the base are clamped to 0 instead of going
                    // negative.
                    if (lrv_vf.pts < 0) lrv_vf.pts = 0;
                    trans_thread.putFrame(lrv_vf);
                }
                if (_is_video) {
                    byte[] result = new byte[bb_encoded.remaining()];
                    bb_encoded.duplicate().get(result);
                    VideoFrame lrv_vf;
                    if (is_streaming_started()) {
                        if (_is_secondary) {
                            if (rtmp_thread_sec != null && rtmp_thread_sec.is_started() && _sec_rtmp) {
                                lrv_vf = new VideoFrame();
                                lrv_vf.framebuf = ByteBuffer.allocate(bb_encoded.remaining());
                                lrv_vf.framebuf.put(result, bb_encoded.position(), bufferInfo.size);
                                lrv_vf.frame_size = bufferInfo.size;
                                lrv_vf.is_key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                                // The +1 width marker is removed before the frame is handed to the
                                // secondary RTMP thread.
                                lrv_vf.width = width-1;
                                lrv_vf.pts = bufferInfo.presentationTimeUs / 1000 - mstart_pts;
                                if (lrv_vf.pts < 0) lrv_vf.pts = 0;
                                rtmp_thread_sec.putVideo(lrv_vf);
                            }

                            if (rtsp_thread != null && rtsp_thread.is_started() && _sec_rtsp) {
                                lrv_vf = new VideoFrame();
                                lrv_vf.framebuf = ByteBuffer.allocate(bb_encoded.remaining());
                                lrv_vf.framebuf.put(result, bb_encoded.position(), bufferInfo.size);
                                lrv_vf.frame_size = bufferInfo.size;
                                lrv_vf.is_key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                                // The width is passed unchanged, so the +1 marker reaches the RTSP
                                // thread.
                                lrv_vf.width = width;
                                lrv_vf.pts = bufferInfo.presentationTimeUs / 1000 - mstart_pts;
                                if (lrv_vf.pts < 0) lrv_vf.pts = 0;
                                rtsp_thread.putVideo(lrv_vf);
                            }
                        } else {
                            if (rtmp_thread != null && rtmp_thread.is_started() && _main_rtmp) {
                                lrv_vf = new VideoFrame();
                                lrv_vf.framebuf = ByteBuffer.allocate(bb_encoded.remaining());
                                lrv_vf.framebuf.put(result, bb_encoded.position(), bufferInfo.size);
                                lrv_vf.frame_size = bufferInfo.size;
                                lrv_vf.is_key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                                lrv_vf.width = width;
                                lrv_vf.pts = bufferInfo.presentationTimeUs / 1000 - mstart_pts;
                                if (lrv_vf.pts < 0) lrv_vf.pts = 0;
                                rtmp_thread.putVideo(lrv_vf);
                            }

                            if (rtsp_thread != null && rtsp_thread.is_started() && _main_rtsp) {
                                lrv_vf = new VideoFrame();
                                lrv_vf.framebuf = ByteBuffer.allocate(bb_encoded.remaining());
                                lrv_vf.framebuf.put(result, bb_encoded.position(), bufferInfo.size);
                                lrv_vf.frame_size = bufferInfo.size;
                                lrv_vf.is_key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                                lrv_vf.width = width;
                                lrv_vf.pts = bufferInfo.presentationTimeUs / 1000 - mstart_pts;
                                if (lrv_vf.pts < 0) lrv_vf.pts = 0;
                                rtsp_thread.putVideo(lrv_vf);
                            }
                        }
                    }
                    if (is_recording_started() || _is_timeshift_record || _is_timeshift_record_sec) {
                        if (!_is_secondary) {
                            ((Buffer) bb_encoded).rewind();
                            lrv_vf = new VideoFrame();
                            lrv_vf.framebuf = ByteBuffer.allocate(bb_encoded.remaining());
                            lrv_vf.framebuf.put(result, bb_encoded.position(), bufferInfo.size);
                            lrv_vf.frame_size = bufferInfo.size;
                            lrv_vf.is_key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                            lrv_vf.width = width;
                            lrv_vf.pts = bufferInfo.presentationTimeUs / 1000 - mstart_pts;
                            if (lrv_vf.pts < 0) lrv_vf.pts = 0;

                            // While the recorder is not running, frames are kept in the timeshift
                            // list. The recorder receives that list when it starts.
                            if (is_recording_started() && rec_thread != null && rec_thread.is_started()) {
                                rec_thread.putVideo(lrv_vf);
                            } else {
                                put_timeshift_video(lrv_vf, false);
                            }

                        } else {
                            ((Buffer) bb_encoded).rewind();
                            lrv_vf = new VideoFrame();
                            lrv_vf.framebuf = ByteBuffer.allocate(bb_encoded.remaining());
                            lrv_vf.framebuf.put(result, bb_encoded.position(), bufferInfo.size);
                            lrv_vf.frame_size = bufferInfo.size;
                            lrv_vf.is_key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                            // The +1 width marker is removed before the frame is recorded or kept
                            // in the secondary timeshift list.
                            lrv_vf.width = width-1;
                            lrv_vf.pts = bufferInfo.presentationTimeUs / 1000 - mstart_sec_pts;
                            if (lrv_vf.pts < 0) lrv_vf.pts = 0;

                            if (is_recording_started() && rec_thread_sec != null && rec_thread_sec.is_started()) {
                                rec_thread_sec.putVideo(lrv_vf);
                            } else {
                                put_timeshift_video(lrv_vf, true);
                            }
                        }
                    }
                } else {        //AUDIO
                    AudioPacket lrv_af;
                    byte[] result = null;

                    if (m_is_aac == null) {
                        // The format is looked up once per codec config. "audio/mp4a-latm" is the
                        // MediaCodec MIME type for AAC.
                        m_is_aac = mConfig.getAudioFormat().equals("audio/mp4a-latm");
                    }

                    // Only AAC is copied through a duplicate. The other branches read
                    // bb_encoded.array() directly, so for non-AAC audio the buffer must be
                    // array-backed and writable, or array() throws.
                    if (m_is_aac) {
                        result = new byte[bb_encoded.remaining()];
                        bb_encoded.duplicate().get(result);
                    }

                    if (mstart_pts_a==0) {
                        // The audio offset is half the gap between the first audio timestamp and
                        // the video base. With a first audio at 1,200 ms and mstart_pts at 1,000
                        // ms, the offset is 100 and that packet gets apts 100. A result of 0
                        // becomes -1 so the "unset" test does not fire again, which adds 1 ms to
                        // each apts.
                        mstart_pts_a = (bufferInfo.presentationTimeUs / 1000 - mstart_pts) / 2;
                        if (mstart_pts_a==0) mstart_pts_a = -1;
                    }
                    // Audio shares the video base minus its own offset, and negative values are
                    // clamped to 0.
                    long apts = bufferInfo.presentationTimeUs / 1000 - mstart_pts - mstart_pts_a;
                    if (apts < 0) apts = 0;
                    long apts_delta = apts - m_apts_prev;
                    m_apts_prev = apts;

                    if (is_streaming_started()) {
                        if (!_is_secondary) {
                            if (rtmp_thread != null && rtmp_thread.is_started() && _main_rtmp) {
                                lrv_af = new AudioPacket();
                                lrv_af.bb = ByteBuffer.allocate(bufferInfo.size);
                                if (m_is_aac) {
                                    lrv_af.bb.put(result, bufferInfo.offset, bufferInfo.size);
                                } else {
                                    lrv_af.bb.put(bb_encoded.array(), bb_encoded.arrayOffset(), bufferInfo.size);
                                }
                                lrv_af.pts = apts;
                                rtmp_thread.putAudio(lrv_af);
                            }
                            // RTSP audio comes only from main audio buffers. It is sent when
                            // either RTSP stream is on.
                            if (rtsp_thread != null && rtsp_thread.is_started() && (_main_rtsp || _sec_rtsp)) {
                                lrv_af = new AudioPacket();
                                lrv_af.bb = ByteBuffer.allocate(bufferInfo.size);
                                if (m_is_aac) {
                                    lrv_af.bb.put(result, bufferInfo.offset, bufferInfo.size);
                                } else {
                                    lrv_af.bb.put(bb_encoded.array(), bb_encoded.arrayOffset(), bufferInfo.size);
                                }
                                lrv_af.pts = apts;
                                rtsp_thread.putAudio(lrv_af);
                            }
                        } else {
                            if (rtmp_thread_sec != null && rtmp_thread_sec.is_started() && _sec_rtmp) {
                                lrv_af = new AudioPacket();
                                lrv_af.bb = ByteBuffer.allocate(bufferInfo.size);
                                if (m_is_aac) {
                                    lrv_af.bb.put(result, bufferInfo.offset, bufferInfo.size);
                                } else {
                                    lrv_af.bb.put(bb_encoded.array(), bb_encoded.arrayOffset(), bufferInfo.size);
                                }
                                lrv_af.pts = apts;
                                rtmp_thread_sec.putAudio(lrv_af);
                            }
                        }
                    }

                    if (is_recording_started() || _is_timeshift_record || _is_timeshift_record_sec) {
                        if (!_is_secondary) {
                            lrv_af = new AudioPacket();
                            lrv_af.bb = ByteBuffer.allocate(bufferInfo.size);
                            if (m_is_aac) {
                                lrv_af.bb.put(result, bufferInfo.offset, bufferInfo.size);
                            } else {
                                lrv_af.bb.put(bb_encoded.array(), bb_encoded.arrayOffset(), bufferInfo.size);
                            }
                            lrv_af.pts = apts;

                            if (is_recording_started() && rec_thread != null && rec_thread.is_started()) {
                                rec_thread.putAudio(lrv_af);
                            } else {

                                put_timeshift_audio(lrv_af, false);
                            }

                        } else {
                            lrv_af = new AudioPacket();
                            lrv_af.bb = ByteBuffer.allocate(bufferInfo.size);
                            if (m_is_aac) {
                                lrv_af.bb.put(result, bufferInfo.offset, bufferInfo.size);
                            } else {
                                lrv_af.bb.put(bb_encoded.array(), bb_encoded.arrayOffset(), bufferInfo.size);
                            }
                            lrv_af.pts = apts;

                            if (is_recording_started() && rec_thread_sec != null && rec_thread_sec.is_started()) {
                                rec_thread_sec.putAudio(lrv_af);
                            } else {
                                put_timeshift_audio(lrv_af, true);
                            }
                        }
                    }
                }
                // Duration is reported at most once every 500 ms, measured from mstart_time.
                if (SystemClock.elapsedRealtime() - mstart_time_stat > (500)) {
                    mstart_time_stat = SystemClock.elapsedRealtime();
                    OnUpdateDuration(mstart_time_stat - mstart_time, false);
                }
            }
        }
    }
}
