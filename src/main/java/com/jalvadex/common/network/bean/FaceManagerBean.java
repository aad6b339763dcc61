/*
 * Face entry with an id, nickname and avatar; status starts at -2 unless assigned.
 */
package com.jalvadex.common.network.bean;

public class FaceManagerBean {
    public int id;
    public String nickname;
    public String avatar;
    public int status = -2;
}
