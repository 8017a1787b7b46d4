/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk), written for this app only; it is not
 * the real SDK and no push server ever sends to it.
 *
 * MzPushMessageReceiver is a BroadcastReceiver: onReceive reads the Intent extra EXTRA_METHOD and
 * calls the matching callback that a subclass overrides. Whoever delivers a push (a test, or the
 * manifest entry of the subclass with an intent filter for ACTION_PUSH_EVENT) sends an Intent with
 * action ACTION_PUSH_EVENT and these extras:
 *   METHOD_MESSAGE              EXTRA_CONTENT                          -> onMessage
 *   METHOD_REGISTER             EXTRA_PUSH_ID                          -> onRegister
 *   METHOD_UNREGISTER           EXTRA_SUCCESS (boolean)                -> onUnRegister
 *   METHOD_PUSH_STATUS          EXTRA_CODE, EXTRA_MESSAGE              -> onPushStatus
 *   METHOD_REGISTER_STATUS      EXTRA_CODE, EXTRA_MESSAGE, EXTRA_PUSH_ID -> onRegisterStatus
 *   METHOD_UNREGISTER_STATUS    EXTRA_CODE, EXTRA_MESSAGE              -> onUnRegisterStatus
 *   METHOD_SUB_TAGS_STATUS      EXTRA_CODE, EXTRA_MESSAGE              -> onSubTagsStatus
 *   METHOD_SUB_ALIAS_STATUS     EXTRA_CODE, EXTRA_MESSAGE              -> onSubAliasStatus
 *   METHOD_NOTIFICATION_ARRIVED EXTRA_TITLE, EXTRA_CONTENT, EXTRA_SELF_DEFINE
 *                               -> onUpdateNotificationBuilder, then onNotificationArrived
 *   METHOD_NOTIFICATION_CLICKED / METHOD_NOTIFICATION_DELETED (same extras)
 *                               -> onNotificationClicked / onNotificationDeleted
 * EXTRA_CODE defaults to "200" (success).
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    private static final String TAG = "MzPushMessageReceiver(stand-in)";

    public static final String ACTION_PUSH_EVENT = "com.meizu.cloud.pushsdk.standin.PUSH_EVENT";

    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_PUSH_ID = "pushId";
    public static final String EXTRA_SUCCESS = "success";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SELF_DEFINE = "selfDefineContentString";

    public static final String METHOD_MESSAGE = "message";
    public static final String METHOD_REGISTER = "register";
    public static final String METHOD_UNREGISTER = "unregister";
    public static final String METHOD_PUSH_STATUS = "push_status";
    public static final String METHOD_REGISTER_STATUS = "register_status";
    public static final String METHOD_UNREGISTER_STATUS = "unregister_status";
    public static final String METHOD_SUB_TAGS_STATUS = "sub_tags_status";
    public static final String METHOD_SUB_ALIAS_STATUS = "sub_alias_status";
    public static final String METHOD_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String METHOD_NOTIFICATION_CLICKED = "notification_clicked";
    public static final String METHOD_NOTIFICATION_DELETED = "notification_deleted";

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent == null ? null : intent.getStringExtra(EXTRA_METHOD);
        if (method == null) {
            Log.w(TAG, "onReceive: no method in " + intent);
            return;
        }
        String code = intent.getStringExtra(EXTRA_CODE);
        if (code == null) {
            code = BasicPushStatus.SUCCESS_CODE;
        }
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String selfDefine = intent.getStringExtra(EXTRA_SELF_DEFINE);
        if (METHOD_MESSAGE.equals(method)) {
            onMessage(context, content);
        } else if (METHOD_REGISTER.equals(method)) {
            onRegister(context, intent.getStringExtra(EXTRA_PUSH_ID));
        } else if (METHOD_UNREGISTER.equals(method)) {
            onUnRegister(context, intent.getBooleanExtra(EXTRA_SUCCESS, true));
        } else if (METHOD_PUSH_STATUS.equals(method)) {
            onPushStatus(context, new PushSwitchStatus(code, message));
        } else if (METHOD_REGISTER_STATUS.equals(method)) {
            onRegisterStatus(context, new RegisterStatus(code, message, intent.getStringExtra(EXTRA_PUSH_ID)));
        } else if (METHOD_UNREGISTER_STATUS.equals(method)) {
            onUnRegisterStatus(context, new UnRegisterStatus(code, message));
        } else if (METHOD_SUB_TAGS_STATUS.equals(method)) {
            onSubTagsStatus(context, new SubTagsStatus(code, message));
        } else if (METHOD_SUB_ALIAS_STATUS.equals(method)) {
            onSubAliasStatus(context, new SubAliasStatus(code, message));
        } else if (METHOD_NOTIFICATION_ARRIVED.equals(method)) {
            onUpdateNotificationBuilder(new PushNotificationBuilder());
            onNotificationArrived(context, title, content, selfDefine);
        } else if (METHOD_NOTIFICATION_CLICKED.equals(method)) {
            onNotificationClicked(context, title, content, selfDefine);
        } else if (METHOD_NOTIFICATION_DELETED.equals(method)) {
            onNotificationDeleted(context, title, content, selfDefine);
        } else {
            Log.w(TAG, "onReceive: unknown method " + method);
        }
    }

    /** @deprecated registration results come through onRegisterStatus. */
    @Deprecated
    public abstract void onRegister(Context context, String pushId);

    public abstract void onMessage(Context context, String message);

    /** @deprecated results come through onUnRegisterStatus. */
    @Deprecated
    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    /** Lets the receiver adjust how the notification would be built; does nothing by default. */
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
    }

    public void onNotificationArrived(Context context, String title, String content, String selfDefineContentString) {
    }

    public void onNotificationClicked(Context context, String title, String content, String selfDefineContentString) {
    }

    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContentString) {
    }
}
