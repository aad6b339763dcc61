/*
 * Singleton that initialises the device client in the app's private files directory, checks
 * whether the user's certificate is present, and reports success through a listener.
 */
package com.jalvadex.common.utils;

import android.content.Context;

import com.jalvadex.common.interfaceclass.LoginHelpListener;
import com.jalvadex.common.netapi.UserInfo;
import com.jalvadex.ec.device.ECDeviceApi;

public class DeviceHelper {
    private static DeviceHelper mDeviceHelper = new DeviceHelper();
    private LoginHelpListener mLoginHelpListener;
    private Context context;

    private DeviceHelper() {

    }

    public static DeviceHelper getInstance() {
        return mDeviceHelper;
    }

    /**
     * Stores the listener and context on the singleton, so a later call replaces them. loginSucess
     * is called only when checkUserCert returns true; otherwise nothing is called.
     */
    public void ECDeviveHelp(Context context,UserInfo mUserInfo,LoginHelpListener mLoginHelpListener){
        this.mLoginHelpListener=mLoginHelpListener;
        this.context=context;
        ECDeviceApi mECDeviceApi = new ECDeviceApi();
        mECDeviceApi.clientInit(context.getFilesDir().getAbsolutePath());
        boolean mUserCert = mECDeviceApi.checkUserCert(mUserInfo.aliasId);
        if (mUserCert) {
            mLoginHelpListener.loginSucess();
        }
    }

    public void UpLoad(String file_1, String file_2, String sFingerprint) {
    }

}
