package com.veltera.im.messaging;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.xingxingcao.ImSocketService;
import com.veltera.baseim.utils.ChatDBHelper;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.AppTest;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the messaging tests: users, the cached login, the local store and a peer's own IM connection. */
public abstract class MessagingTest extends AppTest {

    /** Registers the user if needed and logs in through the server; the user is not cached. */
    public static UserInfo account(String phone) throws Exception {
        if (StubServer.userByPhone(phone) == null) registerUser(phone, "secret1");
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", "secret1");
        JSONObject json = new JSONObject(APIHttp.post(APIUrls.URL_POST_USER_LOGIN_PHONE, params).getData().toString());
        return UserInfo.getInstanceFromJson(json.getJSONObject("user"));
    }

    /** A form POST to the server stand-in as the user; the answer's JSON. */
    public static JSONObject post(String url, UserInfo user, String... keyValues) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", user.token);
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        return new JSONObject(APIHttp.post(url, params).getData().toString());
    }

    /** A group of the owner and the members, made friends first as the server asks; its cgid. */
    public static String group(UserInfo owner, UserInfo... members) throws Exception {
        StringBuilder uids = new StringBuilder();
        for (UserInfo m : members) {
            befriend(owner, m);
            uids.append(uids.length() == 0 ? "" : ",").append(m.id);
        }
        return post(APIUrls.URL_POST_CHAT_CTRATE_CHATGROUP, owner, "name", "群", "uids", uids.toString()).getString("groupId");
    }

    /** Logs the user in on this device (cached "user_info", as the login screens do). */
    public static UserInfo login(String phone) throws Exception {
        UserInfo user = account(phone);
        MsgCache.get(RuntimeEnvironment.getApplication()).put("user_info", user);
        return user;
    }

    private final List<ServiceController<?>> services = new ArrayList<>();

    /** Services a test started end with it (their connections and broadcast receivers go). */
    @After
    public void stopServices() {
        for (ServiceController<?> s : services) s.destroy();
    }

    /** Creates the service and hands it the start command; it is destroyed after the test. */
    public <T extends Service> ServiceController<T> service(Class<T> type, Intent intent) {
        ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        services.add(controller);
        return controller;
    }

    /** Starts the app's IM connection for the cached user and waits until the server has it. */
    public ImSocketService startImSocket(final UserInfo user) {
        ImSocketService service = service(ImSocketService.class, null).get();
        await(() -> StubServer.imOnline(user.id));
        return service;
    }

    /** The peer's app: the user logged in on this device with his own IM connection (whoever logs in next uses the screens). */
    public UserInfo peerApp(String phone) throws Exception {
        UserInfo peer = login(phone);
        startImSocket(peer);
        return peer;
    }

    /** The chat screen as the app opens it (IMChatActivity.startChat). */
    public static IMChatActivity openChat(UserInfo me, String type, String target, String name) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IMChatActivity.startChat(from, me.id, me.icon, type, target, name, "");
        return start(IMChatActivity.class, shadowOf(from).getNextStartedActivity());
    }

    /**
     * The messages the peer's app stored, oldest first, once there are n; its recent list then holds
     * the sender's conversation with them unread, shown by the last one's content type.
     */
    public static List<ChatMessage> received(UserInfo peer, UserInfo from, int n) {
        await(() -> rows("chat_history", peer.id, "msg_from").size() == n);
        List<ChatMessage> got = new ArrayList<>();
        SQLiteDatabase db = new ChatDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM chat_history WHERE username=? ORDER BY _id", new String[]{peer.id});
        while (cur.moveToNext()) got.add(IMChatManager.getInstance(RuntimeEnvironment.getApplication()).cursorToChatMessage(cur));
        cur.close();
        db.close();
        assertEquals(Collections.singletonList("msg_from=" + from.id + " msg_content_type=" + got.get(n - 1).getContentType()
                + " msg_unread_count=" + n), rows("chat_recent", peer.id, "msg_from", "msg_content_type", "msg_unread_count"));
        return got;
    }

    /** Rows of a local table for the owner, each as "column=value" pairs of the given columns. */
    public static List<String> rows(String table, String owner, String... columns) {
        List<String> out = new ArrayList<>();
        SQLiteDatabase db = new ChatDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM " + table + " WHERE username=? ORDER BY _id", new String[]{owner});
        while (cur.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (String c : columns) row.append(c).append('=').append(cur.getString(cur.getColumnIndex(c))).append(' ');
            out.add(row.toString().trim());
        }
        cur.close();
        db.close();
        return out;
    }

    /** Another user's own IM connection, speaking the frames of the IM socket directly. */
    public static final class Peer implements AutoCloseable {
        private final Socket socket;
        private final DataInputStream in;
        private final DataOutputStream out;

        public Peer(UserInfo user) throws Exception {
            socket = new Socket(System.getProperty("veltera.im.host"), Integer.getInteger("veltera.im.port"));
            socket.setSoTimeout(10000);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            send(new JSONObject().put("type", "login").put("uid", user.id).put("token", user.token));
            if (!next("login").getBoolean("success")) throw new AssertionError("peer login refused");
        }

        public void send(JSONObject frame) throws Exception {
            byte[] body = frame.toString().getBytes("UTF-8");
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }

        /** The next frame of this type (others are skipped); fails after 10 s. */
        public JSONObject next(String type) throws Exception {
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                JSONObject frame = new JSONObject(new String(body, "UTF-8"));
                if (frame.getString("type").equals(type)) return frame;
            }
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }
}
