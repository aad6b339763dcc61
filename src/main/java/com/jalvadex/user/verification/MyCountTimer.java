/*
 * Counts down while a code resend is pending. Each tick blocks clicks on the resend area and shows
 * the remaining seconds in blue after the title. onFinish makes the area clickable again, shows 0
 * and switches the reset label's colour.
 */
package com.jalvadex.user.verification;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvadex.user.R;

public class MyCountTimer extends CountDownTimer {
    private TextView btnCode, btnReset;
    private LinearLayout llClickResetCode;
    private Context context;
    private String titleStr,secondStr;

    public MyCountTimer(Context context, TextView btnCode, LinearLayout llClickResetCode,TextView btnReset, long millisInFuture, long countDownInterval,String titleStr ,String secondStr) {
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
        String s1 = " <font color=\"#1177F3\">0 " + secondStr + "</font>";
        btnCode.setText(Html.fromHtml(titleStr + " " + s1));
        btnReset.setTextColor(context.getResources().getColor(R.color.text_title_1));
        llClickResetCode.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        llClickResetCode.setClickable(false);
        // Integer division drops the fraction, so 59500 ms shows as 59.
        String countString = millisUntilFinished / 1000 + "";
        String s = " <font color=\"#1177F3\">" + countString + " " + secondStr + "</font>";
        btnCode.setVisibility(View.VISIBLE);
        // Each tick sets the text_title_4 colour, and onFinish restores text_title_1, so the
        // colour shows whether resend is blocked.
        btnReset.setTextColor(context.getResources().getColor(R.color.text_title_4));
        btnCode.setText(Html.fromHtml(titleStr + " " + s));
    }
}
