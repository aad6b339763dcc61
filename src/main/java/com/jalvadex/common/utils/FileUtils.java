package com.jalvadex.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

/**
 * File helpers: names, existence and size, reading the log files, and the cache size shown and
 * cleared in the profile screen.
 */
public class FileUtils {

    /** Base name of a path without its folder and extension: "/sd/2020-01-02_03-04-05.mp4" gives "2020-01-02_03-04-05". */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // With no '/', lastIndexOf gives -1 and the whole path is the name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name whole: ".nomedia" stays ".nomedia", while "a.b.c" gives
        // "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean fileIsExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static long getFileSize(File file) throws Exception {
        if (!file.exists()) {
            // Throws instead of returning 0, so a missing file differs from an empty one.
            throw new IOException("no such file: " + file);
        }
        return file.length();
    }

    /** Whole text file, lines joined with "\n". */
    public static String readFileData(File file) throws IOException {
        return readLines(file, null);
    }

    /** Lines of the app log that contain tag; all lines when tag is empty. */
    public static String readFileDataLog(File file, String tag) throws IOException {
        return readLines(file, tag);
    }

    private static String readLines(File file, String filter) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Explicit UTF-8, so the result does not depend on the platform charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (TextUtils.isEmpty(filter) || line.contains(filter)) {
                    // Every kept line ends with "\n", the last one too.
                    sb.append(line).append('\n');
                }
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    /** Size of the app caches (internal and external) as text, e.g. "1.25MB"; "" when empty. */
    public static String getClearFileSize(Context context) {
        // getExternalCacheDir can return null; folderSize counts that as 0.
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        if (size <= 0) {
            return "";
        }
        DecimalFormat df = new DecimalFormat("0.##");
        // Binary units: 1310720 bytes shows as "1.25MB", and "0.##" drops trailing zeros.
        if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        }
        if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** Deletes the content of the app caches (internal and external). */
    public static void clearFileSize(Context context) {
        // Only the contents go; the cache folders themselves stay.
        deleteContent(context.getCacheDir());
        deleteContent(context.getExternalCacheDir());
    }

    private static long folderSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        // Plain files end the recursion with their own length.
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += folderSize(f);
            }
        }
        return size;
    }

    private static void deleteContent(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Emptied first, because File.delete fails on a folder that still has content.
                deleteContent(f);
                f.delete();
            }
        }
    }
}
