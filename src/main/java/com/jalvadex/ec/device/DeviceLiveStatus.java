/*
 * Result holder filled by getLiveStatus, with a status byte and a username.
 */
package com.jalvadex.ec.device;

public final class DeviceLiveStatus
{
    public byte liveStatus;
    // 是否有人在观看
    public String currentUsername;
}
