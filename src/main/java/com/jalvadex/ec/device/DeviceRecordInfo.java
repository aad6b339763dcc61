/*
 * Holds the recording status short that queryRecordStatus fills in.
 */
package com.jalvadex.ec.device;

public final class DeviceRecordInfo 
{
    public short recordStatus;
}
