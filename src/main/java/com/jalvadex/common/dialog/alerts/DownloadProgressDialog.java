/*
 * A progress dialog showing a bar and a "N%" label. setMessage puts a clamped percentage on both,
 * and the constructor starts them at 0.
 */
package com.jalvadex.common.dialog.alerts;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvadex.common.R;

/**
 * Download dialog: a progress bar with the percentage.
 */
public class DownloadProgressDialog extends Dialog {

    private final ProgressBar mProgressBar;
    private final TextView mProgressTv;

    public DownloadProgressDialog(Context context) {
        super(context, R.style.rp_custom_progress_dialog);
        setContentView(R.layout.dialog_download_progress);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_download);
        mProgressTv = (TextView) findViewById(R.id.tv_progress);
        // With a maximum of 100, the bar's progress equals the percent shown.
        mProgressBar.setMax(100);
        setMessage(0);
    }

    /** Shows progress (0..100) on the bar and as "N%". */
    public void setMessage(int progress) {
        // Out-of-range input is clamped. For example, 120 shows 100% and -5 shows 0%.
        int value = Math.max(0, Math.min(100, progress));
        mProgressBar.setProgress(value);
        mProgressTv.setText(value + "%");
    }
}
