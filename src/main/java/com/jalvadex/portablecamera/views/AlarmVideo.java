/*
 * A compound view that inflates the alarm_video layout and fills it with one alarm group taken
 * from the constructor: the alert count, the group's nickname and a Glide thumbnail of the first
 * warning's image. Clicking the frame stores the whole group in the shared DataHolder singleton
 * for other screens to read. The XML constructor leaves the group null, so that path only binds
 * the child views and shows no data.
 */
package com.jalvadex.portablecamera.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalvadex.common.network.bean.AlarmPicBean;
import com.jalvadex.common.utils.DataHolder;
import com.jalvadex.common.utils.MyGlideUrl;
import com.jalvadex.portablecamera.R;

public class AlarmVideo extends LinearLayout {
    private Context context;
    private TextView station;
    private FrameLayout linear_fragment;
    private ImageView play, image;
    private LinearLayout tixin_linear;
    private String time1;


    public AlarmVideo(Context context, final AlarmPicBean.DataBean.WarnsBeanX mWarnsBeanX, String time) {
        super(context);
        this.context = context;
        this.mWarnsBeanX = mWarnsBeanX;
        this.time1 = time;
        // initview must run after mWarnsBeanX is assigned, because it returns right after finding
        // the views when the group is null.
        initview();
    }


    public AlarmVideo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initview();
    }


    private AlarmPicBean.DataBean.WarnsBeanX mWarnsBeanX;

    private void initview() {
        View view = LayoutInflater.from(context).inflate(R.layout.alarm_video, this, true);
        tixin_linear = (LinearLayout) view.findViewById(R.id.tixin_linear);
        linear_fragment = (FrameLayout) view.findViewById(R.id.linear_fragment);
        station = (TextView) view.findViewById(R.id.station);
        play = (ImageView) view.findViewById(R.id.play);
        image = (ImageView) view.findViewById(R.id.image);
        TextView time_text = (TextView) view.findViewById(R.id.time_text);
        if (mWarnsBeanX == null) {
            return;
        }
        // The count comes from the warnings list plus the key_alert string. Three warnings give
        // "3" followed by that text, and a null list gives "0" followed by it.
        time_text.setText((mWarnsBeanX.getWarns() == null ? 0 : mWarnsBeanX.getWarns().size())+getContext().getString(R.string.key_alert));


        station.setText(mWarnsBeanX.getNickname());

        // The thumbnail and the click handler are set only when at least one warning exists. An
        // empty group keeps the layout's default image and does nothing when tapped.
        if (mWarnsBeanX.getWarns() != null && mWarnsBeanX.getWarns().size() != 0) {
            RequestOptions options = new RequestOptions();
            // The icon_camera placeholder shows while Glide loads the first warning's image.
            options.placeholder(R.drawable.icon_camera);
            Glide.with(context)
                    .load(new MyGlideUrl(mWarnsBeanX.getWarns().get(0).getImg()))
                    .apply(options)
                    .into(image);

            linear_fragment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataHolder.getInstance().setWarnsBean(mWarnsBeanX);
                }
            });
        }
    }


}
