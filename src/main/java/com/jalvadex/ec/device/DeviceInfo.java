/*
 * Mutable holder that getDeviceInfo and getDeviceInfoExt fill in natively with version, identity,
 * battery, SD capacity and other device readings.
 */
package com.jalvadex.ec.device;

public final class DeviceInfo 
{
    public byte updating;
    public byte p2pType;
    public byte packetLoss;
    public String softVersion;
    public String deviceSN;
    public String deviceModel;
    public String deviceApName;
    public String deviceMac;
    public byte deviceBattery;
    public int workTimes;
    //0使用过的容量，1总容量
    public int deviceSdUsed;
    public int deviceSdTotal;
	public int major;
	public int minor;
}
