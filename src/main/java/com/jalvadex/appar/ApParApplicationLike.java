/*
 * Component-application hook that only logs on creation and returns null from getAppliaction, so
 * it sets up nothing.
 */
package com.jalvadex.appar;

import android.app.Application;
import android.util.Log;

import com.jalvadex.common.BaseApplication;
import com.jalvadex.common.aroute.IComponentApplication;

public class ApParApplicationLike implements IComponentApplication {

    private static final String TAG = "CarApplicationLike";

    @Override
    public void onCreate(BaseApplication application) {
        Log.d(TAG, "onCreate: CarApplicationLike 创建并初始化");
    }

    @Override
    public Application getAppliaction() {
        return null;
    }
}
