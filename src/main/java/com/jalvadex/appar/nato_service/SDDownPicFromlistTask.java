/*
 * Downloads a list of device pictures over FTP into a local playBackPic folder on the dispatcher
 * thread, and reports progress to a DownPicCallBack. run() resets the FTP download session and
 * then walks allFileList. It skips a file whose name is also in yunlist or that already exists
 * locally with non-zero size, and downloads the rest by name. Each step posts an SDNanoItem
 * through sendMainUIMsg, and CallBackMsgInMain maps its err_code to a callback method on the UI
 * thread. The loop stops when the task is cancelled or when PlaybackActivity is no longer the top
 * activity.
 */
package com.jalvadex.appar.nato_service;

import android.content.Context;

import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.network.interceptors.LogInterceptor;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.ec.device.ECDeviceApi;

import java.io.File;
import java.util.ArrayList;

public class SDDownPicFromlistTask extends Task {

    private ArrayList<WarnsBean> allFileList;
    private boolean isOpenftp;
    private ArrayList<WarnsBean> mYunlist;
    private DownPicCallBack nanoCallBack;
    private String mStoreFile;
    private DeviceItem mDeviceItem;
    private Context mContext;
    private ECDeviceApi mCDeviceApi;
    /**
     * super.Task must run before the task is queued, because it sets the context and device api
     * used by run; the context must be an Activity, since results are posted through
     * runOnUiThread.
     */
    public SDDownPicFromlistTask(Context context , ECDeviceApi deviceApi,ArrayList<WarnsBean> allFileList, ArrayList<WarnsBean> yunlist, DownPicCallBack callback, String store_file, DeviceItem deviceItem, boolean isOpenftp){
        this.allFileList = allFileList;
        mYunlist = yunlist;
        nanoCallBack = callback;
        mStoreFile = store_file;
        mDeviceItem = deviceItem;
        this.isOpenftp = isOpenftp;
        mContext = context;
        mCDeviceApi = deviceApi;
        super.Task(context);
    }

    @Override
    public void run() {
        super.run();
        // The same folder is handed to FtpDownloadCreate and used for the local existence checks
        // below, so both refer to the same files.
        String storeFile = mStoreFile+"/playBackPic";
        // ftp download close
        LogUtil.d(LogInterceptor.TAG, String.format("dic---->FtpDownloadClose 开始"));
        // Closes any earlier FTP download session before creating a new one; this call uses the
        // api Task.Task read from PTCApplication, while the per-file calls use the api passed to
        // the constructor.
        int close = mECDeviceApi.FtpDownloadClose();
        LogUtil.d(LogInterceptor.TAG, String.format("dic---->FtpDownloadClose close="+close));
        LogUtil.d(LogInterceptor.TAG, String.format("dic---->FtpDownloadCreate 开始"));
        int mres = mECDeviceApi.FtpDownloadCreate(mDeviceItem.deviceSn, storeFile, "admin:FTP_PASSWORD_PLACEHOLDER");
        LogUtil.d(LogInterceptor.TAG, String.format("dic---->FtpDownloadCreate res="+mres));
        // A negative create result skips the whole list and posts code 0, which reaches
        // FtpDownloadCreateCallFail.
        if(mres >= 0) {
            //下载createSuccess
          sendMainUIMsg(new SDNanoItem<>(1, ""));
            //下载ListCallBack
                for (int i = 0; i < allFileList.size(); i++) {
                    // Checked once per file, so a later addTask, which cancels this task, stops
                    // the loop between files rather than in the middle of one.
                    if (!canRuning ){
                       LogUtil.d(LogInterceptor.TAG, String.format("dic---->canRuning被后续的操作给停止"));
                        return;
                    }

                    String downFile = allFileList.get(i).getVideoName();

                    // create ftp url
                    if (!downFile.substring(0, 1).equals("/")) {
                        downFile = "/" + downFile;
                    }
                    String urlNew = "ftp://" + "127.0.0.1:2021" + downFile;
                    String devData = FileUtils.getFileName(allFileList.get(i).getVideoName());//拿到文件名
                    boolean isgetYunpic = false;
                    // Compares only the file names as FileUtils.getFileName returns them; a match
                    // counts as done and posts code 1 instead of a download.
                    for (int yunIndex = 0; yunIndex < mYunlist.size(); yunIndex++) {
                        String time = FileUtils.getFileName(mYunlist.get(yunIndex).getVideoName());  //拿到文件名
                        if (devData.equals(time)) {
                            sendMainUIMsg(new SDNanoItem<>(1, ""));//下载createSuccess
                            isgetYunpic = true;
                            break;
                        }
                    }
                    if (!isgetYunpic) {
                        // check local file download
                        File dir = new File(storeFile);
                        // Creates the target folder on demand, so the existence check and the
                        // download have a place to read and write.
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        String[] slpitFile = downFile.split("/");
                        // picture file name
                        if (slpitFile.length >= 2) {
                            String localSaveFile = storeFile + "/" + slpitFile[slpitFile.length - 1];
                            //本地文件
                            if (FileUtils.fileIsExists(localSaveFile)) {
                                try {
                                    if (FileUtils.getFileSize(new File(localSaveFile)) > 0) {
                                        sendMainUIMsg(new SDNanoItem<>(1, ""));//下载createSuccess
                                        LogUtil.d(LogInterceptor.TAG, String.format("dic---->getFileSize本地存在"));
                                        continue;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        if (!canRuning ){
                            LogUtil.d(LogInterceptor.TAG, String.format("dic---->canRuning被后续的操作给停止"));
                            return;
                        }

                        //判断当前页面是否有被切换掉  方便 断掉链接
                        if (!CommonUtil.isTopActivity(mContext,"PlaybackActivity")) {
                            LogUtil.d("dic---->sander","当前页面不是这个activity，应该发送完成");
                            mCDeviceApi.closeSession();
                            return;
                        }

                        // download picture
                        LogUtil.e("dic---->sander","开始下载第"+i+"张图片了");
                        // A negative result is only logged; code 2 is posted either way, so the
                        // callback gets one notify per attempted file, whatever the outcome.
                        int res = mCDeviceApi.FtpDownloadGetFile(urlNew, slpitFile[slpitFile.length - 1]);
                        if (res < 0) {
                            LogUtil.d(LogInterceptor.TAG, String.format("dic---->FtpDownloadGetFile %s error %d!",
                                    urlNew, res));
                        }
                        LogUtil.e("dic---->sander","结束下载第"+i+"张图片了");
                         //ListCallBack
                        sendMainUIMsg(new SDNanoItem<>(2, ""));

                        //判断当前页面是否有被切换掉  方便 断掉链接
                        if (!CommonUtil.isTopActivity(mContext,"PlaybackActivity") ) {
                            LogUtil.d("dic---->sander","当前页面不是这个activity，应该发送完成");
                            mCDeviceApi.closeSession();
                            return;
                        }

                        LogUtil.d("dic---->sander","现在下载完成的是第 "+i+"个");

                        if (!canRuning ){
                            return;
                        }
                    }
            }

        } else {
            LogUtil.d(LogInterceptor.TAG, String.format("dic---->FtpDownloadCreate failed!"));
            // Reaches FtpDownloadCreateCallFail on the UI thread.
            sendMainUIMsg(new SDNanoItem<>(0, ""));
        }
    }

    @Override
    public void CallBackMsgInMain(SDNanoItem object) {
        super.CallBackMsgInMain(object);

        // Code 0 means create failed, 1 means create succeeded or a file was skipped, 2 means one
        // download attempt finished, and 3 means no-need; any other code is ignored.
        switch (object.err_code) {
            case 0:
                nanoCallBack.FtpDownloadCreateCallFail(object);
                break;
            case 1:
                nanoCallBack.FtpDownloadCreateCallSuccess(object);
                break;
            case 2:
                nanoCallBack.FtpDownloadPicCallNotify(object);
                break;
            case 3:
                nanoCallBack.FtpDownloadCreateCallNoNeed(object);
                break;

            default:
                break;
        }

    }
}
