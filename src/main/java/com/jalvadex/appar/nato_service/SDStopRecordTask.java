/*
 * Opens a device session and closes it again if the open succeeded and the task is still allowed
 * to run. Nothing is posted back to the UI thread.
 */
package com.jalvadex.appar.nato_service;

import android.content.Context;

import com.jalvadex.common.network.bean.AlarmPicBean;
import com.jalvadex.common.utils.DataHolder;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;

public class SDStopRecordTask extends Task {

    private String videoName;
    private AlarmPicBean.DataBean.WarnsBeanX mWarnsBeanXObj;

    public SDStopRecordTask(Context context, String videoName){
        super.Task(context);
        this.videoName = videoName;
        // Reads the holder's current warns bean when the task is built, not when it runs on the
        // dispatcher thread.
        mWarnsBeanXObj = DataHolder.getInstance().getWarnsBean();
    }

    @Override
    public void run() {
        super.run();
        if (!canRuning) { return; }//再次进行拦截

        int status = ECDeviceApiHelpUitls.openSession();  //拿到session 后 才能进行后续的操作
        if (!canRuning ){ return; } //对当前任务全新进行拦截
        if (status == 0 ) {
            if (!canRuning ){ return; }
            mECDeviceApi.closeSession();
        }
    }
}
