/*
 * Downloads a snapshot for each entry of the device list over the device's FTP download API,
 * running as a Task. It first closes any FTP download, then creates one for the device serial. If
 * creation fails, it posts code 0. Otherwise it posts code 1 and walks the list. An entry is
 * skipped, posting another code 1, when the cloud list has the same file name or a non-empty local
 * copy already exists. Any other entry is fetched and followed by code 2. CallBackMsgInMain maps
 * each posted code to a DownPicCallBack method. The walk stops when canRuning turns false or when
 * neither MainActivity nor PlaybackActivity is on top.
 */
package com.example.playback.playback.service;

import android.content.Context;

import com.example.playback.playback.adapter.WarnsBean;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.ec.device.ECDeviceApi;

import java.io.File;
import java.util.ArrayList;

/**
 * 从列表拉到的结果中，下载抓拍的图片
 */
public class SDDownPicFromlistTask extends Task {

    private ECDeviceApi mCDeviceApi;
    private DownPicCallBack nanoCallBack;
    private ArrayList<WarnsBean> allFileList; //设备返回的所有图片列表

    private ArrayList<WarnsBean> mYunlist;//云的图片列表

    private Context mContext; //用于判断当前页面
    private boolean isOpenftp;

    private DeviceItem mDeviceItem;

    /**
     * Base path; snapshots are stored in its playBackPic subfolder.
     */
    private String mStoreFile;

    public SDDownPicFromlistTask(Context context, ECDeviceApi mECDeviceApi, ArrayList<WarnsBean> allFileList, ArrayList<WarnsBean> mYunlist, DownPicCallBack callBack, String storeFile, DeviceItem mDeviceItem,
                                 boolean openftp) {
        this.allFileList = allFileList;
        this.mYunlist = mYunlist;
        nanoCallBack = callBack;
        this.mStoreFile = storeFile;
        this.mDeviceItem = mDeviceItem;
        this.isOpenftp = openftp;
        mContext = context;
        this.mCDeviceApi = mECDeviceApi;
        super.Task(context);
    }

    @Override
    public void run() {
        super.run();

        String storeFile = mStoreFile + "/playBackPic";//本地创建一个playBackPic目录专门存放拉到的图片，外部列表从这个文件拉图

        /**
         * 开启下载之前，关闭下载
         */
        LogUtil.d("Constraints", String.format("dic---->FtpDownloadClose 开始"));
        // The close result is only logged; creation goes ahead whatever it returns.
        int close = mCDeviceApi.FtpDownloadClose();
        LogUtil.d("Constraints", String.format("dic---->FtpDownloadClose close=" + close));


        LogUtil.d("Constraints", String.format("dic---->FtpDownloadCreate 开始"));
        //创建时传入用户名和密码
        int mres = mCDeviceApi.FtpDownloadCreate(mDeviceItem.deviceSn, storeFile, "admin:<FTP_PASSWORD>");
        LogUtil.d("Constraints", String.format("dic---->FtpDownloadCreate res=" + mres));
        // A negative create result counts as failure. Zero or more starts the walk, after code 1
        // reports that downloading began.
        if (mres >= 0) {
            sendMainUIMsg(new SDNanoItem<Integer>(1, ""));
            for (int i = 0; i < allFileList.size(); i++) {
                // canRuning is checked at the start of each entry, right before the fetch and
                // after it, so a stop takes effect between files, not during one.
                if (!canRuning) {
                    LogUtil.d("Constraints", String.format("dic---->canRuning被后续的操作给停止"));
                    return;
                }
                //拼接目录
                String downFile = allFileList.get(i).getVideoName();
                // Remote paths must begin with '/', so "20191212/123.jpg" becomes
                // "/20191212/123.jpg" before being appended to the local FTP URL. An empty video
                // name throws at substring.
                if (!downFile.substring(0, 1).equals("/")) {//如果不是/开始
                    downFile = "/" + downFile;
                }
                String urlNew = "ftp://127.0.0.1:2021" + downFile;

                String devData = FileUtils.getFileName(allFileList.get(i).getVideoName());

                boolean isgetYunpic = false;    //标记云上面是否有该图片,云上面有的话就不去设备那拉了
                // Cloud names are compared by their file-name part, and the search stops at the
                // first match. A match posts code 1, the same as a skipped local copy.
                for (int j = 0; j < mYunlist.size(); j++) {
                    String time = FileUtils.getFileName(mYunlist.get(j).getVideoName());
                    if (devData.equals(time)) {//如果云上面有的话就不用管设备上面是否有了
                        sendMainUIMsg(new SDNanoItem<Integer>(1, ""));
                        isgetYunpic = true;
                        break;
                    }

                }

                if (!isgetYunpic) {
                    // The folder is created only when an entry actually needs the device.
                    File dir = new File(storeFile);
                    if (!dir.exists()) {
                        //创建文件夹
                        dir.mkdirs();
                    }

                    String[] slpitFile = downFile.split("/");
                    // The local copy and the fetch below are named by the last path segment; a
                    // non-empty copy is skipped.
                    if (slpitFile.length >= 2) {
                        String localSaveFile = storeFile + "/" + slpitFile[slpitFile.length - 1] + ".JPEG";
                        if (FileUtils.fileIsExists(localSaveFile)) {
                            // If reading the size throws, the exception is dropped and the entry
                            // is fetched again.
                            try {
                                File sFile = new File(localSaveFile);
                                if (FileUtils.getFileSize(sFile) > 0) {
                                    sendMainUIMsg(new SDNanoItem<Integer>(1, ""));
                                    LogUtil.d("Constraints", String.format("dic---->getFileSize本地存在"));
                                    continue;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    if (!canRuning) {
                        LogUtil.d("Constraints", String.format("dic---->canRuning被后续的操作给停止"));
                        return;
                    }
                    //判断是否回退程序
                    if (!CommonUtil.isTopActivity(mContext, "MainActivity")) {
                        //如果不是这个activity，直接返回
                        //如果是回播的页面也不用关闭
                        if (!CommonUtil.isTopActivity(mContext, "PlaybackActivity")) {
                            LogUtil.d("dic---->sander", "当前页面不是这个activity，应该发送完成");
                            // When the user has left both MainActivity and PlaybackActivity, the
                            // session is closed here and the task ends without posting a further
                            // code.
                            mCDeviceApi.closeSession();
                            //session已经关闭，直接返回
                            return;
                        }
                    }
                    LogUtil.e("dic---->sander", "开始下载第" + i + "张图片了");
                    // The file is saved under the last path segment plus .JPEG, the same name the
                    // skip check looks for. A negative result is only logged, and code 2 is posted
                    // either way.
                    int res = mCDeviceApi.FtpDownloadGetFile(urlNew, slpitFile[slpitFile.length - 1] + ".JPEG");
                    if (res < 0) {
                        LogUtil.d("Constraints", String.format("dic---->FtpDownloadGetFile %s error %d!", urlNew, res));
                    }
                    LogUtil.e("dic---->sander", "结束下载第" + i + "张图片了");
                    sendMainUIMsg(new SDNanoItem<Integer>(2, ""));


                    //判断是否回退程序
                    if (!CommonUtil.isTopActivity(mContext, "MainActivity")) {
                        //如果不是这个activity，直接返回
                        //如果是回播的页面也不用关闭
                        if (!CommonUtil.isTopActivity(mContext, "PlaybackActivity")) {
                            LogUtil.d("dic---->sander", "当前页面不是这个activity，应该发送完成");
                            // Same activity check after the fetch, so leaving the screens
                            // mid-download closes the session before the next entry.
                            mCDeviceApi.closeSession();
                            //session已经关闭，直接返回
                            return;
                        }
                    }
                    LogUtil.d("dic---->sander", "现在下载完成的是第 " + i + "个");
                    if (!canRuning) {
                        return;
                    }
                }
            }
        } else {
            LogUtil.d("Constraints", String.format("dic---->FtpDownloadCreate failed!"));
            sendMainUIMsg(new SDNanoItem<Integer>(0, ""));
        }
    }


    @Override
    public void CallBackMsgInMain(SDNanoItem object) {
        super.CallBackMsgInMain(object);
        // Dispatches by err_code: 0 to fail, 1 to create success, 2 to one-picture notify, 3 to
        // no-need. Any other code calls nothing.
        switch (object.err_code) {
            case 0:
                nanoCallBack.FtpDownloadCreateCallFail(object);
                break;
            case 1:
                //通知开始
                nanoCallBack.FtpDownloadCreateCallSuccess(object);
                break;
            case 2:
                //通知下载成功一张
                nanoCallBack.FtpDownloadPicCallNotify(object);
                break;
            case 3:
                //下载返回，不需要下载的
                nanoCallBack.FtpDownloadCreateCallNoNeed(object);
                break;

        }
    }
}
