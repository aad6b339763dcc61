/*
 * Shows the logged-in user's recorded videos as one list, newest first, and lets the user play,
 * share or delete each one. The view setup in onViewCreated builds an adapter over an empty list,
 * and then onResume and onHiddenChanged call initData. initData reads records from a per-user DAO
 * session on an io thread and groups them by camera serial. On the main thread initview flattens
 * and sorts the groups and rebuilds the adapter. Selecting an item stores its URL and file name in
 * fields that the option dialog, doShare and delete read later, and a delete reloads the list
 * through initData.
 */
package com.example.playback.alerts;

import android.content.Intent;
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

import com.example.playback.R;
import com.example.playback.alerts.adapter.VideoRecordedShowAdapter;
import com.example.playback.playback.PlayDownLoadActivity;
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
import com.jalvadex.common.network.bean.VideoRecord;
import com.jalvadex.common.network.bean.VideoRecordBean;
import com.jalvadex.common.network.bean.VideoRecordDao;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.DeleteFileUtil;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.PermissionUtil;
import com.jalvadex.common.view.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class Recordedfragment extends MyBaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * These views are looked up through the activity in doViewUI, so they stay null until
     * onViewCreated has run.
     */
    RecyclerViewForEmpty rcyContent;
    SmartRefreshLayout mSrfLayout;
    LinearLayout empty;
    TextView tvVideos;
    RelativeLayout llFoot;
    private String mParam1;
    private String mParam2;
    /**
     * The DAO objects are rebuilt on every load and delete, and each database is named after the
     * logged-in user's aliasId, so each account reads its own store.
     */
    private DaoMaster.DevOpenHelper devOpenHelper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private VideoRecordDao mVideoRecordDao;
    private VideoDownDao mVideoDownDao;
    private VideoRecordedShowAdapter mVideoAlarmShowAdapter;
    /**
     * 文件损坏提示弹框
     */
    CommonDialogRed mRedNotice = null;

    /**
     * 提示弹框
     */
    CommonDialogRed mInformationNotice = null;
    private CommonDialogItemFunction mCommonDialogItemFunction;
    /**
     * initUsable sets this to 2, which makes delte work on the VideoRecord table and is passed to
     * the player as videoType; any other value sends deletes to the VideoDown table.
     */
    private int type;
    /**
     * Holds the last option picked in the share dialog.
     */
    private int mSelectType = 0;
    private boolean isTopNow = true;
    CommonDialogSaveSelect mCommonDialogSaveSelect;
    /**
     * 选中的视频地址
     */
    private String mUrl;
    /**
     * 视频文件对象
     */
    public List<VideoRecord> mVideoList;
    /**
     * 视频名称
     */
    String fileName;
    /**
     * Result of the last initData: one bean per camera serial, each holding that camera's records;
     * initview flattens it into mVideoList.
     */
    List<VideoRecordBean> mList;
    /**
     * Views are found through getActivity() rather than the fragment's own root, so this must run
     * after the fragment's view is attached, which is why onViewCreated calls it.
     */
    private void doViewUI() {
        rcyContent = FindView.getView(getActivity(), R.id.rcy_content_re);
        mSrfLayout = FindView.getView(getActivity(), R.id.srf_layout_r);
        empty = FindView.getView(getActivity(), R.id.empty_r);
        tvVideos = FindView.getView(getActivity(), R.id.tv_videos_r);
        llFoot = FindView.getView(getActivity(), R.id.ll_foot_r);
    }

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
        // The parameters go into the arguments bundle so they survive fragment re-creation;
        // onCreate reads them back.
        Recordedfragment fragment = new Recordedfragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are null when the fragment is built with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view =
                inflater.inflate( R.layout.recorded_fragment, container, false);
        return view;
    }
    private void initUsable() {
        type = 2;
        rcyContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcyContent.setNestedScrollingEnabled(false);
        // The adapter is bound to whatever list mVideoList refers to at this moment; initview
        // replaces the list and calls this method again, so each reload creates a new adapter and
        // re-registers both listeners.
        mVideoAlarmShowAdapter = new VideoRecordedShowAdapter(getActivity(), R.layout.item_list_article_record, mVideoList);
        rcyContent.setAdapter(mVideoAlarmShowAdapter);
        mVideoAlarmShowAdapter.setOnItemClickListener(new VideoRecordedShowAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(VideoRecord item, String time) {
                // The thumbnail path comes from the record's file name; for example, if
                // getFileName returns "v1", the check looks for /sdcard/data/playBackPic/v1.jpg
                // when external storage is mounted, otherwise for playBackPic/v1.jpg under the app
                // files directory.
                fileName = FileUtils.getFileName(item.getRecord_Url());
                String url;
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    url = "/sdcard/data/playBackPic/" + fileName + ".jpg";
                } else
                    url = mContext.getFilesDir().getAbsolutePath() + "/playBackPic/" + fileName + ".jpg";
                // A missing thumbnail is treated as a broken recording: a dismiss-only notice is
                // shown and playback is not started.
                if (!FileUtils.fileIsExists(url)) {
                    mRedNotice = CommonDialogRed.create(mContext.getResources().getString(R.string.toast_file_broken), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mRedNotice.dismiss();
                        }
                    });
                    mRedNotice.show(getFragmentManager(), "");
                } else {
                    // Playback starts with caching turned off, type 1, and the time string the
                    // adapter passed for the item.
                    Intent intent = new Intent(getActivity(), PlayDownLoadActivity.class);
                    intent.putExtra("cache_save_enable", false);
                    intent.putExtra("cache_play_cached_enable", false);
                    intent.putExtra("type", 1);
                    intent.putExtra("videoType",type);
                    intent.putExtra("time",time);
                    intent.putExtra("audiomute", "false");
                    intent.putExtra("Video_file", item.getRecord_Url());
                    intent.putExtra("Camera_name", item.getCamera_Name());
                    startActivity(intent);
                }
            }
        });
        mVideoAlarmShowAdapter.setOnItemSelectClickListener(new VideoRecordedShowAdapter.OnItemSelectClickListener() {
            @Override
            public void onItemSelectClickListener(View mView, VideoRecord items) {
                // The URL and file name are kept in fields because the option dialog's callback,
                // doShare and delete read them later rather than getting them as arguments.
                mUrl = items.getRecord_Url();
                fileName = FileUtils.getFileName(mUrl);
                mCommonDialogItemFunction = CommonDialogItemFunction.create(true, false, true);
                mCommonDialogItemFunction.show(getFragmentManager(), mCommonDialogItemFunction.getTag());
                mCommonDialogItemFunction.setOnItemSetingClickListener(new CommonDialogItemFunction.OnItemSetingClickListener() {
                    @Override
                    public void onItemSetingClickListener(int selectType, int faceType) {
                        // The choice is handled before the dialog is dismissed, so any dialog
                        // opened by doShare is shown while this one is still up.
                        doSomething(selectType);
                        mCommonDialogItemFunction.dismiss();
                    }
                });
            }
        });
        mSrfLayout.setEnableRefresh(false);
    }
    /**
     * 点击选项
     */
    private void doSomething(int selectType) {
        // 0 shares, 1 does nothing, 2 deletes; any other value is ignored.
        switch (selectType) {
            case 0:
                // Sharing needs a selected URL; an empty or null mUrl skips it silently.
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
    /**
     * Shows a loading dialog and then runs the database and file removal on an io thread; the
     * result comes back on the main thread, where success reloads the list and an error only
     * closes the dialog.
     */
    private void delte(String imageurl) {
        showDialog("");
        Observable.just(imageurl)
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String imageurl) {
                        devOpenHelper = new DaoMaster.DevOpenHelper(getActivity(), RunningContext.getLoginTelInfo().mUserInfo.aliasId, null);
                        daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
                        daoSession = daoMaster.newSession();
                        mVideoDownDao = daoSession.getVideoDownDao();
                        mVideoRecordDao = daoSession.getVideoRecordDao();
                        // With type 2, rows are matched by Record_Url; otherwise the same string
                        // is matched against VideoDown's File_name. Every matching row is deleted,
                        // so duplicate rows are all removed, and no match deletes nothing.
                        if (type == 2) {
                            List<VideoRecord> mVideo = mVideoRecordDao.queryBuilder()
                                    .where(VideoRecordDao.Properties.Record_Url.eq
                                            (imageurl)).build().list();
                            LogUtil.i("zcxcacx", "call: " + mVideo.toString() + "-----------" + imageurl);
                            for (VideoRecord user : mVideo) {
                                mVideoRecordDao.delete(user);
                            }
                        } else {
                            List<VideoDown> mVideo = mVideoDownDao.queryBuilder()
                                    .where(VideoDownDao.Properties.File_name.eq
                                            ( imageurl)).build().list();
                            for (VideoDown user : mVideo) {
                                mVideoDownDao.delete(user);
                            }
                        }
                        // The file is deleted after the rows, even when no row matched.
                        DeleteFileUtil.delete(imageurl);
                        // The result is always true; a failure reaches onError only as an
                        // exception thrown above.
                        return true;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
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
                initData();
            }
        });
    }
    /**
     * 分享视频
     */
    private void doShare() {
        // The save dialog opens only when isShouldPermissionStorage returns false; otherwise this
        // call has no visible effect.
        if (!PermissionUtil.isShouldPermissionStorage(getActivity(), mContext)) {
            mCommonDialogSaveSelect = CommonDialogSaveSelect.create(1);
            mCommonDialogSaveSelect.show(getFragmentManager(), mCommonDialogSaveSelect.getTag());
            mCommonDialogSaveSelect.setOnItemSetingClickListener(new CommonDialogSaveSelect.OnItemSetingClickListener() {
                @Override
                public void onItemSetingClickListener(int selectType, int faceType) {
                    mSelectType = selectType;
                    mCommonDialogSaveSelect.dismiss();
                    // transcodingTest gets the URL and file name that were stored when the item
                    // was selected, plus the option just chosen.
                    CommonUtil.transcodingTest(mUrl, fileName, mContext, getFragmentManager(), selectType);
                }
            });
        }
    }

    private void initView() {
        initUsable();
    }
    public void initData() {
        // Three stages: read every VideoRecord row, collect the distinct camera serials as map
        // keys and query each serial's records, then wrap each serial's list in a bean. For
        // example, rows A1 and A2 with serial A and B1 with serial B give beans A:[A1,A2] and
        // B:[B1], in HashMap key order.
        Observable.just("").map(s -> {
            // The helper is created once and reused on later loads, though the DaoMaster and
            // session are rebuilt on each call.
            if (devOpenHelper == null) {
                devOpenHelper = new DaoMaster.DevOpenHelper(getActivity(), RunningContext.getLoginTelInfo().mUserInfo.aliasId, null);
            }
            daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
            daoSession = daoMaster.newSession();
            mVideoRecordDao = daoSession.getVideoRecordDao();
            List<VideoRecord> mVideo = mVideoRecordDao.queryBuilder().build().list();
            return mVideo;
        }).subscribeOn(Schedulers.io()).map(videoDowns -> {
            Map<String, List<VideoRecord>> map_List = new HashMap<>();
            Map<String, VideoRecord> map = new HashMap<>();
            for (int i = 0; i < videoDowns.size(); i++) {
                map.put(videoDowns.get(i).getCamera_sn(), videoDowns.get(i));
            }
            for (String mapkey : map.keySet()) {
                List<VideoRecord> mVideo = mVideoRecordDao.queryBuilder()
                        .where(VideoRecordDao.Properties.Camera_sn.eq(mapkey)).build().list();
                map_List.put(mapkey, mVideo);
            }
            return map_List;
        }).subscribeOn(Schedulers.io()).map(stringListMap -> {
            List<VideoRecordBean> list = new ArrayList<>();
            for (String mapkey : stringListMap.keySet()) {
                // The name comes from the first record of each group; every group came from at
                // least one existing row, so get(0) has an element unless rows are removed between
                // the two queries.
                list.add(new VideoRecordBean(mapkey, stringListMap.get(mapkey).get(0).getCamera_Name()
                        , stringListMap.get(mapkey)));
            }
            return list;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<VideoRecordBean>>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                    }
                    @Override
                    public void onNext(List<VideoRecordBean> list) {
                        // This also closes the loading dialog that delte opened before it called
                        // initData.
                        dismissDialog();
                        if (mSrfLayout != null) {
                            mSrfLayout.finishRefresh();
                            mSrfLayout.finishLoadMore(true);
                        }
                        // When the fragment is no longer attached there is no activity for
                        // resources or views, so the result is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        mList=list;
                        // The count label is reset to 0 here; initview overwrites it only when
                        // there is at least one video, so an empty result keeps showing 0.
                        tvVideos.setText(0+" "+getActivity().getResources().getString(R.string.key_account_camera_video));
                        initview();
                        // The empty view is shown only when no camera has any recording.
                        if (list.size()> 0) {
                            empty.setVisibility(View.GONE);
                        } else {
                            empty.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void initview() {
        // A new list is built on every load, so the adapter that initUsable creates next never
        // shares the old one.
        mVideoList = new ArrayList<>();
        int sizeItem=0;
        for (int  i=0;i<mList.size();i++){
            sizeItem=sizeItem+mList.get(i).videoList.size();
            mVideoList.addAll(mList.get(i).videoList);
        }
        // Record names are parsed as numbers and sorted in descending order. For example, names
        // "100" and "200" give diff = 200 - 100 = 100 > 0, so the comparator returns 1 and "200"
        // comes first. A name that is not a number makes Long.parseLong throw
        // NumberFormatException.
        Collections.sort(mVideoList, new Comparator<VideoRecord>() {
            @Override
            public int compare(VideoRecord u1, VideoRecord u2) {
                long time1 = Long.parseLong(u1.getRecord_Name());
                long time2 = Long.parseLong(u2.getRecord_Name());
                Long diff = time2 - time1;
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                }
                return 0; //相等为0
            }
        });
        if(mVideoList.size()>0){
            tvVideos.setText(mVideoList.size()+" "+getActivity().getResources().getString(R.string.key_account_camera_video));
        }
        // Rebuilds the adapter and its listeners around the sorted list.
        initUsable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded each time the fragment resumes, so records added elsewhere show up.
        initData();//刷新界面
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show, so the database is read again even when the fragment is
        // being hidden.
        initData();//刷新界面
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doViewUI();
        // Starts with an empty list so the first adapter has data to bind before initData returns.
        mVideoList = new ArrayList<>();
        initView();
        initRefView();
    }

    private void initRefView() {

    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    protected int gtLayoutId() {
        return 0;
    }
    @Override
    protected void initViewAndData() {

    }

}
