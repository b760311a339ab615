package com.lanritro.libchannel.pay;

import android.app.Activity;
import android.content.Intent;

public interface IPayManager {
    void startPay(Activity activity, PayItem item);

    /**
     * Returns whether the result belonged to a payment and was handled.
     */
    boolean dispatchActivityResult(int requestCode, int resultCode, Intent data);
}
