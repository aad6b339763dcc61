/*
 * Decides where the app goes on launch. onCreate finishes at once when the intent only brought an
 * existing task to the front. Otherwise checkLogin restores the cached login from two preference
 * files, and any missing value or exception leads to showLogin. GoJumpHome starts a user-info
 * request and, from the cached user's twice-verify settings, token state and the time of the last
 * "now_time", opens login, a verification screen or the main module. When a non-null UserInfo
 * reaches onMessage, showHome signs in to Cognito again, and success and failure both lead back to
 * GoJumpHome.
 */
package com.jalvadex.common.splash;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.google.gson.Gson;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.jumpModule.JumpModuleUtil;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.LoginMessage;
import com.jalvadex.common.netapi.UserInfo;
import com.jalvadex.common.network.AppHelper;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.I18NUtils;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.SharedPrefConfig;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.common.utils.UserManager;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashActivity extends BaseActivity {

    private SharedPrefConfig mSpConfig = new SharedPrefConfig();

    private ImageView splah_image;
    private DisplayMetrics dm;
    private Resources resources;
    private Configuration config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was resumed, so this second splash
        // closes without running the login check.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            LogUtil.v("tag_2","-------->");
            LogUtil.v("tag_2", "13");
            // ARouter must be initialised before any navigation; showLogin and GoJumpHome call
            // init again before they navigate.
            ARouter.init(PTCApplication.instance);
            checkLogin();
            LogUtil.v("tag_2", "16");
        }
    }

    private void checkLogin() {
        // 根据本地有无缓存的登录信息判断是否登录过
        mSpConfig.open(this, "config");
        String userId = mSpConfig.getString("last_login", "");
        // A cached login needs both a last user id and a stored password; if either is empty, the
        // login screen is shown.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(RunningContext.getPassword())) {
            // Reopens mSpConfig on the per-user file, for example "42_config" for id "42", so
            // later reads and writes through mSpConfig go to that file.
            mSpConfig.open(this, userId + "_config");
            String userStr = mSpConfig.getString("login_info", "");
            if (!TextUtils.isEmpty(userStr)) {
                try {
                    Gson gson = new Gson();
                    // GoJumpHome also runs inside this try, so an exception from parsing, from
                    // reading the token or from the navigation step all end in showLogin.
                    RunningContext.loginTelInfo = gson.fromJson(userStr, LoginMessage.class);
                    RunningContext.accessToken = RunningContext.loginTelInfo.getAccessToken();
                    LogUtil.v("tag_2", "17");
                    GoJumpHome();
                } catch (Exception e) {
                    showLogin();
                }
            } else {

                showLogin();
            }
        } else {
            showLogin();
        }
    }

    //刷新token
    public void refreshToken() {
        // Sends the stored refresh token on an IO thread and handles the result on the main
        // thread; success replaces both the access token and loginTelInfo, and an error sends the
        // user to login.
        RetrofitUtils.getInstance().create(AccountApi.class).RefreshToken(RunningContext.loginTelInfo.getRefreshToken()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseCallback<ApiModel<LoginMessage>>() {
            @Override
            public void _onNext(ApiModel<LoginMessage> tApiModel) {
                RunningContext.accessToken = tApiModel.getResult().getAccessToken();
                RunningContext.loginTelInfo = tApiModel.getResult();
                LogUtil.i("zcxxzc", "onNext: " + tApiModel.getResult());
                LogUtil.i("zcxxzc", "onNext: " + RunningContext.loginTelInfo.toString());
                UserManager.getInstance().refresh();
            }

            @Override
            public void _onError(String error) {
                showLogin();
            }
        });
    }

    //显示登录界面
    private void showLogin() {
        ARouter.init(PTCApplication.instance);
        // Overwrites the value under this fixed preference key with an empty string before
        // navigating.
        ADSharedPreferences.put(PTCApplication.instance, "passworkrelease1.0onatechportableline", "");
        ARouter.getInstance().build("/user/LoginActivity").navigation();
        // Finishing the splash keeps the back button on the login screen from returning here.
        finish();
    }

    private void showHome() {
        // Only login type 1 signs in to Cognito again; every other type logs the user out.
        if (RunningContext.getLoginType() == 1) {
            mSpConfig.open(PTCApplication.instance, "config");
            String userId = mSpConfig.getString("last_login", "");
            if (!TextUtils.isEmpty(userId)) {
                AppHelper.init(getApplicationContext());
                AppHelper.getPool().getUser(RunningContext.getUserName()).signOut();
                try {
                    // Pauses the calling thread for 500 ms between sign-out and the session
                    // request; onMessage calls this on the main thread.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Sign-out cleared the cached tokens, so Cognito asks authenticationHandler for
                // credentials before it returns a session.
                AppHelper.getPool().getUser(RunningContext.getUserName()).getSessionInBackground(authenticationHandler);
            }
        } else {
            RunningContext.doLogOut();
        }
    }

    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {

        @Override
        public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
            // Unlike the service's handler, this one also stores the session in AppHelper.
            AppHelper.setCurrSession(userSession);
            ADSharedPreferences.put(PTCApplication.instance, "aws_uuid_username", userSession.getUsername());
            RunningContext.accessToken = userSession.getAccessToken().getJWTToken();
            ADSharedPreferences.put(PTCApplication.instance, "token", RunningContext.accessToken);
            GoJumpHome();

        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String UserId) {
            Locale.setDefault(Locale.US);
            AuthenticationDetails authenticationDetails = new AuthenticationDetails(RunningContext.getUserName(), RunningContext.getPassword(), null);
            authenticationDetails.setAuthenticationType("USER_PASSWORD");
            authenticationContinuation.setAuthenticationDetails(authenticationDetails);
            authenticationContinuation.continueTask();

        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation continuation) {

        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {

        }

        @Override
        public void onFailure(Exception exception) {

            // A failed sign-in still goes on with the cached loginTelInfo, so the navigation
            // choice does not depend on this result.
            GoJumpHome();

        }
    };

    private void GoJumpHome() {
        ARouter.init(PTCApplication.instance);
        // The request runs in the background; the checks below use the loginTelInfo already held
        // by RunningContext and not the reply.
        refresh();
        //如果为1的时候证明没有打开二次验证,0是没有进行二次验证
        if (RunningContext.getLoginTelInfo().mUserInfo.twiceVerify ==0)  {
            // An expired token sends the user to login with isLogin = 1 instead of to
            // verification.
            if (CommonUtil.getIsTokenOver(5)) {
                ARouter.getInstance().build("/user/LoginActivity").withInt("isLogin", 1).navigation();
                finish();
            }else {
                String nowTime = TimeUtils.getNowTime();
                //获取上一次的时间来判断是否需要二次验证
                String lastTime = (String) ADSharedPreferences.get(mContext, "now_time", "");
                float timeDifference = 0.000f;
                if (!TextUtils.isEmpty(lastTime)) {
                    timeDifference = TimeUtils.getTimeDifferenceHour(lastTime, nowTime);
                }
                // Verification is skipped only when an earlier time is stored and less than 24
                // hours have passed. Example: last 10:00 and now 09:00 the next day gives 23 h, so
                // home; 10:30 gives 24.5 h, so verification. An empty stored time always requires
                // verification.
                if (!TextUtils.isEmpty(lastTime) && timeDifference < 24) {
                    jumpHome();
                } else {
                    boolean TwiceVerifyIsPhone = false;
                    // twiceVerifyType 2 opens the phone screen; every other value, including 0,
                    // opens the email screen.
                    if (RunningContext.loginTelInfo.mUserInfo.twiceVerifyType != 0) {
                        if (RunningContext.loginTelInfo.mUserInfo.twiceVerifyType == 2) {
                            TwiceVerifyIsPhone = true;
                        }
                    }
                    if (!TwiceVerifyIsPhone) {//邮箱
                        ARouter.getInstance().build("/user/SDAuthenticationActivity")
                                .withString("emil", RunningContext.loginTelInfo.mUserInfo.email)
                                .withInt("goBackLogin", 1)//是登录返回进来的无需判断是否已经绑定二次验证凭证
                                .withInt("authentication", 0)//判断是否我选择了第一次登录去二次验证
                                .navigation();
                    } else {//手机
                        ARouter.getInstance().build("/user/ScanTwoCordActivity")
                                .withString("phone", RunningContext.loginTelInfo.mUserInfo.mobile)
                                .withString("mobileAreaCode", RunningContext.loginTelInfo.getMobileAreaCode())
                                .withInt("goBackLogin", 1)
                                .withInt("authentication", 0)//判断是否我选择了第一次登录去二次验证
                                .navigation();
                    }
                    finish();
                }
            }

        } else {
            // Clearing the stored time means that if twiceVerify later becomes 0, the next launch
            // asks for verification.
            ADSharedPreferences.put(mContext, "now_time", "");
            jumpHome();
        }

    }

    //获取用户信息
    public void refresh() {
        // Sends the time zone from I18NUtils; the reply and completion are ignored, and an error
        // only dismisses the dialog.
        RetrofitUtils.getInstance().
                create(AccountApi.class).
                GetUserInfor(I18NUtils.getHourtZone()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<ApiModel<UserInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(ApiModel<UserInfo> bm) {

                    }
                });
    }

    //跳转首页
    private void jumpHome() {

        LogUtil.i("aczca", "run: "+RunningContext.getLoginTelInfo().mUserInfo.autoLanguage);
        // The splash closes after handing off, so back does not return to it.
        JumpModuleUtil.jumpToModuleMain();
        finish();
    }

    //切换语言
    public void changeLanguage(int type) {
        resources = getResources();     //获得res资源对象
        dm = resources.getDisplayMetrics();   //获得屏幕显示参数
        config = resources.getConfiguration();  //获得配置对象
        // Types 0 and 1 both select English and store 1, and type 2 stores 2; any other value
        // keeps the current locale and stores nothing. The value goes into whichever file
        // mSpConfig last opened, "config" or the per-user file.
        switch (type) {
            case 0:
                config.locale = Locale.ENGLISH;
                mSpConfig.putInt("language", 1);
                break;
            case 1:
                config.locale = Locale.ENGLISH;
                mSpConfig.putInt("language", 1);
                break;
            case 2:
                config.locale = Locale.SIMPLIFIED_CHINESE;
                mSpConfig.putInt("language", 2);
                break;
        }
        resources.updateConfiguration(config, dm);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d("MyFirebaseMsgService", "接受到的消息，这里能接受到吗");
        // Only logs each extra key and value; a new intent causes no navigation.
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                LogUtil.d("sander", "key = " + key + "  value = " + value);
            }
        }
    }

    /**
     * 收到用户信息后重新获取会话
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserInfo userInfo) {
        // A null event is ignored, so no new sign-in starts.
        if (userInfo != null)
            showHome();
    }
}
