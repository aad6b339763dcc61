/*
 * Shows a full-screen confirmation dialog with an HTML-rendered message and one button. The static
 * factories put the message, optional button text, text gravity and a back-key flag into the
 * fragment arguments, which onCreate copies into fields, while the click listener is held only in
 * a field. onCreateDialog inflates the layout and fills it from those fields. onCreateView then
 * adds the title, outside-touch and back-key settings to that dialog, and onStart stretches its
 * window over the whole screen in a single colour.
 */
package com.jalvadex.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvadex.common.R;

public class CommonDialogConfirm extends DialogFragment {


    private TextView mTvTitle;
    private TextView mTvOk, mTvContent;

    private String mContent;
    private String mBnt;

    private View mContentView;
    private View.OnClickListener mRightListener;
    private LayoutInflater mInflater;
    //居中文字
    private int mGravity = Gravity.CENTER;

    private static final String TYPE_CONTENT = "type_content";
    private static final String TYPE_BNT = "type_bnt";

    private static final String TYPE_CRAVITY = "type_center";
    private static final String TYPE_VIE = "view_gone";

    /**
     * Copied from the TYPE_VIE argument; only the value 1 blocks the back key, and any other
     * value, including 0 when the key is absent, leaves it working.
     */
    private int isGone;

    public CommonDialogConfirm() {
    }

    /**
     * Message only: the button keeps its layout label, the text is centred and the back key can
     * still cancel the dialog.
     */
    public static CommonDialogConfirm create(String content, View.OnClickListener rightListener) {
        CommonDialogConfirm red = new CommonDialogConfirm();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_CONTENT, content);
        red.setArguments(bundle);
        red.setOnRightClickListener(rightListener);
        return red;
    }

    public static CommonDialogConfirm create(String content, String bnString, View.OnClickListener rightListener) {
        CommonDialogConfirm red = new CommonDialogConfirm();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_BNT, bnString);
        bundle.putString(TYPE_CONTENT, content);
        red.setArguments(bundle);
        red.setOnRightClickListener(rightListener);
        return red;
    }

    public static CommonDialogConfirm create(String content, View.OnClickListener rightListener, int gone) {
        CommonDialogConfirm red = new CommonDialogConfirm();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_CONTENT, content);
        bundle.putInt(TYPE_VIE, gone);
        red.setArguments(bundle);
        red.setOnRightClickListener(rightListener);
        return red;
    }

    public static CommonDialogConfirm create(String content, String bnString, View.OnClickListener rightListener, int gravity) {
        CommonDialogConfirm red = new CommonDialogConfirm();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_CONTENT, content);
        bundle.putString(TYPE_BNT, bnString);
        bundle.putInt(TYPE_CRAVITY, gravity);
        red.setArguments(bundle);
        red.setOnRightClickListener(rightListener);
        return red;
    }

    public static CommonDialogConfirm create(String content, String bnString, View.OnClickListener rightListener, int gravity, int gone) {
        CommonDialogConfirm red = new CommonDialogConfirm();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_CONTENT, content);
        bundle.putInt(TYPE_VIE, gone);
        bundle.putString(TYPE_BNT, bnString);
        bundle.putInt(TYPE_CRAVITY, gravity);
        red.setArguments(bundle);
        red.setOnRightClickListener(rightListener);
        return red;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as for an instance built through the bare constructor, the fields
        // keep their defaults: mContent and mBnt stay null, gravity stays centred and isGone stays
        // 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mContent = bundle.getString(TYPE_CONTENT) == null ? "" : bundle.getString(TYPE_CONTENT);
            mBnt = bundle.getString(TYPE_BNT);
            mGravity = bundle.getInt(TYPE_CRAVITY, Gravity.CENTER);
            isGone = bundle.getInt(TYPE_VIE, 0);

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is non-null here because the dialog fragment builds its dialog in
        // onCreateDialog before calling this method.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        if (isGone == 1) {
            // Returning true for the back key consumes both its down and up events, so the dialog
            // is not cancelled; other keys return false and get normal handling.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    //屏蔽返回键
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        return true;
                    }
                    return false;
                }
            });
        }
        // The base implementation returns null, so the dialog keeps the content view given to the
        // builder.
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
        mContentView = mInflater.inflate(R.layout.ui_dialog_confirm_yellow, null);
        initView(mContentView);

        if (!TextUtils.isEmpty(mContent)) {
            // Html.fromHtml treats newlines as plain whitespace, so each becomes a <br> tag; for
            // example "Saved\nRestart now" renders on two lines. Any < or & in the message is
            // parsed as markup too.
            mContent = mContent.replace("\n", "<br>");
        }
        mTvContent.setText(Html.fromHtml(mContent));
        mTvContent.setGravity(mGravity);
        if (!TextUtils.isEmpty(mBnt)) {
            mTvOk.setText(mBnt);
        }

        // A supplied listener replaces the default dismissal entirely, so it must dismiss the
        // dialog itself if the button should close it. After the system recreates the fragment
        // this field is null, since it is not in the arguments, and the button falls back to
        // dismiss.
        if (mRightListener != null) {
            mTvOk.setOnClickListener(mRightListener);
        } else {
            mTvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        builder.setView(mContentView);
        return builder.create();
    }

    private void initView(View contentView) {
        mTvContent = (TextView) contentView.findViewById(R.id.tv_title);
        mTvOk = (TextView) contentView.findViewById(R.id.tv_confirm);
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart has already shown the dialog, so its window exists when it is styled
        // below.
        Window window = getDialog().getWindow();

        {
            // 由窗口绘制状态栏和导航栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dialog_color_yew));
            window.setNavigationBarColor(getResources().getColor(R.color.dialog_color_yew));

        }

        DisplayMetrics dm = new DisplayMetrics();
        window.setDimAmount(0);
        window.setBackgroundDrawableResource(R.color.dialog_color_yew);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Unlike the other dialogs in this package, which take 80% of the screen width, this
        // window fills both dimensions.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Call this before the dialog is built: onCreateDialog reads the field once when wiring the
     * button, and the field is not saved with the fragment.
     */
    public void setOnRightClickListener(View.OnClickListener listener) {
        mRightListener = listener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added after the activity has saved its state,
        // where commit would throw IllegalStateException; the added dialog can then be lost if
        // that state is restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


}
