package com.jalvadex.common.network.interceptors;

import com.jalvadex.common.utils.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp interceptor that writes each request (method and URL) and its reply (code, time and
 * the first part of the body) to LogUtil under TAG. Other device/network code logs under the
 * same TAG so the app log can be filtered by it.
 */
public class LogInterceptor implements Interceptor {

    public static final String TAG = "LogInterceptor";

    private static final long MAX_BODY_LOG = 4096;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        LogUtil.d(TAG, "--> " + request.method() + " " + request.url());
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            LogUtil.e(TAG, "<-- failed " + request.url() + ": " + e.getMessage());
            throw e;
        }
        long took = System.currentTimeMillis() - start;
        String body = response.peekBody(MAX_BODY_LOG).string();
        LogUtil.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + took + "ms) " + body);
        return response;
    }
}
