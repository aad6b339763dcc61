/*
 * Mutable record that links an image URL to a camera's serial number and name, plus an id.
 * DaoSession registers it with ImageDao. The id is a boxed Long, so it can be null, as it is after
 * the no-argument constructor, which leaves every field unset.
 */
package com.jalvadex.common.network.bean;

public class Image {
    private Long id;
    private String camera_sn;
    private String camera_Name;
    private String image_Url;

    public String getImage_Url() {
        return image_Url;
    }

    public void setImage_Url(String image_Url) {
        this.image_Url = image_Url;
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

    public Image(Long id, String camera_sn, String camera_Name, String image_Url) {
        this.id = id;
        this.camera_sn = camera_sn;
        this.camera_Name = camera_Name;
        this.image_Url = image_Url;
    }

    public Image() {
    }

    /**
     * Prints the id and all three strings, with the strings quoted; null values appear as the text
     * null.
     */
    @Override
    public String toString() {
        return "Image{" +
                "id=" + id +
                ", camera_sn='" + camera_sn + '\'' +
                ", camera_Name='" + camera_Name + '\'' +
                ", image_Url='" + image_Url + '\'' +
                '}';
    }
}
