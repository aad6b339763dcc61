/*
 * Shows the current user's downloaded video clips and lets them be played, shared or deleted.
 * onViewCreated binds the views and builds an adapter over an empty list; each onResume calls
 * initData, which reads every VideoDown row on an io thread, groups the rows by camera serial into
 * VideoDownLoadBean objects, and hands them to the main thread. There initview flattens the
 * groups, sorts them newest first and rebuilds the adapter through initUsable. The item-select
 * listener stores the chosen path in mUrl and fileName, which doShare and delete read later; a
 * delete removes the database rows and the file, then runs initData again.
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
import android.widget.TextView;

import com.example.playback.R;
import com.example.playback.alerts.adapter.VideoDownloadShowAdapter;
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
import com.jalvadex.common.network.bean.VideoDownLoadBean;
import com.jalvadex.common.network.bean.VideoRecord;
import com.jalvadex.common.network.bean.VideoRecordDao;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.DeleteFileUtil;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.PermissionUtil;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.common.view.RecyclerViewForEmpty;

import java.text.ParseException;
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

public class Downloadfragment extends MyBaseFragment {

    /**
     * Pull-to-refresh is switched off in initUsable, but initData still finishes refresh and
     * load-more on this layout whenever it is not null.
     */
    SmartRefreshLayout mSrfLayout;
    /**
     * Set to 1 by initUsable. It is sent to the player as videoType, and delte uses it to choose
     * which table to search.
     */
    private int type;

    private VideoRecordDao mVideoRecordDao;

    RecyclerViewForEmpty rcyContent;
    LinearLayout empty;
    /**
     * Name derived from the last tapped or selected file path; doShare passes it to the
     * transcoding call together with mUrl.
     */
    String fileName;

    private CommonDialogItemFunction mCommonDialogItemFunction;
    CommonDialogRed mRedNotice = null;
    CommonDialogSaveSelect mCommonDialogSaveSelect;
    CommonDialogRed mInformationNotice = null;
    /**
     * Full path of the item last picked through the select listener. doSomething checks it is
     * non-empty before sharing, and delete uses it as the key.
     */
    private String mUrl;

    /**
     * Database objects are opened on an io thread. initData reuses devOpenHelper if one exists,
     * while delte always replaces it with a new one.
     */
    private DaoMaster.DevOpenHelper devOpenHelper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private VideoDownDao mVideoDownDao;


    TextView tvVideos;

/**
 * Per-camera groups from the most recent load; initview flattens them into mVideoList.
 */
private List<VideoDownLoadBean> mList;
    private VideoDownloadShowAdapter mVideoAlarmShowAdapter;
    /**
     * Flat, sorted list backing the adapter. initview replaces it with a new list on every reload.
     */
    private List<VideoDown> mVideoList;      //视频下载数据
    /**
     * Last option chosen in the save-select dialog; the same value is passed to the transcoding
     * call.
     */
    private int mSelectType = 0;
    private boolean isTopNow = true;
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    public Downloadfragment() {
        // Required empty public constructor
    }

    /**
     * Views are looked up through the host activity given to FindView.getView. This must run
     * before initView, because initUsable uses rcyContent and mSrfLayout.
     */
    private void doViewUI() {
        rcyContent = (RecyclerViewForEmpty) FindView.getView(getActivity(), R.id.rcy_content_t);
        mSrfLayout = (SmartRefreshLayout) FindView.getView(getActivity(), R.id.srf_layout);
        empty = (LinearLayout) FindView.getView(getActivity(), R.id.empty_t);
        tvVideos = (TextView) FindView.getView(getActivity(), R.id.tv_videos);

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Downloadfragment.
     */
    // TODO: Rename and change types and number of parameters
    public static Downloadfragment newInstance(String param1, String param2) {
        // The two strings go into the arguments bundle, so they survive fragment recreation and
        // are read back in onCreate.
        Downloadfragment fragment = new Downloadfragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are absent when the no-arg constructor is used directly; the two params then
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.download_fragment, container, false);
        return view;
    }

    /**
     * 可用的视频
     */
    private void initUsable() {
        type = 1;
        rcyContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Nested scrolling is turned off so the list scrolls together with its parent instead of
        // separately.
        rcyContent.setNestedScrollingEnabled(false);
        // The adapter is bound to whatever mVideoList holds right now. Each reload builds a new
        // list and calls this method again, so a fresh adapter replaces the old one instead of the
        // old one being notified.
        mVideoAlarmShowAdapter = new VideoDownloadShowAdapter(getActivity(), R.layout.item_list_article_record, mVideoList);
        rcyContent.setAdapter(mVideoAlarmShowAdapter);
        mVideoAlarmShowAdapter.setOnItemClickListener(new VideoDownloadShowAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(VideoDown APIVideoRecord, String time) {
                fileName = FileUtils.getFileName(APIVideoRecord.getFile_name());
                String pngFilePath;
                // The thumbnail directory is on external storage when it is mounted, and otherwise
                // under the app's internal files directory.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    pngFilePath = "/sdcard/data" + "/" + "playBackPic" + "/" + fileName + ".jpg";
                } else {
                    pngFilePath = mContext.getFilesDir().getAbsolutePath() + "/" + "playBackPic" +
                            "/" + fileName + ".jpg";
                }
                // When the recorded file is no longer on disk, only the red notice is shown and
                // the method returns, so the player is never started for a missing file.
                if (!FileUtils.fileIsExists(APIVideoRecord.getFile_name())) {
                    mRedNotice = CommonDialogRed.create(mContext.getResources().getString(R.string.toast_file_broken), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mRedNotice.dismiss();
                        }
                    });
                    mRedNotice.show(getFragmentManager(), "");
                    return;
                }
                // Extras read by the player: both cache flags off, type 1, videoType from this
                // fragment, and time as the display string the adapter passed in.
                Intent intent = new Intent(getActivity(), PlayDownLoadActivity.class);
                intent.putExtra("cache_save_enable", false);
                intent.putExtra("cache_play_cached_enable", false);
                intent.putExtra("type", 1);
                intent.putExtra("videoType", type);
                intent.putExtra("time", time);
                intent.putExtra("audiomute", "false");
                intent.putExtra("Video_file", APIVideoRecord.getFile_name());//录像路径
                intent.putExtra("Camera_name", APIVideoRecord.getCamera_Name());
                startActivity(intent);
            }
        });
        mVideoAlarmShowAdapter.setOnItemSelectClickListener(new VideoDownloadShowAdapter.OnItemSelectClickListener() {
            @Override
            public void onItemSelectClickListener(View mView, VideoDown apiVideoRecord) {
                // The path and name are stored in fields before the dialog opens, because the
                // dialog callback and the later doShare or delete run read them from there.
                mUrl = apiVideoRecord.getFile_name();
                fileName = FileUtils.getFileName(mUrl);
                mCommonDialogItemFunction = CommonDialogItemFunction.create(true, false, true);
                mCommonDialogItemFunction.show(getFragmentManager(), mCommonDialogItemFunction.getTag());
                mCommonDialogItemFunction.setOnItemSetingClickListener(new CommonDialogItemFunction.OnItemSetingClickListener() {
                    @Override
                    public void onItemSetingClickListener(int selectType, int faceType) {
                        // The action runs first and the dialog is dismissed afterwards.
                        doSomething(selectType);
                        mCommonDialogItemFunction.dismiss();
                    }
                });
            }
        });
        // With refresh disabled, the list is reloaded only by onResume and after a deletion.
        mSrfLayout.setEnableRefresh(false);
    }

    /**
     * Choice 0 shares, and only when mUrl is non-empty. Choice 2 deletes. Any other value, such as
     * 1, does nothing.
     */
    private void doSomething(int selectType) {
        switch (selectType) {
            case 0://分享
                if (!TextUtils.isEmpty(mUrl)) {
                    doShare();
                }
                break;
            case 2://删除
                delete();
                break;
        }
    }

    /**
     * 删除  MP4视频文件
     */
    private void delete() {
        // Deletes whatever path was stored in mUrl by the most recent item selection.
        delte(mUrl);
    }

    /**
     * On an io thread this opens the database named by the logged-in user's aliasId, deletes the
     * matching rows and then the file, and afterwards reloads the list on the main thread. For
     * example, two VideoDown rows whose File_name equals the path are both removed before the file
     * itself is deleted.
     */
    private void delte(String imageurl) {
        Observable.just(imageurl).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String imageurl) {
                devOpenHelper = new DaoMaster.DevOpenHelper(getActivity(), RunningContext.getLoginTelInfo().mUserInfo.aliasId, null);
                daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
                daoSession = daoMaster.newSession();
                mVideoDownDao = daoSession.getVideoDownDao();
                mVideoRecordDao = daoSession.getVideoRecordDao();
                // type 2 searches VideoRecord rows by Record_Url. Any other value searches
                // VideoDown rows by File_name.
                if (type == 2) {
                    List<VideoRecord> mVideo = mVideoRecordDao.queryBuilder().where(VideoRecordDao.Properties.Record_Url.eq(imageurl)).build().list();
                    LogUtil.i("zcxcacx", "call: " + mVideo.toString() + "-----------" + imageurl);
                    for (VideoRecord user : mVideo) {
                        mVideoRecordDao.delete(user);
                    }
                } else {
                    List<VideoDown> mVideo = mVideoDownDao.queryBuilder().where(VideoDownDao.Properties.File_name.eq(imageurl)).build().list();

                    for (VideoDown user : mVideo) {
                        mVideoDownDao.delete(user);
                    }
                }
                // The file is deleted whether or not any rows matched the path.
                DeleteFileUtil.delete(imageurl);
                return true;
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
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

    /**
     * 分享MP4视频文件
     */
    private void doShare() {
        // The save-select dialog appears only when PermissionUtil.isShouldPermissionStorage
        // returns false; otherwise sharing does nothing here.
        if (!PermissionUtil.isShouldPermissionStorage(getActivity(), mContext)) {
            mCommonDialogSaveSelect = CommonDialogSaveSelect.create(1);
            mCommonDialogSaveSelect.show(getFragmentManager(), mCommonDialogSaveSelect.getTag());
            mCommonDialogSaveSelect.setOnItemSetingClickListener(new CommonDialogSaveSelect.OnItemSetingClickListener() {
                @Override
                public void onItemSetingClickListener(int selectType, int faceType) {
                    mSelectType = selectType;
                    mCommonDialogSaveSelect.dismiss();
                    // The chosen option, the stored path and the stored name are handed to
                    // CommonUtil.transcodingTest, which receives the fragment manager to show its
                    // own UI.
                    CommonUtil.transcodingTest(mUrl, fileName, mContext, getFragmentManager(), selectType);
                }
            });
        }
    }


    private void initView() {
        initUsable();
    }

    //获取录像片段
    public void initData() {
        // Three map steps run in order: load all rows, group them by camera serial, then wrap each
        // group in a bean. In RxJava 1 the first subscribeOn picks the thread, so all three steps
        // run on an io thread and only the subscriber runs on the main thread.
        Observable.just("").map(new Func1<String, List<VideoDown>>() {
            @Override
            public List<VideoDown> call(String s) {

                // The helper is reused between loads, but a new DaoMaster and session are created
                // on every call.
                if (devOpenHelper == null) {
                    devOpenHelper = new DaoMaster.DevOpenHelper(getActivity(), RunningContext.getLoginTelInfo().mUserInfo.aliasId, null);
                }
                daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
                daoSession = daoMaster.newSession();
                mVideoDownDao = daoSession.getVideoDownDao();
                List<VideoDown> mVideo = mVideoDownDao.queryBuilder().build().list();
                return mVideo;
            }

        }).subscribeOn(Schedulers.io()).map(new Func1<List<VideoDown>, Map<String, List<VideoDown>>>() {
            @Override
            public Map<String, List<VideoDown>> call(List<VideoDown> videoDowns) {
                // The first loop keeps one row per Camera_sn; later rows overwrite earlier ones
                // and only the keys matter. For rows A(sn1), B(sn2), C(sn1) the keys are sn1 and
                // sn2, and the per-key queries then give sn1 → [A, C] and sn2 → [B].
                Map<String, List<VideoDown>> map_List =new HashMap<>();
                Map<String,VideoDown> map=new HashMap<>();
                for (int i=0;i<videoDowns.size();i++){
                    map.put(videoDowns.get(i).getCamera_sn(),videoDowns.get(i));
                }
                for (String mapkey:map.keySet()
                        ) {
                    List<VideoDown> mVideo = mVideoDownDao.queryBuilder().where(VideoDownDao.Properties.Camera_sn.eq(mapkey)).build().list();
                    map_List.put(mapkey,mVideo);
                }

                return map_List;
            }
        }).subscribeOn(Schedulers.io()).map(new Func1<Map<String, List<VideoDown>>, List<VideoDownLoadBean>>() {

            @Override
            public List<VideoDownLoadBean> call(Map<String, List<VideoDown>> stringListMap) {

                // Each key came from a row that was just loaded, so its group is expected to hold
                // at least one row. The bean takes the camera name from the group's first row.
                // HashMap order is arbitrary here, but initview sorts the flattened list
                // afterwards.
                List<VideoDownLoadBean> list=new ArrayList<>();
                for (String mapkey:stringListMap.keySet()
                     ) {
                    list.add(new VideoDownLoadBean(mapkey,stringListMap.get(mapkey).get(0).getCamera_Name(),stringListMap.get(mapkey)));
                }

                return list;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<VideoDownLoadBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<VideoDownLoadBean> list) {
                // Any progress dialog and the refresh indicators are closed before the activity
                // check, so they are cleared even when the fragment has been detached.
                dismissDialog();
                if (mSrfLayout != null) {
                    mSrfLayout.finishRefresh();
                    mSrfLayout.finishLoadMore(true);
                }
                // Once the fragment is detached, the resources and views below cannot be used, so
                // the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                mList=list;
                tvVideos.setText(getActivity().getResources().getString(R.string.key_remove_downloaded));
                initview();
                // The empty view depends on the number of camera groups; a non-empty group list
                // always means at least one clip.
                if (list.size() > 0) {
                    empty.setVisibility(View.GONE);
                } else {
                    empty.setVisibility(View.VISIBLE);
                }
                LogUtil.i("acazccc'", "onNext: " + list.toString());
            }
        });
    }

    /**
     * Merges every group's clips into a new mVideoList, sorts it, and rebuilds the adapter through
     * initUsable.
     */
    private void initview() {
        mVideoList = new ArrayList<>();
        int sizeItem = 0;
        for (int i = 0; i < mList.size(); i++) {
            sizeItem = sizeItem + mList.get(i).videoList.size();
            mVideoList.addAll(mList.get(i).videoList);
        }
        // Sorts newest first by the timestamp TimeUtils.dateToStampL parses from each file name.
        // For values 100 and 200, diff is 100, so 1 is returned and the 200 clip comes first. A
        // name that fails to parse makes the pair compare as equal.
        Collections.sort(mVideoList, new Comparator<VideoDown>() {
            @Override
            public int compare(VideoDown u1, VideoDown u2) {

                try {
                    long time1 = TimeUtils.dateToStampL(FileUtils.getFileName(u1.getFile_name()));
                    long time2 = TimeUtils.dateToStampL(FileUtils.getFileName(u2.getFile_name()));
                    Long diff = (time2 - time1);
                    if (diff > 0) {
                        return 1;
                    } else if (diff < 0) {
                        return -1;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });

        if (mVideoList.size() > 0) {
            sizeItem = mVideoList.size();
            tvVideos.setText(getActivity().getResources().getString(R.string.key_remove_downloaded));
        }
        initUsable();
    }


    @Override
    public void onResume() {
        super.onResume();

        // The list is reloaded every time the fragment resumes, so downloads finished elsewhere
        // show up when the user returns.
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doViewUI();
        // Starts from an empty list so the adapter built in initView has data before the first
        // load finishes.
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
    protected int gtLayoutId() {
        return 0;
    }

    @Override
    protected void initViewAndData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
