/*
 * Groups a camera's serial number and name with its list of Image records. The constructor stores
 * the list reference as passed, and toString prints each Image through its own toString.
 */
package com.jalvadex.common.network.bean;

import java.util.List;

public class CutPicBean {

    public String cammera_sn;
    public String cammera_name;
    public List<Image> image;

    public CutPicBean(String cammera_sn, String cammera_name, List<Image> image) {
        this.cammera_sn = cammera_sn;
        this.cammera_name = cammera_name;
        this.image = image;
    }

    @Override
    public String toString() {
        return "CutPicBean{" +
                "cammera_sn='" + cammera_sn + '\'' +
                ", cammera_name='" + cammera_name + '\'' +
                ", image=" + image +
                '}';
    }
}
