/*
 * Sends analytics events as fire-and-forget HTTP POSTs through one OkHttp client that is built
 * when the class loads. Each public upload helper ends in uploadAnalysisString, which puts the
 * event fields in a plain-text body and adds shared device, session and account fields as URL
 * query parameters. The static startTime and channelType are read on every request, so values set
 * later only affect later events.
 */
package com.lanritro.libchannel;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class DataPoint {

    private static final boolean sendData = true;
    /**
     * Fixed endpoint; the common fields from commonUrlBuild are appended to it as a query string.
     */
    private static final String BASE_ANALYSIS_URL = "https://log.example/ximu/action/api/log/ice_fire";
    public static long startTime;
    public static String channelType;
    /**
     * Shared by all uploads so that requests reuse one connection pool and dispatcher.
     */
    private static OkHttpClient client;


    //get http client
    static {
        client = getHttpClient();
    }

    /**
     * Each timeout is 3 seconds; the interceptor is set to NONE, so it logs nothing.
     */
    private static OkHttpClient getHttpClient(){
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return new OkHttpClient.Builder()
                .connectTimeout(3000,TimeUnit.MILLISECONDS)
                .readTimeout(3000,TimeUnit.MILLISECONDS)
                .writeTimeout(3000,TimeUnit.MILLISECONDS)
                .addInterceptor(interceptor)
                .build();
    }

    /**
     * Adds ten query parameters; uid and startTime are turned into text by concatenation, and
     * uploadTime is read when the URL is built, not when the request completes.
     */
    private static void commonUrlBuild(HttpUrl.Builder builder){
        builder.addQueryParameter("ver", String.valueOf(BuildConfig.VERSION_CODE));
        builder.addQueryParameter("deviceType", "Android");
        builder.addQueryParameter("hsman", Build.MANUFACTURER);
        builder.addQueryParameter("hstype", Build.MODEL);
        builder.addQueryParameter("channel", channelType);
        builder.addQueryParameter("uid", ""+ InitUtil.getInstance().getUid());
        builder.addQueryParameter("gameStartTime", ""+startTime);
        builder.addQueryParameter("uploadTime", ""+System.currentTimeMillis());
        builder.addQueryParameter("phone", InitUtil.getInstance().getAccount());
        builder.addQueryParameter("wechatId", InitUtil.getInstance().getWxOpenId());
    }

    //传3个参数 其它传-1
    public static void uploadAnalysisThreePara(int astype, int asfrom, int asaction){
        // For example, uploadAnalysisOnePara(5) sends the body "astype=5&asfrom=-1&asaction=-1".
        uploadAnalysisString("astype=" + astype + "&asfrom=" + asfrom + "&asaction=" + asaction);
        Log.d("datapoint", astype+"   "+asfrom+"   "+asaction);
    }
    public static void uploadAnalysisTwoPara(int astype, int asaction){
        uploadAnalysisThreePara(astype, -1, asaction);
    }
    public static void uploadAnalysisOnePara(int astype){
        uploadAnalysisThreePara(astype, -1, -1);
    }

    private static void uploadAnalysisString(String param){
        // The event fields travel in the body, while the device fields travel in the URL.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), param);
        Request.Builder builder = new Request.Builder();
        HttpUrl.Builder urlBuilder = HttpUrl.get(BASE_ANALYSIS_URL).newBuilder();
        commonUrlBuild(urlBuilder);
        HttpUrl url = urlBuilder.build();
        Request request = builder.url(url)
                .post(body)
                .build();
        // enqueue runs the call on OkHttp's own threads, so this method returns at once and a
        // network failure is silently dropped.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the response releases its connection back to the pool even though the
                // body is never read.
                response.close();
            }
        });
    }
}
