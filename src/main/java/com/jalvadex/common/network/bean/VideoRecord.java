/*
 * Mutable record of one recording for a camera. It holds a serial number, camera name, recording
 * URL and name, and a boxed Long id that may be null. DaoSession registers it with VideoRecordDao,
 * and VideoRecordBean groups lists of it per camera.
 */
package com.jalvadex.common.network.bean;

public class VideoRecord {
    private Long id;
    private String camera_sn;
    private String camera_Name;
    private String record_Url;
    private String record_Name;

    public String getRecord_Name() {
        return record_Name;
    }

    public void setRecord_Name(String record_Name) {
        this.record_Name = record_Name;
    }

    public String getRecord_Url() {
        return record_Url;
    }

    public void setRecord_Url(String record_Url) {
        this.record_Url = record_Url;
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

    public VideoRecord(Long id, String camera_sn, String camera_Name, String record_Url, String record_Name) {
        this.id = id;
        this.camera_sn = camera_sn;
        this.camera_Name = camera_Name;
        this.record_Url = record_Url;
        this.record_Name = record_Name;
    }

    /**
     * Leaves every field null, including id.
     */
    public VideoRecord() {
    }

    /**
     * Prints the id and the four strings in declaration order, quoting the strings; null values
     * appear as null.
     */
    @Override
    public String toString() {
        return "VideoRecord{" +
                "id=" + id +
                ", camera_sn='" + camera_sn + '\'' +
                ", camera_Name='" + camera_Name + '\'' +
                ", record_Url='" + record_Url + '\'' +
                ", record_Name='" + record_Name + '\'' +
                '}';
    }
}
