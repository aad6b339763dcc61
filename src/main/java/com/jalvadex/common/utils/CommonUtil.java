/*
 * Static helpers for an Android app that works with cameras: input checks and masking, byte-array
 * joining and slicing, firmware version gates, JSON built from device state, language and locale
 * lookups, token expiry, Wi-Fi and location checks, and media tasks. Several helpers read shared
 * global state instead of taking arguments: the logged-in user in RunningContext, device data in
 * DeviceStaustContext, and the current PermissionBaseActivity.instanced, which shows and dismisses
 * dialogs. The version gates build a "major.minor" string, and parmInfo uses one of them to decide
 * which fields to emit. Transcoding runs on an RxJava IO thread and reports back on the main
 * thread. There, the output is registered in MediaStore before the user is told the video was
 * saved.
 */
package com.jalvadex.common.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoAccessToken;
import com.jalvadex.common.jumpModule.JumpModuleUtil;
import com.google.gson.Gson;
import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.R;
import com.jalvadex.common.baseActivity.PermissionBaseActivity;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.DeviceStaustContext;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.CommonDialogConfirm;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.AlarmPicBean;
import com.jalvadex.common.network.bean.CheckDeviceUpdate;
import com.jalvadex.common.network.bean.DaoMaster;
import com.jalvadex.common.network.bean.DaoSession;
import com.jalvadex.common.network.bean.Image;
import com.jalvadex.common.network.bean.ImageDao;
import com.jalvadex.common.network.bean.VideoDown;
import com.jalvadex.common.network.bean.VideoDownDao;
import com.jalvadex.common.network.bean.VideoRecord;
import com.jalvadex.common.network.bean.VideoRecordDao;
import com.jalvadex.common.pojo.AlertsListPOJO;
import com.jalvadex.common.pojo.CountryCodePOJO;
import com.jalvadex.common.pojo.HomePOJO;
import com.jalvadex.ec.device.DeviceInfo;
import com.jalvadex.ec.device.DeviceParamInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.ffmpeg.FFmpegApi;

public class CommonUtil {
    /**
     * Kept as a field so the anonymous click listener created in doJumpType can dismiss the same
     * dialog it opened; each mismatch in doJumpType replaces it with a new dialog.
     */
    CommonDialogConfirm jumpWifiSetDialog;
    public String lastFile;

    /**
     * Only numbers starting with "1" reach the digit check, so "13800000000" passes while
     * "23800000000" fails at the prefix test. Null or empty input returns false without calling
     * isMobile.
     */
    public static boolean checkPhone(String phone) {
        if (!TextUtils.isEmpty(phone) && phone.startsWith("1")) {
            return isMobile(phone);
        }
        return false;
    }

    /**
     * matches() requires the whole string to be exactly eleven ASCII digits, so a ten-digit
     * string, a leading "+" or embedded spaces all return false. The pattern is compiled again on
     * every call.
     */
    public static boolean isMobile(String mobile) {
        boolean isMobile = false;
        if (TextUtils.isEmpty(mobile)) {
            isMobile = false;
        } else {
            String phonner = "[0-9]{11}";
            Pattern p = Pattern.compile(phonner);
            Matcher m = p.matcher(mobile);
            isMobile = m.matches();
        }
        return isMobile;
    }

    public static void setTextBold(TextView textView) {
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * Sums the measured height of every adapter row plus the dividers between rows, then fixes
     * that as the list's layout height so every row shows without the list scrolling itself. For
     * three 100px rows and a 2px divider the height becomes 300 + 2 * 2 = 304. A fresh row view is
     * inflated per item (convertView is null), so cost grows with the item count.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter there is nothing to measure, and the layout params are left as they
        // were.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its content height
            // regardless of the list's width.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * 获取当前APP的版本编号
     */
    public static int getAPPVersionCode(Context ctx) {
        // Stays 0 if the package lookup fails, so a caller cannot tell a failed lookup from a real
        // versionCode of 0.
        int currentVersionCode = 0;
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            currentVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVersionCode;
    }

    /**
     * 获取当前APP的版本名称
     */
    public static String getAPPVersionName(Context ctx) {
        String appVersionName = null;
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            // The app's versionName gets the Content.VisionType suffix appended; if the lookup
            // fails the method returns null.
            appVersionName = info.versionName + Content.VisionType;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    /**
     * 强制隐藏输入法键盘
     *
     * @param activity
     */
    public static void hideKeyBoard(Activity activity) {
        // getCurrentFocus returns null when no view has focus; the resulting exception is
        // swallowed, so the call then does nothing.
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception localException) {
        }
    }

    /**
     * Forces the keyboard open for the given view and immediately hides it again with that view's
     * window token, so the net visible result is a hidden keyboard.
     */
    public static void hideKeyBoardtip(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 关闭正在显示的Dialog
     *
     * @param dialog
     */
    public static void dismissDialog(Dialog dialog) {
        // Null-safe, and it only dismisses a dialog that is currently showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns a new array holding a followed by b; for a = {1,2} and b = {3}, indices 0 and 1 come
     * from a and index 2 reads b[2 - 2]. If one side is null the other array itself is returned,
     * not a copy, and two nulls give null.
     */
    public static byte[] addArray(byte[] a, byte[] b) {
        byte[] addArray;
        if (a == null) {
            addArray = b;
        } else if (b == null) {
            addArray = a;
        } else {
            addArray = new byte[a.length + b.length];
            for (int i = 0; i < addArray.length; i++) {
                if (i < a.length) {
                    addArray[i] = a[i];
                } else {
                    addArray[i] = b[i - a.length];
                }

            }
        }
        return addArray;
    }

    /**
     * Copies the half-open range [start, end) into a new array of length end - start; data
     * {5,6,7,8} with start 1 and end 3 gives {6,7}. Null data or end <= start returns null, and an
     * end past data.length throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] subArray(byte[] data, int start, int end) {
        byte[] subArray;
        if ((end <= start) || (data == null)) {
            subArray = null;
        } else {
            subArray = new byte[end - start];
            // The loop counts from 0 up to end but copies only once i reaches start, shifting each
            // byte down by start.
            for (int i = 0; i < end; i++) {
                if (i >= start) {
                    subArray[i - start] = data[i];
                }
            }
        }
        return subArray;
    }

    /**
     * 将手机号码加密
     */
    public static String getEncryptionMobile(String mobile) {
        // Keeps the first three and last three characters and puts exactly four asterisks between
        // them, however many characters are hidden: "13812345678" becomes "138****678". Strings of
        // six or fewer characters come back unchanged, and null throws at length().
        String encryption_mobile = mobile;
        if (encryption_mobile.length() > 6) {
            String first_encryption = encryption_mobile.substring(0, 3);
            String end_encryption = encryption_mobile.substring(encryption_mobile.length() - 3);
            encryption_mobile = first_encryption + "****" + end_encryption;
        }
        return encryption_mobile;
    }

    /**
     * 将邮箱加密
     */
    public static String getEncryptionEmail(String email) {
        String encryption_email;
        if (TextUtils.isEmpty(email)) {
            encryption_email = "";
        } else {
            encryption_email = email;
            String[] email_split = encryption_email.split("@");
            if (email_split.length == 2) {
                String email_split_1 = email_split[0];
                if (email_split_1.length() > 4) {
                    String first_encryption = email_split_1.substring(0, 2);
                    String end_encrytion = email_split_1.substring(email_split_1.length() - 2);
                    encryption_email = first_encryption + "****" + end_encrytion + "@" + email_split[1];
                }
            }
        }
        return encryption_email;
    }

    /**
     * 判断指定Activity着是否处于栈顶
     *
     * @param context
     * @param class_string
     * @return
     */
    public static boolean isTopActivity(Context context, String class_string) {
        // Reads the top activity of the most recent task and reports true if its class name
        // contains the given text anywhere. A short argument can therefore match several
        // activities. getRunningTasks is deprecated and on newer Android may report only the
        // caller's own tasks; get(0) throws if the list comes back empty.
        boolean isTop = false;
        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        LogUtil.d("sander", "当前页面 == " + cn.getClassName());
        if (cn.getClassName().contains(class_string)) {
            isTop = true;
        }
        return isTop;
    }

    /**
     * Blocks clicks for 3000 ms, then restores them. new Handler() binds to the calling thread's
     * Looper, so this must be called from a thread that has one, normally the UI thread. Only the
     * clickable flag changes; the enabled state is left alone.
     */
    public static void disabledView(final View v) {
        //刚按下的时候不可点击
        v.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //延时后恢复可点击
                v.setClickable(true);
            }
        }, 3000);
    }

    /**
     * Same as disabledView, but for 1000 ms, and it also toggles enabled so the view draws its
     * disabled state during the pause.
     */
    public static void disabledShortView(final View v) {
        //刚按下的时候不可点击
        v.setClickable(false);
        v.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //延时后恢复可点击
                v.setClickable(true);
                v.setEnabled(true);
            }
        }, 1000);
    }

    /**
     * 获取当前设置的语言
     */
    public static int getLanguage(Context ctx) {
        SharedPrefConfig mSpConfig = new SharedPrefConfig();
        mSpConfig.open(ctx, "config");
        String lastLogin = mSpConfig.getString("last_login", "");
        mSpConfig.open(ctx, lastLogin + "_config");
        // The returned value comes from the LANGUAGE_TYPE_T preference with default 1, and a
        // stored 0 is turned into 1, so this method never returns 0.
        int lan = (int) ADSharedPreferences.get(ctx,Content.LANGUAGE_TYPE_T,1);
        if (lan == 0) {
            lan = 1;
        }

        return lan;
    }

    /**
     * 获取新设置的语言
     */
    public static int getNewLanguage(Context ctx) {
        int lan = 0;
        // Reads LANGUAGE_TYPE rather than LANGUAGE_TYPE_T, with default 0, so unlike getLanguage
        // it can return 0.
        lan = (int) ADSharedPreferences.get(ctx,Content.LANGUAGE_TYPE,0);
        return lan;
    }

    /***
     * 获取在SD卡中存放的文件的URI
     *
     * @param context 上下文
     * @param fUrl 该文件的地址
     * @return
     */
    public static Uri getFileNewURL(Context context, Uri fUrl) {
        Uri file = fUrl;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
            file = FileProvider.getUriForFile(context, JumpModuleUtil.getAuthorityStr(), new File(file.getPath()));
        }
        return file;
    }

    /***
     * 获取在SD卡中存放的文件的URI
     *
     * @param context 上下文
     * @param fUrl 该文件
     * @return
     */
    public static Uri getFileNewURL(Context context, File fUrl) {
        Uri file = Uri.fromFile(fUrl);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
            file = FileProvider.getUriForFile(context, JumpModuleUtil.getAuthorityStr(), fUrl);
        }
        return file;
    }

    /**
     * 计算百分比
     *
     * @param use
     * @param SdTotal
     * @return
     */
    public static String getPercent(int use, int SdTotal) {
        // Formats use / SdTotal as a percentage with at most two fraction digits, using the
        // default locale's separators; 1 of 3 gives "33.33%". The division is done in float, so an
        // SdTotal of 0 gives infinity or NaN rather than an exception.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        String result = numberFormat.format((float) use / (float) SdTotal * 100) + "%";
        return result;
    }

    /**
     * 更新本地数据库中VideoRecord中的Camera_Name
     *
     * @param ctx
     * @param deviceSn
     * @param Camera_Name
     */
    public static void updateInTx(final Context ctx, String deviceSn, String Camera_Name) {

        // An empty serial returns before the database is opened, so no table is touched.
        if (TextUtils.isEmpty(deviceSn)) {
            return;
        }
        // The database file is named after the logged-in user's aliasId, so RunningContext must
        // hold login info before this runs.
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(ctx, RunningContext.getLoginTelInfo().mUserInfo.aliasId, null);
        DaoMaster daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        VideoRecordDao mVideoRecordDao = daoSession.getVideoRecordDao();
        List<VideoRecord> mVideo = mVideoRecordDao.queryBuilder()
                .where(VideoRecordDao.Properties.Camera_sn.eq(deviceSn))
                .build()
                .list();
        for (int i = 0; i < mVideo.size(); i++) {
            mVideo.get(i).setCamera_Name(Camera_Name);
        }
        // Each of the three tables (records, downloads, images) is saved in its own transaction; a
        // failure in a later table leaves the earlier renames in place.
        mVideoRecordDao.updateInTx(mVideo);

        VideoDownDao mVideoDownDao = daoSession.getVideoDownDao();
        List<VideoDown> mDownVideo = mVideoDownDao.queryBuilder()
                .where(VideoDownDao.Properties.Camera_sn.eq(deviceSn))
                .build()
                .list();
        for (int i = 0; i < mDownVideo.size(); i++) {
            mDownVideo.get(i).setCamera_Name(Camera_Name);
        }
        mVideoDownDao.updateInTx(mDownVideo);

        ImageDao userDao = daoSession.getImageDao();
        List<Image> imageList = userDao.queryBuilder()
                .where(ImageDao.Properties.Camera_sn.eq(deviceSn))
                .build()
                .list();
        for (int i = 0; i < imageList.size(); i++) {
            imageList.get(i).setCamera_Name(Camera_Name);
        }
        userDao.updateInTx(imageList);
    }

    /**
     * 获取手机的默认亮度
     *
     * @param context
     * @return
     */
    public static int getSystemBrightness(Context context) {
        // Returns the system brightness setting, or 0 when the setting is missing.
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    /**
     * 获取手机的默认值进行修改(由于部分手机的亮度值不按套路走，有的可能不能设置为0)
     *
     * @param context
     */
    public static int getSystemScreenBrightnessValue(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // Unlike getSystemBrightness, a missing setting yields the default 125 instead of
        // throwing.
        int defVal = 125;
        return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, defVal);
    }

    /**
     * 修改APP亮度
     *
     * @param brightness
     */
    public static void changeAppBrightness(int brightness, Activity context) {
        Window window = context.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 hands brightness back to the system. Other values are read on a 0 to 255 scale and
        // divided by 255 to get the window's 0.0 to 1.0 fraction, with anything at or below 0
        // raised to 1 so the window is never set fully dark: 128 gives about 0.502, and 0 gives
        // 1/255. Values above 255 are not clamped.
        if (brightness == -1) {// 跟随系统亮度模式
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            if (brightness <= 0) { // 最低亮度控制
                brightness = 1;
            }
            lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255.0f;
        }
        window.setAttributes(lp);
    }

    /**
     * 将获取到的内存大小单位转化成GB
     *
     * @param size
     * @return
     */
    public static String getNetFileSizeDescription(long size) {
        // Divides by 1024 * 1024 and labels the result GB with one decimal: 2621440 gives "2.5GB".
        // The "#0.0" pattern always keeps an integer digit, so 524288 gives "0.5GB".
        StringBuffer bytes = new StringBuffer();
        DecimalFormat format = new DecimalFormat("#0.0");
        double i = (double) size / (1024.0 * 1024.0);

        bytes.append(format.format(i)).append("GB");
        return bytes.toString();
    }

    /**
     * Puts "-" before every pair of characters, drops the leading dash and uppercases the result:
     * "a1b2c3" becomes "-a1-b2-c3" and then "A1-B2-C3". With odd length the leftover character
     * joins the last group, so "abc" ends up as "ABC".
     */
    public static String StringEmp(String args) {
        if (TextUtils.isEmpty(args)) {
            return "";
        }
        String input = args;
        String regex = "(.{2})";
        String mac = input.replaceAll(regex, "-$1").substring(1).toUpperCase();
        return mac;
    }

    /**
     * Maps the logged-in user's country field: 206 gives 2, and every other value, 41 included,
     * gives 3. Login info must be present.
     */
    public static int WifiC() {
        int CC = 3;
        int country = RunningContext.getLoginTelInfo().mUserInfo.country;
        if (country == 41) {
            CC = 3;
        } else if (country == 206) {
            CC = 2;
        } else {
            CC = 3;
        }
        return CC;
    }

    /**
     * Same lookup as WifiC, but the fallback for every country other than 206 is 1.
     */
    public static int WifiCountryCode() {
        int CC = 1;
        int country = RunningContext.getLoginTelInfo().mUserInfo.country;
        if (country == 206) {
            CC = 2;
        } else {
            CC = 1;
        }
        return CC;
    }

    /**
     * 将设备信息转换为JSON字符串
     */
    public static String deviceInfo() {
        // Serializes selected fields of the shared DeviceStaustContext.mDeviceInfo with fastjson;
        // unlike parmInfo this does not check for null, so that object must already be set.
        DeviceInfo mDeviceInfo = DeviceStaustContext.mDeviceInfo;

        JSONObject jsonObj = new JSONObject();

        jsonObj.put("deviceApName", mDeviceInfo.deviceApName);
        jsonObj.put("deviceBattery", mDeviceInfo.deviceBattery);
        jsonObj.put("deviceMac", mDeviceInfo.deviceMac);
        jsonObj.put("deviceModel", mDeviceInfo.deviceModel);
        jsonObj.put("deviceSN", mDeviceInfo.deviceSN);
        jsonObj.put("deviceSdTotal", mDeviceInfo.deviceSdTotal);
        jsonObj.put("p2pType", mDeviceInfo.p2pType);
        jsonObj.put("packetLoss", mDeviceInfo.packetLoss);
        jsonObj.put("softVersion", mDeviceInfo.softVersion);

        jsonObj.put("updating", mDeviceInfo.updating);
        jsonObj.put("workTimes", mDeviceInfo.workTimes);

        return jsonObj.toString();
    }

    /**
     * 设置参数
     *
     * @return
     */
    public static String parmInfo() {
        // Builds JSON only from the parts that are present. Both sources null gives "{}". percent
        // and userEnv are added only when the firmware passes the 1.2 gate and PIR data exists.
        DeviceParamInfo mDeviceInfo = DeviceStaustContext.mParamInfo;
        DeviceInfo mDeviceInfopojo = DeviceStaustContext.mDeviceInfo;

        JSONObject jsonObj = new JSONObject();
        if (mDeviceInfo != null) {
            jsonObj.put("sensitivity", mDeviceInfo.flipType);
        }
        if (mDeviceInfopojo != null) {
            jsonObj.put("major", mDeviceInfopojo.major);
            jsonObj.put("minor", mDeviceInfopojo.minor);

            if (CommonUtil.isPirNewDevice(DeviceStaustContext.mDeviceInfo) && DeviceStaustContext.mPir != null) {
                jsonObj.put("percent", DeviceStaustContext.mPir.percent);
                jsonObj.put("userEnv", DeviceStaustContext.mPir.user_env);
            }
        }

        return jsonObj.toString();
    }

    /**
     * 判断设备固件版本是否新设备版本
     *
     * @param DeviceVersion
     * @return
     */
    public static boolean isNewDevice(String DeviceVersion) {
        // True for any non-empty version string except the four fixed values listed; null or empty
        // gives false.
        boolean isNew = false;
        if (TextUtils.isEmpty(DeviceVersion)) {
            isNew = false;
        } else {
            isNew = !"20190120234728".equals(DeviceVersion)
                    && !"20190105153623".equals(DeviceVersion)
                    && !"00181230010101".equals(DeviceVersion)
                    && !"00000000000000".equals(DeviceVersion);
        }

        return isNew;
    }


    /**
     * 固件版本1.1及以上的设备
     *
     * @param deviceVersion
     * @return
     */
    public static boolean isTwoNewDevice(DeviceInfo deviceVersion) {
        // Joins major and minor as "major.minor" and compares it to "1.1" with String.compareTo,
        // which works character by character, not numerically. Major 1 and minor 3 gives "1.3",
        // which sorts after "1.1", so the result is true; "1.0" gives false. A null argument gives
        // false.
        boolean isNew = false;
        if (deviceVersion == null) {
            isNew = false;
        } else {
            isNew = (deviceVersion.major + "." + deviceVersion.minor).compareTo("1.1") >= 0;
        }

        return isNew;
    }

    /**
     * 固件版本1.4及以上的设备
     *
     * @param deviceVersion
     * @return
     */
    public static boolean isFourNewDevice(DeviceInfo deviceVersion) {
        // Same string gate as isTwoNewDevice with threshold "1.4".
        boolean isNew = false;
        if (deviceVersion == null) {
            isNew = false;
        } else {
            isNew = (deviceVersion.major + "." + deviceVersion.minor).compareTo("1.4") >= 0;
        }

        return isNew;
    }

    /**
     * 固件版本1.3及以上的设备
     *
     * @param deviceVersion
     * @return
     */
    public static boolean isThirdNewDevice(DeviceInfo deviceVersion) {
        // Same string gate with threshold "1.3".
        boolean isNew = false;
        if (deviceVersion == null) {
            isNew = false;
        } else {
            isNew = (deviceVersion.major + "." + deviceVersion.minor).compareTo("1.3") >= 0;
        }

        return isNew;
    }

    /**
     * 获取主次版本
     *
     * @param deviceVersion
     * @return
     */
    public static String getDeviceVersion(DeviceInfo deviceVersion) {
        // Returns the same "major.minor" string the gates compare, or "" for a null device.
        String isNew = "";
        if (deviceVersion == null) {
            isNew = "";
        } else {
            isNew = deviceVersion.major + "." + deviceVersion.minor;
        }
        return isNew;
    }


    /**
     * 固件版本1.2及以上的设备
     *
     * @param deviceVersion
     * @return
     */
    public static boolean isPirNewDevice(DeviceInfo deviceVersion) {
        // Same string gate with threshold "1.2"; parmInfo uses it to decide whether to add PIR
        // fields.
        boolean isNew = false;
        if (deviceVersion == null) {
            isNew = false;
        } else {
            isNew = (deviceVersion.major + "." + deviceVersion.minor).compareTo("1.2") >= 0;
        }

        return isNew;
    }

    /**
     * 去重
     */
    public static List<HomePOJO.PageBean.DataBean> removeDuplicate(List<HomePOJO.PageBean.DataBean> list) {
        // Keeps the first item for each deviceSn and removes later ones in place, returning the
        // same list. The inner loop runs from the end down to i + 1, so a removal never shifts an
        // index still to be visited. For [A,B,A,C,A], pass i = 0 removes indices 4 and 2, leaving
        // [A,B,C]. A null deviceSn at position i throws.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getDeviceSn().equals(list.get(i).getDeviceSn())) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    /**
     * Same in-place, first-wins removal as removeDuplicate, keyed on getDate().
     */
    public static List<AlarmPicBean.DataBean> removeDuplicatePic(List<AlarmPicBean.DataBean> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getDate().equals(list.get(i).getDate())) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    /**
     * Same in-place, first-wins removal; an item is dropped only when both createdTime and
     * deviceSn compare equal to an earlier one under ==.
     */
    public static List<AlertsListPOJO.DataBeanX.DataBean> removeDuplicateAlarm(List<AlertsListPOJO.DataBeanX.DataBean> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getCreatedTime() == list.get(i).getCreatedTime() && list.get(j).getDeviceSn() == list.get(i).getDeviceSn() ) {
                    list.remove(j);
                }
            }
        }
        return list;
    }


    /**
     * Returns true only when the Wi-Fi and location permissions are held, deviceInfo is non-null,
     * and the phone's SSID does not conflict with deviceWifi. If any permission is missing it
     * requests all three with request code 116 and returns false; the outcome then arrives through
     * the activity's EasyPermissions callbacks.
     */
    private boolean doJumpType(final Activity activity, Context mContext, DeviceInfo deviceInfo, String deviceWifi,FragmentManager fragmentManager) {
        boolean isConnectWifi = false;
        if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION)) {
            EasyPermissions.requestPermissions(activity, mContext.getResources().getString(R.string.toast_android_permissions_on_position), 116, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
            return false;
        }

        if (deviceInfo == null) {
            isConnectWifi = false;
        } else {
            // A mismatch needs both SSIDs to be non-empty, so an unknown phone SSID or an empty
            // deviceWifi counts as a match. getConnectWifiSsid is queried twice, once per check.
            if (!TextUtils.isEmpty(getConnectWifiSsid(activity, mContext)) && !TextUtils.isEmpty(deviceWifi) && !getConnectWifiSsid(activity, mContext).equals(deviceWifi)) {
                // 跳转设置wifi的dialog
                jumpWifiSetDialog = CommonDialogConfirm.create(mContext.getResources().getString(R.string.key_device_unbind_camera_tip) + mContext.getResources().getString(R.string.toast_android_not_get_wifi), mContext.getResources().getString(R.string.key_device_unbine_camera_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the system Wi-Fi settings with request code 0, so the result comes
                        // back to the activity's onActivityResult.
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        activity.startActivityForResult(intent, 0);
                        jumpWifiSetDialog.dismiss();
                    }
                }, Gravity.CENTER);
                jumpWifiSetDialog.show(fragmentManager, "");
                isConnectWifi = false;
            } else {
                isConnectWifi = true;
            }
        }
        return isConnectWifi;
    }


    /**
     * Returns null when Wi-Fi is off. getSSID wraps UTF-8 names in quotes, so "\"Home\"" becomes
     * "Home". On newer Android it reports "<unknown ssid>" without location permission, which is
     * why doJumpType asks for it. When getSSID gives null, the extra info of the Wi-Fi NetworkInfo
     * is used instead, also with quotes removed.
     */
    private String getConnectWifiSsid(Activity activity, Context mContext) {
        String wifiId = null;
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            wifiManager.getWifiState();
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                wifiId = info.getSSID();
            }
            if (wifiId != null) {
                wifiId = wifiId.replace("\"", "");
            } else {
                ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(activity.getApplicationContext().CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wifiId = wifiInfo.getExtraInfo().replace("\"", "");
            }
        }
        return wifiId;
    }

    /**
     * Uses the view's own window token, so any view attached to the window works and no focused
     * view is needed.
     */
    public static void hideKeyboard(View root) {
        final InputMethodManager imm = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        }
    }

    /**
     * A Chinese locale, or any ideograph in the title, keeps the default typeface at 22sp.
     * Otherwise a bundled font is loaded from assets at 30sp, and a missing asset makes
     * createFromAsset throw. The font is loaded again on every call.
     */
    public static void titleTextSize(TextView root, Context mContext) {
        if (LanguageUtils.isChinese(mContext)) {
            root.setTypeface(Typeface.DEFAULT);
            root.setTextSize(22);
        } else {
            String title=root.getText().toString();
            if (isContainChinese(title)){
                root.setTypeface(Typeface.DEFAULT);
                root.setTextSize(22);
            }else {
                Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "DharmaGothicE_Bold_R.otf");
                root.setTypeface(typeface);
                root.setTextSize(30);
            }

        }
    }

    /**
     * 判断字符串是否包含中文
     */
    public static boolean isContainChinese(String str) {
        // find() succeeds if at least one character falls in U+4E00 to U+9FA5, so "abc中" gives
        // true and "abc" false. Null or empty gives false.
        boolean flag = false;
        if (!TextUtils.isEmpty(str)){
            Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
            Matcher m = p.matcher(str);
            if (m.find()) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * JSON串转化为Bean
     */
    public static Object JSONToObject(String json,Class beanClass){
        // Gson fills an instance of the raw class and the caller must cast the result. Null input
        // gives null, and malformed JSON throws JsonSyntaxException.
        Gson gson = new Gson();
        Object res = gson.fromJson(json, beanClass);
        return res;
    }

    /**
     * 将大写字母转成小写
     */
    public static String toLowerCase(String str) {
        // Only ASCII 'A' to 'Z' (65 to 90) move up by 32 to 'a' to 'z'; accented and other letters
        // stay as they are, so "ÄbC" becomes "Äbc". Null input throws.
        char[] s = str.toCharArray();
        for (int i = 0; i < s.length; i++) {
            if (s[i] >= 65 && s[i] <= 90) {
                s[i] += 32;
            }
        }
        String s1 = "";
        for (int j = 0; j < s.length; j++) {
            s1 = s1 + s[j];
        }
        return s1;
    }

    /**
     * 判断Wifi网络是否已经开启
     * */
    public static boolean isWifiEnabled(Context context) {
        // Reports only whether the Wi-Fi radio is on, not whether it is connected, and logs either
        // state.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null && wm.isWifiEnabled()) {
            LogUtil.i("wifi", "Wifi网络已经开启");
            return true;
        } else {
            LogUtil.i("wifi", "Wifi网络还未开启");
            return false;
        }

    }
    public static void doClearNotification(Context context) {
        for (int i = 0; i < PTCApplication.list.size(); i++) {
        }
    }

    /**
     * True when an active network exists and isAvailable reports true; this does not test whether
     * the internet is reachable. A null context gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
    /**
     * 根据wifi的ssid判断是否为摄像头热点
     */
    public static boolean isCameraWIfiSSID(String ssid) {
        // True when the SSID contains any of four fixed markers anywhere in it. contains() is
        // case-sensitive, so the differently cased markers are listed separately.
        return !TextUtils.isEmpty(ssid) && (ssid.contains("EyecloudCam_") || ssid.contains("Stickereye_") || ssid.contains("Portable-Cam") || ssid.contains("StickerEye"));
    }

    /**
     * 根据wifi的ssid判断连接是否需要密码
     */
    public static boolean isShouldPasswordCameraWIfiSSID(String ssid) {
        // Only the "StickerEye" marker, matched case-sensitively, means a password is needed, so
        // SSIDs carrying only the "Stickereye_" marker return false.
        return !TextUtils.isEmpty(ssid) && ssid.contains("StickerEye");
    }

    /**
     * 根据wifi的ssid判断是否使用https提交
     */
    public static boolean isShouldHttpsPost(String ssid) {
        // True only when the SSID contains the checked marker and its second underscore-separated
        // token has exactly seven characters. The marker has a character after its underscore, so
        // once contains succeeds, split always yields an element at index 1.
        boolean isShouldHttp = false;
        if (!TextUtils.isEmpty(ssid)) {
            String [] strarr = ssid.split("_");
            if (ssid.contains("StickerEye_a") && strarr[1].length() == 7) {
                isShouldHttp = true;
            }
        }
        return isShouldHttp;
    }

    /**
     * 获取当前手机国家的地区编号
     */
    public static String getCountryZipCode(Context context){
        // Returns the SIM's ISO country code in upper case, so "us" becomes "US"; this is not a
        // postal or dialing code.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 获取SIM卡的ISO国家码
        return manager.getSimCountryIso().toUpperCase();
    }

    /**
     * Picks the country entry whose code equals the SIM country; if there is none, it takes the
     * entry whose area code is "1". In both loops the last match wins. If neither loop matches,
     * item stays -1 and get(-1) throws IndexOutOfBoundsException.
     */
    public  static CountryCodePOJO.DataBean getCountryID(Context context){
        CountryCodePOJO.DataBean dataBean;
        int item=-1;
        String CountryZipCode = getCountryZipCode(context);
        List<CountryCodePOJO.DataBean> mCountry=new ArrayList<>();
        mCountry=getCountry(context);

        for (int i=0;i<mCountry.size();i++){
            if (CountryZipCode.equals(mCountry.get(i).getCode())){
                item=i;
            }
        }
        if (item==-1){
            for (int i=0;i<mCountry.size();i++){
                if ("1".equals(mCountry.get(i).getAreaCode())){
                    item=i;
                }
            }
        }
        dataBean=mCountry.get(item);
        return dataBean;
    }
    /**
     * Reads the whole countrycode.json asset, joining lines without newlines (harmless for JSON),
     * logs it, and parses it with Gson. After an IOException whatever was read is still parsed; an
     * empty result makes Gson return null, and getData() then throws.
     */
    public static List<CountryCodePOJO.DataBean> getCountry(Context context){
        CountryCodePOJO common;//要得到的对象
        InputStream inputStream = null;
        InputStreamReader isr;
        StringBuilder newstringBuilder = new StringBuilder();
        String jsonLine;
        try {
            inputStream = context.getResources().getAssets().open("countrycode.json");
            isr = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(isr);
            while ((jsonLine = reader.readLine()) != null) {
                newstringBuilder.append(jsonLine);
            }
            reader.close();
            isr.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String result = newstringBuilder.toString();
        Log.d("json", result);

        //使用gson将JSON转换成java对象
        Gson gson = new Gson();
        common = gson.fromJson(result, CountryCodePOJO.class);
        List<CountryCodePOJO.DataBean> mCountryCodePOJOlist=new ArrayList<>();
        mCountryCodePOJOlist= common.getData();

        return mCountryCodePOJOlist;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getWidth (Context context){
        // Returns the current display width in pixels, which changes with orientation.
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0/3.0）
        int width = dm.widthPixels;  // 屏幕宽度（像素）
        return width;
    }

    /**
     * 获取GPS是否打开
     *
     * @param context
     * @return
     */
    public static boolean isLocServiceEnable(Context context) {
        // True if either the GPS provider or the network provider is enabled.
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);//gps定位
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);//网络定位
        return (gps || network);
    }


    /**
     * 高版本的位置检测方法
     * @param context
     * @return
     */
    public static boolean isLocationEnabled(Context context) {
        // From API 19 location is on unless LOCATION_MODE is OFF, and a missing setting counts as
        // off. Older versions check the allowed-providers setting, which is empty when no provider
        // is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            int locationMode = 0;
            try
            {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            }catch(Settings.SettingNotFoundException e){
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
        else{
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * 获取当前语言
     */
    public static String getLangueType(Context context){
        // Maps LANGUAGE_TYPE_T (default 1) to a display label: 0 and 1 both give English, 2
        // Chinese, 3 Japanese, and any other value gives "".
        String langueType="";
        int  language = (int) ADSharedPreferences.get(context,Content.LANGUAGE_TYPE_T,1);
        switch (language) {
            case 0:
                langueType = context.getResources().getString(R.string.key_language_english);
                break;
            case 1:
                langueType = context.getResources().getString(R.string.key_language_english);
                break;
            case 2:
                langueType = context.getResources().getString(R.string.key_language_chinese);
                break;
            case 3:
                langueType = context.getResources().getString(R.string.key_language_japanese);
                break;
        }
        return langueType;
    }
    /**
     * 获取token过期时间
     */
    public static Date getExpiration(){
        // Reads the expiry claim of the current access token through CognitoAccessToken; returns
        // null when there is no token.
        Date mDate = null;
        if (!TextUtils.isEmpty(RunningContext.getToken())){
            CognitoAccessToken mCognitoToken = new CognitoAccessToken(RunningContext.getToken());
            mDate=mCognitoToken.getExpiration();
        }
        return mDate;
    }

    /**
     * Decodes the token twice through getExpiration and formats the expiry to the minute in the
     * default time zone, dropping the seconds.
     */
    public static String getStringDate() {
        String dateString = "";
        if (CommonUtil.getExpiration()!=null){
            Date currentTime = CommonUtil.getExpiration();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            dateString = formatter.format(currentTime);
        }
        return dateString;
    }

    /**
     * True when TimeUtils reports that the minutes between now and the token expiry are at most
     * time. Both strings drop seconds, so the check works in whole minutes. With no token the
     * result is false.
     */
    public static boolean  getIsTokenOver(int time){
        String mData ;
        boolean isOver=false;
        mData=getStringDate();
        if (!TextUtils.isEmpty(mData)){
            String nowTime = TimeUtils.getNowTime();
            float dayC = TimeUtils.getTimeDifferenceMin(nowTime,mData);
            if (dayC<=time){
                isOver=true;
            }
        }
        return isOver;
    }

    /**
     * 获取Alerts页年
     */
    public static int getAlertsYear(String data){
        // Parses the first dash-separated field as the year. A leading "-" leaves that field
        // empty, which returns 0; a non-numeric field throws NumberFormatException.
        String[] split = data.split("-");
        String year = split[0];
        return !TextUtils.isEmpty(year)?Integer.parseInt(year):0;
    }

    /**
     * 获取Alerts页月
     */
    public static int getAlertsMonth(String data){
        // Second dash-separated field; an input with no dash throws
        // ArrayIndexOutOfBoundsException.
        String[] split = data.split("-");
        String month= split[1];
        return !TextUtils.isEmpty(month)?Integer.parseInt(month):0;
    }
    /**
     * 获取Alerts页日
     */
    public static int getAlertsDay(String data){
        // Third dash-separated field; fewer than two dashes throws ArrayIndexOutOfBoundsException.
        String[] split = data.split("-");
        String day= split[2];
        return  !TextUtils.isEmpty(day)?Integer.parseInt(day):0;
    }

    public static void showDebugToast(Context context, String msg) {
        if ("release".equals("debug") && !TextUtils.isEmpty(msg)) {
            try {
                Looper.prepare();
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                Looper.loop();


            } catch (Exception localException) {
                try {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } catch (Exception localException2) {
                }
            }
        }
    }

    /**
     * 判断两个MAC地址后六位是否相同
     */
    public static boolean isAddDeviceMac(String s1,String s2) {
        // Compares the last six characters of both strings, case-sensitively, so "Cam_a1b2c3" and
        // "0011a1b2c3" match. An empty s2 gives false; s1 must be non-null with at least six
        // characters, and s2 also needs six, or substring throws.
        boolean isAddDevice= false;
        if (TextUtils.isEmpty(s2)) {
            isAddDevice=false;
        }else {
            String result1 = s1.substring(s1.length()-6,s1.length());
            String   result2 = s2.substring(s2.length()-6,s2.length());

            if (result1.equals(result2)) {
                isAddDevice= true;
            }
        }
        return isAddDevice;
    }

    /**
     * 判断是否已添加的设备
     *
     * @return
     */
    public static int isAddDeviceState(Context context,String DeviceSsid) {
        // Returns 0 when any device in the cached home list has a MAC whose last six characters
        // match DeviceSsid, otherwise 1, including when no home data is cached. A null context
        // falls back to PTCApplication.instance. The loop does not stop at the first match, but
        // the result is the same.
        int state = 1;
        Context mContext = context;
        if (context == null) {
            mContext = PTCApplication.instance;
        }
        HomePOJO mHomeBean = RunningContext.getUserHome(mContext);
        if (mHomeBean != null) {
            List<HomePOJO.PageBean.DataBean> list = new ArrayList<>();
            list = mHomeBean.getPage().getData();
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (CommonUtil.isAddDeviceMac(DeviceSsid,list.get(i).getDeviceMac())) {
                        state= 0;
                    }
                }
            }
        }
        return state;
    }

    //视频播放功能视频转码
    public static void transcodingTest(final String file, final String fileName, final Context mContext, final FragmentManager manager, final int selectType) {
        // Shows a progress dialog through PermissionBaseActivity.instanced, which must be set. The
        // work runs on an IO thread and the result is handled on the main thread. Only selectType
        // 1 transcodes into fileName.mp4 at the external storage root; any other type skips
        // transcoding with code 0, so the source file itself is registered.
        LogUtil.d("VideoDownPlay", file);
        PermissionBaseActivity.instanced.showDialog("");
        final String outMp4File = Environment.getExternalStorageDirectory().getPath() + "/" + fileName + ".mp4";
        Observable.just("")
                .map(new Func1<String, Integer>() {
                    @Override
                    public Integer call(String s) {
                        int code = 0;
                        if (selectType == 1) {
                            // Transcodes to 1280x720 at a bitrate of 2048000; onNext treats a
                            // return of 0 as success.
                            code = FFmpegApi.transcoding_to_mp4(file, outMp4File, 1280, 720, 2048000, 16000);
                        }
                        return code;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only closes the progress dialog; the user gets no message.
                        PermissionBaseActivity.instanced.dismissDialog();
                    }

                    @Override
                    public void onNext(Integer integer) {

                        if (integer == 0) {
                            // Rebuilds the same output path as outMp4File above, because the outer
                            // variable is shadowed here; for other types the source file is used.
                            String outMp4File = "";
                            if (selectType == 1) {
                                outMp4File =  Environment.getExternalStorageDirectory().getPath() + "/" + fileName + ".mp4";
                            }else {
                                outMp4File =  file;
                            }
                            Uri path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(mContext, JumpModuleUtil.getAuthorityStr(), new File(outMp4File)) : Uri.fromFile(new File(outMp4File));
                            ContentResolver localContentResolver = mContext.getContentResolver();
                            ContentValues localContentValues = getVideoContentValues(mContext, new File(outMp4File), System.currentTimeMillis());
                            // Inserts a MediaStore row for the file, then broadcasts a scan
                            // request for the returned Uri so gallery apps can list the video.
                            Uri localUri = localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
                            mContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri));
                            PermissionBaseActivity.instanced.dismissDialog();
                            // The progress dialog is closed before the confirmation dialog is
                            // shown through the supplied FragmentManager.
                            CommonDialogConfirm.create(mContext.getResources().getString(R.string.key_alert_video_saved), null).show(manager, "");
                        } else {
                            PermissionBaseActivity.instanced.dismissDialog();
                            PermissionBaseActivity.instanced.showToast(mContext.getString(R.string.toast_video_share_fail));
                        }
                    }
                });

    }

    /**
     * Fills raw MediaStore column names with the file's name, path and length, an MP4 MIME type,
     * and one timestamp for the taken, modified and added dates. paramContext is not read.
     */
    public static ContentValues getVideoContentValues(Context paramContext, File paramFile, long paramLong) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("title", paramFile.getName());
        localContentValues.put("_display_name", paramFile.getName());
        localContentValues.put("mime_type", "video/mp4");
        localContentValues.put("datetaken", Long.valueOf(paramLong));
        localContentValues.put("date_modified", Long.valueOf(paramLong));
        localContentValues.put("date_added", Long.valueOf(paramLong));
        localContentValues.put("_data", paramFile.getAbsolutePath());
        localContentValues.put("_size", Long.valueOf(paramFile.length()));

        return localContentValues;
    }


    /**
     * 向服务器检查设备固件更新
     */
    public static void checkUpdateFromServce(String deviceModel,String revision,String deviceSn  ,Subscriber<ApiModel<CheckDeviceUpdate>> subscriber){
        // If any argument is empty it returns without touching the subscriber, so the caller gets
        // no callback at all. Otherwise the request runs on an IO thread and results arrive on the
        // main thread. Note that the API takes revision before model.
        if (TextUtils.isEmpty(deviceModel)||TextUtils.isEmpty(revision)||TextUtils.isEmpty(deviceSn)){
            return;
        }
        RetrofitUtils.getInstance().create(AccountApi.class).checkDeviceUpdate(revision,deviceModel,deviceSn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    public static String getLangueString(Context mContext) {
        // Here LANGUAGE_TYPE_T defaults to 0, not to 1 as in getLanguage. For 0 it follows the
        // system locale (the first LocaleList entry from API 24) as language_country, e.g.
        // "en_US", or "fr_" when there is no country. 1, 2 and 3 give fixed tags, and any other
        // value gives "".
        int language = (int) ADSharedPreferences.get(mContext,Content.LANGUAGE_TYPE_T,0);
        String lang = "";
        if (language == 0) {
            Locale locale;
            if (Build.VERSION.SDK_INT >= 24) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            lang = locale.getLanguage() + "_" + locale.getCountry();
            if (TextUtils.isEmpty(lang)) {
                lang = "";
            }
        } else if (language == 1) {
            lang = "en_US";
        } else if (language == 2) {
            lang = "zh_CN";
        } else if (language == 3) {
            lang = "ja_JP";
        }
        return lang;
    }


    public static void playDogVice(Context context, int type) {
        // Type 1, 2 or 3 picks one of three bundled recordings; any other type plays the default
        // siren asset.
        MediaPlayer player = new MediaPlayer();
        AssetManager assetManager = context.getResources().getAssets();
        String path = "sirenAudioTurnOn.mp3";
        if (type == 1) {
            path = "New Recording_11.m4a";
        }else if (type == 2) {
            path = "New Recording_12.m4a";
        }else if (type == 3) {
            path = "New Recording_13.m4a";
        }

        try {
            // openFd works only on assets stored uncompressed in the package; otherwise it throws
            // an IOException, which is caught here, and nothing plays.
            AssetFileDescriptor fileDescriptor = assetManager.openFd(path);
            player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            // prepare() is synchronous and blocks the calling thread until the player is ready.
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
