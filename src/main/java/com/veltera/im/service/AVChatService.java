/*
 * A long-running started service that, when a cached user is logged in, signs that user into the
 * Agora signaling API and turns incoming peer messages into call screens. startAVChatService
 * checks the cached "user_info" and starts the service, in the foreground on Android 8 and later,
 * where onCreate posts the notification that mode needs. Each onStartCommand checks the user
 * again, logs in and registers the message callback. Instant messages are JSON whose "type" either
 * launches a one-to-one or group voice or video activity or sends a local "action_close"
 * broadcast. A call screen opens only if the call's join time is under a minute old and that
 * screen is not already showing.
 */
package com.veltera.im.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.ImApplication;
import com.veltera.im.activity.VideoChatGroupActivity;
import com.veltera.im.activity.VideoChatViewActivity;
import com.veltera.im.activity.VoiceChatGroupActivity;
import com.veltera.im.activity.VoiceChatViewActivity;

import io.agora.NativeAgoraAPI;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AVChatService extends Service {
    private static final String TAG = AVChatService.class.getName();

    /**
     * Set in onCreate and used by the callback to send "action_close" broadcasts inside this app,
     * so it must not be read before onCreate.
     */
    private LocalBroadcastManager localBroadcastManager = null;

    /***
     * 包名
     */
    public static final String IM_SERVICE_PACKAGE = "com.veltera.im.service.AVChatService";

    //启动音视频服务
    public static void startAVChatService(Context context) {
        LogUtil.d(TAG, "startImService: ");
        // Nothing is started without a cached user, so a logged-out app never keeps this service
        // alive.
        UserInfo userinfo = (UserInfo) MsgCache.get(context).getAsObject("user_info");
        if (!CommonUtil.isBlank(userinfo)) {
            Intent intent = new Intent(context, AVChatService.class);
            // On Android 8 and later a background app must use startForegroundService, which
            // obliges the service to call startForeground soon after; onCreate does that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate: ");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        //创建NotificationChannel，适配8.0以上的Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel has to exist before a notification can be built on it; creating it again
            // with the same id on a later onCreate is harmless.
            NotificationChannel channel = new NotificationChannel("AVService", "AV服务", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), "AVService").build();
            // A notification with no content is enough for the system's foreground requirement;
            // without this call the system ends the service started through
            // startForegroundService.
            startForeground(100, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand: ");
        // START_STICKY may rerun this with a null intent after the process is killed; the intent
        // is not read, so the user is looked up in the cache again instead.
        UserInfo userinfo = (UserInfo) MsgCache.get(getApplication()).getAsObject("user_info");
        if (!CommonUtil.isBlank(userinfo)) {
            LogUtil.d(TAG, "onStartCommand: " + userinfo.getId());
            // The user's id is the signaling account, so peers address instant messages to this
            // id.
            ImApplication.getInstance().getmAgoraAPI().login2("YOUR_AGORA_APP_ID", userinfo.getId(), "_no_need_token", 0, "", 5, 1);
            addCallback();
        }
        // START_STICKY makes the system recreate the service after killing it, which logs the user
        // in again.
        return START_STICKY;
    }

    private void addCallback() {
        LogUtil.d(TAG, "addCallback: ");
        // Every callback is logged; only onMessageInstantReceive acts, so the other events change
        // no state.
        ImApplication.getInstance().getmAgoraAPI().callbackSet(new NativeAgoraAPI.CallBack() {
            @Override
            public void onLoginSuccess(int uid, int fd) {
                LogUtil.i(TAG, "onLoginSuccess " + uid + "  " + fd);
            }

            @Override
            public void onLoginFailed(int ecode) {
                LogUtil.i(TAG, "onLoginFailed " + ecode);
            }

            @Override
            public void onMessageInstantReceive(final String account, int uid, String msg) {
                LogUtil.i(TAG, "onMessageInstantReceive  account = " + account + " uid = " + uid + " msg = " + msg);
                // One formatter serves every branch, so the join time and the current time are
                // compared at the same one-second precision.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // Malformed JSON lands in the outer JSONException catch and the message is
                    // dropped; optString gives "" for a missing key, so an unknown or absent type
                    // falls through every branch.
                    JSONObject json = new JSONObject(msg);
                    Bundle bundle = new Bundle();
                    // The sender's account becomes "friend", the peer the opened call screen talks
                    // to.
                    bundle.putString("friend", account);
                    bundle.putString("friendNick", json.optString("friendNick"));
                    bundle.putString("friendicon", json.optString("friendicon"));
                    bundle.putString("joinChannel", json.optString("joinChannel"));
                    if (json.optString("type").equals("audio")) {
                        bundle.putString("type", "voice_receive");
                        Intent intent = new Intent(AVChatService.this.getApplication(), VoiceChatViewActivity.class);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            Date joinTime = df.parse(CommonUtil.getDateToString(json.optString("joinChannel")));
                            // Formatting and reparsing the current time drops its milliseconds,
                            // matching the whole-second join time.
                            Date now = df.parse(df.format(new Date()));
                            long diff = now.getTime() - joinTime.getTime();
                            // Integer division cuts to whole minutes. A join at 12:00:10 seen at
                            // 12:00:50 gives 40000 ms and 0 minutes, so the screen opens. Seen at
                            // 12:01:15 it gives 65000 ms and 1 minute, so the stale call is
                            // ignored.
                            long minutes = diff / (1000 * 60);
                            // The isShowing check keeps a second invitation from stacking another
                            // call screen over one already open.
                            if (minutes < 1 && !VoiceChatViewActivity.isShowing)
                                startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (json.optString("type").equals("video")) {
                        bundle.putString("type", "video_receive");
                        Intent intent = new Intent(AVChatService.this.getApplication(), VideoChatViewActivity.class);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            Date joinTime = df.parse(CommonUtil.getDateToString(json.optString("joinChannel")));
                            Date now = df.parse(df.format(new Date()));
                            long diff = now.getTime() - joinTime.getTime();
                            long minutes = diff / (1000 * 60);
                            if (minutes < 1 && !VideoChatViewActivity.isShowing)
                                startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (json.optString("type").equals("close")) {
                        // A "close" message starts no activity; it broadcasts the channel name so
                        // the open call screen for that channel can end itself.
                        Intent intent = new Intent("action_close");
                        intent.putExtra("joinChannel", json.optString("joinChannel"));
                        localBroadcastManager.sendBroadcast(intent);
                    } else if (json.optString("type").equals("group_video")) {
                        // Group calls also carry the member list, passed through to the group
                        // screen unparsed.
                        bundle.putString("userList", json.optString("userList"));
                        bundle.putString("type", "group_voice_receive");
                        Intent intent = new Intent(AVChatService.this.getApplication(), VideoChatGroupActivity.class);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            Date joinTime = df.parse(CommonUtil.getDateToString(json.optString("joinChannel")));
                            Date now = df.parse(df.format(new Date()));
                            long diff = now.getTime() - joinTime.getTime();
                            long minutes = diff / (1000 * 60);
                            if (minutes < 1 && !VideoChatGroupActivity.isShowing)
                                startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (json.optString("type").equals("group_audio")) {
                        // Only group audio forwards "cgid"; the other fields match the group video
                        // branch.
                        bundle.putString("cgid", json.optString("cgid"));
                        bundle.putString("userList", json.optString("userList"));
                        bundle.putString("type", "group_voice_receive");
                        Intent intent = new Intent(AVChatService.this.getApplication(), VoiceChatGroupActivity.class);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            Date joinTime = df.parse(CommonUtil.getDateToString(json.optString("joinChannel")));
                            Date now = df.parse(df.format(new Date()));
                            long diff = now.getTime() - joinTime.getTime();
                            long minutes = diff / (1000 * 60);
                            if (minutes < 1 && !VoiceChatGroupActivity.isShowing)
                                startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
                LogUtil.i(TAG, "onMessageChannelReceive  account = " + account + " uid = " + uid + " msg = " + msg);
            }

            @Override
            public void onError(String name, int ecode, String desc) {
                LogUtil.i(TAG, "onError s:" + name + " s1:" + desc);
            }
        });
    }
}
