/*
 * One playback file name, the element type of playback file lists.
 */
package com.jalvadex.ec.device;

public final class DeviceFileInfo
{
    public String fileName;
}
