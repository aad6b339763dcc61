package com.jalvadex.common.utils;

import android.os.SystemClock;

/**
 * Guards against repeated taps: a second call within the interval reports "too fast".
 */
public class ButtonUtils {

    private static final long CLICK_INTERVAL = 1000;
    private static final long REFRESH_INTERVAL = 1000;

    private static long lastClickTime;
    private static int lastClickId = -1;
    private static long lastRefreshTime;

    /** True when the same view id was clicked less than a second ago. */
    public static synchronized boolean isFastDoubleClick(int viewId) {
        // elapsedRealtime does not follow wall-clock changes, so setting the clock cannot block or
        // allow a click.
        long now = SystemClock.elapsedRealtime();
        // A different id never counts as fast, but it becomes the one compared next time.
        boolean fast = viewId == lastClickId && now - lastClickTime < CLICK_INTERVAL;
        lastClickId = viewId;
        lastClickTime = now;
        return fast;
    }

    /** True when a refresh (or screen launch) was already started less than a second ago. */
    public static synchronized boolean isFastDoubleRefresh() {
        long now = SystemClock.elapsedRealtime();
        // 0 means no refresh yet, so the first call always passes.
        boolean fast = lastRefreshTime != 0 && now - lastRefreshTime < REFRESH_INTERVAL;
        lastRefreshTime = now;
        return fast;
    }
}
