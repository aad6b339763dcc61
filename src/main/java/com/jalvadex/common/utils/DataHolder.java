/*
 * Process-wide singleton that holds the last alarm record, an alarm list and a string, so one
 * screen can set them and another can read them. Nothing is copied or cleared, so each getter
 * returns whatever was last set, or null before any set.
 */
package com.jalvadex.common.utils;

import com.jalvadex.common.network.bean.AlarmPicBean;

import java.util.ArrayList;

public class DataHolder {

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final DataHolder holder = new DataHolder();
    private AlarmPicBean.DataBean.WarnsBeanX mWarnsBeanX;
    private String data;
    private ArrayList<AlarmPicBean.DataBean.WarnsBeanX.WarnsBean> mWarnsBeanList;


    public static DataHolder getInstance() {
        return holder;
    }

    /**
     * 获取告警信息
     *
     * @return
     */
    public AlarmPicBean.DataBean.WarnsBeanX getWarnsBean() {
        return mWarnsBeanX;
    }

    /**
     * 保存告警信息
     */
    public void setWarnsBean(AlarmPicBean.DataBean.WarnsBeanX mWarnsBeanX) {
        this.mWarnsBeanX = mWarnsBeanX;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public ArrayList<AlarmPicBean.DataBean.WarnsBeanX.WarnsBean> getmWarnsBeanList() {
        return mWarnsBeanList;
    }

    public void setmWarnsBeanList(ArrayList<AlarmPicBean.DataBean.WarnsBeanX.WarnsBean> mWarnsBeanList) {
        this.mWarnsBeanList = mWarnsBeanList;
    }

}
