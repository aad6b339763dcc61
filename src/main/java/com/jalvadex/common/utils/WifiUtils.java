package com.jalvadex.common.utils;

/**
 * Wi-Fi security types as the camera's setup API numbers them.
 */
public class WifiUtils {

    public static final int TYPE_OPEN = 0;
    public static final int TYPE_WEP = 1;
    public static final int TYPE_WPA = 2;

    /** Maps a ScanResult.capabilities string to 0 open, 1 WEP, 2 WPA/WPA2. */
    public static int wifiType(String capabilities) {
        if (capabilities == null) {
            return TYPE_OPEN;
        }
        // WPA is checked before WEP. RSN (WPA2) and SAE (WPA3) also count as WPA, and anything
        // else, null included, is open.
        if (capabilities.contains("WPA") || capabilities.contains("RSN") || capabilities.contains("SAE")) {
            return TYPE_WPA;
        }
        if (capabilities.contains("WEP")) {
            return TYPE_WEP;
        }
        return TYPE_OPEN;
    }
}
