/*
 * Lets the user pick a device's PIR sensitivity and writes the choice to the device. It reads the
 * preselected level and the device item from the launching intent, then shows one of three layouts
 * chosen by the CommonUtil device checks: an indoor/outdoor pair with a percentage, a four-level
 * list, or a two-level list. Taps go through onClick to doSetGridview. doSetGridview opens a
 * device session on an IO thread, writes the value and closes the session. On the main thread it
 * then updates the shared DeviceStaustContext cache, redraws the marks through setSelectedHook and
 * sends the parameters to UserManager. For the percentage layout, doGetParm loads the current
 * values from the device when nothing is cached, and doShowDialog collects a new percent before
 * the write.
 */
package com.jalvadex.devicesetting.pirsen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.DeviceStaustContext;
import com.jalvadex.common.dialog.CommonDialogSeekbarConfirm;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.UserManager;
import com.jalvadex.devicesetting.R;
import com.jalvadex.ec.device.DevicePirParam;
import com.jalvadex.ec.device.ECDeviceApi;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles its own clicks: onClick dispatches by view id, so each view registered in doViewUI needs
 * a branch there to have any effect.
 */
public class PirSensitivityActivity extends MyBaseActivity implements View.OnClickListener {
    ImageView ivClickBack;
    TextView tvTitle;
    ECDeviceApi mECDeviceApi;
    ImageView selected_1;
    ImageView selected_2;
    TextView quality1;
    TextView quality2;
    LinearLayout llOld;
    TextView qualityNew2;
    ImageView selectedNew2;
    TextView qualityNew3;
    ImageView selectedNew3;
    TextView qualityNew4;
    ImageView selectedNew4;
    TextView qualityNew5;
    ImageView selectedNew5;
    LinearLayout llNew;
    TextView qualityOutdoor;
    ImageView selectedOutdoor;
    TextView qualityIndoor;
    ImageView selectedIndoor;
    LinearLayout llNewBar;
    /**
     * Level from the intent extra "selected", defaulting to 1; it only sets the first check mark,
     * and later redraws take the level from the device or the click.
     */
    private int selected;
    private DeviceItem mDeviceItem;
    /**
     * Filled in place by getPirParam on the IO thread and read only in onNext on the main thread,
     * after the fetch has finished.
     */
    private DevicePirParam mDevicePirParam;

    TextView tvIndoorPor;
    TextView tvOutdoorPor;
    LinearLayout llSelectedIndoor;
    LinearLayout llSelectedOutdoor;
    /**
     * Track which percentage row is on; switching one row on through checkOutdoor or checkIndoor
     * forces the other flag false.
     */
    private boolean isOpenOutdoor = false;
    private boolean isOpenIndoor = false;
    /**
     * Sensitivity percent for the percentage layout; -1 means no value is known yet, so 75% is
     * displayed and the dialog opens at 75.
     */
    private int mProgress = -1;
    /**
     * Kept as a field so the seekbar listener can dismiss the dialog it belongs to.
     */
    CommonDialogSeekbarConfirm commonDialogSeekbarConfirm;

    private void doViewUI() {
        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
        selected_1 = (ImageView) FindView.getView(this, R.id.selected_2);
        selected_2 = (ImageView) FindView.getView(this, R.id.selected_3);
        quality1 = (TextView) FindView.getView(this, R.id.quality_1);
        quality2 = (TextView) FindView.getView(this, R.id.quality_2);
        llOld = (LinearLayout) FindView.getView(this, R.id.ll_old);
        qualityNew2 = (TextView) FindView.getView(this, R.id.quality_new_2);
        selectedNew2 = (ImageView) FindView.getView(this, R.id.selected_new_2);
        qualityNew3 = (TextView) FindView.getView(this, R.id.quality_new_3);
        selectedNew3 = (ImageView) FindView.getView(this, R.id.selected_new_3);
        qualityNew4 = (TextView) FindView.getView(this, R.id.quality_new_4);
        selectedNew4 = (ImageView) FindView.getView(this, R.id.selected_new_4);
        qualityNew5 = (TextView) FindView.getView(this, R.id.quality_new_5);
        selectedNew5 = (ImageView) FindView.getView(this, R.id.selected_new_5);
        llNew = (LinearLayout) FindView.getView(this, R.id.ll_new);

        //室外
        qualityOutdoor = (TextView) FindView.getView(this, R.id.quality_outdoor);
        selectedOutdoor = (ImageView) FindView.getView(this, R.id.selected_outdoor);
        //室内
        qualityIndoor = (TextView) FindView.getView(this, R.id.quality_indoor);
        selectedIndoor = (ImageView) FindView.getView(this, R.id.selected_indoor);
        llNewBar = (LinearLayout) FindView.getView(this, R.id.ll_new_bar);

        //百分比
        tvIndoorPor = (TextView) FindView.getView(this, R.id.tv_indoor_por);
        tvOutdoorPor = (TextView) FindView.getView(this, R.id.tv_outdoor_por);
        llSelectedIndoor = (LinearLayout) FindView.getView(this, R.id.ll_selected_indoor);
        llSelectedOutdoor = (LinearLayout) FindView.getView(this, R.id.ll_selected_outdoor);


        // Only these views get click handling; the check-mark images are not registered, so taps
        // must land on the text rows or the indoor/outdoor containers.
        ivClickBack.setOnClickListener(this);
        quality1.setOnClickListener(this);
        quality2.setOnClickListener(this);
        qualityNew2.setOnClickListener(this);
        qualityNew3.setOnClickListener(this);
        qualityNew4.setOnClickListener(this);
        qualityNew5.setOnClickListener(this);

        llSelectedIndoor.setOnClickListener(this);
        llSelectedOutdoor.setOnClickListener(this);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_pir_sensitivity;
    }

    @Override
    protected void initView() {
        doViewUI();

        selected = this.getIntent().getIntExtra("selected", 1);
        mDeviceItem = (DeviceItem) this.getIntent().getSerializableExtra("DeviceItem");
        mECDeviceApi = PTCApplication.deviceApi;
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.key_device_motion_sensitivity_pgtitle));

        // Runs before a layout is chosen, so on the percentage layout with nothing cached it shows
        // 75% on the row named by the intent, and the branches below may redraw it.
        setSelectedHook(selected);

        // The percentage check is tested first, so a device that passes both checks gets the
        // indoor/outdoor layout.
        if (CommonUtil.isPirNewDevice(DeviceStaustContext.mDeviceInfo)) {
            llNewBar.setVisibility(View.VISIBLE);
            llOld.setVisibility(View.GONE);
            llNew.setVisibility(View.GONE);
            if (DeviceStaustContext.mPir != null) {
                // mProgress must be set before setSelectedHook, or the row would show 75% instead
                // of the cached percent.
                mProgress = DeviceStaustContext.mPir.percent;
                setSelectedHook(DeviceStaustContext.mPir.user_env);
            } else {
                doGetParm();
            }

        } else if (CommonUtil.isNewDevice(DeviceStaustContext.mDeviceInfo.softVersion)) {
            llOld.setVisibility(View.GONE);
            llNew.setVisibility(View.VISIBLE);
            llNewBar.setVisibility(View.GONE);
        } else {
            llOld.setVisibility(View.VISIBLE);
            llNew.setVisibility(View.GONE);
            llNewBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the current environment and percent from the device on an IO thread; the session is
     * closed in both branches before any result is emitted.
     */
    private void doGetParm() {
        mDevicePirParam = new DevicePirParam();
        // The loading dialog is dismissed in both onNext and onError below.
        this.showDialog("");
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                int status = 0;
                status = ECDeviceApiHelpUitls.openSession();
                if (status == 0) {
                    status = ECDeviceApiHelpUitls.getPirParam(mDeviceItem, mDevicePirParam);
                    PirSensitivityActivity.this.mECDeviceApi.closeSession();
                    if (status == 0) {
                        subscriber.onNext("");
                    } else {
                        subscriber.onError(new Throwable("setting pir Sensitivity fail status = " + status));
                    }
                } else {
                    PirSensitivityActivity.this.mECDeviceApi.closeSession();
                    subscriber.onError(new Throwable("open Session fail status = " + status));
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the cache is left alone and mProgress stays -1, so the 75%
                        // default drawn in initView remains.
                        dismissDialog();
                    }

                    @Override
                    public void onNext(Object o) {
                        dismissDialog();
                        // Caching the whole result in DeviceStaustContext.mPir lets the next
                        // opening of this screen take the cached branch in initView instead of
                        // fetching again; mProgress is set before the redraw so the fetched
                        // percent is shown.
                        DeviceStaustContext.mParamInfo.pir_sensitivity = mDevicePirParam.user_env;
                        mProgress = mDevicePirParam.percent;
                        DeviceStaustContext.mPir = mDevicePirParam;
                        PirSensitivityActivity.this.setSelectedHook(mDevicePirParam.user_env);
                    }
                });
    }


    /**
     * Makes the outdoor row one half of a radio pair: switching it on checks it, unchecks indoor
     * and clears indoor's percent text, while switching it off clears only outdoor's own check and
     * text; the caller writes the percent text, as setSelectedHook does.
     */
    private void checkOutdoor( boolean isOpen){
        isOpenOutdoor = isOpen;
      if(isOpen){
          selectedOutdoor.setImageResource(R.mipmap.devevice_select_on);
          selectedIndoor.setImageResource(R.mipmap.devevice_select_off);
          tvIndoorPor.setText("");
          isOpenIndoor = !(isOpen);
      }else{
          selectedOutdoor.setImageResource(R.mipmap.devevice_select_off);
          tvOutdoorPor.setText("");
      }


    }

    /**
     * Mirror of checkOutdoor with the indoor and outdoor roles swapped.
     */
    private void checkIndoor(boolean isOpen){
        isOpenIndoor = isOpen;
        if(isOpen){
            selectedIndoor.setImageResource(R.mipmap.devevice_select_on);
            selectedOutdoor.setImageResource(R.mipmap.devevice_select_off);
            tvOutdoorPor.setText("");
            isOpenOutdoor = !(isOpen);
        }else{
            selectedIndoor.setImageResource(R.mipmap.devevice_select_off);
            tvIndoorPor.setText("");
        }


    }
    public void setSelectedHook(int selected) {
        if (CommonUtil.isPirNewDevice(DeviceStaustContext.mDeviceInfo)) {
            // Percentage layout: 2 is outdoor and 1 is indoor, other values change nothing; e.g.
            // with mProgress 60 and level 2 the outdoor row shows 60% and indoor is blank.
            if (selected==2) {
                if(mProgress!=-1){
                    tvIndoorPor.setText("");
                    tvOutdoorPor.setText(mProgress+"%");
                }else{
                    tvIndoorPor.setText("");
                    // No percent known yet, so the 75% default is shown.
                    tvOutdoorPor.setText("75%");
                }
                checkOutdoor(true);
            }else if(selected==1){
                if(mProgress!=-1){
                    tvIndoorPor.setText(mProgress+"%");
                    tvOutdoorPor.setText("");
                }else{
                    tvIndoorPor.setText("75%");
                    tvOutdoorPor.setText("");
                }
                checkIndoor(true);
            }

        } else if (CommonUtil.isNewDevice(DeviceStaustContext.mDeviceInfo.softVersion)) {
            // All four marks are hidden first, so a level outside 2 to 5 leaves none marked.
            selectedNew2.setVisibility(View.GONE);
            selectedNew3.setVisibility(View.GONE);
            selectedNew4.setVisibility(View.GONE);
            selectedNew5.setVisibility(View.GONE);
            switch (selected) {
                case 2:
                    selectedNew2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    selectedNew3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    selectedNew4.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    selectedNew5.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            selected_1.setVisibility(View.GONE);
            selected_2.setVisibility(View.GONE);
            // Levels 1 and 2 both mark the first row, 3 marks the second; other values leave both
            // hidden.
            switch (selected) {
                case 1:
                case 2:
                    selected_1.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    selected_2.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Adds nothing beyond the base class.
        super.onCreate(savedInstanceState);

    }

    /**
     * UIType picks the mark to draw, value is what is written, and the write runs only when type
     * is 0x20, which every caller passes.
     */
    private void doSetGridview(final int UIType, final int type, final int value) {
        this.showDialog("");
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                int status = 0;
                if (type == 0x20) {
                    status = ECDeviceApiHelpUitls.openSession();
                    if (status == 0) {
                        if (CommonUtil.isPirNewDevice(DeviceStaustContext.mDeviceInfo)) {
                            // Percentage devices get both mProgress and the environment, so
                            // mProgress must already hold the new percent; both casts keep only
                            // the low eight bits, e.g. 75 passes unchanged.
                            status = ECDeviceApiHelpUitls.setPirParam(mDeviceItem, (byte) mProgress, (byte) value);
                        } else {
                            // Other devices take just the level.
                            status = ECDeviceApiHelpUitls.setPirSensitivity(mDeviceItem, (byte) value);
                        }
                        PirSensitivityActivity.this.mECDeviceApi.closeSession();
                        if (status == 0) {
                            subscriber.onNext("");
                        } else {
                            subscriber.onError(new Throwable("setting pir Sensitivity fail status = " + status));
                        }
                    } else {
                        PirSensitivityActivity.this.mECDeviceApi.closeSession();
                        subscriber.onError(new Throwable("open Session fail status = " + status));
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        // On failure the cache and the marks stay as they were; only the toast
                        // reports it.
                        showToast(mContext.getResources().getString(R.string.key_device_videoaudio_set_tip_fail));
                    }

                    @Override
                    public void onNext(Object o) {
                        dismissDialog();
                        DeviceStaustContext.mParamInfo.pir_sensitivity = (byte) value;
                        // A fresh DevicePirParam replaces the cached one with the values just
                        // written, so a later initView shows them without fetching.
                        DeviceStaustContext.mPir = new DevicePirParam();
                        DeviceStaustContext.mPir.user_env = (byte) value;
                        DeviceStaustContext.mPir.percent = (byte)mProgress;
                        // Redrawn only after the cache update, since setSelectedHook reads
                        // mProgress and the device checks.
                        setSelectedHook(UIType);
                        doPostserver();

                        String mDeviceParm = CommonUtil.parmInfo();
                        UserManager.getInstance().updataParm(mDeviceItem.deviceSn, "", "", mDeviceParm);
                    }
                });
    }

    /**
     * Serialises the current parameter cache with CommonUtil.parmInfo and passes it to UserManager
     * under the device serial number, with empty strings for the other two arguments.
     */
    private void doPostserver(){
        String mDeviceParm = CommonUtil.parmInfo();
        UserManager.getInstance().updataParm(mDeviceItem.deviceSn, "", "", mDeviceParm);
    }
    @Override
    public void onClick(View v) {
        // The two-level rows map to levels 2 and 3 and the four-level rows to 2 through 5, with
        // UIType and value equal; the indoor and outdoor rows open the percent dialog instead of
        // writing directly.
        int id = v.getId();
        if (id == R.id.iv_click_back) {
            finish();
        } else if (id == R.id.quality_1) {
            doSetGridview(2, 0x20, 2);
        } else if (id == R.id.quality_2) {
            doSetGridview(3, 0x20, 3);
        } else if (id == R.id.quality_new_2) {
            doSetGridview(2, 0x20, 2);
        } else if (id == R.id.quality_new_3) {
            doSetGridview(3, 0x20, 3);
        } else if (id == R.id.quality_new_4) {
            doSetGridview(4, 0x20, 4);
        } else if (id == R.id.quality_new_5) {
            doSetGridview(5, 0x20, 5);
        } else if (id == R.id.ll_selected_indoor) {
            doShowDialog(1);
        } else if (id == R.id.ll_selected_outdoor) {
            doShowDialog(2);
        }
    }
    /**
     * Type 1 is indoor and any other type outdoor. The seekbar starts at 75 unless that row shows
     * a percent, which happens only when it is the selected row; e.g. with outdoor at 60%, tapping
     * outdoor opens at 60 but tapping indoor opens at 75, because indoor's text was cleared.
     */
    private void doShowDialog(final int type){
        int doListener = 75;
        String  dertitle ="";
        if(type==1){
            dertitle = mContext.getResources().getString(R.string.key_pir_indoor_sensitivity);
            if (!TextUtils.isEmpty(tvIndoorPor.getText())) {
                doListener = mProgress;
            }
        }else{
            dertitle = mContext.getResources().getString(R.string.key_pir_outdoor_sensitivity);
            if (!TextUtils.isEmpty(tvOutdoorPor.getText())) {
                doListener = mProgress;
            }
        }
        commonDialogSeekbarConfirm = CommonDialogSeekbarConfirm.create(dertitle,doListener);
        commonDialogSeekbarConfirm.show(getSupportFragmentManager(), commonDialogSeekbarConfirm.getTag());
        commonDialogSeekbarConfirm.setOnSeekbarClickListener(new CommonDialogSeekbarConfirm.OnSeekbarClickListener() {
            @Override
            public void onItemSetingClickListener(int progress) {
                // mProgress is stored before the write because doSetGridview sends it for
                // percentage devices; type 1 writes environment 1, otherwise 2.
                mProgress = progress;
                if(type==1){
                    doSetGridview(1, 0x20, 1);
                }else{
                    doSetGridview(2, 0x20, 2);
                }
                // The seekbar dialog closes right away while the write goes on in the background
                // under its own loading dialog.
                commonDialogSeekbarConfirm.dismiss();
            }
        });


    }

}
