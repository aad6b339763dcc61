/*
 * A CountDownTimer that shows the remaining seconds on a send-code TextView while it runs and
 * restores the send label when it finishes. It can also mark a RelativeLayout as selected during
 * the countdown.
 */
package com.jalvadex.common.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvadex.common.R;

/**
 * 倒计时器
 */
public class MyCountDownTimer extends CountDownTimer {
    private TextView btnCode;
    /**
     * Null when the four-argument constructor is used; onTick and onFinish check for that.
     */
    private RelativeLayout iconImage;
    private Context context;

    public MyCountDownTimer(Context context, TextView btnCode, long millisInFuture,
                            long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.btnCode = btnCode;
    }

    public MyCountDownTimer(Context content, TextView btnCode, RelativeLayout iconImage, long millisInFuture,
                            long countDownInterval){
        super(millisInFuture, countDownInterval);
        this.context = content;
        this.btnCode = btnCode;
        this.iconImage = iconImage;
    }

    @Override
    public void onFinish() {
        btnCode.setEnabled(true);
        // onTick only clears clickable, but this also sets enabled to true, so a view the caller
        // disabled is re-enabled here.
        btnCode.setText(context.getResources().getString(R.string.key_account_mail_code_btn_send));
        btnCode.setClickable(true);
        if (iconImage != null) {
            iconImage.setSelected(false);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        btnCode.setClickable(false);
        String format = context.getResources().getString(R.string.format_code);
        // Integer division truncates, so with 59,999 ms left the formatted text shows 59.
        btnCode.setText(String.format(format, millisUntilFinished / 1000));
        if (iconImage != null) {
            iconImage.setSelected(true);
        }
    }
}
