/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), written for this app only; it is not
 * the real SDK and it talks to no push server. The calls the app makes on logout only log, so the
 * app's logout path runs on any device.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {

    private static final String TAG = "MiPushClient(stand-in)";

    private MiPushClient() {
    }

    /** Removes an alias of this device (category may be null). */
    public static void unsetAlias(Context context, String alias, String category) {
        Log.d(TAG, "unsetAlias: " + alias + " category " + category);
    }

    /** Removes a user account of this device (category may be null). */
    public static void unsetUserAccount(Context context, String userAccount, String category) {
        Log.d(TAG, "unsetUserAccount: " + userAccount + " category " + category);
    }
}
