/*
 * Shows one row per camera, with its name and its video count followed by a localized label.
 * refresh swaps in new data by pointing the adapter's own list and the base class's mDatas at the
 * same list, then redraws. convert reads by position from the own list rather than from the bound
 * item, so the two lists must stay the same object.
 */
package com.jalvadex.portablecamera.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvadex.common.network.bean.VideoRecordBean;
import com.jalvadex.portablecamera.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class VideoRecordAdapter extends CommonAdapter<VideoRecordBean> {
    private Context mContext;
    private List<VideoRecordBean> list;
    private int mEmptyType = 0;


    public VideoRecordAdapter(Context context, int layoutId, List<VideoRecordBean> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
        this.list = datas;
    }
    /**
     * Replaces both this adapter's own list and the list that the base class counts and binds
     * from, so the two always match.
     */
    public void refresh(List<VideoRecordBean> data) {
        this.list = data;
        this.mDatas = data;
        notifyDataSetChanged();
    }
    @Override
    protected void convert(ViewHolder holder, VideoRecordBean data, int position) {
        LinearLayout item_camera = holder.getView(R.id.item_camera);
        ImageView view = holder.getView(R.id.cover);
        TextView camera_nickname = holder.getView(R.id.camera_nickname);
        TextView camera_deviceSn = holder.getView(R.id.camera_deviceSn);
        // Reading list.get(position) gives the same element as data only while list and mDatas are
        // one list. Both the constructor and refresh keep it that way.
        camera_nickname.setText(list.get(position).cammera_name);
        // A camera with 3 entries in videoList shows "3 " followed by the label string. An empty
        // list shows "0 " and the label.
        String number = list.get(position).videoList.size()+" "+mContext.getResources().getString(R.string.key_account_camera_video);
        camera_deviceSn.setText(number);
        item_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

}
