/*
 * Serializable device record whose string fields, except cover and nickname, start as empty
 * strings, so reading them before assignment yields "" rather than null.
 */
package com.jalvadex.common.network.bean;

import java.io.Serializable;

public class DeviceItem implements Serializable {
    public String deviceSn = "";
    public String softVersion = "";
    public String serialNo = "";
    public String cover;
    public String deviceModel = "";
    public String nickname;
    public String deviceMac = "";
    public int status;
    public int type;
    public int pairStatus;
    public int trialDays = -2;
}
