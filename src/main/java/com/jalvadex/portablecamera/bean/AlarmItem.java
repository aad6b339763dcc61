/*
 * Builds one row of an alarm list from a single alarm group: it inflates alarm_item into itself,
 * shows the group's nickname and alert count, fills a grid with the group's warnings and loads the
 * first warning's picture into the rounded image. All binding happens inside initview, driven by
 * the group passed to the first constructor. The XML constructor leaves that group null, so only
 * the views get looked up. Clicking a grid cell or the look area hands the whole group to the
 * DataHolder singleton.
 */
package com.jalvadex.portablecamera.bean;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalvadex.common.network.bean.AlarmPicBean;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.DataHolder;
import com.jalvadex.common.utils.MyGlideUrl;
import com.jalvadex.common.view.RoundedCPImageView;
import com.jalvadex.portablecamera.R;
import com.jalvadex.portablecamera.fragment.adapter.Fragment_gridview_Adapter;
import com.jalvadex.portablecamera.views.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class AlarmItem  extends LinearLayout {
    private Context context;
    private AlarmPicBean.DataBean.WarnsBeanX mWarnsBeanX;
    private RoundedCPImageView image;
    private LinearLayout tixin_linear;
    private FrameLayout linear_fragment;
    private TextView station;
    private ImageView play; // 用于标识是否有视频
    private String startTime, endTime;
    private MyGridView alarm_gridview;
    private LinearLayout ll_look;
    private Fragment_gridview_Adapter mFragment_gridview_adapter;
    private List<AlarmPicBean.DataBean.WarnsBeanX.WarnsBean> list;
    private String time;
    /**
     * time is assigned only after initview has run, so it is still null while the views are being
     * bound.
     */
    public AlarmItem(Context context, AlarmPicBean.DataBean.WarnsBeanX mWarnsBeanX,String ee) {
        super(context);
        this.context = context;
        this.mWarnsBeanX = mWarnsBeanX;
        initview();
        time= ee;
    }
    /**
     * Used when inflated from XML; with no group, the layout appears without data or click
     * listeners.
     */
    public AlarmItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initview();
    }

    private void initview() {
        View view = LayoutInflater.from(context).inflate(R.layout.alarm_item, this, true);
        tixin_linear = view.findViewById(R.id.tixin_linear);
        linear_fragment = view.findViewById(R.id.linear_fragment);
        station = view.findViewById(R.id.station);
        play = view.findViewById(R.id.play);
        image = view.findViewById(R.id.image);
        TextView time_text = view.findViewById(R.id.time_text);
        alarm_gridview = (MyGridView) view.findViewById(R.id.alarm_gridview);
        ll_look = (LinearLayout) view.findViewById(R.id.ll_look);
        // Views are looked up before this check, so both constructors leave the view fields set.
        if (mWarnsBeanX == null) {
            return;
        }
        station.setText(mWarnsBeanX.getNickname());
        // A null warning list counts as zero; for example, three warnings give "3" followed by the
        // key_alert text.
        time_text.setText((mWarnsBeanX.getWarns() == null ? 0 : mWarnsBeanX.getWarns().size())+getContext().getString(R.string.key_alert));
        list = new ArrayList<>();
        list = mWarnsBeanX.getWarns();
        mFragment_gridview_adapter = new Fragment_gridview_Adapter(context,list);
        alarm_gridview.setAdapter(mFragment_gridview_adapter);
        alarm_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Any cell stores the whole group rather than the clicked warning, since position
                // is never used.
                DataHolder.getInstance().setWarnsBean(mWarnsBeanX);

            }
        });
        ll_look.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The look area is disabled through CommonUtil on every click, but the group is
                // stored only when it has a gif.
                CommonUtil.disabledView(ll_look);
                if (mWarnsBeanX.getGif() != null) {
                    DataHolder.getInstance().setWarnsBean(mWarnsBeanX);

                }
            }
        });

        if (mWarnsBeanX.getGif() != null) {//有视频，显示播放图标

            play.setVisibility(VISIBLE);
            alarm_gridview.setVisibility(VISIBLE);

            // The icon_camera placeholder shows while the picture loads; with a null or empty
            // warning list no load starts, and the image keeps what the layout gives it.
            RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.icon_camera);
            if(mWarnsBeanX.getWarns()!=null&&mWarnsBeanX.getWarns().size()!=0) {

                // list holds the group's warnings, so this loads the same first-warning picture as
                // the other branch.
                Glide.with(context)
                        .load(new MyGlideUrl(list.get(0).getImg()))
                        .apply(options)
                        .into(image);

            }


        } else {//显示图片

            alarm_gridview.setVisibility(VISIBLE);
            play.setVisibility(GONE);
            if(mWarnsBeanX.getWarns()!=null&&mWarnsBeanX.getWarns().size()!=0) {
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.icon_camera);

                Glide.with(context)
                        .load(new MyGlideUrl(mWarnsBeanX.getWarns().get(0).getImg()))
                        .apply(options)
                        .into(image);
            }
        }
    }
}
