/*
 * A base activity that subclasses extend to get shared progress dialogs, toast helpers, locale
 * switching and runtime permission handling through EasyPermissions. onCreate builds the three
 * dialogs and applies the stored language. It then registers a report callback on
 * PTCApplication.deviceApi and tries to upload any stored error log. Each request/response pair
 * the device API reports is posted to the server and followed by another log upload attempt.
 * Permission results are routed from the platform callback into EasyPermissions, which calls back
 * onPermissionsGranted or onPermissionsDenied, and denials map request codes 112, 113, 115, 116
 * and 117 to matching messages.
 */
package com.jalvadex.common.baseActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.R;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.dialog.CPProgressDialog;
import com.jalvadex.common.dialog.LoadProgressDialog;
import com.jalvadex.common.dialog.alerts.DownloadProgressDialog;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.LanguageUtils;
import com.jalvadex.ec.device.ECDeviceApi;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PermissionBaseActivity extends AppCompatActivity  implements EasyPermissions.PermissionCallbacks {

    /**
     * Progress dialog behind the showDialog overloads; it is replaced by a fresh instance whenever
     * it is not showing at the moment a new one is requested.
     */
    private CPProgressDialog mDialog;
    private LoadProgressDialog mLoadDialog;
    private DownloadProgressDialog mDownloadProgressDialog;
    /**
     * Set to true in the persistable onSaveInstanceState overload; nothing in this class sets it
     * back to false.
     */
    public boolean isFinshBack = false;
    /**
     * Same object as this, assigned in onCreate; getChangeLanguge, doUppostApLog and the
     * permission helpers read it, so they must run after that assignment.
     */
    private Context mContext;
    /**
     * One toast shared by the showToast overloads, so a new message replaces the visible text
     * instead of stacking another toast.
     */
    private Toast mToast;
    /**
     * Static reference set in onResume to the most recently resumed instance of this class or a
     * subclass.
     */
    public static PermissionBaseActivity instanced = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pans the window rather than resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_base);
        mContext = this;
        mDialog = new CPProgressDialog(this);
        mLoadDialog = new LoadProgressDialog(this);
        mDownloadProgressDialog = new DownloadProgressDialog(this);
        // Runs after mContext is assigned because it reads preferences through mContext.
        getChangeLanguge();
        this.doListdent();
        this.doUppostApLog();

    }

    /**
     * Posts the stored error log with addApLog on an io thread and handles the answer on the main
     * thread. The stored entry is removed only after a successful response, so a failed upload
     * keeps it for the next attempt from onCreate or from a device report.
     */
    private void doUppostApLog() {
        String mErrer = RunningContext.getApLogErreJson(mContext);
        // The upload is attempted only when a stored error log exists and the network is up.
        if (!TextUtils.isEmpty(mErrer) && CommonUtil.isNetworkConnected( mContext )){
            RetrofitUtils.getInstance().create(MainPageApi.class)
                    .addApLog(mErrer)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseCallback<ApiModel<Object>>() {
                        @Override
                        public void _onNext(ApiModel<Object> stringApiModel) {
                            ADSharedPreferences.remove(mContext, Content.APP_AP_ERRE_LOG);
                        }

                        // Errors are ignored; the stored log stays in place for a later retry.
                        @Override
                        public void _onError(String message) {
                        }
                    });
        }

    }

    /**
     * Registers deviceApi as its own callback target, then installs a reporter. The reporter sends
     * each reported request/response pair through doAddLog and then retries the error log upload.
     */
    private  void doListdent(){
        PTCApplication.deviceApi.regNabtoCallBack(PTCApplication.deviceApi);
        PTCApplication.deviceApi.SetNabtoReport(new ECDeviceApi.InabtoReportor() {
            @Override
            public void NabtoCallBack(String request, String response) {
                doAddLog(request,response);
                doUppostApLog();
            }
        });
    }

    /**
     * Returns true when a permission request was started and false when camera and both storage
     * permissions are already granted. True means only that the system prompt was asked for; the
     * outcome arrives later through onRequestPermissionsResult.
     */
    public boolean shouldPicPermission(Activity activity) {
        boolean isAskPermission = false;
        // Taken only when the camera permission and at least one storage permission are both
        // missing, giving one combined request with code 117. If only the camera is missing the
        // branch below asks with code 112, and if only storage is missing it asks with code 115.
        if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                && !EasyPermissions.hasPermissions(mContext, Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(activity,
                    mContext.getString(R.string.toast_android_permissions_on_read_camera), 117,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA);
            isAskPermission = true;
        }else {
            if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.CAMERA)) {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(activity, mContext.getString(R.string.toast_android_permissions_on_camera), 112,
                        Manifest.permission.CAMERA);
                isAskPermission = true;
            } else if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                EasyPermissions.requestPermissions(activity, mContext.getString(R.string.toast_android_permissions_on_read), 115,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                isAskPermission = true;
            }
        }
        return isAskPermission;
    }

    /**
     * Posts one device request/response pair with the current time in epoch milliseconds, as a
     * decimal string, to addrpc; both outcomes are discarded, so a failed post is not retried.
     */
    private void doAddLog(final  String request, final  String response) {
        String time = ""+ new Date().getTime();
        RetrofitUtils.getInstance().create(MainPageApi.class)
                .addrpc(request, response, time)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallback<ApiModel<Object>>() {
                    @Override
                    public void _onNext(ApiModel<Object> stringApiModel) {
                    }

                    @Override
                    public void _onError(String message) {
                    }
                });
    }

    /**
     * The platform calls this only when the activity handles the change itself instead of being
     * recreated, so the stored language is re-applied here to keep it in effect.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getChangeLanguge();
    }

    @Override
    protected void onResume() {
        super.onResume();
        instanced = this;
        LanguageUtils.changeLanguageBase(this);
    }

    /**
     * Maps the stored language code, read with a default of 1, to a locale: 0 and 1 give English,
     * 2 Simplified Chinese and 3 Japan. With nothing stored the default 1 selects English. Any
     * other value leaves config's current locale as it is, and that config is still written back.
     */
    protected void getChangeLanguge(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration config = getResources().getConfiguration();
        int language = (int) ADSharedPreferences.get(mContext, Content.LANGUAGE_TYPE_T, 1);
        if (language == 0){
            config.locale = Locale.ENGLISH;
        }else if (language == 2){
            config.locale = Locale.SIMPLIFIED_CHINESE;
        }else if (language == 1){
            config.locale = Locale.ENGLISH;
        }else if (language == 3){
            config.locale = Locale.JAPAN;
        }
        getResources().updateConfiguration(config, dm);
    }

    /**
     * Dismisses the progress dialog, subject to the isFinishing() check inside dismissDialog,
     * before the superclass teardown.
     */
    protected void onDestroy() {
        this.dismissDialog();
        super.onDestroy();
    }

    /**
     * Fires only for touches no view consumed. With a focused view it hides the keyboard and
     * reports the event as handled only if the keyboard was actually hidden; with no focus,
     * default handling applies.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            // 点击空白隐藏键面板
            InputMethodManager mInputMethodManager = (InputMethodManager) this
                    .getSystemService(INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 短暂显示Toast提示(来自String)
     **/
    public void showToast(String text) {
        // A worker thread hands the toast to the main thread, as Looper.loop() below would never
        // return on it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> showToast(text));
            return;
        }
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(text)) {
            try {
                // Looper.prepare() throws a RuntimeException if the calling thread already has a
                // Looper, which is always true on the main thread. The main thread therefore
                // always takes the catch branch and reuses mToast.
                Looper.prepare();
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                Looper.loop();
            } catch (RuntimeException e) {
                if (!TextUtils.isEmpty(text)) {
                    // Created on first use with LENGTH_SHORT. A later showLongToast that reuses
                    // this toast keeps the short duration, because only the text is replaced.
                    if (mToast == null) {
                        mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(text);
                    }
                    mToast.show();
                }
            }
        }
    }

    public void showDebugToast(String text) {
        String isUse = "";
        if (isUse.equals("debug")) {
            if (!TextUtils.isEmpty(text)) {
                try {
                    Looper.prepare();
                    Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                    Looper.loop();
                } catch (Exception e) {
                    if (!TextUtils.isEmpty(text)) {
                        if (mToast == null) {
                            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(text);
                        }
                        mToast.show();
                    }
                }
            }
        }
    }

    /**
     * 长时间显示Toast提示(来自String)
     **/
    public void showLongToast(String text) {
        // Goes through the private two-argument showToast with LENGTH_LONG.
        showToast(text, Toast.LENGTH_LONG);
    }

    /**
     * 按指定时长显示Toast提示(来自String)
     **/
    private void showToast(String text, int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> showToast(text, duration));
            return;
        }
        try {
            Looper.prepare();
            Toast.makeText(this, text, duration).show();
            Looper.loop();
        } catch (Exception e) {
            if (!TextUtils.isEmpty(text)) {
                // A toast created here keeps this call's duration. Later short toasts that reuse
                // it show for this duration too, since setText does not change it.
                if (mToast == null) {
                    mToast = Toast.makeText(this, text, duration);
                } else {
                    mToast.setText(text);
                }
                mToast.show();
            }
        }
    }

    /**
     * Non-cancelable variant; null or empty content is replaced by the R.string.mj_loading text
     * before the three-argument overload is called.
     */
    public void showDialog(String content) {
        if (TextUtils.isEmpty(content)) {
            content = mContext.getResources().getString(R.string.mj_loading);
            showDialog(content, false, null);
        } else {
            showDialog(content, false, null);
        }

    }

    /**
     * Cancelable variant of the same substitution; cancelListener is handed to the dialog so a
     * cancel can be observed.
     */
    public void showDialog(String content, DialogInterface.OnCancelListener cancelListener) {
        if (TextUtils.isEmpty(content)) {
            content = mContext.getResources().getString(R.string.mj_loading);
            showDialog(content, true, cancelListener);
        } else {
            showDialog(content, true, cancelListener);
        }

    }

    /**
     * Dismisses the text progress dialog first so the two loading dialogs do not overlap. The gif
     * dialog is rebuilt unless it is already showing, and nothing is shown while the activity is
     * finishing.
     */
    public void showGifDialog() {
        this.dismissDialog();
        if (mLoadDialog.isShowing() == false) {
            mLoadDialog = null;
            mLoadDialog = new LoadProgressDialog(this);
        }
        mLoadDialog.setCancelable(false);
        if (!this.isFinishing()) {
            mLoadDialog.show();
        }
    }

    /**
     * Dismisses only a showing gif dialog and only while the activity is not finishing.
     */
    public void dismissGifDialog() {
        if (!this.isFinishing()) {
            if (mLoadDialog != null && mLoadDialog.isShowing()) {
                mLoadDialog.dismiss();
            }
        }
    }

    /**
     * Follows the same pattern as showGifDialog: dismiss the text dialog, rebuild the download
     * dialog unless it is showing, make it non-cancelable and show it unless the activity is
     * finishing.
     */
    public void showDowndLoadDialog() {
        this.dismissDialog();
        if (mDownloadProgressDialog.isShowing() == false) {
            mDownloadProgressDialog = null;
            mDownloadProgressDialog = new DownloadProgressDialog(this);
        }
        mDownloadProgressDialog.setCancelable(false);
        if (!this.isFinishing()) {
            mDownloadProgressDialog.show();
        }
    }

    /**
     * Forwards the progress value to the download dialog's setMessage(int) and does nothing while
     * the field is null.
     */
    public void setDowndLoadDialog(int progress) {
        if (mDownloadProgressDialog != null) {
            mDownloadProgressDialog.setMessage(progress);
        }
    }

    public void dismissDowndLoadDialog() {
        if (!this.isFinishing()) {
            if (mDownloadProgressDialog != null && mDownloadProgressDialog.isShowing()) {
                mDownloadProgressDialog.dismiss();
            }
        }
    }

    public void showDialog(String content, boolean isDialogCancel, DialogInterface.OnCancelListener cancelListener){
        if (mDialog == null) {
            mDialog = new CPProgressDialog(this);
            mDialog.setMessage("");
            mDialog.show();
        } else {
            // Dismissing before the isShowing check means the old instance is replaced in most
            // cases. It survives only when dismissDialog skipped the dismiss because the activity
            // is finishing, and then show() below is skipped as well.
            this.dismissDialog();
            if (mDialog.isShowing() == false) {
                mDialog = null;
                mDialog = new CPProgressDialog(this);
            }
            if (!TextUtils.isEmpty(content)) {
                mDialog.setMessage(content);
            } else {
                mDialog.setMessage("");
            }
            mDialog.setCancelable(isDialogCancel);
            mDialog.setOnCancelListener(cancelListener);
            if (!this.isFinishing()) {
                mDialog.show();
            }

        }
    }

    /**
     * Dismisses only a showing dialog and only while the activity is not finishing.
     */
    public void dismissDialog() {
        if (!this.isFinishing()) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * The platform calls this two-argument overload only for activities declared with
     * persistableMode persistAcrossReboots; the one-argument save path does not set isFinshBack.
     */
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        this.isFinshBack = true;
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * 未拥有权限时请求权限
     */
    public void requestPermission(String[] perms , String context ,int requestCode) {
        // Asks only when at least one of perms is missing. context is the rationale text
        // EasyPermissions shows, and the result returns through onRequestPermissionsResult with
        // requestCode.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, context,
                    requestCode, perms);
        }

    }

    public void requestFristPermission(String[] perms , String context ,int requestCode) {
            // Behaves the same as requestPermission.
            if (!EasyPermissions.hasPermissions(this, perms)) {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(this, context,
                        requestCode, perms);
            }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what makes onPermissionsGranted and onPermissionsDenied
        // fire for requests made through it.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * No action on grant here; subclasses can override to react.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * For a known request code, picks the rationale and title used by the settings dialog and
     * shows a short denial toast; other codes leave both strings empty and show no toast.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Some permissions have been denied
        StringBuffer sb = new StringBuffer();
        for (String str : perms) {
            sb.append(str);
            sb.append("\n");
        }
        sb.replace(sb.length() - 2, sb.length(), "");


        String contextr = "";
        String title = "";
        switch (requestCode) {
            case 112:
                contextr = mContext.getResources().getString(R.string.toast_android_permissions_on_camera);
                title = mContext.getResources().getString(R.string.toast_android_permissions_title_camera);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_android_permissions_off_camera), Toast.LENGTH_SHORT).show();
                break;
            case 113:
                contextr = mContext.getResources().getString(R.string.toast_android_permissions_on_record);
                title = mContext.getResources().getString(R.string.toast_android_permissions_title_record);
                Toast.makeText(this, mContext.getResources().getString(R.string.toast_android_permissions_off_record), Toast.LENGTH_SHORT).show();
                break;
            case 115:
                contextr = mContext.getResources().getString(R.string.toast_android_permissions_on_read);
                title = mContext.getResources().getString(R.string.toast_android_permissions_title_read);
                Toast.makeText(this, mContext.getResources().getString(R.string.toast_android_permissions_off_read), Toast.LENGTH_SHORT).show();
                break;
            case 116:
                contextr = mContext.getResources().getString(R.string.toast_android_permissions_on_position);
                title = mContext.getResources().getString(R.string.toast_android_permissions_title_position);
                Toast.makeText(this, mContext.getResources().getString(R.string.toast_android_permissions_off_position), Toast.LENGTH_SHORT).show();
                break;
            case 117:
                contextr = mContext.getResources().getString(R.string.toast_android_permissions_on_read_camera);
                title = mContext.getResources().getString(R.string.toast_android_permissions_title_read_camera);
                Toast.makeText(this, mContext.getResources().getString(R.string.toast_android_permissions_off_read_camera), Toast.LENGTH_SHORT).show();
                break;

        }
        // A permanently denied permission can no longer be requested from the app, so the user is
        // sent to the app settings screen with the chosen rationale and title.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            if (requestCode != 0) {
                new AppSettingsDialog.Builder(this).setRationale(contextr).setTitle(title)
                        .setPositiveButton(mContext.getResources().getString(R.string.toast_android_permissions_ok))
                        .setNegativeButton(mContext.getResources().getString(R.string.toast_android_permissions_no))
                        .build().show();
            }
        }
    }
}
