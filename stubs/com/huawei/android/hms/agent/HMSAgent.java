/*
 * Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent), written for this app only; it
 * is not the real agent and it talks to no HMS service. Push.deleteToken logs the call and answers
 * the handler with 0 (success) on the main looper, as the agent answers asynchronously.
 */
package com.huawei.android.hms.agent;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;

public final class HMSAgent {

    private static final String TAG = "HMSAgent(stand-in)";

    /** Result code of a successful call. */
    public static final int AgentResultCode_SUCCESS = 0;

    private HMSAgent() {
    }

    public static final class Push {

        private Push() {
        }

        /** Deletes the push token (the stand-in has none to delete) and reports success. */
        public static void deleteToken(String token, final DeleteTokenHandler handler) {
            Log.d(TAG, "deleteToken: " + token);
            if (handler == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(AgentResultCode_SUCCESS);
                }
            });
        }
    }
}
