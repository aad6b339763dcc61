package com.jalvadex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preferences file ("config", "<user>_config"): open() selects the file, later calls read
 * and write it. Writes are committed at once.
 */
public class SharedPrefConfig {

    /**
     * Null until open(). Every getter and putter needs open() first.
     */
    private SharedPreferences mPrefs;

    public void open(Context context, String fileName) {
        // Calling open() again sends later calls to the other file.
        mPrefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        // commit() writes before it returns, so the value is stored when this call ends.
        mPrefs.edit().putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).commit();
    }

    public void remove(String key) {
        mPrefs.edit().remove(key).commit();
    }
}
