package com.jalvadex.ec.device;

/**
 * Bit masks where each bit switches one kind of security detection on or off.
 */
public final class DeviceSecuritySettings 
{
    // 设备当前开启的安防类型mask（bit0 - time，bit1 - people detect，bit2 - human shape detect，bit3 - pir），1开启，0不开启
    public int permissions;
    //用户自定义时有效的安防类型，作为设置默认安防类型时呈现
    public int permissionsDefault;
}
