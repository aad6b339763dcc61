/*
 * Runs device-session work one task at a time on a background thread and turns the results into
 * playback screens. Callers hand Task objects to addTask, which cancels the previously added task
 * and puts the new one on a priority queue. Dispatcher threads started by startTask share that
 * queue. Each task runs off the UI thread and posts its result back to it, where playVideo's
 * callback opens either the recorded-file player or a popup offering live view or stopping the
 * recording. The instance is a lazily created singleton, and its constructor reads
 * PTCApplication.deviceApi once, only logging an error if it is still null.
 */
package com.example.playback.playback.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.example.playback.playback.PlayDownLoadActivity;
import com.example.playback.playback.adapter.WarnsBean;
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
     * 单任务执行线程
     */
    private static final int MAX_POOL_SIZE = 1;
    /**
     * Created on the first getInstance call; because the constructor calls startTask, that first
     * call also starts the background thread.
     */
    private static SDNatoService natoService = null;
    ECDeviceApi mECDeviceApi;
    private AlarmPicBean.DataBean.WarnsBeanX mWarnsBeanXObj;
    private PromptView mPromptView;
    private boolean canRun = true;
    private CountDownLatch countDownLatch = null;
    /**
     * Shared by every dispatcher; tasks come out in Task.compareTo order, and
     * PriorityBlockingQueue guarantees no order among tasks that compare equal.
     */
    private PriorityBlockingQueue<Task> mQueue = new PriorityBlockingQueue<Task>();
    private AtomicInteger mSequenceGenerator = new AtomicInteger();
    private TaskDispatcher[] mTaskDispatchers;
    /**
     * Most recently added task; addTask cancels it when the next one arrives, so only the newest
     * request is meant to do its work.
     */
    private Task last_task = null;


    private SDNatoService() {
        mECDeviceApi = PTCApplication.deviceApi;
        if (mECDeviceApi == null) {
            LogUtil.e(TAG, "-----------------\n 这个service 申明 太早了\n -----------------");
        }

        // With MAX_POOL_SIZE at 1 the array holds one dispatcher, so queued tasks run strictly one
        // after another.
        mTaskDispatchers = new TaskDispatcher[MAX_POOL_SIZE];
        // The array is freshly created, so the stop inside startTask finds only null entries and
        // skips them.
        startTask();
    }

    /**
     * Returns the same instance on every call after the first.
     */
    public static SDNatoService getInstance() {
        Lock lock = new ReentrantLock();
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


    /**
     * 停止工作
     */
    public void stop() {
        // quit sets each dispatcher's flag and interrupts it so an idle one leaves take; tasks
        // still queued stay in mQueue, and a task already running is not stopped.
        if (mTaskDispatchers != null) {
            for (int i = 0, length = mTaskDispatchers.length; i < length; i++) {
                final TaskDispatcher dispatcher = mTaskDispatchers[i];
                if (dispatcher != null) {
                    dispatcher.quit();
                }
            }
        }
    }


    /**
     * 开始工作
     */
    public void startTask() {
        // 保证开始工作之前,先停止工作
        stop();

        // Each call replaces the dispatchers with new threads on the same mQueue, so tasks left
        // queued by stop are picked up again.
        for (int i = 0; i < mTaskDispatchers.length; i++) {
            TaskDispatcher dispatcher = new TaskDispatcher(mQueue);
            mTaskDispatchers[i] = dispatcher;
            dispatcher.start();
        }
    }

    /**
     * 停止并且清空
     */
    public void cancelAll() {
        stop(); // 安全退出
        // Clearing after stop drops pending tasks; a task a dispatcher has already taken is not
        // affected.
        mQueue.clear(); // 任务队列清空
    }


    /**
     * 取消一个任务
     */
    public void cancelTask(Task task) {
        // Only flags the task; it stays queued, and its run checks canRuning to skip its work.
        if (task != null) {
            task.cancel();
        }
    }


    /**
     * 添加任务,并取消上一个任务
     */
    public void addTask(Task task) {
        // Cancelling only clears the old task's canRuning flag; it is still taken from the queue
        // but does nothing, or stops at its next check if already running.
        if (last_task != null) {
            last_task.cancel();
        }

        mQueue.add(task);
        last_task = task;
    }

    /**
     * 播放这个视频
     */
    public void playVideo(final Context context, final String videoName, final String deviceSn, final String deviceName, final String createdTime, final int memberType,final View fromView) {

        // Goes through addTask, so starting a playback check cancels whatever task was added
        // before it, including an earlier playVideo.
        getInstance().addTask(new SDPlayVideoTask(context, videoName, deviceSn, fromView, new SDNanoCallBack() {
            @Override
            public void NanoCallSuccess(SDNanoItem nanoItem) {
                // The cast relies on SDPlayVideoTask's success item carrying a DeviceRecordInfo;
                // that task sets recordStatus to 0, so it leads to goToPlay rather than the popup.
                final DeviceRecordInfo deviceRecordInfo = (DeviceRecordInfo) nanoItem.data;
                if (deviceRecordInfo.recordStatus == 1) {
                    // 如果是正在录像

                    SDNatoService.this.showBottomSelectedAlerm(context, videoName, deviceSn,deviceName,createdTime,memberType,fromView);
                } else {
                    // 如果不是正在录像
                    SDNatoService.this.goToPlay(context, videoName, deviceSn,deviceName,createdTime,memberType);
                }
            }

            // Nothing is done on failure because Task.CallBackMsgInMain, which SDPlayVideoTask
            // calls first, has already shown err_msg as a toast.
            @Override
            public void NanoCallFail(SDNanoItem nanoItem) {

            }
        }));
    }



    /**
     * 底部弹窗
     */
    private void showBottomSelectedAlerm(final Context context, final String videoName, final String deviceId, final String deviceName, final String createdTime, final int memberType,final View fromView) {
        // Stored in a field so each listener can dismiss it; the listeners are, in order, retry,
        // open live view, and stop recording, and each dismisses the popup first.
        mPromptView = new PromptView(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDNatoService.this.mPromptView.popupExit(context);
                playVideo(context, videoName, deviceId, deviceName, createdTime, memberType, fromView);// 重头再来
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDNatoService.this.mPromptView.popupExit(context);

                DeviceItem deviceItem = new DeviceItem();
                deviceItem.deviceSn = deviceId;
                // The nickname comes from the logged-in user rather than deviceName, so
                // getLoginTelInfo must be non-null when this button is pressed.
                deviceItem.nickname = RunningContext.getLoginTelInfo().mUserInfo.nickname;
                // Opens the live stream by route; the path is the device's play host with "live"
                // appended instead of a file name.
                ARouter.getInstance().build("/livestream/VideoPlayActivity")
                        .withString("video_path", Content.getPlayHost(deviceItem.deviceSn) + "live")
                        .withBoolean("cache_save_enable", false)
                        .withBoolean("cache_play_cached_enable", false)
                        .withString("audiomute", "false")
                        .withSerializable("DeviceItem", deviceItem)
                        .navigation();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDNatoService.this.mPromptView.popupExit(context);
                // 停止当前的这个录像
                stopRecord(context, videoName, deviceId);
            }
        });
        mPromptView.showAtLocation(fromView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * 进入正常的 播放
     */
    private void goToPlay(final Context context, final String videoName, final String deviceId, final String deviceName, final String createdTime, final int memberType) {

        // The fast-double guard keeps a repeated trigger from starting the player twice.
        if (!ButtonUtils.isFastDoubleRefresh()) {
            Intent intent = new Intent(context, PlayDownLoadActivity.class);
            intent.putExtra("cache_save_enable", false);
            intent.putExtra("cache_play_cached_enable", false);
            intent.putExtra("type", 5);
            intent.putExtra("memberType", memberType);
            intent.putExtra("audiomute", "false");
            // The file path drops ".jpg" and turns colons into dashes, so a name "a:b.jpg" becomes
            // the play host followed by "a-b".
            intent.putExtra("Video_file", Content.getPlayHost(deviceId) + videoName.replace(".jpg", "").replace(":", "-"));
            intent.putExtra("deviceId", deviceId);
            String Camera_name;
            Camera_name = videoName.replace(".jpg", "");
            final String final_baseName = Camera_name;
            String new_videoName = "";
            // A non-empty createdTime is passed to the time formatters as it is.
            if (!TextUtils.isEmpty(createdTime)) {
                new_videoName = createdTime;
                String result = TimeUtils.timedate(createdTime);
            } else {
                // Without createdTime the time is recovered from the file name, which must match
                // this pattern exactly.
                SimpleDateFormat timeZoneSdf_default = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
                timeZoneSdf_default.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = null;
                try {
                    // Parsed as UTC and kept in new_videoName as millis, as createdTime is.
                    date = timeZoneSdf_default.parse(Camera_name);
                    new_videoName = "" + date.getTime();
                    if (!TextUtils.isEmpty(new_videoName)) {
                    }
                } catch (ParseException e) {
                    // On a parse failure new_videoName stays "", and that empty value is what the
                    // formatters below receive.
                    e.printStackTrace();
                }
            }

            // The "time" extra is built from both formatted values, the timedateAmN result first
            // and the timedateAm result second, joined by a dash.
            String time = TimeUtils.timedateAm(context, new_videoName);
            String time1 = TimeUtils.timedateAmN(context, new_videoName);
            intent.putExtra("Camera_name", deviceName);
            intent.putExtra("time", time1 + "-" + time);
            intent.putExtra("VideoName", final_baseName.replace(".jpg", ""));
            context.startActivity(intent);
        }
    }


    /**
     * 停止 录像
     */
    private void stopRecord(Context context, String videoName, String deviceId) {
        LogUtil.d(TAG, "现在 停止 录制");
        // Added through addTask, so the stop request cancels the previously added task.
        addTask(new SDStopRecordTask(context, videoName));
    }



    /**
     * Uses the singleton's addTask, so a download request also cancels the previously added task.
     */
    public void DownPic(final Context context, ECDeviceApi mECDeviceApi, ArrayList<WarnsBean> allFileList, ArrayList<WarnsBean> mYunlist, DownPicCallBack callBack, String storeFile, DeviceItem mDeviceItem, boolean isOpenftp) {
        getInstance().addTask(new SDDownPicFromlistTask(context, mECDeviceApi, allFileList, mYunlist, callBack, storeFile, mDeviceItem, isOpenftp));
    }
}
