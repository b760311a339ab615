/*
 * startPay launches the billing activity with the item's name and RMB price as extras. The host
 * activity has to forward onActivityResult to dispatchActivityResult, which matches the fixed
 * request code and turns the result code into exactly one IPayResult callback.
 */
package com.lanritro.libchannel;

import android.app.Activity;
import android.content.Intent;

import com.channel.sdk.PayActivity;
import com.lanritro.libchannel.pay.IPayManager;
import com.lanritro.libchannel.pay.IPayResult;
import com.lanritro.libchannel.pay.PayItem;

/**
 * Opens the channel's billing screen for an item and reports its answer: RESULT_OK is paid,
 * anything else is not.
 */
public class PayManager implements IPayManager {

    public static final int REQUEST_CODE = 1001;
    private final IPayResult payResult;

    public PayManager(IPayResult payResult) {
        this.payResult = payResult;
    }

    @Override
    public void startPay(Activity activity, PayItem item) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("name", item.name);
        intent.putExtra("price", item.priceRmb);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests are left to the caller; for example, request code 5 returns
        // false and calls nothing.
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            payResult.onPaySuccess();
        } else {
            // RESULT_CANCELED, which an activity returns when it finishes without setting a
            // result, also counts as failure.
            payResult.onPayFailed();
        }
        return true;
    }
}
