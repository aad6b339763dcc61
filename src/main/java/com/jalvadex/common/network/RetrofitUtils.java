package com.jalvadex.common.network;

import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.network.interceptors.TokenInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared Retrofit client for the app REST API (Content.BaseUrl). Every request carries
 * "Authorization: <Cognito access JWT>" and "deviceId: <PTCApplication.uniqueId>"; replies then
 * pass TokenInterceptor (re-auth on 10003, logout codes).
 */
public class RetrofitUtils {

    private static RetrofitUtils instance;

    private final Retrofit retrofit;

    private RetrofitUtils() {
        // Interceptors run in the order added, so TokenInterceptor sees the request with the
        // headers already set.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new TokenInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(Content.BaseUrl + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static synchronized RetrofitUtils getInstance() {
        // Built on first use; synchronized so concurrent first calls share one instance.
        if (instance == null) {
            instance = new RetrofitUtils();
        }
        return instance;
    }

    /**
     * Called after the app language changes: drops the current client so the next request
     * builds a fresh one (new connections, current settings).
     */
    public static synchronized void chnageRetrofitByEnlish() {
        // Services already created keep the old client; only later create calls use the new one.
        instance = null;
    }

    /**
     * Every service made here shares this client's headers, timeouts and token handling.
     */
    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /** Adds the auth and device headers, replacing any already set. */
    private static class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Read on every request, so a refreshed token applies without rebuilding the client.
            String token = RunningContext.getToken();
            String deviceId = PTCApplication.uniqueId == null ? "" : PTCApplication.uniqueId;
            // header() replaces existing values. Null becomes empty because OkHttp rejects null
            // header values.
            Request request = chain.request().newBuilder()
                    .header("Authorization", token == null ? "" : token)
                    .header("deviceId", deviceId)
                    .build();
            return chain.proceed(request);
        }
    }
}
