// Stand-in for the native game's Java bridge: logs what the game would receive and keeps it in
// `received` so a check can read it.
package com.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JniCall {
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public static void loginSuccess(int uid, String gameData) {
        record("loginSuccess uid=" + uid + " data=" + gameData);
    }

    public static void loginOut() {
        record("loginOut");
    }

    private static void record(String line) {
        Log.i("JniCall", line);
        received.add(line);
    }
}
