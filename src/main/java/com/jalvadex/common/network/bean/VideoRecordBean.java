/*
 * Groups one camera's serial number and name with its VideoRecord list. The constructor stores the
 * list reference, so later changes to the caller's list show here too.
 */
package com.jalvadex.common.network.bean;

import java.util.List;

public class VideoRecordBean {
    public String cammera_sn;
    public String cammera_name;
    public List<VideoRecord> videoList;

    public VideoRecordBean(String cammera_sn, String cammera_name, List<VideoRecord> videoList) {
        this.cammera_sn = cammera_sn;
        this.cammera_name = cammera_name;
        this.videoList = videoList;
    }

    /**
     * Prints each VideoRecord through its own toString, so the output grows with the length of the
     * list.
     */
    @Override
    public String toString() {
        return "VideoRecordBean{" +
                "cammera_sn='" + cammera_sn + '\'' +
                ", cammera_name='" + cammera_name + '\'' +
                ", videoList=" + videoList +
                '}';
    }
}
