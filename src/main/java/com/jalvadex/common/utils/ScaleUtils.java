package com.jalvadex.common.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Press feedback animations.
 */
public class ScaleUtils {

    /** Shrinks the view a little and back (200 ms), and returns the running animation. */
    public static AnimatorSet getScaleAnimatorSmall(View view) {
        // Goes 1 to 0.85 to 1, so the view ends at full size; the 200 ms covers both halves.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.85f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.85f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(200);
        set.start();
        return set;
    }
}
