package com.jalvadex.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Image loading through Universal-Image-Loader (configured in PTCApplication). Local files are
 * not cached, because snapshot files are rewritten under the same name.
 */
public class ImgLoaderUtil {

    private static final String FILE_SCHEME = "file://";

    /** Shows a local image file. */
    public static void displayFromSDCard(String path, ImageView imageView) {
        // Without an initialized loader the file is decoded at full size on the calling thread.
        if (!ImageLoader.getInstance().isInited()) {
            imageView.setImageBitmap(loadFromSDCard(path));
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(FILE_SCHEME + path, imageView, options);
    }

    /** Decodes a local image file; null when it cannot be read. */
    public static Bitmap loadFromSDCard(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Shows a remote image without caching it (each URL is loaded fresh, e.g. a captcha). */
    public static void displayImage(String url, ImageView imageView) {
        if (!ImageLoader.getInstance().isInited()) {
            // No fallback: the view keeps whatever it showed before.
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /** Shows a remote image, with placeholder while loading, for an empty URL and on failure. */
    public static void displayImage(String url, ImageView imageView, Drawable placeholder) {
        if (!ImageLoader.getInstance().isInited()) {
            imageView.setImageDrawable(placeholder);
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
