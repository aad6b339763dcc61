/*
 * Shows a full-screen message dialog with one confirm button, in the dialog_color_yew colour,
 * which back and outside taps cannot close. The static create overloads put the message, button
 * label, text gravity and an int flag into the arguments bundle and keep the click listener on the
 * instance. onCreate reads the bundle back into fields. onCreateDialog then inflates the layout,
 * fills in the message and button and wires the click, while onCreateView and onStart block back
 * and outside taps and stretch the window over the screen.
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

public class CommonDialogConfirmUpgrde extends DialogFragment {

    private View mContentView;

    private static final String TYPE_CONTENT = "type_content";  // 标题
    private static final String TYPE_BNT = "type_bnt";  // 右边按钮
    private static final String TYPE_CRAVITY = "type_center";//居中方式
    private static final String TYPE_VIE = "view_gone";

    private String mContent, mBnt;
    private View.OnClickListener mRightListener;
    private int mGravity = Gravity.CENTER;
    private int isGone;

    /**
     * The listener is kept only in a field, not in the bundle. A dialog recreated by the system
     * therefore has none, and its button just dismisses.
     */
    public static CommonDialogConfirmUpgrde create(String content, View.OnClickListener listener) {
        CommonDialogConfirmUpgrde fragment = new CommonDialogConfirmUpgrde();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_CONTENT, content);
        fragment.setArguments(bundle);
        fragment.setOnRightClickListener(listener);
        return fragment;
    }

    /**
     * Gone is stored under TYPE_VIE and read back into isGone in onCreate.
     */
    public static CommonDialogConfirmUpgrde create(String content, View.OnClickListener listener, int Gone) {
        CommonDialogConfirmUpgrde fragment = new CommonDialogConfirmUpgrde();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_CONTENT, content);
        bundle.putInt(TYPE_VIE, Gone);
        fragment.setArguments(bundle);
        fragment.setOnRightClickListener(listener);
        return fragment;
    }

    /**
     * mGravity is a Gravity constant applied to the message text, for example Gravity.START.
     * bnString replaces the button text only when non-empty.
     */
    public static CommonDialogConfirmUpgrde create(String content, String bnString, View.OnClickListener listener, int mGravity) {
        CommonDialogConfirmUpgrde fragment = new CommonDialogConfirmUpgrde();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_CONTENT, content);
        bundle.putString(TYPE_BNT, bnString);
        bundle.putInt(TYPE_CRAVITY, mGravity);
        fragment.setArguments(bundle);
        fragment.setOnRightClickListener(listener);
        return fragment;
    }

    public static CommonDialogConfirmUpgrde create(String content, String bnString, View.OnClickListener listener, int mGravity, int Gone) {
        CommonDialogConfirmUpgrde fragment = new CommonDialogConfirmUpgrde();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_CONTENT, content);
        bundle.putInt(TYPE_VIE, Gone);
        bundle.putString(TYPE_BNT, bnString);
        bundle.putInt(TYPE_CRAVITY, mGravity);
        fragment.setArguments(bundle);
        fragment.setOnRightClickListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing or null message becomes an empty string, which later shows as empty text.
            mContent = bundle.getString(TYPE_CONTENT) == null ? "" : bundle.getString(TYPE_CONTENT);
            // May stay null, in which case onCreateDialog keeps the button text from the layout.
            mBnt = bundle.getString(TYPE_BNT);
            // Each default applies when the chosen create overload did not supply that key.
            mGravity = bundle.getInt(TYPE_CRAVITY, Gravity.CENTER);
            isGone = bundle.getInt(TYPE_VIE, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // 1.去标题栏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 2.使其他区域不可点击
        getDialog().setCanceledOnTouchOutside(false);
        // 使返回键不可点击
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                // Consumes back for both its down and up events, so the dialog cannot be dismissed
                // with it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // The content comes from the view set on the builder in onCreateDialog, which
        // DialogFragment runs before this method.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private LayoutInflater mInflater;
    private TextView mTvContent, mTvOk, mTvTitle;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mInflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        mContentView = mInflater.inflate(R.layout.ui_dialog_confirm_upgrade_yellow, null);
        initView(mContentView);
        // Html.fromHtml treats a plain newline as whitespace, so each newline becomes <br>. For
        // example, "Line1\nLine2" shows on two lines instead of "Line1 Line2".
        if (!TextUtils.isEmpty(mContent)) {
            mContent = mContent.replace("\n", "<br>");
        }
        mTvContent.setText(Html.fromHtml(mContent));
        // Aligns only the message text; the window itself is centred in onStart.
        mTvContent.setGravity(mGravity);
        // A null or empty label keeps the layout's own button text.
        if (!TextUtils.isEmpty(mBnt)) {
            mTvOk.setText(mBnt);
        }

        // A supplied listener replaces the default dismiss, so it must close the dialog itself.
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
        // The message goes into the view with id tv_title, and the button is the view with id
        // tv_confirm.
        mTvContent = (TextView) contentView.findViewById(R.id.tv_title);
        mTvOk = (TextView) contentView.findViewById(R.id.tv_confirm);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog was shown in super.onStart(), so its window exists; the window is coloured
        // with dialog_color_yew and stretched to the screen on every start.
        Window window = getDialog().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.dialog_color_yew));
        window.setNavigationBarColor(getResources().getColor(R.color.dialog_color_yew));
        DisplayMetrics dm = new DisplayMetrics();
        window.setDimAmount(0f); // 去除暗色
        window.setBackgroundDrawableResource(R.color.dialog_color_yew);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        mRightListener = listener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits with state loss allowed, so showing after the host's state is saved does not
        // throw, but the dialog may then not be restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
