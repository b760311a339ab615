/*
 * For each result it handles, PayManager calls exactly one of these.
 */
package com.lanritro.libchannel.pay;

public interface IPayResult {
    void onPaySuccess();

    void onPayFailed();
}
