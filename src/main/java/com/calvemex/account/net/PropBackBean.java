/*
 * Property query data; Gson fills value from the same-named JSON field.
 */
package com.calvemex.account.net;

public class PropBackBean {
    public String value;
}
