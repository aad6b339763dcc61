/*
 * Lets the user view and edit a device's seven-day plan of hourly flags, where each day is a
 * 24-byte row and 1 marks an active hour. initView binds the views, then initData sets up one
 * every-day model and seven per-day models and loads the device plan on an io thread. The loaded
 * rows are shown on the main thread, either as one shared range or as a range per day. Tapping the
 * repeat row or a weekday row sets currentDayModel and opens a wheel dialog that edits that model.
 * Saving turns the models back into seven rows, writes them to the device, and closes the screen
 * on success.
 */
package com.jalvadex.devicesetting.grid;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.utils.ArrayUtil;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.TimeUtils;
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
 * Acts as its own click and checkbox listener, so onClick and onCheckedChanged dispatch on view
 * ids. Day indexes are 0 for Sunday and 1 to 6 for Monday to Saturday, in both dispatchers and in
 * setweakDay.
 */
public class NewAlarmTimeActivity extends MyBaseActivity implements   CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    ImageView ivBarBack, iv_bar_save;
    TextView tvBarTitle;
    private DeviceItem mDeviceItem;
    ECDeviceApi mECDeviceApi;
    LinearLayout repeat_layout, sun_layout, mon_layout, tues_layout, wed_layout, thur_layout, fri_layout, sat_layout, custom_layout;
    CheckBox mon_checkbox,tues_checkbox,wed_checkbox,thur_checkbox,fri_checkbox,sat_checkbox, sun_checkbox;
    TextView everyday_textview,mon_textView, tues_textview, wed_textview, thur_textview, fri_textview, sat_textview, sun_textview;
    /**
     * Boxed flag. setEveryDayModel sets it true; setEveryDay, or a load that finds differing days,
     * sets it false. on_save reads it to choose between writing everyDayModel to every day or each
     * day's own model.
     */
    private Boolean isEveryDay;
    private LayoutInflater inflater;
    private AlertDialog alertDialog;
    /**
     * Filled on the io thread by getPIRAlarmPlan and read back in onNext on the main thread. It is
     * used only for loading; saving builds a new plan.
     */
    final DeviceAlarmPlan plan = new DeviceAlarmPlan();
    private WheelView pre_hour;
    private WheelView nex_hour;
    private List<String> hourList;
    private List<String> minList;
    private RelativeLayout dialogCancelButton;
    private RelativeLayout dialogSureButton;
    private int currentDayModel = -1; //  -1 代表没选中  0-6 星期表示选中
    /**
     * Range used when the same hours apply to every day. Its nex_hour is the last included hour,
     * not the end hour shown on screen.
     */
    private SDTimeModel everyDayModel;
    /**
     * Seven per-day models indexed by day, with 0 being Sunday. setWeakDays replaces the whole
     * list after a load.
     */
    private List<SDTimeModel> weakDays;
    private boolean isGetData = true;
    private int tolerant_per = 0;     //全部取消勾选时还原到之前的小时值
    private int tolerant_next = 23;


    /**
     * Must run before anything touches the widget fields, because initView and setEveryDayModel
     * use them directly. The back, save, repeat and weekday rows all route to onClick.
     */
    private void doViewUI() {
        ivBarBack = (ImageView) FindView.getView(this, R.id.iv_bar_back);
        iv_bar_save = (ImageView) FindView.getView(this, R.id.iv_bar_add);
        tvBarTitle = (TextView) FindView.getView(this, R.id.tv_bar_title);
        repeat_layout = (LinearLayout) FindView.getView(this, R.id.repeat_time_layout);
        custom_layout = (LinearLayout) FindView.getView(this, R.id.custom_time_layout);
        everyday_textview = (TextView) FindView.getView(this, R.id.everyday_textview);
        mon_checkbox = (CheckBox) FindView.getView(this, R.id.mon_checkbox);
        mon_textView = (TextView) FindView.getView(this, R.id.mon_textview);
        tues_checkbox = (CheckBox) FindView.getView(this, R.id.tues_checkbox);
        tues_textview = (TextView) FindView.getView(this, R.id.tues_textview);
        wed_checkbox = (CheckBox) FindView.getView(this, R.id.wed_checkbox);
        wed_textview = (TextView) FindView.getView(this, R.id.wed_textview);
        thur_checkbox = (CheckBox) FindView.getView(this, R.id.thur_checkbox);
        thur_textview = (TextView) FindView.getView(this, R.id.thur_textview);
        fri_checkbox = (CheckBox) FindView.getView(this, R.id.fri_checkbox);
        fri_textview = (TextView) FindView.getView(this, R.id.fri_textview);
        sat_checkbox = (CheckBox) FindView.getView(this, R.id.sat_checkbox);
        sat_textview = (TextView) FindView.getView(this, R.id.sat_textview);
        sun_checkbox = (CheckBox) FindView.getView(this, R.id.sun_checkbox);
        sun_textview = (TextView) FindView.getView(this, R.id.sun_textview);

        mon_layout = (LinearLayout) FindView.getView(this, R.id.mon_layout);
        tues_layout = (LinearLayout) FindView.getView(this, R.id.tues_layout);
        wed_layout = (LinearLayout) FindView.getView(this, R.id.wed_layout);
        thur_layout = (LinearLayout) FindView.getView(this, R.id.thur_layout);
        fri_layout = (LinearLayout) FindView.getView(this, R.id.fri_layout);
        sat_layout = (LinearLayout) FindView.getView(this, R.id.sat_layout);
        sun_layout = (LinearLayout) FindView.getView(this, R.id.sun_layout);

        ivBarBack.setOnClickListener(this);
        repeat_layout.setOnClickListener(this);
        mon_layout.setOnClickListener(this);
        tues_layout.setOnClickListener(this);
        wed_layout.setOnClickListener(this);
        thur_layout.setOnClickListener(this);
        fri_layout.setOnClickListener(this);
        sat_layout.setOnClickListener(this);
        sun_layout.setOnClickListener(this);
        iv_bar_save.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_new_alarm_time;
    }

    /**
     * Registers the checkbox listeners before initData, so any checkbox change made while loading
     * also runs onCheckedChanged. initData ends with an asynchronous load, so the device values
     * are rendered later, on the main thread.
     */
    @Override
    protected void initView() {
        doViewUI();
        mDeviceItem = (DeviceItem) getIntent().getSerializableExtra("DeviceItem");
        mECDeviceApi = PTCApplication.deviceApi;
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.time_interval_picker_layout,null);
        tvBarTitle.setText(getResources().getText(R.string.key_device_alert_period));
        CommonUtil.titleTextSize(tvBarTitle, mContext);
        iv_bar_save.setVisibility(View.VISIBLE);
        iv_bar_save.setImageResource(R.drawable.icon_bar_ok);
        everyday_textview.setText("");
        mon_textView.setText("");
        tues_textview.setText("");
        wed_textview.setText("");
        thur_textview.setText("");
        fri_textview.setText("");
        sat_textview.setText("");
        sun_textview.setText("");
        mon_checkbox.setOnCheckedChangeListener(this);
        tues_checkbox.setOnCheckedChangeListener(this);
        wed_checkbox.setOnCheckedChangeListener(this);
        thur_checkbox.setOnCheckedChangeListener(this);
        fri_checkbox.setOnCheckedChangeListener(this);
        sat_checkbox.setOnCheckedChangeListener(this);
        sun_checkbox.setOnCheckedChangeListener(this);
        initData();
        TimeUtils.hourTime();
    }
    /**
     * Starts in every-day mode. setEveryDayModel(null) clears the weekday rows and sets isEveryDay
     * true without touching everyDayModel or its text. The seven day models default to an
     * unselected 0..23 until the device plan replaces them.
     */
    public void initData (){
        everyDayModel = new SDTimeModel(0,23);
        everyDayModel.isSelected = true;
        setEveryDayModel(null);
        weakDays = new ArrayList<>();
        for(int i =0 ; i < 7; i++){
            SDTimeModel model = new SDTimeModel(0, 23);
            model.isSelected = false;
            weakDays.add(model);
        }
        getAlarmPlan();
    }
    /**
     * Every outcome dismisses the progress dialog. A failed read ends the activity, so editing
     * never continues on the defaults after a failed load.
     */
    public void getAlarmPlan(){
        showDialog("");
        // The session is opened and closed around the read on the io thread. A nonzero status goes
        // to onError, which tells the user and closes the screen.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                ECDeviceApiHelpUitls.openSession();
                int status = ECDeviceApiHelpUitls.getPIRAlarmPlan(mDeviceItem,plan);
                mECDeviceApi.closeSession();
                if(status == 0){
                    subscriber.onNext("");
                }else{
                    subscriber.onError(new Throwable("get alarm plan fail status = " + status));
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        LogUtil.d("sander", "获取到线程 ==》" + Thread.currentThread().getName());
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        showToast(getString(R.string.toast_setting_getinfo_fail));
                        finish();
                    }

                    // Chooses between the every-day view and the per-day view. isEveryDay is still
                    // true from initData here, and the loop only ever clears it. An unselected
                    // day, or a day whose range differs from the previous day's, drops to per-day
                    // mode.
                    @Override
                    public void onNext(Object o) {
                        dismissDialog();
                        List<SDTimeModel> list = new ArrayList<>();
                        int h =TimeUtils.hourTime();
                        // A negative hour value gets 168 added, the number of hours in a week,
                        // before ArrayUtil.newArray splits the plan into rows. For example, -3
                        // becomes 165 and 5 stays 5. on_save maps the same inputs to 3 and 163, so
                        // each pair sums to 168.
                        if (h<0){
                            h = (168+h);
                        }
                        byte[][] WeekArry = ArrayUtil.newArray(plan.plan, h);
                        // Row i becomes day i of the view, so row 0 is shown as Sunday.
                        for (int i = 0; i < 7; i++) {
                            final byte[] pp = WeekArry[i];
                            SDTimeModel model = new SDTimeModel(pp);
                            // list.size() equals i at this point, so list.get(i - 1) is the
                            // previous day.
                            if(list.size()>0) {
                                SDTimeModel pre_model = (SDTimeModel)list.get(i - 1);
                                if (model.isSelected == false) {
                                    isEveryDay = false;
                                }
                                if (model.pre_hour != pre_model.pre_hour || model.nex_hour != pre_model.nex_hour) {
                                    isEveryDay = false;
                                }
                            } else if(model.isSelected == false){
                                isEveryDay = false;
                            }
                            list.add(model);
                        }
                        // The first day's range stands for all seven days. It also becomes the
                        // fallback range that doGetAllCheck restores.
                        if (isEveryDay){
                            setEveryDayModel(list.get(0));
                            tolerant_per = list.get(0).pre_hour;
                            tolerant_next = list.get(0).nex_hour;
                        }else {
                            setWeakDays(list);
                        }
                    }
                });
    }

    public void onBack(){
        this.finish();
    }
    public void on_repeat_time(){
        showTimePicker();
    }
    /**
     * Builds a new dialog on every call. The start wheel lists 0..23 and the end wheel lists
     * 1..24. So a start index equals the start hour, while an end index is one less than the end
     * hour shown. Both wheels start from everyDayModel when currentDayModel is -1, otherwise from
     * that day's model.
     */
    public void showTimePicker(){
        alertDialog = new android.support.v7.app.AlertDialog.Builder(NewAlarmTimeActivity.this,R.style.MyDatePickerDialogTheme).create();
        alertDialog.show();
        final Window window = alertDialog.getWindow();
        window.setContentView(R.layout.time_interval_picker_layout);
        //设置属性
        window.setLayout(  RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
        window.setWindowAnimations(R.style.AnimBottom); //动画效果
        pre_hour = (WheelView)window.findViewById(R.id.pre_hour);
        nex_hour = (WheelView)window.findViewById(R.id.nex_hour);
        NumericWheelAdapter pre_Hour_adapter = new NumericWheelAdapter(0, 23);  //创建小时适配器
        pre_hour.setAdapter(pre_Hour_adapter);
        NumericWheelAdapter next_hour_adapter = new NumericWheelAdapter(1, 24);
        nex_hour.setAdapter(next_hour_adapter);
        SDTimeModel current_day_time_model ;
        if(currentDayModel < 0){
            current_day_time_model = everyDayModel;
        } else {
            current_day_time_model = weakDays.get(currentDayModel);
        }
        pre_hour.setCurrentItem(current_day_time_model.pre_hour);
        nex_hour.setCurrentItem(current_day_time_model.nex_hour);
        pre_hour.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
            }
        });
        nex_hour.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
            }
        });

        dialogCancelButton = (RelativeLayout) window.findViewById(R.id.time_picker_cancel);
        dialogSureButton = (RelativeLayout) window.findViewById(R.id.time_picker_sure);
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取消按钮点击事件
                alertDialog.dismiss();
            }
        });
        //确定按钮

        dialogSureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  // Confirming compares the start hour with the shown end hour. If the start is
                  // later, nothing is stored and the dialog stays open; for example, start 22 with
                  // end index 5 (showing 06). The stored nex_hour is the raw end index, which is
                  // the last included hour. Start 8 with an end showing 18 stores 8 and 17,
                  // displayed as 08:00 ~ 18:00.
                  int hour_star = pre_hour.getCurrentItem();
                  int hour_end = nex_hour.getCurrentItem()+1;           //nex_hour是以0开始，之间差1个小时
                  if (hour_star <= hour_end) {
                      // Every-day edits also update the fallback range, so clearing all weekday
                      // boxes later brings back this range.
                      if(currentDayModel<0) {
                          everyDayModel.pre_hour = pre_hour.getCurrentItem();
                          everyDayModel.nex_hour = nex_hour.getCurrentItem();
                          tolerant_per = pre_hour.getCurrentItem();
                          tolerant_next = nex_hour.getCurrentItem();
                          isGetData =false;
                          setEveryDayModel(everyDayModel);
                      }else {   //代表选中的是星期
                          SDTimeModel model = weakDays.get(currentDayModel);
                          model.pre_hour = pre_hour.getCurrentItem();  //获取滚轮的值修改小时数据
                          model.nex_hour = nex_hour.getCurrentItem();
                          // Marks the day selected, checks its box and leaves every-day mode, so
                          // on_save then writes the days one by one.
                          setweakDay(currentDayModel, true, true);
                      }
                      alertDialog.dismiss();
                  }
            }
        });
    }

    /**
     * Sets the day that the dialog's confirm button writes into, then opens the dialog.
     */
    public void onSelectedRepeatTimeLayout(int day){
        SDTimeModel model = weakDays.get(day);
        currentDayModel = day;
        on_repeat_time();
    }
    /**
     * Builds all seven 24-byte rows on the caller thread, then writes them on an io thread. In
     * every-day mode a selected copy of everyDayModel fills every row. Otherwise each day uses its
     * own model, and an unselected day gives a row of zeros.
     */
    public void on_save(){
       final DeviceAlarmPlan malarmPlan = new DeviceAlarmPlan();
        final byte[][] numArray = new byte[7][24]; //字节数组操作

        if(isEveryDay) {
            SDTimeModel mDayModel = new SDTimeModel(everyDayModel.pre_hour,everyDayModel.nex_hour);
            mDayModel.isSelected = true;
            for (int i=0; i<7; i++) {
                numArray[i] = mDayModel.toPan();
            }
        }else {
            for (int i =0; i<7; i++) {
                SDTimeModel model = weakDays.get(i);
                numArray[i] = model.toPan();
            }
        }
        // Maps the hour value differently from the load path. A negative value becomes its
        // absolute value, and any other value becomes 168 minus it. For example, -3 gives 3 and 5
        // gives 163.
        int h = TimeUtils.hourTime();
        if ( h < 0 ){
            h = -h;
        }else {
            h = 168-h;
        }
        byte[][] WeekArry = ArrayUtil.newArray(numArray, h);
        // Each computed row replaces the matching row of the new plan, so nothing from the loaded
        // plan carries over.
        for(int i=0; i<7; i++){
            malarmPlan.plan[i] = WeekArry[i];
        }
        showDialog("");
        // A nonzero status arrives in onNext as false, which keeps the screen open and shows a
        // failure toast. An exception thrown by the device call reaches onError and shows its
        // text. Only a successful write closes the activity.
        Observable.just("").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                ECDeviceApiHelpUitls.openSession();
                int status = ECDeviceApiHelpUitls.setPIRAlarmPlan(mDeviceItem,malarmPlan);
                mECDeviceApi.closeSession();
                return status == 0;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        showToast(e+"");
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        dismissDialog();
                        if (aBoolean) {
                            finish();
                        } else {
                            showToast(getString(R.string.key_device_videoaudio_set_tip_fail));
                        }
                    }
                });
    }


    /**
     * The repeat row resets currentDayModel to -1, so the dialog edits everyDayModel. Each weekday
     * row passes its day index, with Sunday as 0.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_bar_back) {
            onBack();
        } else if (id == R.id.repeat_time_layout) {
            currentDayModel = -1;
            on_repeat_time();
        } else if (id == R.id.mon_layout) {
            onSelectedRepeatTimeLayout(1);
        } else if (id == R.id.tues_layout) {
            onSelectedRepeatTimeLayout(2);
        } else if (id == R.id.wed_layout) {
            onSelectedRepeatTimeLayout(3);
        } else if (id == R.id.thur_layout) {
            onSelectedRepeatTimeLayout(4);
        } else if (id == R.id.fri_layout) {
            onSelectedRepeatTimeLayout(5);
        } else if (id == R.id.sat_layout) {
            onSelectedRepeatTimeLayout(6);
        } else if (id == R.id.sun_layout) {
            onSelectedRepeatTimeLayout(0);
        } else if (id == R.id.iv_bar_add) {
            on_save();
        }
    }
    /**
     * Renders each loaded day through setweakDay with isNead true. This leaves every-day mode and
     * clears the every-day text, so only the per-day rows show.
     */
    public void setWeakDays(List<SDTimeModel> weakDays){
        int hour = TimeUtils.hourTime();
        for(int i=0; i<7; i++){
            SDTimeModel model = this.weakDays.get(i);
            model.pre_hour +=hour;
        }
        this.weakDays = weakDays;
        for (int i = 0 ; i < 7; i ++){
            SDTimeModel model = this.weakDays.get(i);
            setweakDay(i,model.isSelected,true);
        }
    }
    /**
     * Stores the selection on the model and mirrors it on that day's text and checkbox. A selected
     * day shows its range; an unselected day shows nothing. isNead true also leaves every-day
     * mode. A checkbox change here re-enters onCheckedChanged, which calls this again with the
     * same state and then runs doGetAllCheck. CompoundButton only notifies when the state actually
     * changes, so the repeat stops there. A day outside 0..6 throws from weakDays.get.
     */
    public void setweakDay(int  day, boolean bSelected, boolean isNead){
        if(isNead){
            setEveryDay(false);
        }
        SDTimeModel model = weakDays.get(day);
        model.isSelected =bSelected;
        switch (day){
            case 0:
                if (bSelected){
                    sun_textview.setText(model.toString());
                    sun_checkbox.setChecked(true);
                }else {
                    sun_textview.setText("");
                    sun_checkbox.setChecked(false);
                }
                break;
            case 1:
                if (bSelected){
                    mon_textView.setText(model.toString());
                    mon_checkbox.setChecked(true);
                }else {
                    mon_textView.setText("");
                    mon_checkbox.setChecked(false);
                }
                break;
            case 2:
                if (bSelected){
                    tues_textview.setText(model.toString());
                    tues_checkbox.setChecked(true);
                }else {
                    tues_textview.setText("");
                    tues_checkbox.setChecked(false);
                }
                break;
            case 3:
                if (bSelected){
                    wed_textview.setText(model.toString());
                    wed_checkbox.setChecked(true);
                }else {
                    wed_textview.setText("");
                    wed_checkbox.setChecked(false);
                }
                break;
            case 4:
                if (bSelected){
                    thur_textview.setText(model.toString());
                    thur_checkbox.setChecked(true);
                }else {
                    thur_textview.setText("");
                    thur_checkbox.setChecked(false);
                }
                break;
            case 5:
                if (bSelected){
                    fri_textview.setText(model.toString());
                    fri_checkbox.setChecked(true);
                }else {
                    fri_textview.setText("");
                    fri_checkbox.setChecked(false);
                }
                break;
            case 6:
                if (bSelected){
                    sat_textview.setText(model.toString());
                    sat_checkbox.setChecked(true);
                }else {
                    sat_textview.setText("");
                    sat_checkbox.setChecked(false);
                }
                break;
        }

    }

    /**
     * Runs for user taps and for programmatic setChecked calls alike. After the day is updated,
     * doGetAllCheck falls back to every-day mode once no box is left checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.mon_checkbox) {
            setweakDay(1, isChecked, true);
        } else if (id == R.id.tues_checkbox) {
            setweakDay(2, isChecked, true);
        } else if (id == R.id.wed_checkbox) {
            setweakDay(3, isChecked, true);
        } else if (id == R.id.thur_checkbox) {
            setweakDay(4, isChecked, true);
        } else if (id == R.id.fri_checkbox) {
            setweakDay(5, isChecked, true);
        } else if (id == R.id.sat_checkbox) {
            setweakDay(6, isChecked, true);
        } else if (id == R.id.sun_checkbox) {
            setweakDay(0, isChecked, true);
        }
        doGetAllCheck();
    }
    /**
     * Builds a new selected every-day model from the tolerant range instead of reusing
     * everyDayModel. For example, after loading an every-day plan of 8..17, checking and then
     * unchecking one weekday shows 08:00 ~ 18:00 again.
     */
    private void doGetAllCheck(){
        if (!mon_checkbox.isChecked() && !tues_checkbox.isChecked() && !wed_checkbox.isChecked() && !thur_checkbox.isChecked()
                && !fri_checkbox.isChecked() && !sat_checkbox.isChecked() && !sun_checkbox.isChecked()){
            everyDayModel = new SDTimeModel(tolerant_per,tolerant_next);
            everyDayModel.isSelected = true;
            setEveryDayModel(everyDayModel);
        }
    }
    /**
     * With null, the current everyDayModel is kept: the weekday rows are cleared and isEveryDay is
     * set, but the every-day text is left alone. Unchecking a checked box here fires
     * onCheckedChanged, which calls setEveryDay(false) and clears the every-day text. That is why
     * isEveryDay and the text are set only after all boxes are cleared.
     */
    public void setEveryDayModel(SDTimeModel everyDayModel) {
        if (everyDayModel != null) {
            this.everyDayModel = everyDayModel;
        }
        mon_textView.setText("");
        tues_textview.setText("");
        wed_textview.setText("");
        thur_textview.setText("");
        fri_textview.setText("");
        sat_textview.setText("");
        sun_textview.setText("");
        mon_checkbox.setChecked(false);
        tues_checkbox.setChecked(false);
        wed_checkbox.setChecked(false);
        thur_checkbox.setChecked(false);
        fri_checkbox.setChecked(false);
        sat_checkbox.setChecked(false);
        sun_checkbox.setChecked(false);
        isEveryDay = true;
        if (everyDayModel != null) {
            everyday_textview.setText(this.everyDayModel.toString());
            doCloseWeek();  //把星期选中的给去除
        }
    }
    private void doCloseWeek(){
        for (int i = 0; i < 7; i ++) {
            setweakDay(i, false, false);
        }
    }
    /**
     * Only clears the every-day text when leaving that mode. Entering the mode leaves the text to
     * setEveryDayModel.
     */
    public void setEveryDay(Boolean everyDay){
        this.isEveryDay = everyDay;
        if (isEveryDay == false) {
            everyday_textview.setText("");
        }
    }


    /**
     * One day's active period: an inclusive hour range pre_hour..nex_hour plus a selected flag. It
     * converts to and from a 24-byte row in which 1 marks an active hour.
     */
    public class SDTimeModel{
        int pre_hour;
        int nex_hour;
        boolean isSelected;
        public SDTimeModel(int pre_hour, int nex_hour){
            this.pre_hour = pre_hour;
            this.nex_hour = nex_hour;
        }
        /**
         * Takes the first and last hours marked 1 as the range, so hours between them count as
         * set. A row with 1 only at hours 2 and 5 becomes 2..5, and toPan then writes 2, 3, 4 and
         * 5. A row with no 1 gives the unselected default 0..23. Only the first 24 entries are
         * read.
         */
        public SDTimeModel(byte[] pan){
            pre_hour = -1;
            nex_hour = -1;
            for (int i =0; i<24; i++) {
                byte statue = pan[i];
                if (statue == 1) {
                    if (pre_hour == -1) {
                        pre_hour = i;
                    }
                    nex_hour = i;
                }
            }
            if (pre_hour == -1 && nex_hour == -1){
                pre_hour = 0;
                nex_hour = 23;
                isSelected = false;
            }else{
                isSelected = true;
            }
        }
        /**
         * Shows the end as nex_hour + 1, so 0..23 prints as 00:00 ~ 24:00.
         */
        public String toString(){
            return String.format("%02d:00 ~ %02d:00", pre_hour,nex_hour+1 );
        }
        /**
         * Returns a new 24-byte row with 1 for each hour from pre_hour to nex_hour inclusive. An
         * unselected model, or one whose pre_hour is above its nex_hour, gives all zeros.
         */
        public byte[] toPan(){
            byte[] pan = new byte[24];
            for (int i=0; i<24; i++) {
                if (isSelected){
                    if (i >= pre_hour && i <= nex_hour) {
                        pan[i] = 1;
                    } else {
                        pan[i] = 0;
                    }
                }else{
                    pan[i] = 0;
                }
            }
            return pan;
        }
    }
}
