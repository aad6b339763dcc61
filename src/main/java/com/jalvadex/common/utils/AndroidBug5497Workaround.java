/*
 * Resizes an activity's first content child to the window's visible height. A global-layout
 * listener on that child runs a check on each layout pass. The check compares the visible height
 * with the last one it saw and, when it changed, sets the child's layout height and requests a new
 * layout.
 */
package com.jalvadex.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Full-screen activities do not resize for the soft keyboard (Android issue 5497). This resizes
 * the content view to the visible area whenever the keyboard shows or hides.
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    private final FrameLayout.LayoutParams mLayoutParams;
    private int mUsableHeightPrevious;

    /**
     * Call after setContentView, because the constructor reads child 0 of the content frame; the
     * registered listener keeps the instance alive.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow == mUsableHeightPrevious) {
            return;
        }
        int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        // With a root height of 2000, a visible height of 1200 leaves 800 (over 500), so the child
        // gets 1200; a visible 1900 leaves 100, so it gets the full 2000.
        if (heightDifference > usableHeightSansKeyboard / 4) {
            // keyboard probably just became visible
            mLayoutParams.height = usableHeightSansKeyboard - heightDifference;
        } else {
            mLayoutParams.height = usableHeightSansKeyboard;
        }
        mChildOfContent.requestLayout();
        mUsableHeightPrevious = usableHeightNow;
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
