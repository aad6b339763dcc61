// Stand-in for the phone's Wi-Fi scanning, a Robolectric shadow over its WifiManager shadow: a scan ends with the
// broadcast Android sends when the results are ready, which says they were updated (the networks are WifiAir's).
// A network is joined from the phone's Wi-Fi list, which scans while it is shown: joining one ends with that
// scan's broadcast too, so the apps listening have the phone's last scan.
package com.jalvadex.standin;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowWifiScan extends ShadowWifiManager {

    @Implementation
    @Override
    protected boolean startScan() {
        new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true)));
        // Always true here, while Android may throttle scan requests and answer false.
        return true;
    }

    /** The phone joins a network (AppDriver's wifi), after the Wi-Fi list's scan. */
    @Override
    public void setConnectionInfo(WifiInfo wifiInfo) {
        super.setConnectionInfo(wifiInfo);
        startScan();
    }
}
