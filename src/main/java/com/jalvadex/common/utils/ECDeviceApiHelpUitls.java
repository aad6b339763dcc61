/*
 * Wraps the device client in static methods. Each one takes a DeviceItem or a serial, forwards the
 * serial and its arguments to ECDeviceApi, and returns the client's int status unchanged. The
 * shared client field is filled in one of two ways: getApiInstance creates and initialises a new
 * client under a lock, or the first wrapper that finds the field null takes
 * PTCApplication.deviceApi instead. Session calls read the logged-in user's alias and device
 * password from RunningContext at the moment they are called. The two showToast overloads turn a
 * status and a message into a toast or a dialog.
 */
package com.jalvadex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.R;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.ec.device.AlertSound;
import com.jalvadex.ec.device.DeviceAlarmPlan;
import com.jalvadex.ec.device.DeviceInfo;
import com.jalvadex.ec.device.DeviceParamInfo;
import com.jalvadex.ec.device.DevicePirParam;
import com.jalvadex.ec.device.DeviceRssi;
import com.jalvadex.ec.device.DeviceUpdateInfo;
import com.jalvadex.ec.device.DeviceUserInfo;
import com.jalvadex.ec.device.ECDeviceApi;

public class ECDeviceApiHelpUitls {

    /**
     * Holds whichever client got here first, getApiInstance's new one or the application's; once
     * it is set, no method here replaces it.
     */
    private static volatile ECDeviceApi mECDeviceApi ;

    /**
     * A lazily created instance with no fields of its own; closeSession is the only member that
     * needs it.
     */
    private static volatile ECDeviceApiHelpUitls mECDeviceApiUitls ;
    private ECDeviceApiHelpUitls(){

    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check, under the
     * lock, stops two threads that both saw null from creating two instances.
     */
    public static ECDeviceApiHelpUitls getInstance(){

        if (mECDeviceApiUitls == null) {
            synchronized (ECDeviceApiHelpUitls.class){
                if (mECDeviceApiUitls == null) {
                    mECDeviceApiUitls = new ECDeviceApiHelpUitls();

                }
            }
        }
        return mECDeviceApiUitls;
    }

    public static ECDeviceApi getApiInstance(){

        // Uses the same double-checked pattern as getInstance; the volatile field lets other
        // threads see the client only after it has been fully initialised.
        if (mECDeviceApi == null) {
            synchronized (ECDeviceApiHelpUitls.class){
                if (mECDeviceApi == null) {
                    ECDeviceApi api = new ECDeviceApi();
                    // clientInit runs inside the lock before the field is published, so callers
                    // always get an initialised client.
                    api.clientInit(PTCApplication.instance.getFilesDir().getAbsolutePath());
                    mECDeviceApi = api;
                }
            }
        }
        return mECDeviceApi;
    }

    /**
     * Opens a session with the logged-in user's alias and device password, as openSessionT does;
     * callers close it again with closeSession.
     */
    public static int openSession(){
        return openSessionT();
    }
    /**
     * The alias and password are read from RunningContext on every call, so they belong to whoever
     * is logged in right then. The client's status code is returned unchanged.
     */
    public static int openSessionT(){

        // If getApiInstance has not run yet, this falls back to the application's shared client;
        // every wrapper below starts with the same step.
        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.openSession(RunningContext.getLoginTelInfo().mUserInfo.aliasId, RunningContext.getLoginTelInfo().mUserInfo.devicePwd);
        return status;
    }

    public static int switchPtzMode(DeviceItem mDeviceItem , byte ptzMode){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        // The raw status goes back to the caller, which can pass it to showToast to show a
        // message.
        int status = mECDeviceApi.switchPtzMode(mDeviceItem.deviceSn, ptzMode);
        return status;
    }


    public static int setPtzParam(DeviceItem mDeviceItem , int x , int y){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.setPtzParam(mDeviceItem.deviceSn, x ,  y);
        return status;
    }


    public static int setArmedSwitch(DeviceItem mDeviceItem , byte armed){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.setArmedSwitch(mDeviceItem.deviceSn, armed);
        return status;
    }
    public static int setSmartDetect(DeviceItem mDeviceItem, byte smartDetect){
        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;
        }
        int status = mECDeviceApi.setSmartDetect(mDeviceItem.deviceSn, smartDetect);
        return status;
    }
    /**
     * The rssi object is handed to the client along with the serial, and only the status is
     * returned here.
     */
    public static int getWifiRssi(DeviceItem mDeviceItem , DeviceRssi rssi){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.getWifiRssi(mDeviceItem.deviceSn, rssi);
        return status;
    }
    public static int setFaceRecognition(DeviceItem mDeviceItem , byte faceRecognition){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.setFaceRecognition(mDeviceItem.deviceSn, faceRecognition);
        return status;
    }
    /**
     * The byte, named faceRecognition here, is passed on as the siren setting.
     */
    public static int setSetSirenParam(DeviceItem mDeviceItem , byte faceRecognition){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.setSetSirenParam(mDeviceItem.deviceSn, faceRecognition);
        return status;
    }
    /**
     * The byte, named faceRecognition here, is passed on as the alert sound value.
     */
    public static int setSetAlertSound(DeviceItem mDeviceItem , byte faceRecognition){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.setAlertSound(mDeviceItem.deviceSn, faceRecognition);
        return status;
    }
    /**
     * Despite the Set in its name, this calls the client's getAlertSound with the given AlertSound
     * object.
     */
    public static int getSetAlertSound(DeviceItem mDeviceItem , AlertSound mAlertSound){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.getAlertSound(mDeviceItem.deviceSn, mAlertSound);
        return status;
    }
    /**
     * The byte, named faceRecognition here, is passed on as the family push action.
     */
    public static int setFamilyPushAction(DeviceItem mDeviceItem , byte faceRecognition){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.setFamilyPushAction(mDeviceItem.deviceSn, faceRecognition);
        return status;
    }
    public static int getParamInfo(DeviceItem mDeviceItem , DeviceParamInfo paramInfo){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.getParamInfo(mDeviceItem.deviceSn, paramInfo);
        return status;
    }
    public static int setPirSensitivity(DeviceItem mDeviceItem , byte sensitivity){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.setPirSensitivity(mDeviceItem.deviceSn, sensitivity);
        return status;
    }

    public static int setPirParam(DeviceItem mDeviceItem , byte sensitivity , byte value){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        // The two bytes are forwarded in the order they were given.
        int status = mECDeviceApi.setPirParam(mDeviceItem.deviceSn, sensitivity, value);
        return status;
    }

    public static int getPirParam(DeviceItem mDeviceItem , DevicePirParam mParam ){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.getPirParam(mDeviceItem.deviceSn, mParam );
        return status;
    }

    public static int setPIRAlarmPlan(DeviceItem mDeviceItem , DeviceAlarmPlan plan ){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.setPIRAlarmPlan(mDeviceItem.deviceSn, plan );
        return status;
    }

    public static int getPIRAlarmPlan(DeviceItem mDeviceItem , DeviceAlarmPlan plan ){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.getPIRAlarmPlan(mDeviceItem.deviceSn, plan );
        return status;
    }


    /**
     * Works like openSessionT with the same login credentials, but calls the client's
     * openSessionCheckCert.
     */
    public static int openSessionCheckCert(){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.openSessionCheckCert(RunningContext.getLoginTelInfo().mUserInfo.aliasId, RunningContext.getLoginTelInfo().mUserInfo.devicePwd);
        return status;
    }

    public static int getDeviceInfo(DeviceItem mDeviceItem,DeviceInfo deviceInfo){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.getDeviceInfo(mDeviceItem.deviceSn,deviceInfo);
        return status;
    }
    /**
     * Overload for callers that hold only a serial string rather than a DeviceItem.
     */
    public static int getDeviceInfo(String deviceSn, DeviceInfo deviceInfo){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.getDeviceInfo(deviceSn,deviceInfo);
        return status;
    }
    public static int getDeviceInfoExt(DeviceItem mDeviceItem ,DeviceInfo deviceInfo){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.getDeviceInfoExt(mDeviceItem.deviceSn,deviceInfo);
        return status;
    }



    public static int FtpDownloadCreate(DeviceItem mDeviceItem ,Context context){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }

        // Downloads are stored under the app's private files directory, at <filesDir>/playBackPic.
        String storeFile=context.getFilesDir().getAbsolutePath()+"/playBackPic";
        int status = mECDeviceApi.FtpDownloadCreate(mDeviceItem.deviceSn,storeFile,"FTP_USER_PLACEHOLDER:FTP_PASSWORD_PLACEHOLDER");
        return status;
    }
    public static int FtpDownloadClose( ){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }

        // Takes no serial and simply returns the client's status for closing the download.
        int status = mECDeviceApi.FtpDownloadClose();
        return status;
    }
    public static int queryUpdateProgess(DeviceItem mDeviceItem ,DeviceUpdateInfo deviceInfo){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        // The DeviceUpdateInfo object goes to the client with the serial, and only the status is
        // returned.
        int status = mECDeviceApi.queryUpdateProgess(mDeviceItem.deviceSn,deviceInfo);
        return status;
    }

    public static int setImageFlip(DeviceItem mDeviceItem ,int flipDegree){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.setImageFlip(mDeviceItem.deviceSn,flipDegree);
        return status;
    }
    public static int setVideoParam(DeviceItem mDeviceItem ,byte resolution,byte bitsControl,byte imgQulity ){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        // The three bytes go through in this order: resolution, bitsControl, imgQulity.
        int status = mECDeviceApi.setVideoParam(mDeviceItem.deviceSn,resolution,bitsControl, imgQulity );
        return status;
    }
    public static int setSetMicOnoff(DeviceItem mDeviceItem ,byte micOnoff ){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.setSetMicOnoff(mDeviceItem.deviceSn,micOnoff);
        return status;
    }
    public static int removeUser(DeviceItem mDeviceItem , DeviceUserInfo userInfo){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.removeUser(mDeviceItem.deviceSn, userInfo);
        return status;
    }
    public static int setFactoryReset(DeviceItem mDeviceItem, String token){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        // The token is forwarded unchanged along with the device serial.
        int status = mECDeviceApi.setFactoryReset(mDeviceItem.deviceSn,token);
        return status;
    }

    public static int pair(String deviceSn,String userId, DeviceUserInfo userInfo){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        // Takes the serial and user id directly, not a DeviceItem.
        int status = mECDeviceApi.pair(deviceSn, userId, userInfo);
        return status;
    }



    public  static int FtpDownloadDeleteFile(String strUrl, String fromFile, String toFile){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        // All three strings are forwarded unchanged, and the status is returned.
        int status = mECDeviceApi.FtpDownloadDeleteFile(strUrl, fromFile, toFile);
        return status;
    }
    public  static int FtpDownloadDeleteFileExt(String strUrl, String fileNames){

        if (mECDeviceApi == null) {
            mECDeviceApi = PTCApplication.deviceApi;

        }
        int status = mECDeviceApi.FtpDownloadDeleteFileExt(strUrl, fileNames);
        return status;
    }

    /**
     * An instance method, so callers go through getInstance. It does nothing while no client is
     * set, and it leaves the field in place so the next session reuses the same client.
     */
    public void closeSession(){

        if (mECDeviceApi != null) {
             mECDeviceApi.closeSession();

        }
    }


    /**
     * Statuses 255, 1000 and 254 show nothing. Any other status shows msg as a short toast, but
     * only when msg is not empty.
     */
    public static void showToast(Context context, Activity activity, int status,
                                 String msg) {
        switch (status) {
            case 255:// 访问状态,不能异常
                break;
            case 1000:// 锁死
                break;
            case 254:// 占用
                break;

            default:
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * Shows a dialog instead of a toast. isFinsh chooses showSingleDialog, which receives the
     * activity, over showCanDissmDialog.
     */
    public static void showToast(Context context, Activity activity, int status,
                                 String msg,FragmentManager faceManager,boolean isFinsh) {
        switch (status) {
            case 255:
                if (isFinsh){
                    // Status 255 shows the busy text with an OK button.
                    DialogUtil.showSingleDialog(activity, context.getString(R.string.toast_device_common_255_busy),context.getString(R.string.alert_common_ok),faceManager);
                }else {
                    DialogUtil.showCanDissmDialog(context.getString(R.string.toast_device_common_255_busy),context.getString(R.string.alert_common_ok),faceManager);
                }
                break;
            case 1000:// 锁死
                break;
            case 254:// 占用
                // The busy text is the default. A non-empty msg replaces it with occupy_1, msg and
                // occupy_2 joined by spaces, for example "<occupy_1> X <occupy_2>" for msg X.
                String str2 = context.getString(R.string.toast_device_common_255_busy);
                if (!TextUtils.isEmpty(msg)) {
                    str2 = context.getString(R.string.toast_device_common_254_occupy_1) + " " + msg + " " + context.getString(R.string.toast_device_common_254_occupy_2);
                }
                if (isFinsh){
                    // With isFinsh set, the button text comes from key_cache_clear_yes rather than
                    // alert_common_ok.
                    DialogUtil.showSingleDialog(activity, str2,context.getString(R.string.key_cache_clear_yes),faceManager);
                }else{
                    DialogUtil.showCanDissmDialog(str2,context.getString(R.string.alert_common_ok),faceManager);
                }
                break;
            default:// 错误代码
                if (isFinsh){
                    // Unlike the toast overload, msg is shown here even when it is empty.
                    DialogUtil.showSingleDialog(activity, msg,context.getString(R.string.alert_common_ok),faceManager);
                }else{
                    DialogUtil.showCanDissmDialog(msg,context.getString(R.string.alert_common_ok),faceManager);
                }
                break;
        }
    }

}
