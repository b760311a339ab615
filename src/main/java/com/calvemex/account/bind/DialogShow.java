/*
 * Static helpers that show the account dialogs under fixed tags, which callers can look up with
 * findFragmentByTag; the bind dialog gets its callback before show().
 */
package com.calvemex.account.bind;

import android.app.FragmentManager;

public class DialogShow {

    public static void showBindDialog(FragmentManager fragmentManager, BindDialog.BindCallBack callBack) {
        BindDialog dialog = new BindDialog();
        dialog.setCallBack(callBack);
        dialog.show(fragmentManager, "BindDialog");
    }

    public static void showFeedbackDialog(FragmentManager fragmentManager) {
        new FeedbackDialog().show(fragmentManager, "FeedbackDialog");
    }
}
