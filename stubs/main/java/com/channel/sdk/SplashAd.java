// Stand-in for the channel's splash-ad SDK: a plain full-screen splash that completes after 5 s
// or when OK/Back skips it.
package com.channel.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanritro.libchannel.IAdController;
import com.lanritro.libchannel.IAdListener;

public class SplashAd implements IAdController {
    private static final long DURATION_MS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            complete();
        }
    };
    private IAdListener listener;
    private boolean completed;

    @Override
    public void loadIntoView(Activity activity, ViewGroup root) {
        TextView view = new TextView(activity);
        view.setText("广告 · 按确定键跳过");
        view.setTextSize(32);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1e, 0x5a, 0x9c));
        view.setGravity(Gravity.CENTER);
        root.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void startAd(IAdListener listener) {
        this.listener = listener;
        listener.onAdLoaded();
        listener.onAdStarted();
        handler.postDelayed(completion, DURATION_MS);
    }

    @Override
    public void onActivityRestart() {
        if (listener != null && !completed) {
            handler.removeCallbacks(completion);
            handler.postDelayed(completion, DURATION_MS);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_BACK) {
            complete();
        }
        // The ad owns the screen, so every key is consumed.
        return true;
    }

    private void complete() {
        if (listener == null || completed) {
            return;
        }
        completed = true;
        handler.removeCallbacks(completion);
        listener.onAdComplete();
    }
}
