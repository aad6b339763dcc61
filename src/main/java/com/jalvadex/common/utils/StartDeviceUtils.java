package com.jalvadex.common.utils;

import com.jalvadex.common.content.Content;
import com.jalvadex.common.network.bean.StartDeviceBean;
import com.jalvadex.ec.device.DeviceLiveStatus;
import com.jalvadex.ec.device.DeviceStatus;
import com.jalvadex.ec.device.DeviceTunnelParam;
import com.jalvadex.ec.device.ECDeviceApi;

/**
 * Prepares a camera for streaming over the open device session: asks it to start its RTSP (and
 * FTP) service, then opens a local tunnel so the stream is reachable at Content.getPlayHost(sn)
 * (127.0.0.1, port 10554 + n, to the camera's port 554). Both calls block; run them off the main
 * thread.
 */
public class StartDeviceUtils {

    private static final String TAG = "StartDeviceUtils";

    /**
     * Starts the camera's stream service (requestType 0 live, 1 recorded files). The result code
     * goes into bean (0 ok, 254 busy with bean's user name filled in, 255 no access); true on 0.
     */
    public static boolean startDeviceRtspServer(ECDeviceApi api, String deviceSn, byte requestType, StartDeviceBean bean) {
        int status = api.startDeviceServiceRunOnce(deviceSn, requestType);
        bean.setStatus(status);
        // Reset first, so a bean reused from an earlier call never keeps an old user name.
        bean.setUserName("");
        // The current viewer is looked up only when the camera is busy. A failed lookup or a null
        // name leaves "".
        if (status == DeviceStatus.ECStatus_DEVICE_BUSY) {
            DeviceLiveStatus live = new DeviceLiveStatus();
            if (api.getLiveStatus(deviceSn, live) == DeviceStatus.OK && live.currentUsername != null) {
                bean.setUserName(live.currentUsername);
            }
        }
        LogUtil.d(TAG, "startDeviceServiceRunOnce " + deviceSn + " type " + requestType + " -> " + status);
        return status == DeviceStatus.OK;
    }

    /** Same as above for callers that do not need the result code. */
    public static boolean startDeviceRtspServer(ECDeviceApi api, String deviceSn, byte requestType, int status) {
        // A fresh bean receives the result code and is dropped.
        return startDeviceRtspServer(api, deviceSn, requestType, new StartDeviceBean());
    }

    /** Opens the named tunnel from this device's local port to the camera's RTSP port; true on success. */
    public static boolean openDeviceTunnelForRtsp(ECDeviceApi api, String deviceSn, String tunnelName) {
        DeviceTunnelParam param = new DeviceTunnelParam();
        // Both ports come from Content per serial, so each camera gets its own local port.
        param.localPort = Content.getLocalPort(deviceSn);
        param.remoteHost = "127.0.0.1";
        param.remotePort = Content.getRemotePort(deviceSn);
        param.tunnelName = tunnelName;
        // Blocks until the device answers.
        int status = api.tunnelRun(deviceSn, param);
        LogUtil.d(TAG, "tunnelRun " + tunnelName + " " + param.localPort + "->" + param.remotePort + " -> " + status);
        return status == DeviceStatus.OK;
    }
}
