/*
 * Data of AccountApi.getWxToken; Gson fills accessToken by field name.
 */
package com.calvemex.account.net.wxlogin;

public class TokenBean {
    public String accessToken;
}
