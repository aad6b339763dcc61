package com.jalvadex.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView that the app's list layouts (alerts, recorded, downloaded, playback, faces, grid) name.
 */
public class RecyclerViewForEmpty extends RecyclerView {

    /**
     * These constructors mirror RecyclerView's, so layouts can inflate this class by name; the
     * two-argument one is used for XML.
     */
    public RecyclerViewForEmpty(Context context) {
        super(context);
    }

    public RecyclerViewForEmpty(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewForEmpty(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
