/*
 * Converts dp to pixels by display density.
 */
package com.jalvadex.common.utils;

import android.content.Context;

/**
 * Density conversion.
 */
public class DensityUtil {

    /** dp to pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds: 10 dp at 2.75 gives 28.
        return (int) (dp * scale + 0.5f);
    }
}
