package veg.mediacapture.sdk;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import veg.mediacapture.sdk.api.ThreadHelper;
import veg.mediacapture.sdk.streaming.mp4.AudioPacket;
import veg.mediacapture.sdk.streaming.mp4.VideoFrame;

/**
 * Media Capture SDK main view.
 * <br/>
 * Capture to file starts, stops, and rotates based on elapsed time or file size
 * <br/>
 * File rotation is synced to a key frame
 */
public class MediaCapture extends FrameLayout implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback, InternalDataCallback
{
    static MLog Log = null;

    /**
     * Shared by all instances. It holds the last status code of the primary and secondary
     * recorders, with -1 meaning none yet.
     */
    public static int sREC_STATUS = -1;
    public static int sREC_STATUS_SEC = -1;

    public MediaCaptureCallback mCallback = null;
    protected MediaCaptureConfig mConfig = null;

    public long stat_duration = 0;
    public long stat_duration_total = 0;
    public long stat_file_size = 0;
    public long stat_file_size_total = 0;
    public String stat_file_name = "";
    public String stat_file_name_stopped = "";

    public long stat_duration_sec = 0;
    public long stat_duration_total_sec = 0;
    public long stat_file_size_sec = 0;
    public long stat_file_size_total_sec = 0;
    public String stat_file_name_sec = "";
    public String stat_file_name_stopped_sec = "";

    /**
     * Requests a new file at the next key frame. runt clears it once that key frame is reached.
     */
    public boolean m_record_new_segment = false;
    public boolean m_record_new_segment_sec = false;

    /**
     * Values are bits meant to be OR-ed into one record flags integer.
     */
    public enum PlayerRecordFlags
    {
        PP_RECORD_NO_START(0),
        PP_RECORD_AUTO_START(1),
        PP_RECORD_SPLIT_BY_TIME(2),
        PP_RECORD_SPLIT_BY_SIZE(4),
        PP_RECORD_DISABLE_VIDEO(8),
        PP_RECORD_DISABLE_AUDIO(16);

        private final int value;

        PlayerRecordFlags(int value)
        {
            this.value = value;
        }

        public static int forType(PlayerRecordFlags type)
        {
            return type.value;
        }
    }

    public class RecThread extends ThreadHelper
    {
        MediaRec lrv_stream = null;
        ByteBuffer lrv_firstbuffer = null;
        public long last_pts_video = 0;
        public long last_pts_audio = 0;
        public int nstat_reconnect_count = 0;
        public boolean is_sec = false;
        boolean is_timeshift = false;
        public void setSecondaryMode(boolean flag)
        {
            is_sec = flag;
        }

        /**
         * Copies the whole buffer from position 0 and leaves the caller's buffer positioned at its
         * limit.
         */
        public synchronized int putSPSPPS(ByteBuffer encodedData)
        {
            encodedData.rewind();
            lrv_firstbuffer = ByteBuffer.allocate(encodedData.remaining());
            lrv_firstbuffer.put(encodedData);

            return 0;
        }

        public CopyOnWriteArrayList<VideoFrame> listFrames_v = new CopyOnWriteArrayList<VideoFrame>();
        public CopyOnWriteArrayList<AudioPacket> listFrames_a = new CopyOnWriteArrayList<AudioPacket>();

        public int putVideo(VideoFrame vf)
        {
            listFrames_v.add(vf);

            return 0;
        }

        public int putAudio(AudioPacket af)
        {
            listFrames_a.add(af);

            return 0;
        }

        /**
         * Marks this thread as timeshift, which turns off backlog trimming and overflow dropping
         * in runt. The status is reset to -1, so a blocking -5 or -999 no longer prevents opening
         * a file.
         */
        public synchronized void putVideoList(List<VideoFrame> list)
        {
            for(VideoFrame v : list)
            {
                listFrames_v.add(v);

                Log.v("=putVideoList v.pts=" + v.pts + " width=" + v.width);
            }

            is_timeshift = true;

            if(is_sec) sREC_STATUS_SEC = -1;
            else sREC_STATUS = -1;
        }

        /**
         * Audio older than the first queued video frame is skipped, so the file does not open with
         * audio ahead of video. With no video queued, every packet is added.
         */
        public synchronized void putAudioList(List<AudioPacket> list)
        {
            long pts_v = -1;
            if(listFrames_v.size() > 0)
            {
                VideoFrame v = listFrames_v.get(0);
                pts_v = v.pts;
            }

            for(AudioPacket a : list)
            {
                // ложим аудио начиная с pts_v
                if(pts_v == -1 || pts_v <= a.pts)
                {
                    listFrames_a.add(a);

                    Log.v("=putAudioList a.pts=" + a.pts);
                }
            }
        }

        // возвращает true если имя файла успешно переехало
        private boolean FileComplete(String file_temp, String file)
        {
            boolean f_success = false;
            File f = new File(file);
            File ft = new File(file_temp);
            if(ft.exists())
            {
                // Temp files under 30 KiB are deleted instead of kept, and the method then returns
                // false. A failed rename also returns false.
                if(ft.length() < 30 * 1024) ft.delete();
                else f_success = ft.renameTo(f);
            }

            Log.i("=FileComplete f=" + f.getPath() + " f_success=" + f_success + " is_sec=" + is_sec);

            return f_success;
        }

        /**
         * Passing -1 or null leaves that statistic unchanged. is_sec selects the primary or the
         * _sec fields.
         */
        private void update_stat(long duration, long duration_total, long file_size, long file_size_total
                , String file_name, String file_name_stopped)
        {
            if(is_sec)
            {
                if(duration != -1)
                    stat_duration_sec = duration;
                if(duration_total != -1)
                    stat_duration_total_sec = duration_total;
                if(file_size != -1)
                    stat_file_size_sec = file_size;
                if(file_size_total != -1)
                    stat_file_size_total_sec = file_size_total;
                if(file_name != null)
                    stat_file_name_sec = file_name;
                if(file_name_stopped != null)
                    stat_file_name_stopped_sec = file_name_stopped;
            }
            else
            {
                if(duration != -1)
                    stat_duration = duration;
                if(duration_total != -1)
                    stat_duration_total = duration_total;
                if(file_size != -1)
                    stat_file_size = file_size;
                if(file_size_total != -1)
                    stat_file_size_total = file_size_total;
                if(file_name != null)
                    stat_file_name = file_name;
                if(file_name_stopped != null)
                    stat_file_name_stopped = file_name_stopped;
            }
        }

        /**
         * Record loop: opens a file, interleaves queued video and audio by pts, splits on key
         * frames, and finalizes the temp file when the thread stops.
         */
        @Override
        public void runt()
        {
            Log.v("=>RecThread runt is_sec=" + is_sec);

            boolean isAudioEnabled = mConfig.isCaptureAudio();
            int samplingRate = mConfig.getAudioSamplingRate();

            int v_frames = 0;
            String filename="";
            String filename_tmp = "";
            int rec_counter = 0;
            long duration = 0; //milliseconds
            long duration_total = 0; //milliseconds
            long file_size = 0;
            long file_size_total = 0;
            update_stat(duration, duration_total, file_size, file_size_total, null, null);
            long pts0 = 0;
            long max_file_size = (long)3996*1024*1024;

            // Secondary split settings apply only when this thread is secondary and secondary
            // control is enabled. Otherwise the primary settings are used.
            int record_flags = is_sec && mConfig.isUseSecControl() ? mConfig.getRecordFlagsSec() : mConfig.getRecordFlags();
            int record_split_time = is_sec && mConfig.isUseSecControl() ? mConfig.getRecordSplitTimeSec() : mConfig.getRecordSplitTime();
            int record_split_size = is_sec && mConfig.isUseSecControl() ? mConfig.getRecordSplitSizeSec(): mConfig.getRecordSplitSize();
            Log.i("=RecThread file RECORD is_sec=" + is_sec + " getRecordFlags()=" + record_flags + " getRecordSplitTime()=" + record_split_time + " getRecordSplitSize()=" + record_split_size);

            while(is_started())
            {
                // Nothing can be recorded until putSPSPPS has supplied the codec header.
                if(lrv_firstbuffer == null)
                {
                    sleep(100);
                    continue;
                }

                // ждём хотя бы один видеокадр и, если аудио включено, один аудиопакет
                if(listFrames_v.size() < 1 || (isAudioEnabled && listFrames_a.size() < 1))
                {
                    sleep(10);
                    continue;
                }

                int err = 0;
                if(lrv_stream == null || !lrv_stream.isStarted())
                {
                    if(lrv_stream == null)
                       lrv_stream = new MediaRec();

                    if(is_sec)
                    {
                        // While the status is -999 or -5, no file is opened and queued media is
                        // discarded each pass. -5 is reset to -1 so the next pass retries. -999
                        // stays and keeps blocking until the status is changed from outside this
                        // loop.
                        if(sREC_STATUS_SEC == -999 || sREC_STATUS_SEC == -5)
                        {
                            if(sREC_STATUS_SEC != -999)
                                sREC_STATUS_SEC = -1;

                            sleep(100);
                            listFrames_v.clear();
                            listFrames_a.clear();
                            continue;
                        }
                    }
                    else
                    {
                        if(sREC_STATUS == -999 || sREC_STATUS == -5)
                        {
                            if(sREC_STATUS != -999)
                                sREC_STATUS = -1;

                            sleep(100);
                            listFrames_v.clear();
                            listFrames_a.clear();
                            continue;
                        }
                    }

                    pts0 = 0;
                    duration = 0;
                    file_size = 0;
                    update_stat(duration, -1, file_size, -1, null, null);

                    int video_bitrate = is_sec ? mConfig.getSecVideoBitrate() : mConfig.getVideoBitrate();
                    int mChannel = mConfig.getAudioChannels();
                    // AAC LC, 44.1 kHz, channel count in bits 3..6
                    int mAudioConfig = (mChannel << 3) | 0x1200;

                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String rec_path = mConfig.getRecordPath();
                    if(is_sec && mConfig.isUseSecControl() && mConfig.getRecordPathSec() != null && mConfig.getRecordPathSec().length() > 0)
                        rec_path = mConfig.getRecordPathSec();
                    String rec_prefix = is_sec ? mConfig.getRecordPrefixSec() : mConfig.getRecordPrefix();
                    String filename_ext = "mp4";
                    // G.711 audio goes into a Matroska container; every other case uses MP4.
                    if (isAudioEnabled) {
                        if(mConfig.getAudioFormat().equals("audio/g711-mlaw") || mConfig.getAudioFormat().equals("audio/g711-alaw"))
                            filename_ext = "mkv";
                    }
                    // The final and temp names differ only by the leading dot. rec_counter keeps
                    // files opened within the same second apart.
                    filename = String.format("%s/%s_%s_%d.%s", rec_path, rec_prefix, timeStamp, rec_counter, filename_ext);
                    filename_tmp = String.format("%s/.%s_%s_%d.%s", rec_path, rec_prefix, timeStamp, rec_counter, filename_ext);
                    rec_counter++;

                    Log.i("=RecThread filename=" + filename + " filename_tmp=" + filename_tmp + "is_sec=" + is_sec);

                    lrv_stream.setUrl(filename_tmp);
                    update_stat(-1, -1, -1, -1, filename, null);

                    if(is_sec)
                        lrv_stream.setVideoParams(mConfig.getSecVideoWidth(), mConfig.getSecVideoHeight(), mConfig.getSecVideoFramerate(), video_bitrate);
                    else
                        lrv_stream.setVideoParams(mConfig.getVideoWidth(), mConfig.getVideoHeight(), mConfig.getVideoFramerate(), video_bitrate);

                    // ffmpeg codec ids: AAC
                    int codecId = 86018;
                    if(mConfig.getAudioFormat().equals("audio/g711-alaw"))
                        codecId = 65543; // PCM A-law

                    if(mConfig.getAudioFormat().equals("audio/mp4a-latm"))
                        codecId = 86018; // AAC

                    if(mConfig.getAudioFormat().equals("audio/g711-mlaw"))
                        codecId = 65542; // PCM mu-law

                    lrv_stream.setAudioParams(isAudioEnabled, samplingRate, mAudioConfig, codecId);

                    err = lrv_stream.start();
                    if(is_sec) {
                        if (sREC_STATUS_SEC != err) {
                            sREC_STATUS_SEC = err;
                            if (err != 0) {
                                if (mCallback != null && err != 0)
                                    mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_ERROR));

                                listFrames_v.clear();
                                listFrames_a.clear();
                                sleep(2000);
                                continue;
                            }
                        }
                    }
                    else
                    {
                        if (sREC_STATUS != err) {
                            sREC_STATUS = err;
                            if (err != 0) {
                                if (mCallback != null && err != 0)
                                    mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_ERROR));

                                listFrames_v.clear();
                                listFrames_a.clear();
                                sleep(2000);
                                continue;
                            }
                        }
                    }

                    // при timeshift буфер не обрезаем
                    if(!is_timeshift)
                    {
                        // Outside timeshift, a backlog above 100 items after opening a file is
                        // dropped. The file then begins with fresh frames instead of stale ones.
                        // The stream is already started, so the next pass does not reopen it.
                        if(listFrames_v.size() > 100 || listFrames_a.size() > 100)
                        {
                            listFrames_v.clear();
                            listFrames_a.clear();
                            continue;
                        }
                    }
                }

                // The header is written once per file, before its first frame. The started
                // notification is tied to this point, not to start().
                if(!lrv_stream.isHead())
                {
                    lrv_stream.putHeaderVideo(lrv_firstbuffer);

                    if(mCallback != null)
                        mCallback.OnCaptureStatus(is_sec ? CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STARTED_SEC) : CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STARTED));
                }

                VideoFrame vf = listFrames_v.get(0);
                AudioPacket af = isAudioEnabled ? listFrames_a.get(0) : null;
                long pts_v = vf.pts;
                long pts_a = af != null ? af.pts : Long.MAX_VALUE;
                int cnt_v = listFrames_v.size();
                int cnt_a = listFrames_a.size();
                if(v_frames % 100 == 0)
                    Log.v("=rec thread put v_frames=" + v_frames + " pts_v=" + pts_v + " pts_a=" + pts_a + " vf.is_key=" + vf.is_key + " cnt_v=" + cnt_v + " cnt_a=" + cnt_a
                            + "is_sec=" + is_sec);

                // Interleave by timestamp: write whichever queue head is older, and on a tie write
                // audio. For example, pts_v = 1000 and pts_a = 980 writes the audio packet first.
                // With audio off pts_a is Long.MAX_VALUE, so video is always chosen.
                if(pts_v < pts_a)
                    af = null;
                else
                    vf = null;

                // Splits are checked only when the next item is a key video frame, and that frame
                // is not removed before continue. It therefore becomes the first frame of the next
                // file, so every new file starts on a key frame.
                if(vf != null && vf.is_key)
                {
                    if(is_sec && m_record_new_segment_sec || !is_sec && m_record_new_segment)
                    {
                        if(is_sec)
                            m_record_new_segment_sec = false;
                        else
                            m_record_new_segment = false;

                        // The segment request is cleared even when no split happens. Integer
                        // division means a file must reach 2000 ms before it splits, so a request
                        // at 1999 ms is dropped.
                        if((duration/1000) > 1)
                        {
                            Log.i("=RecThread file NEW SEGMENT" + "is_sec=" + is_sec);
                            lrv_stream.stop();
                            String file_name_stopped = "";
                            if(FileComplete(filename_tmp, filename))
                            {
                                file_name_stopped = is_sec ? stat_file_name_sec : stat_file_name;
                            }
                            update_stat(-1, -1, -1, -1, null, file_name_stopped);

                            if(mCallback != null)
                                mCallback.OnCaptureStatus(is_sec ? CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STOPPED_SEC) : CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STOPPED));

                            sleep(1);
                            continue;
                        }
                    }

                    // A time split needs the flag, a split time of at least 10 s, and a duration
                    // strictly above it. With 60 it fires once duration reaches 61000 ms.
                    if ((PlayerRecordFlags.forType(PlayerRecordFlags.PP_RECORD_SPLIT_BY_TIME) & record_flags) != 0 && record_split_time >= 10 && ((duration/1000) > record_split_time)) {
                        Log.i("=RecThread file getRecordFlags()=" + record_flags + " mConfig.getRecordSplitTime()=" + record_split_time + " stat_duration=" + (duration/1000) + "is_sec=" + is_sec);
                        lrv_stream.stop();
                        String file_name_stopped = "";
                        if(FileComplete(filename_tmp, filename))
                        {
                            file_name_stopped = is_sec ? stat_file_name_sec : stat_file_name;
                        }
                        update_stat(-1, -1, -1, -1, null, file_name_stopped);

                        if(mCallback != null)
                            mCallback.OnCaptureStatus(is_sec ? CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STOPPED_SEC) : CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STOPPED));

                        sleep(1);
                        continue;
                    }
                    // Operator precedence makes this (split-by-size flag && size > 0 && limit
                    // reached) || file_size > max_file_size, so the 3996 MiB cap splits the file
                    // even when size splitting is off. With record_split_size = 100 it splits once
                    // file_size / 1 MiB reaches 100.
                    if ((PlayerRecordFlags.forType(PlayerRecordFlags.PP_RECORD_SPLIT_BY_SIZE) & record_flags) != 0 && record_split_size > 0 && (record_split_size-1) < (file_size/1024/1024) || file_size >  max_file_size) {
                        Log.i("=RecThread file stat_file_size=" + file_size + " max_file_size=" + max_file_size + " getRecordFlags()=" + record_flags + " mConfig.getRecordSplitSize()=" + record_split_size + " stat_file=" + (file_size/1024/1024) + "is_sec=" + is_sec);
                        lrv_stream.stop();
                        String file_name_stopped = "";
                        if(FileComplete(filename_tmp, filename))
                        {
                            file_name_stopped = is_sec ? stat_file_name_sec : stat_file_name;
                        }
                        update_stat(-1, -1, -1, -1, null, file_name_stopped);

                        if(mCallback != null)
                            mCallback.OnCaptureStatus(is_sec ? CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STOPPED_SEC) : CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STOPPED));

                        sleep(1);
                        continue;
                    }
                }

                if(vf != null)
                {
                    // pts0 == 0 marks the first video frame of a file as the time origin.
                    // duration_total grows only by each file's increments, so it keeps counting
                    // across splits.
                    if(pts0 != 0)
                    {
                        long dprev = duration;
                        duration = vf.pts - pts0;
                        duration_total += duration - dprev;
                        update_stat(duration, duration_total, -1, -1, null, null);
                    }
                    else
                        pts0 = vf.pts;

                    last_pts_video = vf.pts;

                    err = lrv_stream.putVideo(vf);
                    listFrames_v.remove(0);
                    v_frames++;

                    vf.framebuf.rewind();
                    // Sizes count encoded payload bytes only, not container overhead. They
                    // therefore run slightly below the real file size.
                    file_size += vf.framebuf.remaining();
                    file_size_total += vf.framebuf.remaining();
                    update_stat(-1, -1, file_size, file_size_total, null, null);
                }

                if(af != null)
                {
                    last_pts_audio = af.pts;

                    err = lrv_stream.putAudio(af);
                    listFrames_a.remove(0);

                    af.bb.rewind();
                    file_size += af.bb.remaining();
                    file_size_total += af.bb.remaining();
                    update_stat(-1, -1, file_size, file_size_total, null, null);
                }

                // очередь переполнена: сбрасываем буфер и сообщаем об ошибке
                if(!is_timeshift) {
                    // These counts were taken before this pass removed an item. Reporting -12 here
                    // also stops the current file below, and the next pass opens a new one.
                    if (cnt_v > 1500 || cnt_a > 3000) {
                        err = -12;
                        listFrames_v.clear();
                        listFrames_a.clear();
                    }
                }

                // A status change is stored and reported only when it differs from the last value.
                // CAP_ERROR is sent for non-zero codes only, so a repeated error is not announced
                // again.
                if(is_sec) {
                    if (sREC_STATUS_SEC != err) {
                        sREC_STATUS_SEC = err;
                        if (mCallback != null && err != 0)
                            mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_ERROR));
                    }
                }
                else
                {
                    if (sREC_STATUS != err) {
                        sREC_STATUS = err;
                        if (mCallback != null && err != 0)
                            mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_ERROR));
                    }
                }

                // Any non-zero result except -999 stops the current file. The next pass then opens
                // a new file with the next counter value.
                if(err != 0 && err != -999)
                {
                    Log.e("=RecThread runt " + (is_sec ? "sREC_STATUS_SEC" : "sREC_STATUS") +" err=" + err);
                    lrv_stream.stop();
                }
            }

            String file_name_stopped = "";
            boolean is_notify = false;
            if(lrv_stream != null)
            {
                // Stopped is reported only if a file was actually open when the loop ended.
                is_notify = lrv_stream.isStarted();
                lrv_stream.stop();
                lrv_stream = null;
            }
            if(FileComplete(filename_tmp, filename))
            {
                file_name_stopped = is_sec ? stat_file_name_sec : stat_file_name;
            }
            update_stat(-1, -1, -1, -1, null, file_name_stopped);

            if(mCallback != null && is_notify)
                mCallback.OnCaptureStatus(is_sec ? CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STOPPED_SEC) : CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_RECORD_STOPPED));

            listFrames_v.clear();
            listFrames_a.clear();

            // Clearing the header makes a later run wait for a fresh putSPSPPS.
            lrv_firstbuffer = null;

            Log.v("<=RecThread runt is_sec=" + is_sec);

        }
    }

}
