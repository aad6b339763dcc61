/*
 * Holds the parsed reply that lists, for each camera, the days that have alerts. The envelope
 * carries err_code and err_msg, and data holds one entry per camera with its serial, name and date
 * strings. There are no setters, so the fields are filled only by deserialization.
 */
package com.jalvadex.common.pojo;

import java.util.List;

/**
 * Reply of /device/warns/group/date: per camera, the days that have alerts.
 * {"err_code":0,"err_msg":"","data":[{"deviceSn","deviceName","dateList":["2019-06-10",...]}]}.
 */
public class AlertsListDataPOJO {
    /**
     * The class does not interpret the code. Callers compare it themselves, and the example shows
     * 0.
     */
    private int err_code;
    private String err_msg;
    private List<DataBean> data;

    public int getErr_code() {
        return err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String deviceSn;
        private String deviceName;
        /**
         * Plain strings in the form shown in the class comment (for example "2019-06-10"). They
         * are not parsed here, and the list is null if the reply omits it.
         */
        private List<String> dateList;

        public String getDeviceSn() {
            return deviceSn;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public List<String> getDateList() {
            return dateList;
        }
    }
}
