package com.jalvadex.common.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi scan access: each call asks for a fresh scan and returns the networks seen so far.
 */
public class GetWifiUtils {

    private static GetWifiUtils sInstance;
    private final WifiManager mWifiManager;

    private GetWifiUtils(Context context) {
        // The application context keeps the singleton from holding an activity.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized GetWifiUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GetWifiUtils(context);
        }
        return sInstance;
    }

    /** Latest scan results (empty when Wi-Fi or the location permission is off). */
    public List<ScanResult> getWifiListInfo() {
        List<ScanResult> results = null;
        if (mWifiManager != null) {
            // The scan runs asynchronously; the results returned come from earlier scans, not this
            // one.
            mWifiManager.startScan();
            results = mWifiManager.getScanResults();
        }
        // Never null for callers.
        return results != null ? results : new ArrayList<ScanResult>();
    }
}
