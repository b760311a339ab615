/*
 * Login reply data; Gson fills uid and phone from JSON fields of the same names.
 */
package com.calvemex.account.net;

public class LoginBackBean {
    public long uid;
    public String phone;
}
