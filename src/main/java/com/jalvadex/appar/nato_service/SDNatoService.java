/*
 * Holds one shared instance that runs device tasks on a single background dispatcher thread, fed
 * by a priority queue, and turns their results into UI actions. addTask cancels the previously
 * added task before queueing the new one, so only the latest request keeps canRuning set; a
 * cancelled task is still taken from the queue but returns at its own checks. playVideo queues a
 * session check and, on success, either shows a bottom prompt or opens the playback screen;
 * DownPic queues a picture download. Tasks post results through runOnUiThread, so the callbacks
 * built here run on the UI thread.
 */
package com.jalvadex.appar.nato_service;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.network.bean.AlarmPicBean;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.utils.ButtonUtils;
import com.jalvadex.common.utils.I18NUtils;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.TimeUtils;
import com.jalvadex.common.view.PromptView;
import com.jalvadex.ec.device.DeviceRecordInfo;
import com.jalvadex.ec.device.ECDeviceApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SDNatoService {
    private static String TAG = "SDNatoService";
    /**
     * Created lazily by getInstance under INSTANCE_LOCK, and kept for the life of the process.
     */
    private static SDNatoService natoService = null;
    private static final Lock INSTANCE_LOCK = new ReentrantLock();
    private AlarmPicBean.DataBean.WarnsBeanX mWarnsBeanXObj;

    private boolean canRun = true;
    private CountDownLatch countDownLatch = null;
    /**
     * Ordered by Task.compareTo: the higher priority comes out first, and equal priorities come
     * out by lower sequence.
     */
    private PriorityBlockingQueue<Task> mQueue = new PriorityBlockingQueue();
    private AtomicInteger mSequenceGenerator = new AtomicInteger();
    private TaskDispatcher[] mTaskDispatchers;
    /**
     * With one dispatcher, queued tasks are taken one at a time by a single thread; startTask
     * replaces that thread.
     */
    private static final int MAX_POOL_SIZE = 1;

    private Task last_task = null;
    ECDeviceApi mECDeviceApi;

    private PromptView mPromptView;

    private SDNatoService() {
        // Read once, on the first getInstance; tasks do not use this reference, because Task.Task
        // reads PTCApplication.deviceApi again for each task.
        mECDeviceApi = PTCApplication.deviceApi ;
        if(mECDeviceApi  == null){
            LogUtil.e(TAG, "-----------------\n 这个service 申明 太早了\n -----------------");
        }
        //初始化默认的接收线程
        mTaskDispatchers = new TaskDispatcher[MAX_POOL_SIZE];
        // The dispatcher thread starts as soon as the instance exists, so tasks added right after
        // getInstance are picked up without any extra start call.
        startTask();//进行启动线程
    }

    //多线程，锁开
    public static SDNatoService getInstance() {
        // 多线程下，获取实例时加锁
        Lock lock = INSTANCE_LOCK;
        // The null check and the construction happen under one lock, so threads that call first at
        // the same moment still share a single instance and a single dispatcher.
        lock.lock();
        try {
            if (natoService == null) {
                natoService = new SDNatoService();
            }
        } finally {
            lock.unlock();
        }

        return natoService;
    }

    //停止所有的线程
    public void stop() {
        // Only signals the threads; each exits when its blocking take is interrupted, while a task
        // already inside run keeps going and is not cancelled.
        if (mTaskDispatchers != null) {
            for (int i = 0, len = mTaskDispatchers.length; i < len; i++) {
                TaskDispatcher taskDispatcher = mTaskDispatchers[i];
                if (taskDispatcher != null) {
                    taskDispatcher.quit();
                }

            }
        }
    }
    //重启新的任务接收线程
    public void startTask() {
        // Old dispatchers are told to quit before new ones replace them in the array; all share
        // mQueue, so pending tasks survive a restart.
        stop();

        for (int i = 0; i < mTaskDispatchers.length; i++) {
            TaskDispatcher dispatcher = new TaskDispatcher(mQueue);
            mTaskDispatchers[i] = dispatcher;
            dispatcher.start();
        }
    }
    //老板来一个执行命令 全部停止
    public void cancelAll() {
        // After this no dispatcher is running, so queued and later tasks wait until startTask is
        // called again.
        stop();
        mQueue.clear();
    }

    public void cancelTask(Task task) {
        if (task != null) {
            task.cancel();
        }
    }

    public void addTask(Task task) {
        // Cancelling the previous task means a new request supersedes any older one that is still
        // waiting or running, as long as that task checks canRuning.
        if (last_task != null) {
            last_task.cancel();
        }
        mQueue.add(task);
        last_task = task;
    }

    public void playVideo(final Context context, final String videoName, final String deviceSn, final String deviceName, final String createdTime, final int memberType, final String imageUrl, final int alarmType, final View fromView) {
        getInstance()
                .addTask(
                        new SDPlayVideoTask(context, videoName, deviceSn, fromView, new SDNanoCallBack() {
                            // A failed session open or missing login ends here with no message to
                            // the user.
                            @Override
                            public void NanoCallFail(SDNanoItem object) {

                            }

                            @Override
                            public void NanoCallSuccess(SDNanoItem object) {
                                 // On err_code 0 SDPlayVideoTask posts a DeviceRecordInfo as data,
                                 // so the cast matches what that task sends.
                                 DeviceRecordInfo deviceRecordInfo = (DeviceRecordInfo) object.data;
                                // A recordStatus of 1 opens the choice prompt; any other value
                                // goes straight to the playback screen.
                                if (deviceRecordInfo.recordStatus == 1) {
                                    //底部弹框 返回弹框进行消息回调
                                    showBottomSelectedAlerm(context, videoName, deviceSn, deviceName, createdTime, memberType, imageUrl, alarmType,fromView);
                                } else {
                                    //跳转页面
                                    goToPlay(context, videoName, deviceSn, deviceName, createdTime, memberType, imageUrl, alarmType);
                                }
                            }
                        })
                );
    }

    private void showBottomSelectedAlerm(final Context context, final String videoName, final String deviceId, final String deviceName, final String createdTime, final int memberType, final String imageUrl, final int alarmType, View fromView) {
        // The three listeners, in order, replay the request, open the live view and stop
        // recording; each first closes the prompt held in mPromptView.
        mPromptView = new PromptView(context,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPromptView.popupExit(context);
                        // Replaying goes through playVideo, which queues a new SDPlayVideoTask and
                        // cancels whatever was queued last.
                        playVideo(context, videoName, deviceId, deviceName, createdTime, memberType, imageUrl, alarmType,fromView);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPromptView.popupExit(context);
                        // The live view gets a DeviceItem with only the serial number and the
                        // logged-in user's nickname.
                        DeviceItem mDeviceItem = new DeviceItem();
                        mDeviceItem.deviceSn = deviceId;
                        mDeviceItem.nickname = RunningContext.getLoginTelInfo().mUserInfo.nickname;
                        ARouter.getInstance().build("/livestream/VideoPlayActivity")
                                .withBoolean("cache_save_enable", false)
                                .withBoolean("cache_play_cached_enable", false)
                                .withString("audiomute", "false")
                                .withString("video_path", Content.getPlayHost(deviceId) + "live")
                                .withSerializable("DeviceItem", mDeviceItem)
                                .navigation();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPromptView.popupExit(context);
                        //停止录制
                        stopRecord(context, videoName, deviceId);
                    }
                });

        // Anchored to the bottom centre of the window that holds fromView.
        mPromptView.showAtLocation(fromView,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void goToPlay(Context context, String videoName, String deviceId, String deviceName, String createdTime, int memberType, String imageUrl, int alarmType) {
        // A fast repeated tap is ignored, so one tap opens one playback screen.
        if (!ButtonUtils.isFastDoubleRefresh()) {
/**点击图片跳转回看界面*/
                String Camera_name = videoName.replace(".jpg", "");
                // Ends up holding a millisecond time string; createdTime is used as given, and a
                // failed parse leaves it empty for the formatting calls below.
                String new_videoName = "";
                if (!TextUtils.isEmpty(createdTime)) {
                    new_videoName = createdTime;
                    TimeUtils.timedate(new_videoName);
                } else {
                    // Without createdTime, the file name is parsed as a UTC time in the form
                    // yyyy-MM-dd_HH:mm:ss and kept as millis, as createdTime is. A parse
                    // failure leaves new_videoName empty.
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
                    sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        final Date date = sdf2.parse(Camera_name);
                        new_videoName = "" + date.getTime();
                        TextUtils.isEmpty(new_videoName);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                // The two formatted parts are joined as monthTime + "-" + time for the time extra.
                String time = TimeUtils.timedateAm(context, "" + new_videoName);
                String monthTime = TimeUtils.timedateAmN(context, "" + new_videoName);
                // For a videoName of "cam_10:20:30.jpg", Camera_name is "cam_10:20:30", Video_file
                // ends in "cam_10-20-30", and VideoName is "cam_10:20:30".
                ARouter.getInstance().build("/playback/PlayDownLoadActivity")
                        .withBoolean("cache_save_enable", false)
                        .withBoolean("cache_play_cached_enable", false)
                        .withInt("type", 5)
                        .withInt("memberType", memberType)
                        .withString("audiomute", "false")
                        .withString("Video_file", Content.getPlayHost(deviceId) + (Camera_name.replace(".jpg", "").replace(":", "-")))
                        .withString("deviceId", deviceId)
                        .withString("Camera_name", deviceName)
                        .withString("imageUrl", imageUrl)
                        .withInt("alarmType", alarmType)
                        .withString("time", monthTime + "-" + time)
                        .withString("VideoName", Camera_name.replace(".jpg", ""))
                        .navigation();
        }
    }

    private void stopRecord(Context context, String videoName, String deviceId) {
        LogUtil.d(TAG, "现在 停止 录制");
        // Going through addTask, stopping the recording also cancels whatever task was queued
        // last.
        addTask(new SDStopRecordTask(context, videoName));
    }

    public void DownPic(Context context , ECDeviceApi deviceApi, ArrayList<WarnsBean> allFileList, ArrayList<WarnsBean> yunlist, DownPicCallBack callback, String store_file, DeviceItem deviceItem, boolean isOpenftp ){
        // Like every addTask, this cancels the previously added task, so a new picture list stops
        // an older download loop at its next check.
        getInstance()
                .addTask(
                        new SDDownPicFromlistTask(context, deviceApi,allFileList, yunlist, callback,store_file,deviceItem,isOpenftp  )
                );
    }
}
