package com.jalvadex.common.utils;

import android.content.Context;

/**
 * The app's folders for its own files: a sub-folder of the app's external files folder.
 */
public class GetFileDir {

    public static String getSystemFilePath(Context context, String sub) {
        return context.getExternalFilesDir(sub).getAbsolutePath();
    }
}
