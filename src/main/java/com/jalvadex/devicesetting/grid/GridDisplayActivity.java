/*
 * Shows a weekly alarm schedule as a grid of 7 day columns by 12 two-hour rows, loads it from the
 * device, lets the user toggle cells and writes it back to the device and then to the server.
 * initView builds the 84 SetTimeBean cells and the day and time header lists and binds three
 * RecyclerViews. getAlarmPlan then reads the plan on an io thread and marks cells through
 * doSetList. Sliding touches, select-all and save all edit the shared itemList in place and redraw
 * it through GridDisplayAdapter. doSaveTime expands each cell back into two hourly bytes, writes
 * the device plan, then posts the same values with doPostserver before the screen closes.
 */
package com.jalvadex.devicesetting.grid;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.dialog.CommonDialogRed;
import com.jalvadex.common.dialog.CommonDialogConfirm;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.utils.ArrayUtil;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.common.view.RecyclerViewForEmpty;
import com.jalvadex.devicesetting.R;
import com.jalvadex.ec.device.DeviceAlarmPlan;
import com.jalvadex.ec.device.ECDeviceApi;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Listens for sliding touches on the grid and handles clicks on back, confirm and select-all;
 * isCheck is the dirty flag that decides whether leaving the screen asks to save.
 */
public class GridDisplayActivity extends MyBaseActivity implements SlidingCheckLayout.OnSlidingPositionListener, View.OnClickListener {
    RecyclerViewForEmpty rcyContent;
    RecyclerViewForEmpty rcyWeek;
    RecyclerViewForEmpty rcyTime;
    SlidingCheckLayout mSlidingCheckLayout;
    ImageView ivClickBack;
    TextView tvTitle;
    RelativeLayout rlSelectAll;
    ImageView ivSelectImage;
    ImageView ivClickYes;
    /**
     * Filled in place by getPIRAlarmPlan on the io thread and read on the main thread in onNext;
     * its plan rows pass through ArrayUtil.newArray before doSetList reads them.
     */
    final DeviceAlarmPlan plan = new DeviceAlarmPlan();

    private GridDisplayAdapter mGridDisplayAdapter;
    private GridDisplayWeekAdapter mGridDisplayWeekAdapter;
    private GridDisplayTimeAdapter mGridDisplayTimeAdapter;
    /**
     * Cells are in grid order, position = time * 7 + (week - 1), where time is a two-hour block
     * 0..11 and week is 1..7; for example, position 23 is time 3, week 3.
     */
    private List<SetTimeBean> itemList;
    private List<SetTimeBean> itemOldList;
    private List<String> weekList;
    private List<String> timekList;

    private SetTimeBean mSetTimeBean;
    /**
     * Set by any single toggle or by select-all; while it is still false, back closes the screen
     * without offering to save.
     */
    private boolean isCheck = false;
    private DeviceItem mDeviceItem;
    CommonDialogRed mInformationNotice = null;
    ECDeviceApi mECDeviceApi;

    /**
     * Tracks whether every cell is checked and decides which way the select-all button toggles
     * next.
     */
    private boolean isSelectAll = false ;
    /**
     * Recomputed on each save; it stays true when no cell is checked, and then the save is
     * refused.
     */
    private boolean isSelectEmpty = true ;
    /**
     * Looks up the views and routes clicks on back, confirm and select-all to onClick; it must run
     * before initView touches any view.
     */
    private void doViewUI() {
        rcyContent = (RecyclerViewForEmpty) FindView.getView(this, R.id.rcy_content);
        rcyWeek = (RecyclerViewForEmpty) FindView.getView(this, R.id.rcy_week);
        rcyTime = (RecyclerViewForEmpty) FindView.getView(this, R.id.rcy_time);
        mSlidingCheckLayout = (SlidingCheckLayout) FindView.getView(this, R.id.scl);

        ivClickBack = (ImageView) FindView.getView(this, R.id.iv_click_back);
        tvTitle = (TextView) FindView.getView(this, R.id.tv_title);
        rlSelectAll = (RelativeLayout) FindView.getView(this, R.id.rl_select_all);
        ivSelectImage = (ImageView) FindView.getView(this, R.id.iv_select_image);

        ivClickYes = (ImageView) FindView.getView(this, R.id.iv_click_yes);
        ivClickBack.setOnClickListener(this);
        rlSelectAll.setOnClickListener(this);
        ivClickYes.setOnClickListener(this);
    }
    @Override
    protected int setLayoutId() {
        return R.layout.activity_grid_display;
    }

    @Override
    protected void initView() {
        doViewUI();
        // The device identity used for the device read and write and for the server update.
        mDeviceItem = (DeviceItem) getIntent().getSerializableExtra("DeviceItem");

        tvTitle.setVisibility(View.VISIBLE);
        ivClickYes.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getText(R.string.key_device_alerttime_pgtitle));

        // Shared device API, used here only to close the session after each helper call.
        mECDeviceApi = PTCApplication.deviceApi;
        doInitViewUI();

    }

    /**
     * Builds the cell and label lists, binds the three grids, then starts loading the device plan.
     */
    private void doInitViewUI() {
        itemList = new ArrayList<>();
        weekList = new ArrayList<>();
        timekList = new ArrayList<>();
        // The outer loop is the time block and the inner loop the weekday, so each run of 7 items
        // fills one grid row; every cell starts unchecked until the device plan arrives.
        for (int i = 0; i < 12; i++) {
            for (int a = 0; a < 7; a++) {
                mSetTimeBean = new SetTimeBean();
                mSetTimeBean.setTime(i);
                mSetTimeBean.setCheck(false);
                mSetTimeBean.setWeek(a+1);
                itemList.add(mSetTimeBean);
            }
        }

        // Sunday comes first, so week value 1 lines up with the Sunday column.
        weekList.add(getString(R.string.key_device_alerttime_sun));
        weekList.add(getString(R.string.key_device_alerttime_mon));
        weekList.add(getString(R.string.key_device_alerttime_tue));
        weekList.add(getString(R.string.key_device_alerttime_wed));
        weekList.add(getString(R.string.key_device_alerttime_thu));
        weekList.add(getString(R.string.key_device_alerttime_fri));
        weekList.add(getString(R.string.key_device_alerttime_sat));
        // Thirteen labels from 00:00 to 24:00 in two-hour steps mark the edges of the twelve rows;
        // i = 4 gives 8, padded to "08:00", while i = 5 gives "10:00".
        for (int i = 0; i < 13; i++) {
            if (i*2<10){
                timekList.add("0"+i*2+":00");
            }else {
                timekList.add(i*2+":00");
            }

        }

        rcyWeek.setLayoutManager(new GridLayoutManager(mContext, 7));
        rcyWeek.setNestedScrollingEnabled(false);
        mGridDisplayWeekAdapter = new GridDisplayWeekAdapter(mContext, R.layout.item_grid_display, weekList);
        rcyWeek.setAdapter(mGridDisplayWeekAdapter);



        // One column, so the time labels stack vertically beside the grid rows.
        rcyTime.setLayoutManager(new GridLayoutManager(mContext, 1));
        rcyTime.setNestedScrollingEnabled(false);
        mGridDisplayTimeAdapter = new GridDisplayTimeAdapter(mContext, R.layout.item_grid_display, timekList);
        rcyTime.setAdapter(mGridDisplayTimeAdapter);

        // Seven columns match the seven beans added per time block, so each row is one two-hour
        // slot across the week.
        rcyContent.setLayoutManager(new GridLayoutManager(mContext, 7));
        rcyContent.setNestedScrollingEnabled(false);
        mGridDisplayAdapter = new GridDisplayAdapter(mContext, R.layout.item_grid_display, itemList);
        rcyContent.setAdapter(mGridDisplayAdapter);
        mSlidingCheckLayout.setOnSlidingPositionListener(this);

        // Loading starts only once the adapters exist, because onNext refreshes
        // mGridDisplayAdapter.
        getAlarmPlan();
    }


    public void getAlarmPlan() {

        showDialog("");
        // The device session is opened and closed on the io thread; a failed read reaches onError
        // with its status.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                ECDeviceApiHelpUitls.openSession();
                int status = ECDeviceApiHelpUitls.getPIRAlarmPlan(mDeviceItem, plan);
                mECDeviceApi.closeSession();
                // Status 0 is the only success; any other status reaches onError, which shows a
                // failure toast and closes the screen.
                if (status == 0) {
                    subscriber.onNext("");
                } else {
                    subscriber.onError(new Throwable("get alarm plan fail status = " + status));
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        LogUtil.d("sander","\u83b7\u53d6\u5230\u7ebf\u7a0b ==\u300b"  +Thread.currentThread().getName());
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        showToast(getString(R.string.toast_setting_getinfo_fail));
                        finish();
                    }

                    @Override
                    public void onNext(Object o) {
                        dismissDialog();
                        // hourTime gives an hour offset; a negative offset gets the 168 hours of a
                        // week added, e.g. -3 becomes 165, before ArrayUtil.newArray builds the 7
                        // by 24 array that doSetList reads.
                        int hour = TimeUtils.hourTime();
                        if (hour < 0) {
                            hour = hour + 168;
                        }
                        byte[][] WeekArry = ArrayUtil.newArray(plan.plan, hour);
                        doSetList(WeekArry);
                        // Records the cell state as loaded from the device, after doSetList has
                        // marked it.
                        itemOldList = new ArrayList<>();
                        itemOldList.clear();
                        itemOldList.addAll(itemList);
                        doInitData();
                    }
                });
    }

    /**
     * Marks a cell checked when either hour of its two-hour block is 1 in that day's row; e.g.
     * weekArry[2][7] == 1 falls in the block a = 6, so the cell with week 3 and time 3 is checked.
     * It only sets and never clears, so it relies on every cell starting unchecked.
     */
    private void doSetList(byte[][] weekArry) {
        for (int i = 0; i < 7; i++) {
            for (int a = 0; a < 24; a += 2) {
                if (weekArry[i][a] == 1 || weekArry[i][a + 1] == 1) {
                    // Scans all cells for the matching week and time instead of computing the
                    // position directly.
                    for (int s = 0; s < itemList.size(); s++) {
                        if (itemList.get(s).getWeek() == i + 1 && itemList.get(s).getTime() == a / 2) {
                            itemList.get(s).setCheck(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws the grid and syncs the select-all icon with the loaded state.
     */
    private void doInitData() {
        mGridDisplayAdapter.refresh(itemList);
        doALLUI() ;

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Flips the single touched cell, marks the screen dirty and updates the select-all icon, since
     * one flip can complete or break a full selection.
     */
    @Override
    public void onSlidingPosition(int position) {
        boolean ischeck = itemList.get(position).isCheck();
        itemList.get(position).setCheck(!ischeck);
        mGridDisplayAdapter.refresh(itemList);
        isCheck = true;
        doALLUI() ;
    }

    /**
     * isSelectAll becomes true only when no cell is unchecked; the loop stops at the first
     * unchecked cell.
     */
    private void doALLUI() {
        boolean isAllcheck = true ;
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).isCheck()==false){
                isAllcheck = false ;
                break;
            }
        }
        if (isAllcheck==false){
            isSelectAll = false ;
            ivSelectImage.setImageResource(R.mipmap.devevice_select_off);
        }else {
            isSelectAll = true ;
            ivSelectImage.setImageResource(R.mipmap.devevice_select_on);
        }
    }

    @Override
    public void onSlidingRangePosition(int startPosition, int endPosition) {
        boolean ischeck = itemList.get(endPosition).isCheck();
        itemList.get(endPosition).setCheck(!ischeck);
        mGridDisplayAdapter.refresh(itemList);
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    /**
     * With no edits the screen just closes; otherwise a dialog offers to discard or to save.
     */
    private void doBack() {
        for (int i = 0; itemOldList != null && i < itemList.size(); i++) {
            if (itemList.get(i).isCheck() != itemOldList.get(i).isCheck()) {
                break;
            }
        }
        if (isCheck == false) {
            finish();
        } else {
            // The first listener answers "no" and closes without saving; the second answers "yes"
            // and saves.
            mInformationNotice = CommonDialogRed.create(mContext.getResources().getString(R.string.toast_alert_time_save),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // doSaveTime may stop early and show the minimum-selection dialog, in
                            // which case this screen stays open.
                            doSaveTime();
                            mInformationNotice.dismiss();
                        }
                    }, mContext.getResources().getString(R.string.alert_common_no),
                    mContext.getResources().getString(R.string.alert_common_yes));
            mInformationNotice.show(getSupportFragmentManager(), mInformationNotice.getTag());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_click_back) {
            doBack();
        } else if (v.getId() == R.id.iv_click_yes) {
            doSaveTime();
        } else if (v.getId() == R.id.rl_select_all) {
            selectAll();
        }
    }
    /**
     * Marks the screen dirty and flips between all checked and all unchecked, based on the current
     * isSelectAll.
     */
    private void selectAll() {
        isCheck = true ;
        if (isSelectAll==true){
            isSelectAll = false ;
            ivSelectImage.setImageResource(R.mipmap.devevice_select_off);
            doSetALL(false);
        }else {
            isSelectAll = true ;
            doSetALL(true);
            ivSelectImage.setImageResource(R.mipmap.devevice_select_on);
        }

    }

    /**
     * The parameter hides the isCheck field, so only the cells change and are redrawn; the dirty
     * flag is left alone.
     */
    private void doSetALL(boolean isCheck) {
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).setCheck(isCheck);
        }
        mGridDisplayAdapter.refresh(itemList);
    }

    /**
     * Converts the cells back to hourly bytes, refuses an empty schedule, writes the plan to the
     * device and, on success, posts it to the server.
     */
    public void doSaveTime() {
        final DeviceAlarmPlan malarmPlan = new DeviceAlarmPlan();
        byte numTArray[][] = new byte[7][12];
        isSelectEmpty = true ;

        // Each cell's state lands in numTArray[week - 1][time]; every cell has exactly one
        // matching slot, so all 84 slots are set.
        for (int i = 0; i < itemList.size(); i++) {
            for (int a = 0; a < 7; a++) {
                for (int s = 0; s < 12; s++) {
                    if (itemList.get(i).getTime() == s && itemList.get(i).getWeek() == a + 1) {
                        numTArray[a][s] = itemList.get(i).isCheck() == true ? (byte) 1 : (byte) 0;
                    }
                }
            }
        }

        // Each two-hour block becomes two equal hourly bytes; e.g. numTArray[0][3] == 1 sets
        // numArray[0][6] and numArray[0][7].
        byte numArray[][] = new byte[7][24];
        for (int t = 0; t < numTArray.length; t++) {
            for (int a = 0; a < numTArray[t].length; a++) {
                if (numTArray[t][a] == 1) {
                    numArray[t][a * 2] = 1;
                    numArray[t][a * 2 + 1] = 1;
                    isSelectEmpty = false ;
                } else {
                    numArray[t][a * 2] = 0;
                    numArray[t][a * 2 + 1] = 0;
                }
            }
        }
        // With no cell checked, nothing is sent and a dialog says at least one period is required.
        if (isSelectEmpty==true){
            CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_alert_time_minimum_require),null).
            show(getSupportFragmentManager(), "");
            return;
        }else {
            // This write offset mirrors the read offset in getAlarmPlan: for the same hourTime the
            // two always sum to 168. For example, 5 reads with 5 and writes with 163, and -3 reads
            // with 165 and writes with 3.
            int hour = TimeUtils.hourTime();
            if (hour < 0) {
                hour = -hour;
            } else {
                hour = 168 - hour;
            }
            byte[][] WeekArry = ArrayUtil.newArray(numArray, hour);
            // Only the seven row references are copied into the new plan.
            for (int i = 0; i < 7; i++) {
                malarmPlan.plan[i] = WeekArry[i];
            }
            showDialog("");
            // The device write runs on an io thread and counts as success only when the status is
            // 0; the server update follows only after a successful device write.
            Observable.just("").map(new Func1<String, Boolean>() {
                @Override
                public Boolean call(String s) {
                    ECDeviceApiHelpUitls.openSession();
                    int status = ECDeviceApiHelpUitls.setPIRAlarmPlan(mDeviceItem, malarmPlan);
                    mECDeviceApi.closeSession();
                    return (status == 0);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            showToast(e+"");
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            // On success the loading dialog stays up, and doPostserver's callbacks
                            // close the screen.
                            if (aBoolean) {
                                doPostserver(malarmPlan);
                            } else {
                                dismissDialog();
                                showToast(getString(R.string.key_device_videoaudio_set_tip_fail));
                            }

                        }
                    });
        }


    }

    /**
     * Flattens the plan row by row into one string of 168 decimal values, day 0 hour 0 first; e.g.
     * plan[0][0] = 1 and plan[0][1] = 0 start it with "10". The string is sent with the device
     * serial, and the screen closes whether the server accepts it or fails.
     */
    private void doPostserver(DeviceAlarmPlan malarmPlan) {
        String outputStr = "";
        for (int i = 0; i < 7; i++) {
            for (int a = 0; a < 24; a++) {
                outputStr = outputStr + malarmPlan.plan[i][a];
            }
        }
        RetrofitUtils.getInstance()
                .create(MainPageApi.class)
                .updateParams(mDeviceItem.deviceSn, "", outputStr, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel>() {
                    @Override
                    public void _onNext(ApiModel t) {
                        finish();
                    }

                    @Override
                    public void _onError(String msg) {
                        finish();
                        dismissDialog();
                    }
                });
    }
}
