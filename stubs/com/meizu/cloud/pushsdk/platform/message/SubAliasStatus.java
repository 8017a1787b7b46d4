/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk.platform.message), written for this app
 * only; it is not the real SDK. SubAliasStatus reports the result of an alias subscription (the app only prints it).
 */
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus extends BasicPushStatus {

    public SubAliasStatus(String code, String message) {
        super(code, message);
    }
}
