/*
 * Process-wide mutable static references to one device's info, parameters and PIR settings, each
 * null until assigned.
 */
package com.jalvadex.common.content;

import com.jalvadex.ec.device.DeviceInfo;
import com.jalvadex.ec.device.DeviceParamInfo;
import com.jalvadex.ec.device.DevicePirParam;

public class DeviceStaustContext {
    public static DeviceInfo mDeviceInfo;
    public static DeviceParamInfo mParamInfo;
    public static DevicePirParam mPir;
}
