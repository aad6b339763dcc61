/*
 * Holds the device-list reply for the home screen, which is also stored as JSON in the "home"
 * preference. Counts sit at the top level and the camera list sits under page.data. The DataBean
 * setters for nickname and the last-alert fields let callers edit an entry after parsing, for
 * example before writing the cache back. selected is UI state with a default of false that only
 * setSelected changes.
 */
package com.jalvadex.common.pojo;

import java.util.List;

/**
 * Reply of /device/all (not enveloped in "data"):
 * {"err_code":0,"err_msg":"","faceCount":0,"totalOnline":1,"page":{"page":1,"total_records":1,
 * "data":[{device}]}}. Cached as JSON in the "home" preference.
 */
public class HomePOJO {
    /**
     * Top-level counters read directly from the reply. They are not computed from the device list.
     */
    private int faceCount;
    private int totalOnline;
    /**
     * Null when the reply has no "page" object, so getPage().getData() needs a null check.
     */
    private PageBean page;

    public int getFaceCount() {
        return faceCount;
    }

    public int getTotalOnline() {
        return totalOnline;
    }

    public PageBean getPage() {
        return page;
    }

    public static class PageBean {
        private int page;
        private int total_records;
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        /**
         * One camera of the account. type 1 = owned (else shared with me); status 1 online,
         * 2 offline; pairStatus -1 = still to be paired. imageUrl/createdTime/bfResponse/alarmType
         * describe the last alert (createdTime epoch ms, alarmType "0" motion/"1" person/"2" face).
         */
        public static class DataBean {
            /**
             * deviceSn and serialNo are separate fields in the reply. This class does not derive
             * one from the other.
             */
            private String deviceSn;
            private String serialNo;
            private String nickname;
            private String cover;
            private String deviceModel;
            private String softVersion;
            private String deviceMac;
            /**
             * Compared as an int: 1 means the user's own camera, and any other value means shared.
             */
            private int type;
            private int status;
            /**
             * -1 marks a camera still waiting to be paired. Other values are not given a meaning
             * here.
             */
            private int pairStatus;
            /** Days left of the advanced-detection trial (DeviceItem.trialDays). */
            private int trialDays = -2;
            private String imageUrl;
            /**
             * Epoch milliseconds carried as a String, for example "1560124800000", so it must be
             * parsed before doing date math.
             */
            private String createdTime;
            private String bfResponse;
            /**
             * A String code: "0" motion, "1" person, "2" face. Compare it as text, not as an int.
             */
            private String alarmType;
            private boolean selected;

            public String getDeviceSn() {
                return deviceSn;
            }

            public String getSerialNo() {
                return serialNo;
            }

            public String getNickname() {
                return nickname;
            }

            /**
             * Changes only this parsed copy. Nothing in this class sends the new name anywhere.
             */
            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getCover() {
                return cover;
            }

            public String getDeviceModel() {
                return deviceModel;
            }

            public String getSoftVersion() {
                return softVersion;
            }

            public String getDeviceMac() {
                return deviceMac;
            }

            public int getType() {
                return type;
            }

            public int getStatus() {
                return status;
            }

            public int getTrialDays() {
                return trialDays;
            }

            public int getPairStatus() {
                return pairStatus;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            /**
             * This setter and the three after it update the last-alert fields of the cached entry
             * in place.
             */
            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getCreatedTime() {
                return createdTime;
            }

            public void setCreatedTime(String createdTime) {
                this.createdTime = createdTime;
            }

            public String getBfResponse() {
                return bfResponse;
            }

            public void setBfResponse(String bfResponse) {
                this.bfResponse = bfResponse;
            }

            public String getAlarmType() {
                return alarmType;
            }

            public void setAlarmType(String alarmType) {
                this.alarmType = alarmType;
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
