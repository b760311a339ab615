// Stand-in for the native game's billing bridge: logs what the game would receive and keeps it in
// `received` so a check can read it.
package com.ixnozo.icefire;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Bill {
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public static void onCreate() {
        record("onCreate");
    }

    public static void setPayOK() {
        record("setPayOK");
    }

    public static void setPayFail() {
        record("setPayFail");
    }

    private static void record(String line) {
        Log.i("Bill", line);
        received.add(line);
    }
}
