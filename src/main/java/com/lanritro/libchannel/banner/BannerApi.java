/*
 * Returns BannerResponse directly, not the account Result wrapper.
 */
package com.lanritro.libchannel.banner;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BannerApi {
    @GET("banner/list")
    Call<BannerResponse> getBannerList(@Query("gameId") String gameId);
}
