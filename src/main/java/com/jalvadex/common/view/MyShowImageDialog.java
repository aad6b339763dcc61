/*
 * Shows one picture full screen on a black background and closes when the picture is tapped. The
 * constructor builds the view, sets the click handler and starts the Glide load, so the caller
 * only has to show the dialog.
 */
package com.jalvadex.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalvadex.common.utils.MyGlideUrl;

/**
 * Full-screen view of one picture (a face photo) on black; a tap closes it.
 */
public class MyShowImageDialog extends Dialog {

    public MyShowImageDialog(Activity activity, String url) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(image);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Addresses beginning with "http" (so also "https") are loaded through MyGlideUrl; any
        // other string, such as a local path, goes to Glide as it is.
        if (url != null && url.startsWith("http")) {
            Glide.with(activity).load(new MyGlideUrl(url)).into(image);
        } else {
            Glide.with(activity).load(url).into(image);
        }
    }
}
