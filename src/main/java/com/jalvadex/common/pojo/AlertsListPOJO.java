/*
 * Holds one parsed page of alerts. The envelope fields sit on the outer class, paging data on
 * DataBeanX, and each alert on the innermost DataBean. Callers read total_pages to decide on
 * further pages and walk getData for the alerts. Each alert also has a selected flag that is not
 * among the listed reply fields. It is changed only through setSelected, and setImg can replace
 * the snapshot URL.
 */
package com.jalvadex.common.pojo;

import java.util.List;

/**
 * Reply of /device/warns/date/page:
 * {"err_code":0,"err_msg":"","data":{"page":1,"total_pages":1,"total_records":n,"data":[{alert}]}}.
 */
public class AlertsListPOJO {
    private int err_code;
    private String err_msg;
    /**
     * Null if the reply lacks a "data" object, so callers should check it before reading the page.
     */
    private DataBeanX data;

    public int getErr_code() {
        return err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private int page;
        private int total_pages;
        private int total_records;
        private List<DataBean> data;

        /**
         * The only paging value with a getter. A page count of 0 means there is nothing to list.
         */
        public int getTotal_pages() {
            return total_pages;
        }

        public List<DataBean> getData() {
            return data;
        }

        /**
         * One alert: camera, snapshot URL, file name on the camera, time (epoch ms), alarmType
         * (0 motion, 1 person, 2 face), type 1 = own camera, detectionResult = BrainFrame reply.
         */
        public static class DataBean {
            private String deviceSn;
            private String deviceName;
            private String img;
            private String videoName;
            /**
             * A long holding epoch milliseconds, for example 1560124800000. HomePOJO carries the
             * same kind of time as a String.
             */
            private long createdTime;
            private int alarmType;
            private int type;
            /**
             * Kept as the raw reply string. No parsing happens in this class.
             */
            private String detectionResult;
            /**
             * Defaults to false and is never part of the deserialized fields listed above. It only
             * changes through setSelected.
             */
            private boolean selected;

            public String getDeviceSn() {
                return deviceSn;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public String getImg() {
                return img;
            }

            /**
             * Lets a caller swap in a different image location after parsing, for example a
             * locally resolved one.
             */
            public void setImg(String img) {
                this.img = img;
            }

            public String getVideoName() {
                return videoName;
            }

            public long getCreatedTime() {
                return createdTime;
            }

            public int getAlarmType() {
                return alarmType;
            }

            public int getType() {
                return type;
            }

            public String getDetectionResult() {
                return detectionResult;
            }

            public boolean getSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
