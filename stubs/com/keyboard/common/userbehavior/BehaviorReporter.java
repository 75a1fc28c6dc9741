// Stand-in for the keyboard's shared library, which can't be had: its analytics reporter. It writes
// each event to the log instead of sending it.
package com.keyboard.common.userbehavior;

import android.util.Log;

public class BehaviorReporter {
    private static final BehaviorReporter INSTANCE = new BehaviorReporter();

    public static BehaviorReporter getInstance() {
        return INSTANCE;
    }

    public void reportEvent(boolean realTime, String event, String key, String value) {
        Log.i("BehaviorReporter", event + " " + key + "=" + value + " realTime=" + realTime);
    }
}
