/*
 * Receives the outcomes of the snapshot download task, one method per status code: create failed,
 * started or skipped, one picture fetched, and nothing to download.
 */
package com.example.playback.playback.service;

/**
 * 抓拍图片回调
 */
public interface DownPicCallBack {

    public void FtpDownloadCreateCallSuccess(SDNanoItem object);

    public void FtpDownloadCreateCallFail(SDNanoItem object);

    public void FtpDownloadPicCallNotify(SDNanoItem object);

    public void FtpDownloadCreateCallNoNeed(SDNanoItem object);
}
