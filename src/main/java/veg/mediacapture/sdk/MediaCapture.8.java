package veg.mediacapture.sdk;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

import veg.mediacapture.sdk.api.ThreadHelper;
import veg.mediacapture.sdk.streaming.mp4.AudioPacket;
import veg.mediacapture.sdk.streaming.mp4.VideoFrame;

public class MediaCapture extends FrameLayout
        implements SurfaceTexture.OnFrameAvailableListener,
        SurfaceHolder.Callback,
        InternalDataCallback {

    static MLog Log = null;

    public static int   sSTREAM_STATUS              = -1;
    public static int   sSTREAM_STATUS_SEC          = -1;
    public static int   sSTREAM_STATUS_RTSP         = -1;
    public static boolean sNETWORK_ON               = true;
    public MediaCaptureCallback mCallback           = null;
    protected MediaCaptureConfig mConfig            = null;

    /**
     * One worker per output stream. Producers queue encoded video and audio with
     * putVideo/putAudio, and runt() sends them to a MediaStreaming, interleaved by pts.
     */
    public class StreamThread extends ThreadHelper {
        MediaStreaming      lrv_stream              = null;
        ByteBuffer          lrv_firstbuffer         = null;
        ByteBuffer          lrv_firstbuffer_sec     = null;
        public long         last_pts_video          = 0;
        public long         last_pts_audio          = 0;
        public long         last_pts_video_buffer   = 0;
        public int          nstat_reconnect_count   = 0;

        int                 lrv_status              = -1;
        public CopyOnWriteArrayList<VideoFrame>     listFrames_v = new CopyOnWriteArrayList<>();
        public CopyOnWriteArrayList<AudioPacket>    listFrames_a = new CopyOnWriteArrayList<>();
        AdaptiveBitrateControl                      lvr_abcontrol= new AdaptiveBitrateControl(false);

        int                 stream_type = MediaCaptureConfig.StreamerTypes
                .STREAM_TYPE_RTMP_PUBLISH.val();
        public boolean      is_sec = false;

        public StreamThread(int stream_type, boolean sec) {
            this.stream_type = stream_type;
            this.is_sec = sec;
        }

        /**
         * Rewinds so the whole buffer is copied whatever the caller's position. The copy is kept
         * so the caller may reuse its buffer.
         */
        public synchronized int putSPSPPS(ByteBuffer encodedData) {
            Log.d("video sps/pps");
            ((Buffer) encodedData).rewind();
            lrv_firstbuffer = ByteBuffer.allocate(encodedData.remaining());
            lrv_firstbuffer.put(encodedData);
            return 0;
        }

        public synchronized int putSPSPPS_sec(ByteBuffer encodedData) {
            ((Buffer) encodedData).rewind();
            lrv_firstbuffer_sec = ByteBuffer.allocate(encodedData.remaining());
            lrv_firstbuffer_sec.put(encodedData);
            return 0;
        }

        /**
         * The newest queued pts drives the latency check in runt().
         */
        public int putVideo(VideoFrame vf) {
            last_pts_video_buffer = vf.pts;
            listFrames_v.add(vf);
            return 0;
        }

        public int putAudio(AudioPacket af) {
            listFrames_a.add(af);
            return 0;
        }

        public String[] getRTSPClients(int channel) {
            return lrv_stream != null ? lrv_stream.getRTSPClients(channel) : new String[0];
        }

        public int getRTSPFps(int channel) {
            return lrv_stream != null ? lrv_stream.getRTSPFps(channel) : 0;
        }

        public int getRTSPBitRate(int channel) {
            return lrv_stream != null ? lrv_stream.getRTSPBitRate(channel) : 0;
        }

        public void setMulticast(boolean enable, String ip, int ttl) {
            if (lrv_stream != null) {
                lrv_stream.setMulticast(enable, ip, ttl);
            }
        }

        public void setSecureStreaming(boolean enable, String cert, String key) {
            if (lrv_stream != null) {
                lrv_stream.setSecureStreaming(enable, cert, key);
            }
        }
        /**
         * RTSP server status wins over is_sec. Each stream kind reports through its own static
         * field.
         */
        private void setStatus(int status) {
            lrv_status = status;
            if (stream_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()) {
                sSTREAM_STATUS_RTSP = status;
            } else if (is_sec) {
                sSTREAM_STATUS_SEC = status;
            } else {
                sSTREAM_STATUS = status;
            }
        }
        @Override
        public void runt() {

            boolean isAudioEnabled = mConfig.isCaptureAudio();
            int samplingRate = mConfig.getAudioSamplingRate();
            boolean isVideoEnabled = mConfig.isCaptureVideo();

            Log.v("=>stream thread is_sec=" + is_sec +
                    " runt is started " + is_started() +
                    " lrv_firstbuffer: " + lrv_firstbuffer +
                    " isVideoEnabled=" + isVideoEnabled +
                    " isAudioEnabled=" + isAudioEnabled +
                    " samplingRate=" + samplingRate +
                    " isRTSP=" + (stream_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()));

            int v_frames = 0;
            boolean isSkipToKey = false;

            while (is_started()) {
                // Video cannot be sent before its SPS/PPS header, so nothing is sent until
                // putSPSPPS has run.
                if(isVideoEnabled && lrv_firstbuffer == null) {
                    Log.w("No firstbuffer, spinning" +
                            "is_sec=" + is_sec
                    );
                    sleep(100);
                    continue;
                }

                if ((isVideoEnabled && listFrames_v.size() < 1)
                        || (isAudioEnabled && listFrames_a.size() < 1)) {
                    long time_shift = 0;
                    if (stream_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val())
                        time_shift = 300;
                    // Waits while a queue is empty, unless the non-empty side is still behind the
                    // other by more than time_shift. The RTSP server gets 300 pts units of slack.
                    // For example, with last_pts_audio=1000, video at last_pts_video=1200 may
                    // still go out, since 1200 < 1300.
                    if (!(listFrames_v.size() > 0 && last_pts_video < last_pts_audio + time_shift) &&
                            !(isAudioEnabled && listFrames_a.size() > 0 && last_pts_video + time_shift > last_pts_audio)) {
                        // spin until have video and audio
                        sleep(10);
                        continue;
                    }

                }

                int err = 0;

                if (lrv_stream == null || !lrv_stream.isStarted()) {
                    if (lrv_stream == null) {
                        lrv_stream = new MediaStreaming();
                    }
                    // Status -999 keeps the thread idle even when the network is on. Queues are
                    // cleared every 100 ms so they do not grow while idle.
                    if(!sNETWORK_ON || lrv_status == -999) {
                        if(lrv_status != -999) {
                            setStatus(-1);
                        }
                        sleep(100);
                        listFrames_v.clear();
                        listFrames_a.clear();
                        // ready, no network, do nothing
                        continue;
                    }
                    int video_bitrate = 0;
                    if (is_sec) {
                        video_bitrate = mConfig.getSecVideoBitrate();
                    } else {
                        video_bitrate = mConfig.getVideoBitrate();
                    }

                    int mChannel = mConfig.getAudioChannels();
                    // Example: 1 channel gives 0x1208, 2 channels give 0x1210.
                    int mAudioConfig = ((mChannel << 3) | 0x1200);

                    {
                        lrv_stream.setMulticast(mConfig.getMulticastEnabled(),
                                mConfig.getMulticastIP(),
                                mConfig.getMulticastTTL());
                        lrv_stream.setSecureStreaming(mConfig.getSecureStreamingEnabled(),
                                mConfig.getSSLCert(), mConfig.getSSLKey());
                    }

                    lrv_stream.setUrl(is_sec ? mConfig.getUrlSec(stream_type) :
                            mConfig.getUrl(stream_type));
                    lrv_stream.setServerType(stream_type);
                    if (isVideoEnabled) {
                        if (is_sec) {
                            lrv_stream.setVideoParams(mConfig.getSecVideoWidth(),
                                    mConfig.getSecVideoHeight(),
                                    mConfig.getSecVideoFramerate(),
                                    video_bitrate);
                        } else {
                            lrv_stream.setVideoParams(mConfig.getVideoWidth(),
                                    mConfig.getVideoHeight(),
                                    mConfig.getVideoFramerate(),
                                    video_bitrate);
                            // In RTSP server mode the second stream is served by this same
                            // MediaStreaming, so its parameters are set here too.
                            if (mConfig.isUseSec() && stream_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()) {
                                // если задействован второй поток, то он тоже запускается в одной таске с первым потоком,
                                // устанавливаем параметры для второго потока
                                lrv_stream.setVideoParams_sec(mConfig.getSecVideoWidth()+1,
                                        mConfig.getSecVideoHeight(),
                                        mConfig.getSecVideoFramerate(),
                                        mConfig.getSecVideoBitrate());
                            }
                        }
                    }

                    // ffmpeg codec ids: AAC = 86018, PCM_ALAW = 65543, PCM_MULAW = 65542
                    int codecId = 86018;
                    // Any unmatched format keeps the AAC id.
                    if (mConfig.getAudioFormat().equals("audio/g711-alaw"))
                        codecId = 65543;
                    if (mConfig.getAudioFormat().equals("audio/mp4a-latm"))
                        codecId = 86018;
                    if (mConfig.getAudioFormat().equals("audio/g711-mlaw"))
                        codecId = 65542;

                    lrv_stream.setAudioParams(isAudioEnabled,
                            samplingRate, mAudioConfig, codecId);

                    err = lrv_stream.start();
                    nstat_reconnect_count++;

                    // Only a change of status is reported. After a failed start the queued frames
                    // are discarded, and the retry waits 10 s for -5 and 2 s otherwise.
                    if (lrv_status != err) {
                        setStatus(err);
                        if (err != 0) {
                            if (mCallback != null && err != 0) {
                                mCallback.OnCaptureStatus(CaptureNotifyCodes
                                        .forType(CaptureNotifyCodes.CAP_ERROR));
                            }
                            listFrames_v.clear();
                            listFrames_a.clear();
                            if (lrv_status == -5) {
                                sleep(10000);
                            } else {
                                sleep(2000);
                            }
                            continue;
                        }
                    }
                    // Just after a start, a backlog over 100 packets is dropped rather than sent
                    // late.
                    if (listFrames_v.size() > 100 || listFrames_a.size() > 100) {
                        // invalid, clear all queues
                        listFrames_v.clear();
                        listFrames_a.clear();
                        continue;
                    }
                }

                // The header is written once per started stream, and again after each reconnect.
                if (isVideoEnabled && !lrv_stream.isHead()) {
                    lrv_stream.putHeaderVideo(lrv_firstbuffer, lrv_firstbuffer_sec);
                }

                // Audio queued while audio capture is off is discarded so the queue cannot grow.
                if (!isAudioEnabled && listFrames_a.size() > 0) {
                    Log.w("=stream thread audio off, cnt_a=" + listFrames_a.size() +
                            "is_sec=" + is_sec);
                    listFrames_a.clear();
                }

                VideoFrame vf = (isVideoEnabled && listFrames_v.size() > 0)
                        ? listFrames_v.get(0) : null;
                AudioPacket af = (isAudioEnabled && listFrames_a.size() > 0)
                        ? listFrames_a.get(0) : null;
                // Long.MAX_VALUE makes a missing packet lose the pts comparison below.
                long pts_v = vf != null ? vf.pts : Long.MAX_VALUE;
                long pts_a = af != null ? af.pts : Long.MAX_VALUE;

                int cnt_v = listFrames_v.size();
                int cnt_a = listFrames_a.size();

                if (v_frames % 100 == 0) {
                    Log.v("=stream thread put" +
                            " v_frames=" + v_frames +
                            " pts_v=" + pts_v +
                            " pts_a=" + pts_a +
                            " vf.is_key=" + (vf != null ? vf.is_key : false) +
                            " cnt_v=" + cnt_v +
                            " cnt_a=" + cnt_a
                            + "is_sec=" + is_sec);
                }

                // Only the packet with the earlier pts is sent each pass, so output stays
                // time-ordered. A tie sends audio. If both queues are empty, both values are
                // Long.MAX_VALUE and nothing is sent.
                if (pts_v < pts_a) af = null; else vf = null;

                if (vf != null) {
                    last_pts_video = vf.pts;
                    boolean isSkipFrame = false;

                    long max_latency = mConfig.getVideoMaxLatency();
                    // Before Lollipop, latency below 3000 is raised to 3000, so frames are dropped
                    // less readily.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                            max_latency < 3000) max_latency = 3000;

                    long mean_latency = max_latency / 2;

                    // Lag is the newest queued video pts minus the last sent one. With
                    // max_latency=3000, mean is 1500: a lag of 2000 only waits for a key frame,
                    // while a lag of 3500 also drops this frame. Skipping to a key frame clears
                    // only when a key frame arrives with lag at or below the mean.
                    if (max_latency > 100 && last_pts_video_buffer - last_pts_video > max_latency) {
                        isSkipFrame = true;
                        isSkipToKey = true;
                    } else if (mean_latency > 50 && last_pts_video_buffer - last_pts_video > mean_latency) {
                        isSkipToKey = true;
                    } else if (isSkipToKey && vf.is_key) {
                        isSkipToKey = false;
                    }

                    int putVideo = 0;
                    // While skipping to a key frame, non-key frames are dropped but still
                    // dequeued, and bitrate control sees 0 bytes for them.
                    if (!isSkipFrame && (!isSkipToKey || vf.is_key)) {
                        putVideo = lrv_stream.putVideo(vf);
                    }
                    // A negative return is an error code. It is kept in err, and bitrate control
                    // is fed 0.
                    if (putVideo < 0) {
                        err = putVideo;
                        putVideo = 0;
                    }

                    listFrames_v.remove(0);

                    lvr_abcontrol.putV(putVideo, listFrames_v.size());
                    v_frames++;
                }
                if (af != null) {
                    last_pts_audio = af.pts;
                    int sent_bytes = lrv_stream.putAudio(af);
                    if (sent_bytes < 0) {
                        err = sent_bytes;
                        sent_bytes = 0;
                    }

                    listFrames_a.remove(0);

                    lvr_abcontrol.putA(sent_bytes, listFrames_a.size());
                }

                // Counts are taken before this pass dequeued. Over the cap, everything is dropped
                // and -12 stops the stream below, which forces a reconnect on the next pass.
                if (cnt_v > 1500 ||
                        cnt_a > 3000) {
                    err = -12;
                    listFrames_v.clear();
                    listFrames_a.clear();
                }

                if (lrv_status != err) {
                    setStatus(err);
                    if (mCallback != null && err != 0) {
                        mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes
                                .CAP_ERROR));
                    }
                }

                // Stopping makes the start branch above reconnect on the next pass. -999 does not
                // stop it.
                if (err != 0 && err != -999) {
                    Log.e("=stream thread " + " runt sSTREAM_STATUS err=" + err +
                            "is_sec=" + is_sec);
                    lrv_stream.stop();
                }
            }

            // Nulling the header buffers makes a restarted thread wait for fresh SPS/PPS.
            if (lrv_stream != null) {
                lrv_stream.stop();
                lrv_stream = null;
            }
            listFrames_v.clear();
            listFrames_a.clear();
            lrv_firstbuffer = null;
            lrv_firstbuffer_sec = null;

            Log.v("<=stream thread runt" + "is_sec=" + is_sec);
        }
    }

}
