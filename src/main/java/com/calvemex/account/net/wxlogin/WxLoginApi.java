/*
 * The reply is TicketBean itself, without the Result wrapper that the account endpoints use.
 */
package com.calvemex.account.net.wxlogin;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WxLoginApi {
    @GET("ticket/getticket")
    Call<TicketBean> getWxCodeTicket(@Query("access_token") String access_token, @Query("type") String type);
}
