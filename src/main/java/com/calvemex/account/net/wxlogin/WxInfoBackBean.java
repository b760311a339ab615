/*
 * Data of AccountApi.getWxUserInfo: the account uid and WeChat openid.
 */
package com.calvemex.account.net.wxlogin;

public class WxInfoBackBean {
    public long uid;
    public String openid;
}
