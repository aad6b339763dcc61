/*
 * Shows the recorded videos saved in the per-user greenDAO database as a newest-first list, and
 * lets the user share or delete a recording. initData reads every VideoRecord on an io thread,
 * groups the rows by camera serial into VideoRecordBean objects, and hands them to the main
 * thread. There initview flattens the groups back into mVideoList, sorts them, updates the count
 * and rebuilds the adapter through initUsable. Selecting an item stores its URL and file name in
 * fields that the share and delete paths read later. A delete removes the matching rows and the
 * file, then reloads through initData.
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
import android.widget.RelativeLayout;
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
import com.jalvadex.common.network.bean.VideoDownDao;
import com.jalvadex.common.network.bean.VideoRecord;
import com.jalvadex.common.network.bean.VideoRecordBean;
import com.jalvadex.common.network.bean.VideoRecordDao;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.PermissionUtil;
import com.jalvadex.common.view.RecyclerViewForEmpty;
import com.jalvadex.portablecamera.R;
import com.jalvadex.portablecamera.bean.AlertsDataPOJO;
import com.jalvadex.portablecamera.fragment.adapter.ArticleAdapter;
import com.jalvadex.portablecamera.fragment.alerts.adapter.VideoRecordedShowAdapter;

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

public class Recordedfragment extends MyBaseFragment {


    @BindView(R.id.rcy_content)
    RecyclerViewForEmpty rcyContent;
    @BindView(R.id.srf_layout)
    SmartRefreshLayout mSrfLayout;
    @BindView(R.id.empty)
    LinearLayout empty;
    @BindView(R.id.tv_videos)
    TextView tvVideos;
    @BindView(R.id.ll_foot)
    RelativeLayout llFoot;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    Unbinder unbinder;

    CommonDialogRed mRedNotice = null;
    CommonDialogRed mInformationNotice = null;

    /**
     * Last choice made in the save-select dialog during a share.
     */
    private int mSelectType = 0;
    private boolean isTopNow = true;
    /**
     * URL of the most recently selected recording. The select listener in initUsable sets it, and
     * doSomething, doShare and delete read it afterwards.
     */
    private String mUrl;
    private VideoDownDao mVideoDownDao;
    private VideoRecordDao mVideoRecordDao;
    private CommonDialogItemFunction mCommonDialogItemFunction;
    CommonDialogSaveSelect mCommonDialogSaveSelect;

    private VideoRecordedShowAdapter mVideoAlarmShowAdapter;
    /**
     * Grouped result of the last load, one bean per camera serial. initview flattens it into
     * mVideoList.
     */
    List<VideoRecordBean> mList;
    private DaoMaster daoMaster;
    private DaoMaster.DevOpenHelper devOpenHelper;
    private DaoSession daoSession;
    String fileName;
    List<AlertsDataPOJO.DataBean> dataList;
    /**
     * Flat, sorted list that the adapter displays. initview replaces it with a new instance on
     * each load instead of clearing it.
     */
    public List<VideoRecord> mVideoList;
    ArticleAdapter mArticleAdapter = null;
    /**
     * Chooses which table delte removes rows from. The only value assigned here is 2 (in
     * initUsable), which selects the VideoRecord table.
     */
    private int type;
    /**
     * Held so onDestroyView can cancel a load still in flight.
     */
    private Subscription mLoadSubscription;

    public Recordedfragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Recordedfragment.
     */
    public static Recordedfragment newInstance(String param1, String param2) {
        Recordedfragment fragment = new Recordedfragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate. They are null when the fragment was built with
        // the public constructor instead of newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.recorded_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Starts with an empty list so the adapter built by initView has data before the first
        // database load arrives.
        mVideoList = new ArrayList<>();

        // Shows a count of zero until initData finishes and initview overwrites the text with the
        // real count.
        tvVideos.setText("0 " + getActivity().getResources().getString(R.string.toast_video_type_recorded));
        initView();
        return view;
    }

    /**
     * Builds a new adapter over the current mVideoList. This runs once from onCreateView and again
     * after every load, so the listeners are always attached to the adapter now on screen.
     */
    private void initUsable() {
        //设置为播放视频列表
        type = 2;
        rcyContent.setLayoutManager(new LinearLayoutManager
                (getActivity()));
        rcyContent.setNestedScrollingEnabled(false);//禁止RecyclerView的滑动
        // The adapter holds the list instance passed here. Because initview creates a new list, a
        // new adapter is needed to show it.
        mVideoAlarmShowAdapter = new VideoRecordedShowAdapter(getActivity(), R.layout.item_list_article_record, mVideoList);
        rcyContent.setAdapter(mVideoAlarmShowAdapter);

        mVideoAlarmShowAdapter.setOnItemClickListener(new VideoRecordedShowAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(VideoRecord item, String time) {
                String url;
                //设置视频文件名称 用于判断是否已被下载
                fileName = FileUtils.getFileName(item.getRecord_Url());

                // Picks where the thumbnail would be stored. A name like "clip01" becomes
                // "/sdcard/data/playBackPic/clip01.jpg" when external storage is mounted, and the
                // app files directory plus "/playBackPic/clip01.jpg" otherwise.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    url = "/sdcard/data/playBackPic/" + fileName + ".jpg";
                } else {
                    url = mContext.getFilesDir().getAbsolutePath() + "/playBackPic/" + fileName + ".jpg";
                }
                boolean isExistsFile = FileUtils.fileIsExists(url);
                // Only a missing thumbnail produces a visible result here, the "file broken"
                // dialog. When the file exists, this listener does nothing further.
                if (!isExistsFile) {
                    mRedNotice = CommonDialogRed.create(
                            mContext.getResources().getString(R.string.toast_file_broken)
                            , null
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mRedNotice.dismiss();
                                }
                            });
                    mRedNotice.show(getFragmentManager(), "");
                }
            }
        });

        mVideoAlarmShowAdapter.setOnItemSelectClickListener(new VideoRecordedShowAdapter.OnItemSelectClickListener() {
            @Override
            public void onItemSelectClickListener(View mView, VideoRecord item) {
                // Both fields are set before the function dialog opens, because its callback
                // reaches doShare or delete, which read them instead of the item.
                mUrl = item.getRecord_Url();
                fileName = FileUtils.getFileName(item.getRecord_Url());
                // The dismiss runs after doSomething, so the dialog stays open until the chosen
                // action has started.
                mCommonDialogItemFunction = CommonDialogItemFunction.create(true, false, true);
                mCommonDialogItemFunction.show(getFragmentManager(), mCommonDialogItemFunction.getTag());
                mCommonDialogItemFunction.setOnItemSetingClickListener(new CommonDialogItemFunction.OnItemSetingClickListener() {
                    @Override
                    public void onItemSetingClickListener(int selectType, int faceType) {
                        doSomething(selectType);
                        mCommonDialogItemFunction.dismiss();
                    }
                });
            }
        });
        // Pull-to-refresh is turned off, so data reloads only through onResume, onHiddenChanged
        // and delete.
        mSrfLayout.setEnableRefresh(false);//刷新
    }

    /**
     * Maps the function dialog's choice to an action: 0 shares when a URL is known, and 2 deletes.
     * Any other value does nothing.
     */
    private void doSomething(int selectType) {
        switch (selectType) {
            case 0:
                //转发
                if (!TextUtils.isEmpty(mUrl)) {
                    doShare();
                }
                break;
            case 2:
                delete();
                break;
        }
    }

    private void delete() {
        delte(mUrl);
    }

    /**
     * Deletes on an io thread, then returns to the main thread to hide the progress dialog and
     * reload the list. A failure only hides the dialog and leaves the list as it was.
     */
    private void delte(String imageurl) {
        showDialog("");
        Observable.just(imageurl).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String imageurl) {
                // Opens the database named by the logged-in user's aliasId, the same name initData
                // uses. Rows are therefore removed from the same store the list was read from.
                devOpenHelper = new DaoMaster.DevOpenHelper(getActivity(), RunningContext.getLoginTelInfo().mUserInfo.aliasId, null);
                daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
                daoSession = daoMaster.newSession();
                mVideoDownDao = daoSession.getVideoDownDao();
                mVideoRecordDao = daoSession.getVideoRecordDao();
                // With type 2, rows are matched on Record_Url against the URL. Otherwise VideoDown
                // rows are matched on File_name. Every matching row is deleted, so duplicates go
                // together.
                if (type == 2) {
                    List<com.jalvadex.common.network.bean.VideoRecord> mVideo = mVideoRecordDao.queryBuilder().where(VideoRecordDao.Properties.Record_Url.eq(imageurl)).build().list();
                    LogUtil.i("zcxcacx", "call: " + mVideo.toString() + "-----------" + imageurl);
                    for (com.jalvadex.common.network.bean.VideoRecord user : mVideo) {
                        mVideoRecordDao.delete(user);
                    }
                } else {
                    List<com.jalvadex.common.network.bean.VideoDown> mVideo = mVideoDownDao.queryBuilder().where(VideoDownDao.Properties.File_name.eq(imageurl)).build().list();
                    for (com.jalvadex.common.network.bean.VideoDown user : mVideo) {
                        mVideoDownDao.delete(user);
                    }
                }
                // The file is removed after the database rows. The boolean result only signals
                // completion, and it is true whenever this line is reached.
                com.jalvadex.common.utils.DeleteFileUtil.delete(imageurl);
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
                        dismissDialog();
                    }

                    @Override
                    public void onNext(Boolean objects) {
                        dismissDialog();
                        // Reloading rebuilds the grouping, the sort, the count and the adapter, so
                        // the deleted item disappears from the screen.
                        initData();
                    }
                });
    }

    //视频转发
    private void doShare() {
        // The share dialog opens only when PermissionUtil.isShouldPermissionStorage returns false.
        // Otherwise nothing is shown.
        if (!PermissionUtil.isShouldPermissionStorage(getActivity(), mContext)) {
            //传递视频的url
            mCommonDialogSaveSelect = CommonDialogSaveSelect.create(1);
            mCommonDialogSaveSelect.show(getFragmentManager(), mCommonDialogSaveSelect.getTag());
            mCommonDialogSaveSelect.setOnItemSetingClickListener(new CommonDialogSaveSelect.OnItemSetingClickListener() {
                @Override
                public void onItemSetingClickListener(int selectType, int faceType) {
                    mSelectType = selectType;
                    mCommonDialogSaveSelect.dismiss();
                    // Passes the stored mUrl and fileName, not values from this dialog, together
                    // with the chosen option.
                    CommonUtil.transcodingTest(mUrl, fileName, mContext, getFragmentManager(), selectType);
                }
            });
        }
    }

    private void initView() {
        initUsable();
    }

    /**
     * Runs the query and grouping on an io thread and delivers the grouped beans on the main
     * thread. The subscription is kept so it can be cancelled when the view is destroyed.
     */
    public void initData() {
        //从数据库查询数据
        mLoadSubscription = Observable.just("")
                .map(s -> {
                    // The open helper is created on the first load and reused afterwards. A new
                    // DaoMaster and session are still built on every call.
                    if (devOpenHelper == null) {
                        devOpenHelper = new DaoMaster.DevOpenHelper(getActivity(), RunningContext.getLoginTelInfo().mUserInfo.aliasId, null);
                    }
                    daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
                    daoSession = daoMaster.newSession();
                    mVideoRecordDao = daoSession.getVideoRecordDao();
                    List<VideoRecord> mVideo = mVideoRecordDao.queryBuilder().build().list();
                    return mVideo;
                })
                .subscribeOn(Schedulers.io())
                .map(videoDowns -> {
                    //将每一种类型的单独存放
                    Map<String, List<com.jalvadex.common.network.bean.VideoRecord>> map_List = new HashMap<>();
                    //将devicesn相同的（在这里让他相同）得数据分开存放
                    Map<String, com.jalvadex.common.network.bean.VideoRecord> map = new HashMap<>();
                    // Keyed by camera serial, so later rows overwrite earlier ones. The map ends
                    // up holding one entry per distinct serial, for example three rows with
                    // serials A, A and B give the keys A and B.
                    for (int i = 0; i < videoDowns.size(); i++) {
                        map.put(videoDowns.get(i).getCamera_sn(), videoDowns.get(i));
                    }
                    //保存相同devicesn的list
                    for (String mapkey : map.keySet()) {
                        // Runs one query per distinct serial to collect all of that camera's rows.
                        // In the example, A gets both of its rows and B gets one.
                        List<VideoRecord> mVideo = mVideoRecordDao.queryBuilder().where(VideoRecordDao.Properties.Camera_sn.eq(mapkey)).build().list();
                        map_List.put(mapkey, mVideo);
                    }
                    return map_List;
                })
                .subscribeOn(Schedulers.io())
                .map(stringListMap -> {

                    List<VideoRecordBean> list = new ArrayList<>();
                    for (String mapkey : stringListMap.keySet()) {
                        // Each group takes its camera name from its first row. Every list here
                        // comes from a serial that appeared in the full query, so it has at least
                        // one row.
                        list.add(new VideoRecordBean(mapkey
                                , stringListMap.get(mapkey).get(0).getCamera_Name()
                                , stringListMap.get(mapkey)));
                    }
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<VideoRecordBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<VideoRecordBean> list) {
                        // These steps run on the main thread. The null check covers the refresh
                        // layout only. empty is used without one.
                        dismissDialog();
                        if (mSrfLayout != null) {
                            mSrfLayout.finishRefresh();
                            mSrfLayout.finishLoadMore(true);
                        }
                        mList = list;
                        initview();
                        // The empty view tracks the number of camera groups. It is shown when no
                        // rows exist at all.
                        if (list.size() > 0) {
                            empty.setVisibility(View.GONE);
                        } else {
                            empty.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Flattens every group's videoList into a new mVideoList, sorts it and shows the total count
     * before rebuilding the adapter.
     */
    private void initview() {
        mVideoList = new ArrayList<>();
        int sizeItem = 0;
        for (int i = 0; i < mList.size(); i++) {
            sizeItem += mList.get(i).videoList.size();
            mVideoList.addAll(mList.get(i).videoList);
        }

        //对结果集合进行排序
        Collections.sort(mVideoList, new Comparator<VideoRecord>() {
            @Override
            public int compare(VideoRecord u1, VideoRecord u2) {
                // Record_Name is parsed as a number, so each name must be a plain long.
                long time1 = Long.parseLong(u1.getRecord_Name());
                long time2 = Long.parseLong(u2.getRecord_Name());

                // The order is descending. For u1 named "100" and u2 named "200", diff is 100 and
                // the method returns 1, placing the newer "200" first.
                Long diff = time2 - time1;
                if (diff.longValue() > 0) {
                    return 1;
                } else if (diff.longValue() < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }

        });

        // Shows the number of individual recordings across all cameras, not the number of groups.
        tvVideos.setText("" + mVideoList.size() + " " + getActivity().getResources().getString(R.string.key_account_camera_video));

        initUsable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so recordings added elsewhere appear on return.
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads on both hide and show, because the hidden flag is not checked.
        initData();
    }

    @Override
    public void onViewCreated(View view
            , @Nullable Bundle savedInstanceState) {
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
        // The layout is inflated directly in onCreateView rather than through this value.
        return 0;
    }

    @Override
    protected void initViewAndData() {


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views and cancels a running load.
        if (mLoadSubscription != null) {
            mLoadSubscription.unsubscribe();
        }
        // Unsubscribing first keeps a pending onNext from reaching empty and tvVideos after unbind
        // has released them.
        unbinder.unbind();
    }
}
