/*
 * Supplies the vertical column of hour labels beside the grid, one text cell per string from 00:00
 * to 24:00, on the same item layout as the grid cells. It keeps only the label list, the context
 * and an optional click listener.
 */
package com.jalvadex.devicesetting.grid;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvadex.devicesetting.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class GridDisplayTimeAdapter extends CommonAdapter<String> {
    private Context mContext;
    private List<String> list;

    //声明点击回调接口对象
    private OnItemCheckClickListener mOnItemCheckClickListener;

    public GridDisplayTimeAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
        mContext = context;
        list = datas;
    }

    /**
     * Replaces the reference and redraws every label.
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
     * The single-argument setTextSize takes scaled pixels, so labels show at 12 sp; the background
     * is left as the layout sets it.
     */
    @Override
    protected void convert(ViewHolder holder, String data, int position) {
        RelativeLayout view = holder.getView(R.id.rl_keep_hold);
        TextView tv_hold_periods = holder.getView(R.id.tv_hold_periods);
        tv_hold_periods.setText(data);
        tv_hold_periods.setTextSize(12);
    }

    //定义点击回调接口
    public interface OnItemCheckClickListener {
        /**
         * Receives the adapter position of the clicked label.
         */
        void onItemCheckClickListener(int position);
    }

    //设置点击事件
    public void setOnItemCheckClickListener(OnItemCheckClickListener onItemCheckClickListener) {
        this.mOnItemCheckClickListener = onItemCheckClickListener;
    }

}
