package com.jalvadex.common.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Writes pictures to disk: a bitmap as PNG, or a picture fetched from a URL. Callers run the
 * download on a worker thread.
 */
public class ImageUtil {

    /** Saves bitmap as dir/name.png, creating dir; returns the file, or null when writing failed. */
    public static File saveBitmapToDisk(Bitmap bitmap, String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, name + ".png");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file;
        } catch (IOException e) {
            LogUtil.e("ImageUtil", "save " + file + " failed: " + e.getMessage());
            return null;
        } finally {
            // Closed on every path; a failing close is swallowed.
            close(out);
        }
    }

    /** Downloads url to path, making its folder. A partial file is removed on failure. */
    public static void saveImage(String url, String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect, 20 s without data while reading.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(20000);
        File file = new File(path);
        InputStream in = null;
        OutputStream out = null;
        try {
            // Checked before the file is opened, so an error reply leaves no empty file.
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            in = conn.getInputStream();
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
        } catch (IOException e) {
            // Closed before deleting so the file is not open while removed; set to null so finally
            // does not close it again.
            close(out);
            out = null;
            file.delete();
            // Rethrown so the caller still sees the failure.
            throw e;
        } finally {
            close(in);
            close(out);
            conn.disconnect();
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
