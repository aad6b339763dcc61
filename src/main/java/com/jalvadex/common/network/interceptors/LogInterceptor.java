package com.jalvadex.common.network.interceptors;

/**
 * The log tag that device/network code writes to LogUtil under, so the app log can be filtered by it.
 */
public class LogInterceptor {

    /**
     * Log filters match on this exact text, so renaming it changes what existing filters catch.
     */
    public static final String TAG = "LogInterceptor";
}
