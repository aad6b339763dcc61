/*
 * Callbacks reporting permission results: granted, granted with a list, or denied with a list.
 */
package com.jalvadex.common.interfaceclass;

import java.util.List;

public interface PermissionListener {


    void onGranted();

    void onGranted(List<String> grantedPermission);

    void onDenied(List<String> deniedPermission);

}
