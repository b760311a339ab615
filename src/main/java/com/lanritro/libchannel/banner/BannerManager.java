/*
 * Eager singleton that wraps a Retrofit client for the banner service at BuildConfig.BASE_URL,
 * using Gson, 2-second timeouts and full body logging. fetchBannerList asynchronously requests the
 * banner list for the game id and stores the result in InitUtil. showBannerDialog opens a
 * BannerDialog and passes it an autoShow flag.
 */
package com.lanritro.libchannel.banner;

import android.app.FragmentManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.lanritro.libchannel.BuildConfig;
import com.lanritro.libchannel.InitUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BannerManager {

    private static final BannerManager INSTANCE = new BannerManager();
    private BannerApi api;
    private Retrofit mRetrofit;

    private BannerManager(){
        // createRetrofit must run first, because createApi builds the API from mRetrofit.
        createRetrofit();
        createApi();
    }

    public static BannerManager getInstance(){
        return INSTANCE;
    }

    private void createRetrofit(){
        mRetrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder()
                                .connectTimeout(2000, TimeUnit.MILLISECONDS)
                                .readTimeout(2000, TimeUnit.MILLISECONDS)
                                .writeTimeout(2000, TimeUnit.MILLISECONDS)
                                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                                .build()
                        )
                .build();
    }

    private void createApi(){
        api = mRetrofit.create(BannerApi.class);
    }

    public void fetchBannerList(){
        Call<BannerResponse> call = api.getBannerList(BuildConfig.GAME_ID);
        call.enqueue(new Callback<BannerResponse>() {
            @Override
            public void onResponse(@NonNull Call<BannerResponse> call, @NonNull Response<BannerResponse> response) {
                // A successful body with code 200 stores resp.data, and a null body or any other
                // code clears the list to null. A non-2xx status or a network failure leaves the
                // previous list unchanged.
                if(response.isSuccessful()){
                    BannerResponse resp = response.body();
                    if(resp != null && resp.code == 200){
                        InitUtil.getInstance().setBannerList(resp.data);
                    }
                    else{
                        InitUtil.getInstance().setBannerList(null);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<BannerResponse> call, @NonNull Throwable t) {
            }
        });
    }

    public void showBannerDialog(FragmentManager fragmentManager, boolean autoShow){
        BannerDialog dialog = new BannerDialog();
        Bundle bundle = new Bundle();
        // The flag is passed to the dialog under the key "autoShow"; the dialog is shown with the
        // tag "BannerDialog".
        bundle.putBoolean("autoShow", autoShow);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "BannerDialog");
    }

}
