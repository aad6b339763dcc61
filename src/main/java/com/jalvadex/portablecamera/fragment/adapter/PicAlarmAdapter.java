/*
 * Binds day-grouped picture-alarm records to RecyclerView rows through CommonAdapter. Each row
 * gets a timeline marker, a day label and one AlarmItem view per warning entry. convert formats
 * the record's millisecond date in the configured zone and compares it with today's date to choose
 * between the today label and the plain date. refresh swaps the list that CommonAdapter binds from
 * and redraws.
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
import com.jalvadex.portablecamera.bean.AlarmItem;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PicAlarmAdapter extends CommonAdapter<AlarmPicBean.DataBean>{
    private Context mContext;
    private List<AlarmPicBean.DataBean> list;
    private int mEmptyType = 0;

    public PicAlarmAdapter(Context context, int layoutId, List<AlarmPicBean.DataBean> datas) {
        super(context, layoutId, datas);
        mContext = context;
        list = datas;
    }
    /**
     * Replaces both the local field and the list that CommonAdapter binds from.
     */
    public void refresh(List<AlarmPicBean.DataBean> data){
        this.list = data;
        this.mDatas = data;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ViewHolder holder, AlarmPicBean.DataBean item, int position) {
        View view_1 = holder.getView(R.id.view_1);
        holder.getView(R.id.view_2);
        ImageView item_points = holder.getView(R.id.item_points);
        LinearLayout linear_fragment = holder.getView(R.id.linear_fragment);
        TextView day_time = holder.getView(R.id.day_time);

        // The first row hides the upper connector and uses the blue point; every later row shows
        // the connector with a gray point.
        if ( position == 0) {
            view_1.setVisibility(View.INVISIBLE);
            item_points.setImageResource(R.mipmap.blue_point);
        } else {
            view_1.setVisibility(View.VISIBLE);
            item_points.setImageResource(R.mipmap.gray_points);
        }
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
        dff.setTimeZone(TimeZone.getTimeZone(I18NUtils.getCurrentZone()));
        // Stays null when the record has no date; TextUtils.equals is then false and the label
        // gets null text.
        String ee = null;
        if(item.getDate() !=null){
            // Long.decode accepts decimal millisecond strings as well as 0x, # or leading-zero
            // forms, and throws NumberFormatException on anything else.
            long time = Long.decode(item.getDate());
            Date date = new Date(time);
            ee = dff.format(date);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");//初始化SimpleDateFormat的格式为yyyy-MM-dd
        // Today's date is formatted in the device's default time zone, while ee uses the zone set
        // above.
        String now_time = simpleDateFormat.format(new Date().getTime()); //调用format将long类型的时间格式化为类似2030-01-01的字符串，赋给now_time
        if (TextUtils.equals(ee,now_time) ){
            day_time.setText(R.string.key_alert_today);
        }else {
            day_time.setText(ee);
        }
        // Clears the alarm views a recycled holder added for an earlier record before new ones are
        // added.
        linear_fragment.removeAllViews();
        // A null warns list adds no alarm views.
        for (int i = 0; item.getWarns() != null && i < item.getWarns().size(); i++) {
            if(item.getWarns() != null) {
                // Each AlarmItem receives the same day string used for the row label.
                AlarmItem mAlarmItem = new AlarmItem(mContext,item.getWarns().get(i),ee);
                linear_fragment.addView(mAlarmItem,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
