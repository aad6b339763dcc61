// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout, not served by Maven here): only the members this app calls.
package com.scwang.smartrefresh.layout.api;

/** The refresh container as the refresh and load-more callbacks see it. */
public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore(boolean success);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    boolean autoRefresh(int delayed);
}
