/*
 * Converts dp to pixels by passing the arguments to DensityUtil in swapped order.
 */
package com.jalvadex.common.utils;

import android.content.Context;

/**
 * Unit conversion.
 */
public class UnitUtils {

    public static int dip2px(float dp, Context context) {
        return DensityUtil.dip2px(context, dp);
    }
}
