/*
 * Keeps the signed-in session in static fields and saves login, account and cached screen data as
 * JSON in two preference stores. Through SharedPrefConfig, a shared config file records the
 * current user under "last_login", and a per-user file (user + "_config") holds the LoginMessage
 * under "login_info". ADSharedPreferences holds the token, account, password, language and the
 * cached home, alerts and AP log data. A login is recorded by setLoginTelInfo followed by
 * setSPLonginInfo; getLoginTelInfo lazily restores it, and doLogOut clears it and opens the login
 * screen. Language changes update the locale of the app resources and store both a locale string
 * and a number.
 */
package com.jalvadex.common.content;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.LoginMessage;
import com.jalvadex.common.netapi.MainDeviceApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.AlarmPicBean;
import com.jalvadex.common.network.bean.HomeBeanContext;
import com.jalvadex.common.pojo.APLogPOJO;
import com.jalvadex.common.pojo.AlertsListDataPOJO;
import com.jalvadex.common.pojo.AlertsListPOJO;
import com.jalvadex.common.pojo.HomePOJO;
import com.jalvadex.common.pojo.HomePicPOJO;
import com.jalvadex.common.pojo.UserLoginPOJO;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.GsonUtil;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.NoDoubleClickUtils;
import com.jalvadex.common.utils.SharedPrefConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RunningContext {

    /**
     * Empty until getLoginTelInfo copies the SP_TOKEN preference into it; doLogOut resets it to an
     * empty string.
     */
    public static String accessToken = "";

    /**
     * Cached login; null until setLoginTelInfo assigns it or getLoginTelInfo restores it from the
     * per-user file.
     */
    public static LoginMessage loginTelInfo;

    /**
     * Returns the field without reading preferences, so it stays empty until getLoginTelInfo has
     * run at least once.
     */
    public static String getAccessToken() {
        return accessToken;
    }

    /**
     * Restores only while the cache is null: it reads "last_login" from the shared config file,
     * opens that user's file and parses "login_info" with Gson. A missing or unparsable entry
     * leaves the result null, and a later call tries again. Whether or not the cache was hit,
     * accessToken is reloaded from preferences before the method returns.
     */
    public static LoginMessage getLoginTelInfo() {
        SharedPrefConfig mSpConfig;
        if(loginTelInfo == null) {
            mSpConfig = new SharedPrefConfig();
            mSpConfig.open(PTCApplication.instance, Content.SP_FILE_CONFIG);
            String userName = mSpConfig.getString("last_login", "");
            if (TextUtils.isEmpty(userName)) {
            }
            mSpConfig.open(PTCApplication.instance, userName + "_" + Content.SP_FILE_CONFIG);
            String s1 = mSpConfig.getString("login_info", "");
            if (!TextUtils.isEmpty(s1)) {
                try {
                    Gson gson = new Gson();
                    loginTelInfo = gson.fromJson(s1, LoginMessage.class);
                    accessToken = getToken();
                } catch (Exception e) {
                }
            }
        }
        accessToken = getToken();
            return loginTelInfo;
    }

    /**
     * Never returns null: a missing or empty token becomes an empty string. getUUID, getPassword,
     * getUserName and getVersion apply the same rule to their keys.
     */
    public static String getToken() {
        String token = (String) ADSharedPreferences.get(PTCApplication.instance, Content.SP_TOKEN, "");

        if (TextUtils.isEmpty(token)) {
            token = "";
        }
        return token;
    }

    public static String getUUID() {
        String token = (String) ADSharedPreferences.get(PTCApplication.instance, Content.SP_UUID, "");

        if (TextUtils.isEmpty(token)) {
            token = "";
        }
        return token;
    }

    public static String getPassword() {
        String token = (String) ADSharedPreferences.get(PTCApplication.instance, Content.SP_FILE_PAAAWORK, "");

        if (TextUtils.isEmpty(token)) {
            token = "";
        }
        return token;
    }

    public static String getUserName() {
        String token = (String) ADSharedPreferences.get(PTCApplication.instance, Content.SP_ACCOUNT, "");

        if (TextUtils.isEmpty(token)) {
            token = "";
        }

        return CommonUtil.toLowerCase(token);
    }

    public static String getVersion() {
        String token = (String) ADSharedPreferences.get(PTCApplication.instance, Content.SP_VERSION, "");

        if (TextUtils.isEmpty(token)) {
            token = "";
        }
        return token;
    }

    /**
     * Returns 0 when SP_lONGIN_TYPE was never stored.
     */
    public static int getLoginType() {

        int LoginType = (int) ADSharedPreferences.get(PTCApplication.instance, Content.SP_lONGIN_TYPE, 0x000);


        return LoginType;
    }


    /**
     * Does nothing when NoDoubleClickUtils reports a repeated tap or when "last_login" is empty.
     * Otherwise it clears notifications and starts the server logout. It then clears the token,
     * the home bean, the stored password and the cached home, picture and video data, removes
     * "last_login" and navigates to "/user/LoginActivity".
     */
    public static void doLogOut() {
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        SharedPrefConfig mSpConfig = new SharedPrefConfig();
        mSpConfig.open(PTCApplication.instance, Content.SP_FILE_CONFIG);
        String userName = mSpConfig.getString("last_login", "");
        if (TextUtils.isEmpty(userName)) {

        } else {
            CommonUtil.doClearNotification(PTCApplication.instance);


            // Returns at once; the request runs on the io scheduler and its result is discarded,
            // so the local clearing below does not wait for it.
            loginOut();

            accessToken = "";
            HomeBeanContext.mHomeBean = null;

            ADSharedPreferences.put(PTCApplication.instance, Content.SP_FILE_PAAAWORK, "");
            ADSharedPreferences.remove(PTCApplication.instance, Content.KEY_USE_HOME);
            ADSharedPreferences.remove(PTCApplication.instance, Content.KEY_USE_PIC);
            ADSharedPreferences.remove(PTCApplication.instance, Content.KEY_USE_VIDEO);


            mSpConfig.open(PTCApplication.instance, Content.SP_FILE_CONFIG);
            mSpConfig.remove("last_login");
            ARouter.getInstance().build("/user/LoginActivity").navigation();
        }
    }

    /**
     * All three callbacks are empty, so the app handles success and failure of the server logout
     * the same way.
     */
    public static void loginOut() {
        RetrofitUtils.getInstance().create(AccountApi.class).LoginOut()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ApiModel apiModel) {

                    }
                });
    }


    /**
     * loginTelInfo must already be set, because it is dereferenced directly. The member alias id
     * is overwritten with the stored UUID and recorded as "last_login", and the whole LoginMessage
     * is saved as "login_info" in that user's file. The account name is stored next, and the
     * language is reapplied last.
     */
    public static void setSPLonginInfo(Context mContext) {

        SharedPrefConfig sharedPrefConfig = new SharedPrefConfig();
        sharedPrefConfig.open(PTCApplication.instance, Content.SP_FILE_CONFIG);


        loginTelInfo.setMemberAliasId(getUUID());

        sharedPrefConfig.putString("last_login", loginTelInfo.getMemberAliasId());
        // From here on, sharedPrefConfig points at the per-user file, so "login_info" and the
        // "language" number written by changeLanguage both go there.
        sharedPrefConfig.open(PTCApplication.instance, loginTelInfo.getMemberAliasId() + "_" + Content.SP_FILE_CONFIG);


        sharedPrefConfig.putString("login_info", new Gson().toJson(loginTelInfo));

        // Defaults to 1, which changeLanguage treats as English, when no language number was ever
        // stored.
        int language = (int) ADSharedPreferences.get(mContext, Content.LANGUAGE_TYPE_T, 0x001);

        // getLoginTelInfo returns the non-null cache here and also refreshes accessToken. Account
        // type 1 stores the e-mail; any other type stores the area code followed by the mobile
        // number, so "86" and "1234567" give "861234567".
        if (getLoginTelInfo().mUserInfo.accountType == 1) {
            ADSharedPreferences.put(mContext, Content.SP_ACCOUNT, getLoginTelInfo().mUserInfo.email);
        } else {
            ADSharedPreferences.put(mContext, Content.SP_ACCOUNT, getLoginTelInfo().mUserInfo.mobileAreaCode + getLoginTelInfo().mUserInfo.mobile);
        }


        // A stored type of 0 falls back to English; any other type is applied as stored.
        if (language == 0) {
            changeLanguage(mContext, 1, sharedPrefConfig);
        } else {
            changeLanguage(mContext, language, sharedPrefConfig);
        }


    }

    /**
     * Types 0 and 1 both select English and store 1; type 2 selects Simplified Chinese and type 3
     * Japanese. Any other type changes neither the locale nor the stored number, but the
     * configuration is still pushed back into the resources. The number goes to whichever file
     * sharedPrefConfig currently has open.
     */
    public static void changeLanguage(Context mContext, int type, SharedPrefConfig sharedPrefConfig) {
        Resources resources = mContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        switch (type) {
            case 0:
                config.locale = Locale.ENGLISH;
                sharedPrefConfig.putInt("language", 1);
                break;
            case 1:
                config.locale = Locale.ENGLISH;
                sharedPrefConfig.putInt("language", 1);
                break;
            case 2:
                config.locale = Locale.SIMPLIFIED_CHINESE;
                sharedPrefConfig.putInt("language", 2);
                break;
            case 3:
                config.locale = Locale.JAPAN;
                sharedPrefConfig.putInt("language", 3);
                break;

        }

        resources.updateConfiguration(config, dm);
    }


    /**
     * Replaces only the in-memory cache; nothing is saved until setSPLonginInfo or setSPUserInfo
     * runs.
     */
    public static void setLoginTelInfo(LoginMessage loginTelInfo) {
        RunningContext.loginTelInfo = loginTelInfo;
    }

    /**
     * Stored as JSON under KEY_USER_LOGIN_INFO, separate from the "login_info" entry in the
     * per-user file.
     */
    public static void setLoginUserPOJO(UserLoginPOJO loginTelInfo) {
        ADSharedPreferences.put(PTCApplication.instance, Content.KEY_USER_LOGIN_INFO, GsonUtil.convertObjToJson(loginTelInfo));
    }

    /**
     * Parses the stored string even when it is the empty default, so the result for a login that
     * was never saved depends on how GsonUtil handles an empty string.
     */
    public static UserLoginPOJO getLoginUserPOJO() {
        UserLoginPOJO userInfo = null;

        String UserLoginInfo = ADSharedPreferences.get(PTCApplication.instance, Content.KEY_USER_LOGIN_INFO, "").toString();
        if (UserLoginInfo != null) {
            userInfo = GsonUtil.convertJsonToObj(UserLoginInfo, UserLoginPOJO.class);
        }
        return userInfo;
    }


    /**
     * The key is the prefix plus the caller's suffix; for example cache "7" reads
     * "alerts_data_list7". An empty entry gives null without parsing.
     */
    public static AlertsListDataPOJO getAlertsDataList(Context context, String cache) {
        AlertsListDataPOJO UserHome = null;
        String alertsListInfo = ADSharedPreferences.get(context, Content.APP_ALERTS_DATA_LIST + cache, "").toString();
        if (!TextUtils.isEmpty(alertsListInfo)) {
            UserHome = GsonUtil.convertJsonToObj(alertsListInfo, AlertsListDataPOJO.class);
        }
        return UserHome;
    }


    /**
     * Uses the same key scheme with the "alerts_list" prefix.
     */
    public static AlertsListPOJO getAlertsList(Context context, String cache) {
        AlertsListPOJO UserHome = null;
        String alertsListInfo = ADSharedPreferences.get(context, Content.APP_ALERTS_LIST + cache, "").toString();
        if (!TextUtils.isEmpty(alertsListInfo)) {
            UserHome = GsonUtil.convertJsonToObj(alertsListInfo, AlertsListPOJO.class);
        }
        return UserHome;
    }

    /**
     * A null context falls back to the application instance; an empty entry gives null.
     */
    public static HomePOJO getUserHome(Context context) {
        if (null == context) {
            context = PTCApplication.instance;
        }else {
            context = context;
        }
        HomePOJO UserHome = null;
        String UserLoginInfo = ADSharedPreferences.get(context, Content.KEY_USE_HOME, "").toString();
        if (!TextUtils.isEmpty(UserLoginInfo)) {
            UserHome = GsonUtil.convertJsonToObj(UserLoginInfo, HomePOJO.class);
        }
        return UserHome;
    }

    /**
     * Parsed as HomePicPOJO and returned as its MainDeviceApi<AlarmPicBean> type; unlike
     * getUserHome, it also parses an empty entry. getUserHomeVideo does the same for
     * KEY_USE_VIDEO.
     */
    public static MainDeviceApi<AlarmPicBean> getUserHomePic(Context context) {
        MainDeviceApi<AlarmPicBean> UserHome = null;
        String UserLoginInfo = ADSharedPreferences.get(context, Content.KEY_USE_PIC, "").toString();
        if (UserLoginInfo != null) {
            UserHome = GsonUtil.convertJsonToObj(UserLoginInfo, HomePicPOJO.class);
        }
        return UserHome;
    }

    public static MainDeviceApi<AlarmPicBean> getUserHomeVideo(Context context) {
        MainDeviceApi<AlarmPicBean> UserHome = null;
        String UserLoginInfo = ADSharedPreferences.get(context, Content.KEY_USE_VIDEO, "").toString();
        if (UserLoginInfo != null) {
            UserHome = GsonUtil.convertJsonToObj(UserLoginInfo, HomePicPOJO.class);
        }
        return UserHome;
    }


    /**
     * Writes the current loginTelInfo into the per-user file named by "last_login"; with no
     * recorded user, it writes into the shared config file instead. Gson serializes a null cache
     * as "null".
     */
    public static void setSPUserInfo(Context mContext) {
        SharedPrefConfig mSpConfig = new SharedPrefConfig();
        mSpConfig.open(mContext, Content.SP_FILE_CONFIG);
        String userName = mSpConfig.getString("last_login", "");
        if (TextUtils.isEmpty(userName)) {
        } else {
            mSpConfig.open(mContext, userName + "_" + Content.SP_FILE_CONFIG);
        }
        Gson gson = new Gson();
        mSpConfig.putString("login_info", gson.toJson(loginTelInfo));

    }




    /**
     * Returns the stored AP code log, or null when nothing was saved; a null context falls back to
     * the application instance.
     */
    public static APLogPOJO getApLogErre(Context context) {
        if (null == context) {
            context = PTCApplication.instance;
        }else {
            context = context;
        }
        APLogPOJO UserHome = null;
        String UserLoginInfo = ADSharedPreferences.get(context, Content.APP_AP_ERRE_LOG, "").toString();
        if (!TextUtils.isEmpty(UserLoginInfo)) {
            UserHome = GsonUtil.convertJsonToObj(UserLoginInfo, APLogPOJO.class);
        }
        return UserHome;
    }

    /**
     * Returns only the list of entries as a JSON array, or an empty string when no log is stored,
     * and logs the result under the tag "apcode------>".
     */
    public static String getApLogErreJson(Context context) {
    	Context mContext = null;
        if (null == context) {
            mContext = PTCApplication.instance;
        }else {
            mContext = context;
        }
        APLogPOJO UserHome = null;
        String codeStr = "";
        String UserLoginInfo = ADSharedPreferences.get(mContext, Content.APP_AP_ERRE_LOG, "").toString();
        if (!TextUtils.isEmpty(UserLoginInfo)) {
            List<APLogPOJO.DataBean> mList = new ArrayList<>();
            UserHome = GsonUtil.convertJsonToObj(UserLoginInfo, APLogPOJO.class);


            mList = UserHome.getData();
            Gson gson = new Gson();
            codeStr = gson.toJson(mList);
        }
        LogUtil.d("apcode------>", codeStr);
        return codeStr;
    }

    /**
     * Appends one entry holding the code and the current time in epoch milliseconds, then rewrites
     * the whole log; a stored log of two entries is saved back with three. With no stored log, a
     * new log starts from this single entry.
     */
    public static void setApLogErre(Context context, String code) {
        if (null == context) {
            context = PTCApplication.instance;
        }else {
            context = context;
        }

        List<APLogPOJO.DataBean> mList = new ArrayList<>();
        long time = new Date().getTime();

        APLogPOJO.DataBean mData = new APLogPOJO.DataBean();
        mData.setCode(code);
        mData.setDate(time);
        mList.add(mData);
        APLogPOJO UserHome;


        if (RunningContext.getApLogErre(context) != null) {
            UserHome = RunningContext.getApLogErre(context);


            UserHome.getData().add(mData);

        } else {
            UserHome = new APLogPOJO();
            UserHome.setData(mList);
        }

        ADSharedPreferences.put(context, Content.APP_AP_ERRE_LOG, GsonUtil.convertObjToJson(UserHome));

    }

    /**
     * A null or empty string does nothing. Otherwise the raw string is always stored under
     * LANGUAGE_TYPE. Only "en_US", "zh_CN" and "ja_JP" also set the locale and store 1, 2 or 3
     * under LANGUAGE_TYPE_T, the same numbers changeLanguage uses. Any other string keeps the
     * current locale, but the configuration is still pushed back into the resources.
     */
    public static void setLanguesType(Context context, String countryStr) {
        if (!TextUtils.isEmpty(countryStr)) {
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = context.getResources().getConfiguration();

            ADSharedPreferences.put(context, Content.LANGUAGE_TYPE, countryStr);

            if (countryStr.equals("en_US")) {
                ADSharedPreferences.put(context, Content.LANGUAGE_TYPE_T, 1);
                config.locale = Locale.ENGLISH;


            }

            if (countryStr.equals("zh_CN")) {
                ADSharedPreferences.put(context, Content.LANGUAGE_TYPE_T, 2);
                config.locale = Locale.SIMPLIFIED_CHINESE;
            }

            if (countryStr.equals("ja_JP")) {
                config.locale = Locale.ENGLISH;
                config.locale = Locale.JAPAN;
                ADSharedPreferences.put(context, Content.LANGUAGE_TYPE_T, 3);
            }

            context.getResources().updateConfiguration(config, dm);

        }
    }




}
