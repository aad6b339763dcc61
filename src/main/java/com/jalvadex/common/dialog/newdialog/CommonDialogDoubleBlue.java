/*
 * A full-screen confirmation dialog with two buttons, built as a support DialogFragment. The
 * static factories put the message and the optional button labels into the arguments Bundle and
 * attach the two click listeners. onCreate reads the Bundle back into fields, onCreateDialog
 * inflates the layout, fills in the texts and wires the buttons, and onStart stretches the window
 * over the whole screen with blue system bars. The listeners are kept only in fields, never in the
 * Bundle, so a fragment recreated through its default constructor has null listeners and both
 * buttons just dismiss.
 */
package com.jalvadex.common.dialog.newdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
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

public class CommonDialogDoubleBlue extends DialogFragment {
    private static final String TYPE_CONTENT = "type_content";
    private static final String TYPE_CANCEL = "type_Cancel";
    private static final String TYPE_OK = "type_ok";
    private static final String TYPE_CRAVITY = "type_center";
    private static final String TYPE_VIE= "view_gone";
    private String mContent;
    private String mBnt;
    private String bntOK;
    private String bntCancel;
    private TextView tv_click_cancel,tv_title,tv_click_yes;
    private LayoutInflater mInflater;
    /**
     * 1 makes the back key be swallowed in onCreateView. Any other value, including the default 0
     * used when the Bundle has no such key, leaves the back key working.
     */
    private int isGone;
    private View mContentView;
    private View.OnClickListener mLeftListener,mRightListener;
    private int mGravity = Gravity.CENTER;
    private int selectType;
    private OnItemSetingClickListener mOnItemSetingClickListener;
    private int faceType = 1;

    public interface OnItemSetingClickListener {
        void onItemSetingClickListener(int Subscript, int type);
    }

    /**
     * A null or empty label keeps the layout's own button text. onCreate turns null into "", and
     * onCreateDialog only sets labels that are not empty.
     */
    public static CommonDialogDoubleBlue create(String mContent, View.OnClickListener leftListener, View.OnClickListener rightListener, String cancle, String ok) {
        CommonDialogDoubleBlue red = new CommonDialogDoubleBlue();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_CONTENT, mContent);
        bundle.putString(TYPE_CANCEL, cancle);
        bundle.putString(TYPE_OK, ok);
        red.setArguments(bundle);
        red.setOnLeftClickListener(leftListener);
        red.setOnRightClickListener(rightListener);
        return red;
    }
    /**
     * No labels are stored, so onCreate reads both as "" and both buttons keep the text from the
     * layout.
     */
    public static CommonDialogDoubleBlue create(String mContent, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        CommonDialogDoubleBlue red = new CommonDialogDoubleBlue();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_CONTENT, mContent);
        red.setArguments(bundle);
        red.setOnLeftClickListener(leftListener);
        red.setOnRightClickListener(rightListener);
        return red;
    }

    public void setOnLeftClickListener(View.OnClickListener l) { mLeftListener = l; }

    public void setOnRightClickListener(View.OnClickListener l) { mRightListener = l; }

    public void setOnItemSetingClickListener(OnItemSetingClickListener onItemSetingClickListener) { mOnItemSetingClickListener = onItemSetingClickListener; }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the Dialog is built in onCreateDialog, which is why it is
        // called here in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getString returns null for a missing key. The "" fallback keeps null out of the
            // later setText and TextUtils.isEmpty calls.
            mContent = bundle.getString(TYPE_CONTENT) == null ? "" :  bundle.getString(TYPE_CONTENT);
            bntOK = bundle.getString(TYPE_OK) == null ? "" :  bundle.getString(TYPE_OK);
            bntCancel = bundle.getString(TYPE_CANCEL) == null ? "" :  bundle.getString(TYPE_CANCEL);
            mGravity = bundle.getInt(TYPE_CRAVITY, Gravity.CENTER);
            isGone = bundle.getInt(TYPE_VIE, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // For a DialogFragment, onCreateDialog has already run by this point, so getDialog() is
        // not null here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);//默认点击外部，弹框消失
        // Returning true for KEYCODE_BACK consumes both the down and the up events, so the back
        // key never cancels the dialog. Every other key is passed on.
        if(isGone == 1){
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false; //默认返回 false
                    }
                }
            });
        }
        // The Fragment default returns null, so the dialog keeps the AlertDialog content that was
        // set in onCreateDialog.
        return super.onCreateView(inflater,container,savedInstanceState);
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
        // The layout is inflated with no parent, and builder.setView then provides the container
        // it is placed in.
        mContentView = mInflater.inflate(R.layout.ui_dialog_confirm_double, null);
        initView(mContentView);
        builder.setView(mContentView);
        tv_title.setText(mContent);
        if(!TextUtils.isEmpty(bntOK)){
            tv_click_yes.setText(bntOK);
        }
        if(!TextUtils.isEmpty(bntCancel)){
            tv_click_cancel.setText(bntCancel);
        }
        // The cancel button is on the left. A supplied listener replaces the default dismissal
        // entirely, so it must call dismiss() itself if the dialog should close.
        if(mLeftListener != null){
            tv_click_cancel.setOnClickListener(mLeftListener);
        }else{
            tv_click_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // The same rule applies to the confirm button on the right: a custom listener does not
        // close the dialog by itself.
        if(mRightListener != null){
            tv_click_yes.setOnClickListener(mRightListener);
        }else{

            tv_click_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   dismiss();
                }
            });
        }

        return builder.create();
    }

    private void initView(View contentView) {
        tv_click_cancel =  (TextView)contentView.findViewById(R.id.tv_click_cancel);
        tv_title =  (TextView)contentView.findViewById(R.id.tv_title);
        tv_click_yes =  (TextView)contentView.findViewById(R.id.tv_click_yes);

    }

    /**
     * onStart runs again each time the fragment restarts, so the full-screen blue styling is
     * applied again after the app returns from the background. A dim amount of 0 keeps the
     * activity behind from being darkened.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.bg_color_blue));
        window.setNavigationBarColor(getResources().getColor(R.color.bg_color_blue));
        DisplayMetrics dm = new DisplayMetrics();
        window.setDimAmount(0.00f);
        window.setBackgroundDrawableResource(R.color.bg_color_blue);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Adding the fragment through its own transaction with commitAllowingStateLoss means that
     * showing the dialog after onSaveInstanceState does not throw. The dialog may then be missing
     * when the state is restored.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this,tag);
        ft.commitAllowingStateLoss();
    }
}
