package com.jalvadex.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvadex.common.R;

/**
 * Progress dialog: a spinner with a message under it.
 */
public class CPProgressDialog extends Dialog {

    private final TextView mMessageTv;

    public CPProgressDialog(Context context) {
        super(context, R.style.rp_custom_progress_dialog);
        setContentView(R.layout.dialog_cp_progress);
        // Looked up after setContentView; before it, findViewById finds nothing.
        mMessageTv = (TextView) findViewById(R.id.tv_message);
    }

    /** Shows message under the spinner; an empty message hides the text. */
    public void setMessage(String message) {
        mMessageTv.setText(message);
        // A null message hides the line as well.
        mMessageTv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
