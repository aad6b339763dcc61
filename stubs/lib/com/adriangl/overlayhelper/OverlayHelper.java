// Stand-in for OverlayHelper (com.adriangl.overlayhelper, not served by Maven here): only the members this app calls.
package com.adriangl.overlayhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Asks for the "draw over other apps" permission and reports changes of it: through the
 * settings screen's result (onRequestDrawOverlaysPermissionResult) and, after startWatching,
 * whenever the permission is switched in the system settings.
 */
public class OverlayHelper {
    public static final int REQUEST_CODE_DRAW_OVERLAYS = 5469;

    public interface OverlayPermissionChangedListener {
        void onOverlayPermissionCancelled();

        void onOverlayPermissionGranted();

        void onOverlayPermissionDenied();
    }

    private final Context context;
    private final OverlayPermissionChangedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean lastKnownGranted;

    public OverlayHelper(Context context, OverlayPermissionChangedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Reports each later switch of the permission in the system settings. */
    public void startWatching() {
        lastKnownGranted = Settings.canDrawOverlays(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        appOps.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, context.getPackageName(),
                new AppOpsManager.OnOpChangedListener() {
                    @Override
                    public void onOpChanged(String op, String packageName) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                boolean granted = Settings.canDrawOverlays(context);
                                if (granted != lastKnownGranted) {
                                    report(granted);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Already granted: reports so. Otherwise shows a dialog with the texts; its positive button
     * opens the system's overlay permission screen for this app, the negative one cancels.
     */
    public void requestDrawOverlaysPermission(final Activity activity, String title, String message,
                                              String positiveButton, String negativeButton) {
        if (Settings.canDrawOverlays(context)) {
            report(true);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, REQUEST_CODE_DRAW_OVERLAYS);
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOverlayPermissionCancelled();
                    }
                })
                .show();
    }

    /** To be called from onActivityResult; acts only on the request code used above. */
    public void onRequestDrawOverlaysPermissionResult(int requestCode) {
        if (requestCode == REQUEST_CODE_DRAW_OVERLAYS) {
            report(Settings.canDrawOverlays(context));
        }
    }

    private void report(boolean granted) {
        lastKnownGranted = granted;
        if (granted) {
            listener.onOverlayPermissionGranted();
        } else {
            listener.onOverlayPermissionDenied();
        }
    }
}
