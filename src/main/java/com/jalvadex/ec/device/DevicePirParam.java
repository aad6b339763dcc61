/*
 * Two PIR bytes read by getPirParam; setPirParam takes the same pair as separate arguments.
 */
package com.jalvadex.ec.device;

public class DevicePirParam {
    public byte percent;
    public byte user_env;
}
