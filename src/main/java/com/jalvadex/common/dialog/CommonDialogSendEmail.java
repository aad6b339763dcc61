/*
 * Shows a dialog where the user types an email address. The field is prefilled from the logged-in
 * user's stored address when that address has emailStatus 0. create stores the cancel listener,
 * and setOnItemSetingClickListener sets the callback that receives the trimmed address when OK is
 * tapped. onCreateDialog inflates the layout, wires the buttons, the clear icon and a text
 * watcher, and then prefills the field. onCreateView sets the window background and flags, and
 * onStart sizes the window.
 */
package com.jalvadex.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvadex.common.R;
import com.jalvadex.common.content.RunningContext;

public class CommonDialogSendEmail extends DialogFragment {
    private View mContentView;
    private EditText et_email_address;
    private ImageView iv_do_clear;
    private TextView mTvCancel;
    private TextView mTvOk;
    private LayoutInflater mInflater;
    /**
     * Read once in onCreateDialog, so it must be set before the dialog is built.
     */
    private View.OnClickListener mLeftListener;
    /**
     * Read inside the OK click handler at click time, so it may be set at any point before OK is
     * tapped.
     */
    private OnItemSetingClickListener mOnItemSetingClickListener;

    public static CommonDialogSendEmail create(
            View.OnClickListener leftListener) {

        CommonDialogSendEmail red = new CommonDialogSendEmail();
        // The arguments Bundle stays empty; all configuration lives in fields.
        Bundle bundle = new Bundle();
        red.setOnLeftClickListener(leftListener);
        red.setArguments(bundle);
        return red;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The background drawable is looked up by name at runtime rather than through R. Outside
        // taps never close the dialog, and the back key is not intercepted.
        getDialog().getWindow().setBackgroundDrawableResource(getActivity().getResources()
                .getIdentifier("ui_shape_dialog_bg", "drawable", getActivity().getPackageName()));
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mInflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        mContentView = mInflater.inflate(R.layout.ui_dialog_send_email, null);
        initView(mContentView);
        if (mLeftListener != null) {
            mTvCancel.setOnClickListener(mLeftListener);
        } else {
            mTvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This does nothing if no OnItemSetingClickListener was set. OK never dismisses the
                // dialog on its own, so the listener decides whether to close it.
                if (mOnItemSetingClickListener != null) {
                    mOnItemSetingClickListener.onItemSetingClickListener(et_email_address.getText().toString().trim());
                }
            }
        });
        /**
         * 监听邮箱输入
         */
        et_email_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each of the three callbacks passes the field's current text to doClear, so after
                // every edit the clear icon is shown when the field holds any text and hidden when
                // it is empty.
                doClear(et_email_address.getText().toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                doClear(et_email_address.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                doClear(et_email_address.getText().toString());
            }
        });
        et_email_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only an action id equal to KeyEvent.KEYCODE_ENTER is consumed (true); every
                // other action falls through to the default editor handling.
                return actionId == KeyEvent.KEYCODE_ENTER;
            }
        });
        iv_do_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the text watcher, which hides the icon again.
                et_email_address.setText("");
            }
        });
        builder.setView(mContentView);
        /**
         * 填写之前的邮箱
         */
        if (RunningContext.getLoginTelInfo() != null) {
            if (TextUtils.isEmpty(RunningContext.getLoginTelInfo().mUserInfo.email)) {
                et_email_address.setText("");
            } else {
                if (RunningContext.getLoginTelInfo().mUserInfo.emailStatus == 0) {
                    et_email_address.setText(RunningContext.getLoginTelInfo().mUserInfo.email);
                }
            }
        }
        return builder.create();
    }

    private void initView(View contentView) {
        mTvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        mTvOk = (TextView) contentView.findViewById(R.id.tv_ok);
        et_email_address = (EditText) contentView.findViewById(R.id.et_email_address);
        iv_do_clear = (ImageView) contentView.findViewById(R.id.iv_do_clear);
    }

    /**
     * Any non-empty string, even one made only of spaces, shows the icon.
     */
    private void doClear(String userNmae) {
        if (TextUtils.isEmpty(userNmae)) {
            iv_do_clear.setVisibility(View.GONE);
        } else {
            iv_do_clear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is 75% of the screen width, for example 1080 px gives 810 px; the height follows
        // the content.
        window.setLayout((int) (dm.widthPixels * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 设置取消按钮点击事件
     */
    public void setOnLeftClickListener(View.OnClickListener listener) {
        mLeftListener = listener;
    }

    public void setOnItemSetingClickListener(OnItemSetingClickListener onItemSetingClickListener) {
        mOnItemSetingClickListener = onItemSetingClickListener;
    }

    public interface OnItemSetingClickListener {
        /**
         * Receives the field text with surrounding whitespace trimmed; it may be empty.
         */
        void onItemSetingClickListener(String emailAddress);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Same state-loss commit as the other dialogs: no exception after the host has saved its
        // state, but the dialog can be lost on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
