/*
 * Holds the progress short that queryUpdateProgess fills in.
 */
package com.jalvadex.ec.device;

public final class DeviceUpdateInfo 
{
    public short progress;
}
