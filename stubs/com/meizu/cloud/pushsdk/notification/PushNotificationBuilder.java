/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk), written for this app only; it is not
 * the real SDK. PushNotificationBuilder holds the settings a receiver gives for notifications the
 * push SDK would build (here only the status-bar icon).
 */
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {

    private int mStatusbarIcon;

    public void setmStatusbarIcon(int statusbarIcon) {
        this.mStatusbarIcon = statusbarIcon;
    }

    public int getmStatusbarIcon() {
        return mStatusbarIcon;
    }
}
