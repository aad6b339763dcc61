/*
 * Declares one Retrofit multipart call that posts image parts to the process-image endpoint,
 * passing boundary and content-type as explicit headers and returning a plain Call instead of an
 * Observable.
 */
package com.jalvadex.common.netapi;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface BrainFrameApi {

    @Multipart
    @POST("/dev/stickereye/process-image")
    Call<ResponseBody> processImage(@Header("boundary") String boundary, @Header("content-type") String type,
                                    @PartMap() Map<String, RequestBody> params);

}
