/*
 * Mutable record for one video tied to a camera. It holds a serial number, camera name, URL, file
 * name, an int sn_id and a Long id. DaoSession registers it with VideoDownDao, and
 * VideoDownLoadBean groups lists of it per camera. The boxed id may be null, while sn_id is a
 * primitive and reads as 0 when not set.
 */
package com.jalvadex.common.network.bean;

public class VideoDown {
    private Long id;
    private String camera_sn;
    private String camera_Name;
    private String url;
    private int sn_id;
    private String file_name;

    public VideoDown(Long id, String camera_sn, String camera_Name, String url, int sn_id, String file_name) {
        this.id = id;
        this.camera_sn = camera_sn;
        this.camera_Name = camera_Name;
        this.url = url;
        this.sn_id = sn_id;
        this.file_name = file_name;
    }

    /**
     * Leaves id and every string null, with sn_id at 0.
     */
    public VideoDown() {
    }

    /**
     * Prints all six fields in declaration order; strings are quoted, and null values print as
     * null.
     */
    @Override
    public String toString() {
        return "VideoDown{" +
                "id=" + id +
                ", camera_sn='" + camera_sn + '\'' +
                ", camera_Name='" + camera_Name + '\'' +
                ", url='" + url + '\'' +
                ", sn_id=" + sn_id +
                ", file_name='" + file_name + '\'' +
                '}';
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public int getSn_id() {
        return sn_id;
    }

    public void setSn_id(int sn_id) {
        this.sn_id = sn_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCamera_Name() {
        return camera_Name;
    }

    public void setCamera_Name(String camera_Name) {
        this.camera_Name = camera_Name;
    }

    public String getCamera_sn() {
        return camera_sn;
    }

    public void setCamera_sn(String camera_sn) {
        this.camera_sn = camera_sn;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
