/*
 * Serializable pair of an image URL and a boolean show flag. Both are set in the constructor and
 * can be changed through setters, and toString prints both values, quoting the URL.
 */
package com.jalvadex.common.network.bean;

import java.io.Serializable;

public class PicCheckBean implements Serializable {
    private String url;
    private boolean ishow;

    public PicCheckBean(String url, boolean ishow) {
        this.url = url;
        this.ishow = ishow;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isIshow() {
        return ishow;
    }

    public void setIshow(boolean ishow) {
        this.ishow = ishow;
    }

    @Override
    public String toString() {
        return "PicCheckBean{" +
                "url='" + url + '\'' +
                ", ishow=" + ishow +
                '}';
    }
}
