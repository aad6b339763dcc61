/*
 * Binds downloadable-video groups to RecyclerView rows through CommonAdapter, showing each group's
 * camera name and a count of its videos. refresh keeps the local list and CommonAdapter's list the
 * same, because convert reads rows by position from the local list.
 */
package com.jalvadex.portablecamera.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvadex.common.network.bean.VideoDownLoadBean;
import com.jalvadex.portablecamera.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class VideoDownAdapter extends CommonAdapter<VideoDownLoadBean>{
    private Context mContext;
    private List<VideoDownLoadBean> list;
    private int mEmptyType = 0;

    public VideoDownAdapter(Context context, int layoutId, List<VideoDownLoadBean> datas) {
        super(context, layoutId, datas);
        mContext = context;
        list = datas;
    }
    /**
     * Replaces both the local list, which convert() reads by position, and the list that
     * CommonAdapter counts rows from, so the two always match.
     */
    public void refresh(List<VideoDownLoadBean> data){
        this.list = data;
        this.mDatas = data;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ViewHolder holder, VideoDownLoadBean item, int position) {
        LinearLayout item_camera = holder.getView(R.id.item_camera);
        ImageView cover = holder.getView(R.id.cover);
        TextView camera_nickname = holder.getView(R.id.camera_nickname);
        TextView camera_deviceSn = holder.getView(R.id.camera_deviceSn);

        // Reads by position from the local list rather than from item, which relies on refresh
        // keeping the two lists identical.
        camera_nickname.setText(list.get(position).cammera_name);
        // Builds the count label from the number of videos, a space and a localized string; three
        // videos give 3, a space, then that string.
        String number = list.get(position).videoList.size()+" "+mContext.getResources().getString(R.string.key_account_camera_video_download);
        camera_deviceSn.setText(number);
        item_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
