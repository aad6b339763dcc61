/*
 * Wraps a native FTP download from the ftpDownloaderJni library and relays byte progress to the
 * reporter given at construction.
 */
package com.jalvadex.ec.device;

public class ECDeviceFtpDownloader 
{
	static {
		System.loadLibrary("ftpDownloaderJni");
	}
	
	/**
	 * Receives this instance along with the URL and output location.
	 */
	native void ftpDownload(ECDeviceFtpDownloader downloader, String strUrl, String outDir, String outFileName, String userPasswd);
	private IFtpReportor ftpReportor = null;
	
	public interface IFtpReportor {
		void ftpProgress(int downloadBytes,int totalBytes);
	}
	
	public ECDeviceFtpDownloader(IFtpReportor reportor) {
		ftpReportor = reportor;
	}
	
	public void download(String strUrl, String outDir, String outFileName, String userPasswd) {
		ftpDownload(this, strUrl, outDir, outFileName, userPasswd);
	}
	
	/**
	 * Forwards downloaded and total byte counts to the reporter; with a null reporter the report
	 * is dropped.
	 */
	public void progressReport(int downloadBytes,int totalBytes) {
		if (null != ftpReportor) {
			ftpReportor.ftpProgress(downloadBytes, totalBytes);
		}
	}
	

}
