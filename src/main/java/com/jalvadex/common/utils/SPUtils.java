/*
 * Writes string preferences through ADSharedPreferences; getInstance makes a new wrapper on each
 * call.
 */
package com.jalvadex.common.utils;

import android.content.Context;

/**
 * Instance-style access to the app-wide preferences file of ADSharedPreferences.
 */
public class SPUtils {

    private final Context mContext;

    private SPUtils(Context context) {
        // Keeps the application context rather than the caller's, so no activity is held.
        mContext = context.getApplicationContext();
    }

    public static SPUtils getInstance(Context context) {
        return new SPUtils(context);
    }

    public void putStringValue(String key, String value) {
        ADSharedPreferences.put(mContext, key, value);
    }
}
