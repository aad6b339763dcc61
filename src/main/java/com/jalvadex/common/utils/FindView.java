/*
 * Looks up an activity's view by id, cast unchecked to whatever type the caller assigns it to.
 */
package com.jalvadex.common.utils;

import android.app.Activity;
import android.view.View;

/**
 * Typed findViewById.
 */
public class FindView {

    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
