/*
 * Static, process-wide slot for a HomePOJO data list, null until some code assigns it.
 */
package com.jalvadex.common.network.bean;

import com.jalvadex.common.pojo.HomePOJO;

import java.util.List;

public class HomeBeanContext {
    public static List<HomePOJO.PageBean.DataBean> mHomeBean;
}
