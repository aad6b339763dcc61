/*
 * Binds day-grouped video-alarm records to RecyclerView rows through CommonAdapter, filling each
 * row with one AlarmVideo view per warning entry. The timeline marker and day label are derived
 * the same way as for picture alarms. The date is parsed from milliseconds in the configured zone
 * and shown as the today label when it matches the current date.
 */
package com.jalvadex.portablecamera.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvadex.common.network.bean.AlarmPicBean;
import com.jalvadex.common.utils.I18NUtils;
import com.jalvadex.portablecamera.R;
import com.jalvadex.portablecamera.views.AlarmVideo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class VideoAlarmAdapter extends CommonAdapter<AlarmPicBean.DataBean>{
    private Context mContext;
    private List<AlarmPicBean.DataBean> list;

    public VideoAlarmAdapter(Context context, int layoutId, List<AlarmPicBean.DataBean> datas) {
        super(context, layoutId, datas);
        mContext = context;
        list = datas;
    }

    @Override
    protected void convert(ViewHolder holder, AlarmPicBean.DataBean item, int position) {
        View view_1 = holder.getView(R.id.view_1);
        holder.getView(R.id.view_2);
        ImageView item_points = holder.getView(R.id.item_points);
        LinearLayout linear_fragment = holder.getView(R.id.linear_fragment);
        TextView day_time = holder.getView(R.id.day_time);

        if ( position == 0) {
            view_1.setVisibility(View.INVISIBLE);
            item_points.setImageResource(R.mipmap.blue_point);
        } else {
            view_1.setVisibility(View.VISIBLE);
            item_points.setImageResource(R.mipmap.gray_points);
        }
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
        dff.setTimeZone(TimeZone.getTimeZone(I18NUtils.getCurrentZone()));
        // Starts empty, so a record without a date shows an empty day label instead of null text.
        String ee = "";
        if(item.getDate() !=null){
            // Long.decode throws NumberFormatException on a non-numeric date string.
            long time = Long.decode(item.getDate());
            Date date = new Date(time);
            ee = dff.format(date);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");//初始化SimpleDateFormat的格式为yyyy-MM-dd
        String now_time = simpleDateFormat.format(new Date().getTime()); //调用format将long类型的时间格式化为类似2030-01-01的字符串，赋给now_time
        // Today's date comes from the default zone, while ee uses the configured one.
        if (TextUtils.equals(ee,now_time) ){
            day_time.setText(R.string.key_alert_today);
        }else {
            day_time.setText(ee);
        }

        // Removes views left by a recycled holder before the entries are added again.
        linear_fragment.removeAllViews();
        // The warns list must be non-null here; an empty one adds no views.
        for (int i = 0; i < item.getWarns().size(); i++) {
            AlarmVideo mAlarmItem = new AlarmVideo(mContext,item.getWarns().get(i),ee);
            // Each AlarmVideo is added with both dimensions set to MATCH_PARENT.
            linear_fragment.addView(mAlarmItem,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
