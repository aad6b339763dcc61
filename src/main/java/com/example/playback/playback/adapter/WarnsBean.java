package com.example.playback.playback.adapter;

/**
 * One snapshot of the playback grid: the file name on the camera (device rows) or the cloud
 * picture name, its cloud image URL and its time. Device rows only set the video name.
 */
public class WarnsBean {
    /**
     * Device rows leave img null and createdTime 0, the field defaults.
     */
    private String videoName;
    private String img;
    private long createdTime;

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
