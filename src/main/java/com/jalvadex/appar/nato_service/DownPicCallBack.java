/*
 * Receives the codes SDDownPicFromlistTask posts on the UI thread: create failure, create success,
 * per-picture notify and no-need.
 */
package com.jalvadex.appar.nato_service;

public interface DownPicCallBack {
    public void FtpDownloadCreateCallFail(SDNanoItem object);
    public void FtpDownloadCreateCallSuccess(SDNanoItem object);
    public void FtpDownloadPicCallNotify(SDNanoItem object);
    public void FtpDownloadCreateCallNoNeed(SDNanoItem object);
}
