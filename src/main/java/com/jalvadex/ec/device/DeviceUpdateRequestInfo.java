/*
 * Update request passed to pleaseUpdate: type, secured flag, server, port, REST path and info
 * strings.
 */
package com.jalvadex.ec.device;

public class DeviceUpdateRequestInfo {
    public byte update_type;
    public byte secured;
    public String server_name;
    public int port;
    public String rest_api_path;
    public String all_info;
    public String latest_info;
}
