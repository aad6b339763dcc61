/*
 * Maps a stored language choice (Content.LANGUAGE_TYPE_T in ADSharedPreferences, default 1) to a
 * locale: 1 and unknown values mean English, 2 means simplified Chinese and 3 means Japanese.
 * isChinese and getLocale both read the choice and work out a locale string, and isChinese also
 * writes that string to PTCApplication.mlocal. changeLanguageBase puts the matching Locale into
 * the activity's resource configuration, so later string lookups through those Resources use it.
 */
package com.jalvadex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.RunningContext;

import java.util.Locale;

public class LanguageUtils {

    /**
     * Sets PTCApplication.mlocal as a side effect and returns true for types 2 and 3. Any other
     * value, such as 7, falls back to "en_US" and returns false.
     */
    public static boolean isChinese(Context mContext) {

        if (RunningContext.getLoginTelInfo() == null) {
            RunningContext.getLoginTelInfo();
        }

        SharedPrefConfig sharedPrefUtils = new SharedPrefConfig();
        sharedPrefUtils.open(mContext, "config");
        String mPhoneConfig = sharedPrefUtils.getString("last_login", "");
        sharedPrefUtils.open(mContext, mPhoneConfig + "_config");
        sharedPrefUtils.getInt("language", 0);

        // The default of 1 selects English when no choice has been saved.
        int type = (int) ADSharedPreferences.get(mContext, Content.LANGUAGE_TYPE_T, 1);
        boolean isChin = false;
        if (type == 1) {
            PTCApplication.mlocal = "en_US";
        } else if (type == 2) {
            PTCApplication.mlocal = "zh_CN";
            isChin = true;
        } else if (type == 3) {
            PTCApplication.mlocal = "ja_JP";
            isChin = true;
        } else {
            PTCApplication.mlocal = "en_US";
        }

        return isChin;
    }

    /**
     * Uses the same mapping as isChinese but returns the string directly and leaves
     * PTCApplication.mlocal untouched.
     */
    public static String getLocale(Context mContext) {


        if (RunningContext.getLoginTelInfo() == null) {
            RunningContext.getLoginTelInfo();
        }

        SharedPrefConfig sharedPrefUtils = new SharedPrefConfig();
        sharedPrefUtils.open(mContext, "config");
        String mPhoneConfig = sharedPrefUtils.getString("last_login", "");
        sharedPrefUtils.open(mContext, mPhoneConfig + "_config");
        sharedPrefUtils.getInt("language", 0);

        int type = (int) ADSharedPreferences.get(mContext, Content.LANGUAGE_TYPE_T, 1);

        //  现在默认用英文
        if (type == 1) {
            return "en_US";
        } else if (type == 2) {
            return "zh_CN";
        } else if (type == 3) {
            return "ja_JP";
        } else {
            return "en_US";
        }
    }

    /**
     * Type 0 is handled like 1 (English). Any value outside 0-3 leaves config.locale as it was, so
     * the current locale stays. updateConfiguration must run after the switch for the new locale
     * to reach this Resources instance.
     */
    public static void changeLanguageBase(Activity mActivity) {
        int type = (int) ADSharedPreferences.get(mActivity, Content.LANGUAGE_TYPE_T, 1);
        // 本地语言设置
        Resources resources = mActivity.getResources();
        DisplayMetrics disM = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        // 应用用户选择语言
        switch (type) {
            case 0:
                config.locale = Locale.ENGLISH;
                break;
            case 1:
                config.locale = Locale.ENGLISH;
                break;
            case 2:
                config.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 3:
                config.locale = Locale.JAPAN;
                break;
            default:
                break;
        }

        resources.updateConfiguration(config, disM);
    }
}
