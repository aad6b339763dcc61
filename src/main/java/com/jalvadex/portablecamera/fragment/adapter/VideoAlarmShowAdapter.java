/*
 * Binds alert records to RecyclerView rows that show a device name, a formatted time, an
 * alarm-type label and icon, and a remote image loaded through Glide. Each row passes taps to two
 * listeners. A tap on the row goes to the item listener, and a tap on the picture area goes to the
 * select listener along with the row's select view and position. Both listeners receive a combined
 * time string built from two TimeUtils formats of the record's creation time.
 */
package com.jalvadex.portablecamera.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalvadex.common.pojo.AlertsListPOJO;
import com.jalvadex.common.utils.MyGlideUrl;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.portablecamera.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class VideoAlarmShowAdapter extends CommonAdapter<AlertsListPOJO.DataBeanX.DataBean> {
    private Context mContext;
    private List<AlertsListPOJO.DataBeanX.DataBean> list;
    private OnItemClickListener mOnItemClickListener;
    private OnItemSelectClickListener mOnItemSelectClickListener;

    public VideoAlarmShowAdapter(Context context, int layoutId, List<AlertsListPOJO.DataBeanX.DataBean> datas) {
        super(context, layoutId, datas);
        mContext = context;
        list = datas;
    }

    /**
     * Receives the tapped record and a time string built as the month format, a dash, and then the
     * time format.
     */
    public interface OnItemClickListener {
        void onItemClickListener(AlertsListPOJO.DataBeanX.DataBean bean,String timeStr);
    }
    public interface OnItemSelectClickListener {
        void onItemSelectClickListener(View view, AlertsListPOJO.DataBeanX.DataBean bean, int position,  String timeStr);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
    public void setOnItemSelectClickListener(OnItemSelectClickListener onItemSelectClickListener) {
        mOnItemSelectClickListener = onItemSelectClickListener;
    }

    @Override
    protected void convert(ViewHolder holder, AlertsListPOJO.DataBeanX.DataBean item, int position) {
        holder.getView(R.id.view_1);
        holder.getView(R.id.view_2);
        TextView tv_time = holder.getView(R.id.tv_time);
        TextView tv_select = holder.getView(R.id.tv_select);
        TextView  mTextTitle = holder.getView(R.id.tv_title);
        TextView mTextContent = holder.getView(R.id.tv_content);
        ImageView mImageView = holder.getView(R.id.imageView);
        ImageView iv_alarm_type = holder.getView(R.id.iv_alarm_type);
        LinearLayout ll_item = holder.getView(R.id.ll_item);
        RelativeLayout rl_look_big_pic = holder.getView(R.id.rl_look_big_pic);

        // The view named tv_time shows the device name; the formatted time goes to the title view.
        tv_time.setText(item.getDeviceName());
        // The creation time is turned into a string by concatenation before TimeUtils formats it.
        String time = TimeUtils.timedateAm(mContext,item.getCreatedTime() + "");
        String monthTime = TimeUtils.timedateAmN(mContext,item.getCreatedTime() + "");
        mTextTitle.setText(time);
        // Only types 0, 1 and 2 are handled; any other value leaves the text and icon that a
        // recycled holder already had.
        switch (item.getAlarmType()){
            case 0:
                mTextContent.setText("Motion");
                iv_alarm_type.setImageResource(R.drawable.move_icon);
                break;
            case 1:
                mTextContent.setText("Person");
                iv_alarm_type.setImageResource(R.drawable.people_icon);
                break;
            case 2:
                mTextContent.setText("Face");
                iv_alarm_type.setImageResource(R.drawable.face_icon);
                break;
        }
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.icon_camera);
        options.fitCenter();
        // The placeholder and fitCenter options apply as defaults on this request, and the image
        // URL is wrapped in MyGlideUrl.
        Glide.with(mContext).applyDefaultRequestOptions(options).load(new MyGlideUrl(item.getImg())).into(mImageView);
        // Called without a null check, so setOnItemClickListener must run before any row can be
        // tapped.
        ll_item.setOnClickListener(v -> {
            mOnItemClickListener.onItemClickListener(item,monthTime+"-"+time);
        });

        rl_look_big_pic.setOnClickListener(v->{
            // Passes tv_select, not the tapped layout, so the listener can change the select view;
            // the select listener must also be set before taps.
            mOnItemSelectClickListener.onItemSelectClickListener(tv_select,item,position,monthTime+"-"+time);
        });
    }

}
