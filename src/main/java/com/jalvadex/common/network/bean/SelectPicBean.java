/*
 * Paged result holding a page number, a total record count and an ArrayList of AlarmPicBean
 * WarnsBean entries.
 */
package com.jalvadex.common.network.bean;

import java.util.ArrayList;

public class SelectPicBean {
    public int page;
    public int total_records;
    public ArrayList<AlarmPicBean.DataBean.WarnsBeanX.WarnsBean> data;
}
