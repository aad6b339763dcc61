// Stand-in for MobSDK (com.mob, not served by Maven here): only the members this app calls.
package com.mob;

import android.content.Context;

/** Holds the application context captured by {@link MobProvider} when the app starts. */
public class MobSDK {
    private static volatile Context context;

    static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
