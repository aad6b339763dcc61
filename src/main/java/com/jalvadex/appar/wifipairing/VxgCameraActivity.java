/*
 * Hosts a VXG MediaCapture view set up for RTMP streaming and forwards the activity lifecycle to
 * it. onCreate configures and opens the capturer and takes a reference-counted Wi-Fi multicast
 * lock, which onDestroy releases. onStart and onStop take and release a partial wake lock. The
 * capturer reports a created surface through OnCaptureStatus, and after that the activity finishes
 * the next time it stops.
 */
package com.jalvadex.appar.wifipairing;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.jalvadex.appar.R;
import com.jalvadex.common.baseActivity.MyBaseActivity;

import java.nio.ByteBuffer;

import veg.mediacapture.sdk.MediaCapture;
import veg.mediacapture.sdk.MediaCaptureCallback;
import veg.mediacapture.sdk.MediaCaptureConfig;

public class VxgCameraActivity extends MyBaseActivity implements MediaCaptureCallback {

    // =================================
    // Static constants
    // =================================

    private static final String TAG = "VxgCameraActivity:";

    /**
     * Set to this activity in onStart and used there to reach the power service.
     */
    static Context sContext = null;

    // Variables
    /**
     * MediaCapture object
     */
    MediaCapture capturer;


    /**
     * Wake lock held while the activity is started
     */
    PowerManager.WakeLock mWakeLock;

    /**
     * Keep multicast enabled
     */
    private WifiManager.MulticastLock multicastLock = null;

    /**
     * Toast cancelled on stop, back and destroy
     */
    private Toast toastShot = null;

    /**
     * To close activity when SurfaceView is deleted
     */
    private boolean misSurfaceCreated = false;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_vxg_camera;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ==========================================================
        // VXG RECORDER
        // ==========================================================
        capturer = (MediaCapture) this.findViewById(R.id.captureView);

        // The URL and the streaming flag are set on the capturer's config before Open is called at
        // the end of onCreate.
        MediaCaptureConfig config = capturer.getConfig();

        config.setUrl("rtmp://srv");

        config.setStreaming(true);

        // ==========================================================
        // WIFI LOCK
        // ==========================================================
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = wm.createMulticastLock("multicastLock");
        // Reference counted, so each acquire needs its own release; the single acquire here is
        // paired with the release in onDestroy.
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();

        // ==========================================================
        // START VXG
        // ==========================================================
        capturer.Open(null, (MediaCaptureCallback) this);
    }

    @Override
    public int OnCaptureStatus(int arg) {
        // Only the surface-created notification is tracked, and only as a flag that onStop reads;
        // every status returns 0.
        if (arg == MediaCapture.CaptureNotifyCodes.forType(MediaCapture.CaptureNotifyCodes.CAP_SURFACE_CREATED)) {
            misSurfaceCreated = true;
        }
        return 0;
    }

    @Override
    public int OnCaptureReceiveData(ByteBuffer buffer, int type, int size, long pts) {
        return 0;
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause()");
        super.onPause();
        if (capturer != null) {
            capturer.onPause();
        }
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "onResume()");
        super.onResume();
        if (capturer != null) {
            capturer.onResume();
        }
    }

    @Override
    protected void onStart() {
        Log.e(TAG, "onStart()");
        super.onStart();

        sContext = this;
        PowerManager powerManager = (PowerManager) sContext.getSystemService(Context.POWER_SERVICE);
        // A new wake lock is created on each start, and onStop releases it if held, so one lock is
        // held per started period.
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mWakeLock.acquire();

        if (capturer != null) {
            capturer.onStart();
        }
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "onStop()");
        super.onStop();
        if (capturer != null) {
            capturer.onStop();
        }
        // After releasing the lock and cancelling the toast, the activity finishes if the surface
        // was ever created.
        if(mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if(toastShot != null) toastShot.cancel();
        // close the activity once the surface has been created
        if(misSurfaceCreated) finish();
    }

    // Handling the back button on toolbar or smart phone screen
    @Override
    public void onBackPressed() {
        if (toastShot != null) toastShot.cancel();
        if (capturer != null) {
            // Closes the capturer before the default back handling finishes the activity.
            capturer.Close();
        }
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e(TAG, "onWindowFocusChanged(): "+ hasFocus);
        super.onWindowFocusChanged(hasFocus);
        if(capturer != null) {
            capturer.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onLowMemory() {
        Log.e(TAG,"onLowMemory()");
        super.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy()");
        // The capturer is destroyed first, then the multicast lock from onCreate is released and
        // cleared, before super.onDestroy.
        if(toastShot != null) toastShot.cancel();
        if (capturer != null) {
            capturer.onDestroy();
        }
        System.gc();
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
        super.onDestroy();
    }

}
