/*
 * Binds a list of FridentsBean rows for a list view: each row shows a circle-cropped avatar loaded
 * with Glide, a name, and a remove button. The button passes the row's aliasId and fingerprint to
 * the UnBundListener. The adapter reads only the list reference it holds, and refresh replaces
 * that reference. A null list is turned into an empty one, so getCount returns 0 instead of
 * failing.
 */
package com.jalvadex.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalvadex.common.R;
import com.jalvadex.common.network.bean.FridentsBean;
import com.jalvadex.common.utils.MyGlideUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the people a camera is shared with: avatar, nickname and a remove button that hands
 * the member's aliasId and fingerprint to the UnBundListener.
 */
public class Togetherlook_adapter extends BaseAdapter {

    private final Context mContext;
    private List<FridentsBean> mList;
    private final UnBundListener mListener;

    public interface UnBundListener {
        void unBund(String aliasId, String fingerprint);
    }

    public Togetherlook_adapter(Context context, List<FridentsBean> list, UnBundListener listener) {
        mContext = context;
        // The given list is kept by reference. Later changes to it show up after the next
        // notifyDataSetChanged.
        mList = list != null ? list : new ArrayList<FridentsBean>();
        mListener = listener;
    }

    public void refresh(List<FridentsBean> list) {
        mList = list != null ? list : new ArrayList<FridentsBean>();
        // The whole list is swapped before notifying. Edits made afterwards to the previous list
        // no longer reach the view.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public FridentsBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever rows are added, removed or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the previous item's text, image and click listener. Every
        // view below is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_together_look, parent, false);
        }
        ImageView avatar = convertView.findViewById(R.id.together_look_avatar);
        TextView name = convertView.findViewById(R.id.together_look_name);
        TextView remove = convertView.findViewById(R.id.together_look_remove);
        final FridentsBean item = mList.get(position);
        // A null or empty nickname falls back to the aliasId.
        name.setText(TextUtils.isEmpty(item.nickname) ? item.aliasId : item.nickname);
        RequestOptions options = new RequestOptions().placeholder(R.drawable.together_look_avatar).circleCrop();
        // With no avatar URL the placeholder itself is loaded through Glide. A recycled row
        // therefore drops the previous person's picture, and any pending request for that
        // ImageView is replaced.
        if (TextUtils.isEmpty(item.avatar)) {
            Glide.with(mContext).load(R.drawable.together_look_avatar).apply(options).into(avatar);
        } else {
            Glide.with(mContext).load(new MyGlideUrl(item.avatar)).apply(options).into(avatar);
        }
        // The listener closes over the final item. A click reports the member bound at this
        // getView call, not whatever later sits at the position.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the remove button does nothing.
                if (mListener != null) {
                    mListener.unBund(item.aliasId, item.fingerprint);
                }
            }
        });
        return convertView;
    }
}
