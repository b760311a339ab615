/*
 * GetBindAccountUtil stores each non-null field in InitUtil under the queried uid.
 */
package com.calvemex.account.net;

public class BindAccountBean {
    public String phone;
    public String openid;
}
