// Stand-in for MobSDK (com.mob, not served by Maven here): only the members this app calls.
package com.mob;

import android.content.Context;

/** Gives the running application's context, as the SDK does once the app has started. */
public class MobSDK {

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
