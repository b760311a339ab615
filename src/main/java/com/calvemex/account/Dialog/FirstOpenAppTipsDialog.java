/*
 * Reuses AgreementDialog's key handling, so only the layout differs; its Builder creates the
 * subclass in the same full-screen style.
 */
package com.calvemex.account.Dialog;

import android.content.Context;

import com.calvemex.account.R;

/**
 * Privacy tips shown on the first launch; closes like the agreement dialog.
 */
public class FirstOpenAppTipsDialog extends AgreementDialog {

    public FirstOpenAppTipsDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * A separate Builder is needed because AgreementDialog.Builder.create builds the parent type
     * with the agreement layout.
     */
    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public FirstOpenAppTipsDialog create() {
            FirstOpenAppTipsDialog dialog = new FirstOpenAppTipsDialog(context, R.style.fullscreen_dialog);
            dialog.setContentView(R.layout.dialog_first_open_tips);
            return dialog;
        }
    }
}
