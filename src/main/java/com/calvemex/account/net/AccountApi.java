/*
 * Retrofit declarations of the account server's endpoints, resolved against the base URL the
 * builder supplies; each reply is wrapped in Result, with a data type that differs per call.
 * FormUrlEncoded calls send their fields in the POST body, and GET calls send query parameters.
 */
package com.calvemex.account.net;

import com.calvemex.account.Result;
import com.calvemex.account.net.wxlogin.TokenBean;
import com.calvemex.account.net.wxlogin.WxInfoBackBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AccountApi {
    @POST("account/visitor/token")
    Call<Result<String>> visitorRegisterToken();

    @FormUrlEncoded
    @POST("account/visitor/login")
    Call<Result<LoginBackBean>> visitorLogin(@Field("gameId") String gameId, @Field("uuid") String uuid, @Field("token") String token);

    @FormUrlEncoded
    @POST("account/code")
    Call<Result<String>> getCode(@Field("phone") String phone, @Field("gameId") String gameId);

    /**
     * A null password is left out of the form.
     */
    @FormUrlEncoded
    @POST("account/login")
    Call<Result<LoginBackBean>> login(@Field("phone") String phone, @Field("password") String password, @Field("code") String code, @Field("type") int type, @Field("gameId") String gameId);

    @GET("account/wx/token")
    Call<Result<TokenBean>> getWxToken(@Query("gameId") String gameId);

    @GET("account/wx/userinfo")
    Call<Result<WxInfoBackBean>> getWxUserInfo(@Query("gameId") String gameId, @Query("code") String authCode);

    /**
     * Returns one string value in PropBackBean for the given uid, gameId and key.
     */
    @GET("game/property")
    Call<Result<PropBackBean>> queryAllThing(@Query("uid") long uid, @Query("gameId") String gameId, @Query("key") String key);

    /**
     * GetBindAccountUtil calls this with the uid stored in InitUtil.
     */
    @GET("account/bind")
    Call<Result<BindAccountBean>> getBindAccount(@Query("uid") long uid);
}
