/*
 * Holds one byte sound ID that getAlertSound in ECDeviceApi fills in.
 */
package com.jalvadex.ec.device;

public class AlertSound {
    public byte soundID;
}
