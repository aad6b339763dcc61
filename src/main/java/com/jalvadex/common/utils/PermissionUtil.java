/*
 * Checks camera and storage permissions through EasyPermissions and requests whatever is missing,
 * returning true when it started a request.
 */
package com.jalvadex.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.jalvadex.common.R;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionUtil {

    /**
     * 检查权限
     *
     * @return 是否发起权限请求
     */
    public static boolean isShouldPermissionStorage(Activity activity, Context mContext) {
        boolean isRequest = false;
        // When both groups are missing, all three permissions are requested together with code
        // 117, and a toast shows the same rationale text. EasyPermissions passes the request code
        // back to the activity's result callbacks.
        if (!EasyPermissions.hasPermissions(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE) &&
                !EasyPermissions.hasPermissions(mContext, Manifest.permission.CAMERA)) {
            isRequest = true;
            EasyPermissions.requestPermissions(activity, mContext.getString(R.string.toast_android_permissions_on_read_camera), 117
                    , android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_android_permissions_on_read_camera), Toast.LENGTH_SHORT).show();
        } else if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.CAMERA)) {
            isRequest = true;
            EasyPermissions.requestPermissions(activity, mContext.getString(R.string.toast_android_permissions_on_camera), 112, Manifest.permission.CAMERA);
        } else if (!EasyPermissions.hasPermissions(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            isRequest = true;
            EasyPermissions.requestPermissions(activity, mContext.getString(R.string.toast_android_permissions_on_read), 115, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return isRequest;
    }

}
