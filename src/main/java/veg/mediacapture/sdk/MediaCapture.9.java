package veg.mediacapture.sdk;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import java.util.HashMap;
import java.util.Map;
import veg.mediacapture.sdk.recordmc.CameraSurfaceRenderer;
import veg.mediacapture.sdk.recordmc.OffscreenSurfaceRenderer;

public class MediaCapture extends FrameLayout implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback, InternalDataCallback {

    static MLog Log = null;

    private CameraSurfaceRenderer mRenderer;

    protected MediaCaptureConfig mConfig = null;

    /**
     * current actual - Adaptive bitrate control
     */
    private long stat_abr_actual_bitrate = 0;          // actual_bandwidth
    private long stat_abr_actual_framerate = 0;          // fps

    private long stat_abr_actual_bitrate_sec = 0;          // actual_bandwidth
    private long stat_abr_actual_framerate_sec = 0;          // fps

    OffscreenSurfaceRenderer mOffscreenRenderer = null;


    /**
     * Adaptive bitrate control
     */
    public class AdaptiveBitrateControl {

        final long PERIOD_DOWN = 5000;                  // ms
        final long PERIOD_UP = 10000;                   // ms

        boolean is_abc_enabled = true;
        boolean is_sec = false;

        int stat_video = 0;
        int stat_audio = 0;
        long cnt_time_down = 0;
        long cnt_time_up = 0;
        int frames_v = 0;
        int frames_a = 0;
        int br_declared_video;
        int br_declared_audio;
        int br_set;
        int fps_declared;
        int fps_set;

        /**
         * mConfig and the static Log must be assigned before this is constructed; both are read
         * here unchecked.
         */
        public AdaptiveBitrateControl(boolean is_sec_stream) {
            is_sec = is_sec_stream;

            if(is_sec)
                is_abc_enabled = mConfig.getVideoSecBitrateMode() == -1;
            else
                is_abc_enabled = mConfig.getVideoBitrateMode() == -1;

            br_declared_video = is_sec ? mConfig.getSecVideoBitrate(): mConfig.getVideoBitrate();
            br_declared_audio = (mConfig.isCaptureAudio() ? mConfig.getAudioBitrate() : 0);
            br_set = br_declared_video;
            cnt_time_down = SystemClock.elapsedRealtime();
            cnt_time_up = cnt_time_down;
            fps_declared = is_sec ? mConfig.getSecVideoFramerate(): mConfig.getVideoFramerate();
            fps_set = fps_declared;

            if(is_sec) {
                stat_abr_actual_bitrate_sec = br_set;
                stat_abr_actual_framerate_sec = fps_set;
            } else {
                stat_abr_actual_bitrate = br_set;
                stat_abr_actual_framerate = fps_set;
            }

            Log.v("=ABR bitrate sec="+is_sec_stream+"set br_declared_video="+ br_declared_video +" br_declared_audio="+ br_declared_audio +
                    " fps="+ fps_declared);
        }

        /**
         * Queues deeper than 10 frames count as congestion and may lower quality. Otherwise
         * quality is raised only while the set bitrate is below the declared one.
         */
        public void putV(int size, int frames_in_buf) {
            stat_video += size;
            frames_v = frames_in_buf;
            if(frames_in_buf > 10){
                calc_down();
            } else if(br_declared_video > br_set) {
                calc_up();
            }
        }

        /**
         * Audio bytes count toward measured bandwidth only when audio capture declared a bitrate.
         */
        public void putA(int size, int frames_in_buf) {
            frames_a = frames_in_buf;
            if(br_declared_audio != 0)
                stat_audio += size;
        }

        private void calc_down() {
            long time = SystemClock.elapsedRealtime();
            // Every call while congested restarts the increase window, so calc_up needs a full
            // PERIOD_UP free of backlog before it acts.
            cnt_time_up = time;

            if(Math.abs(time - cnt_time_down) >= PERIOD_DOWN) {
                // No rate is measured until at least 8 KiB has been counted, so short or silent
                // windows never trigger a change.
                if((mRenderer != null || mOffscreenRenderer != null) && ((stat_video + stat_audio) >= 1024*8)) {
                    int required_bandwidth;
                    // The division is done in long arithmetic before widening, giving whole bits
                    // per millisecond, which equals kbit/s. For example, 60000 bytes over 5000 ms
                    // gives 480000 / 5000 = 96.
                    double actual_bandwidth = ((stat_video + stat_audio) * 8 / (time - cnt_time_down));

                    // Counters and the window restart even when adaptation is disabled, so every
                    // window measures only its own traffic.
                    stat_video = 0;
                    stat_audio = 0;
                    cnt_time_down = time;
                    int nset;

                    if (is_abc_enabled) {
                        // Divides by fps_declared, so the declared frame rate must be non-zero.
                        // The set bitrate is scaled by the share of frames still sent: br_set 1000
                        // at 15 of 30 fps needs 500 plus audio.
                        required_bandwidth = (br_set * fps_set / fps_declared) + br_declared_audio;
                        if ((int) actual_bandwidth <= required_bandwidth) {
                            nset = (int) actual_bandwidth - br_declared_audio;
                            // 400 is the bitrate floor. Once the floor is reached and held,
                            // further drops halve the frame rate instead: 30, 15, 7, 3, 1.
                            if (nset < 400) nset = 400;
                            // Once both the floor and 1 fps are reached, nothing more is lowered
                            // or logged.
                            if (nset != br_set || fps_set != 1) {

                                if (nset == 400 && br_set == nset) {
                                    fps_set = fps_set / 2;
                                    if (fps_set < 2) fps_set = 1;
                                    if(mRenderer != null) mRenderer.ApplyFramerate(fps_set, is_sec);
                                    if(mOffscreenRenderer != null) mOffscreenRenderer.ApplyFramerate(fps_set, is_sec);
                                } else {
                                    br_set = nset;
                                    if (mRenderer != null) mRenderer.ApplyBitrate(br_set, is_sec);
                                    if (mOffscreenRenderer != null) mOffscreenRenderer.ApplyBitrate(br_set, is_sec);
                                }

                                if(is_sec) {
                                    stat_abr_actual_bitrate_sec = (long)actual_bandwidth;
                                    stat_abr_actual_framerate_sec = fps_set;
                                } else {
                                    stat_abr_actual_bitrate = (long)actual_bandwidth;
                                    stat_abr_actual_framerate = fps_set;
                                }

                                Log.v("=ABR bitrate " + is_sec + " -- declared=" + br_declared_video + " bandwidth=" + actual_bandwidth + " set=" + br_set + " fps=" + fps_set +
                                        " v=" + frames_v + " a=" + frames_a);
                            }
                        }
                    }
                }
            }
        }

        private void calc_up() {
            long time = SystemClock.elapsedRealtime();

            if(Math.abs(time - cnt_time_up) >= PERIOD_UP) {
                if((mRenderer != null || mOffscreenRenderer != null) && ((stat_video + stat_audio) >= 1024*8)) {
                    int required_bandwidth;
                    // Measured over the increase window, which calc_down and this method both
                    // restart.
                    double actual_bandwidth = ((stat_video + stat_audio) * 8 / (time - cnt_time_up));

                    stat_video = 0;
                    stat_audio = 0;
                    cnt_time_up = time;
                    // Both timers restart so a decrease cannot follow immediately on a window
                    // measured before this increase.
                    cnt_time_down = time;
                    int nset;

                    if (is_abc_enabled) {
                        required_bandwidth = (br_set * fps_set / fps_declared) + br_declared_audio;
                        // 100 of slack lets quality rise when measured bandwidth only just misses
                        // the requirement.
                        if ((int) actual_bandwidth + 100 >= required_bandwidth) {
                            // Frame rate is restored first by doubling, capped at the declared
                            // rate. Bitrate rises only after that.
                            if (fps_set < fps_declared) {
                                fps_set = fps_set * 2;
                                if (fps_set > fps_declared) fps_set = fps_declared;
                                if (mRenderer != null) mRenderer.ApplyFramerate(fps_set, is_sec);
                                if (mOffscreenRenderer != null) mOffscreenRenderer.ApplyFramerate(fps_set, is_sec);
                            } else {
                                nset = br_set + 100;
                                // Steps of 100 snap to the declared bitrate within 100 of it: from
                                // 400 toward 1000 it goes 500, 600, 700, 800, 900, then 1000.
                                if (br_declared_video - nset <= 100) nset = br_declared_video;
                                br_set = nset;
                                if (mRenderer != null) mRenderer.ApplyBitrate(br_set, is_sec);
                                if (mOffscreenRenderer != null) mOffscreenRenderer.ApplyBitrate(br_set, is_sec);
                            }

                            if(is_sec) {
                                stat_abr_actual_bitrate_sec = (long)actual_bandwidth;
                                stat_abr_actual_framerate_sec = fps_set;
                            } else {
                                stat_abr_actual_bitrate = (long)actual_bandwidth;
                                stat_abr_actual_framerate = fps_set;
                            }

                            Log.v("=ABR bitrate " + is_sec + "  ++ declared=" + br_declared_video + " bandwidth=" + actual_bandwidth + " set=" + br_set + " fps=" + fps_set +
                                    " v=" + frames_v + " a=" + frames_a);

                        }
                    }
                }
            }
        }

    }
    // Adaptive bitrate control

    /**
     * WaitNotify
     */
    public static class WaitNotify {
        private Object obj = new Object();
        /**
         * The flag keeps a notify made before wait from being lost.
         */
        private boolean wasSignalled = false;

        public Object getObject() {
            return obj;
        }

        public boolean wait(String text) {
            boolean ret = true;
            synchronized (obj) {
                // The loop guards against spurious wakeups. An interrupt is swallowed and waiting
                // goes on.
                while (wasSignalled == false) {
                    try {
                        Log.e(text);
                        obj.wait();
                        ret = true;
                    } catch (InterruptedException e) {
                    }
                }
                // Cleared on the way out, so each signal releases one waiter. Others woken by
                // notifyAll find it false and wait again.
                wasSignalled = false;
            }
            // Always true.
            return ret;
        }

        protected void notify(String text) {
            synchronized (obj) {
                wasSignalled = true;
                obj.notifyAll();
                Log.e(text);
            }
        }
    }

    public enum PlayerRecordStat {
        PP_RECORD_STAT_LASTERROR(0), PP_RECORD_STAT_DURATION(1), PP_RECORD_STAT_SIZE(2), PP_RECORD_STAT_DURATION_TOTAL(3),
        PP_RECORD_STAT_SIZE_TOTAL(4), PP_RECORD_STAT_FILE_NAME(5), PP_RECORD_STAT_FILE_NAME_STOPPED(6),
        PP_RECORD_STAT_DURATION_SEC(7), PP_RECORD_STAT_SIZE_SEC(8), PP_RECORD_STAT_DURATION_TOTAL_SEC(9),
        PP_RECORD_STAT_SIZE_TOTAL_SEC(10), PP_RECORD_STAT_FILE_NAME_SEC(11), PP_RECORD_STAT_FILE_NAME_STOPPED_SEC(12),
        /**
         * Codes from 101 up are separate from the recording stats 0 to 12.
         */
        PP_RECORD_STAT_ACTUAL_BITRATE(101), PP_RECORD_STAT_ACTUAL_FRAMERATE(102),
        PP_RECORD_STAT_ACTUAL_BITRATE_SEC(103), PP_RECORD_STAT_ACTUAL_FRAMERATE_SEC(104);

        private final int value;

        PlayerRecordStat(int value) {
            this.value = value;
        }

        public static int forType(PlayerRecordStat type) {
            return type.value;
        }

    }

    public enum PlayerRecordFlags {
        /**
         * Values are bit flags meant to be OR-ed together. NO_START is 0, so it is the absence of
         * AUTO_START.
         */
        PP_RECORD_NO_START(0x0), // не подключается в момент start
        PP_RECORD_AUTO_START(0x1), // полдключиться сразу после start, писать в последовательные файлы...
        PP_RECORD_SPLIT_BY_TIME(0x2), // разбивать файл по времени
        PP_RECORD_SPLIT_BY_SIZE(0x4), // разбивать файл по размеру
        PP_RECORD_DISABLE_VIDEO(0x8), // запретить видео в записи
        PP_RECORD_DISABLE_AUDIO(0x10); // запретить аудио в записи

        private final int value;

        PlayerRecordFlags(int value) {
            this.value = value;
        }

        public static int forType(PlayerRecordFlags type) {
            return type.value;
        }

    }

    public enum CaptureNotifyCodes {
        CAP_OPENED(700),                        // An open command was processed.
        CAP_STARTED(701),                       // A start command was processed.
        CAP_STOPPED(702),                       // A stop command was processed.
        CAP_CLOSED(703),                        // A close command was processed.
        CAP_ERROR(704),                         // An error occurred.
        CAP_TIME(705),                          // A notification of current time.
        CAP_SURFACE_CREATED(706),
        CAP_SURFACE_DESTROYED(707),
        CAP_PREVIEW_START_FAILED(708),
        CAP_FILESTREAM_START_FAILED(709),
        CAP_RECORD_STARTED(710),
        CAP_RECORD_STOPPED(711),
        CAP_RECORD_STARTED_SEC(712),
        CAP_RECORD_STOPPED_SEC(713),
        CAP_SURFACE_CHANGED(714);


        private static final Map<Integer, CaptureNotifyCodes> typesByValue = new HashMap<Integer, CaptureNotifyCodes>();

        static {
            for (CaptureNotifyCodes type : CaptureNotifyCodes.values()) {
                typesByValue.put(type.value, type);
            }
        }

        private final int value;

        CaptureNotifyCodes(int value) {
            this.value = value;
        }

        /**
         * Returns null for a value with no matching code.
         */
        public static CaptureNotifyCodes forValue(int value) {
            return typesByValue.get(value);
        }

        public static int forType(CaptureNotifyCodes type) {
            return type.value;
        }
    }

    public enum CaptureState {
        Opening(0),
        Opened(1),
        Started(2),
        Paused(3),
        Stopped(4),
        Closing(5),
        Closed(6);

        private static final Map<Integer, CaptureState> typesByValue = new HashMap<Integer, CaptureState>();

        static {
            for (CaptureState type : CaptureState.values()) {
                typesByValue.put(type.value, type);
            }
        }

        private final int value;

        CaptureState(int value) {
            this.value = value;
        }

        /**
         * Returns null for a value with no matching state.
         */
        public static CaptureState forValue(int value) {
            return typesByValue.get(value);
        }

        public static int forType(CaptureState type) {
            return type.value;
        }
    }

}
