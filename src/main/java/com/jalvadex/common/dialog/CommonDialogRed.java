/*
 * Builds a full-screen confirmation dialog with a message and two buttons: cancel on the left and
 * OK on the right. The static create overloads put the message, the button labels, a back-key flag
 * and a text gravity into the arguments Bundle, and they keep the click listeners in fields.
 * onCreate reads the Bundle back into fields. onCreateDialog inflates the layout and binds the
 * text and listeners, onCreateView sets dialog flags, and onStart sizes and colours the window. A
 * button with no listener simply dismisses the dialog.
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

public class CommonDialogRed extends DialogFragment {
    /**
     * Argument keys shared by the create overloads and onCreate; any key an overload does not
     * write falls back to the default used in onCreate.
     */
    private static final String TYPE_CONTENT = "type_content";
    private static final String TYPE_OK = "type_ok";
    private static final String TYPE_CANCEL = "type_Cancel";
    private static final String TYPE_VIE = "view_gone";
    private static final String TYPE_CRAVITY = "type_center";
    private View mContentView;
    private TextView mTvContent;
    private TextView mTvOk;
    private TextView mTvCancel;
    private String mContent;
    private String bntCancel;
    private String bntOK;
    private LayoutInflater mInflater;
    /**
     * Listeners live in fields, not in the arguments Bundle, so a fragment the system re-creates
     * from its arguments starts with both null, and onCreateDialog then wires both buttons to
     * dismiss().
     */
    private View.OnClickListener mLeftListener;
    private View.OnClickListener mRightListener;
    /**
     * Read from the "view_gone" argument; only the value 1 makes onCreateView swallow the back
     * key, and any other value (0 by default) leaves it working.
     */
    private int isGone;
    /**
     * Message gravity stays CENTER unless an overload that takes a gravity stored one.
     */
    private int mGravity=Gravity.CENTER;

    /**
     * Message only; the buttons keep the labels from the layout because onCreate turns the missing
     * label keys into empty strings and onCreateDialog skips empty labels.
     */
    public static CommonDialogRed create(String content,
                                         View.OnClickListener leftListener,
                                         View.OnClickListener rightListener) {

        CommonDialogRed red = new CommonDialogRed();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_CONTENT, content);
        red.setArguments(bundle);
        red.setOnLeftClickListener(leftListener);
        red.setOnRightClickListener(rightListener);
        return red;
    }
    /**
     * The cancle text goes to the left button and ok to the right one.
     */
    public static CommonDialogRed create(String content,
                                         View.OnClickListener leftListener,
                                         View.OnClickListener rightListener,String cancle,String ok) {

        CommonDialogRed red = new CommonDialogRed();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_CONTENT, content);
        bundle.putString(TYPE_CANCEL, cancle);
        bundle.putString(TYPE_OK, ok);
        red.setArguments(bundle);
        red.setOnLeftClickListener(leftListener);
        red.setOnRightClickListener(rightListener);
        return red;
    }

    /**
     * Message plus a Gravity value for its text, for example Gravity.LEFT; the button labels stay
     * at the layout defaults.
     */
    public static CommonDialogRed create(String content,
                                         View.OnClickListener leftListener,
                                         View.OnClickListener rightListener,int mGravity) {

        CommonDialogRed red = new CommonDialogRed();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_CONTENT, content);
        bundle.putInt(TYPE_CRAVITY, mGravity);
        red.setArguments(bundle);
        red.setOnLeftClickListener(leftListener);
        red.setOnRightClickListener(rightListener);
        return red;
    }

    /**
     * Full variant: custom labels, the back-key flag (pass 1 to block the back key) and the
     * message gravity.
     */
    public static CommonDialogRed create(String content,
                                         View.OnClickListener leftListener,
                                         View.OnClickListener rightListener,
                                         String cancle,String ok,int Gone,int mGravity) {

        CommonDialogRed red = new CommonDialogRed();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_VIE, Gone);
        bundle.putString(TYPE_CONTENT, content);
        bundle.putString(TYPE_CANCEL, cancle);
        bundle.putInt(TYPE_CRAVITY, mGravity);
        bundle.putString(TYPE_OK, ok);
        red.setArguments(bundle);
        red.setOnLeftClickListener(leftListener);
        red.setOnRightClickListener(rightListener);
        return red;
    }
    /**
     * Custom labels and the back-key flag; the message gravity stays CENTER.
     */
    public static CommonDialogRed create(String content,
                                         View.OnClickListener leftListener,
                                         View.OnClickListener rightListener,
                                         String cancle,String ok,int Gone) {

        CommonDialogRed red = new CommonDialogRed();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_VIE, Gone);
        bundle.putString(TYPE_CONTENT, content);
        bundle.putString(TYPE_CANCEL, cancle);
        bundle.putString(TYPE_OK, ok);
        red.setArguments(bundle);
        red.setOnLeftClickListener(leftListener);
        red.setOnRightClickListener(rightListener);
        return red;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Null strings are normalised to "" so the isEmpty checks in onCreateDialog treat a
            // missing value and an empty value alike.
            mContent = bundle.getString(TYPE_CONTENT) == null ? "" : bundle.getString(TYPE_CONTENT);
            bntOK = bundle.getString(TYPE_OK) == null ? "" : bundle.getString(TYPE_OK);
            bntCancel = bundle.getString(TYPE_CANCEL) == null ? "" : bundle.getString(TYPE_CANCEL);
            mGravity = bundle.getInt(TYPE_CRAVITY, Gravity.CENTER);
            isGone = bundle.getInt(TYPE_VIE,0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is already non-null here because DialogFragment builds the dialog through
        // onCreateDialog before it asks for a view. Touches outside the window never close the
        // dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        // onKey receives both the down and the up event of the back key and consumes each one, so
        // back can neither cancel nor dismiss the dialog; other keys return false and keep their
        // default handling.
        if(isGone==1){
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK){
                        return true;
                    }
                    else {
                        return false;
                    }
                }
            });
        }
        // The base Fragment returns null here, so the dialog keeps the content view that the
        // AlertDialog builder set.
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

        // Inflated without a parent because setView below attaches it to the dialog; initView must
        // run right after so the TextView fields exist before they are used.
        mContentView = mInflater.inflate(R.layout.ui_dialog_confirm_double, null);
        initView(mContentView);
        /**
         * 换行替换为<br>
         */
        if (!TextUtils.isEmpty(mContent)) {
            // Html.fromHtml folds a raw newline into plain whitespace, so each one becomes a
            // line-break tag; for example "Line1\nLine2" renders on two lines. The message can
            // therefore also carry HTML markup.
            mContent=mContent.replace("\n", "<br>") ;
        }
        mTvContent.setText(Html.fromHtml(mContent));
        mTvContent.setGravity(mGravity);
        // An empty label leaves whatever text the layout gives the button.
        if (!TextUtils.isEmpty(bntOK)) {
            mTvOk.setText(bntOK);
        }
        if (!TextUtils.isEmpty(bntCancel)) {
            mTvCancel.setText(bntCancel);
        }
        /**
         * 左边
         */
        if (mLeftListener != null) {
            // A supplied listener replaces the dismiss default entirely, so it must call dismiss()
            // itself if the dialog should close; the same holds for OK below.
            mTvCancel.setOnClickListener(mLeftListener);
        } else {
            mTvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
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
        // tv_title holds the message body, not a separate title.
        mTvContent = (TextView) contentView.findViewById(R.id.tv_title);
        mTvCancel = (TextView) contentView.findViewById(R.id.tv_click_cancel);
        mTvOk = (TextView) contentView.findViewById(R.id.tv_click_yes);
    }


    @Override
    public void onStart() {
        super.onStart();
        // super.onStart() shows the dialog, so the window settings below act on the live window.
        Window window = getDialog().getWindow();
        /**
         * 状态栏和导航栏颜色
         */
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The bar colours take effect only because FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added
        // first; both bars match the window background set below.
        window.setStatusBarColor(getResources().getColor(R.color.bg_color_blue));
        window.setNavigationBarColor(getResources().getColor(R.color.bg_color_blue));
        DisplayMetrics dm = new DisplayMetrics();
        window.setDimAmount(0.0f);
        window.setBackgroundDrawableResource(R.color.bg_color_blue);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // MATCH_PARENT in both directions makes the window cover the whole screen, so the zero dim
        // amount leaves nothing visible behind it.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 设置取消按钮点击事件
     */
    public void setOnLeftClickListener(View.OnClickListener listener) {
        // The field is read once in onCreateDialog, so set it before the dialog is built.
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
        // commitAllowingStateLoss lets the dialog be shown after the host has saved its state
        // without throwing IllegalStateException; in that case the added fragment can be missing
        // when that state is restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
