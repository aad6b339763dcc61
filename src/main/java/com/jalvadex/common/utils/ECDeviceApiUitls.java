/*
 * Holds a second shared ECDeviceApi client in its own static field, separate from the one in
 * ECDeviceApiHelpUitls. getApiInstance creates and initialises the client once under a class lock.
 * openSession and closeSession act on it only when it exists, using the logged-in user's alias and
 * device password.
 */
package com.jalvadex.common.utils;

import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.ec.device.ECDeviceApi;

public class ECDeviceApiUitls {

    private static volatile ECDeviceApi mECDeviceApi ;

    private static volatile ECDeviceApiUitls mECDeviceApiUitls ;
    private ECDeviceApiUitls(){

    }

    public static ECDeviceApiUitls getInstance(){

        if (mECDeviceApiUitls == null) {
            synchronized (ECDeviceApiUitls.class){
                if (mECDeviceApiUitls == null) {
                    mECDeviceApiUitls = new ECDeviceApiUitls();

                }
            }
        }
        return mECDeviceApiUitls;
    }

    public static ECDeviceApi getApiInstance(){

        if (mECDeviceApi == null) {
            synchronized (ECDeviceApiUitls.class){
                if (mECDeviceApi == null) {
                    ECDeviceApi api = new ECDeviceApi();
                    api.clientInit(PTCApplication.instance.getFilesDir().getAbsolutePath());
                    mECDeviceApi = api;
                }
            }
        }
        return mECDeviceApi;
    }

    /**
     * Does nothing while getApiInstance has not run, and the session status is dropped.
     */
    public void openSession(){

        if (mECDeviceApi != null) {
            mECDeviceApi.openSession(RunningContext.getLoginTelInfo().mUserInfo.aliasId, RunningContext.getLoginTelInfo().mUserInfo.devicePwd);

        }
    }

    public void closeSession(){

        if (mECDeviceApi != null) {
             mECDeviceApi.closeSession();

        }
    }


    /**
     * Unlike openSession, this reads the field without a null check, so getApiInstance must have
     * run first; it returns the client's status.
     */
    public static int openECDeviceSession(){

            int status = mECDeviceApi.openSession(RunningContext.getLoginTelInfo().mUserInfo.aliasId, RunningContext.getLoginTelInfo().mUserInfo.devicePwd);
            return status;
    }

}
