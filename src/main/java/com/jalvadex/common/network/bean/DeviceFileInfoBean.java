/*
 * Pairs a DeviceFileInfo with a download-success flag. The flag starts false, so a new bean counts
 * as not downloaded until setDowmSucessful(true) is called.
 */
package com.jalvadex.common.network.bean;

import com.jalvadex.ec.device.DeviceFileInfo;

public class DeviceFileInfoBean {
    private DeviceFileInfo mDeviceFileInfo;

    private boolean dowmSucessful;

    public DeviceFileInfo getmDeviceFileInfo() {
        return mDeviceFileInfo;
    }

    public void setmDeviceFileInfo(DeviceFileInfo mDeviceFileInfo) {
        this.mDeviceFileInfo = mDeviceFileInfo;
    }

    public boolean isDowmSucessful() {
        return dowmSucessful;
    }

    public void setDowmSucessful(boolean dowmSucessful) {
        this.dowmSucessful = dowmSucessful;
    }
}
