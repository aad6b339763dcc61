/*
 * Draws each SetTimeBean as one grid cell whose background shows whether it is checked. The
 * activity passes in the same itemList that it edits in place and calls refresh after each change.
 * Each refresh redraws every cell with notifyDataSetChanged, so toggles, select-all and the loaded
 * plan all appear at once.
 */
package com.jalvadex.devicesetting.grid;

import android.content.Context;
import android.widget.RelativeLayout;

import com.jalvadex.devicesetting.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class GridDisplayAdapter extends CommonAdapter<SetTimeBean> {
    private Context mContext;

    private List<SetTimeBean> list;

    //声明点击回调接口对象
    private OnItemCheckClickListener mOnItemCheckClickListener;

    public GridDisplayAdapter(Context context, int layoutId, List<SetTimeBean> datas) {
        super(context, layoutId, datas);
        mContext = context;
        list = datas;
    }

    /**
     * Replaces only the private reference before redrawing; the activity always passes the list it
     * gave the constructor.
     */
    public void refresh(List<SetTimeBean> datas) {
        list = datas;
        notifyDataSetChanged();
    }

    /**
     * Uses the position itself as the item id.
     */
    public long getItemId(int i) {
        return i;
    }

    /**
     * Both branches set a background, because recycled views otherwise keep the state of the cell
     * they showed before.
     */
    @Override
    protected void convert(ViewHolder holder, SetTimeBean data, int position) {
        RelativeLayout rl_keep_hold = holder.getView(R.id.rl_keep_hold);
        if (data.isCheck()){
            rl_keep_hold.setBackgroundResource(R.drawable.select_item_grid_on);
        }else {
            rl_keep_hold.setBackgroundResource(R.drawable.select_item_grid_off);
        }

    }



    //定义点击回调接口
    public interface OnItemCheckClickListener {
        /**
         * Receives the adapter position of the clicked cell.
         */
        void onItemCheckClickListener(int position);
    }

    //设置点击事件
    public void setOnItemCheckClickListener(OnItemCheckClickListener onItemCheckClickListener) {
        this.mOnItemCheckClickListener = onItemCheckClickListener;
    }

}
