/*
 * Shows a list of strings on a wheel picker inside an AlertDialog hosted by a DialogFragment, and
 * reports the chosen index to a listener set by the caller. create() puts the list and the
 * starting index into the arguments, onCreate() reads them back, and onCreateDialog() inflates the
 * layout, fills the wheel and wires the two buttons. The arguments must be read before the dialog
 * is built, because the wheel is filled from mList and selectItem. onStart() then sizes the window
 * to 80% of the screen width. The back button only dismisses, and the finish button only reports
 * the position and leaves the dialog open.
 */
package com.jalvadex.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalvadex.common.R;
import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class CommonDialogWeelview extends DialogFragment {


    private TextView tv_back;
    private static final String TYPE_ITEM = "item";
    private static final String TYPE_TITLE = "type_title";

    private WheelView<String> wheelview;
    private LayoutInflater mInflater;
    private View mContentView;
    private TextView iv_dialog_finish;

    private boolean isNoClancel = false;
    /**
     * 消息
     */
    private String mContent;
    /**
     * 按钮名字
     */
    private String mButtonName;
    /**
     * 右按钮点击事件
     */
    private View.OnClickListener mRightListener;
    /**
     * 隐藏第二按钮
     */
    private int isGone;
    /**
     * 左按钮点击事件
     */
    private View.OnClickListener mLeftListener;

    private int mGravity = Gravity.LEFT;


    private OnItemSetingClickListener mOnItemSetingClickListener;

    List<String> mList = new ArrayList<>();
    private int selectItem = 0;

    /**
     * mkList must be an ArrayList (or null), because it is cast to one for the bundle. item is the
     * index the wheel opens on, so create(list, 2) starts with the third string selected.
     */
    public static CommonDialogWeelview create(List<String> mkList, int item) {
        CommonDialogWeelview red = new CommonDialogWeelview();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(TYPE_TITLE, (ArrayList<String>) mkList);
        bundle.putInt(TYPE_ITEM, item);
        red.setArguments(bundle);
        return red;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are kept by the FragmentManager when the fragment is recreated, so the list
        // and index are restored from here. With no arguments, mList stays an empty list and the
        // wheel starts at index 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mList = bundle.getStringArrayList(TYPE_TITLE);
            selectItem = bundle.getInt(TYPE_ITEM, 0);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The background drawable is looked up by name at run time in the activity's package, so
        // it resolves only when a drawable named ui_shape_dialog_bg exists there.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow()
                .setBackgroundDrawableResource(getActivity().getResources().getIdentifier("ui_shape_dialog_bg", "drawable", getActivity().getPackageName()));
        // The dialog's content comes from the AlertDialog built in onCreateDialog(), not from a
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
        mContentView = mInflater.inflate((R.layout.ui_dialog_tip_weelview), null);
        initView(mContentView);

        // The wheel is filled first, so the starting index from the arguments is applied against
        // the list just loaded.
        wheelview.setData(mList);
        wheelview.setSelectedItemPosition(selectItem);
        wheelview.setAutoFitTextSize(true);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Back closes the dialog without calling the listener.
                CommonDialogWeelview.this.dismiss();

            }
        });


        iv_dialog_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //点击完成


                if (mOnItemSetingClickListener != null) {
                    // The value reported is the wheel's current position, which is an index into
                    // mList rather than the string itself.
                    mOnItemSetingClickListener
                            .onItemSetingClickListener(wheelview.getSelectedItemPosition());
                }


            }
        });


        builder.setView(mContentView);

        return builder.create();
    }

    private void initView(View mContentView) {
        tv_back = (TextView) mContentView.findViewById(R.id.tv_back);
        iv_dialog_finish = (TextView) mContentView.findViewById(R.id.iv_dialog_finish);
        wheelview = (WheelView) mContentView.findViewById(R.id.wheelview);

    }


    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is 80% of the screen width, truncated to an int. For example, 1080 px gives
        // 864 px. The height wraps the content.
        window.setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * If this is never set, or is set to null, a tap on the finish button does nothing.
     */
    public void setOnItemSetingClickListener(OnItemSetingClickListener onItemSetingClickListener) {
        mOnItemSetingClickListener = onItemSetingClickListener;
    }


    public interface OnItemSetingClickListener {
        void onItemSetingClickListener(int index);
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the host has saved its state,
     * instead of throwing IllegalStateException. The cost is that this add can be lost if the host
     * is later restored.
     */
    @Override
    public void show(FragmentManager manager, String tag) {

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

}
