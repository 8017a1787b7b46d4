/*
 * Stand-in for the Tencent QQ Open SDK (com.tencent.tauth), written for this app only; it is not
 * the real SDK. IUiListener is the callback the app hands to login, share and the activity-result
 * forwarding calls.
 */
package com.tencent.tauth;

public interface IUiListener {

    /** The request finished; for a login the value is a JSONObject (openid, access_token, ...). */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
