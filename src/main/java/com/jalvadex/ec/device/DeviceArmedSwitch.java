/*
 * Carries the single armed byte that getArmedSwitch fills in.
 */
package com.jalvadex.ec.device;

public final class DeviceArmedSwitch
{
    public byte armed;
}
