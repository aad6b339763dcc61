/*
 * Each level method logs to the platform log, then passes the message to one synchronized file
 * writer. The writer appends a timestamped line to a file on external storage only while the
 * stored app-log preference equals 1. It reads the preference and the application instance on
 * every call, so switching the preference takes effect on the next message.
 */
package com.jalvadex.common.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.jalvadex.common.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging to android.util.Log. When the app-log switch (pref "app_log" == 1, set in the profile
 * screen) is on, every line is also appended to <external storage>/logs/app_log.log, the file
 * AppLogActivity shows filtered by tag.
 */
public class LogUtil {

    /** Same key as Content.APP_LOG_WRITER; the literal avoids loading Content from here. */
    private static final String PREF_APP_LOG = "app_log";
    private static final String LOG_FILE = "/logs/app_log.log";

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
        writeFile("V", tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        writeFile("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        writeFile("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        writeFile("E", tag, msg);
    }

    private static synchronized void writeFile(String level, String tag, String msg) {
        Context context = BaseApplication.getInstance();
        // Nothing goes to the file before the application instance is set or while the preference
        // holds anything but 1.
        if (context == null || (int) ADSharedPreferences.get(context, PREF_APP_LOG, 0) != 1) {
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory() + LOG_FILE);
        File dir = file.getParentFile();
        // If the logs folder is missing and cannot be made, the line is dropped silently.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            // Lines read "yyyy-MM-dd HH:mm:ss.SSS D/tag: message"; the true flag appends instead
            // of overwriting.
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // Failures go straight to the platform log, not through LogUtil, whose file write
            // would call this method again.
            Log.w("LogUtil", "app log not written: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
