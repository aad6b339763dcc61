/*
 * One page of FaceManagerBean entries, with the page number and page size kept as strings.
 */
package com.jalvadex.common.network.bean;

import java.util.List;

public class FaceManager {
    public String page;
    public String page_size;
    public List<FaceManagerBean> data;
}
