/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk.platform.message), written for this app
 * only; it is not the real SDK. BasicPushStatus is the common part of the status values handed to
 * MzPushMessageReceiver: a code ("200" = success) and a message.
 */
package com.meizu.cloud.pushsdk.platform.message;

public abstract class BasicPushStatus {

    public static final String SUCCESS_CODE = "200";

    private String code;
    private String message;

    protected BasicPushStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code='" + code + "', message='" + message + "'" + extra() + "}";
    }

    /** Further fields for toString, starting with ", ". */
    protected String extra() {
        return "";
    }
}
