package com.jalvadex.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders the app keeps its files in.
 */
public class GetFileDir {

    /**
     * The app's folder of the given name, made when it is missing: on the shared storage when that
     * is mounted, else among the app's own files.
     */
    public static String getSystemFilePath(Context context, String dirName) {
        // getExternalFilesDir can return null even when mounted, which also falls back to the
        // app's own files.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context.getExternalFilesDir(dirName) : null;
        if (dir == null) {
            dir = new File(context.getFilesDir(), dirName);
        }
        // The result is not checked; an existing folder is fine.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
