package com.jalvadex.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id of this installation, sent to the server as "deviceId".
 */
public class DeviceUtils {

    private static final String KEY_UNIQUE_ID = "device_unique_id";
    /** ANDROID_ID that many old devices share, so it identifies nothing. */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    /**
     * Returns the stored id; the first call stores the ANDROID_ID, or a random UUID when the
     * phone has no usable one.
     */
    public static synchronized String getUniqueId(Context context) {
        // Synchronized so two first calls cannot store different ids; once stored, the id is
        // returned and never recomputed.
        String id = (String) ADSharedPreferences.get(context, KEY_UNIQUE_ID, "");
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The known shared value is treated like a missing id.
        if (TextUtils.isEmpty(id) || BROKEN_ANDROID_ID.equals(id)) {
            // 32 hex characters, dashes removed.
            id = UUID.randomUUID().toString().replace("-", "");
        }
        ADSharedPreferences.put(context, KEY_UNIQUE_ID, id);
        return id;
    }
}
