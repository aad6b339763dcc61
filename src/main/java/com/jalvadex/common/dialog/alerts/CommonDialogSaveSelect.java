/*
 * Shows a full-screen dialog with three rows that are always visible, indexed 0 (ll_motion_bg), 1
 * (ll_person_bg) and 2 (ll_face_bg). One row is preselected from the index passed to create.
 * onCreate copies that index into selectType. onCreateDialog then inflates and binds the layout,
 * wires the clicks and paints the starting highlight. Confirm passes selectType and faceType to
 * the registered listener. doSelectUI only restyles the rows, and each click handler stores the
 * new index itself, so the two writes must stay paired. The back key and outside touches are
 * ignored.
 */
package com.jalvadex.common.dialog.alerts;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvadex.common.R;

public class CommonDialogSaveSelect extends DialogFragment {

    private static final String TYPE_CONTENT = "type_content";
    private static final String TYPE_BNT = "type_bnt";
    private static final String TYPE_VIE = "view_gone";
    /**
     * Argument key for the preselected row index, written by create and read in onCreate.
     */
    private static final String TYPE_VIDEO = "view_video";
    private static final String TYPE_CRAVITY = "type_center";

    private String mContent;
    private View mContentView;
    private LayoutInflater mInflater;
    private int mGravity = Gravity.CENTER;
    private String mBnt;
    private View.OnClickListener mRightListener;
    private int isGone;
    private TextView tv_confirm;//确定
    private TextView tv_click_cancel; //取消
    private OnItemSetingClickListener mOnItemSetingClickListener;
    /**
     * Row index reported on confirm; it is set from the arguments in onCreate and changes
     * afterwards only in the three row click handlers.
     */
    private int selectType = 0;
    /**
     * Second callback argument; never reassigned in this class, so the listener receives 1.
     */
    private int faceType = 1;

    private TextView tv_face_tip;
    private TextView tv_face_title;
    private TextView tv_motion_tip;
    private TextView tv_motion_title;
    private TextView tv_person_tip;
    private TextView tv_person_title;
    private LinearLayout ll_face_bg;
    private LinearLayout ll_person_bg;
    private LinearLayout ll_motion_bg;
    private LinearLayout ll_back;


    /**
     * Values 0 to 2 highlight that row at start. Any other value is still kept in selectType and
     * reported on confirm, while doSelectUI leaves every row in its layout style.
     */
    public static CommonDialogSaveSelect create(int select) {
        CommonDialogSaveSelect fragment = new CommonDialogSaveSelect();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_VIDEO, select);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Held in a plain field, so a fragment recreated by the system has no listener and confirm
     * does nothing until it is set again.
     */
    public void setOnItemSetingClickListener(OnItemSetingClickListener onItemSetingClickListener) {
        mOnItemSetingClickListener = onItemSetingClickListener;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to 0, the first row, when the key is absent; with no arguments at all the
            // field default is also 0.
            selectType = bundle.getInt(TYPE_VIDEO, 0);
        }
    }

    /**
     * getDialog() already exists here because the dialog is built first. The base result is
     * returned because the AlertDialog holds the content view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 去掉标题栏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 点击屏幕不消失
        getDialog().setCanceledOnTouchOutside(false);
        // 屏蔽返回键
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming every back-key event keeps the dialog on screen; every other key gets
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // initView has to come before the listeners and the first doSelectUI call, because both
        // use the fields it binds.
        mInflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        mContentView = mInflater.inflate(R.layout.ui_dialog_confirm_alerts_save, null);
        initView(mContentView);
        builder.setView(mContentView);
        // Restyle first, then record the index. Both writes are needed so the highlight matches
        // what confirm reports.
        ll_motion_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSelectUI(0);
                selectType = 0;
            }
        });
        ll_person_bg.setOnClickListener(v -> {
            doSelectUI(1);
            selectType = 1;
        });
        ll_face_bg.setOnClickListener(v -> {
            doSelectUI(2);
            selectType = 2;
        });
        // Confirm does not dismiss the dialog, and it does nothing when no listener is set.
        tv_confirm.setOnClickListener(v -> {
            if (mOnItemSetingClickListener != null) {
                mOnItemSetingClickListener.onItemSetingClickListener(selectType, faceType);
            }
        });
        tv_click_cancel.setOnClickListener(v -> {
            dismiss();
        });
        // Paints the preselected row; selectType already holds this value from onCreate, so no
        // write is needed here.
        doSelectUI(selectType);
        return builder.create();
    }

    /**
     * Never writes selectType, so any new caller that changes the pick must also set the field.
     * The chosen row gets the _on background, title text_title_2 and tip text_title_1; the others
     * get _off, text_title_4 and text_title_3. Values outside 0 to 2 change nothing.
     */
    private void doSelectUI(int select) {
        switch (select) {
            case 0:
                ll_motion_bg.setBackgroundResource(R.drawable.back_armed_round_white_blue_bg_on);
                ll_person_bg.setBackgroundResource(R.drawable.back_armed_round_white_blue_bg_off);
                ll_face_bg.setBackgroundResource(R.drawable.back_armed_round_white_blue_bg_off);
                tv_motion_title.setTextColor(getActivity().getResources().getColor(R.color.text_title_2));
                tv_person_title.setTextColor(getActivity().getResources().getColor(R.color.text_title_4));
                tv_face_title.setTextColor(getActivity().getResources().getColor(R.color.text_title_4));
                tv_motion_tip.setTextColor(getActivity().getResources().getColor(R.color.text_title_1));
                tv_person_tip.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                tv_face_tip.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));

                break;
            case 1:
                ll_motion_bg.setBackgroundResource(R.drawable.back_armed_round_white_blue_bg_off);
                ll_person_bg.setBackgroundResource(R.drawable.back_armed_round_white_blue_bg_on);
                ll_face_bg.setBackgroundResource(R.drawable.back_armed_round_white_blue_bg_off);
                tv_motion_title.setTextColor(getActivity().getResources().getColor(R.color.text_title_4));
                tv_person_title.setTextColor(getActivity().getResources().getColor(R.color.text_title_2));
                tv_face_title.setTextColor(getActivity().getResources().getColor(R.color.text_title_4));
                tv_motion_tip.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                tv_person_tip.setTextColor(getActivity().getResources().getColor(R.color.text_title_1));
                tv_face_tip.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                break;
            case 2:
                ll_motion_bg.setBackgroundResource(R.drawable.back_armed_round_white_blue_bg_off);
                ll_person_bg.setBackgroundResource(R.drawable.back_armed_round_white_blue_bg_off);
                ll_face_bg.setBackgroundResource(R.drawable.back_armed_round_white_blue_bg_on);
                tv_motion_title.setTextColor(getActivity().getResources().getColor(R.color.text_title_4));
                tv_person_title.setTextColor(getActivity().getResources().getColor(R.color.text_title_4));
                tv_face_title.setTextColor(getActivity().getResources().getColor(R.color.text_title_2));
                tv_motion_tip.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                tv_person_tip.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                tv_face_tip.setTextColor(getActivity().getResources().getColor(R.color.text_title_1));
                break;
        }

    }

    /**
     * Binds the row views and buttons that the click handlers and doSelectUI dereference; a
     * missing id leaves a null field, and its first use throws.
     */
    private void initView(View contentView) {
        ll_back = contentView.findViewById(R.id.ll_back);
        ll_motion_bg = contentView.findViewById(R.id.ll_motion_bg);
        tv_motion_title = contentView.findViewById(R.id.tv_motion_title);
        tv_motion_tip = contentView.findViewById(R.id.tv_motion_tip);
        ll_person_bg = contentView.findViewById(R.id.ll_person_bg);
        tv_person_title = contentView.findViewById(R.id.tv_person_title);
        tv_person_tip = contentView.findViewById(R.id.tv_person_tip);
        ll_face_bg = contentView.findViewById(R.id.ll_face_bg);
        tv_face_title = contentView.findViewById(R.id.tv_face_title);
        tv_face_tip = contentView.findViewById(R.id.tv_face_tip);
        tv_confirm = contentView.findViewById(R.id.tv_confirm);
        tv_click_cancel = contentView.findViewById(R.id.tv_click_cancel);


    }

    @Override
    public void onStart() {
        super.onStart();
        // Styling runs on every start, once the dialog and its window exist.
        Window window = getDialog().getWindow();

        // Required for the bar colors set on the next two lines to be drawn.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.bg_color_blue));  //设置颜色
        window.setNavigationBarColor(getResources().getColor(R.color.bg_color_blue));
        DisplayMetrics dm = new DisplayMetrics();
        //去阴影
        window.setDimAmount(0f);
        window.setBackgroundDrawableResource(R.color.bg_color_blue);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // MATCH_PARENT in both directions, so with zero dim and a blue background the dialog fills
        // the display.
        window.setLayout(-1, -1);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        this.mRightListener = listener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss avoids an exception when show is called after the host has saved
        // its state, at the cost of the add being lost on restore; the dialog appears only once
        // the transaction runs.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Receives the chosen row index, 0 to 2 or whatever create was given, and faceType.
     */
    public interface OnItemSetingClickListener {
        void onItemSetingClickListener(int selectType, int faceType);
    }
}
