package com.jalvadex.common.utils;

/**
 * Drops repeated actions: each check returns true when the previous accepted call of the same
 * check was less than its interval ago.
 */
public class NoDoubleClickUtils {

    private static final long CLICK_INTERVAL = 1000;
    private static final long NEXT_CLICK_INTERVAL = 1500;
    /**
     * Separate timestamps, so the two checks never block each other.
     */
    private static long lastClickTime;
    private static long lastNextClickTime;

    public static synchronized boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        // A rejected call does not restart the interval; taps pass again once a second has gone by
        // since the last accepted one.
        if (now - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Guard for buttons that open the next screen. */
    public static synchronized boolean isDoubleNextClick() {
        long now = System.currentTimeMillis();
        if (now - lastNextClickTime < NEXT_CLICK_INTERVAL) {
            return true;
        }
        lastNextClickTime = now;
        return false;
    }
}
