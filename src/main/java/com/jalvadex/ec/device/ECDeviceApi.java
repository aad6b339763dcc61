/*
 * Java face of the deviceControlJni native library: almost every method is a native call returning
 * an int, and most take an access string first. Results come back through plain holder objects
 * from this package, such as DeviceInfo or DeviceAlarmPlan, that the native side fills in. Only
 * three methods run in Java: getPlaybackFilesInfo pages through getPlaybackFiles until the last
 * page, while SetNabtoReport and onNabtoCallBack store a reporter and relay messages to it. That
 * reporter is the only mutable state the Java side holds.
 */
package com.jalvadex.ec.device;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ECDeviceApi {
	static {
		// Runs once when the class initialises; if the library can't be loaded, an
		// UnsatisfiedLinkError stops class initialisation and no method here can be called.
		System.loadLibrary("deviceControlJni");
	}

	public native int clientInit(String dataPath);

	public native void clientDeinit();

    public native void regNabtoCallBack(ECDeviceApi nabto);
    public interface InabtoReportor {
        public void NabtoCallBack(String msg, String userdata);
    }
    /**
     * Stays null until SetNabtoReport is called; setting it back to null stops the relaying, but
     * messages are still logged.
     */
    private InabtoReportor nabto = null;
    public void SetNabtoReport(InabtoReportor inabto){
        nabto = inabto;
    }
    /**
     * Logs every message with its user data, then hands both to the reporter if one is set; with
     * none set, the message is only logged.
     */
    public void onNabtoCallBack(String msg, String userdata){
        android.util.Log.d("nabto call back",msg+"::"+userdata);
        if(null != nabto)nabto.NabtoCallBack(msg,userdata);
    }

	public native int openSession(String deviceId, String clientUserName);
	public native int openSessionCheckCert(String deviceId, String clientUserName);
	
	public native void closeSession();
	
	/**
	 * Fetches one page of file names from startIndex into fileList; getPlaybackFilesInfo reads a
	 * negative result as failure, zero as more pages to come and any positive value as the last
	 * page.
	 */
	public native int getPlaybackFiles(String deviceId, String startTime, String endTime, int startIndex, ArrayList<DeviceFileInfo> fileList);	

	/**
	 * 一次性获取所有回看信息
	 * @param deviceId
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @param fileList
	 * @return
	 */
    public int getPlaybackFilesInfo(String deviceId, String startTime, String endTime, ArrayList<DeviceFileInfo> fileList){
    	// Offset of the next page, moved on by the number of files each call returned.
    	int startIndex = 0;
    	boolean isEnd = false;
		while (!isEnd){
			// A fresh list for each call, so the page size can be counted before it is merged into
			// the caller's list.
			ArrayList<DeviceFileInfo> _fileList = new ArrayList<DeviceFileInfo>();
            int ret = getPlaybackFiles(deviceId, startTime, endTime, startIndex, _fileList);
            // On failure this returns 1, but pages appended on earlier passes stay in the caller's
            // fileList.
            if (ret < 0)
                return 1;

            startIndex += _fileList.size();

            Log.d("getPlaybackFilesInfo","size =" +_fileList.size());
            fileList.addAll(_fileList);
            // Zero keeps paging and any positive result ends it. Example: a first call returning 0
            // with 20 files moves startIndex to 20, then a second call returning 1 with 5 files
            // ends the loop with 25 files and a result of 0.
            isEnd = ret != 0;
        }

        return 0;
	}
		
	public native void tunnelClose(String tunnelName);
	public native void tunnelCloseAll();
	public native int tunnelRun(String deviceId, DeviceTunnelParam tunnelInfo);
	
	public native boolean checkUserCert(String deviceId);
	// 第一次使用设备管理时必须使用DevicePairCertificate生成用户信息，其生成的用户信息为root用户
	// 用root用户生成的fingerprint用来调用openSession来打开会话,用createUserFingerprint生成的fingerprint用来调用openSession来打开会话
	// 用来调用对于用户的add,remove,set等调用=
	public native String  createUserFingerprint(String name, String access);
	
	public native int getAllUsers(String access, int begin ,int nr ,List<DeviceUserInfo> users );
	//  用PIR获取的,第一次绑定设备成功之后使用PIRResultXml得到的用户名，access密码
	public native int pair(String username, String access, DeviceUserInfo userInfo);
	//其他用户，用户名密码也可调用DevicePairCertificate获取
	public native int addUser(String access, DeviceUserInfo userInfo);
	public native int removeUser(String access, DeviceUserInfo userInfo);
	public native int setSetTalkOnoff(String access, byte on_off);
	public native int setSetMicOnoff(String access, byte on_off);
	public native int getDeviceInfo(String access, DeviceInfo deviceInfo);
	public native int getDeviceInfoExt(String access, DeviceInfo deviceInfo);
	//设置用户权限
	public native int setUserPermissions(String access, DeviceUserInfo userInfo);

	public native int getDeviceSecuritySettings(String access, DeviceSecuritySettings deviceSettings);
	public native int setDeviceSecuritySettings(String access, DeviceSecuritySettings deviceSettings);

	//获取参数信息：包括翻转，视频质量，分辨率等
	public native int getParamInfo(String access, DeviceParamInfo paramInfo);	
	//设置翻转方向 0x01 - 下，0x02 - 上，0x03 - 左，0x04 - 右，0x05 - 左上，0x06 - 右上，0x07 - 左下，0x08 - 右下
	public native int setImageFlip(String access, int flipType);	
	//设置视频质量0x01 - 高，0x02 - 标，0x03 - 低 
	public native int setVideoParam(String access, byte resolution, byte block, byte quality);
	
	public native int getArmedSwitch(String access, DeviceArmedSwitch param);
	/**
	 * Takes the armed value as a plain byte; getArmedSwitch reads it back into
	 * DeviceArmedSwitch.armed.
	 */
	public native int setArmedSwitch(String access,byte digit);
	
	public native int getPirParam(String access ,DevicePirParam param);
	/**
	 * Writes the two fields that getPirParam returns in DevicePirParam, percent first and user_env
	 * second.
	 */
	public native int setPirParam(String access,byte percent,byte user_env);
	
	/**
	 * Reads the whole 7 by 24 byte grid in one call; setPIRAlarmPlan sends the same grid back the
	 * same way.
	 */
	public native int getPIRAlarmPlan(String access, DeviceAlarmPlan alarmPlan);
	public native int setPIRAlarmPlan(String access, DeviceAlarmPlan alarmPlan);
	
	public native int setFactoryReset(String access,String password);
	//厂家代码重置
	public native int setSetReset(String access);
	//设置报警声音 0-关闭 1-开启
	public native int setSetSirenAction(String access,byte action);
	public native int setSetSirenParam(String access,byte percent);
	/**
	 * Fills AlertSound.soundID; setAlertSound writes the same byte as a plain argument.
	 */
	public native int getAlertSound(String access,AlertSound soundId);
	public native int setAlertSound(String access,byte soundId);
    
	// 控制ptz参数（默认为0） 范围是0~360度
	public native int setPtzParam(String access,int hinit, int vinit);
    
	// 用于控制ptz模式，0x00表示是普通模式，0x01表示周期旋转模式（水平方向旋转一次），0x02表示持续旋转模式。
    public native int switchPtzMode(String access, byte mode);
    
    // 用于启动录像/拍照/录像回放服务，其中serviceType为1表示回放，为2表示录像，为3为拍照
    public native int startDeviceServiceRunOnce(String access, byte serviceType);    
    
    public native int getLiveStatus(String access, DeviceLiveStatus liveStatus);
    //给WiFi参数确定的之前获取信号值
    public native int getWifiRssi(String access, DeviceRssi deviceRssi);
    //请求升级
	public native int pleaseUpdate(String access, DeviceUpdateRequestInfo deviceUpdateInfo);
	//查询设备升级进度
	public native int queryUpdateProgess(String access,DeviceUpdateInfo deviceUpdateInfo);

	//停止录制
    public native  int stopRecord(String access, String filePath);
    //查询录制状态
    public native  int queryRecordStatus(String access,String callpath,DeviceRecordInfo deviceRecordInfo);
    
    public native  int setFamilyPushAction (String access, byte onoff);
    
    public native int setSmartDetect(String access, byte digit);

    public native int setPirSensitivity(String access, byte sensitivity);

	public native int setFaceRecognition(String access, byte digit);
       
    public native  int exitPlayArea(String url);

    //FTP公网下载关闭
	public native int FtpDownloadClose();

	//FTP公网下载创建
	public native int FtpDownloadCreate(String host, String port, String name);

	//FTP公网下载数据
	public native int FtpDownloadGetFile(String addr, String path);
	
	//FTP公网下下载删除指定文件
	public native int FtpDownloadDeleteFile(String addr, String path, String name);
	
	//FTP公网下下载删除指定文件
	public native int FtpDownloadDeleteFileExt(String addr, String path);


	//测试ftp删除设备文件接口
	public native int TestFtpDeleteFile(String addr, String path, String name,String path2, String name2);
}
