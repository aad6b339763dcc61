/*
 * Shows a full-screen dialog that back and outside taps cannot close. In it the user picks one of
 * three mode cards and, for mode 2, a face option, and both choices go to
 * OnItemSetingClickListener when confirm is tapped. onCreateDialog inflates the layout, binds
 * views in initView, wires the click handlers, hides face rows based on the CommonUtil device
 * checks, and starts with mode 1 selected. The fields selectType and faceType hold the current
 * choice. doSelectUI restyles the cards and resets faceType to 0, while the face row handlers
 * change faceType and restyle the rows through doCheckUI.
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvadex.common.R;
import com.jalvadex.common.content.DeviceStaustContext;
import com.jalvadex.common.utils.CommonUtil;

public class CommonDialogArmed extends DialogFragment {

    /**
     * Holds the layout inflated in onCreateDialog; it is the view handed to the AlertDialog
     * builder.
     */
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
     * The arguments bundle stays empty, so every choice and the listener live only in fields of
     * the instance.
     */
    public static CommonDialogArmed create() {
        CommonDialogArmed fragment = new CommonDialogArmed();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set this before the dialog is shown. Without a listener, confirm only closes the dialog.
     */
    public void setOnItemSetingClickListener(OnItemSetingClickListener onItemSetingClickListener) {
        mOnItemSetingClickListener = onItemSetingClickListener;
    }

    /**
     * Read only by the confirm handler; it is a plain field and is not stored in the arguments.
     */
    private OnItemSetingClickListener mOnItemSetingClickListener;

    /**
     * selectType is the mode card index, 0 to 2. faceType is the face option, 0 to 2, as last set
     * by doSelectUI, doCheckUI or the row 1 toggle.
     */
    public interface OnItemSetingClickListener {
        public void onItemSetingClickListener(int selectType,int faceType);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 必须放在Create里面才有效果
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        getArguments();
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
                // Back is consumed for both its down and up events, so it never closes the dialog;
                // any other key returns false and gets default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // The visible content comes from the view set on the AlertDialog builder in
        // onCreateDialog. DialogFragment builds that dialog before this method runs, which is why
        // getDialog() above is already non-null.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private LayoutInflater mInflater;
    //ui
    private LinearLayout ll_back,ll_motion_bg,  ll_person_bg,  ll_face_bg,
            ll_face_push_1;
    private TextView tv_motion_title,  tv_motion_tip,
            tv_person_title,  tv_person_tip, tv_face_title,   tv_face_tip,tv_confirm,
            tv_face_library_tip_1;
    private ImageView iv_click_face_alarm_familypushaction_1;
    private LinearLayout ll_face_push_2;
    private TextView tv_face_library_tip_2;
    private ImageView iv_click_face_alarm_familypushaction_2;
    private LinearLayout ll_face_push_3;
    private TextView tv_face_library_tip_3;
    private ImageView iv_click_face_alarm_familypushaction_3;
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mInflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog supplies its own container through
        // setView.
        mContentView = mInflater.inflate(R.layout.ui_dialog_confirm_armed, null);
        // Must run before the listeners below are attached, since it fills every view field they
        // use.
        initView(mContentView);
        builder.setView(mContentView);

        //移动侦测
        ll_motion_bg.setOnClickListener(v -> {
            // doSelectUI runs first because it resets faceType to 0; selectType then records the
            // chosen card.
            doSelectUI(0);
            selectType=0;
        });
        //人体识别
        ll_person_bg.setOnClickListener(v -> {
            doSelectUI(1);
            selectType=1;
        });
        ll_face_bg.setOnClickListener(v -> {
            doSelectUI(2);
            selectType=2;
        });
        // This passes the current selectType and faceType. The dialog is not dismissed here, so
        // the listener has to close it; with no listener set (the dialog was recreated) confirm
        // just closes it.
        tv_confirm.setOnClickListener(v -> {
            if (mOnItemSetingClickListener != null) {
                mOnItemSetingClickListener.onItemSetingClickListener(selectType,faceType);
            } else {
                dismiss();
            }
        });
        ll_face_push_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isThirdNewDevice is false, only row 1 can be visible (see the visibility
                // checks below), so it acts as an on/off toggle. Otherwise the three rows act as
                // one single-choice group.
                if (!CommonUtil.isThirdNewDevice(DeviceStaustContext.mDeviceInfo)){
                    // ischeck starts true and only this handler changes it. The first tap gives
                    // faceType 0 with the on icon, the second gives faceType 1 with the off icon,
                    // and the taps keep alternating that way.
                    if (ischeck){
                        faceType=0;
                        ischeck=false;
                        iv_click_face_alarm_familypushaction_1.setImageResource(R.mipmap.devevice_select_on);
                    }else {
                        faceType=1;
                        ischeck=true;
                        iv_click_face_alarm_familypushaction_1.setImageResource(R.mipmap.devevice_select_off);
                    }
                }else {
                    // As the first member of the single-choice group, it selects option 0 and
                    // restyles all three rows.
                    faceType=0;
                    doCheckUI(faceType);
                }


            }
        });
        ll_face_push_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects option 1; doCheckUI highlights row 2 and dims rows 1 and 3.
                faceType=1;
                doCheckUI(faceType);
            }
        });
        ll_face_push_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects option 2; doCheckUI highlights row 3 and dims rows 1 and 2.
                faceType=2;
                doCheckUI(faceType);
            }
        });
        // Hides face rows by device check. If isTwoNewDevice is false, all three rows go. Else if
        // isThirdNewDevice is false, only row 1 stays. Else if isFourNewDevice is false, rows 1
        // and 2 stay. When every check passes, all three rows remain visible.
        if (!CommonUtil.isTwoNewDevice(DeviceStaustContext.mDeviceInfo)){
            ll_face_push_2.setVisibility(View.GONE);
            ll_face_push_1.setVisibility(View.GONE);
            ll_face_push_3.setVisibility(View.GONE);
        } else if (!CommonUtil.isThirdNewDevice(DeviceStaustContext.mDeviceInfo)) {
            ll_face_push_2.setVisibility(View.GONE);
            ll_face_push_3.setVisibility(View.GONE);
        }else if (!CommonUtil.isFourNewDevice(DeviceStaustContext.mDeviceInfo)){
            ll_face_push_3.setVisibility(View.GONE);
        }








        // Starts with mode 1 selected, which also sets faceType to 0 and makes the face rows
        // non-clickable. It must come after the setOnClickListener calls, because setting a
        // listener makes a view clickable again and would undo setClickable(false).
        doSelectUI(1);

        return builder.create();
    }
    /**
     * The initial 1 matches the card selected by doSelectUI(1) in onCreateDialog.
     */
    private int selectType=1;
    /**
     * doSelectUI(1) overwrites this with 0 before the dialog appears. So tapping confirm without
     * touching anything sends selectType 1 and faceType 0.
     */
    private int faceType=1;
    /**
     * 切换刷新ui
     * @param mfaceType
     */
    private void doCheckUI(int mfaceType) {
        // Stores the option and restyles the three face rows to show it.
        faceType=mfaceType;
        // The chosen row gets a text_title_1 tip and the on icon; the other two get text_title_3
        // and the off icon. A value other than 0, 1 or 2 updates faceType but leaves every row
        // unchanged.
        if (mfaceType == 0) {
            tv_face_library_tip_1.setTextColor(getActivity().getResources().getColor(R.color.text_title_1));
            iv_click_face_alarm_familypushaction_1.setImageResource(R.mipmap.devevice_select_on);
            tv_face_library_tip_2.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
            iv_click_face_alarm_familypushaction_2.setImageResource(R.mipmap.devevice_select_off);
            tv_face_library_tip_3.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
            iv_click_face_alarm_familypushaction_3.setImageResource(R.mipmap.devevice_select_off);
        } else if (mfaceType == 1) {
            tv_face_library_tip_1.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
            iv_click_face_alarm_familypushaction_1.setImageResource(R.mipmap.devevice_select_off);
            tv_face_library_tip_2.setTextColor(getActivity().getResources().getColor(R.color.text_title_1));
            iv_click_face_alarm_familypushaction_2.setImageResource(R.mipmap.devevice_select_on);
            tv_face_library_tip_3.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
            iv_click_face_alarm_familypushaction_3.setImageResource(R.mipmap.devevice_select_off);
        } else if (mfaceType == 2) {
            tv_face_library_tip_1.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
            iv_click_face_alarm_familypushaction_1.setImageResource(R.mipmap.devevice_select_off);
            tv_face_library_tip_2.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
            iv_click_face_alarm_familypushaction_2.setImageResource(R.mipmap.devevice_select_off);
            tv_face_library_tip_3.setTextColor(getActivity().getResources().getColor(R.color.text_title_1));
            iv_click_face_alarm_familypushaction_3.setImageResource(R.mipmap.devevice_select_on);
        }
    }

    /**
     * Toggle state for row 1 when that row stands alone. doSelectUI does not reset it, so it
     * carries over between mode changes.
     */
    private boolean ischeck=true;
    /**
     * 选择类型切换ui
     * @param type
     */
    private void doSelectUI(int type) {
        // The chosen card gets the on background, a text_title_2 title and a text_title_1 tip; the
        // other two cards get the off background, text_title_4 titles and text_title_3 tips. A
        // type outside 0 to 2 matches no case and changes nothing, not even faceType.
        switch (type) {
            case 0:
                //移动侦测
                ll_motion_bg.setBackgroundResource(R.drawable.back_armed_round_white_blue_bg_on);
                ll_person_bg.setBackgroundResource(R.drawable.back_armed_round_white_blue_bg_off);
                ll_face_bg.setBackgroundResource(R.drawable.back_armed_round_white_blue_bg_off);
                tv_motion_title.setTextColor(getActivity().getResources().getColor(R.color.text_title_2));
                tv_person_title.setTextColor(getActivity().getResources().getColor(R.color.text_title_4));
                tv_face_title.setTextColor(getActivity().getResources().getColor(R.color.text_title_4));


                tv_motion_tip.setTextColor(getActivity().getResources().getColor(R.color.text_title_1));
                tv_person_tip.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                tv_face_tip.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                tv_face_library_tip_1.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                iv_click_face_alarm_familypushaction_1.setImageResource(R.mipmap.devevice_select_off);
                // In modes 0 and 1 all face rows are dimmed, show the off icon and ignore taps, so
                // the face option can change only while mode 2 is selected.
                ll_face_push_1.setClickable(false);

                tv_face_library_tip_2.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                iv_click_face_alarm_familypushaction_2.setImageResource(R.mipmap.devevice_select_off);
                ll_face_push_2.setClickable(false);
                tv_face_library_tip_3.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                iv_click_face_alarm_familypushaction_3.setImageResource(R.mipmap.devevice_select_off);
                ll_face_push_3.setClickable(false);
                // Every case ends with faceType 0, so confirming in mode 0 or 1 always sends
                // faceType 0.
                faceType=0;
                break;
            case 1:
                //人体识别
                ll_motion_bg.setBackgroundResource(R.drawable.back_armed_round_white_blue_bg_off);
                ll_person_bg.setBackgroundResource(R.drawable.back_armed_round_white_blue_bg_on);
                ll_face_bg.setBackgroundResource(R.drawable.back_armed_round_white_blue_bg_off);
                tv_motion_title.setTextColor(getActivity().getResources().getColor(R.color.text_title_4));
                tv_person_title.setTextColor(getActivity().getResources().getColor(R.color.text_title_2));
                tv_face_title.setTextColor(getActivity().getResources().getColor(R.color.text_title_4));
                tv_motion_tip.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                tv_person_tip.setTextColor(getActivity().getResources().getColor(R.color.text_title_1));
                tv_face_tip.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                tv_face_library_tip_1.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                iv_click_face_alarm_familypushaction_1.setImageResource(R.mipmap.devevice_select_off);
                ll_face_push_1.setClickable(false);
                tv_face_library_tip_2.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                iv_click_face_alarm_familypushaction_2.setImageResource(R.mipmap.devevice_select_off);
                ll_face_push_2.setClickable(false);
                tv_face_library_tip_3.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                iv_click_face_alarm_familypushaction_3.setImageResource(R.mipmap.devevice_select_off);
                ll_face_push_3.setClickable(false);
                faceType=0;
                break;
            case 2:
                //face人脸识别
                ll_motion_bg.setBackgroundResource(R.drawable.back_armed_round_white_blue_bg_off);
                ll_person_bg.setBackgroundResource(R.drawable.back_armed_round_white_blue_bg_off);
                ll_face_bg.setBackgroundResource(R.drawable.back_armed_round_white_blue_bg_on);
                tv_motion_title.setTextColor(getActivity().getResources().getColor(R.color.text_title_4));
                tv_person_title.setTextColor(getActivity().getResources().getColor(R.color.text_title_4));
                tv_face_title.setTextColor(getActivity().getResources().getColor(R.color.text_title_2));
                tv_motion_tip.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                tv_person_tip.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                tv_face_tip.setTextColor(getActivity().getResources().getColor(R.color.text_title_1));
                // Row 1 is highlighted to match the faceType 0 set at the end of this case.
                tv_face_library_tip_1.setTextColor(getActivity().getResources().getColor(R.color.text_title_1));
                iv_click_face_alarm_familypushaction_1.setImageResource(R.mipmap.devevice_select_on);
                // This is the only case that makes the face rows tappable again.
                ll_face_push_1.setClickable(true);
                tv_face_library_tip_2.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                iv_click_face_alarm_familypushaction_2.setImageResource(R.mipmap.devevice_select_off);
                ll_face_push_2.setClickable(true);
                tv_face_library_tip_3.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
                iv_click_face_alarm_familypushaction_3.setImageResource(R.mipmap.devevice_select_off);
                ll_face_push_3.setClickable(true);
                faceType=0;
                break;
        }
    }

    /**
     * Looks up each view by id in the inflated layout. An id missing from ui_dialog_confirm_armed
     * leaves its field null, and the later calls on that field throw.
     */
    private void initView(View contentView) {
        //back
        ll_back = (LinearLayout) contentView.findViewById(R.id.ll_back);
        //背景色
        ll_motion_bg = (LinearLayout) contentView.findViewById(R.id.ll_motion_bg);
        tv_motion_title = (TextView) contentView.findViewById(R.id.tv_motion_title);
        tv_motion_tip = (TextView) contentView.findViewById(R.id.tv_motion_tip);

        ll_person_bg = (LinearLayout) contentView.findViewById(R.id.ll_person_bg);
        tv_person_title = (TextView) contentView.findViewById(R.id.tv_person_title);
        tv_person_tip = (TextView) contentView.findViewById(R.id.tv_person_tip);

        ll_face_bg = (LinearLayout) contentView.findViewById(R.id.ll_face_bg);
        tv_face_title = (TextView) contentView.findViewById(R.id.tv_face_title);
        tv_face_tip = (TextView) contentView.findViewById(R.id.tv_face_tip);
        ll_face_push_1 = (LinearLayout) contentView.findViewById(R.id.ll_face_push_1);
        tv_face_library_tip_1 = (TextView) contentView.findViewById(R.id.tv_face_library_tip_1);
        iv_click_face_alarm_familypushaction_1 = (ImageView) contentView.findViewById(R.id.iv_click_face_alarm_familypushaction_1);


        ll_face_push_2 = (LinearLayout) contentView.findViewById(R.id.ll_face_push_2);
        tv_face_library_tip_2 = (TextView) contentView.findViewById(R.id.tv_face_library_tip_2);
        iv_click_face_alarm_familypushaction_2 = (ImageView) contentView.findViewById(R.id.iv_click_face_alarm_familypushaction_2);


        ll_face_push_3 = (LinearLayout) contentView.findViewById(R.id.ll_face_push_3);
        tv_face_library_tip_3 = (TextView) contentView.findViewById(R.id.tv_face_library_tip_3);
        iv_click_face_alarm_familypushaction_3 = (ImageView) contentView.findViewById(R.id.iv_click_face_alarm_familypushaction_3);
        tv_confirm = (TextView) contentView.findViewById(R.id.tv_confirm);


    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart() has just shown the dialog, so its window exists here. These settings are
        // applied again each time the fragment starts.
        Window window = getDialog().getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status and navigation bar colours
        // below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.bg_color_blue));
        window.setNavigationBarColor(getResources().getColor(R.color.bg_color_blue));
        DisplayMetrics dm = new DisplayMetrics();
        window.setDimAmount(0f); // 去除暗色
        window.setBackgroundDrawableResource(R.color.bg_color_blue);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // MATCH_PARENT in both directions makes the window cover the whole screen; the opaque
        // background colour then hides whatever is behind it.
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
        // commitAllowingStateLoss lets the dialog be shown even after the host has saved its state
        // without throwing, but then the dialog may not be restored. The transaction is not added
        // to the back stack.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
