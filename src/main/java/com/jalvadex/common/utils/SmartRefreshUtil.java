package com.jalvadex.common.utils;

import android.content.Context;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * One-call setup of a SmartRefreshLayout: pull-down calls refreshListener, pull-up calls
 * loadMoreListener; a null listener switches that direction off.
 */
public class SmartRefreshUtil {

    public static void initialize(Context context, SmartRefreshLayout layout,
                                  OnRefreshListener refreshListener, OnLoadMoreListener loadMoreListener) {
        layout.setOnRefreshListener(refreshListener);
        layout.setOnLoadMoreListener(loadMoreListener);
        // Each direction is enabled only when it has a listener, so a null never leaves a pull
        // gesture with nothing to call.
        layout.setEnableRefresh(refreshListener != null);
        layout.setEnableLoadMore(loadMoreListener != null);
    }
}
