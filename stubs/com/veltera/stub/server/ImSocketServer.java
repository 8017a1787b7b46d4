// Server stand-in for the app's IM socket (ImSocketService): login, chat message relay to a friend or a group,
// and the server's notices to a user.
package com.veltera.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Frames are a 4-byte big-endian length + UTF-8 JSON.
 * Client: {"type":"login","uid","token"}, {"type":"message","message":{ChatMessage json}}.
 * Server: {"type":"login","success"[,"msg"]}, {"type":"message","message":{ChatMessage json, fromuser set}},
 * {"type":"logout_other"} to the older connection when the same user logs in again.
 * A notice is a message of type "notice" from NOTICE_ACCOUNT. Messages to a user who is not connected are dropped.
 */
public final class ImSocketServer extends FrameServer {

    /** What the IM socket needs from the server's users and groups. */
    public interface Directory {
        /** Whether token is the session token of user uid. */
        boolean checkToken(String uid, String token);

        /** The member ids of the group, or null when there is no such group. */
        List<String> groupMembers(String groupId);
    }

    private final Directory directory;
    /** user id -> his logged-in connection. */
    private final Map<String, Conn> users = new ConcurrentHashMap<>();

    public ImSocketServer(int port, Directory directory) throws IOException {
        super("im-socket", port);
        this.directory = directory;
    }

    /** The server's notice account, the sender of every notice. */
    public static final String NOTICE_ACCOUNT = "notice";

    private long lastNoticeTime;

    /**
     * Sends the user's IM connection a notice: content is the text, extra the card that the notices
     * screen shows (title, desc, cover, redirect). A notice is stamped at least a second after the
     * one before, so the times keep the order they were sent in. Returns the message, or null
     * when the user is not connected.
     */
    public synchronized JsonObject sendNotice(String uid, String text, JsonObject card) {
        lastNoticeTime = Math.max(System.currentTimeMillis(), lastNoticeTime + 1000);
        JsonObject message = StubServer.obj("type", "notice", "contentType", "txt", "fromuser", NOTICE_ACCOUNT,
                "fromusernick", "系统通知", "touser", uid, "content", text, "extra", card.toString(),
                "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastNoticeTime)),
                "serveId", String.valueOf(lastNoticeTime));
        Conn t = users.get(uid);
        return t != null && t.send(StubServer.obj("type", "message", "message", message)) ? message : null;
    }

    /** Whether the user has a logged-in IM connection. */
    public boolean isOnline(String uid) {
        return users.containsKey(uid);
    }

    @Override
    void onFrame(Conn c, JsonObject frame) {
        String type = str(frame, "type");
        if ("login".equals(type)) {
            String uid = str(frame, "uid");
            if (uid.isEmpty() || !directory.checkToken(uid, str(frame, "token"))) {
                c.send(StubServer.obj("type", "login", "success", false, "msg", "登录已失效，请重新登录"));
                return;
            }
            if (c.uid != null && !c.uid.equals(uid)) users.remove(c.uid, c);
            c.uid = uid;
            Conn old = users.put(uid, c);
            if (old != null && old != c) {
                // the older connection is told and no longer receives; the client closes it
                old.uid = null;
                old.send(StubServer.obj("type", "logout_other"));
            }
            c.send(StubServer.obj("type", "login", "success", true));
        } else if ("message".equals(type)) {
            String from = c.uid;
            JsonElement m = frame.get("message");
            if (from == null || m == null || !m.isJsonObject()) return;
            JsonObject message = m.getAsJsonObject();
            message.addProperty("fromuser", from);
            String to = str(message, "touser");
            List<String> targets;
            if ("friend".equals(str(message, "type"))) {
                targets = Collections.singletonList(to);
            } else if ("group".equals(str(message, "type"))) {
                targets = directory.groupMembers(to);
                if (targets == null) return;
            } else {
                return;
            }
            JsonObject out = StubServer.obj("type", "message", "message", message);
            for (String id : targets) {
                if (id.equals(from)) continue;
                Conn t = users.get(id);
                if (t != null) t.send(out);
            }
        }
    }

    @Override
    void onClose(Conn c) {
        if (c.uid != null) users.remove(c.uid, c);
    }
}
