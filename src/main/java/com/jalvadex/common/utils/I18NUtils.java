package com.jalvadex.common.utils;

import java.util.TimeZone;

/**
 * The phone's time zone as the server and the Cognito "zoneinfo" attribute get it.
 */
public class I18NUtils {

    /**
     * Current offset from UTC in hours, e.g. "8", "-5", or "5.5" for a half-hour zone.
     */
    public static String getHourtZone() {
        // The offset at this moment, so daylight saving time is included and the value changes
        // with it.
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        if (minutes % 60 == 0) {
            return String.valueOf(minutes / 60);
        }
        // Float division for part-hour zones: -330 minutes gives "-5.5", 345 gives "5.75".
        return String.valueOf(minutes / 60f);
    }

    /** The phone's time zone id, e.g. "Asia/Shanghai". */
    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** Same as getCurrentTimeZone. */
    public static String getCurrentZone() {
        return getCurrentTimeZone();
    }
}
