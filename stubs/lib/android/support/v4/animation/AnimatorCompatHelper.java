// Stand-in for the support library's AnimatorCompatHelper (support-compat 25.x; the 26.1.0 set the build
// uses dropped it, while recyclerview-v7 25.3.1's DefaultItemAnimator still calls it): the member it calls.
package android.support.v4.animation;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimatorCompatHelper {

    private static final android.animation.TimeInterpolator DEFAULT_INTERPOLATOR = new ValueAnimator().getInterpolator();

    private AnimatorCompatHelper() {
    }

    /** Gives the view's property animator the default interpolator again. */
    public static void clearInterpolator(View view) {
        view.animate().setInterpolator(DEFAULT_INTERPOLATOR);
    }
}
