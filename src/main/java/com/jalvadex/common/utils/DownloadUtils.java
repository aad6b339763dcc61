package com.jalvadex.common.utils;

import com.jalvadex.common.content.RunningContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.Subscriber;

/**
 * Downloads one of the user's files from the server into a local path. The server answers with
 * the file's bytes, or with a JSON error such as {"err_code":20008} when it holds none.
 */
public class DownloadUtils {

    private final String baseUrl;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    public DownloadUtils(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Emits true once the file is written to targetFile, false when the server has no file. */
    public Observable<Boolean> download(final String path, final String targetFile) {
        // The request runs on the subscribing thread because execute blocks, so subscribe on a
        // worker.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Request request = new Request.Builder()
                        .addHeader("Authorization", RunningContext.getToken())
                        .url(baseUrl + path)
                        .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("path", path).build())
                        .build();
                // try-with-resources closes the response on every branch, errors included.
                try (Response response = okHttpClient.newCall(request).execute()) {
                    String type = response.header("Content-Type", "");
                    // A JSON body is an error object even with a 2xx status, so it is never
                    // written as the file.
                    if (!response.isSuccessful() || type.startsWith("application/json")) {
                        LogUtil.d("DownloadUtils", path + " -> " + response.body().string());
                        subscriber.onNext(false);
                    } else {
                        File file = new File(targetFile);
                        file.getParentFile().mkdirs();
                        // An existing file is overwritten; if the read fails, the partial file
                        // stays and onError is raised.
                        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                            byte[] buf = new byte[2048];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                        }
                        subscriber.onNext(true);
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    // Network, HTTP and write failures all end here instead of onCompleted.
                    subscriber.onError(e);
                }
            }
        });
    }
}
