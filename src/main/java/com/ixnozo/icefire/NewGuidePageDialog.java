/*
 * Shows the full-screen guide page as a dialog that neither an outside touch nor the back key can
 * cancel, and the first key release closes it. The Builder inflates the guide layout into a new
 * instance, and IceFireDefensive shows it on its first few launches.
 */
package com.ixnozo.icefire;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.tiho.icefire04.R;

public class NewGuidePageDialog extends Dialog {

    public final int MODE_PRIVATE = 0;

    private static final String GUIDE_TIMES = "guideTimes";

    public NewGuidePageDialog(Context context, int theme) {
        super(context, theme);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release closes the dialog, whatever the key.
        dismiss();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-down is swallowed, so the press never reaches default handling and closing waits for
        // the release.
        return true;
    }

    public static class Builder {
        private Context context;

        private View layout;

        public Builder(Context context) {
            this.context = context;
        }

        public NewGuidePageDialog create() {

            NewGuidePageDialog dialog = new NewGuidePageDialog(context, R.style.fullscreen_dialog);
            setContentView(dialog);
            return dialog;
        }


        private void setContentView(Dialog dialog) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent, so the root's layout_ attributes are not applied and the
            // dialog window sets the size.
            layout = mInflater.inflate(R.layout.dialog_new_guide_page, null);

            dialog.setContentView(layout);
        }

    }

}
