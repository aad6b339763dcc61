package com.jalvadex.common.network.bean;

/**
 * Outcome of starting a camera's live service: the status code (0 ok, 254 occupied by
 * userName, 255 no access) and the user currently watching.
 */
public class StartDeviceBean {
    private int status;
    /**
     * Starts as "", so getUserName is non-null unless setUserName is given null.
     */
    private String userName = "";

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
