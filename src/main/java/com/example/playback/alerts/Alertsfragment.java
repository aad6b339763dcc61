/*
 * Shows the alerts recorded by the user's cameras for one chosen day. A calendar marks the days
 * that have alerts, and a device picker narrows the list to one camera. initData asks the server
 * for each device's alert dates, rebuilds the device spinner, marks the calendar and then calls
 * initGetData. initGetData loads page-sized results into ufDataList, and filterList copies the
 * kept entries, newest first, into dataList, which the VideoAlarmShowAdapter draws. With the
 * advanced filter on, entries are matched against cached detection JSON, and a background
 * callBrainFrame request fills that cache when it is empty. When the picked day's UTC start
 * differs from the start of today that TimeUtils reports, file lists are also pulled from the
 * devices over an ECDeviceApi session under a countdown. Selection mode saves, shares or deletes
 * checked entries, and deletions go to the device first and then to the server.
 */
package com.example.playback.alerts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.example.playback.R;
import com.example.playback.alerts.adapter.VideoAlarmShowAdapter;
import com.example.playback.alerts.bigpic.LookBigPicActivity;
import com.example.playback.playback.PlayDownLoadActivity;
import com.example.playback.playback.adapter.WarnsBean;
import com.example.playback.playback.service.DownPicCallBack;
import com.example.playback.playback.service.SDNanoItem;
import com.example.playback.playback.service.SDNatoService;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.MyBaseFragment;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.CommonDialogConfirm;
import com.jalvadex.common.dialog.CommonDialogRed;
import com.jalvadex.common.dialog.alerts.CommonDialogCameraSelect;
import com.jalvadex.common.dialog.alerts.CommonDialogItemFunction;
import com.jalvadex.common.jumpModule.JumpModuleUtil;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.CheckEmailPOJO;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.interceptors.BaseCallback_4;
import com.jalvadex.common.network.interceptors.BaseCallback_5;
import com.jalvadex.common.pojo.AlertsListDataPOJO;
import com.jalvadex.common.pojo.AlertsListPOJO;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.BrainFrameUtils;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.GsonUtil;
import com.jalvadex.common.utils.I18NUtils;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.NoDoubleClickUtils;
import com.jalvadex.common.utils.PermissionUtil;
import com.jalvadex.common.utils.SmartRefreshUtil;
import com.jalvadex.common.utils.StartDeviceUtils;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.common.view.RecyclerViewForEmpty;
import com.jalvadex.common.view.ToggleButton;
import com.jalvadex.common.view.calendarview.MyCalendarLayout;
import com.jalvadex.ec.device.DeviceFileInfo;
import com.jalvadex.ec.device.DeviceInfo;
import com.jalvadex.ec.device.ECDeviceApi;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The fragment listens to its own CalendarView for day, month and year changes and handles every
 * plain click in onClick by view id. The intercept and long-click callbacks are empty, and
 * onCalendarIntercept returns false, so no day is blocked from selection.
 */
public class Alertsfragment extends MyBaseFragment implements CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener,
        CalendarView.OnCalendarInterceptListener,
        CalendarView.OnCalendarLongClickListener, View.OnClickListener {
    CalendarView mCalendarView;
    RecyclerViewForEmpty rcyContent;
    MyCalendarLayout calendarLayout;
    ImageView tvClickBackMonth;
    TextView tvMonth;
    ImageView tvClickNextMonth;
    SmartRefreshLayout mSrfLayout;
    LinearLayout llFilterSelect;
    LinearLayout empty;
    TextView tvWeekNow;
    View vLineOne;
    Spinner spSelectDevice;
    TextView tvSelectDevice;
    RelativeLayout rlBottomBar;
    RelativeLayout rlHead;
    RelativeLayout rlFilter;
    LinearLayout llClickSelect;
    LinearLayout llClickAddDevice;
    LinearLayout llWeekNow;
    TextView tvFilter;
    LinearLayout llAlertsHeader1;
    ImageView ivClickVehicle;
    ImageView ivClickBike;
    ImageView ivClickNoMask;
    ImageView ivClickPet;
    ImageView ivClickBfPerson;
    ToggleButton togBtnFilter;
    /**
     * Each detection flag holds 1 (class shown) or 0 (class hidden). doViewUI loads them from
     * shared preferences, onClick toggles them and filterItem reads them. iFilter is 1 while the
     * advanced filter toggle is on, and it also picks the page size in initGetData.
     */
    int iBike;
    int iVehicle;
    int iMask;
    int iPet;
    int iPerson;
    int iFilter;
    LinearLayout ll_review;
    LinearLayout llheaderTwo;
    ImageView ivCalendar;
    ImageView ivList;
    CheckBox cbSelect;
    ImageView ivClickSave;
    TextView tvClickSave;
    LinearLayout llClickSave;
    ImageView ivClickShare;
    TextView tvClickShare;
    LinearLayout llClickShare;
    ImageView ivClickDelete;
    TextView tvClickDelete;
    LinearLayout llClickDelete;
    ImageView ivClickBack;
    TextView tvTip;
    ImageView ivClickPin;

    /**
     * Index into the camera-select dialog list, where 0 is the all-devices entry and index i+1 is
     * mListDevice entry i. It is passed to the dialog as the preselected row.
     */
    private int selectCamera = 0;

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String TAG = "Alertsfragement: ";

    private BrainFrameUtils bfUtils;
    /**
     * Serial of the device the list is narrowed to. An empty string means all devices, both for
     * the server queries and for the choice between pulling files from every device or from one.
     */
    private String deviceSn = "";
    private String mParam1;
    private String mParam2;
    /**
     * Page most recently requested by initGetData. A failed request for a page above 1 rolls it
     * back by one, so the next load-more asks for the same page again.
     */
    private int mCurrentPage;
    /**
     * Month shown in the header. getRealMonth wraps it into 1..12 each time it is set from the
     * calendar.
     */
    private int mGetMonth;
    /**
     * When set, initData and onHiddenChanged reset the chosen day to today, and onResume reloads.
     */
    private boolean isShowToday = false;
    /**
     * Set when an alert is opened for playback. The next delete_videos broadcast or unhide
     * consumes it and skips exactly one reload.
     */
    private boolean isLook = false;
    private  int rLevel = 0;
    /**
     * Timer created anew by doCountTimer for each device pull. Its onFinish marks the pull as
     * timed out.
     */
    private CountDownTimer mCountDownTimer;
    private DeviceInfo deviceInfo;
    private VideoAlarmShowAdapter mVideoAlarmShowAdapter;
    /**
     * Entries the adapter shows: the subset of ufDataList that filterList keeps, newest first.
     * initUsable passes this list to the adapter's constructor, and initUsable is run again
     * wherever the field is set to a new list.
     */
    List<AlertsListPOJO.DataBeanX.DataBean> dataList;
    /**
     * Unfiltered entries for the selected day across every page loaded so far. A page-1 reply
     * replaces it, and later pages append to it.
     */
    List<AlertsListPOJO.DataBeanX.DataBean> ufDataList;
    private CommonDialogCameraSelect mCommonDialogCameraSelect;
    private CommonDialogItemFunction mCommonDialogItemFunction;

    /**
     * Chooses between the large and small item layouts in initUsable. initUsable reloads it from
     * the videos_big preference each time it runs.
     */
    boolean isLookBig = false;
    /**
     * Makes the spinner's first onItemSelected do nothing except clear the flag, so the callback
     * fired when a new adapter is set does not trigger a reload. Picking entry 0 sets it again, so
     * the selection event after that is skipped as well.
     */
    boolean boFirstCheck = true;
    /**
     * When true, the headers stay visible while scrolling; when false, the scroll listener hides
     * them once the list is scrolled past its second item. The value is persisted as devices_pin.
     */
    boolean isPin = true;
    /**
     * True while the month grid is collapsed and the header shows only the chosen day. The
     * ivCalendar click handler flips it.
     */
    boolean boHideCalendar = false;

    /**
     * Device of the picture opened most recently. sendCloseRPC uses its serial.
     */
    private DeviceItem mDeviceItem;


    //dic交互
    ECDeviceApi mECDeviceApi;
    Map<String, ArrayList<WarnsBean>> mDevicelists;

    /**
     * UTC bounds of the selected day. initGetData builds them from local 00:00:00 and 23:59:59,
     * and they also form part of the cache key for the alert list.
     */
    private String startTime;
    private String endTime;
    /**
     * Passed as the last argument to startDeviceRtspServer. This class never assigns it, so it
     * stays 0.
     */
    int mStatus;

    /**
     * Registered in onViewCreated for the delete_videos action. A playVideo extra of 0, which is
     * also the default when the extra is absent, names a deleted video, and entries whose name
     * minus .jpg equals it are dropped from dataList. Any other value reloads through initData,
     * unless isLook is set; then the flag is only cleared, so coming back from playback does not
     * reload.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int playVideo = intent.getIntExtra("playVideo", 0);
            if (playVideo == 0) {
                //是删除播放出来的
                String mVideoName = intent.getStringExtra("mVideoName");
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).getVideoName().replace(".jpg","").equals(mVideoName)) {
                        dataList.remove(i);
                        mVideoAlarmShowAdapter.notifyDataSetChanged();

                    }
                }
            } else {
                if (isLook) {
                    isLook = false;
                } else {
                    initData();
                }
            }
        }
    };
    private boolean isTopNow = true;
    /**
     * Set when a day is picked on the calendar or through setShowToday. initData copies selectTime
     * into mSelect and clears the flag. While the flag is still set, initGetData restores
     * selectTime from mSelect.
     */
    private boolean isSelect = false;
    private String mSelect = "";
    /**
     * True when the server returned no devices. The empty-list view then stays hidden, and the
     * add-device prompt is shown instead.
     */
    private boolean isNodevice = false;

    /**
     * Set when the device-pull countdown runs out. The pull's subscriber then ignores any file
     * list that still arrives, and no download starts.
     */
    private boolean isCountFinsh = false;
    /**
     * Countdown length in milliseconds for one device pull. Ticks come every 1000 ms, so onFinish
     * fires after about forty ticks.
     */
    private int mCountTime = 40000;

    /**
     * Name of the chosen device, stored under videos_selected_device. onHiddenChanged reads it
     * back to reselect the spinner.
     */
    String strDeviceSelection;

    public boolean isShowToday() {
        return isShowToday;
    }

    /**
     * Also sets isSelect, so the next initData copies the current selectTime into mSelect before
     * it replaces selectTime with today.
     */
    public void setShowToday(boolean showToday) {
        isShowToday = showToday;
        isSelect = true;
    }

    /**
     * Per-device date groups from the last groupDate reply for all devices. The spinner, the
     * camera dialog and the all-devices file pull all index into it.
     */
    private List<AlertsListDataPOJO.DataBean> mListDevice;
    /**
     * Chosen day as text. Today is formatted as yyyy-MM-dd, while a calendar pick is built from
     * plain ints as year-month-day, so month and day then carry no leading zero.
     */
    private String selectTime;

    /**
     * Dialog shown when a device pull times out. Its confirm button sends the close request.
     */
    CommonDialogConfirm mRedNotice = null;

    /**
     * Whether the last picture download reported that its FTP session opened. It is passed back to
     * SDNatoService.DownPic on the next download.
     */
    boolean bopenftp = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Alertsfragment.
     */
    public static Alertsfragment newInstance(String param1, String param2) {
        Alertsfragment fragment = new Alertsfragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the views, wires the click handlers, and restores the filter toggle and the five
     * detection flags from shared preferences. Lookups go through the host activity, so this runs
     * from onViewCreated after the layout has been inflated.
     */
    private void doViewUI() {
        mCalendarView = FindView.getView(getActivity(),R.id.calendarView);
        rcyContent = FindView.getView(getActivity(),R.id.rcy_content);
        calendarLayout = FindView.getView(getActivity(),R.id.calendarLayout);
        tvClickBackMonth = FindView.getView(getActivity(),R.id.tv_click_back_month);
        tvMonth = FindView.getView(getActivity(),R.id.tv_month);
        tvClickNextMonth = FindView.getView(getActivity(),R.id.tv_click_next_month);
        mSrfLayout = FindView.getView(getActivity(),R.id.srf_layout);
        empty = FindView.getView(getActivity(),R.id.empty);
        tvWeekNow = FindView.getView(getActivity(),R.id.tv_week_now);
        vLineOne = FindView.getView(getActivity(),R.id.line_1);
        spSelectDevice = FindView.getView(getActivity(),R.id.spinner_select_device);
        tvSelectDevice = FindView.getView(getActivity(),R.id.tv_select_device);
        rlBottomBar = FindView.getView(getActivity(),R.id.bottom_bar);
        rlHead = FindView.getView(getActivity(),R.id.rl_head);
        rlFilter = FindView.getView(getActivity(),R.id.rl_filter);
        llClickSelect = FindView.getView(getActivity(),R.id.ll_click_select);
        llClickAddDevice = FindView.getView(getActivity(),R.id.ll_click_add_device);
        llWeekNow = FindView.getView(getActivity(),R.id.ll_week_now);
        tvFilter = FindView.getView(getActivity(),R.id.tv_filter);
        llFilterSelect = FindView.getView(getActivity(),R.id.ll_filter_select);
        llAlertsHeader1 = FindView.getView(getActivity(),R.id.ll_alerts_header1);
        ivClickVehicle = FindView.getView(getActivity(),R.id.iv_click_vehicle);
        ivClickBike = FindView.getView(getActivity(),R.id.iv_click_bike);
        ivClickNoMask = FindView.getView(getActivity(),R.id.iv_click_no_mask);
        ivClickPet = FindView.getView(getActivity(),R.id.iv_click_pet);
        ivClickBfPerson = FindView.getView(getActivity(),R.id.iv_click_bf_person);
        togBtnFilter = FindView.getView(getActivity(),R.id.tog_btn_filter);
        ll_review = FindView.getView(getActivity(),R.id.ll_review);
        llheaderTwo = FindView.getView(getActivity(),R.id.ll_head_two);
        ivCalendar = FindView.getView(getActivity(),R.id.bt_calendar);
        ivList = FindView.getView(getActivity(),R.id.ib_list);
        cbSelect = FindView.getView(getActivity(),R.id.ib_select);
        ivClickSave = FindView.getView(getActivity(),R.id.iv_click_save);
        tvClickSave = FindView.getView(getActivity(),R.id.tv_click_save);
        llClickSave = FindView.getView(getActivity(),R.id.ll_click_save);
        ivClickShare = FindView.getView(getActivity(),R.id.iv_click_share);
        tvClickShare = FindView.getView(getActivity(),R.id.tv_click_share);
        llClickShare = FindView.getView(getActivity(),R.id.ll_click_share);
        ivClickDelete = FindView.getView(getActivity(),R.id.iv_click_delete);
        tvClickDelete = FindView.getView(getActivity(),R.id.tv_click_delete);
        llClickDelete = FindView.getView(getActivity(),R.id.ll_click_delete);
        ivClickBack = FindView.getView(getActivity(),R.id.iv_click_back);
        ivClickPin = FindView.getView(getActivity(),R.id.iv_click_pin1);
        tvTip = FindView.getView(getActivity(),R.id.tv_tip);

        // Save, share, delete, back and the header buttons all go to onClick and are told apart
        // there by view id.
        llClickSave.setOnClickListener(this);
        llClickShare.setOnClickListener(this);
        llClickDelete.setOnClickListener(this);
        ivClickBack.setOnClickListener(this);

        llClickSelect.setOnClickListener(this);
        tvClickBackMonth.setOnClickListener(this);
        tvClickNextMonth.setOnClickListener(this);
        llClickAddDevice.setOnClickListener(this);
        ivClickPin.setOnClickListener(this);
        // Switches between the month grid and a single-day header. With the grid shown, it
        // collapses the grid, hides the week row and titles the header with selectTime. Otherwise
        // it restores the grid and builds the month title from mGetMonth. The flag is flipped
        // last, so each branch sees the state from before the click.
        ivCalendar.setOnClickListener(v->{
            if (!boHideCalendar) {
                //子类
                calendarLayout.expand();
                ivCalendar.setImageResource(R.drawable.calendarview);
                llClickSelect.setVisibility(View.INVISIBLE);
                mCalendarView.setVisibility(View.GONE);
                tvWeekNow.setVisibility(View.GONE);
                llWeekNow.setVisibility(View.GONE);
                tvMonth.setText(selectTime);
                tvClickBackMonth.setVisibility(View.INVISIBLE);
                tvClickNextMonth.setVisibility(View.INVISIBLE);

            } else {
                calendarLayout.shrink();
                ivCalendar.setImageResource(R.drawable.dayview);
                mCalendarView.setVisibility(View.VISIBLE);
                llClickSelect.setVisibility(View.GONE);
                tvWeekNow.setVisibility(View.VISIBLE);
                llWeekNow.setVisibility(View.VISIBLE);
                tvMonth.setText(TimeUtils.getMonthStr(getActivity(), "" + mGetMonth));
                tvClickBackMonth.setVisibility(View.VISIBLE);
                tvClickNextMonth.setVisibility(View.VISIBLE);
            }
            boHideCalendar = !boHideCalendar;
        });

        // Turning the filter on stores advanced_filter=1. If five or more pages are already
        // loaded, the entries in hand are filtered locally; otherwise page 1 is reloaded, and from
        // then on requests ask for 50 entries per page instead of 10. Turning the filter off only
        // refilters, and with iFilter at 0 that copies every entry.
        togBtnFilter.setOnToggleChanged(on -> {
            if (on) {
                iFilter = 1;
                ADSharedPreferences.put(mContext,"advanced_filter",1);
                llFilterSelect.setVisibility(View.VISIBLE);
                if (mCurrentPage >=5) {
                    filterList();
                    mVideoAlarmShowAdapter.notifyDataSetChanged();
                } else {
                    initGetData(1);
                }
            } else {
                iFilter = 0;
                ADSharedPreferences.put(mContext,"advanced_filter",0);
                llFilterSelect.setVisibility(View.GONE);
                filterList();
                mVideoAlarmShowAdapter.notifyDataSetChanged();
            }
        });

        // Checks or clears every shown entry. The listener also fires when initGetData calls
        // setChecked(false) on a page-1 load, so each such load clears all selections.
        cbSelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
            for (int i = 0; i < dataList.size(); i++) {
                dataList.get(i).setSelected(isChecked);
            }
            mVideoAlarmShowAdapter.notifyDataSetChanged();
        });
        // Enters selection mode: the checkbox column, the bottom action bar and the back button
        // appear, and the select-all box starts unchecked.
        ivList.setOnClickListener(v->{
            ivList.setVisibility(View.GONE);
            cbSelect.setChecked(false);
            cbSelect.setVisibility(View.VISIBLE);
            rlBottomBar.setVisibility(View.VISIBLE);
            ivClickBack.setVisibility(View.VISIBLE);
            mVideoAlarmShowAdapter.setShowCheckBox(true);

        });
        // The stored value is read back as an int. With no stored value the default 0 leaves the
        // filter off.
        iFilter = ((int) ADSharedPreferences.get(mContext,"advanced_filter",0));
        if (iFilter == 1) {
            togBtnFilter.setToggleOn();
            llFilterSelect.setVisibility(View.VISIBLE);
        } else {
            togBtnFilter.setToggleOff();
            llFilterSelect.setVisibility(View.GONE);
        }

        ivClickNoMask.setOnClickListener(this);
        ivClickVehicle.setOnClickListener(this);

        ivClickBike.setOnClickListener(this);
        ivClickPet.setOnClickListener(this);
        ivClickBfPerson.setOnClickListener(this);

        // Each detection flag defaults to 1 when nothing is stored, so every class is shown on
        // first use.
        iBike = ((int) ADSharedPreferences.get(mContext,"detection_bike",1));
        if (iBike == 1) {
            ivClickBike.setImageResource(R.mipmap.bike_detection_on_new);
        } else {
            ivClickBike.setImageResource(R.mipmap.bike_detection_off_new);
        }

        iVehicle = ((int) ADSharedPreferences.get(mContext,"detection_vehicle",1));
        if (iVehicle == 1) {
            ivClickVehicle.setImageResource(R.mipmap.vehicle_detection_on_new);
        } else {
            ivClickVehicle.setImageResource(R.mipmap.vehicle_detection_off_new);
        }

        iPet = ((int) ADSharedPreferences.get(mContext,"detection_pet",1));
        if (iPet == 1) {
            ivClickPet.setImageResource(R.mipmap.pet_detection_on_new);
        } else {
            ivClickPet.setImageResource(R.mipmap.pet_detection_off_new);
        }

        iPerson = ((int) ADSharedPreferences.get(mContext,"detection_person",1));
        if (iPerson == 1) {
            ivClickBfPerson.setImageResource(R.mipmap.person_detection_on_new);
        } else {
            ivClickBfPerson.setImageResource(R.mipmap.person_detection_off_new);
        }

        iMask = ((int) ADSharedPreferences.get(mContext,"detection_mask",1));
        if (iMask == 1) {
            ivClickNoMask.setImageResource(R.mipmap.mask_detection_on_new);
        } else {
            ivClickNoMask.setImageResource(R.mipmap.mask_detection_off_new);
        }
    }

    /**
     * Creates a new adapter over the current dataList, sets it on the list, and installs the
     * item-click, picture-click and scroll handlers. It runs on every page-1 load and after the
     * list fields are replaced, so the adapter always wraps the latest dataList object.
     */
    private void initUsable() {

        rcyContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcyContent.setNestedScrollingEnabled(false);

        // A stored 1 in videos_big selects the large item layout; any other value selects the
        // small one.
        isLookBig = ((int) ADSharedPreferences.get(getContext(),"videos_big",0))==1;

        // The adapter's checkbox column starts shown only if selection mode is active when the
        // adapter is built.
        mVideoAlarmShowAdapter = new VideoAlarmShowAdapter(getActivity(), isLookBig?R.layout.item_list_article:R.layout.item_list_article_small, dataList, cbSelect.getVisibility()==View.VISIBLE);
        rcyContent.setAdapter(mVideoAlarmShowAdapter);
        mVideoAlarmShowAdapter.setOnItemClickListener(new VideoAlarmShowAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(AlertsListPOJO.DataBeanX.DataBean item, String time) {
                Intent intent = new Intent(mContext, PlayDownLoadActivity.class);
                intent.putExtra("cache_save_enable",
                        false);
                intent.putExtra("cache_play_cached_enable",
                        false);
                intent.putExtra("type", 4);
                intent.putExtra("audiomute","false");
                intent.putExtra("Video_file", Content.getPlayHost(item.getDeviceSn())+item.getVideoName().replace(".jpg","")
                        .replace(":","-"));
                intent.putExtra("deviceId", item.getDeviceSn());
                intent.putExtra("Camera_name", item.getDeviceName());
                intent.putExtra("imageUrl", item.getImg());
                intent.putExtra("alarmType", item.getAlarmType());
                intent.putExtra("VideoName", item.getVideoName().replace(".jpg", ""));
                intent.putExtra("memberType", item.getType());
                SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                dff.setTimeZone(TimeZone.getTimeZone(I18NUtils.getCurrentTimeZone()));
                TimeUtils.timedate(item.getCreatedTime() + "");
                intent.putExtra("date", time);
                isShowToday = false;
                isLook = true;
                startActivity(intent);

            }
        });


        mVideoAlarmShowAdapter.setOnItemSelectClickListener(new VideoAlarmShowAdapter.OnItemSelectClickListener() {
            @Override
            public void onItemSelectClickListener(View mView, AlertsListPOJO.DataBeanX.DataBean item , int position, String time) {
                if (item.getType() != 1){
                    mDeviceItem = new DeviceItem();
                    mDeviceItem.deviceSn = item.getDeviceSn();
                    mDeviceItem.nickname = item.getDeviceName();
                    Intent intent = new Intent(mContext, LookBigPicActivity.class);
                    intent.putExtra("imgUrl", item.getImg());
                    intent.putExtra("memberType", item.getType());
                    intent.putExtra("DeviceItem", mDeviceItem);
                    intent.putExtra("VideoName", item.getVideoName().replace(".jpg", ""));
                    intent.putExtra("date", time);
                    intent.putExtra("Camera_name", item.getDeviceName());
                    startActivity(intent);

                }else {
                    showDialog("");
                    doJumpLookPic(item,position,time);
                }


            }
        });

        // Runs its header logic only when scrolling stops. Which calendar parts change depends on
        // boHideCalendar: with the grid in use, the grid and week row are collapsed or restored;
        // with it hidden, only the device selector row changes.
        rcyContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // 获取第一个可见view的位置
                    int firstItemPosition = layoutManager.findFirstVisibleItemPosition();

                    // The headers hide only when all three conditions hold. For example, with
                    // pinning off and a non-empty list, a first visible item at position 2 hides
                    // them, while position 0 or 1 shows them again.
                    if (firstItemPosition >= 2 && mVideoAlarmShowAdapter.getItemCount() != 0 && !isPin) {
                        rlHead.setVisibility(View.GONE);
                        if (!boHideCalendar) {
                            calendarLayout.expand();
                            mCalendarView.setVisibility(View.GONE);
                            llWeekNow.setVisibility(View.GONE);
                        } else {
                            llClickSelect.setVisibility(View.GONE);
                        }

                        llAlertsHeader1.setVisibility(View.GONE);
                        llheaderTwo.setVisibility(View.GONE);

                    } else {

                        rlHead.setVisibility(View.VISIBLE);
                        if (!boHideCalendar) {
                            calendarLayout.shrink();
                            mCalendarView.setVisibility(View.VISIBLE);
                            llWeekNow.setVisibility(View.VISIBLE);
                        } else {
                            llClickSelect.setVisibility(View.INVISIBLE);
                        }
                        llAlertsHeader1.setVisibility(View.VISIBLE);
                        llheaderTwo.setVisibility(View.VISIBLE);
                    }
                    mVideoAlarmShowAdapter.notifyDataSetChanged();
                }
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(-1) is false only when the list is at its top, and
                // calendarLayout is told exactly that.
                boolean b = recyclerView.canScrollVertically(-1);
                calendarLayout.setTop(!b);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * On an IO thread this opens a session, reads extended device info for the alert's device into
     * the deviceInfo field and closes the session. It reports success only if both calls returned
     * 0. Back on the main thread the progress dialog closes, and on success the picture viewer
     * opens, with deleteType 1 when CommonUtil.isTwoNewDevice accepts the device. On failure or
     * error nothing opens.
     */
    private void doJumpLookPic(AlertsListPOJO.DataBeanX.DataBean item,int position,String time) {
        mECDeviceApi = PTCApplication.deviceApi;
        rx.Observable.just("").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                int status =ECDeviceApiHelpUitls.openSession();
                Boolean b ;
                if (status == 0) {
                    deviceInfo = new DeviceInfo();
                    int deviceInfoStatus = mECDeviceApi.getDeviceInfoExt(item.getDeviceSn(), deviceInfo);
                    // The session is closed only on the branch where it opened.
                    mECDeviceApi.closeSession();
                    b = deviceInfoStatus == 0? true : false;
                } else {
                    b = false;
                }
                return b;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
            }

            @Override
            public void onNext(Boolean aBoolean) {
                dismissDialog();
                if (aBoolean) {
                    int deleteType = 0; //1表示新设备
                    if (CommonUtil.isTwoNewDevice(deviceInfo)) {
                        deleteType = 1; //新设备
                    }
                    mDeviceItem = new DeviceItem();
                    mDeviceItem.deviceSn = item.getDeviceSn();
                    mDeviceItem.nickname = item.getDeviceName();
                    Intent intent = new Intent(mContext, LookBigPicActivity.class);
                    intent.putExtra("imgUrl", item.getImg());
                    intent.putExtra("memberType", item.getType());
                    intent.putExtra("alarmType", item.getAlarmType());
                    intent.putExtra("deleteType", deleteType);
                    intent.putExtra("DeviceItem", mDeviceItem);
                    intent.putExtra("VideoName", item.getVideoName().replace(".jpg", ""));
                    intent.putExtra("date", time);
                    intent.putExtra("Camera_name", item.getDeviceName());
                    startActivity(intent);
                }
            }
        });
    }

    private void doItemSomething(int selectType,int position){
        switch (selectType){
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.alerts_fragment, container, false);

        return view;
    }

    /**
     * Restores the pin state, which defaults to pinned, then scrolls the calendar to today and
     * sets the month and weekday titles. The calendar listeners are registered only after that, so
     * the initial scroll is not reported to onCalendarSelect. Finally the adapter is built.
     */
    private void initView() {
        int iPin = ((int) ADSharedPreferences.get(mContext,"devices_pin",1));
        isPin = iPin == 1;
        if (isPin) {
            ivClickPin.setImageResource(com.jalvadex.common.R.drawable.pin);
        } else {
            ivClickPin.setImageResource(com.jalvadex.common.R.drawable.unpin);
        }

        ll_review.setVisibility(View.GONE);
        mCalendarView.scrollToCurrent(); //滚动到今天
        mGetMonth = mCalendarView.getCurMonth();
        tvMonth.setText(TimeUtils.getMonthStr(getActivity(), mGetMonth + ""));
        tvWeekNow.setText(TimeUtils.StringWeekData(getActivity()));

        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        mCalendarView.setOnCalendarInterceptListener(this);

        initUsable();
    }

    /**
     * Settles selectTime, using today when isShowToday is set or nothing has been chosen yet. It
     * then asks the server for each device's alert date groups from a fixed start date up to
     * selectTime. On a successful reply it marks the calendar through initViewUI, which in turn
     * loads page 1 with initGetData.
     */
    private void initData() {
        if (isSelect){
            isSelect = false;
            mSelect = selectTime;
        }
        if (isShowToday) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String now_time = simpleDateFormat.format(Long.valueOf(new Date().getTime()));
            LogUtil.d("----日期--->", now_time);
            String[] stringArr = now_time.split("-");
            selectTime = now_time;
        }

        if (TextUtils.isEmpty(selectTime)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String now_time = simpleDateFormat.format(Long.valueOf(new Date().getTime()));
            LogUtil.d("----日期--->", now_time);
            String[] stringArr = now_time.split("-");
            selectTime = now_time;
        }
        showDialog("");
        RetrofitUtils.getInstance().create(MainPageApi.class).groupDate(deviceSn, "2019-06-10",selectTime,8)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback_5<AlertsListDataPOJO>() {
                    @Override
                    public void _onNext(AlertsListDataPOJO t) {
                        if (t.getErr_code() == 0) {
                            // The device list and spinner are rebuilt only when no device is
                            // chosen, so mListDevice keeps listing every device after one has been
                            // picked.
                            if (TextUtils.isEmpty(deviceSn)) {
                                mListDevice = new ArrayList<>();
                                mListDevice = t.getData();
                                List<String> mlist = new ArrayList<>();
                                for (int i = 0; i < mListDevice.size(); i++) {
                                    mlist.add(mListDevice.get(i).getDeviceName());
                                }
                                // Names are sorted case-insensitively and the all-devices label is
                                // put at index 0. Spinner position p therefore does not match
                                // mListDevice index p-1, which is why the listener looks the
                                // serial up by name.
                                Collections.sort(mlist, new Comparator<String>() {
                                    @Override
                                    public int compare(String lhs, String rhs) {
                                        return lhs.compareToIgnoreCase(rhs);
                                    }
                                });
                                mlist.add(0, getActivity().getResources().getString(R.string.key_device_name_all));
                                //生成list array对象
                                final ArrayAdapter<String> aa = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mlist);
                                spSelectDevice.setAdapter(aa);
                                spSelectDevice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                        ((TextView) parent.getChildAt(0)).setBackgroundColor(Color.LTGRAY);
                                        String itemAtPosition = (String) parent.getItemAtPosition(position);
                                        if (mListDevice != null && !boFirstCheck) {
                                            tvSelectDevice.setText(mlist.get(position));
                                            // Position 0 is the all-devices entry. It clears the
                                            // serial and the stored name and sets boFirstCheck
                                            // again.
                                            if (position != 0) {
                                                strDeviceSelection = (String) parent.getItemAtPosition(position);
                                                ADSharedPreferences.put(mContext,"videos_selected_device",strDeviceSelection);
                                                for (int i = 0; i < mListDevice.size(); i++) {
                                                    if (mListDevice.get(i).getDeviceName().equals(strDeviceSelection)) {
                                                        deviceSn = mListDevice.get(i).getDeviceSn();
                                                        break;
                                                    }
                                                }
                                            } else {
                                                deviceSn = ""; //全部
                                                ADSharedPreferences.put(mContext,"videos_selected_device","");
                                                boFirstCheck = true;
                                            }
                                            initGetData(1);
                                        } else {
                                            boFirstCheck = false;
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                                // An empty device list shows the add-device prompt instead of the
                                // empty view. Otherwise the reply is cached under a key of user
                                // name, serial and day; the serial is always empty in this branch.
                                if (mListDevice.size() == 0) {
                                    isNodevice = true;
                                    llClickAddDevice.setVisibility(View.VISIBLE);
                                    empty.setVisibility(View.GONE);

                                } else {
                                    isNodevice = false;
                                    ADSharedPreferences.put(mContext,Content.APP_ALERTS_DATA_LIST + RunningContext.getUserName() + deviceSn + selectTime, GsonUtil.convertObjToJson(t));
                                    empty.setVisibility(View.GONE);
                                    llClickAddDevice.setVisibility(View.GONE);
                                }
                            }
                            dismissDialog();
                            // Reached for any successful reply, with or without a chosen device,
                            // so the calendar marks and page 1 are refreshed each time.
                            initViewUI(t.getData());
                        } else {
                            dismissDialog();
                            if (!TextUtils.isEmpty(t.getErr_msg())) {
                                showToast(t.getErr_msg());
                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        // Exceptions thrown while dismissing the dialog or showing the toast are
                        // swallowed.
                        try {
                            dismissDialog();
                            showToast(msg);
                        } catch (Exception e) {
                        }
                    }
                });


    }


    /**
     * Builds one calendar marker for each date string of each device. The map is keyed by the
     * marker's toString, so dates whose markers print the same overwrite one another and appear
     * once. The map is handed to the calendar, and then page 1 is loaded.
     */
    private void initViewUI(List<AlertsListDataPOJO.DataBean> result) {
        Map<String, Calendar> map = new HashMap<>();
        for (int i=0;i<result.size();i++) {
            for (int j=0;j<result.get(i).getDateList().size();j++) {
                String data = result.get(i).getDateList().get(j);
                int year = CommonUtil.getAlertsYear(data);
                int month = CommonUtil.getAlertsMonth(data);
                int day = CommonUtil.getAlertsDay(data);
                map.put(getSchemeCalendar(year, month, day, 0xE65E85FD, "有").toString(), getSchemeCalendar(year, month, day, 0xE65E85FD, "有"));


            }
        }
        mCalendarView.setSchemeDate(map);
        initGetData(1);
    }


    /**
     * Rebuilds the adapter. initUsable rereads isLookBig from the videos_big preference before it
     * uses it.
     */
    public void updateLayout(boolean isLookBig){
        this.isLookBig = isLookBig;
        initUsable();
    }

    /**
     * 开始白热化的倒计时
     * */
    private void doCountTimer() {
        // This resets the timeout flag before a new 40-second countdown starts, and ends the
        // countdown of an earlier pull, which no callback could stop once replaced.
        isCountFinsh = false;
        stopCountDown();
        // Each tick only logs. onFinish marks the pull as timed out, closes the progress dialog
        // and shows the abnormal-state notice.
        mCountDownTimer = new CountDownTimer(mCountTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.d("mCountDownTimer----->", "还剩" + millisUntilFinished / 1000 + "引发定时炸弹,退出页面");
            }

            @Override
            public void onFinish() {
                isCountFinsh = true;
                dismissDialog();
                doShowDialog(true);

            }
        };
        startCountDown();
    }

    /**
     * cancel runs before start so that a timer already running starts over from its full length.
     */
    private void startCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer.start();
        }
    }

    private void stopCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }


    /**
     * Shows a confirm notice only while the host activity is neither destroyed nor finishing and
     * MainActivity is on top. true selects the abnormal message, and false selects the offline
     * one. Confirming dismisses the notice and sends the close request for mDeviceItem's device.
     */
    private void doShowDialog(boolean isline) {

        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        //必须当前页面才能发送
        if (!CommonUtil.isTopActivity(mContext, "MainActivity")) {
            //不在可见顶层就不弹窗
            LogUtil.d("sander", "当前页面不是这个activity，应该发送完成");
        } else {
            String mCont;
            if (isline) {
                mCont = mContext.getResources().getString(R.string.toast_device_common_abnormal);
            } else {
                mCont = mContext.getResources().getString(R.string.toast_device_common_offline);
            }

            mRedNotice = CommonDialogConfirm.create(mCont,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRedNotice.dismiss();
                    sendCloseRPC();
                }
            });
            mRedNotice.show(getFragmentManager(), mRedNotice.getTag());
        }
    }

    /**
     * 发送关闭rpc
     */
    private void sendCloseRPC() {
        showDialog("");
        rx.Observable.just("").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                if (mECDeviceApi != null) {
                    //关闭所有连接
                    mECDeviceApi.FtpDownloadClose();
                }

                int status = ECDeviceApiHelpUitls.openSession();
                Boolean b;
                if (status != 0) {
                    LogUtil.d(TAG, String.format("open session failed! status=%d", status));
                    mECDeviceApi.closeSession();
                    b = false;
                } else {
                    int nStatus = mECDeviceApi.startDeviceServiceRunOnce(mDeviceItem.deviceSn, (byte) 10);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mECDeviceApi.closeSession();
                    b = nStatus == 0? true : false;
                }
                return b;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
            }

            @Override
            public void onNext(Boolean o) {
                dismissDialog();
                if (o) {

                } else {

                }
            }
        });
    }

    /**
     * 从设备拉
     */
    private void getDeviceFilesList(String deviceSn, String start_time, String end_time) {
        mDevicelists = new ArrayMap<>();
        //开启定时炸弹
        doCountTimer();
        showDialog("wait ...");
        rx.Observable.create(new rx.Observable.OnSubscribe<ArrayList<WarnsBean>>() {
            @Override
            public void call(Subscriber<? super ArrayList<WarnsBean>> subscriber) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                LogUtil.d(TAG, String.format("dic---->FtpDownloadClose 开始"));
                //关闭所有连接
                int close = mECDeviceApi.FtpDownloadClose();
                LogUtil.d(TAG, String.format("dic---->FtpDownloadClose close=" + close));
                int status = ECDeviceApiHelpUitls.openSession();
                if (status != 0) {
                    LogUtil.d(TAG, String.format("打开会话失败 status=%d", status));
                    subscriber.onError(new Throwable("绘画失败 status = " + status));
                }

                //开启设备rpc回调控制
                boolean ret = StartDeviceUtils.startDeviceRtspServer(mECDeviceApi, deviceSn, (byte) 1, mStatus);
                if (!ret) {
                    LogUtil.d(TAG, String.format("cannot start rtsp service on device!"));
                    subscriber.onError(new Throwable("请求下载失败 status = " + status));
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {

                }

                ArrayList<DeviceFileInfo> deviceFileList = new ArrayList<>();
                LogUtil.d("sander", "现在去请求数据");
                status = mECDeviceApi.getPlaybackFilesInfo(deviceSn, start_time, end_time, deviceFileList);
                // A local list named dataList shadows the field here; the field is not touched by
                // this pull.
                List<WarnsBean> dataList = new ArrayList<>();

                //设备回来的本地数据
                mDevicelists.clear();
                ArrayList<WarnsBean> devicelist = new ArrayList<>();
                for (int i = 0; i < deviceFileList.size(); i++) {
                    WarnsBean deviceWarnsBean = new WarnsBean();
                    deviceWarnsBean.setVideoName(deviceFileList.get(i).fileName);
                    devicelist.add(deviceWarnsBean);
                }
                subscriber.onNext(devicelist);
                if (status != 0) {
                    subscriber.onError(new Throwable("获取设备录像文件 status = " + status));
                } else {
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<WarnsBean>>() {
                    @Override
                    public void onCompleted() {
                        if (!isCountFinsh) {
                            LogUtil.d("sander", "这里是请求已经结束了，看是执行下载操作");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isCountFinsh) {
                            //已经被杀死
                        }
                    }

                    @Override
                    public void onNext(ArrayList<WarnsBean> deviceFileInfos) {
                        if (!isCountFinsh) {
                            downloadPicsFromDevice(deviceFileInfos, deviceSn);
                        }

                    }

                });
    }








    /**
     * Ends the refresh and load-more spinners before passing the file names on to downPicFromList.
     */
    private void downloadPicsFromDevice(ArrayList<WarnsBean> deviceFileInfos, String deviceSn) {

        if (mSrfLayout!= null) {
            mSrfLayout.finishRefresh();
            mSrfLayout.finishLoadMore(true);
        }


        downPicFromList(deviceFileInfos, deviceSn);
    }


    /**
     * Hands the device file names to SDNatoService with an empty second list, the app's files
     * directory and the previous bopenftp state. The callbacks stop the countdown on every outcome
     * except a picture notification, and they record whether the FTP session opened. When a
     * picture arrives, the list is redrawn if MainActivity is on top; otherwise the session is
     * closed.
     */
    public void downPicFromList(ArrayList<WarnsBean> deviceFileInfos, String deviceSn) {

        ArrayList<WarnsBean> mYunlist = new ArrayList<>();
        DeviceItem deviceItem = new DeviceItem();

        deviceItem.deviceSn = deviceSn;

        SDNatoService.getInstance().DownPic(mContext, mECDeviceApi, deviceFileInfos, mYunlist, new DownPicCallBack() {
            @Override
            public void FtpDownloadCreateCallNoNeed(SDNanoItem nanoItem) {
                //不用操作
                stopCountDown();
            }

            @Override
            public void FtpDownloadCreateCallFail(SDNanoItem nanoItem) {

                if (mSrfLayout != null) {
                    mSrfLayout.finishRefresh();
                    mSrfLayout.finishLoadMore(true);
                }

                dismissDialog();

                //开启后并没有成功
                //关闭定时器
                stopCountDown();
                bopenftp = false;

            }

            @Override
            public void FtpDownloadCreateCallSuccess(SDNanoItem nanoItem) {
                //开启后成功了
                //关闭定时器
                if (mSrfLayout != null) {
                    mSrfLayout.finishRefresh();
                    mSrfLayout.finishLoadMore(true);
                }



                stopCountDown();
                bopenftp = true;
            }


            @Override
            public void FtpDownloadPicCallNotify(SDNanoItem nanoItem) {

                if (!CommonUtil.isTopActivity(mContext, "MainActivity")) {
                    //不在可见顶层就只做简单的释放
                    LogUtil.d("sander", "当前页面不是这个activity，应该发送完成");
                    mECDeviceApi.closeSession();
                } else {
                    //有一张图片收到，刷新数据
                    try {
                        LogUtil.d("sander", "现在去更新页面");

                        mVideoAlarmShowAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, mContext.getFilesDir().getAbsolutePath(), deviceItem, bopenftp);
    }




    /**
     * Loads one page of alerts for selectTime. For page 1 any cached reply is shown at once, and
     * the network reply then replaces it and is cached again; later pages are appended. Each
     * request asks for 50 entries with the advanced filter on and 10 otherwise.
     */
    public void initGetData(int page) {
        if (isSelect) {
            selectTime = mSelect;
        }
        if (TextUtils.isEmpty(selectTime)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String now_time = simpleDateFormat.format(Long.valueOf(new Date().getTime()));
            LogUtil.d("----日期--->", now_time);
            String[] stringArr = now_time.split("-");
            selectTime = now_time;
        }

        mCurrentPage = page;
        // The day's bounds are built in local time and then converted to UTC. A day D gives D
        // 00:00:00 and D 23:59:59 before conversion.
        startTime = selectTime + " 00:00:00";
        endTime = selectTime + " 23:59:59";


        startTime = TimeUtils.DateStringStr(TimeUtils.localToUTC(startTime));
        endTime = TimeUtils.DateStringStr(TimeUtils.localToUTC(endTime));


        showDialog("");

        if (page == 1) {
            // Unchecking select-all also clears every entry's selection through the checkbox
            // listener.
            cbSelect.setChecked(false);
            // The key suffix of user name, serial and UTC range is the same one the success branch
            // stores replies under.
            AlertsListPOJO mAlertsListPOJO = RunningContext.getAlertsList(mContext,RunningContext.getUserName() + deviceSn + startTime+endTime);
            if (mAlertsListPOJO != null) {
                if (mAlertsListPOJO.getData().getData().size() != 0) {
                    // The cached list is shown only when NoDoubleClickUtils does not report this
                    // call as a repeat.
                    if (!NoDoubleClickUtils.isDoubleClick()) {
                        empty.setVisibility(View.GONE);
                        ufDataList = new ArrayList<>();
                        ufDataList = mAlertsListPOJO.getData().getData();
                        filterList();
                        initUsable();
                    }
                } else {
                    ufDataList = new ArrayList<>();
                    dataList = new ArrayList<>();
                    initUsable();

                    // A cached reply with no entries empties both lists and rebuilds the adapter.
                    // The empty view appears unless the user has no devices.
                    if (!isNodevice) {
                        empty.setVisibility(View.VISIBLE);
                    }
                }


            }
        }

        RetrofitUtils.getInstance().create(MainPageApi.class).datePage(deviceSn, startTime, endTime, page, iFilter==1?50:10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback_4<AlertsListPOJO>() {
                    @Override
                    public void _onNext(AlertsListPOJO t) {
                        dismissDialog();
                        if (mSrfLayout!= null) {
                            mSrfLayout.finishRefresh();
                            mSrfLayout.finishLoadMore(true);
                        }
                        // Without the refresh layout the rest of the reply is ignored.
                        if (mSrfLayout == null) {
                            return;
                        }
                        if (t.getErr_code() == 0) {
                            // Load-more is disabled once the requested page reaches the server's
                            // page total; for example, page 3 of 3 disables it and page 2 of 3
                            // enables it.
                            if (mCurrentPage >= t.getData().getTotal_pages()) {
                                mSrfLayout.setEnableLoadMore(false);
                            } else {
                                mSrfLayout.setEnableLoadMore(true);
                            }

                            // A page-1 reply clears both lists in place, takes the reply's entries
                            // as ufDataList and rebuilds the adapter through initUsable.
                            if (mCurrentPage == 1) {
                                clearLists();
                                if (t.getData().getData() != null) {
                                    ufDataList = t.getData().getData();//刷新用的
                                    filterList();

                                    // The whole reply is cached so that the next page-1 load for
                                    // the same user, device and range can show it before the
                                    // network answers.
                                    ADSharedPreferences.put(mContext, Content.APP_ALERTS_LIST + RunningContext.getUserName() +  deviceSn + startTime + endTime, GsonUtil.convertObjToJson(t));
                                }

                                if (dataList.size() != 0) {
                                    empty.setVisibility(View.GONE);
                                } else if (!isNodevice) {
                                    empty.setVisibility(View.VISIBLE);
                                }


                                initUsable();
                            } else {
                                // Later pages append to ufDataList and refilter everything, so
                                // entries from an earlier page can move if the sort order requires
                                // it.
                                if (t.getData().getData() != null) {
                                    ufDataList.addAll(t.getData().getData());
                                    filterList();
                                    mVideoAlarmShowAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            showToast(t.getErr_msg());

                        }


                    }

                    @Override
                    public void _onError(String msg) {
                        dismissDialog();
                        // Rolling back mCurrentPage makes the next load-more retry the failed page
                        // instead of skipping it.
                        if (page > 1) {
                            mCurrentPage = page - 1;
                        }
                        if (mSrfLayout!= null) {
                            mSrfLayout.finishRefresh();
                            mSrfLayout.finishLoadMore(true);
                        }
                    }
                });


        //不是今天，则去设备上拉取
        if (!startTime.equals(TimeUtils.DateTol2UTCTime(TimeUtils.getNowStarData(null)))) {
            if (deviceSn.isEmpty()) {
                //从所有设备拉取
                if (mListDevice != null) {
                    for (AlertsListDataPOJO.DataBean device : mListDevice) {
                        String device_sn = device.getDeviceSn();
                        getDeviceFilesList(device_sn, startTime, endTime);
                        mVideoAlarmShowAdapter.notifyDataSetChanged();

                    }
                }
            } else {
                //从设定设备拉取
                getDeviceFilesList(deviceSn, startTime, endTime);
                mVideoAlarmShowAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Empties both lists in place, creating either one if it is null, so anything holding the same
     * list objects sees them empty.
     */
    private void clearLists() {
        if (ufDataList != null) {
            ufDataList.clear();
        }else{
            ufDataList = new ArrayList<>();
        }
        if (dataList != null) {
            dataList.clear();
        }else{
            dataList = new ArrayList<>();
        }
    }


    /**
     * Rebuilds dataList from ufDataList. Duplicates are removed through CommonUtil, and ufDataList
     * is replaced by that result; entries are then sorted by createdTime, newest first. With the
     * filter off every entry is copied. With it on, only entries that filterItem accepts are kept,
     * judged from the item's own detection result after BrainFrameUtils.filterResults, or else
     * from a preference cached under a key taken from the image URL.
     */
    private void filterList() {
        if (ufDataList != null && dataList != null) {
            dataList.clear();
            ufDataList = CommonUtil.removeDuplicateAlarm(ufDataList);
            Collections.sort(ufDataList, new Comparator<AlertsListPOJO.DataBeanX.DataBean>() {
                @Override
                public int compare(AlertsListPOJO.DataBeanX.DataBean lhs, AlertsListPOJO.DataBeanX.DataBean rhs) {
                    // A larger createdTime sorts earlier, and equal times compare as 0;
                    // Collections.sort is stable, so equal entries keep their relative order.
                    return lhs.getCreatedTime() > rhs.getCreatedTime() ? -1 : (lhs.getCreatedTime() < rhs.getCreatedTime()) ? 1:0;
                }
            });
            if (iFilter == 1) {
                for (int i = 0; i < ufDataList.size(); i++) {
                    AlertsListPOJO.DataBeanX.DataBean item = ufDataList.get(i);
                    String imageUrl = item.getImg();
                    int alarmType = item.getAlarmType();
                    String bfResponse = item.getDetectionResult();
                    BrainFrameUtils bfUtils = new BrainFrameUtils(mContext, item.getDeviceSn());
                    bfResponse = bfUtils.filterResults(bfResponse); //if the result has already been pre-filtered

                    if (bfResponse == null) {
                        int indexOfChar = imageUrl.indexOf('/', 8);
                        String imageUrlLocal = imageUrl.substring(indexOfChar + 1);
                        indexOfChar = imageUrlLocal.indexOf('.');
                        imageUrlLocal = imageUrlLocal.substring(0, indexOfChar);
                        if (ADSharedPreferences.contains(mContext,imageUrlLocal)) {
                            // Only the first line of the cached text is passed to filterItem.
                            if (filterItem(((String) ADSharedPreferences.get(mContext,imageUrlLocal,"")).split("\n")[0], alarmType)) {
                                dataList.add(item);
                            }
                        } else {
                            // When nothing is cached, the item is not added to dataList on this
                            // pass; the answer is stored and the list filtered again.
                            new callBrainFrame(imageUrl, item.getDeviceSn()).execute();
                        }
                    } else {
                        // A detection result that is already present skips both the preference
                        // cache and the network.
                        if (filterItem(bfResponse, alarmType)) {
                            dataList.add(item);
                        }
                    }
                }
            } else {
                dataList.addAll(ufDataList);
            }
        }
    }


    /**
     * Asks the in-app review API for a review flow and launches it on the host activity. The
     * review prompt row is hidden afterwards whether or not the flow succeeded.
     */
    private void doReview() {
        ReviewManager manager = ReviewManagerFactory.create(mContext);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow((Activity) mContext, reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                    FindView.getView(getActivity(),R.id.ll_review).setVisibility(View.GONE);
                });
            } else {
                // There was some problem, continue regardless of the result.
                FindView.getView(getActivity(),R.id.ll_review).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends one alert image through BrainFrameUtils.sendBrainFrame off the main thread. A reply
     * with status 200 has its body stored in preferences under the key that filterList derives
     * from the same URL, and then the whole list is refiltered and redrawn. A null reply or any
     * other status caches nothing, so the next filterList call for that item starts another
     * request.
     */
    private class callBrainFrame extends AsyncTask<Void, Void, Response> {

        private String imageUrl;
        private String deviceSn;
        private String alarmType;
        private ImageView imageView;
        private Bitmap resource;
        private BrainFrameUtils bfUtils;

        private callBrainFrame(String imageUrl, String deviceSn) {
            this.imageUrl = imageUrl;
            this.deviceSn = deviceSn;
            bfUtils = new BrainFrameUtils(mContext, deviceSn);
        }

        @Override
        protected Response doInBackground(Void... voids) {
            Response result = null;
            try {
                result = bfUtils.sendBrainFrame(imageUrl, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Response result) {
            // onPostExecute already runs on the main thread; posting moves the body to a later
            // turn of the main loop.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (result != null && result.code() == 200) {
                            String bfResponse = result.body().string();
                            int indexOfChar = imageUrl.indexOf('/', 8);
                            String imageUrlLocal = imageUrl.substring(indexOfChar + 1);
                            indexOfChar = imageUrlLocal.indexOf('.');
                            imageUrlLocal = imageUrlLocal.substring(0, indexOfChar);
                            ADSharedPreferences.put(mContext, imageUrlLocal, bfResponse);
                            filterList();
                            mVideoAlarmShowAdapter.notifyDataSetChanged();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Accepts an entry if its detection array holds at least one detection, above the confidence
     * threshold, of a class the user has switched on. Empty text, the literal texts null and [], a
     * filter that is off, or JSON that cannot be parsed all return false.
     */
    private Boolean filterItem(String bfResponse, int alarmType) {
        if (bfResponse != null && !bfResponse.isEmpty() && !bfResponse.equals("null") && !bfResponse.equals("[]") && iFilter != 0) {
            JsonArray jarray = new JsonArray();

            try {
                JsonElement jelement = new JsonParser().parse(bfResponse);
                jarray = jelement.getAsJsonArray();

                for (int i = 0; i < jarray.size(); i++) {
                    JsonElement extraData;
                    try {
                        // An element without a readable extra_data object ends the scan with
                        // false. Earlier matches would already have returned true.
                        extraData = jarray.get(i).getAsJsonObject().get("extra_data");

                    } catch (Exception e) {
                        Log.e("AlertsFragment", "start: invalid Json array", e);
                        break;
                    }
                    String className = jarray.get(i).getAsJsonObject().get("class_name").getAsString();

                    // A face counts as No mask when mask_confidence is below -0.6: -0.7 becomes No
                    // mask, while -0.5 stays face. A face left as face passes only through the
                    // alarm-type clause of the person flag.
                    if (className.equals("face")) {
                        Double mask_confidence = extraData.getAsJsonObject().get("mask_confidence").getAsDouble();
                        if (mask_confidence < -0.6) {
                            className = "No mask"; //change to no mask
                        }
                    }
                    Double confidence = extraData.getAsJsonObject().get("detection_confidence").getAsDouble();
                    // Detections need confidence above 0.8, except bikes, which need only more
                    // than 0.1. A bike at 0.3 passes this check; a vehicle at 0.3 does not.
                    if (confidence > 0.8 || (className.equals("bike") && confidence > 0.1)) {
                        // && binds tighter than ||, so each flag guards only its own classes. With
                        // person detection on, alarm types 1 and 2 accept a detection of any class
                        // that passes the threshold. The pet flag covers the pet, cat, dog and
                        // bird classes.
                        if (iPerson == 1 && (className.equals("person") || alarmType == 1 || alarmType == 2) || iVehicle == 1 && className.equals("vehicle") || iBike == 1 && className.equals("bike") || iPet == 1 && className.equals("pet") || iPet == 1 && className.equals("cat") || iPet == 1 && className.equals("dog") || iPet == 1 && className.equals("bird") || iMask == 1 && className.equals("No mask")) {
                            return true;
                        }
                    }
                }
                return false;
            } catch (Exception e) {
                Log.e("BrainFrameUtils", "filterResults: invalid Json array", e);
                return false;
            }
        }
        return false;
    }

    /**
     * Builds one calendar day marker that uses the given colour and text as its scheme, plus three
     * added scheme entries.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        calendar.addScheme(new Calendar.Scheme());
        calendar.addScheme(0xE65E85FD, "有");
        calendar.addScheme(0xE65E85FD, "有");
        return calendar;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a fragment flagged to show today reloads on resume. Otherwise the previous list
        // stays as it was.
        if (isShowToday) {
            initData();
        }
    }


    /**
     * When the fragment becomes visible, the calendar layout is shrunk or expanded to match
     * whether the grid is visible. With isShowToday set, it restores the stored device choice in
     * the spinner, falling back to all devices, jumps the calendar to today and reloads, unless it
     * is returning from playback. When the fragment is hidden, only the progress dialog is
     * dismissed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            if (mCalendarView.getVisibility() == View.VISIBLE) {
                calendarLayout.shrink();
            } else {
                calendarLayout.expand();
            }


            if (isShowToday) {
                // The stored name is compared with the spinner's item text. With nothing stored,
                // the default is the all-devices label, which matches position 0.
                strDeviceSelection = (String) ADSharedPreferences.get(mContext, "videos_selected_device", getActivity().getResources().getString(com.jalvadex.common.R.string.key_device_name_all));
                boolean boMatch = false;
                if (spSelectDevice.getAdapter() != null) {
                    for (int i = 0; i < spSelectDevice.getAdapter().getCount(); i++) {
                        if (strDeviceSelection.equals(spSelectDevice.getItemAtPosition(i).toString())) {
                            spSelectDevice.setSelection(i);
                            tvSelectDevice.setText(strDeviceSelection);
                            for (int j = 0; j < mListDevice.size(); j++) {
                                if (strDeviceSelection.equals(mListDevice.get(j).getDeviceName())) {
                                    deviceSn = mListDevice.get(j).getDeviceSn();
                                }
                                selectCamera = j;
                            }
                            boMatch = true;
                            break;
                        }
                    }
                }
                if (!boMatch) {
                    deviceSn = "";
                    selectCamera = 0;
                    tvSelectDevice.setText(mContext.getResources().getString(R.string.key_device_name_all));
                    spSelectDevice.setSelection(0);
                }

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String now_time = simpleDateFormat.format(Long.valueOf(new Date().getTime()));
                LogUtil.d("----日期--->", now_time);
                selectTime = now_time;
                LogUtil.d("----日期--->", now_time);
                // yyyy-MM-dd is split into year, month and day for scrollToCalendar. parseInt
                // drops leading zeros, so a month of 03 becomes 3.
                String[] stringArr = now_time.split("-");
                selectTime = now_time;
                mCalendarView.scrollToCalendar(Integer.parseInt(stringArr[0]), Integer.parseInt(stringArr[1]), Integer.parseInt(stringArr[2]));


                if (isLook) {
                    isLook = false;
                } else {
                    initData();
                }
            }
        } else {
            dismissDialog();

        }
    }

    /**
     * Order matters: views are bound first, both lists exist before initView builds the adapter
     * over dataList, and the refresh layout is set up last. The receiver registered here is
     * unregistered in onDestroyView.
     */
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doViewUI();
        ufDataList = new ArrayList<>();
        dataList = new ArrayList<>();
        mECDeviceApi = PTCApplication.deviceApi;
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("delete_videos");
        getActivity().registerReceiver(mBroadcastReceiver, filter);
        initRefView();
    }

    /**
     * Pull-to-refresh would reload page 1, and load-more asks for mCurrentPage + 1. Refresh is
     * then disabled, so only load-more can be reached by gesture; page 1 comes from the other
     * paths.
     */
    private void initRefView() {
        SmartRefreshUtil.initialize(getActivity(),mSrfLayout, new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initGetData(1);
            }
        }, new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                initGetData(mCurrentPage + 1);
            }
        });
        mSrfLayout.setEnableRefresh(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    protected int gtLayoutId() {
        // Returns 0 because the layout is inflated in onCreateView.
        return 0;
    }

    @Override
    protected void initViewAndData() {

    }

    @Override
    public boolean onCalendarIntercept(Calendar calendar) {
        return false;
    }

    @Override
    public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
    }

    @Override
    public void onCalendarLongClickOutOfRange(Calendar calendar) {
    }

    @Override
    public void onCalendarLongClick(Calendar calendar) {
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    /**
     * Wraps the month into range, updates the titles, then builds selectTime from the ints without
     * zero padding; for example, month 3 day 5 gives a text ending in -3-5. The value is also kept
     * in mSelect with isSelect set, so initGetData restores it, and then page 1 is loaded.
     */
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        mGetMonth = calendar.getMonth();
        getRealMonth();
        if (mCalendarView.getVisibility() == View.VISIBLE) {
            tvMonth.setText(TimeUtils.getMonthStr(getActivity(), mGetMonth + ""));
        } else {
            tvMonth.setText(selectTime);
        }
        tvWeekNow.setText(TimeUtils.StringWeekData(getActivity(), calendar.getWeek()));


        selectTime = calendar.getYear() + "-" + mGetMonth + "-" + calendar.getDay();
        mSelect = selectTime;
        isSelect = true;
        initGetData(1);
    }

    @Override
    public void onYearChange(int year) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onViewCreated.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    private void doJumpAdd() {

        // Opens the ARouter route that the add-device button targets.
        ARouter.getInstance().build("/apPar/SelectParActivity")
                .navigation();
    }


    /**
     * Wraps month values from the calendar: 0 becomes 12 and 13 becomes 1. Any other value is left
     * unchanged.
     */
    private void getRealMonth() {
        if (mGetMonth == 0) {
            mGetMonth = 12;
        } else if (mGetMonth == 13) {
            mGetMonth = 1;
        }
    }

    @Override
    public void onMonthChange(int year, int month) {
        mGetMonth = month;
        getRealMonth();
        tvMonth.setText(TimeUtils.getMonthStr(mContext, mGetMonth + ""));
    }

    /**
     * Dispatches by view id. Save, share and delete start their work and then leave selection mode
     * at once, before any dialog or download finishes.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_click_select || id == R.id.spinner_select_device) {
            //跳转一个公用弹窗
            if (mListDevice != null) {
                List<String> mlist = new ArrayList<>();
                mlist.add(getActivity().getResources().getString(R.string.key_device_name_all));
                for (int i = 0; i < mListDevice.size(); i++) {
                    mlist.add(mListDevice.get(i).getDeviceName());
                }
                mCommonDialogCameraSelect = CommonDialogCameraSelect.create(mlist, selectCamera);
                mCommonDialogCameraSelect.show(getFragmentManager(), mCommonDialogCameraSelect.getTag());
                mCommonDialogCameraSelect.setOnItemSetingClickListener(CameraItem -> {
                    selectCamera = CameraItem;
                    tvSelectDevice.setText(mlist.get(CameraItem));
                    if (CameraItem == 0) {
                        //全部
                        deviceSn = "";
                    } else {
                        deviceSn = mListDevice.get(CameraItem - 1).getDeviceSn();
                    }
                    mCommonDialogCameraSelect.dismiss();
                    initData();
                });
            }
        } else if (id == R.id.tv_click_back_month) {
            mCalendarView.scrollToPre();
        } else if (id == R.id.tv_click_next_month) {
            mCalendarView.scrollToNext();
        } else if (id == R.id.ll_click_add_device) {
            doJumpAdd();
        } else if (id == R.id.iv_click_no_mask) {
            // Each detection icon flips its flag between 1 and 0, stores it and refilters the
            // entries already loaded; no request is made.
            if (iMask == 1) {
                iMask = 0;
                ivClickNoMask.setImageResource(R.mipmap.mask_detection_off_new);
            } else {
                iMask = 1;
                ivClickNoMask.setImageResource(R.mipmap.mask_detection_on_new);
            }
            ADSharedPreferences.put(mContext,"detection_mask",iMask);
            filterList();
            mVideoAlarmShowAdapter.notifyDataSetChanged();
        } else if (id == R.id.iv_click_vehicle) {
            if (iVehicle == 1) {
                iVehicle = 0;
                ivClickVehicle.setImageResource(R.mipmap.vehicle_detection_off_new);
            } else {
                iVehicle = 1;
                ivClickVehicle.setImageResource(R.mipmap.vehicle_detection_on_new);
            }
            ADSharedPreferences.put(mContext,"detection_vehicle",iVehicle);
            filterList();
            mVideoAlarmShowAdapter.notifyDataSetChanged();
        } else if (id == R.id.iv_click_bike) {
            if (iBike == 1) {
                iBike = 0;
                ivClickBike.setImageResource(R.mipmap.bike_detection_off_new);
            } else {
                iBike = 1;
                ivClickBike.setImageResource(R.mipmap.bike_detection_on_new);
            }
            ADSharedPreferences.put(mContext,"detection_bike",iBike);
            filterList();
            mVideoAlarmShowAdapter.notifyDataSetChanged();
        } else if (id == R.id.iv_click_pet) {
            if (iPet == 1) {
                iPet = 0;
                ivClickPet.setImageResource(R.mipmap.pet_detection_off_new);
            } else {
                iPet = 1;
                ivClickPet.setImageResource(R.mipmap.pet_detection_on_new);
            }
            ADSharedPreferences.put(mContext,"detection_pet",iPet);
            filterList();
            mVideoAlarmShowAdapter.notifyDataSetChanged();
        } else if (id == R.id.iv_click_bf_person) {
            if (iPerson == 1) {
                iPerson = 0;
                ivClickBfPerson.setImageResource(R.mipmap.person_detection_off_new);
            } else {
                iPerson = 1;
                ivClickBfPerson.setImageResource(R.mipmap.person_detection_on_new);
            }
            ADSharedPreferences.put(mContext,"detection_person",iPerson);
            filterList();
            mVideoAlarmShowAdapter.notifyDataSetChanged();
        } else if (id == R.id.iv_click_back) {
            ivList.setVisibility(View.VISIBLE);
            cbSelect.setVisibility(View.GONE);
            rlBottomBar.setVisibility(View.GONE);
            ivClickBack.setVisibility(View.GONE);
            mVideoAlarmShowAdapter.setShowCheckBox(false);
        } else if (id == R.id.ll_click_save) {
            doSave();
            ivList.setVisibility(View.VISIBLE);
            cbSelect.setVisibility(View.GONE);
            rlBottomBar.setVisibility(View.GONE);
            ivClickBack.setVisibility(View.GONE);
            mVideoAlarmShowAdapter.setShowCheckBox(false);
        } else if (id == R.id.ll_click_share) {
            doShare();
            ivList.setVisibility(View.VISIBLE);
            cbSelect.setVisibility(View.GONE);
            rlBottomBar.setVisibility(View.GONE);
            ivClickBack.setVisibility(View.GONE);
            mVideoAlarmShowAdapter.setShowCheckBox(false);
        } else if (id == R.id.ll_click_delete) {
            deleteFile();
            ivList.setVisibility(View.VISIBLE);
            cbSelect.setVisibility(View.GONE);
            rlBottomBar.setVisibility(View.GONE);
            ivClickBack.setVisibility(View.GONE);
            mVideoAlarmShowAdapter.setShowCheckBox(false);
        } else if (id == R.id.iv_click_pin1) {
            // Only the icon and the stored flag change here. The scroll listener applies the new
            // value the next time scrolling stops.
            if (isPin) {
                ivClickPin.setImageResource(com.jalvadex.common.R.drawable.unpin);
            } else {
                ivClickPin.setImageResource(com.jalvadex.common.R.drawable.pin);
            }
            isPin = !isPin;
            ADSharedPreferences.put(mContext,"devices_pin",isPin?1:0);
        }
    }
    /**
     * Shared by the delete and save confirm dialogs; each dialog's buttons dismiss whichever one
     * was created last.
     */
    CommonDialogRed mInformationNotice = null;

    /**
     * True while a device deletion runs, and cleared when the outer stream completes or any server
     * call ends.
     */
    private boolean isdeleteNow = false;
    //多删除
    private void deleteFile() {
        // Asks for confirmation. Only the confirm button runs doDelete, and both buttons dismiss
        // the dialog.
        String msg = mContext.getResources().getString(R.string.key_alert_image_pre_delete);
        String ok = mContext.getResources().getString(R.string.toast_video_delete_btn_delete);
        mInformationNotice = CommonDialogRed.create(msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInformationNotice.dismiss();
            }
        }, new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View view) {
                doDelete();
                mInformationNotice.dismiss();
            }
        },mContext.getResources().getString(R.string.alert_common_no),ok);
        mInformationNotice.show(getFragmentManager(), mInformationNotice.getTag());

    }

    /**
     * Deletes checked alerts of type 1 from their devices and then from the server. If dataList
     * holds any entry of another type, a notice says those cannot be deleted. Type-1 entries are
     * grouped by device serial, each device's entries are split into runs of consecutive checked
     * items, and each run is deleted on the device as one range.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void doDelete() {
        Map<String, List<AlertsListPOJO.DataBeanX.DataBean>> selectedListsMap = new HashMap<>();
        boolean boGuest = false;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getType() == 1){
                String deviceSn = dataList.get(i).getDeviceSn();
                if (selectedListsMap.containsKey(deviceSn)) {
                    selectedListsMap.get(deviceSn).add(dataList.get(i));
                } else {
                    List<AlertsListPOJO.DataBeanX.DataBean> newList = new ArrayList<>();
                    newList.add(dataList.get(i));
                    selectedListsMap.put(deviceSn, newList);
                }
            }else {
                boGuest = true;
            }
        }

        if (boGuest) {
            //告诉访客是不能删除的
            showToast(getString(R.string.key_account_skip));
        }

        Map<String, List<List<AlertsListPOJO.DataBeanX.DataBean>>> selectedLists = new HashMap<>();
        for (String key : selectedListsMap.keySet()) {
            List<AlertsListPOJO.DataBeanX.DataBean> selectedList = selectedListsMap.get(key);
            for (int i = 0; i < selectedList.size(); i++) {
                AlertsListPOJO.DataBeanX.DataBean dataBean = selectedList.get(i);
                if (dataBean.getSelected()) {
                    // 每段连续选中的记录单独成组
                    List<AlertsListPOJO.DataBeanX.DataBean> beanList = new ArrayList<>();
                    beanList.add(dataBean);
                    // i is moved past the run here, and the outer loop's i++ then also skips the
                    // item that ended the run, which is unchecked or past the end. Flags checked,
                    // checked, unchecked, checked give runs [0,1] and [3].
                    i++;
                    for (;i < selectedList.size() && selectedList.get(i).getSelected(); i++) {
                        beanList.add(selectedList.get(i));
                    }
                    if (selectedLists.containsKey(key)) {
                        selectedLists.get(key).add(beanList);
                    } else {
                        List<List<AlertsListPOJO.DataBeanX.DataBean>> newList = new ArrayList<>();
                        newList.add(beanList);
                        selectedLists.put(key, newList);
                    }
                }
            }
        }
        // The outer stream runs synchronously on the calling thread and starts one IO-thread
        // pipeline per device, so different devices' runs may be deleted at the same time.
        Observable.from(selectedLists.values())
                .subscribe(new Subscriber<List<List<AlertsListPOJO.DataBeanX.DataBean>>>() {
                    @Override
                    public void onCompleted() {
                        isdeleteNow = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        isdeleteNow = false;
                        showToast(getString(R.string.key_account_face_fail));
                    }

                    @Override
                    public void onNext(List<List<AlertsListPOJO.DataBeanX.DataBean>> selectedLists) {
                        showDialog("");
                        isdeleteNow = true;
                        Observable.from(selectedLists)
                                .map(new Func1<List<AlertsListPOJO.DataBeanX.DataBean>, VideoStatus>() {
                                    @Override
                                    public VideoStatus call (List<AlertsListPOJO.DataBeanX.DataBean> selectedItems) {
                                        String deviceSn = selectedItems.get(0).getDeviceSn();
                                        DeviceItem deviceItem = new DeviceItem();
                                        deviceItem.deviceSn = deviceSn;
                                        deviceItem.nickname = selectedItems.get(0).getDeviceName();
                                        VideoStatus videoStatus = new VideoStatus(selectedItems, 0, deviceItem);
                                        // dataList is sorted newest first and runs keep that
                                        // order, so the run's first entry is its newest and gives
                                        // the end name, and its last entry gives the start.
                                        String eFile = getFileName(selectedItems.get(0));
                                        String sFile = getFileName(selectedItems.get(selectedItems.size() - 1));
                                        try {
                                            Thread.sleep(1500);
                                        } catch (Exception e) {

                                        }
                                        int statussion = ECDeviceApiHelpUitls.openSession();
                                        // A run whose session fails to open keeps deleteStatus 0,
                                        // so the server is still told to delete it.
                                        if (statussion == 0) {
                                            //开启设备rpc回调控制
                                            StartDeviceUtils.startDeviceRtspServer(PTCApplication.deviceApi, deviceSn, (byte) 1, mStatus);
                                            try {
                                                Thread.sleep(500);
                                            } catch (Exception e) {
                                            }
                                            //删除文件
                                            ECDeviceApiHelpUitls.FtpDownloadCreate(deviceItem, mContext);
                                            // Deletes the files from sFile through eFile with the
                                            // FTP helper; the returned status becomes
                                            // deleteStatus.
                                            int status = ECDeviceApiHelpUitls.FtpDownloadDeleteFile("ftp://127.0.0.1:2021/", sFile, eFile);

                                            //关闭所有连接
                                            ECDeviceApiHelpUitls.FtpDownloadClose();
                                            videoStatus.deleteStatus = status;
                                        }
                                        return videoStatus;
                                    }
                                }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<VideoStatus>() {
                                    @Override
                                    public void onCompleted() {
                                        dismissDialog();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        showToast(getString(R.string.key_account_face_fail));
                                        dismissDialog();
                                    }

                                    @Override
                                    public void onNext(VideoStatus videoStatus) {
                                        showDialog("");
                                        // Every status leads to doTellServer. 0 adds no notice,
                                        // 550 adds a permission notice and any other value adds a
                                        // failure notice.
                                        if (videoStatus.deleteStatus == 0) {
                                            //通知服务器删除
                                            doTellServer(videoStatus);
                                        } else if (videoStatus.deleteStatus == 550) {
                                            doTellServer(videoStatus);
                                            showToast(getString(R.string.key_account_permission_denied));
                                        } else {
                                            doTellServer(videoStatus);
                                            showToast(getString(R.string.key_account_face_fail));
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Result of deleting one run on the device: the run's entries, their device and the FTP
     * status, which stays 0 when no session opened.
     */
    class VideoStatus {
        public List<AlertsListPOJO.DataBeanX.DataBean> beanList;
        public DeviceItem deviceItem;
        public int deleteStatus;
        VideoStatus(List<AlertsListPOJO.DataBeanX.DataBean> beanList, int deleteStatus, DeviceItem deviceItem) {
            this.beanList = beanList;
            this.deviceItem = deviceItem;
            this.deleteStatus = deleteStatus;
        }
    }

    /**
     * Turns a video name into a device file name. Colons become dashes, a name containing a slash
     * keeps only the part between its first and second slash, and the text is cut at its first
     * dot. For example, dir/10:20:30.jpg gives 10-20-30.
     */
    String getFileName(AlertsListPOJO.DataBeanX.DataBean selectedItem) {
        String fileName = selectedItem.getVideoName().replace(":", "-");
        if (fileName.indexOf("/") != -1) {
            fileName = fileName.split("/")[1];
        }
        int indexOfDot = fileName.indexOf(".");
        if (indexOfDot != -1) {
            fileName = fileName.substring(0, indexOfDot);
        }
        return fileName;
    }

    /**
     * Sends one server delete request per entry. On success it removes the entry's local JPEG
     * under playBackPic and its detection cache entry, which is keyed as in filterList. It also
     * drops the first entry with the same video name from both lists and redraws, and each success
     * shows its own notice.
     */
    private void doTellServer(VideoStatus videoStatus) {
        for (AlertsListPOJO.DataBeanX.DataBean bean : videoStatus.beanList) {
            RetrofitUtils.getInstance().create(AccountApi.class).updatdelete(videoStatus.deviceItem.deviceSn, getFileName(bean)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CheckEmailPOJO>() {
                        @Override
                        public void onCompleted() {
                            isdeleteNow = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            isdeleteNow = false;
                            showToast(mContext.getResources().getString(R.string.key_account_face_fail));
                        }

                        @Override
                        public void onNext(CheckEmailPOJO mApiModel) {

                            if (mApiModel.getErr_code() == 0) {
                                showToast(mContext.getResources().getString(R.string.key_account_face_success));
                                String pathname = mContext.getFilesDir().getAbsolutePath() + "/playBackPic";
                                // The local file name is the video name with colons as dashes, cut
                                // at .jpg, plus .JPEG; dir/10:20:30.jpg gives
                                // playBackPic/dir/10-20-30.JPEG.
                                String path = pathname + "/" + bean.getVideoName().replace(":", "-").split(".jpg")[0] + ".JPEG";
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                                String imageUrl = bean.getImg();
                                int indexOfChar = imageUrl.indexOf('/', 8);
                                String imageUrlLocal = imageUrl.substring(indexOfChar + 1);
                                indexOfChar = imageUrlLocal.indexOf('.');
                                imageUrlLocal = imageUrlLocal.substring(0, indexOfChar);
                                ADSharedPreferences.remove(mContext,imageUrlLocal);

                                int i = 0;
                                for (; i < ufDataList.size(); i++) {
                                    if (ufDataList.get(i).getVideoName().equals(bean.getVideoName())) {
                                        ufDataList.remove(i);
                                        break;
                                    }
                                }
                                for (i = 0; i < dataList.size(); i++) {
                                    if (dataList.get(i).getVideoName().equals(bean.getVideoName())) {
                                        dataList.remove(i);
                                        break;
                                    }
                                }
                                mVideoAlarmShowAdapter.notifyDataSetChanged();
                            } else {
                                showToast(mContext.getResources().getString(R.string.key_account_face_fail));
                            }
                        }
                    });
        }
    }
    // 保存照片
    private void doSave() {
        // The save confirmation is shown only when PermissionUtil.isShouldPermissionStorage
        // returns false. Confirming shows progress and starts multiSave.
        if (!PermissionUtil.isShouldPermissionStorage(getActivity(),mContext)) {
            mInformationNotice = CommonDialogRed.create(mContext.getResources().getString(R.string.key_alert_image_pre_save), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mInformationNotice.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog("");
                    multiSave();
                    mInformationNotice.dismiss();
                }
            },mContext.getResources().getString(R.string.alert_common_no),mContext.getResources().getString(R.string.alert_common_ok));
            mInformationNotice.show(getFragmentManager(), mInformationNotice.getTag());
        }
    }

    /**
     * Collects the image URLs of checked entries and queues their download to a directory beside
     * the public Pictures folder. On success, every saved file is passed to the media scanner and
     * the review flow is offered; on failure the progress dialog only closes.
     */
    void multiSave() {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getSelected()) {
                urls.add(dataList.get(i).getImg());
            }
        }
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "test";
        ImageDownloadManager.getInstance(mContext.getApplicationContext())
                .addTask(new ImageDownloadManager.ImageDownloadTask(
                        this, ImageDownloadManager.Task.DOWNLOAD, urls,
                        path,
                        (new ImageDownloadManager.Callback() {
                            @Override
                            public void onSuccess(ImageDownloadManager.ImageDownloadTask task) {
                                Log.d("Files", "Size: " + task.fileNames.size());
                                showToast(getString(R.string.key_image_saved));
                                for (int i = 0; i < task.fileNames.size(); i++) {
                                    galleryAddPic(path + "/" + task.fileNames.get(i));
                                    Log.d("File saved", "FileName:" + task.fileNames.get(i));
                                }
                                dismissDialog();
                                doReview();
                                Log.d(ImageDownloadManager.class.getSimpleName(), "Image save success news ");
                            }

                            @Override
                            public void onFailure(ImageDownloadManager.ImageSaveFailureReason reason) {
                                dismissDialog();
                                Log.d(ImageDownloadManager.class.getSimpleName(), "Image save fail news " + reason);
                            }
                        }), false));
    }

    //多分享
    private void doShare() {
            // Downloads the checked images into a TEST folder on external storage, then shares
            // every file listed in that folder, including files left from earlier shares. Each
            // file is shared as a content URI from the FileProvider authority that JumpModuleUtil
            // supplies.
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getSelected()) {
                    urls.add(dataList.get(i).getImg());
                }
            }

            String path = Environment.getExternalStorageDirectory().toString() + "/TEST";
            ImageDownloadManager.getInstance(mContext.getApplicationContext())
                    .addTask(new ImageDownloadManager.ImageDownloadTask(
                            this, ImageDownloadManager.Task.DOWNLOAD, urls,
                            path,
                            (new ImageDownloadManager.Callback() {
                                @Override
                                public void onSuccess(ImageDownloadManager.ImageDownloadTask task) {
                                    Intent sendIntent = new Intent();
                                    // A list of pictures is sent as several streams, which the
                                    // receiving app is granted to read.
                                    sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Portable-Cam image");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey see these images from my Portable-Cam camera");
                                    ArrayList<Uri> imageUriArray = new ArrayList<>();

                                    File directory = new File(path);
                                    File[] files = directory.listFiles();
                                    Log.d("Files", "Size: " + files.length);
                                    for (int i = 0; i < files.length; i++) {
                                        Uri bmpUri = FileProvider.getUriForFile(mContext, JumpModuleUtil.getAuthorityStr(), files[i]);
                                        imageUriArray.add(bmpUri);
                                        Log.d("Files", "FileName:" + files[i].getName());
                                    }

                                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray);
                                    sendIntent.setType("text/plain");
                                    sendIntent.setType("image/*");
                                    Intent shareIntent = Intent.createChooser(sendIntent, "Share images via ...");
                                    startActivity(shareIntent);
                                    Log.d(ImageDownloadManager.class.getSimpleName(), "Image share success news ");
                                }

                                @Override
                                public void onFailure(ImageDownloadManager.ImageSaveFailureReason reason) {
                                    Log.d(ImageDownloadManager.class.getSimpleName(), "Image share fail news " + reason);
                                }
                            }), true));
    }

    /**
     * Broadcasts a media-scan request for the saved file so that gallery apps can list it.
     */
    private void galleryAddPic(String imagePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imagePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        mContext.sendBroadcast(mediaScanIntent);
    }
}
