package com.jalvadex.common.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvadex.common.view.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh ListView. The pull-down indicator is the list's first header row, so item
 * positions given to click and scroll listeners count it (data starts at position 1). An empty
 * view is moved into this container, where the list swaps with it when the adapter is empty.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new InternalListView(context);
        // The list uses the platform id android.R.id.list, so lookups by that id find it.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected void addStartIndicator(View indicator) {
        // The holder gets the list's row layout params, while the indicator keeps the FrameLayout
        // params its setHeight changes; the holder wraps to that height.
        FrameLayout holder = new FrameLayout(getContext());
        holder.addView(indicator, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The header is not selectable, so it takes no clicks, but it still counts in item
        // positions; it is added in the constructor, before any adapter.
        getRefreshableView().addHeaderView(holder, null, false);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setEmptyView(View emptyView) {
        FrameLayout wrapper = getRefreshableViewWrapper();
        // A null view skips placement and only clears the list's empty view.
        if (emptyView != null) {
            ViewParent parent = emptyView.getParent();
            // A view can have only one parent, so it is taken from its old parent before being
            // added to the wrapper.
            if (parent != wrapper) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(emptyView);
                }
                // The empty view fills the same frame as the list, and the list shows or hides it
                // there.
                wrapper.addView(emptyView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        ((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /** The inner list; setEmptyView on it goes through the container so the view is placed too. */
    private class InternalListView extends ListView implements EmptyViewMethodAccessor {

        InternalListView(Context context) {
            super(context);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Redirects through the container so the view is also moved into the wrapper.
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Calls ListView's own setEmptyView; calling this.setEmptyView here would loop back
            // into the container.
            super.setEmptyView(emptyView);
        }
    }
}
