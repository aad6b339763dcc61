package com.jalvadex.common.aroute;

/**
 * Modules whose IComponentApplication is started by PTCApplication.
 */
public class ModuleConfig {

    /**
     * Fully qualified class names; each must implement IComponentApplication.
     */
    public static String[] MODULESLIST = {
            "com.jalvadex.portablecamera.AppNewAplicationLike",
            "com.jalvadex.appar.ApParApplicationLike"
    };
}
