/*
 * Binds CutPicBean items into rows that show a camera name and a count of its snapshots. refresh
 * swaps the bound data, and convert fills each row's views by position from that same list.
 */
package com.jalvadex.portablecamera.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvadex.common.network.bean.CutPicBean;
import com.jalvadex.portablecamera.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 抠图适配器
 */
public class CutpicAdapter extends CommonAdapter<CutPicBean> {
    private Context mContext;
    private List<CutPicBean> list;
    private int mEmptyType = 0;

    public CutpicAdapter(Context context, int layoutId, List<CutPicBean> datas) {
        super(context, layoutId, datas);
        mContext = context;
        list = datas;
    }

    /**
     * Empties and refills the list given to the constructor in place, then asks for a full rebind;
     * passing that same list object as data would clear it first and leave it empty.
     */
    public void refresh(List<CutPicBean> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }


    @Override
    protected void convert(ViewHolder holder, final CutPicBean data, final int position) {

        ImageView view = (ImageView) holder.getView(R.id.camera_icon);
        TextView camera_name = (TextView) holder.getView(R.id.camera_name);
        TextView camera_icon_number = (TextView) holder.getView(R.id.camera_icon_number);
        LinearLayout screenshot_linear = (LinearLayout) holder.getView(R.id.screenshot_linear);


        camera_name.setText(list.get(position).cammera_name);
        // The count is the size of the item's image list, then a space, then the localized
        // snapshot label, so three images give "3 " followed by that label.
        String number = list.get(position).image.size() + " "+mContext.getResources().getString(R.string.key_account_camera_snapshot);
        camera_icon_number.setText(number + "");
        screenshot_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }

}
