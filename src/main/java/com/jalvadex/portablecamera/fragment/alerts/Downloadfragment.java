/*
 * Shows the videos recorded in the download table of the logged-in user's database as one list,
 * newest first, and lets the user share or delete an entry. On every onResume, initData reads all
 * VideoDown rows on an io thread and groups them by camera serial into VideoDownLoadBean objects.
 * Back on the main thread, initview flattens the groups into mVideoList, sorts them and rebuilds
 * the adapter through initUsable. An item's menu button stores its path in mUrl and opens a
 * function dialog, and doSomething then either shares that file or deletes its rows and file
 * before reloading. The ButterKnife view fields are bound in onCreateView and released in
 * onDestroyView after any running load is cancelled.
 */
package com.jalvadex.portablecamera.fragment.alerts;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.jalvadex.common.baseActivity.MyBaseFragment;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.CommonDialogRed;
import com.jalvadex.common.dialog.alerts.CommonDialogItemFunction;
import com.jalvadex.common.dialog.alerts.CommonDialogSaveSelect;
import com.jalvadex.common.network.bean.DaoMaster;
import com.jalvadex.common.network.bean.DaoSession;
import com.jalvadex.common.network.bean.VideoDown;
import com.jalvadex.common.network.bean.VideoDownDao;
import com.jalvadex.common.network.bean.VideoDownLoadBean;
import com.jalvadex.common.network.bean.VideoRecord;
import com.jalvadex.common.network.bean.VideoRecordDao;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.DeleteFileUtil;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.PermissionUtil;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.common.view.RecyclerViewForEmpty;
import com.jalvadex.portablecamera.R;
import com.jalvadex.portablecamera.bean.AlertsDataPOJO;
import com.jalvadex.portablecamera.fragment.adapter.ArticleAdapter;
import com.jalvadex.portablecamera.fragment.alerts.adapter.VideoDownloadShowAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Use the {@link Downloadfragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Downloadfragment extends MyBaseFragment {
    /**
     * Bundle keys that newInstance uses to store its two strings and that onCreate uses to read
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    @BindView(R.id.rcy_content)
    RecyclerViewForEmpty rcyContent;
    Unbinder unbinder;
    @BindView(R.id.srf_layout)
    SmartRefreshLayout mSrfLayout;
    /**
     * Kept in a field so that the dialog's own click listener can dismiss it.
     */
    CommonDialogRed mRedNotice = null;
    CommonDialogRed mInformationNotice = null;
    @BindView(R.id.empty)
    LinearLayout empty;
    @BindView(R.id.tv_videos)
    TextView tvVideos;
    //弹出列表的dialog
    private CommonDialogItemFunction mCommonDialogItemFunction;
    /**
     * Format most recently picked in the save dialog; it is set in doShare.
     */
    private int mSelectType = 0;
    List<AlertsDataPOJO.DataBean> dataList;
    private boolean isTopNow = true;
    ArticleAdapter mArticleAdapter = null;
    /**
     * Path of the item whose menu was opened last. doSomething, doShare and delete all act on it,
     * so it must be set before they run.
     */
    private String mUrl;
    /**
     * The session and DAO fields are replaced by every initData and delte call, so they point at
     * whichever connection was opened last.
     */
    private DaoSession daoSession;
    String fileName; //文件名
    /**
     * 下载表
     */
    private VideoDownDao mVideoDownDao;
    /**
     * 表结构体
     */
    private DaoMaster daoMaster;
    /**
     * 数据库连接
     */
    private DaoMaster.DevOpenHelper devOpenHelper;
    private VideoDownloadShowAdapter mVideoAlarmShowAdapter;
    /**
     * 下载列表
     */
    private List<VideoDownLoadBean> mList;
    /**
     * 表格数据
     */
    private List<VideoDown> mVideoList;
    /**
     * 录像表
     */
    private VideoRecordDao mVideoRecordDao;
    /**
     * 是录像还是下载
     */
    private int type;
    /**
     * Handle of the latest load started by initData; each call overwrites it, and onDestroyView
     * cancels it.
     */
    private Subscription mLoadSubscription;

    /**
     * 初始化视图
     */
    private void initUsable() {
        // initUsable runs once at view creation over an empty list and again from initview after
        // every load. Each run builds a new adapter over the current mVideoList and registers the
        // listeners again.
        type = 1;
        rcyContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcyContent.setNestedScrollingEnabled(false);
        mVideoAlarmShowAdapter = new VideoDownloadShowAdapter(getActivity(), R.layout.item_list_article_record, mVideoList);
        rcyContent.setAdapter(mVideoAlarmShowAdapter);

//点击条目，文件不存在时提示文件损坏
        mVideoAlarmShowAdapter.setOnItemClickListener(new VideoDownloadShowAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(VideoDown item, String time) {


                fileName = FileUtils.getFileName(item.getFile_name());
                String picPath = "";
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    picPath = "/sdcard/data/" + "playBackPic/" + fileName + ".jpg";
                } else {
                    picPath = mContext.getFilesDir().getAbsolutePath() + "/" + "playBackPic/" + fileName + ".jpg";
                }


                // A tap does something here only when the file at the item's path is missing; the
                // dialog then reports it as broken, and its button just closes it.
                if (!FileUtils.fileIsExists(item.getFile_name())) {
                    mRedNotice = CommonDialogRed.create(mContext.getResources()
                                    .getString(R.string.toast_file_broken),
                            null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    mRedNotice.dismiss();


                                }
                            }
                    );

                    mRedNotice.show(getFragmentManager(), "");

                }
            }

        });

        mVideoAlarmShowAdapter.setOnItemSelectClickListener(new VideoDownloadShowAdapter.OnItemSelectClickListener() {
            @Override
            public void onItemSelectClickListener(View mView, VideoDown item) {
                // Saved so that the later choice in the function dialog knows which file to act
                // on.
                mUrl = item.getFile_name();
                mCommonDialogItemFunction = CommonDialogItemFunction.create(true, false, true);
                mCommonDialogItemFunction.show(getFragmentManager(), mCommonDialogItemFunction.getTag());
                mCommonDialogItemFunction.setOnItemSetingClickListener(new CommonDialogItemFunction.OnItemSetingClickListener() {
                    @Override
                    public void onItemSetingClickListener(int selectType, int faceType) {
                        // The choice is carried out first, and the dialog is dismissed afterwards.
                        doSomething(selectType);
                        mCommonDialogItemFunction.dismiss();
                    }
                });
            }
        });
        mSrfLayout.setEnableRefresh(false);//是否启用下拉刷新功能
    }


    //点击分享或删除
    private void doSomething(int selectType) {
        // Choice 0 shares, but only when a path is set; choice 2 deletes; choice 1 and any other
        // value do nothing.
        switch (selectType) {
            case 0:
                if (!TextUtils.isEmpty(mUrl)) {
                    doShare();
                }
                break;
            case 1:
                break;
            case 2:
                delete();
                break;

        }
    }

    private void delete() {
        delte(mUrl);

    }

    private void delte(final String imageurl) {
        {
            // The database and file work runs on an io thread, and onNext reloads the list. An
            // exception goes to the empty onError, so in that case the list is not reloaded.
            Observable.just(imageurl)
                    .map(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String imageurl) {
//                            删除数据库记录和文件
                            devOpenHelper = new DaoMaster.DevOpenHelper(getActivity(), RunningContext.getLoginTelInfo().mUserInfo.aliasId, null);
                            daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
                            daoSession = daoMaster.newSession();
                            mVideoDownDao = daoSession.getVideoDownDao();
                            mVideoRecordDao = daoSession.getVideoRecordDao();
                            if (type==2){
                                List<VideoRecord> mVideo=mVideoRecordDao.queryBuilder().where(VideoRecordDao.Properties.Record_Url.eq(imageurl)).build().list();
                                LogUtil.i("zcxcacx","call: "+mVideo.toString()+"-----------"+imageurl);
                                for (VideoRecord user : mVideo
                                        ) {
                                    mVideoRecordDao.delete(user);
                                }


                            }else {
                                // Every row whose File_name equals the path is removed, so
                                // duplicate rows for one file all go. The file itself is deleted
                                // only after the rows.
                                List<VideoDown> mVideo=mVideoDownDao.queryBuilder().where(VideoDownDao.Properties.File_name.eq(imageurl)).build().list();
                                for (VideoDown user : mVideo
                                        ) {
                                    mVideoDownDao.delete(user);
                                }
                            }

                            DeleteFileUtil.delete(imageurl);
                            return true;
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

                        }
                        @Override
                        public void onNext(Boolean objects) {

                            initData();

                        }
                    });

        }
    }
    //分享
    private void doShare() {
        // Sharing goes on only when this check returns false; otherwise the call does nothing.
        if (!PermissionUtil.isShouldPermissionStorage(getActivity(), mContext)) {
            mCommonDialogSaveSelect = CommonDialogSaveSelect.create(1);
            mCommonDialogSaveSelect.show(getFragmentManager(),mCommonDialogSaveSelect.getTag());
            mCommonDialogSaveSelect.setOnItemSetingClickListener(new CommonDialogSaveSelect.OnItemSetingClickListener() {
                @Override
                public void onItemSetingClickListener(int selectType, int faceType) {
                    // The picked format is recorded and then passed, along with the path and its
                    // file name, to CommonUtil.transcodingTest.
                    mSelectType = selectType;
                    mCommonDialogSaveSelect.dismiss();
                    // The name is taken from the item whose menu opened this dialog.
                    CommonUtil.transcodingTest(mUrl,FileUtils.getFileName(mUrl),mContext,getFragmentManager(),selectType);
                }
            });


        }
    }

    CommonDialogSaveSelect mCommonDialogSaveSelect;
    private String mParam1;
    private String mParam2;

    public Downloadfragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Downloadfragment.
     */
    public static Downloadfragment newInstance(String param1, String param2) {
        Downloadfragment fragment = new Downloadfragment();
        // The strings travel in the arguments Bundle, which Android keeps when it recreates the
        // fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are null when the fragment was made with the empty constructor rather than
        // with newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.recorded_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The list is created before initView, so the first adapter gets an empty list that is not
        // null. The real rows arrive later through onResume and initData.
        mVideoList = new ArrayList<>();
        // The count reads 0 until the first load finishes and initview replaces this text.
        tvVideos.setText("0" + " " + getActivity().getResources().getString(R.string.toast_video_type_download));
        initView();
        return view;
    }

    private void initView() {
        initUsable();
    }

    public void initData() {
        // The load runs in three steps: read all rows, group them by camera serial, and wrap each
        // group in a bean. The result is delivered to onNext on the main thread.
        mLoadSubscription = Observable.just("")
                .map(new Func1<String, List<VideoDown>>() {
                    @Override
                    public List<VideoDown> call(String s) {

                        // The helper is opened once and reused for later loads, while the master,
                        // session and DAO are built again on every call.
                        if (devOpenHelper == null) {
                            devOpenHelper = new DaoMaster.DevOpenHelper(getActivity(), RunningContext.getLoginTelInfo().mUserInfo.aliasId, null);
                        }
                        daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
                        daoSession = daoMaster.newSession();
                        mVideoDownDao = daoSession.getVideoDownDao();
                        List<VideoDown> mVideo =   mVideoDownDao.queryBuilder().build().list();

                        return mVideo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .map(new Func1<List<VideoDown>, Map<String, List<VideoDown>>>() {
                    @Override
                    public Map<String, List<VideoDown>> call(List<VideoDown> videoDowns) {
                        // Only the keys of this map are used, so it just collects the distinct
                        // serials. For rows A(sn1), B(sn2), C(sn1) the keys are sn1 and sn2.
                        Map<String, List<VideoDown>> map_List = new HashMap<>();
                        Map<String, VideoDown> map = new HashMap<>();
                        for (int i = 0; i < videoDowns.size(); i++) {
                            map.put(videoDowns.get(i).getCamera_sn(), videoDowns.get(i));
                        }
                        for (String mapkey : map.keySet()) {
                            // Each serial is queried again to get all its rows; in the example the
                            // result is sn1→[A,C] and sn2→[B].
                            List<VideoDown> mVideo =   mVideoDownDao.queryBuilder().where(VideoDownDao.Properties.Camera_sn.eq(mapkey)).build().list();
                            map_List.put(mapkey, mVideo);
                        }
                        return map_List;
                    }
                })
                .subscribeOn(Schedulers.io())
                .map(new Func1<Map<String, List<VideoDown>>, List<VideoDownLoadBean>>() {
                    @Override
                    public List<VideoDownLoadBean> call(Map<String, List<VideoDown>> stringListMap) {
                        List<VideoDownLoadBean> list = new ArrayList<>();
                        for (String mapkey : stringListMap.keySet()) {
                            // Each group holds at least the row whose serial made the key, so
                            // get(0) finds a row, and the camera name is taken from that first
                            // row.
                            list.add(new VideoDownLoadBean(mapkey, stringListMap.get(mapkey).get(0).getCamera_Name(), stringListMap.get(mapkey)));
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<VideoDownLoadBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<VideoDownLoadBean> list) {
                        // Closes the loading dialog that the base fragment manages.
                        dismissDialog();
                        // onDestroyView cancels the load, so the bound views are still set here.
                        if (mSrfLayout!=null){
                            mSrfLayout.finishRefresh();
                            mSrfLayout.finishLoadMore(true);
                        }
                        mList=list;
                        initview();
                        // The empty view depends on the number of camera groups; every group holds
                        // at least one video.
                        if (list.size()>0){
                            empty.setVisibility(View.GONE);
                        }else {
                            empty.setVisibility(View.VISIBLE);
                        }

                        LogUtil.i("acazccc'","onNext: "+list.toString());
                    }
                });
    }
//初始化列表

    private void initview() {
        // A new list is built on each load, and initUsable then wraps it in a new adapter.
        mVideoList = new ArrayList<VideoDown>();
        int sizeItem = 0;
        // Flattens the per-camera groups into one list of videos.
        for (int i = 0;i<mList.size();i++){
            sizeItem+=mList.get(i).videoList.size();
            mVideoList.addAll(mList.get(i).videoList);
        }

        // Each file name is parsed as a date. A later time sorts first: with stamps u1=1000 and
        // u2=2000, diff is 1000, so 1 is returned and u1 goes after u2.
        Collections.sort(mVideoList, new Comparator<VideoDown>() {
            @Override
            public int compare(VideoDown u1, VideoDown u2) {

                try {
                    long time1= TimeUtils.dateToStampL(FileUtils.getFileName(u1.getFile_name()));
                    long time2= TimeUtils.dateToStampL(FileUtils.getFileName(u2.getFile_name()));
                    Long diff = time2 - time1;
                    if( diff > 0)
                    {
                    return 1;
                }
                    else if( diff < 0)
                {
                    return -1;
                }

            } catch (ParseException e) {
                // When a name fails to parse, the pair is treated as equal, so that pair keeps no
                // defined order.
                e.printStackTrace();
            }
                return 0;

            }
        });
        // The count covers all videos, not the number of camera groups.
        tvVideos.setText(mVideoList.size() + " " + getActivity().getResources().getString(R.string.key_account_camera_video_download));
        initUsable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a fresh load, so the list is read again each time the fragment comes
        // back.
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRefView();
    }

    private void initRefView() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    protected int gtLayoutId() {
        // Returns 0 because this fragment inflates its own layout in onCreateView.
        return 0;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views and cancels a running load.
        if (mLoadSubscription != null) {
            // The load is cancelled before unbinding so that a late onNext cannot reach the view
            // fields that unbind sets to null.
            mLoadSubscription.unsubscribe();
        }
        // Calling unbind a second time throws IllegalStateException.
        unbinder.unbind();
    }
    @Override
    protected void initViewAndData() {
    }
}
