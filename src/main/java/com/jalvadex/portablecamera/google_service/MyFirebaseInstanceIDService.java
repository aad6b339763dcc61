/*
 * Firebase instance ID service whose token-refresh callback only calls the base implementation and
 * logs the refresh, without reading or sending the token.
 */
package com.jalvadex.portablecamera.google_service;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.jalvadex.common.utils.LogUtil;

/**
 * 更新token
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        LogUtil.d("devuser","token刷新");
    }
}
