/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk.platform.message), written for this app
 * only; it is not the real SDK. RegisterStatus reports a registration and carries the push id.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus extends BasicPushStatus {

    private String pushId;

    public RegisterStatus(String code, String message, String pushId) {
        super(code, message);
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    @Override
    protected String extra() {
        return ", pushId='" + pushId + "'";
    }
}
