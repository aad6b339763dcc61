/*
 * Shows the picked feedback image paths as tiles. An entry equal to "-1" is drawn as an add-image
 * tile with no delete button, and every other entry is loaded from local storage. Taps go to the
 * MyOnclickListener given at construction: delete reports the bound position, and add fires only
 * from the add tile.
 */
package com.jalvadex.user.feedback.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.jalvadex.common.utils.ImgLoaderUtil;
import com.jalvadex.user.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class CheckImageListAdapter extends CommonAdapter<String> {

    private Context mContext;

    private int mEmptyType=0;

    /**
     * Clears and refills the same List object that was handed to the constructor, then redraws
     * every row.
     */
    public void refresh(List<String> list_yuer_sum) {
        //刷新
        list.clear();
        list.addAll(list_yuer_sum);
        notifyDataSetChanged();
    }
    private List<String> list;
    private MyOnclickListener mMyOnclickListener;
    public CheckImageListAdapter(Context context, int layoutId, List<String> datas, MyOnclickListener myOnclickListener) {
        super(context, layoutId, datas);
        this.mContext=context;
        this.list=datas;
        this.mMyOnclickListener=myOnclickListener;
    }
    public interface MyOnclickListener{
        void delte(int position);
        void add();
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    protected void convert(ViewHolder holder, String data, final int position) {
        final ImageView iv_delete = holder.getView(R.id.iv_delete);
        ImageView iv_icon = holder.getView(R.id.iv_icon);
        // The "-1" sentinel marks the add tile, and the delete icon visibility set here is what
        // the icon click below tests.
        if (list.get(position).equals("-1")) {
            iv_delete.setVisibility(View.GONE);
            iv_icon.setImageResource(R.mipmap.feed_add_image);
        } else {
            iv_delete.setVisibility(View.VISIBLE);
            ImgLoaderUtil.displayFromSDCard(list.get(position),iv_icon);
        }
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound.
                mMyOnclickListener.delte(position);
            }
        });

        iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_delete.getVisibility()== View.GONE){
                    mMyOnclickListener.add();
                }
            }
        });


    }
}
