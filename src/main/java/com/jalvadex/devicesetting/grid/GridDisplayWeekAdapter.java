/*
 * Supplies the row of weekday headers above the grid, Sunday first, as text cells on the same item
 * layout as the grid cells. It keeps only the label list, the context and an optional click
 * listener.
 */
package com.jalvadex.devicesetting.grid;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvadex.devicesetting.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class GridDisplayWeekAdapter extends CommonAdapter<String> {
    private Context mContext;
    private List<String> list;

    //声明点击回调接口对象
    private OnItemCheckClickListener mOnItemCheckClickListener;

    public GridDisplayWeekAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
        mContext = context;
        list = datas;
    }

    /**
     * Replaces the reference and redraws every header.
     */
    public void refresh(List<String> datas) {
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
     * Every header always gets the unchecked background, so the headers never show a selected
     * state.
     */
    @Override
    protected void convert(ViewHolder holder, String data, int position) {
        RelativeLayout rl_keep_hold = holder.getView(R.id.rl_keep_hold);
        rl_keep_hold.setBackgroundResource(R.drawable.select_item_grid_off);
        TextView tv_hold_periods   = holder.getView(R.id.tv_hold_periods);
        tv_hold_periods.setText(data);

    }

    //定义点击回调接口
    public interface OnItemCheckClickListener {
        /**
         * Receives the adapter position of the clicked header.
         */
        void onItemCheckClickListener(int position);
    }

    //设置点击事件
    public void setOnItemCheckClickListener(OnItemCheckClickListener onItemCheckClickListener) {
        this.mOnItemCheckClickListener = onItemCheckClickListener;
    }

}
