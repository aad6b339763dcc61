/*
 * Signal strength holder that getWifiRssi fills with a short value.
 */
package com.jalvadex.ec.device;

public final class DeviceRssi
{
    public short rssi;
}
