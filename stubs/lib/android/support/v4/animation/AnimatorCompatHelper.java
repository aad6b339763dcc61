// Stand-in for android.support.v4.animation.AnimatorCompatHelper of the support library before 26, which
// recyclerview-v7 25.3.1 (the served version) calls from DefaultItemAnimator and which support 26.1.0 no
// longer holds: only the member it calls.
package android.support.v4.animation;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimatorCompatHelper {

    private AnimatorCompatHelper() {
    }

    /** Gives the view's property animator back the default interpolator, as a new animation starts with. */
    public static void clearInterpolator(View view) {
        view.animate().setInterpolator(new ValueAnimator().getInterpolator());
    }
}
