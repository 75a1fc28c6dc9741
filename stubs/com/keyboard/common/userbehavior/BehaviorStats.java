// Stand-in for the keyboard's shared library, which can't be had: its static analytics entry. It
// writes each event to the log instead of sending it.
package com.keyboard.common.userbehavior;

import android.util.Log;

public class BehaviorStats {

    public static void reportEvent(boolean realTime, String event, String key, String value) {
        Log.i("BehaviorStats", event + " " + key + "=" + value + " realTime=" + realTime);
    }
}
