/*
 * Builder.create pairs the fullscreen_dialog style with the agreement layout, and onKeyUp is the
 * only key hook, so subclasses that only swap the layout close the same way.
 */
package com.calvemex.account.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.calvemex.account.R;

/**
 * Full-screen dialog that shows the user agreement. OK, Enter or Back closes it.
 */
public class AgreementDialog extends Dialog {

    public AgreementDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is caught here, before Dialog's own handling, and dismiss() is used rather than
        // cancel(), so no cancel listener runs; returning true consumes the release, and other
        // keys fall through to Dialog.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public AgreementDialog create() {
            AgreementDialog dialog = new AgreementDialog(context, R.style.fullscreen_dialog);
            dialog.setContentView(R.layout.dialog_agreement);
            return dialog;
        }
    }
}
