/*
 * Checks whether a recorded video can be played. On a dispatcher thread it opens a device session
 * for the logged-in user and posts the outcome to the UI thread, where it goes to the caller's
 * SDNanoCallBack.
 */
package com.example.playback.playback.service;

import android.content.Context;
import android.view.View;

import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.ec.device.DeviceRecordInfo;

public class SDPlayVideoTask extends Task {

    private String videoName, deviceID;
    private View fromView;

    private SDNanoCallBack nanoCallBack;

    public SDPlayVideoTask(Context context, String videoName, String deviceId,View fromView,SDNanoCallBack callBack) {
        this.videoName = videoName;
        this.deviceID = deviceId;
        this.fromView = fromView;
        this.nanoCallBack = callBack;
        super.Task(context);
    }

    @Override
    public void run() {
        super.run();
        // 开session
        if (canRuning && RunningContext.getLoginTelInfo() != null && RunningContext.getLoginTelInfo().mUserInfo != null && RunningContext.getLoginTelInfo().mUserInfo.aliasId != null) {
            int openSessionRet = ECDeviceApiHelpUitls.openSession();

            // Rechecked after openSession because cancel can arrive while that call runs; a
            // cancelled task then posts nothing and leaves the session as it is.
            if (canRuning) {
                if (openSessionRet != 0) {
                    sendMainUIMsg(new SDNanoItem("open session fail status = " + openSessionRet));
                    // The session is closed only on this failure path.
                    mECDeviceApi.closeSession();
                } else {
                    // 录像状态固定为未在录像
                    DeviceRecordInfo mDeviceRecordInfo = new DeviceRecordInfo();
                    mDeviceRecordInfo.recordStatus = 0;
                    sendMainUIMsg(new SDNanoItem(0, mDeviceRecordInfo));
                }
            }
        }


    }


    @Override
    public void CallBackMsgInMain(SDNanoItem object) {
        super.CallBackMsgInMain(object);

        // err_code 0 means success; anything else goes to NanoCallFail after the base class has
        // shown its toast.
        if (object.err_code == 0) {
            nanoCallBack.NanoCallSuccess(object);
        } else {
            nanoCallBack.NanoCallFail(object);
        }
    }
}
