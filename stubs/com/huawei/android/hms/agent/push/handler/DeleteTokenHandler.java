/*
 * Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent), written for this app only; it
 * is not the real agent. DeleteTokenHandler receives the result code of HMSAgent.Push.deleteToken.
 */
package com.huawei.android.hms.agent.push.handler;

public interface DeleteTokenHandler {

    /** rst is 0 on success. */
    void onResult(int rst);
}
