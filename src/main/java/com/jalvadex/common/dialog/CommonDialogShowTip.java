/*
 * Shows a notice dialog with a title, a scrollable message that can hold HTML, one confirm button
 * and a close icon. The create overloads store the title, message and button text plus optional
 * flags in the arguments Bundle: an int that hides the close icon and blocks the back key, a
 * boolean that only hides the icon, and a message gravity. The confirm listener lives in a field.
 * onCreate restores the Bundle into fields, onCreateDialog builds the view from them, onCreateView
 * applies window flags and onStart sets the width.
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
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvadex.common.R;

public class CommonDialogShowTip extends DialogFragment {
    private static final String TYPE_TITLE = "type_title";
    /**
     * True hides the close icon but, unlike isGone == 1, leaves the back key working.
     */
    private boolean isNoClancel = false;
    private static final String TYPE_CONTENT = "type_tips";
    private static final String TYPE_VIE = "view_gone";
    private static final String TYPE_ISGONE = "isNoClancel";
    private static final String TYPE_BNTNAME = "type_buttonName";
    private static final String TYPE_CRAVITY = "type_center";
    private View mContentView;
    private TextView tv_dialog_tips;
    private TextView tv_dialog_title;
    private ImageView iv_dialog_finish;
    private Button btn_dialog_confirm;
    private String mContent;
    private String mButtonName;
    private String mTitle;
    private LayoutInflater mInflater;
    private View.OnClickListener mLeftListener;
    private View.OnClickListener mRightListener;
    /**
     * The value 1 both hides the close icon and makes the back key do nothing; the default is 0.
     */
    private int isGone = 0;
    /**
     * Message gravity defaults to LEFT here, whereas CommonDialogRed centres its message.
     */
    private int mGravity = Gravity.LEFT;

    /**
     * Basic notice: close icon shown, back key active, message left-aligned.
     */
    public static CommonDialogShowTip create(String title, String tips, String buttonName,
                                             View.OnClickListener rightListener) {

        CommonDialogShowTip red = new CommonDialogShowTip();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_TITLE, title);
        bundle.putString(TYPE_CONTENT, tips);
        bundle.putString(TYPE_BNTNAME, buttonName);
        red.setArguments(bundle);
        // No overload sets a close-icon listener; unless setOnLeftClickListener is called, the
        // icon just dismisses the dialog.
        red.setOnRightClickListener(rightListener);
        return red;
    }

    /**
     * Gone == 1 gives a notice the user can leave only through the confirm button.
     */
    public static CommonDialogShowTip create(String title, String tips, String buttonName,
                                             View.OnClickListener rightListener, int Gone) {

        CommonDialogShowTip red = new CommonDialogShowTip();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_VIE, Gone);
        bundle.putString(TYPE_TITLE, title);
        bundle.putString(TYPE_CONTENT, tips);
        bundle.putString(TYPE_BNTNAME, buttonName);
        red.setArguments(bundle);
        red.setOnRightClickListener(rightListener);
        return red;
    }
    /**
     * isNoClancel true removes the close icon while the back key still cancels.
     */
    public static CommonDialogShowTip create(String title, String tips, String buttonName,
                                             View.OnClickListener rightListener, boolean isNoClancel) {

        CommonDialogShowTip red = new CommonDialogShowTip();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_TITLE, title);
        bundle.putString(TYPE_CONTENT, tips);
        bundle.putString(TYPE_BNTNAME, buttonName);
        bundle.putBoolean(TYPE_ISGONE, isNoClancel);
        red.setArguments(bundle);
        red.setOnRightClickListener(rightListener);
        return red;
    }
    public static CommonDialogShowTip create(String title, String tips, String buttonName,
                                             View.OnClickListener rightListener, int Gone,int mGravity) {

        CommonDialogShowTip red = new CommonDialogShowTip();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_VIE, Gone);
        bundle.putString(TYPE_TITLE, title);
        bundle.putInt(TYPE_CRAVITY, mGravity);
        bundle.putString(TYPE_CONTENT, tips);
        bundle.putString(TYPE_BNTNAME, buttonName);
        red.setArguments(bundle);
        red.setOnRightClickListener(rightListener);
        return red;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mContent = bundle.getString(TYPE_CONTENT) == null ? "" : bundle.getString(TYPE_CONTENT);
            mTitle = bundle.getString(TYPE_TITLE) == null ? "" : bundle.getString(TYPE_TITLE);
            mButtonName = bundle.getString(TYPE_BNTNAME) == null ? "" : bundle.getString(TYPE_BNTNAME);
            mButtonName = bundle.getString(TYPE_BNTNAME) == null ? "" : bundle.getString(TYPE_BNTNAME);
            // Absent keys fall back to false, LEFT and 0, which match the field initialisers.
            isNoClancel = bundle.getBoolean(TYPE_ISGONE,false);
            mGravity = bundle.getInt(TYPE_CRAVITY, Gravity.LEFT);
            isGone = bundle.getInt(TYPE_VIE, 0);

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(getActivity().getResources()
                .getIdentifier("ui_shape_dialog_bg", "drawable", getActivity().getPackageName()));
        getDialog().setCanceledOnTouchOutside(false);
        // The back key's down and up events are both consumed, so back cannot cancel; other keys
        // keep their default handling.
        if (isGone == 1) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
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

        mContentView = mInflater.inflate(R.layout.ui_dialog_tip_noticelayout, null);
        initView(mContentView);
        // The title is set as plain text; only the message goes through Html.fromHtml.
        tv_dialog_title.setText(mTitle);
        tv_dialog_tips.setGravity(mGravity);

        if (!TextUtils.isEmpty(mContent)) {
            // Newlines become line-break tags because fromHtml would otherwise fold them into
            // spaces; for example "a\nb" shows on two lines.
            mContent = mContent.replace("\n", "<br>");
        }
        // Lets the message text scroll inside the TextView when it is longer than its visible
        // area.
        tv_dialog_tips.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_dialog_tips.setText(Html.fromHtml(mContent));
        // The label is set even when empty, so a missing button name gives a blank button.
        btn_dialog_confirm.setText(mButtonName);
        /**
         * 左边
         */
        if (mLeftListener != null) {
            iv_dialog_finish.setOnClickListener(mLeftListener);
        } else {
            iv_dialog_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (mRightListener != null) {
            // A supplied confirm listener replaces the dismiss default, so it must close the
            // dialog itself if that is wanted.
            btn_dialog_confirm.setOnClickListener(mRightListener);
        } else {
            btn_dialog_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // The icon is hidden when isGone is 1 or isNoClancel is true, and shown otherwise; for
        // example Gone 0 with isNoClancel true gives GONE, and Gone 1 with isNoClancel false also
        // gives GONE.
        if (isGone == 1) {
            iv_dialog_finish.setVisibility(View.GONE);
        } else {
            iv_dialog_finish.setVisibility(View.VISIBLE);
            if(isNoClancel){
                iv_dialog_finish.setVisibility(View.GONE);
            }else{
                iv_dialog_finish.setVisibility(View.VISIBLE);
            }
        }
        builder.setView(mContentView);
        return builder.create();
    }

    private void initView(View contentView) {
        tv_dialog_title = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        tv_dialog_tips = (TextView) contentView.findViewById(R.id.tv_dialog_tips);
        iv_dialog_finish = (ImageView) contentView.findViewById(R.id.iv_dialog_finish);
        btn_dialog_confirm = (Button) contentView.findViewById(R.id.btn_dialog_confirm);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is 80% of the screen width, for example 1080 px gives 864 px; the height follows
        // the content.
        window.setLayout((int) (dm.widthPixels * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 设置关闭按钮点击事件
     */
    public void setOnLeftClickListener(View.OnClickListener listener) {
        mLeftListener = listener;
    }

    /**
     * 设置确认按钮点击事件
     */
    public void setOnRightClickListener(View.OnClickListener listener) {
        mRightListener = listener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Allowing state loss avoids an exception when showing after the host has saved its state,
        // at the cost of the dialog possibly being missing on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
