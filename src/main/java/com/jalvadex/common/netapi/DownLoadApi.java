/*
 * Declares Rx Retrofit calls to upload multipart parts to the member upload path and to download
 * from any full URL, where @Streaming lets the body be read without first buffering it whole in
 * memory.
 */
package com.jalvadex.common.netapi;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface DownLoadApi {

    @Multipart
    @POST("/member/upload")
    Observable<ResponseBody> uploadFile(@PartMap() Map<String, RequestBody> params);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);

}
