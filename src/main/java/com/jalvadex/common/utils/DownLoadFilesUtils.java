/*
 * Handles video downloads in two ways: startDownload records a stream to a file through
 * QbMediaPlayerIjk and polls its position to report percent progress, and downLoad writes a
 * download record to a per-user DAO database on a background thread. startDownload saves its
 * arguments in singleton fields that the play_status listener reads later, so only the latest
 * call's context, device, listener and paths are used when the status arrives. The polling thread
 * writes progress and mIsDownloading, and the listener reads progress to choose success or
 * failure.
 */
package com.jalvadex.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cynetec.QbKeyValue;
import com.cynetec.QbMediaPlayerIjk;
import com.cynetec.QbParameters;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.network.bean.DaoMaster;
import com.jalvadex.common.network.bean.DaoSession;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.bean.VideoDown;
import com.jalvadex.common.network.bean.VideoDownDao;
import com.jalvadex.ec.device.ECDeviceFtpDownloader;

public class DownLoadFilesUtils {
    private static DownLoadFilesUtils mDownLoadFilesUtils = new DownLoadFilesUtils();
    /**
     * Set true when startDownload begins and set false at status 5 or -1, or when the download
     * screen is no longer on top; the polling loop runs while it is true.
     */
    private boolean mIsDownloading = false;
    private Context context;
    private String outDir, outPutFils, filedown;
    private final String TAG = "EcTestDemo";
    private DeviceItem mDeviceItem;
    private int position;
    private DownLoadListener mDownLoadListener;
    private DaoMaster.DevOpenHelper devOpenHelper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private VideoDownDao mVideoDownDao;
    /**
     * Last percent computed by the polling thread, from 0 to 100; read at status 5 to decide
     * success.
     */
    private int progress = 0;
    /**
     * Registered on the play_status key in startDownload; v must be an integer string, because
     * Integer.parseInt throws on anything else.
     */
    private QbKeyValue.SetListener mMediaPlayStatus = new QbKeyValue.SetListener() {
        @Override
        public void onSet(String k, String v, QbKeyValue sender) {
            String status;

            switch (Integer.parseInt(v)) {
                case 0:
                    status = "空闲";
                    break;
                case 1:
                    status = "准备中";
                    break;
                case 2:
                    status = "准备完成";
                    break;
                case 3:
                    status = "播放中";
                    break;
                case 4:
                    status = "暂停中";
                    break;

                case 5:
                    status = "完成";
                    LogUtil.d("完成进度--->", "" + progress);
                    // Success needs more than 80 percent at the last poll: with progress 85 the
                    // record is stored, and with exactly 80 failed() is called. The database is
                    // named by the logged-in user's aliasId.
                    if (progress > 80) {
                        mDownLoadListener.sucessfull();
                        devOpenHelper = new DaoMaster.DevOpenHelper(context, RunningContext.getLoginTelInfo().mUserInfo.aliasId, null);
                        daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
                        daoSession = daoMaster.newSession();
                        mVideoDownDao = daoSession.getVideoDownDao();
                        VideoDown mVideoDown = new VideoDown(null, mDeviceItem.deviceSn, mDeviceItem.nickname, filedown, position, outPutFils);
                        mVideoDownDao.insertOrReplace(mVideoDown);
                    } else {
                        mDownLoadListener.failed();
                    }
                    mIsDownloading = false;
                    break;
                case -1:
                    status = "出错";
                    mDownLoadListener.failed();
                    mIsDownloading = false;
                    break;
                // Unknown statuses report failure but leave mIsDownloading set, so polling
                // continues.
                default:
                    mDownLoadListener.failed();
                    status = "未知";
                    break;
            }

            LogUtil.i("aczczc", "onSet:" + status);
        }
    };


    public DownLoadFilesUtils() {

    }

    /**
     * 获取单例对象
     *
     * @return
     */
    public static DownLoadFilesUtils getInstance() {
        return mDownLoadFilesUtils;
    }

    /**
     * Runs on a new thread and locks on the class, so concurrent calls are handled one at a time.
     * The context must implement ECDeviceFtpDownloader.IFtpReportor, or the cast throws inside the
     * thread.
     */
    public void downLoad(final Context context, final String url, final DeviceItem mDeviceItem, final int position, final boolean cache) {
        new Thread() {
            @Override
            public void run() {
                synchronized (DownLoadFilesUtils.class) {
                    ECDeviceFtpDownloader downloader = new ECDeviceFtpDownloader((ECDeviceFtpDownloader.IFtpReportor) context);

                    // For cache, only the PlayCache directory path is requested and no record is
                    // written.
                    if (cache) {
                        GetFileDir.getSystemFilePath(context, "PlayCache");
                    } else {
                        String outDir = GetFileDir.getSystemFilePath(context, "downLoad");
                        devOpenHelper = new DaoMaster.DevOpenHelper(context, RunningContext.getLoginTelInfo().mUserInfo.aliasId, null);
                        daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
                        daoSession = daoMaster.newSession();
                        mVideoDownDao = daoSession.getVideoDownDao();
                        // The substring keeps the leading slash: for url "a/b/clip.mp4", newStr is
                        // "/clip.mp4" and the stored path is outDir + "/clip.mp4". A url with no
                        // slash gives index -1, and substring throws.
                        int index = url.lastIndexOf("/");
                        String newStr = url.substring(index, url.length());
                        VideoDown mVideoDown = new VideoDown(null, mDeviceItem.deviceSn, mDeviceItem.nickname, outDir + newStr, position, newStr);
                        mVideoDownDao.insertOrReplace(mVideoDown);
                    }

                    // Sleeps while still holding the class lock, so the next queued call starts at
                    // least 50 ms later.
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


    /**
     * 启动下载线程。
     */
    public void startDownload(final Context context, String filedown, String fileSave, DeviceItem mDeviceItem, int position, final Handler mHandler, DownLoadListener mDownLoadListener) {
        // The play_status listener reads these fields later, so a second call made before the
        // first finishes sends the first download's result to the new listener and record.
        this.context = context;
        this.mDeviceItem = mDeviceItem;
        this.filedown = filedown;
        this.position = position;
        this.mDownLoadListener = mDownLoadListener;
        outDir = GetFileDir.getSystemFilePath(context, "downLoad");
        // For fileSave "cam1", the output is the downLoad directory plus "/cam1.mkv".
        outPutFils = outDir + "/" + fileSave + ".mkv";
        QbParameters parameters = new QbParameters();
        parameters.addSetListener("play_status", mMediaPlayStatus);
        final QbMediaPlayerIjk downloader = new QbMediaPlayerIjk(parameters);
        LogUtil.d("alden", "目前要下载的地址 ： " + filedown);
        parameters.setDataSource(filedown);
        downloader.startDownload(filedown, outPutFils);
        mIsDownloading = true;
        new Thread() {
            public void run() {
                while (mIsDownloading) {
                    LogUtil.d("alden", "卧槽，这里下载的进程 --- " + downloader.getCurrentPosition());
                    // Progress is reported only once the duration is known and the position has
                    // not passed it.
                    if (downloader.getDuration() > 0 && downloader.getCurrentPosition() <= downloader.getDuration()) {
                        Message msg = new Message();
                        msg.what = 0;
                        // Percent of the duration reached: position 30000 with duration 120000
                        // gives 25.
                        msg.arg1 = (int) ((downloader.getCurrentPosition() * 100.0) / downloader.getDuration());
                        progress = msg.arg1;
                        LogUtil.d("进行中的进度--->", "" + progress);
                        LogUtil.d("alden", "正在下载，现在handler 开始传回数据");
                        // If PlayDownLoadActivity is not the top activity, the loop stops;
                        // otherwise the listener and the handler get the percent. Both are called
                        // from this worker thread, and the handler delivers message what 0 on its
                        // own looper.
                        if (!CommonUtil.isTopActivity(context, "PlayDownLoadActivity")) {
                            mIsDownloading = false;
                        } else {
                            LogUtil.d("alden", "当前页面不是这个activity，应该发送完成");
                            mDownLoadListener.progress(msg.arg1);
                            mHandler.sendMessage(msg);
                        }
                    }
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Writes the image to the downLoad directory as fileSave plus ".jpg". The local outDir shadows
     * the field and passes the app's files directory as the downloader's second argument.
     */
    private void downPic(final Context context, String filedown, String fileSave, final Handler mHandler, final DownLoadListener mDownLoadListener) {
        ECDeviceFtpDownloader downloader = new ECDeviceFtpDownloader((ECDeviceFtpDownloader.IFtpReportor) context);
        this.outDir = GetFileDir.getSystemFilePath(context, "downLoad");
        outPutFils = this.outDir + "/" + fileSave + ".jpg";
        String outDir = context.getFilesDir().getAbsolutePath();
        downloader.download(filedown, outDir, outPutFils, "");
    }


    /**
     * 下载状态回调
     */
    public interface DownLoadListener {
        /**
         * progress receives 0 to 100 from the polling thread; sucessfull and failed come from the
         * play_status listener.
         */
        void progress(int pro);

        void sucessfull();

        void failed();
    }
}
