/*
 * Thin wrappers that pass a tag and message to android.util.Log at debug or info level.
 */
package com.veltera.baseim.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
