package com.calvemex.account;

/**
 * Reply of the account server: code 200 means success, msg explains any other code.
 */
public class Result<T> {
    public int code;
    public String msg;
    public T data;
}
