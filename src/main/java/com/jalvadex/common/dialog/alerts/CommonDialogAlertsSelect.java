/*
 * Full-screen DialogFragment that lets the user pick one of three options, indexed 0, 1 and 2
 * (motion, person, face), and passes the choice to a listener. create() stores the starting option
 * in the arguments, onCreate() reads it into selectType, and onCreateDialog() builds the
 * AlertDialog, binds the views, sets a click handler on each option panel and highlights the
 * starting option. Each tap on an option repaints the three panels through doSelectUI() and
 * updates selectType, which confirm later passes out together with faceType. The back key and
 * outside touches cannot close it, so within the dialog only the cancel button dismisses it.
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

/**
 * 描述: 告警通知
 */
public class CommonDialogAlertsSelect extends DialogFragment {


    private static final String TYPE_VIE = "view_gone";
    private static final String TYPE_VIDEO = "view_video";
    private static final String TYPE_CRAVITY = "type_center";
    private static final String TYPE_CONTENT = "type_content";
    private static final String TYPE_BNT = "type_bnt";
    private LayoutInflater mInflater;
    private View mContentView;
    /**
     * 消息
     */
    private String mContent;
    /**
     * 按钮名字
     */
    private String mBnt;
    /**
     * 右按钮点击事件
     */
    private View.OnClickListener mRightListener;
    /**
     * 隐藏第二按钮
     */
    private int isGone;
    private int mGravity = Gravity.CENTER;


    private OnItemSetingClickListener mOnItemSetingClickListener;
    private LinearLayout ll_back;
    private LinearLayout ll_face_bg;
    private LinearLayout ll_person_bg;
    private LinearLayout ll_motion_bg;
    private TextView tv_motion_tip;
    private TextView tv_motion_title;
    private TextView tv_person_tip;
    private TextView tv_person_title;
    private TextView tv_face_tip;
    private TextView tv_face_title;
    private TextView tv_confirm;
    private TextView tv_click_cancel;


    /**
     * Index of the highlighted option, which confirm reports. It is 0 for motion, 1 for person and
     * 2 for face.
     */
    private int selectType = 1;
    /**
     * Sent as the second value on confirm. Nothing in this class changes it from 1.
     */
    private int faceType = 1;

    /**
     * 0:运动
     * 1:人
     * 2:人脸
     */
    public static CommonDialogAlertsSelect create(int type) {
        // The type is stored under TYPE_VIDEO. A value outside 0 to 2 opens with no option
        // highlighted by doSelectUI(), yet it is still reported on confirm unless an option is
        // tapped first.
        CommonDialogAlertsSelect red = new CommonDialogAlertsSelect();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_VIDEO, type);
        red.setArguments(bundle);
        return red;
    }


    public void setOnItemSetingClickListener(OnItemSetingClickListener onItemSetingClickListener) {
        mOnItemSetingClickListener = onItemSetingClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt falls back to 0 (motion) when the key is absent. The field's own default of 1
            // is kept only when there are no arguments at all.
            selectType = bundle.getInt(TYPE_VIDEO, 0);

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the key listener below, this leaves the cancel button as the only control
        // in the dialog that closes it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so the dialog is not cancelled. Every
                // other key falls through to normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //监听到返回按钮点击事件

                    return true;// 已处理
                }
                return false;// 未处理
            }
        });
        // The visible content comes from the AlertDialog built in onCreateDialog(), not from a
        // view returned here.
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
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        mContentView = mInflater.inflate((R.layout.ui_dialog_confirm_alerts_select), null);
        // initView() must run first, because the listeners set below and doSelectUI() all
        // dereference the fields it fills.
        initView(mContentView);
        builder.setView(mContentView);


//先运动，再行人，最后人脸顺序
        ll_motion_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option tap both repaints the panels and records its index. These two must
                // stay in step, since the highlight is the only sign of selectType the user sees.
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
        // Confirm reports the choice but does not dismiss, and does nothing when no listener is
        // set.
        tv_confirm.setOnClickListener(v -> {
            if (mOnItemSetingClickListener != null) {
                mOnItemSetingClickListener.onItemSetingClickListener(selectType, faceType);
            }
        });
        tv_click_cancel.setOnClickListener(v -> dismiss());

        // Highlights the starting option from the arguments, so the screen matches selectType
        // before any tap.
        doSelectUI(selectType);
        return builder.create();
    }

    /**
     * 选中选项
     */
    private void doSelectUI(int i) {
        // Each case turns its own panel's background on and the other two off. It gives its own
        // title text_title_2 and its own tip text_title_1, while the other titles get text_title_4
        // and the other tips text_title_3. An index outside 0 to 2 matches no case and leaves
        // every view as it was.
        switch (i) {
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


    private void initView(View mContentView) {
        // Binds every view by id from the inflated layout passed in. A view missing from
        // ui_dialog_confirm_alerts_select would leave its field null.
        ll_back = (LinearLayout) mContentView.findViewById(R.id.ll_back);
        ll_motion_bg = (LinearLayout) mContentView.findViewById(R.id.ll_motion_bg);

        tv_motion_title = (TextView) mContentView.findViewById(R.id.tv_motion_title);

        tv_motion_tip = (TextView) mContentView.findViewById(R.id.tv_motion_tip);

        ll_person_bg = (LinearLayout) mContentView.findViewById(R.id.ll_person_bg);

        tv_person_title = (TextView) mContentView.findViewById(R.id.tv_person_title);
        tv_person_tip = (TextView) mContentView.findViewById(R.id.tv_person_tip);


        ll_face_bg = (LinearLayout) mContentView.findViewById(R.id.ll_face_bg);

        tv_face_title = (TextView) mContentView.findViewById(R.id.tv_face_title);
        tv_face_tip = (TextView) mContentView.findViewById(R.id.tv_face_tip);


        tv_confirm = (TextView) mContentView.findViewById(R.id.tv_confirm);
        tv_click_cancel = (TextView) mContentView.findViewById(R.id.tv_click_cancel);


    }


    @Override
    public void onStart() {
        // super.onStart() shows the dialog, so the window changes below act on the window already
        // on screen.
        super.onStart();
        //改变布局、尺寸（全屏大小）
        Window window = getDialog().getWindow();
        // This flag is required for the status and navigation bar colors set next to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.bg_color_blue));
        window.setNavigationBarColor(getResources().getColor(R.color.bg_color_blue));

        DisplayMetrics dm = new DisplayMetrics();
        // With no dimming and a solid background, the dialog covers the screen in bg_color_blue
        // instead of showing the activity behind it.
        window.setDimAmount(0.0f);
        window.setBackgroundDrawableResource(R.color.bg_color_blue);

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //也可以选择自定义宽高
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); // 设置宽高是铺满全屏
        // Because the window already fills the screen in both directions, centering only matters
        // if the layout size is changed later.
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        mRightListener = listener;
    }

    /**
     * select is the option index 0 to 2, or the starting type if no option was tapped. face is the
     * current faceType.
     */
    public interface OnItemSetingClickListener {
        void onItemSetingClickListener(int select, int face);
    }

    /**
     * commitAllowingStateLoss lets the dialog be added after the host has saved its state without
     * throwing IllegalStateException. The add may be lost if the host is then restored.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

}
