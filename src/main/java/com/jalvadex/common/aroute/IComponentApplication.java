package com.jalvadex.common.aroute;

import android.app.Application;

import com.jalvadex.common.BaseApplication;

/**
 * Start-up hook of a module. PTCApplication instantiates every class named in
 * ModuleConfig.MODULESLIST and calls onCreate with the running application.
 */
public interface IComponentApplication {

    /**
     * Receives the running application at start-up, once for each module listed in ModuleConfig.
     */
    void onCreate(BaseApplication application);

    Application getAppliaction();
}
