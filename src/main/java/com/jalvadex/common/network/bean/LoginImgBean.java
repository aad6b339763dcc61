/*
 * Gson-mapped record for an image entry. Each @SerializedName repeats its field's name, so
 * renaming a Java field keeps the JSON key unchanged.
 */
package com.jalvadex.common.network.bean;

import com.google.gson.annotations.SerializedName;

public class LoginImgBean {
    @SerializedName("url")
    public String url;
    @SerializedName("date_time")
    public String date_time;
    @SerializedName("id")
    public int id;
    @SerializedName("n_time")
    public int n_time;
    @SerializedName("state")
    public String state;
    @SerializedName("name")
    public String name;
    @SerializedName("pic")
    public String pic;
    @SerializedName("sort")
    public String sort;
}
