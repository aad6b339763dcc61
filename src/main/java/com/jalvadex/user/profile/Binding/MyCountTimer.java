/*
 * Drives the resend-code countdown on the code screen. While it runs, each tick keeps the reset
 * row unclickable, dims the reset label and rewrites the tip text with the seconds left. On finish
 * it shows zero seconds, re-enables the row and restores the label color. The caller supplies the
 * views, the leading title text and the unit word, and must call start().
 */
package com.jalvadex.user.profile.Binding;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvadex.user.R;

/********************************************
 * 功能说明: 定时器
 ********************************************/
public class MyCountTimer extends CountDownTimer {
    private TextView btnCode;
    private LinearLayout llClickResetCode;
    private TextView btnReset;
    private Context context;
    private String titleStr;
    private String secondStr;


    public MyCountTimer(Context context, TextView btnCode, LinearLayout llClickResetCode, TextView btnReset, long millisInFuture, long countDownInterval, String titleStr, String secondStr) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.btnCode = btnCode;
        this.btnReset = btnReset;
        this.llClickResetCode = llClickResetCode;
        this.titleStr = titleStr;
        this.secondStr = secondStr;

    }

    @Override
    public void onFinish() {

        llClickResetCode.setEnabled(true);
        // The count is written as 0 here, whatever value the last tick displayed.
        String htmlStr = " <font color=\"#1177F3\">" + "0" + " " + secondStr + "</font>";
        btnCode.setText(Html.fromHtml(titleStr + " " + htmlStr));
        btnReset.setTextColor(context.getResources().getColor(R.color.text_title_1));
        llClickResetCode.setClickable(true);

    }

    @Override
    public void onTick(long millisUntilFinished) {
        //每隔countDownInterval毫秒执行该方法， millisUntilFinished:倒计时的剩余的时间
        llClickResetCode.setClickable(false);
        // Integer division truncates, so 299500 ms left shows 299 and 999 ms shows 0. The title
        // and this colored fragment are parsed together as HTML, so the title may carry its own
        // markup.
        String htmlStr = " <font color=\"#1177F3\">" + (millisUntilFinished / 1000) + " " + secondStr + "</font>";
        btnCode.setVisibility(View.VISIBLE);
        btnReset.setTextColor(context.getResources().getColor(R.color.text_title_4));
        btnCode.setText(Html.fromHtml(titleStr + " " + htmlStr));
    }

}
