// Stand-in for MobSDK tools (com.mob.tools.utils, not served by Maven here): only the members this app calls.
package com.mob.tools.utils;

import android.app.Application;

import com.mob.MobSDK;

public class DeviceHelper {
    /** The running application. */
    public static Application getApplication() {
        return (Application) MobSDK.getContext();
    }
}
