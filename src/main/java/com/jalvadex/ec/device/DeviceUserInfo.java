/*
 * User record with name, fingerprint hex and a permissions int, used by the user management
 * natives.
 */
package com.jalvadex.ec.device;

public final class DeviceUserInfo 
{
    public String name;
    public String fingerprintHex;
    public int permissions;
}
