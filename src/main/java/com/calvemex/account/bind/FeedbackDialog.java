/*
 * A one-button alert whose message holds the feedback contact and the uid read from InitUtil at
 * creation; the button has no listener, so pressing it only closes the dialog.
 */
package com.calvemex.account.bind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.lanritro.libchannel.InitUtil;

/**
 * Tells the player where to send feedback, with the uid to quote.
 */
public class FeedbackDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("意见反馈")
                .setMessage("请将问题和建议发送至 kefu@game.example\n并注明您的UID：" + InitUtil.getInstance().getUid())
                .setPositiveButton("确定", null)
                .create();
    }
}
