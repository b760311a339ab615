/*
 * A started, unbound Service. onCreate subscribes to the bus and schedules the first report one
 * minute later, and each report then schedules the next on the main looper. onDestroy removes the
 * pending report and disposes the subscription, so no report or bus callback runs after the
 * service ends.
 */
package com.lanritro.libchannel;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lanritro.libchannel.rxbus.RxBus;
import com.lanritro.libchannel.rxbus.event.BusData;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Reports the gaming time once a minute while it runs (DataPoint sends gameStartTime and
 * uploadTime); the "exit" bus event stops it.
 */
public class UploadGamingTime extends Service {

    private static final long INTERVAL = 60 * 1000;
    /**
     * Sent as the single analysis parameter, which the tests see as astype=4.
     */
    private static final int GAMING_TIME = 4;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Disposable disposable;
    private final Runnable upload = new Runnable() {
        @Override
        public void run() {
            DataPoint.uploadAnalysisOnePara(GAMING_TIME);
            // Rescheduled after sending, so the interval is measured from the end of each run
            // rather than kept on exact minute marks.
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        disposable = RxBus.get().toObservable(BusData.class).subscribe(new Consumer<BusData>() {
            @Override
            public void accept(BusData busData) {
                if ("exit".equals(busData.data)) {
                    // Other event strings are ignored; stopSelf leads to onDestroy.
                    stopSelf();
                }
            }
        });
        handler.postDelayed(upload, INTERVAL);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(upload);
        disposable.dispose();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
