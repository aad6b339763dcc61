/*
 * Full-screen DialogFragment that shows a list of strings on a wheel picker and reports the
 * selected index to a listener. create() puts the list and start index into the arguments,
 * onCreate() reads them, and onCreateDialog() inflates the layout, fills the wheel from them and
 * wires confirm and cancel. The back key and outside touches are blocked, so within the dialog
 * only cancel closes it. onStart() stretches the window over the whole screen in bg_color_blue.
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
import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class CommonDialogCameraSelect extends DialogFragment {


    private static final String TYPE_ITEM = "item";
    private static final String TYPE_TITLE = "type_title";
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
    private TextView tv_confirm;
    private TextView tv_click_cancel;
    private WheelView mWheelView;


    private int selectType = 1;
    private int faceType = 1;
    List<String> mList = new ArrayList<>();
    private int selectItem = 0;

    /**
     * mkList must be an ArrayList or null, because it is cast for the bundle. item is the index
     * the wheel opens on, so create(list, 0) starts on the first string.
     */
    public static CommonDialogCameraSelect create(List<String> mkList, int item) {
        CommonDialogCameraSelect red = new CommonDialogCameraSelect();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(TYPE_TITLE, (ArrayList<String>) mkList);
        bundle.putInt(TYPE_ITEM, item);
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
            // These fields must be set here, before onCreateDialog() reads them. With no
            // arguments, mList stays empty and the wheel opens at 0.
            mList = bundle.getStringArrayList(TYPE_TITLE);
            selectItem = bundle.getInt(TYPE_ITEM, 0);

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the key listener below, this means the dialog cannot be closed by a touch
        // outside it or by the back key.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so the dialog is not cancelled. Other keys
                // return false and get normal handling.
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
        mContentView = mInflater.inflate((R.layout.ui_dialog_confirm_camera_select), null);
        initView(mContentView);
        builder.setView(mContentView);

        // The wheel is filled before the start index is applied, so selectItem is read against
        // this list.
        mWheelView.setData(mList);
        mWheelView.setSelectedItemPosition(selectItem);
        mWheelView.setAutoFitTextSize(true);


        // Confirm reports the wheel's current position without dismissing. Nothing is reported
        // when no listener is set.
        tv_confirm.setOnClickListener(v -> {
            if (mOnItemSetingClickListener != null) {
                mOnItemSetingClickListener.onItemSetingClickListener(mWheelView.getSelectedItemPosition());
            }
        });
        tv_click_cancel.setOnClickListener(v -> dismiss());

        return builder.create();
    }

    private void initView(View mContentView) {
        // Must run before onCreateDialog() touches mWheelView, tv_confirm or tv_click_cancel. A
        // view missing from ui_dialog_confirm_camera_select would leave its field null.
        ll_back = (LinearLayout) mContentView.findViewById(R.id.ll_back);

        mWheelView = (WheelView) mContentView.findViewById(R.id.wheelview);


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
        // With no dimming and a solid background, the dialog covers the screen in bg_color_blue.
        window.setDimAmount(0.0f);
        window.setBackgroundDrawableResource(R.color.bg_color_blue);

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //也可以选择自定义宽高
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); // 设置宽高是铺满全屏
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
     * index is a position in the list passed to create().
     */
    public interface OnItemSetingClickListener {
        void onItemSetingClickListener(int index);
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
