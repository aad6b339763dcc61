// Stand-in for ijkplayer (tv.danmaku.ijk.media.player, not served by Maven here): only the members this app calls.
package tv.danmaku.ijk.media.player;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Media description read from the Bundle of IjkMediaPlayer.getMediaMeta(): key "streams" holds
 * one Bundle per stream with string values under "type", "bitrate", "fps_num" and "sample_rate".
 */
public class IjkMediaMeta {
    public static final String IJKM_KEY_STREAMS = "streams";
    public static final String IJKM_KEY_TYPE = "type";
    public static final String IJKM_KEY_BITRATE = "bitrate";
    public static final String IJKM_KEY_FPS_NUM = "fps_num";
    public static final String IJKM_KEY_SAMPLE_RATE = "sample_rate";

    public static final String IJKM_VAL_TYPE__VIDEO = "video";
    public static final String IJKM_VAL_TYPE__AUDIO = "audio";
    public static final String IJKM_VAL_TYPE__TIMEDTEXT = "timedtext";

    public final ArrayList<IjkStreamMeta> mStreams = new ArrayList<>();

    public static IjkMediaMeta parse(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        IjkMediaMeta meta = new IjkMediaMeta();
        ArrayList<Bundle> streams = bundle.getParcelableArrayList(IJKM_KEY_STREAMS);
        if (streams != null) {
            for (Bundle s : streams) {
                IjkStreamMeta stream = new IjkStreamMeta();
                String type = s.getString(IJKM_KEY_TYPE);
                stream.mType = type == null ? "" : type;
                stream.mBitrate = parseLong(s.getString(IJKM_KEY_BITRATE));
                stream.mFpsNum = (int) parseLong(s.getString(IJKM_KEY_FPS_NUM));
                stream.mSampleRate = (int) parseLong(s.getString(IJKM_KEY_SAMPLE_RATE));
                meta.mStreams.add(stream);
            }
        }
        return meta;
    }

    private static long parseLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static class IjkStreamMeta {
        public String mType = "";
        public long mBitrate;
        public int mFpsNum;
        public int mSampleRate;
    }
}
