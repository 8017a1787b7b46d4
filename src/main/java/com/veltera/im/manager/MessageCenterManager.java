/*
 * Polls the server for friend notices on a background java.util.Timer and turns each new notice
 * into a recent-chat entry. startPolling schedules a task that reads the cached user and calls
 * refreshFriendsMessage. That method fetches the first page of notices and compares its top id
 * with the last id stored for the user in shared preferences. When the id is newer, it saves the
 * notice through saveData, sends a local broadcast and then stores the new id. The single instance
 * holds the timer, task and running flag; stopPolling discards them so the next start builds fresh
 * ones.
 */
package com.veltera.im.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.MessageEntity;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.SharedPreferencesUtils;
import com.veltera.im.ImApplication;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.model.MsgCenterEntity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心管理类
 */
public class MessageCenterManager {
    private static final String TAG = "MessageCenterManager";

    /**
     * Delay between polls in milliseconds; it is read only when startPolling schedules the task,
     * so a change applies from the next start.
     */
    public static long MESSAGE_TIME_PERIOD = 30 * 1000;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private boolean isRunning = false;

    private MessageCenterManager() {
    }

    /**
     * The holder class loads on the first call, so class initialisation creates the one instance
     * lazily and only once.
     */
    public static MessageCenterManager getInstance() {
        return SingletonLoader.mInstance;
    }

    private static class SingletonLoader {
        private static final MessageCenterManager mInstance = new MessageCenterManager();
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void startPolling() {
        // The flag makes a repeated start a no-op; without it the same TimerTask would be
        // scheduled twice, which Timer rejects with an exception.
        if (!isRunning) {
            isRunning = true;
            if (timer == null) {
                timer = new Timer();
            }
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        UserInfo userinfo = (UserInfo) MsgCache.get(ImApplication.getInstance()).getAsObject("user_info");
                        // When no user_info object is cached, this tick sends no request and waits
                        // for the next period.
                        if (!CommonUtil.isBlank(userinfo)) {
                            refreshFriendsMessage(userinfo);
                        }
                    }
                };
            }
            // A zero delay runs the first poll at once, then one every 30000 ms at the default
            // period.
            timer.schedule(timerTask, 0, MESSAGE_TIME_PERIOD);
        }
    }

    private ResultData refreshFriendsMessage(UserInfo user) {
        HashMap<String, String> values = new HashMap<>();
        values.put("token", user.getToken());
        values.put("size", "10");
        values.put("cursor", "0");

        ResultData result = APIHttp.post(APIUrls.URL_POST_NOTICE_FRIENDS_NOTICEPAGER, values);
        if (ResultManager.isOk(result)) {
            try {
                JSONObject json = new JSONObject(result.getData().toString());
                MsgCenterEntity msgCenter = MsgCenterEntity.getInstanceFromJson(json);
                if (msgCenter.messages.size() > 0) {
                    String id = msgCenter.messages.get(0).id;
                    String index = SharedPreferencesUtils.getNoticeFriendsIndex(user.getId(), "Notice_Friends_Index");

                    // Ids compare as integers: a top id "57" against a stored "42" counts as new,
                    // while "42" again does nothing, so each notice is saved once per user.
                    if (Integer.parseInt(id) > Integer.parseInt(index)) {
                        //获取最新一条消息，存在本地
                        saveData(msgCenter.messages.get(0), user.id);
                        sendBroadCast();
                        // Storing the newest id here is what keeps the next poll from saving and
                        // broadcasting the same notice again.
                        SharedPreferencesUtils.setNoticeFriendsIndex(user.getId(), id, "Notice_Friends_Index");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Maps a notice into a ChatMessage owned by the given user id, using the title as both sender
     * and sender nick, and hands it to IMChatManager for the recent list.
     */
    private void saveData(MessageEntity messageEntity, String id) {
        ChatMessage cm = new ChatMessage();
        cm.setMaster(id);
        cm.setTime(CommonUtil.getDateToString(messageEntity.ctime));
        cm.setFromusernick(messageEntity.title);
        cm.setFromuser(messageEntity.title);
        cm.setContent(messageEntity.info);
        cm.setType("friends_notice");
        IMChatManager.getInstance(ImApplication.getInstance()).saveFriendsNoticetoRecent(cm);
    }

    private static void sendBroadCast() {
        LocalBroadcastManager.getInstance(ImApplication.getInstance()).
                sendBroadcast(new Intent("apply_friends"));
    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both are nulled here for
     * startPolling to recreate.
     */
    public void stopPolling() {
        if (isRunning) {
            isRunning = false;
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }
}
