/*
 * A CountDownTimer that drives a countdown label and a clickable row. On each tick it blocks
 * clicks on the row, makes btnCode visible, and shows titleStr followed by the remaining whole
 * seconds and secondStr in a blue font tag. It also greys btnReset with text_title_4. On finish it
 * shows 0 seconds, re-enables the row and turns btnReset to text_title_1. The caller must call
 * start(), as with any CountDownTimer.
 */
package com.jalvadex.devicesetting;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyCountTimer extends CountDownTimer {
    private TextView btnCode;
    private TextView btnReset;
    private LinearLayout llClickResetCode;
    private String titleStr;
    private String secondStr;
    private Context context;

    public MyCountTimer(Context context, TextView btnCode, LinearLayout llClickResetCode, TextView btnReset, long millisInFuture, long countDownInterval, String titleStr, String secondStr){
        super(millisInFuture, countDownInterval);
        this.context=context;
        this.btnCode = btnCode;
        this.btnReset=btnReset;
        this.llClickResetCode=llClickResetCode;
        this.titleStr=titleStr;
        this.secondStr=secondStr;
    }

    @Override
    public void onFinish() {
        // Both enabled and clickable are restored here, but onTick only clears clickable, so the
        // row's enabled state before the countdown is left to the caller.
        llClickResetCode.setEnabled(true);
        String  color = " <font color=\"#1177F3\">" + (0+ " "+secondStr + "</font>");
        btnCode.setText(Html.fromHtml(titleStr+" "+color));
        btnReset.setTextColor(context.getResources().getColor(R.color.text_title_1));
        llClickResetCode.setClickable(true);
    }
    @Override
    public void onTick(long millisUntilFinished) {
        llClickResetCode.setClickable(false);
        // Integer division truncates; for example, millisUntilFinished 59500 gives 59, shown as
        // titleStr, a space, then 59 and secondStr in blue.
        String  color = " <font color=\"#1177F3\">" + (millisUntilFinished / 1000+ " "+secondStr + "</font>");
        btnCode.setVisibility(View.VISIBLE);
        btnReset.setTextColor(context.getResources().getColor(R.color.text_title_4));
        btnCode.setText(Html.fromHtml(titleStr+" "+color));

    }
}
