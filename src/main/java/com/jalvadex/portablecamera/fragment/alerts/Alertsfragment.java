/*
 * Shows a user's camera alarm records as a calendar of marked days above a paged list of the
 * selected day's records. initData asks the server through groupDate which days have records for
 * the chosen camera (an empty deviceSn means all cameras), initViewUI marks those days on the
 * calendar, and then initGetData loads page 1 of the selected day. Load-more calls initGetData
 * with the next page. Picking a day, picking a camera in the dialog, or becoming visible with
 * isShowToday set restarts this chain. Page 1 is first drawn from a cached JSON response, and a
 * "delete_videos" broadcast drops a record from the list by video name.
 */
package com.jalvadex.portablecamera.fragment.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.BaseFragment;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.alerts.CommonDialogCameraSelect;
import com.jalvadex.common.dialog.alerts.CommonDialogItemFunction;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.interceptors.BaseCallback_4;
import com.jalvadex.common.network.interceptors.BaseCallback_5;
import com.jalvadex.common.pojo.AlertsListDataPOJO;
import com.jalvadex.common.pojo.AlertsListPOJO;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.GsonUtil;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.NoDoubleClickUtils;
import com.jalvadex.common.utils.SmartRefreshUtil;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.common.view.RecyclerViewForEmpty;
import com.jalvadex.common.view.calendarview.MyCalendarLayout;
import com.jalvadex.ec.device.DeviceInfo;
import com.jalvadex.ec.device.ECDeviceApi;
import com.jalvadex.portablecamera.R;
import com.jalvadex.portablecamera.fragment.adapter.ArticleAdapter;
import com.jalvadex.portablecamera.fragment.adapter.VideoAlarmShowAdapter;
import com.jalvadex.portablecamera.fragment.alerts.bigpic.LookBigPicActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @Description:警报
 */
public class Alertsfragment extends BaseFragment implements
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener,
        CalendarView.OnMonthChangeListener,
        CalendarView.OnCalendarInterceptListener,
        CalendarView.OnCalendarLongClickListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Seven weekday labels, with index 0 holding Sunday.
     */
    private static final String[] WEEK = new String[]{"周日","周一","周二","周三","周四","周五","周六"};
    @BindView(R.id.ll_click_select)
    LinearLayout llClickSelect;
    @BindView(R.id.ll_click_add_device)
    LinearLayout llClickAddDevice;
    @BindView(R.id.empty)
    LinearLayout empty;
    @BindView(R.id.tv_month)
    TextView tvMonth;
    @BindView(R.id.tv_click_back_month)
    ImageView tvClickBackMonth;
    @BindView(R.id.tv_click_next_month)
    ImageView tvClickNextMonth;
    @BindView(R.id.tv_week_now)
    TextView tvWeekNow;
    @BindView(R.id.calendarView)
    CalendarView mCalendarView;
    @BindView(R.id.tv_select_device)
    TextView tvSelectDevice;
    @BindView(R.id.rcy_content)
    RecyclerViewForEmpty rcyContent;
    @BindView(R.id.srf_layout)
    SmartRefreshLayout mSrfLayout;
    @BindView(R.id.calendarLayout)
    MyCalendarLayout calendarLayout;
    /**
     * Backing list of the adapter. initGetData sometimes replaces it with a different list object,
     * so initUsable then builds a new adapter around it; a plain notify would leave the old
     * adapter showing the old list.
     */
    List<AlertsListPOJO.DataBeanX.DataBean> dataList;
    Unbinder unbinder;
    /**
     * Position in the camera dialog: 0 is the "all" entry, and any position n above 0 maps to
     * mListDevice.get(n - 1).
     */
    private int selectCamera = 0;//选择的相机序号
    private VideoAlarmShowAdapter mVideoAlarmShowAdapter;
    private DeviceInfo deviceInfo;
    /**
     * Serial of the filtered camera, or empty for all cameras. It goes into both server requests
     * and into the cache keys, so each filter has its own cached page.
     */
    private String deviceSn = "";
    private DeviceItem mDeviceItem;
    /**
     * Page last requested. _onError lowers it again so that the next load-more asks for the same
     * page.
     */
    private int mCurrentPage;
    /**
     * UTC form of the selected day's first and last second, built in initGetData and reused in the
     * cache key.
     */
    private String startTime;
    private String endTime;
    /**
     * When true, onResume and onHiddenChanged reload the view for today's date.
     */
    private boolean isShowToday = false;//是否显示当天
    /**
     * Selected day as text. The today path writes zero-padded "yyyy-MM-dd". onCalendarSelect
     * writes unpadded parts, so month 3 and day 5 become "-3-5".
     */
    private String selectTiem;
    private String mParam1;
    private String mParam2;
    /**
     * Removes every listed record whose name, with ".jpg" stripped, equals the "mVideoName" extra,
     * and refreshes the adapter after each removal.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mVideoName = intent.getStringExtra("mVideoName");
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getVideoName().replace(".jpg", "").equals(mVideoName)) {
                    dataList.remove(i);
                    mVideoAlarmShowAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    private boolean isTopNow = true;
    ArticleAdapter mArticleAdapter = null;
    /**
     * A day picked on the calendar is kept in mSelect with isSelect set. initData and initGetData
     * then restore selectTiem from it after any other code has overwritten it.
     */
    private boolean isSelect = false;
    private String mSelect = "";
    /**
     * Set when the all-cameras date query returns no devices. The add-device panel is shown
     * instead, so the empty view stays hidden.
     */
    private boolean isNodevice = false;//是否没有设备
    private CommonDialogItemFunction mCommonDialogItemFunction;
    private CommonDialogCameraSelect mCommonDialogCameraSelect;
    ECDeviceApi mECDeviceApi;
    /**
     * Month shown in the header, kept in 1..12 by getRealMonth.
     */
    private int mGetMonth;
    /**
     * Devices from the last all-cameras date query, in server order. They fill the camera dialog.
     */
    private List<AlertsListDataPOJO.DataBean> mListDevice;

    public boolean isShowToday() {
        return isShowToday;
    }

    /**
     * Clears isSelect so that the next load uses today instead of the day picked earlier.
     */
    public void setShowToday(boolean showToday) {
        isShowToday = showToday;
        isSelect = false;
    }

    @SuppressWarnings("unused")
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
        // Reads the two arguments before super.onCreate. Both stay null when the fragment was
        // created without arguments.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alerts_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Created before initView because initUsable hands this list to the adapter.
        dataList = new ArrayList<>();
        initView();
        //刷新
        IntentFilter filterSort = new IntentFilter();
        filterSort.addAction("delete_videos");
        // Registered once per view and unregistered in onDestroyView. This keeps the receiver's
        // use of dataList and the adapter within the view's life.
        getActivity().registerReceiver(mBroadcastReceiver, filterSort);
        return view;
    }

    /**
     * Sets a layout manager and a fresh adapter over the current dataList, with the click and
     * scroll listeners. It is called again each time dataList becomes a different list object.
     */
    private void initUsable() {
        //RecyclerViewForEmpty布局显示Empty
        rcyContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcyContent.setNestedScrollingEnabled(false);
        mVideoAlarmShowAdapter = new VideoAlarmShowAdapter(getActivity(), R.layout.item_list_article, dataList);
        rcyContent.setAdapter(mVideoAlarmShowAdapter);

        mVideoAlarmShowAdapter.setOnItemClickListener(new VideoAlarmShowAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(AlertsListPOJO.DataBeanX.DataBean item, String date) {
            }
        });
        mVideoAlarmShowAdapter.setOnItemSelectClickListener(new VideoAlarmShowAdapter.OnItemSelectClickListener() {
            @Override
            public void onItemSelectClickListener(View mView, AlertsListPOJO.DataBeanX.DataBean item, int position, String date) {
                // Records of type 1 first query the device so the viewer can get a deleteType.
                // Every other type opens the viewer at once without that extra.
                if (item.getType() != 1) {
                    //跳转大图
                    mDeviceItem = new DeviceItem();
                    mDeviceItem.deviceSn = item.getDeviceSn();
                    mDeviceItem.nickname = item.getDeviceName();

                    Intent intent = new Intent(mContext, LookBigPicActivity.class);
                    intent.putExtra("imgUrl", item.getImg());
                    intent.putExtra("memberType", item.getType());
                    intent.putExtra("DeviceItem", mDeviceItem);
                    // The viewer gets the bare name, the same form the delete broadcast carries
                    // back.
                    intent.putExtra("VideoName", item.getVideoName().replace(".jpg", ""));
                    intent.putExtra("date", date);
                    intent.putExtra("Camera_name", item.getDeviceName());
                    startActivity(intent);
                } else {
                    //先查询设备信息再跳转大图
                    showDialog("");
                    doJumpLookPic(item, position, date);
                }
            }
        });
        rcyContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(-1) is false only when the list is scrolled to its top, and
                // in that case the calendar layout is told it is at the top.
                boolean b = recyclerView.canScrollVertically(-1);
                calendarLayout.setTop(b ? false : true);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    /**
     * Opens a device session and reads the record's device info on an io thread, emitting true
     * only when both calls return 0. On the main thread it then opens the viewer with deleteType 1
     * when CommonUtil.isTwoNewDevice accepts the info, and 0 otherwise. On false or on error the
     * loading dialog is closed and nothing opens.
     */
    private void doJumpLookPic(final AlertsListPOJO.DataBeanX.DataBean item, final int position, final String date) {
        mECDeviceApi = PTCApplication.deviceApi;
        Observable.just("").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                int status = ECDeviceApiHelpUitls.openSession();
                Boolean b = false;
                if (status == 0) {
                    // deviceInfo is a field because it is filled on the io thread and read later
                    // in onNext on the main thread.
                    deviceInfo = new DeviceInfo();
                    int deviceInfoStatus = mECDeviceApi.getDeviceInfoExt(item.getDeviceSn(), deviceInfo);
                    // The session is closed only on the branch where opening it succeeded.
                    mECDeviceApi.closeSession();
                    if (deviceInfoStatus == 0) {
                        b = true;
                    } else {
                        b = false;
                    }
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
                    int deleteType = 0;
                    if (CommonUtil.isTwoNewDevice(deviceInfo)) {
                        deleteType = 1;
                    }
                    mDeviceItem = new DeviceItem();
                    mDeviceItem.deviceSn = item.getDeviceSn();
                    mDeviceItem.nickname = item.getDeviceName();

                    Intent intent = new Intent(mContext, LookBigPicActivity.class);
                    intent.putExtra("imgUrl", item.getImg());
                    intent.putExtra("memberType", item.getType());
                    intent.putExtra("deleteType", deleteType);
                    intent.putExtra("DeviceItem", mDeviceItem);
                    intent.putExtra("VideoName", item.getVideoName().replace(".jpg", ""));
                    intent.putExtra("date", date);
                    intent.putExtra("Camera_name", item.getDeviceName());
                    startActivity(intent);
                }
            }
        });
    }


    private void doItemSomething(int selectType, int position) {
        switch (selectType) {
            default:
                return;
        }
    }

    //初始化
    private void initView() {
        // Scrolls to today, shows its month and weekday, and registers the calendar listeners. It
        // ends with initUsable, so the list and adapter exist before any data arrives.
        mCalendarView.scrollToCurrent();
        mGetMonth = mCalendarView.getCurMonth();
        tvMonth.setText(TimeUtils.getMonthStr(getActivity(), mGetMonth + ""));
        tvWeekNow.setText(TimeUtils.StringWeekData(getActivity()));
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        mCalendarView.setOnCalendarInterceptListener(this);
        initUsable();

    }

    //获取有效日期和相机列表
    private void initData() {
        // If a day was picked, it is saved into mSelect first, because the today branch below
        // overwrites selectTiem. The date query then runs up to today, while initGetData restores
        // the picked day for the list.
        if (isSelect) {
            mSelect = selectTiem;
        }
        if (isShowToday) {
            //获取当前时间
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String now_time = simpleDateFormat.format(new Date(new Date().getTime()));
            LogUtil.d("----日期--->", now_time);
            String[] now_time_1 = now_time.split("-");
            selectTiem = now_time;
        }
        showDialog("");
        // The query sends the camera filter, a fixed start date, the selected day and the number
        // 8. Its result lists, for each device, the dates that have records.
        RetrofitUtils.getInstance().create(MainPageApi.class)
                .groupDate(deviceSn, "2019-06-10", selectTiem, 8)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback_5<AlertsListDataPOJO>() {
                    @Override
                    public void _onNext(AlertsListDataPOJO t) {
                        if (t.getErr_code() == 0) {
                            // Only the all-cameras answer updates mListDevice and the add-device
                            // panel. With a single camera filtered, the dialog therefore still
                            // offers every camera.
                            if (TextUtils.isEmpty(deviceSn)) {//没有选择相机时加载所有相机的有效日期
                                mListDevice = new ArrayList<>();
                                mListDevice = t.getData();//可能没有device
                                if (mListDevice.size() == 0) {
                                    isNodevice = true;
                                    llClickAddDevice.setVisibility(View.VISIBLE);
                                    empty.setVisibility(View.GONE);
                                } else {
                                    isNodevice = false;
                                    // The response is saved as JSON under a key made of the user
                                    // name, the empty filter and the selected day.
                                    ADSharedPreferences.put(mContext, Content.APP_ALERTS_DATA_LIST + RunningContext.getUserName() + deviceSn + selectTiem, GsonUtil.convertObjToJson(t));
                                    empty.setVisibility(View.GONE);
                                    llClickAddDevice.setVisibility(View.GONE);
                                }

                            }
                            dismissDialog();
                            // Called even when the data list is empty, so the calendar marks are
                            // replaced and the list is still loaded.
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
                        // Any exception thrown while closing the dialog or showing the message is
                        // ignored.
                        try {
                            dismissDialog();
                            if (!TextUtils.isEmpty(msg)) {
                                showToast(msg);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * Turns every date string of every device into a marked calendar day. The map key is that
     * day's toString, so a day listed by several devices becomes a single entry. Afterwards page 1
     * of the selected day is loaded.
     */
    private void initViewUI(List<AlertsListDataPOJO.DataBean> result) {
        Map<String, com.haibin.calendarview.Calendar> map = new HashMap<>();
        for (int i = 0; i < result.size(); i++) {
            for (int j = 0; j < result.get(i).getDateList().size(); j++) {
                String data = result.get(i).getDateList().get(j);
                int year = CommonUtil.getAlertsYear(data);
                int month = CommonUtil.getAlertsMonth(data);
                int day = CommonUtil.getAlertsDay(data);
                map.put(getSchemeCalendar(year, month, day, 0xE65E85FD, "有").toString(),
                        getSchemeCalendar(year, month, day, 0xE65E85FD, "有"));
            }
        }
        //此方法在巨大的数据量上不影响遍历性能，推荐使用
        mCalendarView.setSchemeDate(map);
        initGetData(1);
    }

    /**
     * Builds the local range from 00:00:00 to 23:59:59 of selectTiem and converts both ends to UTC
     * strings. For page 1 it first draws the cached response stored under the same user, filter
     * and range, and then requests that page from the server with 10 records per page.
     */
    private void initGetData(int currentPage) {
        if (isSelect) {
            selectTiem = mSelect;
        }
        mCurrentPage = currentPage;
        startTime = selectTiem + " 00:00:00";
        endTime = selectTiem + " 23:59:59";
        startTime = TimeUtils.DateStringStr(TimeUtils.localToUTC(startTime));
        endTime = TimeUtils.DateStringStr(TimeUtils.localToUTC(endTime));
        showDialog("");
        if (currentPage == 1) {
            AlertsListPOJO mAlertsListPOJO = RunningContext.getAlertsList(mContext, RunningContext.getUserName() + deviceSn + startTime + endTime);
            if (mAlertsListPOJO != null) {
                if (mAlertsListPOJO.getData().getData().size() != 0) {
                    // The cached list is not drawn when NoDoubleClickUtils reports a repeated
                    // call.
                    if (!NoDoubleClickUtils.isDoubleClick()) {
                        empty.setVisibility(View.GONE);
                        dataList = new ArrayList<>();
                        dataList = mAlertsListPOJO.getData().getData();
                        initUsable();
                    }
                } else {
                    //没有历史数据 判断不是没有相机设备不显示空白页面
                    dataList = new ArrayList<>();
                    initUsable();

                    if (!isNodevice) {
                        empty.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        RetrofitUtils.getInstance().create(MainPageApi.class)
                .datePage(deviceSn, startTime, endTime, currentPage, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback_4<AlertsListPOJO>() {
                    @Override
                    public void _onNext(AlertsListPOJO t) {
                        dismissDialog();
                        // Refresh and load-more animations are stopped before anything else. If
                        // the bound views are gone (ButterKnife's unbind sets them to null), the
                        // method returns before touching any view.
                        if (mSrfLayout != null) {
                            mSrfLayout.finishRefresh();
                            mSrfLayout.finishLoadMore(true);
                        }
                        if (mSrfLayout == null) {
                            return;
                        }
                        if (t.getErr_code() == 0) {
                            // With 3 total pages, page 3 disables load-more and page 2 enables it.
                            // A day with 0 pages also disables it on page 1.
                            if (mCurrentPage >= t.getData().getTotal_pages()) {
                                //没有更多数据可加载
                                mSrfLayout.setEnableLoadMore(false);
                            } else {
                                mSrfLayout.setEnableLoadMore(true);
                            }
                            if (mCurrentPage == 1) {
                                dataList.clear();
                                //首次加载或刷新
                                dataList = new ArrayList<>();
                                if (t.getData().getData() != null) {
                                    dataList = t.getData().getData();
                                    // The cache key matches the one read before the request, so
                                    // the next page-1 load of this day and filter first shows this
                                    // response.
                                    ADSharedPreferences.put(mContext, Content.APP_ALERTS_LIST + RunningContext.getUserName() + deviceSn + startTime + endTime, GsonUtil.convertObjToJson(t));
                                }
                                if (dataList.size() != 0) {
                                    empty.setVisibility(View.GONE);
                                } else {
                                    if (!isNodevice) {
                                        empty.setVisibility(View.VISIBLE);
                                    }
                                }
                                initUsable();
                            } else {
                                if (t.getData().getData() != null) {
                                    // Later pages append to the same list object, so notifying the
                                    // existing adapter is enough.
                                    dataList.addAll(t.getData().getData());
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
                        // Undoes the page step made at the start. For example, a failed page 3
                        // sets mCurrentPage back to 2, and the next load-more requests page 3
                        // again.
                        if (currentPage > 1) {
                            mCurrentPage = currentPage - 1;
                        }
                        if (mSrfLayout != null) {
                            mSrfLayout.finishRefresh();
                            mSrfLayout.finishLoadMore(true);
                        }
                    }
                });
    }

    @SuppressWarnings("SameParameterValue")
    private com.haibin.calendarview.Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        calendar.addScheme(new com.haibin.calendarview.Calendar.Scheme());
        calendar.addScheme(0xE65E85FD, "有");
        calendar.addScheme(0xE65E85FD, "有");
        return calendar;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads dates and records only in today mode.
        if (isShowToday) {
            //显示当前日期
            initData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible the calendar collapses. In today mode the camera filter resets to
        // all, the calendar and selectTiem move to today, and initData reloads. isSelect is
        // cleared only by setShowToday, so a day picked earlier can still drive the list.
        if (!hidden) {
            calendarLayout.shrink();
            if (isShowToday) {
                //显示当前日期
                mCalendarView.scrollToCurrent();
                deviceSn = "";
                selectCamera = 0;
                tvSelectDevice.setText(mContext.getResources().getString(R.string.key_device_name_all));
                //获取当前时间
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String now_time = simpleDateFormat.format(new Date(new Date().getTime()));
                LogUtil.d("----日期--->", now_time);
                String[] now_time_1 = now_time.split("-");
                selectTiem = now_time;
                initData();
            }
        } else {
            //隐藏时关闭加载框
            dismissDialog();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRefView();
    }

    private void initRefView() {
        // Pull-to-refresh would reload page 1 and load-more asks for the page after mCurrentPage.
        // Refresh is switched off right after, so only load-more can start a request from a
        // gesture.
        SmartRefreshUtil.initialize(getActivity(), mSrfLayout, new OnRefreshListener() {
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
        mSrfLayout.setEnableRefresh(false);//禁用刷新
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public boolean onCalendarIntercept(com.haibin.calendarview.Calendar calendar) {
        return false;
    }

    @Override
    public void onCalendarInterceptClick(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        //拦截到此点击事件
    }

    @Override
    public void onCalendarLongClickOutOfRange(com.haibin.calendarview.Calendar calendar) {

    }

    @Override
    public void onCalendarLongClick(com.haibin.calendarview.Calendar calendar) {

    }

    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

    }

    /**
     * @param calendar  系统日历
     * @param isClick   是否点击事件
     */
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // Normalizes the month, updates the header, and stores the picked day so that later date
        // reloads keep it. Only the day's list is reloaded here, not the calendar marks.
        mGetMonth = calendar.getMonth();
        getRealMonth();
        tvMonth.setText(TimeUtils.getMonthStr(mContext, mGetMonth + ""));
        tvWeekNow.setText(TimeUtils.StringWeekData(getActivity(), calendar.getWeek()));
        selectTiem = calendar.getYear() + "-" + (mGetMonth) + "-" + calendar.getDay();
        mSelect = selectTiem;
        isSelect = true;
        initGetData(1);
    }


    @Override
    public void onYearChange(int year) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView. It runs before unbind, while the activity is
        // still reachable.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        unbinder.unbind();
    }

    //筛选主机和添加设备
    @OnClick({R.id.ll_click_select, R.id.ll_click_add_device, R.id.tv_click_back_month, R.id.tv_click_next_month})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_click_select:
                //选择相机 加载弹窗
                if (mListDevice != null) {
                    List<String> mlist = new ArrayList<>();
                    mlist.clear();
                    // Entry 0 is "all", which shifts every device one position down in the dialog.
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
                            deviceSn = "";//默认加载
                        } else {
                            // Undoes the shift: choosing entry 2 selects mListDevice.get(1).
                            deviceSn = mListDevice.get(CameraItem - 1).getDeviceSn();
                        }
                        mCommonDialogCameraSelect.dismiss();
                        // Reloads both the calendar marks and the list for the new filter.
                        initData();
                    });
                }
                break;
            case R.id.ll_click_add_device:
                doJumpAdd();
                break;
            case R.id.tv_click_back_month:
                // The calendar moves by one month. The header is then updated through
                // onMonthChange.
                mCalendarView.scrollToPre();
                break;
            case R.id.tv_click_next_month:
                mCalendarView.scrollToNext();
                break;
            default:
                break;
        }
    }

    private void doJumpAdd() {

    }

    /**
     * Wraps month 0 to 12 and month 13 to 1, leaving 1..12 unchanged.
     */
    private void getRealMonth() {
        //修正越界的月份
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
}
