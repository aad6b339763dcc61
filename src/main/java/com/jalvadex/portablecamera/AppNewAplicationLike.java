/*
 * Component hook whose onCreate starts a background thread running its own message loop;
 * getAppliaction returns no Application.
 */
package com.jalvadex.portablecamera;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import com.jalvadex.common.BaseApplication;
import com.jalvadex.common.aroute.IComponentApplication;
import com.jalvadex.common.utils.LogUtil;

public class AppNewAplicationLike implements IComponentApplication {
	private static final String TAG = "UserApplicationLike";

	@Override
	public void onCreate(BaseApplication application) {
		Log.d(TAG, "onCreate: UserApplicationLike 创建并初始化");
		// Looper.prepare followed by Looper.loop makes this a looper thread, and since loop
		// blocks, the thread stays alive until its looper quits.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				LogUtil.v("tag_2", "9");
				Looper.loop();
			}
		}.start();
	}

	@Override
	public Application getAppliaction() {
		// Callers always get null from this component.
		return null;
	}
}
