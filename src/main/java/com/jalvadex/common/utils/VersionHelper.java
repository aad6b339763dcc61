package com.jalvadex.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version.
 */
public class VersionHelper {

    /** versionName of this package; "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
