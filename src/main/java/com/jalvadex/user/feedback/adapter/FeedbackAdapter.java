/*
 * Shows one row per FeedbackBean: each row is an item_feedback layout whose title TextView gets
 * the bean's title. refresh swaps in a new list and makes the list view rebuild its rows.
 */
package com.jalvadex.user.feedback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvadex.common.network.bean.FeedbackBean;
import com.jalvadex.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the help / feedback list: one question title per row (the detail screen shows the
 * answer).
 */
public class FeedbackAdapter extends BaseAdapter {

    private final Context mContext;
    private List<FeedbackBean> mList;

    public FeedbackAdapter(Context context, List<FeedbackBean> list) {
        mContext = context;
        // A null list becomes an empty one here and in refresh, so getCount and getItem never read
        // a null mList. A non-null list is kept as given, not copied.
        mList = list != null ? list : new ArrayList<FeedbackBean>();
    }

    public void refresh(List<FeedbackBean> list) {
        mList = list != null ? list : new ArrayList<FeedbackBean>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public FeedbackBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when no recycled row is given. Passing parent with attachToRoot false lets
        // the layout's params apply without adding the row to the parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_feedback, parent, false);
        }
        TextView title = convertView.findViewById(R.id.feedback_item_title);
        title.setText(mList.get(position).getTitle());
        return convertView;
    }
}
