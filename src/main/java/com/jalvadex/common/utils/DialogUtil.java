/*
 * Static helpers that build confirm or alert dialog fragments and show them on the given
 * FragmentManager with an empty tag.
 */
package com.jalvadex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;

import com.jalvadex.common.R;
import com.jalvadex.common.dialog.CommonDialogConfirm;
import com.jalvadex.common.dialog.CommonDialogRed;

/**
 *
 * 弹框封装类
 *  showSingleDialog  单按钮弹框,仅提供一个确定按钮，点击按钮关闭方式:由activity的finish()方法结束
 *  showCanDissmDialog  单按钮弹框，仅提供一个确定按钮，不设置点击回调。
 *  showDoubleDialog  提示弹框（内容固定为低电量提示）
 */

public class DialogUtil {
    public static void showDialog(Context context,Activity activity,String contTr,String left,String right) {
    }

    /**
     * 单按钮弹框，关闭方式:由activity的finish()方法结束
     * @param activity
     * @param contTr  内容
     * @param bnt   确定按钮文字
     * @param manager  fragmentmanagr
     */
    public static void showSingleDialog(Activity activity,String contTr,String bnt,FragmentManager manager) {
        // Clicking the button finishes the passed activity; Gravity.CENTER and 1 are handed to
        // CommonDialogConfirm.create as they stand.
        CommonDialogConfirm mCommonDialogConfirm=CommonDialogConfirm.create(contTr, bnt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        }, Gravity.CENTER,1);
        mCommonDialogConfirm.show(manager,"");
    }
    public static void showCanDissmDialog(String contTr,String bnt,FragmentManager manager) {
        // Same dialog as showSingleDialog but with a null click listener, so no activity is
        // finished from here.
        CommonDialogConfirm mCommonDialogConfirm=CommonDialogConfirm.create(contTr, bnt, null, Gravity.CENTER,1);
        mCommonDialogConfirm.show(manager,"");
    }

    /**
     * 提示弹框
     *
     * @param context
     * @param activity
     * @param contTr
     * @param manager
     */
    public static void showDoubleDialog(Context context,Activity activity,String contTr,FragmentManager manager) {
        // The message always comes from the string resource toast_common_battery_30_alert, and
        // both button arguments are null.
        CommonDialogRed mCommonDialogRed=CommonDialogRed.create(context.getString(R.string.toast_common_battery_30_alert), null, null);
        mCommonDialogRed.show(manager,"");
    }
}
