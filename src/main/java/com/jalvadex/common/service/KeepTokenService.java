/*
 * Keeps the signed-in Cognito user's access token fresh in the background. onStart starts a worker
 * thread that sends an empty message to mHandler right away and then once every two minutes. Each
 * message runs on the handler's thread, which counts the tick and calls sendHeartbeatPackage. That
 * method signs the cached user out and, 500 ms later, requests a new session when CommonUtil
 * reports the token as over. authenticationHandler answers the credential request with the stored
 * username and password, then saves the new JWT to RunningContext and shared preferences. The
 * field count is written by both the worker thread and the handler thread.
 */
package com.jalvadex.common.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.network.AppHelper;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.NoDoubleClickUtils;
import com.jalvadex.common.utils.SharedPrefConfig;

import java.util.List;
import java.util.Locale;

public class KeepTokenService extends Service implements Runnable {

    private Thread mThread;
    private SharedPrefConfig mSpConfig = new SharedPrefConfig();
    /**
     * Incremented by each handled tick and clamped back to 1 by the worker loop; onStart resets it
     * to 0, so it first exceeds 1 after the second tick.
     */
    public int count = 0;//计时器
    /**
     * Stays true until count first exceeds 1, then stays false for the rest of the service's life
     * because onStart does not reset it, so the task check and broadcast happen at most once.
     */
    private boolean isTip = true;

    @Override
    public void run() {
        LogUtil.i("--------------->", "本地服务开始执行任务");
        // The first tick is sent before any sleep, so a refresh attempt happens as soon as the
        // thread starts.
        mHandler.sendEmptyMessage(0);
        while (true) {
            try {
                if (count > 1) {
                    // After the clamp, the next tick raises count to 2 again, so this branch is
                    // entered on every later pass; only isTip limits the broadcast to one.
                    count = 1;
                    if (isTip) {
                        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(3);
                        for ( ActivityManager.RunningTaskInfo proces:runningTaskInfos) {
                            // Only the first task whose top activity has this fixed package name
                            // triggers the broadcast, which uses the same string as its action and
                            // carries "msg" = true.
                            if (proces.topActivity.getPackageName().equals("org.yhn.demo")) {
                                Intent intent=new Intent("org.yhn.demo");
                                intent.putExtra("msg",true);
                                sendBroadcast(intent);
                                break;
                            }
                        }
                       // Cleared whether or not a matching task was found.
                       isTip=false;
                    }

                }
                LogUtil.i("--------------->", "本地服务启动睡眠5分钟");
                // 2 × 60 × 1000 = 120,000 ms, so ticks are two minutes apart.
                Thread.sleep(2 * 60 * 1000);
                mHandler.sendEmptyMessage(0);
                LogUtil.i("--------------->", "本地服务开始执行任务");
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }

        }
    }

    /**
     * Returns true only if a running process has the app's package name as its process name and
     * foreground importance; a null process list gives false.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }

        }

        return false;
    }


    /**
     * Built with the no-argument constructor while the service is created, so it binds to that
     * thread's looper; ticks sent from the worker run there, and the message content is ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sendHeartbeatPackage();
            count++;
        }
    };

    /**
     * Skipped when NoDoubleClickUtils reports a call too soon after the last one, and when the
     * "config" file has no "last_login" entry. Signing out drops the cached tokens, so the later
     * getSessionInBackground must authenticate again through getAuthenticationDetails.
     */
    private void sendHeartbeatPackage() {
        if (!NoDoubleClickUtils.isDoubleClick()) {
            mSpConfig.open(PTCApplication.instance, "config");
            String userId = mSpConfig.getString("last_login", "");
            if (!TextUtils.isEmpty(userId)) {
                AppHelper.init(getApplicationContext());
                AppHelper.getPool().getUser(RunningContext.getUserName()).signOut();
                // Waits 500 ms between sign-out and the session request without blocking the
                // handler's thread.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The log line and the check pass different arguments to getIsTokenOver;
                        // only the result for 0 decides whether a session is requested.
                        LogUtil.i("--------------->", "查询token失效是否失效:  " + CommonUtil.getIsTokenOver(15));
                        if (CommonUtil.getIsTokenOver(0))
                            AppHelper.getPool().getUser(RunningContext.getUserName()).getSessionInBackground(authenticationHandler);
                    }
                }, 500);
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mThread != null) {
            // Ends the worker loop through its InterruptedException handler.
            mThread.interrupt();
        }
        // Removes any pending tick and the delayed 500 ms runnable, so no refresh starts after the
        // service is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Each onStart call creates a new worker thread and stops the earlier one, so only one
        // loop sends ticks.
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = new Thread(this);
        mThread.start();
        // The new thread's first tick is handled on the main thread only after onStart returns, so
        // it counts up from this reset value of 0.
        count = 0;
        super.onStart(intent, startId);
    }

    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {

        @Override
        public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
            // Runs once Cognito returns a session; the username and the access JWT are saved so
            // that other code can read them from preferences.
            ADSharedPreferences.put(PTCApplication.instance, "aws_uuid_username", userSession.getUsername());
            RunningContext.accessToken = userSession.getAccessToken().getJWTToken();
            ADSharedPreferences.put(PTCApplication.instance, "token", RunningContext.accessToken);

            LogUtil.i("--------------->", "获取JWTtoken成功");

        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String UserId) {

            // Changes the default locale for the whole process, not just this request.
            Locale.setDefault(Locale.US);
            // Uses the stored username and password with no validation data, for plain
            // USER_PASSWORD sign-in; continueTask resumes the flow, and its result arrives in
            // onSuccess or onFailure.
            AuthenticationDetails authenticationDetails = new AuthenticationDetails(RunningContext.getUserName(), RunningContext.getPassword(), null);
            authenticationDetails.setAuthenticationType("USER_PASSWORD");
            authenticationContinuation.setAuthenticationDetails(authenticationDetails);
            authenticationContinuation.continueTask();
            LogUtil.i("--------------->", "需要登录获取token");
        }

        // These MFA and challenge callbacks are empty, so those steps get no answer from this
        // service.
        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation continuation) {

        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {

        }

        @Override
        public void onFailure(Exception exception) {
            LogUtil.i("--------------->", "获取token失败");
        }
    };

    /**
     * Spherical law of cosines on a 6371 km sphere; arguments are longitude first, and the result
     * is in metres. Math.min stops rounding from pushing the cosine above 1, which would make acos
     * return NaN. Example: (0, 0) to (1, 0) gives acos(cos 0.017453) = 0.017453 rad × 6371 ≈
     * 111.19 km, returned as about 111,195 m.
     */
    public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        // 纬度
        double lat1 = Math.PI / 180 * latitude1;
        double lat2 = Math.PI / 180 * latitude2;
        // 经度
        double lon1 = Math.PI / 180 * longitude1;
        double lon2 = Math.PI / 180 * longitude2;
        // 地球半径
        double R = 6371;
        // 两点间距离 km，如果想要米的话，结果*1000就可以了
        double d = Math.acos(Math.min(1.0, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1)
                * Math.cos(lat2) * Math.cos(lon2 - lon1))) * R;

        return d * 1000;
    }

}
