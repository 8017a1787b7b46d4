/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushinternal), written for this app only; it is
 * not the real SDK. DebugLogger writes to android.util.Log.
 */
package com.meizu.cloud.pushinternal;

import android.util.Log;

public final class DebugLogger {

    private DebugLogger() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
