/*
 * Groups one camera's serial number and name with its VideoDown list, storing the list reference
 * as passed.
 */
package com.jalvadex.common.network.bean;

import java.util.List;

public class VideoDownLoadBean {
    public String cammera_sn;
    public String cammera_name;
    public List<VideoDown> videoList;

    public VideoDownLoadBean(String cammera_sn, String cammera_name, List<VideoDown> videoList) {
        this.cammera_sn = cammera_sn;
        this.cammera_name = cammera_name;
        this.videoList = videoList;
    }

    /**
     * The video list is printed under the label image, with each VideoDown rendered through its
     * own toString.
     */
    @Override
    public String toString() {
        return "VideoDownLoadBean{" +
                "cammera_sn='" + cammera_sn + '\'' +
                ", cammera_name='" + cammera_name + '\'' +
                ", image=" + videoList +
                '}';
    }
}
