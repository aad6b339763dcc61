package com.jalvadex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app-wide preferences file. Values are read with the type of the default given.
 */
public class ADSharedPreferences {

    private static final String FILE_NAME = "ad_shared_preferences";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a String, Integer, Boolean, Long or Float as that type; anything else as its text.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            // Other types become text. A Double 1.5 is stored as the String "1.5" and must be read
            // back with a String default.
            editor.putString(key, value.toString());
        }
        // apply() updates memory at once but writes to disk in the background.
        editor.apply();
    }

    /**
     * Reads the value with the type of defaultObject (String, Integer, Boolean, Long or Float);
     * with a null default the stored value is returned as it is, or null.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context);
        // The stored type must match the type of the default. A key stored as Long 5L and read
        // with Integer default 5 throws ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // With a null or other default, the raw stored object is returned whatever its type.
        Object value = sp.getAll().get(key);
        return value != null ? value : defaultObject;
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }
}
