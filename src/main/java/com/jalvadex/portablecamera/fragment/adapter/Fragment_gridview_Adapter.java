/*
 * Gives a GridView one center-cropped ImageView per warn entry, with Glide loading the entry's img
 * address wrapped in MyGlideUrl. A recycled cell is reused only when it is an ImageView.
 */
package com.jalvadex.portablecamera.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalvadex.common.network.bean.AlarmPicBean;
import com.jalvadex.common.utils.MyGlideUrl;

import java.util.List;

/**
 * The cells of AlarmItem's grid: one picture of each alarm of the group.
 */
public class Fragment_gridview_Adapter extends BaseAdapter {
    private Context context;
    private List<AlarmPicBean.DataBean.WarnsBeanX.WarnsBean> list;

    public Fragment_gridview_Adapter(Context context, List<AlarmPicBean.DataBean.WarnsBeanX.WarnsBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells, so the grid asks for no cell at all.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each call starts a new Glide load into the view, which also replaces any load still
        // pending on a reused cell.
        Glide.with(context).load(new MyGlideUrl(list.get(position).getImg())).into(image);
        return image;
    }
}
