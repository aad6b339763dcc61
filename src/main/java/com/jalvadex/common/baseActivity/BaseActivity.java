package com.jalvadex.common.baseActivity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Base of the screens that set their own content view. Adds the activity context, the status bar
 * helper and EventBus registration for subclasses that declare @Subscribe methods.
 */
public class BaseActivity extends PermissionBaseActivity {

    protected Context mContext = this;
    protected ImmersionBar mImmersionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside a subclass's super.onCreate call, so registration comes before the
        // subclass's own setup code.
        register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no event is delivered to a destroyed activity.
        unregister(this);
        // Subclasses may create the bar; it is released here and the field cleared.
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
            mImmersionBar = null;
        }
        super.onDestroy();
    }

    /**
     * True when a process of this app's package has foreground importance.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses may return null; that counts as background.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process named exactly as the package counts, so processes with a ":name"
            // suffix are ignored.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers the object with the default EventBus when its class (or a superclass up to the
     * framework) declares a method annotated with @Subscribe; EventBus throws otherwise.
     */
    static void register(Object subscriber) {
        // The isRegistered check makes repeated calls harmless; EventBus throws on a second
        // register.
        if (hasSubscribeMethod(subscriber.getClass()) && !EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    static void unregister(Object subscriber) {
        // Does nothing for objects that were never registered.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    private static boolean hasSubscribeMethod(Class<?> clazz) {
        while (clazz != null) {
            String name = clazz.getName();
            // The walk stops at the first framework class; those classes are not scanned.
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")) {
                return false;
            }
            // getDeclaredMethods includes private methods. Superclasses are covered by the loop.
            for (Method method : clazz.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
            clazz = clazz.getSuperclass();
        }
        return false;
    }
}
