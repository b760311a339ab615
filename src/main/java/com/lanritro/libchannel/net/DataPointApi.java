/*
 * Declares a deprecated Retrofit POST that uploads a raw request body to a log endpoint.
 */
package com.lanritro.libchannel.net;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

@Deprecated
public interface DataPointApi {
    @POST("ximu/action/api/log/iceFireDefense")
    Call<String> uploadAnalysisPoint(@Body RequestBody param);
}
