/*
 * Shares home page data items across the app through one static list.
 */
package com.jalvadex.portablecamera.bean;

import com.jalvadex.common.pojo.HomePOJO;

import java.util.List;

public  class HomeBeanContext {

    public static List<HomePOJO.PageBean.DataBean> mHomeBean;


}
