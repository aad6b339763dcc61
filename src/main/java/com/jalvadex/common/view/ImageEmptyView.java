package com.jalvadex.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalvadex.common.R;

/**
 * Empty-list placeholder: a picture with a "nothing here yet" line, centred.
 */
public class ImageEmptyView extends LinearLayout {

    public ImageEmptyView(Context context) {
        super(context);
        // Inflated straight into this view. There is only this constructor, so the view is created
        // in code.
        LayoutInflater.from(context).inflate(R.layout.view_image_empty, this, true);
    }
}
