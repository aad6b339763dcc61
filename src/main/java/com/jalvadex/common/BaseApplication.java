package com.jalvadex.common;

import android.support.multidex.MultiDexApplication;

/**
 * Base of the app's Application. Keeps the running instance so that module code
 * (IComponentApplication implementers) can reach it.
 */
public class BaseApplication extends MultiDexApplication {

    private static BaseApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only after super.onCreate returns. Anything that reads it earlier gets null.
        sInstance = this;
    }

    /**
     * Returns the running application, or null before its onCreate has run.
     */
    public static BaseApplication getInstance() {
        return sInstance;
    }
}
