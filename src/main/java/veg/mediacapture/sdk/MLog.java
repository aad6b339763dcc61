package veg.mediacapture.sdk;

import android.content.Context;
import android.util.Log;

/** The SDK's logger: a tag and a level; messages below the level are dropped (0 verbose .. 4 error). */
public class MLog {
    public static Context app;
    private final String tag;
    private final int level;

    public MLog(String tag, int level) {
        this.tag = tag;
        this.level = level;
    }

    /**
     * A higher level drops more: level 2 drops v and d and keeps i, w and e.
     */
    public void v(String msg) { if (level <= 0) Log.v(tag, msg); }
    public void d(String msg) { if (level <= 1) Log.d(tag, msg); }
    public void i(String msg) { if (level <= 2) Log.i(tag, msg); }
    public void w(String msg) { if (level <= 3) Log.w(tag, msg); }
    /**
     * Errors are logged at every level, so level 4 keeps only e().
     */
    public void e(String msg) { Log.e(tag, msg); }
}
