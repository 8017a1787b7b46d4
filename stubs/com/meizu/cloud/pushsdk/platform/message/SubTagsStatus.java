/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk.platform.message), written for this app
 * only; it is not the real SDK. SubTagsStatus reports the result of a tag subscription (the app only prints it).
 */
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus extends BasicPushStatus {

    public SubTagsStatus(String code, String message) {
        super(code, message);
    }
}
