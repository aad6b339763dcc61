/*
 * Binds each day-group of alarm records to one timeline row in a RecyclerView. The first row gets
 * a hidden upper connector and a blue dot, and every later row gets a visible connector and a gray
 * dot. The group's date string is parsed as epoch milliseconds and formatted as yyyy-MM-dd in the
 * zone from I18NUtils.getCurrentTimeZone. It is shown as the localized "today" label when it
 * equals today's date in that same zone. Each warning in the group becomes an AlarmVideo view
 * added to the row's container.
 */
package com.jalvadex.portablecamera.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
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

public class VideoPicAlarmAdapter extends CommonAdapter<AlarmPicBean.DataBean> {
    private Context mContext;
    private List<AlarmPicBean.DataBean> list;


    public VideoPicAlarmAdapter(Context context, int layoutId, List<AlarmPicBean.DataBean> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
        this.list = datas;
    }

    /**
     * Called by the base adapter for each bound position. Position 0 is the topmost group, so only
     * it gets the distinct marker.
     */
    @Override
    protected void convert(ViewHolder holder, AlarmPicBean.DataBean data, int position) {
        View view_1 = holder.getView(R.id.view_1);
        View view_2 = holder.getView(R.id.view_2);
        ImageView item_points = (ImageView) holder.getView(R.id.item_points);
        LinearLayout linear_fragment = holder.getView(R.id.linear_fragment);
        TextView day_time = holder.getView(R.id.day_time);
        // Hiding the line above the first dot makes the timeline start at that dot. INVISIBLE
        // keeps the line's space, so the dots stay aligned.
        if (position==0){
            view_1.setVisibility(View.INVISIBLE);
            item_points.setImageResource(R.mipmap.blue_point);
        }else {
            view_1.setVisibility(View.VISIBLE);
            item_points.setImageResource(R.mipmap.gray_points);
        }
        // If the zone ID is not recognized, TimeZone.getTimeZone falls back to GMT, so the day
        // shown would be the GMT day.
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
        dff.setTimeZone(TimeZone.getTimeZone(I18NUtils.getCurrentTimeZone()));
        // A null date leaves ee empty, so the header shows no date and each AlarmVideo receives
        // that same empty string.
        String ee = "";
        if (data.getDate() != null){
            // Long.decode accepts decimal or 0x-prefixed text. A non-numeric string throws
            // NumberFormatException out of convert.
            long time=Long.decode(data.getDate());
            Date date=new Date(time);
            ee = dff.format(date);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(I18NUtils.getCurrentTimeZone()));
        // Today is formatted with the same pattern and zone, so the check compares calendar days,
        // not instants. Any two times on the same local day give the same string and show the
        // today label.
        String now_time = simpleDateFormat.format(Long.valueOf(new Date().getTime()));
        if (TextUtils.equals(ee,now_time)){
            day_time.setText(R.string.key_alert_today);
        }else {
            day_time.setText(ee);
        }
        // Recycled rows still hold the previous group's AlarmVideo children, and without this step
        // the old warnings would stack up with the new ones.
        linear_fragment.removeAllViews();
        // One AlarmVideo is built per warning and given the formatted day. An empty warning list
        // leaves the container empty.
        for (int i = 0;i<data.getWarns().size();i++){
            AlarmVideo mAlarmItem = new AlarmVideo(mContext,data.getWarns().get(i),ee);
            linear_fragment.addView(mAlarmItem,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        }
    }
}
