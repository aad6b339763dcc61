/*
 * Shows one day's playback recordings for a single device in a two-column grid, choosing between a
 * list read from the device's card and a list fetched from the cloud service. getDeviceFilesList
 * works on an IO thread: it closes any FTP download, opens a session, starts the device's RTSP
 * service and reads file names for the start_time–end_time window into mDevicelist. Back on the
 * main thread, selectPic asks the cloud only when that window is today, then doAdapterSet shows
 * whichever list is at least as long, with the cloud list winning a tie. It then either stops the
 * 40 second timeout or starts fetching device thumbnails. The date controls rewrite the window and
 * repeat the request, and leaving the screen goes through sendCloseRPC, which tells the device to
 * run a service once before the activity finishes.
 */
package com.example.playback.playback;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.playback.R;
import com.example.playback.playback.adapter.NewPlayBackRVAdapter;
import com.example.playback.playback.adapter.PlayBackRVAdapter;
import com.example.playback.playback.adapter.WarnsBean;
import com.example.playback.playback.service.DownPicCallBack;
import com.example.playback.playback.service.SDNanoItem;
import com.example.playback.playback.service.SDNatoService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.dialog.CommonDialogConfirm;
import com.jalvadex.common.interfaceclass.OpenTunnelListener;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.AlarmPicBean;
import com.jalvadex.common.network.bean.DeviceFileInfoBean;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.bean.SelectPicBean;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.GetFileDir;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.ScaleUtils;
import com.jalvadex.common.utils.SmartRefreshUtil;
import com.jalvadex.common.utils.StartDeviceUtils;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.common.view.RecyclerViewForEmpty;
import com.jalvadex.ec.device.DeviceFileInfo;
import com.jalvadex.ec.device.ECDeviceApi;
import com.jalvadex.ec.device.ECDeviceFtpDownloader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 回放列表
 * <p>
 * 新改回放 ---- 列表
 */
@Route(path = "/playback/NewPlaybackActivity")
public class NewPlaybackActivity extends BaseActivity implements
        ECDeviceFtpDownloader.IFtpReportor, PlayBackRVAdapter.DownLoadListener, View.OnClickListener {
    DatePickerDialog datePickerDialog;
    SmartRefreshLayout mSrfLayout;
    ImageView ivRight;
    TextView tvRight;
    /**
     * Passed through as the last argument of startDeviceRtspServer, both in getDeviceFilesList and
     * in startDownload.
     */
    int mStatus;
    /**
     * 设置Tag
     */
    private String TAG = "NewPlayBack";

    /**
     * 设置pagesise
     */
    private int pagesise = 20;

    /**
     * ECDeviceApi
     */
    private ECDeviceApi mECDeviceApi;

    /**
     * 设备
     */
    private DeviceItem mDeviceItem;
    /**
     * 是否在线
     */
    private boolean isline;
    /**
     * 适配器
     */
    private PlayBackRVAdapter playBackRVAdapter;
    /**
     * Set true when the thumbnail FTP download is created and false when creating it fails. Each
     * later downPicFromList call hands this value back to SDNatoService.
     */
    private boolean bopenftp = false;
    private RecyclerViewForEmpty xrv_playback;
    private RelativeLayout rl_empty;
    private TextView tv_bar_title;
    private TextView tv_bar_currentTime;

    private boolean ftpcreate_status = true;

    private boolean isShouBacksendsendCloseRPC = false;
    private TextView tv_date;
    private ImageView iv_bar_back;
    private LinearLayout iv_date_right;
    private LinearLayout iv_date_left;


    /**
     * UTC strings bounding the day on screen. onCreate and the date handlers set them. The device
     * and cloud queries read them, and selectPic compares start_time with today's UTC start to
     * decide whether the cloud is asked at all.
     */
    private String end_time;
    private String start_time;

    /**
     * The local day on screen. The arrow buttons move it by one day and the picker sets it, and
     * its formatted value feeds the date label.
     */
    private Calendar cal;
    /**
     * Captured once in getDate, so the picker always opens on the day the screen was created, not
     * on the day currently shown.
     */
    private int year;
    private int month;
    private int day;
    private SimpleDateFormat sd;

    /**
     * Written on the IO thread by getDeviceFilesList with the session status and then the
     * file-query status.
     */
    private int status;
    private NewPlayBackRVAdapter mNewPlayBackRVAdapter;
    /**
     * Registered for the "delete_videos" action in onCreate and unregistered in onDestroy. Each
     * broadcast drops the device list and repeats the whole request for the current window.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mDevicelist = new ArrayList<>();
            getDeviceFilesList();
        }
    };
    /**
     * 错误提示
     */
    CommonDialogConfirm mRedNotice = null;


    private boolean isFilesALl = false;
    private ArrayList<DeviceFileInfo> fileList;
    private List<DeviceFileInfoBean> mDeviceFileInfoBean = new ArrayList<>();

    boolean isSelectSure = false;

    /**
     * Becomes true when the timer runs out. onFinish then calls selectPic itself, so the request's
     * late onNext and onError skip their own selectPic call.
     */
    private boolean isCountFinsh = false;
    private CountDownTimer mCountDownTimer;

    /**
     * Timeout in milliseconds for one list request, including its thumbnail stage.
     */
    private int mCountTime = 40*1000;


    /**
     * One WarnsBean per device file, carrying only the file name. Index i matches mclickDevicelist
     * index i.
     */
    private ArrayList<WarnsBean> mDevicelist;
    /**
     * Display entries for the cloud list. Each video name gets a leading "/" and its colons turned
     * into dashes.
     */
    private ArrayList<WarnsBean> mYunlist;

    /**
     * Raw device file records. When the grid shows device files, a tapped position indexes this
     * list.
     */
    private ArrayList<DeviceFileInfo> mclickDevicelist;//点击的
    /**
     * Raw cloud records, in the same order as mYunlist. When the grid shows cloud items, a tapped
     * position indexes this list.
     */
    private ArrayList<AlarmPicBean.DataBean.WarnsBeanX.WarnsBean> mclickYunlist;
    private WarnsBean mDeviceWarnsBean;
    private WarnsBean mYunWarnsBean;

    private ArrayList<DeviceFileInfo> allFileList;

    /**
     * Looks up the refresh layout and the next-day button's icon and text. This must run before
     * initRefView and doViewIU use them.
     */
    private void doViewUIView() {
        mSrfLayout = FindView.getView(NewPlaybackActivity.this, R.id.srf_layout);
        ivRight = FindView.getView(NewPlaybackActivity.this, R.id.iv_right);
        tvRight = FindView.getView(NewPlaybackActivity.this, R.id.tv_right);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_playback);
        doViewUIView();
        xrv_playback = (RecyclerViewForEmpty) findViewById(R.id.xrv_playback);
        iv_bar_back = (ImageView) findViewById(R.id.iv_bar_back);
        iv_bar_back.setOnClickListener(this);
        tv_bar_title = (TextView) findViewById(R.id.tv_bar_title);
        tv_bar_currentTime = (TextView) findViewById(R.id.tv_bar_currentTime);
        tv_bar_currentTime.setVisibility(View.VISIBLE);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setOnClickListener(this);
        iv_date_right = (LinearLayout) findViewById(R.id.iv_date_right);
        iv_date_left = (LinearLayout) findViewById(R.id.iv_date_left);
        rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);


        iv_date_left.setOnClickListener(this);
        iv_date_right.setOnClickListener(this);
        // Device API object held by the application rather than by this screen. onDestroy closes
        // its FTP download and its session.
        mECDeviceApi = PTCApplication.deviceApi;
        // The device is required: its deviceSn is read by every device, cloud and playback request
        // below.
        mDeviceItem = (DeviceItem) getIntent().getSerializableExtra("DeviceItem");
        // Chooses between the "abnormal" and "offline" messages in the timeout dialog.
        isline = getIntent().getBooleanExtra("isline", false);

        // Default window is today, from local start to local end of day, formatted as UTC strings.
        start_time = TimeUtils.DateTol2UTCTime(TimeUtils.getNowStarData(null));
        end_time = TimeUtils.DateTol2UTCTime(TimeUtils.getNowEndData(null));

        tv_bar_title.setText(getResources().getString(R.string.key_device_playback_pgtitle));
        CommonUtil.titleTextSize(tv_bar_title, mContext);//字体

        // Order matters here. initRefView needs mSrfLayout from doViewUIView, and initView builds
        // cal and sd before the first request. doViewIU(false) disables the next-day button
        // because today is on screen.
        initRefView();
        initView();
        doViewIU(false);

        IntentFilter filter = new IntentFilter();
        filter.addAction("delete_videos");
        registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * true makes the next-day button clickable with its active icon and title colour. false greys
     * it out and stops clicks.
     */
    private void doViewIU(boolean type) {
        if (type) {
            ivRight.setImageResource(R.drawable.iv_date_left);
            tvRight.setTextColor(getResources().getColor(R.color.font_color_title));
            iv_date_right.setClickable(type);
        } else {
            ivRight.setImageResource(R.drawable.iv_date_right_off);
            tvRight.setTextColor(getResources().getColor(R.color.bnt_off));
            iv_date_right.setClickable(type);
        }
    }

    /**
     * Pull to refresh repeats the full request. Load more just closes its indicator, because a
     * day's list is loaded in one go.
     */
    private void initRefView() {
        SmartRefreshUtil.initialize(mContext, mSrfLayout, new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getDeviceFilesList();
            }
        }, new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                mSrfLayout.finishLoadMore(true);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Also closes the shared device API's FTP download and session, so nothing started here keeps
     * running after the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (mECDeviceApi != null) {
            mECDeviceApi.FtpDownloadClose();
            mECDeviceApi.closeSession();
        }
    }

    /**
     * Runs from the timer's onFinish. It returns without showing anything when the screen is
     * leaving, or when CommonUtil.isTopActivity reports "PlaybackActivity" is not on top.
     */
    private void doShowDialog() {
        if (isFinshBack || this == null || isDestroyed() || isFinishing()
                ) {
            return;
        }
        if (!CommonUtil.isTopActivity(mContext, "PlaybackActivity")) {
            LogUtil.d("sander", "当前页面不是这个activity，应该发送完成");
            return;
        }
        String mCont;
        if (isline) {
            mCont = mContext.getResources().getString(R.string.toast_device_common_abnormal);
        } else {
            mCont = mContext.getResources().getString(R.string.toast_device_common_offline);
        }
        mRedNotice = CommonDialogConfirm.create(mCont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRedNotice.dismiss();
                sendCloseRPC();
            }
        });
        mRedNotice.show(getSupportFragmentManager(), mRedNotice.getTag());
    }

    /**
     * Both list fields are still null when this first adapter is built. doAdapterSet replaces it
     * with one built from real lists once the request finishes.
     */
    private void initView() {
        getDate();
        tv_date.setText(sd.format(cal.getTime()));

        // 初始适配器
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        // 设置布局管理器
        xrv_playback.setLayoutManager(gridLayoutManager);
        mNewPlayBackRVAdapter = new NewPlayBackRVAdapter(this, mYunlist, mDevicelist, 1);
        xrv_playback.setAdapter(mNewPlayBackRVAdapter);
        // 获取录像列表

        getDeviceFilesList();
    }

    private void getDate() {
        cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DATE);
        // Produces zero-padded labels for tv_date, for example month 3 day 5 as "-03-05".
        sd = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * 获取回放列表
     */
    public void getDeviceFilesList() {
        // A fresh list, which the IO thread fills and which doAdapterSet reads later. The timer
        // restarts before the loading dialog appears.
        mDevicelist = new ArrayList<>();
        doCountTimer();
        showDialog("wait ...");


        // Device steps run in this order on an IO thread, with fixed pauses of 500 ms before the
        // FTP close and 1000 ms between starting RTSP and the file query.
        Observable.create(new Observable.OnSubscribe<ArrayList<WarnsBean>>() {
            @Override
            public void call(Subscriber<? super ArrayList<WarnsBean>> subscriber) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                LogUtil.d(TAG, String.format("dic---->FtpDownloadClose 开始"));
                int close = mECDeviceApi.FtpDownloadClose();
                LogUtil.d(TAG, String.format("dic---->FtpDownloadClose close=" + close));
                status = ECDeviceApiHelpUitls.openSession();
                // An error from here reaches the main-thread onError, which still calls selectPic
                // unless the timer has run out. The cloud list can therefore fill the grid even
                // when the device can't be reached.
                if (status != 0) {
                    LogUtil.d(TAG, String.format("打开会话失败 status=%d", status));
                    subscriber.onError(new Throwable("绘画失败 status = " + status));
                }
                byte requestType = 1;
                boolean ret = StartDeviceUtils.startDeviceRtspServer(mECDeviceApi, mDeviceItem.deviceSn, requestType, mStatus);
                if (!ret) {
                    LogUtil.d(TAG, String.format("cannot start rtsp service on device!"));
                    subscriber.onError(new Throwable("请求下载失败 status = " + status));
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }

                ArrayList<DeviceFileInfo> deviceFileList = new ArrayList<>();


                LogUtil.d("sander","现在去请求数据");
                // Fills deviceFileList in place and returns a status. Whatever was filled is
                // emitted by onNext before a nonzero status raises onError.
                status = mECDeviceApi.getPlaybackFilesInfo(mDeviceItem.deviceSn, start_time, end_time, deviceFileList);

                // Points at the same list the names are copied from, so grid position i and device
                // file i stay aligned.
                mclickDevicelist = new ArrayList<>();
                mclickDevicelist = deviceFileList;
                mDevicelist.clear();


                for (int i = 0; i < deviceFileList.size(); i++) {
                    mDeviceWarnsBean = new WarnsBean();
                    mDeviceWarnsBean.setVideoName(deviceFileList.get(i).fileName);
                    mDevicelist.add(mDeviceWarnsBean);

                }
                // Emits the shared mDevicelist itself. The main-thread subscriber ignores the
                // value and reads the field.
                subscriber.onNext(mDevicelist);
                if (status != 0) {
                    subscriber.onError(new Throwable("获取设备录像文件 status = " + status));
                } else {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<WarnsBean>>() {
            @Override
            public void onNext(ArrayList<WarnsBean> deviceFileInfos) {
                if (!isCountFinsh) {  //如果还在规定倒计时则继续
                    selectPic();
                }


            }

            @Override
            public void onError(Throwable e) {
                if (isCountFinsh || isFinshBack
                        ) {    //如果超过到计时或者是退出整个页面则停止继续请求
                    return;
                }
                selectPic();
            }

            @Override
            public void onCompleted() {

                // Marks the device list as fully read when the query succeeded within the timeout.
                if (!isCountFinsh) {                                                                                //如果没有结束倒计时，继续走下去
                    LogUtil.d("sander", "这里是请求已经结束了，看是执行下载操作");
                    isFilesALl = true;
                }
            }
        });
    }

    /**
     * Only today's window is sent to the cloud. For any other day the cloud list is left empty, so
     * the device list is shown. deviceSn + "" turns the serial into the String the API takes.
     */
    public void selectPic() {

        if (start_time.equals(TimeUtils.DateTol2UTCTime(TimeUtils.getNowStarData(null)))) {
            RetrofitUtils.getInstance().create(MainPageApi.class)
                    .selectAlarmPic(mDeviceItem.deviceSn + "", end_time, 1, "800", start_time)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseCallback<ApiModel<SelectPicBean>>() {
                        @Override
                        public void _onNext(ApiModel<SelectPicBean> data) {

                            // Both cloud lists are reset on each reply. A nonzero err_code leaves
                            // them empty, so the device list is shown whenever it has at least one
                            // file.
                            mYunlist = new ArrayList<>();
                            mclickYunlist = new ArrayList<>();

                            if (data.getErr_code() == 0) {

                                mclickYunlist = data.getResult().data;

                                for (int i = 0; i < mclickYunlist.size(); i++) {
                                    mYunWarnsBean = new WarnsBean();
                                    // A cloud name "a:b.jpg" is shown as "/a:b.jpg" with colons
                                    // replaced, giving "/a-b.jpg". Created time and image URL are
                                    // copied unchanged.
                                    String VideoName = "/" + data.getResult().data.get(i).getVideoName().replace(":", "-");
                                    mYunWarnsBean.setCreatedTime(data.getResult().data.get(i).getCreatedTime());
                                    mYunWarnsBean.setVideoName(VideoName);
                                    mYunWarnsBean.setImg(data.getResult().data.get(i).getImg());
                                    mYunlist.add(mYunWarnsBean);
                                }
                            }
                            doAdapterSet(mYunlist);
                        }

                        @Override
                        public void _onError(String msg) {
                            //查询云端数据失败后尝试设备列表
                            downloadPicsFromDevice();
                        }
                    });
        } else {
            downloadPicsFromDevice();
        }
    }

    /**
     * Closes the refresh indicators and renders with an empty cloud list. doAdapterSet then starts
     * device thumbnail fetching through downPicFromList if the device has files.
     */
    private void downloadPicsFromDevice() {
        if (mSrfLayout != null) {
            mSrfLayout.finishRefresh();
            mSrfLayout.finishLoadMore(true);
        }
        mYunlist = new ArrayList<>();
        mclickYunlist = new ArrayList<>();
        doAdapterSet(mYunlist);
    }

    /**
     * The parameter has the same name as the field, and every caller passes the field. Mode 1
     * (cloud) is chosen when the cloud count is at least the device count, otherwise mode 2
     * (device). For example, 3 cloud and 5 device items give mode 2, a "5" title and a thumbnail
     * download. 0 and 0 give mode 1 and the empty view.
     */
    private void doAdapterSet(ArrayList<WarnsBean> mYunlist) {

        if (mDevicelist == null) {
            mDevicelist = new ArrayList<>();
        }

        if (mYunlist.size() >= mDevicelist.size()) {
            mNewPlayBackRVAdapter = new NewPlayBackRVAdapter(this, mYunlist, mDevicelist, 1);
        } else {
            mNewPlayBackRVAdapter = new NewPlayBackRVAdapter(this, mYunlist, mDevicelist, 2);
        }
        xrv_playback.setAdapter(mNewPlayBackRVAdapter);
        mNewPlayBackRVAdapter.notifyDataSetChanged();


        dismissDialog();

        String number;
        if (mYunlist.size() >= mDevicelist.size()) {

            // Cloud branch: nothing more is fetched, so the timeout is stopped. The main thread
            // then pauses 1 s before the spinners close.
            stopCountDown();
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            if (mSrfLayout != null) {
                mSrfLayout.finishRefresh();
                mSrfLayout.finishLoadMore(true);
            }

            dismissDialog();
            number = mYunlist.size() + " " + getString(R.string.key_device_playback_video);

        } else {
            // Device branch: the timer keeps running until one of the DownPic callbacks stops it.
            number = mDevicelist.size() + " " + getString(R.string.key_device_playback_video);
            downPicFromList();

        }
        tv_bar_currentTime.setText(number);

        if (mDevicelist.size() == 0 && mYunlist.size() == 0) {
            rl_empty.setVisibility(View.VISIBLE);
        } else {
            rl_empty.setVisibility(View.GONE);
        }
        // Attached again because the adapter object was replaced above.
        doListenedList();
    }

    /**
     * A tap uses the same size comparison as doAdapterSet, so the position indexes whichever list
     * the grid is showing. This holds as long as neither list has changed since it was rendered.
     */
    private void doListenedList() {
        mNewPlayBackRVAdapter.setOnItemGoClickListener(new NewPlayBackRVAdapter.OnItemGoClickListener() {
            @Override
            public void onItemGoClickListener(int position) {
                if (mYunlist.size()>=mDevicelist.size()){
                    showDialog("");
                    goToYunPlay(position);
                }else {
                    showDialog("");
                    goToDevicePlay(position);

                }
            }
        });
    }



    /**
     * 去本地
     *
     * @param position
     */
    private void goToDevicePlay(int position) {
        isShouBacksendsendCloseRPC = true;
        mDeviceFileInfoBean = new ArrayList<>();
        for (int i = 0; i < mclickDevicelist.size(); i++) {
            DeviceFileInfoBean mBean = new DeviceFileInfoBean();
            mBean.setmDeviceFileInfo(mclickDevicelist.get(i));
            mBean.setDowmSucessful(false);
            mDeviceFileInfoBean.add(mBean);
        }
        String data = FileUtils.getFileName(mclickDevicelist.get(position).fileName);
        String monthTime = TimeUtils.utc2LocalA(mContext, data);
        String mineTime = TimeUtils.utc2LocalB(mContext, data);
        TimeUtils.utc2Local(data);

        String finalData = monthTime + "-" + mineTime;
        // The card lists "/<day>/<name>": the stream's path is the whole of it, the snapshot is
        // kept under the last part.
        String[] newFile = mclickDevicelist.get(position).fileName.split("/");
        // Example: fileName "/d/v.mp4" gives cardPath "d/v.mp4", streamed from the device's play
        // host. The snapshot path is <filesDir>/playBackPic/v.mp4.JPEG.
        String cardPath = mclickDevicelist.get(position).fileName.substring(1);

        Intent intent = new Intent(mContext, PlayDownLoadActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("time", finalData);
        intent.putExtra("cache_save_enable", false);
        intent.putExtra("cache_play_cached_enable", false);
        intent.putExtra("Video_file", Content.getPlayHost(mDeviceItem.deviceSn) + cardPath);
        LogUtil.e("-----", Content.getPlayHost(mDeviceItem.deviceSn) + cardPath);
        intent.putExtra("isDown", mDeviceFileInfoBean.get(position).isDowmSucessful());
        intent.putExtra("DownLoadUrl", Content.getPlayHost(mDeviceItem.deviceSn) + cardPath);
        intent.putExtra("DeviceItem", mDeviceItem);
        intent.putExtra("position", position);
        intent.putExtra("memberType", mDeviceItem.type);
        intent.putExtra("VideoName", mDeviceFileInfoBean.get(position).getmDeviceFileInfo().fileName);

        newFile = mclickDevicelist.get(position).fileName.split("/");
        String storeUrl = mContext.getFilesDir().getAbsolutePath() + "/playBackPic/" + newFile[newFile.length - 1] + ".JPEG";

        intent.putExtra("playBackUrl", storeUrl);



        // The thumbnail FTP download is closed before the player screen starts.
        mECDeviceApi.FtpDownloadClose();
        dismissDialog();
        mContext.startActivity(intent);
    }

    /**
     * 去云端
     *
     * @param position
     */
    private void goToYunPlay(int position) {
        Intent intent = new Intent(mContext, PlayDownLoadActivity.class);
        intent.putExtra("cache_save_enable", false);
        intent.putExtra("cache_play_cached_enable", false);
        intent.putExtra("type", 4);
        intent.putExtra("audiomute", "false");
        intent.putExtra("Video_file", Content.getPlayHost(mDeviceItem.deviceSn) + mclickYunlist.get(position).getVideoName().replace(".jpg", "").replace(":", "-"));
        intent.putExtra("deviceId", mDeviceItem.deviceSn);
        intent.putExtra("Camera_name", mDeviceItem.nickname);


        intent.putExtra("imageUrl", mclickYunlist.get(position).getImg());
        intent.putExtra("VideoName", mclickYunlist.get(position).getVideoName().replace(".jpg", ""));
        intent.putExtra("memberType", mDeviceItem.type);
        String time = TimeUtils.timedateAm(mContext, mclickYunlist.get(position).getCreatedTime() + "");
        String monthTime = TimeUtils.timedateAmN(mContext, mclickYunlist.get(position).getCreatedTime() + "");
        intent.putExtra("date", monthTime + "-" + time);


        mECDeviceApi.FtpDownloadClose();
        dismissDialog();
        mContext.startActivity(intent);
    }


    /**
     * Progress reports from the FTP downloader are ignored.
     */
    @Override
    public void ftpProgress(int current, int total) {

    }

    /**
     * Runs startDownload on an IO thread. Any exception thrown there goes to onError, and the
     * listener is not called. The map returns null, which RxJava 1 passes on as an item, so on
     * success onNext still fires and calls OpenSucessful.
     */
    public void startPlay(OpenTunnelListener mOpenTunnelListener) {
        Observable.just("").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {

                startDownload();
                return null;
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
                        LogUtil.e(TAG, "open tunnel failed: " + e.getMessage());
                    }

                    @Override
                    public void onNext(Boolean o) {
                        mOpenTunnelListener.OpenSucessful();
                    }
                });
    }

    /**
     * Runs in this order: open a session, start RTSP, wait 500 ms, then open the tunnel named
     * "rtspdownload". The first step that fails throws and skips the rest.
     */
    private void startDownload() {

        int status = ECDeviceApiHelpUitls.openSession();
        if (status != 0) {
            LogUtil.d(TAG, String.format("open session failed! status=%d", status));
            throw new RuntimeException("open session failed, status = " + status);
        }
        byte requestType = 1;
        boolean ret = StartDeviceUtils.startDeviceRtspServer(mECDeviceApi, mDeviceItem.deviceSn, requestType, mStatus);
        if (!ret) {
            LogUtil.d(TAG, String.format("cannot start rtsp service on device!"));
            throw new RuntimeException("cannot start rtsp service on device");
        }

        try {
            Thread.sleep(500);
        } catch (Exception e) {
        }
        ret = StartDeviceUtils.openDeviceTunnelForRtsp(mECDeviceApi, mDeviceItem.deviceSn, "rtspdownload");
        if (!ret) {
            LogUtil.d(TAG, String.format("cannot open tunnel for rtspdownload!"));
            throw new RuntimeException("cannot open tunnel for rtspdownload");
        }
    }

    /**
     * Adapter download request; it opens the device tunnel before the listener proceeds.
     */
    @Override
    public void downLoad(OpenTunnelListener mOpenTunnelListener) {
        startPlay(mOpenTunnelListener);
    }


    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.tv_date) {
            isSelectSure = false;
            // 显示日期选择对话框
            datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                // 选择结果处理方法
                @Override
                public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                    // The picker's month is 0-based, hence +1. The label zero-pads month and day,
                    // so month index 2 and day 5 show as "-03-05".
                    Date selectDay = TimeUtils.parse(selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay, "yyyy-MM-dd");
                    tv_date.setText(selectedYear + "-" + (selectedMonth + 1 < 10 ? "0" + (selectedMonth + 1) : (selectedMonth + 1)) + "-" + (selectedDay < 10 ? "0" + selectedDay : selectedDay));

                    // The unpadded local day bounds are converted to UTC and formatted again
                    // before the request uses them.
                    start_time = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay + " " + "00:00:00";
                    end_time = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay + " " + "23:59:59";



                    start_time = TimeUtils.DateStringStr(TimeUtils.localToUTC(start_time));
                    end_time = TimeUtils.DateStringStr(TimeUtils.localToUTC(end_time));


                    // The request reads only start_time and end_time, so updating cal after it
                    // does not change what is fetched.
                    getDeviceFilesList();
                    cal.setTime(selectDay);
                    // Picking today disables next-day; any earlier day enables it.
                    if (TimeUtils.isNowday(TimeUtils.DateString(cal.getTime()) + " " + "00:00:00")) {
                        doViewIU(false);
                    } else {
                        doViewIU(true);
                    }

                }
            }, year, month, day);
            // Dates after now cannot be picked.
            datePickerDialog.getDatePicker().setMaxDate(new Date(System.currentTimeMillis()).getTime());//不能选择今天之后的日期
            datePickerDialog.show();
        } else if (id == R.id.iv_date_right) {  //后一天
            TimeUtils.DateTol2UTC(cal.getTime());
            TimeUtils.DateTol2UTC(new Date(System.currentTimeMillis()));

            ScaleUtils.getScaleAnimatorSmall(iv_date_right);

            // On today the button only shows a toast. Otherwise the day moves forward one, and
            // reaching today disables the button again.
            if (TimeUtils.isNowday(TimeUtils.DateString(cal.getTime()) + " " + "00:00:00")) {
                showToast(mContext.getResources().getString(R.string.toast_device_playback_end));
            } else {
                cal.add(Calendar.DATE, 1);
                TimeUtils.DateTol2UTC(cal.getTime());
                String timeNow = TimeUtils.DateString(cal.getTime());
                tv_date.setText(timeNow);
                start_time = timeNow + " " + "00:00:00";
                end_time = timeNow + " " + "23:59:59";

                start_time = TimeUtils.DateStringStr(TimeUtils.localToUTC(start_time));
                end_time = TimeUtils.DateStringStr(TimeUtils.localToUTC(end_time));

                if (TimeUtils.isNowday(TimeUtils.DateString(cal.getTime()) + " " + "00:00:00")) {
                    doViewIU(false);
                }
                getDeviceFilesList();
            }
        } else if (id == R.id.iv_date_left) {    //前一天
            ScaleUtils.getScaleAnimatorSmall(iv_date_left);
            cal.add(Calendar.DATE, -1);
            TimeUtils.DateTol2UTC(cal.getTime());
            String timeeNow = TimeUtils.DateString(cal.getTime());
            tv_date.setText(timeeNow);
            start_time = timeeNow + " " + "00:00:00";
            end_time = timeeNow + " " + "23:59:59";

            start_time = TimeUtils.DateStringStr(TimeUtils.localToUTC(start_time));
            end_time = TimeUtils.DateStringStr(TimeUtils.localToUTC(end_time));
            getDeviceFilesList();
            doViewIU(true);
        } else if (id == R.id.iv_bar_back) {
            sendCloseRPC();
        }

    }

    /**
     * The superclass is not called here; the screen finishes inside sendCloseRPC once the device
     * call returns.
     */
    @Override
    public void onBackPressed() {
        sendCloseRPC();
    }


    /**
     * 查询本地是否下载
     */
    public void checkoutLocalVideoFileIsExist() {
        Observable.from(fileList).map(new Func1<DeviceFileInfo, DeviceFileInfo>() {
            @Override
            public DeviceFileInfo call(DeviceFileInfo deviceFileInfo) {

                GetFileDir.getSystemFilePath(NewPlaybackActivity.this, "downLoad");
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeviceFileInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(DeviceFileInfo deviceFileInfo) {

                    }
                });
    }

    /**
     * 同设备，请求图片
     */
    public void downPicFromList() {
        // Thumbnail download for device files. Every callback except the notify one stops the
        // timeout. Fail and Success also close the spinners and record in bopenftp whether the FTP
        // download was created. Notify redraws the grid, or closes the device session when
        // CommonUtil.isTopActivity reports "PlaybackActivity" is not on top.
        SDNatoService.getInstance().DownPic(mContext, mECDeviceApi, mDevicelist, mYunlist, new DownPicCallBack() {
            @Override
            public void FtpDownloadCreateCallNoNeed(SDNanoItem nanoItem) {
                stopCountDown();
            }

            @Override
            public void FtpDownloadCreateCallFail(SDNanoItem nanoItem) {
                if (mSrfLayout != null) {
                    mSrfLayout.finishRefresh();
                    mSrfLayout.finishLoadMore(true);
                }
                dismissDialog();
                stopCountDown();
                bopenftp = false;
            }

            @Override
            public void FtpDownloadCreateCallSuccess(SDNanoItem nanoItem) {

                if (mSrfLayout != null) {
                    mSrfLayout.finishRefresh();
                    mSrfLayout.finishLoadMore(true);
                }

                stopCountDown();
                bopenftp = true;

            }

            @Override
            public void FtpDownloadPicCallNotify(SDNanoItem nanoItem) {
                if (!CommonUtil.isTopActivity(mContext, "PlaybackActivity")) {
                    LogUtil.d("sander", "当前页面不是这个activity，应该发送完成");
                    mECDeviceApi.closeSession();
                    return;
                }


                try {
                    LogUtil.d("sander", "现在去更新页面");
                    mNewPlayBackRVAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }, getFilesDir().getAbsolutePath(), mDeviceItem, bopenftp);
    }

    public void initTime(String time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d H:m:s");
        Date date = null;
        try {
            date = dateFormat.parse("2013-6-1 13:24:16");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(date);
    }


    /**
     * Runs on an IO thread: close the FTP download, open a session, run the device service once,
     * wait 500 ms, close the session. A failed session open closes the session and yields false.
     * Success, failure and error all end in dismissDialog and finish, so the screen always closes
     * and the boolean goes unused.
     */
    private void sendCloseRPC() {
        showDialog("");
        Observable.just("").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                if (mECDeviceApi != null) {
                    mECDeviceApi.FtpDownloadClose();
                }
                int status = ECDeviceApiHelpUitls.openSession();
                boolean success = true;
                if (status != 0) {
                    LogUtil.d(TAG, String.format("open session failed! status=%d", status));
                    mECDeviceApi.closeSession();
                    success = false;
                } else {
                    int nStatus = mECDeviceApi.startDeviceServiceRunOnce(mDeviceItem.deviceSn, (byte) 10);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mECDeviceApi.closeSession();
                    return nStatus == 0 ? true : false;
                }
                return success;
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
                        dismissDialog();
                        finish();
                    }

                    @Override
                    public void onNext(Boolean o) {
                        dismissDialog();
                        finish();
                        if (!o) {
                        }
                    }
                });
    }


    /**
     * Each list request makes a new 40 second timer, in place of the earlier request's, so a new
     * request gets a full 40 seconds.
     */
    private void doCountTimer() {
        // The earlier request's timer is cancelled before the reference is replaced, so it cannot
        // fire later.
        stopCountDown();
        isCountFinsh = false;
        mCountDownTimer = new CountDownTimer(mCountTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.d("mCountDownTimer----->", "还剩" + millisUntilFinished / 1000 + "引发定时炸弹,退出页面");
            }

            @Override
            public void onFinish() {
                isCountFinsh = true;
                selectPic();
                doShowDialog();
            }
        };
        startCountDown();
    }

    /**
     * Cancel then start restarts the countdown from the full 40 seconds.
     */
    private void startCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer.start();
        }
    }

    /**
     * Does nothing before the first timer has been created.
     */
    private void stopCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
