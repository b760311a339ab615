/*
 * Builds one Retrofit client lazily on the first call, then queues an asynchronous request for the
 * uid read at call time. The callback writes a non-null phone and openid into InitUtil; a field
 * left null by the server does not clear the stored value.
 */
package com.calvemex.account.net;

import com.calvemex.account.Constants;
import com.calvemex.account.Result;
import com.lanritro.libchannel.InitUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Asks the account server which phone and WeChat account are bound to the stored uid and keeps
 * them in InitUtil. Failures keep what is stored.
 */
public class GetBindAccountUtil {

    private static AccountApi api;

    public static void getBindAccount() {
        // Built on the first call and reused by every later one.
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(AccountApi.class);
        }
        // Captured before the request, so the reply is stored under the uid that was queried even
        // if the stored user changes in the meantime.
        final long uid = InitUtil.getInstance().getUid();
        api.getBindAccount(uid).enqueue(new Callback<Result<BindAccountBean>>() {
            @Override
            public void onResponse(Call<Result<BindAccountBean>> call, Response<Result<BindAccountBean>> response) {
                Result<BindAccountBean> body = response.body();
                // Retrofit gives a null body for an HTTP error status, so those replies end here
                // too.
                if (body == null || body.code != 200 || body.data == null) {
                    return;
                }
                if (body.data.phone != null) {
                    // initUserInfo also rewrites the uid, here with the same value.
                    InitUtil.getInstance().initUserInfo(body.data.phone, uid);
                }
                if (body.data.openid != null) {
                    InitUtil.getInstance().initWxUserInfo(body.data.openid, uid);
                }
            }

            @Override
            public void onFailure(Call<Result<BindAccountBean>> call, Throwable t) {
            }
        });
    }
}
