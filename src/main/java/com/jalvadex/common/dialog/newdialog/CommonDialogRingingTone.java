/*
 * A full-screen ringtone picker dialog with four selectable rows, numbered 0 to 3, and a confirm
 * button. Every selection, including the first one taken from the factory argument, plays a sound
 * preview from the app assets and repaints the rows so that only the chosen row shows as selected.
 * Confirm stops the preview and passes the chosen index to OnItemSetingClickListener. When a
 * listener is set, confirm does not dismiss the dialog itself. A single MediaPlayer field is
 * replaced on every selection, stopped on confirm and released in onDestroyView. The back key and
 * touches outside the dialog do not close it.
 */
package com.jalvadex.common.dialog.newdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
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

import java.io.IOException;

public class CommonDialogRingingTone extends DialogFragment {
    /**
     * Bundle key for the index of the row selected when the dialog opens.
     */
    private static final String TYPE_COUNT = "type";
    private static final String TYPE_CRAVITY = "type_center";
    private static final String TYPE_VIE= "view_gone";
    private static final String TYPE_BNT= "type_bnt";
    private String mContent;
    private String mBnt;
    private LayoutInflater mInflater;
    private TextView tv_confirm, tv_face_library_tip_1, tv_face_library_tip_2, tv_face_library_tip_3, tv_face_library_tip_4;
    private ImageView iv_click_face_alarm_familypushaction_1, iv_click_face_alarm_familypushaction_2, iv_click_face_alarm_familypushaction_3, iv_click_face_alarm_familypushaction_4;
    /**
     * The initial row index from the arguments, or 0 when the key is missing. It is copied into
     * faceType in onCreateDialog.
     */
    private int isSheck;
    private View mContentView;
    private View.OnClickListener mRightListener;
    private int mGravity = Gravity.CENTER;
    private int selectType = 1;
    private OnItemSetingClickListener mOnItemSetingClickListener;
    /**
     * The index of the selected row, changed by each row tap and reported to the listener on
     * confirm.
     */
    private int faceType = 0;
    private LinearLayout ll_face_push_1, ll_face_push_2, ll_face_push_3, ll_face_push_4;

    /**
     * Receives the selected index on confirm, 0 to 3 when it comes from row taps. The listener is
     * kept only in a field, so a recreated dialog has none.
     */
    public interface OnItemSetingClickListener {
        void onItemSetingClickListener(int Subscript);
    }
    /**
     * type should be 0 to 3. For example, with 5 playDogVice falls through to
     * sirenAudioTurnOn.mp3, doCheckUI matches no branch so no row is marked, and confirm reports 5
     * unless a row is tapped first.
     */
    public static CommonDialogRingingTone create(int type) {
        CommonDialogRingingTone red = new CommonDialogRingingTone();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_COUNT, type);
        red.setArguments(bundle);
        return red;
    }

    public void setOnItemSetingClickListener(OnItemSetingClickListener onItemSetingClickListener) { mOnItemSetingClickListener = onItemSetingClickListener; }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        Bundle bundle = getArguments();
        if (bundle != null) {
            isSheck = bundle.getInt(TYPE_COUNT, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);//默认点击外部，弹框消失
        // Back is always consumed here. Together with setCanceledOnTouchOutside(false), this means
        // the dialog closes only when dismiss() is called, either by confirm's fallback or by the
        // caller.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false; //默认返回 false
                    }
                }
            });
        return super.onCreateView(inflater,container,savedInstanceState);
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
        mContentView = mInflater.inflate(R.layout.ui_dialog_confirm_ringing_tone, null);
        initView(mContentView);
        builder.setView(mContentView);

        // Playback is stopped before the listener call, so the preview does not keep sounding
        // after confirm. With no listener set (the dialog was recreated) confirm just closes it.
        tv_confirm.setOnClickListener(v -> {
            if ((player != null) && (player.isPlaying())) {player.stop(); }
            if (mOnItemSetingClickListener != null) {
                mOnItemSetingClickListener.onItemSetingClickListener(faceType);
            } else {
                dismiss();
            } }
        );
        // Each row tap stores its index and then redraws all rows. Tapping the row that is already
        // selected replays its sound from the start on a new player.
        ll_face_push_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faceType = 0;
                doCheckUI(faceType);
            }
        });
        ll_face_push_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faceType = 1;
                doCheckUI(faceType);

            }
        });
        ll_face_push_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faceType = 2;
                doCheckUI(faceType);
            }
        });
        ll_face_push_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faceType = 3;
                doCheckUI(faceType);
            }
        });

        // The initial selection is applied only after initView and the listeners are in place.
        // Because doCheckUI calls playDogVice, the preview starts playing as soon as the dialog is
        // created.
        faceType = isSheck;
        doCheckUI(faceType);
        return builder.create();
    }

    /**
     * The player is shared by playDogVice, the confirm handler and onDestroyView. It is null until
     * the first selection and again after onDestroyView.
     */
    MediaPlayer player = null;
    /**
     * Each call releases any previous player and swaps in a fresh MediaPlayer. Only the newest
     * player is kept in the field, and that is the one confirm stops. Mapping from type: 1 plays
     * dog.mp3 and 2 plays power_on.mp3. Every other value, including 0 and 3, plays
     * sirenAudioTurnOn.mp3.
     */
    public void playDogVice(Context context, int type) {
        if (player == null) {
            player = new MediaPlayer();
        } else {
            player.release();
            player = new MediaPlayer();
        }
        // openFd throws IOException when the named asset cannot be opened as a file descriptor,
        // for example when it is missing. That exception lands in the catch block below.
        AssetManager assetManager = context.getResources().getAssets();
        String url, url2 = "sirenAudioTurnOn.mp3", url3 = "power_on.mp3";
        if (type == 1) {
           url = "dog.mp3";
        } else if (type == 2) {
            url = url3;
        } else {
            url = url2;
        }
        try {
            AssetFileDescriptor afd = assetManager.openFd(url);
            // An asset descriptor points into the APK file, so the start offset and length are
            // both needed to read only this file.
            player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
            // prepare() is synchronous and blocks the calling thread, which is the UI thread for
            // row taps, until the player is ready.
            player.prepare();
            player.start();

        } catch (IOException e) {
            // On failure the error is only logged. The new, unstarted player stays in the field
            // and is released by the next selection or in onDestroyView.
            e.printStackTrace();
        }
    }

    /**
     * The preview is started before the rows are repainted. The selected row gets text_title_1 and
     * the devevice_select_on icon, and the other three get text_title_3 and select_off. Each
     * branch sets all four rows, so the previous selection is always cleared. Values outside 0 to
     * 3 change nothing.
     */
    private void doCheckUI(int faceType) {
        playDogVice(getActivity(), faceType);
        if (faceType == 0) {
            tv_face_library_tip_1.setTextColor(getActivity().getResources().getColor(R.color.text_title_1));
            iv_click_face_alarm_familypushaction_1.setImageResource(R.mipmap.devevice_select_on);

            tv_face_library_tip_2.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
            iv_click_face_alarm_familypushaction_2.setImageResource(R.mipmap.devevice_select_off);

            tv_face_library_tip_3.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
            iv_click_face_alarm_familypushaction_3.setImageResource(R.mipmap.devevice_select_off);

            tv_face_library_tip_4.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
            iv_click_face_alarm_familypushaction_4.setImageResource(R.mipmap.devevice_select_off);
        } else if (faceType == 1) {
            tv_face_library_tip_1.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
            iv_click_face_alarm_familypushaction_1.setImageResource(R.mipmap.devevice_select_off);

            tv_face_library_tip_2.setTextColor(getActivity().getResources().getColor(R.color.text_title_1));
            iv_click_face_alarm_familypushaction_2.setImageResource(R.mipmap.devevice_select_on);

            tv_face_library_tip_3.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
            iv_click_face_alarm_familypushaction_3.setImageResource(R.mipmap.devevice_select_off);

            tv_face_library_tip_4.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
            iv_click_face_alarm_familypushaction_4.setImageResource(R.mipmap.devevice_select_off);
        } else if (faceType == 2) {
            tv_face_library_tip_1.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
            iv_click_face_alarm_familypushaction_1.setImageResource(R.mipmap.devevice_select_off);

            tv_face_library_tip_2.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
            iv_click_face_alarm_familypushaction_2.setImageResource(R.mipmap.devevice_select_off);

            tv_face_library_tip_3.setTextColor(getActivity().getResources().getColor(R.color.text_title_1));
            iv_click_face_alarm_familypushaction_3.setImageResource(R.mipmap.devevice_select_on);

            tv_face_library_tip_4.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
            iv_click_face_alarm_familypushaction_4.setImageResource(R.mipmap.devevice_select_off);
        } else if (faceType == 3) {
            tv_face_library_tip_1.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
            iv_click_face_alarm_familypushaction_1.setImageResource(R.mipmap.devevice_select_off);

            tv_face_library_tip_2.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
            iv_click_face_alarm_familypushaction_2.setImageResource(R.mipmap.devevice_select_off);

            tv_face_library_tip_3.setTextColor(getActivity().getResources().getColor(R.color.text_title_3));
            iv_click_face_alarm_familypushaction_3.setImageResource(R.mipmap.devevice_select_off);

            tv_face_library_tip_4.setTextColor(getActivity().getResources().getColor(R.color.text_title_1));
            iv_click_face_alarm_familypushaction_4.setImageResource(R.mipmap.devevice_select_on);
        }

    }

    /**
     * These lookups must run before onCreateDialog attaches the row and confirm listeners and
     * calls doCheckUI, because those steps dereference these fields.
     */
    private void initView(View contentView) {
        ll_face_push_1 = (LinearLayout)contentView.findViewById(R.id.ll_face_push_1);
        tv_face_library_tip_1 =  (TextView)contentView.findViewById(R.id.tv_face_library_tip_1);
        iv_click_face_alarm_familypushaction_1 =  (ImageView)contentView.findViewById(R.id.iv_click_face_alarm_familypushaction_1);

        ll_face_push_2 = (LinearLayout)contentView.findViewById(R.id.ll_face_push_2);
        tv_face_library_tip_2 =  (TextView)contentView.findViewById(R.id.tv_face_library_tip_2);
        iv_click_face_alarm_familypushaction_2 =  (ImageView)contentView.findViewById(R.id.iv_click_face_alarm_familypushaction_2);

        ll_face_push_3 = (LinearLayout)contentView.findViewById(R.id.ll_face_push_3);
        tv_face_library_tip_3 =  (TextView)contentView.findViewById(R.id.tv_face_library_tip_3);
        iv_click_face_alarm_familypushaction_3 =  (ImageView)contentView.findViewById(R.id.iv_click_face_alarm_familypushaction_3);

        ll_face_push_4 = (LinearLayout)contentView.findViewById(R.id.ll_face_push_4);
        tv_face_library_tip_4 =  (TextView)contentView.findViewById(R.id.tv_face_library_tip_4);
        iv_click_face_alarm_familypushaction_4 =  (ImageView)contentView.findViewById(R.id.iv_click_face_alarm_familypushaction_4);

        tv_confirm = (TextView)contentView.findViewById(R.id.tv_confirm);
    }

    /**
     * This is the same full-screen blue window styling as in the two-button dialog. It is
     * reapplied on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.bg_color_blue));
        window.setNavigationBarColor(getResources().getColor(R.color.bg_color_blue));
        DisplayMetrics dm = new DisplayMetrics();
        window.setDimAmount(0.00f);
        window.setBackgroundDrawableResource(R.color.bg_color_blue);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);

    }

    /**
     * Releasing the player here stops any preview that is still playing when the dialog's view
     * goes away. Setting the field to null makes a later playDogVice create a new player instead
     * of calling release() on one that is already released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (player != null) {
            player.release();
            player = null;
        }
    }
    public void setOnRightClickListener(View.OnClickListener l) { mRightListener = l; }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this,tag);
        ft.commitAllowingStateLoss();
    }
}
