/*
 * Mutable entity that pairs a camera serial number with a display name. CameraListDao reads and
 * writes it as one row of the CAMERA_LIST table.
 */
package com.jalvadex.common.network.bean;

// 设备列表
public class CameraList {
    private String camera_sn;
    private String camera_Name;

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

    public CameraList(String camera_sn, String camera_Name) {
        this.camera_sn = camera_sn;
        this.camera_Name = camera_Name;
    }

    /**
     * Leaves both fields null; the DAO's readEntity overload that takes an existing entity fills
     * them afterwards.
     */
    public CameraList() {
    }

    @Override
    public String toString() {
        return "CameraList{" +
                "camera_sn='" + camera_sn + '\'' +
                ", camera_Name='" + camera_Name + '\'' +
                '}';
    }
}
