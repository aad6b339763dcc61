package com.jalvadex.common.utils;

import android.content.Context;

import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.RunningContext;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files to POST /member/upload as multipart form data; the server answers
 * {"err_code":0,"err_msg":"","data":<reference of what was stored>}.
 */
public class FileUploadUtils {

    /**
     * Every part is sent as raw bytes; the server gets the file name but no real type.
     */
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");
    private static final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * The token is read per request, so a new login applies to the next upload.
     */
    private static Request request(MultipartBody body) {
        return new Request.Builder()
                .addHeader("Authorization", RunningContext.getToken())
                .url(Content.BaseUrl + "/member/upload")
                .post(body)
                .build();
    }

    /**
     * The part name is set by the caller: "file" for one image, repeated "files" for a list,
     * "file1" and "file2" for key and certificate.
     */
    private static void addFile(MultipartBody.Builder builder, String part, String path) {
        File file = new File(path);
        builder.addFormDataPart(part, file.getName(), RequestBody.create(OCTET, file));
    }

    /** Uploads one image; the reply's data is the image's URL. */
    public static void uploadImg(String path, Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addFile(builder, "file", path);
        // enqueue: the callback runs on an OkHttp thread, not the main thread.
        okHttpClient.newCall(request(builder.build())).enqueue(callback);
    }

    /** Uploads several images at once; the reply's data lists their tokens. */
    public static void uploadImgList(Context context, List<String> paths, Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String path : paths) {
            addFile(builder, "files", path);
        }
        okHttpClient.newCall(request(builder.build())).enqueue(callback);
    }

    /** Uploads the user's client key and certificate with its fingerprint; true when stored. */
    public static boolean upFile(String keyPath, String crtPath, String fingerprint) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addFile(builder, "file1", keyPath);
        addFile(builder, "file2", crtPath);
        builder.addFormDataPart("fingerprint", fingerprint);
        // Blocking call; keep it off the main thread.
        try (Response response = okHttpClient.newCall(request(builder.build())).execute()) {
            // A missing err_code counts as -1, so only an explicit 0 succeeds; a body that is not
            // JSON ends in the catch.
            return new JSONObject(response.body().string()).optInt("err_code", -1) == 0;
        } catch (Exception e) {
            LogUtil.e("FileUploadUtils", "upFile: " + e);
            return false;
        }
    }
}
