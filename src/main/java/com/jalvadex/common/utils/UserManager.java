/*
 * Runs two fire-and-forget server calls built through RetrofitUtils: refresh reloads the signed-in
 * user's profile into RunningContext, and updataParm reports a device's alarm settings. Both
 * subscribe on the io scheduler and deliver on the main thread, so their callbacks may touch UI
 * state; failures are only logged. The state they share is RunningContext's login info, which
 * refresh creates when it is absent.
 */
package com.jalvadex.common.utils;

import com.jalvadex.common.BaseApplication;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.LoginMessage;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.netapi.UserInfo;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.interceptors.BaseCallback;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Server-side user data: reloads the signed-in user's profile and reports device settings.
 */
public class UserManager {

    private static final String TAG = "UserManager";
    private static UserManager sInstance;

    /**
     * Creates the single shared instance lazily; synchronized so two threads making the first call
     * cannot build two instances.
     */
    public static synchronized UserManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserManager();
        }
        return sInstance;
    }

    /**
     * GET /member/info: puts the profile into RunningContext's login info, saves it, and posts
     * the UserInfo on EventBus for the screens waiting for the update.
     */
    public void refresh() {
        RetrofitUtils.getInstance().create(AccountApi.class)
                .GetUserInfor(I18NUtils.getHourtZone())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel<UserInfo>>() {
                    @Override
                    public void _onNext(ApiModel<UserInfo> model) {
                        UserInfo userInfo = model.getResult();
                        // An empty result leaves the stored login info untouched, and nothing is
                        // posted to listeners.
                        if (userInfo == null) {
                            return;
                        }
                        LoginMessage login = RunningContext.getLoginTelInfo();
                        // With no login info yet, a new LoginMessage is built around the current
                        // access token and registered, so the profile has an object to be attached
                        // to.
                        if (login == null) {
                            login = new LoginMessage();
                            login.setAccessToken(RunningContext.accessToken);
                            RunningContext.setLoginTelInfo(login);
                        }
                        login.mUserInfo = userInfo;
                        // The profile is saved only after it is attached, so the saved data holds
                        // the new user info; posting comes last, so subscribers read the already
                        // updated RunningContext.
                        RunningContext.setSPUserInfo(BaseApplication.getInstance());
                        EventBus.getDefault().post(userInfo);
                    }

                    @Override
                    public void _onError(String error) {
                        LogUtil.e(TAG, "refresh failed: " + error);
                    }
                });
    }

    /**
     * POST /device/update/params with the device's alarm type, alarm calendar and sensitivity
     * summary; empty values leave a field unchanged.
     */
    public void updataParm(String deviceSn, String alarmType, String calendar, String sensitivity) {
        // Callers get no result back: success and failure reach only the log, and a failed update
        // is not retried here.
        RetrofitUtils.getInstance().create(MainPageApi.class)
                .updateParams(deviceSn, alarmType, calendar, sensitivity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>() {
                    @Override
                    public void _onNext(ApiModel model) {
                        LogUtil.d(TAG, "device params updated: " + deviceSn);
                    }

                    @Override
                    public void _onError(String error) {
                        LogUtil.e(TAG, "device params not updated: " + error);
                    }
                });
    }
}
