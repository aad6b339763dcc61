/*
 * Lets the user drag any child with a finger through a ViewDragHelper, which gets the touch stream
 * from both the intercept and touch methods. The callback clamps every drag so the child stays
 * inside this layout, and on release writes the drop point into the child's margins.
 */
package com.jalvadex.common.view;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/** Holds a frame that the user drags with a finger; the frame stays inside this layout. */
public class VDHLayout extends LinearLayout {
    private final ViewDragHelper mDragHelper;

    public VDHLayout(Context context) {
        this(context, null);
    }

    public VDHLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Any child under the finger can be captured; there is no handle or chosen view.
                return true;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the child's left edge between 0 and the free width: in a 1080 px layout a
                // 300 px child stays within 0..780.
                return Math.max(0, Math.min(left, getWidth() - child.getWidth()));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return Math.max(0, Math.min(top, getHeight() - child.getHeight()));
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // The child keeps where it was dropped, also through the next layout pass.
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                lp.setMargins(child.getLeft(), child.getTop(), 0, 0);
                child.setLayoutParams(lp);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the move and up events coming so the helper can finish the drag.
        return true;
    }
}
