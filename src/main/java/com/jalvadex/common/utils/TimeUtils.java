package com.jalvadex.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers. Times sent to the server and device are UTC "yyyy-MM-dd HH:mm:ss";
 * times shown to the user are in the phone's time zone and in the app's current locale.
 */
public class TimeUtils {

    private static final String MINUTE_PATTERN = "yyyy-MM-dd HH:mm";
    private static final String SECOND_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final String LAST_PLAY_TIME = "last_play_time";

    /** Patterns a device/recording file name may carry its UTC time in. */
    private static final String[] FILE_NAME_PATTERNS = {
            "yyyy-MM-dd_HH:mm:ss", "yyyy-MM-dd_HH-mm-ss", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd-HH-mm-ss", "yyyyMMdd_HHmmss", "yyyyMMddHHmmss"};

    private static SimpleDateFormat format(String pattern, TimeZone zone) {
        // Each call builds a new instance, because SimpleDateFormat is not thread-safe. Locale.US
        // keeps digits and field names ASCII whatever the phone's language.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        sdf.setTimeZone(zone);
        return sdf;
    }

    private static Locale locale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Falls back to the JVM default when the configuration has no locale.
        return locale != null ? locale : Locale.getDefault();
    }

    /** Now, local time, "yyyy-MM-dd HH:mm". */
    public static String getNowTime() {
        return format(MINUTE_PATTERN, TimeZone.getDefault()).format(new Date());
    }

    /**
     * Hours from start to end, both "yyyy-MM-dd HH:mm"; Float.MAX_VALUE when either cannot be
     * read, so an unreadable stamp counts as long ago.
     */
    public static float getTimeDifferenceHour(String start, String end) {
        // Float.MAX_VALUE / 60 is still far above any real gap, so "long ago" holds.
        return getTimeDifferenceMin(start, end) / 60f;
    }

    /** Minutes from start to end, both "yyyy-MM-dd HH:mm"; Float.MAX_VALUE when unreadable. */
    public static float getTimeDifferenceMin(String start, String end) {
        try {
            SimpleDateFormat sdf = format(MINUTE_PATTERN, TimeZone.getDefault());
            // Both stamps are read in the local zone, so the result is elapsed time: "... 10:00"
            // to "... 11:30" gives 90. A null stamp lands in the catch.
            long diff = sdf.parse(end).getTime() - sdf.parse(start).getTime();
            return diff / 60000f;
        } catch (ParseException | NullPointerException e) {
            return Float.MAX_VALUE;
        }
    }

    /** The phone's current offset from UTC in whole hours (may be negative). */
    public static int hourTime() {
        // Integer division truncates toward zero: +5:30 gives 5, and -3:30 gives -3.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    /** Stores now (millis, as text) as the time the camera's stream was last played. */
    public static void setPLayLastTimeStr(Context context, String deviceSn) {
        // The key is the prefix plus the serial, one entry per camera.
        ADSharedPreferences.put(context, LAST_PLAY_TIME + deviceSn, String.valueOf(System.currentTimeMillis()));
    }

    public static void clearPLayLastTimeStr(Context context, String deviceSn) {
        ADSharedPreferences.remove(context, LAST_PLAY_TIME + deviceSn);
    }

    /**
     * Date of the camera's last picture: ms when positive, else the stored last play time;
     * "" when neither is known.
     */
    public static String getPLayLastTimeStr(Context context, String deviceSn, long ms) {
        long time = ms;
        if (time <= 0) {
            try {
                // The value is stored as text. The "0" default and a non-number both end in ""
                // below.
                time = Long.valueOf((String) ADSharedPreferences.get(context, LAST_PLAY_TIME + deviceSn, "0"));
            } catch (NumberFormatException e) {
                time = 0;
            }
        }
        if (time <= 0) {
            return "";
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM, locale(context)).format(new Date(time));
    }

    /** Millis (as text) to local "yyyy-MM-dd HH:mm:ss"; the input itself when not a number. */
    public static String timedate(String ms) {
        try {
            // trim() lets padded numbers through. A null or a non-number is returned as given.
            return format(SECOND_PATTERN, TimeZone.getDefault()).format(new Date(Long.parseLong(ms.trim())));
        } catch (NumberFormatException | NullPointerException e) {
            return ms;
        }
    }

    /** Millis (as text) to the local time of day with AM/PM, e.g. "03:04:05 PM". */
    public static String timedateAm(Context context, String ms) {
        try {
            return timeOfDay(context, new Date(Long.parseLong(ms.trim())));
        } catch (NumberFormatException | NullPointerException e) {
            return ms;
        }
    }

    /** Millis (as text) to the local date, e.g. "Mar 5, 2021". */
    public static String timedateAmN(Context context, String ms) {
        try {
            return day(context, new Date(Long.parseLong(ms.trim())));
        } catch (NumberFormatException | NullPointerException e) {
            return ms;
        }
    }

    /** Same as timedateAmN: the date part of a millis file name. */
    public static String stampToDateA(Context context, String ms) {
        return timedateAmN(context, ms);
    }

    /** Same as timedateAm: the time part of a millis file name. */
    public static String stampToDateB(Context context, String ms) {
        return timedateAm(context, ms);
    }

    /** Local date of a file name holding a UTC time; the name itself when not a time. */
    public static String utc2LocalA(Context context, String utcName) {
        Date date = parseFileName(utcName);
        return date == null ? utcName : day(context, date);
    }

    /** Local time of day of a file name holding a UTC time; the name itself when not a time. */
    public static String utc2LocalB(Context context, String utcName) {
        Date date = parseFileName(utcName);
        return date == null ? utcName : timeOfDay(context, date);
    }

    /** File name holding a UTC time to local "yyyy-MM-dd HH:mm:ss". */
    public static String utc2Local(String utcName) {
        Date date = parseFileName(utcName);
        return date == null ? utcName : format(SECOND_PATTERN, TimeZone.getDefault()).format(date);
    }

    /** File name holding a UTC time to local "HH:mm:ss". */
    public static String utc2Localtime(String utcName) {
        Date date = parseFileName(utcName);
        return date == null ? utcName : format("HH:mm:ss", TimeZone.getDefault()).format(date);
    }

    /** Millis of a file name: either millis as text or a UTC time. */
    public static long dateToStampL(String name) throws ParseException {
        // Ten or more digits are read as millis and checked before the patterns, so an all-digit
        // name of that length never reaches them.
        if (name != null && name.matches("\\d{10,}")) {
            return Long.parseLong(name);
        }
        Date date = parseFileName(name);
        if (date == null) {
            // Null, empty and unmatched names all throw here, with offset 0.
            throw new ParseException("not a time: " + name, 0);
        }
        return date.getTime();
    }

    /** Start (00:00:00 local) of the day of base when it is a Date, else of today. */
    public static Date getNowStarData(Object base) {
        Calendar cal = dayCalendar(base);
        return cal.getTime();
    }

    /** End (23:59:59 local) of the day of base when it is a Date, else of today. */
    public static Date getNowEndData(Object base) {
        Calendar cal = dayCalendar(base);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        // Milliseconds stay 0 from dayCalendar, so the end is 23:59:59.000.
        cal.set(Calendar.SECOND, 59);
        return cal.getTime();
    }

    /** The instant as UTC "yyyy-MM-dd HH:mm:ss". */
    public static String DateTol2UTCTime(Date date) {
        return format(SECOND_PATTERN, TimeZone.getTimeZone("UTC")).format(date);
    }

    /** The instant's UTC day, "yyyy-MM-dd". */
    public static String DateTol2UTC(Date date) {
        return format(DAY_PATTERN, TimeZone.getTimeZone("UTC")).format(date);
    }

    /** Reads a local "y-M-d HH:mm:ss" time; null when it cannot be read. */
    public static Date localToUTC(String localTime) {
        try {
            // Returns the instant itself. Formatting it as UTC text is done by DateStringStr.
            return format(SECOND_PATTERN, TimeZone.getDefault()).parse(localTime);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** The instant as UTC "yyyy-MM-dd HH:mm:ss" (the form localToUTC results are sent in). */
    public static String DateStringStr(Date date) {
        return date == null ? "" : DateTol2UTCTime(date);
    }

    /** Local day "yyyy-MM-dd". */
    public static String DateString(Date date) {
        return format(DAY_PATTERN, TimeZone.getDefault()).format(date);
    }

    /** True when the local "y-M-d ..." time falls on today. */
    public static boolean isNowday(String localTime) {
        Date date = parse(localTime, SECOND_PATTERN);
        // Both sides are compared as local "yyyy-MM-dd" strings.
        return date != null && DateString(date).equals(DateString(new Date()));
    }

    /** Reads text with the pattern in the local zone; null when it does not match. */
    public static Date parse(String text, String pattern) {
        try {
            return format(pattern, TimeZone.getDefault()).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** Name of month 1..12 in the app's locale; the input itself when not a month. */
    public static String getMonthStr(Context context, String month) {
        try {
            int m = Integer.parseInt(month.trim());
            if (m < 1 || m > 12) {
                return month;
            }
            // getMonths() starts at January in index 0, hence m - 1.
            return new DateFormatSymbols(locale(context)).getMonths()[m - 1];
        } catch (NumberFormatException | NullPointerException e) {
            return month;
        }
    }

    /** Today's weekday name in the app's locale. */
    public static String StringWeekData(Context context) {
        // DAY_OF_WEEK runs 1 (Sunday) to 7; minus 1 gives the 0..6 the overload takes.
        return StringWeekData(context, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
    }

    /** Weekday name for week 0 (Sunday) .. 6 (Saturday) in the app's locale. */
    public static String StringWeekData(Context context, int week) {
        // ((week % 7) + 7) % 7 maps any int onto 0..6, so -1 gives 6 (Saturday) and 8 gives 1.
        // Adding SUNDAY (1) skips the empty element 0 of getWeekdays().
        return new DateFormatSymbols(locale(context)).getWeekdays()[((week % 7) + 7) % 7 + Calendar.SUNDAY];
    }

    private static String day(Context context, Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, locale(context)).format(date);
    }

    private static String timeOfDay(Context context, Date date) {
        // "hh" is the 12-hour clock 01..12, and "a" is the AM/PM marker in the app's locale.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a", locale(context));
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(date);
    }

    private static Date parseFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Patterns are tried in order, and the first that parses wins.
        for (String pattern : FILE_NAME_PATTERNS) {
            SimpleDateFormat sdf = format(pattern, TimeZone.getTimeZone("UTC"));
            // Non-lenient, so out-of-range fields such as month 13 fail instead of rolling over.
            sdf.setLenient(false);
            try {
                // parse() reads from the start and ignores trailing text, so a name like
                // "..._HHmmss.mp4" still matches.
                return sdf.parse(name);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    private static Calendar dayCalendar(Object base) {
        Calendar cal = Calendar.getInstance();
        // Any other base, null included, means today.
        if (base instanceof Date) {
            cal.setTime((Date) base);
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // Clearing milliseconds makes the start exact, and the same base always gives the same
        // result.
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
