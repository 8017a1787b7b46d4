/*
 * Receives push callbacks from the Meizu push SDK for the instant-messaging app. Most callbacks
 * only write their arguments to the log. The one with side effects is registration status: it
 * subscribes the current user's id as an alias for the new push id, saves that push id in shared
 * preferences, and then starts the message push service. The user comes from an object cache keyed
 * "user_info"; an empty UserInfo is used when nothing usable is cached.
 */
package com.veltera.im;

import android.content.Context;
import android.util.Log;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.xingxingcao.MsgPushService;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.SharedPreferencesUtils;

public class MyPushMsgReceiver extends MzPushMessageReceiver {

    /**
     * Left as a log-only hook because it is deprecated; the registration work happens in
     * onRegisterStatus.
     */
    @Deprecated
    @Override
    public void onRegister(Context context, String pushId) {
        Log.i("MzPushMessageReceiver", "onRegister " + pushId);
    }

    /**
     * A pass-through message is only logged here and not handed on to any other code.
     */
    @Override
    public void onMessage(Context context, String message) {
        Log.i("MzPushMessageReceiver", "onMessage " + message);
    }

    @Deprecated
    @Override
    public void onUnRegister(Context context, boolean success) {

    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // Sets the status-bar icon the SDK uses when it builds notifications for this app.
        pushNotificationBuilder.setmStatusbarIcon(R.mipmap.ic_jimaoxin);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        Log.i("MzPushMessageReceiver", "onPushStatus " + pushSwitchStatus);
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Log.i("MzPushMessageReceiver", "onRegisterStatus " + registerStatus);
        // Bind the current user's id as alias for this device's push id
        PushManager.subScribeAlias(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY", registerStatus.getPushId(), getUserInfo().getId());
        // The push id is stored only after the alias call has been made with it. It is stored
        // before the service starts, so the saved value is already in place when
        // startMsgPushService runs.
        SharedPreferencesUtils.setMeizuPushId(registerStatus.getPushId());
        MsgPushService.startMsgPushService(context);
        // Reads the value back from preferences rather than from registerStatus, so the log shows
        // what was actually persisted.
        Log.i("MzPushMessageReceiver", "onRegisterStatus MeizuPushId " + SharedPreferencesUtils.getMeizuPushId());
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        Log.i("MzPushMessageReceiver", "onUnRegisterStatus " + unRegisterStatus);
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        Log.i("MzPushMessageReceiver", "onSubTagsStatus " + subTagsStatus);
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        Log.i("MzPushMessageReceiver", "onSubAliasStatus " + subAliasStatus);
    }

    /**
     * The arrival, click and deletion callbacks below all log the title, content and custom
     * payload, and nothing more.
     */
    @Override
    public void onNotificationArrived(Context context, String title, String content, String selfDefineContentString) {
        DebugLogger.i("MzPushMessageReceiver", "onNotificationArrived title " + title + "content " +
                content + " selfDefineContentString " + selfDefineContentString);
    }

    @Override
    public void onNotificationClicked(Context context, String title, String content, String selfDefineContentString) {
        DebugLogger.i("MzPushMessageReceiver", "onNotificationClicked title " + title + "content " +
                content + " selfDefineContentString " + selfDefineContentString);
    }

    @Override
    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContentString) {
        DebugLogger.i("MzPushMessageReceiver", "onNotificationDeleted title " + title + "content " +
                content + " selfDefineContentString " + selfDefineContentString);
    }

    /**
     * Looks up the cached user in the application-wide MsgCache. If CommonUtil.isBlank rejects the
     * object, a new empty UserInfo is returned instead. In that case, the alias in
     * onRegisterStatus is the id of that fresh instance.
     */
    public UserInfo getUserInfo() {
        UserInfo user = (UserInfo) MsgCache.get(ImApplication.getInstance()).getAsObject("user_info");
        if (CommonUtil.isBlank(user)) {
            user = new UserInfo();
        }
        return user;
    }
}
