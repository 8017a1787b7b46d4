/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk), written for this app only; it is not
 * the real SDK and it talks to no push server. The calls the app makes (alias subscription on
 * registration, unregistration on logout) only log; no status comes back for them.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.util.Log;

public final class PushManager {

    private static final String TAG = "PushManager(stand-in)";

    private PushManager() {
    }

    public static void subScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
        Log.d(TAG, "subScribeAlias: appId " + appId + " pushId " + pushId + " alias " + alias);
    }

    public static void unSubScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
        Log.d(TAG, "unSubScribeAlias: appId " + appId + " pushId " + pushId + " alias " + alias);
    }

    public static void unRegister(Context context, String appId, String appKey) {
        Log.d(TAG, "unRegister: appId " + appId);
    }
}
