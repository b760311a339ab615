/*
 * Initializes InitUtil when the process starts, before any activity or service reads stored user
 * data.
 */
package com.ixnozo.icefire;

import android.app.Application;

import com.lanritro.libchannel.InitUtil;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        InitUtil.getInstance().init(this);
    }
}
