package com.jalvadex.common.network.bean;

/**
 * Payload of /device/check/update: {"flag":true,"revision":"1.4.0","notes":"...","type":0};
 * flag = a newer firmware exists, type 1 = forced upgrade.
 */
public class CheckDeviceUpdate {
    private boolean flag;
    private String revision;
    private String notes;
    /**
     * Only 1 forces the upgrade. Any other value, including the default 0, leaves it optional.
     */
    private int type;

    public boolean isFlag() {
        return flag;
    }

    public String getRevision() {
        return revision;
    }

    public String getNotes() {
        return notes;
    }

    public int getType() {
        return type;
    }
}
