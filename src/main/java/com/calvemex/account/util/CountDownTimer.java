/*
 * A single Runnable on a main-looper Handler reposts itself at absolute times counted from the
 * start, so a late tick does not push the later ones back. time is decremented in place, so a
 * second start() after the end goes straight to onFinish.
 */
package com.calvemex.account.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main thread: onTimer(seconds) at once, then one less each second down to 1,
 * then onFinish() a second later.
 */
public class CountDownTimer {

    public interface ICountDownHandler {
        void onTimer(int time);

        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ICountDownHandler countDownHandler;
    private int time;

    public CountDownTimer(int seconds, ICountDownHandler countDownHandler) {
        this.time = seconds;
        this.countDownHandler = countDownHandler;
    }

    public void start() {
        final long begin = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            private int ticks = 0;

            @Override
            public void run() {
                if (time > 0) {
                    // Post-decrement hands over the current value and then lowers it.
                    countDownHandler.onTimer(time--);
                    // Example with 3 seconds: onTimer(3) at once, onTimer(2) at begin+1000,
                    // onTimer(1) at begin+2000, onFinish at begin+3000.
                    handler.postAtTime(this, begin + 1000 * ++ticks);
                } else {
                    countDownHandler.onFinish();
                }
            }
        });
    }
}
