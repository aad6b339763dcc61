/*
 * A title-less dialog fragment with English, Chinese, Japanese and cancel buttons, all routed
 * through one onClick. onClick turns the button id into 0, 1 or 2, or -1 for cancel. It dismisses
 * the dialog and then reports only a real choice.
 */
package com.jalvadex.common.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvadex.common.R;

/**
 * Asks which language's device-message text to share: the listener gets 0 English, 1 Chinese,
 * 2 Japanese; the dialog closes after a choice or on cancel.
 */
public class CommonDialogWriterUser extends DialogFragment implements View.OnClickListener {

    private OnItemSetingClickListener mListener;

    public interface OnItemSetingClickListener {
        void onItemSetingClickListener(int item);
    }

    public static CommonDialogWriterUser create() {
        return new CommonDialogWriterUser();
    }

    public void setOnItemSetingClickListener(OnItemSetingClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created. Theme 0 keeps the
        // default theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_writer_user, container, false);
        view.findViewById(R.id.writer_user_english).setOnClickListener(this);
        view.findViewById(R.id.writer_user_chinese).setOnClickListener(this);
        view.findViewById(R.id.writer_user_japanese).setOnClickListener(this);
        view.findViewById(R.id.writer_user_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // -1 stands for cancel and for any id not matched below.
        int item = -1;
        if (id == R.id.writer_user_english) {
            item = 0;
        } else if (id == R.id.writer_user_chinese) {
            item = 1;
        } else if (id == R.id.writer_user_japanese) {
            item = 2;
        }
        // The dialog is dismissed before the callback runs, allowing state loss so a late click
        // does not throw.
        dismissAllowingStateLoss();
        // Cancel, or a null listener, only closes the dialog.
        if (item >= 0 && mListener != null) {
            mListener.onItemSetingClickListener(item);
        }
    }
}
