/*
 * Unless cancelled, opens a device session on the dispatcher thread and closes it again when
 * opening returned 0; it posts nothing back to the UI thread.
 */
package com.example.playback.playback.service;

import android.content.Context;

import com.jalvadex.common.network.bean.AlarmPicBean;
import com.jalvadex.common.utils.DataHolder;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;

public class SDStopRecordTask extends Task {

    private String videoName;
    private AlarmPicBean.DataBean.WarnsBeanX mWarnsBeanXObj;

    public SDStopRecordTask(Context context, String videoName) {
        super.Task(context);
        this.videoName = videoName;
        // Takes the held warning bean when the task is created, not when it runs.
        mWarnsBeanXObj = DataHolder.getInstance().getWarnsBean();
    }

    @Override
    public void run() {
        super.run();

        // 开session
        if (canRuning) {
            int openSessionRet = ECDeviceApiHelpUitls.openSession();
            if (canRuning && openSessionRet == 0 && canRuning) {
                mECDeviceApi.closeSession();
            }
        }
    }

}
