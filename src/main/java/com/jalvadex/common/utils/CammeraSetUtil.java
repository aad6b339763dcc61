/*
 * Static helpers for camera settings screens. They check that permissions, Wi-Fi and location
 * services allow a local-network action, read the connected SSID, and show confirmation dialogs
 * before a reset or a removal. They also route to the video shape screen using limits from
 * DeviceStaustContext, and build a disk-cached first-frame thumbnail for playback files. The
 * static dialog fields are shared across calls: each call overwrites the field, and the click
 * listeners dismiss through it, so a second dialog created before the first is clicked takes over
 * that reference. getVideoThumbnail and saveBitmap each compute the same cache folder and file
 * name, so the two must change together.
 */
package com.jalvadex.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalvadex.common.R;
import com.jalvadex.common.content.DeviceStaustContext;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.CommonDialogConfirm;
import com.jalvadex.common.dialog.CommonDialogRed;
import com.jalvadex.common.dialog.CommonDialogShowTip;
import com.jalvadex.common.network.bean.DeviceItem;
import com.jalvadex.ec.device.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * 相机设置相关的工具方法
 */
public class CammeraSetUtil {
      /**
       * Dialog shown by doJumpReset and by the three-argument doDelteCamera. Its listeners read
       * this field rather than a local variable.
       */
      public static   CommonDialogRed mInformationNotice=null;
    public   static CommonDialogShowTip finalDialog;
      /**
       * Holds the latest settings prompt from isGetLocationPermissions so that its OK button can
       * dismiss it.
       */
      public static CommonDialogConfirm jumpWifiSetDialog;

     /**
     * 查询相机是否在家庭网络/或者是打开了手机WiFi网络
     *
     * @return false 都不是，true 在相同WiFi下
     */
    public static boolean isGetLocationPermissions(Activity activity, Context mContext,DeviceInfo deviceInfo,String deviceWifi,FragmentManager manager,int jumpType) {
        // Returns true only when all three permissions are granted, deviceInfo is non-null,
        // location services are on, and the phone's SSID does not conflict with deviceWifi. Every
        // other path returns false, after a prompt or, when deviceInfo is null, silently.
        boolean boFlag = false;
        // Without the permissions, it asks for them with request code 116 and shows a toast. It
        // does not wait for the answer, so the check has to be repeated after the user grants
        // them.
        if (!EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // 申请WiFi与定位权限
           EasyPermissions.requestPermissions(activity,mContext.getResources().getString( R.string.toast_android_permissions_on_position),116, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,Manifest.permission.ACCESS_FINE_LOCATION);
            Toast.makeText(activity,mContext.getResources().getString( R.string.toast_android_permissions_on_position),Toast.LENGTH_SHORT).show();
        } else {
            if (null != deviceInfo) {
                String unbindCamera = "";
                if(jumpType==1) unbindCamera=mContext.getResources().getString(R.string.key_device_resetdevice_tip);
                else unbindCamera= mContext.getResources().getString(R.string.key_device_unbind_camera_tip);
                //第一步：判断手机WiFi是否开启
                if (!CommonUtil.isWifiEnabled(mContext)) {
                    // Wi-Fi is switched on when it is off, so that the SSID can be read below.
                    final WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    wifi.setWifiEnabled(true);
                }
                //获取连接的WiFi列表
                GetWifiUtils.getInstance(mContext).getWifiListInfo();
                // Location being off takes precedence over an SSID mismatch: the user is offered
                // the location settings screen and false is returned.
                if (!CommonUtil.isLocationEnabled(mContext)) {
                    jumpWifiSetDialog = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_android_wifi_position_set_tip) , mContext.getResources().getString(R.string.key_device_unbine_camera_ok),  new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //跳转具体设置页面
                                    Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // Settings open for a result with request code 0. Checking
                                    // again after the user returns is left to the activity.
                                    activity.startActivityForResult(intent,0);
                                    jumpWifiSetDialog.dismiss();
                               }
                            }, Gravity.CENTER);
                    jumpWifiSetDialog.show(manager, jumpWifiSetDialog.getTag());

                } else if (!TextUtils.isEmpty(getConnectWifiSsid(activity, mContext)) && !TextUtils.isEmpty(deviceWifi) &&
                        !getConnectWifiSsid(activity, mContext).equals(deviceWifi)) {
                    jumpWifiSetDialog = CommonDialogConfirm.create(mContext.getResources().getString(R.string.toast_wifi_set_tip_1)+deviceWifi +mContext.getResources().getString(R.string.toast_wifi_set_tip_2) , mContext.getResources().getString(R.string.key_device_unbine_camera_ok),  new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //跳转具体设置页面
                                    Intent  intent=new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    activity.startActivityForResult(intent,0);
                                    jumpWifiSetDialog.dismiss();                                }
                            }, Gravity.CENTER);
                    jumpWifiSetDialog.show(manager, jumpWifiSetDialog.getTag());

                } else {
                    boFlag = true;
                }
            }
        }
        return boFlag;
    }
     /**
     * 获取当前连接的WiFi名称
     */
    public static String getConnectWifiSsid(Activity activity, Context mContext) {
        // Returns null when Wi-Fi is off. Otherwise it returns the SSID with its surrounding
        // double quotes removed, so the reported name "HomeNet" in quotes becomes HomeNet.
        String wifiSsid = null;
         WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            int wifiState = wifiManager.getWifiState();
            WifiInfo info = wifiManager.getConnectionInfo();
             if (info != null) {
                wifiSsid = info.getSSID();

            }
             if (wifiSsid != null) {
                wifiSsid = wifiSsid.replace("\"", "");
            } else {
                // Fallback when getConnectionInfo gave no SSID: uses the extra info of the Wi-Fi
                // NetworkInfo, also stripped of quotes.
                ConnectivityManager connManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                wifiSsid = mWifi.getExtraInfo().replace("\"", "");

            }
        }
        return wifiSsid;
    }
    /**
     * 弹出重置设备确认框，确认后跳转身份验证页面
     */
    public static void doJumpReset(Context mContext, DeviceItem mDeviceItem, FragmentManager manager) {
        // The first listener only dismisses the dialog; the second routes to a verification
        // screen. The button labels passed are alert_common_no and alert_common_ok.
        mInformationNotice = CommonDialogRed.create(mContext.getResources().getString(R.string.alert_reset_device), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mInformationNotice.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isPhone = false;
                        // twiceVerifyType 2 selects phone verification; 0 and any other value keep
                        // isPhone false and use the email route.
                        if (RunningContext.getLoginTelInfo().mUserInfo.twiceVerifyType == 0) {
                            isPhone = false;
                        } else if (RunningContext.getLoginTelInfo().mUserInfo.twiceVerifyType == 2) {
                            isPhone = true;
                        }
                        if (isPhone == false) {
                            String accountNum = RunningContext.getLoginTelInfo().mUserInfo.email;
                            // Both routes pass authentication 2 and the DeviceItem. The account
                            // extra differs: the email goes under the key emil, and the mobile
                            // number under phone.
                            ARouter.getInstance().build("/user/SDAuthenticationActivity")
                                    .withInt("authentication", 2)
                                    .withSerializable("DeviceItem", mDeviceItem)
                                    .withString("emil", accountNum)
                                    .navigation();
                        } else {
                            String accountNum = RunningContext.getLoginTelInfo().mUserInfo.mobile;
                            ARouter.getInstance().build("/user/ScanTwoCordActivity")
                                    .withInt("authentication", 2)
                                    .withSerializable("DeviceItem", mDeviceItem)
                                    .withString("phone", accountNum)
                                    .navigation();
                        }
                        // Dismissed after navigation starts, through the static field, so the
                        // field must still point at this dialog.
                        mInformationNotice.dismiss();
                    }
                }, mContext.getResources().getString(R.string.alert_common_no),
                mContext.getResources().getString(R.string.alert_common_ok));
        mInformationNotice.show(manager, mInformationNotice.getTag());
    }

    public static void doDelteCamera(Context mContext,DeviceItem mDeviceItem) {
        // The two-argument form opens the unbind screen directly, without confirmation.
        // setClassName with a Context looks for that class in the context's own application
        // package.
        mContext.startActivity(new Intent().setClassName(mContext, "com.jalvadex.devicesetting.Unbundling").putExtra("DeviceItem", mDeviceItem));
    }

    public static void doDelteCamera(Context mContext, DeviceItem mDeviceItem, FragmentManager manager) {
           // In the three-argument form, both listeners only dismiss the dialog; neither opens the
           // unbind screen.
           mInformationNotice = CommonDialogRed.create( mContext.getResources().getString(R.string.alert_device_camera_remove), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInformationNotice.dismiss();
            }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                           mInformationNotice.dismiss();
                    }
        }, mContext.getResources().getString(R.string.alert_common_no), mContext.getResources().getString(R.string.alert_common_yes));
        mInformationNotice.show(manager, mInformationNotice.getTag());
    }

    /**
     * 设置视频画面的形状
     */
    public static void doVideoShape( Activity activity,Context mContext,DeviceItem mDeviceItem,FragmentManager manager) {
           // Two conditions stop navigation: resolution 2 shows a notice, and a battery level
           // below 15 in mDeviceInfo shows a dismissible dialog. Both checks run only when
           // mParamInfo is set.
           if (null != DeviceStaustContext.mParamInfo ) {
            if (DeviceStaustContext.mParamInfo.resolution == 2) {
                CommonDialogConfirm.create( mContext.getResources().getString(R.string.toast_resolution_focus),
                            null ).show(manager, "");
                return;
            }
            if (DeviceStaustContext.mParamInfo != null && DeviceStaustContext.mDeviceInfo.deviceBattery < 15) {
                DialogUtil.showCanDissmDialog(mContext.getResources().getString( R.string.toast_common_battery_15_stop),
                        mContext.getResources().getString(R.string.key_cache_clear_yes), manager );
                    return;
            }
        }
           // Without stored parameters, the shape screen opens at 0,0; otherwise it starts at the
           // stored ori_x and ori_y.
           if (DeviceStaustContext.mParamInfo != null) {
                  ARouter.getInstance().build( "/deviceSetting/VideoShapeActivity")
                          .withInt("shapeX",DeviceStaustContext.mParamInfo.ori_x)
                          .withInt("shapeY",DeviceStaustContext.mParamInfo.ori_y)
                          .withSerializable("DeviceItem",mDeviceItem)
                          .navigation();
        } else {
                  ARouter.getInstance().build( "/deviceSetting/VideoShapeActivity")
                          .withInt("shapeX",0)
                          .withInt("shapeY",0)
                          .withSerializable("DeviceItem",mDeviceItem)
                          .navigation();
        }
    }
    /**
     * Shows a cached JPEG for the video at filePath if one exists. Otherwise it decodes the first
     * frame on an IO thread, shows it on the main thread and caches it. The cache lives in
     * playBackPic, under a fixed sdcard folder when external storage is mounted and under the
     * app's files directory otherwise.
     */
    public static void getVideoThumbnail(Context context, String filePath, ImageView mImageView) {
         String fileName= FileUtils.getFileName(filePath);
         String path="";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //外部存储可用
            path = "/sdcard/data/playBackPic/";
        } else {
            //外部存储不可用
            path = context.getFilesDir().getAbsolutePath()+"/playBackPic/";
        }
        // Must match the path saveBitmap builds from the same fileName, or cached thumbnails are
        // never found.
        String imagePath=path+fileName+".jpg";
        if(FileUtils.fileIsExists(imagePath)){
            File file=new File(imagePath);
            ImgLoaderUtil.displayFromSDCard(imagePath,mImageView);
        }else {
            // The map ignores its path parameter and decodes the captured filePath, which is the
            // same value.
            Observable.just(filePath)
                    .map(new Func1<String, Bitmap>() {
                        @Override
                        public Bitmap call(String path) {
                            FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
                            Bitmap bitmap =null;
                            try {
                                // Decoder failures are caught and yield a null bitmap, which
                                // reaches onNext rather than onError. release runs either way.
                                mmr.setDataSource(filePath);
                                bitmap = mmr.getFrameAtTime();        //获取第一帧图片
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    mmr.release();
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }
                            }
                            return bitmap;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Bitmap>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // The placeholder icon appears only for errors outside the decoder
                            // exceptions caught above.
                            mImageView.setImageResource(R.drawable.icon_camera);
                        }

                        @Override
                        public void onNext(Bitmap bitmap) {

                            // A null bitmap clears the image, and saveBitmap then writes nothing,
                            // so a failed decode is tried again on the next call.
                            mImageView.setImageBitmap(bitmap);
                            saveBitmap(context,bitmap,fileName);
                        }
                    });
        }
   }
    /**
     * Save image to the SD card
     */
    public static void saveBitmap(Context context,Bitmap photoBitmap, String picName){
        // Writes photoBitmap as a quality-100 JPEG named picName.jpg in the same playBackPic
        // folder that getVideoThumbnail reads. A null bitmap is ignored.
        String path="";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //外部存储可用
            path = "/sdcard/data/playBackPic/";
        } else {
            //外部存储不可用
            path = context.getFilesDir().getAbsolutePath()+"/playBackPic/";
        }
        if (photoBitmap == null) {
            return;
        }
         try {
            File photoFile = new File(path + picName+".jpg");
            // Parent folders are created on the first write. An existing file is overwritten,
            // because FileOutputStream truncates it on open.
            if (!photoFile.exists()){
                photoFile.getParentFile().mkdirs();
                photoFile.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            // IO failures are only printed, so a missing cache file just means the frame is
            // decoded again on the next call.
            e.printStackTrace();
        }
    }
}
