/*
 * Shows a dialog that lets the user pick one of nine preset account strings from a radio group.
 * onCreateDialog checks the first button and sets the matching string. A check-change listener
 * then keeps the username field in step with the selection through doGetUserName. The confirm
 * button hands the current string to the optional listener, shows it in a toast and dismisses,
 * while the close icon only dismisses; onStart sizes the window to 80% of the screen width.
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvadex.common.R;

public class CommonDialogPlantUser extends DialogFragment {


    private TextView tv_dialog_title, tv_dialog_tips;
    private Button btn_dialog_confirm;
    private OnItemSetingClickListener mOnItemSetingClickListener;
    private ImageView iv_dialog_finish;
    private String mContent;
    private View mContentView;
    private LayoutInflater mInflater;
    private int isGone = 0;

    public CommonDialogPlantUser() {
    }

    /**
     * No arguments are stored; the selection starts at the first account each time the dialog is
     * built.
     */
    public static CommonDialogPlantUser create() {
        CommonDialogPlantUser red = new CommonDialogPlantUser();
        return red;
    }

    private RadioButton user_one;
    private RadioButton user_two;
    private RadioButton user_three;
    private RadioButton user_four;
    private RadioButton user_five;
    private RadioButton user_six;
    private RadioButton user_seven;
    private RadioButton user_eight;
    private RadioButton user_nine;
    private RadioGroup sex_rg;
    /**
     * Holds the account string for the checked button; onCreateDialog sets its first value and
     * doGetUserName updates it.
     */
    private String username;

    public void setOnItemSetingClickListener(OnItemSetingClickListener onItemSetingClickListener) {
        this.mOnItemSetingClickListener = onItemSetingClickListener;
    }

    public interface OnItemSetingClickListener {
        void onItemSetingClickListener(String personName);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The background drawable is found by name in the activity's package at runtime instead of
        // through an R constant.
        getDialog().getWindow().setBackgroundDrawableResource(getActivity().getResources().getIdentifier("ui_shape_dialog_bg", "drawable",
                getActivity().getPackageName()));
        // Taps outside the dialog do not close it; the close icon, the confirm button or the back
        // key do.
        getDialog().setCanceledOnTouchOutside(false);
        if (isGone == 1) {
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
        // The base implementation returns null, so the dialog keeps the view passed to the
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
        mContentView = mInflater.inflate(R.layout.ui_dialog_plant_noticelayout, null);
        // initView must run first, because the listeners and the setChecked call below use the
        // views it binds.
        initView(mContentView);


        iv_dialog_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

            }

        });
        // The first button is checked and username set by hand before the group listener is
        // attached, so this initial check does not reach doGetUserName; the two lines must stay in
        // step.
        user_one.setChecked(true);
        username = "tester1@accounts.example";
        // Each change in the group updates username at once, so the confirm handler only needs to
        // read the field.
        sex_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                doGetUserName(checkedId);

            }
        });

        btn_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is not restored when the fragment is recreated, so the call is
                // skipped when no listener is set.
                if (mOnItemSetingClickListener != null) {
                    mOnItemSetingClickListener.onItemSetingClickListener(username);
                }
                // The toast runs even when no listener is set, showing the chosen string.
                Toast.makeText(getActivity(), "select:--->"+username, Toast.LENGTH_SHORT).show();
                dismiss();


            }
        });

        builder.setView(mContentView);
        return builder.create();
    }


    /**
     * Binds the views the listeners in onCreateDialog rely on; the radio ids must match those
     * compared in doGetUserName.
     */
    private void initView(View contentView) {
        tv_dialog_title = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        iv_dialog_finish = (ImageView) contentView.findViewById(R.id.iv_dialog_finish);
        btn_dialog_confirm = (Button) contentView.findViewById(R.id.btn_dialog_confirm);
        user_two = (RadioButton) contentView.findViewById(R.id.user_two);
        user_one = (RadioButton) contentView.findViewById(R.id.user_one);
        user_three = (RadioButton) contentView.findViewById(R.id.user_three);
        user_four = (RadioButton) contentView.findViewById(R.id.user_four);
        user_five = (RadioButton) contentView.findViewById(R.id.user_five);
        user_six = (RadioButton) contentView.findViewById(R.id.user_six);
        user_seven = (RadioButton) contentView.findViewById(R.id.user_seven);
        user_eight = (RadioButton) contentView.findViewById(R.id.user_eight);
        user_nine = (RadioButton) contentView.findViewById(R.id.user_nine);
        sex_rg = (RadioGroup) contentView.findViewById(R.id.sex_rg);

    }

    //根据选中的按钮切换账号
    private void doGetUserName(int checkedId) {
        // An id matching none of the nine buttons, such as -1 when the group is cleared, leaves
        // username unchanged; e.g. checking user_three and then clearing keeps the third account.
        if (checkedId == R.id.user_one) {
            username = "tester1@accounts.example";

        } else if (checkedId == R.id.user_two) {
            username = "tester2@accounts.example";

        } else if (checkedId == R.id.user_three) {
            username = "tester3@accounts.example";

        } else if (checkedId == R.id.user_four) {
            username = "tester4@accounts.example";

        } else if (checkedId == R.id.user_five) {
            username = "tester5@accounts.example";

        } else if (checkedId == R.id.user_six) {
            username = "tester6@accounts.example";

        } else if (checkedId == R.id.user_seven) {
            username = "tester7@accounts.example";

        } else if (checkedId == R.id.user_eight) {
            username = "tester8@accounts.example";

        } else if (checkedId == R.id.user_nine) {
            username = "tester9@accounts.example";

        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is 80% of the display width, e.g. 576 pixels on a 720-pixel-wide screen, and
        // the height wraps the content.
        window.setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added after the activity has saved its state,
        // where commit would throw; the added dialog may then be lost on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
