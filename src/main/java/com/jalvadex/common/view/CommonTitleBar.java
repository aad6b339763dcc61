/*
 * Inflates a title-bar layout into this LinearLayout and wires its back arrow to finish the
 * hosting activity; because mBackIv is public, a screen can replace that listener.
 */
package com.jalvadex.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvadex.common.R;

/**
 * Title bar with a back arrow (finishes the hosting activity unless another click listener is
 * set on mBackIv) and a title.
 */
public class CommonTitleBar extends LinearLayout {

    public ImageView mBackIv;
    private TextView mTitleTv;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the layout's views children of this bar, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.common_title_bar, this, true);
        mBackIv = (ImageView) findViewById(R.id.iv_title_bar_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title_bar_title);
        mBackIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the view's context is not an Activity, such as a wrapped context, the click
                // does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }
}
