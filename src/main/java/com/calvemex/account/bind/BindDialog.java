/*
 * Reads the uid, phone and WeChat openid from InitUtil once, when the dialog is created, so values
 * stored later appear only when it is rebuilt; the single positive button calls the callback set
 * through setCallBack.
 */
package com.calvemex.account.bind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanritro.libchannel.InitUtil;

/**
 * Account settings: the uid with its bound phone and WeChat account, and a logout button that
 * hands over to the callback and closes the dialog.
 */
public class BindDialog extends DialogFragment {

    public interface BindCallBack {
        void logout();
    }

    /**
     * DialogShow sets this before showing; the button calls it directly.
     */
    private BindCallBack callBack;

    public void setCallBack(BindCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        InitUtil info = InitUtil.getInstance();
        // A null account or openid shows the unbound placeholder, and the uid reads -1 when no
        // user is stored.
        return new AlertDialog.Builder(getActivity())
                .setTitle("账号设置")
                .setMessage("UID：" + info.getUid()
                        + "\n绑定手机：" + (info.getAccount() == null ? "未绑定" : info.getAccount())
                        + "\n绑定微信：" + (info.getWxOpenId() == null ? "未绑定" : info.getWxOpenId()))
                .setPositiveButton("退出登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog closes itself after a button click, so only the logout work
                        // is handed over.
                        callBack.logout();
                    }
                })
                .create();
    }
}
