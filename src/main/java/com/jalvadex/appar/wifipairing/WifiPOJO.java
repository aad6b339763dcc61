/*
 * Holds a Wi-Fi name and an integer type in a mutable bean. Unset fields stay null and zero, and
 * neither setter validates its input.
 */
package com.jalvadex.appar.wifipairing;

public class WifiPOJO {
    private String WifiName;
    private int WifiType;

    public String getWifiName() {
        return WifiName;
    }

    public void setWifiName(String wifiName) {
        WifiName = wifiName;
    }

    public int getWifiType() {
        return WifiType;
    }

    public void setWifiType(int wifiType) {
        WifiType = wifiType;
    }
}
