/*
 * Gson model of the paged alert list. Each day holds one entry per camera, and each camera entry
 * holds its individual alerts with snapshot, file name and time.
 */
package com.jalvadex.common.network.bean;

import java.util.List;

/**
 * Payload of /device/warns: alerts grouped by day, then by camera.
 * {"page":1,"total_records":n,"data":[{"date":"<epoch ms>","warns":[{"deviceSn","nickname","gif",
 * "warns":[{"img","videoName","createdTime":<epoch ms>}]}]}]}
 */
public class AlarmPicBean {
    /**
     * Page number and total count from the reply. They are public and read directly.
     */
    public int page;
    public int total_records;
    public List<DataBean> data;

    public static class DataBean {
        /**
         * The day is sent as epoch milliseconds in a string, so it must be parsed before date
         * arithmetic.
         */
        private String date;
        private List<WarnsBeanX> warns;

        public String getDate() {
            return date;
        }

        public List<WarnsBeanX> getWarns() {
            return warns;
        }

        /** One camera's alerts of the day. */
        public static class WarnsBeanX {
            private String deviceSn;
            private String nickname;
            /**
             * Declared as Object, so Gson fills it with whatever JSON type arrives: a String, a
             * Double, a List or a map.
             */
            private Object gif;
            private List<WarnsBean> warns;

            public String getNickname() {
                return nickname;
            }

            public Object getGif() {
                return gif;
            }

            public List<WarnsBean> getWarns() {
                return warns;
            }

            /** One alert: snapshot URL, the camera's file name and the time. */
            public static class WarnsBean {
                private String img;
                private String videoName;
                /**
                 * Epoch milliseconds. Being a primitive, it reads 0 when the key is missing.
                 */
                private long createdTime;

                public String getImg() {
                    return img;
                }

                public String getVideoName() {
                    return videoName;
                }

                public long getCreatedTime() {
                    return createdTime;
                }
            }
        }
    }
}
