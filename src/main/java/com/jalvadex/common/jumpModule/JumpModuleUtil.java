/*
 * Chooses which entry screen to open through ARouter by matching the running application's package
 * name, and derives a provider authority string from that same package name.
 */
package com.jalvadex.common.jumpModule;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mob.tools.utils.DeviceHelper;

public class JumpModuleUtil {
    /**
     * 跳转到module的入口函数
     **/
    public static void jumpToModuleMain() {
        // Only exact package names match; checks run in order, and any package not listed falls
        // through to /appNew/MainActivity.
        if (DeviceHelper.getApplication().getPackageName().equals("com.jalvadex.user")) {
            ARouter.getInstance()
                    .build("/user/UserMainActivity")
                    .navigation();
        } else if (DeviceHelper.getApplication().getPackageName().equals("com.jalvadex.appar")) {
            ARouter.getInstance()
                    .build("/apPar/ApParMainActivity")
                    .navigation();
        } else if (DeviceHelper.getApplication().getPackageName().equals("com.jalvadex.devicesetting")) {
            ARouter.getInstance()
                    .build("/deviceSetting/DeviceSettingMainActivity")
                    .navigation();
        } else if (DeviceHelper.getApplication().getPackageName().equals("com.example.livestream")) {
            ARouter.getInstance()
                    .build("/livestream/LivestreamMainActivity")
                    .navigation();
        } else if (DeviceHelper.getApplication().getPackageName().equals("com.example.playback")) {
            ARouter.getInstance()
                    .build("/playback/PlaybackMainActivity")
                    .navigation();
        } else {
            ARouter.getInstance().build("/appNew/MainActivity").navigation();
        }
    }

    public static String getAuthorityStr() {
        // Appends .provider to the package name, e.g. com.jalvadex.user gives
        // com.jalvadex.user.provider, so each app gets its own authority.
        String str = DeviceHelper.getApplication().getPackageName() + ".provider";
        return str;
    }
}
