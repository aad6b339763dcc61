/*
 * Holds a revision string and a boolean flag, both public and unset by default.
 */
package com.jalvadex.common.network.bean;

public class DeviceVersonBean {
    public String revision;
    public boolean flag;
}
