/*
 * Reply of WxLoginApi.getWxCodeTicket, mapped directly rather than wrapped in Result.
 */
package com.calvemex.account.net.wxlogin;

public class TicketBean {
    public String ticket;
}
