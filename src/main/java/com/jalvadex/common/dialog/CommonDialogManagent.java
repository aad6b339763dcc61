/*
 * Shows a settings dialog with three groups of radio buttons whose choices are stored as integers
 * in shared preferences under the keys Back_stage, jupsh and isChinaAreCode. onCreateDialog reads
 * the three stored values and lets setSelect, setSever and setAreaCode check the matching buttons.
 * It then wires the confirm button to write back the value of every checked button, show a toast
 * and dismiss. The close icon dismisses without writing anything, and onStart sizes the window to
 * 80% of the screen width.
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
import android.widget.TextView;
import android.widget.Toast;

import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.R;
import com.jalvadex.common.utils.ADSharedPreferences;

public class CommonDialogManagent extends DialogFragment {


    private TextView tv_dialog_title, tv_dialog_tips;
    private Button btn_dialog_confirm;
    private OnItemSetingClickListener mOnItemSetingClickListener;
    private ImageView iv_dialog_finish;
    private String mContent;
    private View mContentView;
    private LayoutInflater mInflater;
    private int isGone = 0;

    public CommonDialogManagent() {
    }

    /**
     * No arguments are needed, because every value shown comes from shared preferences when the
     * dialog is built.
     */
    public static CommonDialogManagent create() {
        CommonDialogManagent red = new CommonDialogManagent();
        return red;
    }

    private RadioButton famale_dev;
    private RadioButton famale_tech;
    private RadioButton famale_pat;
    private RadioButton famale_sit;
    private RadioButton famale_jpush;
    private RadioButton famale_fcm;
    private RadioButton famale_utc;
    private RadioButton famale_china;

    public void setOnItemSetingClickListener(OnItemSetingClickListener onItemSetingClickListener) {
        this.mOnItemSetingClickListener = onItemSetingClickListener;
    }

    public interface OnItemSetingClickListener {
        void onItemSetingClickListener(int select);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The background is looked up by resource name in the activity's package at runtime rather
        // than through a compiled R constant.
        getDialog().getWindow().setBackgroundDrawableResource(getActivity().getResources().getIdentifier("ui_shape_dialog_bg", "drawable",
                getActivity().getPackageName()));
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
        // The base implementation returns null, so the dialog keeps the view given to the builder.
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
        mContentView = mInflater.inflate(R.layout.ui_dialog_management_noticelayout, null);
        initView(mContentView);


        // Closing through this icon skips the saving code in the confirm handler, so the
        // preferences stay as they were.
        iv_dialog_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

            }
        });

        // Each read defaults to 0 when the key has never been written, and the setters below treat
        // 0 like their fallback choice. The application instance is the context for these reads,
        // while the writes use the activity.
        int stage = (int) ADSharedPreferences.get(PTCApplication.instance, "Back_stage", 0);
        int sever = (int) ADSharedPreferences.get(PTCApplication.instance, "jupsh", 0);
        int areaCode = (int) ADSharedPreferences.get(PTCApplication.instance, "isChinaAreCode", 0);
        // These must run after initView, since they check the radio buttons it binds.
        setSelect(stage);
        setSever(sever);
        setAreaCode(areaCode);

        btn_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The ifs are independent, so every checked button writes its key; if two buttons
                // for one key were checked, the later write wins, e.g. dev and sit together leave
                // Back_stage at 4. A key with no checked button keeps its previous value.
                if (famale_dev.isChecked()) {
                    // The values written here match the cases in setSelect, so reopening the
                    // dialog checks the same button.
                    ADSharedPreferences.put(getActivity(), "Back_stage", 1);
                    Toast.makeText(getActivity(), "select:--->dev", Toast.LENGTH_SHORT).show();

                }

                if (famale_tech.isChecked()) {
                    ADSharedPreferences.put(getActivity(), "Back_stage", 2);
                    Toast.makeText(getActivity(), "select:--->tech", Toast.LENGTH_SHORT).show();

                }
                if (famale_pat.isChecked()) {
                    ADSharedPreferences.put(getActivity(), "Back_stage", 3);
                    Toast.makeText(getActivity(), "select:--->pat", Toast.LENGTH_SHORT).show();

                }
                if (famale_sit.isChecked()) {
                    ADSharedPreferences.put(getActivity(), "Back_stage", 4);
                    Toast.makeText(getActivity(), "select:--->sit", Toast.LENGTH_SHORT).show();

                }

                // jupsh takes 1 or 2, the same values setSever maps back to buttons.
                if (famale_jpush.isChecked()) {

                    ADSharedPreferences.put(getActivity(), "jupsh", 1);

                    Toast.makeText(getActivity(), "select:--->jpush", Toast.LENGTH_SHORT).show();

                }
                if (famale_fcm.isChecked()) {
                    ADSharedPreferences.put(getActivity(), "jupsh", 2);

                    Toast.makeText(getActivity(), "select:--->fcm", Toast.LENGTH_SHORT).show();

                }
                // The +1 choice is stored as 2 and +86 as 1, matching the cases in setAreaCode.
                if (famale_utc.isChecked()) {
                    ADSharedPreferences.put(getActivity(), "isChinaAreCode", 2);

                    Toast.makeText(getActivity(), "select:--->+1", Toast.LENGTH_SHORT).show();

                }
                if (famale_china.isChecked()) {
                    ADSharedPreferences.put(getActivity(), "isChinaAreCode", 1);

                    Toast.makeText(getActivity(), "select:--->+86", Toast.LENGTH_SHORT).show();

                }
                // Dismisses after writing, whether or not any value changed.
                dismiss();


            }
        });

        builder.setView(mContentView);
        return builder.create();
    }

    //1=+86  2=+1，默认 +1
    private void setAreaCode(int sever) {
        // Values 0 and 2 both check the +1 button, so an unset key shows +1; any value outside 0
        // to 2 checks nothing.
        switch (sever) {

            case 0:
                famale_utc.setChecked(true);
                break;
            case 1:
                famale_china.setChecked(true);
                break;
            case 2:
                famale_utc.setChecked(true);
                break;
        }
    }

    //1=jpush  2=fcm，默认 fcm
    private void setSever(int stage) {
        // 0 and 2 both check the fcm button; any other value outside the cases leaves both buttons
        // as the layout set them.
        switch (stage) {

            case 0:
                famale_fcm.setChecked(true);
                break;
            case 1:
                famale_jpush.setChecked(true);
                break;
            case 2:
                famale_fcm.setChecked(true);
                break;


        }
    }

    //1=dev  2=tech  3=pat  4=sit，默认 dev
    private void setSelect(int stage) {
        // 0 and 1 both check dev, so an unset key shows dev; a value below 0 or above 4 checks no
        // button in this group.
        switch (stage) {

            case 0:
                famale_dev.setChecked(true);
                break;
            case 1:
                famale_dev.setChecked(true);
                break;
            case 2:
                famale_tech.setChecked(true);
                break;
            case 3:
                famale_pat.setChecked(true);
                break;
            case 4:
                famale_sit.setChecked(true);
                break;

        }
    }

    /**
     * Binds every widget the other methods use; it must run before any of them touch a field, or
     * those fields are still null.
     */
    private void initView(View contentView) {
        tv_dialog_title = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        tv_dialog_tips = (TextView) contentView.findViewById(R.id.tv_dialog_tips);
        iv_dialog_finish = (ImageView) contentView.findViewById(R.id.iv_dialog_finish);
        btn_dialog_confirm = (Button) contentView.findViewById(R.id.btn_dialog_confirm);

        famale_dev = (RadioButton) contentView.findViewById(R.id.famale_dev);
        famale_tech = (RadioButton) contentView.findViewById(R.id.famale_tech);
        famale_pat = (RadioButton) contentView.findViewById(R.id.famale_pat);
        famale_sit = (RadioButton) contentView.findViewById(R.id.famale_sit);
        famale_jpush = (RadioButton) contentView.findViewById(R.id.famale_jpush);
        famale_fcm = (RadioButton) contentView.findViewById(R.id.famale_fcm);
        famale_utc = (RadioButton) contentView.findViewById(R.id.famale_utc);
        famale_china = (RadioButton) contentView.findViewById(R.id.famale_china);
    }


    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is 80% of the display width, e.g. 864 pixels on a 1080-pixel-wide screen, and
        // the height fits the content.
        window.setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws after the
        // activity has saved its state, at the risk of losing the added dialog on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
