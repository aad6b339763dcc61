/*
 * Integer status codes. OK and FAILED are 0 and 1, the same values getPlaybackFilesInfo returns,
 * and ECStatus_DEVICE_BUSY, 0xFE, is 254, one below ECStatus_NO_ACCESS.
 */
package com.jalvadex.ec.device;

public class DeviceStatus
{
    public static final int ECStatus_NABTO_ERR_BASE = 1000; 
    public static final int ECStatus_NO_ACCESS = 255;
    public static final int ECStatus_DEVICE_BUSY = 0xFE;
    public static final int ECStatus_Client_Not_Inited = 2;
    public static final int ECStatus_Client_Session_Invalid = 3;
    
    public static final int OK = 0;
    public static final int FAILED = 1;
}
