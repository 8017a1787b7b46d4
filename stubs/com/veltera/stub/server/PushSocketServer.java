// Server stand-in for the app's push socket (MsgPushService / PushSocketThread): register, heartbeat, notices, logout.
package com.veltera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Frames are a 4-byte big-endian length + UTF-8 JSON.
 * Client: {"type":1,"uid"} register, {"type":2,"uid"} heartbeat, {"type":5,"uid"} logout.
 * Server: {"type":1|2|5,"success"} receipts, {"type":4,"success":true,"payloads":[{id,title,content,time,extra}]}
 * for notices, {"type":0,"success":false,"msg"} for a frame it does not understand.
 */
public final class PushSocketServer extends FrameServer {
    /** user id -> the connection it registered last. */
    private final Map<String, Conn> users = new ConcurrentHashMap<>();
    /** user id -> heartbeats answered for him. */
    private final Map<String, Integer> heartbeats = new ConcurrentHashMap<>();

    public PushSocketServer(int port) throws IOException {
        super("push-socket", port);
    }

    /**
     * Sends a notice to the user if he is connected (payload: id numeric string, title, content,
     * time epoch-ms string, extra object; extra.type "2" is a friend request). False when he is not.
     */
    public boolean push(String uid, JsonObject payload) {
        Conn c = uid == null ? null : users.get(uid);
        if (c == null) return false;
        JsonArray payloads = new JsonArray();
        payloads.add(payload);
        return c.send(StubServer.obj("type", 4, "success", true, "payloads", payloads));
    }

    /** Whether the user has a registered push connection. */
    public boolean isOnline(String uid) {
        return users.containsKey(uid);
    }

    /** How many heartbeats of the user's registered connections were answered. */
    public int heartbeats(String uid) {
        return heartbeats.getOrDefault(uid, 0);
    }

    @Override
    void onFrame(Conn c, JsonObject frame) {
        String uid = str(frame, "uid");
        switch (str(frame, "type")) {
            case "1":
                if (uid.isEmpty()) {
                    c.send(StubServer.obj("type", 1, "success", false, "msg", "缺少用户id"));
                    return;
                }
                if (c.uid != null && !c.uid.equals(uid)) users.remove(c.uid, c);
                c.uid = uid;
                users.put(uid, c);
                c.send(StubServer.obj("type", 1, "success", true));
                break;
            case "2":
                if (c.uid != null) heartbeats.merge(c.uid, 1, Integer::sum);
                c.send(StubServer.obj("type", 2, "success", c.uid != null));
                break;
            case "5":
                // a logout may come on a fresh connection that never registered
                if (uid.isEmpty() && c.uid != null) uid = c.uid;
                if (!uid.isEmpty()) users.remove(uid);
                c.uid = null;
                c.send(StubServer.obj("type", 5, "success", true));
                break;
            default:
                c.send(StubServer.obj("type", 0, "success", false, "msg", "未知的类型: " + str(frame, "type")));
        }
    }

    @Override
    void onBadFrame(Conn c, String text) {
        c.send(StubServer.obj("type", 0, "success", false, "msg", "数据格式错误"));
    }

    @Override
    void onClose(Conn c) {
        if (c.uid != null) users.remove(c.uid, c);
    }
}
