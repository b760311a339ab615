/*
 * An ad is loaded into a view root, started with a listener, and receives its activity's restart
 * and key-down events.
 */
package com.lanritro.libchannel;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

public interface IAdController {
    void loadIntoView(Activity activity, ViewGroup root);

    void startAd(IAdListener listener);

    void onActivityRestart();

    boolean onKeyDown(int keyCode, KeyEvent event);
}
