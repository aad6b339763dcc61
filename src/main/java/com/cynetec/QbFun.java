/*
 * Static helpers for unit conversion, readable size and time strings, sleeping and joining
 * threads, app version lookup, and a rate meter. Most are pure functions; calRate alone keeps
 * state, stored in the QbParameters passed in under keys derived from its key name.
 */
package com.cynetec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QbFun {

    public static int bitRate2k(int bitrate) {
        return bitrate / 1000;
    }
    public static int k2bitRate(int k) { return k * 1000;}
    public static long min2millsec(int min) {
        return min * 60 * 1000;
    }
    /**
     * Units step by 1024, and the fraction is the remainder divided by 10. For 1,536,000 bytes:
     * k=1500, m=1, (1500%1024)/10=47, giving "1.47M"; 500 bytes gives "0K".
     */
    public static String formatSize(long size) {
        String ret;

        long k = size / 1024;
        if (k < 1024) {
            ret = String.valueOf(k) + "K";
        }
        else {
            long m = k / 1024;
            if (m < 1024)
                ret = String.valueOf(m) + "." + (k % 1024 / 10) + "M";
            else {
                long g = m / 1024;
                ret = String.valueOf(g) + "." + (m % 1024 / 10) + "G";
            }
        }
        return ret;
    }
    /**
     * For 3,725,000 ms: seconds 3725, hour 1, minute 2, giving "01:02:05"; 65,000 ms gives
     * "01:05"; anything under one second gives "--:--".
     */
    public static String formatTime(long millSeconds) {
        String ret;
        long seconds = millSeconds / 1000;
        long hour = seconds / 3600;
        long minute = (seconds % 3600) / 60;

        if (seconds <= 0)
            ret = "--:--";
        else if (hour > 0)
            ret = String.format("%02d:%02d:%02d", hour, minute, seconds % 60);
        else
            ret = String.format("%02d:%02d", minute, seconds % 60);

        return ret;
    }
    /**
     * An interrupt just ends the sleep early; Thread.sleep clears the interrupt status when it
     * throws.
     */
    public static void sleep(int mill) {
        try {
            Thread.sleep(mill);
        } catch (InterruptedException e) {
        }catch(Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Blocks until the thread ends. The interrupt can wake a QbFun.sleep inside the thread, but
     * that call swallows it, so the thread must still leave its loop through its own flag.
     */
    public static void stopThread(Thread thread) {
        try {
            thread.interrupt();
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public static String getAppVersion(Context c) {
        String ret;

        try {
            PackageManager pm = c.getPackageManager();
            PackageInfo info = pm.getPackageInfo(c.getPackageName(), 0);
            ret = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }

        return ret;
    }

    /**
     * Any config other than the mono constant counts as two channels.
     */
    public static int audioChannelConfig2ChannelCount(int channel_config) {
        return channel_config == AudioFormat.CHANNEL_CONFIGURATION_MONO ? 1 : 2;
    }

    /**
     * 90 and 270 give true; 0 and 180 give false.
     */
    public static boolean degressIsLandscape(int degress) {
        return degress % 180 != 0;
    }

    /**
     * Zero gives an empty string; any other value is formatted in the default time zone.
     */
    public static String timestamp2date(long timestamp) {
        String ret;
        if (timestamp == 0)
            ret = "";
        else {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d1 = new Date(timestamp);
            String t1 = simpleDate.format(d1);
            ret = t1;
        }
        return ret;
    }

    /**
     * Adds count to key_rate+"_count" until at least millsec has passed since
     * key_rate+"_prev_time". It then stores count per second under key_rate and resets both. For
     * example, 32000 counted over 1000 ms stores 32000. On the first call prev_time reads 0, so
     * the elapsed time is huge, the stored rate is near zero and the timer starts.
     */
    public static void calRate(QbParameters param, String key_rate, int count, int millsec) {
        String key_rate_prev_time = key_rate + "_prev_time";
        String key_count = key_rate + "_count";

        long cur_time = System.currentTimeMillis();
        long prev_time = param.getLong(key_rate_prev_time);
        // abs keeps the interval non-negative if the wall clock moves backwards.
        long t = Math.abs(cur_time - prev_time);
        long len = param.getLong(key_count) + count;
        if (t < millsec)
            param.setLong(key_count, len);
        else {
            long audio_rate = 1000 * len / t;
            param.setLong(key_rate, audio_rate);
            param.setLong(key_count, 0);
            param.setLong(key_rate_prev_time, cur_time);
        }
    }

    /**
     * Returns after millsec or on notifyObject for the same object; Object.wait(0) waits with no
     * time limit. An interrupt is only printed.
     */
    public static void waitObject(Object obj, int millsec) {
        try {
            synchronized (obj) {
                obj.wait(millsec);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void notifyObject(Object obj) {
        synchronized (obj) {
            obj.notify();
        }
    }


}
