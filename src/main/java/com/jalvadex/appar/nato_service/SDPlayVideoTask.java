/*
 * Opens a device session on the dispatcher thread and reports the result to an SDNanoCallBack on
 * the UI thread. A missing login leaves the task silent; otherwise a failed open posts an error
 * item and closes the session, while success posts a DeviceRecordInfo with err_code 0.
 */
package com.jalvadex.appar.nato_service;

import android.content.Context;
import android.view.View;

import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.ec.device.DeviceRecordInfo;

public class SDPlayVideoTask extends Task {

    private String videoName;
    private  String deviceID;
    private View fromView;
    private SDNanoCallBack nanoCallBack;

    public SDPlayVideoTask(Context context, String videoName, String deviceSn, View fromView, SDNanoCallBack callback){
        this.videoName = videoName;
        this.deviceID = deviceSn;
        this.fromView = fromView;
        nanoCallBack = callback;
        super.Task(context);
    }

    @Override
    public void run() {
        super.run();
        if (!canRuning) { return; }//对当前任务全新进行拦截

        //拿到这个token 才能进行后续的安排
        if (RunningContext.getLoginTelInfo() == null ||
        RunningContext.getLoginTelInfo().mUserInfo == null ||
        RunningContext.getLoginTelInfo().mUserInfo.aliasId == null ) { return; }

        int status = ECDeviceApiHelpUitls.openSession();  //拿到session 后 才能进行后续的操作
        if (!canRuning) { return; }//对当前任务全新进行拦截
        if (status != 0) {
            // The message-only SDNanoItem carries err_code -1, so CallBackMsgInMain routes it to
            // NanoCallFail.
            sendMainUIMsg(new SDNanoItem<String>("open session fail status = " + status));//收到错误信息  告诉主线程 不玩了
            mECDeviceApi.closeSession();
        } else  {
            DeviceRecordInfo mDeviceRecordInfo = new DeviceRecordInfo();
            // recordStatus is fixed at 0 here, so SDNatoService takes its direct playback branch.
            mDeviceRecordInfo.recordStatus = 0;
            sendMainUIMsg(new SDNanoItem<DeviceRecordInfo> (0, mDeviceRecordInfo));
        }

    }

    @Override
    public void CallBackMsgInMain(SDNanoItem object) {
        super.CallBackMsgInMain(object);

        // Only err_code 0 counts as success; the -1 from a failed open goes to failure.
        if (object.err_code == 0 ) {
            nanoCallBack.NanoCallSuccess(object);
        } else {
            nanoCallBack.NanoCallFail(object);
        }

    }
}
