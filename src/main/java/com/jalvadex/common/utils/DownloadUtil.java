/*
 * Posts an empty multipart form to a path on the app's base URL and parses the reply as JSON. When
 * err_code is 0, it writes the reply bytes to a file named after the last path segment. The OkHttp
 * callback runs off the main thread and only sends messages; the Handler turns DOWNLOAD_FAIL,
 * ONFILE and DOWNLOAD_SUCCESS into calls on the listener saved by the latest download call. The
 * first getInstance call should come from a thread with a Looper, because the Handler is built
 * with the instance.
 */
package com.jalvadex.common.utils;

import android.os.Handler;
import android.os.Message;

import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.RunningContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;
    // 下载失败
    public static final int DOWNLOAD_FAIL = 0;
    /**
     * Sent when the server answers err_code 20008; the handler maps it to onLoadFile.
     */
    public static final int ONFILE = 1;
    // 下载成功
    public static final int DOWNLOAD_SUCCESS = 2;
    /**
     * Replaced on every download call, so replies to an earlier call still in flight go to the
     * newest listener.
     */
    OnDownloadListener listener;

    public static DownloadUtil getInstance() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {

        okHttpClient = new OkHttpClient();
    }

    /**
     * @param url      下载连接
     * @param saveDir  储存下载文件的目录
     * @param listener 下载监听
     */
    public void download(final String url, final String saveDir, OnDownloadListener listener) {
        this.listener = listener;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        MultipartBody requestBody = builder
                .build();

        // Authorization carries the access token, or an empty string when no login info exists;
        // the URL is Content.BaseUrl followed by url as given.
        Request request = new Request.Builder()
                .addHeader("enctype", "multipart/form-data")
                .addHeader("Authorization", RunningContext.getLoginTelInfo() == null ? "" : RunningContext.getLoginTelInfo().getAccessToken())
                .url(Content.BaseUrl + url)
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            private JSONObject jsonObject;

            @Override
            public void onFailure(Call call, IOException e) {
                // Connection and I/O failures end as onDownloadFailed through the handler.
                Message message = Message.obtain();
                message.what = DOWNLOAD_FAIL;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read fully as bytes here and reused below for writing the file.
                byte[] bodyBytes = response.body().bytes();
                // The body must be UTF-8 JSON; anything that fails to parse goes to the
                // JSONException branch and reports failure.
                String response1 = new String(bodyBytes, "UTF-8");
                LogUtil.i("zxcxza", "onResponse: " + response1);
                try {
                    jsonObject = new JSONObject(response1);
                    // optInt returns 0 when err_code is absent or not a number, so such a reply
                    // takes the file-writing path.
                    int err_code = jsonObject.optInt("err_code");
                    // err_code 0 and 20008 send their own message; other codes and JSON errors
                    // report a failure.
                    switch (err_code) {
                        case 0:
                            InputStream is = null;
                            byte[] buf = new byte[2048];
                            int len = 0;
                            FileOutputStream fos = null;
                            // 储存下载文件的目录
                            String savePath = isExistDir(saveDir);
                            try {
                                is = new ByteArrayInputStream(bodyBytes);
                                response.body().contentLength();
                                // For url "/file/get/report.pdf" the file is savePath/report.pdf,
                                // and an existing file with that name is overwritten.
                                File file = new File(savePath, getNameFromUrl(url));
                                fos = new FileOutputStream(file);
                                long sum = 0;
                                // Copies the same bytes that were parsed as JSON, in chunks of
                                // 2048 bytes.
                                while ((len = is.read(buf)) != -1) {
                                    fos.write(buf, 0, len);
                                    sum += len;
                                }
                                fos.flush();
                                // 下载完成

                                Message message = Message.obtain();
                                message.what = DOWNLOAD_SUCCESS;
                                // The absolute path travels in msg.obj and reaches
                                // onDownloadSuccess as its argument.
                                message.obj = file.getAbsolutePath();
                                mHandler.sendMessage(message);
                            } catch (Exception e) {
                                Message message = Message.obtain();
                                message.what = DOWNLOAD_FAIL;
                                mHandler.sendMessage(message);
                            } finally {
                                try {
                                    if (is != null)
                                        is.close();
                                } catch (IOException e) {
                                }
                                try {
                                    if (fos != null)
                                        fos.close();
                                } catch (IOException e) {
                                }
                            }
                            break;
                        case 20008:
                            Message message = Message.obtain();
                            message.what = ONFILE;
                            mHandler.sendMessage(message);
                            break;
                        default:
                            mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
                }
            }

        });
    }

    /**
     * @param url
     * @return 从下载连接中解析出文件名
     */
    private String getNameFromUrl(String url) {
        // Returns everything after the last slash: "a/b/c.txt" gives "c.txt". With no slash,
        // lastIndexOf is -1 and the whole url is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * 创建下载目录并返回其绝对路径
     *
     * @param saveDir
     * @return
     * @throws IOException
     */
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(saveDir);
        // mkdirs returns false when the directory already exists or cannot be made; createNewFile
        // is then tried on the same path and does nothing if something is already there. The path
        // is returned either way.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();
        return savePath;
    }

    /**
     * new Handler() binds to the Looper of the thread that creates the singleton, and the listener
     * methods run there; unknown what values are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case DOWNLOAD_FAIL:
                    listener.onDownloadFailed();
                    break;
                case ONFILE:
                    listener.onLoadFile();
                    break;
                case DOWNLOAD_SUCCESS:
                    listener.onDownloadSuccess((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * onLoadFile corresponds to err_code 20008; the other two methods report the saved file path
     * or a failure.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(String string);

        /**
         * 下载失败
         */
        void onDownloadFailed();

        void onLoadFile();
    }
}
