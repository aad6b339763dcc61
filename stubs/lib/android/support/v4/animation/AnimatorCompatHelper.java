// Stand-in for android.support.v4.animation.AnimatorCompatHelper, which support-compat 25 held and
// 26.1.0 (the support set this build uses) dropped, while recyclerview-v7 25.3.1 (the one served)
// still calls it when its item animator ends an animation: only that member.
package android.support.v4.animation;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

public final class AnimatorCompatHelper {

    private static TimeInterpolator standard;

    private AnimatorCompatHelper() {
    }

    /** Gives the view's property animator back the platform's standard interpolator. */
    public static void clearInterpolator(View view) {
        if (standard == null) {
            standard = new ValueAnimator().getInterpolator();
        }
        view.animate().setInterpolator(standard);
    }
}
