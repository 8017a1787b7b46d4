/*
 * Keeps the local chat store in ChatDBHelper's database. Every saved message goes into
 * chat_history, and SaveChatMessage keeps one chat_recent row per owner, peer and type, holding
 * the latest message, an unread count and an @-hint state. After writing, it tells the UI through
 * local broadcasts. Outgoing messages are not written to any socket here but handed by local
 * broadcast to ImSocketService. The other methods clear counts, mark hints read, delete or rename
 * rows by the same key, and turn history rows back into ChatMessage objects. Writes are
 * synchronized on the single instance so a read-then-update of a recent row is never interleaved.
 */
package com.veltera.baseim.manager;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.utils.ChatDBHelper;

/**
 * 本地聊天记录 / 最近会话 / 通知, 以及把消息交给IM长连接服务发送
 */
public class IMChatManager {
    /** 交给 ImSocketService 发送, extra "ChatMessage" (Serializable) */
    public static final String ACTION_SEND_CHATMESSAGE = "send_chatmessage";
    /** 新消息已保存, extra "ChatMessage" (Serializable) */
    public static final String ACTION_CHAT_NEW_MESSAGE = "CHAT_NEW_MESSAGE";
    /** 最近会话有变化 */
    public static final String ACTION_CHAT_RECENT_MESSAGE = "CHAT_RECENT_MESSAGE";

    /**
     * Process-wide singleton, built from the first caller's context.
     */
    private static IMChatManager instance;

    private Context context;
    private ChatDBHelper helper;

    private IMChatManager(Context context) {
        // Keeps only the application context so no Activity passed in is retained; the Context
        // given on later getInstance calls is ignored.
        this.context = context.getApplicationContext();
        this.helper = new ChatDBHelper(this.context);
    }

    public static synchronized IMChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new IMChatManager(context);
        }
        return instance;
    }

    /**
     * 保存一条消息到 chat_history, 并更新 chat_recent
     */
    public synchronized void SaveChatMessage(ChatMessage cm) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The full message goes into history as is; the recent row below is derived from the same
        // message.
        db.insert("chat_history", null, toHistoryValues(cm));

        // 会话对方: 群消息为群id, 好友消息为不是自己的一方
        String peer;
        String peerNick;
        // The peer decides which recent row the message updates. Example: owner A receives from B
        // (fromuser B, touser A), so the peer is B; A sends to B (fromuser A equals master), so
        // the peer is touser B; in a group touser is the group id, so every group message lands on
        // the group's row whatever its sender. type and master must be non-null, or equals throws.
        if (cm.getType().equals("group") || cm.getMaster().equals(cm.getFromuser())) {
            peer = cm.getTouser();
            peerNick = cm.getTousernick();
        } else {
            peer = cm.getFromuser();
            peerNick = cm.getFromusernick();
        }

        ContentValues values = new ContentValues();
        values.put("username", cm.getMaster());
        values.put("msg_from", peer);
        values.put("msg_fromnick", peerNick);
        // On a recent row msg_to is always the owner and msg_from is the peer, which is why the
        // update and delete methods below match msg_from against the peer id.
        values.put("msg_to", cm.getMaster());
        values.put("msg_content", cm.getContent());
        values.put("msg_time", cm.getTime());
        values.put("msg_serveId", cm.getServeId());
        values.put("msg_clientId", cm.getClientId());
        values.put("msg_avatar", cm.getAvatar());
        values.put("msg_nickname", cm.getNickname());
        values.put("msg_userremark", cm.getUserremark());
        values.put("msg_username", cm.getUsername());
        values.put("msg_usericon", cm.getUserIcon());
        values.put("msg_type", cm.getType());
        values.put("msg_media_url", cm.getUrl());
        values.put("msg_content_type", cm.getContentType());
        values.put("msg_media_extra", cm.getExtra());
        values.put("msg_prompt", cm.getPrompt());

        // Same key as the where clause of the update below, so the row that is read is the row
        // that is rewritten.
        String[] args = new String[]{cm.getMaster(), peer, cm.getType()};
        Cursor cur = db.rawQuery("SELECT msg_unread_count, msg_hint_state FROM chat_recent"
                + " WHERE username=? AND msg_from=? AND msg_type=?", args);
        // Only a message saved with msgState "unread" adds to the count; a message keeping the
        // default "read" leaves it unchanged.
        boolean unread = "unread".equals(cm.getMsgState());
        if (cur.moveToFirst()) {
            // Example: a stored count of 2 and an incoming unread message gives 3; a read one
            // keeps 2.
            values.put("msg_unread_count", cur.getInt(0) + (unread ? 1 : 0));
            // An incoming "unread" hint sets it; otherwise the stored hint is kept, so a later
            // plain message does not clear a pending @ mention.
            values.put("msg_hint_state", "unread".equals(cm.getHintState()) ? "unread" : cur.getString(1));
            db.update("chat_recent", values, "username=? AND msg_from=? AND msg_type=?", args);
        } else {
            // The first message with this peer starts the count at 1 or 0 and takes the message's
            // own hint state.
            values.put("msg_unread_count", unread ? 1 : 0);
            values.put("msg_hint_state", cm.getHintState());
            db.insert("chat_recent", null, values);
        }
        cur.close();

        // Both broadcasts go out after the writes whatever their outcome: first the saved message
        // itself, then a bare notice that the recent list changed.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(ACTION_CHAT_NEW_MESSAGE);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ChatMessage", cm);
        intent.putExtras(bundle);
        lbm.sendBroadcast(intent);
        lbm.sendBroadcast(new Intent(ACTION_CHAT_RECENT_MESSAGE));
    }

    /**
     * 通过IM长连接发送 (ImSocketService 接收本地广播 "send_chatmessage")
     */
    public void sendNoticeBroadcast(ChatMessage cm) {
        // Nothing is stored here. ImSocketService turns the message into JSON and writes it if
        // connected, otherwise only logs it, so a local copy exists only if SaveChatMessage is
        // also called.
        Intent intent = new Intent(ACTION_SEND_CHATMESSAGE);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ChatMessage", cm);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 新的好友通知写入最近会话 (每个用户一行 friends_notice, 未读数加一)
     */
    public synchronized void saveFriendsNoticetoRecent(ChatMessage cm) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("username", cm.getMaster());
        values.put("msg_from", cm.getFromuser());
        values.put("msg_fromnick", cm.getFromusernick());
        values.put("msg_to", cm.getMaster());
        values.put("msg_content", cm.getContent());
        values.put("msg_time", cm.getTime());
        values.put("msg_type", cm.getType());
        values.put("msg_content_type", cm.getContentType());
        values.put("msg_prompt", cm.getPrompt());
        values.put("msg_hint_state", cm.getHintState());

        // Keyed by owner and type only, not by sender, so all friend notices share one recent row
        // whose sender and content are overwritten by the newest; each call adds 1 whatever
        // msgState says. Example: three notices from three users leave one row with count 3
        // showing the last sender.
        String[] args = new String[]{cm.getMaster(), cm.getType()};
        Cursor cur = db.rawQuery("SELECT msg_unread_count FROM chat_recent WHERE username=? AND msg_type=?", args);
        if (cur.moveToFirst()) {
            values.put("msg_unread_count", cur.getInt(0) + 1);
            db.update("chat_recent", values, "username=? AND msg_type=?", args);
        } else {
            values.put("msg_unread_count", 1);
            db.insert("chat_recent", null, values);
        }
        cur.close();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CHAT_RECENT_MESSAGE));
    }

    /**
     * 好友通知已读
     */
    public synchronized void updateRecentNoticeUnread(ChatMessage cm) {
        // Zeroes the shared notice row found by owner and type, the same key
        // saveFriendsNoticetoRecent uses.
        ContentValues values = new ContentValues();
        values.put("msg_unread_count", 0);
        helper.getWritableDatabase().update("chat_recent", values, "username=? AND msg_type=?",
                new String[]{cm.getMaster(), cm.getType()});
    }

    /**
     * 会话未读数清零
     */
    public synchronized void updateRecentChatUnread(String uid, ChatMessage cm) {
        ContentValues values = new ContentValues();
        values.put("msg_unread_count", 0);
        // cm.fromuser must be the peer id as stored in msg_from (friend or group id), not the
        // sender of the last message.
        helper.getWritableDatabase().update("chat_recent", values, "username=? AND msg_from=? AND msg_type=?",
                new String[]{uid, cm.getFromuser(), cm.getType()});
    }

    /**
     * 群@提示已读
     */
    public synchronized void updateHintUserToRead(String uid, ChatMessage cm) {
        ContentValues values = new ContentValues();
        // Only the hint flag changes; the unread count stays as it is.
        values.put("msg_hint_state", "read");
        helper.getWritableDatabase().update("chat_recent", values, "username=? AND msg_from=? AND msg_type=?",
                new String[]{uid, cm.getFromuser(), cm.getType()});
    }

    /**
     * 从最近会话中删除 (聊天记录保留)
     */
    public synchronized void deleteRecentChat(String uid, ChatMessage cm) {
        // History rows stay, so a later SaveChatMessage with this peer recreates the row with a
        // fresh count.
        helper.getWritableDatabase().delete("chat_recent", "username=? AND msg_from=? AND msg_type=?",
                new String[]{uid, cm.getFromuser(), cm.getType()});
    }

    /**
     * 删除与好友的聊天记录和最近会话 (cm.fromuser 好友id, cm.touser 自己)
     */
    public synchronized void deleteChat(String uid, ChatMessage cm) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Matches both directions of the pair. Example: uid A, fromuser B, touser A deletes the
        // history rows from B to A and from A to B of that type.
        db.delete("chat_history", "username=? AND msg_type=? AND ((msg_from=? AND msg_to=?) OR (msg_from=? AND msg_to=?))",
                new String[]{uid, cm.getType(), cm.getFromuser(), cm.getTouser(), cm.getTouser(), cm.getFromuser()});
        db.delete("chat_recent", "username=? AND msg_from=? AND msg_type=?",
                new String[]{uid, cm.getFromuser(), cm.getType()});
    }

    /**
     * 删除好友后清除本地会话
     */
    public void deleteChatFriend(String uid, ChatMessage cm) {
        deleteChat(uid, cm);
    }

    /**
     * 修改备注: 好友 cm.fromuser 的显示名改为 cm.fromusernick
     */
    public synchronized void updateUserRemark(String uid, ChatMessage cm) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] args = new String[]{uid, cm.getFromuser(), cm.getType()};
        ContentValues values = new ContentValues();
        values.put("msg_fromnick", cm.getFromusernick());
        db.update("chat_recent", values, "username=? AND msg_from=? AND msg_type=?", args);
        // History rows are matched on msg_from, so only messages the friend sent are renamed; rows
        // the owner sent to the friend keep their old nick.
        db.update("chat_history", values, "username=? AND msg_from=? AND msg_type=?", args);
    }

    public void notificationCancelAll() {
        // Cancels every notification this app has shown, not only chat ones.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * chat_history / chat_collect 的一行
     */
    public ChatMessage cursorToChatMessage(Cursor cur) {
        // Reads by column name, so column order does not matter; the cursor must already sit on a
        // row. Fields not stored in history, such as unreadCount, hintState and the remark fields,
        // keep their constructor defaults.
        ChatMessage cm = new ChatMessage();
        cm.setMaster(cur.getString(cur.getColumnIndex("username")));
        cm.setFromuser(cur.getString(cur.getColumnIndex("msg_from")));
        cm.setFromusernick(cur.getString(cur.getColumnIndex("msg_fromnick")));
        cm.setTouser(cur.getString(cur.getColumnIndex("msg_to")));
        cm.setTousernick(cur.getString(cur.getColumnIndex("msg_tonick")));
        cm.setContent(cur.getString(cur.getColumnIndex("msg_content")));
        cm.setTime(cur.getString(cur.getColumnIndex("msg_time")));
        cm.setServeId(cur.getString(cur.getColumnIndex("msg_serveId")));
        cm.setClientId(cur.getString(cur.getColumnIndex("msg_clientId")));
        cm.setAvatar(cur.getString(cur.getColumnIndex("msg_avatar")));
        cm.setNickname(cur.getString(cur.getColumnIndex("msg_nickname")));
        cm.setUsername(cur.getString(cur.getColumnIndex("msg_username")));
        cm.setUserIcon(cur.getString(cur.getColumnIndex("msg_usericon")));
        cm.setType(cur.getString(cur.getColumnIndex("msg_type")));
        cm.setUrl(cur.getString(cur.getColumnIndex("msg_media_url")));
        cm.setThumbnailUrl(cur.getString(cur.getColumnIndex("msg_thumbnail_url")));
        cm.setContentType(cur.getString(cur.getColumnIndex("msg_content_type")));
        cm.setExtra(cur.getString(cur.getColumnIndex("msg_media_extra")));
        cm.setPrompt(cur.getString(cur.getColumnIndex("msg_prompt")));
        cm.setProgress(cur.getString(cur.getColumnIndex("msg_progress")));
        cm.setMsgState(cur.getString(cur.getColumnIndex("msg_state")));
        return cm;
    }

    /**
     * Unlike the recent row, the history row keeps msg_tonick, the thumbnail, progress and state,
     * which are the columns cursorToChatMessage reads back.
     */
    private ContentValues toHistoryValues(ChatMessage cm) {
        ContentValues values = new ContentValues();
        values.put("username", cm.getMaster());
        values.put("msg_from", cm.getFromuser());
        values.put("msg_fromnick", cm.getFromusernick());
        values.put("msg_to", cm.getTouser());
        values.put("msg_tonick", cm.getTousernick());
        values.put("msg_content", cm.getContent());
        values.put("msg_time", cm.getTime());
        values.put("msg_serveId", cm.getServeId());
        values.put("msg_clientId", cm.getClientId());
        values.put("msg_avatar", cm.getAvatar());
        values.put("msg_nickname", cm.getNickname());
        values.put("msg_username", cm.getUsername());
        values.put("msg_usericon", cm.getUserIcon());
        values.put("msg_type", cm.getType());
        values.put("msg_media_url", cm.getUrl());
        values.put("msg_thumbnail_url", cm.getThumbnailUrl());
        values.put("msg_content_type", cm.getContentType());
        values.put("msg_media_extra", cm.getExtra());
        values.put("msg_prompt", cm.getPrompt());
        values.put("msg_progress", cm.getProgress());
        values.put("msg_state", cm.getMsgState());
        return values;
    }
}
