package com.jalvadex.portablecamera.bean;

/**
 * The older recorded and downloaded fragments declare a list of DataBean and never fill or read it.
 */
public class AlertsDataPOJO {

    /**
     * Has no members; those fragments only name it as a list element type.
     */
    public static class DataBean {
    }
}
