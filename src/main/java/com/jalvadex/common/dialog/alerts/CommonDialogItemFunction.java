/*
 * Shows a full-screen dialog where the user picks one of up to three rows and confirms that choice
 * through a callback. The rows are indexed 0 (ll_motion_bg), 1 (ll_person_bg) and 2 (ll_face_bg).
 * The factories store three visibility flags in the arguments, and onCreate reads them back.
 * onCreateDialog inflates the layout, binds the views, wires the clicks and lets doShowUI hide
 * rows and choose the starting row. doSelectUI is shared by the clicks and the default pick, so
 * the stored index and the highlight always change together. The dialog ignores the back key and
 * outside touches, so it leaves the screen only when dismiss is called, here by the cancel button
 * or by the caller.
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

public class CommonDialogItemFunction extends DialogFragment {

    /**
     * Argument keys for the visibility flags: TYPE_SAVE controls row 0, TYPE_DOWNLOAD controls row
     * 1 and vw_download, and TYPE_DELETE controls row 2 and vw_delete.
     */
    private static final String TYPE_SAVE = "view_save";
    private static final String TYPE_DOWNLOAD = "view_download";
    private static final String TYPE_DELETE = "view_delete";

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

    private String mContent;
    private View mContentView;
    private LayoutInflater mInflater;
    private int mGravity = Gravity.CENTER;
    private String mBnt;
    private View.OnClickListener mRightListener;
    private int isGone;
    private TextView tv_confirm;//确定
    private TextView tv_click_cancel; //取消
    private CommonDialogItemFunction.OnItemSetingClickListener mOnItemSetingClickListener;
    /**
     * Index of the current row, reported on confirm. doSelectUI overwrites it, so this initial 1
     * survives only when doShowUI finds every flag false.
     */
    private int selectType = 1;
    /**
     * Second callback argument; nothing in this class assigns it again, so the listener receives
     * 1.
     */
    private int faceType = 1;
    /**
     * Visibility flags copied from the arguments in onCreate; each stays true unless a factory
     * stored false.
     */
    private boolean saveType = true;
    private boolean downloadType = true;
    private boolean deleteType = true;
    private View vw_delete;
    private View vw_download;


    /**
     * Builds the dialog with an empty argument bundle, so onCreate falls back to true for all
     * three flags and every row is shown.
     */
    public static CommonDialogItemFunction create() {
        CommonDialogItemFunction fragment = new CommonDialogItemFunction();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The flags go into the arguments rather than fields because onCreate reads them there before
     * the dialog and its views exist.
     */
    public static CommonDialogItemFunction create(boolean saveType, boolean dowonloadType, boolean deleteType) {
        CommonDialogItemFunction fragment = new CommonDialogItemFunction();
        Bundle bundle = new Bundle();
        bundle.putBoolean(TYPE_SAVE, saveType);
        bundle.putBoolean(TYPE_DOWNLOAD, dowonloadType);
        bundle.putBoolean(TYPE_DELETE, deleteType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The listener is kept in a plain field, not in the arguments, so a fragment the system
     * recreates starts without one and confirm does nothing until it is set again.
     */
    public void setOnItemSetingClickListener(CommonDialogItemFunction.OnItemSetingClickListener onItemSetingClickListener) {
        mOnItemSetingClickListener = onItemSetingClickListener;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives a full-screen theme with no title bar; onStart then sizes and colors the window
        // itself.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Bundle bundle = getArguments();
        // Both factories set arguments, but an instance made with the public constructor has none
        // and keeps the field defaults of true.
        if (bundle != null) {
            saveType = bundle.getBoolean(TYPE_SAVE, true);
            downloadType = bundle.getBoolean(TYPE_DOWNLOAD, true);
            deleteType = bundle.getBoolean(TYPE_DELETE, true);
        }
    }

    /**
     * DialogFragment builds the dialog before asking for the view, so getDialog() is non-null
     * here. The content was already set on the AlertDialog, which is why the base result is
     * returned and no view is inflated.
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
                // Returning true consumes every back-key event, down and up alike, so the dialog
                // never reacts to it; every other key falls through to default handling.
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
        // initView must run before the listeners are attached and before doShowUI, because both
        // dereference the view fields it fills. The layout is inflated with a null parent because
        // the AlertDialog supplies its own container.
        mInflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        mContentView = mInflater.inflate(R.layout.ui_dialog_confirm_item_function, null);
        initView(mContentView);
        builder.setView(mContentView);
        // Every row click goes through doSelectUI, which records the index and restyles all three
        // rows in one step.
        ll_motion_bg.setOnClickListener(v -> {
            doSelectUI(0);
        });
        ll_person_bg.setOnClickListener(v -> {
            doSelectUI(1);
        });
        ll_face_bg.setOnClickListener(v -> {
            doSelectUI(2);
        });
        // Confirm reports the current pick but leaves the dialog open; closing it afterwards is up
        // to the listener or caller. With no listener set, the tap does nothing.
        tv_confirm.setOnClickListener(v -> {
            if (mOnItemSetingClickListener != null) {
                mOnItemSetingClickListener.onItemSetingClickListener(selectType, faceType);
            }
        });
        tv_click_cancel.setOnClickListener(v -> {
            dismiss();
        });
        // Sets row visibility and the starting highlight before the dialog is created, so the
        // first frame already shows the default pick.
        doShowUI();
        return builder.create();
    }

    /**
     * Hides each row whose flag is false, then chooses the default row by calling doSelectUI
     * repeatedly; only the last call counts. When all flags are false, no call runs, so selectType
     * keeps 1 and this class gives no row the selected style.
     */
    private void doShowUI() {
        if (saveType) {
            ll_motion_bg.setVisibility(View.VISIBLE);
        } else {
            ll_motion_bg.setVisibility(View.GONE);
        }
        if (downloadType) {
            ll_person_bg.setVisibility(View.VISIBLE);
            vw_download.setVisibility(View.VISIBLE);
        } else {
            ll_person_bg.setVisibility(View.GONE);
            vw_download.setVisibility(View.GONE);

        }
        if (deleteType) {
            ll_face_bg.setVisibility(View.VISIBLE);
            vw_delete.setVisibility(View.VISIBLE);
        } else {
            ll_face_bg.setVisibility(View.GONE);
            vw_delete.setVisibility(View.GONE);
        }
        // 默认选中项的优先级
        if (saveType) {
            // A single visible row selects itself: save alone gives 0, download alone gives 1,
            // delete alone gives 2.
            doSelectUI(0);
        }
        if (downloadType) {
            doSelectUI(1);
        }
        if (deleteType) {
            doSelectUI(2);
        }
        // The pair checks run after the single checks and override them. Save with download ends
        // at 1, save with delete ends at 0, and download with delete ends at 2; all three visible
        // ends at 2.
        if (saveType && downloadType) {
            doSelectUI(1);
        }
        if (saveType && deleteType) {
            doSelectUI(0);
        }
        if (downloadType && deleteType) {
            doSelectUI(2);
        }
        if (saveType && downloadType && deleteType) {
            doSelectUI(2);
        }

    }

    /**
     * Selectable rows get the _on background, title color text_title_2 and tip color text_title_1;
     * the other two get _off, text_title_4 and text_title_3. A value outside 0 to 2 is still
     * stored in selectType but leaves the styling unchanged. getActivity() is called, so the
     * fragment must be attached.
     */
    private void doSelectUI(int select) {
        selectType = select;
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
     * Fills the fields used by onCreateDialog, doShowUI and doSelectUI; an id absent from the
     * layout leaves its field null, and the first use of it throws.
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
        vw_delete = contentView.findViewById(R.id.vw_delete);
        vw_download = contentView.findViewById(R.id.vw_download);


    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog has been created, so its styling is applied here,
        // each time the fragment starts.
        Window window = getDialog().getWindow();

        // This flag is required for the status-bar and navigation-bar colors set next to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.bg_color_blue));  //设置颜色
        window.setNavigationBarColor(getResources().getColor(R.color.bg_color_blue));
        DisplayMetrics dm = new DisplayMetrics();
        //去阴影
        window.setDimAmount(0f);
        window.setBackgroundDrawableResource(R.color.bg_color_blue);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // -1 is MATCH_PARENT for both width and height, so the dialog window covers the whole
        // display.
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
        // commitAllowingStateLoss lets show be called after the host has saved its state without
        // throwing, but that add can be lost if the host is later restored. The commit is
        // asynchronous, so the dialog is not yet built when show returns.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * selectType is the row index 0 to 2 current at confirm time; faceType is the faceType field.
     */
    public interface OnItemSetingClickListener {
        void onItemSetingClickListener(int selectType, int faceType);
    }
}
