/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk.platform.message), written for this app
 * only; it is not the real SDK. PushSwitchStatus reports the result of the push switch state (the app only prints it).
 */
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus extends BasicPushStatus {

    public PushSwitchStatus(String code, String message) {
        super(code, message);
    }
}
