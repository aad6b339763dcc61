/*
 * Shows a title, a percent seek bar and an OK button. create stores the title and starting value
 * in the arguments, which survive fragment recreation. onCreateDialog builds the view from them,
 * keeps the "N%" label in step with the bar, and on OK reports the bar's current value. The dialog
 * does not dismiss itself on OK; the listener is expected to close it.
 */
package com.jalvadex.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvadex.common.R;

/**
 * A title, a percent seek bar and an OK button; OK hands the chosen percent to the listener,
 * which closes the dialog.
 */
public class CommonDialogSeekbarConfirm extends DialogFragment {
    private static final String TYPE_TITLE = "type_title";
    private static final String TYPE_PROGRESS = "type_progress";

    /**
     * The listener lives only in this field, not in the arguments. After the fragment is recreated
     * it is null, and OK does nothing until it is set again.
     */
    private OnSeekbarClickListener mOnSeekbarClickListener;

    public interface OnSeekbarClickListener {
        void onItemSetingClickListener(int progress);
    }

    public static CommonDialogSeekbarConfirm create(String title, int progress) {
        CommonDialogSeekbarConfirm dialog = new CommonDialogSeekbarConfirm();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_TITLE, title);
        bundle.putInt(TYPE_PROGRESS, progress);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setOnSeekbarClickListener(OnSeekbarClickListener listener) {
        mOnSeekbarClickListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.ui_dialog_seekbar_confirm, null);
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        final TextView tvProgress = (TextView) view.findViewById(R.id.tv_progress);
        ((TextView) view.findViewById(R.id.tv_title)).setText(getArguments().getString(TYPE_TITLE));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The label follows every change, both from dragging and from setProgress below.
                tvProgress.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // setProgress keeps the value within the bar's range. When the value equals the current
        // progress (for example 0 on a fresh bar), no change callback fires.
        seekBar.setProgress(getArguments().getInt(TYPE_PROGRESS));
        // The label is set directly so it is correct even when no change callback fired. It uses
        // the bar's value after clamping, not the raw argument.
        tvProgress.setText(seekBar.getProgress() + "%");
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSeekbarClickListener != null) {
                    // The value reported is the bar's value at the moment of the click.
                    mOnSeekbarClickListener.onItemSetingClickListener(seekBar.getProgress());
                }
            }
        });
        // The custom view is wrapped in an AlertDialog with no buttons of its own. OK is the only
        // action besides cancelling.
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The fragment is added with commitAllowingStateLoss, so showing it after the activity
        // saved its state does not throw.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
